/*
 * Approval step kind: strict steps that cannot be skipped (0) and steps that may be skipped (1).
 * getType parses a stored value into one of them.
 */
package com.zalvodex.app.enums;

/**
 * 审批步骤类型
 */
public enum ApprovalStepType {

    Default(0,"默认严格，不可跳过"),
    Free(1,"允许跳过"),

    ;

    private final int value;

    private final String describe;

    ApprovalStepType(int value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    public int getValue() {
        return value;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Matches object.toString() against "0" and "1"; null and any other text, for example "2" or
     * "1.0", keep the Default start value, so unknown input counts as strict.
     */
    public static ApprovalStepType getType(Object object){
        ApprovalStepType type = Default;
        if(object!=null){
            switch (object.toString()){
                case "0":
                    type = Default;
                    break;
                case "1":
                    type = Free;
                    break;
            }
        }

        return type;
    }
}
