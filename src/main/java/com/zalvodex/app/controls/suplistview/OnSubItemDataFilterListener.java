/*
 * Callback that takes a control and its list of Gson LinkedTreeMap rows and returns a list of
 * rows.
 */
package com.zalvodex.app.controls.suplistview;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public interface OnSubItemDataFilterListener {
    public List<LinkedTreeMap> onDataFilter(ListViewControl control, List<LinkedTreeMap> datas);
}
