package com.zalvodex.app.enums;

/**
 * 侧滑“打印配置”的打印方式，value 为保存的记录值
 */
public enum PrintSetMode {

    Null(0, "不打印"),

    BlueTooth(1, "蓝牙打印"),

    Remote(2, "远程打印"),

    BlueRemote(3, "蓝牙与远程打印"),

    ;
    private final Integer value;

    private final String describe;

    PrintSetMode(Integer value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public Integer getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }
}
