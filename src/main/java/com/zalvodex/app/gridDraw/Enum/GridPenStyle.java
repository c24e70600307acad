/*
 * Enumerates line dash styles for drawing, each with a name string matching the constant and a
 * Chinese description.
 */
package com.zalvodex.app.gridDraw.Enum;

public enum GridPenStyle
{
    /**
     * 实线
     */
    Line("Line","实线"),
    /**
     * 段线
     */
    Dash("Dash", "段线"),
    /**
     * 虚线
     */
    Dot("Dot", "虚线"),
    /**
     * 点划线
     */
    DashDot("DashDot", "点划线"),
    /**
     * 双点划线
     */
    DashDotDot("DashDotDot", "双点划线"),
    ;
    private final String name;
    private final String describe;

    GridPenStyle(String name,String describe)
    {
        this.name=name;
        this.describe=describe;
    }
    public String getName() {
        return name;
    }
}
