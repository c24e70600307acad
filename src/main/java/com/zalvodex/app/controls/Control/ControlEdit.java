/*
 * An edit-box control built on the base Control. createItemView builds the base view, strips the
 * content view's padding, forwards its focus changes, and hides the select view and select image.
 * set stores the value, then shows it as text. setReadOnly restores cursor, click, long-click and
 * input type only when editing is turned on.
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
 * 功能：编辑框控件
 */
public class ControlEdit extends Control {
    public ControlEdit() {
    }

    public ControlEdit(Context context, BillItem billItem, boolean isdtl) {
        super(context, billItem, isdtl);
    }

    /**
     * 方法功能：设置编辑框值
     * 参数：
     * 返回：
     */
    @Override
    public void set(Object textvalue) {
        // setValue runs before setText; a null value is stored and shown as empty text.
        try {
            setValue(textvalue);
            setText(textvalue == null ? "" : textvalue.toString(), true);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetFailure), e);
        }
    }


    /**
     * 方法功能：设置控件是否可编辑
     * 参数：readonly true不可编辑，false 可编辑
     * 返回：
     */
    @Override
    public void setReadOnly(boolean readonly) {
        super.setReadOnly(readonly);
        // Only the editable direction is handled here; for readonly=true nothing beyond the base
        // call runs. The null check also skips the case where createItemView has not yet created a
        // content view.
        if (getContentView() != null && !readonly) {
            getContentView().setCursorVisible(true);
            getContentView().setClickable(true);
            getContentView().setLongClickable(true);
            setInputType();
        }
    }

    /**
     * 方法功能：创建显示
     * 参数：ownerview 父View
     * 返回：显示View
     */
    @Override
    public View createItemView(ViewGroup ownerview) {
        try {
            // The base createView must run first, because the content, select and select-image
            // views read right after come from it.
            super.createView(ownerview);
            if (getContentView() != null) {
                getContentView().setPadding(0, 0, 0, 0);
                // Focus changes go to controlFocusChange first; then, only if another focus-change
                // target was registered, that target receives the same hasFocus flag.
                getContentView().setOnFocusChangeListener((view, hasFocus) -> {
                    controlFocusChange(getContext(), view, hasFocus);
                    if (hadOtherFocusChange())
                        getOtherFocusChange().set(hasFocus);
                });
            }
            // An edit box offers no picker, so the select button and its icon are hidden whenever
            // they exist.
            if (getSelectView() != null)
                getSelectView().setVisibility(View.GONE);
            if (getSelectImageView() != null)
                getSelectImageView().setVisibility(View.GONE);

        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }

        // Returns the base view field; if any step threw, a toast is shown and the field is
        // returned as it stands.
        return view;
    }


    @Override
    public String getTAG() {
        // The tag is filled lazily from the string resource the first time it is found empty;
        // without a context it stays empty.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            super.setTAG(getContext().getString(R.string.ControlEdit));
        return super.getTAG();
    }
}
