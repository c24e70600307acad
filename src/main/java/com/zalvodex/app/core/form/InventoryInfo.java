package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

/**
 * 物料搜索配置
 */
@Data
public class InventoryInfo {

    /**
     * id
     */
    @KeyColumn
    private Long id;
    /**
     * 项目id
     */
    private Long projectId;
    /**
     * 查询表名
     */
    private String tableName;
    /**
     * 数量字段
     */
    private String qtyColumn;
    /**
     * 偏差字段
     */
    private String offQtyColumn;
    /**
     * 货位字段
     */
    private String goodColumn;
    /**
     * 仓库字段
     */
    private String storeColumn;
    /**
     * 日期字段
     */
    private String dateColumn;
    /**
     * 日期类型
     */
    private String dateType;
}
