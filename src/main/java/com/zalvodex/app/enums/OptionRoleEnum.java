/*
 * Permission options in system function settings (defaults, permissions, printing, read-only
 * price, discounts, changing the salesperson, saving with negative stock), each with a lower-case
 * code string and a Chinese label.
 */
package com.zalvodex.app.enums;

/**
 * 系统函数设置中的权限选项，枚举参数
 */
public enum OptionRoleEnum {

    /**
     * 默认设置
     */
    MRSZ("mrsz","默认设置"),

    /**
     * 权限设置
     */
    QXSZ("qxsz","权限设置"),

    /**
     * 打印设置
     */
    DYSZ("dysz","打印设置"),

    /**
     * 价格只读
     */
    JGZD("jgzd","价格只读"),

    /**
     * 是否允许打折
     */
    YXDZ("yxdz","允许打折"),

    /**
     * 是否可以更换业务员
     */
    GGYWY("ggywy","更改业务员"),

    /**
     * 负库存保存
     */
    FKCBC("fkcbc","负库存保存")
    ;

    /**
     * Each code is the constant's name in lower case, for example QXSZ and "qxsz", so code equals
     * name().toLowerCase() for every constant.
     */
    private final String code;

    private final String describe;

    OptionRoleEnum(String code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public String getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
