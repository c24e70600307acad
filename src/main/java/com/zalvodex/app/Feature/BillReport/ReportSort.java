/*
 * Describes one sortable report column and its on-screen state. The transient icon, layout and
 * direction fields are left out of Java serialization and Gson, so only name, label, column and
 * the sort flag travel.
 */
package com.zalvodex.app.Feature.BillReport;

import android.view.View;
import android.widget.ImageView;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportSort {

    /**
     * 排序列名称
     */
    private String name;

    /**
     * 排序列标签
     */
    private String label;

    /**
     * 排序列字段
     */
    private String column;

    /**
     * 排序图标
     */
    private transient ImageView contentView;

    /**
     * 是否排序
     */
    private Boolean hasSort;

    /**
     * 排序方向
     */
    private transient SortDirection sortDirection=SortDirection.NORMAL;

    /**
     * 内容Layout
     */
    private transient View contentLayout;

    /**
     * Replaces the Lombok getter so an unset flag reads as false, not null, which keeps unboxing
     * by callers from throwing.
     */
    public Boolean getHasSort() {
        return hasSort == null ? false :hasSort;
    }

    /**
     * Each column starts at NORMAL through the field initializer.
     */
    public enum  SortDirection{
        /**
         * 正常
         */
        NORMAL,
        /**
         * 升序
         */
        SERIALIZED,
        /**
         * 降序
         */
        DESERIALIZED
    }
}
