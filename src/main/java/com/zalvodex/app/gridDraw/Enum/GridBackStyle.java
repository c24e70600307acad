package com.zalvodex.app.gridDraw.Enum;

/**
 * 控件背景风格
 */
public enum GridBackStyle
{
    /**
     * 按背景色填充
     */
    Normal,
    /**
     * 透明
     */
    Transparent,
}
