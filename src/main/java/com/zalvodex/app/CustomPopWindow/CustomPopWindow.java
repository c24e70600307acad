/*
 * Wraps one PopupWindow configured in the constructor. Callers set the item list, gravities and
 * click listener in any order, then show builds a fresh vertical column of TextViews inside a
 * ScrollView and drops it below the anchor. Clicking a row reports the item and its index but does
 * not close the popup; only dismiss does that.
 */
package com.zalvodex.app.CustomPopWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚定在一个视图旁的简单弹出菜单：每项一行，点击时回调该项与位置。
 */
public class CustomPopWindow<T extends CustomPopItem> {
    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * setVector stores the caller's own list, so edits to it appear at the next show.
     */
    private List<T> vector = new ArrayList<>();
    /**
     * addCustomPopGravity keeps duplicates out, and show only checks this list for RightStart.
     */
    private final List<CustomPopGravity> gravities = new ArrayList<>();
    private ItemOnClickListener<T> itemOnClickListener;

    public CustomPopWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Being focusable lets the popup take key input such as back, and with outside touch
        // enabled a tap outside closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Both dimensions wrap content, so the popup's size follows the longest label and the
        // number of rows.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setVector(List<T> vector) {
        this.vector = vector;
    }

    /**
     * Returns this so calls can be chained, and adding the same option twice has no effect.
     */
    public CustomPopWindow<T> addCustomPopGravity(CustomPopGravity gravity) {
        if (!gravities.contains(gravity)) {
            gravities.add(gravity);
        }
        return this;
    }

    public void setItemOnClickListener(ItemOnClickListener<T> itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public void show(View anchor) {
        // Everything is rebuilt on every call, so the popup always reflects the current list and
        // listener.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < vector.size(); i++) {
            // Copied into finals so that each row's lambda keeps its own item and position.
            final int index = i;
            final T item = vector.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.getLabel());
            textView.setTextColor(Color.BLACK);
            // Converts dp to pixels: at a density of 2.0 this gives 32 px left and right and 20 px
            // top and bottom.
            textView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            textView.setOnClickListener(v -> {
                // The listener is read at click time, so one set after show still takes effect.
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClick(item, index);
                }
            });
            content.addView(textView);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        popupWindow.setContentView(scrollView);
        // END aligns the popup's right edge with the anchor's right edge; START aligns the left
        // edges.
        int gravity = gravities.contains(CustomPopGravity.RightStart) ? Gravity.END : Gravity.START;
        popupWindow.showAsDropDown(anchor, 0, 0, gravity);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface ItemOnClickListener<T> {
        void onClick(T customPopItem, int position);
    }
}
