/*
 * A mutable data holder for one form control's settings, with 47 private fields covering
 * identifiers, layout sizes, flags, default and format strings, colours, and data-source strings.
 * It holds state only and does no checking or conversion. Lombok's @Data supplies the setters that
 * are not written by hand, plus equals, hashCode and toString. Other code fills an instance
 * through those setters and reads it back through the getters.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * Lombok generates a method only when no method of that name already exists. The getters and the
 * four Boolean setters written below therefore replace the generated ones rather than clashing
 * with them.
 */
@Data
public class LabelControl {
    public Long getId() {
        return id;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public Long getLabelId() {
        return labelId;
    }

    public Integer getSerial() {
        return serial;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnText() {
        return columnText;
    }

    public Long getMarkId() {
        return markId;
    }

    public Long getDataTypeId() {
        return dataTypeId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public Long getControlType() {
        return controlType;
    }

    public Long getControlId() {
        return controlId;
    }

    public String getLabel() {
        return label;
    }

    public Integer getLableWidth() {
        return lableWidth;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getWeight() {
        return weight;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getDefValue() {
        return defValue;
    }

    public String getDefText() {
        return defText;
    }

    public String getTrueValue() {
        return trueValue;
    }

    public String getFalseValue() {
        return falseValue;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public Long getStyleId() {
        return styleId;
    }

    public Long getFontId() {
        return fontId;
    }

    public Long getControlSourceId() {
        return controlSourceId;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public String getFilterColumn() {
        return filterColumn;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public String getTextColumn() {
        return textColumn;
    }

    public String getColumns() {
        return columns;
    }

    public Long getSelectApiId() {
        return selectApiId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }

    public String getSelectSQL() {
        return selectSQL;
    }

    public String getOrderSQL() {
        return orderSQL;
    }

    public String getGroupSQL() {
        return groupSQL;
    }

    public String getHelpCode() {
        return helpCode;
    }

    public Long getUpdatestamp() {
        return updatestamp;
    }

    public String getEmptyColor() {
        return emptyColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public String getBackColor() {
        return backColor;
    }

    /**
     * For a wrapper Boolean, Lombok keeps the "is" prefix in accessor names. This pair therefore
     * matches the generated form, and JavaBeans introspection reports the property as
     * "isReadOnly".
     */
    public Boolean getIsReadOnly() {
        return isReadOnly;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no "this." prefix.
     */
    public void setIsReadOnly(Boolean readOnly) {
        isReadOnly = readOnly;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getIsNotNull() {
        return isNotNull;
    }

    public void setIsNotNull(Boolean notNull) {
        isNotNull = notNull;
    }

    public Boolean getBind() {
        return bind;
    }

    public void setBind(Boolean bind) {
        this.bind = bind;
    }

    /**
     * Every field is a wrapper type or a String, so any field never set stays null rather than 0
     * or false. For example, using getVisible() directly in an if condition throws
     * NullPointerException when visible was never set.
     */
    private Long id;
    private Integer projectId;
    private Long labelId;
    private Integer serial;
    private String columnName;
    private String columnText;
    private Long markId;
    private Long dataTypeId;
    private Long typeId;
    private Long controlType;
    private Long controlId;
    private String label;
    private Integer lableWidth;
    private Integer width;
    private Integer height;
    private Integer weight;
    /**
     * Only these three flags and bind have hand-written setters. Every other field gets its setter
     * from Lombok.
     */
    private Boolean isReadOnly;
    private Boolean visible;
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
    /**
     * The generated equals and hashCode cover all 47 fields, including id and updatestamp.
     * Changing any field after an instance is placed in a HashSet or used as a HashMap key changes
     * its hash, so lookups for it then fail.
     */
    private Long updatestamp;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;
}
