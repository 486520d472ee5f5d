/*
 * Thin wrapper over one private SharedPreferences file. Each call looks the file up by name, and
 * writes use apply, so they are visible in memory at once and reach disk later.
 */
package com.lanbelix.qinmi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的配置文件
 */
public class SharePrefUtil {
    private static final String SP_NAME = "qinmi_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
