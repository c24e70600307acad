package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * Lombok generates setters, equals, hashCode and toString here, and skips any getter written
 * below. By default its equals, hashCode and toString call those getters, so a flag left null
 * compares, hashes and prints the same as false.
 */
@Data
public class ApiControl {
    @KeyColumn
    private Long id ;                                                               //主键ID
    private Long projectId;                                                         //项目ID
    private Long apiId;                                                             //API ID
    private Integer serial;                                                         //序号
    private String columnName;                                                      //字段名
    private String columnText;                                                      //字段文本
    private Long markId;                                                            //字段标识
    private Long dataTypeId;                                                        //字段类型
    private Integer typeId;                                                         //类型
    private Long controlType;                                                        //控件类型
    private Long controlId;                                                          //组件序号
    private String label;                                                           //显示名称
    private Integer lableWidth;                                                     //名称宽度
    private Integer width;                                                          //宽度
    private Integer heigth;                                                         //高度
    /**
     * Unlike the flags below, isVirtual has no hand-written getter, so the generated getIsVirtual
     * can return null and callers must check for it.
     */
    private Boolean isVirtual;                                                      //是否虚拟字段
    private Boolean isReadOnly;                                                     //是否只读
    private Boolean visible;                                                        //是否显示
    private Boolean isNotNull;                                                      //是否非空字段
    private String emptyText;                                                       //非空提示
    private String groupName;                                                       //分组名
    private Integer groupIndex;                                                     //分组索引
    private String defValue;                                                          //默认值
    private String defText;                                                          //默认文本
    private String trueValue;                                                         //TRUE的值
    private String falseValue;                                                        //FALSE的值
    private String valueFormat;                                                          //值格式化
    private String textFormat;                                                          //文本格式化
    private Long styleId;                                                            //风格ID
    private Long fontId;                                                             //字体ID
    private String emptyColor;                                                        //为空时的颜色
    private String textColor;                                                          //文本颜色
    private String labelColor;                                                         //标签颜色
    private String backColor;                                                          //背景颜色
    private Boolean bind;                                                             //是否绑定
    private Long controlSourceId;                                                   //控件数据源ID
    private String sourceColumn;                                                    //数据源列
    private String filterColumn;                                                    //数据源过滤列
    private String valueColumn;                                                     //数据源值列
    private String textColumn;                                                      //数据源文本列
    private String helpCode;                                                        //帮助代码
    private String tableName;                                                       //表名
    private String alias;                                                           //别名
    private Long selectApiId;                                                       //查询API ID
    private String selectSQL;                                                       //查询SQL语句
    private String orderSQL;                                                        //排序SQL
    private String groupSQL;                                                        //分组SQL
    private String columns;                                                         //字段列表
    private Long updatestamp;                                                       //修改时间戳
    private Boolean firstHide;                                                      //初始化隐藏

    // The following flags read as false when unset
    public Boolean getIsReadOnly() {
        // The generated setter still stores null, so the field itself keeps the unset state. Only
        // reads through this getter turn it into false, and direct field access inside the class
        // still sees null.
        Boolean isReadOnly = this.isReadOnly;
        return isReadOnly == null ? Boolean.valueOf(false) : isReadOnly;
    }

    public Boolean getVisible() {
        // With no value set, the control reads as hidden, not shown, so a record must set visible
        // to true to display.
        Boolean visible = this.visible;
        return visible == null ? Boolean.valueOf(false) : visible;
    }

    public Boolean getFirstHide() {
        // An unset firstHide reads as false, the same as an explicit false.
        Boolean firstHide = this.firstHide;
        return firstHide == null ? Boolean.valueOf(false) : firstHide;
    }

    public Boolean getIsNotNull() {
        // An unset isNotNull reads as false, so the field is treated as optional unless it is set
        // to true.
        Boolean isNotNull = this.isNotNull;
        return isNotNull == null ? Boolean.valueOf(false) : isNotNull;
    }

    public Boolean getBind() {
        // An unset bind reads as false, the same as an explicit false.
        Boolean bind = this.bind;
        return bind == null ? Boolean.valueOf(false) : bind;
    }
}
