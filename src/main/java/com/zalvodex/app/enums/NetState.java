/*
 * Network connection states: none, mobile data or Wi-Fi, each with a Chinese label read through
 * getDescribe.
 */
package com.zalvodex.app.enums;

/**
 * 网络状态枚举
 */
public enum  NetState {

    NETWORK_NONE("无网络"),
    NETWORK_MOBILE("移动网络"),
    NETWORK_WIFI("无线网络"),
    ;

    private final String describe;

    NetState(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }
}
