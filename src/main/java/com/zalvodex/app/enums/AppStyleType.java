/*
 * App UI style choices: old, new, and a layout for low-DPI or small-screen devices, each with a
 * Chinese label.
 */
package com.zalvodex.app.enums;

/**
 * app样式选项
 */
public enum AppStyleType{

    Old("旧版"),
    New("新版"),
    LDPI("低DPI/小分辨率设备，如PDA等"),

    ;

    private final String describe;

    AppStyleType(String describe) {
        this.describe = describe;
    }
}
