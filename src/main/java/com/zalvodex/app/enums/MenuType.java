/*
 * Menu categories: apps (1), reports (2) and value-added items (3), each with an int value and a
 * label.
 */
package com.zalvodex.app.enums;

/**
 * 菜单类型枚举
 */
public enum MenuType {

    Fun(1,"应用"),
    Report(2,"报表"),
    Increment(3,"增值"),

    ;

    private final int value;

    private final String describe;

    MenuType(int value, String describe) {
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
     * Null and ids other than 1 to 3 return null rather than a constant, so callers must handle a
     * missing result. The Integer switch is reached only after the null check, which avoids an
     * unboxing exception.
     */
    public static MenuType getMenuTypeByID(Integer id){
        if(id!=null){
            switch (id){
                case 1:
                    return MenuType.Fun;
                case 2:
                    return MenuType.Report;
                case 3:
                    return MenuType.Increment;
            }
        }
        return null;
    }
}
