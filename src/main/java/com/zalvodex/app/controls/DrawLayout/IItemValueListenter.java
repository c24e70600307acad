package com.zalvodex.app.controls.DrawLayout;

/**
 * Notified after a dialog row's value is replaced with confirmed input.
 */
public interface IItemValueListenter {

    /**
     * 值变化事件
     *
     * @param handler 事件参数
     */
    void valueChange(DrawItemHandler handler);
}
