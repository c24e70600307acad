/*
 * Lombok data holder for one menu entry, pointing to its group by groupId and carrying URL, open
 * mode, function, securities fields and an add state.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.enums.BillItemState;

import lombok.Data;

@Data
public class MenuItem {
    @KeyColumn
    private Long id;
    private Integer serial;
    private String name;
    private String url;
    private Long groupId;
    private String groupName;
    private String icoName;
    private String openMode;
    private Long funType;
    private String funName;

    private String stockCode;//证卷代码
    private String stockName;//证卷名称
    private Long addId;
    private String mark;

    private String markLDPI;
    /**
     * Each new item starts as UnAdd unless a setter changes it.
     */
    private BillItemState itemState = BillItemState.UnAdd;
}
