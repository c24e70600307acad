/*
 * What price-label search does when a barcode repeats: add it directly (0), ask whether to add it
 * (1) or refuse with a prompt (2). getMethod maps the stored int to a constant.
 */
package com.zalvodex.app.enums;

/**
 * 价签查询是否重复条码的处理方式
 */
public enum LabelSearchMethod {

    Default(0,"默认直接添加"),
    Apply(1,"提示请求是否添加"),
    Forbit(2,"提示禁止"),
    ;

    private final int value;

    private final String describe;

    LabelSearchMethod(int value, String describe) {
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
     * The early null return is needed because intValue() on null would throw; values other than 0,
     * 1 and 2 keep Default, so 5 means add directly.
     */
    public static LabelSearchMethod getMethod(Integer o){
        if(o==null){
            return Default;
        }
        LabelSearchMethod method = Default;
        switch(o.intValue()){
            case 0: method = Default;
            break;
            case 1: method = Apply;
                break;
            case 2: method = Forbit;
                break;
        }
        return method;
    }

}
