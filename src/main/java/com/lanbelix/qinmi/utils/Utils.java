/*
 * Looks up the platform's status bar height dimension by name and returns it in pixels, or 0 when
 * no such resource exists.
 */
package com.lanbelix.qinmi.utils;

import android.app.Activity;

public class Utils {
    /**
     * 状态栏高度（像素），系统没有该尺寸时为 0
     */
    public static int getStatusHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
