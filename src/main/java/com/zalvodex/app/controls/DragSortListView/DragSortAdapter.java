/*
 * Binds a list of DragSortBean rows to a list view, showing each row's name and either a "must"
 * marker or a checkbox. Each row view is inflated once, its child views are cached in a ViewHolder
 * stored as the view's tag, and recycled views are rebound on later calls. A checkbox click writes
 * the new state back into the bean and then, if an OnDragSortChoice is set, passes that bean to
 * it. remove, insert and addItem change the list held by reference and refresh the view.
 */
package com.zalvodex.app.controls.DragSortListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

public class DragSortAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes made here are seen by the caller's list and the reverse.
     */
    List<DragSortBean> vector;
    private Context context;
    /**
     * Minimum row height in dip; smaller requested heights are raised to it.
     */
    Integer DEFAULT_HEIGHT=48;
    /**
     * Requested row height in dip; null means DEFAULT_HEIGHT is used.
     */
    Integer height;
    private String TAG;

    public boolean haveChoice(){
        return (onDragSortChoice!=null);
    }

    private OnDragSortChoice onDragSortChoice;

    public OnDragSortChoice getOnDragSortChoice() {
        return onDragSortChoice;
    }

    public void setOnDragSortChoice(OnDragSortChoice onDragSortChoice) {
        this.onDragSortChoice = onDragSortChoice;
    }

    public DragSortAdapter(Context context, List<DragSortBean> vector) {
        this.context = context;
        this.vector = vector;
    }

    /**
     * Clamps the requested height from below, for example null gives 48, 40 gives 48 and 60 gives
     * 60.
     */
    public Integer getHeight() {
        if(height!=null)
        return height>=DEFAULT_HEIGHT? height : DEFAULT_HEIGHT;
        else
            return DEFAULT_HEIGHT;
    }

    /**
     * Only rows inflated after this call pick up the new height, because layout params are set
     * only when a view is first created.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public int getCount() {
        return vector.size();
    }

    @Override
    public Object getItem(int pos) {
        return vector.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so ids shift after insert or remove.
        return pos;
    }

    public void remove(int index) {
        vector.remove(index);
        notifyDataSetChanged();
    }

    /**
     * pos may range from 0 to getCount() inclusive; later rows move down by one.
     */
    public void insert(DragSortBean element, int pos) {
        vector.add(pos, element);
        notifyDataSetChanged();
    }

    public void addItem(DragSortBean element)
    {
        vector.add(element);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        try {
            final DragSortBean item = (DragSortBean) getItem(pos);
            final ViewHolder viewHolder;
            // Inflation and findViewById run only for new views; recycled ones reuse the holder
            // from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.activity_bill_setting_dslv_item, null);
                viewHolder.label = (ImageView) convertView.findViewById(R.id.dslv_Label);
                viewHolder.name = (TextView) convertView.findViewById(R.id.dslv_Name);
                viewHolder.must = (TextView) convertView.findViewById(R.id.dslv_Must);
                viewHolder.chose = (CheckBox) convertView.findViewById(R.id.dslv_Chose);
                // Height from getHeight() is in dip and is converted through DensityUtil before
                // being used as the row's pixel height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, getHeight())));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set visibility explicitly because a recycled view may still carry the
            // previous row's state.
            if (item.getMust()) {
                viewHolder.must.setVisibility(View.VISIBLE);
                viewHolder.chose.setVisibility(View.GONE);
            } else {
                viewHolder.must.setVisibility(View.GONE);
                viewHolder.chose.setVisibility(View.VISIBLE);
            }

            viewHolder.name.setText(item.getName());
            // setChecked does not fire OnClickListener, so binding never triggers the callback.
            viewHolder.chose.setChecked(item.getChoice());
            viewHolder.chose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads isChecked after the click has already toggled the box, so the bean
                    // gets the new state.
                    vector.get(pos).setChoice(viewHolder.chose.isChecked());
                    if(haveChoice())
                    {
                        onDragSortChoice.haveChoice(item);
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception during binding is reported as a toast prefixed with getTAG(), and the
            // view is still returned.
            AppUtil.Toast(context, getTAG()+context.getString(R.string.GetViewFailrue), ex);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView label;//拖动标签
        public TextView name;//第一控件名
        public TextView must;//必须字段
        public CheckBox chose;//选择框
    }

    /**
     * Loads the tag string from resources on first use; if context is null it stays empty and is
     * retried on the next call.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            if (context != null)
                TAG =context.getString(R.string.DragSortAdapter);
        }
        return TAG;
    }
}
