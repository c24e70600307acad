/*
 * A LinearLayout holding one full-width EditText created in the constructor. Callers reach that
 * field through getEdittext to read or set its text.
 */
package com.zalvodex.app.controls.BillEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 单据输入控件：一个可输入的文本框。
 */
public class BillEditText extends LinearLayout {

    private EditText edittext;

    public BillEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        edittext = new EditText(context);
        addView(edittext, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEdittext() {
        return edittext;
    }
}
