package com.zalneno.smw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.ResetPwdActivity;
import com.zalneno.smw.utils.SHA1;
import com.zalneno.smw.utils.SpUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountApi;

/** The settings screen of the "我" tab and what it leads to: password, bound phone, about; the ticket rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountScreens {

    private JsonObject user() {
        return backend.store.users.get("10001");
    }

    /** The "我" tab's settings button: the settings screen. */
    private void openSettings() {
        tap(main, "btn_topright");
        waitShown(main, "llAbout");
    }

    /** Settings, 绑定手机号, the login password: on to the new-phone screen once the server accepts it. */
    private void verifyIdentity() {
        openSettings();
        tap(main, "llTelephoneBind");
        waitShown(main, "etPassword");
        enter(main, "etPassword", TestSupport.PASSWORD);
        tap(main, "btnNext");
    }

    /** The rows show the bound phone masked, the city, the real-name link; the message switch is kept; 检查更新 asks the server. */
    @Test
    public void settingsRows() {
        TestSupport.signIn(main);
        openSettings();
        assertEquals("138****0001", text(main, "tvTelephoneBind"));
        assertEquals("当前城市：福州", text(main, "current_city"));
        assertEquals(View.VISIBLE, find(main, "goto_realname").getVisibility());
        tap(main, "swNotice");
        assertFalse(SpUtils.getBooleanToSp(main, "is_accept_message", true));
        tap(main, "llUpdate");
        waitToast("当前版本已经是最新版本");
    }

    /** About shows the version and the city's service number. */
    @Test
    public void aboutShown() {
        TestSupport.click(main.getWindow().getDecorView(), "我的");
        TestSupport.waitFor(() -> TestSupport.pageShown(main));
        openSettings();
        tap(main, "llAbout");
        waitShown(main, "tv_tel");
        assertEquals("v1.0", text(main, "tv_version"));
        assertEquals("0591-12345", text(main, "tv_tel"));
    }

    /** The change-password screen from settings, filled in and sent (verify CW0306, then user CW0108). */
    private ResetPwdActivity changePassword(String oldPassword, String code) {
        openSettings();
        tap(main, "llResetPassword");
        ResetPwdActivity reset = TestSupport.open(main, ResetPwdActivity.class);
        waitToast("验证码已发送");
        enter(reset, "et_old_password", oldPassword);
        enter(reset, "et_new_password", "newpass99");
        enter(reset, "etCaptcha", code == null ? account.sms.get(TestSupport.PHONE) : code);
        tap(reset, "btn_login");
        return reset;
    }

    /** Old password, new password and SMS code change the password. */
    @Test
    public void passwordChanged() {
        TestSupport.signIn(main);
        ResetPwdActivity reset = changePassword(TestSupport.PASSWORD, null);
        waitToast("修改密码成功");
        assertTrue(reset.isFinishing());
        assertEquals(SHA1.getDigestOfString("newpass99".getBytes()), account.passwords.get("10001"));
    }

    /** The change-password screen left before its code is sent: no crash when the answer comes. */
    @Test
    public void passwordCodeAnswerAfterLeaving() {
        CountDownLatch sent = new CountDownLatch(1);
        backend.on("verify", "CW0301", call -> {
            try {
                sent.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
        TestSupport.signIn(main);
        openSettings();
        tap(main, "llResetPassword");
        ResetPwdActivity reset = TestSupport.open(main, ResetPwdActivity.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(reset);
        sent.countDown();
        waitToast("验证码已发送");
    }

    /** A wrong SMS code stops the change; a wrong old password is answered 001010. */
    @Test
    public void passwordChangeRefusals() {
        TestSupport.signIn(main);
        String before = account.passwords.get("10001");
        ResetPwdActivity reset = changePassword(TestSupport.PASSWORD, "1234567");
        waitToast("验证码错误");
        enter(reset, "et_old_password", "wrongpass");
        enter(reset, "etCaptcha", account.sms.get(TestSupport.PHONE));
        tap(reset, "btn_login");
        waitToast("用户旧密码错误");
        assertEquals(before, account.passwords.get("10001"));
    }

    /** Login password (user CW0107), new phone (CW0103), its SMS code (CW0104); settings show the new phone. */
    @Test
    public void boundPhoneChanged() {
        TestSupport.signIn(main);
        verifyIdentity();
        waitShown(main, "etPhoneNum");
        enter(main, "etPhoneNum", "13900000009");
        tap(main, "btnNext");
        waitShown(main, "etCaptcha");
        waitToast("验证码已发送");
        enter(main, "etCaptcha", account.sms.get("13900000009"));
        tap(main, "btnNext");
        waitShown(main, "llAbout");
        assertEquals("139****0009", text(main, "tvTelephoneBind"));
        assertEquals("13900000009", user().get("mobilenum").getAsString());
    }

    /** The new-phone screen left before the server has checked the number: no crash when its answer comes. */
    @Test
    public void newPhoneAnswerAfterLeaving() {
        TestSupport.signIn(main);
        verifyIdentity();
        waitShown(main, "etPhoneNum");
        enter(main, "etPhoneNum", "13900000009");
        find(main, "btnNext").performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A Weibo user signed in, on the bind-phone screen from settings with a new phone entered. */
    private void weiboUserAtBindPhone() {
        UMServiceFactory.grantSignIn(SHARE_MEDIA.SINA, "wb-1", "wb-token-1", "微博用户", "");
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "iv_weibo");
        waitShown(login, "btnSave");
        enter(login, "etNickName", "微博小赵");
        tap(login, "btnSave");
        TestSupport.waitFor(login::isFinishing);
        TestSupport.resume(main);
        openSettings();
        tap(main, "llTelephoneBind");
        waitShown(main, "etPhoneNum");
        enter(main, "etPhoneNum", "13900000011");
    }

    /** A Weibo user binds a phone by SMS code and sets a login password (user CW0135), then signs in with it. */
    @Test
    public void weiboUserBindsPhone() {
        weiboUserAtBindPhone();
        tap(main, "btnGetCaptcha");
        waitToast("验证码已发送");
        enter(main, "etCaptcha", account.sms.get("13900000011"));
        tap(main, "btnNext");
        waitShown(main, "etPassword");
        enter(main, "etPassword", "bindpass1");
        tap(main, "btnNext");
        waitToast("已成功绑定手机号");
        String userId = account.thirdIds.get("01:wb-token-1");
        assertEquals("13900000011", backend.store.users.get(userId).get("mobilenum").getAsString());
        assertEquals(SHA1.getDigestOfString("bindpass1".getBytes()), account.passwords.get(userId));
        // the phone bound here too: shown in settings, where 修改密码 sends its code
        TestSupport.waitFor(() -> find(main, "tvTelephoneBind") != null && "139****0011".equals(text(main, "tvTelephoneBind")));
        assertEquals("13900000011", SpUtils.getStringToSp(main, "user_info01"));
    }

    /** The code button counts down while the app is in the background and is enabled again at its end. */
    @Test
    public void bindPhoneCountdownGoesOnInTheBackground() {
        weiboUserAtBindPhone();
        tap(main, "btnGetCaptcha");
        waitToast("验证码已发送");
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        TestSupport.resume(main);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新发送", text(main, "btnGetCaptcha"));
        assertTrue(find(main, "btnGetCaptcha").isEnabled());
    }

    /** The bind-phone screen left before the code is sent: no crash when the answer comes. */
    @Test
    public void bindPhoneCodeAnswerAfterLeaving() {
        weiboUserAtBindPhone();
        find(main, "btnGetCaptcha").performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        waitToast("验证码已发送");
    }

    /** A ticket checked more than 3 minutes ago is checked again (sso CW6031) and kept alive by the server. */
    @Test
    public void staleTicketRechecked() {
        TestSupport.signIn(main);
        String ticket = SpUtils.getStringToSp(main, "current_access_ticket");
        SpUtils.putValueToSp(main, "ticket_get_time", System.currentTimeMillis() - 4 * 60 * 1000L);
        account.ticketTimes.put(ticket, System.currentTimeMillis() - 60 * 60 * 1000L);
        long checked = System.currentTimeMillis();
        verifyIdentity();
        waitShown(main, "etPhoneNum");
        assertTrue(account.ticketTimes.get(ticket) >= checked);
        assertTrue(SpUtils.getLongToSp(main, "ticket_get_time") >= checked);
    }

    /** An expired ticket is refused by CW6031: the app forgets it and asks the user to sign in again. */
    @Test
    public void expiredTicketAsksSignIn() {
        TestSupport.signIn(main);
        String ticket = SpUtils.getStringToSp(main, "current_access_ticket");
        SpUtils.putValueToSp(main, "ticket_get_time", System.currentTimeMillis() - 4 * 60 * 1000L);
        account.ticketTimes.put(ticket, System.currentTimeMillis() - AccountApi.TICKET_LIFE - 1);
        verifyIdentity();
        TestSupport.open(main, LoginActivity.class);
        assertEquals("", SpUtils.getStringToSp(main, "current_access_ticket"));
        assertFalse(backend.tickets.containsKey(ticket));
    }
}
