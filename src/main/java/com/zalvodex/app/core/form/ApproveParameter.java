/*
 * Carries one bill for approval or deletion; the two-argument constructor sets only id and name,
 * leaving master and detailed null to be filled in afterwards.
 */
package com.zalvodex.app.core.form;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单据审核/删除参数：一张单据的主表与明细数据
 */
@Data
@NoArgsConstructor
public class ApproveParameter {
    private Integer billId;         //单据功能Id
    private String billName;        //单据名称
    private Map master;             //主表数据
    private List<Map> detailed;     //明细表数据

    public ApproveParameter(Integer billId, String billName) {
        this.billId = billId;
        this.billName = billName;
    }
}
