/* Stand-in for Apache Cordova's LOG: writes to android.util.Log. */
package org.apache.cordova;

import android.util.Log;

public class LOG {

    /**
     * This logs every message, unlike Cordova's LOG, which drops messages below its set log level.
     */
    public static void i(String tag, String s) {
        Log.i(tag, s);
    }
}
