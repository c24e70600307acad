/*
 * A confirm/cancel tip dialog built through its nested Builder, which collects the content text,
 * button labels and a listener and passes them to the private constructor. onCreate inflates the
 * dialog_tip layout and initView copies the texts into it and wires both buttons. show() displays
 * the window centred at three quarters of the display width. Each button dismisses the dialog and
 * then calls the matching ButtonListener method, if one was set.
 */
package com.zalvodex.app.controls.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.orhanobut.logger.Logger;

public class EasyDialog extends Dialog {
    private Context context;
    private ButtonListener buttonListener;
    private LayoutInflater inflater;

    private String confirm;
    private String cancel;
    // Title
    private String tipTitle;
    // Dialog Content
    private String tipText;
    // Content TextView
    private TextView tip;
    // Title TextView
    private TextView title;

    /**
     * Guards the click handlers, since a dialog may be built without a listener.
     */
    private boolean hasButtonListener() {
        return buttonListener != null ? true : false;
    }

    public ButtonListener getButtonListener() {
        return buttonListener;
    }

    /**
     * Copies every setting from the builder once, so later changes to the builder do not reach an
     * already built dialog.
     */
    private EasyDialog(Builder builder) {
        super(builder.context);
        context = builder.context;
        tipTitle = builder.tipTitle;
        tipText = builder.tipText;
        confirm = builder.confirm;
        cancel = builder.cancel;
        buttonListener = builder.buttonListener;
    }

    /**
     * Touching outside the dialog cancels it without calling the listener, because only the two
     * buttons notify it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * Only shows when the context is an Activity that is not finishing. A non-Activity context
     * makes the cast throw, and that exception, like any other here, is only logged, so the dialog
     * just does not appear.
     */
    @Override
    public void show() {
        try {
            if (!((Activity) context).isFinishing()) {
                super.show();

                final Window window = getWindow();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                final WindowManager.LayoutParams params = window.getAttributes();
                // Window attributes are changed after super.show(), when the window exists; a
                // transparent background lets the layout's own background shape the dialog.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                wm.getDefaultDisplay().getMetrics(dm);
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                params.gravity = Gravity.CENTER;
                // Divides before multiplying in integer arithmetic. Example: a width of 1081 gives
                // 270*3 = 810.
                params.width = display.getWidth() / 4 * 3;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        } catch (Exception e) {
            Logger.d(e);
        }

    }

    /**
     * Button labels override the layout's text only when non-null. Title and content are always
     * set from the fields.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tip_title);
        tip = (TextView) findViewById(R.id.tip_text);

        TextView tip_cancel = (TextView) findViewById(R.id.tip_cancel);
        if (cancel != null) {
            tip_cancel.setText(cancel);
        }
        TextView tip_commit = (TextView) findViewById(R.id.tip_confirm);
        if (confirm != null) {
            tip_commit.setText(confirm);
        }
        title.setText(tipTitle);
        tip.setText(tipText);
        tip_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then notifies, so the listener runs with the dialog already
                // closed.
                EasyDialog.this.dismiss();
                if (hasButtonListener())
                    buttonListener.cancel();
            }
        });
        tip_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyDialog.this.dismiss();
                if (hasButtonListener())
                    buttonListener.confirm();
            }
        });
    }

    /**
     * Fields start with default title, content and button texts, and the constructor replaces only
     * the content text.
     */
    public static class Builder {
        // 左右按钮文字
        private String confirm = "确认";
        private String cancel = "取消";
        // 标题
        private String tipTitle = "提示";
        // 内容
        private String tipText = "Dialog文本框";
        private Context context;
        private ButtonListener buttonListener;

        public Builder(Context context, String pTipText) {
            this.context = context;
            this.tipText = pTipText;

        }

        /**
         * Passing null for either label keeps that button's text from the layout instead of the
         * builder default.
         */
        public Builder setButtonText(String pConfirm, String pCancel) {
            this.confirm = pConfirm;
            this.cancel = pCancel;
            return this;
        }

        public Builder setButtonListener(ButtonListener event) {
            this.buttonListener = event;
            return this;
        }

        public EasyDialog build() {
            return new EasyDialog(this);
        }

        /**
         * Only forwards to the given dialog's show(). It does not build one, so build() must be
         * called first.
         */
        public void show(EasyDialog easyDialog) {
            easyDialog.show();
        }
    }

    public interface ButtonListener {
        void confirm();

        void cancel();
    }
}
