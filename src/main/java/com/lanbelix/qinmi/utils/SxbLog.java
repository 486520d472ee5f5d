/*
 * Forwards info and error messages to SxbLogImpl with the matching android.util.Log priority.
 */
package com.lanbelix.qinmi.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class SxbLog {
    public static void i(String tag, String msg) {
        SxbLogImpl.log(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        SxbLogImpl.log(Log.ERROR, tag, msg);
    }
}
