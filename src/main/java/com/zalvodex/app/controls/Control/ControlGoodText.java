/*
 * A ControlText variant that changes only its tag: when the inherited tag is empty and a context
 * exists, getTAG fills it from the ControlGoodText string resource.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.StringUtil;

/**
 * 功能：商品放大字段
 */
public class ControlGoodText extends ControlText {


    public ControlGoodText() {
    }

    public ControlGoodText(Context context, BillItem billItem, boolean isdtl) {
        super(context, billItem, isdtl);
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            super.setTAG(getContext().getString(R.string.ControlGoodText));
        return super.getTAG();
    }
}
