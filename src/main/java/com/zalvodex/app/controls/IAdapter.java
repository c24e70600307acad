/*
 * Contract for list adapters whose items can be added, removed, looked up by string key, replaced
 * as a whole, and clicked, long-clicked or selected.
 */
package com.zalvodex.app.controls;

import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

public interface IAdapter<T> extends ListAdapter {
    void notifyDataSetChanged();

    void clear();

    void addList(List<T> list);

    void addItem(T item);

    void removeItem(T item);

    void removeKey(String key);

    void setList(List<T> list);

    List<T> getList();

    void SelectedItem(T item);

    void setFocusView(View controlView);

    void ItemClick(T item);

    void ItemLongClick(T item);

    T findItem(String key);
}
