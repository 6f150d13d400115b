/*
 * Receives the WeChat SDK's payment result and shows a transitional splash screen while it routes
 * the result by error code. On success it first obtains an access ticket. It then sends a
 * Base64-encoded JSON payload, which includes the value stored under "__ind_no", to PayProxy for
 * parsing. The answer goes to the plugin callback registered under PayActivity.key. The api field
 * is created in onCreate and reused by onNewIntent, so both the first launch and later redelivered
 * intents go through the same handler.
 */
package com.z012.weihai.sc.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明 微信支付结果回调
 * @类名称 WXPayEntryActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * Set once in onCreate from the app id stored under "__WX_APP_ID"; onNewIntent depends on it
	 * already existing.
	 */
	private IWXAPI api;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getResofR(this).getLayout("pay_result")); // 支付完成界面，此界面只做过渡，支付在后台进行
        ImageView pay_splash_bg = (ImageView) findViewById(ResUtil.getResofR(this).getId("pay_splash_bg"));
        pay_splash_bg.setImageResource(ResUtil.getResofR(this).getDrawable(AppConfig.localsplash));
        // handleIntent parses the intent that launched this activity and calls back onReq or
        // onResp on this object.
        api = WXAPIFactory.createWXAPI(this, SpUtils.getStringToSp(this,
				"__WX_APP_ID"));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest delivery when the running activity is
		// reused instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored; only payment responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Three codes are handled: ERR_OK goes to server-side parsing, ERR_USER_CANCEL closes the
		// screen, and ERR_COMM shows a dialog; any other code matches no branch.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The payment report is only sent once an access ticket is available, so all further
			// work happens inside this callback.
			AccessTicketProxy.getAccessTicket(this, new AccessTicketProxy.OnAccessTicketAvaible() {
				@Override
				public void onTakenTicket(String accessTicket) {
					JSONObject obj = new JSONObject();
					try {
						// The payload has the form {"wxcode":"0","ind_no":<stored value>}; if a
						// put fails, the exception is only printed and the partial object is still
						// sent.
						obj.put("wxcode", "0");
						String ind_no = SpUtils.getStringToSp(
								WXPayEntryActivity.this, "__ind_no");
						obj.put("ind_no", ind_no);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The key is read once and captured as final, so both result callbacks look up
					// the same plugin callback even if PayActivity.key changes meanwhile; a null
					// key is only logged and does not stop the request.
					final String key = PayActivity.key;
					if(key == null) Log.w(TAG, "key is null");
					String base64Str = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);
					PayProxy.getInstance(WXPayEntryActivity.this).parsePaymentResponse(
							base64Str, accessTicket,
							new BaseProxy.DefaultRequestCallback() {
								@Override
								public void onSuccess(String return_str) {
									// If no callback is registered under the key, the script side
									// gets no reply, but both screens are still closed below.
									CallbackContext callback = DFHPlugin.retriveCallback(key);
									if(callback != null){
										JSONObject obj = new JSONObject();
										try {
											obj.put("result_str", return_str);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										callback.enable();
										callback.success(obj);
									}
									// Closes this transitional screen and, if it still exists, the
									// static PayActivity instance, so the whole payment flow is
									// left.
									WXPayEntryActivity.this.finish();
									PayActivity instance = PayActivity.instance;
									if(instance != null) instance.finish();
								}

								@Override
								public void onFail(String rtnCode,
										String rtnMsg) {
									// Unlike the success path, the result object is built before
									// the callback check; it carries the server's rtncode and
									// rtnmsg.
									CallbackContext callback = DFHPlugin.retriveCallback(key);
									JSONObject obj = new JSONObject();
									try {
										obj.put("rtncode", rtnCode);
										obj.put("rtnmsg", rtnMsg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(callback != null){
										callback.enable();
										callback.error(obj);
									}
									WXPayEntryActivity.this.finish();
									PayActivity instance = PayActivity.instance;
									if(instance != null) instance.finish();
								}
							});
				}
			});
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			// Cancelling only closes the screen; no plugin callback is notified.
			finish();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("支付失败！");
			// The dialog has no buttons, so the activity finishes only when the dialog is
			// cancelled, for example with the back key.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
		}
	}
}
