/*
 * Follows another user's reply through the push path and back for the signed-in user. The test
 * posts the reply straight to the backend, takes the push message it stored, and delivers it to
 * the app with TestSupport.push. It waits until the app's local database counts one unread thread.
 * It then opens the message centre from the main screen, opens the thread, and answers through the
 * reply popup's input bar. Last, it checks the reply saved under the original answer.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Replies to me: another user's reply becomes a push message, the message centre's reply thread, a reply back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRepliesTest {

    private BackendServer backend;
    private MainActivity main;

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

    /** 小林 replies to 市民小王 under an answer; the thread lists it; the reply back is stored for 小林. */
    @Test
    public void replyToMe() throws Exception {
        // The reply is posted directly as JSON, so no second user has to sign in to the app.
        VoiceScreens.post("question/CW0031", "{\"EVENT_ID\":\"e4\",\"USER_ID\":\"20002\",\"USER_NAME\":\"小林\","
                + "\"COMMENT_USERID\":\"10001\",\"COMMENT_USERNAME\":\"市民小王\",\"COMMENT_ID\":\"r12\","
                + "\"ANSWER_CONTENT\":\"路边晚上十点后才有位\"}");
        JsonArray messages = backend.store.data.getAsJsonArray("pushMessages");
        // The newest stored push message is the one this post created; it must be addressed to the
        // signed-in user.
        JsonObject message = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("10001", message.get("userId").getAsString());
        // The stored message is handed to the app by its id.
        TestSupport.push(message.get("id").getAsString(), "3");
        // The local database's unread thread count, not the screen, shows that the push was taken
        // in.
        TestSupport.waitFor(() -> AccountsDbAdapter.getInstance(main).getThreadUnreadCount() == 1);

        View screen = main.getWindow().getDecorView();
        TestSupport.click(screen, "我的消息");
        TestSupport.waitFor(() -> texts(screen).contains("路边晚上十点后才有位"));
        TestSupport.click(screen, "路边晚上十点后才有位");
        TestSupport.waitFor(() -> texts(screen).contains("小区停车难"));
        TestSupport.click(screen, "回复");
        // The reply bar is a popup, so its input and send views are found in the latest popup's
        // content once both the popup and the input exist.
        int input = ResUtil.getResofR(main).getId("chat_edit_input");
        TestSupport.waitFor(() -> TestSupport.popupShown()
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(input) != null);
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) bar.findViewById(input)).setText("谢谢提醒");
        bar.findViewById(ResUtil.getResofR(main).getId("chat_btn_send")).performClick();
        // The thread is the comment array under answer r12 of question e4; the wait polls it until
        // the reply back is added and the success toast shows.
        JsonArray replies = VoiceScreens.find(VoiceScreens.find(VoiceScreens.voice(backend).getAsJsonArray("questions"),
                "event_id", "e4").getAsJsonArray("answers"), "comment_id", "r12").getAsJsonArray("comment");
        TestSupport.waitFor(() -> replies.size() == 2 && VoiceScreens.toast().contains("回复成功"));
        JsonObject back = replies.get(1).getAsJsonObject();
        // The reply back is from the signed-in user and addressed to the user who replied first.
        assertEquals("10001", back.get("comment_user_id").getAsString());
        assertEquals("20002", back.get("user_id").getAsString());
        assertEquals("谢谢提醒", back.get("answer_content").getAsString());
    }
}
