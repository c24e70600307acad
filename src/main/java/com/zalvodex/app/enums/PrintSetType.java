package com.zalvodex.app.enums;

/**
 * 打印设置窗口的用途
 */
public enum PrintSetType {

    /** 设置 */
    Set,

    /** 打印 */
    Print,

}
