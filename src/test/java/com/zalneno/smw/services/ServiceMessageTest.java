/*
 * Pushes one service message to a signed-in user and follows it from 我的消息 into the service's
 * thread. It checks the unread count AccountsDbAdapter keeps in the local table: one after the
 * push, zero once the thread is shown. "查看更多消息" then loads older messages, and the pushed message
 * must still appear exactly once.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.ServiceMessageListFragment;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** A service's message thread, from 我的消息, over the local messages table. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMessageTest {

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
    public void serviceThreadShownAndRead() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        // a service message pushed (Getui broadcast naming push message m2)
        TestSupport.push("m2", "2");
        // The push is handled off the test's thread, so the test waits until the local table
        // counts one unread thread.
        waitFor(() -> AccountsDbAdapter.getInstance(app).getThreadUnreadCount() == 1);

        View screen = main.getWindow().getDecorView();
        click(screen, "我的消息");
        waitFor(() -> texts(screen).contains("社保查询"));
        click(screen, "社保查询");
        // The thread is ready when both the fragment and its load-more row are shown.
        waitFor(() -> shown(main) instanceof ServiceMessageListFragment && texts(shown(main).getView()).contains("查看更多消息"));
        View thread = shown(main).getView();
        assertTrue(texts(thread).containsAll(java.util.Arrays.asList("社保查询", "您本月的社保费已扣缴成功")));
        // Showing the thread marks it read in the local table.
        assertEquals(0, AccountsDbAdapter.getInstance(app).getThreadUnreadCount());

        click(thread, "查看更多消息");
        // The load-more row disappears once the older messages are in.
        waitFor(() -> !texts(thread).contains("查看更多消息"));
        // Loading more must not add a second copy of the message already shown.
        assertEquals(1, Collections.frequency(texts(thread), "您本月的社保费已扣缴成功"));
    }
}
