/*
 * A bare RecyclerView subclass with no added behaviour. Only the two-argument constructor exists,
 * which is the one used when inflating from layout XML.
 */
package com.zalvodex.app.Upload.FileListView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 文件列表，由FileListViewAdapter设置布局和数据
 */
public class FileListView extends RecyclerView {

    public FileListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
