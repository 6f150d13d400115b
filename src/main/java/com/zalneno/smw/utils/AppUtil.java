/*
 * Opens another app by package name, falling back to a VIEW intent on the download URL when no
 * launch intent exists.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开其他应用
 */
public class AppUtil {

    /**
     * 已安装时启动该应用，否则打开下载地址
     */
    public static void openApp(Context context, String packageName, String downloadUrl) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
