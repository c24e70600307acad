/*
 * Callback that receives the ListViewControl passed to SubItemClickControl.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnSubItemClickedListener {
    public void SubItemClickControl(ListViewControl control);
}
