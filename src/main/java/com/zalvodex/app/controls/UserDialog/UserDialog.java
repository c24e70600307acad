/*
 * Shows a dialog where a user enters a name and password and sets an admin switch, then hands the
 * three values to a UserConfirmListener. onCreate, which Android runs on the first show, inflates
 * the layout and calls initView to wire up the fields and buttons. Because of that, setInputType
 * and setClickDismiss take effect only if called before the first show. show sizes the window
 * after displaying it and needs the context to be an Activity.
 */
package com.zalvodex.app.controls.UserDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

public class UserDialog extends Dialog {
    private LayoutInflater inflater;
    private Context context;
    private String tipTitle;
    /**
     * When true, confirm dismisses the dialog before passing on the values; when false, the dialog
     * stays open.
     */
    private boolean directMiss = true;
    /**
     * Read once, in onCreate. The default of false keeps touches outside the dialog from
     * cancelling it.
     */
    private boolean clickDismiss = false;
    private TextView title;
    private TextView cancel;
    private TextView confirm;

    private EditText userName;
    private EditText userPassword;
    private Switch isAdmin;

    /**
     * Input class name for the fields: Int, Double or DateTime. Null or any other value gives
     * text.
     */
    private String inputType;

    private String TAG;

    private UserConfirmListener userConfirmListener;

    /**
     * The title is stored here and only applied in initView.
     */
    public UserDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tipTitle = title;
    }

    private boolean hasConfirm(){
        return userConfirmListener != null;
    }

    public UserConfirmListener getUserConfirmListener() {
        return userConfirmListener;
    }

    public void setUserConfirmListener(UserConfirmListener userConfirmListener) {
        this.userConfirmListener = userConfirmListener;
    }

    public boolean isClickDismiss() {
        return clickDismiss;
    }

    public void setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_user);
            setCanceledOnTouchOutside(this.clickDismiss);
            initView();
        }
        catch(Exception ex)
        {
            // Failures while building the view are shown as a toast rather than thrown.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    public void show() {
        try {
            // Skips showing while the Activity is finishing. A context that is not an Activity
            // throws on the cast and ends in the catch's toast.
            if (!((Activity) context).isFinishing()) {
                //show dialog
                super.show();
                //set size
                final Window window = getWindow();
                // Window attributes are set after super.show(), once onCreate has built the
                // content.
                final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                final DisplayMetrics metrics = new DisplayMetrics();

                final WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);

                windowManager.getDefaultDisplay().getMetrics(metrics);

                Activity activity = (Activity) context;

                Display display = activity.getWindowManager().getDefaultDisplay();
                params.gravity = Gravity.CENTER;
                // Three quarters of the display width, with the division done first: a 1080-pixel
                // display gives 270 × 3 = 810, and so does 1081.
                params.width = (display.getWidth() / 4) * 3;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }
        catch(Exception ex)
        {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure), ex);
        }
    }

    private void initView(){
        title = (TextView)findViewById(R.id.tip_title);
        cancel = (TextView)findViewById(R.id.tip_cancel);
        confirm = (TextView)findViewById(R.id.tip_confirm);
        userName = (EditText)findViewById(R.id.user_name);
        userPassword = (EditText)findViewById(R.id.user_password);
        isAdmin = (Switch)findViewById(R.id.isadmin);

        title.setText(tipTitle);
        // Null becomes empty because a switch on a null String throws.
        if(StringUtil.isEmpty(inputType)){
            inputType = "";
        }

        // The same input class goes to both fields, and the password field is masked. Any value
        // other than Int, Double or DateTime gives text.
        switch(inputType){
            case "Int":
                userName.setInputType(InputType.TYPE_CLASS_NUMBER);
                userPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case "Double":
                userName.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL);
                userPassword.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case "DateTime":
                userName.setInputType(InputType.TYPE_CLASS_DATETIME);
                userPassword.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            default:
                userName.setInputType(InputType.TYPE_CLASS_TEXT);
                userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        // Masking is set apart from the input class, so it holds in every case, including
        // DateTime.
        userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the listener is not called.
                UserDialog.this.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm only dismisses, or does nothing at all when
                // directMiss is false.
                if (UserDialog.this.isDirectMiss()) {
                    UserDialog.this.dismiss();
                }
                if(hasConfirm()){
                    userConfirmListener.confirm(userName.getText().toString(), userPassword.getText().toString(), isAdmin.isChecked());
                }
            }
        });
    }

    public boolean isDirectMiss() {
        return directMiss;
    }

    public void setDirectMiss(boolean directMiss) {
        this.directMiss = directMiss;
    }

    public String getInputType() {
        return inputType;
    }


    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    /**
     * Loaded from resources into an instance field the first time it is needed, and used as the
     * prefix for error toasts.
     */
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context != null){
                TAG = context.getString(R.string.InputDialog);
            }
        }
        return TAG;
    }
}
