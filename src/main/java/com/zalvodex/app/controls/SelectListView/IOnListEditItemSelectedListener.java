/*
 * Callback for selecting a list item, given the view and item, returning a boolean.
 */
package com.zalvodex.app.controls.SelectListView;

import android.view.View;

public interface IOnListEditItemSelectedListener<T> {
    public boolean onItemSelect(View view, T selectItem);
}
