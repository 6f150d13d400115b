/*
 * Looks up resource ids by name and type in a fixed package rather than the caller's own package.
 * Each lookup runs on a short-lived instance from getResofR, which uses the application context
 * saved by init when it is given null. A lookup returns 0 for a null name, for a name with no
 * match, or when no context is available, for example when null is passed before init.
 */
package com.zalneno.smw.utils;

import android.content.Context;

/**
 * 按名称查找资源 id（R 类所在的包），找不到时返回 0
 */
public class ResUtil {

    /** R 类所在的包 */
    private static final String R_PACKAGE = "com.zalneno.mobile.dfhfz1";

    private static Context sContext;

    private Context mContext;

    private ResUtil(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        // Keeping the application context means the static field never holds on to the Activity
        // that called init.
        sContext = context.getApplicationContext();
    }

    /** init 时保存的应用上下文 */
    public static Context getContext() {
        return sContext;
    }

    /**
     * @param context 可以为 null，此时使用 init 保存的上下文
     */
    public static ResUtil getResofR(Context context) {
        return new ResUtil(context != null ? context : sContext);
    }

    private int getIdentifier(String name, String type) {
        if (name == null || mContext == null) {
            return 0;
        }
        // Resources.getIdentifier itself returns 0 when no resource of that type and name exists.
        return mContext.getResources().getIdentifier(name, type, R_PACKAGE);
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getColor(String name) {
        return getIdentifier(name, "color");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public int getDimen(String name) {
        return getIdentifier(name, "dimen");
    }

    public int getString(String name) {
        return getIdentifier(name, "string");
    }

    public int getRaw(String name) {
        return getIdentifier(name, "raw");
    }
}
