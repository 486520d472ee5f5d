/*
 * Static-only startup hook: initApp takes the TIMManager instance and logs the package name and
 * the current IM login user.
 */
package com.lanbelix.qinmi.presenters;

import android.content.Context;

import com.lanbelix.qinmi.utils.SxbLog;
import com.tencent.TIMManager;

/**
 * 应用启动时初始化业务（IM）
 */
public class InitBusinessHelper {
    private static final String TAG = InitBusinessHelper.class.getSimpleName();

    /**
     * Private so the class is used only through initApp.
     */
    private InitBusinessHelper() {
    }

    public static void initApp(Context context) {
        // IM 的状态保存在内存中，取得实例即完成初始化
        TIMManager manager = TIMManager.getInstance();
        SxbLog.i(TAG, "initApp: IM ready for " + context.getPackageName()
                + ", login user " + manager.getLoginUser());
    }
}
