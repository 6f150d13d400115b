/*
 * Stand-in for Apache Cordova's CallbackContext (with the vendor's enable()/disable()): the way back from a
 * plugin to the page's callback. It keeps every result it delivers (getResults) and, with a web view, hands
 * each to the page through cordova.callbackFromNative(...). While disabled, results are dropped. As in Cordova,
 * a callback delivers once: later results are dropped (no caller asks to keep it).
 */
package org.apache.cordova;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private final List<PluginResult> results = new ArrayList<PluginResult>();
    private boolean enabled = true;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** 已交给页面的结果 */
    public synchronized List<PluginResult> getResults() {
        return new ArrayList<PluginResult>(results);
    }

    public synchronized void enable() {
        enabled = true;
    }

    /** 停用：之后的结果被丢弃，直到 enable() */
    public synchronized void disable() {
        enabled = false;
    }

    public synchronized void sendPluginResult(PluginResult result) {
        if (!enabled || finished) {
            return;
        }
        // Closed on the first result even when that result asks to keep the callback, which
        // Cordova would leave open.
        finished = true;
        results.add(result);
        if (webView != null) {
            boolean isSuccess = result.getStatus() == PluginResult.Status.OK.ordinal()
                    || result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
            final String script = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + isSuccess + ","
                    + result.getStatus() + ",[" + result.getMessage() + "],false);";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
