/*
 * Adds a get/set pair for a format string to the table library's IFormat<T>.
 */
package com.zalvodex.app.core.form;

import com.bin.david.form.data.format.IFormat;

/**
 * 定义日期格式格式化接口
 */
public interface IDateFormat<T> extends IFormat<T> {
    String getFormatStr();

    void setFormatStr(String formatStr);
}
