/*
 * Holds the setup of one filter on a report: which column it filters and with what SQL, how its
 * input control is sized, labelled and coloured, and where its choices come from (a source table,
 * select, order and group SQL, or an offline query). Lombok builds the accessors, and three
 * Boolean flags have their own getters that turn null into false.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * Lombok skips any getter already written below, so those three keep their null handling, and its
 * generated equals, hashCode and toString read fields through getters by default, so a null flag
 * compares and prints as false.
 */
@Data
public class AppReportFilter {
    /**
     * 主键
     */
    private Long id;

    /**
     * 关联AppReport
     */
    private Long reportId;

    /**
     * 序号
     */
    private Integer serial;
    /**
     * 字段名
     */
    private String columnName;
    /**
     * 字段显示文本
     */
    private String  columnText;

    /**
     * 过滤类型
     */
    private Integer  filterType;

    /**
     * 过滤SQL
     */
    private String  filterSQL;
    /**
     * 符号
     */
    private String symbol;

    /**
     * 数据类型
     */
    private Long dataTypeId;
    /**
     * 标记
     */
    private Long markId;
    /**
     * 字段类型
     */
    private Long   typeId;
    /**
     *
     * 控件类型
     */
    private Long  controlType;
    /**
     * 控件类型ID
     */
    private Long  controlId;
    /**
     * attr
     * 标题
     */
    private String  label;
    /**
     * 标签宽度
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
     * 是否显示
     */
    private Boolean visible;
    /**
     * 是否不为空
     */
    private Boolean isNotNull;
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

    /***
     * 默认显示
     */
    private String defText;
    /**
     * 是选项
     */
    private String trueValue;

    /**
     * 否选项
     */
    private String falseValue;

    /**
     * 值格式化
     */
    private String valueFormat;
    /**
     * 显示文本格式化
     */
    private String textFormat;

    /**
     * 样式
     */
    private Long styleId;
    /**
     * 字体
     */
    private Long fontId;

    /**
     * 是否绑定
     */
    private Boolean bind;


    /**
     * 控件源选项
     */
    private  Long  controlSourceId;
    /**
     * 来源字段
     */
    private  String  sourceColumn;

    /**
     * 过滤字段
     */
    private   String filterColumn;
    /**
     * 数据字段
     */
    private  String valueColumn;
    /**
     * 显示文本字段
     */
    private String textColumn;
    /**
     * 其他字段
     */
    private String columns;

    private Long apiId;

    /**
     * 查询SQL
     */
    private String selectSQL;
    /**
     *排序SQL
     */
    private String orderSQL;
    /**
     * 源数据表
     */
    private   String  tableName;
    /**
     * 源数据表别名
     */
    private   String  alias;
    /**
     * 分组SQL
     */
    private String groupSQL;
    /**
     * 是否离线
     */
    private Boolean offLineLoad;

    /**
     * SQL类型
     */
    private Integer  sqlType;



    /**
     * 离线SQL
     */
    private String offSQL;
    /**
     * 帮助码
     */
    private  String  helpCode;
    /**
     * 更新标记
     */
    private  Long updatestamp;
    /**
     * 空标识颜色
     */
    private  String  emptyColor;
    /**
     * 字体颜色
     */
    private  String  textColor;
    /**
     * 标签颜色
     */
    private  String  labelColor;
    /**
     * 背景颜色
     */
    private  String  backColor;

    /**
     * A filter whose visibility was never set counts as hidden: a freshly built instance returns
     * false here, so callers can unbox the result without a null check.
     */
    public Boolean   getVisible(){
        if(this.visible==null){
            return false;
        }
        return  visible;
    }
    /**
     * When this flag is unset, null yields false, so the filter counts as one that may be left
     * empty.
     */
    public Boolean   getIsNotNull(){
        if(this.isNotNull==null){
            return  false;
        }
        return  isNotNull;
    }
    /**
     * Only reads through this getter are normalized; setOffLineLoad(null) still stores null, which
     * this getter then reports as false.
     */
    public Boolean   getOffLineLoad(){
        if(this.offLineLoad==null){
            return  false;
        }
        return  offLineLoad;
    }



}
