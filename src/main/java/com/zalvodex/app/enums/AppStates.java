/*
 * Online and offline states the app can be in while running, each with a display string and a
 * Chinese description. Only OnLineing and Turn2OffLine carry a non-empty display string.
 */
package com.zalvodex.app.enums;

/**
 * 应用过程中的线上线下状态切换枚举
 */
public enum AppStates {

    /**
     * 在线切换至离线，因网络波动导致的由在线切换至离线状态
     */
    OnLine2OffLine("","在线切换至离线，因网络波动导致的由在线切换至离线状态"),

    /**
     * 默认，在线
     */
    OnLineing("在线","默认，在线"),

    /**
     * 切换离线，离线状态，应用过程中手动切换的离线状态
     */
    Turn2OffLine("离线","切换离线，离线状态，应用过程中手动切换的离线状态"),

    /**
     * 固定离线，同离线字体，但应用过程中无法再切换至在线，直到重新在线登录
     */
    OnlyOffLine("","固定离线，同离线字体，但应用过程中无法再切换至在线，直到重新在线登录"),

    ;

    /**
     * Empty for OnLine2OffLine and OnlyOffLine.
     */
    private final String str;
    private final String describe;

    AppStates(String str, String describe) {
        this.str = str;
        this.describe = describe;
    }

    public String getStr() {
        return str;
    }

    public String getDescribe() {
        return describe;
    }
}
