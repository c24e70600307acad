/*
 * Holds the settings of one form control tied to a data column: its key, layout sizes, flags,
 * default and true/false values, lookup source, SQL fragments and colors. Lombok's @Data generates
 * the accessors plus equals, hashCode and toString. The six Boolean getters below are written by
 * hand, so Lombok skips generating them, and an unset flag reads as false.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class FunCheckDetailed {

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
    private Boolean isNotNull;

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
    private Boolean needDef;

    private String sourceColumn;
    private String tableName;
    private Long controlType;
    private Boolean isVirtual;

    private String textFormat;

    private Long markId;

    private Boolean bind;

    private Long updatestamp;
    private Long dataTypeId;
    private String filterColumn;
    private String orderSQL;
    private String groupSQL;

    private String columns;
    private String columnText;
    private String valueFormat;
    private String alias;
    private String selectSQL;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;

    /**
     * A null field reads as false, but the field itself keeps the null. Lombok's generated equals
     * and hashCode call getters by default, so an instance with null here compares equal to one
     * holding false.
     */
    public Boolean getIsReadOnly() {
        return isReadOnly == null ? false : isReadOnly;
    }

    public Boolean getVisible() {
        return visible == null ? false : visible;
    }

    public Boolean getIsNotNull() {
        return isNotNull == null ? false : isNotNull;
    }

    public Boolean getNeedDef() {
        return needDef == null ? false : needDef;
    }

    public Boolean getIsVirtual() {
        return isVirtual == null ? false : isVirtual;
    }

    /**
     * This follows the same null-to-false rule as the other flag getters, so callers can unbox the
     * result without a null check.
     */
    public Boolean getBind() {
        return bind == null ? false : bind;
    }
}
