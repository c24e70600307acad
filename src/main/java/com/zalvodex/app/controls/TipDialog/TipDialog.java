/*
 * Shows a general-purpose message dialog with a title, an optional loading indicator and optional
 * cancel/confirm buttons. Settings stored by the setters are applied in initView, which runs from
 * onCreate the first time show() is called; a TipInitViewListener then gets the last chance to
 * adjust the views. setTipText sizes the content area: text with more than five line breaks, or
 * wider than five screen lines, gets a fixed 100 dp box, while short text is padded with blank
 * lines. Button clicks go to firstConfrim without closing the dialog when it is set; otherwise
 * they dismiss it and report true or false to tipConfirm.
 */
package com.zalvodex.app.controls.TipDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 公共对话框
 */
public class TipDialog extends Dialog {
    private String TAG;
    private Context context;
    private LayoutInflater inflater;
    private String tipTitle, tipText;
    private TextView title, tip, cancel, confirm;
    private LinearLayout contentLayout;
    private boolean showCancel = true, showConfirm = true;
    private RelativeLayout contentView;
    private Integer height;
    /**
     * When firstConfrim is set it takes every click and tipConfirm is never reached, so the caller
     * decides when to close.
     */
    private TipConfirmListener tipConfirm, firstConfrim;
    private TipInitViewListener initViewListener;
    private AVLoadingIndicatorView loading;
    private boolean showLoading;
    private Integer textGravity;
    private String prefix, suffix;

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipText() {
        return tipText;
    }

    /**
     * Reapplies the sizing rules at once. This needs the dialog to be created already, since
     * contentView and tip are only found in initView; otherwise the step ends in the failure
     * toast.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        setTipText();
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setContentLayout(LinearLayout contentLayout) {
        this.contentLayout = contentLayout;
    }

    public AVLoadingIndicatorView getLoading() {
        return loading;
    }

    public void setLoading(AVLoadingIndicatorView loading) {
        this.loading = loading;
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Only stores the field. initView replaces it with the layout's title view.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getTip() {
        return tip;
    }

    public void setTip(TextView tip) {
        this.tip = tip;
    }

    public RelativeLayout getContentView() {
        return contentView;
    }

    /**
     * A RelativeLayout argument selects this overload over Dialog.setContentView(View), so the
     * call only stores the field and does not change the dialog's content.
     */
    public void setContentView(RelativeLayout contentView) {
        this.contentView = contentView;
    }

    public TipInitViewListener getInitViewListener() {
        return initViewListener;
    }

    public void setInitViewListener(TipInitViewListener initViewListener) {
        this.initViewListener = initViewListener;
    }

    public TipConfirmListener getTipConfirm() {
        return tipConfirm;
    }

    public TipConfirmListener getFirstConfrim() {
        return firstConfrim;
    }

    public void setFirstConfrim(TipConfirmListener firstConfrim) {
        this.firstConfrim = firstConfrim;
    }

    public void SetTipConfirmListener(TipConfirmListener tipConfirm) {
        this.tipConfirm = tipConfirm;
    }

    public TipDialog setHeight(Integer height) {
        this.height = height;
        return this;
    }

    public TipDialog setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public TipDialog setShowConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    public Integer getTextGravity() {
        return textGravity;
    }

    /**
     * Applied to the tip view in initView. A null value leaves the layout's own gravity.
     */
    public void setTextGravity(Integer textGravity) {
        this.textGravity = textGravity;
    }

