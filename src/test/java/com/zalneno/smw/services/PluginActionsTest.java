/*
 * Calls `DFHPlugin` actions through an open service page, in the way a page's script would, and
 * checks the text each callback receives. `userActions` runs in a fixed order, first signed out,
 * then through LOGIN, then signed in and finally LOGIN_OUT, because each answer depends on the
 * sign-in state left by the step before. `favourites` signs in first and checks the server's
 * stored favourites after each change. The helpers `call`, `openPage` and `result` are imported as
 * statics from `PluginActivityTest`.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.services.PluginActivityTest.call;
import static com.zalneno.smw.services.PluginActivityTest.openPage;
import static com.zalneno.smw.services.PluginActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.utils.SpUtils;

import org.apache.cordova.CallbackContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** DFHPlugin's actions on the user and the favourites, reached as a page's calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Waits until the page has queued an activity start, then takes that intent off the queue, so
     * the next call sees only later starts.
     */
    private static Intent started(PluginActivity page) {
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void userActions() {
        PluginActivity page = openPage(TestSupport.startApp(), "社保查询");
        // Signed out, ACCESSTOKEN fails, USERINFO holds only the site and version, and ALL_INFO
        // reports `logined` false.
        assertEquals("ERROR \"Not logined!\"", result(call(page, "DFHPlugin", "ACCESSTOKEN", "[]")));
        assertEquals("OK {\"siteid\":\"350100\",\"generalversion\":\"1\"}", result(call(page, "DFHPlugin", "USERINFO", "[]")));
        assertTrue(result(call(page, "DFHPlugin", "ALL_INFO", "[]")).startsWith("OK {\"logined\":false"));
        // Signed out, REAL_NAME answers OK with a fixed value instead of opening a screen.
        assertEquals("OK \"555555\"", result(call(page, "DFHPlugin", "REAL_NAME", "[]")));
        call(page, "DFHPlugin", "TO_USERINFO", "[]");
        assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());

        // LOGIN: the login screen, then the page receives the access ticket
        CallbackContext login = call(page, "DFHPlugin", "LOGIN", "[]");
        TestSupport.logIn(TestSupport.open(page, LoginActivity.class), TestSupport.PHONE, TestSupport.PASSWORD);
        // The ticket the app saved in shared preferences must match both the callback's answer and
        // the server's record, which maps it to user 10001.
        String ticket = SpUtils.getStringToSp(page, "current_access_ticket");
        assertEquals("OK \"" + ticket + "\"", result(login));
        assertEquals("10001", backend.tickets.get(ticket));

        assertEquals("OK \"" + ticket + "\"", result(call(page, "DFHPlugin", "ACCESSTOKEN", "[]")));
        String user = result(call(page, "DFHPlugin", "USERINFO", "[]"));
        assertTrue(user, user.contains("\"userid\":\"10001\"") && user.contains("\"nickname\":\"市民小王\""));
        String all = result(call(page, "DFHPlugin", "ALL_INFO", "[]"));
        assertTrue(all, all.contains("\"accessTicket\":\"" + ticket + "\"") && all.contains("\"logined\":true"));
        // REAL_NAME for a user without one: the real-name screen, which will answer the page
        call(page, "DFHPlugin", "REAL_NAME", "[]");
        Intent realName = started(page);
        assertEquals(RealnameActivity.class.getName(), realName.getComponent().getClassName());
        assertTrue(realName.hasExtra(DFHPlugin.CALLBACK_KEY));
        call(page, "DFHPlugin", "TO_USERINFO", "[]");
        // Signed in, TO_USERINFO starts an activity with the `TO_USER_INFO` flag set, where signed
        // out it opened the login screen.
        assertTrue(started(page).getBooleanExtra("TO_USER_INFO", false));

        // LOGIN_OUT answers OK and finishes the page.
        assertEquals("OK \"OK\"", result(call(page, "DFHPlugin", "LOGIN_OUT", "[]")));
        assertTrue(page.isFinishing());
    }

    @Test
    public void favourites() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        PluginActivity page = openPage(main, "社保查询");
        String service = "[{\"serviceid\":\"101\"}]";
        // A `result` of "0" means not a favourite, and it becomes "1" after ADD_FAVORITE.
        assertEquals("OK {\"status\":\"000000\",\"result\":\"0\"}", result(call(page, "DFHPlugin", "IS_FAVORITE", service)));

        assertEquals("OK \"000000\"", result(call(page, "DFHPlugin", "ADD_FAVORITE", service)));
        // The server stores the favourite under user 10001 with the service id and the current
        // site 350100 as its area.
        JsonObject stored = backend.services.favourites.get("10001").get(0);
        assertEquals("101", stored.get("serviceId").getAsString());
        assertEquals("350100", stored.get("areaId").getAsString());
        assertEquals("OK {\"status\":\"000000\",\"result\":\"1\"}", result(call(page, "DFHPlugin", "IS_FAVORITE", service)));

        assertEquals("OK \"000000\"", result(call(page, "DFHPlugin", "REMOVE_FAVORITE", service)));
        assertTrue(backend.services.favourites.get("10001").isEmpty());
        // Removing a service that is no longer a favourite answers OK with status 999999 instead
        // of 000000.
        assertEquals("OK \"999999\"", result(call(page, "DFHPlugin", "REMOVE_FAVORITE", service)));
    }
}
