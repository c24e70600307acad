/*
 * Holds one drag-sort row: its display name, whether it is mandatory, whether it is selected, and
 * a linked BillControl.
 */
package com.zalvodex.app.controls.DragSortListView;

import com.zalvodex.app.core.BillControl;

public class DragSortBean {
    String name;//控件名称
    boolean isMust;//是否必须
    boolean isChoice;//是否选中

    /**
     * Carried with the row; DragSortAdapter never reads it.
     */
    BillControl billControl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getMust() {
        return isMust;
    }

    public void setMust(boolean must) {
        isMust = must;
    }

    /**
     * Read by the adapter to set the checkbox and written back by its click handler.
     */
    public boolean getChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public BillControl getBillControl() {
        return billControl;
    }

    public void setBillControl(BillControl billControl) {
        this.billControl = billControl;
    }
}
