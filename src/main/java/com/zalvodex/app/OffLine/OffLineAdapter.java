/*
 * Binds a two-level list of OffLineItem to an OffLineListView. Each top-level item becomes a row
 * with its name, a toggle image and a content layout. That layout holds one inflated view per
 * child, showing the child's name, last update time and progress. The constructors register the
 * adapter with the list view. Expanded state lives in each item's showDetail flag, so it survives
 * row recycling. setVector, addItem and removeItem change the held list without refreshing the
 * view.
 */
package com.zalvodex.app.OffLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.controls.ProgressBar.CircleBar;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OffLineAdapter extends BaseAdapter {

    /**
     * Shared by all instances, filled once by getTAG and used as the prefix of the bind-error
     * toast.
     */
    private static String TAG;
    private Context context;
    private LayoutInflater inflater;
    private OffLineListView offLineListView;
    private List<OffLineItem> vector;
    private static Integer height;

    public int getCount() {
        if (this.vector != null) {
            return this.vector.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder clickHolder;
        try {
            // Inflates and looks up child views only for a fresh row; a recycled view brings its
            // holder back from its tag.
            if (view == null) {
                clickHolder = new ViewHolder();
                view = inflater.inflate(R.layout.offlinelistview_item, null);
                clickHolder.className = (TextView) view.findViewById(R.id.class_name);
                clickHolder.clickView = (ImageView) view.findViewById(R.id.click_view);
                clickHolder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
                view.setTag(clickHolder);
            } else {
                clickHolder = (ViewHolder) view.getTag();
            }
            if (vector != null && vector.size() > 0) {
                final OffLineItem offLineItem = vector.get(i);
                clickHolder.className.setText(offLineItem.getName());
                // Visibility is set from the model on every bind because a recycled row may still
                // show the previous item's state.
                clickHolder.contentLayout.setVisibility(offLineItem.isShowDetail() ? View.VISIBLE : View.GONE);
                // Replaced on each bind so it acts on the item now in this row; it flips the model
                // flag and the layout together, so no adapter refresh is needed.
                clickHolder.clickView.setOnClickListener((view1 -> {
                    if (offLineItem.isShowDetail()) {
                        offLineItem.setShowDetail(false);
                        clickHolder.contentLayout.setVisibility(View.GONE);
                    } else {
                        offLineItem.setShowDetail(true);
                        clickHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                }));

                // Clearing first keeps a recycled row from piling the previous item's children on
                // top of this one's.
                clickHolder.contentLayout.removeAllViews();
                if (offLineItem.getVector() != null && offLineItem.getVector().size() > 0) {
                    for (OffLineItem offLineItem1 : offLineItem.getVector()) {
                        View view1 = inflater.inflate(R.layout.offlinelistview_content, clickHolder.contentLayout, false);
                        clickHolder.contentLayout.addView(view1);
                        final TextView tableName = view1.findViewById(R.id.table_name);
                        TextView tableDate = view1.findViewById(R.id.table_date);
                        CircleBar circleBar = view1.findViewById(R.id.progress_view);
                        String name = offLineItem1.getName();
                        String lastDate = offLineItem1.getLastDate();
                        int progress = offLineItem1.getProgress();
                        tableName.setText(name);
                        // A null or empty date shows "--" after the label.
                        tableDate.setText("更新时间：" + (StringUtil.isEmpty(lastDate) ? "--" : lastDate));
                        circleBar.setProgress(progress);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), e);
        }
        return view;
    }

    /**
     * Fields are set before setAdapter because the list view may query getCount as soon as it is
     * attached.
     */
    public OffLineAdapter(Context context, OffLineListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.offLineListView = listView;
        this.vector = new ArrayList<>();
        listView.setAdapter(this);
    }

    /**
     * The given list is kept by reference; a null list shows no rows and makes addItem and
     * removeItem do nothing.
     */
    public OffLineAdapter(Context context, OffLineListView listView, List<OffLineItem> vector) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.offLineListView = listView;
        this.vector = vector;
        listView.setAdapter(this);
    }

    public void setVector(List<OffLineItem> vector) {
        this.vector = vector;
    }

    public List<OffLineItem> getVector() {
        return vector;
    }

    public void addItem(OffLineItem offLineItem) {
        if (vector != null) {
            vector.add(offLineItem);
        }
    }

    /**
     * List.remove relies on OffLineItem.equals, which compares every field, so the first item
     * equal in all values is removed, not only the same instance.
     */
    public void removeItem(OffLineItem offLineItem) {
        if (vector != null) {
            vector.remove(offLineItem);
        }
    }

    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.OffLineAdapter);
        }
        return TAG;
    }

    public static class ViewHolder extends Holder {
        private TextView className;
        private ImageView clickView;
        private LinearLayout contentLayout;
    }

}
