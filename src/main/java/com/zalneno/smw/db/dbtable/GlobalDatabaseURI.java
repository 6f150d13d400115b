package com.zalneno.smw.db.dbtable;

import android.net.Uri;

/**
 * 数据库URI定义集合
 */
public interface GlobalDatabaseURI {
    /**
     * 账户数据库AUTHORITY
     */
    String AUTHORITY = "com.zalneno.mobile.dfhfz1.database.accounts";
    /**
     * 账户数据库AUTHORITYURI
     */
    Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * 账户数据库RAW_QUERY标识
     */
    String IDENTFIER_RAW_QURY = "raw_query";
    /**
     * 账户数据库RAW_QUERYURI
     */
    Uri RAW_QUERY_URI = Uri.withAppendedPath(AUTHORITY_URI, IDENTFIER_RAW_QURY);
}
