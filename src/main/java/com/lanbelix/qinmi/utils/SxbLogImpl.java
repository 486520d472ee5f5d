/*
 * Writes log lines straight to android.util.Log; init only logs the package name.
 */
package com.lanbelix.qinmi.utils;

import android.content.Context;
import android.util.Log;

/**
 * 日志实现：写入 android.util.Log
 */
public class SxbLogImpl {
    private static final String TAG = "SxbLog";

    public static void init(Context context) {
        Log.i(TAG, "log init: " + context.getPackageName());
    }

    static void log(int priority, String tag, String msg) {
        // Log.println rejects a null message, so null is logged as the text "null".
        Log.println(priority, tag, msg == null ? "null" : msg);
    }
}
