/* Stand-in for Apache Cordova's CordovaInterface: what a plugin sees of its host activity. */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    /**
     * Cordova's interface also offers getThreadPool and startActivityForResult.
     */
    Activity getActivity();
}
