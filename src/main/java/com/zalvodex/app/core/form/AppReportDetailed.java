/*
 * Describes one drill-down level of a report as a local table row keyed by id: what it opens, its
 * SQL pieces, its column settings and the API it uses. Levels chain through parentId, with null
 * marking the first level. The two transient view fields hold UI views and are skipped by Java
 * serialization and by Gson.
 */
package com.zalvodex.app.core.form;

import android.view.View;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppReportDetailed {
    /**
     * id
     */
    @KeyColumn
    private Long id;
    /**
     * 所属报表Id
     */
    private Long reportId;
    /**
     * 上级明细报表Id，为空时为报表的第一层明细
     */
    private Long parentId;
    /**
     * 打开类型：1 报表、2 单据、3 资料
     */
    private Integer funType;
    /**
     * 功能Id
     */
    private Long funId;
    /**
     * 序号
     */
    private Integer serial;
    /**
     * 报表名称
     */
    private String name;
    /**
     * 是否有子明细
     */
    private Boolean hasChildren;
    /**
     * KeyColumn
     */
    private String keyColumn;
    /**
     * DataColumn
     */
    private String dataColumn;
    /**
     * 表名
     */
    private String tableName;
    /**
     * 主表SQL别名
     */
    private String alias;
    /**
     * 日期筛选类型
     */
    private Integer dateFilterType;
    /**
     * 日期筛选SQL
     */
    private String dateFilterSQL;
    /**
     * SQL类型
     */
    private Integer sqlType;
    /**
     * 报表SQL
     */
    private String reportSQL;
    /**
     * whereSQL
     */
    private String whereSQL;
    /**
     * orderSQL
     */
    private String orderSQL;
    /**
     * groupSQL
     */
    private String groupSQL;

    /**
     * columns
     */
    private String columns;
    /**
     * totalColums
     */
    private String totalColums;
    /**
     * filterCoumns
     */
    private String filterCoumns;
    /**
     * APIID
     */
    private Long apiId;
    /**
     * updatestamp
     */
    private Long updatestamp;
    /**
     * 统计展示视图
     */
    transient private View totalView;
    /**
     * 排序视图
     */
    transient private View sortView;
}
