/*
 * Maps each print choice to the Integer saved as its setting; getValue returns that number,
 * running from 0 for no printing to 3.
 */
package com.zalvodex.app.enums;

/**
 * 侧滑“打印配置”的打印方式，value 为保存的记录值
 */
public enum PrintSetMode {

    /** 不打印 */
    Null(0),

    /** 蓝牙打印 */
    BlueTooth(1),

    /** 远程打印 */
    Remote(2),

    /** 蓝牙与远程打印 */
    BlueRemote(3),

    ;
    private final Integer value;

    PrintSetMode(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
