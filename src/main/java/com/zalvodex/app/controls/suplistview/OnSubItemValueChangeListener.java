/*
 * Callback that ListViewControlSecNum calls with itself after it stores a new value.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnSubItemValueChangeListener {
    public void DataChange(ListViewControl control);
}
