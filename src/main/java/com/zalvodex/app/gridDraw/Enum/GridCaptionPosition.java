package com.zalvodex.app.gridDraw.Enum;

/**
 * 条码文字的位置
 */
public enum GridCaptionPosition
{
    /**
     * 不显示文字
     */
    None,
    /**
     * 条码上方
     */
    Above,
    /**
     * 条码下方
     */
    Bottom,
}
