/*
 * Reuses ControlEdit unchanged and only supplies a default tag. getTAG fills an empty tag from the
 * ControlPrice string resource once a context exists, so later calls return the stored value.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.StringUtil;

/***
 * 通用流程单据表单控件-数字编辑控件
 *
 */
public class ControlPrice extends ControlEdit {

    public ControlPrice() {
        super();
    }

    public ControlPrice(Context context, BillItem item, boolean master) {
        super(context, item, master);
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            setTAG(getContext().getString(R.string.ControlPrice));
        }
        return super.getTAG();
    }
}
