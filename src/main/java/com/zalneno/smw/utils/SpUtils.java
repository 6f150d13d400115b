/*
 * Reads and writes typed values in one private preferences file. After init, the saved application
 * context is always used and the context passed to each call is ignored. Writes pick the typed put
 * from the value's runtime class and commit at once. Reads fall back to "" for text, 0 for int and
 * long, or the caller's default.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具
 */
public class SpUtils {

    /** 偏好文件名 */
    private static final String SP_NAME = "VOICE_INFORMATION_SP_KEY";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences getSp(Context context) {
        // Before init, the caller's context is the only one available.
        Context ctx = sContext != null ? sContext : context;
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** 按值的实际类型保存 */
    public static void putValueToSp(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double or a custom object, is stored as its toString text. A
            // null value is handed to putString as null.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }

    /** 不存在时返回 "" */
    public static String getStringToSp(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static boolean getBooleanToSp(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static int getIntToSp(Context context, String key) {
        return getIntToSp(context, key, 0);
    }

    public static int getIntToSp(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static long getLongToSp(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
