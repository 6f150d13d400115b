/*
 * Sends payment requests through one PayAgent. Each request carries its parameters in a map and
 * the access ticket as a header under current_access_ticket. Every response handler follows one
 * pattern: a non-OK status or null JSON gives onFail with the status as a string and a null
 * message; head.rtnCode 000000 gives onSuccess with part of the body; any other code gives
 * onFail(rtnCode, rtnMsg). The instance comes from getInstance and is shared by all callers.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;

import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.PayAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayProxy extends BaseProxy{
	private static final String TAG = "PayProxy";
	private static PayProxy sInstance;
	private PayAgent mPayAgent;
	/**
	 * A single Gson instance, reused to parse response bodies.
	 */
	private final Gson gson = new Gson();

	/**
	 * Private, so instances come only from getInstance. As in AccessTicketProxy, mContext is
	 * replaced by the context passed in. The agent field is null at this point, so the agent is
	 * always created.
	 */
	private PayProxy(Context context) {
		super(context);
		this.mContext = context;
		if(mPayAgent == null){
			mPayAgent = new PayAgent();
		}	
	}
	
	@Override
	protected void initialize() {}
	
	/**
	 * Synchronized lazy creation; the context argument of any later call is ignored.
	 */
	public static synchronized PayProxy getInstance(Context context){
		if (sInstance == null) {
			sInstance = new PayProxy(context);
		}
		return sInstance;
	}
	
	/**
	 * 获取支付类型列表
	 * 
	 * @param mer_no
	 * @param in_source
	 * @param accessTicket
	 */
	public void getPaymentTypeList(String mer_no,String in_source, String accessTicket, final BaseProxy.DefaultRequestCallback cb) {
		// The whole request sits inside this check, so with a null callback nothing is sent.
		if (cb != null) {
			if (mPayAgent == null) {
				cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR),"ProfileAgent is null");
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mer_no", mer_no);
				params.put("in_source", in_source);
				// A one-entry header set that carries only the ticket; every method here sends it
				// the same way.
				ContentValues headparams = new ContentValues(1);
				headparams.put("current_access_ticket", accessTicket);
				mPayAgent.getPaymentTypeList(params, headparams, new BaseAgent.AgentCallback() {

							@Override
							public void onObjectReceived(int statusCode, JSONObject jsonObj) {
								if (statusCode != ServerAgentStatus.CODE_OK
										|| jsonObj == null) {
									cb.onFail(Integer.toString(statusCode), null);
									return;
								}
								String rtnCode = jsonObj.optJSONObject("head")
										.optString("rtnCode");
								String rtnMsg = jsonObj.optJSONObject("head")
										.optString("rtnMsg");
								if (rtnCode.equalsIgnoreCase("000000")) {
									// Success returns the entire body as a string, not a single
									// field of it.
									String phoneNumExist = jsonObj.optString("body");
									cb.onSuccess(phoneNumExist);
								}else {
									cb.onFail(rtnCode, rtnMsg);
								}
							}
						});
			}
		}
	}
	
	
	
	public void getPaymentRequest(String mer_no, String in_source, String order_no,
			String subject_name, String order_amt, String order_ccy, String order_time,
			String order_content, String notify_url, String return_url,
			String sign_type, String signature, String bank_no, String user_id,
			String spbill_create_ip, String accessTicket, final DefaultRequestCallback cb) {
		if (cb != null) {
			if (mPayAgent == null) {
				if (cb != null) {
					cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR),"ProfileAgent is null");
				}
			} else {

				HashMap<String, Object> params = new HashMap<String, Object>(16);
				params.put("mer_no", mer_no);
				params.put("in_source", in_source);
				params.put("order_no", order_no);
				
				params.put("subject_name", subject_name);
				params.put("order_amt", order_amt);
				params.put("order_ccy", order_ccy);
				params.put("order_time", order_time);
				params.put("order_content", order_content);
				params.put("notify_url", notify_url);
				params.put("return_url", return_url);
				params.put("sign_type", sign_type);
				params.put("signature", signature);
				params.put("bank_no", bank_no);
				params.put("user_id", user_id);
				// The client IP is sent only when given; a null value leaves the key out of the
				// request.
				if(spbill_create_ip!=null){
					params.put("spbill_create_ip", spbill_create_ip);
				}
				
				
				ContentValues headparams = new ContentValues(1);
				headparams.put("current_access_ticket", accessTicket);
				mPayAgent.getPaymentRequest(params, headparams, new BaseAgent.AgentCallback() {

							@Override
							public void onObjectReceived(int statusCode, JSONObject jsonObj) {
								if (statusCode != ServerAgentStatus.CODE_OK
										|| jsonObj == null) {
									cb.onFail(Integer.toString(statusCode), null);
									return;
								}
								String rtnCode = jsonObj.optJSONObject("head")
										.optString("rtnCode");
								String rtnMsg = jsonObj.optJSONObject("head")
										.optString("rtnMsg");
								if (rtnCode.equalsIgnoreCase("000000")) {
									// Success returns only body.param.
									String param =jsonObj.optJSONObject("body").optString("param");
									cb.onSuccess(param);
								}else {
									cb.onFail(rtnCode, rtnMsg);
									
								}
							}
						});
			}
		}
	}
	
	/**
	 * Sends the raw result string to the server for parsing and returns body.return_str. Only the
	 * agent-null branch checks cb; the response handler calls it directly, so a callback must be
	 * supplied.
	 */
	public void parsePaymentResponse(String result_str, String accessTicket,final DefaultRequestCallback cb) {
		if (mPayAgent == null) {
			if (cb != null) {
				cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR),"ProfileAgent is null");
			}
		} else {

			HashMap<String, Object> params = new HashMap<String, Object>(1);
			params.put("result_str", result_str);
			ContentValues headparams = new ContentValues(1);
			headparams.put("current_access_ticket", accessTicket);
			mPayAgent.parsePaymentResponse(params, headparams,
					new BaseAgent.AgentCallback() {

						@Override
						public void onObjectReceived(int statusCode, JSONObject jsonObj) {
							if (statusCode != ServerAgentStatus.CODE_OK
									|| jsonObj == null) {
								cb.onFail(Integer.toString(statusCode), null);
								return;
							}
							String rtnCode = jsonObj.optJSONObject("head")
									.optString("rtnCode");
							String rtnMsg = jsonObj.optJSONObject("head")
									.optString("rtnMsg");
							if (rtnCode
									.equalsIgnoreCase("000000")) {
								String return_str = jsonObj.optJSONObject("body").optString("return_str");
								cb.onSuccess(return_str);
							} else {
								cb.onFail(rtnCode, rtnMsg);
							}
						}
					});
		}
	}
	

	public static interface RequestCallbackNoParams {
		public void onSuccess();

		public void onFail(String rtnMsg);
	}

	public static interface GetApplistCallback {
		public void onSuccess(List<AppModel> appList);

		public void onFailed(int statusCode);
	}
	public static interface vertifyCaptchaCallback {
		public void onSuccess(boolean isRegistStatus);
		public void onFailed(int statusCode);
	}
	
	public static interface getCaptchaCallback {
		public void onSuccess();
		public void onFailed(int statusCode);
	}
	public static interface HomeAdCallback {
		public void onSuccess(String returnIcon);
		public void onFailed(int statusCode);
	} 
	
	
	/**
	 * 获取支付详情列表
	 * 
	 * @param serviceids
	 *            服务ID
	 * @param citycode
	 *            城市ID
	 * @param accessTicket
	 *            AccessTicket
	 * @param cb
	 *            回调
	 */
	public void getPayServiceDetailList(String serviceids, String citycode, String accessTicket, final BaseProxy.DefaultGenericRequestCallback<PayDetailListResponse> cb) {
		// There is no agent-null check, and cb is called unconditionally, so both the agent and
		// the callback must be present. The service ids go out under the key serviceds and the
		// city code under cityId.
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("serviceds", serviceids);
		params.put("cityId", citycode);
		ContentValues headparams = new ContentValues(1);
		headparams.put("current_access_ticket", accessTicket);
		mPayAgent.getPayServiceDetailList(params, headparams, new BaseAgent.AgentCallback() {

					@Override
					public void onObjectReceived(int statusCode, JSONObject jsonObj) {
						if (statusCode == ServerAgentStatus.CODE_OK && jsonObj != null) {
							JSONObject head = jsonObj.optJSONObject("head");
							String rtnCode = head.optString("rtnCode");
							String rtnMsg = head.optString("rtnMsg");
							// rtnCode must match exactly here, unlike the case-insensitive checks
							// above. On a match the body is parsed into PayDetailListResponse with
							// the shared Gson instance.
							if (rtnCode.equals("000000")) {
								PayDetailListResponse result = gson.fromJson(jsonObj.optString("body"), PayDetailListResponse.class);
								cb.onSuccess(result);
							} else {
								cb.onFail(rtnCode, rtnMsg);
							}
						} else {
							cb.onFail(Integer.toString(statusCode), null);
						}
					}
				});
	}

}
