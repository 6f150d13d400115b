/*
 * Exercises the question list and a question's detail for a signed-in user against the local
 * backend. The helpers form a chain. openQuestions opens the list from the home tab and keeps it
 * in the questions field, and tab and detail act on that list. send, sent and menu act on an open
 * detail screen. Tests check the texts the screens settle on and the backend's stored JSON arrays,
 * which they hold by reference and poll while the app's requests change them.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Questions by channel from the home tab's question module, and a question's detail: answer, reply, accept, delete. */
@RunWith(RobolectricTestRunner.class)
public class VoiceQuestionTest {

    private BackendServer backend;
    private MainActivity main;
    /**
     * Set by openQuestions or directly by a test; tab and detail read it, so it must be set before
     * they are called.
     */
    private QuestionListActivity questions;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
        TestSupport.signIn(main);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private List<String> openQuestions() {
        VoiceScreens.more(main, "问答互助");
        questions = TestSupport.open(main, QuestionListActivity.class);
        return VoiceScreens.settled(questions.getWindow().getDecorView());
    }

    private List<String> tab(String title) {
        TestSupport.click(questions.getWindow().getDecorView(), title);
        // Returns the texts after the tab's list has settled, so callers can check that channel's
        // questions.
        return VoiceScreens.settled(questions.getWindow().getDecorView());
    }

    private VoiceDetailActivity detail(String content) {
        TestSupport.click(questions.getWindow().getDecorView(), content);
        // Clicking a question's text starts its detail activity, which is opened and settled
        // before being returned.
        VoiceDetailActivity detail = TestSupport.open(questions, VoiceDetailActivity.class);
        VoiceScreens.settled(detail.getWindow().getDecorView());
        return detail;
    }

    private void send(VoiceDetailActivity detail, String text) {
        ((TextView) view(detail, "chat_edit_input")).setText(text);
        view(detail, "chat_btn_send").performClick();
    }

    /** Whether the app has taken the sent text's answer (it empties the input box then). */
    private boolean sent(VoiceDetailActivity detail) {
        return ((TextView) view(detail, "chat_edit_input")).length() == 0;
    }

