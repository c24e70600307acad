/*
 * Extends a horizontal scroll view so that every change of its horizontal offset is copied to the
 * views linked through setScrollView, keeping them aligned while one is dragged.
 */
package com.zalvodex.app.excel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动时带动已关联的其它横向滚动视图一起滚动
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private final List<SyncHorizontalScrollView> scrollViews = new ArrayList<>();

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 关联一个随本视图滚动的视图（可多次调用关联多个）
     */
    public void setScrollView(SyncHorizontalScrollView view) {
        // Ignores self-links and duplicates, so no view is moved twice. Links go one way; to sync
        // both directions, link each view to the other.
        if (view != null && view != this && !scrollViews.contains(view)) {
            scrollViews.add(view);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (SyncHorizontalScrollView view : scrollViews) {
            // Skipping views already at this offset stops two mutually linked views from scrolling
            // each other forever: A moves to 50, B follows, and B's callback finds A already at
            // 50.
            if (view.getScrollX() != l) {
                view.scrollTo(l, view.getScrollY());
            }
        }
    }
}
