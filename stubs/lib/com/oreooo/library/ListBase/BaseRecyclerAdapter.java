// Stand-in for the BaseRecyclerAdapter of com.oreooo.library (ListBase), not served by any registry: only what the app calls.
package com.oreooo.library.ListBase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：把给定列表的每一项按给定布局绑定（bindHolder），可加一个头部与一个尾部视图。
 * 点击回调得到的是适配器位置（有头部时第一项为 1）。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutId;
    private OnViewHolderClickListener listener;
    private View headerView;
    private View footerView;

    public BaseRecyclerAdapter(Context context, List<T> data, int layoutId, OnViewHolderClickListener listener) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
        this.listener = listener;
    }

    public abstract void bindHolder(ViewHolder holder, T item, int position);

    public void bindFooterHolder(ViewHolder holder) {
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private int dataCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) return TYPE_HEADER;
        if (footerView != null && position == headerCount() + dataCount()) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) return new ViewHolder(headerView);
        if (viewType == TYPE_FOOTER) return new ViewHolder(footerView);
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onClick(position, v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_FOOTER:
                bindFooterHolder(holder);
                break;
            default:
                int index = position - headerCount();
                bindHolder(holder, mData.get(index), index);
        }
    }

    @Override
    public int getItemCount() {
        return headerCount() + dataCount() + (footerView == null ? 0 : 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** 按 id 找子视图并缓存 */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }

    public interface OnViewHolderClickListener {
        void onClick(int position, View view);
    }
}
