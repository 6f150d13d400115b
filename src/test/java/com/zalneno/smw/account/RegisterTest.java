/*
 * Robolectric UI tests of the account flows that start from the login screen. They cover full
 * registration with SMS code, nickname and avatar, and leaving the code screen while its check is
 * pending. They also cover refusals for a taken number and a wrong code, password reset, and the
 * terms screen surviving a state rebuild. The activity main, the fake backend, the account store
 * with its sent SMS codes and passwords, and the tap/enter/waitShown/text helpers come from
 * AccountScreens. Results are checked on screen, in shared preferences and in the backend's
 * stores.
 */
package com.zalneno.smw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Registration and forgotten password from the login screen, their refusals, and the registration terms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    /**
     * A number with no account on the backend. registrationRefusals uses TestSupport.PHONE as the
     * taken number.
     */
    private static final String NEW_PHONE = "13900000003";

    /** The registration screen, filled in and sent (user CW0103, verify CW0301). */
    private LoginActivity register(String phone) {
        // Returns as soon as the register tap is made, with the server answer still pending, so
        // callers wait for the next screen themselves.
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "btn_topright");
        enter(login, "etUsername", phone);
        enter(login, "etPassword", "pass1234");
        tap(login, "btnRegist");
        return login;
    }

    /** Phone, password, SMS code, nickname and avatar (user CW0132), then signed in as the new user. */
    @Test
    public void registerSignsIn() {
        LoginActivity login = register(NEW_PHONE);
        waitShown(login, "etCaptcha");
        // The message masks the middle digits: 13900000003 is shown as 139****0003.
        assertTrue(text(login, "tvMessage").contains("139****0003"));
        // account.sms gives the code the backend sent to that phone.
        enter(login, "etCaptcha", account.sms.get(NEW_PHONE));
        tap(login, "btnNext");
        waitShown(login, "rivHeadPhoto");
        tap(login, "rivHeadPhoto");
        // Choosing the album entry in the popup starts a gallery activity for result.
        TestSupport.click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择");
        ShadowActivity shadow = shadowOf(login);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // The gallery result is a file Uri under filesDir. The app answers it by starting a crop
        // activity, whose result carries a 320×320 bitmap in the "data" extra.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(login.getFilesDir(), "me.jpg"))));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.RGB_565)));
        enter(login, "etNickName", "新市民");
        tap(login, "btnSave");
        // Login finishes after the save. Resuming main makes it show the new user's name.
        TestSupport.waitFor(login::isFinishing);
        TestSupport.resume(main);
        assertEquals("新市民", text(main, "tv_username"));
        // The ticket saved under current_access_ticket must map, on the backend, to the user just
        // created.
        String userId = backend.tickets.get(SpUtils.getStringToSp(main, "current_access_ticket"));
        assertEquals(NEW_PHONE, backend.store.users.get(userId).get("mobilenum").getAsString());
        assertNotNull(account.avatars.get(userId));
        assertEquals(NEW_PHONE, SpUtils.getStringToSp(main, "user_info01"));
        // Device registration can arrive after sign-in completes, hence the wait.
        TestSupport.waitFor(() -> account.devices.containsKey(CommonUtil.getDeviceID(main)));
    }

    /** The code screen left before the server has checked the code: no crash when its answer comes. */
    @Test
    public void codeAnswerAfterLeaving() {
        LoginActivity login = register(NEW_PHONE);
        waitShown(login, "etCaptcha");
        enter(login, "etCaptcha", account.sms.get(NEW_PHONE));
        // performClick followed by an immediate pop means the server's answer lands after the code
        // fragment is gone. The test passes if the progress dialog closes and the registration
        // form is back.
        find(login, "btnNext").performClick();
        login.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(login, "btnRegist"));
    }

    /** A number already registered is refused; a wrong SMS code is refused. */
    @Test
    public void registrationRefusals() {
        LoginActivity login = register(TestSupport.PHONE);
        // The refusal appears in a dialog, so the test waits until that dialog's texts include the
        // message.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && String.join("",
                TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("该手机号已被注册"));
        ShadowDialog.getLatestDialog().dismiss();
        enter(login, "etUsername", NEW_PHONE);
        tap(login, "btnRegist");
        waitShown(login, "etCaptcha");
        String code = account.sms.get(NEW_PHONE);
        // Flips the sixth character to make a wrong code: "123450" becomes "123451" and "123456"
        // becomes "123450". Any characters after the sixth are dropped.
        enter(login, "etCaptcha", code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        tap(login, "btnNext");
        waitToast("验证码错误");
        // A refused code must not create a user whose login is the new phone.
        assertTrue(backend.store.users.values().stream().noneMatch(user -> NEW_PHONE.equals(user.get("login").getAsString())));
    }

    /** Phone, SMS code and a new password (user CW0105), then signed in with it. */
    @Test
    public void forgottenPasswordReset() {
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "tvForgetPassword");
        enter(login, "etPhoneNum", TestSupport.PHONE);
        tap(login, "btnNext");
        waitShown(login, "etNewPassword");
        waitToast("验证码已发送");
        enter(login, "etCaptcha", account.sms.get(TestSupport.PHONE));
        enter(login, "etNewPassword", "newpass88");
        tap(login, "btnNext");
        TestSupport.waitFor(login::isFinishing);
        // The backend keeps the SHA1 digest of the new password for user 10001.
        assertEquals(SHA1.getDigestOfString("newpass88".getBytes()), account.passwords.get("10001"));
        assertEquals("10001", backend.tickets.get(SpUtils.getStringToSp(main, "current_access_ticket")));
    }

    /** The registration terms, read from the raw resource in gb2312. */
    @Test
    public void registrationTermsShown() {
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "btn_topright");
        tap(login, "tvLink");
        waitShown(login, "tv_content");
        // The terms are loaded asynchronously, so the test waits for a known sentence instead of
        // checking at once.
        TestSupport.waitFor(() -> text(login, "tv_content").contains("用户在注册之前，应当仔细阅读本协议"));
        assertEquals("东方惠乐注册及隐私协议", text(login, "tv_toptitle"));

        // the system rebuilds the login screen from its saved state while the terms are shown
        Bundle state = new Bundle();
        // Saves the state while the terms are shown, then builds a new LoginActivity from the same
        // intent and that state. The test passes if the login form appears.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(login, state);
        LoginActivity rebuilt = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup(state).get();
        waitShown(rebuilt, "et_username");
    }
}
