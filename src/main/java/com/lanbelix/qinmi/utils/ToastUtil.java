/*
 * Shows short or long Android toasts from either a CharSequence or a string resource id. Overloads
 * taking a Context come first; the overloads without a Context use the static
 * QinMiApplication.context, so they can be called from code that holds no Context of its own. A
 * debugging helper at the end prints a stack-frame location to standard output.
 */
package com.lanbelix.qinmi.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanbelix.qinmi.QinMiApplication;

public class ToastUtil {
    public static void showNormalShortToast(Context context, CharSequence content) {
        Toast.makeText(QinMiApplication.context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(Context context, CharSequence content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public static void showNormalShortToast(Context context, int resid) {
        Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(Context context, int resid) {
        Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
    }

    /**
     * The overloads from here on take no Context and use the application context for every toast.
     */
    public static void showNormalShortToast(CharSequence content) {
        Toast.makeText(QinMiApplication.context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(CharSequence content) {
        Toast.makeText(QinMiApplication.context, content, Toast.LENGTH_LONG).show();
    }

    public static void showNormalShortToast(int resid) {
        Toast.makeText(QinMiApplication.context, resid, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLongToast(int resid) {
        Toast.makeText(QinMiApplication.context, resid, Toast.LENGTH_LONG).show();
    }


    /**
     * Prints the line number and file name of stack-trace element 1 of the current thread, joined
     * by "-->", to standard output.
     */
    public static void getJavaInfo() {
        //java代码的行号
        System.out.println(Thread.currentThread().getStackTrace()[1].getLineNumber() + "-->" + Thread.currentThread().getStackTrace()[1].getFileName());
    }
}
