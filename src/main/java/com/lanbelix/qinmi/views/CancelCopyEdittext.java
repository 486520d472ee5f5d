/*
 * An EditText that blocks bulk text entry in three ways: long-click is turned off, choosing paste
 * from the text menu empties the clipboard first, and a watcher removes any single change that
 * inserts more than 10 characters. The watcher's two callbacks talk through the clipStart and
 * clipCount fields.
 */
package com.lanbelix.qinmi.views;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CancelCopyEdittext extends EditText{

public CancelCopyEdittext(Context context, AttributeSet attrs,
                          int defStyle) {
    super(context, attrs, defStyle);
    // Each constructor repeats this setup so the view behaves the same however it is inflated.
    this.setLongClickable(false);
    addTextChangedListener(new MyTextWatcher());
}

public CancelCopyEdittext(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setLongClickable(false);
    addTextChangedListener(new MyTextWatcher());
}

public CancelCopyEdittext(Context context) {
    super(context);
    this.setLongClickable(false);
    addTextChangedListener(new MyTextWatcher());
}

@Override
@SuppressLint("NewApi")
public boolean onTextContextMenuItem(int id) {
    if (id == android.R.id.paste) {
        ClipboardManager clip = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // This runs before the default paste handling, so the paste that follows reads an emptied
        // clipboard.
        clip.setText("");
    }
    return super.onTextContextMenuItem(id);
}
    /**
     * Set in onTextChanged and read in afterTextChanged for the same edit.
     */
    private int clipStart;
    private int clipCount;
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clipStart = start;
            clipCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            //单次输入超过10个字符（如粘贴）时，删除这次输入的内容
            try {
                // Example: pasting 15 characters at offset 3 gives clipStart 3 and clipCount 15,
                // so offsets 3 to 18 are removed.
                int selectionEnd = clipStart+clipCount;
                // The replace fires the watcher again with a count of 0, so the removal does not
                // repeat.
                if(clipCount>10)
                    s.replace(clipStart,selectionEnd,"");
            }catch (StackOverflowError e) {

            }catch (OutOfMemoryError e) {

            }catch (Exception e) {

            }

        }
    }
}
