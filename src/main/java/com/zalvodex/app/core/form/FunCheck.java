/*
 * Holds one record as a plain Lombok data object, with string fields naming tables, columns,
 * aliases and SQL for a master and a detail table. @Data generates getters, setters, equals,
 * hashCode and toString from every non-static field, and the class has no logic or validation.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

/**
 * 单据审批人员关联
 */
@Data
public class FunCheck {
    /**
     * Static, so Lombok generates no accessor for it and leaves it out of equals, hashCode and
     * toString.
     */
    private static final long serialVersionUID = 1L;
    @KeyColumn
    private Long        id;
    private Integer     checkType;
    private Long        openId;
    private String      tableName;
    private String      keyColumn;
    private String      dateColumn;
    private String      empColumn;
    private String      createColumn;

    private Long        selectApiId;
    private String      detailedTableName;
    private Boolean     datailedOnlyForeign;
    private String      foreignKeyColumn;
    private String      qtyColumn;
    private String      amtColumn;
    private Long        detailedApiId;

    private Boolean     visible;
    private String      remark;
    private String      icoName;

    private String      auditorStateColumn;
    private String      auditorValue;

    private Long        createUserId;
    private Date        createDate;
    private Long        updateUserId;
    private Date        updateDate;
    private String      name;

    private String      detailedSelectSQL;
    private Long        funId;

    private String detailColumns;

    private Integer     serial;

    /**
     * Lombok gives Boolean wrapper fields get-prefixed accessors, so this one is read through
     * getIsDel and may be null.
     */
    private Boolean isDel;

    private String masterColumns;
    private Long    updatestamp;
    private Date    delDate;
    private String masterAlias;
    private String selectSQL;
    private String detailedAlias;

}
