// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.format;

/** 把单元格的值格式化成要显示的文字 */
public interface IFormat<T> {
    String format(T t);
}
