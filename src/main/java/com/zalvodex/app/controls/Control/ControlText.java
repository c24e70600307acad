/*
 * Read-only text display control. It forces read-only before building the inherited view, hides
 * the select button and image, and removes the content padding. Every change of edit state also
 * blocks cursor, keyboard input and clicks. set stores the value and shows its text. Focus changes
 * go to the shared focus handler and are mirrored to any linked focus target.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

/***
 * 通用流程单据表单控件-文本控件
 *
 */
public class ControlText extends Control {

    public ControlText(){
        super();
    }

    public ControlText(Context context, BillItem item, boolean master) {
        super(context, item, master);
    }

    @Override
    public void set(Object value) {
        try {
            this.setValue(value);
            // A null value shows as an empty string. Otherwise toString() of the stored value is
            // shown.
            setText(value == null ? "" : value.toString(),true);
        }
        catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.SetFailure),e);
        }
    }

    /***
     * 控件创建方法
     */
    @Override
    public View createItemView(ViewGroup viewGroup){
        try{
            // Read-only is set before createView so the inherited view is built in its read-only
            // state.
            this.setReadOnly(true);
            createView(viewGroup);
            if(selectView!=null) {
                selectView.setVisibility(View.GONE);
            }
            if(selectImageView!=null){
                selectImageView.setVisibility(View.GONE);
            }
            if(this.contentView!=null){
                // Zero padding keeps the text aligned with plain labels.
                this.contentView.setPadding(0,0,0,0);
                this.contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        controlFocusChange(getContext(),view,b);
                        if(hadOtherFocusChange()){
                            getOtherFocusChange().set(b);
                        }
                    }
                });
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateItemViewFailure),e);
        }
        return view;
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        // The super call may make the field editable, so the input settings below run afterwards
        // to undo that, whatever canEdit is.
        super.setCanEdit(canEdit);
        if (this.contentView!=null){
            this.contentView.setCursorVisible(false);
            // TYPE_NULL stops the soft keyboard from opening when the field gains focus.
            this.contentView.setInputType(InputType.TYPE_NULL);
            this.contentView.setClickable(false);
        }
        if(selectView!=null) {
            selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTAG() {
        // Uses the ControlText string resource as the default tag when none is set and a context
        // exists.
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            setTAG(getContext().getString(R.string.ControlText));
        }
        return super.getTAG();
    }
}
