/*
 * Callback for a long click on a list item, given the view and item, returning a boolean.
 */
package com.zalvodex.app.controls.SelectListView;

import android.view.View;

public interface IOnListEditItemLongClickListener<T> {
    public boolean onListEditLongClick(View view, T selectItem);
}
