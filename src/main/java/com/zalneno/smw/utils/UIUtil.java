/*
 * Small view helpers: dp conversion delegated to CommonUtil, hiding or toggling the soft keyboard,
 * and a time-based guard against repeated taps. The guard keeps one static timestamp shared by all
 * callers, so a tap on one button within 500 ms of a tap on another also counts as fast.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面工具
 */
public class UIUtil {

    /** 两次点击的最短间隔（毫秒） */
    private static final long CLICK_INTERVAL = 500;

    private static long lastClickTime;

    public static int dip2px(Context context, float dpValue) {
        return CommonUtil.dip2px(context, dpValue);
    }

    /** 隐藏软键盘 */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The keyboard is hidden for the window that owns the given view. A null view makes
            // this a no-op.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 切换软键盘的显示状态 */
    public static void showOrHideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 是否为快速重复点击 */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Taps at 1000 and 1300 ms give 300 < 500, so the second is fast. The timestamp updates
        // even on a fast tap, so steady rapid tapping keeps being rejected.
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
