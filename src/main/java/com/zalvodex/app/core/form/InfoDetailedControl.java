/*
 * Holds the settings for one column's form control in a project's detail table. These cover the
 * label and sizes, behaviour flags, defaults and formats, colour, font and style ids, and the
 * data-source, SQL and select-help values used to fill the control. Lombok generates the
 * accessors, equals, hashCode and toString. The hand-written getters below turn a null Boolean
 * flag into a fixed default, so callers of those getters always get a non-null value.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * Lombok does not generate a getter whose name is already declared, so the methods below take the
 * place of the generated ones for those flags. The generated equals, hashCode and toString call
 * getters by default, so a null flag and its default value compare as equal.
 */
@Data
public class InfoDetailedControl {
    /** ID */
    private  Long id;
    /**工程ID*/
    private Long projectId;
    /**表身ID*/
    private Long detailedId;
    /**序号*/
    private  Integer serial;
    /**列名*/
    private  String columnName;
    /**列说明*/
    private  String columnText;

    /**
     * 业务标记
     */
    private Long markId;
    /**
     * 数据类型
     */
    private Long dataTypeId;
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
     * 标签抬头
     */
    private String label;
    /**
     * 文本宽度
     */
    private Integer lableWidth;
    /**
     * 宽度
     */
    private Integer width;
    /**
     * 高度
     */
    private Integer heigth;
    /**
     * 可输入变更
     */
    private Boolean canChange;
    /**
     * 是否虚拟字段
     */
    private Boolean isVirtual;
    /**
     * 只读
     */
    private Boolean isReadOnly;
    /**
     * 可见
     */
    private Boolean visible;
    /**
     * 是否隐藏字段
     */
    private Boolean hasHide;
    /**
     * 合计字段
     */
    private String sumColumn;
    /**
     * 字段值非空
     */
    private Boolean isNotNull;
    /**
     * 为空的文本显示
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
     * 默认值
     */
    private String defValue;
    /**
     * 默认文本
     */
    private String defText;
    /**
     * 值格式化
     */
    private String valueFormat;
    /**
     * 为真值
     */
    private String trueValue;
    /**
     * 为假值
     */
    private String falseValue;
    /**
     * 格式化文本
     */
    private String textFormat;
    /**
     * 格式化
     */
    private Long styleId;
    /**
     * 字体
     */
    private Long fontId;
    /**
     * 绑定数据源
     */
    private  Boolean bind;
    /**
     * 数据源ID
     */
    private Long controlSourceId;
    /**
     * 数据源
     */
    private String sourceColumn;
    /**
     * 过滤字段
     */
    private String filterColumn;
    /**
     * 值字段
     */
    private String valueColumn;
    /**
     * 显示文本
     */
    private String textColumn;
    /**
     * 返回数据列
     */
    private String columns;
    /**
     * 选择帮助
     */
    private Long selectApiId;
    /**
     * 表名
     */
    private String tableName;
    /**
     * 表别名
     */
    private String alias;
    /**
     * 排序指令
     */
    private String orderSQL;
    /**
     * 分组指令
     */
    private String groupSQL;
    /**
     * 选择指令
     */
    private String selectSQL;
    /**
     * 帮助编码
     */
    private String helpCode;
    /**
     * 扩展信息ID
     */
    private  Long addInfoId;
    /**
     * 是否选择字段
     */
    private Boolean isSelect;
    /**
     * 时间戳
     */
    private  Long updatestamp;

    /**
     * 特殊加载
     */
    private Boolean specialLoad;

    /**
     * 特殊组件顺序
     */
    private Integer specialIndex;

    /**
     * 延迟加载
     */
    private Boolean offlineLoad;

    /**
     * 按钮图标
     */
    private String buttonIcon;

    /**
     * 按钮文本
     */
    private String buttonText;

    /**
     * 按钮颜色
     */
    private Long buttonColorId;

    /**加载后是否设置默认值*/
    private Boolean needDef;

    /**
     * 空值显示颜色
     */
    private String emptyColor;

    /**
     * 文本颜色
     */
    private String textColor;

    /**
     * 标签颜色
     */
    private String labelColor;

    /**
     * 背景颜色
     */
    private String backColor;

    /**
     * An unset virtual flag reads as false, so the column is treated as a real field.
     */
    public Boolean getIsVirtual() {
        return isVirtual == null ? false : isVirtual;
    }

    /**
     * A null value reads as false, which leaves the control editable.
     */
    public Boolean getIsReadOnly() {
        return isReadOnly == null ? false : isReadOnly;
    }

    /**
     * This is the only flag here that defaults to true, so a record with no visibility value still
     * shows its control.
     */
    public Boolean getVisible() {
        return visible == null ? true : visible;
    }

    /**
     * A null hide flag reads as false, so the field is not hidden.
     */
    public Boolean getHasHide() {
        return hasHide == null ? false : hasHide;
    }

    /**
     * A null value means the field is not required.
     */
    public Boolean getIsNotNull() {
        return isNotNull == null ? false : isNotNull;
    }

    /**
     * The name is getSelect rather than getIsSelect, so Lombok still generates getIsSelect, which
     * returns the raw value and may return null. This method maps null to false.
     */
    public Boolean getSelect() {
        return isSelect == null ? false : isSelect;
    }

    /**
     * A null value reads as false, so the input cannot be changed unless the flag is set to true.
     */
    public Boolean getCanChange() {
        return canChange == null? false : canChange;
    }

    /**
     * Special loading is off unless the flag is set to true.
     */
    public Boolean getSpecialLoad() {
        return specialLoad ==null ? false: specialLoad;
    }

    /**
     * Delayed loading is off unless the flag is set to true.
     */
    public Boolean getOfflineLoad() {
        return offlineLoad==null ? false:offlineLoad;
    }

    /**
     * Defaults are not applied after loading unless the flag is set to true.
     */
    public Boolean getNeedDef() {
        return needDef == null ? false:needDef;
    }
}
