/*
 * Describes one column used when building SQL: its name, its database type, and flags for primary
 * key and auto-increment.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * 描述 SQL使用列信息
 **/
@Data
public class SQLColumn {
    private String column;    //列名
    private String type;    //数据库内置类型
    private Boolean key;    //是否是主键
    private Boolean autoKey;//主键是否是自增

    /**
     * Static factory that copies all four arguments unchanged, nulls included, into a new
     * instance.
     */
    public static SQLColumn getNewSQLColumn(String column, String type, Boolean key, Boolean autoKey) {
        SQLColumn sqlColumn = new SQLColumn();
        sqlColumn.setColumn(column);
        sqlColumn.setType(type);
        sqlColumn.setKey(key);
        sqlColumn.setAutoKey(autoKey);
        return sqlColumn;
    }
}
