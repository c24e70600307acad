/*
 * Holds the settings of a grid's detail title row and its cells. Here Lombok @Data generates plain
 * void setters, and equals and hashCode ignore GridCommon's fields.
 */
package com.zalvodex.app.gridDraw.Class;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class GridDetailColumnTitle extends GridCommon {


    private boolean KeepTogether = true;

    private boolean AdjustRowHeight = true;

    private boolean Visible = true;

    private int RowsPerPage = 0;

    private boolean RowsIncludeGroup = false;

    private boolean GrowToNextRow = false;

    /**
     * Unlike the content row's height, this starts non-null.
     */
    private Float Height = 0.7938F;

    private List<GridDetailColumnCell> ColumnTitleCell;

}
