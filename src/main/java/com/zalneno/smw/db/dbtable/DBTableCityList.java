/*
 * Holds the city list table name, its content URI and its column keys as constants. Any class that
 * implements this interface also gets the _id and _count names from BaseColumns and AUTHORITY_URI
 * from GlobalDatabaseURI. The URI is built by appending TABLE_NAME to AUTHORITY_URI.
 */
package com.zalneno.smw.db.dbtable;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DBTableCityList extends BaseColumns, GlobalDatabaseURI{
	/**
	 * 可供访问的表名
	 */
	String TABLE_NAME ="citylist";
	/**
	 * 可供访问的URI
	 */
	Uri URI_TABLE_CITYS = Uri.withAppendedPath(AUTHORITY_URI,TABLE_NAME);
	/**
	 * 城市代码
	 */
	String CITY_CODE = "city_code";
	/**
	 * 城市名称
	 */
	String CITY_NAME = "city_name";
	/**
	 * 城市名称检索key值
	 */
	String CITY_NAME_KEY = "city_name_key";
	/**
	 * 城市级别
	 */
	String LEVEL = "level";
	/**
	 * 开通状态
	 */
	String OPEN_STATE = "open_state";
	/**
	 * app id
	 */
	String APP_ID = "app_id";
	/**
	 * app key
	 */
	String APP_KEY = "app_key";
	/**
	 * 当地的服务热线
	 */
	String SERVICE_TEL = "service_tel";
}
