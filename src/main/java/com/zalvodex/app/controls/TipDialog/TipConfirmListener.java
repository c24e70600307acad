/*
 * Callback for TipDialog's result: true means confirm, false means cancel.
 */
package com.zalvodex.app.controls.TipDialog;

//对话框监听接口
public interface TipConfirmListener {
    void Confirm(boolean msg);
}