    private void menu(VoiceDetailActivity detail, String answer, String item) {
        // Tapping an answer's row opens a popup menu whose entries are clicked by their text.
        VoiceScreens.tapRow(detail.getWindow().getDecorView(), answer);
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    private JsonObject question(String eventId) {
        // Reads the question as the backend stores it, matched by event_id in the questions array.
        return VoiceScreens.find(VoiceScreens.voice(backend).getAsJsonArray("questions"), "event_id", eventId);
    }

    /** The chosen channels (and 我的) as tabs, each with its questions; the publish button opens 发出声音. */
    @Test
    public void questionsByChannel() {
        List<String> shown = openQuestions();
        // The first settled view already shows the tabs together with a question from the list.
        assertTrue(shown.toString(), shown.containsAll(List.of("我的", "交通出行", "城市管理", "小区周边停车位太少，晚上回来没地方停")));
        shown = tab("城市管理");
        assertTrue(shown.toString(), shown.contains("五一路南段路灯晚上不亮，走夜路不安全"));
        view(questions, "right_imageButton").performClick();
        TestSupport.waitFor(() -> TestSupport.texts(questions.getWindow().getDecorView()).contains("发出声音"));
    }

    /** Offline, a channel shows the questions kept from its last visit. */
    @Test
    public void offlineChannelShowsKeptQuestions() {
        VoiceScreens.more(main, "问答互助");
        ActivityController<QuestionListActivity> first =
                Robolectric.buildActivity(QuestionListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        questions = first.get();
        tab("城市管理");
        // Destroying the first list before going offline ends its visit, so the second list can
        // only show what was kept from it.
        first.pause().stop().destroy();
        // A null active network makes the device look offline to the app from here on.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VoiceScreens.more(main, "问答互助");
        questions = TestSupport.open(main, QuestionListActivity.class);
        assertTrue(tab("城市管理").contains("五一路南段路灯晚上不亮，走夜路不安全"));
    }

    /** The question with the organisation's and users' answers; answer it, reply to an answer, delete one's own. */
    @Test
    public void questionDetail() {
        openQuestions();
        tab("城市管理");
        VoiceDetailActivity detail = detail("五一路南段路灯晚上不亮，走夜路不安全");
        List<String> shown = VoiceScreens.allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("已安排检修，三日内修复", "我家附近也是")));
        // This is the backend's own array, so the waits below see the answers added by the app's
        // requests.
        JsonArray answers = question("e1").getAsJsonArray("answers");
        send(detail, "我也遇到过");
        // Waits for both the third answer on the server and the emptied input box, so the next
        // send starts from a clear input.
        TestSupport.waitFor(() -> answers.size() == 3 && sent(detail));
        assertEquals("10001", answers.get(2).getAsJsonObject().get("user_id").getAsString());

        menu(detail, "我家附近也是", "回复");
        send(detail, "已经打了12345");
        // Replies are stored in the comment array of the answer replied to, here the second
        // answer.
        JsonArray replies = answers.get(1).getAsJsonObject().getAsJsonArray("comment");
        TestSupport.waitFor(() -> replies.size() == 2 && sent(detail));
        // comment_user_id holds the signed-in user and user_id holds the other user.
        assertEquals("10001", replies.get(1).getAsJsonObject().get("comment_user_id").getAsString());
        assertEquals("20002", replies.get(1).getAsJsonObject().get("user_id").getAsString());

        assertTrue(VoiceScreens.allTexts(detail.getWindow().getDecorView()).contains("我也遇到过"));
        menu(detail, "我也遇到过", "删除");
        // The delete confirmation's positive button is found by resource name in the app's
        // package, through a view's context resources.
        ShadowDialog.getLatestDialog().findViewById(TestSupport.view(detail, "chat_btn_send").getContext()
                .getResources().getIdentifier("positive_bt", "id", "com.zalneno.mobile.dfhfz1")).performClick();
        // Deleting the user's own answer brings the array back to two.
        TestSupport.waitFor(() -> answers.size() == 2);
    }

    /** Accept limits: the asker accepts up to three answers (the question is then resolved); a fourth is refused. */
    @Test
    public void acceptLimit() {
        openQuestions();
        VoiceDetailActivity detail = detail("小区周边停车位太少，晚上回来没地方停");
        JsonObject e4 = question("e4");
        menu(detail, "建议向街道反映", "采纳");
        TestSupport.waitFor(() -> VoiceScreens.toast().contains("成功采纳"));
        // Accepting sets that answer's is_accept to 1 and the question's status to 8.
        assertEquals(1, e4.getAsJsonArray("answers").get(2).getAsJsonObject().get("is_accept").getAsInt());
        assertEquals(8, e4.get("status").getAsInt());
        menu(detail, "小区可以加建立体车库", "采纳");
        // This second accept is refused with the limit message.
        TestSupport.waitFor(() -> VoiceScreens.toast().contains("最多可采纳三条"));
        // The refused answer keeps is_accept at 0.
        assertEquals(0, e4.getAsJsonArray("answers").get(3).getAsJsonObject().get("is_accept").getAsInt());
    }

    /** An unreviewed question cannot be answered. */
    @Test
    public void unreviewedRefused() {
        openQuestions();
        tab("交通出行");
        VoiceDetailActivity detail = detail("12路公交改线后不经过火车站了吗");
        send(detail, "还经过的");
        // The answer is refused with a toast, and the backend's answers array stays empty.
        TestSupport.waitFor(() -> VoiceScreens.toast().contains("问题还未被审核"));
        assertEquals(0, question("e2").getAsJsonArray("answers").size());
    }
}
