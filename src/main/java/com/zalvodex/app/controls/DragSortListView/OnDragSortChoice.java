/*
 * Callback run after a row checkbox click has updated that row's choice flag.
 */
package com.zalvodex.app.controls.DragSortListView;

public interface OnDragSortChoice {
    void haveChoice(DragSortBean item);
}
