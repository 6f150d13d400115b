/*
 * Reads and writes account rows, messages and message threads through a ContentResolver, choosing
 * each operation with a content URI plus a path suffix such as "active", "thread_key/<peer>" or
 * "list/<offset>/<limit>". One shared instance comes from getInstance, which must first receive a
 * non-null Context so the resolver is set. Message and thread queries go through defaultQuery,
 * which limits them to the active account's user id, so they return nothing while no account is
 * active. Accounts map to UserModel through setValues and parseToModel, with four fields passed
 * through Algorithm3DES. Messages map through convertMessageToValues and convertToMessage, and the
 * peer of message types "1", "3" and "4" is rewritten before it is used as a key.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.db.dbtable.DBTableMessageThreads;
import com.zalneno.smw.db.dbtable.DBTableMessages;
import com.zalneno.smw.db.dbtable.DBTableUserInfo;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.utils.Algorithm3DES;

import java.util.ArrayList;
import java.util.List;

/**
 * AccountsDbAdapter 为账户表和消息表的增、删、改、查
 * 
 */

public class AccountsDbAdapter {

	private static final String TAG = "AccountsDbAdapter";

	/**
	 * Every account read and write uses this URI, and getActiveAccount appends "active" to it.
	 */
	private Uri mAccountsUri = DBTableUserInfo.URI_TABLE_ACCOUNTS;
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still share
	 * one adapter.
	 */
	private static AccountsDbAdapter sInstance;

	/**
	 * Null until getInstance is given a non-null Context, and replaced on each such call.
	 */
	private ContentResolver mContentResolver;

	private AccountsDbAdapter() {

	}

	/**
	 * Returns a cursor restricted to rows whose userId column equals the active account's id,
	 * escaped with sqlEscapeString. Returns null when uri is null, no account is active, or the
	 * active id is null or empty. Each call first queries the accounts table through
	 * getActiveAccount, and callers must close any non-null cursor.
	 */
	protected Cursor defaultQuery(Uri uri) {
		String selcetion = null;
		Cursor cursor = null;

		if (uri != null) {
			String userId = "";
			UserModel user = getActiveAccount();
			if (user != null) {
				userId = user.getmUserid();
			}
			if (userId != null && userId.length() > 0) {
				selcetion = "userId=" + DatabaseUtils.sqlEscapeString(userId);
				cursor = mContentResolver.query(uri, null, selcetion, null, null);

			}
		}
		return cursor;
	}

