/*
 * Binds AppGoodCondition entries to list rows. Each row shows the label, and the row whose id
 * equals the activity's ConditionId gets a white background and a visible check image. All other
 * rows get the default background with the image hidden.
 */
package com.zalvodex.app.bill;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.List;

 class ConditionAdapter extends BaseRecyclerAdapter<AppGoodCondition> {
     final BillActivity billActivity;
        ConditionAdapter(final BillActivity billActivity, Context context, List<AppGoodCondition> mDatas, int mLayoutId, OnViewHolderClickListener listener) {
        super(context, mDatas, mLayoutId, listener);
        this.billActivity = billActivity;
    }

    @Override
    public void bindHolder(ViewHolder holder, AppGoodCondition data, int position) {

        TextView title = (TextView) holder.getView(R.id.txt_label);
        title.setText(data.getLabel());
        // equals is called on data.getId(), so every condition needs a non-null id. A change to
        // ConditionId shows only after rows are rebound.
        if (data.getId().equals(billActivity.ConditionId)) {
            title.setBackgroundColor(billActivity.getResources().getColor(R.color.colorWhite));
            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
        } else {
            title.setBackgroundColor(billActivity.getResources().getColor(R.color.colorBackgroup));
            // INVISIBLE keeps the image's space in the layout, so labels line up whether or not a
            // row is selected.
            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
        }
    }
}
