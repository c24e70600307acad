/*
 * Each constant's name string repeats its spelling exactly, including the "Justiy" forms. Any text
 * matched against getName() must use that same spelling.
 */
package com.zalvodex.app.gridDraw.Enum;

/**
 * 文本Grid文本框的对齐格式
 */
public enum GridTextAlign
{
    TopLeft("TopLeft"),
    BottomLeft("BottomLeft"),
    MiddleLeft("MiddleLeft"),

    TopCenter("TopCenter"),
    BottomCenter("BottomCenter"),
    MiddleCenter("MiddleCenter"),

    TopRight("TopRight"),
    BottomRight("BottomRight"),
    MiddleRight("MiddleRight"),

    TopJustiy("TopJustiy"),
    BottomJustiy("BottomJustiy"),
    MiddleJustiy("MiddleJustiy"),
    ;
    private final String name;

    GridTextAlign(String name)
    {
        this.name=name;
    }
    public String getName() {
        return name;
    }
}
