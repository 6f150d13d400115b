/*
 * Sends account, login, verification, profile, favourites and push-registration requests as POSTs
 * through the inherited sendPostRequest. Most methods form the URL from a ServerConfig base plus
 * an endpoint code. submitLocation instead picks a whole URL from ServerConfig.ALARM_LOCATION_URL.
 * Methods with a ContentValues parameter forward it as request headers, and the others pass null.
 * UserRestCreator, installed by the constructor, parses responses with parseDefault whatever type
 * code a method passed.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.util.Log;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UserAgent extends BaseAgent {

	/**
	 * Type codes passed to sendPostRequest. Several methods reuse another request's code, for
	 * example VERTIFY_REAL_NAME, CANCEL_COLLECTION_SERVICE and GET_PUSH_MESSAGE_SERVICE, and the
	 * WeiXin calls pass 0.
	 */
	private static final int VERTIFY_PHONENUM_EXIST = 1;
	private static final int GET_CAPTCHA_CODE = 2;
	private static final int VERTIFY_CAPTCHA_CODE = 3;
	private static final int VERTIFY_LOGIN_INFORMATION = 4;
	private static final int VERTIFY_THIRD_LOGGING = 5;
	private static final int GET_HOME_AD_INFO = 6;
	private static final int USER_REGIST = 8;
	private static final int MODIFY_PASSWORD = 9;
	private static final int GET_CITY_LIST = 10;
	private static final int GET_APP_LIST = 11;
	private static final int GET_USER_DETAIL = 12;
	private static final int UPDATE_PHOTO_BY_BASE64 = 13;
	private static final int CHANGE_USER_INFO = 14;
	private static final int VERTIFY_REAL_NAME = 15;
	private static final int CANCEL_ACCESS_TICKET = 16;
	private static final int UPDATE_PHONENUM = 17;
	private static final int BIND_PHONENUM = 18;
	private static final int PUBLISH_FEEDBACK = 19;
	private static final int GET_COLLECTION_LIST = 21;
	private static final int COLLECTION_SERVICE = 22;
	private static final int CANCEL_COLLECTION_SERVICE = 23;
	private static final int UPLOAD_DEVICE_DATA_SERVICE = 24;
	private static final int CLEAR_PUSH_CODE_SERVICE = 25;
	private static final int GET_PUSH_MESSAGE_SERVICE = 26;

	public UserAgent() {
		super();
		this.mRestCreator = new UserRestCreator();
	}

	/**
	 * Posts to the same URL as verifyTelphoneNum (user base plus CW0103). The only difference is
	 * the type code: 1 here, 15 there.
	 */
	public void vertifyPhoneNumExist(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getUserUrl() + "CW0103";
		sendPostRequest(url, params, cb, VERTIFY_PHONENUM_EXIST, null);
	}

	/**
	 * updatePhoneNum (CW0104) and BindPhoneNum (CW0135) share the user base and both forward the
	 * caller's headers.
	 */
	public void updatePhoneNum(HashMap<String, Object> params, AgentCallback cb,
			ContentValues headparams) {
		String url = ServerConfig.getUserUrl() + "CW0104";
		sendPostRequest(
				url,
				params,
				cb,
				UPDATE_PHONENUM,
				headparams);
	}

	public void BindPhoneNum(HashMap<String, Object> params, AgentCallback cb,
			ContentValues headparams) {
		String url = ServerConfig.getUserUrl() + "CW0135";
		sendPostRequest(
				url,
				params,
				cb,
				BIND_PHONENUM,
				headparams);
	}

	/**
	 * The SSO base serves three methods: CW6030 here, CW6033 for third-party login and CW6032 for
	 * cancelAccessTicket.
	 */
	public void vertifyUserLoginInfo(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getSSOUrl() + "CW6030";
		sendPostRequest(url, params, cb, VERTIFY_LOGIN_INFORMATION, null);
	}
	
	public void verifyIdcard(HashMap<String, Object> params,
			AgentCallback cb) {
		// Logs through android.util.Log under the tag BaseAgent rather than through LogUtil like
		// the other methods.
		Log.d("BaseAgent", "vertifyIdcard.");
		String url = ServerConfig.getAuthServiceUrl() + "CW0101";
		// Posts to the auth service base but reuses the VERTIFY_LOGIN_INFORMATION type code.
		sendPostRequest(url, params, cb, VERTIFY_LOGIN_INFORMATION, null);
	}

	public void vertifyUserThirdLogin(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getSSOUrl() + "CW6033";
		sendPostRequest(url, params, cb, VERTIFY_THIRD_LOGGING, null);
	}

	/**
	 * Both WeiXin methods use the third-party base with codes CW0101 and CW0102, type 0 and no
	 * headers.
	 */
	public void vertifyWeiXinLogin(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getThirdUrl() + "CW0101";
		sendPostRequest(url, params, cb, 0, null);
	}

	public void getWeiXinLoginAccessTicket(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getThirdUrl() + "CW0102";
		sendPostRequest(url, params, cb, 0, null);
	}

	public void getHomeAdInfo(HashMap<String, Object> params, AgentCallback cb) {
		String url = ServerConfig.getAdUrl() + "CW0101";
		sendPostRequest(url, params, cb, GET_HOME_AD_INFO, null);
	}

	/**
	 * Same code CW0301 as getSMSCode, but on the verify base instead of the user base.
	 */
	public void getCaptchaCode(HashMap<String, Object> params, AgentCallback cb) {
		String url = ServerConfig.getVerifyUrl() + "CW0301";
		sendPostRequest(url, params, cb, GET_CAPTCHA_CODE, null);
	}

	public void vertifyCaptchaCode(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getVerifyUrl() + "CW0306";
		sendPostRequest(url, params, cb, VERTIFY_CAPTCHA_CODE, null);
	}

	/**
	 * verifyRealName, verifyPassword, verifyTelphoneNum and getSMSCode all pass VERTIFY_REAL_NAME
	 * as their type.
	 */
	public void verifyRealName(HashMap<String, Object> params, AgentCallback cb,
			ContentValues header) {
		String url = ServerConfig.getUserUrl() + "CW0137";
		sendPostRequest(url, params, cb, VERTIFY_REAL_NAME, header);
	}

	public void verifyPassword(HashMap<String, Object> params, AgentCallback cb,
			ContentValues header) {
		String url = ServerConfig.getUserUrl() + "CW0107";
		sendPostRequest(url, params, cb, VERTIFY_REAL_NAME, header);
	}

	public void verifyTelphoneNum(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getUserUrl() + "CW0103";
		sendPostRequest(url, params, cb, VERTIFY_REAL_NAME, null);
	}

	public void getSMSCode(HashMap<String, Object> params, AgentCallback cb) {
		String url = ServerConfig.getUserUrl() + "CW0301";
		sendPostRequest(url, params, cb, VERTIFY_REAL_NAME, null);
	}

	public void userRegist(HashMap<String, Object> params, AgentCallback cb) {

		LogUtil.logD("BaseAgent", "new user regist ");
		String url = ServerConfig.getUserUrl() + "CW0132";
		sendPostRequest(url, params, cb, USER_REGIST, null);
	}

	public void getCityList(AgentCallback cb) {

		LogUtil.logD("BaseAgent", "Send a request to getCityList.");
		String url = ServerConfig.getMobileOperationUrl() + "CW0001";
		// Body params are null, so the caller supplies only a callback. The same holds for
		// getAppList.
		sendPostRequest(url, null, cb, GET_CITY_LIST, null);

	}

	public void getAppList(AgentCallback cb) {
		LogUtil.logD("BaseAgent", "Send a request to getAppList.");
		// The URL is built from the general server base plus the fixed path
		// interfaceTest/service/, not from a service-specific base.
		String url = ServerConfig.getServerUrl() + "interfaceTest/service/CW0141";
		sendPostRequest(url, null, cb, GET_APP_LIST, null);
	}

	public void userModifyPassword(HashMap<String, Object> params,
			AgentCallback cb) {

		// The log text is the same as in userRegist, so log lines alone cannot tell a password
		// change from a registration.
		LogUtil.logD("BaseAgent", "new user regist ");
		String url = ServerConfig.getUserUrl() + "CW0105";
		sendPostRequest(url, params, cb, MODIFY_PASSWORD, null);
	}

	/**
	 * The ContentValues named params is sent as headers, and the body argument is null.
	 */
	public void getUserDetailInfo(ContentValues params, AgentCallback cb) {
		String url = ServerConfig.getUserUrl() + "CW0134";
		sendPostRequest(url, null, cb, GET_USER_DETAIL, params);
	}

	/**
	 * updatePhotoByBase64 (CW7002) and changeUserInfo (CW0111) both post to the user base with the
	 * caller's headers.
	 */
	public void updatePhotoByBase64(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headerparams) {
		String url = ServerConfig.getUserUrl() + "CW7002";
		sendPostRequest(url, params, cb, UPDATE_PHOTO_BY_BASE64, headerparams);
	}

	public void changeUserInfo(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headerparams) {
		String url = ServerConfig.getUserUrl() + "CW0111";
		sendPostRequest(url, params, cb, CHANGE_USER_INFO, headerparams);
	}

	public void cancelAccessTicket(HashMap<String, Object> params,
			AgentCallback cb) {
		String url = ServerConfig.getSSOUrl() + "CW6032";
		sendPostRequest(url, params, cb, CANCEL_ACCESS_TICKET, null);
	}

	public void publishFeedback(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headparams) {
		String url = ServerConfig.getComplainUrl() + "CWN0004";
		sendPostRequest(url, params, cb, PUBLISH_FEEDBACK, headparams);
	}

	// CW0603 获取收藏列表
	public void getCollectionList(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getCspServiceUrl() + "CW0603";
		sendPostRequest(url, params, cb, GET_COLLECTION_LIST, headers);
	}

	/*
	 * CW0601 收藏
	 */
	public void collectionService(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getCspServiceUrl() + "CW0601";
		sendPostRequest(url, params, cb, COLLECTION_SERVICE, headers);
	}

	/*
	 * CW0602 取消收藏
	 */
	public void cancelCollection(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getCspServiceUrl() + "CW0602";
		sendPostRequest(url, params, cb, CANCEL_COLLECTION_SERVICE, headers);
	}

	/**
	 * Checks favourite status at CW0604 but passes CANCEL_COLLECTION_SERVICE as its type.
	 */
	public void isServiceCollected(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getCspServiceUrl() + "CW0604";
		sendPostRequest(url, params, cb, CANCEL_COLLECTION_SERVICE, headers);
	}

	/**
	 * The push calls use codes CW0103 to CW0105 on the push base.
	 */
	public void uploadDeviceData(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getPushUrl() + "CW0103";
		sendPostRequest(url, params, cb, UPLOAD_DEVICE_DATA_SERVICE, headers);
	}

	public void clearDeviceCode(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getPushUrl() + "CW0104";
		sendPostRequest(url, params, cb, CLEAR_PUSH_CODE_SERVICE, headers);
	}

	public void getPushMessage(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getPushUrl() + "CW0105";
		sendPostRequest(url, params, cb, GET_PUSH_MESSAGE_SERVICE, headers);
	}

	/**
	 * Posts to the user base at CW0108 with the GET_PUSH_MESSAGE_SERVICE type.
	 */
	public void resetLoginPassword(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		String url = ServerConfig.getUserUrl() + "CW0108";
		sendPostRequest(url, params, cb, GET_PUSH_MESSAGE_SERVICE, headers);
	}
	
	public void submitLocation(HashMap<String, Object> params,
			AgentCallback cb, ContentValues headers) {
		Log.d("BaseAgent", "submitLocation.");
		// The URL is taken by the ordinal of ServerConfig.CURRENT_TYPE, so ALARM_LOCATION_URL
		// needs one entry per constant in declaration order. A shorter array throws
		// ArrayIndexOutOfBoundsException before any request is sent. No endpoint code is appended
		// here.
		String url = ServerConfig.ALARM_LOCATION_URL[ServerConfig.CURRENT_TYPE
				.ordinal()];
		sendPostRequest(url, params, cb, GET_PUSH_MESSAGE_SERVICE, headers);
	}
	
	private class UserRestCreator extends RestCreator {

		protected UserRestCreator() {
			super();
		}

		/**
		 * Ignores parseType and returns parseDefault for every response.
		 */
		protected JSONObject parseResponseStr(String responseStr, int parseType) {

			return parseDefault(responseStr);

		}

	}

}
