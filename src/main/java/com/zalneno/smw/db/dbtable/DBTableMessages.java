/*
 * Holds the messages table name, its content URI and its column keys as constants, and the URI is
 * built by appending TABLE_NAME to AUTHORITY_URI. USERID and PEER use the same strings as in
 * DBTableMessageThreads, so a message row can be matched to its thread row.
 */
package com.zalneno.smw.db.dbtable;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * ID names a column "id" that is separate from the "_id" column name inherited from BaseColumns,
 * so the two must not be swapped in projections or selections.
 */
public interface DBTableMessages extends BaseColumns,GlobalDatabaseURI {
    /**
     * 可供访问的表名
     */
    String TABLE_NAME = "messages";
    /**
     * 可供访问的URI
     */
    Uri URI_TABLE_MESSAGES = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    /**
     * 消息Id
     */
    String ID = "id";
    /**
     * 用户ID
     */
    String USERID = "userId";
    /**
     * 会话唯一标识key
     */
    String PEER = "peer";
    /**
     * 发送方Id
     */
    String SENDERID = "senderId";
    /**
     * 发送方名称
     */
    String MSGSENDER = "msgSender";
    /**
     * 消息创建时间
     */
    String CREATETIME = "createTime";
    /**
     * 消息类型(业务自定义)
     */
    String MSGTYPE = "msgType";
    /**
     * 消息标题
     */
    String TITLE = "title";
    /**
     * 消息内容
     */
    String MSG = "msg";
    /**
     * 是否已读，1是，0否
     */
    String IS_READ = "is_read";
    /**
     * 是否已回复，1，是，0否
     */
    String IS_REPLYED = "is_replyed";
    /**
     * 消息icon
     */
    String ICON = "icon";
    /**
     * 消息附加说明
     */
    String OBLIGATE = "obligate";
    /**
     * 链接地址
     */
    String URL = "url";
    /**
     * 备用字段
     */
    String DATA1 = "data1";
    String DATA2 = "data2";
    String DATA3 = "data3";
    String DATA4 = "data4";

}
