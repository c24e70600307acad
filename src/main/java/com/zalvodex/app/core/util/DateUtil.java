/*
 * Date helpers built on SimpleDateFormat and Calendar. A new formatter is created per call, so no
 * formatter is shared between threads. getDate tries each pattern in FORMATS through the strict
 * getDateByFormat and returns the first full match.
 */
package com.zalvodex.app.core.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、解析与加减
 */
public class DateUtil {
    /**
     * getDate 依次尝试的格式
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "EEE MMM dd HH:mm:ss z yyyy"};

    public static String dateFormat(Date date, String format) {
        if (date == null) return "";
        // An empty format falls back to yyyy-MM-dd.
        return new SimpleDateFormat(StringUtil.isEmpty(format) ? "yyyy-MM-dd" : format, Locale.getDefault()).format(date);
    }

    /**
     * 按格式解析整段文本，不能解析时返回 null
     */
    public static Date getDateByFormat(String text, String format) {
        if (StringUtil.isEmpty(text) || StringUtil.isEmpty(format)) return null;
        // Patterns starting with EEE use Locale.US, so English day and month names parse on
        // devices set to other languages.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, format.startsWith("EEE") ? Locale.US : Locale.getDefault());
        // Strict mode rejects out-of-range fields; for example, month 13 gives null instead of
        // rolling into the next year.
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = dateFormat.parse(text.trim(), position);
        // Requiring the parse to consume the whole trimmed text stops a short pattern from
        // matching a prefix. For example, yyyy-MM-dd rejects text that also carries a time.
        return date != null && position.getIndex() == text.trim().length() ? date : null;
    }

    /**
     * 解析常见的日期文本（见 FORMATS），不能解析时返回 null
     */
    public static Date getDate(String text) {
        // Null or empty text fails every pattern and returns null.
        for (String format : FORMATS) {
            Date date = getDateByFormat(text, format);
            if (date != null) return date;
        }
        return null;
    }

    public static Date AddDay(int days) {
        return AddDayDate(days, new Date());
    }

    public static Date AddDayDate(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over months and years, so adding 1 day to the 31st of a 31-day month
        // gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date AddMonth(int months) {
        return AddMonthDate(months, new Date());
    }

    public static Date AddMonthDate(int months, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // When the target month is shorter, the day is clamped to its last day, so the 31st plus
        // one month lands on the 30th of a 30-day month.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }
}
