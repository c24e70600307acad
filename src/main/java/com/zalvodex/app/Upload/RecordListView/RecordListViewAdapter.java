/*
 * Shows a list of RecordItem objects in a RecyclerView, each row with a selection checkbox, a
 * preview image, date text and a delete button. The selection is kept in the adapter's own list,
 * not in the items, and checkbox taps add items to it or remove them. A delete tap goes to an
 * optional listener; with no listener set, the item is removed from both lists and the view is
 * refreshed. The constructor attaches the adapter to the given view.
 */
package com.zalvodex.app.Upload.RecordListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordListViewAdapter extends RecyclerView.Adapter<RecordListViewAdapter.ViewHolder> {

    private Context context;
    private IDeleteClickListener deleteClickListener;
    private RecordListView recycleView;

    /**
     * Membership uses RecordItem's Lombok equals over all its fields, so contains and remove match
     * any item whose field values are equal, not only the same instance.
     */
    private List<RecordItem> selectList=new ArrayList<>();
    private List<RecordItem> vector;
    /**
     * Fallback image for rows whose item has no preview; it stays null until setDefPreview is
     * called.
     */
    private Bitmap defPreview;

    public RecordListViewAdapter(Context context, RecordListView recycleView,List<RecordItem> vector) {
        this.context=context;
        this.recycleView=recycleView;
        this.vector=vector;

        // Setting the layout manager before the adapter makes the view lay the rows out as a
        // vertical list.
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        this.recycleView.setAdapter(this);
    }

    @Override
    public RecordListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.record_item_layout, parent, false);
            CheckBox selectBtn= (CheckBox)view.findViewById(R.id.select_btn);
            ImageView  icon= (ImageView) view.findViewById(R.id.file_icon);
            TextView  date= (TextView)view.findViewById(R.id.file_date);
            ImageView btn = (ImageView) view.findViewById(R.id.delete_btn);

            ViewHolder holder = new ViewHolder(view,selectBtn,icon,date,btn);
            return holder;
        } catch (Exception e) {
            AppUtil.Toast(context, this.getClass().getSimpleName() + context.getString(R.string.OnCreateFailure), e);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            if(vector!=null&&vector.size()>position) {
                RecordItem item = vector.get(position);
                // The checkbox shows whether the item is in selectList, which tapping it updates.
                holder.selectBtn.setChecked(selectList.contains(item));
                holder.fileDate.setText(item.getDateStr());

                // A null preview falls back to defPreview when one is set; otherwise the item's
                // own preview is shown, and if that is null the image stays empty.
                if(item.getPreview()==null&&defPreview!=null){
                    holder.fileIcon.setImageBitmap(defPreview);
                }else{
                    holder.fileIcon.setImageBitmap(item.getPreview());
                }

                holder.itemView.setOnClickListener(v->{

                });
                holder.selectBtn.setOnClickListener(v->{
                    // The handler runs after the checkbox has toggled, so isChecked gives the new
                    // state, and the contains check keeps duplicates out of selectList.
                    if(holder.selectBtn.isChecked()){
                        if(!selectList.contains(item)){
                            selectList.add(item);
                        }
                    }else{
                        selectList.remove(item);
                    }
                });
                holder.deleteBtn.setOnClickListener(v->{
                    // When a listener is set, removal is left to it and neither list is changed
                    // here.
                    if(deleteClickListener!=null){
                        deleteClickListener.delete(item);
                    }else{
                        vector.remove(item);
                        selectList.remove(item);
                        // Refreshing the whole list redraws every row, so the removed row
                        // disappears.
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(context, this.getClass().getSimpleName() + context.getString(R.string.OnBindViewHolderFailure), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(vector==null){
            return 0;
        }else{
            return vector.size();
        }
    }

    public void setDefPreview(Bitmap defPreview) {
        this.defPreview = defPreview;
    }

    /**
     * Returns the live selection list, so callers see later checkbox changes, and their own edits
     * change which rows show as checked.
     */
    public List<RecordItem> getSelectList() {
        return selectList;
    }

    public List<RecordItem> getVector() {
        return vector;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        CheckBox selectBtn;
        ImageView fileIcon;
        TextView  fileDate;
        ImageView deleteBtn;

        public ViewHolder(View itemView, CheckBox selectBtn, ImageView fileIcon, TextView fileDate, ImageView deleteBtn) {
            super(itemView);
            this.itemView=itemView;
            this.selectBtn = selectBtn;
            this.fileIcon = fileIcon;
            this.fileDate = fileDate;
            this.deleteBtn = deleteBtn;
        }
    }
}
