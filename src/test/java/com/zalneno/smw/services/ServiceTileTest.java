/*
 * Checks two access rules of service tiles. With no one signed in, 公积金查询 starts LoginActivity
 * instead of its page. For a signed-in user without a real name, 出入境 on tab 1 opens a dialog, and
 * its 立即去 button leads to RealNameFragment.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.RealNameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Tapping a service tile: the web page, or first sign-in or a real name. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTileTest {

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
    public void accessRules() {
        MainActivity main = TestSupport.startApp();
        View screen = main.getWindow().getDecorView();
        // 2: sign-in first
        click(screen, "公积金查询");
        // The tap starts the sign-in screen and not PluginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 3: a real name first, for a signed-in user without one
        TestSupport.signIn(main);
        main.toTabView(1);
        waitFor(() -> TestSupport.pageShown(main));
        click(screen, "出入境");
        // The latest dialog is the one the 出入境 tap just opened; its texts are read from its
        // window.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？"));
        click(dialog, "立即去");
        // The real-name page shows as a fragment of the main screen, not as a new activity.
        waitFor(() -> TestSupport.shown(main) instanceof RealNameFragment);
    }
}
