package com.zalvodex.app.enums;

/**
 * 侧滑打印设置布局按钮
 */
public enum DrawLayoutBtn {

    /**
     * Null is an ordinary constant, separate from Nothing, and neither is Java null.
     */
    Null,
    /**
     * 打印按钮
     */
    BtnPrint,

    /**
     * 校审按钮
     */
    BtnCheckSign,

    /**
     * 空按钮
     */
    Nothing,

    /**
     * 分享图片
     */
    SharePicture,
}
