/*
 * Contract for a list entry holding typed content plus name, text, mark and checked state, a link
 * to its adapter, and filtering by a String or Editable key.
 */
package com.zalvodex.app.controls;

import android.text.Editable;

public interface IItem<T> {
    void SelectedItem();

    void ItemClick();

    void ItemLongClick();

    boolean Filter(String key);

    boolean Filter(Editable key);

    String getName();

    void setName(String name);

    T getContent();

    void setContent(T content);

    String getText();

    void setText(String text);

    String getMark();

    void setMark(String mark);

    boolean getChecked();

    void setChecked(boolean checked);

    IAdapter getAdapter();

    void setAdapter(IAdapter adapter);
}
