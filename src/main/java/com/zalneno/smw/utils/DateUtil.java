/*
 * Formats and parses dates in the server pattern using Locale.CHINA and the device's default time
 * zone. The list-label and millisecond helpers build on the same parse, formatStrToDate, and treat
 * a failed parse as null or 0. Each method creates its own SimpleDateFormat for the call.
 */
package com.zalneno.smw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    public static final String PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

    public static SimpleDateFormat ymd_hms = new SimpleDateFormat(PATTERN_YMD_HMS, Locale.CHINA);

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateStr() {
        return dateToStr_yyyy_MM_dd_HH_mm_ss(new Date());
    }

    /** 给定时间（getCurrentDateStr 的格式）是否为今天 */
    public static boolean isSameDay(String dateStr) {
        if (dateStr == null || dateStr.length() < 10) {
            return false;
        }
        // Compares only the first ten characters, the year-month-day part, with today's date in
        // the same format; strings shorter than ten characters give false.
        return dateStr.substring(0, 10).equals(dateToStr(new Date(), "yyyy-MM-dd"));
    }

    /** 当前时间 MM-dd HH:mm:ss */
    public static String now_MM_dd_HH_mm_ss() {
        return dateToStr(new Date(), "MM-dd HH:mm:ss");
    }

    public static String dateToStr_yyyy_MM_dd_HH_mm_ss(Date date) {
        return dateToStr(date, PATTERN_YMD_HMS);
    }

    public static String dateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 解析 yyyy-MM-dd HH:mm:ss，无法解析时返回 null */
    public static Date formatStrToDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing, and parse ignores any text after a successful match.
            return new SimpleDateFormat(PATTERN_YMD_HMS, Locale.CHINA).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 列表中显示的时间：今天 HH:mm，今年 MM-dd HH:mm，更早 yyyy-MM-dd */
    public static String formatDateInList(String dateStr) {
        Date date = formatStrToDate(dateStr);
        if (date == null) {
            // Unparseable text is shown as it is, and null becomes an empty string.
            return dateStr == null ? "" : dateStr;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is checked first, so a date from another year always shows the full date even
        // when its day of year matches today; a later date in the current year shows month, day
        // and time.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return dateToStr(date, "yyyy-MM-dd");
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return dateToStr(date, "MM-dd HH:mm");
        }
        return dateToStr(date, "HH:mm");
    }

    /** 时间毫秒数，无法解析时返回 0 */
    public static long getMillisTime(String dateStr) {
        Date date = formatStrToDate(dateStr);
        // Returns 0 on failure, so an ascending sort on this value puts unparseable times first.
        return date == null ? 0 : date.getTime();
    }
}
