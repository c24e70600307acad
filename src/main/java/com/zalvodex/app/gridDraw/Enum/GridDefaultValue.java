/*
 * Holds fallback values for report-template settings, each stored as an Object that callers cast
 * to the expected type, such as Float for sizes or String for colors. getValue returns the stored
 * value, except for BorderPen and TextFont, which are built fresh on every call.
 */
package com.zalvodex.app.gridDraw.Enum;

import com.zalvodex.app.gridDraw.Class.GridControlPen;
import com.zalvodex.app.gridDraw.Class.GridFont;

/**
 * 报表模板未设置时的默认值（长度单位为CM，打印机按每CM 80点计）
 */
public enum GridDefaultValue
{
    /**
     * At 80 dots per cm (PaddingRate), 0.1 cm of padding comes to 8 pixels.
     */
    PaddingLeft(0.1F),
    PaddingRight(0.1F),
    PaddingTop(0.1F),
    PaddingBottom(0.1F),
    /**
     * 页眉页脚默认高度(CM)
     */
    HeaderCMHeight(1.0F),
    /**
     * 默认纸宽
     */
    CMPrinterWidth(5.8F),
    /**
     * Equals the CM paper width in inches: 5.8 / 2.54 ≈ 2.28.
     */
    INCHPrinterWidth(2.28F),
    /**
     * 每像素的CM数(1/80)
     */
    CMTOPXRate(0.0125F),
    /**
     * 每像素的点数(72/203.2)
     */
    PTToPXRate(0.3543F),
    CMTitleHeight(0.6F),
    /**
     * INCH values mirror the CM ones: 0.6 cm ≈ 0.24 in, and 2.0 cm ≈ 0.8 in.
     */
    INCHTitleHeight(0.24F),
    CMCONTENTWIDTH(2.0F),
    INCHCONTENTWIDTH(0.8F),
    BorderRate(2.0F),
    BorderPenWidth(1.0F),
    LinePenSize(1.0F),
    LineRate(2.0F),
    /**
     * 边距CM转像素
     */
    PaddingRate(80.0F),
    /**
     * 颜色为BGR顺序的6位16进制
     */
    BackColor("FFFFFF"),
    BorderPenColor("000000"),
    LinePenColor("000000"),
    TextColor("000000"),
    DateFormat("yyyy-MM-dd HH:mm:ss"),
    TextAlign(GridTextAlign.MiddleLeft),
    BackStyle(GridBackStyle.Normal),
    BorderPen(null),
    TextFont(null),
    ;
    private final Object value;

    GridDefaultValue(Object value)
    {
        this.value=value;
    }

    public Object getValue() {
        switch (this) {
            case BorderPen://每次取新对象,避免共用被修改
                GridControlPen pen = new GridControlPen();
                // The pen is built from BorderPenWidth (1.0) and BorderPenColor ("000000"), so
                // changing those constants changes the default pen.
                pen.setWidth((Float) BorderPenWidth.getValue());
                pen.setColor((String) BorderPenColor.getValue());
                return pen;
            case TextFont:
                return GridFont.getDefalFont();
        }
        return value;
    }
}
