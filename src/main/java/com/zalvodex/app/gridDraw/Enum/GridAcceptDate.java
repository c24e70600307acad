/*
 * Lists the date string shapes the program can turn back into dates, each pairing a regex that
 * recognises the text with a date pattern string and a Chinese description. getTypeByStr tries the
 * regexes one by one and returns the first constant whose whole-string match succeeds.
 */
package com.zalvodex.app.gridDraw.Enum;

import java.util.regex.Pattern;

/**
 * 程序中会用到的能被转化为String类型的日期格式枚举
 */
public enum GridAcceptDate
{
    completeDate("^([0-9]{4})/([1-9]|0[1-9]|1[0-2]|[1-9])/(0[1-9]|[1-2][0-9]|3[0-2])[ ]([1-9]|0[0-9]|1[0-9]|2[0-3]):([1-9]|0[0-9]|[1-5][0-9]):([1-9]|0[0-9]|[1-5][0-9])$","yyyy/MM/dd HH:mm:ss","完整年份日期"),
    partDate("^([0-9]{4})/([1-9]|0[1-9]|1[0-2]|[1-9])/(0[1-9]|[1-2][0-9]|3[0-2])$","yyyy/MM/dd","仅年月日"),
    /**
     * Matches the text Date.toString() produces: weekday, month, day, time, zone abbreviation,
     * then year.
     */
    directDate("^[MTWFS][a-z]{2}[ ][JFMASOND][a-z]{2}[ ]((0[1-9])|[1-2][0-9]|3[0-1])[ ][0-2][0-9]:[0-5][0-9]:[0-5][0-9][ ][A-Z]{3}[ ][0-9]{4}$","EEE MMM dd HH:mm:ss z yyyy","Date直接转String"),
    databaseDate("^[0-9]{4}-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[0-2])[ ](0[0-9]|1[0-9]|2[0-3]):(0[0-9]|[1-5][0-9]):(0[0-9]|[1-5][0-9]).[0-9]{3}$","yyyy-MM-dd HH:mm:ss.SSS","数据库用日期字符串"),
    /**
     * Accepts only a run of digits and has no pattern, so getTypeByStr never returns it and
     * callers must test for it themselves.
     */
    longDate("^[0-9]*$","","Long类型时间戳被转换为String");

    private final String regex;
    private final String format;
    private final String describe;

    GridAcceptDate(String regex,String format,String describe)
    {
        this.regex=regex;
        this.format=format;
        this.describe=describe;
    }

    public String getRegex() {
        return regex;
    }
    public String getFormat() {
        return format;
    }
    public String getDescribe() {
        return describe;
    }

    /**
     * 根据传入的str来返回String格式（不检查longDate）
     * @param str 传入的str
     * @return 返回匹配的String格式
     */
    public static GridAcceptDate getTypeByStr(String str)
    {
        // Each check compiles its regex again on every call; a string shaped like yyyy/M/dd with
        // no time part fails the first check and returns partDate.
        GridAcceptDate completeDate=GridAcceptDate.completeDate;
        if(Pattern.compile(completeDate.getRegex()).matcher(str).matches())
        {
            return completeDate;
        }
        GridAcceptDate partDate=GridAcceptDate.partDate;
        if(Pattern.compile(partDate.getRegex()).matcher(str).matches())
        {
            return partDate;
        }
        GridAcceptDate directDate=GridAcceptDate.directDate;
        if(Pattern.compile(directDate.getRegex()).matcher(str).matches())
        {
            return directDate;
        }
        GridAcceptDate databaseDate=GridAcceptDate.databaseDate;
        if(Pattern.compile(databaseDate.getRegex()).matcher(str).matches())
        {
            return databaseDate;
        }
        // Strings matching none of the four checked shapes, digit-only timestamps included, give
        // null.
        return null;
    }
}
