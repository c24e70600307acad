/*
 * Enumerates the kinds of report controls, each with a name string and a Chinese description. Only
 * the name has a getter.
 */
package com.zalvodex.app.gridDraw.Enum;

public enum GridControlType
{
    /**
     * 静态框
     */
    StaticBox("StaticBox","静态框"),
    /**
     * 字段框
     */
    FieldBox("FieldBox", "字段框"),
    /**
     * 统计框
     */
    SummaryBox("SummaryBox", "统计框"),
    /**
     * 系统变量框
     */
    SystemVarBox("SystemVarBox", "系统变量框"),
    /**
     * 综合文本框
     */
    MemoBox("MemoBox", "综合文本框"),
    /**
     * 图形框
     */
    ShapeBox("ShapeBox", "图形框"),
    /**
     * 线段
     */
    Line("Line", "线段"),
    /**
     * RTF文本框
     */
    RichTextBox("RichTextBox", "RTF文本框"),
    /**
     * 图像框
     */
    PictureBox("PictureBox", "图像框"),
    /**
     * 图表
     */
    Chart("Chart", "图表"),
    /**
     * 自由表格
     */
    FreeGrid("FreeGrid", "自由表格"),
    /**
     * 条形码&二维码
     */
    Barcode("Barcode","条形码&二维码"),
    /**
     * 子报表
     */
    SubReport("SubReport","子报表"),
    ;
    /**
     * Spelled exactly like the constant, so getName() returns the same text as name().
     */
    private final String name;
    private final String describe;

    GridControlType(String name,String describe)
    {
        this.name=name;
        this.describe=describe;
    }
    public String getName() {
        return name;
    }
}
