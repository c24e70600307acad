package com.zalvodex.app.enums;

/**
 * 屏幕密度（与 DisplayMetrics.densityDpi 比较）
 */
public enum DPI {

    LDPI(120),

    MDPI(160),

    HDPI(240),

    XHDPI(320),

    XXHDPI(480),

    XXXHDPI(640),

    ;
    private final int value;

    DPI(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
