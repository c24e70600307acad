/*
 * How price-label generation treats items with the same barcode: leave them (0), forbid duplicates
 * (1) or add their quantities together (2). getMethod maps the stored int to a constant.
 */
package com.zalvodex.app.enums;

/**
 * 价签相同条码处理方式枚举类
 */
public enum LabelSameMethod {

    Default(0,"默认不处理"),
    Forbit(1,"禁止相同项"),
    Add(2,"相同项数量相加"),

    ;

    private final int value;

    private final String describe;

    LabelSameMethod(int value, String describe) {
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
     * Null returns Default at once, which also keeps the switch from unboxing null; any other
     * value outside 0 to 2, such as -1 or 3, falls through to Default too.
     */
    public static LabelSameMethod getMethod(Integer value){
        if(value==null){
            return Default;
        }
        LabelSameMethod method = Default;
        switch(value){
            case 0: method = Default;
                break;
            case 1: method = Forbit;
                break;
            case 2: method = Add;
                break;
        }
        return method;
    }
}
