// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.column;

/** 按 Map 的键取值的列 */
public class MapColumn<T> extends Column<T> {
    public MapColumn(String columnName, String fieldName) {
        super(columnName, fieldName);
    }
}
