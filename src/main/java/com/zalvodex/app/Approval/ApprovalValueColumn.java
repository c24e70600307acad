/*
 * Lombok data holder that describes one value column through its column, search and symbol
 * strings.
 */
package com.zalvodex.app.Approval;

import lombok.Data;
import lombok.Getter;

@Data
public class ApprovalValueColumn {
    //字段名称
    @Getter
    private String column;
    //运算标识
    @Getter
    private String search;
    //对应的列名
    @Getter
    private String symbol;
}
