/*
 * Two callback shapes for asynchronous database queries: one receives the raw Cursor, the other an
 * untyped List.
 */
package com.zalneno.smw.dbadapter;

import android.database.Cursor;

import java.util.List;

/**
 * 数据库异步查询回调函数
 */
public interface DatabaseCallback {

	public interface CursorQueryerCallBack {
		/**
		 * 查询完毕
		 * 
		 * @param cursor
		 *            查询结果
		 */
		public void onQueryComplete(Cursor cursor);
	};

	public interface ListQueryerCallBack {
		public void onQueryComplete(List list);
	};

}
