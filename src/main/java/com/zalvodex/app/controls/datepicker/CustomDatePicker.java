/*
 * Opens the shared DataPicker in its date mode for controls, handing title, result handler, start
 * date and end date straight to it.
 */
package com.zalvodex.app.controls.datepicker;

import android.content.Context;

import com.zalvodex.app.Feature.View.DataPicker;

/**
 * 控件用的日期选择弹窗，即 DataPicker 的日期模式（ResultHandler、CancelHandler 同 DataPicker）。
 */
public class CustomDatePicker extends DataPicker {
    public CustomDatePicker(Context context, String title, ResultHandler handler, String startDate, String endDate) {
        super(context, title, handler, startDate, endDate);
    }
}
