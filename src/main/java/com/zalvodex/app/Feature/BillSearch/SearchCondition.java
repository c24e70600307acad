/*
 * Holds one advanced-search condition. It mirrors a BillItem field's id, label, column, control
 * type and data-source settings, and it carries the control's current value, an optional nested
 * list of conditions and two selection flags. Lombok @Data generates the accessors, equals,
 * hashCode and toString, and the BillItem constructor fills the fields through those setters.
 */
package com.zalvodex.app.Feature.BillSearch;

import com.zalvodex.app.core.BillItem;

import java.util.List;

import lombok.Data;

/**
 * 高级搜索条件
 */
@Data
public class SearchCondition {
    /**
     * id
     */
    private Long id;
    /**
     * 控件名称
     */
    private String name;
    /**
     * 控件的值
     */
    private Object value;

    /**
     * 字段属性
     */
    private BillItem item;
    /**
     * 数据源
     */
    private Object dataSource;
    /**
     * 字段名
     */
    private String column;

    /**
     * 控件类型
     */
    private String controlType;

    /**
     * WebApi
     */
    private String webApi;

    /**
     * 接口返回值类型
     */
    private String resultType = "List<LinkedTreeMap>";

    /**
     * markName
     */
    private String markName;

    /**
     * textColumn
     */
    private String textColumn;

    /**
     * valueColumn
     */
    private String valueColumn;

    /**
     * detailed
     */
    private List<SearchCondition> detailed;

    /**
     * Defaults to false, like click below.
     */
    private boolean select = false;

    /**
     * 是否已点击选择过，true为已点击过的
     */
    private boolean click = false;

    /**
     * 控件类型Id
     */
    private Long controlTypeId;

    /**
     * 默认值
     */
    private String defValue;

    /**
     * Leaves every field null except resultType and the two flags.
     */
    public SearchCondition() {
    }

    /**
     * 构造方法
     */
    public SearchCondition(BillItem billItem) {
        // A null billItem throws NullPointerException here. value, dataSource, detailed, defValue,
        // select and click are not copied. setResultType replaces the "List<LinkedTreeMap>"
        // default with whatever the item returns, even null.
        this.setId(billItem.getId());
        this.setName(billItem.getText());
        this.setItem(billItem);
        this.setColumn(billItem.getColumn());
        this.setWebApi(billItem.getWebApi());
        this.setResultType(billItem.getResultType());
        this.setControlType(billItem.getControlType());
        this.setMarkName(billItem.getMarkName());
        this.setTextColumn(billItem.getTextColumn());
        this.setValueColumn(billItem.getValueColumn());
        this.setControlTypeId(billItem.getControlTypeId());
    }
}
