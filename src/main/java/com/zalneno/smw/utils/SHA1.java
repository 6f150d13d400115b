/*
 * Computes the SHA-1 digest of a byte array and renders it as 40 uppercase hex characters, two per
 * byte.
 */
package com.zalneno.smw.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class SHA1 {

    /** 十六进制大写的 SHA-1 摘要 */
    public static String getDigestOfString(byte[] source) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
