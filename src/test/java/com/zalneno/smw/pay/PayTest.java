/*
 * Pays a 30-yuan water order from a service page through PayActivity and WXPayEntryActivity, with
 * the pay answer set in advance through WXAPIFactory.setNextPayAnswer. Each test then checks the
 * order's status in the backend store and what the page's Cordova callback receives. Each test
 * uses its own order number, so the order helper finds that test's order only. The answer must be
 * set before confirm, since confirm starts the answer screen. The first test sets no answer and
 * sees the payment fail.
 */
package com.zalneno.smw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.zalneno.nantong.wxapi.WXPayEntryActivity;
import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.SpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Paying an order from a service page and the WeChat pay result. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends PayScreens {

    /** Pay methods, the order placed unpaid, WeChat (the stand-in) answers failed: 支付失败, the page hears. */
    @Test
    public void payFromServicePageUnpaid() {
        PluginActivity page = openWaterPage();
        CallbackContext callback = payOnPage(page, "W1");
        PayActivity pay = TestSupport.open(page, PayActivity.class);
        WXPayEntryActivity answer = confirm(pay);
        assertTrue(TestSupport.texts(pay.getWindow().getDecorView()).containsAll(
                Arrays.asList("水费", "30.00元", "微信支付", "支付宝支付")));
        // Confirming places the order in the backend, and it stays unpaid because the payment
        // failed.
        assertEquals("unpaid", order("W1").get("status").getAsString());
        // The app id and the order's ind_no are kept in preferences; both are compared with the
        // backend's order.
        assertEquals("wxa401000000000001", SpUtils.getStringToSp(pay, "__WX_APP_ID"));
        assertEquals(order("W1").get("ind_no").getAsString(), SpUtils.getStringToSp(pay, "__ind_no"));
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        // The last request sent carries the order's prepay id, which ties the pay request to the
        // placed order.
        assertEquals(order("W1").get("prepayid").getAsString(), ((PayReq) sent.get(sent.size() - 1)).prepayId);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付失败！", shadowOf(dialog).getMessage().toString());
        // The failure alone does not call back the page; the page is only called back when the pay
        // screen is left.
        assertTrue(callback.getResults().isEmpty());
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(answer.isFinishing());
        back(pay);
        PluginResult result = callback.getResults().get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getMessage().contains("支付未完成"));
    }

    /** A paid answer is confirmed (ZF0003): the order is paid, the page hears the result, both screens close. */
    @Test
    public void paidAnswerConfirmsOrder() {
        PluginActivity page = openWaterPage();
        CallbackContext callback = payOnPage(page, "W2");
        PayActivity pay = TestSupport.open(page, PayActivity.class);
        WXAPIFactory.setNextPayAnswer(BaseResp.ErrCode.ERR_OK);
        WXPayEntryActivity answer = confirm(pay);
        // Confirming the paid answer with the server happens asynchronously, so the callback is
        // polled.
        TestSupport.waitFor(() -> !callback.getResults().isEmpty());
        assertEquals(PluginResult.Status.OK.ordinal(), callback.getResults().get(0).getStatus());
        assertTrue(callback.getResults().get(0).getMessage().contains("paid"));
        assertEquals("paid", order("W2").get("status").getAsString());
        assertTrue(answer.isFinishing() && pay.isFinishing());
    }

    /** The app was killed while WeChat was in front, so the page's callback key is gone: a paid answer is still confirmed, without a crash. */
    @Test
    public void paidAnswerWithoutCallbackKeyConfirmsOrder() {
        PluginActivity page = openWaterPage();
        payOnPage(page, "W6");
        PayActivity pay = TestSupport.open(page, PayActivity.class);
        // Clearing the static key reproduces the state lost when the app was killed; the paid
        // answer must still confirm the order.
        PayActivity.key = null;
        WXAPIFactory.setNextPayAnswer(BaseResp.ErrCode.ERR_OK);
        WXPayEntryActivity answer = confirm(pay);
        TestSupport.waitFor(() -> answer.isFinishing() && pay.isFinishing());
        assertEquals("paid", order("W6").get("status").getAsString());
    }

    /** A cancelled answer only closes WeChat's screen; leaving the pay screen then tells the page. */
    @Test
    public void cancelledAnswerClosesAndPageHearsOnLeave() {
        PluginActivity page = openWaterPage();
        CallbackContext callback = payOnPage(page, "W3");
        PayActivity pay = TestSupport.open(page, PayActivity.class);
        WXAPIFactory.setNextPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        WXPayEntryActivity answer = confirm(pay);
        assertTrue(answer.isFinishing());
        // A cancel closes only the answer screen; the page is told nothing until back is pressed
        // on the pay screen.
        assertFalse(pay.isFinishing());
        assertTrue(callback.getResults().isEmpty());
        back(pay);
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.getResults().get(0).getStatus());
        assertEquals("unpaid", order("W3").get("status").getAsString());
    }

    /** Signed out, a page's PAY goes to sign-in first. */
    @Test
    public void signedOutPayGoesToSignIn() {
        // There is no signIn here, unlike openWaterPage; the page is opened from a home entry
        // while signed out.
        TestSupport.click(main.getWindow().getDecorView(), "社保查询");
        PluginActivity page = TestSupport.open(main, PluginActivity.class);
        CallbackContext callback = payOnPage(page, "W4");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(callback.getResults().isEmpty());
        // No order reaches the backend while the user is signed out.
        assertEquals(null, order("W4"));
    }
}
