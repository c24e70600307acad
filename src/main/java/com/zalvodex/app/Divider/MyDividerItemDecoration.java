/*
 * Passes its arguments straight to DividerItemDecoration and adds no behaviour of its own.
 */
package com.zalvodex.app.Divider;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * 列表分隔线，线的图形由 setDrawable 指定
 */
public class MyDividerItemDecoration extends DividerItemDecoration {
    public MyDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
