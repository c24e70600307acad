/*
 * Describes one offline table by project and group ids, select and where SQL text, key, stamp and
 * column lists, and page size; Lombok supplies accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.TableName;

import lombok.Data;

@TableName
@Data
public class OfflineTable {
    @KeyColumn
    private Long id;
    private Long projectId;
    private String keyColumns;
    private String selectSQL;
    private String columns;
    private String stampColumn;
    private String stampType;
    private String name;
    private String tableName;
    private String whereSQL;
    private String mark;
    /**
     * Boxed Integer, so it is null until set.
     */
    private Integer pageCount;
    private Long groupId;
}
