/*
 * A control whose select view works as a button. createItemView passes the listener to the base
 * class, builds the base view, shows the select view and makes each click call onFun with this
 * control, but only while isCanEdit() holds. getTAG fills a default tag when empty.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

/**
 * 功能：功能性控件
 */
public class ControlFun extends Control {
    public ControlFun() {
    }

    public ControlFun(Context context, BillItem billItem, boolean isdtl) {
        super(context, billItem, isdtl);
    }

    /**
     * 方法功能：创建显示
     * 参数：ownerview 父View
     * 返回：显示View
     */
    public View createItemView(ViewGroup ownerview, OnFunListener onFunListener) {
        try {
            super.setOnFunListener(onFunListener);
            super.createView(ownerview);
            if (getSelectView() != null) {
                getSelectView().setVisibility(View.VISIBLE);
                // The edit check runs at click time, so later changes to the editable state apply
                // without rebuilding the view.
                getSelectView().setOnClickListener(view -> {
                    if (isCanEdit() && onFunListener != null)
                        onFunListener.onFun(ControlFun.this);
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }

        return view;
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            super.setTAG(getContext().getString(R.string.ControlFun));
        return super.getTAG();
    }
}
