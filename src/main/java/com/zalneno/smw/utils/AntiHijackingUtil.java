/*
 * Reports whether this app is in the foreground by asking the application object, whose class must
 * be AppContext or the cast throws ClassCastException.
 */
package com.zalneno.smw.utils;

import android.content.Context;

import com.zalneno.smw.app.AppContext;

/**
 * 防界面劫持：检查本应用是否在前台
 */
public class AntiHijackingUtil {

    public static boolean checkActivity(Context context) {
        return ((AppContext) context.getApplicationContext()).isAppOnForeground();
    }
}
