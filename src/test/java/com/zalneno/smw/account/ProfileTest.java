package com.zalneno.smw.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.utils.SpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The signed-in user's own screens: personal information, avatar, nickname, gender, sign-out, real name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountScreens {

    private JsonObject user() {
        // The same key is used for the avatars below.
        return backend.store.users.get("10001");
    }

    /** Signed in, then the header's avatar: the personal-information screen. */
    private void openPersonalInfo() {
        TestSupport.signIn(main);
        tap(main, "civHeadPhoto");
        waitShown(main, "logout_button");
    }

    /** Picks a photo as the user would: a button of the photo popup, then the picker's (and cropper's) answer. */
    private Bitmap pickPhoto(String button, boolean crop) {
        TestSupport.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), button);
        ShadowActivity shadow = shadowOf(main);
        // The app must show this very object: the check below compares by identity, not by pixels.
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.RGB_565);
        Intent data = new Intent().putExtra("data", photo);
        if (crop) {
            // With cropping there are two results in order: the picker's file URI, then the
            // cropper's bitmap.
            Uri picked = Uri.fromFile(new File(main.getFilesDir(), "photo.jpg"));
            // getNextStartedActivityForResult removes the request it returns, so each answer goes
            // to the next request.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // The bitmap travels in the "data" extra.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        return photo;
    }

    /** The screen shows nickname and sex; a photo from the gallery becomes the avatar (user CW7002), served back. */
    @Test
    public void newAvatarShownAndServed() throws Exception {
        openPersonalInfo();
        assertEquals("市民小王", text(main, "tvNickName"));
        assertEquals("男", text(main, "tvSex"));
        tap(main, "llHead");
        Bitmap photo = pickPhoto("从相册选择", true);
        TestSupport.waitFor(() -> account.avatars.containsKey("10001"));
        TestSupport.waitFor(() -> ((ImageView) find(main, "rcivHead")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) find(main, "rcivHead")).getDrawable()).getBitmap() == photo);
        try (InputStream served = new URL(ServerConfig.getAvatarUrl() + "10001.jpg").openStream()) {
            // The served file must equal, byte for byte, what the server stored.
            assertArrayEquals(account.avatars.get("10001"), served.readAllBytes());
        }
        // the avatar's points come last (point CW0103); their toast must not reach the next test
        TestSupport.waitFor(() -> TestSupport.lastToast().startsWith("设置头像成功"));
    }

    /** The nickname is changed (user CW0111) and shown. */
    @Test
    public void nicknameChanged() {
        openPersonalInfo();
        tap(main, "llNickName");
        waitShown(main, "etNickName");
        enter(main, "etNickName", "小王同学");
        tap(main, "btnSave");
        waitShown(main, "tvNickName");
        assertEquals("小王同学", text(main, "tvNickName"));
        assertEquals("小王同学", user().get("nickname").getAsString());
    }

    /** The gender is changed (user CW0111) and shown, here after the ticket is checked again (sso CW6031). */
    @Test
    public void genderChanged() {
        openPersonalInfo();
        // The ticket is dated 4 min (240000 ms) back, so the app checks it again before the
        // change.
        SpUtils.putValueToSp(main, "ticket_get_time", System.currentTimeMillis() - 4 * 60 * 1000L);
        tap(main, "llSex");
        waitShown(main, "female_panel");
        tap(main, "female_panel");
        waitToast("性别成功");
        assertEquals("02", user().get("sex").getAsString());
        tap(main, "btn_topleft");
        waitShown(main, "tvSex");
        assertEquals("女", text(main, "tvSex"));
    }

    /** Sign-out gives the ticket back (sso CW6032), forgets the device (push CW0104), offers sign-in again. */
    @Test
    public void signOut() {
        openPersonalInfo();
        // Read before sign-out, which removes it from the preferences.
        String ticket = SpUtils.getStringToSp(main, "current_access_ticket");
        tap(main, "logout_button");
        // Both are awaited together, whichever arrives first.
        TestSupport.waitFor(() -> !backend.tickets.containsKey(ticket) && account.devices.isEmpty());
        assertNull(AccountsDbAdapter.getInstance(main).getActiveAccount());
        assertEquals(View.VISIBLE, find(main, "btnToLogin").getVisibility());
    }

    /** An invalid ID number is refused on the phone; name, ID and three photos go for review. */
    @Test
    public void realNameSubmitted() throws Exception {
        TestSupport.signIn(main);
        tap(main, "tvToVertifyRealName");
        waitShown(main, "btn_commit");
        tap(main, "tvLink");
        TestSupport.waitFor(() -> find(main, "tv_content") != null && text(main, "tv_content").contains("实名认证是对用户身份真实性的核验"));
        tap(main, "btn_topleft");
        waitShown(main, "btn_commit");
        enter(main, "et_username", "张三");
        enter(main, "et_password", "110105194912310021");
        tap(main, "btn_commit");
        // Asserted without waiting, so the refusal must happen during the tap, before any request.
        assertEquals("身份证号格式不正确", TestSupport.lastToast());
        enter(main, "et_password", "11010519491231002X");
        for (String side : new String[] {"iv_side_one", "iv_side_two"}) {
            tap(main, side);
            // The camera path has no cropper, so only one result is answered.
            pickPhoto("拍照", false);
        }
        tap(main, "iv_side_three");  // a photo from the gallery
        TestSupport.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
        File picked = new File(main.getFilesDir(), "id.png");
        // A real PNG on disk, since the gallery answer is a file URI the app reads.
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
        ShadowActivity shadow = shadowOf(main);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        tap(main, "btn_commit");
        // The form screen closing marks the submission done.
        TestSupport.waitFor(() -> find(main, "btn_commit") == null);
        assertEquals("0201", user().get("level").getAsString());
        assertEquals("张三", user().get("name").getAsString());
        assertEquals(View.VISIBLE, find(main, "ivVertifyStatus").getVisibility());
        assertTrue(find(main, "tvToVertifyRealName").getVisibility() != View.VISIBLE);
    }
}
