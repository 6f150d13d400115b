/*
 * Builds and owns the area lookup database, a single table of area codes, names, types and parent
 * codes filled from a bundled SQL asset. Callers share one instance through getInstance.
 * SQLiteOpenHelper calls onCreate the first time the database file is opened; it creates the table
 * and then runs the asset script line by line.
 */
package com.zalneno.smw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AreaDBOpenHelper extends SQLiteOpenHelper{

    public static final String DATABASENAME = "goutong_area.db";
    private static final String TAG = AreaDBOpenHelper.class.getSimpleName();
    public static final String areatable = "area_table";
    private final Context context;


    private AreaDBOpenHelper(Context context){
        super(context, DATABASENAME, null, 1);
        // Keeps the application context so the shared instance does not hold on to the caller's
        // own context.
        this.context = context.getApplicationContext();
    }

    public static AreaDBOpenHelper mInstance = null;

    /**
     * Lazily creates the shared helper; later calls return it regardless of the context passed.
     */
    public static AreaDBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AreaDBOpenHelper(context);
        }
        return mInstance;
    }

    // 地区表name:area_code area_name area_type
    @Override
    public void onCreate(SQLiteDatabase db) {
        String area_table_sql = "CREATE TABLE IF NOT EXISTS " + areatable + " (id integer primary key autoincrement, " + "area_code INTEGER, "
                + "area_name varchar(15), " + "area_type INTEGER," + "parentcode INTEGER)";
        db.execSQL(area_table_sql);
        // 地区数据：assets/goutong_area.sql，每行一条插入语句
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("goutong_area.sql"), "UTF-8"));
            String line;
            // Blank lines are skipped; an IOException stops reading, and the rows inserted up to
            // that point remain.
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    db.execSQL(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("地区数据读取失败 " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // At version 1 there is no upgrade step; this only prints a message.
        System.out.println("数据库版本变化了");
    }
}
