/*
 * Checks that two screens reached from the main activity show their offline messages once the
 * connectivity manager reports no active network. Each test gets a fresh backend from TestSupport
 * in setUp and stops it in tearDown. The test signs in, drops the network and checks that the
 * application context sees the change. It then visits the favourites screen and, from the home
 * tab, the notification screen in turn.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.view;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** With no network (AppContext.getNetworkAvailable through NetworkStateReceiver) the screens show their offline state. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void offlineScreensSaySo() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        // Setting the shadow's active network to null is the change the app's availability check
        // reads; the assertion below confirms AppContext sees it before any screen is opened.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(!((AppContext) main.getApplication()).getNetworkAvailable());
        View screen = main.getWindow().getDecorView();

        click(screen, "我的收藏");
        waitFor(() -> texts(screen).contains("网络未连接，请检查网络"));
        // Popping the favourites fragment returns to the tab host, so the home tab and its
        // notification icon can be reached.
        main.getSupportFragmentManager().popBackStackImmediate();

        main.toTabView(0);
        view(main, "iv_notification_icon").performClick();
        waitFor(() -> texts(screen).contains("网络都没有，还让我怎么相信爱情~"));
    }
}
