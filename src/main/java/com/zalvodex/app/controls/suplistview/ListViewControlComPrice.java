/*
 * A price entry control that keeps all behavior of ListViewControlComEdit except getTAG. When no
 * tag is set yet and a context exists, getTAG loads it once from a string resource and then
 * returns the stored value.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;

@Data
public class ListViewControlComPrice extends ListViewControlComEdit {


    public ListViewControlComPrice(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer LastRow){
        super(context,parent,parentView,LastRow);
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(getContext().getString(R.string.ListViewControlComPrice));
        }
        return super.getTAG();
    }
}
