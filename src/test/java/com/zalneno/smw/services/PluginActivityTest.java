package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The web service container: a tile's page in the Cordova host, the page's calls handed to the plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The web page a service tile on the 城市首页 tab opens. */
    static PluginActivity openPage(MainActivity main, String tile) {
        // Switches to tab 0 first, so the tile is on screen whichever tab was shown last.
        main.toTabView(0);
        TestSupport.waitFor(() -> TestSupport.pageShown(main));
        click(main.getWindow().getDecorView(), tile);
        return TestSupport.open(main, PluginActivity.class);
    }

    /** A call of the page (window._cordovaNative.exec) to a plug-in: the callback the page's results reach. */
    static CallbackContext call(PluginActivity page, String service, String action, String args) {
        // The callback id is fixed. Nothing is sent to a web view; the results stay on the
        // callback for the test to read.
        CallbackContext callback = new CallbackContext("cb", null);
        page.exec(service, action, args, callback);
        return callback;
    }

    /** The first result the call's callback receives (waited for), as status and message. */
    static String result(CallbackContext callback) {
        // Only the first result counts, and later ones are ignored. A call that never answers
        // holds the test here until waitFor stops.
        TestSupport.waitFor(() -> !callback.getResults().isEmpty());
        PluginResult result = callback.getResults().get(0);
        // Maps the status number to its enum name, e.g. status 1 reads "OK", giving strings like
        // OK "..." to compare.
        return PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
    }

    @Test
    public void pageShownAndItsCallsReachThePlugins() {
        PluginActivity page = openPage(TestSupport.startApp(), "社保查询");
        assertEquals("社保查询", page.getTitle().toString());
        assertEquals("101", page.getIntent().getStringExtra("serviceid"));
        assertEquals(ServerConfig.getServerUrl() + "page/shebao.html", shadowOf(page.appView).getLastLoadedUrl());

        assertEquals("OK {\"appkey\":\"" + AppConfig.appkey + "\",\"appid\":\"" + AppConfig.APP_ID
                + "\",\"version\":\"2.0\"}", result(call(page, "DFHPlugin", "GET_HTTP_HEAD", "[]")));
        // An unknown service name is answered through the callback rather than thrown.
        assertEquals("CLASS_NOT_FOUND_EXCEPTION \"Class not found\"",
                result(call(page, "NoSuchPlugin", "GET_HTTP_HEAD", "[]")));
    }
}
