package com.zalneno.smw.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.nantong.wxapi.WXPayEntryActivity;

import com.google.gson.JsonObject;


import org.apache.cordova.CallbackContext;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Setup shared by the payment tests (backend, app started) and the steps of paying from a service page. */
abstract class PayScreens {

    BackendServer backend;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        main = TestSupport.startApp();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The server's order of the given merchant order number, or null. */
    JsonObject order(String orderNo) {
        JsonObject orders = backend.store.data.getAsJsonObject("pay").getAsJsonObject("orders");
        for (String ind : orders.keySet()) {
            if (orders.getAsJsonObject(ind).get("order_no").getAsString().equals(orderNo)) {
                return orders.getAsJsonObject(ind);
            }
        }
        return null;
    }

    /** Signed in, the bills tab, 立即查询 of 水费: the service's page in PluginActivity. */
    PluginActivity openWaterPage() {
        TestSupport.signIn(main);
        View decor = main.getWindow().getDecorView();
        TestSupport.click(decor, "缴费账单");
        TestSupport.waitFor(() -> TestSupport.texts(decor).contains("立即查询"));
        TestSupport.click(decor, "立即查询");
        return TestSupport.open(main, PluginActivity.class);
    }

    /** The page shown in PluginActivity calls DFHPlugin's PAY for 30 yuan of water (merchant M401); its callback. */
    static CallbackContext payOnPage(PluginActivity page, String orderNo) {
        CallbackContext callback = new CallbackContext("pay", null);
        page.exec("DFHPlugin", "PAY", "[{\"mer_no\":\"M401\",\"in_source\":\"app\",\"order_no\":\"" + orderNo
                + "\",\"subject_name\":\"水费\",\"order_amt\":\"30.00\",\"order_ccy\":\"CNY\"}]", callback);
        ShadowLooper.idleMainLooper();
        return callback;
    }

    /** On the pay screen, once the pay methods are listed: 确认支付; the WeChat answer's screen it leads to. */
    static WXPayEntryActivity confirm(PayActivity pay) {
        ListView ways = (ListView) TestSupport.view(pay, "pay_way_list");
        TestSupport.waitFor(() -> ways.getCount() > 0);
        TestSupport.click(pay.getWindow().getDecorView(), "确认支付");
        Intent[] answer = new Intent[1];
        TestSupport.waitFor(() -> (answer[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals("com.zalneno.mobile.dfhfz1.wxapi.WXPayEntryActivity", answer[0].getComponent().getClassName());
        assertEquals(WXPayEntryActivity.class.getName(),
                pay.getPackageManager().resolveActivity(answer[0], 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
    }

    /** Back from an activity: it finishes. */
    static void back(Activity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }
}
