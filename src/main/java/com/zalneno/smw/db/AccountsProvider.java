/*
 * Serves four SQLite tables (accounts, citylist, messages and message_threads) through one content
 * URI authority. Every operation first maps the URI through the shared UriMatcher and picks the
 * table with getTableName. It then switches on the same match code to add path-derived filters, a
 * sort order or a LIMIT before calling the database. Reads use mOpenHelper's readable database,
 * while inserts, updates and deletes run through the *InTransaction hooks on mDb and register
 * changed URIs with addNotifyChangeUri. Inserting a message first makes sure a message_threads row
 * exists for its peer, creating one before the message row if needed.
 */
package com.zalneno.smw.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.db.dbtable.DBTableMessageThreads;

public class AccountsProvider extends BaseContentProvider {

    private static final String TAG = "AccountsProvider";
    /**
     * Resolves paths under DbBasicInfo.Accounts.AUTHORITY to the integer codes below; getTableName
     * and each operation switch on the same codes, so a new path needs a case in both places.
     */
    private static final UriMatcher ACCOUNTS_URIMATCHER;

    private static final int PROFILE = 1000;
    private static final int PROFILE_LIST = 1002;
    private static final int PROFILE_ID = 1003;
    private static final int PROFILE_UID = 1004;
    private static final int PROFILE_ACTIVE = 1005;

    private static final int CITYS = 1006;
    private static final int CITYS_QUERY_LIST = 1007;
    private static final int CITYS_SINGLE = 1008;
    private static final int CITYS_SINGLE_BY_CODE = 1009;

    private static final int CODE_THREAD_LIST = 8001;        //分页查询会话列表
    private static final int CODE_THREAD_UNREAD_COUNT = 8002;//获取消息未读总条数

    private static final int CODE_MESSAGES = 9000;
    private static final int CODE_MESSAGE_DISPLAY_LIST = 9001;
    private static final int CODE_MESSAGE_UNREAD_LIST = 9002;

    private static final int CODE_SET_THREAD_ISREAD = 9007;
    private static final int CODE_SET_THREAD_ISREPLY = 9010;
    private static final int CODE_THREAD_SINGLETHREAD = 9008;
    private static final int CODE_DELETE_MESSAGE = 9009;
    private static final int CODE_UPDATE_MESSAGE = 9011;//按会话对象查询、更新消息

