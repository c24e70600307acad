/*
 * Declares a data source callback with a single no-argument method, over().
 */
package com.zalvodex.app.controls.Control;

/**
 * 通用流程单据表单控件-数据源回调
 *
 */
public interface DataSoucreListener {
    void over();
}
