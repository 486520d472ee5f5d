// Stand-in for the JPush SDK: no push service; init makes a registration id that stays for the install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
    }

    /** 没有 init 过时为 "" */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
