/*
 * Holds only a function id, set through its one setter.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

public class Template {
    Long funId;

    public void setFunId(Long funId) {
        this.funId = funId;
    }
}
