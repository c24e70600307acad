/*
 * Holds the settings for one column or control of a list, such as layout, flags, data source SQL,
 * validation, calculation and colours, as a plain mutable bean. Lombok's @Data generates the
 * accessors, equals, hashCode and toString. Explicit getters for most Boolean flags take the place
 * of the generated ones, so a flag that was never set reads as false instead of null.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class ControlListDetail {

    @KeyColumn
    private Long id;
    private Long listId;
    private Long listType;
    private Integer serial;
    private String columnName;
    private String columnText;
    private Long markId;
    private Long dataTypeId;
    private Integer typeId;
    private Long controlType;
    private Long controlId;
    private String label;
    private Integer labelWidth;
    private Integer width;
    private Integer heigth;
    private Integer weight;
    private Boolean canChange;
    private Boolean isVirtual;
    private Boolean isReadOnly;
    private Boolean visible;
    private String sumColumn;
    private Boolean isNotNull;
    private String emptyText;
    private String defValue;
    private String defText;
    private String trueValue;
    private String falseValue;
    private String valueFormat;
    private String textFormat;
    private Long styleId;
    private Long fontId;
    /**
     * No custom getter is declared for bind, so the Lombok getBind returns null when the value is
     * unset, unlike the flags handled below.
     */
    private Boolean bind;
    private Long controlSourceId;
    private String sourceColumn;
    private String filterColumn;
    private String valueColumn;
    private String textColumn;
    private String columns;
    private Long selectApiId;
    private String tableName;
    private String alias;
    private String selectSQL;
    private String orderSQL;
    private String groupSQL;
    private String helpCode;
    private Boolean offLineLoad;
    private Integer sqlType;
    private String offSQL;
    private Boolean premise;
    private Boolean changeCheck;
    private Long checkApiId;
    private Boolean isCheck;
    private Long checkSourceId;
    private String buttonIcon;
    private String buttonText;
    private Long buttonColorId;
    private Boolean needDef;
    private Boolean calculate;//参与计算
    private Long controlCalculateId;
    private String calculateFormula;
    private String dataType;
    private Long updatestamp;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;

    /**
     * Lombok does not generate a getter already declared by hand, so this one is used instead. For
     * example, after setCanChange(null), getCanChange() returns false while the field still holds
     * null.
     */
    public Boolean getCanChange() {
        return this.canChange==null?false:this.canChange;
    }

    public Boolean getIsVirtual() {
        return this.isVirtual==null?false:this.isVirtual;
    }

    public Boolean getIsReadOnly() {
        return this.isReadOnly==null?false:this.isReadOnly;
    }

    /**
     * With the same defaulting, a new instance whose visible was never set reports false.
     */
    public Boolean getVisible() {
        return this.visible==null?false:this.visible;
    }

    public Boolean getIsNotNull() {
        return this.isNotNull==null?false:this.isNotNull;
    }

    public Boolean getOffLineLoad() {
        return this.offLineLoad==null?false:this.offLineLoad;
    }

    public Boolean getPremise() {
        return this.premise==null?false:this.premise;
    }

    public Boolean getChangeCheck() {
        return this.changeCheck==null?false:this.changeCheck;
    }

    public Boolean getIsCheck() {
        return this.isCheck==null?false:this.isCheck;
    }

    public Boolean getNeedDef() {
        return this.needDef==null?false:this.needDef;
    }

    /**
     * calculate follows the same null-to-false rule, so callers can test it without a null check.
     */
    public Boolean getCalculate() {
        return this.calculate==null?false:this.calculate;
    }


}
