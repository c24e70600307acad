package com.zalvodex.app.gridDraw.Enum;

/**
 * 条码文字的对齐方式
 */
public enum GridCaptionAlignment
{
    /**
     * 靠左
     */
    Near,
    /**
     * 居中
     */
    Center,
    /**
     * 靠右
     */
    Far,
}
