/*
 * Holds the layout settings of a grid's detail content row and its cells. Each hand-written setter
 * assigns one field and returns the same instance, so calls can be chained, e.g. new
 * GridDetailColumnContent().setHeight(0.5F).setVisible(false). Lombok's @Data supplies getters,
 * toString, equals and hashCode, and leaves out its own setter wherever a method of that name
 * already exists. Because of callSuper = false, equals and hashCode ignore the fields inherited
 * from GridCommon.
 */
package com.zalvodex.app.gridDraw.Class;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@Data
@EqualsAndHashCode(callSuper = false)
public class GridDetailColumnContent extends GridCommon {

    /**
     * Stays null until setHeight is called, unlike the title row, which starts with a fixed
     * height.
     */
    private Float Height;

    private String AlternatingBackColor;

    private boolean KeepTogether = true;

    private boolean AdjustRowHeight = true;

    private boolean Visible = true;

    /**
     * Starts at 0 and is stored exactly as given, with no range check in the setter.
     */
    private int RowsPerPage = 0;

    private boolean RowsIncludeGroup = false;

    private boolean GrowToNextRow = false;

    /**
     * Null until set; the setter keeps the caller's list reference, so later changes to that list
     * show up here.
     */
    private List<GridDetailColumnCell> ColumnContentCell;

    public GridDetailColumnContent setHeight(Float height) {
        Height = height;
        return this;
    }

    public GridDetailColumnContent setAlternatingBackColor(String alternatingBackColor) {
        AlternatingBackColor = alternatingBackColor;
        return this;
    }

    public GridDetailColumnContent setKeepTogether(boolean keepTogether) {
        KeepTogether = keepTogether;
        return this;
    }

    public GridDetailColumnContent setAdjustRowHeight(boolean adjustRowHeight) {
        AdjustRowHeight = adjustRowHeight;
        return this;
    }

    public GridDetailColumnContent setVisible(boolean visible) {
        Visible = visible;
        return this;
    }

    public GridDetailColumnContent setRowsPerPage(int rowsPerPage) {
        RowsPerPage = rowsPerPage;
        return this;
    }

    public GridDetailColumnContent setRowsIncludeGroup(boolean rowsIncludeGroup) {
        RowsIncludeGroup = rowsIncludeGroup;
        return this;
    }

    public GridDetailColumnContent setGrowToNextRow(boolean growToNextRow) {
        GrowToNextRow = growToNextRow;
        return this;
    }

    public GridDetailColumnContent setColumnContentCell(List<GridDetailColumnCell> columnContentCell) {
        ColumnContentCell = columnContentCell;
        return this;
    }
}
