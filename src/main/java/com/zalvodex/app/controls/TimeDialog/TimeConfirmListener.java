/*
 * Callback contract receiving one boolean result from a confirmation dialog.
 */
package com.zalvodex.app.controls.TimeDialog;

//定时提交对话框监听接口
public interface TimeConfirmListener {
    void Confirm(boolean msg);
}
