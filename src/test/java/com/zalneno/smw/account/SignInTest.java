package com.zalneno.smw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.view.View;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.CommonUtil;
import com.zalneno.smw.utils.SpUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from the "我" tab: with phone and password, its refusals, through WeChat, and the sign-out in background. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountScreens {

    /** The header shows the user, points, not verified; the ticket is the server's; accounts.db holds the active account. */
    @Test
    public void signInFillsHeader() {
        TestSupport.signIn(main);
        assertEquals("市民小王", text(main, "tv_username"));
        assertEquals(View.GONE, find(main, "btnToLogin").getVisibility());
        assertEquals("10001", backend.tickets.get(SpUtils.getStringToSp(main, "current_access_ticket")));
        assertEquals("10001", AccountsDbAdapter.getInstance(main).getActiveAccount().getmUserid());
        // Points come from the backend's ledger and are compared as text.
        String points = backend.store.data.getAsJsonObject("point").getAsJsonObject("ledgers")
                .getAsJsonObject("10001").get("points").getAsString();
        assertEquals(points, text(main, "tvCoins"));
        assertEquals(View.VISIBLE, find(main, "tvToVertifyRealName").getVisibility());
    }

    /** A wrong password is refused; after three failures even the right one is not sent for half an hour. */
    @Test
    public void wrongPasswordRefusedThenLockedOut() {
        LoginActivity login = TestSupport.openLogin(main);
        enter(login, "et_username", TestSupport.PHONE);
        // Only toasts shown from here on are counted, so earlier ones cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        for (int i = 1; i <= 3; i++) {
            enter(login, "et_password", "wrong" + i);
            tap(login, "btn_login");
            // Copied into a local that is effectively final so that the lambda can use it.
            int count = shown + i;
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == count);
            assertEquals("手机号或密码不正确，请重新输入", TestSupport.lastToast());
        }
        // The fourth attempt, even with the right password, is refused on the device at once: the
        // toast is read without waiting, and no ticket is issued.
        enter(login, "et_password", TestSupport.PASSWORD);
        tap(login, "btn_login");
        assertEquals("登录失败已超过3次, 请半小时后重试!", TestSupport.lastToast());
        assertTrue(backend.tickets.isEmpty());
    }

    /** WeChat sign-in is not granted by default: the app offers to install WeChat. */
    @Test
    public void weChatNotGrantedOffersInstall() {
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "iv_weixin");
        // Without grantSignIn the stub reports that WeChat is not installed.
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您没有安装微信，是否需要安装?"));
        assertTrue(backend.tickets.isEmpty());
    }

    /** A new WeChat user binds a phone by SMS code (third CW0101, CW0102), then sets a nickname. */
    @Test
    public void weChatSignInBindsPhone() {
        UMServiceFactory.grantSignIn(SHARE_MEDIA.WEIXIN, "wx-openid-1", "wx-token-1", "微信用户", "");
        LoginActivity login = TestSupport.openLogin(main);
        tap(login, "iv_weixin");
        waitShown(login, "etPhoneNum");
        enter(login, "etPhoneNum", "13900000002");
        tap(login, "btnGetCaptcha");
        waitToast("验证码已发送");
        enter(login, "etCaptcha", account.sms.get("13900000002"));
        tap(login, "btnNext");
        waitShown(login, "btnSave");
        enter(login, "etNickName", "微信小李");
        tap(login, "btnSave");
        TestSupport.waitFor(login::isFinishing);
        TestSupport.resume(main);
        assertEquals("微信小李", text(main, "tv_username"));
        // WeChat users are keyed by 03 and the openid.
        String userId = account.thirdIds.get("03:wx-openid-1");
        assertEquals("13900000002", backend.store.users.get(userId).get("mobilenum").getAsString());
    }

    /** Without "半个月内自动登录", half an hour in the background signs the user out. */
    @Test
    public void signedOutAfterHalfHourInBackground() {
        LoginActivity login = TestSupport.openLogin(main);
        // Tapping ivAgreement signs in without 半个月内自动登录, the case in which the background sign-out
        // applies.
        tap(login, "ivAgreement");
        TestSupport.logIn(login, TestSupport.PHONE, TestSupport.PASSWORD);
        TestSupport.resume(main);
        String ticket = SpUtils.getStringToSp(main, "current_access_ticket");
        // another app comes to the front; half an hour passes (the stored time is moved back instead)
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        // The process is reported as cached, so the app counts itself as being in the background
        // when it stops.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(process));
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause and stop, then restart, start and resume, in the order the system would call them.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // Thirty-one minutes back, one minute past the half hour.
        SpUtils.putValueToSp(main, "last_active_time", System.currentTimeMillis() - 31 * 60 * 1000L);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        TestSupport.resume(main);
        assertTrue(TestSupport.open(main, LoginActivity.class).getIntent().getBooleanExtra("TO_LOGIN", false));
        // The sign-out reaches the server asynchronously.
        TestSupport.waitFor(() -> !backend.tickets.containsKey(ticket));
        assertEquals(View.VISIBLE, find(main, "btnToLogin").getVisibility());
        // The device registration is removed along with the ticket.
        assertFalse(account.devices.containsKey(CommonUtil.getDeviceID(main)));
    }
}
