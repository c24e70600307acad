/*
 * Serves as the base list adapter over ExcelData rows and attaches itself to the given ListView
 * when constructed. Subclasses only have to build the row views in getView.
 */
package com.zalvodex.app.excel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 表格控件的行适配器：创建时即设给所给的ListView，行视图由getView给出
 */
public abstract class MyListViewAdapter extends BaseAdapter {
    private final List<ExcelData> data;

    public MyListViewAdapter(Context context, ListView listView, List<ExcelData> data) {
        // Assigned before setAdapter, since the ListView may call getCount while it attaches.
        this.data = data;
        listView.setAdapter(this);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
