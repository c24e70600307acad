package com.zalvodex.app.controls.BillTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单据显示控件：左边标签，右边只读的文本框（可取得焦点，不能输入）。
 */
public class BillTextView extends LinearLayout {

    private TextView label;
    private EditText edittext;

    public BillTextView(Context context) {
        this(context, null);
    }

    public BillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        label = new TextView(context);
        edittext = new EditText(context);
        edittext.setKeyListener(null);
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
