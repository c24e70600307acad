/*
 * Binds the AppGoodCondition choices shown at the top of ScaleActivity, marking the one whose id
 * equals the activity's selectConditionId with a white background and a check image.
 */
package com.zalvodex.app.scale;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.List;

/**
 * 顶部条件选择切换
 */
class ConditionAdapter extends BaseRecyclerAdapter<AppGoodCondition> {
    ScaleActivity scaleActivity;

    ConditionAdapter(ScaleActivity scaleActivity, Context context, List list, int layoutId, BaseRecyclerAdapter.OnViewHolderClickListener onViewHolderClickListener) {
        super(context, list, layoutId, onViewHolderClickListener);
        this.scaleActivity = scaleActivity;
    }

    /**
     * Both branches set the background and the check image, so a recycled holder never keeps an
     * earlier row's styling.
     */
    public void bindHolder(ViewHolder viewHolder, AppGoodCondition appGoodCondition, int position) {
        TextView textView = (TextView) viewHolder.getView(R.id.txt_label);
        textView.setText(appGoodCondition.getLabel());
        // For the selected row the method returns early, so the unselected styling below is
        // skipped.
        if (appGoodCondition.getId().equals(this.scaleActivity.selectConditionId)) {
            textView.setBackgroundColor(this.scaleActivity.getResources().getColor(R.color.colorWhite));
            viewHolder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE still reserves the check image's space in the row.
        textView.setBackgroundColor(this.scaleActivity.getResources().getColor(R.color.colorBackgroup));
        viewHolder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
    }
}
