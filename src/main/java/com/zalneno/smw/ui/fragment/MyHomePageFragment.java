/*
 * Holds static helpers used by other pages: a cache-busting suffix for avatar URLs and a
 * weather-name-to-icon lookup. The static instance field points at the live fragment between
 * onCreate and onDestroy. mHandler and restoreUserInformation both refresh ServiceMyselfView when
 * it exists. The lifecycle and key hooks are empty.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.service.module.ServiceMyselfView;
import com.zalneno.smw.service.module.UserModelHolder;
import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.SpUtils;

/**
 * 原"我"的主页；现在"我"由MyselfFragment显示，这里保留各页面共用的头像、天气图标等方法
 */
public class MyHomePageFragment extends BaseFragment {

    /** 天气图标按天气名称（而不是服务器的图标编号）查找 */
    public static final boolean USE_WEATHER_NAME = true;

    /** 刷新积分 */
    private static final int REFRESH_POINTS = 3;

    /** 天气名称关键字与图标，按先后顺序匹配 */
    private static final String[][] WEATHER_ICONS = {
            {"雷", "weather_leizhenyu"},
            {"雨夹雪", "weather_yujiaxue"},
            {"暴雨", "weather_baoyu"},
            {"大雨", "weather_dayu"},
            {"中雨", "weather_zhongyu"},
            {"阵雨", "weather_zhenyu"},
            {"雨", "weather_xiaoyu"},
            {"暴雪", "weather_daxue"},
            {"大雪", "weather_daxue"},
            {"中雪", "weather_zhongxue"},
            {"雪", "weather_xiaoxue"},
            {"霾", "weather_mai"},
            {"雾", "weather_wu"},
            {"沙", "weather_shachen"},
            {"尘", "weather_shachen"},
            {"多云", "weather_duoyun"},
            {"阴", "weather_yin"},
            {"晴", "weather_qing"}
    };

    /**
     * This is set in onCreate and cleared in onDestroy only if it still points to this fragment,
     * so destroying an older fragment cannot clear a newer one.
     */
    public static MyHomePageFragment instance;

    /**
     * Only REFRESH_POINTS does anything, and only while a ServiceMyselfView instance exists. Other
     * message codes are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_POINTS && ServiceMyselfView.instance != null) {
                ServiceMyselfView.instance.refreshData();
            }
        }
    };

    /**
     * 头像地址的后缀：头像更新后改变，使图片缓存重新下载
     */
    public static String getTag(Context context) {
        String time = SpUtils.getStringToSp(context, "CURRENT_PIC_TIME");
        // A saved time of "123" gives "?t=123". No saved time gives "", which leaves the URL
        // unchanged.
        return TextUtils.isEmpty(time) ? "" : "?t=" + time;
    }

    /**
     * 天气名称对应的图标，未知时返回0；"多云转晴"这类取当前的天气
     */
    public static int getWeatherIcon(String weather) {
        if (TextUtils.isEmpty(weather)) {
            return 0;
        }
        // Only the part before "转" is kept, so "多云转晴" becomes "多云" and matches weather_duoyun. The
        // check is > 0 rather than >= 0, so a name that starts with "转" is kept whole.
        int turn = weather.indexOf("转");
        if (turn > 0) {
            weather = weather.substring(0, turn);
        }
        // The first table row wins, so "雷阵雨" takes the thunder icon before "阵雨" is checked, and
        // "雨夹雪" must come before both "雨" and "雪".
        for (String[] icon : WEATHER_ICONS) {
            if (weather.contains(icon[0])) {
                // The drawable id is looked up by resource name with the application context, so
                // this works without an activity.
                return ResUtil.getResofR(AppContext.appContext).getDrawable(icon[1]);
            }
        }
        return 0;
    }

    /**
     * 重新读取当前用户的信息并刷新"我"的页面
     */
    public void restoreUserInformation() {
        // The stored user model is reloaded first so that refreshData reads the new values.
        UserModelHolder.getInstance().refreshUserModel(AppContext.appContext);
        if (ServiceMyselfView.instance != null) {
            ServiceMyselfView.instance.refreshData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return "我";
    }
}
