package com.zalvodex.app.enums;

/**
 * 小票图片的处理方式
 */
public enum PrintMethod {

    /** 蓝牙打印 */
    Default,

    /** 商米内置打印 */
    SunMi,

    /** 保存图片 */
    Save,

}