    /**
     * Read by both initView and setTipText, so it must be set before the first show().
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public TipDialog(Context context, String tipTitle, String tipText) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tipTitle = tipTitle;
        this.tipText = tipText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_tip);
            initView();
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    public void show() {
        try {
            // The context is cast to Activity, so any other context fails the cast and ends in the
            // failure toast without showing the dialog.
            if (!((Activity) context).isFinishing()) {
                super.show();
                // These window tweaks run after super.show(). On the first show, the width check
                // in setTipText has already run inside onCreate, so it sees the decor padding from
                // before these values are set.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().getDecorView().setPadding(10, 10, 10, 10);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure), ex);
        }
    }

    private void initView() {
        try {
            title = findViewById(R.id.tip_title);
            loading = findViewById(R.id.loading);
            tip = findViewById(R.id.tip_text);
            cancel = findViewById(R.id.tip_cancel);
            confirm = findViewById(R.id.tip_confirm);
            contentView = findViewById(R.id.Tip_Dialog_Content);
            contentLayout = findViewById(R.id.content_layout);
            LinearLayout buttonLayout = findViewById(R.id.Tip_Dialog_Button);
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
            // Gravity is set before the text is laid out, so both branches of setTipText use it.
            if (textGravity != null) {
                tip.setGravity(textGravity);
            }
            // Sizing runs before the no-button case appends its extra line break, so that break
            // does not count toward the five-break limit.
            setTipText();
            title.setText(tipTitle);
            // With both buttons hidden, the whole button bar is removed, and a trailing blank line
            // keeps the text off the bottom edge.
            if (!showCancel && !showConfirm) {
                buttonLayout.setVisibility(View.GONE);
                tip.setText(tip.getText() + "\n");
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In this branch the dialog stays open. The firstConfrim listener must dismiss
                    // it or clear itself.
                    if (firstConfrim != null) {
                        //首次点击
                        firstConfrim.Confirm(false);
                    } else {
                        dismiss();
                        if (tipConfirm != null) {
                            //回调函数
                            tipConfirm.Confirm(false);
                        }
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (firstConfrim != null) {
                        //首次点击
                        firstConfrim.Confirm(true);
                    } else {
                        dismiss();
                        if (tipConfirm != null) {
                            //回调函数
                            tipConfirm.Confirm(true);
                        }
                    }
                }
            });
            // Called last, after every view is found and wired, so the listener can use getters
            // such as getTip or getContentLayout to change them.
            if (initViewListener != null) {
                //初始化控件回调
                initViewListener.initView();
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Picks one of three layouts for tipText, checked in order: many line breaks, then a width too
     * large for five lines, then short text.
     */
    private void setTipText() {
        try {
            //为防止tiptext内容过长，导致界面变形，这里做处理
            if ((tipText.length() - tipText.replace("\n", "").length()) > 5) {
                //内容行数大于5
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // Line breaks are counted as the length lost by removing them. For example, seven
                // short lines joined by six breaks lose 6 characters, which is more than 5, so the
                // box is fixed at 100 dp.
                params.height = DensityUtil.dipToPx(context, 100);
                contentView.setLayoutParams(params);
                tip.setText(tipText);
            } else {
                // getRealSize gives the full display size, including system bars.
                Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point outPoint = new Point();
                //获取屏幕宽高
                defaultDisplay.getRealSize(outPoint);
                int screenWidth = outPoint.x;
                int paddingWidth = getWindow().getDecorView().getPaddingRight() + DensityUtil.dipToPx(context, 8);
                paddingWidth += (getWindow().getDecorView().getPaddingLeft() + DensityUtil.dipToPx(context, 8));
                // The limit is five lines of usable width. For example, on a 1080 px screen whose
                // padding terms add up to 64 px, the limit is (1080 - 64) * 5 = 5080 px.
                int contentWidth = (screenWidth - paddingWidth) * 5;
                // Text measured wider than that limit would wrap past five lines, so it gets the
                // same fixed 100 dp box as the many-line case.
                if (StringUtil.calcTextWidth(tip, tipText) > contentWidth) {
                    //每行可显示内容宽度*5，小于内容宽度，防止内容，又回行，把对话框整得太大
                    ViewGroup.LayoutParams params = contentView.getLayoutParams();
                    params.height = DensityUtil.dipToPx(context, 100);
                    contentView.setLayoutParams(params);
                    tip.setText(tipText);
                } else {
                    //单行
                    if (!showLoading) {
                        //没有progress，修改上下空白区域（字体下沉）
                        tip.setText("\n" + tipText + "\n");
                    } else {
                        // When the loading indicator is visible, it supplies the vertical spacing,
                        // so no blank lines are added.
                        tip.setText(tipText);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetTipTextFailure), ex);
        }
    }

    private String getTAG() {
        // The tag is loaded lazily from a string resource and cached. With no context it stays
        // null.
        if (StringUtil.isEmpty(TAG)) {
            if (context != null) {
                TAG = context.getString(R.string.TipDialog);
            }
        }
        return TAG;
    }
}
