/*
 * Pairs a column name with an alias for one selected field.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class SelectColumn {
    /**
     * 字段名
     */
    private String columnName;
    /**
     * 别名
     */
    private String aliasColumn;
}
