/*
 * A drag starts only on a DOWN that lands inside a row's dslv_Label view. onInterceptTouchEvent
 * records that row in dragFrom and claims the gesture. onTouchEvent then swallows the moves, and
 * on UP it works out the target row and calls DropListener. Any other touch goes to the normal
 * ListView handling.
 */
package com.zalvodex.app.controls.DragSortListView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalvodex.app.R;

/**
 * 可拖动排序的列表：按住行内的拖动标签(dslv_Label)拖到另一行上松开，
 * 通过 DropListener 告知原位置与目标位置，由适配器移动数据。
 */
public class DragSortListView extends ListView {

    private boolean dragEnabled = true;
    private DropListener dropListener;
    /**
     * 正在拖动的行位置，-1 表示没有拖动
     */
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragEnabled) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Children exist only for visible rows, so the index is relative: with first visible
            // position 10, touched position 12 is child 2.
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            View handle = row == null ? null : row.findViewById(R.id.dslv_Label);
            if (handle != null) {
                Rect rect = new Rect();
                handle.getHitRect(rect);
                // The hit rect is in row coordinates; shifting it by the row's position makes it
                // comparable with the list-relative touch point.
                rect.offset(row.getLeft(), row.getTop());
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    dragFrom = position;
                    // Returning true sends the rest of this gesture's events to onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag in progress, scrolling and clicks work as usual.
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to == INVALID_POSITION) {
                    // 拖到列表外：上方算第一行，下方算最后一行
                    to = ev.getY() < 0 ? getHeaderViewsCount() : getCount() - getFooterViewsCount() - 1;
                }
                int from = dragFrom;
                // Cleared before the listener runs, so the drag state is reset whatever the
                // listener does.
                dragFrom = INVALID_POSITION;
                // Drops on header or footer rows are ignored. Positions are made data-relative by
                // subtracting the header count, so with one header a drag from list row 3 to row 5
                // reports drop(2, 4). from may equal to.
                if (dropListener != null && to >= getHeaderViewsCount() && to < getCount() - getFooterViewsCount()) {
                    dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                return true;
            default:
                // Moves are consumed so the list does not scroll while a row is being dragged.
                return true;
        }
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
