/*
 * Keeps the city table in step with incoming data through a content resolver. getInstance hands
 * out one shared adapter bound to the application context. iUCityList reads the stored rows, turns
 * each incoming CityListModel into an update when its city code is already stored and an insert
 * otherwise, and applies them all as one batch. The search and list methods query the table URI
 * with a path suffix, map rows to CityListModel objects and close the cursor before returning.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zalneno.smw.db.dbtable.DBTableCityList;
import com.zalneno.smw.model.CityListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市信息数据库适配器
 * 
 * @see BaseDbAdapter
 */
public class CityListDbAdapter extends BaseDbAdapter {
	private static final String TAG = "CityListDbAdapter";

	// 消息发送接收类型
	public static interface SendReceiveType {
		int SEND = 0; // 消息发送
		int RECEIVE = 1; // 消息接收
	}

	/**
	 * Single shared instance, created lazily inside the synchronized getInstance.
	 */
	private static CityListDbAdapter sInstance = null;

	/**
	 * Get the static database adapter instance.
	 * 
	 * @param context
	 *            The context
	 * @return The adapter instance
	 */
	public synchronized static CityListDbAdapter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CityListDbAdapter();
		}
		// Rebinds on every call, so the context and resolver always come from the latest caller,
		// held as the application context rather than the caller's own context.
		sInstance.mContext = context.getApplicationContext();
		sInstance.mResolver = sInstance.mContext.getContentResolver();
		return sInstance;
	}

	// 清空所有数据
	public void DeleteAllCity() {
		// Null selection and arguments ask the provider to delete every row at the table URI.
		mResolver.delete(DBTableCityList.URI_TABLE_CITYS, null, null);
	}

	// 已存在的城市生成更新操作，其余生成插入操作
	private List<ContentProviderOperation> UpdateOperations(List<String> exist_Code,
			List<CityListModel> citylist) {
		List<ContentProviderOperation> ops = null;
		// Null input yields null rather than an empty list; iUCityList never passes null because
		// it returns early.
		if(citylist == null){
			return null;
		}
		ops = new ArrayList<ContentProviderOperation>();
		Uri uri = DBTableCityList.URI_TABLE_CITYS;
		for (CityListModel entity : citylist) {
			ContentProviderOperation cp = null;
			ContentValues values = null;
			values = convertToValues(entity);
			// A code found in exist_Code becomes an update on the table URI with the code
			// appended, and that code is then removed. A second entry with the same code therefore
			// becomes an insert: stored [A] with input [A, B, A] gives update A, insert B, insert
			// A.
			if (exist_Code != null
					&& exist_Code.contains(entity.getCityCode())) {
				cp = ContentProviderOperation.newUpdate(Uri.withAppendedPath(DBTableCityList.URI_TABLE_CITYS, entity.getCityCode()))
								.withValues(values).build();
				exist_Code.remove(entity.getCityCode());
			} else {
				cp = ContentProviderOperation.newInsert(uri)
						.withValues(values)
						.build();
			}
			ops.add(cp);
		}
		return ops;
	}

	/**
	 * 
	 * @param citylist
	 *       做城市列表数据更新或者插入数据操作
	 */
	public void iUCityList(List<CityListModel> citylist) {
		// Null or empty input returns at once, so no empty batch is sent.
		if (citylist == null || citylist.size() == 0) {
			return;
		}
		// getCityList returns null for an empty table, which leaves existkeys empty so every city
		// becomes an insert.
		List<CityListModel> existcitylist = getCityList();
		List<String> existkeys = new ArrayList<String>();
		if (existcitylist != null) {
			for (CityListModel entity : existcitylist) {
				existkeys.add(entity.getCityCode());
			}
		}
		List<ContentProviderOperation> ops = UpdateOperations(existkeys,citylist);
		try {
			// All operations go in one applyBatch call; the cast holds because UpdateOperations
			// builds an ArrayList. Failures are only logged, so the caller gets no signal.
			mResolver.applyBatch("com.zalneno.mobile.dfhfz1.database.accounts", (ArrayList<ContentProviderOperation>) ops);
		} catch (RemoteException e) {
			Log.w(TAG, "Refresh friend's information failed: " + e);
		} catch (OperationApplicationException e) {
			Log.w(TAG, "Refresh friend's information failed: " + e);
		}
	}

	// 通过城市名称查找记录
	public CityListModel searchSingleCity(String key) {
		Uri uri = Uri.withAppendedPath(DBTableCityList.URI_TABLE_CITYS, key);
		Cursor cursor = defaultQuery(uri);
		CityListModel entity;
		// Only the first row is mapped; a null or empty cursor yields null, and the cursor is
		// closed on both paths.
		if (cursor != null && cursor.moveToFirst()) {
			entity = convertToCity(cursor);
		} else {
			entity = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return entity;
	}
	
	// 通过cityCode查找记录
	public CityListModel searchSingleCityByCode(String key) {
		// Same lookup as searchSingleCity but under the code/ segment, so key 123 queries the
		// table URI plus code/123.
		Uri uri = Uri.withAppendedPath(DBTableCityList.URI_TABLE_CITYS, "code/"+key);
		Cursor cursor = defaultQuery(uri);
		CityListModel entity;
		if (cursor != null && cursor.moveToFirst()) {
			entity = convertToCity(cursor);
		} else {
			entity = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return entity;
	}
	
	// 查找数据库所有记录
	public List<CityListModel> getCityList() {
		List<CityListModel> list = null;
		// The list suffix selects the whole table; the result is null, not an empty list, when the
		// cursor is null or has no rows.
		Uri uri = Uri.withAppendedPath(DBTableCityList.URI_TABLE_CITYS, "list");
		Cursor cursor = defaultQuery(uri);
		if (cursor != null) {
			// moveToFirst must come first because convertToCityList reads the current row before
			// advancing.
			if (cursor.moveToFirst()) {
				list = convertToCityList(cursor);
			}
			cursor.close();
		}
		return list;
	}

	// 将当前对象转成ContentValues
	private ContentValues convertToValues(CityListModel citymodel) {
		// Keys here must match the columns read in convertToCity; level is boxed and put directly,
		// the strings go through mDataAdapter.
		ContentValues values = new ContentValues();
		mDataAdapter.putStringToValues(values, "city_code",
				citymodel.getCityCode());
		mDataAdapter.putStringToValues(values, "city_name",
				citymodel.getCityName());
		mDataAdapter.putStringToValues(values, "app_id",
				citymodel.getAppID());
		mDataAdapter.putStringToValues(values, "app_key",
				citymodel.getAppKey());
		mDataAdapter.putStringToValues(values, "city_name_key",
				citymodel.getCityNameKey());
		mDataAdapter.putStringToValues(values, "service_tel",
				citymodel.getServiceTel());
		mDataAdapter.putStringToValues(values, "open_state",
				citymodel.getOpenState());
		values.put("level", Integer.valueOf(citymodel.getLevel()));
		return values;
	}

	// 将cursor转成实体
	private CityListModel convertToCity(Cursor cursor) {
		// Reads only the row the cursor points at, so callers must position it first.
		if (null == cursor) {
			Log.e(TAG, "cursor is null in convertToCityList");
			return null;
		}
		CityListModel entity = new CityListModel();
		entity.setCityCode((String) mDataAdapter.getValueFromCursor(cursor,
				"city_code", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		entity.setCityName((String) mDataAdapter.getValueFromCursor(cursor,
				"city_name", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		entity.setAppID((String) mDataAdapter.getValueFromCursor(cursor,
				"app_id", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		entity.setAppKey((String) mDataAdapter.getValueFromCursor(cursor,
				"app_key", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		entity.setCityNameKey((String) mDataAdapter.getValueFromCursor(cursor,
				"city_name_key", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		// Read as DT_INT, cast to Integer, then unboxed into the int level.
		entity.setLevel((Integer) mDataAdapter.getValueFromCursor(cursor,
				"level", BaseDbAdapter.DataAdapter.DataType.DT_INT));
		entity.setServiceTel((String) mDataAdapter.getValueFromCursor(cursor,
				"service_tel", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		entity.setOpenState((String) mDataAdapter.getValueFromCursor(cursor,
				"open_state", BaseDbAdapter.DataAdapter.DataType.DT_STRING));
		return entity;
	}

	// 将cursor转成实体列表
	private List<CityListModel> convertToCityList(Cursor cursor) {
		// convertToCity returns null only for a null cursor, so every row reached here is kept.
		ArrayList<CityListModel> list = new ArrayList<CityListModel>();
		if (cursor != null) {
			do {
				CityListModel entity = convertToCity(cursor);
				if (entity != null)
					list.add(entity);
			} while (cursor.moveToNext());
		}
		return list;
	}

}
