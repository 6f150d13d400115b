/* Stand-in for Umeng social's Log: writes to android.util.Log while LOG is on. */
package com.umeng.socialize.utils;

public class Log {

    public static boolean LOG = false;

    public static void i(String tag, String msg) {
        if (LOG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            android.util.Log.e(tag, msg);
        }
    }
}
