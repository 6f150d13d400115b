/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal text.
 */
package com.dc.statistic.utils;

import java.security.MessageDigest;

/**
 * 摘要算法
 */
public class AlgorithmUtil {

    /** 32 位小写十六进制 MD5 */
    public static String MD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 bytes becomes exactly two digits, e.g. 10 becomes 0a, so the
                // result is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure here, including a null source, is rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
