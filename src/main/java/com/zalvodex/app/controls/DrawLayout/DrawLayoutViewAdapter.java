/*
 * Binds a list of DrawLayoutGroup entries to rows that each show a title, a nested ListView of the
 * group's items and an optional bar of up to three action controls. getView inflates or recycles a
 * row, gives it a fresh DrawLayoutViewItemAdapter, and sizes the nested list by measuring every
 * child, since a ListView inside another list does not size itself. Clicks on the title and the
 * action controls are passed to the DrawLayoutView stored by setView. setView must be called
 * before any click arrives, because the listeners call that view directly.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

/**
 * Outer adapter: one row per group, with each group's items shown in a nested list.
 */
public class DrawLayoutViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DrawLayoutGroup> vector;
    private DrawLayoutView view;
    /**
     * Replaced on every getView call, so it holds only the item adapter of the row bound last.
     */
    DrawLayoutViewItemAdapter itemAdapter;

    /**
     * Filled lazily by getTAG and used as a prefix for error toasts.
     */
    private String TAG;

    public DrawLayoutViewAdapter(Context context, List<DrawLayoutGroup> vector) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vector = vector;
    }

    public DrawLayoutViewAdapter(Context context, LayoutInflater inflater, List<DrawLayoutGroup> vector) {
        this.context = context;
        this.inflater = inflater;
        this.vector = vector;
    }

    @Override
    public int getCount() {
        return vector.size();
    }

    @Override
    public Object getItem(int position) {
        return vector.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell groups apart.
        return 0;
    }

    /**
     * Linear scan that returns the first group whose title equals text, or null when no title
     * matches.
     */
    public DrawLayoutGroup getTitleItem (String text){
        for (DrawLayoutGroup item : vector){
            if (item.getTitle().equals(text))
                return item;
        }
        return null;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Forwards only non-null observers, so passing null does nothing.
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflated row is set up only once, and its holder is reused whenever the row is
            // recycled.
            convertView = this.inflater.inflate(R.layout.draw_list, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.list_txt_title);
            holder.contentView = convertView.findViewById(R.id.draw_list_list);
            holder.button = convertView.findViewById(R.id.button);
            holder.settingButton = convertView.findViewById(R.id.button_setting);
            holder.other = convertView.findViewById(R.id.other);
            holder.buttonLayout = convertView.findViewById(R.id.button_content);
            // Hidden here only when the row is first inflated; the bind step below sets the bar's
            // final visibility from all three controls.
            if (!vector.get(position).isHasButton())
                holder.buttonLayout.setVisibility(View.GONE);
            //为空时用默认
            Integer vectPad = vector.get(position).getSetVectPad();
            // A null value keeps the padding defined in the layout; any other value is applied
            // only when the row is inflated.
            if (vectPad != null)
                holder.buttonLayout.setPadding(0, vectPad, 0, vectPad);
            //初始化标志
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            if (vector != null && vector.size() > 0){//先判断是否为空
                DrawLayoutGroup group = vector.get(position);
                if (group != null){
                    if (group.isVisiable())
                        convertView.setVisibility(View.VISIBLE);
                    else convertView.setVisibility(View.GONE);
                    // Gives each group the same DrawLayoutView that the click listeners report to.
                    group.setView(view);
                    holder.titleView.setText(group.getTitle());
                    // Title clicks send a DrawItemGroup carrying the row position and its group.
                    holder.titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DrawItemGroup itemGroup = new DrawItemGroup();
                            itemGroup.setGroup(position);
                            if (vector != null && vector.size() > 0)
                                itemGroup.setItem(vector.get(position));
                            DrawLayoutViewAdapter.this.view.GroupClicked(itemGroup);
                        }
                    });
                    // A new item adapter is built on every bind, so a recycled row never shows the
                    // items of the group it held before.
                    itemAdapter = new DrawLayoutViewItemAdapter(context, inflater, group.getItems());
                    itemAdapter.setViewGroup(vector.get(position));
                    itemAdapter.setView(view);
                    holder.contentView.setAdapter(itemAdapter);//子项目详细
                    //判断是否显示按钮
                    boolean isShow = false;
                    if (vector.get(position).isHasButton()) {
                        holder.button.setVisibility(View.VISIBLE);
                        holder.button.setText(vector.get(position).getBtnStr());//文本
                        // With the button shown, the divider height is 0, so only the measured
                        // item heights add up.
                        holder.contentView.setDivider(context.getResources().getDrawable(R.drawable.list_divider_line));//设置divider
                        holder.contentView.setDividerHeight(0);
                        int totalHeight = 0;//重新计算高度
                        for(int i = 0, len = itemAdapter.getCount(); i < len; i++) {
                            View listItem = itemAdapter.getView(i, null, holder.contentView);
                            // A spec of 0 is UNSPECIFIED, so each item reports its natural height;
                            // each item is inflated only to be measured.
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
                        // The extra pixel covers rounding. Example: three 40px items give 121.
                        params.height = totalHeight + 1;
                        holder.contentView.setLayoutParams(params);
                        isShow = true;
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reports the button view itself together with the row position.
                                DrawLayoutViewAdapter.this.view.DrawButtonClicked(holder.button, position);
                            }
                        });
                    }
                    else {
                        holder.button.setVisibility(View.GONE);
                    }
                    if (vector.get(position).isHasSetting()){
                        holder.settingButton.setVisibility(View.VISIBLE);
                        TextView txt = holder.settingButton.findViewById(R.id.setting_txt);
                        txt.setText(vector.get(position).getSetStr());
                        isShow = true;
                        holder.settingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reports the inner text view rather than the setting container,
                                // so the receiver gets the view holding the label.
                                TextView txt = holder.settingButton.findViewById(R.id.setting_txt);
                                DrawLayoutViewAdapter.this.view.DrawButtonClicked(txt, position);
                            }
                        });
                    }
                    else {
                        holder.settingButton.setVisibility(View.GONE);
                    }
                    if (vector.get(position).isHasOther()){
                        holder.other.setVisibility(View.VISIBLE);
                        holder.other.setText(vector.get(position).getOthStr());
                        isShow = true;
                        holder.other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DrawLayoutViewAdapter.this.view.DrawButtonClicked(holder.other, position);
                            }
                        });
                    }else {
                        holder.other.setVisibility(View.GONE);
                    }
                    // No control is visible, so the bar is hidden and the nested list is sized
                    // with 1px dividers instead.
                    if (!isShow) {
                        holder.buttonLayout.setVisibility(View.GONE);
                        holder.contentView.setDivider(context.getResources().getDrawable(R.drawable.list_divider_line));//设置divider
                        holder.contentView.setDividerHeight(1);
                        int totalHeight = 0;//重新计算高度
                        for(int i = 0, len = itemAdapter.getCount(); i < len; i++) {
                            View listItem = itemAdapter.getView(i, null, holder.contentView);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
                        // Adds one pixel per item for dividers. Example: three 40px items give 120
                        // + 3 = 123, which covers the two dividers with one pixel to spare.
                        params.height = totalHeight + itemAdapter.getCount();
                        holder.contentView.setLayoutParams(params);
                    }
                    else {
                        // Shows the bar again even when it was hidden at inflation, because the
                        // setting or other control can make it needed.
                        holder.buttonLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while binding shows a toast with the tag prefix, and the row is still
            // returned in whatever state it reached.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetViewFailrue), ex);
        }
        return convertView;
    }

    public void setView(DrawLayoutView mLayoutView) {
        this.view = mLayoutView;
    }

    public List<DrawLayoutGroup> getVector() {
        return vector;
    }

    /**
     * Replaces the list without notifying observers, so rows change only on the next refresh.
     */
    public void setVector(List<DrawLayoutGroup> vector) {
        this.vector = vector;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        private TextView titleView;
        private ListView contentView;
        private TextView button;
        private LinearLayout settingButton;
        private TextView other;
        private RelativeLayout buttonLayout;
    }

    /**
     * Reads the tag from a string resource on first use; it stays empty while there is no context.
     */
    public String getTAG(){
        if (StringUtil.isEmpty(TAG))
            if (context != null)
                TAG = context.getString(R.string.DrawLayoutViewAdapter);
        return TAG;
    }
}
