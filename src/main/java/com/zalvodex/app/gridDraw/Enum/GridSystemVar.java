package com.zalvodex.app.gridDraw.Enum;

/**
 * 系统变量框取的系统变量
 */
public enum GridSystemVar
{
    /**
     * 明细序号
     */
    RowNo,
}
