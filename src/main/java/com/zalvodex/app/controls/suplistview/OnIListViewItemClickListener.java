/*
 * Callback that receives the SupListViewItem passed to ClickItem.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnIListViewItemClickListener {
    public void ClickItem(SupListViewItem item);
}
