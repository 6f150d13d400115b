package com.zalneno.smw.utils;

import java.security.MessageDigest;

/**
 * 请求签名
 */
public class DataUtil {

    /**
     * 签名：MD5(appid + 请求内容 + appkey) 的十六进制小写串
     */
    public static String signRequest(String appid, String body, String appkey) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((appid + body + appkey).getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
