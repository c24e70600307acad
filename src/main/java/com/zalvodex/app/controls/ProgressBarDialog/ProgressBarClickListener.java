/*
 * Callback reporting which dialog button the user pressed.
 */
package com.zalvodex.app.controls.ProgressBarDialog;

public interface ProgressBarClickListener {
    /**
     * 点击取消或确定后调用的接口，true 表示确定
     */
    void click(boolean itm);
}
