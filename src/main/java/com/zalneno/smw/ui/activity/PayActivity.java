package com.zalneno.smw.ui.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.PaywayListResponse;
import com.zalneno.smw.model.PaywayModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.adapter.PaywayAdapter;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面：H5页面的订单（DFHPlugin的PAY）选择支付方式、下单并交给微信支付，
 * 结果由wxapi.WXPayEntryActivity回调H5
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /** H5回调在DFHPlugin中的key，WXPayEntryActivity用它回调 */
    public static String key;
    /** 支付完成后由WXPayEntryActivity关闭 */
    public static PayActivity instance;

    /** 微信支付 */
    private static final int PAY_TYPE_WECHAT = 2;

    private PayModel model;
    private PaywayAdapter adapter;
    private View btnBack;
    private View btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        key = getIntent().getStringExtra(DFHPlugin.CALLBACK_KEY);
        model = (PayModel) getIntent().getSerializableExtra("model");

        ResUtil res = ResUtil.getResofR(this);
        setContentView(res.getLayout("pay_activity"));
        ((TextView) findViewById(res.getId("tv_toptitle"))).setText("支付");
        ((TextView) findViewById(res.getId("pay_subject_name"))).setText(model.subject_name);
        ((TextView) findViewById(res.getId("pay_order_amt"))).setText(model.order_amt + "元");
        btnBack = findViewById(res.getId("btn_topleft"));
        btnPay = findViewById(res.getId("pay_confirm"));
        btnBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);

        adapter = new PaywayAdapter(this);
        ((ListView) findViewById(res.getId("pay_way_list"))).setAdapter(adapter);
        loadPayways();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // 未完成支付就离开：页面的回调还在，告诉页面支付未完成
        CallbackContext callback = DFHPlugin.retriveCallback(key);
        if (callback != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("rtncode", "-1");
                obj.put("rtnmsg", "支付未完成");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.enable();
            callback.error(obj);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnPay) {
            if (adapter.getCount() == 0 || !adapter.isCanPay()) {
                DialogUtil.toast(this, "请选择支付方式");
            } else if (adapter.getCurrentItem().getPayType() != PAY_TYPE_WECHAT) {
                DialogUtil.toast(this, "暂不支持该支付方式");
            } else {
                placeOrder(adapter.getCurrentItem());
            }
        }
    }

    /** 取支付方式列表（ZF0001） */
    private void loadPayways() {
        AccessTicketProxy.getAccessTicket(this, new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                PayProxy.getInstance(PayActivity.this).getPaymentTypeList(model.mer_no, model.in_source,
                        accessTicket, new BaseProxy.DefaultRequestCallback() {
                            @Override
                            public void onSuccess(String data) {
                                final PaywayListResponse response = new Gson().fromJson(data, PaywayListResponse.class);
                                if (response != null && response.list != null) {
                                    for (PaywayModel payway : response.list) {
                                        payway.resolve();
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response != null && response.list != null) {
                                            adapter.setData(response.list);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {
                                showMessage("获取支付方式失败");
                            }
                        });
            }

            @Override
            public void onFailed(int statusCode) {
                showMessage("获取支付方式失败");
            }
        });
    }

    /** 下单（ZF0002），成功后交给微信 */
    private void placeOrder(final PaywayModel payway) {
        AccessTicketProxy.getAccessTicket(this, new AccessTicketProxy.OnAccessTicketAvaible() {
            @Override
            public void onTakenTicket(String accessTicket) {
                PayProxy.getInstance(PayActivity.this).getPaymentRequest(model.mer_no, model.in_source,
                        model.order_no, model.subject_name, model.order_amt, model.order_ccy, model.order_time,
                        model.order_content, model.notify_url, model.return_url, model.sign_type,
                        model.signature, payway.getBank_no(), model.user_id, null, accessTicket,
                        new BaseProxy.DefaultRequestCallback() {
                            @Override
                            public void onSuccess(final String param) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendWXPay(param);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {
                                showMessage(errorMsg == null || errorMsg.isEmpty() ? "下单失败" : errorMsg);
                            }
                        });
            }

            @Override
            public void onFailed(int statusCode) {
                showMessage("下单失败");
            }
        });
    }

    /**
     * 微信支付参数（JSON，可能经过Base64编码）：appid, partnerid, prepayid, noncestr, timestamp, package, sign, ind_no
     */
    private void sendWXPay(String param) {
        JSONObject json;
        try {
            String text = param.trim().startsWith("{") ? param : new String(Base64.decode(param, Base64.DEFAULT));
            json = new JSONObject(text);
        } catch (JSONException | IllegalArgumentException e) {
            DialogUtil.toast(this, "支付参数错误");
            return;
        }
        String appId = json.optString("appid");
        SpUtils.putValueToSp(this, "__WX_APP_ID", appId);
        SpUtils.putValueToSp(this, "__ind_no", json.optString("ind_no", model.order_no));

        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepayid");
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");
        req.packageValue = json.optString("package");
        req.sign = json.optString("sign");
        if (!api.sendReq(req)) {
            DialogUtil.toast(this, "无法打开微信支付");
        }
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.toast(PayActivity.this, message);
            }
        });
    }
}
