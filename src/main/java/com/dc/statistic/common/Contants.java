/*
 * Holds the enum of statistics request types, with lowercase constant names.
 */
package com.dc.statistic.common;

/**
 * 统计常量
 */
public class Contants {

    /** 请求类型：首次启动、启动、事件、页面访问 */
    public enum REQUEST_CODE {
        first, launch, event, pageviews
    }
}
