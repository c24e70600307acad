/*
 * Lombok data holder for the approval settings of one table: its key, code and date column names,
 * the auditor columns, SQL clause fragments, step and type codes, and access-control fields.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 单据审核
 * */
@Data
public class FunApproval {
    /**
     * This is the only field in the class annotated with KeyColumn.
     */
    @KeyColumn
    private Long id;
    private Long funId;
    private String tableName;
    private String alias;//表别名
    private String keyColumn;
    /**
     * Boxed, so it can be null when unset, unlike a primitive boolean.
     */
    private Boolean keyAuto;
    private String codeColumn;
    private String dateColumn;
    private String auditorColumn;//审核列
    private String auditorStateColumn;//审核后的状态列
    private String auditorValue;//审核后的值
    private String auditorDateColumn;//审核日期列
    private String auditorShopColumn;//审核执行人列
    private String columns;
    private String sqlSelect;
    private String sqlWhere;
    private String sqlGroup;
    private String sqlOrder;
    private Integer approvalType;
    private Integer changeTime;

    private Long checkApiId;//审核前接口

    private Integer stepType;
    private String allowKey;//权限管控
    private Long allowApiId;//权限管控
    private String allowColumn;//权限管控
    private String allowValue;//权限管控
}
