/* Stand-in for Apache Cordova's CordovaWebView: the WebView that shows the page of a CordovaActivity. */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    public CordovaWebView(Context context) {
        super(context);
    }
}
