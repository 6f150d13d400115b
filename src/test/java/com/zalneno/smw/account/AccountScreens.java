package com.zalneno.smw.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.ResUtil;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountApi;
import backend.BackendServer;

/** Setup shared by the account tests (backend, app started) and lookups on the screen on top of an activity. */
abstract class AccountScreens {

    BackendServer backend;
    AccountApi account;
    MainActivity main;

    /**
     * Each test gets a fresh backend and a freshly reset app.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        account = backend.account;
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        // Cleared so sign-in grants made in one test do not apply in the next.
        UMServiceFactory.clearSignInGrants();
        // Stopping frees the port for the next test's startBackend().
        backend.stop();
    }

    /** The view of that id on the screen on top: the fragment shown in fragment_container, else the window. */
    static View find(FragmentActivity activity, String id) {
        ResUtil res = ResUtil.getResofR(activity);
        Fragment top = TestSupport.shown(activity);
        // When a fragment is on top, only its view is searched, with no fall-back to the window; a
        // missing id gives null.
        return top != null && top.getView() != null ? top.getView().findViewById(res.getId(id)) : TestSupport.view(activity, id);
    }

    static void tap(FragmentActivity activity, String id) {
        find(activity, id).performClick();
        // Idled so the work the click posted has run before the next step.
        ShadowLooper.idleMainLooper();
    }

    static void enter(FragmentActivity activity, String id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    static String text(FragmentActivity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** Waits until the screen on top has a view of that id (a new screen is shown). */
    static void waitShown(FragmentActivity activity, String id) {
        // A view that exists but is hidden also counts as shown.
        TestSupport.waitFor(() -> find(activity, id) != null);
    }

    /** Waits until the last toast says the given text. */
    static void waitToast(String text) {
        // Matches by contains() on the latest toast, so an earlier toast with that text passes
        // until another replaces it.
        TestSupport.waitFor(() -> TestSupport.lastToast().contains(text));
    }
}
