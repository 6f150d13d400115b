/*
 * Drives the signed-in app under Robolectric against a local backend, checking three screens
 * reached from the home tab. Each test clicks through the UI with TestSupport helpers and waits
 * until the expected fragment or text appears. It then checks either the texts shown or the JSON
 * the backend recorded. The backend starts before the app, and sign-in comes before every test;
 * the channel choice, for example, is stored under a key holding user 10001.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.fragment.MultilTouchImageFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.utils.ResUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** My questions from the "我" menu, the full-screen picture viewer, and the choice of news channels. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMoreTest {

    private BackendServer backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before the app is launched so the app's first requests find it running; tearDown
        // stops it after each test.
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
        TestSupport.signIn(main);
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    /** 我的问答 on the "我" tab lists the user's own questions (CW0024). */
    @Test
    public void myQuestions() {
        TestSupport.click(main.getWindow().getDecorView(), "我的问答");
        // A fragment can be shown before its view exists, so the wait also needs a non-null view
        // before settled reads its texts.
        TestSupport.waitFor(() -> TestSupport.shown(main) instanceof MyQuestionListFragment && TestSupport.shown(main).getView() != null);
        assertTrue(VoiceScreens.settled(TestSupport.shown(main).getView()).contains("小区周边停车位太少，晚上回来没地方停"));
    }

    /** A question's picture opens full screen (PhotoView pages); back closes it. */
    @Test
    public void pictureViewer() {
        VoiceScreens.more(main, "问答互助");
        QuestionListActivity questions = TestSupport.open(main, QuestionListActivity.class);
        VoiceScreens.settled(questions.getWindow().getDecorView());
        TestSupport.click(questions.getWindow().getDecorView(), "城市管理");
        // The decor view is kept in a local so the lambdas below can use it and the later click on
        // the question row can reuse it.
        View screen = questions.getWindow().getDecorView();
        TestSupport.waitFor(() -> VoiceScreens.settled(screen).contains("五一路南段路灯晚上不亮，走夜路不安全"));
        // The thumbnail is looked up only after the list shows the question, and clicking it
        // should open the viewer fragment inside this same activity.
        TestSupport.layout(screen).findViewById(ResUtil.getResofR(questions).getId("gallery_item_img")).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(questions) instanceof MultilTouchImageFragment && TestSupport.shown(questions).getView() != null);
        View viewer = TestSupport.shown(questions).getView();
        // The viewer pages through pictures with a ViewPager; for this question the pager is
        // expected to hold exactly one page.
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(ResUtil.getResofR(questions).getId("vp")))
                .getAdapter().getCount());
        questions.onBackPressed();
        // Back must pop the viewer so that no fragment is shown before the list is used again.
        TestSupport.waitFor(() -> TestSupport.shown(questions) == null);

        // the same on the question's own page
        TestSupport.click(screen, "五一路南段路灯晚上不亮，走夜路不安全");
        // Clicking the question row starts its detail activity; open returns it so the same
        // picture check can run on that page.
        VoiceDetailActivity detail = TestSupport.open(questions, VoiceDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // The detail's picture view appears only once the detail has loaded, so the wait polls for
        // it before clicking.
        TestSupport.waitFor(() -> TestSupport.layout(page).findViewById(ResUtil.getResofR(detail).getId("gallery_item_img")) != null);
        page.findViewById(ResUtil.getResofR(detail).getId("gallery_item_img")).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(detail) instanceof MultilTouchImageFragment);
    }

    /** 生活 added to the news channels is kept by the server for the user; the news module's tabs follow. */
    @Test
    public void newsChannelChoice() {
        VoiceScreens.moduleButton(main, "城市资讯", "btn_order");
        ContentCustomizedActivty order = TestSupport.open(main, ContentCustomizedActivty.class);
        View screen = order.getWindow().getDecorView();
        TestSupport.waitFor(() -> texts(screen).contains("生活"));
        AdapterView<?> others = (AdapterView<?>) screen.findViewById(ResUtil.getResofR(order).getId("otherGridView"));
        // Clicks the first entry in the grid of channels not yet chosen, which adds it to the
        // chosen ones.
        others.performItemClick(others.getChildAt(0), 0, 0);
        // Idles the main looper so the click's handling finishes before back is pressed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Back is sent as a key event; the wait below then polls the backend's stored choices for
        // the key made of the list kind, area code and user.
        order.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor(() -> VoiceScreens.voice(backend).getAsJsonObject("choices").has("newsChannels|350100|user:10001"));
        // The stored value is compared as one comma-separated string, so the order of its entries
        // is checked as well.
        assertEquals("12,13,14", VoiceScreens.voice(backend).getAsJsonObject("choices")
                .get("newsChannels|350100|user:10001").getAsString());
        // Robolectric does not deliver activity results by itself, so the result the main screen
        // asked for is handed back with RESULT_OK; the news module's tabs should then include 生活.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> texts(main.getWindow().getDecorView()).contains("生活"));
    }
}
