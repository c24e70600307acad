package com.zalvodex.app.gridDraw.Enum;

/**
 * 报表模板的长度单位
 */
public enum GridUnit
{
    /**
     * 厘米
     */
    CM,
    /**
     * 英寸
     */
    INCH,
}
