/*
 * Encrypts strings with DESede under a fixed 24-byte key and Base64-encodes the result without
 * line breaks; decryptMode reverses both steps. Each call builds its own Cipher through getCipher,
 * so no cipher state is shared between calls. Any failure is printed and returned as null, so
 * callers cannot tell a failure from a null input.
 */
package com.zalneno.smw.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密（密文为 Base64），null 和 "" 原样返回
 */
public class Algorithm3DES {

    private static final String ALGORITHM = "DESede";

    /** 24 字节密钥 */
    private static final byte[] KEY_BYTES = "zalneno-smw-3des-key-024".getBytes();

    public static String encryptMode(String src) {
        if (src == null || src.length() == 0) {
            return src;
        }
        try {
            // The plaintext is taken as UTF-8, and decryptMode decodes with the same charset, so
            // non-ASCII text round-trips.
            byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptMode(String src) {
        if (src == null || src.length() == 0) {
            return src;
        }
        try {
            // Input that is not valid Base64 and ciphertext that fails to decrypt both land in the
            // catch and give null.
            byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        SecretKey key = new SecretKeySpec(KEY_BYTES, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, key);
        return cipher;
    }
}
