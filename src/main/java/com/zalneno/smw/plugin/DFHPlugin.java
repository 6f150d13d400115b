/*
 * Bridges a Cordova web page to native app features. Each call to execute is matched on its action
 * string. Some branches answer at once from the active account, shared preferences or AppConfig.
 * Others start an activity, a service or a proxy request that answers later. For replies that
 * arrive later, the CallbackContext is parked in a static map under a generated key. The key
 * travels in the CALLBACK_KEY Intent extra or is captured by an anonymous listener, and
 * retriveCallback removes it when the result is ready. Payment arguments become a PayModel through
 * extractModel, and location arguments are converted by dataToLong before LocationIntentService
 * starts.
 */
package com.zalneno.smw.plugin;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.TextUtils;
import android.util.Log;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.listener.DecodeListener;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.receiver.LocationIntentService;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.activity.ServiceCommentPullListActivity;
import com.zalneno.smw.ui.activity.ShareActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.SpUtils;
import com.sinpo.xnfc.NFCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.decoder.BarcodeDecoder;
import org.json.JSONException;
import org.json.JSONObject;

public class DFHPlugin extends CordovaPlugin {

	private static final String TAG = "DFHPlugin";
	private static final String ACTION_ACCESSTOKEN = "ACCESSTOKEN";
	private static final String ACTION_LOGIN = "LOGIN";
	private static final String ACTION_USERINFO = "USERINFO";
	/**
	 * Public because it is the Intent extra name that launched activities read to find their key,
	 * which they then pass to retriveCallback.
	 */
	public static final String CALLBACK_KEY = "CallbackContext";
	/**
	 * Static, so it is shared by every plugin instance and lives as long as the class. Access goes
	 * only through the two static synchronized methods below. An entry stays here until someone
	 * retrieves it with its key.
	 */
	private static final HashMap<String, CallbackContext> callbacks = new HashMap<String, CallbackContext>();

	/**
	 * Removes as it returns, so each key yields its context once and a second call with the same
	 * key gets null. A null key returns null without touching the map.
	 */
	public static synchronized CallbackContext retriveCallback(String key) {
		return (key == null) ? null : callbacks.remove(key);
	}

	private static synchronized String saveCallbackContext(CallbackContext callback) {
		// The key is the current time in milliseconds plus a random 0 to 9999, written in hex. For
		// example, 1000000 plus 2500 gives 1002500, which becomes "f4c04".
		String key = Long.toHexString(System.currentTimeMillis() + (long) (10000 * Math.random()));
		callbacks.put(key, callback);
		return key;
	}

	@Override
	public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

