/*
 * Shows a list of FileItem objects in a RecyclerView as numbered rows, each with a name, a date
 * and an upload button. The constructor attaches the adapter to the given view, so creating it is
 * enough to display the list. Taps on a row and on its upload button go to optional listeners that
 * can be set later. Each bind installs new handlers that capture that row's item.
 */
package com.zalvodex.app.Upload.FileListView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;

import java.util.List;

public class FileListViewAdapter extends RecyclerView.Adapter<FileListViewAdapter.ViewHolder> {

    private Context context;
    private IFileClickListener fileClickListener;
    private IUploadClickListener uploadClickListener;
    private FileListView recycleView;

    /**
     * The backing list is held by reference: getVector returns this same instance, and setVector
     * swaps it without redrawing anything by itself.
     */
    private List<FileItem> vector;

    public FileListViewAdapter(Context context, FileListView recycleView,List<FileItem> vector) {
        this.context=context;
        this.recycleView=recycleView;
        this.vector=vector;

        // The layout manager is set before the adapter, so the view lays the rows out as a
        // vertical list.
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        this.recycleView.setAdapter(this);
    }

    @Override
    public FileListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // If inflation or a view lookup fails, a toast reports it and null is returned instead
            // of a holder.
            View view = LayoutInflater.from(context).inflate(R.layout.file_item_layout, parent, false);
            TextView  no= (TextView)view.findViewById(R.id.file_no);
            TextView  name= (TextView)view.findViewById(R.id.file_name);
            TextView  date= (TextView)view.findViewById(R.id.file_date);
            TextView btn = (TextView) view.findViewById(R.id.upload_btn);

            ViewHolder holder = new ViewHolder(view,no,name,date,btn);
            return holder;
        } catch (Exception e) {
            AppUtil.Toast(context, this.getClass().getSimpleName() + context.getString(R.string.OnCreateFailure), e);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // A null list, or a position past the end of the list, leaves the row unbound.
            if(vector!=null&&vector.size()>position) {
                FileItem item = vector.get(position);
                // Numbering starts at one: position 0 shows "1." and position 4 shows "5.".
                holder.no.setText((position + 1) + ".");
                holder.fileName.setText(item.getName());
                holder.fileDate.setText(item.getDate());
                // The listener fields are read at click time, not bind time, so a listener set
                // after binding still gets the taps.
                holder.itemView.setOnClickListener(v->{
                    if(fileClickListener!=null){
                        fileClickListener.click(holder.itemView,item);
                    }
                });
                holder.uploadBtn.setOnClickListener(v->{
                    if(uploadClickListener!=null){
                        uploadClickListener.click(item);
                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(context, this.getClass().getSimpleName() + context.getString(R.string.OnBindViewHolderFailure), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which matches the guard in onBindViewHolder.
        if(vector==null){
            return 0;
        }else{
            return vector.size();
        }
    }

    public void setFileClickListener(IFileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    public void setUploadClickListener(IUploadClickListener uploadClickListener) {
        this.uploadClickListener = uploadClickListener;
    }

    public List<FileItem> getVector() {
        return vector;
    }

    public void setVector(List<FileItem> vector) {
        this.vector = vector;
    }

    /**
     * Holds the row's views, found once in onCreateViewHolder, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView no,fileName,fileDate;
        TextView uploadBtn;

        public ViewHolder(View itemView, TextView no, TextView fileName, TextView fileDate, TextView uploadBtn) {
            super(itemView);
            this.itemView=itemView;
            this.no = no;
            this.fileName = fileName;
            this.fileDate = fileDate;
            this.uploadBtn = uploadBtn;
        }
    }
}
