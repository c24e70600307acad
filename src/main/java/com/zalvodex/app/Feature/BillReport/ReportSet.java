/*
 * Report configuration with an id, a name, the main title column, link columns and filter columns;
 * Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.zalvodex.app.Feature.BillReport;

import java.util.List;

import lombok.Data;

@Data
public class ReportSet {
    /**
     * 报表Id
     */
    private String reportId;
    /**
     * 报表名称
     */
    private String reportName;
    /**
     * 主标题列
     */
    private String titleColumn;
    /**
     * 链接列（设置编辑栏的字段显示名称和字段名称）
     */
    private List<ReportNameValue> linkColumns;
    /**
     * 筛选列（点击筛选时显示的字段）
     */
    private List<ReportNameValue> filterList;
}
