/*
 * A RecyclerView that adds only a column count, default 2. LHomeGridRecycleAdapter reads this
 * value once, in its constructor, to build its GridLayoutManager, so changing it afterwards does
 * not alter an existing layout.
 */
package com.zalvodex.app.LDPILayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LHomeGridRecycleView extends RecyclerView {
    /**
     * Number of grid columns, not a number of items.
     */
    private int itemCount = 2;

    public LHomeGridRecycleView(@NonNull Context context) {
        super(context);
    }

    public LHomeGridRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LHomeGridRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
