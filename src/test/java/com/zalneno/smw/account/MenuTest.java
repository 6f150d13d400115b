package com.zalneno.smw.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.ShareActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu of the "我" tab (feedback, sharing the app, the members' items) and sharing from a service page. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AccountScreens {

    /**
     * The tab's page must be built before its menu texts can be clicked.
     */
    private void openMenuItem(String name) {
        TestSupport.click(main.getWindow().getDecorView(), "我的");
        TestSupport.waitFor(() -> TestSupport.pageShown(main));
        TestSupport.click(main.getWindow().getDecorView(), name);
    }

    /** Feedback, here without signing in, is stored by the server (complain CWN0004). */
    @Test
    public void feedbackStored() {
        openMenuItem("意见反馈");
        // btn_publish appearing means the feedback screen is on top.
        waitShown(main, "btn_publish");
        enter(main, "et_description", "路灯坏了，请尽快修理");
        enter(main, "et_email", "13800000001");
        tap(main, "btn_publish");
        waitToast("意见发表成功，感谢您的反馈。");
        // The backend is fresh each test, so the first entry is this one.
        JsonObject entry = account.feedback.get(0);
        assertEquals("路灯坏了，请尽快修理", entry.get("content").getAsString());
        assertEquals("13800000001", entry.get("contact").getAsString());
        // The area code comes from the default city that startApp() stores.
        assertEquals("350100", entry.get("areaCode").getAsString());
    }

    /** The share board says when WeChat is missing; with WeChat the share is handed over and the board closes. */
    @Test
    public void shareBoard() {
        openMenuItem("朋友分享");
        assertTrue(TestSupport.popupShown());
        View board = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.click(board, "微信");
        // Without a grant the first tap only toasts, and the board stays.
        assertEquals("您的设备尚未安装微信", TestSupport.lastToast());
        // After the grant, the same button hands the share over and closes the board.
        UMServiceFactory.grantSignIn(SHARE_MEDIA.WEIXIN, "wx-openid-2", "wx-token-2", "微信用户", "");
        TestSupport.click(board, "微信");
        assertFalse(TestSupport.popupShown());
    }

    /** A service page shares its content (DFHPlugin SHARED_CONTENT): the share screen hands it to WeChat. */
    @Test
    public void pageSharesContent() {
        TestSupport.click(main.getWindow().getDecorView(), "社保查询");
        PluginActivity page = TestSupport.open(main, PluginActivity.class);
        page.exec("DFHPlugin", "SHARED_CONTENT", "[{\"title\":\"社保查询\",\"url\":\"" + ServerConfig.getServerUrl()
                + "page/shebao.html\",\"content\":\"社保查询服务\",\"image\":\"\"}]", new CallbackContext("share", null));
        ShareActivity share = TestSupport.open(page, ShareActivity.class);
        UMServiceFactory.grantSignIn(SHARE_MEDIA.WEIXIN, "wx-openid-3", "wx-token-3", "微信用户", "");
        TestSupport.click(share.getWindow().getDecorView(), "微信");
        assertTrue(share.isFinishing());
    }

    /** Signed out, a member's item asks for sign-in; signed in, each item opens its screen. */
    @Test
    public void memberItemsNeedSignIn() {
        // Signed out, the first item starts the login screen; open() asserts that.
        openMenuItem("我的消息");
        TestSupport.logIn(TestSupport.open(main, LoginActivity.class), TestSupport.PHONE, TestSupport.PASSWORD);
        // Resumed so the tab shows the signed-in state before the items are tried.
        TestSupport.resume(main);
        for (String item : new String[] {"我的消息", "我的收藏", "我的积分", "我的问答"}) {
            TestSupport.click(main.getWindow().getDecorView(), item);
            TestSupport.waitFor(() -> find(main, "tv_toptitle") != null && item.equals(text(main, "tv_toptitle")));
            main.onBackPressed();
            // btnToLogin is in the tab's layout whether or not it shows, so non-null only means
            // the item's screen is gone.
            TestSupport.waitFor(() -> find(main, "btnToLogin") != null);
        }
    }
}
