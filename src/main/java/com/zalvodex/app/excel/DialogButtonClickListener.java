/*
 * Callback the excel dialogs use to report a confirm (true) or cancel (false) click.
 */
package com.zalvodex.app.excel;

public interface DialogButtonClickListener {
    void clickBtn(boolean confirm);
}
