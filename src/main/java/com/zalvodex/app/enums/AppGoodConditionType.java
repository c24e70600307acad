/*
 * Marks a goods query condition as ordinary or as required and hidden; getType reads the stored
 * flag.
 */
package com.zalvodex.app.enums;

public enum AppGoodConditionType {

    //普通查询
    Default(0,"普通查询"),

    //隐藏查询条件
    HideMust(1,"必要查询，隐藏"),

    ;
    private final int type;

    private final String describe;

    AppGoodConditionType(int type, String describe) {
        this.type = type;
        this.describe = describe;
    }

    /**
     * Only the text "1" gives HideMust; null, "0", "1.0" or anything else stays Default.
     */
    public static AppGoodConditionType getType(Object o){
        AppGoodConditionType type = Default;
        if(o!=null){
            switch (o.toString()){
                case "1":
                    type = HideMust;
                    break;
            }
        }
        return type;
    }
}
