/*
 * Subclasses RecyclerView and adds only the constructor used for XML inflation, so the view can be
 * declared in layouts under its own type.
 */
package com.zalvodex.app.label;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 标签列表（选择列与内容列同步滚动）
 */
public class LabelRecyclerView extends RecyclerView {

    public LabelRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
