package com.zalvodex.app.controls.BillEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单据输入控件：左边标签，右边可输入的文本框。
 */
public class BillEditText extends LinearLayout {

    private TextView label;
    private EditText edittext;

    public BillEditText(Context context) {
        this(context, null);
    }

    public BillEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        label = new TextView(context);
        edittext = new EditText(context);
        addView(label);
        addView(edittext, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getLabel() {
        return label;
    }

    public EditText getEdittext() {
        return edittext;
    }
}
