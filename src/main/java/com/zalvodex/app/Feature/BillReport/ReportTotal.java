package com.zalvodex.app.Feature.BillReport;

import android.view.View;
import android.widget.TextView;

import lombok.Getter;
import lombok.Setter;

/**
 * 报表合计字段，由报表的 TotalColums（JSON）读出；视图字段不参与序列化。
 */
@Getter
@Setter
public class ReportTotal {

    /**
     * 合计列名称
     */
    private String name;

    /**
     * 合计列标签
     */
    private String label;

    /**
     * 价格权限标记
     */
    private String mark;

    /**
     * 合计值视图
     */
    private transient TextView contentView;

    /**
     * 内容Layout
     */
    private transient View contentLayout;
}
