/*
 * Holds the accounts table name, its content URI and its column keys as constants, along with the
 * _id and _count names from BaseColumns. Unlike the other tables, its column constants carry a
 * COLUMNS_ prefix.
 */
package com.zalneno.smw.db.dbtable;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DBTableUserInfo extends BaseColumns, GlobalDatabaseURI {
    /**
     * 可供访问的表名
     */
    String TABLE_NAME = "accounts";
    /**
     * 可供访问的URI
     */
    Uri URI_TABLE_ACCOUNTS = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

    String COLUMNS_USERID = "userid";
    String COLUMNS_UNAPW = "urneapw";
    String COLUMNS_LOGIN = "login";
    String COLUMNS_HEADPHOTOURL = "headphotourl";
    String COLUMNS_SITEID = "siteid";
    String COLUMNS_NAME = "name";
    String COLUMNS_NICKNAME = "nickname";
    String COLUMNS_SEX = "sex";
    String COLUMNS_BIRTHDAY = "birthday";
    String COLUMNS_MOBILENUM = "mobilenum";
    String COLUMNS_EMAIL = "email";
    String COLUMNS_LEVEL = "level";
    String COLUMNS_IDCARDCODE = "idcardcode";
    String COLUMNS_EMAILISBOUND = "emailisbound";
    String COLUMNS_MOBILEISBOUND = "mobileisbound";
    String COLUMNS_ISACTIVE = "isactive";
    /**
     * Stores the flag as a number, with 1 meaning true.
     */
    String COLUMNS_ISFIRSTLOGIN = "isfirstlogin";//1 true
    String COLUMNS_USERSOURCE = "usersource";//用户来源

    /**
     * 备用字段
     */
    String DATA1 = "data1";
    /**
     * Like DATA1, DATA2 to DATA4 are spare columns whose meaning these constants do not fix.
     */
    String DATA2 = "data2";
    String DATA3 = "data3";
    String DATA4 = "data4";


}
