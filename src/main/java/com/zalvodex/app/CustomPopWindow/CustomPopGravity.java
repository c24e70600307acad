package com.zalvodex.app.CustomPopWindow;

/**
 * 弹出菜单相对锚点的位置：纵向 Top/Bottom（在锚点上方/下方），
 * 横向 LeftStart/RightStart（左边对齐锚点左边 / 右边对齐锚点右边）
 */
public enum CustomPopGravity {
    Top,
    Bottom,
    LeftStart,
    RightStart
}
