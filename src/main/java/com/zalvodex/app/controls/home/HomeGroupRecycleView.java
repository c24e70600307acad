/*
 * Grid for one group that stores its own function list and its click and edit listeners, which
 * HomeGroupRecycleAdapter reads when no HomeView supplies them. It also owns the drag helper the
 * adapter asks it to attach. The helper's callback checks the current adapter's canDrag on every
 * touch, so turning drag on or off needs no reattachment.
 */
package com.zalvodex.app.controls.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.zalvodex.app.enums.HomeViewFun;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个分组的功能项网格。单独使用时（不在 HomeView 中）由它自己的功能与监听决定点击的去向。
 */
public class HomeGroupRecycleView extends RecyclerView {
    /**
     * Never null; addGroupViewFun keeps it free of duplicates, but getViewGroupFun hands out this
     * live list.
     */
    private List<HomeViewFun> viewGroupFun = new ArrayList<>();
    private HomeItemClickedListener itemClickedListener;
    private HomeItemEditListener itemEditListener;
    /**
     * Null until attachDragHelper runs; after that it guards against attaching a second helper.
     */
    private ItemTouchHelper dragHelper;

    public HomeGroupRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 长按拖动排序，只挂一次；是否可拖由当前适配器的功能决定
     */
    void attachDragHelper() {
        if (dragHelper != null) return;
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull ViewHolder holder) {
                // Any other adapter type, or a grid without the drag function, gets zero flags, so
                // no drag starts.
                boolean drag = getAdapter() instanceof HomeGroupRecycleAdapter && ((HomeGroupRecycleAdapter) getAdapter()).canDrag();
                // All four directions are allowed because items sit in a grid; swipe flags are
                // zero, so swiping is off.
                return makeMovementFlags(drag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
                ((HomeGroupRecycleAdapter) getAdapter()).move(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells the helper the move happened, so it keeps tracking the
                // dragged item.
                return true;
            }

            // Left empty because swipe flags are zero.
            @Override
            public void onSwiped(@NonNull ViewHolder holder, int direction) {
            }
        });
        dragHelper.attachToRecyclerView(this);
    }

    public List<HomeViewFun> getViewGroupFun() {
        return viewGroupFun;
    }

    /**
     * 已有的功能不重复加入，返回自身以便连写
     */
    public HomeGroupRecycleView addGroupViewFun(HomeViewFun fun) {
        if (!viewGroupFun.contains(fun)) {
            viewGroupFun.add(fun);
        }
        return this;
    }

    public HomeItemClickedListener getItemClickedListener() {
        return itemClickedListener;
    }

    public void setItemClickedListener(HomeItemClickedListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    public HomeItemEditListener getItemEditListener() {
        return itemEditListener;
    }

    public void setItemEditListener(HomeItemEditListener itemEditListener) {
        this.itemEditListener = itemEditListener;
    }
}
