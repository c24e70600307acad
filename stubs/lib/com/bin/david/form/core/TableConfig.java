// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;

/** 表格的显示设置 */
public class TableConfig {
    private ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    private boolean showTableTitle = true;
    private boolean showColumnTitle = true;

    public ICellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() { return contentCellBackgroundFormat; }

    public TableConfig setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        this.contentCellBackgroundFormat = format;
        return this;
    }

    public boolean isShowTableTitle() { return showTableTitle; }

    public TableConfig setShowTableTitle(boolean showTableTitle) {
        this.showTableTitle = showTableTitle;
        return this;
    }

    public boolean isShowColumnTitle() { return showColumnTitle; }

    public TableConfig setShowColumnTitle(boolean showColumnTitle) {
        this.showColumnTitle = showColumnTitle;
        return this;
    }

    /**
     * Ignored here; SmartTable's setShowXSequence shows the lettered column sequence row.
     */
    public TableConfig setShowXSequence(boolean showXSequence) {
        return this;
    }
}
