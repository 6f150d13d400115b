/*
 * Receives the result of a WeChat payment and reports it back to the web layer. Both onCreate and
 * onNewIntent hand the launching intent to the WeChat API, which then calls onResp. On success it
 * first obtains an access ticket, then sends a base64 JSON holding the success code and the stored
 * order number to the server through PayProxy. The server's answer goes to the Cordova callback
 * registered under PayActivity.key, and this activity and any open PayActivity are then closed. A
 * user cancel just closes this screen, and code -1 shows a failure dialog.
 */
package com.zalneno.maanshan.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResUtil.getResofR(this).getLayout("pay_result"));
		ImageView pay_splash_bg = (ImageView) this.findViewById(ResUtil
				.getResofR(this).getId("pay_splash_bg"));
		pay_splash_bg.setImageResource(ResUtil.getResofR(this).getDrawable(
				AppConfig.localsplash));

		// The app id is read from the "__WX_APP_ID" preference, so it must have been stored before
		// WeChat starts this activity.
		api = WXAPIFactory.createWXAPI(this, SpUtils.getStringToSp(this, "__WX_APP_ID"));

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent keeps later getIntent calls in step with the newest payment result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Zero is the success code, the same value sent below as ERR_OK.
		if (resp.errCode == 0) {
			AccessTicketProxy.getAccessTicket(this,
					new AccessTicketProxy.OnAccessTicketAvaible() {

						@Override
						public void onTakenTicket(final String accessTicket) {
							JSONObject obj = new JSONObject();

							try {
								obj.put("wxcode", String.valueOf(BaseResp.ErrCode.ERR_OK));
								obj.put("ind_no", SpUtils.getStringToSp(
										WXPayEntryActivity.this, "__ind_no"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Read only once the ticket arrives, and captured as final so both
							// server callbacks look up the same entry; a null key is only logged,
							// and the lookups below then run with null.
							final String key = PayActivity.key;

							if (key == null) {
								Log.w(TAG, "key is null");
							}

							// Base64.DEFAULT wraps lines, so the encoded string may contain
							// newlines.
							String base64Str = Base64.encodeToString(obj
									.toString().getBytes(), Base64.DEFAULT);

							PayProxy.getInstance(WXPayEntryActivity.this)
									.parsePaymentResponse(base64Str,
											accessTicket,
											new BaseProxy.DefaultRequestCallback() {

												@Override
												public void onSuccess(
														String return_str) {
													CallbackContext callback = DFHPlugin
															.retriveCallback(key);
													if (callback != null) {
														JSONObject obj = new JSONObject();
														try {
															obj.put(
																	"result_str",
																	return_str);
														} catch (JSONException e) {
															e.printStackTrace();
														}

														callback.enable();
														callback.success(obj);
													}

													// Closes both this result screen and the payment
													// screen, so the user lands on whatever was open
													// before the payment.
													WXPayEntryActivity.this
															.finish();

													PayActivity activity = PayActivity.instance;
													if (activity != null) {
														activity.finish();
													}
												}

												@Override
												public void onFail(
														String rtnCode,
														String rtnMsg) {
													CallbackContext callback = DFHPlugin
															.retriveCallback(key);

													// The error object is built even when no callback is
													// found; it is only delivered if one exists.
													JSONObject obj = new JSONObject();
													try {
														obj.put("rtncode",
																rtnCode);
														obj.put("rtnmsg",
																rtnMsg);
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (callback != null) {
														callback.enable();
														callback.error(obj);
													}

													WXPayEntryActivity.this
															.finish();

													PayActivity activity = PayActivity.instance;
													if (activity != null) {
														activity.finish();
													}
												}
											});
						}
					});

		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			// A cancel closes the screen without notifying any callback.
			finish();
		}else if (resp.errCode == -1) {
			// The dialog only closes this activity when it is cancelled, for example with Back.
			// Codes other than 0, cancel and -1 take no action and leave the screen open.
			AlertDialog.Builder builder = new AlertDialog.Builder(WXPayEntryActivity.this);
			builder.setTitle("提示");
			builder.setMessage("支付失败！");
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
