/*
 * Tests the comment list of the article 地铁2号线全线贯通 (id a1), opened by tapping the comment count "3"
 * on its row in 城市资讯's list. setUp signs in before each test, so every new comment is written as
 * user 10001. roots() reads the backend's top-level comments of a1, with replies kept in each
 * one's childList; there are two at the start. openComments keeps the list screen in news so that
 * writeComment can hand the comment screen's result back to it.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Article comments: opened from a news row's comment count; write, reply, delete, the count back on the row. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommentTest {

    private BackendServer backend;
    /**
     * Started and signed in by setUp, before each test.
     */
    private MainActivity main;
    /**
     * Set by openComments; writeComment later reads the row's count on it.
     */
    private VoiceListActivity news;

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

    /** The comment list of 地铁2号线全线贯通 (3 comments), from the news module's list. */
    private VoiceInfoArticleCommentPullListActivity openComments() {
        // Opens the 城市资讯 module's full list from the main screen.
        VoiceScreens.more(main, "城市资讯");
        news = TestSupport.open(main, VoiceListActivity.class);
        VoiceScreens.listShown(news.getWindow().getDecorView(), "pull_refresh_question_list");
        // "3" is the row's comment count: two top-level comments plus one reply.
        TestSupport.click(news.getWindow().getDecorView(), "3");
        VoiceInfoArticleCommentPullListActivity comments = TestSupport.open(news, VoiceInfoArticleCommentPullListActivity.class);
        VoiceScreens.listShown(comments.getWindow().getDecorView(), "pull_refresh_list");
        return comments;
    }

    private void send(VoiceInfoArticleCommentPullListActivity comments, String text) {
        ((TextView) view(comments, "chat_edit_input")).setText(text);
        view(comments, "chat_btn_send").performClick();
    }

    /**
     * Top-level comments of a1 only; replies sit inside childList and are not counted, so a reply
     * leaves the size unchanged.
     */
    private JsonArray roots() {
        JsonArray roots = new JsonArray();
        for (var e : VoiceScreens.voice(backend).getAsJsonArray("comments")) {
            if (e.getAsJsonObject().get("articleId").getAsString().equals("a1")) {
                roots.add(e);
            }
        }
        return roots;
    }

    /** The list with replies; a new comment is stored for the user, earns points, shows, and the row's count follows. */
    @Test
    public void writeComment() {
        VoiceInfoArticleCommentPullListActivity comments = openComments();
        assertTrue(texts(comments.getWindow().getDecorView()).containsAll(java.util.List.of("终于通了，上班方便多了", "期待试运营")));
        send(comments, "盼着早日通车");
        // A third root and the success toast show that the server accepted the comment.
        TestSupport.waitFor(() -> roots().size() == 3 && VoiceScreens.toast().contains("发布评论成功"));
        JsonObject mine = VoiceScreens.find(roots(), "content", "盼着早日通车");
        assertEquals("10001", mine.get("userId").getAsString());
        assertTrue(texts(comments.getWindow().getDecorView()).contains("盼着早日通车"));
        // Writing a comment adds an entry to user 10001's points log.
        JsonArray points = backend.store.data.getAsJsonObject("point").getAsJsonObject("ledgers").getAsJsonObject("10001")
                .getAsJsonArray("log");
        assertTrue(points.toString().contains("APP0000000001001"));

        // Going back sets the comment screen's result. The test passes it to news with the intent
        // news started for a result, and the row's count then goes from 3 to 4.
        comments.onBackPressed();
        shadowOf(news).receiveResult(shadowOf(news).getNextStartedActivityForResult().intent,
                shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        TestSupport.waitFor(() -> texts(news.getWindow().getDecorView()).contains("4"));
    }

    /** CW1001 forms: a reply to a comment and to a reply go under the comment; isRootReply marks a reply to a reply. */
    @Test
    public void replyForms() {
        VoiceInfoArticleCommentPullListActivity comments = openComments();
        TestSupport.click(comments.getWindow().getDecorView(), "期待试运营");
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "回复");
        send(comments, "我也是");
        // c3 is the object held in the backend's data, so the wait only sees the reply if the
        // backend adds it to that same object.
        JsonObject c3 = VoiceScreens.find(roots(), "id", "c3");
        TestSupport.waitFor(() -> c3.getAsJsonArray("childList").size() == 1);
        JsonObject reply = c3.getAsJsonArray("childList").get(0).getAsJsonObject();
        assertEquals("小林", reply.getAsJsonObject("toCommentUser").get("nickname").getAsString());
        // A reply to a top-level comment has isRootReply "0".
        assertEquals("0", reply.get("isRootReply").getAsString());

        // The existing reply row under c1; answering it makes a reply to a reply.
        TestSupport.click(comments.getWindow().getDecorView(), "小林: 同感 2024-05-20");
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "回复");
        send(comments, "加一");
        JsonObject c1 = VoiceScreens.find(roots(), "id", "c1");
        TestSupport.waitFor(() -> c1.getAsJsonArray("childList").size() == 2);
        reply = c1.getAsJsonArray("childList").get(1).getAsJsonObject();
        // toCommentUser is the author of the reply being answered, 20002, and isRootReply is "1".
        assertEquals("20002", reply.getAsJsonObject("toCommentUser").get("userId").getAsString());
        assertEquals("1", reply.get("isRootReply").getAsString());
        // Replies at either level leave the root count at two.
        assertEquals(2, roots().size());
    }

    /** An empty comment is refused by the server; one's own comment can be deleted. */
    @Test
    public void emptyRefusedOwnDeleted() {
        VoiceInfoArticleCommentPullListActivity comments = openComments();
        // The empty text still goes to the server, which refuses it; the root count stays at two.
        send(comments, "");
        TestSupport.waitFor(() -> VoiceScreens.toast().contains("评论提交失败"));
        assertEquals(2, roots().size());

        send(comments, "删掉这条");
        TestSupport.waitFor(() -> roots().size() == 3 && VoiceScreens.toast().contains("发布评论成功"));
        TestSupport.click(comments.getWindow().getDecorView(), "删掉这条");
        TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming removes the comment from the server first; the list then drops the row.
        TestSupport.waitFor(() -> roots().size() == 2);
        TestSupport.waitFor(() -> !texts(comments.getWindow().getDecorView()).contains("删掉这条"));
        assertFalse(texts(comments.getWindow().getDecorView()).contains("删掉这条"));
    }
}
