package com.zalneno.smw.db.dbtable;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DBTableMessageThreads extends BaseColumns, GlobalDatabaseURI {
    /**
     * 可供访问的表名
     */
    String TABLE_NAME = "message_threads";
    /**
     * 可供访问的URI
     */
    Uri URI_TABLE_MESSAGE_THREADS = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
    /**
     * 用户ID
     */
    String USERID = "userId";
    /**
     * 消息线程的唯一标识key
     */
    String PEER = "peer";
    /**
     * 消息线程的名称
     */
    String THREAD_NAME = "thread_name";
    /**
     * 是否置顶，1是，0否
     */
    String IS_TOP = "is_top";
    /**
     * 未读消息数量
     */
    String UNREAD_COUNT = "unread_count";
    /**
     * 最新消息创建时间
     */
    String LM_CREATE_TIME = "lm_create_time";
    /**
     * 最新消息类型
     */
    String LM_MESSAGE_TYPE = "lm_message_type";
    /**
     * 最新消息图标路径
     */
    String LM_ICON_PATH = "lm_icon_path";
    /**
     * 最新消息文本内容
     */
    String LM_TEXT_CONTENT = "lm_text_content";
    /**
     * app回调地址
     */
    String SERVICE_URL = "service_url";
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
