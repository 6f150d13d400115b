package com.zalneno.smw.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public class AccountsDBHelper extends BaseOpenDbHelper {

    private static final String TAG = "AccountsDBHelper";

    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "accounts.db";

    private static AccountsDBHelper sInstance;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AccountsDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountsDBHelper(context);
        }

        return sInstance;
    }

    private AccountsDBHelper(Context context) {
        super(context, DATABASE_NAME,null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * Fresh installs get every column from here, while upgrades add columns by ALTER in
     * updateDatabase. Both paths must end with the same columns.
     */
    private void createTableAccount(SQLiteDatabase db) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("accounts").append(" ( ");
        sqlBuffer.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlBuffer.append("userid").append(" TEXT NOT NULL UNIQUE,");
        sqlBuffer.append("login").append(" TEXT,");
        sqlBuffer.append("urneapw").append(" TEXT, ");
        sqlBuffer.append("usersource").append(" INTEGER,");
        sqlBuffer.append("nickname").append(" TEXT, ");
        sqlBuffer.append("level").append(" TEXT,");
        sqlBuffer.append("headphotourl").append(" TEXT,");
        sqlBuffer.append("siteid").append(" TEXT,");
        sqlBuffer.append("mobilenum").append(" TEXT,");
        sqlBuffer.append("idcardcode").append(" TEXT,");
        sqlBuffer.append("sex").append(" TEXT,");
        sqlBuffer.append("birthday").append(" TEXT,");
        sqlBuffer.append("email").append(" TEXT,");
        sqlBuffer.append("mobileisbound").append(" TEXT,");
        sqlBuffer.append("emailisbound").append(" TEXT,");
        sqlBuffer.append("isfirstlogin").append(" TEXT,");
        sqlBuffer.append("isactive").append(" INTEGER,");
        sqlBuffer.append("name").append(" TEXT, ");
        sqlBuffer.append("data1").append(" INTEGER,");
        sqlBuffer.append("data2").append(" INTEGER,");
        sqlBuffer.append("data3").append(" TEXT,");
        sqlBuffer.append("data4").append(" TEXT);");

        db.execSQL(sqlBuffer.toString());
    }

    private void createTableCity(SQLiteDatabase db) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("citylist").append(" ( ");
        sqlBuffer.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlBuffer.append("city_code").append(" TEXT NOT NULL UNIQUE,");
        sqlBuffer.append("app_key").append(" TEXT,");
        sqlBuffer.append("app_id").append(" TEXT,");
        sqlBuffer.append("open_state").append(" TEXT,");
        sqlBuffer.append("city_name").append(" TEXT NOT NULL UNIQUE,");
        sqlBuffer.append("city_name_key").append(" TEXT NOT NULL UNIQUE,");
        sqlBuffer.append("service_tel").append(" TEXT,");
        sqlBuffer.append("level").append(" INTEGER);");

        db.execSQL(sqlBuffer.toString());

        try{
            // The seed rows share one try, so the first failed insert skips the rest, for example
            // on a UNIQUE clash when the table already exists. service_tel holds the text 'null',
            // not SQL NULL.
            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('110000','北京', 'BEI 北 JING 京 ','null', 1, '1')");

            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('210500','本溪 ', 'BEN 本 XI 溪','null', 1, '1')");

            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('510100','成都', 'CHENG 成 DU 都 ','null', 1, '1')");

            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('CHXX0028','佛山', 'FO 佛 SHAN 山 ', 'null',1, '1')");

            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('CHXX0031','福州', 'FU 福 ZHOU 州 ', 'null',1, '1')");

            db.execSQL("insert into citylist (city_code,city_name,city_name_key,service_tel,level, open_state) values('CHXX0521','张家港', 'zhang 张 JIA 家 GANG 港 ','null', 1, '1')");
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
    }

    protected boolean createTableMessages(SQLiteDatabase db) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("messages").append(" (");
        sqlBuffer.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlBuffer.append("peer").append(" TEXT NOT NULL,");
        sqlBuffer.append("id").append(" TEXT,");
        sqlBuffer.append("title").append(" TEXT,");
        sqlBuffer.append("msg").append(" TEXT,");
        sqlBuffer.append("createTime").append(" TEXT,");
        sqlBuffer.append("msgType").append(" INTEGER NOT NULL,");
        sqlBuffer.append("msgSender").append(" TEXT,");
        sqlBuffer.append("senderId").append(" TEXT,");
        sqlBuffer.append("url").append(" TEXT,");
        sqlBuffer.append("icon").append(" TEXT,");
        sqlBuffer.append("obligate").append(" TEXT,");
        sqlBuffer.append("userId").append(" TEXT,");
        sqlBuffer.append("is_read").append(" INTEGER,");
        sqlBuffer.append("is_replyed").append(" INTEGER,");
        sqlBuffer.append("data1").append(" INTEGER,");
        sqlBuffer.append("data2").append(" INTEGER,");
        sqlBuffer.append("data3").append(" TEXT,");
        sqlBuffer.append("data4").append(" TEXT");
        sqlBuffer.append(");");

        db.execSQL(sqlBuffer.toString());

        boolean isSucess = true;
        // && short-circuits, so if the insert triggers report false the update trigger is never
        // created. Both report false only for a null db or an empty name. SQL errors from execSQL
        // throw instead.
        isSucess = createTriggerInsertMessage(db, "messages") && createTriggerUpdateMessage(db, "messages");
        if (!isSucess) {
            Log.w(TAG, "Create trigger for message table messages failed, table will be deleted.");
            // A false result drops messages again, so the table is never left without its
            // triggers.
            deleteTable(db, "messages");
        }

        return isSucess;
    }

    private void createTableMessageThreads(SQLiteDatabase db) {
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("message_threads").append(" (");
        sqlBuffer.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sqlBuffer.append("peer").append(" TEXT NOT NULL,");
        sqlBuffer.append("unread_count").append(" INTEGER NOT NULL,");
        sqlBuffer.append("lm_message_type").append(" INTEGER,");
        sqlBuffer.append("userId").append(" TEXT,");
        sqlBuffer.append("lm_create_time").append(" TEXT,");
        sqlBuffer.append("thread_name").append(" TEXT,");
        sqlBuffer.append("lm_text_content").append(" TEXT,");
        sqlBuffer.append("service_url").append(" TEXT,");
        sqlBuffer.append("lm_icon_path").append(" TEXT,");
        sqlBuffer.append("is_top").append(" INTEGER,");
        sqlBuffer.append("data1").append(" INTEGER,");
        sqlBuffer.append("data2").append(" INTEGER,");
        sqlBuffer.append("data3").append(" TEXT,");
        sqlBuffer.append("data4").append(" TEXT");
        sqlBuffer.append(");");

        db.execSQL(sqlBuffer.toString());
    }


    protected boolean createTriggerInsertMessage(SQLiteDatabase db, String msgTableName) {
        boolean isSuc = true;
        if (db == null || TextUtils.isEmpty(msgTableName)) {
            isSuc = false;
        } else {
            // unread_count goes up by 1-is_read: an unread message (0) adds 1 and a read one (1)
            // adds 0. Only the thread row whose peer equals the new message's peer changes. These
            // triggers never insert a thread row.
            String updateThreadSql = "UPDATE message_threads SET unread_count=unread_count" +
                                        "+(1-NEW.is_read)" + " WHERE " + createRelativeClause() + ";";

            // Messages with a null or empty peer fire neither insert trigger.
            String triggerCountSql = "CREATE TRIGGER IF NOT EXISTS trigger_insert_message_update_thread_count_" + msgTableName + " AFTER INSERT ON " + msgTableName +
                                        " WHEN " + createPeerNotNullClause() + " BEGIN " + updateThreadSql + " END;";

            String triggerNonCountString = "CREATE TRIGGER IF NOT EXISTS trigger_insert_message_update_thread_noncount_" + msgTableName + " AFTER INSERT ON " + msgTableName +
                                            " WHEN " + createPeerNotNullClause() + " BEGIN " + createUpdateThreadNonCountColumnSqlForInsert() + " END;";

            db.execSQL(triggerCountSql);
            db.execSQL(triggerNonCountString);
        }

        return isSuc;
    }

    protected boolean createTriggerUpdateMessage(SQLiteDatabase db, String msgTableName) {
        boolean isSuc = true;
        if (db == null || TextUtils.isEmpty(msgTableName)) {
            isSuc = false;
        } else {
            // The count goes down by NEW.is_read-OLD.is_read: 0→1 subtracts 1, 1→0 adds 1, and no
            // change subtracts 0. The trigger fires on any update to a messages row, not only on
            // is_read changes.
            String updateThreadSql = "UPDATE message_threads SET unread_count=unread_count" + "-(NEW.is_read-OLD.is_read)" +
                                        " WHERE " + createRelativeClause() + ";";

            String triggerSql = "CREATE TRIGGER IF NOT EXISTS trigger_update_message_update_thread_count_" + msgTableName + " AFTER UPDATE ON " + msgTableName +
                                    " WHEN " + createPeerNotNullClause() + " BEGIN " + updateThreadSql + " END;";

            db.execSQL(triggerSql);
        }

        return isSuc;
    }

    private String createRelativeClause() {
        return "peer=NEW.peer";
    }

    private String createPeerNotNullClause() {
        return "NEW.peer IS NOT null AND NEW.peer!=''";
    }

    private String createUpdateThreadNonCountColumnSqlForInsert() {
        String updateThreadSql = "UPDATE message_threads SET " + createThreadColumnsStringWithoutId() + " WHERE " + createRelativeClause() + ";";

        return updateThreadSql;
    }

    /**
     * A new message copies its type, time, text, user, url and icon into its thread, and always
     * resets is_top to 0.
     */
    private String createThreadColumnsStringWithoutId() {
        return "peer=NEW.peer,lm_message_type=NEW.msgType,lm_create_time=NEW.createTime," +
                "lm_text_content=NEW.msg,userId=NEW.userId,service_url=NEW.url," +
                "lm_icon_path=NEW.icon,is_top=0";
    }

    /**
     * false only for a null db or an empty name. DROP IF EXISTS does not fail when the table is
     * missing.
     */
    protected boolean deleteTable(SQLiteDatabase db, String tableName) {
        boolean isSuc = true;
        if (db == null || TextUtils.isEmpty(tableName)) {
            isSuc = false;
        } else {
            Log.w(TAG, "Delete table: " + tableName);

            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
        }

        return isSuc;
    }

    /**
     * These hooks are empty on purpose: this database keeps no data across the base class's
     * backup, copy and delete steps.
     */
    @Override
    protected void backupOldData(SQLiteDatabase db, int version) {
        // do nothing
    }

    @Override
    protected void copyOldData(SQLiteDatabase db, int version) {
        // do nothing
    }

    @Override
    protected void deleteOldData(SQLiteDatabase db, int version) {
        // do nothing
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTableAccount(db); //表accounts、citylist、messages、message_threads
        createTableCity(db);
        createTableMessages(db);
        createTableMessageThreads(db);
    }

    @Override
    protected void updateDatabase(SQLiteDatabase db, int sourceVersion) {
        // Each case applies only the single change for that sourceVersion. Cases do not fall
        // through to later ones.
        switch(sourceVersion) {
            case 1:
                break;
            case 2:
                final String updateMessageThreadsTableSql = "ALTER TABLE message_threads ADD userId TEXT";
                db.execSQL(updateMessageThreadsTableSql);
                break;
            case 3:
                final String updateMessagesTableSql = "ALTER TABLE messages ADD is_replyed INTEGER";
                db.execSQL(updateMessagesTableSql);
                break;
            case 4:
                final String updateServiceListCityTableSql = "ALTER TABLE citylist ADD service_tel TEXT";
                db.execSQL(updateServiceListCityTableSql);
                break;
            case 5:
                // Rows that already exist get open_state '1' from the DEFAULT.
                final String updateOpenstateToCityListTableSql = "ALTER TABLE citylist ADD open_state TEXT DEFAULT '1'";
                db.execSQL(updateOpenstateToCityListTableSql);
                break;
            case 6:
                // Version 6 drops accounts with all its rows and rebuilds it with the current
                // column list.
                final String reCreateTableAccountsTableSql = "Drop TABLE if exists accounts";
                db.execSQL(reCreateTableAccountsTableSql);
                createTableAccount(db);
                break;

            default:
                break;
        }
    }
}
