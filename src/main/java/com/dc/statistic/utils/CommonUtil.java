/*
 * Reads device and time details for statistics reports: the current time, the OS release, the
 * connection class and the phone radio type. Each value comes from System.currentTimeMillis, Build
 * or an Android system service.
 */
package com.dc.statistic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 统计用的设备信息
 */
public class CommonUtil {

    /** 当前时间毫秒数（文本） */
    public static String getSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 当前时间毫秒数 */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** 网络类型：wifi、2g、3g、4g，无网络时为 "" */
    public static String getNetworkTypeWIFI2G3G(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network and an unconnected network all give an
        // empty string.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Only mobile connections reach here. The five listed older subtypes map to 2g and LTE
        // maps to 4g. Every other subtype, including unknown ones, maps to 3g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "3g";
        }
    }

    /** 手机制式：GSM、CDMA、SIP，未知时为 null */
    public static String getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE and any other unlisted value give null.
        switch (tm.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return null;
        }
    }
}
