package com.zalvodex.app.controls.DrawLayout;

/**
 * Receives clicks on drawer rows that are not read-only.
 */
public interface IItemClickListener {

    /**
     * 处理点击事件
     *
     * @param handler 事件参数
     */
    void ItemClicked(DrawItemHandler handler);
}
