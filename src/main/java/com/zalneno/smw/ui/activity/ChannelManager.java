/*
 * Caches the channel tab list for the selected city and refreshes it from ServiceProxy when it is
 * stale. refreshData either reuses the cached array or requests fresh JSON and parses it with
 * parseChannelInfo. In every branch it finally sends CHANNEL_REFRESH_DONE to the caller's handler,
 * which then reads the result through getData. A failed request or an unparseable reply keeps the
 * previous array.
 */
package com.zalneno.smw.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.utils.SpUtils;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ChannelManager instance;

	private ChannelManager() {
	}

	public static ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	public ChannelInformation[] getData() {
		return informations;
	}

	private ChannelInformation[] informations;
	private long lastUpdateTime;

	/**
	 * Cache lifetime in milliseconds: 8,640,000 ms is 144 minutes.
	 */
	private static final long UPDATE_DEALY = 8640000L;

	/** 切换城市后缓存作废，下次refreshData重新获取；取不到时仍用旧数据 */
	public void expire() {
		lastUpdateTime = 0;
	}

	public void refreshData(final Context context, final Handler handler) {
		// Math.abs also forces a refresh if the clock moved backwards by the delay or more. After
		// expire, lastUpdateTime is 0, so the difference equals the current epoch time and the
		// request is sent.
		long currentTime = System.currentTimeMillis();
		// 已有数据且距上次更新未超过UPDATE_DEALY时直接使用缓存
		if (Math.abs(currentTime - lastUpdateTime) >= UPDATE_DEALY
				|| informations == null || informations.length <= 0) {
			ServiceProxy.getInstance(context).getChannelInfo("",
					new ServiceProxy.ServiceCallback() {
						@Override
						public void onSuccess(String returnjson) {
							// Only a non-null parse replaces the cache and its timestamp. An empty
							// reply or a null parse keeps the old data, and the timestamp stays
							// stale, so the next call requests again.
							if (returnjson != null && !returnjson.isEmpty()) {
								ChannelInformation[] parsed = parseChannelInfo(context,
										returnjson);
								if (parsed != null) {
									informations = parsed;
									lastUpdateTime = System.currentTimeMillis();
								}
							}
							// The handler is signalled in every branch, so callers can always wait
							// for this message.
							handler.sendEmptyMessage(CHANNEL_REFRESH_DONE);
						}

						@Override
						public void onFailed(int status) {
							if (310005 == status) {
								Log.e("ChannelManager", "城市ID为空");
							} else {
								Log.e("ChannelManager", "getChannelInfo:: onFailed");
							}
							handler.sendEmptyMessage(CHANNEL_REFRESH_DONE);
						}
					});
		} else {
			handler.sendEmptyMessage(CHANNEL_REFRESH_DONE);
		}
	}

	public static ChannelInformation[] parseChannelInfo(Context context, String returnjson) {
		try {
			JSONObject jsonstr = new JSONObject(returnjson);
			if (jsonstr != null) {
				// Scans the body entries for an array keyed by the selected city code. The first
				// entry with a non-empty array for that city wins, and later entries are not read.
				JSONArray bodystr = jsonstr.optJSONArray("body");
				if (bodystr != null) {
					for (int i = 0; i < bodystr.length(); i++) {
						JSONObject entityjson = bodystr.optJSONObject(i);
						String cityId = SpUtils.getStringToSp(context, "selected_city_code");
						JSONArray channeljson = entityjson
								.optJSONArray(cityId);

						if (channeljson != null && 0 < channeljson.length()) {
							ChannelInformation[] channels = new ChannelInformation[channeljson.length()];
							for (int j = 0; j < channeljson.length(); j++) {
								JSONObject itemjson = channeljson
										.optJSONObject(j);

								ChannelInformation information = new ChannelInformation();
								channels[j] = information;

								information.tabName = itemjson
										.optString("tabName");
								information.tabTitle = itemjson
										.optString("tabTitle");
								// Numeric flags become booleans: 1 gives true, while 0 or a
								// missing key gives false.
								information.showMore = itemjson
										.optInt("showMore") != 0;
								information.showSearch = itemjson
										.optInt("showSearch") != 0;
								information.tabOrder = itemjson
										.optInt("tabOrder");
								information.tabCode = itemjson
										.optInt("tabCode");
								information.image1 = itemjson
										.optString("image1");
								information.image2 = itemjson
										.optString("image2");
							}
							// Sorts by ChannelInformation's natural order, so that type must
							// implement Comparable or Arrays.sort throws.
							Arrays.sort(channels);

							// The sorted list, as Gson JSON, and the raw reply are both saved to
							// preferences before returning.
							String spjson = new Gson().toJson(channels);
							SpUtils.putValueToSp(context, "sp_channel_name_new", spjson);
							SpUtils.putValueToSp(context, "sp_dymanic_channel_name", returnjson);
							return channels;
						}
					}
				}

			}
		} catch (JSONException e) {
		}
		// Null means the body was missing, no entry matched the city, or the JSON failed to parse.
		return null;
	}

	public static final int CHANNEL_REFRESH_DONE = -2222222;
}
