/*
 * Extends ListAdapter with methods to replace, append, add, remove and clear a typed backing list,
 * plus hooks for item click, long click and selection.
 */
package com.zalvodex.app.controls.suplistview;

import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

public interface IListViewAdapter<T> extends ListAdapter {
    void setList(List<T> mList);

    void addItem(T mItem);

    void removeItem(T mItem);

    void clear();

    List<T> getList();

    void setFocusView(View view);

    void itemClick(T mItem);

    void addList(List<T> mList);

    void selectedItem(T mItem);

    void itemLongClick(T mItem);

    void notifyDataSetChanged();


}
