/*
 * Names the value types a report field can hold. Each constant has a stored name string and a
 * Chinese description, and getGridDataTypeByName turns a name string back into a constant.
 */
package com.zalvodex.app.gridDraw.Enum;

public enum GridDataType
{
    /**
     * The stored name is empty, so getName() gives "" for this constant, and lookup by name
     * accepts both "" and "String".
     */
    String("","字符串"),
    Integer("Integer", "整数"),
    Long("Long", "长整数"),
    Float("Float", "浮点"),
    Double("Double","浮点"),
    Boolean("Boolean", "布尔"),
    DateTime("DateTime", "日期时间"),

    ;
    private final String name;

    private final String describe;
    GridDataType(String name,String describe)
    {
        this.name=name;
        this.describe=describe;
    }
    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * A null name makes the string switch throw NullPointerException. An unrecognised name returns
     * null, and case matters, so "integer" gives null.
     */
    public static GridDataType getGridDataTypeByName(String name)
    {
        GridDataType type;
        switch (name)
        {
            // 空名称与"String"都视为字符串类型
            case "String":
            case "":
                type=String;
                break;
            case "Integer":
                type=Integer;
                break;
            case "Long":
                type=Long;
                break;
            case "Float":
                type=Float;
                break;
            case "Boolean":
                type=Boolean;
                break;
            case "DateTime":
                type=DateTime;
                break;
            case "Double":
                type=Double;
                break;
            default:
                type=null;
                break;
        }
        return type;
    }
}
