// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.List;

/** 表格数据：表名、行、列，是否显示合计行，行点击 */
public class TableData<T> {
    private String tableName;
    private List<T> t;
    private List<Column> columns;
    private boolean showCount;
    private OnRowClickListener<T> onRowClickListener;

    public TableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        this.t = t == null ? new ArrayList<>() : t;
        this.columns = columns == null ? new ArrayList<>() : columns;
    }

    public String getTableName() { return tableName; }

    public List<T> getT() { return t; }

    public List<Column> getColumns() { return columns; }

    public void setColumns(List<Column> columns) { this.columns = columns == null ? new ArrayList<>() : columns; }

    public boolean isShowCount() { return showCount; }

    public void setShowCount(boolean showCount) { this.showCount = showCount; }

    public OnRowClickListener<T> getOnRowClickListener() { return onRowClickListener; }

    public void setOnRowClickListener(OnRowClickListener<T> onRowClickListener) { this.onRowClickListener = onRowClickListener; }

    public interface OnRowClickListener<T> {
        void onClick(Column column, T t, int col, int row);
    }
}
