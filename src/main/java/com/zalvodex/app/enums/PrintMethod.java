package com.zalvodex.app.enums;

/**
 * 小票图片的处理方式
 */
public enum PrintMethod {

    Default("蓝牙打印"),

    SunMi("商米内置打印"),

    Save("保存图片"),

    ;
    private final String describe;

    PrintMethod(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }
}
