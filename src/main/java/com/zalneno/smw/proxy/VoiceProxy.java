package com.zalneno.smw.proxy;

import android.content.Context;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.ServerAgentStatus;
import com.zalneno.smw.serveragent.VoiceAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的声音：资讯栏目、问答栏目及栏目下的问题列表
 */
public class VoiceProxy extends BaseProxy {
	private static VoiceProxy sInstance;
	private VoiceAgent mVoiceAgent;

	/**
	 * mVoiceAgent is always null at this point, so every instance gets a new VoiceAgent.
	 */
	private VoiceProxy(Context context) {
		super(context);
		this.mContext = context;
		if (mVoiceAgent == null) {
			mVoiceAgent = new VoiceAgent();
		}
	}

	@Override
	protected void initialize() {}

	/**
	 * The first context passed is kept for the singleton's lifetime; contexts in later calls are
	 * ignored.
	 */
	public static synchronized VoiceProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VoiceProxy(context);
		}
		return sInstance;
	}

	/**
	 * CW1012 获取城市的全部资讯栏目
	 */
	public void getNewsChannelList(String siteNo, String channelName, final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The news channel calls use camelCase keys such as siteNo and channelname.
		params.put("siteNo", siteNo);
		params.put("channelname", channelName);
		mVoiceAgent.getChannelList(params, bodyCallback(cb), null);
	}

	/**
	 * CW1013 获取用户（或设备）选定的资讯栏目
	 */
	public void getChannelInfo(String userId, String deviceId, String areaId, String siteNo,
			String channelName, final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("deviceCode", deviceId);
		params.put("areaId", areaId);
		params.put("siteNo", siteNo);
		params.put("channelname", channelName);
		mVoiceAgent.getChannelInfo(params, bodyCallback(cb), null);
	}

	/**
	 * CW1014 保存用户（或设备）选定的资讯栏目，channels 为逗号分隔的栏目ID
	 */
	public void updateNewsChannelInfo(String userId, String deviceCode, String areaId, String channels,
			final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("deviceCode", deviceCode);
		params.put("areaId", areaId);
		params.put("channels", channels);
		mVoiceAgent.updateChannelInfo(params, bodyCallback(cb), null);
	}

	/**
	 * CW0042 获取城市的全部问答栏目
	 */
	public void getQuestionChannelList(String areaId, final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The question calls use upper-case keys such as CITY_CODE and USER_ID.
		params.put("CITY_CODE", areaId);
		mVoiceAgent.getQuestionChannelList(params, bodyCallback(cb), null);
	}

	/**
	 * CW0039 获取用户（或设备）选定的问答栏目
	 */
	public void getQuestionChannelInfo(String userId, String deviceId, String areaId,
			final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("USER_ID", userId);
		params.put("DEVICE_CODE", deviceId);
		params.put("CITY_CODE", areaId);
		mVoiceAgent.getQuestionChannelInfo(params, bodyCallback(cb), null);
	}

	/**
	 * CW0040 保存用户（或设备）选定的问答栏目，channels 为逗号分隔的栏目ID
	 */
	public void updateQuestionChannelInfo(String userId, String deviceCode, String areaId, String channels,
			final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("USER_ID", userId);
		params.put("DEVICE_CODE", deviceCode);
		params.put("CITY_CODE", areaId);
		params.put("CHANNELS", channels);
		mVoiceAgent.updateQuestionChannelInfo(params, bodyCallback(cb), null);
	}

	/**
	 * CW0041 获取问答栏目下的问题列表，返回的 body 含 totalPage、totalRecord、resultList
	 */
	public void getQuestionInfoList(String pageNo, String pageSize, String cityId, String channelId,
			final DefaultRequestCallback cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Page number and size are sent as strings, exactly as given.
		params.put("PAGE_NO", pageNo);
		params.put("PAGE_SIZE", pageSize);
		params.put("CITY_CODE", cityId);
		params.put("CHANNEL_ID", channelId);
		mVoiceAgent.getQuestionInfoList(params, bodyCallback(cb), null);
	}

	/**
	 * 返回码为 000000 时把 body 交给 onSuccess，否则 onFail
	 */
	private BaseAgent.AgentCallback bodyCallback(final DefaultRequestCallback cb) {
		return new BaseAgent.AgentCallback() {

			@Override
			public void onObjectReceived(int status, JSONObject jsonObj) {
				// With no callback the response is dropped.
				if (cb == null) {
					return;
				}
				if (status == ServerAgentStatus.CODE_OK && jsonObj != null) {
					// Case is ignored, and only "000000" counts as success.
					String rtnCode = jsonObj.optJSONObject("head").optString("rtnCode");
					String rtnMsg = jsonObj.optJSONObject("head").optString("rtnMsg");
					if (rtnCode.equalsIgnoreCase("000000")) {
						// The body goes out as JSON text; optString gives "" when there is no
						// body.
						cb.onSuccess(jsonObj.optString("body"));
					} else {
						cb.onFail(rtnCode, rtnMsg);
					}
				} else {
					// A transport failure reports the status number as the code, with a null
					// message.
					cb.onFail(Integer.toString(status), null);
				}
			}
		};
	}
}
