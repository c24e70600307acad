/*
 * Holds the settings of one filter condition for a detail query: its column binding, SQL fragments
 * for filtering, selecting, ordering and grouping, control layout, default values and colours.
 * Lombok's @Data generates the accessors, but the three Boolean getters written here take the
 * place of the generated ones. Each of them turns a null flag into false and stores it, so reading
 * a flag also changes the object.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * 单据明细查询条件
 */
@Data
public class AppReportDetailedFilter {
	/**
	 * 编号
	 */
    private Long id;

    /**
     * 明细编号
     */
    private Long detailedId;

    /**
     * 序号
     */
    private Integer serial;

    /**
     * 数据列名
     */
    private String dataColumn;

    /**
     * 列标题
     */
    private String columnName;

    /**
     * 列文本
     */
    private String columnText;

    /**
     * 筛选类型
     */
    private Integer filterType;

    /**
     * 筛选表达式
     */
    private String filterSQL;

    /**
     * 符号
     */
    private String symbol;

    /**
     * 标记编号
     */
    private Long markId;

    /**
     * 数据类型编号
     */
    private Long dataTypeId;

    /**
     * 数据类别编号
     */
    private Long typeId;

    /**
     * 控件类型编号
     */
    private Long controlType;

    /**
     * 控件编号
     */
    private Long controlId;

    /**
     * 标签
     */
    private String label;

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
     * 是否不为空
     */
    private Boolean isNotNull;

    /**
     * 是否可见
     */
    private Boolean visible;

    /**
     * 组名称
     */
    private String groupName;

    /**
     * 组下标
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
     * 正确值
     */
    private String trueValue;

    /**
     * 错误值
     */
    private String falseValue;

    /**
     * 值格式化
     */
    private String valueFormat;

    /**
     * 文本格式化
     */
    private String textFormat;

    /**
     * 样式编号
     */
    private Long styleId;

    /**
     * 字体编号
     */
    private Long fontId;

    /**
     * 是否绑定
     */
    private Boolean bind;

    /**
     * 控件来源编号
     */
    private Long controlSourceId;

    /**
     * 来源列
     */
    private String sourceColumn;

    /**
     * 筛选列
     */
    private String filterColumn;

    /**
     * 值列
     */
    private String valueColumn;

    /**
     * 文本列
     */
    private String textColumn;

    /**
     * 列字段
     */
    private String columns;

    /**
     * 数据接口编号
     */
    private Long apiId;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 别名
     */
    private String alias;

    /**
     * 查询表达式
     */
    private String selectSQL;

    /**
     * 排序表达式
     */
    private String orderSQL;

    /**
     * 分组表达式
     */
    private String groupSQL;

    /**
     * 帮助代码
     */
    private String helpCode;

    /**
     * 离线加载
     */
    private Boolean offLineLoad;

    /**
     * 语句类型
     */
    private Integer sqlType;

    /**
     * 脱机表达式
     */
    private String offSQL;

    /**
     * 更新时间戳
     */
    private Long updatestamp;

    /**
     * 空白颜色
     */
    private String emptyColor;

    /**
     * 文字颜色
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
	 * Because this method exists, Lombok generates no getter for isNotNull. An unset flag reads as
	 * false, so callers can unbox the result without a null check.
	 */
	public Boolean getIsNotNull() {
		// The default is written back into the field rather than only returned. After the first
		// call, a filter built without isNotNull holds false, exactly as if false had been set.
		if(isNotNull == null) {isNotNull = false;}
		return isNotNull;
	}
	/**
	 * Applies the same null-to-false rule to visibility, so a filter whose visible flag was never
	 * set counts as hidden, not shown.
	 */
	public Boolean getVisible() {
		if(visible==null) {visible = false;}
		return visible;
	}
	/**
	 * Applies the same rule to offline loading: an unset offLineLoad reads as false and is stored
	 * as false from then on.
	 */
	public Boolean getOffLineLoad() {
		if(offLineLoad == null) {offLineLoad = false;}
		return offLineLoad;
	}


}
