/*
 * Reads a region table through one lazily created instance that gets its database from the shared
 * AreaDBOpenHelper. Each query opens the database, copies Cursor rows into AreaModel objects or a
 * name string, then closes the cursor and the database. Lookups go by parent code for child
 * regions, by area code for one name, upward along parent codes for a full path, and by shared
 * parent code for sibling regions.
 */
package com.zalneno.smw.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.smw.db.AreaDBOpenHelper;
import com.zalneno.smw.model.AreaModel;

import java.util.ArrayList;
import java.util.List;

public class AreaTableDao {
	private AreaDBOpenHelper helper;
	private SQLiteDatabase db;
	private static AreaTableDao mdao;

	private AreaTableDao(Context context) {
		helper = AreaDBOpenHelper.getInstance(context);
		// The constructor stores itself in mdao, which is what getInstance returns after creating
		// it.
		mdao = this;
	}

	public static AreaTableDao getInstance(Context context) {
		if (mdao == null) {
			new AreaTableDao(context);
		}
		return mdao;
	}


	/*
	 * 根据上级区域代码parentcode查找下级行政等级区域，返回AreaModel类型的list数组，无结果时返回null。
	*/
	public List<AreaModel> queryAreaByParentcode(int parentcode){
		db = helper.getWritableDatabase();
		String sql = "select id, area_name,area_code,area_type,parentcode from area_table where parentcode =?  order by id asc";
		String selectionArgs[] = { String.valueOf(parentcode)};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<AreaModel> list = new ArrayList<AreaModel>();
		while (cursor.moveToNext()) {
			AreaModel m = new AreaModel();
			m.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
			m.setArea_code(cursor.getInt(cursor.getColumnIndex("area_code")));
			m.setArea_type(cursor.getInt(cursor.getColumnIndex("area_type")));
			m.setParentcode(cursor.getInt(cursor.getColumnIndex("parentcode")));
			list.add(m);
		}
		cursor.close();
		db.close();
		// An empty result becomes null rather than an empty list, so callers must check for null.
		if(list.size()<=0)
            list = null;
		return list;
	}

	/*
	 * 根据当前地址代码areacode，逐级向上查找，返回以逗号连接的各级地址名称
	* */
	public String queryAreaNameBycode(int areacode) {
		db = helper.getWritableDatabase();
		String result = "";
		AreaModel m = new AreaModel();
		m.setArea_code(areacode);
		// Seeding type 3 makes the loop run at least once. It then continues only while the row
		// just read has a type above 1.
		m.setArea_type(3);
		String selectionArgs[] = { String.valueOf(areacode) };
		String sql = "select * from area_table where area_code = ?";
		// Example: a type-3 row "C" whose parent is type-2 "B", whose parent is type-1 "A", gives
		// "C," then "B,C," then "A,B,C,", ending with a comma. A missing row stops the walk with
		// the partial path, so an unknown code gives "".
		while (m.getArea_type() > 1) {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (!cursor.moveToNext()) {
				cursor.close();
				break;
			}
			m = new AreaModel();
			m.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
			m.setArea_code(cursor.getInt(cursor.getColumnIndex("area_code")));
			m.setArea_type(cursor.getInt(cursor.getColumnIndex("area_type")));
			m.setParentcode(cursor.getInt(cursor.getColumnIndex("parentcode")));
			// The next query looks up the parent code of the row just read.
			selectionArgs = new String[] { String.valueOf(m.getParentcode()) };
			result = m.getArea_name()+","+result;
			cursor.close();
		}
		db.close();
		return result;
	}

	/*
	* 根据当前地址代码areacode，返回当前地址名称
	* */
	public String querySingleAreaNameBycode(int areacode) {
		db = helper.getWritableDatabase();
		String result = "";
		AreaModel m = new AreaModel();
		String selectionArgs[] = { String.valueOf(areacode) };
		String sql = "select * from area_table where area_code = ?";
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Only the first matching row is used, and no match leaves the empty string.
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("area_name"));
		}
		cursor.close();
		db.close();
		return result;
	}

	public List<AreaModel> queryAreaListByareacode(int areacode){
		db = helper.getWritableDatabase();
		// Returns every row sharing the given area's parent code, that area included. It returns
		// null when the code is unknown.
		String sql = "select * from area_table where parentcode in (select parentcode from area_table where area_code =?)  order by id asc";
		String selectionArgs[] = { String.valueOf(areacode)};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<AreaModel> list = new ArrayList<AreaModel>();
		while (cursor.moveToNext()) {
			AreaModel m = new AreaModel();
			m.setArea_name(cursor.getString(cursor.getColumnIndex("area_name")));
			m.setArea_code(cursor.getInt(cursor.getColumnIndex("area_code")));
			m.setArea_type(cursor.getInt(cursor.getColumnIndex("area_type")));
			m.setParentcode(cursor.getInt(cursor.getColumnIndex("parentcode")));
			list.add(m);
		}
		cursor.close();
		db.close();
		if(list.size()<=0)
			list = null;

		return list;
	}



}
