/*
 * Binds a list of SelectItem entries to rows of a ClassListView. Each row shows the item text and
 * a tip marker that is visible only while the item is checked. On construction the adapter
 * installs itself on the list and reads the row height and the single or multi selection mode from
 * it once. Clicking a row either toggles the item in selectItemList (multi mode) or moves
 * selectItem to it (single mode), then redraws every row and tells the optional
 * OItemClickListener. The checked flag on each SelectItem is the shared state that getView reads
 * back when drawing.
 */
package com.zalvodex.app.controls.ClassListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Holder;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别ListView适配器
 */
public class ClassListViewAdapter extends BaseAdapter {

    /**
     * Static, so one lazily loaded prefix is shared by every adapter instance; getTAG fills it
     * from resources on first use.
     */
    private static String TAG;

    private Context context;
    private LayoutInflater inflater;
    private List<SelectItem> vector;
    private SelectItem selectItem;
    /**
     * Items chosen in multi mode, in click order; membership is tested with contains and remove,
     * so toggling depends on SelectItem equality.
     */
    private List<SelectItem> selectItemList = new ArrayList<>();
    private Integer height;
    private boolean multi;
    private OItemClickListener oItemClickListener;
    private final int dfHeight = 35;

    private ClassListView classListView;

    /**
     * The list is created before setAdapter so the list view can ask for getCount at once; init
     * then reads height and mode from the same list view.
     */
    public ClassListViewAdapter(Context context, ClassListView classListView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.classListView = classListView;
        vector = new ArrayList<>();
        this.classListView.setAdapter(this);
        init();
    }

    @Override
    public int getCount() {
        return vector != null ? vector.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.classlistview_item, null);
                viewHolder.nameText = convertView.findViewById(R.id.class_name);
                viewHolder.tip = convertView.findViewById(R.id.select_tip);
                // The height comes from init: an item height of 20 gives 35 dp and 50 gives 50 dp,
                // then DensityUtil.dipToPx converts it. It is set only when a row is first
                // inflated, so recycled rows keep it.
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, height)));//设置高度
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (null != vector && vector.size() > 0) {
                final SelectItem item = vector.get(position);
                viewHolder.nameText.setText(item.getText());
                // Both branches set the background and the tip, because a recycled row would
                // otherwise keep the look of the item it showed before.
                if (item.isChecked()) {
                    viewHolder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
                    viewHolder.tip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.nameText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    viewHolder.tip.setVisibility(View.INVISIBLE);
                }

                final ViewHolder holder = viewHolder;
                // The listener is replaced on every bind so that it captures the item now at this
                // position, not one from an earlier use of the recycled row.
                convertView.setOnClickListener(v -> {
                    if (multi) {
                        if (null != selectItemList) {
                            if (selectItemList.contains(item)) {
                                item.setChecked(false);
                                selectItemList.remove(item);
                            } else {
                                item.setChecked(true);
                                selectItemList.add(item);
                            }
                        }
                    } else {
                        // Clicking the item that is already chosen unchecks it and then checks it
                        // again, so a click in single mode never clears the selection.
                        if (selectItem != null)
                            selectItem.setChecked(false);
                        item.setChecked(true);
                        selectItem = item;
                    }
                    // Redraws all rows so that the old and new checked states both show; the
                    // listener runs afterwards, with the selection already updated.
                    this.notifyDataSetChanged();
                    if (null != oItemClickListener)
                        oItemClickListener.clickItem(holder, item);
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), e);
        }

        return convertView;
    }

    private void init() {
        try {

            // A null item height falls back to dfHeight; smaller values are raised to it and
            // larger ones are kept.
            if (null == classListView.getItemHeight())
                height = dfHeight;
            else {
                height = classListView.getItemHeight() > dfHeight ? classListView.getItemHeight() : dfHeight;
            }
            // Read only once, so changing multi select on the list view later has no effect on
            // this adapter.
            this.multi = classListView.isMultiSelect();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitFailure), e);
        }
    }

    public static class ViewHolder extends Holder {
        private TextView nameText;

        private View tip;
    }

    public List<SelectItem> getVector() {
        return vector;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged to redraw; a null
     * list makes getCount 0 and turns add and remove into no-ops.
     */
    public void setVector(List<SelectItem> vector) {
        this.vector = vector;
    }

    public void addVector(SelectItem selectItem) {
        if (null != vector) {
            vector.add(selectItem);
        }
    }

    public void removeVector(SelectItem selectItem) {
        if (null != vector) {
            vector.remove(selectItem);
        }
    }

    public SelectItem getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(SelectItem selectItem) {
        this.selectItem = selectItem;
    }

    public List<SelectItem> getSelectItemList() {
        return selectItemList;
    }

    /**
     * Passing null makes multi-mode clicks do nothing except redraw and notify the listener.
     */
    public void setSelectItemList(List<SelectItem> selectItemList) {
        this.selectItemList = selectItemList;
    }

    public void setOItemClickListener(OItemClickListener oItemClickListener) {
        this.oItemClickListener = oItemClickListener;
    }


    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && null != context)
            TAG = context.getString(R.string.ClassListViewAdapter);
        return TAG;
    }

    public interface OItemClickListener {
        public void clickItem(ViewHolder holder, SelectItem selectItem);
    }
}
