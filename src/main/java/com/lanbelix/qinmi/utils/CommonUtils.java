/*
 * Posts work to the application Handler; the Runnable runs later, never inline in the caller.
 */
package com.lanbelix.qinmi.utils;

import com.lanbelix.qinmi.QinMiApplication;

public class CommonUtils {
    /**
     * 在主线程执行（交给 QinMiApplication 的 Handler）
     */
    public static void runOnUIThread(Runnable runnable) {
        QinMiApplication.getHandler().post(runnable);
    }
}
