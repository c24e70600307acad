package com.zalvodex.app.enums;

/**
 * 打印设置窗口的用途
 */
public enum PrintSetType {

    Set("设置"),

    Print("打印"),

    ;
    private final String describe;

    PrintSetType(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }
}
