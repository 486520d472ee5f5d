/*
 * Builds a horizontal search bar in code: a single-line text field that fills the width, followed
 * by a cancel label that forwards taps to an optional listener. Callers reach the text field
 * through getEditor to read it or react to its search action; the layout handles no search itself.
 */
package com.lanbelix.qinmi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索栏：输入框 + “取消”
 */
public class SearchBarLayout extends LinearLayout {

    public interface OnCancelSearchLayout {
        void OnCancel();
    }

    private EditText mEditor;
    private TextView mCancel;
    private OnCancelSearchLayout mOnCancelSearchLayout;

    public SearchBarLayout(Context context) {
        this(context, null);
    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        mEditor = new EditText(context);
        mEditor.setHint("搜索用户");
        // The keyboard offers the search action set on the next line only for a single-line field;
        // a multi-line one shows a newline key instead.
        mEditor.setSingleLine(true);
        mEditor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the field all width left after the cancel label's
        // wrap-content width.
        addView(mEditor, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mCancel = new TextView(context);
        mCancel.setText("取消");
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mCancel.setTextColor(0xFF222222);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setPadding(dp(12), dp(8), dp(4), dp(8));
        mCancel.setClickable(true);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing.
                if (mOnCancelSearchLayout != null) {
                    mOnCancelSearchLayout.OnCancel();
                }
            }
        });
        addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditor() {
        return mEditor;
    }

    public void setCancelSearchLayout(OnCancelSearchLayout onCancelSearchLayout) {
        mOnCancelSearchLayout = onCancelSearchLayout;
    }

    /**
     * Converts dp to pixels for this screen and truncates, e.g. dp(8) at density 2.0 is 16 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
