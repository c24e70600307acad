package com.zalvodex.app.ReportPlug;

import lombok.Data;

/**
 * 右侧值的字符串以及是否与左侧值比较
 */
@Data
public class ReportPlugResult {

    /**
     * 右侧值的字符串value
     */
    private String value;

    /**
     * 中间比较值的字符串value
     */
    private String leftValue;
    /**
     * 中间比较值与右侧值是否比较
     */
    private Boolean leftCompare;

    /**
     * 右侧比较值的字符串value
     */
    private String rightValue;
    /**
     * 右侧比较值与右侧值是否比较
     */
    private Boolean rightCompare;

}
