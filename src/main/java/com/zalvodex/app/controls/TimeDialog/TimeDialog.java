/*
 * Shows a confirmation dialog that counts down and answers by itself when time runs out.
 * Builder-style setters fill fields that onCreate and initView read once, when the dialog is first
 * shown, so layout flags must be set before the first show(). Each show() replaces the
 * CountDownTimer with one built from the current totalTime and oneceTime, and every tick rewrites
 * the tip text with the seconds left. The cancel button, the confirm button and the timer's end
 * each dismiss the dialog and report false, true or overValue to the TipConfirmListener.
 */
package com.zalvodex.app.controls.TimeDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipConfirmListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 带计时功能的对话框
 */
public class TimeDialog extends Dialog {
    private String TAG;
    private Context context;
    private LayoutInflater inflater;
    private String tipTitle, tipText;
    private TextView title, tip, cancel, confirm;
    /**
     * Both values are in seconds. With the defaults the timer runs 11 000 ms and ticks every 1 000
     * ms.
     */
    private Integer totalTime = 11, oneceTime = 1;
    /**
     * outDismiss is read only in onCreate. overValue is read when the timer finishes, so it can
     * still be changed while the dialog is up.
     */
    private boolean outDismiss = true, showCancel = true, showConfirm = true, overValue;
    private RelativeLayout contentView;
    private Integer height;
    private TipConfirmListener tipConfirm;
    private AVLoadingIndicatorView loading;
    private boolean showLoading;

    private boolean hasConfirm() {
        return tipConfirm != null;
    }

    //总时长
    public Integer getTotalTime() {
        return totalTime;
    }

    /**
     * Takes effect at the next show(), which builds a new timer from this value.
     */
    public TimeDialog setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    //单次时长
    public Integer getOneceTime() {
        return oneceTime;
    }

    public TimeDialog setOneceTime(Integer oneceTime) {
        this.oneceTime = oneceTime;
        return this;
    }

    //时间结束，传递值
    public boolean isOverValue() {
        return overValue;
    }

    public TimeDialog setOverValue(boolean overValue) {
        this.overValue = overValue;
        return this;
    }

    //对话框标题
    public String getTipTitle() {
        return tipTitle;
    }

    public TimeDialog setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
        return this;
    }

    //对话框文字内容
    public String getTipText() {
        return tipText;
    }

    /**
     * onTick rebuilds the text from tipText, so a change made while the dialog is showing appears
     * at the next tick.
     */
    public TimeDialog setTipText(String tipText) {
        this.tipText = tipText;
        return this;
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * This overloads rather than overrides Dialog.setTitle, so it only stores the field. initView
     * replaces it with the layout's view on creation.
     */
    public TimeDialog setTitle(TextView title) {
        this.title = title;
        return this;
    }

    public TextView getTip() {
        return tip;
    }

    public TimeDialog setTip(TextView tip) {
        this.tip = tip;
        return this;
    }

    public TextView getCancel() {
        return cancel;
    }

    public TimeDialog setCancel(TextView cancel) {
        this.cancel = cancel;
        return this;
    }

    public TextView getConfirm() {
        return confirm;
    }

    public TimeDialog setConfirm(TextView confirm) {
        this.confirm = confirm;
        return this;
    }

    public TimeDialog setOutDismiss(boolean outDismiss) {
        this.outDismiss = outDismiss;
        return this;
    }

    public TimeDialog setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public TimeDialog setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    public Integer getHeight() {
        return height;
    }

    public TimeDialog setHeight(Integer height) {
        this.height = height;
        return this;
    }

    //对话框回调函数
    public TipConfirmListener getTipConfirm() {
        return tipConfirm;
    }

    public TimeDialog setTipConfirm(TipConfirmListener tipConfirm) {
        this.tipConfirm = tipConfirm;
        return this;
    }

    //计时器
    private CountDownTimer countDownTimer = newTimer();

    /**
     * The field initializer calls this after totalTime and oneceTime have their defaults, so the
     * first timer is always 11 s with 1 s ticks. show() swaps it for a timer built from the
     * current values.
     */
    private CountDownTimer newTimer() {
        // The products are int arithmetic, widened to long only afterwards, so totalTime is valid
        // up to 2147483 seconds.
        return new CountDownTimer(totalTime * 1000, oneceTime * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 10 999 ms left shows as "(10)", appended to tipText.
            String s = String.valueOf((int) (millisUntilFinished / 1000));
            tip.setText(tipText + String.format("(%s)", s));
        }

        @Override
        public void onFinish() {
            // On time-out the listener gets overValue, which is false unless set. The timer
            // dismisses the dialog first.
            dismiss();
            if (hasConfirm()) {
                //回调函数
                getTipConfirm().Confirm(overValue);
            }
        }
        };
    }

    /**
     * Only stores the inputs. The views are looked up later in onCreate.
     */
    public TimeDialog(Context context, String tipTitle, String tipText) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tipTitle = tipTitle;
        this.tipText = tipText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_tip);
            // Dialog runs onCreate once, so changing outDismiss after the first show has no effect
            // here.
            setCanceledOnTouchOutside(outDismiss);
            initView();
            // An Application context has no Activity window, so the dialog gets the overlay window
            // type to appear above other apps.
            if (context instanceof Application) {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    public void show() {
        try {
            // A finishing Activity is skipped to avoid a window token error.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                // On the first call, super.show() runs onCreate and initView, so the tip view
                // exists before the timer starts ticking.
                super.show();
                // The old timer is cancelled before being replaced, so a timer from an earlier
                // show cannot still fire onFinish and report a second result.
                countDownTimer.cancel();
                countDownTimer = newTimer();
                countDownTimer.start();
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure), ex);
        }
    }

    /**
     * The view fields are reassigned from the inflated layout, overwriting anything given to
     * setTitle, setTip, setCancel or setConfirm.
     */
    private void initView() {
        try {
            title = findViewById(R.id.tip_title);
            loading = findViewById(R.id.loading);
            tip = findViewById(R.id.tip_text);
            cancel = findViewById(R.id.tip_cancel);
            confirm = findViewById(R.id.tip_confirm);
            contentView = findViewById(R.id.Tip_Dialog_Content);
            LinearLayout cancelLayout = findViewById(R.id.cancel);
            LinearLayout confirmLayout = findViewById(R.id.confirm);
            if (showLoading) {
                loading.setVisibility(View.VISIBLE);
            } else {
                loading.setVisibility(View.GONE);
            }
            if (showCancel) {
                cancelLayout.setVisibility(View.VISIBLE);
            } else {
                cancelLayout.setVisibility(View.GONE);
            }
            if (showConfirm) {
                confirmLayout.setVisibility(View.VISIBLE);
            } else {
                confirmLayout.setVisibility(View.GONE);
            }
            title.setText(tipTitle);
            tip.setText(tipText);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The timer is stopped before dismissing and calling back, so the timeout
                    // cannot deliver a second answer after the user's choice.
                    countDownTimer.cancel();
                    dismiss();
                    if (hasConfirm()) {
                        getTipConfirm().Confirm(false);
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    countDownTimer.cancel();
                    dismiss();
                    if (hasConfirm()) {
                        getTipConfirm().Confirm(true);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitViewFailure), ex);
        }
    }

    @Override
    public void dismiss() {
        // Dialog.cancel() from the back key or an outside touch also ends here. The timer stops,
        // and the listener receives no result on that path.
        super.dismiss();
        countDownTimer.cancel();
    }

    private String getTAG() {
        // The tag is loaded lazily from a string resource and cached. With no context it stays
        // null.
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.TimeDialog);
            }
        }
        return TAG;
    }
}
