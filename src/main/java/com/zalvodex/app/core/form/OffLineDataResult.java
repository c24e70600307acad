/*
 * Holds one table's offline data: its column definitions plus rows as Gson LinkedTreeMap maps.
 */
package com.zalvodex.app.core.form;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import lombok.Data;

@Data
public class OffLineDataResult {
    String tableName;
    List<SQLColumn> columns;
    List<LinkedTreeMap> content;
}
