/*
 * Validates a Chinese resident ID number of 15 or 18 characters and returns "YES" or the first
 * error message it hits. A 15-digit number is widened into a 17-digit body so both lengths share
 * the digit, birth-date and area checks. Only the 18-character form also has its last character
 * compared with a weighted checksum of the body.
 */
package com.zalneno.smw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 居民身份证号码校验（15 位或 18 位）
 */
public class IDCard {

    /** 省级行政区划代码 */
    private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
            "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

    /** 前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 校验码，按加权和对 11 取余 */
    private static final String CHECK_CODES = "10x98765432";

    /**
     * @param idStr 身份证号码（末位 x 为小写）
     * @return 有效时返回 "YES"，否则返回错误信息
     */
    public static String idCardValidate(String idStr) {
        if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
            return "身份证号码长度应该为15位或18位。";
        }
        // The 15-digit form gains "19" after its 6-digit area part, so "110105491231002" becomes
        // "11010519491231002". The 18-character form drops its last character, which may be x.
        String body = idStr.length() == 18 ? idStr.substring(0, 17) : idStr.substring(0, 6) + "19" + idStr.substring(6);
        if (!body.matches("\\d{17}")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
        }
        String birthday = body.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // A widened 15-digit number always has a 19xx year, so for that form only the
            // future-date test can fail here.
            if (date.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
                return "身份证生日不在有效范围。";
            }
        } catch (ParseException e) {
            return "身份证生日无效。";
        }
        if (!AREA_CODES.contains(body.substring(0, 2))) {
            return "身份证地区编码错误。";
        }
        if (idStr.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum mod 11 picks a character from CHECK_CODES. The last character is
            // lowercased first, so "X" and "x" both match.
            if (CHECK_CODES.charAt(sum % 11) != Character.toLowerCase(idStr.charAt(17))) {
                return "身份证无效，不是合法的身份证号码。";
            }
        }
        return "YES";
    }
}
