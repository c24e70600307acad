/*
 * Names a screen density by its dpi value; MDPI is 160.
 */
package com.zalvodex.app.enums;

/**
 * 屏幕密度（与 DisplayMetrics.densityDpi 比较）
 */
public enum DPI {

    MDPI(160),

    ;
    private final int value;

    DPI(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
