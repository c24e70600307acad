/*
 * Lists the customised back-end software projects the app supports, each keyed by a numeric
 * project id held as a string. getByProjectId maps a stored id back to its constant and gives NONE
 * when nothing matches.
 */
package com.zalvodex.app.enums;

/**
 * 项目枚举
 */
public enum AppProjectEnum {


    //未知类型
    NONE("","查无该软件"),

    /**
     *金蝶商贸定制版 - 湛江
     */
    JDZJ("8","金蝶商贸标准版-湛江定制版"),

    /**
     * 速达3000定制版
     */
    SD3000DZ("14","速达3000(文登定制版)"),

    /**
     * 金蝶商贸标准版-远帆定制版
     */
    JDSH("20","金蝶商贸标准版-远帆定制版"),

    /**
     * 金蝶商贸标准版
     */
    JDBZ("21","金蝶商贸标准版"),

    /**
     * 捷作商贸
     */
    JZSM("23","捷作商贸"),

    /**
     * 畅捷通配送定制
     */
    CJTPS("24","畅捷通配送定制"),

    /**
     * 捷软钢材系列
     */
    JRGC("25","捷软钢材系列"),

    /**
     * 思讯商云V10
     */
    SYV10("26","思讯商云V10"),


    ;

    /**
     * Id string compared by getByProjectId; NONE's is empty, and the ids are not contiguous (8,
     * 14, 20, 21, 23 to 26).
     */
    private final String projectId;

    private final String description;

    AppProjectEnum(String projectId, String description) {
        this.projectId = projectId;
        this.description = description;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches on o.toString(), so the Integer 21 and the String "21" both give JDBZ, while "21.0",
     * " 21" or null give NONE. Each id is listed here by hand, so a new constant also needs its
     * own case.
     */
    public static AppProjectEnum getByProjectId(Object o) {
        AppProjectEnum type = NONE;
        if (o != null) {
            switch (o.toString()) {
                case "8":
                    type = JDZJ;
                    break;
                case "14":
                    type = SD3000DZ;
                    break;
                case "20":
                    type = JDSH;
                    break;
                case "21":
                    type = JDBZ;
                    break;
                case "23":
                    type = JZSM;
                    break;
                case "24":
                    type = CJTPS;
                    break;
                case "25":
                    type = JRGC;
                    break;
                case "26":
                    type = SYV10;
                    break;
            }
        }
        return type;
    }
}
