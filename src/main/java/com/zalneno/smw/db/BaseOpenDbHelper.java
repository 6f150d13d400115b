/*
 * Base for SQLite helpers whose subclasses supply table creation and a four-step migration for
 * each schema version. onCreate delegates to createTables. onUpgrade walks each version from
 * oldVersion+1 to newVersion, calling backupOldData, updateDatabase, copyOldData and deleteOldData
 * in that order for each one. attachDatabase and detachDatabase let a migration open another
 * database file under an alias, and the alias is remembered so detach can find it.
 */
package com.zalneno.smw.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseOpenDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "BaseOpenDbHelper";
    protected Context mContext;
    /**
     * Maps a database name to the alias it was attached under; an entry is added on a successful
     * attach and removed on a successful detach.
     */
    private final Map<String, String> mAttachedAliases = new HashMap<>();

    public BaseOpenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context.getApplicationContext(), name, factory, version);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from 2 to 5 runs the four steps for version 3, then 4, then 5, so each
        // subclass hook handles one version number at a time.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            backupOldData(db, i);
            updateDatabase(db, i);
            copyOldData(db, i);
            deleteOldData(db, i);
        }
    }

    protected boolean attachDatabase(SQLiteDatabase db, String dbName, String dbAsName) {
        boolean isAttached = false;
        if (db != null && !TextUtils.isEmpty(dbName) && !TextUtils.isEmpty(dbAsName)) {
            try {
                // The file path comes from FileUtil.getDatabasePath and is quoted, while the alias
                // is placed unquoted, so it must be a plain SQL identifier.
                String sql = "ATTACH DATABASE '" + FileUtil.getDatabasePath(mContext, dbName) + "' AS " + dbAsName + ";";
                db.execSQL(sql);
                mAttachedAliases.put(dbName, dbAsName);
                isAttached = true;
            } catch (SQLException e) {
                Log.w(TAG, "Attach database failed.");
            }
        } else {
            Log.w(TAG, "Attach database failed.");
        }
        return isAttached;
    }

    protected boolean detachDatabase(SQLiteDatabase db, String dbName) {
        boolean isDettached = false;
        if (db != null && !TextUtils.isEmpty(dbName)) {
            try {
                // Falls back to dbName as the alias when no alias was recorded for it, such as a
                // database attached under its own name.
                String alias = mAttachedAliases.containsKey(dbName) ? mAttachedAliases.get(dbName) : dbName;
                String sql = "DETACH DATABASE " + alias + ";";
                db.execSQL(sql);
                mAttachedAliases.remove(dbName);
                isDettached = true;
            } catch (SQLException e) {
                Log.w(TAG, "Attach database failed.");
            }
        } else {
            Log.w(TAG, "Detach database failed.");
        }
        return isDettached;
    }

    protected abstract void createTables(SQLiteDatabase db);

    protected abstract void backupOldData(SQLiteDatabase db, int dbVerNumber);

    protected abstract void updateDatabase(SQLiteDatabase db, int dbVerNumber);

    protected abstract void copyOldData(SQLiteDatabase db, int dbVerNumber);

    protected abstract void deleteOldData(SQLiteDatabase db, int dbVerNumber);
}