	/**
	 * Each call with a non-null context rebinds the resolver from the application context, so no
	 * shorter-lived context is held. A null context keeps the previous resolver, possibly null,
	 * and only logs an error.
	 */
	public static synchronized AccountsDbAdapter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AccountsDbAdapter();
		}
		if (context != null) {
			sInstance.mContentResolver = context.getApplicationContext().getContentResolver();
		} else {
			Log.e(TAG, "profile db adapter context is null.");
		}
		return sInstance;
	}

	/**
	 * 根据用户id查找用户信息
	 * 
	 * @param userId
	 * @return
	 */
	private UserModel getUserInfoByUserId(String userId) {
		// Returns the first row matching userid, or null when there is no match, no resolver, or
		// the query throws; exceptions are logged and not rethrown.
		UserModel user = null;
		Cursor cursor = null;
		String selection = "userid =? ";
		String[] selectionArgs = { userId };
		if (mContentResolver != null) {
			try {
				cursor = mContentResolver.query(mAccountsUri, null, selection, selectionArgs, null);
				if (cursor != null && cursor.moveToFirst()) {
					user = parseToModel(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "An error occured while executing" + " method getProfileByUserId: ", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return user;
	}

	/**
	 * 插入、更新Profile
	 * 
	 * @param context
	 * @param user
	 */
	public void insertOrUpdateProfile(Context context, UserModel user) {
		if (user == null) {
			throw new IllegalArgumentException("Method insertOrUpdateProfile: "
					+ "ProfileModel is null");
		}

		// 将数据库中已激活的用户设置为非激活状态
		setAllProfileNoActive();
		// 将当前要插入数据库的用户设置为激活状态
		user.setmIsActive(true);

		// The two steps above run first: every row gets isactive 0 and the model is flagged
		// active, so setValues writes isactive 1 on either branch. The given user ends up as the
		// one active account. Existence is decided by userid, and a null lookup result leads to an
		// insert.
		UserModel userTmp = getUserInfoByUserId(user.getmUserid());
		if (userTmp != null) {
			updateProfile(user);
		} else {
			insertProfile(user);
		}
	}

	/**
	 * 设置用户指定用户为激活或非激活状态
	 * 
	 * @param userid
	 * @param active
	 * @return
	 */
	public boolean setUserActiveStatus(String userid, boolean active) {
		// True only when at least one row with this userid was updated; a null resolver gives
		// false. Other rows' isactive values are left as they are.
		boolean result = false;
		// A null or empty id throws instead of returning false.
		if (TextUtils.isEmpty(userid)) {
			throw new IllegalArgumentException("No user status will be updated.");
		}
		String selection = "userid =? ";
		String[] selectionArgs = { userid };
		ContentValues values = new ContentValues();
		values.put("isactive", (active ? 1 : 0));
		int rowId = 0;
		if (mContentResolver != null) {
			rowId = mContentResolver.update(mAccountsUri, values, selection, selectionArgs);
		}
		result = (rowId > 0 ? true : false);

		return result;
	}

	private void insertProfile(UserModel user) {
		if (user == null) {
			throw new IllegalArgumentException("Method insertProfile: " + "ProfileModel is null");
		}
		if (mContentResolver != null) {
			mContentResolver.insert(mAccountsUri, setValues(user));
		}
	}

	/**
	 * Overwrites every column produced by setValues on the row matching the user's id and returns
	 * the row count, which is 0 when the resolver is null.
	 */
	private int updateProfile(UserModel user) {
		int result = 0;
		if (user == null) {
			throw new IllegalArgumentException("Method updateProfile:"
					+ "ProfileModel is null");
		}
		String selection = "userid =? ";
		String[] selectionArgs = { user.getmUserid() };

		if (mContentResolver != null) {
			result = mContentResolver.update(mAccountsUri, setValues(user), selection,
					selectionArgs);
		}

		return result;
	}

	/**
	 * A null selection makes the update apply to every account row; the return value is the number
	 * of rows changed.
	 */
	private int setAllProfileNoActive() {
		int result = 0;
		ContentValues values = new ContentValues();
		values.put("isactive", 0);
		if (mContentResolver != null) {
			result = mContentResolver.update(mAccountsUri, values, null, null);
		}
		return result;
	}

	/**
	 * 获取数据库中所有用户信息
	 * 
	 * @return
	 */
	public List<UserModel> queryProfileList() {
		// Stays null instead of becoming an empty list when there are no rows or the query fails,
		// so callers must check for null.
		List<UserModel> profileList = null;
		Cursor cursor = null;

		if (mContentResolver != null) {
			try {
				cursor = mContentResolver.query(mAccountsUri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					profileList = new ArrayList<UserModel>();
					while (!cursor.isAfterLast()) {
						profileList.add(parseToModel(cursor));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "An error occured while executing" + " queryProfileList", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return profileList;
	}

	/**
	 * 获取当前激活用户
	 * 
	 * @return
	 */
	public UserModel getActiveAccount() {
		UserModel user = null;
		Cursor cursor = null;
		if (mContentResolver != null) {
			try {
				// No selection is passed, so the provider chooses the rows for the "active" path;
				// only the first returned row is used.
				Uri uri = Uri.withAppendedPath(mAccountsUri, "active");
				cursor = mContentResolver.query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					user = parseToModel(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "An error occurred whild"
						+ "executing method getActiveProfile", e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return user;
	}

	/**
	 * 封装实体类数据
	 * 
	 * @param user
	 * @return
	 */
	private ContentValues setValues(UserModel user) {
		// urneapw, idcardcode, mobilenum and name go through Algorithm3DES.encryptMode here, and
		// parseToModel reverses them with decryptMode, so the two methods must change together.
		// Returns null for a null user.
		ContentValues values = null;
		if (user == null) {
			Log.w(TAG, "Method setValues: " + "ProfileModel is null");
		} else {
			values = new ContentValues();

			values.put("urneapw", Algorithm3DES.encryptMode(user.getmUrneapw()));
			values.put("usersource", user.getmUserSource());
			values.put("birthday", user.getmBirthday());
			values.put("email", user.getmEmail());
			values.put("emailisbound", user.getmEmailisbound());
			values.put("headphotourl", user.getmHeaderPhotoUrl());
			values.put("idcardcode", Algorithm3DES.encryptMode(user.getmIdCardCode()));
			values.put("isfirstlogin", user.getmIsfirstlogin());
			values.put("level", user.getmLevel());
			values.put("login", user.getmLogin());
			values.put("mobileisbound", user.getmMobilesBound());
			values.put("mobilenum", Algorithm3DES.encryptMode(user.getmMobileNum()));
			values.put("nickname", user.getmNickname());
			values.put("sex", user.getmSex());
			values.put("siteid", user.getmSiteId());
			values.put("userid", user.getmUserid());
			values.put("name", Algorithm3DES.encryptMode(user.getmName()));
			values.put("isactive", user.ismIsActive() ? 1 : 0);
		}
		return values;
	}

	/**
	 * Reads only the cursor's current row and never moves it. Column names must match those
	 * written in setValues. isactive becomes true only for exactly 1.
	 */
	private UserModel parseToModel(Cursor cursor) {
		UserModel user = null;
		if (cursor == null) {
			Log.w(TAG, "Method parseToModel: Cursor is null");
		} else {
			user = new UserModel();

			// The four fields encrypted in setValues are decrypted here; the rest are copied as
			// stored.
			user.setmUrneapw(Algorithm3DES.decryptMode(cursor.getString(cursor
					.getColumnIndex("urneapw"))));
			user.setmUserSource(cursor.getInt(cursor
					.getColumnIndex("usersource")));
			user.setmBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			user.setmEmail(cursor.getString(cursor.getColumnIndex("email")));
			user.setmEmailisbound(cursor.getString(cursor
					.getColumnIndex("emailisbound")));
			user.setmHeaderPhotoUrl(cursor.getString(cursor
					.getColumnIndex("headphotourl")));
			user.setmIdCardCode(Algorithm3DES.decryptMode(cursor.getString(cursor
					.getColumnIndex("idcardcode"))));
			user.setmIsfirstlogin(cursor.getString(cursor
					.getColumnIndex("isfirstlogin")));
			user.setmLevel(cursor.getString(cursor.getColumnIndex("level")));
			user.setmLogin(cursor.getString(cursor.getColumnIndex("login")));
			user.setmMobileNum(Algorithm3DES.decryptMode(cursor.getString(cursor
					.getColumnIndex("mobilenum"))));
			user.setmMobilesBound(cursor.getString(cursor
					.getColumnIndex("mobileisbound")));
			user.setmNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			user.setmSex(cursor.getString(cursor.getColumnIndex("sex")));
			user.setmSiteId(cursor.getString(cursor.getColumnIndex("siteid")));
			user.setmUserid(cursor.getString(cursor.getColumnIndex("userid")));
			user.setmName(Algorithm3DES.decryptMode(cursor.getString(cursor
					.getColumnIndex("name"))));
			user.setmIsActive(cursor.getInt(cursor.getColumnIndex("isactive")) == 1 ? true
					: false);
		}
		return user;
	}

	/**
	 * The same peer rewrite also appears in insertMessage and updateMessage, and all three copies
	 * must agree. Example: msgType "3" with userId "42" gives peer "9999999942". Type "1" uses the
	 * "88888888" prefix, and any other type keeps the message's own peer. The type comparison
	 * ignores case.
	 */
	private ContentValues convertMessageToValues(MessageModel message) {
		ContentValues values = new ContentValues();
		// 将peer设置为用户id和消息类型的拼凑
		String mgType = message.getMsgType();
		String peer = message.getPeer();
		if (mgType.equalsIgnoreCase("1")) {
			peer = "88888888" + message.getUserId();
		} else if (mgType.equalsIgnoreCase("3") || mgType.equalsIgnoreCase("4")) {
			peer = "99999999" + message.getUserId();
		}

		values.put("peer", peer);
		// The push id is stored in column "id"; the row id "_id" is a separate column that
		// convertToMessage reads back.
		values.put("id", message.getPushId());
		values.put("title", message.getTitle());
		values.put("msg", message.getMsg());
		values.put("createTime", message.getCreateTime());
		values.put("msgType", message.getMsgType());
		values.put("msgSender", message.getMsgSender());
		values.put("senderId", message.getSenderId());
		values.put("url", message.getUrl());
		values.put("icon", message.getIcon());
		values.put("obligate", message.getObligate());
		values.put("is_read", message.getIsRead());
		values.put("is_replyed", message.getIsReplyed());
		values.put("userId", message.getUserId());
		return values;
	}

	/**
	 * 数据库消息表中插入一条消息
	 * 
	 * @param message
	 * @return
	 */
	public long insertMessage(MessageModel message) {
		// -1 marks a null message, where nothing is inserted.
		long result = -1L;
		if (message == null) {
			Log.w(TAG, "Save message failed.");
		} else {

			String peer = message.getPeer();
			Uri uri;

			// 根据不同的消息类型，修改消息的peer值
			String mgType = message.getMsgType();
			if (mgType.equalsIgnoreCase("1")) {
				peer = "88888888" + message.getUserId();
			} else if (mgType.equalsIgnoreCase("3") || mgType.equalsIgnoreCase("4")) {
				peer = "99999999" + message.getUserId();
			}

			// 将消息插入消息表
			uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "thread_key/" + peer);

			// The insert URI carries the rewritten peer in its "thread_key/" path, while the same
			// peer also goes into the values.
			ContentValues cv = convertMessageToValues(message);
			if (cv != null) {
				Uri msgUri = mContentResolver.insert(uri, cv);
				// The new row id is parsed from the last segment of the URI returned by insert;
				// for example, ".../17" gives 17.
				result = Long.valueOf(msgUri.getLastPathSegment());
			}
		}
		return result;
	}

	/**
	 * 根据peer更新数据库消息，不存在时插入
	 * 
	 * @param message
	 * @return
	 */
	public int updateMessage(MessageModel message) {
		// Returns the provider's updated-row count when the peer already has a message, 1 when a
		// fallback insert yields a positive id, and 0 otherwise.
		int result = 0;
		ContentValues cv = convertMessageToValues(message);
		if (cv != null) {

			String peer = message.getPeer();

			// 根据不同的消息类型，修改消息的peer值
			String mgType = message.getMsgType();
			if (mgType.equalsIgnoreCase("1")) {
				peer = "88888888" + message.getUserId();
			} else if (mgType.equalsIgnoreCase("3") || mgType.equalsIgnoreCase("4")) {
				peer = "99999999" + message.getUserId();
			}

			
			// The lookup uses defaultQuery, so it only sees the active account's rows; with no
			// active account the code always falls through to insertMessage.
			MessageModel mgTmp = checkMessageExist(peer);
			if (mgTmp != null) {

				// Uses the same "update_message_table/" path as checkMessageExist. No selection is
				// passed, so the provider's handling of the path decides which rows change.
				Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "update_message_table/" + peer);
				result = mContentResolver.update(uri, cv, null, null);
				// 消息更新后，通知消息线程重新加载
				mContentResolver.notifyChange(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, null);

			} else {
				// insertMessage recomputes the peer itself, and any positive row id is reported as
				// a count of 1.
				if (insertMessage(message) > 0)
					result = 1;
			}
		}
		return result;
	}

	/**
	 * 根据peer检查Message是否存在
	 * 
	 * @param peer
	 * @return
	 */
	public MessageModel checkMessageExist(String peer) {
		// Returns the first message for this peer under the active account, or null when there is
		// none.
		Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "update_message_table/" + peer);
		return getMessageModel(uri);
	}

	/**
	 * 从URI指向的数据库表中查询消息
	 * 
	 * @param uri
	 * @return
	 */
	private MessageModel getMessageModel(Uri uri) {
		// Only the first row is converted, and the cursor is closed before returning.
		Cursor cursor = defaultQuery(uri);
		MessageModel result = null;

		if (cursor != null) {
			if (cursor.moveToFirst() == true) {
				result = convertToMessage(cursor);
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * The callback runs synchronously on the caller's thread and receives null when no rows match.
	 * The method returns false only when callback is null. Example: peer "abc", offset 20 and
	 * limit 10 give the path "list/abc/20/10".
	 */
	public boolean getMessageList(String peer, int offset, int limit, final DatabaseCallback.ListQueryerCallBack callback) {
		boolean result = false;
		if (callback == null)
			return result;

		Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "list/" + peer + "/" + offset + "/" + limit);
		Cursor cursor = defaultQuery(uri);

		List<MessageModel> msgList = null;
		if (cursor != null) {
			if (cursor.moveToFirst() == true) {
				msgList = convertToMessageList(cursor);
			}
			cursor.close();
		}
		callback.onQueryComplete(msgList);
		result = true;
		return result;
	}

	/**
	 * Same flow as getMessageList, but it uses the "unreadlist/<peer>" path and takes no paging
	 * arguments.
	 */
	public boolean getUnreadMessageList(String peer, final DatabaseCallback.ListQueryerCallBack callback) {
		boolean result = false;
		if (callback == null)
			return result;

		Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "unreadlist/" + peer);
		Cursor cursor = defaultQuery(uri);

		List<MessageModel> msgList = null;

		if (cursor != null) {
			if (cursor.moveToFirst() == true) {
				msgList = convertToMessageList(cursor);
			}
			cursor.close();
		}

		callback.onQueryComplete(msgList);
		result = true;

		return result;
	}

	/**
	 * The cursor must already be on its first row, because the do-while converts the current row
	 * before advancing.
	 */
	private List<MessageModel> convertToMessageList(Cursor cursor) {
		List<MessageModel> threadList = new ArrayList<MessageModel>();
		do {
			MessageModel threadModel = convertToMessage(cursor);
			threadList.add(threadModel);
		} while (cursor.moveToNext() == true);
		return threadList;
	}

	/**
	 * 分页查询用户消息线程
	 * 
	 * @param offset
	 * @param limit
	 * @param callback
	 * @return
	 */
	public boolean getMessageThreads(int offset, int limit, final DatabaseCallback.ListQueryerCallBack callback) {
		// Paging values are placed in the URI path, for example "list/0/20". Rows are limited to
		// the active account, and the callback receives null when there are none.
		boolean result = false;
		if (callback == null)
			return result;
		Uri uri = Uri.withAppendedPath(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, "list/" + offset + "/" + limit);
		Cursor cursor = defaultQuery(uri);
		List<MessageThreadModel> mtList = null;
		if (cursor != null) {
			if (cursor.moveToFirst() == true) {
				mtList = convertToMessageThreadList(cursor);
			}
			cursor.close();
		}
		callback.onQueryComplete(mtList);
		result = true;
		return result;
	}

	/**
	 * 根据jid删除消息线程
	 * 
	 * @param key
	 * @return
	 */
	public int deleteMessageThreadByPeer(String key) {
		// An empty or null key logs a warning and returns 0. Otherwise the delete goes through the
		// "jid/<key>" path with no userId selection, then the messages URI is notified so its
		// observers reload.
		int count = 0;
		if (TextUtils.isEmpty(key)) {
			Log.w(TAG, "Invalid key for delete message thread.");
		} else {
			Uri uri = Uri.withAppendedPath(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, "jid/" + key);
			count = mContentResolver.delete(uri, null, null);
			mContentResolver.notifyChange(DBTableMessages.URI_TABLE_MESSAGES, null);
		}
		return count;
	}

	/**
	 * 设置线程消息（该消息所属线程中）为已读状态
	 * 
	 * @param peer
	 * @return
	 */
	public int setThreadStateToRead(String peer) {
		// The rows are chosen only by the "thread_unread/<peer>" path. Threads observers are
		// notified afterwards, and the number of updated rows is returned.
		Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "thread_unread/" + peer);
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		int count = mContentResolver.update(uri, values, null, null);
		mContentResolver.notifyChange(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, null);
		return count;
	}

	public int setThreadStateToReply(String peer) {
		// Sets is_replyed to 1 for the "thread_reply/<peer>" path and, unlike
		// setThreadStateToRead, sends no change notification.
		Uri uri = Uri.withAppendedPath(DBTableMessages.URI_TABLE_MESSAGES, "thread_reply/" + peer);
		ContentValues values = new ContentValues();
		values.put("is_replyed", 1);
		int count = mContentResolver.update(uri, values, null, null);
		return count;
	}

	/**
	 * 根据peer查询线程
	 * 
	 * @param peer
	 * @return
	 */
	public MessageThreadModel getSingleMessageThread(String peer) {
		// Returns the first thread row for the peer under the active account, or null; the cursor
		// is closed on both paths.
		MessageThreadModel result = null;
		Uri uri = Uri.withAppendedPath(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, "singlethread/" + peer);
		Cursor cursor = defaultQuery(uri);
		if (cursor != null && cursor.moveToFirst()) {
			result = convertToMessageThread(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取消息线程中消息未读数的总和
	 * 
	 * @return
	 */
	public int getThreadUnreadCount() {
		// Adds unread_count over every returned thread row; for example, rows of 3, 0 and 5 give
		// 8. The result is 0 with no active account or no rows.
		int count = 0;
		Uri uri = Uri.withAppendedPath(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, "all_thread_unread");
		Cursor cursor = defaultQuery(uri);
		if (cursor != null) {
			if (cursor.moveToFirst() == true) {
				int uc;
				do {
					uc = cursor.getInt(cursor.getColumnIndex("unread_count"));
					count += uc;
				} while (cursor.moveToNext() == true);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * MessageThread列表转换
	 * 
	 * @param cursor
	 * @return
	 */
	private List<MessageThreadModel> convertToMessageThreadList(Cursor cursor) {
		List<MessageThreadModel> threadList = new ArrayList<MessageThreadModel>();
		do {
			MessageThreadModel threadModel = convertToMessageThread(cursor);
			threadList.add(threadModel);
		} while (cursor.moveToNext() == true);
		return threadList;
	}

	/**
	 * 转换为MessageThread对象
	 * 
	 * @param cursor
	 * @return
	 */
	private MessageThreadModel convertToMessageThread(Cursor cursor) {
		// Maps the cursor's current row only; the caller is responsible for positioning and moving
		// the cursor.
		MessageThreadModel model = new MessageThreadModel();
		model.setPeer(cursor.getString(cursor.getColumnIndex("peer")));
		model.setUcount(cursor.getInt(cursor.getColumnIndex("unread_count")));
		model.setLmMsgtype(cursor.getString(cursor.getColumnIndex("lm_message_type")));
		model.setLmCreateTime(cursor.getString(cursor.getColumnIndex("lm_create_time")));
		model.setThreadName(cursor.getString(cursor.getColumnIndex("thread_name")));
		model.setLmContent(cursor.getString(cursor.getColumnIndex("lm_text_content")));
		model.setUrl(cursor.getString(cursor.getColumnIndex("service_url")));
		model.setLmIconPath(cursor.getString(cursor.getColumnIndex("lm_icon_path")));
		model.setIsTop(cursor.getString(cursor.getColumnIndex("is_top")));
		model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		return model;
	}

	/**
	 * Returns null for a null cursor. Otherwise it maps the current row, including the "_id" row
	 * id that convertMessageToValues never writes.
	 */
	private MessageModel convertToMessage(Cursor cursor) {
		if (cursor == null) {
			Log.e(TAG, "cursor is null in convertToMessage");
			return null;
		} else {
			MessageModel message = new MessageModel();

			message.setPeer(cursor.getString(cursor.getColumnIndex("peer")));
			message.setPushId(cursor.getString(cursor.getColumnIndex("id")));
			message.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
			message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			message.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
			message.setIsReplyed(cursor.getInt(cursor.getColumnIndex("is_replyed")));
			message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			message.setMsgSender(cursor.getString(cursor.getColumnIndex("msgSender")));
			message.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
			message.setObligate(cursor.getString(cursor.getColumnIndex("obligate")));
			message.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
			message.setSenderId(cursor.getString(cursor.getColumnIndex("senderId")));
			message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			message.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			message.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			return message;
		}
	}
}
