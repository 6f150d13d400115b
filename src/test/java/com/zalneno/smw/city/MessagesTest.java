/*
 * Tests push messages and 我的消息 against a local backend started per test. TestSupport.push delivers
 * a message id and a second argument. The app fetches the message, stores it in the local messages
 * table, sets the red ball on the "我" tab and may post a notification. The tests cover opening the
 * notification into the message list and deleting a thread. They also check that no notification
 * is posted with the switch off or with the app in front, and that threads are listed in 我的消息. The
 * application and its notification manager are shared by all steps of a test, and its shadow
 * collects every notification posted.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.view;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.NumImageView;
import com.zalneno.smw.utils.SpUtils;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.BackendServer;

/** Push messages (Getui broadcast, push CW0105) and 我的消息 over the local messages table. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** What the Getui push service broadcasts when a message arrives: its payload names the message. */
    /** The red ball on the "我" tab. */
    private boolean meBadge(MainActivity main) {
        ViewGroup tabs = (ViewGroup) view(main, "main_tab_bar");
        // The first nivTab found supplies only the id. The lookup is repeated inside the fifth
        // tab, index 4, so the badge checked is the one on "我".
        return ((NumImageView) tabs.getChildAt(4).findViewById(view(main, "nivTab").getId())).isShowRedBall();
    }

    @Test
    public void pushIsFetchedStoredCountedAndNotified() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        TestSupport.push("m1", "1");
        waitFor(() -> meBadge(main) && shadowOf(notifications).getAllNotifications().size() == 1);

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent is delivered with onNewIntent, since main is already running, as a tap
        // on the notification would.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, open);
        View screen = main.getWindow().getDecorView();
        // The pushed message is shown under the AppConfig.localnotifname thread.
        waitFor(() -> texts(screen).contains(AppConfig.localnotifname));
        assertTrue(texts(screen).contains("端午节期间政务大厅正常开放"));
        assertTrue(texts(screen).contains("1"));

        click(screen, "删除");
        // Confirming deletes the thread; with nothing unread left the badge must clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(screen).contains(AppConfig.localnotifname) && !meBadge(main));
    }

    @Test
    public void notificationOnlyInBackgroundWithTheSwitchOn() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        // With the switch off, the first push still sets the badge but posts no notification.
        SpUtils.putValueToSp(app, "is_accept_message", false);
        TestSupport.push("m1", "1");
        waitFor(() -> meBadge(main));
        SpUtils.putValueToSp(app, "is_accept_message", true);
        // The switch is back on, but the task list now reports MainActivity on top, so the app
        // counts as in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        TestSupport.push("m2", "2");
        // The unread count reaches 2 only once m2 is stored, so by then the app has handled m2 and
        // the empty notification list means none was posted.
        waitFor(() -> AccountsDbAdapter.getInstance(app).getThreadUnreadCount() == 2);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void myMessagesListsThreadsAndOpensTheBroadcastList() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        TestSupport.push("m1", "1");
        // Waiting for m1's notification before pushing m2 keeps the two pushes handled in order.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        TestSupport.push("m2", "2");
        waitFor(() -> meBadge(main) && shadowOf(notifications).getAllNotifications().size() == 2);

        View screen = main.getWindow().getDecorView();
        click(screen, "我的消息");
        // m2 shows as its own 社保查询 thread with its text, apart from the broadcast thread.
        waitFor(() -> texts(screen).contains("社保查询"));
        assertTrue(texts(screen).contains("您本月的社保费已扣缴成功"));

        click(screen, AppConfig.localnotifname);
        waitFor(() -> texts(screen).contains("系统公告"));
        assertTrue(texts(screen).contains("端午节期间政务大厅正常开放"));
        // Opening the broadcast thread reads only its messages; m2 stays unread, so the badge
        // stays on.
        assertTrue(meBadge(main));  // the service message is still unread
    }
}
