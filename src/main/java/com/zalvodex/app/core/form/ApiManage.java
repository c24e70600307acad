/*
 * Holds the stored settings for one field of a custom form: its identity and order, label and
 * size, display flags, default value, grouping, the data source its control draws values from, and
 * its colors. It has no logic beyond accessors, and its five Boolean flags read as false when
 * unset.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * Lombok generates the setters, equals, hashCode, toString and any getter not written by hand, so
 * the five Boolean getters below replace the generated ones.
 */
@Data
public class ApiManage {

    /**
     * 字段ID
     */
    @KeyColumn
    private Long id;
    /**
     * 自定义表单ID
     */
    private Integer manageId;
    /**
     * 序号
     */
    private Integer serial;

    /**
     * 相应字段名
     */
    private String name;
    /**
     * 标识ID
     */
    private Long markId;
    /**
     * 字段类型
     */
    private Integer typeId;
    /**
     * 控件类型
     */
    private Long controlType;
    /**
     * 控件ID
     */
    private Long controlId;
    /**
     * 标题
     */
    private String label;
    /**
     * 标题的宽度
     */
    private Integer labelWidth;
    /**
     * 宽度
     */
    private Integer width;
    /**
     * 字段高度
     */
    private Integer heigth;
    /**
     * 只读
     */
    private Boolean isReadOnly;
    /**
     * 可见
     */
    private Boolean visible;
    /**
     * 初始不可见
     */
    private Boolean firstHide;
    /**
     * 非空
     */
    private Boolean isNotNull;
    /**
     * 空时显示的文字
     */
    private String emptyText;
    /**
     * 分组名称
     */
    private String groupName;
    /**
     * 分组序号
     */
    private Integer groupIndex;
    /**
     * 返回值给其他参数
     */
    private String alias;
    /**
     * 默认值
     */
    private String defValue;
    private String defText;
    /**
     * 样式ID
     */
    private Long styleId;
    /**
     * 字体ID
     */
    private Long fontId;
    /**
     * 绑定
     */
    private Boolean bind;
    /**
     * 控件数据源ID
     */
    private Long controlSourceId;

    /** 源字段（源来自于其他表单） */
    private String sourceColumn;
    /** 过滤字段 */
    private String filterColumn;
    /**
     * 控件数据类型ID
     */
    private Long dataTypeId;
    /**
     * 值字段
     */
    private String valueColumn;
    /**
     * 文本字段
     */
    private String textColumn;
    /**
     * 多列显示字段
     */
    private String columns;

    private Long selectApiId;
    private String helpCode;
    private Long updatestamp;

    /**
     * 空时颜色
     */
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;


    /**
     * Returns false when the flag was never set, so callers get a plain true or false and can
     * unbox it without a null check; the field itself stays null.
     */
    public Boolean getIsReadOnly() {
        return isReadOnly == null ? false : isReadOnly;
    }

    public Boolean getVisible() {
        return visible == null ? false : visible;
    }

    public Boolean getFirstHide() {
        return firstHide == null ? false : firstHide;
    }

    public Boolean getIsNotNull() {
        return isNotNull == null ? false : isNotNull;
    }

    /**
     * Same null-to-false rule as the other flag getters, so an unset bind reads as not bound.
     */
    public Boolean getBind() {
        return bind == null ? false : bind;
    }

}
