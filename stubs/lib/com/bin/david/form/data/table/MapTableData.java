// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.MapColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 行是 Map 的表格数据；列先按第一行的键生成 */
public class MapTableData extends TableData<Object> {
    protected MapTableData(String tableName, List<Object> t, List<Column> columns) {
        super(tableName, t, columns);
    }

    public static MapTableData create(String tableName, List<Object> mapList) {
        List<Column> columns = new ArrayList<>();
        if (mapList != null && !mapList.isEmpty() && mapList.get(0) instanceof Map) {
            for (Object key : ((Map<?, ?>) mapList.get(0)).keySet()) columns.add(new MapColumn<>(key.toString(), key.toString()));
        }
        return new MapTableData(tableName, mapList, columns);
    }
}
