/*
 * Callback for a click on a list item, given the clicked view and item, returning a boolean.
 */
package com.zalvodex.app.controls.SelectListView;

import android.view.View;

public interface IOnListEditItemClickListener<T> {
    public boolean onListEditClick(View view, T selectItem);
}
