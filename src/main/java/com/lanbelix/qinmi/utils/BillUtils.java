/*
 * Turns times into strings through shared static SimpleDateFormat instances: the current time
 * becomes compact digit strings, and a given Date becomes a readable timestamp to the minute.
 */
package com.lanbelix.qinmi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BillUtils {

    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
    static SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("mmssSSS", Locale.CHINA);
    static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMddHHmmss", Locale.CHINA);
    static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    static SimpleDateFormat simpleDateFormat4 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * Seven digits of minute, second and millisecond, so 14:05:09.007 gives "0509007"; the hour is
     * left out, so values recur each hour.
     */
    public static String genRandomNum() {
        return simpleDateFormat3.format(new Date());
    }

    /**
     * Seventeen digits from year down to millisecond, so calls within one millisecond return equal
     * strings.
     */
    public static String genBillNum() {
        return simpleDateFormat.format(new Date());
    }

    public static String genH(Date date) {
        return simpleDateFormat1.format(date);
    }
    /**
     * Same as genH without the year, so 14:05 on a day gives "MM-dd 14:05".
     */
    public static String genH1(Date date) {
        return simpleDateFormat4.format(date);
    }

}
