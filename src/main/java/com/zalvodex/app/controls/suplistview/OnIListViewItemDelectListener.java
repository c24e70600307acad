/*
 * Callback that receives the SupListViewItem passed to DelectItem.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnIListViewItemDelectListener {
    public void DelectItem(SupListViewItem item);
}
