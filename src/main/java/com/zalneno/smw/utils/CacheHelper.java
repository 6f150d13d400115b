/*
 * Holds one string stored through SpUtils under a fixed key. It is read once at construction;
 * setValue changes only the in-memory copy, save writes it back, and regetValue rereads storage,
 * dropping any unsaved change.
 */
package com.zalneno.smw.utils;

import android.content.Context;

/**
 * 按键缓存的字符串：setValue 只改内存，save 才写入存储
 */
public class CacheHelper {

    private Context mContext;
    private String mKey;
    private String mValue;

    public CacheHelper(Context context, String key) {
        mContext = context;
        mKey = key;
        mValue = SpUtils.getStringToSp(context, key);
    }

    /** 当前值，不为 null */
    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        // A null argument is stored as an empty string, so a later save never writes null from
        // here.
        mValue = value == null ? "" : value;
    }

    /** 写入存储 */
    public void save() {
        SpUtils.putValueToSp(mContext, mKey, mValue);
    }

    /** 重新读取存储中的值 */
    public String regetValue() {
        // Overwrites any value set with setValue but not yet saved.
        mValue = SpUtils.getStringToSp(mContext, mKey);
        return mValue;
    }
}
