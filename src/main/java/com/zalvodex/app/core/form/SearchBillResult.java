package com.zalvodex.app.core.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 单据查询结果
 */
@Data
public class SearchBillResult {
    //单据Id
    private String funId;
    //数据
    private Map master;
    //明细数据
    private List<Map> detaileds;

}
