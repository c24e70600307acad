/*
 * A bare RecyclerView subclass with no added behaviour. Only the two-argument constructor exists,
 * which is the one used when inflating from layout XML.
 */
package com.zalvodex.app.Upload.RecordListView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 记录列表，由RecordListViewAdapter设置布局和数据
 */
public class RecordListView extends RecyclerView {

    public RecordListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
