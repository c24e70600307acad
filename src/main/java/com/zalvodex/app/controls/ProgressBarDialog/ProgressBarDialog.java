/*
 * Wraps a progress bar in a dialog with a title, a percentage label, and optional cancel and
 * confirm buttons whose clicks go to a ProgressBarClickListener. The title, maximum, outside-touch
 * and button visibility settings are held in fields and applied only when onCreate inflates the
 * layout, so they must be set before the dialog is first shown. Callers then push values through
 * setCurProgress or setCurProgressBy, which update the bar and recompute the label. Failures
 * during creation, showing or view setup are caught and reported through AppUtil.Toast, with the
 * dialog's tag prefixed.
 */
package com.zalvodex.app.controls.ProgressBarDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;

public class ProgressBarDialog extends Dialog {


    /**
     * Read once in onCreate.
     */
    private boolean outDismiss = true; //点击对话框外是否关闭窗体
    //确定按钮
    private TextView confirm;
    //取消按钮
    private TextView cancel;
    //标题
    private TextView title;
    //进度条
    private ProgressBar progressBar;
    //进度文本
    private TextView progressText;

    // 提示标题
    private String tipTitle;
    // 最大进度
    private Integer maxProgress;

    // 回调函数，取消或确定后可执行的操作。
    private ProgressBarClickListener progressBarClickListener;

    private LayoutInflater inflater;

    /**
     * Used for resources, toasts and the finishing check in show, which casts it to Activity.
     */
    private Context context;
    /**
     * Filled lazily by getTAG when empty.
     */
    private String TAG;

    //是否显示取消按钮
    private boolean showCancel = true;
    //是否显示确定按钮
    private boolean showConfirm = true;


    /**
     * Leaves tipTitle and maxProgress null, so the title gets no text and the layout's maximum
     * stays.
     */
    public ProgressBarDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    /**
     * A null progress leaves the bar's maximum from the layout.
     */
    public ProgressBarDialog(Context context,String title,Integer progress) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tipTitle = title;
        this.maxProgress = progress;

    }

    protected ProgressBarDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            //加载自定义弹出框布局
            setContentView(R.layout.progressbar_layout);

            // Applied only here, so setOutDismiss after creation has no effect.
            setCanceledOnTouchOutside(outDismiss);


            //初始化控件及界面
            initView();

        }
        catch(Exception ex){
            // A failure here is reported as a toast instead of propagating.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.OnCreateFailure),ex);
        }


    }

    @Override
    public void show() {
        try {
            // Showing is skipped once the host activity is finishing; the cast requires context to
            // be an Activity.
            if(!((Activity)context).isFinishing()) {
                super.show();

                // Done after super.show so the window exists; colour 0 makes the window background
                // fully transparent, and the decor view then gets 10 px padding.
                getWindow().setBackgroundDrawable(new ColorDrawable(0));

                getWindow().getDecorView().setPadding(10,10,10,10);
            }
        }
        catch(Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ShowFailure),ex);
        }

    }

    /**
     * 初始化 控件 界面
     */
    private void initView() {

        try {

            //获取控件
            title = findViewById(R.id.title);


            progressBar = findViewById(R.id.progress_view);
            progressText = findViewById(R.id.progress_text);

            cancel = findViewById(R.id.cancel);
            confirm = findViewById(R.id.confirm);

            //初始化标题
            title.setText(tipTitle);

            //初始化最大值

            if(maxProgress != null)
                progressBar.setMax(maxProgress);



            //根据设置显示或隐藏取消、确定按钮
            if (showCancel) {
                cancel.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
            }

            if (showConfirm) {
                confirm.setVisibility(View.VISIBLE);
            } else {
                confirm.setVisibility(View.GONE);
            }

            //取消按钮的点击事件
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do not dismiss the dialog; closing is left to the listener.
                    if (progressBarClickListener != null) {
                        progressBarClickListener.click(false);
                    }


                }
            });
            //确认按钮的点击事件
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressBarClickListener != null) {
                        progressBarClickListener.click(true);
                    }


                }
            });
        }
        catch(Exception ex){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.InitViewFailure),ex);
        }

    }

    /**
     * 设置当前值
     */
    public void setCurProgress(int progress) {
        // Before onCreate there is no bar, so calls are ignored.
        if (this.progressBar != null) {
            // ProgressBar clamps the value to its range, so the label uses getProgress rather than
            // the argument.
            this.progressBar.setProgress(progress);


            // Progress over max, cut to two decimals rounding down, then times 100: 50 of 200
            // gives 0.25 and "25%", 1 of 3 gives 0.33 and "33%".
            double _Progress = new BigDecimal(this.progressBar.getProgress())
                    .divide(new BigDecimal(this.progressBar.getMax()), 2, BigDecimal.ROUND_DOWN)
                    .doubleValue() * 100;

            AppUtil.setUI(context, (c) -> {
                progressText.setText((int) _Progress + "%");
            });

        }
    }

    /**
     * 设置进度增量
     * @param progress 进度增量
     */
    public void setCurProgressBy(int progress){
        if (this.progressBar != null) {
            // Adds to the bar's current value, which ProgressBar clamps; the label is then
            // computed as in setCurProgress.
            this.progressBar.incrementProgressBy(progress);

            double _Progress = new BigDecimal(this.progressBar.getProgress())
                    .divide(new BigDecimal(this.progressBar.getMax()), 2, BigDecimal.ROUND_DOWN)
                    .doubleValue() * 100;
            AppUtil.setUI(context, (c) -> {
               progressText.setText((int) _Progress + "%");
            });

        }

    }

    /**
     * 设置取消和确定按钮回调函数
     *
     * @param progressBarClickListener 监听回调 包括取消和确定
     */
    public void setProgressBarClickListener(ProgressBarClickListener progressBarClickListener) {

        // Read at click time, so it may be set before or after showing.
        this.progressBarClickListener = progressBarClickListener;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * 设置点击对话框外是否关闭
     */
    public void setOutDismiss(boolean outDismiss) {
        this.outDismiss = outDismiss;
    }


    /**
     * 是否显示取消按钮
     */
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    /**
     * 是否显示确认按钮
     */
    public void setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
    }

    /**
     * 获取当前进度
     */
    public int getProgress(){
       // Reads the bar created in onCreate.
       return this.progressBar.getProgress();
    }

    /**
     * The first time TAG is empty, fills it from the ProgressBarDialog string resource and keeps
     * it, so toasts carry a prefix whenever a context exists.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.ProgressBarDialog);
            }
        }

        return TAG;
    }

}
