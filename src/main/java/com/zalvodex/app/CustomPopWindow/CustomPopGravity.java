/*
 * Options for CustomPopWindow.addCustomPopGravity, where only RightStart is tested.
 */
package com.zalvodex.app.CustomPopWindow;

/**
 * 弹出菜单相对锚点的位置：Bottom 在锚点下方（默认），RightStart 右边对齐锚点右边（默认左边对齐左边）
 */
public enum CustomPopGravity {
    Bottom,
    RightStart
}
