/*
 * Base for content providers whose writes each run in one SQLite transaction. insert, update and
 * delete first fetch the helper on demand. Under the provider's lock they open the writable
 * database into mDb, call the subclass's *InTransaction method and commit. The subclass registers
 * changed Uris with addNotifyChangeUri during that call. Those Uris are announced through the
 * ContentResolver only after the transaction has ended and the lock is released.
 */
package com.zalneno.smw.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据库 ContentProvider 基类：insert/update/delete 在事务中调用子类的 *InTransaction 方法，
 * 事务提交后通知子类登记的 Uri 数据已变化
 */
public abstract class BaseContentProvider extends ContentProvider {

    protected SQLiteOpenHelper mOpenHelper;

    /** 事务中的可写数据库 */
    protected SQLiteDatabase mDb;

    /** 本次事务中数据有变化的 Uri */
    private final Set<Uri> mChangedUris = new HashSet<Uri>();

    protected abstract SQLiteOpenHelper getHelper();

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /** 取得数据库帮助类，成功返回 true */
    protected boolean checkDBHelperAvailable() {
        // The helper is fetched once and cached. If getHelper returns null, insert returns null
        // and update and delete return 0 without opening the database.
        if (mOpenHelper == null) {
            mOpenHelper = getHelper();
        }
        return mOpenHelper != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!checkDBHelperAvailable()) {
            return null;
        }
        Uri result;
        synchronized (this) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransaction();
            try {
                // If this throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back. notifyChange is not reached either, so any Uris registered so far stay in
                // the set until the next successful write announces them.
                result = insertInTransaction(uri, values);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        }
        // Runs after the lock is released, so observers hear only about committed data and other
        // writers are not held up by the notifications.
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!checkDBHelperAvailable()) {
            return 0;
        }
        int count;
        synchronized (this) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransaction();
            try {
                count = updateInTransaction(uri, values, selection, selectionArgs);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!checkDBHelperAvailable()) {
            return 0;
        }
        int count;
        synchronized (this) {
            mDb = mOpenHelper.getWritableDatabase();
            mDb.beginTransaction();
            try {
                count = deleteInTransaction(uri, selection, selectionArgs);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        }
        notifyChange();
        return count;
    }

    /** 登记数据有变化的 Uri，事务结束后通知 */
    protected void addNotifyChangeUri(Uri uri) {
        synchronized (mChangedUris) {
            mChangedUris.add(uri);
        }
    }

    private void notifyChange() {
        ArrayList<Uri> uris;
        synchronized (mChangedUris) {
            // Copying and clearing under the lock announces each Uri once per drain, even if it
            // was added several times or another write adds more in the meantime.
            uris = new ArrayList<Uri>(mChangedUris);
            mChangedUris.clear();
        }
        for (Uri uri : uris) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** 在原条件后追加 "column=?" */
    protected String appendWhereClause(String selection, String column) {
        if (TextUtils.isEmpty(selection)) {
            return column + "=?";
        }
        // The parentheses stop an OR in the original from swallowing the new test: "a=? OR b=?"
        // with column _id gives "(a=? OR b=?) AND _id=?".
        return "(" + selection + ") AND " + column + "=?";
    }

    /** 合并查询参数，原参数在前 */
    protected String[] updateArgs(String[] oldArgs, String[] newArgs) {
        // If either array is null or empty, the other array itself is returned. Otherwise the old
        // values come first, matching the order from appendWhereClause, e.g. {"x"} and {"5"} give
        // {"x","5"}.
        if (oldArgs == null || oldArgs.length == 0) {
            return newArgs;
        }
        if (newArgs == null || newArgs.length == 0) {
            return oldArgs;
        }
        String[] args = new String[oldArgs.length + newArgs.length];
        System.arraycopy(oldArgs, 0, args, 0, oldArgs.length);
        System.arraycopy(newArgs, 0, args, oldArgs.length, newArgs.length);
        return args;
    }
}
