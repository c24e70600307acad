/*
 * Shows a bottom-docked picker with two labelled choices and a cancel button, built from
 * dialog_select. The constructor stores the texts and the listener. onCreate inflates the layout
 * and wires the clicks in init, and show docks the window at the bottom at full width once it is
 * visible. Each choice dismisses the dialog first and then reports index 1 or 2 to
 * ButtonClickListener; cancel only dismisses.
 */
package com.zalvodex.app.controls.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

public class SelectDialog extends Dialog {
    private TextView first;
    private TextView second;
    private TextView cancel;
    private String firstTxt;
    private String secondTxt;
    private Context context;
    private String TAG;

    private LayoutInflater inflater;
    /**
     * Defaults to false, so touches outside do not close the dialog unless setCancelable(true) is
     * called before onCreate runs.
     */
    private boolean cancelable = false;
    private ButtonClickListener buttonClickListener;

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(boolean clickCanacel) {
        this.cancelable = clickCanacel;
    }

    public SelectDialog(Context context, String fisrt, String second, ButtonClickListener buttonClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.firstTxt = fisrt;
        this.secondTxt = second;
        this.buttonClickListener = buttonClickListener;
    }

    private boolean hadButtonClickListener(){
        return this.buttonClickListener != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        // The flag is read only here, so calling setCancelable after the dialog is created no
        // longer changes how outside touches behave.
        this.setCanceledOnTouchOutside(this.isCancelable());
        init();
    }

    private void init() {
        first = (TextView) findViewById(R.id.first_btn);
        first.setText(this.firstTxt);
        second = (TextView) findViewById(R.id.second_btn);
        second.setText(this.secondTxt);
        cancel = (TextView) findViewById(R.id.cancel_btn);

        // The dialog is dismissed before the callback runs; with a null listener the click just
        // closes it.
        first.setOnClickListener(view -> {
            dismiss();
            if(this.hadButtonClickListener()){
                this.buttonClickListener.click(1);
            }
        });
        second.setOnClickListener(view -> {
            dismiss();
            if(this.hadButtonClickListener()){
                this.buttonClickListener.click(2);
            }
        });
        // Cancel fires no callback, so the listener cannot tell a cancel from any other way of
        // closing.
        cancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    public void show() {
        try {
            if(!((Activity)this.context).isFinishing()){
                // The window attributes are changed after super.show. The default dialog
                // background is replaced with a transparent one.
                super.show();
                Window dialogWindow = getWindow();
                WindowManager m = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics d = new DisplayMetrics();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                m.getDefaultDisplay().getMetrics(d);
                p.gravity = Gravity.BOTTOM;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(p);
            }
        } catch (Exception ex) {
            // Failures here, including a context that is not an Activity failing the cast, become
            // a toast rather than a crash.
            AppUtil.Toast(this.context, this.getTAG() + this.context.getString(R.string.ShowFailure),ex);
        }
    }

    private String getTAG()
    {
        if(StringUtil.isEmpty(this.TAG)) {
            if( this.context != null) {
                TAG = this.context.getString(R.string.SelectDialog);
            }
        }
        return TAG;
    }

    public interface ButtonClickListener{
        /**
         * clickIndex is 1 for the first button and 2 for the second.
         */
        void click(Integer clickIndex);
    }
}
