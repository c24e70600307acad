/*
 * The constructor picks the mode: the first builds a DatePicker view, the second a NumberPicker of
 * evenly spaced values. Both are wrapped by createDialog in the same AlertDialog. At OK time,
 * whether datePicker is null decides which result is built. Each setter forwards only to the
 * widget of its own mode and does nothing in the other.
 */
package com.zalvodex.app.Feature.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 弹窗选择器。日期模式：滚轮选年月日（可到时分），确定后回调所选日期；
 * 数值模式：在 min..max 间按 step 取值（时间间隔，单位分钟），确定后回调该时长（自 1970 起的毫秒）。
 * 取消（按钮或返回键）时回调 CancelHandler。
 */
public class DataPicker {

    public interface ResultHandler {
        void handle(Date time);
    }

    public interface CancelHandler {
        void cancel();
    }

    private final Context context;
    private final ResultHandler handler;
    private CancelHandler cancelHandler;
    private DatePicker datePicker;
    private NumberPicker numberPicker;
    /**
     * min and step are used only in number mode, to turn the chosen wheel index back into a value.
     */
    private double min;
    private double step;
    private final AlertDialog datePickerDialog;

    public DataPicker(Context context, String title, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        // The inner picker gets no handler, so scrolling reports nothing; only the OK button hands
        // out a date.
        this.datePicker = new DatePicker.DateBuilder(context, title, null, startDate, endDate).build();
        this.datePickerDialog = createDialog(title, datePicker.getView());
    }

    public DataPicker(Context context, ResultHandler handler, double min, double max, double step) {
        this.context = context;
        this.handler = handler;
        this.min = min;
        this.step = step;
        // Example: min 0, max 60, step 15 gives floor(4 + 1e-9) + 1 = 5 entries. The tiny epsilon
        // lets a quotient that rounding leaves just under a whole number still count as that
        // number.
        int count = (int) Math.floor((max - min) / step + 1e-9) + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            // Labels drop trailing zeros, so step 0.5 from 0 shows "0", "0.5", "1" rather than
            // "1.0".
            values[i] = BigDecimal.valueOf(min + i * step).stripTrailingZeros().toPlainString();
        }
        numberPicker = new NumberPicker(context);
        // The wheel index 0..count-1 stands for min + index * step, and values holds exactly count
        // labels to cover that range.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(count - 1);
        numberPicker.setDisplayedValues(values);
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.datePickerDialog = createDialog(null, numberPicker);
    }

    private AlertDialog createDialog(String title, android.view.View content) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("确定", (d, which) -> {
                    if (handler != null) {
                        // Example: min 0, step 15, index 2 gives 30 minutes, which is new
                        // Date(1800000).
                        handler.handle(datePicker != null ? datePicker.getDate()
                                : new Date((long) ((min + numberPicker.getValue() * step) * 60000)));
                    }
                })
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .create();
        dialog.setOnCancelListener(d -> {
            if (cancelHandler != null) {
                cancelHandler.cancel();
            }
        });
        return dialog;
    }

    /**
     * true 时多显示时、分两列
     */
    public void showSpecificTime(boolean show) {
        if (datePicker != null) datePicker.setDisplayPattern(show ? 5 : 3);
    }

    public void setIsLoop(boolean loop) {
        if (datePicker != null) datePicker.setLoop(loop);
        if (numberPicker != null) numberPicker.setWrapSelectorWheel(loop);
    }

    /**
     * false 时返回键与点外面都不关闭弹窗
     */
    public void setCancelable(boolean cancelable) {
        // Both calls are needed: setCancelable covers the back key and setCanceledOnTouchOutside
        // covers taps outside.
        datePickerDialog.setCancelable(cancelable);
        datePickerDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setYear_cut(String cut) {
        if (datePicker != null) datePicker.setCut(0, cut);
    }

    public void setMonth_cut(String cut) {
        if (datePicker != null) datePicker.setCut(1, cut);
    }

    public void setDay_cut(String cut) {
        if (datePicker != null) datePicker.setCut(2, cut);
    }

    public void setCancelHandler(CancelHandler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    public Dialog getDatePickerDialog() {
        return datePickerDialog;
    }

    /**
     * 日期模式：先把滚轮移到给定日期再弹出
     */
    public void show(String time) {
        // In number mode the time string is ignored and the dialog just opens.
        if (datePicker != null) datePicker.show(time);
        show();
    }

    public void show() {
        datePickerDialog.show();
    }
}
