/*
 * Callback interface taking a context, a bill control, new text and a control-type string.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;

import com.zalvodex.app.core.BillControl;

/**
 * 通用流程单据表单控件-文本改变事件回调
 *
 */
public interface ControlTextChangeListener {
    void onTextChanged(Context context, BillControl billControl, String s, String controlType);
}
