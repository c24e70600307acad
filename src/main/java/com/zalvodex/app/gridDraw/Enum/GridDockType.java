package com.zalvodex.app.gridDraw.Enum;

/**
 * 控件停靠方式
 */
public enum GridDockType
{
    /**
     * 不停靠
     */
    None,
    /**
     * 填满所在单元格
     */
    Fill,
}
