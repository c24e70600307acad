// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

/** 一个单元格：所在行列、列、行数据和值 */
public class CellInfo<T> {
    public T data;
    public int row;
    public int col;
    public Column<T> column;
    public String value;

    public void set(Column<T> column, T data, String value, int col, int row) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.col = col;
        this.row = row;
    }
}
