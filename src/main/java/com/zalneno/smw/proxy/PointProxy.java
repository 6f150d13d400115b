/*
 * Wraps a PointAgent to read, award and list a user's points. Each public method puts the token
 * and site id into a string-keyed map and hands it to the agent with an anonymous callback. When
 * the reply arrives, the callback checks the transport status, then the head's rtnCode for
 * "000000", and only then reads the body. The points balance and the login-award time are cached
 * in SpUtils under mContext, so other code can read them without a request. Failures reach the
 * caller as onFail, carrying either the server's code and message or the transport status as a
 * string.
 */
package com.zalneno.smw.proxy;

import android.content.Context;
import android.util.Log;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.PointAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtil;
import com.zalneno.smw.utils.SpUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PointProxy extends BaseProxy {

	private static final String TAG = "PointProxy";
	/**
	 * Single shared instance, created lazily by getInstance; it keeps the Context from the first
	 * call.
	 */
	private static PointProxy sInstance;
	/**
	 * Created once in the constructor; every request method still checks it for null and fails
	 * through the callback instead of sending.
	 */
	private PointAgent mPointAgent;
	
	/**
	 * Synchronized so two threads calling at first use cannot build two instances; any later call
	 * returns the existing one and ignores its context argument.
	 */
	public static synchronized PointProxy getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new PointProxy(context);
		}
		
		return sInstance;
	}
	
	private PointProxy(Context context) {
		super(context);
		mContext = context;
		if(mPointAgent == null)
			mPointAgent = new PointAgent();
	}
	/**
	 * Overrides the BaseProxy hook; no setup is needed beyond the constructor.
	 */
	@Override
	protected void initialize() {
		
	}
	/**
	 * onSuccess gets a string: the current balance from getPointBySiteid, or a signed change such
	 * as "+5" from productPoint.
	 */
	public interface DefaultRequestPointsCallback{
		void onSuccess(String result);
		void onFail(String rtnCode, String rtnMsg);
	}
	
	/**
	 * onSuccess gets points_count and continuity_count from the award reply, both as ints.
	 */
	public interface DefaultRequestLoginPointsCallback{
		void onSuccess(int result, int type);
		void onFail(String rtnCode, String rtnMsg);
	}
	
	public interface RequestCallbackNoParams{
		void onSuccess();
		void onFail(String rtnMsg);
	}

	/**
	 * cb may be null here; the balance is still cached in SpUtils even when nobody is told.
	 */
	public void getPointBySiteid(String siteid, String accessTicket, final DefaultRequestPointsCallback cb) {
		if(mPointAgent == null){
			if(cb != null) {
				cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR), "ProfileAgent is null");
			}
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("TOKEN", accessTicket);
			params.put("SITE_ID", siteid);
			
			mPointAgent.getPointBySiteid(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					// Needs both an OK status and a parsed object; otherwise onFail gets the
					// status as text and a null message.
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						// Success is the code "000000", compared ignoring case; any other code is
						// passed on with the server's message.
						if(rtnCode.equalsIgnoreCase("000000")) {
							// optInt yields 0 when "points" is missing, so a reply without it
							// caches 0.
							int userpoint = jsonObj.optJSONObject("body").optInt("points");
							// Cached before the callback runs, so code in onSuccess already sees
							// the new balance in SpUtils.
							SpUtils.putValueToSp(mContext, "current_user_points", userpoint);	
							if(cb != null) cb.onSuccess(Integer.toString(userpoint));
						} else {
							if(cb != null) {
								cb.onFail(rtnCode, rtnMsg);
							}
						}
					} else {
						if(cb != null) {
							cb.onFail(Integer.toString(status), null);
						}
					}
				}

			});
		}
	}

	/**
	 * Unlike getPointBySiteid, a null cb returns at once and no request is sent.
	 */
	public void productPoint(final String pointcode, String siteid, String accessTicket, final DefaultRequestPointsCallback cb) {
		if(cb == null) return;
		
		if(mPointAgent == null){
			cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR), "ProfileAgent is null");
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("POINTS_CODE", pointcode);
			params.put("TOKEN", accessTicket);
			params.put("SITE_ID", siteid);
			
			mPointAgent.productPoint(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						if(rtnCode.equalsIgnoreCase("000000")) {
							// When the body is missing, neither onSuccess nor onFail is called, so
							// the caller waits with no answer.
							JSONObject bodyjson = jsonObj.optJSONObject("body");
							if(bodyjson != null) {
								int operationpoint = bodyjson.optInt("points_count");
								int userpoint = bodyjson.optInt("points");
								int points_exchange = bodyjson.optInt("points_exchange");
								// The new balance is stored first, then the home page is told to
								// refresh from it.
								SpUtils.putValueToSp(mContext, "current_user_points", userpoint);	
								//刷新界面上个人信息视图的积分
								MyHomePageFragment fragment = MyHomePageFragment.instance;
								if (fragment != null) {
									fragment.mHandler.sendEmptyMessage(3);
								}
								
								//operationpoint为0时表示不增加积分。
								if(operationpoint > 0) {
									// Only this point code records the award time under
									// LOGIN_PRODUCE_POINT, and only when points were actually
									// added.
									if(pointcode.equals("PT00000000001001")) {
										String time = DateUtil.ymd_hms.format(new Date()); 
										Log.i(TAG, "LAST_LOGIN_POINT_TIME = " + time);
										SpUtils.putValueToSp(mContext, "LOGIN_PRODUCE_POINT", time);
									}
									// points_exchange 1 marks a deduction: points_count 20 yields
									// "-20", while any other value yields "+20".
									if (points_exchange == 1) {
										cb.onSuccess("-"+operationpoint);
									}else {
										cb.onSuccess("+"+operationpoint);
									}
								} else {
									// Zero or a negative count goes to onFail with the count as
									// the code, e.g. 0 gives onFail("0", rtnMsg).
									cb.onFail(Integer.toString(operationpoint), rtnMsg);
								}
							}
							
						} else {
							cb.onFail(rtnCode, rtnMsg);
						}
					} else {
						if(cb != null) {
							cb.onFail(Integer.toString(status), null);
						}
					}
				}

			});
		}
	}
	
	/**
	 * Sends the same award request as productPoint but returns the raw count and the continuity
	 * value instead of a signed string, and does not refresh the home page.
	 */
	public void productLoginPoint(String pointcode, String siteid, String accessTicket, final DefaultRequestLoginPointsCallback cb) {
		if(cb == null) return;
		
		if(mPointAgent == null){
			cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR), "ProfileAgent is null");
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("POINTS_CODE", pointcode);
			params.put("TOKEN", accessTicket);
			params.put("SITE_ID", siteid);
			
			mPointAgent.productPoint(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						if(rtnCode.equalsIgnoreCase("000000")) {
							JSONObject bodyjson = jsonObj.optJSONObject("body");
							if(bodyjson != null) {
								int operationpoint = bodyjson.optInt("points_count");
								int userpoint = bodyjson.optInt("points");
								int loginType = bodyjson.optInt("continuity_count");
								SpUtils.putValueToSp(mContext, "current_user_points", userpoint);
								// The award time is saved whenever the resulting balance is above
								// zero, whatever points_count or the point code is.
								if(userpoint > 0) {
									String time = DateUtil.ymd_hms.format(new Date()); 
									Log.i(TAG, "LAST_LOGIN_POINT_TIME = " + time);
									SpUtils.putValueToSp(mContext, "LOGIN_PRODUCE_POINT", time);
								}
								// Called even when points_count is 0, so the caller must decide
								// what no award means.
								cb.onSuccess(operationpoint, loginType);
							}
							
						} else {
							cb.onFail(rtnCode, rtnMsg);
						}
					} else {
						if(cb != null) {
							cb.onFail(Integer.toString(status), null);
						}
					}
				}

			});
		}
	}
	
	/**
	 * Passes the body back as raw text for the caller to parse.
	 */
	public void getCityPointsList(String siteid, String accessTicket, final DefaultRequestCallback cb) {
		if(cb == null) return;
		
		if(mPointAgent == null){
			cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR), "ProfileAgent is null");
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("TOKEN", accessTicket);
			params.put("SITE_ID", siteid);
			
			mPointAgent.getCityPointsList(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						if(rtnCode.equalsIgnoreCase("000000")) {
							// optString turns a body object into its JSON text; a missing body
							// gives an empty string.
							cb.onSuccess(jsonObj.optString("body"));
						} else {
							cb.onFail(rtnCode, rtnMsg);
						}
					} else {
						if(cb != null) {
							cb.onFail(Integer.toString(status), null);
						}
					}
				}

			});
		}
	}
	
	/**
	 * Paging values are sent as strings; the map is sized for its four entries.
	 */
	public void getPointDetail(String siteid, String accessTicket, int page_index, int page_size, final DefaultRequestCallback cb) {
		
		if(cb == null) return;
		
		if(mPointAgent == null){
			cb.onFail(Integer.toString(ServerAgentStatus.CODE_AGENT_ERROR), "ProfileAgent is null");
		}
		else {
			HashMap<String, Object> params = new HashMap<String, Object>(4);
			params.put("TOKEN", accessTicket);
			params.put("SITE_ID", siteid);
			params.put("PAGE_INDEX", Integer.toString(page_index));
			params.put("PAGE_SIZE", Integer.toString(page_size));
			
			mPointAgent.getPointDetail(params, new BaseAgent.AgentCallback() {

				@Override
				public void onObjectReceived(int status, JSONObject jsonObj) {
					if(status == ServerAgentStatus.CODE_OK && jsonObj != null) {
						String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
						String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
						if(rtnCode.equalsIgnoreCase("000000")) {
							// The whole body goes back unparsed; page handling is left to the
							// caller.
							String body = jsonObj.optString("body");
							cb.onSuccess(body);
						} else {
							cb.onFail(rtnCode, rtnMsg);
						}
					} else {
						if(cb != null) {
							cb.onFail(Integer.toString(status), null);
						}
					}
				}

			});
		}
	}

}
