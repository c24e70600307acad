/*
 * Holds the settings of one control in a mobile detail-table form: its column binding, layout,
 * validation, default values, option data source, cascade SQL and display colours. Lombok's @Data
 * generates accessors, equals, hashCode and toString for every field. The hand-written getters
 * below take the place of Lombok's for ten Boolean fields, so an unset flag reads as false.
 * Lombok's equals, hashCode and toString call getters when they exist, so two instances that
 * differ only by null versus false on those flags compare equal and print the same.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * 手机端明细表控件对象
 */
@Data
public class DetailedControl {
    private Long id;

    /**
     * 功能模块ID
     */
    private Integer funId;

    /**
     * 控件顺序号
     */
    private Integer serial;

    /**
     * 控件数据库字段名
     */
    private String columnName;

    /**
     * 控件数据库类型
     */
    private Integer typeId;

    /**
     * 控件类型ID
     */
    private Long controlId;

    /**
     * 标签文本
     */
    private String label;

    /**
     * 标签宽度
     */
    private Integer lableWidth;

    /**
     * 控件宽度
     */
    private Integer width;

    /**
     * 控件高度
     */
    private Integer heigth;

    /**
     * 只读标识
     */
    private Boolean isReadOnly;

    /**
     * 是否可见
     */
    private Boolean visible;

    /**
     * 必填标识
     */
    private Boolean isNotNull;

    /**
     * 非空报错信息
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
     * 缺省值
     */
    private String defValue;

    /**
     * 缺省文本
     */
    private String defText;

    /**
     * 复选框、单选项选中后的值
     */
    private String trueValue;

    /**
     * 复选框、单选项未选中值
     */
    private String falseValue;

    /**
     * 样式ID
     */
    private Long styleId;

    /**
     * 字体ID
     */
    private Long fontId;

    /**
     * 单选项、复选框、下拉框的数据源ID
     */
    private Long controlSourceId;
    /**
     * 单选项、复选框、下拉框的值字段名
     */
    private String valueColumn;
    /**
     * 单选项、复选框、下拉框的显示字段名
     */
    private String textColumn;
    /**
     * 文件控件远程API
     */
    private Long apiId;

    /**
     * 帮助信息
     */
    private String helpCode;

    /**
     * 文本格式化方式
     */
    private String textFormat;

    /**
     * 标记ID
     */
    private Long markId;

    /**
     * 复制字段
     */
    private String sourceColumn;

    /**
     * 控件表名称
     */
    private String tableName;

    /**
     * 虚拟字段标识
     */
    private Boolean isVirtual;

    /**
     * 控件类型
     */
    private Long controlType;

    /**
     * 公式计算列公式
     */
    private String formula;

    /**
     * 级联控件选取的SQL语句
     */
    private String selectSQL;
    /**
     * 级联控件查询的SQL语句
     */
    private String groupSQL;
    /**
     * 级联控件显示的列名
     */
    private String columns;

    /**
     * 控件是否允许重复值
     */
    private Boolean only;
    /**
     * 文本列的显示列名
     */
    private String columnText;
    /**
     * 值格式化方式
     */
    private String valueFormat;

    /**
     * 相关表缩写
     */
    private String alias;
    /**
     * 版本号
     */
    private Long updatestamp;

    /**
     * Unlike its neighbours this flag has no description; its getter below reports false when it
     * was never set.
     */
    private Boolean bind;

    /**
     * 级联控件排序字段
     */
    private String orderSQL;

    /**
     * 值复制字段名
     */
    private String copyColumn;

    /**
     * 代码、名称类控件：代码数据类型ID
     */
    private Long dataTypeId;

    /**
     * 文件资料的过滤字段
     */
    private String filterColumn;
    /**
     * 控件图标显示文本
     */
    private Integer controlIconText;
    /**
     * 级联控件的隐藏标识
     */
    private Boolean hasHide;

    /**
     * 代码、名称字段类型
     */
    private String dataType;
    /**
     * 打开方式
     */
    private String openMode;
    /**
     * 离线加载标识
     */
    private Boolean offLineLoad;
    /**
     * SQL类型
     */
    private Integer sqlType;
    /**
     * 离线SQL语句
     */
    private String offSQL;
    /**
     * 按钮图标
     */
    private String buttonIcon;
    /**
     * 按钮显示文本
     */
    private String buttonText;
    /**
     * 按钮底色ID
     */
    private Long buttonColorId;
    /**
     * needDef and calculate are among the flags whose getters turn null into false, while the
     * remaining fields here return whatever was stored, including null.
     */
    private Boolean needDef;
    private Boolean calculate;
    private Long controlCalculateId;
    private String calculateFormula;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;

    // 以下布尔属性未设置时按 false 处理
    public Boolean getIsNotNull() {
        // The generated setter still stores null, so the field itself may be null while this
        // getter reports false; through this getter, unset and false cannot be told apart.
        return isNotNull == null ? Boolean.FALSE : isNotNull;
    }

    public Boolean getIsReadOnly() {
        return isReadOnly == null ? Boolean.FALSE : isReadOnly;
    }

    public Boolean getVisible() {
        // Because null becomes false, a control whose visibility was never set is reported as
        // hidden, not shown.
        return visible == null ? Boolean.FALSE : visible;
    }

    public Boolean getIsVirtual() {
        return isVirtual == null ? Boolean.FALSE : isVirtual;
    }

    public Boolean getOffLineLoad() {
        // An unset offline-load flag is reported as false, the same as an explicit false.
        return offLineLoad == null ? Boolean.FALSE : offLineLoad;
    }

    public Boolean getOnly() {
        return only == null ? Boolean.FALSE : only;
    }

    public Boolean getBind() {
        return bind == null ? Boolean.FALSE : bind;
    }

    public Boolean getHasHide() {
        return hasHide == null ? Boolean.FALSE : hasHide;
    }

    public Boolean getNeedDef() {
        return needDef == null ? Boolean.FALSE : needDef;
    }

    public Boolean getCalculate() {
        // Same null-to-false rule, so a control with no calculate flag reads as not calculated
        // whatever calculateFormula holds.
        return calculate == null ? Boolean.FALSE : calculate;
    }

}
