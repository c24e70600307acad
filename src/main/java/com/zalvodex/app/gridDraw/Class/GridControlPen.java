/*
 * Lombok bean for a drawing pen: its width, colour and line style.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridPenStyle;

import lombok.Data;

@Data
public class GridControlPen {
    private Float Width;

    private String Color;

    /**
     * New pens start with the Line style until one is set.
     */
    private GridPenStyle Style = GridPenStyle.Line;
}
