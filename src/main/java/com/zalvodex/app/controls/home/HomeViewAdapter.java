/*
 * Turns the list of HomeViewGroup objects into ListView rows. Each row has a title block, an
 * optional description, an edit button and a HomeGroupRecycleView, which gets a new
 * HomeGroupRecycleAdapter for that group's items. The HomeView set through setParentView supplies
 * the enabled functions and listeners. A touch going down on a row reports its index and group to
 * the group listener. The edit button reports TitleEdit and the group to the view click listener.
 * Rows are reused through a ViewHolder kept in the view tag, and the holder records the position
 * currently bound.
 */
package com.zalvodex.app.controls.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.HomeViewFun;

import java.util.List;

public class HomeViewAdapter extends BaseAdapter {
    private Context context;
    private String TAG;
    private LayoutInflater inflater;
    /**
     * When HomeView builds this adapter, this is the same list object as its listGroup, not a
     * copy.
     */
    private List<HomeViewGroup> vector;
    private HomeView parentView;

    public HomeViewAdapter(Context context, List<HomeViewGroup> vector) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vector = vector;
    }

    public HomeViewAdapter(Context context, LayoutInflater inflater, List<HomeViewGroup> vector) {
        this.context = context;
        this.inflater = inflater;
        this.vector = vector;
    }

    public int getCount() {
        if (vector == null) return 0;
        return vector.size();
    }

    /**
     * A null observer is dropped here and never reaches BaseAdapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Returns null for every position, and getItemId returns 0 for every position. The adapter's
     * own code reads groups straight from vector.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.viewhomeitem, null);
                ViewHolder holder2 = new ViewHolder();
                holder2.titleLayout = (RelativeLayout) view.findViewById(R.id.list_rel);
                holder2.titleView = (TextView) view.findViewById(R.id.list_txt_title);
                holder2.describeView = (TextView) view.findViewById(R.id.describe_txt);
                holder2.editView = (TextView) view.findViewById(R.id.edit_btn);
                holder2.contentView = (HomeGroupRecycleView) view.findViewById(R.id.list_view);
                view.setTag(holder2);
                // Fires the group callback when a touch goes down, but only when a group listener is set.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN && parentView != null && parentView.hasGroupClicked()) {
                            // The position is read from the holder at touch time, not captured at
                            // creation. So a view made for row 0 and reused for row 5 reports 5.
                            int position = holder2.position;
                            HomeItemGroup homeItemGroup = new HomeItemGroup();
                            homeItemGroup.setGroup(position);
                            // If the list is empty, the group index is still sent with no item
                            // set.
                            if (vector != null && vector.size() > 0) {
                                HomeViewGroup homeViewGroup = vector.get(position);
                                homeItemGroup.setItem(homeViewGroup);
                            }
                            parentView.getGroupClickedListener().GroupClicked(homeItemGroup);
                        }
                        // Returning false leaves the touch unconsumed, so scrolling and other
                        // click handling still get the event.
                        return false;
                    }
                });
                holder = holder2;
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set on every bind, for new and recycled views alike, because the touch listener
            // depends on it.
            holder.position = pos;
            // A null parentView throws here, and the catch below turns that into a toast.
            if (parentView.getViewFuns().contains(HomeViewFun.TitleEdit)) {
                holder.editView.setVisibility(View.VISIBLE);
            } else {
                holder.editView.setVisibility(View.GONE);
            }
            if (this.vector != null) {
                if (vector.size() > 0) {
                    final HomeViewGroup itemGroup = vector.get(pos);
                    if (itemGroup != null) {
                        itemGroup.setView(parentView);
                        if (itemGroup.isShowTitle()) {
                            holder.titleLayout.setVisibility(View.VISIBLE);
                            //标题
                            holder.titleView.setText(itemGroup.getText());
                            holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            //描述
                            if (StringUtil.isNotEmpty(itemGroup.getDescribe())) {
                                holder.describeView.setText(itemGroup.getDescribe());
                                holder.describeView.setVisibility(View.VISIBLE);
                            } else {
                                holder.describeView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.titleLayout.setVisibility(View.GONE);
                        }
                        // Replaced on every bind so the button refers to the group bound now, not
                        // to the row's earlier group.
                        holder.editView.setOnClickListener(v -> {
                            if (parentView.getHomeViewClickListener() != null) {
                                parentView.getHomeViewClickListener().click(HomeViewFun.TitleEdit, itemGroup);
                            }
                        });
                        // Built anew on each bind from getItems(), which returns a fresh list in
                        // insertion order.
                        HomeGroupRecycleAdapter adapter = new HomeGroupRecycleAdapter(context, holder.contentView, itemGroup.getItems());
                        adapter.setItemGroup(itemGroup);
                        adapter.setView(parentView);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the view is still returned, possibly only partly bound, so the ListView
            // gets a row.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), e);
        }
        return view;
    }

    public void setParentView(HomeView parentView) {
        this.parentView = parentView;
    }

    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.HomeViewAdapter);
        }
        return TAG;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView describeView;
        private RelativeLayout titleLayout;
        private TextView editView;
        private HomeGroupRecycleView contentView;
        private int position;
    }
}
