package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneno.smw.utils.ServerDateFormat;

/**
 * BaseDbAdapter 为各个具体表操作组件的基类
 * 
 */
public class BaseDbAdapter {
	protected static final String DEFAULT_BELONG_TO = "default";

	protected DataAdapter mDataAdapter = new DataAdapter();
	protected Context mContext;
	protected ContentResolver mResolver;
	protected ServerDateFormat mDateFormat = new ServerDateFormat();

	/**
	 * Unlike the account adapter, no user filter is applied. mResolver must be set before this is
	 * called.
	 */
	protected Cursor defaultQuery(Uri uri) {

		Cursor cursor = null;

		if (uri != null) {
			cursor = mResolver.query(uri, null, null, null, null);
		}
		return cursor;
	}

	static class DataAdapter {
		protected enum DataType {
			DT_STRING, DT_LONG, DT_INT, DT_FLOAT,
		};

		/**
		 * Return the value for the given key.
		 * 
		 * @param cursor
		 *            the cursor to extract the value from.
		 * @param columnName
		 *            the key to retrieve the value.
		 * @param type
		 *            the data type.
		 * @return The value for the given key. If the column is not found,
		 *         returns 0 for Integer/Long/Float type, returns null for
		 *         String type.
		 */
		protected Object getValueFromCursor(Cursor cursor, String columnName, DataType type) {
			// A missing column yields a boxed 0 of the requested numeric type (Integer, Long or
			// Float) and null for strings.
			Object result = null;

			int index = cursor.getColumnIndex(columnName);
			if (-1 != index) {
				switch (type) {
				case DT_STRING:
					result = cursor.getString(index);
					break;

				case DT_INT:
					result = cursor.getInt(index);
					break;

				case DT_LONG:
					result = cursor.getLong(index);
					break;

				case DT_FLOAT:
					result = cursor.getFloat(index);
					break;
				}
			} else {
				switch (type) {
				case DT_STRING:
					break;

				case DT_INT:
					result = 0;
					break;

				case DT_LONG:
					result = (long) 0;
					break;

				case DT_FLOAT:
					result = (float) 0;
					break;
				}
			}
			return result;
		}

		/**
		 * Null and empty strings are skipped, so an empty value never overwrites a column on
		 * update.
		 */
		protected void putStringToValues(ContentValues values, String colName, String value) {
			if ((null != value) && (!TextUtils.isEmpty(value))) {
				values.put(colName, value);
			}
		}

	}
	
	/**
	 * 数据库中以整数表示的布尔值
	 */
	public interface DatabaseBool {
		int TRUE = 1;
		int FALSE = 0;
	}
}
