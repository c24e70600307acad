/*
 * Holds book, user and function ids as untyped Object values, with setters but no getters.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

public class PrintSetting {
    private Object bookId;

    private Object userId;

    private Object funId;

    public void setBookId(Object bookId) {
        this.bookId = bookId;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    public void setFunId(Object funId) {
        this.funId = funId;
    }

}
