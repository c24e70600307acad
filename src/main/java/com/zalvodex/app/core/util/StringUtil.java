/*
 * Gathers static helpers for data rows kept as Maps, for column names, and for date, number and
 * display text. Typed Map reads go through getData and convert, which coerce the stored value to
 * the requested type or fall back to a default. Column lookups try the name as given and then its
 * camelCase form from underlineToCamel, so a row keyed "bill_date" or "billDate" both work. The
 * Control helpers pair a control's value column with its display column, either reading both into
 * the control or writing a selection or text back into the row. Date and number helpers build a
 * new formatter on every call.
 */
package com.zalvodex.app.core.util;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.network.http.Manager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、Map 取值、日期与数字格式的工具
 */
public class StringUtil {

    /**
     * null 或去掉空白后为空
     */
    public static boolean isEmpty(Object obj) {
        // Goes through toString, so any object whose text is blank, such as "  ", counts as empty.
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    //region Map 取值

    public static Object getData(Map map, String key) {
        // A null key returns null without asking the map, since some maps reject null keys.
        if (map == null || key == null) return null;
        return map.get(key);
    }

    /**
     * A String value is returned as stored even when it is "", so def applies only to a missing or
     * null value; other values become text, for example Double 3.0 gives "3".
     */
    public static String getData(Map map, String key, String def) {
        Object value = convert(getData(map, key), String.class);
        return value == null ? def : (String) value;
    }

    /**
     * For the numeric overloads a missing, blank or non-numeric value gives def: "abc" or "" gives
     * def, while " 12.5 " gives 12.5.
     */
    public static Double getData(Map map, String key, Double def) {
        Object value = convert(getData(map, key), Double.class);
        return value == null ? def : (Double) value;
    }

    public static Float getData(Map map, String key, Float def) {
        Object value = convert(getData(map, key), Float.class);
        return value == null ? def : (Float) value;
    }

    public static Integer getData(Map map, String key, Integer def) {
        Object value = convert(getData(map, key), Integer.class);
        return value == null ? def : (Integer) value;
    }

    public static Long getData(Map map, String key, Long def) {
        Object value = convert(getData(map, key), Long.class);
        return value == null ? def : (Long) value;
    }

    /**
     * 值的文本，没有值时为 ""
     */
    public static String getDataStr(Map map, String key) {
        return getData(map, key, "");
    }

    /**
     * 转换为指定类型；null、空文本或无法转换时返回 null。整数值的 Double 转成文本时不带 ".0"
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return value;
        try {
            if (type == String.class) {
                // Only whole Doubles below 1e15 in size drop the ".0": 3.0 gives "3", 2.5 gives
                // "2.5", and 1e20 falls through to "1.0E20".
                if (value instanceof Double && !((Double) value).isInfinite() && (Double) value == Math.rint((Double) value)
                        && Math.abs((Double) value) < 1e15)
                    return String.valueOf(((Double) value).longValue());
                return value.toString();
            }
            BigDecimal number;
            // Building from the number's text avoids binary noise; NaN or Infinity text throws and
            // ends as null, and a Boolean counts as 1 or 0.
            if (value instanceof Number) number = new BigDecimal(value.toString());
            else if (value instanceof Boolean) number = (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            else if (isEmpty(value)) return null;
            else number = new BigDecimal(value.toString().trim());
            if (type == Double.class) return number.doubleValue();
            if (type == Float.class) return number.floatValue();
            // intValue and longValue drop the fraction and keep only the low-order bits on
            // overflow, so "3.9" gives 3.
            if (type == Integer.class) return number.intValue();
            if (type == Long.class) return number.longValue();
        } catch (NumberFormatException e) {
            return null;
        }
        // Any other target type gives null.
        return null;
    }

    /**
     * Map 中与 name 对应的键：原样、忽略大小写、或下划线转驼峰后忽略大小写；没有时返回 null
     */
    public static String getMapKey(Map map, String name) {
        if (map == null || isEmpty(name)) return null;
        // An exact match wins. The scan below returns the first matching key in the map's
        // iteration order, so with several case variants the pick depends on the map.
        if (map.containsKey(name)) return name;
        String camel = underlineToCamel(name, "_");
        for (Object key : map.keySet()) {
            if (key == null) continue;
            String k = key.toString();
            // For example, name "bill_date" matches the keys "BILL_DATE", "billDate" or
            // "BillDate".
            if (k.equalsIgnoreCase(name) || k.equalsIgnoreCase(camel)) return k;
        }
        return null;
    }

    /**
     * Map 中是否有该列（原样或下划线转驼峰后）
     */
    public static boolean containColumn(Map map, String column) {
        if (map == null || isEmpty(column)) return false;
        // Unlike getMapKey, this compares case exactly: "bill_date" finds "billDate" but not
        // "BillDate".
        return map.containsKey(column) || map.containsKey(underlineToCamel(column, "_"));
    }

    /**
     * 修改数据行中的一列：行中已有该列名时用该列名，否则用下划线转驼峰后的列名
     */
    public static void modifySourceItem(Map source, String column, Object value) {
        if (source == null || isEmpty(column)) return;
        // A missing "bill_date" is written as "billDate". Case is not matched, so an existing
        // "BillDate" gets a second key beside it.
        source.put(source.containsKey(column) ? column : underlineToCamel(column, "_"), value);
    }

    /**
     * 控件在数据行中的值（控件列）
     */
    public static Object getControlValue(Control control, Map map) {
        // Looks up the value column first, then uses the control's name as the fallback key.
        String key = getMapKey(map, control.getColumn());
        if (key == null) key = getMapKey(map, control.getName());
        return key == null ? null : map.get(key);
    }

    /**
     * 控件在数据行中的显示文本（显示列，没有时为值的文本）
     */
    public static String getControlText(Control control, Map map) {
        String key = getMapKey(map, control.getColumnText());
        // The display column wins only when it holds a non-null value; otherwise the value itself
        // is shown, so 3.0 shows as "3".
        if (key != null && map.get(key) != null) return getDataStr(map, key);
        Object value = getControlValue(control, map);
        // Converting a non-null value to String never gives null, so toString here cannot fail.
        return value == null ? "" : convert(value, String.class).toString();
    }

    /**
     * 用数据行中的值与显示文本设置控件
     */
    public static void modifyControlData(Map map, Control control) {
        if (map == null || control == null) return;
        control.setValue(getControlValue(control, map));
        String key = getMapKey(map, control.getColumnText());
        // Uses the same rule as getControlText: the display column is used only when it is present
        // and non-null.
        if (key != null && map.get(key) != null) control.setText(getDataStr(map, key));
        else control.setText();
    }

    /**
     * 选中对象（Map）写入数据行：控件列取值列，显示列取文本列
     */
    public static void modifySourceByControlSelect(Map source, Map select, Control control) {
        if (source == null || control == null) return;
        // With no select map or no matching value column, null is written, which clears the
        // control's column.
        Object value = select == null ? null : getData(select, getMapKey(select, control.getValueColumn()));
        modifySourceItem(source, control.getColumn(), value);
        if (isNotEmpty(control.getColumnText())) {
            String textKey = select == null ? null : getMapKey(select, control.getTextColumn());
            // When the selection has no text column, the value itself becomes the display text.
            modifySourceItem(source, control.getColumnText(), textKey == null ? value : select.get(textKey));
        }
    }

    /**
     * 文本值写入数据行的控件列（有显示列时显示列也写入该值）
     */
    public static void modifySourceByControlStr(Map source, String value, Control control) {
        modifySourceByControlStr(source, value, value, control);
    }

    public static void modifySourceByControlStr(Map source, String text, String value, Control control) {
        if (source == null || control == null) return;
        modifySourceItem(source, control.getColumn(), value);
        // Skipped when the display column is the value column, so the text does not overwrite the
        // value just written.
        if (isNotEmpty(control.getColumnText()) && !control.getColumnText().equals(control.getColumn()))
            modifySourceItem(source, control.getColumnText(), text);
    }

    /**
     * 请求结果中的数据：json 文本解析为 Map/List，其余原样返回
     */
    public static Object getDAT(Object result) {
        if (result instanceof String) {
            String text = ((String) result).trim();
            // Only text that starts with { or [ after trimming is parsed; other strings are
            // returned untrimmed, exactly as given.
            if (text.startsWith("{") || text.startsWith("[")) return JsonUtil.toObject(text, Object.class);
        }
        return result;
    }

    public static Map clone(HashMap map) {
        // Makes a shallow copy, so nested maps and lists are shared with the original.
        return map == null ? null : new HashMap(map);
    }

    //endregion

    //region 列名

    public static String underlineToCamel(String param) {
        return underlineToCamel(param, "_");
    }

    /**
     * 下划线转驼峰：bill_date -> billDate，其余字符不变
     */
    public static String underlineToCamel(String param, String sep) {
        // Null or blank input gives "", and input without the separator is returned unchanged and
        // untrimmed.
        if (isEmpty(param)) return "";
        if (isEmpty(sep) || !param.contains(sep)) return param;
        StringBuilder sb = new StringBuilder(param.length());
        boolean upper = false;
        for (int i = 0; i < param.length(); ) {
            if (param.startsWith(sep, i)) {
                // A separator capitalises the next character only when something precedes it, so
                // leading separators vanish: "_id" gives "id", "bill__date" gives "billDate", and
                // a trailing "_" is dropped.
                upper = sb.length() > 0;
                i += sep.length();
                continue;
            }
            char c = param.charAt(i++);
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }

    /**
     * 列名转字段名：下划线转驼峰且首字母小写
     */
    public static String underlineToField(String param, String sep) {
        String camel = underlineToCamel(param, sep);
        if (camel.isEmpty()) return camel;
        // "Bill_Date" first gives "BillDate" and then "billDate".
        return Character.toLowerCase(camel.charAt(0)) + camel.substring(1);
    }

    /**
     * 加上别名的列：alias.column；别名为空或列已带别名时为列本身
     */
    public static String FilterColumn(String alias, String column) {
        // Alias "t" with column "name" gives "t.name"; "a.name" is kept as it is.
        if (isEmpty(alias) || column == null || column.contains(".")) return column;
        return alias + "." + column;
    }

    /**
     * SQL 最外层是否已有 where
     */
    public static boolean checkHasWhere(String sql) {
        return Manager.checkHasWhere(sql);
    }

    //endregion

    //region 日期

    public static String DateFormat(Date date) {
        return DateFormat("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String DateFormat(String format, Date date) {
        if (date == null) return "";
        // A new formatter is built per call because SimpleDateFormat holds mutable state and must
        // not be shared across threads.
        return new SimpleDateFormat(javaFormat(format), Locale.getDefault()).format(date);
    }

    /**
     * 按格式解析日期文本，不能解析时返回 null
     */
    public static Date DateFormat(String format, String text) {
        if (isEmpty(format) || text == null) return null;
        // Formats that start with a day name parse English names through Locale.US. Parsing with a
        // ParsePosition returns null instead of throwing, ignores text after the match, and is
        // lenient, so "2024-13-01" as yyyy-MM-dd becomes 2025-01-01.
        SimpleDateFormat dateFormat = new SimpleDateFormat(javaFormat(format), format.startsWith("EEE") ? Locale.US : Locale.getDefault());
        return dateFormat.parse(text.trim(), new ParsePosition(0));
    }

    /**
     * 日期按格式输出，格式为空时为 yyyy-MM-dd
     */
    public static String DateFormatStr(String format, Date date) {
        return DateFormat(isEmpty(format) ? "yyyy-MM-dd" : format, date);
    }

    /**
     * 日期文本（yyyy-MM-dd）的显示形式：yyyy/MM/dd
     */
    public static String formatStr(String date) {
        return date == null ? "" : date.replace("-", "/");
    }

    /** 毫秒写作 fff 时换成 SSS */
    private static String javaFormat(String format) {
        return format.replace("fff", "SSS");
    }

    public static boolean isDateByFormat(String format, String text) {
        // Hands parsing to DateUtil after the fff conversion; a blank format is never treated as a
        // date.
        return !isEmpty(format) && DateUtil.getDateByFormat(text, javaFormat(format)) != null;
    }

    /**
     * Date.toString() 的形式，如 "Mon Jan 01 10:00:00 CST 2024"
     */
    public static boolean isDateDirect(String text) {
        if (isEmpty(text)) return false;
        ParsePosition position = new ParsePosition(0);
        // Requiring the parse position to reach the end rejects strings that have extra text after
        // the date.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).parse(text.trim(), position) != null
                && position.getIndex() == text.trim().length();
    }

    /**
     * yyyy-MM-dd HH:mm:ss.SSS 形式
     */
    public static boolean isDateString(String text) {
        return isDateByFormat("yyyy-MM-dd HH:mm:ss.SSS", text);
    }

    //endregion

    //region 数字

    public static boolean isLong(String text) {
        // Allows only an optional minus and digits; the length is not checked, so text too long
        // for a long still matches.
        return text != null && text.trim().matches("-?\\d+");
    }

    public static boolean isNumber(String text) {
        // Accepts "+3", "1." and ".5", but not exponents such as "1e5" or grouping commas.
        return text != null && text.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /**
     * 数字文本：不分组、去掉多余的 0，如 3.0 -> "3"，12.50 -> "12.5"
     */
    public static String DoubleFormat(Double value) {
        if (value == null) return "";
        // valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its binary
        // expansion; toPlainString keeps 100.0 as "100" instead of "1E+2".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String DoubleFormat(String value) {
        if (isEmpty(value)) return "";
        // Non-numeric text throws NumberFormatException.
        return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
    }

    /**
     * 四舍五入到 scale 位小数
     */
    public static Double DoubleFormat(Double value, int scale) {
        if (value == null) return null;
        // Rounds the decimal text, so 2.675 gives 2.68; a negative scale rounds left of the point,
        // so 125.0 at -1 gives 130.0.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static Double DoubleFormat(String value, int scale) {
        if (isEmpty(value)) return null;
        // Double.valueOf also accepts forms like "1e3"; other non-numeric text throws.
        return DoubleFormat(Double.valueOf(value.trim()), scale);
    }

    /**
     * 按 DecimalFormat 格式输出，如 "0" 去掉小数
     */
    public static String DoubleFormat(Double value, String pattern) {
        if (value == null) return "";
        // DecimalFormat rounds half-even by default, so pattern "0" turns 2.5 into "2" and 3.5
        // into "4"; the separators follow the default locale.
        return new DecimalFormat(pattern).format(value);
    }

    //endregion

    //region 文本

    /**
     * 颜色文本能否被 Color.parseColor 解析（如 #FF0000）
     */
    public static boolean isColor(String color) {
        if (isEmpty(color)) return false;
        try {
            Color.parseColor(color.trim());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 正则在文本中出现的次数
     */
    public static int getCharCount(String text, String regex) {
        if (text == null) return 0;
        int count = 0;
        // Matches do not overlap: "aa" in "aaa" counts once.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) count++;
        return count;
    }

    /**
     * 显示宽度：中文等非 ASCII 字符计 2
     */
    public static Integer getLength(String text) {
        if (text == null) return 0;
        int length = 0;
        // Counts UTF-16 units, so "ab中" is 4 and an emoji's surrogate pair is 4.
        for (int i = 0; i < text.length(); i++) length += text.charAt(i) < 128 ? 1 : 2;
        return length;
    }

    public static float calcTextWidth(TextView view, String text) {
        // Gives the width in pixels from the view's current paint, so it follows the view's text
        // size and typeface.
        return text == null ? 0 : view.getPaint().measureText(text);
    }

    /**
     * 超出控件可用宽度的文本截成“…”结尾；控件尚未布局时原样返回
     */
    public static String Ellipsis(TextView view, String text) {
        if (text == null) return "";
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0) return text;
        // Text that already fits is returned unchanged.
        return TextUtils.ellipsize(text, view.getPaint(), width, TextUtils.TruncateAt.END).toString();
    }

    /**
     * 输入框不接受表情等符号字符，输入时提示标签名
     */
    public static void textInputFilter(EditText editText, String label) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // SURROGATE covers characters outside the basic plane, such as most emoji, and
                // OTHER_SYMBOL covers symbols inside it.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    AppUtil.Toast(editText.getContext(), "【" + label + "】不支持输入表情符号");
                    // Returning "" drops the whole inserted chunk, so a paste containing one emoji
                    // is rejected entirely; returning null keeps the input.
                    return "";
                }
            }
            return null;
        };
        // Appends rather than replaces, so existing filters such as a length limit keep working;
        // each call adds one more filter.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    //endregion
}
