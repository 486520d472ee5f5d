/*
 * Builds confirm/cancel dialogs from the dialog_builder layout. A Builder stores text and one
 * ClickCallbak through chained setters, and each create() reads the current values into a new
 * Dialog. One Builder can therefore be reused with different content, as ListViewFragment_2 does.
 */
package com.lanbelix.qinmi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbelix.qinmi.R;

/**
 * 带内容和确定 / 取消两个按钮的对话框
 */
public class DialogBuilder {

    /**
     * Exactly one of the two methods runs per button press, and only after the dialog has been
     * dismissed.
     */
    public interface ClickCallbak {
        void onConfirm();

        void onCancle();
    }

    public static class Builder {
        private Context context;
        private String content;
        private String confirmText;
        private String cancelText;
        private ClickCallbak callbak;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * confirm or cancel may be null, in which case create() keeps the layout's own button
         * text.
         */
        public Builder setMutilBtn(String confirm, String cancel, ClickCallbak callbak) {
            this.confirmText = confirm;
            this.cancelText = cancel;
            this.callbak = callbak;
            return this;
        }

        public Builder setDialogContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * 每次生成一个新的 Dialog；按钮先关闭对话框再回调
         */
        public Dialog create() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_builder);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tv_dialog_content);
            TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_dialog_confirm);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);
            // Content is set even when null, which leaves the text view empty.
            tvContent.setText(content);
            if (confirmText != null) {
                tvConfirm.setText(confirmText);
            }
            if (cancelText != null) {
                tvCancel.setText(cancelText);
            }
            // Copied into a local, so the listeners keep the callback that was current at create
            // time; a later setMutilBtn on the Builder does not change dialogs already created.
            final ClickCallbak cb = callbak;
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cb != null) {
                        cb.onConfirm();
                    }
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cb != null) {
                        cb.onCancle();
                    }
                }
            });
            return dialog;
        }
    }
}
