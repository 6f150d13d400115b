/*
 * Static, mutable settings for the app variant. init compares the package name exactly, then
 * either switches to one of two city versions through setCity or keeps DEFAULT. It then builds the
 * share link and text from the server root. All other members are fixed values that other code
 * reads directly.
 */
package com.zalneno.smw.config;

/**
 * 各城市版本的配置：init(包名) 选出当前版本，其余为该版本的静态取值。
 * com.zalneno.mobile.dfhfz1 为默认的多城市版本（城市列表由服务器动态下发）。
 */
public class AppConfig {

    /** 城市版本 */
    public enum CITYLIST {
        DEFAULT, FUZHOU, WEIHAI, XUZHOU, BEIJINGNET
    }

    public static CITYLIST CURRENT_CITY = CITYLIST.DEFAULT;

    /** 接口签名用的应用标识与密钥 */
    public static String APP_ID = "YOUR_APP_ID";
    public static String appkey = "YOUR_APP_KEY";

    /** 第三方分享与登录 */
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String QQ_appsecret = "YOUR_QQ_APP_SECRET";
    public static String WeiXin_APP_ID = "YOUR_WX_APP_ID";
    public static String WeiXin_appsecret = "YOUR_WX_APP_SECRET";

    /** 只保留编码以41开头的城市 */
    public static boolean FILTE_CITY = false;
    /** 发布问题时是否填写标题 */
    public static boolean SHOW_QUESTION_TITLE = true;
    /** 发布问题前是否要求实名认证 */
    public static boolean publishSwitch = false;

    /** 单城市版本的城市 */
    public static String localCityCode = "";
    public static String localCityName = "";
    public static String localSmsId = "YOUR_SMS_SENDER_ID";
    public static String localCallNumber = "12345";
    public static String localProtocolHead = "东方惠乐";
    public static String localWelcomeContent = "东方惠乐";
    public static String localnotiftitle = "东方惠乐";
    public static String localnotifname = "东方惠乐通知";

    /** 资源名（drawable / raw） */
    public static String localsplash = "splash_bg";
    public static String[] localguide = {"guide_1", "guide_2", "guide_3"};
    public static String localloginic = "login_logo";
    public static String localQccode = "about_qrcode";
    public static String localAppIcon = "ic_launcher";
    public static String localrefresh = "refresh_loading";
    public static String localRegProtocol = "reg_protocol";
    public static String localRNProtocol = "rn_protocol";

    /** 分享内容与下载地址，init 时按服务器地址生成 */
    public static String localShareUrl = "";
    public static String localShare = "";

    /**
     * 按包名选出城市版本
     */
    public static void init(String packageName) {
        // init only ever selects WEIHAI, XUZHOU or DEFAULT; FUZHOU and BEIJINGNET are never chosen
        // here.
        if ("com.z012.weihai.sc".equals(packageName)) {
            setCity(CITYLIST.WEIHAI, "371000", "威海");
        } else if ("com.z012.xuzhou.sc".equals(packageName)) {
            setCity(CITYLIST.XUZHOU, "320300", "徐州");
        } else {
            // This branch does not reset the city fields, so a second init call after a city match
            // keeps that city's code and names.
            CURRENT_CITY = CITYLIST.DEFAULT;
        }
        // This may be ServerConfig's first use, which runs its static initializer and reads the
        // server_url resource, so that resource must be readable when init runs. localShare is
        // built after setCity, so it starts with the city name, e.g. 徐州 in the second branch.
        localShareUrl = ServerConfig.getServerUrl() + "page/share.html";
        localShare = localWelcomeContent + "，掌上的城市生活服务，下载地址：" + localShareUrl;
    }

    private static void setCity(CITYLIST city, String cityCode, String cityName) {
        // All display texts come from the one name, e.g. 威海 gives localnotifname 威海通知.
        CURRENT_CITY = city;
        localCityCode = cityCode;
        localCityName = cityName;
        localProtocolHead = cityName;
        localWelcomeContent = cityName;
        localnotiftitle = cityName;
        localnotifname = cityName + "通知";
    }
}
