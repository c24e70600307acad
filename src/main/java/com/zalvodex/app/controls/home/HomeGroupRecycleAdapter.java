/*
 * Binds a list of home items into a four-column grid and decides what a tap does. The constructor
 * wires itself into the given grid, so creating the adapter is enough to show the items. Each bind
 * and each tap merges the abilities of the grid, its HomeView and its group. In add/remove mode
 * the item shows a state badge and taps go to an edit listener; otherwise taps go to a click
 * listener. The HomeView's listener wins when it has one. Dragging reorders the same list that
 * callers get from getVector.
 */
package com.zalvodex.app.controls.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.HomeViewFun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个分组的功能项网格适配器；构造时即挂到给定的 HomeGroupRecycleView 上。
 * 有“添加/删除”功能时点击为编辑（HomeItemEditListener），否则为打开（HomeItemClickedListener）；
 * 有“拖动”功能时长按可拖动排序。功能取自网格本身、所在 HomeView 与分组。
 */
public class HomeGroupRecycleAdapter extends RecyclerView.Adapter<HomeGroupRecycleAdapter.ViewHolder> {
    private String TAG;
    private Context context;
    private HomeGroupRecycleView recycleView;
    /**
     * Backing list, reordered in place by move; getVector returns this same list, so callers see
     * the dragged order, and getItemCount treats null as empty.
     */
    private List<HomeViewItem> vector;
    private HomeViewGroup itemGroup;
    private HomeView view;

    /**
     * Sets a four-column layout, installs itself as the grid's adapter and asks for the drag
     * helper; attachDragHelper installs only one helper even if several adapters are built for the
     * same grid.
     */
    public HomeGroupRecycleAdapter(Context context, HomeGroupRecycleView recycleView, List<HomeViewItem> vector) {
        this.context = context;
        this.recycleView = recycleView;
        this.vector = vector;
        recycleView.setLayoutManager(new GridLayoutManager(context, 4));
        recycleView.setAdapter(this);
        recycleView.attachDragHelper();
    }

    /**
     * 有“拖动”功能时可拖动排序
     */
    boolean canDrag() {
        return HomeViewFun.canDrag(getFuns());
    }

    /**
     * 拖动：把 from 处的项移到 to
     */
    void move(int from, int to) {
        // Rotating the sublist shifts every item between from and to by one. With [A,B,C,D],
        // move(0,2) rotates [A,B,C] left to [B,C,A], giving [B,C,A,D]. move(2,0) rotates [A,B,C]
        // right to [C,A,B].
        if (from < to) Collections.rotate(vector.subList(from, to + 1), -1);
        else Collections.rotate(vector.subList(to, from + 1), 1);
        // Notifies a single move instead of rebinding the whole grid, so the dragged view keeps
        // following the finger.
        notifyItemMoved(from, to);
    }

    /**
     * 网格、HomeView 与分组三处功能的并集
     */
    private List<HomeViewFun> getFuns() {
        // Builds a fresh list each call, so the grid's own list is never changed; view and
        // itemGroup stay null until setView and setItemGroup are called, and duplicates across the
        // three sources are kept.
        List<HomeViewFun> funs = new ArrayList<>(recycleView.getViewGroupFun());
        if (view != null) funs.addAll(view.getViewFuns());
        if (itemGroup != null) funs.addAll(itemGroup.getViewGroupFun());
        return funs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.controls_home_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            HomeViewItem item = vector.get(position);
            holder.textView.setText(item.getText());
            holder.imageView.setImageBitmap(item.getImage());
            // The badge shows only in add/remove mode; its text marks the item as already added
            // (minus), fixed (tick) or addable (plus).
            boolean edit = HomeViewFun.canAddOrReduce(getFuns());
            holder.stateView.setVisibility(edit ? View.VISIBLE : View.GONE);
            switch (item.getItemState()) {
                case HadAdd:
                    holder.stateView.setText("－");
                    break;
                case CantEdit:
                    holder.stateView.setText("✓");
                    break;
                default:
                    holder.stateView.setText("＋");
                    break;
            }
            // Functions and listeners are read again when the tap happens, so a mode change made
            // after binding still decides where the tap goes.
            holder.itemView.setOnClickListener(v -> {
                HomeItemHandler handler = new HomeItemHandler(item);
                if (HomeViewFun.canAddOrReduce(getFuns())) {
                    // A HomeView with its own edit listener overrides the grid's; when the chosen
                    // listener is null the tap does nothing.
                    HomeItemEditListener listener = view != null && view.hasItemEditClicked() ? view.getItemEditListener() : recycleView.getItemEditListener();
                    if (listener != null) listener.ItemEdit(handler, HomeViewFun.AddOrReduce);
                } else {
                    // Same choice for normal taps: the HomeView's click listener if it has one,
                    // else the grid's, and nothing when that is null.
                    HomeItemClickedListener listener = view != null && view.hasItemClicked() ? view.getItemClickedListener() : recycleView.getItemClickedListener();
                    if (listener != null) listener.ItemClicked(handler);
                }
            });
        } catch (Exception e) {
            // Any bind failure is shown as a toast prefixed with the adapter's tag instead of
            // being thrown out of the RecyclerView.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnBindViewHolderFailure), e);
        }
    }

    @Override
    public int getItemCount() {
        return vector == null ? 0 : vector.size();
    }

    public List<HomeViewItem> getVector() {
        return vector;
    }

    /**
     * Unlike setView this does not notify the grid, so items already bound keep their badges until
     * they are rebound.
     */
    public void setItemGroup(HomeViewGroup itemGroup) {
        this.itemGroup = itemGroup;
    }

    /**
     * 所在的 HomeView：其功能与监听优先于网格自己的
     */
    public void setView(HomeView view) {
        this.view = view;
        // Rebinds every item because the view's functions can switch the edit badge on or off.
        notifyDataSetChanged();
    }

    /**
     * Holds the text, icon and state badge views, looked up once per inflated item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        TextView stateView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.controls_home_item_text);
            imageView = itemView.findViewById(R.id.controls_home_item_image);
            stateView = itemView.findViewById(R.id.controls_home_item_state);
        }
    }

    /**
     * Loads the tag from resources on first use and caches it; it stays empty while context is
     * null.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.controls_HomeGroupRecycleAdapter);
        }
        return TAG;
    }
}
