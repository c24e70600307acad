/*
 * Configures one field control on a master-data form as a local table row keyed by id. It records
 * which column the control binds, how it looks and validates, and its defaults. It also records
 * where its selectable data comes from: source columns, SQL or an API. groupId and groupIndex
 * place the control within a group.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 资料控件配置（本地表 InfoControl，按 funId 取、按 serial 排序）
 */
@Data
public class InfoControl {
    @KeyColumn
    private Long id;
    private Long projectId;
    private Long funId;             //资料功能Id
    private Long infoId;            //资料Id
    private Long detailedId;        //明细Id
    private Long addInfoId;         //新增资料Id
    private Integer serial;         //序号
    private String columnName;      //列名
    private String columnText;      //显示列名
    private String detailedColumn;  //明细列
    private Long markId;            //标识
    private Long dataTypeId;        //数据类型
    private Long typeId;            //类型
    private Long controlType;       //控件类型Id
    private Long controlId;         //控件Id
    private String label;           //标签
    private Integer lableWidth;     //标签宽度
    private Integer width;
    private Integer heigth;
    private Boolean canChange;      //可修改
    private Boolean changeCode;
    private Boolean changeCheck;
    private Long checkApiId;        //校验接口
    private Boolean check;          //校验
    private Long checkSourceId;
    private Boolean isVirtual;      //虚拟列
    private Boolean isReadOnly;     //只读
    private Boolean visible;        //显示
    private Boolean isNotNull;      //必填
    private Boolean needDef;        //需要默认值
    private Boolean select;         //作为查询条件
    private Boolean indeSearch;     //独立查询
    private String emptyText;       //空白提示
    private Long groupId;           //分组
    private Integer groupIndex;     //分组内序号
    private String defValue;        //默认值
    private String defText;         //默认显示值
    private String valueFormat;
    private String trueValue;
    private String falseValue;
    private String textFormat;
    private Long fontId;
    private Boolean bind;
    private Boolean refresh;        //刷新
    private Long refreshId;
    private Long controlSourceId;
    private String sourceColumn;
    private String filterColumn;
    private String valueColumn;
    private String textColumn;
    private String columns;
    private Long selectApiId;       //数据接口
    private String tableName;
    private String selectSQL;
    private String helpCode;
    private String buttonIcon;
    private String buttonText;
    private Long buttonColorId;
    private String emptyColor;
    private String textColor;
    private String labelColor;
    private String backColor;
    private Long updatestamp;
}
