/*
 * Callback that takes a SelectItem and a filter text and returns a boolean verdict.
 */
package com.zalvodex.app.controls.SelectListView;

public interface IOnFilterListener {
    public boolean FilterItem(SelectItem item,String text);
}
