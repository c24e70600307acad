package com.zalvodex.app.controls.popupwindows;

/**
 * 当controller 实现此接口时，popupwindow 窗口点击消息可以返回控制处理
 */
public interface PPopupClicked {
    /**
     * 当点击事件结束
     */
    void PopupClicked(PopupHandle popupHandle);
}
