package com.zalvodex.app.controls.DrawLayout;

/**
 * Receives non-empty text entered in an edit row, once per editor action.
 */
public interface IItemInputListener {
    /**
     * 处理文本输入事件
     *
     * @param handler 事件参数
     * @param content 文本内容
     */
    void input(DrawItemHandler handler, String content);

}
