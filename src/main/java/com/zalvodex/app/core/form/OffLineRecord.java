/*
 * Pairs a table name, the KeyColumn field, with a last date string.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class OffLineRecord {
    @KeyColumn
    private String tableName;
    private String lastDate;
}
