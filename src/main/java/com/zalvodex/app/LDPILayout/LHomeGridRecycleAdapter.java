/*
 * Binds a list of home tiles into a grid on an LHomeGridRecycleView, showing each item's mark text
 * and image. The constructor wires everything at once: it builds a GridLayoutManager sized from
 * the view's column setting, installs it, and attaches itself as the view's adapter. Taps on a
 * tile's image go to the single optional click listener. That field is read at tap time, so a
 * listener set after construction still takes effect.
 */
package com.zalvodex.app.LDPILayout;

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
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

public class LHomeGridRecycleAdapter extends RecyclerView.Adapter<LHomeGridRecycleAdapter.ViewHolder> {
    private String TAG;

    private Context context;
    private List<HomeViewItem> vector;
    private LHomeGridRecycleView recycleView;
    private LHomeGridItemClickedListener onItemClickedListener;


    public LHomeGridRecycleAdapter(Context context, LHomeGridRecycleView recycleView, List<HomeViewItem> vector) {
        this.context = context;
        this.recycleView = recycleView;
        this.vector = vector;

        // The span count is the view's column setting, not this adapter's item count. With the
        // default of 2 and seven items, the grid lays out four rows and the last row holds one
        // tile. To change the column count, call setItemCount on the view before this constructor
        // runs.
        GridLayoutManager manager = new GridLayoutManager(context, recycleView.getItemCount());
        recycleView.setLayoutManager(manager);
        recycleView.setAdapter(this);
    }

    @NonNull
    @Override
    public LHomeGridRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_view_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LHomeGridRecycleAdapter.ViewHolder holder, int position) {
        try {
            if (vector != null && vector.size() > 0) {
                HomeViewItem item = vector.get(position);
                holder.textView.setText(item.getMarkLDPI());
                holder.imageView.setImageBitmap(item.getImage());
                // Only the image takes taps; the text does not. The lambda captures the item for
                // this position, and a rebind replaces the listener.
                holder.imageView.setOnClickListener(view -> {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.ItemClicked(item);
                    }
                });
            }
        } catch (Exception e) {
            // A bind failure is reported as a toast prefixed with the tag instead of being thrown.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnBindViewHolderFailure), e);
        }
    }

    @Override
    public int getItemCount() {
        return vector == null ? 0 : vector.size();
    }

    public LHomeGridItemClickedListener getOnItemClickedListener() {
        return onItemClickedListener;
    }

    public void setOnItemClickedListener(LHomeGridItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.itemText);
            imageView = itemView.findViewById(R.id.itemImage);
        }
    }


    /**
     * Loads the tag from a string resource on first use. While context is null it returns the
     * unset tag and tries again on each later call.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.LHomeGroupRecycleAdapter);
        }
        return TAG;
    }
}
