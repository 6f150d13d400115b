/*
 * The three parts are joined with no separator, so the order appid, body, appkey and the exact
 * body text must match what the server hashes.
 */
package com.zalneno.smw.utils;

import com.dc.statistic.utils.AlgorithmUtil;

/**
 * 请求签名
 */
public class DataUtil {

    /**
     * 签名：MD5(appid + 请求内容 + appkey) 的十六进制小写串
     */
    public static String signRequest(String appid, String body, String appkey) throws Exception {
        return AlgorithmUtil.MD5(appid + body + appkey);
    }
}
