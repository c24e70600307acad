/*
 * A plain ListView subclass carrying two settings, a nullable row height and a multi-select flag,
 * exposed only through getters. It adds no drawing or touch behaviour.
 */
package com.zalvodex.app.controls.ClassListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分类列表。ClassListViewAdapter 在构造时读一次行高与是否多选。
 */
public class ClassListView extends ListView {

    /**
     * 行高(dp)，为空或小于适配器默认值时用默认值
     */
    private Integer itemHeight;
    private boolean multiSelect;

    public ClassListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Integer getItemHeight() {
        return itemHeight;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }
}
