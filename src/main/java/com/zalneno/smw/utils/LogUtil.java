package com.zalneno.smw.utils;

import android.util.Log;

import com.zalneno.smw.config.ServerConfig;

/**
 * 
 * @类名：LogUtil.java
 * @描述：日志处理打印类
 */
public class LogUtil {

    // 是否打印日志
    private static boolean isLogOn = false;

    /**
     * 
     * @描述：构造函数，根据服务器环境判断是否开启日志
     */
    public LogUtil() {
        // isLogOn is static and only set here, so every log call stays silent until some LogUtil
        // has been constructed outside production.
        if (ServerConfig.CURRENT_TYPE == ServerConfig.PROTYPE.PRODUCTION) {
            isLogOn = false;
        } else {
            isLogOn = true;
        }
    }

    /**
     * 
     * @描述：信息打印方法
     * @参数：@param TAG 类名
     * @参数：@param msg 打印信息
     */
    public static void log(String TAG, String msg) {
        if (isLogOn) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 
     * @描述：VERBOSE级别的信息打印方式
     * @参数：@param TAG
     * @参数：@param msg
     */
    public static void logV(String TAG, String msg) {
        if (isLogOn) {
            Log.v(TAG, msg);
        }
    }

    /**
     * 
     * @描述：DEBUG级别的信息打印方式
     * @参数：@param TAG
     * @参数：@param msg
     */
    public static void logD(String TAG, String msg) {
        if (isLogOn) {
            Log.d(TAG, msg);
        }
    }

    /**
     * 
     * @描述：ERROR级别的信息打印方式
     * @参数：@param TAG
     * @参数：@param msg
     */
    public static void logE(String TAG, String msg) {
        if (isLogOn) {
            Log.e(TAG, msg);
        }
    }
}
