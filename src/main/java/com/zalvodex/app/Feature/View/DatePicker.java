/*
 * Builds a row of five NumberPicker wheels around one Calendar, selected, which is the only store
 * of the chosen date. Every change, whether from scrolling, show or a setter, runs clamp then
 * refresh, and refresh rewrites every wheel's range and value from selected. displayPattern
 * decides how many wheels are visible. DataPicker wraps this view in a dialog and drives
 * setDisplayPattern, setLoop and setCut.
 */
package com.zalvodex.app.Feature.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 嵌入页面的日期滚轮（年、月、日，可到时、分）。滚动选中一个日期即回调 ResultHandler；
 * show 只把滚轮移到给定日期，不回调。日期限制在构造时给的起止日期之间。
 */
public class DatePicker {

    public interface ResultHandler {
        void handle(Date time);
    }

    /**
     * Longest patterns come first because parse(String) may stop before the end of the text.
     * Otherwise "yyyy" would accept "2020-05-01" as 2020-01-01 and lose the month and day.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyy"};

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * Starts at now, and is moved into range by clamp before the first refresh.
     */
    private final Calendar selected = Calendar.getInstance();
    /**
     * 显示的列数：1 年，2 年月，3 年月日，4 到时，5 到分
     */
    private int displayPattern = 3;
    private float textSize;
    private boolean loop = true;
    private final String[] cuts = {"", "", "", "", ""};
    private final NumberPicker[] pickers = new NumberPicker[5];
    private final TextView[] cutViews = new TextView[5];
    private LinearLayout view;

    private DatePicker(DateBuilder builder) {
        this.context = builder.context;
        this.handler = builder.handler;
        this.displayPattern = builder.displayPattern;
        this.textSize = builder.textSize;
        Date startDate = parse(builder.startDate);
        Date endDate = parse(builder.endDate);
        // A missing or unparseable start falls back to 1970-01-01 00:00 UTC, and a missing or
        // unparseable end falls back to now.
        start.setTime(startDate != null ? startDate : new Date(0));
        end.setTime(endDate != null ? endDate : new Date());
        // The end is moved to 23:59 of its day so the whole last day can be selected.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        selected.setTime(new Date());
        clamp();
        initView();
    }

    static Date parse(String time) {
        if (time == null) return null;
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                // Strict parsing rejects values such as month 13 instead of rolling them into the
                // next year.
                format.setLenient(false);
                return format.parse(time.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private void initView() {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (textSize > 0) picker.setTextSize(textSize);
            // Every wheel shares one listener, which rebuilds the whole date from all five wheels.
            picker.setOnValueChangedListener((p, oldVal, newVal) -> onPicked());
            pickers[i] = picker;
            TextView cut = new TextView(context);
            cutViews[i] = cut;
            // Width 0 with weight 1 splits the row equally among the visible wheels; wheels set to
            // GONE take no space.
            view.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            view.addView(cut);
        }
        refresh();
    }

    /**
     * 滚轮变化：读出各列组成日期，限定在范围内后回调
     */
    private void onPicked() {
        int year = pickers[0].getValue();
        int month = pickers[1].getValue() - 1;
        // Setting the day to 1 first stops overflow. For example, from Jan 31 picking February
        // would otherwise roll into March. Instead the day becomes min(31, 28) = 28 in a non-leap
        // year.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, year);
        selected.set(Calendar.MONTH, month);
        int day = Math.min(pickers[2].getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        selected.set(Calendar.DAY_OF_MONTH, day);
        selected.set(Calendar.HOUR_OF_DAY, pickers[3].getValue());
        selected.set(Calendar.MINUTE, pickers[4].getValue());
        // Clamping after assembly snaps a year picked before start, or after end, back to that
        // limit.
        clamp();
        refresh();
        if (handler != null) {
            handler.handle(getDate());
        }
    }

    /**
     * The range check runs before fields are zeroed. With pattern 3 and the end at 23:59, a date
     * past the end becomes the end's day at 00:00:00.000.
     */
    private void clamp() {
        if (selected.before(start)) selected.setTime(start.getTime());
        if (selected.after(end)) selected.setTime(end.getTime());
        if (displayPattern < 5) selected.set(Calendar.MINUTE, 0);
        if (displayPattern < 4) selected.set(Calendar.HOUR_OF_DAY, 0);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    private void refresh() {
        setColumn(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), selected.get(Calendar.YEAR));
        setColumn(1, 1, 12, selected.get(Calendar.MONTH) + 1);
        // The day maximum follows the selected month, e.g. 29 for February 2024.
        setColumn(2, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH));
        setColumn(3, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
        setColumn(4, 0, 59, selected.get(Calendar.MINUTE));
    }

    private void setColumn(int index, int min, int max, int value) {
        NumberPicker picker = pickers[index];
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
        // With displayPattern 3, indexes 0 to 2 (year, month, day) show and the hour and minute
        // wheels are hidden.
        int visibility = index < displayPattern ? View.VISIBLE : View.GONE;
        picker.setVisibility(visibility);
        cutViews[index].setText(cuts[index]);
        cutViews[index].setVisibility(visibility);
    }

    /**
     * 把滚轮移到给定日期（yyyy-MM-dd 等），不能解析时用今天
     */
    public void show(String time) {
        Date date = parse(time);
        // Unlike scrolling, this does not call the handler.
        selected.setTime(date != null ? date : new Date());
        clamp();
        refresh();
    }

    public Date getDate() {
        return selected.getTime();
    }

    public View getView() {
        return view;
    }

    /**
     * Takes 1 to 5 as described on displayPattern; clamping again zeroes any fields that just
     * became hidden.
     */
    void setDisplayPattern(int displayPattern) {
        this.displayPattern = displayPattern;
        clamp();
        refresh();
    }

    void setLoop(boolean loop) {
        this.loop = loop;
        refresh();
    }

    /**
     * 第 index 列（0 年 1 月 2 日 3 时 4 分）后面的单位文字
     */
    void setCut(int index, String cut) {
        // Null becomes "" so the label simply shows nothing.
        cuts[index] = cut == null ? "" : cut;
        refresh();
    }

    public static class DateBuilder {
        private final Context context;
        private final ResultHandler handler;
        private final String startDate;
        private final String endDate;
        /**
         * Defaults to 3 (year, month, day) unless changed before build.
         */
        private int displayPattern = 3;
        /**
         * Left at 0, the wheels keep their default text size.
         */
        private float textSize;

        public DateBuilder(Context context, String title, ResultHandler handler, String startDate, String endDate) {
            this.context = context;
            this.handler = handler;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public DateBuilder setDisplayPattern(int displayPattern) {
            this.displayPattern = displayPattern;
            return this;
        }

        public DateBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public DatePicker build() {
            return new DatePicker(this);
        }
    }
}
