/*
 * Dialog with the floag_dialog style and the share_dialog_1 layout, placed at the bottom of the
 * screen and stretched to its full width.
 */
package com.lanbelix.qinmi.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanbelix.qinmi.R;

/**
 * 分享对话框：底部弹出，内容为 share_dialog_1
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, R.style.floag_dialog);
        setContentView(R.layout.share_dialog_1);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The attributes are edited and written back with setAttributes so the new width takes
            // effect.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }
}
