/*
 * Row callbacks: checkbox toggles with their holder, plus the parameters, API and target control
 * that a lookup page needs for a given control.
 */
package com.zalvodex.app.controls.suplistview;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.form.BillParameter;

public interface OnSubItemKeyListener {
    public void CheckClick(SupListViewItem item, SupListViewAdapter.ViewHolder holder, boolean isCheck);
    public BillParameter getParameter(ListViewControl control);//查找页面用Parematers
    public String getApi(ListViewControl control);//查找页面用Api
    public Control getControl(ListViewControl control);//查找页面用来更新数据的Control
    /**
     * The default body does nothing, so implementers override it only when they need it.
     */
    default void DownUpClick(SupListViewItem item, SupListViewAdapter.ViewHolder holder) {}//下载/上传按钮
}