		// A null or empty action is turned away here, so the equals calls below never run on null.
		// Actions that match no branch fall to the final return false.
		if (TextUtils.isEmpty(action))
			return false;
		if (action.equals(ACTION_LOGIN)) {
			Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
			// Saved before the activity starts so that LoginActivity can look the context up
			// through the CALLBACK_KEY extra and reply to the page.
			String key = saveCallbackContext(callbackContext);
			intent.putExtra(CALLBACK_KEY, key);
			cordova.getActivity().startActivity(intent);
			return true;
		} else if (action.equals("GET_CARD_SN")) {
			// NFCard is started explicitly by class, and its reply path is the same CALLBACK_KEY
			// extra as for login.
			Intent intent = new Intent(cordova.getActivity(), NFCard.class);
			intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
			intent.setAction(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String key = saveCallbackContext(callbackContext);
			intent.putExtra(CALLBACK_KEY, key);
			cordova.getActivity().startActivity(intent);
			return true;
		} else if (action.equals(ACTION_ACCESSTOKEN)) {
			// The ticket is read from preferences only when an account is active; with no active
			// account the page gets the error string instead.
			if (AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount() != null) {
				String accessTicket = SpUtils.getStringToSp(cordova.getActivity(),
						"current_access_ticket");
				callbackContext.success(accessTicket);
			} else {
				callbackContext.error("Not logined!");
			}
			return true;
		} else if (action.equals(ACTION_USERINFO)) {
			// The siteid is always filled in from the selected city code, whether or not anyone is
			// logged in. The account fields are added only when an account is active.
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			JSONObject json = new JSONObject();
			if (activeAccount != null) {
				json.put("userid", activeAccount.getmUserid());
				json.put("login", activeAccount.getmLogin());
				json.put("nickname", activeAccount.getmNickname());
				json.put("name", activeAccount.getmName());
				json.put("level", activeAccount.getmLevel());
				json.put("headphotourl", activeAccount.getmHeaderPhotoUrl());
				json.put("mobilenum", activeAccount.getmMobileNum());
				json.put("sex", activeAccount.getmSex());
				json.put("birthday", activeAccount.getmBirthday());
				json.put("email", activeAccount.getmEmail());
				json.put("mobileisbound", activeAccount.getmMobilesBound());
				json.put("emailisbound", activeAccount.getmEmailisbound());
				json.put("idcardcode", activeAccount.getmIdCardCode());
				json.put("siteid", SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code"));
			} else {
				json.put("siteid", SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code"));
			}
			// The value is "1" when the configured city is CITYLIST.DEFAULT and "0" for any other
			// city.
			json.put("generalversion", AppConfig.CURRENT_CITY == AppConfig.CITYLIST.DEFAULT ? "1" : "0");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
			return true;
		} else if (action.equals("ON_EVENT")) {
			// optString turns any missing field into an empty string. userID stays empty when
			// nobody is logged in. No result is sent back to the page.
			JSONObject arg = args.optJSONObject(0);
			String eventid = arg.optString("eventid");
			String eventlabel = arg.optString("eventlabel");
			String catalogueid = arg.optString("catalogueid");
			String appversion = arg.optString("appversion");
			String serviceid = arg.optString("serviceid");
			String userID = "";
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			if (activeAccount != null) {
				userID = activeAccount.getmUserid();
			}
			String regioncode = SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code");
			StatisticProxy.getInstance().onEvent(cordova.getActivity(), catalogueid, regioncode, appversion, eventid,
					eventlabel, serviceid, userID);
			return false;
		} else if (action.equals("ON_PAGEVIEWS")) {
			JSONObject arg = args.optJSONObject(0);
			String catalogueid = arg.optString("catalogueid");
			String appversion = arg.optString("appversion");
			String serviceid = arg.optString("serviceid");
			String tt = arg.optString("tt");
			String pageID = arg.optString("pageid");
			// optLong yields 0 when entryTime is absent, and that 0 is passed on to onPageViews.
			Long entryTime = arg.optLong("entryTime");
			Log.i(TAG, "catalogueid = " + catalogueid);
			Log.i(TAG, "appversion = " + appversion);
			Log.i(TAG, "serviceid = " + serviceid);
			String userID = "";
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			if (activeAccount != null) {
				userID = activeAccount.getmUserid();
			}
			String regioncode = SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code");
			StatisticProxy.getInstance().onPageViews(cordova.getActivity(), catalogueid, regioncode, appversion,
					serviceid, userID, tt, pageID, entryTime);
			return false;
		} else if (action.equals("DFH_LOG")) {
			// This action only writes the three fields to logcat; nothing is stored and no reply
			// is sent.
			JSONObject arg = args.optJSONObject(0);
			String appid = arg.optString("appid");
			String appversion = arg.optString("appversion");
			String content = arg.optString("content");
			Log.i(TAG, "appid = " + appid);
			Log.i(TAG, "appversion = " + appversion);
			Log.i(TAG, "content = " + content);
			return false;
		} else if (action.equals("GET_HTTP_HEAD")) {
			// The reply combines the AppConfig key and id with a fixed version string, "2.0".
			// ALL_INFO repeats the same three values.
			String appkey = AppConfig.appkey;
			String appid = AppConfig.APP_ID;
			JSONObject json = new JSONObject();
			json.put("appkey", appkey);
			json.put("appid", appid);
			json.put("version", "2.0");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
			return false;
		} else if (action.equals("LOGIN_OUT")) {
			// Finishes the hosting activity before replying to the page.
			cordova.getActivity().finish();
			callbackContext.success();
			return false;
		} else if (action.equals("ALL_INFO")) {
			// Unlike USERINFO, siteid here comes from the account record rather than preferences,
			// and only when someone is logged in. The logined flag tells the page which case
			// applied. A toast is shown on every call.
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			JSONObject json = new JSONObject();
			if (activeAccount != null) {
				String accessTicket = SpUtils.getStringToSp(cordova.getActivity(),
						"current_access_ticket");
				json.put("accessTicket", accessTicket);
				json.put("userid", activeAccount.getmUserid());
				json.put("login", activeAccount.getmLogin());
				json.put("nickname", activeAccount.getmNickname());
				json.put("level", activeAccount.getmLevel());
				json.put("headphotourl", activeAccount.getmHeaderPhotoUrl());
				json.put("siteid", activeAccount.getmSiteId());
				json.put("mobilenum", activeAccount.getmMobileNum());
				json.put("sex", activeAccount.getmSex());
				json.put("birthday", activeAccount.getmBirthday());
				json.put("email", activeAccount.getmEmail());
				json.put("mobileisbound", activeAccount.getmMobilesBound());
				json.put("emailisbound", activeAccount.getmEmailisbound());
				json.put("idcardcode", activeAccount.getmIdCardCode());
				json.put("logined", true);
			} else {
				json.put("logined", false);
			}
			json.put("appkey", AppConfig.appkey);
			json.put("appid", AppConfig.APP_ID);
			json.put("version", "2.0");
			DialogUtil.toast(cordova.getActivity(), "Get All the informations");
			PluginResult result = new PluginResult(PluginResult.Status.OK, json);
			callbackContext.sendPluginResult(result);
			return false;
		} else if (action.equals("ADD_FAVORITE")) {
			// The context is disabled while the proxy request runs, and each listener path enables
			// it again before replying. Both paths call success, with "000000" or "999999", so the
			// page must check the code instead of relying on its error callback. This branch
			// captures the context directly rather than parking it in the map.
			callbackContext.disable();
			JSONObject arg = args.optJSONObject(0);
			// getString throws JSONException when serviceid is missing, and that exception leaves
			// execute before any request is made.
			String serviceid = arg.getString("serviceid");
			String areaid = SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code");
			String accessTicket = SpUtils.getStringToSp(cordova.getActivity(), "current_access_ticket");
			UserProxy.getInstance(cordova.getActivity()).collectionService(serviceid, areaid, accessTicket,
					new UserProxy.VertifyLoginCallback() {

						@Override
						public void onSuccess(String result) {
							callbackContext.enable();
							callbackContext.success("000000");
						}

						@Override
						public void onFailed(String errorCode) {
							callbackContext.enable();
							callbackContext.success("999999");
						}
					});
			return false;
		} else if (action.equals("REMOVE_FAVORITE")) {
			callbackContext.disable();
			JSONObject arg = args.optJSONObject(0);
			String serviceid = arg.getString("serviceid");
			String areaid = SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code");
			String accessTicket = SpUtils.getStringToSp(cordova.getActivity(), "current_access_ticket");
			// Here the context is parked in the map, and whichever listener method runs removes it
			// by key.
			final String key = saveCallbackContext(callbackContext);
			UserProxy.getInstance(cordova.getActivity()).cancelCollection(serviceid, areaid, accessTicket,
					new UserProxy.VertifyLoginCallback() {

						@Override
						public void onSuccess(String result) {
							CallbackContext callbackContext = retriveCallback(key);
							callbackContext.enable();
							callbackContext.success("000000");
						}

						@Override
						public void onFailed(String errorCode) {
							CallbackContext callbackContext = retriveCallback(key);
							callbackContext.enable();
							callbackContext.success("999999");
						}
					});
			return false;
		} else if (action.equals("IS_FAVORITE")) {
			callbackContext.disable();
			JSONObject arg = args.optJSONObject(0);
			String serviceid = arg.getString("serviceid");
			String areaid = SpUtils.getStringToSp(cordova.getActivity(), "selected_city_code");
			String accessTicket = SpUtils.getStringToSp(cordova.getActivity(), "current_access_ticket");
			final String key = saveCallbackContext(callbackContext);
			UserProxy.getInstance(cordova.getActivity()).isServiceCollected(serviceid, areaid, accessTicket,
					new UserProxy.VertifyLoginCallback() {

						@Override
						public void onSuccess(String result) {
							// A success reply carries both the status and the proxy's raw result
							// string. A failure reply carries only the status "999999", still
							// delivered through success.
							JSONObject json = new JSONObject();
							try {
								json.put("status", "000000");
								json.put("result", result);
							} catch (JSONException e) {
								Log.e(TAG, e.toString());
								e.printStackTrace();
							}

							CallbackContext callbackContext = retriveCallback(key);
							callbackContext.enable();
							callbackContext.success(json);
						}

						@Override
						public void onFailed(String errorCode) {
							JSONObject json = new JSONObject();
							try {
								json.put("status", "999999");
							} catch (JSONException e) {
								Log.e(TAG, e.toString());
								e.printStackTrace();
							}
							CallbackContext callbackContext = retriveCallback(key);
							callbackContext.enable();
							callbackContext.success(json);
						}
					});
			return false;
		} else if (action.equals("PAY")) {
			Activity activity = cordova.getActivity();
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			// 没有登录
			if (activeAccount == null) {
				// With no active account, LoginActivity starts without a callback key, so this
				// call never replies to the page.
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				return true;
			} else {
				callbackContext.disable();
				// The key travels with the PayModel so that PayActivity can send the payment
				// outcome back through retriveCallback.
				PayModel model = extractModel(args.optJSONObject(0));
				String key = saveCallbackContext(callbackContext);
				Intent intent = new Intent(activity, PayActivity.class);
				intent.putExtra("model", model);
				intent.putExtra(CALLBACK_KEY, key);
				activity.startActivity(intent);
				return false;
			}
		} else if (action.equals("SHOW_POINT")) {
			JSONObject arg = args.optJSONObject(0);
			String point = arg.getString("point");
			String msg = arg.getString("msg");
			// Both msg and point are required; a missing one throws before the toast appears.
			DialogUtil.imgtoast(cordova.getActivity(), msg, point);
			return true;
		} else if (action.equals("REAL_NAME")) {
			final Activity activity = cordova.getActivity();
			UserModel userDB = AccountsDbAdapter.getInstance(activity).getActiveAccount();
			// 没有登录
			if (userDB == null) {
				// 没有登录的报错码555555
				callbackContext.success("555555");
				return true;
			} else {
				// An active account that already passed real-name verification gets "666666";
				// otherwise the context waits in the map for RealnameActivity.
				if (userDB.hasRealNameVerify()) {
					// 已经实名认证的无需实名认证报错码666666
					callbackContext.success("666666");
					return true;
				} else {
					callbackContext.disable();
					// 没有实名认证的，跳去实名认证页
					final String key = saveCallbackContext(callbackContext);
					// RealnameActivity opens only after an access ticket is available. The ticket
					// itself is not added to the Intent; only the callback key is. Execution then
					// reaches the final return false.
					AccessTicketProxy.getAccessTicket(activity, new AccessTicketProxy.OnAccessTicketAvaible() {
						@Override
						public void onTakenTicket(String accessTicket) {
							Intent intent = new Intent(activity, RealnameActivity.class);
							intent.putExtra(CALLBACK_KEY, key);
							activity.startActivity(intent);

						}
					});
				}
			}
		} else if (action.equals("TO_COMMENT")) {
			final Activity activity = cordova.getActivity();
			JSONObject arg = args.optJSONObject(0);
			// The article id is passed under the "articleId" extra.
			String serviceid = arg.getString("articleid");
			Intent intent = new Intent(activity, VoiceInfoArticleCommentPullListActivity.class);
			intent.putExtra("articleId", serviceid);
			activity.startActivity(intent);
		} else if (action.equals("TO_USERINFO")) {
			final Activity activity = cordova.getActivity();
			UserModel activeAccount = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveAccount();
			// 没有登录
			if (activeAccount == null) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				return true;
			} else {
				// A logged-in user is sent to RealnameActivity with TO_USER_INFO set to true, not
				// to a separate profile screen.
				Intent intent = new Intent(activity, RealnameActivity.class);
				intent.putExtra("TO_USER_INFO", true);
				activity.startActivity(intent);
			}
		} else if (action.equals("TO_SERVICE_COMMENT")) {
			final Activity activity = cordova.getActivity();
			JSONObject arg = args.optJSONObject(0);
			// The service id goes into the same "articleId" extra name that TO_COMMENT uses, and
			// no reply is sent.
			String serviceid = arg.getString("serviceid");
			Intent intent = new Intent(activity, ServiceCommentPullListActivity.class);
			intent.putExtra("articleId", serviceid);
			activity.startActivity(intent);
		}else if (action.equals("SHARED_CONTENT")) {
			final Activity activity = cordova.getActivity();
			JSONObject arg = args.optJSONObject(0);
			// All four fields are required; any missing one throws JSONException before
			// ShareActivity starts.
			String title = arg.getString("title");
			String url = arg.getString("url");
			String content = arg.getString("content");
			String image = arg.getString("image");
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("content", content);
			intent.putExtra("image", image);
			activity.startActivity(intent);
		}else if (action.equals("readQRWithPay")) {
			// The first argument is an image path. An empty path returns false without replying.
			String picePath = args.getString(0);
			if (TextUtils.isEmpty(picePath)) {
				return false;
			}
			BarcodeDecoder deocder = new BarcodeDecoder(cordova.getActivity(), new DecodeListener() {

				@Override
				public void onDecoded(boolean isSuccess) {
					// The decoder reports only success or failure, so the reply carries no decoded
					// content.
					callbackContext.sendPluginResult(isSuccess?new PluginResult(PluginResult.Status.OK):new PluginResult(PluginResult.Status.ERROR));
				}
			});
			deocder.readQRWithPay(picePath);
			return true;
		}else if (action.equals("UPLOAD_LOCATION")) {
			try {
				// The flag becomes true once the service has been started. Later calls skip the
				// start while it stays true, yet they still reply "成功". Only STOP_UPLOAD_LOCATION
				// sets it back to false.
				if (!AppContext.isStopLocation) {
					AppContext.isStopLocation = true;
					JSONObject arg = args.optJSONObject(0);
					String stoptime = arg.getString("stoptime");
					long interval = arg.getLong("interval");
					String extend1 = arg.getString("extend1");
					String extend2 = arg.getString("extend2");
					String extend3 = arg.getString("extend3");
					Intent intent = new Intent(cordova.getActivity().getApplicationContext(), LocationIntentService.class);
					// The stop time text becomes epoch milliseconds through dataToLong, while
					// interval is passed on unchanged as a long.
					intent.putExtra("stoptime", dataToLong(stoptime));
					intent.putExtra("interval", interval);
					intent.putExtra("extend1", extend1);
					intent.putExtra("extend2", extend2);
					intent.putExtra("extend3", extend3);
					cordova.getActivity().getApplicationContext().startService(intent);
				}
				callbackContext.success("成功");
				return true;
			} catch (Exception e) {
				// Any failure, such as a missing key in the arguments, is sent to the page as an
				// error carrying the exception message. The flag has already been set to true at
				// that point.
				callbackContext.error(e.getMessage());
			}
		} else if (action.equals("STOP_UPLOAD_LOCATION")) {
			// Stops the service through the application context, the same context that started it,
			// and sends no reply to the page.
			Intent stopintent = new Intent(cordova.getActivity().getApplicationContext(), LocationIntentService.class);
			cordova.getActivity().getApplicationContext().stopService(stopintent);
			AppContext.isStopLocation = false;
			return true;
		} 
		return false;
	}

	/**
	 * optString turns each absent key into an empty string, and the amount is kept as text. The
	 * arguments must follow the order of the PayModel constructor parameters.
	 */
	private static final PayModel extractModel(JSONObject arg) {
		String mer_no = arg.optString("mer_no");
		String in_source = arg.optString("in_source");
		String order_no = arg.optString("order_no");
		String subject_name = arg.optString("subject_name");
		String order_amt = arg.optString("order_amt");
		String order_ccy = arg.optString("order_ccy");
		String order_time = arg.optString("order_time");
		String order_content = arg.optString("order_content");
		String notify_url = arg.optString("notify_url");
		String return_url = arg.optString("return_url");
		String user_id = arg.optString("user_id");
		String sign_type = arg.optString("sign_type");
		String signature = arg.optString("signature");

		return new PayModel(mer_no, in_source, order_no, subject_name, order_amt, order_ccy, order_time,
				order_content, notify_url, return_url, user_id, sign_type, signature);
	}
	
	private long dataToLong(String stopTime){
		// This value of 1 is what the method returns when the text fails to parse.
		long stopTimeLong = 1;
		
		try {
			// Parsing uses the device's default time zone and expects the full "yyyy-MM-dd
			// HH:mm:ss" pattern. Text that does not match throws ParseException, which is caught
			// here, so the method returns 1.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(stopTime);
			stopTimeLong = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return stopTimeLong;
	}
}
