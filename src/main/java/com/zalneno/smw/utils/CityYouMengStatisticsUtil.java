/*
 * Lazily created singleton that forwards to MobclickAgent. Page-time tracking is off until
 * setYomengActivityConfig is called, after which the resume and pause calls are passed on; events
 * are forwarded whenever their name is non-empty.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计：页面时长与自定义事件
 */
public class CityYouMengStatisticsUtil {

    private static CityYouMengStatisticsUtil sInstance;

    /** 是否统计 Activity 时长 */
    private boolean activityTrack = false;

    private CityYouMengStatisticsUtil() {
    }

    public static synchronized CityYouMengStatisticsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CityYouMengStatisticsUtil();
        }
        return sInstance;
    }

    /** 开启 Activity 时长统计 */
    public void setYomengActivityConfig() {
        activityTrack = true;
    }

    public void setActivityOnResume(Activity activity) {
        if (activityTrack) {
            // Only forwarded once tracking has been enabled, so enable it before the first resume
            // to keep each resume paired with its pause.
            MobclickAgent.onResume(activity);
        }
    }

    public void setActivityOnPause(Activity activity) {
        if (activityTrack) {
            MobclickAgent.onPause(activity);
        }
    }

    /** 事件统计，事件名为空时不记录 */
    public void setYouMentShiJianTongJi(Context context, String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(context, eventName);
        }
    }
}
