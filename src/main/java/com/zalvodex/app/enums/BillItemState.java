/*
 * State of an item in a document selection list: not added (0), added (1) or not editable (2),
 * each with a boxed Long value and a Chinese label.
 */
package com.zalvodex.app.enums;

/**
 * 单据选择的item对象状态枚举
 */
public enum BillItemState  {

    UnAdd(0L,"未添加"),
    HadAdd(1L,"已添加"),
    CantEdit(2L,"禁止操作")
    ;

    private final Long value;

    private final String describe;

    BillItemState(Long value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public Long getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

}
