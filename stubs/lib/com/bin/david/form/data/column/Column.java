// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.count.ICountFormat;

import java.lang.reflect.Field;
import java.util.Map;

/** 表格的一列：标题、取值字段（可用 a.b 取下级）、格式、对齐、合计、合并与固定 */
public class Column<T> {
    private final String columnName;
    private final String fieldName;
    private IFormat<T> format;
    private Paint.Align textAlign = Paint.Align.CENTER;
    private Paint.Align titleAlign = Paint.Align.CENTER;
    private boolean autoCount;
    private ICountFormat<T, ? extends Number> countFormat;
    private boolean autoMerge;
    private boolean fixed;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
    }

    /** 从一行数据（Map 或对象）取本列的值 */
    @SuppressWarnings("unchecked")
    public T getData(Object row) {
        Object value = row;
        if (fieldName == null) return null;
        for (String name : fieldName.split("\\.")) {
            if (value == null) return null;
            if (value instanceof Map) value = ((Map<?, ?>) value).get(name);
            else value = readField(value, name);
        }
        return (T) value;
    }

    private static Object readField(Object bean, String name) {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(bean);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** 本列显示的文字 */
    public String format(T value) {
        if (format != null) return format.format(value);
        return value == null || value == org.json.JSONObject.NULL ? "" : value.toString();
    }

    public String getColumnName() { return columnName; }

    public IFormat<T> getFormat() { return format; }

    public void setFormat(IFormat<T> format) { this.format = format; }

    public Paint.Align getTextAlign() { return textAlign; }

    public void setTextAlign(Paint.Align textAlign) { this.textAlign = textAlign; }

    public Paint.Align getTitleAlign() { return titleAlign; }

    public void setTitleAlign(Paint.Align titleAlign) { this.titleAlign = titleAlign; }

    public boolean isAutoCount() { return autoCount; }

    public void setAutoCount(boolean autoCount) { this.autoCount = autoCount; }

    public ICountFormat<T, ? extends Number> getCountFormat() { return countFormat; }

    public void setCountFormat(ICountFormat<T, ? extends Number> countFormat) { this.countFormat = countFormat; }

    public boolean isAutoMerge() { return autoMerge; }

    public void setAutoMerge(boolean autoMerge) { this.autoMerge = autoMerge; }

    public boolean isFixed() { return fixed; }

    public void setFixed(boolean fixed) { this.fixed = fixed; }
}
