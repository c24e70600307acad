/*
 * Lombok @Data generates accessors, equals, hashCode and toString for an option-permission record
 * with a sort number, remark, option name, option code and timestamp.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 选项权限
 */
@Data
public class AppOptionRole {

    private static final long serialVersionUID = 1L;

    /**
     * The id is the record's key column.
     */
    @KeyColumn
    private Long id;

    /**
     * 排序号
     */
    private Integer serial;

    /**
     * 备注
     */
    private String remark;

    /**
     * 选项名
     */
    private String optionName;

    /**
     * 时间戳
     */
    private Long updatestamp;

    /**
     * 选项code
     */
    private String optionCode;
}
