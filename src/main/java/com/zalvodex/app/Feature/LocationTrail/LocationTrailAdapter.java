/*
 * Binds LocationTrailAdapterItem rows for a RecyclerView built on BaseRecyclerAdapter. The base
 * class takes the data list, row layout and click listener, and this subclass only fills each
 * row's icon from the item's drawable resource id.
 */
package com.zalvodex.app.Feature.LocationTrail;

import android.content.Context;
import android.widget.ImageView;

import com.zalvodex.app.Feature.Bean.LocationTrailAdapterItem;
import com.zalvodex.app.R;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.List;

public class LocationTrailAdapter extends BaseRecyclerAdapter<LocationTrailAdapterItem> {
    /**
     * Holds the context passed to the constructor so bindHolder can resolve drawable resource ids.
     */
    private Context mContext;
    public LocationTrailAdapter(Context context, List<LocationTrailAdapterItem> mData,
                                int itemLayoutId, OnViewHolderClickListener listener) {
        super(context, mData, itemLayoutId, listener);
        this.mContext = context;
    }

    @Override
    public void bindHolder(ViewHolder hd, LocationTrailAdapterItem item, int postion) {
        ImageView icon = (ImageView) hd.getView(R.id.list_item_icon);
        icon.setImageDrawable(mContext.getResources().getDrawable(item.getIcon()));
    }
}
