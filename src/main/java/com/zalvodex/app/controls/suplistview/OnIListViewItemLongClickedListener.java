/*
 * Callback that receives the SupListViewItem passed to LongClickItem.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnIListViewItemLongClickedListener  {
    public void LongClickItem(SupListViewItem item);
}
