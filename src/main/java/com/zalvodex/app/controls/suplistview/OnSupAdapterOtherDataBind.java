/*
 * Declares one callback that gets a row's position, its views, its view holder and the whole item
 * list, so extra data can be bound to that row.
 */
package com.zalvodex.app.controls.suplistview;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface OnSupAdapterOtherDataBind {
    void otherDataBind(int position, View convertView, SupListViewAdapter.ViewHolder holder, ViewGroup parent, List<SupListViewItem> supListViewItems);
}
