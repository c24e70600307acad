/*
 * Mutable record of a form event that names a target table and its key, foreign key, creator and
 * creation-date columns, with an action code and audit fields. Lombok @Data supplies accessors,
 * equals, hashCode and toString over every field.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

/**
 * 表单事件
 *
 */
@Data
public class InfoEvent {

    /**
     * Marked with KeyColumn; this is the event's own id, distinct from the keyColumn string that
     * names a column of the target table.
     */
    @KeyColumn
    private Long id;

    /**
     * 项目id
     */
    private Long projectId;

    /**
     * 功能id
     */
    private Long funId;

    /**
     * 表单id
     */
    private Long infoId;

    /**
     * 排序号
     */
    private Integer serial;

    /**
     * 事件名称
     */
    private String name;

    /**
     * 事件动作
     */
    private Integer action;

    /**
     * 表名称
     */
    private String tableName;

    /**
     * 主键列
     */
    private String keyColumn;

    /**
     * Typed Long rather than Boolean, so it may hold any number or null; nothing in this class
     * limits its value.
     */
    private Long keyAuto;

    /**
     * 外键列
     */
    private String foreignKeyColumn;

    /**
     * 创建者列
     */
    private String createColumn;

    /**
     * 创建日期列
     */
    private String createDateColumn;

    /**
     * 备注
     */
    private String remark;

    /**
     * 删除状态
     */
    private Boolean isDel;

    /**
     * 删除时间
     */
    private Date delDate;

    /**
     * 创建人ID
     */
    private Long createUserId;

    /**
     * 创建时间
     */
    private Date createDate;

    /**
     * 修改人ID
     */
    private Long updateUserId;

    /**
     * 修改时间
     */
    private Date updateDate;

    /**
     * 同步时间戳
     */
    private Long updatestamp;
}
