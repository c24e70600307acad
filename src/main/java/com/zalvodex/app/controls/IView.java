/*
 * Contract for views that take an adapter and select or deselect entries by key or value.
 */
package com.zalvodex.app.controls;

import android.widget.ListAdapter;

public interface IView<T> {
    void setAdapter(IAdapter<T> adapter);

    void setAdapter(ListAdapter adapter);

    void selectedKey(String key);

    void selectedValue(T value);

    void unSelectedKey(String key);

    void unSelectedValue(T value);
}
