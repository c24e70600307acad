/*
 * Same structure as the input control, a full-width EditText inside a LinearLayout exposed through
 * getEdittext, but with typing disabled.
 */
package com.zalvodex.app.controls.BillTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 单据显示控件：一个只读的文本框（可取得焦点，不能输入）。
 */
public class BillTextView extends LinearLayout {

    private EditText edittext;

    public BillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edittext = new EditText(context);
        // Clearing the key listener blocks typing, while code can still change the text through
        // getEdittext().setText.
        edittext.setKeyListener(null);
        addView(edittext, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEdittext() {
        return edittext;
    }
}
