/*
 * Fills in the question form reached from the question list's publish button and checks what the
 * backend stores for the signed-in user. setUp signs in and opens the list before each test, so
 * publishScreen can tap the publish button and wait for the form fragment. Camera and crop results
 * are fed back through answer in the order the form starts them. Popups are confirmed through
 * their content view. Results are checked in the backend's stored JSON and in the fragments shown
 * afterwards.
 */
package com.zalneno.smw.voice;

import static com.zalneno.smw.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.fragment.MultilTouchImageFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Publishing a question (发出声音) from the question list's publish button; my questions after it. */
@RunWith(RobolectricTestRunner.class)
public class VoicePublishTest {

    private BackendServer backend;
    private MainActivity main;
    private QuestionListActivity questions;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
        TestSupport.signIn(main);
        // Sign-in comes before the list is opened, so the list and its form act for the signed-in
        // user.
        VoiceScreens.more(main, "问答互助");
        questions = TestSupport.open(main, QuestionListActivity.class);
        VoiceScreens.settled(questions.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    private View publishScreen() {
        // The publish button is the title bar's right image button; the form is a fragment of this
        // same activity, and its view may still be null just after it is shown.
        TestSupport.view(questions, "right_imageButton").performClick();
        TestSupport.waitFor(() -> TestSupport.shown(questions) instanceof VoicePublicFragment && TestSupport.shown(questions).getView() != null);
        return TestSupport.shown(questions).getView();
    }

    private View find(View root, String id) {
        // Ids are resolved by name through the list activity's resources; the same lookup is used
        // for views inside popups.
        return root.findViewById(ResUtil.getResofR(questions).getId(id));
    }

    /** Picks the first entry of the area or type picker. */
    private void pick(View root, String id) {
        find(root, id).performClick();
        // The picker is a popup window, so its view comes from the application's latest popup
        // rather than from the form; btn_sure confirms it without any scrolling.
        TestSupport.waitFor(TestSupport::popupShown);
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(picker, "btn_sure").performClick();
    }

    /** Answers the activity the screen started for a result (the camera, the crop) as that activity would. */
    private void answer(Intent data) {
        // Each call takes the next intent started for a result, so calls must follow the order in
        // which the screen starts those activities.
        ShadowActivity.IntentForResult started = shadowOf(questions).getNextStartedActivityForResult();
        shadowOf(questions).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Title, text, a photo (camera, crop, upload; tapped it opens full screen), area and type; published
     * For the user; the success dialog's 去看看 opens my questions.
     */
    @Test
    public void publishQuestion() {
        View form = publishScreen();
        ((TextView) find(form, "et_title")).setText("路面塌陷");
        ((TextView) find(form, "et_description")).setText("湖东路人行道塌陷一块");
        find(form, "btn_capature").performClick();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "capture_pic_bt").performClick();
        // The camera answers with no data intent; the crop is started next.
        answer(null);
        // The crop answers with a 78 by 54 bitmap in its data extra, which the form should then
        // upload.
        answer(new Intent().putExtra("data", Bitmap.createBitmap(78, 54, Bitmap.Config.ARGB_8888)));
        // The upload is confirmed when the backend's photos object holds one entry.
        TestSupport.waitFor(() -> VoiceScreens.voice(backend).getAsJsonObject("photos").size() == 1);
        find(form, "iv_picture1").performClick();
        TestSupport.waitFor(() -> TestSupport.shown(questions) instanceof MultilTouchImageFragment && TestSupport.shown(questions).getView() != null);
        // Closing the viewer returns to the form; the form's view is read again below rather than
        // reusing the earlier reference.
        find(TestSupport.shown(questions).getView(), "btn_topleft").performClick();
        TestSupport.waitFor(() -> TestSupport.shown(questions) instanceof VoicePublicFragment && TestSupport.shown(questions).getView() != null);
        form = TestSupport.shown(questions).getView();
        pick(form, "tv_current_location");
        pick(form, "tv_question_type");
        // The first area entry here is 鼓楼区, and the backend stores it as area code 350102 below.
        assertEquals("鼓楼区", ((TextView) find(form, "tv_current_location")).getText().toString());

        // The top-right button publishes; the wait polls the backend until a question with this
        // title exists.
        find(form, "btn_topright").performClick();
        TestSupport.waitFor(() -> VoiceScreens.find(VoiceScreens.voice(backend).getAsJsonArray("questions"), "title", "路面塌陷") != null);
        JsonObject question = VoiceScreens.find(VoiceScreens.voice(backend).getAsJsonArray("questions"), "title", "路面塌陷");
        assertEquals("10001", question.get("user_id").getAsString());
        assertEquals("350102", question.get("area_code").getAsString());
        assertEquals("1", question.get("type_id").getAsString());
        // The stored image path starts with voice/, so the published question carries the uploaded
        // photo's path.
        assertTrue(question.get("image_url").getAsString().startsWith("voice/"));

        // The wait needs both a dialog and its 去看看 text before clicking, not just any latest
        // dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("去看看"));
        TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去看看");
        TestSupport.waitFor(() -> TestSupport.shown(questions) instanceof MyQuestionListFragment && TestSupport.shown(questions).getView() != null);
        assertTrue(VoiceScreens.settled(TestSupport.shown(questions).getView()).contains("湖东路人行道塌陷一块"));
    }

    /** A missing area is refused; what was typed is kept when the screen closes and back when it opens again. */
    @Test
    public void areaRequiredDraftKept() {
        View form = publishScreen();
        ((TextView) find(form, "et_title")).setText("噪音扰民");
        ((TextView) find(form, "et_description")).setText("工地夜间施工");
        find(form, "btn_topright").performClick();
        // With no area picked, publishing is refused with this toast.
        TestSupport.waitFor(() -> VoiceScreens.toast().contains("请选择您所在的区域"));
        find(form, "btn_topleft").performClick();
        // The form's top-left button closes it, leaving no fragment shown.
        TestSupport.waitFor(() -> TestSupport.shown(questions) == null);
        View again = publishScreen();
        // The description typed before closing is back in the reopened form.
        assertEquals("工地夜间施工", ((TextView) find(again, "et_description")).getText().toString());
        // The backend's questions array stays at four, so the refused attempt stored nothing.
        assertEquals(4, VoiceScreens.voice(backend).getAsJsonArray("questions").size());
    }
}
