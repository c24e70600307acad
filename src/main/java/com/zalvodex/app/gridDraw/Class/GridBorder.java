/*
 * Lombok bean holding a border's style text, its inner indent and inner styles, and the outer and
 * inner pens.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;

@Data
public class GridBorder {
    private String Styles;

    private Float InnerIndent;
    private String InnerStyles;

    private GridControlPen Pen;

    private GridControlPen InnerPen;
}
