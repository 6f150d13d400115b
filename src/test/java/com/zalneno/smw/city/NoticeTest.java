/*
 * Drives the notices list opened from the home notification icon against the test backend: paging,
 * opening a notice's page, and updating a comment count from the comment screen's result. Both
 * tests go through openNotices, which clicks the icon, advances the main looper past the delayed
 * first request and waits for the first notice to appear. Started activities are not actually
 * shown, so each click is followed by reading the next started intent from the Robolectric shadow.
 */
package com.zalneno.smw.city;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.view;
import static com.zalneno.smw.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.utils.ResUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** 重要通知: the city's notices (voice CW1006, channel <city>_notice) from the home notice icon. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps the home notice icon; the list asks the server 3 s after it opens. */
    private View openNotices(MainActivity main) {
        view(main, "iv_notification_icon").performClick();
        // Advancing the main looper by three seconds releases the delayed first request; without
        // it the wait below would time out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> TestSupport.shown(main) != null);
        View list = TestSupport.shown(main).getView();
        waitFor(() -> texts(list).contains("台风“海葵”防御通知"));
        return list;
    }

    @Test
    public void noticesPageByPageAndOpenTheirPages() {
        MainActivity main = TestSupport.startApp();
        View list = openNotices(main);
        assertTrue(texts(list).contains("重要通知"));
        assertTrue(texts(list).contains("端午节假期交通管制"));  // businesstype 0,3
        // This notice is not on the first page; it only appears after the list is pulled up.
        assertFalse(texts(list).contains("医保缴费期延长"));

        PullToRefreshListView notices = (PullToRefreshListView) list.findViewById(
                ResUtil.getResofR(main).getId("pull_refresh_question_list"));
        ListView rows = notices.getRefreshableView();
        TestSupport.pullUp(notices);
        // Each poll pulls the rows again, so the pull is repeated until the next page brings in
        // the awaited title.
        waitFor(() -> {
            TestSupport.pull(rows, false);
            return texts(list).contains("公积金系统升级暂停服务");
        });

        click(list, "公积金系统升级暂停服务");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://gjj.example/notice", page.getStringExtra("url"));
        // Pausing and then resuming main stands for going to the page and coming back, so the list
        // is active again before the second click.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);  // the page shows, then back
        TestSupport.resume(main);
        click(list, "医保缴费期延长");
        // A notice without its own url opens a page built from the server url plus page/notice/
        // and its id, here n5.
        assertEquals(ServerConfig.getServerUrl() + "page/notice/n5.html",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void commentCountComesBackFromTheComments() {
        MainActivity main = TestSupport.startApp();
        View list = openNotices(main);
        // The cell showing 0 is the first notice's comment count; tapping it opens the comment
        // list for article n1.
        click(list, "0");
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceInfoArticleCommentPullListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("n1", comments.getStringExtra("articleId"));
        // The result echoes back the position the request carried, so the row that was tapped is
        // the one that takes the new count of 5.
        shadowOf(main).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("commentCount", "5")
                .putExtra("position", comments.getIntExtra("position", -1)));
        // In the row's text order the comment count sits three texts after the notice's title, so
        // the title's index plus 3 finds it.
        assertEquals("5", texts(list).get(texts(list).indexOf("台风“海葵”防御通知") + 3));
    }
}
