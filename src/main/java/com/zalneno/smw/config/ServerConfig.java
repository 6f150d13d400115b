/*
 * Builds every server address from one root string, read once when the class loads from the
 * server_url string resource. Each getter appends a fixed path to that root with no separator, so
 * the resource value needs its trailing slash. CURRENT_TYPE only selects among the
 * ALARM_LOCATION_URL entries.
 */
package com.zalneno.smw.config;

import android.content.Context;

import com.zalneno.smw.utils.ResUtil;

/**
 * 服务器地址：全部由一个设置（res/values/config.xml 的 server_url）加各服务路径组成
 */
public class ServerConfig {

    /** 服务器环境 */
    public enum PROTYPE {
        INTEGRATION, PRODUCTION
    }

    /**
     * Used as an index into ALARM_LOCATION_URL through ordinal(): INTEGRATION is 0 and PRODUCTION
     * is 1. Both entries hold the same string, so either gives the same address.
     */
    public static PROTYPE CURRENT_TYPE = PROTYPE.PRODUCTION;

    /**
     * Static fields initialize in textual order, so this must stay above the two fields that read
     * it. Moved below them, they would see null and build strings starting with "null".
     */
    private static final String SERVER_URL = readServerUrl();

    /** 图片服务器，调用方追加 "image/get" + 路径 */
    public static String PRODUCTION_HTTP_IMG_SERVER = SERVER_URL;

    /** 位置上报地址，按 CURRENT_TYPE.ordinal() 取 */
    public static String[] ALARM_LOCATION_URL = {
            SERVER_URL + "alarm/location", SERVER_URL + "alarm/location"};

    /**
     * Finds the resource id for the name server_url through ResUtil and resolves it with
     * Context.getString. An exception here fails class initialization, and every later use of
     * ServerConfig then fails as well.
     */
    private static String readServerUrl() {
        Context context = ResUtil.getContext();
        return context.getString(ResUtil.getResofR(context).getString("server_url"));
    }

    /** 服务器根地址 */
    public static String getServerUrl() {
        return SERVER_URL;
    }

    public static String getUserUrl() {
        return SERVER_URL + "user/";
    }

    public static String getSSOUrl() {
        return SERVER_URL + "sso/";
    }

    public static String getPushUrl() {
        return SERVER_URL + "push/";
    }

    public static String getMobileOperationUrl() {
        return SERVER_URL + "mobile-operation/";
    }

    public static String getMobileServiceUrl() {
        return SERVER_URL + "mobile-service/";
    }

    public static String getCspServiceUrl() {
        return SERVER_URL + "csp/";
    }

    public static String getSearchUrl() {
        return SERVER_URL + "search/";
    }

    public static String getQuestionUrl() {
        return SERVER_URL + "question/";
    }

    public static String getVoiceInfoBissnessUrl() {
        return SERVER_URL + "voice/";
    }

    public static String getAdUrl() {
        return SERVER_URL + "ad/";
    }

    public static String getAuthServiceUrl() {
        return SERVER_URL + "auth/";
    }

    public static String getThirdUrl() {
        return SERVER_URL + "third/";
    }

    public static String getVerifyUrl() {
        return SERVER_URL + "verify/";
    }

    public static String getComplainUrl() {
        return SERVER_URL + "complain/";
    }

    public static String getPayUrl() {
        return SERVER_URL + "pay/";
    }

    public static String getPointUrl() {
        return SERVER_URL + "point/";
    }

    public static String getWeatherUrl() {
        return SERVER_URL + "weather/";
    }

    public static String getShoppingUrl() {
        return SERVER_URL + "shopping/";
    }

    public static String getAvatarUrl() {
        return SERVER_URL + "avatar/";
    }

    public static String getImageUri() {
        return SERVER_URL + "image/";
    }

    public static String getUpdateUrl() {
        return SERVER_URL + "update/";
    }

    /** 收货地址页面 */
    public static String getAddressUrl() {
        return SERVER_URL + "page/address.html";
    }

    /** 我的收藏页面 */
    public static String getCollectionUrl() {
        return SERVER_URL + "page/collection.html";
    }

    /** 统计服务地址 */
    public static String getStatisticsUrl() {
        // Unlike the service roots above, this path has no trailing slash.
        return SERVER_URL + "statistics";
    }
}
