/*
 * Approval mode: plain review (0), a review workflow (1) or a mode fetched dynamically (2).
 * getType parses a stored value into one of them.
 */
package com.zalvodex.app.enums;

/**
 * 审核类型
 */
public enum ApprovalType {

    Default(0,"默认普通审核"),
    Process(1,"审核流程"),
    Change(2,"动态获取"),

    ;

    private final int value;

    private final String describe;

    ApprovalType(int value, String describe) {
        this.value = value;
        this.describe = describe;
    }

    /**
     * Compares object.toString() with "0", "1" and "2"; null or anything else, such as "3" or
     * "1.0", stays Default. The "0" case only restates the start value.
     */
    public static ApprovalType getType(Object object){
        ApprovalType type = Default;
        if(object!=null){
            switch (object.toString()){
                case "0":
                    type = Default;
                    break;
                case "1":
                    type = Process;
                    break;
                case "2":
                    type = Change;
                    break;
            }
        }
        return type;
    }
}
