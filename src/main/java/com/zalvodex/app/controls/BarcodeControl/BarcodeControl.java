/*
 * An EditText carrying one extra flag, set through setScanBarcode; it adds no input or display
 * behaviour of its own.
 */
package com.zalvodex.app.controls.BarcodeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 条码输入框：记下当前内容是扫码带入的还是手工输入的。
 */
public class BarcodeControl extends EditText {

    /**
     * true 表示内容由扫码带入
     */
    private boolean scanBarcode;

    public BarcodeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanBarcode(boolean scanBarcode) {
        this.scanBarcode = scanBarcode;
    }
}