    static {
        // NO_MATCH makes unregistered paths return -1, which falls through every switch and leaves
        // the table name null.
        ACCOUNTS_URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts", PROFILE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/list", PROFILE_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/#", PROFILE_ID);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/uid/*", PROFILE_UID);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "accounts/active", PROFILE_ACTIVE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist", CITYS);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/list", CITYS_QUERY_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/code/*", CITYS_SINGLE_BY_CODE);
        // citylist/list is registered ahead of this wildcard, and UriMatcher takes the first child
        // that matches a segment, so "citylist/list" resolves to CITYS_QUERY_LIST while any other
        // single segment, such as "citylist/abc", resolves here.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "citylist/*", CITYS_SINGLE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_key/*", CODE_MESSAGES);
        // The two # segments are the page index and page size that createLimitByUri reads at
        // positions 2 and 3, e.g. message_threads/list/2/10.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/list/#/#", CODE_THREAD_LIST);
        // Segment 2 is the peer, and segments 3 and 4 become the raw LIMIT offset and count in
        // query.
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/list/*/#/#", CODE_MESSAGE_DISPLAY_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/unreadlist/*", CODE_MESSAGE_UNREAD_LIST);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_unread/*", CODE_SET_THREAD_ISREAD);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/thread_reply/*", CODE_SET_THREAD_ISREPLY);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/all_thread_unread", CODE_THREAD_UNREAD_COUNT);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/singlethread/*", CODE_THREAD_SINGLETHREAD);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "message_threads/jid/*", CODE_DELETE_MESSAGE);
        ACCOUNTS_URIMATCHER.addURI(DbBasicInfo.Accounts.AUTHORITY, "messages/update_message_table/*", CODE_UPDATE_MESSAGE);
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening any database; query reaches it later through mOpenHelper.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Maps a URI's match code to its table; a null URI or an unregistered path gives null, and
     * query, update, delete and insert all use the result as their target table.
     */
    private String getTableName(Uri uri) {
        String tableName = null;
        if (uri != null) {
            int match = ACCOUNTS_URIMATCHER.match(uri);
            switch (match) {
                case PROFILE:
                case PROFILE_LIST:
                case PROFILE_ID:
                case PROFILE_UID:
                case PROFILE_ACTIVE:
                    tableName = "accounts";
                    break;

                case CODE_THREAD_UNREAD_COUNT:
                case CODE_THREAD_LIST:
                case CODE_THREAD_SINGLETHREAD:
                case CODE_DELETE_MESSAGE:
                    tableName = "message_threads";
                    break;

                case CODE_MESSAGES:
                case CODE_MESSAGE_DISPLAY_LIST:
                case CODE_MESSAGE_UNREAD_LIST:
                case CODE_SET_THREAD_ISREAD:
                case CODE_SET_THREAD_ISREPLY:
                case CODE_UPDATE_MESSAGE:
                    tableName = "messages";
                    break;

                case CITYS:
                case CITYS_QUERY_LIST:
                case CITYS_SINGLE:
                case CITYS_SINGLE_BY_CODE:
                    tableName = "citylist";
                    break;
            }
        }
        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor returnCursor = null;
        // When this check fails, no query runs and null is returned.
        if (checkDBHelperAvailable()) {
            Cursor cursor = null;
            String tableName = getTableName(uri);
            // Filters added with appendWhere are joined by the builder to the caller's selection
            // with AND, so path filters and caller filters both apply.
            SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
            sqlBuilder.setTables(tableName);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            int match = ACCOUNTS_URIMATCHER.match(uri);
            String cityname = null;
            String jid = null;
            String limit = null;
            switch (match) {
                case CODE_THREAD_SINGLETHREAD:
                case CODE_UPDATE_MESSAGE:
                    // The last path segment is the peer; it is bound as a selection argument
                    // rather than written into the SQL text.
                    String recvId = uri.getLastPathSegment();
                    selection = appendWhereClause(selection, "peer");
                    selectionArgs = updateArgs(selectionArgs, new String[]{recvId});
                    break;
                case PROFILE_ACTIVE:
                    // Only rows with isactive=1 are returned, in addition to any caller selection.
                    sqlBuilder.appendWhere("isactive=1");
                    break;

                case CITYS_QUERY_LIST:
                    // Replaces any caller-supplied sort order with a locale-aware ordering on
                    // city_name_key.
                    sortOrder = "city_name_key COLLATE LOCALIZED";
                    break;

                case CITYS_SINGLE:
                    cityname = uri.getLastPathSegment();
                    // The segment is escaped and quoted, but no wildcards are added, so this
                    // matches city_name equal to the segment ignoring ASCII case, unless the
                    // segment itself contains % or _.
                    sqlBuilder.appendWhere("city_name LIKE ");
                    sqlBuilder.appendWhereEscapeString(cityname);
                    break;
                case CITYS_SINGLE_BY_CODE:
                    String code = uri.getLastPathSegment();
                    selection = appendWhereClause(selection, "city_code");
                    selectionArgs = updateArgs(selectionArgs, new String[]{code});
                    break;

                case CODE_THREAD_LIST:
                    sortOrder = "lm_create_time DESC";
                    // Newest threads come first; with segments 2 and 10, createLimitByUri yields
                    // "20,10", the third page of ten.
                    limit = createLimitByUri(uri, 2, 3);
                    break;

                case CODE_MESSAGE_DISPLAY_LIST:
                    // get jid from url
                    jid = uri.getPathSegments().get(2);
                    sortOrder = "createTime DESC";
                    selection = appendWhereClause(selection, "peer");
                    selectionArgs = updateArgs(selectionArgs, new String[]{jid});
                    // Unlike the thread list, the page segment is used directly as the row offset:
                    // messages/list/p1/20/10 gives LIMIT 20,10, skipping 20 rows, not 200.
                    String page = uri.getPathSegments().get(3);
                    String size = uri.getPathSegments().get(4);
                    limit = page + "," + size;
                    break;
                case CODE_MESSAGE_UNREAD_LIST:
                    jid = uri.getPathSegments().get(2);
                    sortOrder = "createTime DESC";
                    // The peer and is_read=0 are written into the builder's WHERE with the peer
                    // escaped, leaving the caller's selection and arguments untouched.
                    sqlBuilder.appendWhere("peer = ");
                    sqlBuilder.appendWhereEscapeString(jid);
                    sqlBuilder.appendWhere(" AND is_read=0");
                    break;
            }
            cursor = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
            if (cursor != null) {
                // Registering the request URI lets the cursor's observers refresh when a change is
                // notified on that URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            returnCursor = cursor;
        }
        return returnCursor;
    }

    /**
     * Reads the page index and size from the given path positions; the # patterns ensure digits,
     * so Integer.valueOf parses them, though a value past int range throws NumberFormatException.
     */
    private String createLimitByUri(Uri uri, int currentIndex, int sizeIndex) {
        int currentPageIndex = Integer.valueOf(uri.getPathSegments().get(currentIndex));
        int pageSize = Integer.valueOf(uri.getPathSegments().get(sizeIndex));
        return createLimitByPageInfo(currentPageIndex, pageSize);
    }

    /**
     * Turns a zero-based page into SQLite's "offset,count" LIMIT: page 3 of size 20 gives "60,20".
     * A size of zero or less returns null, meaning no limit.
     */
    private String createLimitByPageInfo(int currentPageIndex, int pageSize) {
        String limit = null;
        if (pageSize > 0) {
            limit = (pageSize * currentPageIndex) + "," + pageSize;
        }
        return limit;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName = getTableName(uri);
        int match = ACCOUNTS_URIMATCHER.match(uri);
        switch (match) {
            case CODE_DELETE_MESSAGE:
                String peer = uri.getLastPathSegment();
                selection = appendWhereClause(selection, "peer");
                selectionArgs = updateArgs(selectionArgs, new String[]{peer});
                break;
        }
        count = mDb.delete(tableName, selection, selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            addNotifyChangeUri(uri);
        }
        return count;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // Null values short-circuit to a count of 0 without touching the database.
        if (values == null) {
            Log.w(TAG, "Nothing to be updated.");
            return count;
        }
        String tableName = getTableName(uri);
        int match_code = ACCOUNTS_URIMATCHER.match(uri);
        switch (match_code) {
            case PROFILE_ID:
                String id = uri.getLastPathSegment();
                // The numeric segment is matched against userid, not _id.
                selection = appendWhereClause(selection, "userid");
                selectionArgs = updateArgs(selectionArgs, new String[]{id});
                break;
            case CITYS_SINGLE:
                // For updates this path is keyed on city_code, while query treats the same segment
                // as a city_name pattern.
                String code = uri.getLastPathSegment();
                selection = appendWhereClause(selection, "city_code");
                selectionArgs = updateArgs(selectionArgs, new String[]{code});
                break;
            case CODE_SET_THREAD_ISREAD:
                // Columns are appended as is_read and then peer, and the arguments {"0", Jid}
                // follow that order, so only the peer's unread messages are changed.
                selection = appendWhereClause(selection, "is_read");
                String Jid = uri.getLastPathSegment();
                selection = appendWhereClause(selection, "peer");
                selectionArgs = updateArgs(selectionArgs, new String[]{"0", Jid});
                break;
            case CODE_SET_THREAD_ISREPLY:
                // Here the segment is a message row id, not a peer.
                String msgId = uri.getLastPathSegment();
                selection = appendWhereClause(selection, "_id");
                selectionArgs = updateArgs(selectionArgs, new String[]{msgId});
                break;
            case CODE_UPDATE_MESSAGE:
                selection = appendWhereClause(selection, "peer");
                selectionArgs = updateArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                break;
        }
        count = mDb.update(tableName, values, selection, selectionArgs);
        if (count > 0) {
            addNotifyChangeUri(uri);
        }
        return count;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        Uri resultUri = null;
        if (values == null) {
            Log.w(TAG, "Nothing to be inserted.");
            return resultUri;
        }
        String tableName = getTableName(uri);
        int match = ACCOUNTS_URIMATCHER.match(uri);
        switch (match) {
            case CODE_MESSAGES:
                // Check if whether add a new message thread.
                String peer = uri.getLastPathSegment();
                // If the thread cannot be confirmed, clearing tableName skips the insert below and
                // null is returned.
                if (!createNewMessageThread(peer, values)) {
                    Log.w(TAG, "Insert message failed, because message table can not be created.");
                    tableName = null;
                }
                break;

        }
        if (!TextUtils.isEmpty(tableName)) {
            long rowId = mDb.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure; a positive id becomes the new row's
            // URI, e.g. messages/thread_key/p1 with id 42 gives messages/thread_key/p1/42.
            if (rowId > 0) {
                resultUri = ContentUris.withAppendedId(uri, rowId);
                addNotifyChangeUri(resultUri);
            }
        }
        return resultUri;
    }

    /**
     * Create a new message thread for the specific message recipient. If
     * exists, it will return immediately.
     *
     * @param peer   Recipient of the message.
     * @param values Passed values for the original message insert operation. If
     *               it contains a title, can use it to create a new message thread.
     *
     * @return true, create or exist;
     * 		   false, create failed.
     */
    private synchronized boolean createNewMessageThread(String peer, ContentValues values) {
        // Stays true when the thread already exists, when it is inserted, and also when the query
        // returns a null cursor, in which case nothing is created.
        boolean isCreateOrExist = true;
        if (TextUtils.isEmpty(peer)) {
            Log.w(TAG, "Can not create a new message thread for empty peer.");
            return false;
        }
        // The method is synchronized, so two concurrent inserts for the same new peer through this
        // provider do not both find the thread missing and both create it.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String where = "(peer=?)";
        String[] args = new String[]{peer};
        builder.setTables("message_threads");
        Cursor cursor;
        boolean exist = false;
        try {
            cursor = builder.query(mDb, null, where, args, null, null, null, null);
        } catch (Exception e) {
            Log.w(TAG, "Check if thread exist failed. ");
            return false;
        }
        if (cursor != null) {
            // Any row for the peer counts as existing; the cursor is closed before any insert.
            exist = cursor.moveToFirst();
            cursor.close();
            if (!exist) {
                // Create new thread.
                ContentValues threadValues = new ContentValues();
                threadValues.put("peer", peer);
                threadValues.put("unread_count", 0);
                // Peers with either of two fixed prefixes get a preset thread name and an is_top
                // flag; every other peer takes its name from the message's title, which is null if
                // values carries none.
                if (peer.startsWith("88888888")) {
                    threadValues.put("thread_name", AppConfig.localnotifname);
                    threadValues.put("is_top", 1);//置顶通知群
                } else if (peer.startsWith("99999999")) {
                    threadValues.put("thread_name", "回复我的");
                    threadValues.put("is_top", 0);
                } else {
                    threadValues.put("thread_name", values.getAsString("title"));
                }
                try {
                    // An exception here makes the whole message insert fail; a positive id also
                    // notifies observers of the new thread's URI.
                    long threadId = mDb.insert("message_threads", null, threadValues);
                    if (threadId > 0) {
                        Uri uri = ContentUris.withAppendedId(DBTableMessageThreads.URI_TABLE_MESSAGE_THREADS, threadId);
                        addNotifyChangeUri(uri);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Insert new message thread failed. ");
                    return false;
                }
            }
        }
        return isCreateOrExist;
    }

    @Override
    protected SQLiteOpenHelper getHelper() {
        // The provider's helper is obtained from AccountsDBHelper.getInstance with the provider's
        // context.
        return AccountsDBHelper.getInstance(getContext());
    }
}
