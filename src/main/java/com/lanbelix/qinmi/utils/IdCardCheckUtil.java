/*
 * Validates 18- and 15-digit identity numbers by format and birth date, and for 18 digits also by
 * the check character. Both validators read year, month and day from fixed positions and share
 * isValidBirthday, which rejects impossible and future dates.
 */
package com.lanbelix.qinmi.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 居民身份证号校验（15 位和 18 位）
 */
public class IdCardCheckUtil {
    // 前 17 位的加权因子（ISO 7064 MOD 11-2）
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 余数 0..10 对应的校验码
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18 位：17 位数字 + 校验码（数字或 X），出生日期 yyyyMMdd 有效且不在将来，校验码正确
     */
    public static boolean validateIdCard18(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        String body = idCard.substring(0, 17);
        if (!isDigits(body)) {
            return false;
        }
        // Lowercase x is accepted because the last character is upper-cased before the comparison.
        char last = Character.toUpperCase(idCard.charAt(17));
        if (!(last >= '0' && last <= '9') && last != 'X') {
            return false;
        }
        // Characters 7 to 14 hold yyyyMMdd; they were already checked to be digits, so parseInt
        // cannot throw here.
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        if (!isValidBirthday(year, month, day)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 101 leaves remainder 2, so the last character must be 'X'; a
        // remainder of 0 requires '1'.
        return CHECK_CODES.charAt(sum % 11) == last;
    }

    /**
     * 15 位：全部数字，出生日期 yyMMdd（19yy 年）有效
     */
    public static boolean validateIdCard15(String idCard) {
        if (idCard == null || idCard.length() != 15 || !isDigits(idCard)) {
            return false;
        }
        // Two-digit years always map to 1900-1999, e.g. "85" gives 1985.
        int year = 1900 + Integer.parseInt(idCard.substring(6, 8));
        int month = Integer.parseInt(idCard.substring(8, 10));
        int day = Integer.parseInt(idCard.substring(10, 12));
        return isValidBirthday(year, month, day);
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 日期真实存在（含闰年）且不晚于今天
     */
    private static boolean isValidBirthday(int year, int month, int day) {
        if (year < 1 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // clear() zeroes the time fields, so birth is midnight and a birthday of today still
        // passes the not-after-now check.
        Calendar birth = new GregorianCalendar();
        birth.clear();
        birth.set(Calendar.YEAR, year);
        birth.set(Calendar.MONTH, month - 1);
        // getActualMaximum follows the chosen year, so 2000-02-29 passes and 1900-02-29 fails.
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return !birth.after(new GregorianCalendar());
    }
}
