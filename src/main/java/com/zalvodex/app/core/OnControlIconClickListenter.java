/*
 * Callback fired when an image control's icon is clicked, passing that control.
 */
package com.zalvodex.app.core;

import com.zalvodex.app.controls.Control.Control;

/**
 * 图片类控件的图标点击事件
 */
public interface OnControlIconClickListenter {
    void ClickControl(Control control);
}
