/*
 * Checks the bills tab after signing in: the water and electricity entries each offer 立即查询, and
 * the water one opens its service page. Paying 30 yuan on that page with an OK pay answer makes
 * the water bill show as paid. The backend, the started app and the paying steps come from
 * PayScreens.
 */
package com.zalneno.smw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.zalneno.smw.TestSupport;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bills tab. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest extends PayScreens {

    /** The bills of the pay group (CW0710) and its header; 立即查询 opens the service, the bill paid there shows. */
    @Test
    public void billsTabQueryThenRefreshedBill() {
        PluginActivity page = openWaterPage();
        View decor = main.getWindow().getDecorView();
        List<String> texts = TestSupport.texts(decor);
        assertTrue(texts.containsAll(Arrays.asList("本月收入", "0.00", "本月支出", "我的缴费", "水费", "电费")));
        // Before any payment there are two query buttons, one for each bill.
        assertEquals(2, Collections.frequency(texts, "立即查询"));
        assertEquals("水费", page.getIntent().getStringExtra("title"));

        CallbackContext callback = payOnPage(page, "W5");
        WXAPIFactory.setNextPayAnswer(BaseResp.ErrCode.ERR_OK);
        confirm(TestSupport.open(page, PayActivity.class));
        TestSupport.waitFor(() -> !callback.getResults().isEmpty());
        back(page);
        // Delivering the service page's result back to main is what the tab waits on before it
        // shows the refreshed bill.
        shadowOf(main).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> TestSupport.texts(decor).contains("已缴 30.00元"));
        assertTrue(TestSupport.texts(decor).contains("截止" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        // The paid bill no longer offers a query, which leaves one button.
        assertEquals(1, Collections.frequency(TestSupport.texts(decor), "立即查询"));
    }
}
