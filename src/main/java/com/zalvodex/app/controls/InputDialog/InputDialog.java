/*
 * Shows a dialog with a title, a text field with a hint and optional preset text, and cancel and
 * confirm buttons, and passes the typed text to an InputConfirmListener. The first show() runs
 * onCreate, which loads the layout, applies clickDismiss and calls initView. initView reads the
 * title, hint, preset text and inputType only once, so all setters except setDirectMiss and the
 * listener must be called before the first show. show() displays the window only while the hosting
 * Activity is not finishing, then centres it at three quarters of the screen width. Failures in
 * onCreate and show are caught and reported through AppUtil.Toast, prefixed by a tag loaded lazily
 * from a string resource.
 */
package com.zalvodex.app.controls.InputDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

/****
 * 输入框对话框
 */
public class InputDialog extends Dialog {
    //上下文
    private Context context;
    //布局填充器
    private LayoutInflater inflater;
    //标题
    private TextView  title;
    //取消按钮
    private TextView  cancel;
    //确定按钮
    private TextView  confirm;
    //输入框
    private EditText   input;
    //标题文字
    private String tipTitle;
    //提示文字
    private String tipText;
    //输入框默认文字
    private String showText;

    //直接消失
    private boolean directMiss = true;
    //确定监听
    private InputConfirmListener inputConfirmListener;
    //类名
    private String TAG;
    //点击输入框外圈消失
    private boolean clickDismiss = false;
    //输入框类型
    private String inputType;
    //带参构造
    public InputDialog(Context context, String tipTitle, String tipText){
        // showText stays null with this constructor, so initView leaves the field empty and only
        // the hint is shown.
        super(context);
        this.context   = context;
        this.inflater  = LayoutInflater.from(context);
        this.tipTitle  = tipTitle;
        this.tipText   = tipText;
    }

    //带参构造
    public InputDialog(Context context, String tipTitle, String tipText,String showText){
        super(context);
        this.context   = context;
        this.inflater  = LayoutInflater.from(context);
        this.tipTitle  = tipTitle;
        this.tipText   = tipText;
        this.showText  = showText;
    }
    //是否有确定监听事件
    private boolean hasConfirm(){
        return inputConfirmListener!=null;
    }
    //获取监听事件
    public InputConfirmListener getInputConfirmListener() {
        return inputConfirmListener;
    }
    //设置确定监听事件
    public void setInputConfirmListener(InputConfirmListener inputConfirmListener) {
        this.inputConfirmListener = inputConfirmListener;
    }

    public boolean isClickDismiss() {
        return clickDismiss;
    }

    /**
     * Takes effect only if called before the first show, because onCreate passes the value to
     * setCanceledOnTouchOutside once.
     */
    public void setClickDismiss(boolean clickDismiss) {
        this.clickDismiss = clickDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_input);
            // Read here and nowhere else, so a later change to clickDismiss does not reach an
            // already created dialog.
            setCanceledOnTouchOutside(clickDismiss);
            initView();
        } catch (Exception e){
            // If the layout or initView fails, the view fields may stay null and the dialog shows
            // without working buttons; the error is only reported.
            AppUtil.Toast(context,getTAG()+context.getString(R.string.OnCreateFailure),e);
        }
    }

    @Override
    public void show() {
        try{
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException, which the catch below reports; a finishing activity gets no
            // dialog at all.
            if(!((Activity) context).isFinishing()){
                // super.show() runs onCreate on the first call, so the layout exists before the
                // window attributes below are changed.
                super.show();
                Window dialog_window = getWindow();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager.LayoutParams lp = dialog_window.getAttributes();
                //设置背景空白不虚化
                dialog_window.setBackgroundDrawableResource(android.R.color.transparent);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
                lp.gravity = Gravity.CENTER;
                // Integer division happens before the multiply, so the width is rounded down to a
                // multiple of 3: a 1081 px display gives 1081/4 = 270, then 270*3 = 810.
                lp.width   = display.getWidth()/4*3;
                lp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog_window.setAttributes(lp);
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG()+context.getString(R.string.ShowFailure),e);
        }
    }
    //初始化界面
    private void initView(){
        title       = (TextView)findViewById(R.id.tip_title);
        cancel      = (TextView)findViewById(R.id.tip_cancel);
        confirm     = (TextView)findViewById(R.id.tip_confirm);
        input       = (EditText)findViewById(R.id.input_text);
        title.setText(tipTitle);
        if(showText != null){
            input.setText(showText);
        }
        input.setHint(tipText);
        // A null or empty type is turned into "" because a switch on a null String throws
        // NullPointerException.
        if(StringUtil.isEmpty(inputType)){
            inputType="";
        }
        // Matching is exact and case sensitive, so a value such as "int" falls through to plain
        // text input.
        switch (inputType){
            case "Int":
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "Double":
                input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "DateTime":
                input.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            default:
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        //取消按键点击
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //确定按键点击
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With directMiss true the dialog closes before the listener runs; with false it
                // stays open after confirm and closing it is left to the caller.
                if (isDirectMiss()) {
                    dismiss();
                }
                if (hasConfirm()) {
                    // The listener always gets a String, which is the empty string when nothing
                    // was typed.
                    inputConfirmListener.confirm(input.getText().toString());
                }
            }
        });
    }
    //点击确定时是否直接消失
    public boolean isDirectMiss() {
        return directMiss;
    }
    //点击确定时是否直接消失
    public void setDirectMiss(boolean directMiss) {
        this.directMiss = directMiss;
    }
    //获取输入类型
    public String getInputType() {
        return  inputType;
    }
    //设置输入类型： Int 数字,  Double 数字，包含小数 ,DateTime 日期时间
    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
    //获取类名
    private String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            if(context!=null){
                TAG=context.getString(R.string.InputDialog);
            }
        }
        return TAG;
    }
}
