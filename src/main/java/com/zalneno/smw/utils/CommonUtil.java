/*
 * A collection of static helpers for unit conversion, package and device info, password strength,
 * Uri-to-path resolution, input checks, emoji filtering and view lookup by tag. Most take a
 * Context only to reach system services or resources; getSdkVersion and getCourseDrawable do not
 * use theirs. Path resolution goes from getPath into getDataColumn, which reads the _data column
 * through the ContentResolver. isNetworkAvailable depends on the application object being an
 * AppContext.
 */
package com.zalneno.smw.utils;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;

import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5 = 28. For negative values the cast truncates toward zero, so
        // -10dp gives -27.5 + 0.5 = -27.
        return (int) (dpValue * scale + 0.5f);
    }

    /** px 转 dp */
    public static float px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Not rounded: 28px at density 2.75 comes back as about 10.18dp, so converting to px and
        // back does not give the exact original.
        return pxValue / scale;
    }

    /** 应用版本名 */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null, so callers can concatenate the result directly.
            return "";
        }
    }

    /** 屏幕宽度（px） */
    public static int getWindowWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    /** 设备标识：IMEI，取不到时用 ANDROID_ID */
    public static String getDeviceID(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws SecurityException; it can also return
            // null on devices without telephony, and both cases fall through to ANDROID_ID.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Ends as an empty string, never null, when neither source gives a value.
        return deviceId == null ? "" : deviceId;
    }

    /** 系统版本 */
    public static String getSdkVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** 渠道号（清单 meta-data UMENG_CHANNEL） */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is read as a plain Object and converted with toString, so a channel
            // written as a number in the manifest still comes back as text.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 前台任务的包名 */
    public static String getPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningTasks returns only the caller's own tasks, so the
        // result may be this app rather than whatever is actually in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    /** 密码强度：数字、字母、其他字符各算一类，1 弱 2 中 3 强 */
    public static int getPwdStrength(String password) {
        // Each class counts at most once, whatever its number of characters: "abc123" gives 2,
        // "a1!" gives 3, and both null and "" give 0. Letters outside ASCII, such as Chinese
        // characters, count as other, while Character.isDigit also accepts non-ASCII digits.
        if (password == null) {
            return 0;
        }
        int digit = 0, letter = 0, other = 0;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = 1;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = 1;
            } else {
                other = 1;
            }
        }
        return digit + letter + other;
    }

    /** 由 Uri（含 4.4 以后的文档 Uri）得到文件路径 */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris from the system picker carry the file identity in their document id, which
        // is parsed per provider below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Expects an id of the form volume:relative-path, and always builds the path under
                // the primary external storage whatever volume the id names.
                String[] split = docId.split(":");
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" prefix carries an absolute path, which is returned without the prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads Uri; a non-numeric id
                    // throws NumberFormatException and falls through to querying the original Uri
                    // at the end.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // 非数字 id，按原 Uri 查询
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // The id has the form type:rowid; images are the default table, video and audio
                // switch it, and the row id is bound to the _id=? selection.
                String[] split = docId.split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Reached for content Uris that are not documents, for document authorities not handled
        // above, and for non-numeric download ids.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // _data column; no rows or a null cursor give null instead.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 手机号码 */
    public static boolean isMobileNO(String mobile) {
        // Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more, so numbers starting
        // with 10, 11 or 12 fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNetworkAvailable(Context context) {
        return ((AppContext) context.getApplicationContext()).getNetworkAvailable();
    }

    /** 含有非空白字符 */
    public static boolean isNotBlank(CharSequence text) {
        // trim removes every character at or below a space, so "   " and "\t\n" both give false.
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean isNotNull(String text) {
        // Also rejects the literal text null in any case, even with padding, so " NULL " is false.
        return text != null && text.trim().length() > 0 && !"null".equalsIgnoreCase(text.trim());
    }

    /** 去掉表情符号（基本平面以外的字符及符号区字符） */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Works one UTF-16 unit at a time: both halves of every surrogate pair are dropped,
            // which removes all supplementary-plane characters, including rare CJK ideographs
            // stored there, along with the 0x2600–0x27BF block, the variation selector 0xFE0F and
            // the zero-width joiner 0x200D.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 允许 null 的相等比较 */
    public static boolean equals(Object a, Object b) {
        // Two nulls count as equal; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /** 子视图，非 ViewGroup 返回 null */
    public static View[] getChildren(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        // A snapshot of the current children; views added or removed afterwards are not reflected.
        View[] children = new View[group.getChildCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = group.getChildAt(i);
        }
        return children;
    }

    /** 按 tag 查找视图 */
    public static View findViewByTag(View[] children, Object tag) {
        if (children != null) {
            for (View child : children) {
                // Tags are compared with the null-tolerant equals above, so a null tag matches the
                // first child whose tag is null; the first match wins.
                if (child != null && equals(child.getTag(), tag)) {
                    return child;
                }
            }
        }
        return null;
    }

    /** 轮播图加载中的占位图 */
    public static Drawable getCourseDrawable(Context context) {
        // An opaque light gray; the context argument is not used.
        return new ColorDrawable(Color.rgb(0xEE, 0xEE, 0xEE));
    }

    /** 应用图标，用作默认分享图片 */
    public static Bitmap createAppIcon(Context context) {
        // decodeResource returns null when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(context.getResources(),
                ResUtil.getResofR(context).getDrawable(AppConfig.localAppIcon));
    }
}
