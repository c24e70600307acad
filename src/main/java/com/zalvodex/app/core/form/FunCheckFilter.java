/*
 * Carries the settings of one filter field as a Lombok data bean: column and table binding, layout
 * sizes, labels, default values, lookup source columns, SQL fragments and colors. Lombok generates
 * the accessors, equals, hashCode and toString, but the four Boolean getters written below replace
 * Lombok's ones, so a flag left null reads as false while its setter still stores null.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class FunCheckFilter {

    private static final long serialVersionUID = 1L;

    @KeyColumn
    private Long id;
    private Integer checkId;
    private Integer serial;
    private String columnName;
    private Long typeId;
    private Long controlId;

    private String label;
    private Integer lableWidth;
    private Integer width;
    private Integer heigth;
    private Boolean isReadOnly;
    private Boolean visible;

    private Boolean  isNotNull;
    private String emptyText;
    private String groupName;
    private Integer groupIndex;
    private String defValue;
    private String defText;

    private String trueValue;
    private String falseValue;
    private Long styleId;
    private Long fontId;
    private Long controlSourceId;
    private String valueColumn;
    private String textColumn;
    private Long selectApiId;

    private String helpCode;
    private String orderSQL;
    private Boolean isVirtual;
    private String sourceColumn;
    private String tableName;
    private Long updatestamp;

    private String filterColumn;
    private String alias;
    private Long dataTypeId;
    private Boolean bind;
    private String columns;
    private String groupSQL;
    private String valueFormat;
    private String columnText;
    private String textFormat;
    private Long markId;
    private Long controlType;
    private String selectSQL;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;
    /**
     * Since a getter with this name is declared, Lombok generates none, and callers get false
     * instead of null when the flag was never set.
     */
    public Boolean getIsReadOnly() {
        if(this.isReadOnly==null)
            return false;
        return this.isReadOnly;
    }
    /**
     * A null visible flag also reads as false, so an unset field counts as not visible.
     */
    public Boolean getVisible() {
        if(this.visible==null)
            return false;
        return this.visible;
    }
    public Boolean getIsNotNull() {
        if(this.isNotNull==null)
            return false;
        return this.isNotNull;
    }
    public Boolean getIsVirtual() {
        if(this.isVirtual==null)
            return false;
        return this.isVirtual;
    }
}
