/*
 * Follows a service's comment screen, reached from the 社保查询 page's TO_SERVICE_COMMENT call, as a
 * signed-in user. It checks the loaded list, a new top-level comment, a reply through a row's
 * popup menu, and deleting one's own comment through a confirm dialog. Each step is checked both
 * on screen and in backend.services.comments. The reply is expected as the fourth stored entry, so
 * the backend must hold exactly three entries after the new comment.
 */
package com.zalneno.smw.services;

import static com.zalneno.smw.TestSupport.click;
import static com.zalneno.smw.TestSupport.texts;
import static com.zalneno.smw.TestSupport.waitFor;
import static com.zalneno.smw.services.PluginActivityTest.call;
import static com.zalneno.smw.services.PluginActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.ServiceCommentPullListActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A service's comments, from its page: the list, a new comment, a reply, deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommentTest {

    /**
     * The in-process server; its services.comments list is read to see what the screen stored.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Fills the input before pressing send, because the send click takes whatever text is in the
     * input at that moment.
     */
    private static void send(ServiceCommentPullListActivity screen, String text) {
        ((TextView) TestSupport.view(screen, "chat_edit_input")).setText(text);
        TestSupport.view(screen, "chat_btn_send").performClick();
    }

    /**
     * The menu a tap on a comment row opens; it is always the most recently shown popup window.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void commentReplyAndDelete() {
        MainActivity main = TestSupport.startApp();
        TestSupport.signIn(main);
        PluginActivity page = openPage(main, "社保查询");
        call(page, "DFHPlugin", "TO_SERVICE_COMMENT", "[{\"serviceid\":\"101\"}]");
        // The call only starts the screen; open hands back the running comment list.
        ServiceCommentPullListActivity screen = TestSupport.open(page, ServiceCommentPullListActivity.class);
        View list = TestSupport.view(screen, "pull_refresh_list");
        // The comments load asynchronously, so the test waits for a known comment before checking
        // the title and the nested reply row.
        waitFor(() -> texts(list).contains("查询很方便"));
        assertEquals("服务评价", ((TextView) TestSupport.view(screen, "textView1")).getText().toString());
        assertTrue(texts(list).containsAll(Arrays.asList("老王", "小李 回复 老王 : 同意 2016-03-01")));

        send(screen, "办理很快");
        waitFor(() -> texts(list).contains("办理很快"));
        // The new comment is the last stored entry. A parentId of "0" marks a top-level comment,
        // and userId 10001 is the signed-in user.
        JsonObject stored = backend.services.comments.get(backend.services.comments.size() - 1);
        assertEquals("办理很快", stored.get("content").getAsString());
        assertEquals("10001", stored.get("userId").getAsString());
        assertEquals("0", stored.get("parentId").getAsString());

        // reply to another's comment
        click(list, "查询很方便");
        click(popup(), "回复");
        // Choosing 回复 on 老王's comment names him in the input's hint, so the next send becomes a
        // reply.
        assertEquals("回复 老王 :", ((TextView) TestSupport.view(screen, "chat_edit_input")).getHint().toString());
        send(screen, "谢谢分享");
        // the app has handled the answer when it empties the input
        waitFor(() -> backend.services.comments.size() == 4
                && ((TextView) TestSupport.view(screen, "chat_edit_input")).getText().length() == 0);
        // The reply's parentId 9001 is the id of the comment it answers, and toNickname names that
        // comment's author.
        JsonObject reply = backend.services.comments.get(3);
        assertEquals("9001", reply.get("parentId").getAsString());
        assertEquals("老王", reply.get("toNickname").getAsString());

        // delete one's own
        click(list, "办理很快");
        click(popup(), "删除");
        // This dialog carries out the deletion through its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !texts(list).contains("办理很快"));
        // The comment is gone from the server as well as from the list.
        assertTrue(backend.services.comments.stream().noneMatch(c -> c.get("content").getAsString().equals("办理很快")));
    }
}
