/*
 * Shows a modal loading dialog with an optional line of text, styled by
 * R.style.PreViewImageDialog. Every constructor ends in the six-argument one, which only stores
 * settings. onCreate then inflates dialog_loading, hands the stored cancel flags to Dialog and
 * fills in the text through init. show applies the optional top padding just before display. Key
 * presses can be passed on to the owning Activity, and both show and onKeyDown cast the context to
 * Activity, so the dialog needs an Activity context.
 */
package com.zalvodex.app.controls.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

public class LoadingDialog extends Dialog {
    private Context context;
    private String TAG;
    private String str;//显示的文字
    private boolean darkText;//为true时文字使用黑色
    private boolean onKeyDown;//是否将按键事件转发给所属Activity
    /**
     * Top padding in dp. Null leaves the window as the style sets it; any value also stretches the
     * window to fill the screen in show.
     */
    private Integer topPad;

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Both flags default to true. The two overrides above only store the value; onCreate hands
     * them on to the Dialog.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable=true;

    /**
     * 显示加载对话框
     * @param str 显示文字
     */
    public LoadingDialog(Context context, String str) {
        // The constructors that take no darkText flag end here, so they give black text, no top
        // padding and both cancel flags true.
        this(context,str,true);
    }

    /**
     * 显示无文字的加载对话框
     */
    public LoadingDialog(Context context) {
        this(context,"");
    }

    /**
     * 显示加载对话框
     */
    public LoadingDialog(Context context,String str, boolean darkText) {
        this(context,str,darkText,null);
    }

    /**
     * 显示加载对话框,可设定顶部边距
     */
    public LoadingDialog(Context context, String str, boolean darkText, Integer topPad) {
        this(context,str,darkText,topPad,true,true);
    }



    /**
     * 显示加载对话框,可设定是否将按键事件转发给所属Activity
     */
    public LoadingDialog(Context context, String str, boolean darkText, boolean onKeyDown) {
        // Only this constructor sets onKeyDown; every other path leaves it false, so key presses
        // stay with the dialog.
        this(context,str,darkText,null,true,true);
        this.onKeyDown = onKeyDown;
    }

    /**
     * 显示加载对话框,可设定顶部边距及是否可取消
     */
    public LoadingDialog(Context context, String str, boolean darkText, Integer topPad, boolean canceledOnTouchOutside, boolean cancelable) {
        super(context, R.style.PreViewImageDialog);
        this.context = context;
        this.str = str;
        this.darkText = darkText;
        this.topPad = topPad;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from inflating or from init becomes a toast with the tag, so the dialog
        // can still appear without its text instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.dialog_loading);
            // super is called here because the overrides in this class only record the flags and
            // never reach Dialog.
            super.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            super.setCancelable(this.cancelable);
            init();
        } catch (Exception ex) {
            AppUtil.Toast(this.context, this.getTAG() + this.context.getString(R.string.OnCreateFailure),ex);
        }
    }

    @Override
    public void show() {
        // Nothing is shown once the owning Activity is finishing.
        if(!((Activity)this.context).isFinishing()){
            if(topPad!=null){
                Window window = this.getWindow();
                if(window != null){
                    // The padding is converted from dp to px; for example, topPad 50 pushes the
                    // content 50dp below the top of a window that now covers the whole screen.
                    window.getDecorView().setPadding(0,DensityUtil.dipToPx(this.context,topPad.intValue()),0,0);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }
            super.show();
        }
    }

    private void init() {
        try {
            TextView loading_str = (TextView) findViewById(R.id.loading_str);
            // With darkText false the text keeps the color from the layout.
            if (this.darkText) {
                loading_str.setTextColor(this.context.getResources().getColor(R.color.black));
            }
            loading_str.setText(this.str);
        } catch (Exception e) {
            AppUtil.Toast(this.context, this.getTAG() + this.context.getString(R.string.InitFailure),e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //将按键事件转发给所属Activity
        if(this.onKeyDown) {
            ((Activity) this.context).onKeyDown(keyCode, event);
        }
        // super still runs after forwarding, whatever the Activity's handler returns, so the
        // dialog keeps its own key handling.
        return super.onKeyDown(keyCode, event);
    }

    private String getTAG(){
        // The tag is loaded from resources once and cached while it is non-empty; this check uses
        // getContext, while the other methods use the stored context.
        if(StringUtil.isEmpty(TAG) && this.getContext() != null){
            TAG = this.getContext().getString(R.string.LoadingDialog);
        }
        return TAG;
    }
}
