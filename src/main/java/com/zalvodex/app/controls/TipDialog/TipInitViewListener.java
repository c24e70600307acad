/*
 * Hook TipDialog calls after its views are found and wired.
 */
package com.zalvodex.app.controls.TipDialog;

//对话框InitView接口
public interface TipInitViewListener {
    void initView();
}
