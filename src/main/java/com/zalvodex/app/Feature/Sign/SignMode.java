/*
 * Two sign modes, each carrying a numeric value and a display description; getColumn returns
 * "Type" for every constant.
 */
package com.zalvodex.app.Feature.Sign;

public enum SignMode {
    Check(0L, "考勤"), Visit(1L, "外访");
    private final Long value;
    private final String describe;

    SignMode(Long value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public Long getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

    public String getColumn(){return "Type";}
}
