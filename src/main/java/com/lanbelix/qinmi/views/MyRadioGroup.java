/*
 * Keeps a single checked RadioButton among all RadioButtons anywhere below this layout, however
 * deep. A hierarchy listener set on this group and on every nested ViewGroup tracks buttons as
 * they are added and forgets them as they are removed, and each tracked button gets the shared
 * check listener. When a button turns on, setCheckedButton unchecks every other tracked button and
 * reports the new id once; mProtectFromCheckedChange keeps those programmatic unchecks from
 * re-entering it.
 */
package com.lanbelix.qinmi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * 可以嵌套布局的 RadioGroup：子孙中的 RadioButton（不论多深）只能选中一个。
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * Buttons in the order they were tracked; the contains check in track keeps out duplicates.
     */
    private final ArrayList<RadioButton> mButtons = new ArrayList<>();
    /**
     * Id of the current choice, View.NO_ID when none; cleared without a callback when the checked
     * button is removed.
     */
    private int mCheckedId = View.NO_ID;
    // 取消其它按钮时不再触发回调
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecks, by the user or by setCheckedButton, never change the choice; only
                    // a button turning on does.
                    if (mProtectFromCheckedChange || !isChecked) {
                        return;
                    }
                    setCheckedButton((RadioButton) buttonView);
                }
            };

    // 子孙 ViewGroup 也挂上它，之后再加入的 RadioButton 同样能被找到
    private final OnHierarchyChangeListener mHierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            untrack(child);
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
        setOnHierarchyChangeListener(mHierarchyListener);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(mHierarchyListener);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A generated id gives each button a distinct value to report and to compare with
            // mCheckedId.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            if (!mButtons.contains(button)) {
                mButtons.add(button);
            }
            button.setOnCheckedChangeListener(mChildListener);
            // A button that arrives already checked becomes the choice; if A and then B arrive
            // checked, B unchecks A and mCheckedId ends as B's id.
            if (button.isChecked()) {
                setCheckedButton(button);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setOnHierarchyChangeListener(mHierarchyListener);
            // A group can join with its children already attached, so existing descendants are
            // walked here; later additions reach the listener set on the line above.
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    private void untrack(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            mButtons.remove(button);
            button.setOnCheckedChangeListener(null);
            if (button.getId() == mCheckedId) {
                mCheckedId = View.NO_ID;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setOnHierarchyChangeListener(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                untrack(group.getChildAt(i));
            }
        }
    }

    /**
     * 选中 checked，取消其它按钮，id 变了才回调
     */
    private void setCheckedButton(RadioButton checked) {
        mProtectFromCheckedChange = true;
        for (RadioButton button : mButtons) {
            // The new choice is skipped and not checked here, since both callers reach this method
            // only with a button that is already checked.
            if (button != checked && button.isChecked()) {
                button.setChecked(false);
            }
        }
        mProtectFromCheckedChange = false;
        int id = checked.getId();
        // Re-checking the current button fires no callback.
        if (id != mCheckedId) {
            mCheckedId = id;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, id);
            }
        }
    }
}
