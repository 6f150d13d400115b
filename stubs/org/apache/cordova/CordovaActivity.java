/*
 * Stand-in for Apache Cordova's CordovaActivity (with the vendor's page fields): a plain host that shows
 * launchUrl in a CordovaWebView and hands the page's calls to the plugins that res/xml/config.xml registers
 * (<feature name="..."><param name="android-package" value="class"/></feature>), as Cordova does. The page
 * calls window._cordovaNative.exec(service, action, callbackId, argsJson); a plugin's results come back
 * through cordova.callbackFromNative(...) (see CallbackContext). Code can call exec(...) directly.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CordovaActivity extends Activity implements CordovaInterface {

    private static final String TAG = "CordovaActivity";

    public CordovaWebView appView;
    protected String launchUrl;

    // 厂商扩展：页面标题、统计名与顶部栏设置
    protected String activityTitle;
    protected String titleName;
    protected String pageIndex;
    protected String publishData;
    protected String mServiceId;
    protected boolean isHideRight;
    protected boolean isHideCollect;
    protected boolean isMicroTopic;
    protected boolean isDisplayTopBar;

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the plugin entries. Cordova's own loadConfig also takes launchUrl and the
        // preferences from config.xml, which this stub leaves unset.
        loadConfig();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public void init() {
        appView = new CordovaWebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.setWebViewClient(new WebViewClient());
        appView.addJavascriptInterface(new NativeBridge(), "_cordovaNative");
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        setContentView(appView);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    /**
     * 把页面的一次调用交给 service 对应的插件
     * @return 插件是否认得该 action
     */
    public boolean exec(String service, String action, String argsJson, CallbackContext callbackContext) {
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return false;
        }
        try {
            boolean known = plugin.execute(action, new JSONArray(argsJson), callbackContext);
            if (!known) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
            return known;
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            return true;
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "plugin " + className + " can't be created", e);
                return null;
            }
            plugin.initialize(this, appView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** 读取 res/xml/config.xml 中登记的插件 */
    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        XmlResourceParser parser = getResources().getXml(id);
        try {
            String service = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(parser.getName())) {
                    service = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName())
                        && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    // The param onload is not read, so each plugin is created on its first call.
                    // Cordova creates plugins marked onload="true" at start-up.
                    pluginClasses.put(service, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "config.xml", e);
        } catch (IOException e) {
            Log.e(TAG, "config.xml", e);
        } finally {
            parser.close();
        }
    }

    /** 页面经 window._cordovaNative 调用原生插件 */
    private class NativeBridge {

        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String argsJson) {
            // Each call runs on the UI thread here. Cordova calls execute on the WebView's bridge
            // thread, not on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CordovaActivity.this.exec(service, action, argsJson, new CallbackContext(callbackId, appView));
                }
            });
        }
    }
}
