/*
 * Dialog that edits table-wide display settings held in a ControlExcel: row height, title and
 * content text sizes, and the switches for the total row, auto-sum and alternate-row background.
 * initView copies the current values into snapshot fields and the inputs. Confirm compares each
 * input with its snapshot, writes back only the changed values, and then calls the listener once
 * with true if anything changed. Cancel only closes the dialog. With the two-argument constructor
 * there is no listener, so confirm updates the ControlExcel silently.
 */
package com.zalvodex.app.excel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

public class ExcelLayoutSetDialog extends Dialog {

    private Context context;
    private LayoutInflater inflater;
    private ControlExcel controlExcel;
    private String TAG;
    private DialogButtonClickListener dialogButtonClickListener;

    /**
     * Snapshots taken in initView. Confirm compares the inputs against them and refreshes each one
     * as it writes the new value.
     */
    private boolean sum,auto,even;
    private  int hDp, titleSp, contentSp;

    private EditText heightDp,titleSize,contentSize;
    private CheckBox sumFuntion,autoSum,evenBackground;
    private TextView autoSumTxt,cancelBtn,confirmBtn;

    public ExcelLayoutSetDialog(Context context, ControlExcel controlExcel) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.controlExcel = controlExcel;
    }

    public ExcelLayoutSetDialog(Context context, ControlExcel controlExcel, DialogButtonClickListener dialogButtonClickListener ) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.controlExcel = controlExcel;
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.layout_excel_set_dialog);
            setCanceledOnTouchOutside(false);
            initView();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), e);
        }
    }

    @Override
    public void show() {
        // The background is set after super.show(), once the window exists, so the window draws
        // transparently and only the inflated layout is visible.
        super.show();
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure), e);
        }
    }

    private void initView() {
        try {


            heightDp = findViewById(R.id.height_dp);
            titleSize = findViewById(R.id.title_size);
            contentSize = findViewById(R.id.content_size);
            sumFuntion = findViewById(R.id.sumFuntion);
            autoSumTxt = findViewById(R.id.autosum_txt);
            autoSum = findViewById(R.id.autosum);
            evenBackground = findViewById(R.id.eventBackground);
            cancelBtn = findViewById(R.id.excel_cancel);
            confirmBtn = findViewById(R.id.excel_confirm);


            // Without a ControlExcel the inputs keep their layout defaults and the snapshots keep
            // 0 and false.
            if(controlExcel != null){
                hDp = controlExcel.getHeight();
                titleSp = controlExcel.getTitleSize();
                contentSp = controlExcel.getContentSize();
                sum = controlExcel.isShowSum();
                auto = controlExcel.isAutoSum();
                even = controlExcel.isEvenShow();



                heightDp.setText(String.valueOf(hDp));
                titleSize.setText(String.valueOf(titleSp));
                contentSize.setText(String.valueOf(contentSp));

                sumFuntion.setChecked(sum);
                // Auto-sum depends on the total row. When totals are off, auto-sum is unchecked
                // and disabled and its label is drawn in add_reduce_color.
                if(sum){
                    autoSumTxt.setTextColor(context.getResources().getColor(R.color.default_color));
                    autoSum.setEnabled(true);
                    autoSum.setChecked(auto);
                }else{
                    autoSumTxt.setTextColor(context.getResources().getColor(R.color.add_reduce_color));
                    autoSum.setChecked(false);
                    autoSum.setEnabled(false);
                }

                evenBackground.setChecked(even);

            }

            //取消点击
           cancelBtn.setOnClickListener(v->{
               // Closing here does not call the listener.
               dismiss();
           });


            //总计开关点击
            sumFuntion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This listener is attached after the pre-fill above, so the initial
                    // setChecked does not fire it. It applies the same enable rule whenever the
                    // user toggles totals.
                    if(isChecked){
                        autoSumTxt.setTextColor(context.getResources().getColor(R.color.default_color));
                        autoSum.setEnabled(true);
                    }else{
                        autoSumTxt.setTextColor(context.getResources().getColor(R.color.add_reduce_color));
                        autoSum.setChecked(false);
                        autoSum.setEnabled(false);
                    }
                }
            });

            //确定点击
            confirmBtn.setOnClickListener(v->{
                // The dialog is dismissed first. The view objects still hold the entered values,
                // which are read below.
                dismiss();
                //是否更改
                boolean onClic = false;
//              高度
                if(StringUtil.isNotEmpty(heightDp.getText().toString())  && hDp !=  Integer.valueOf(heightDp.getText().toString())){
                    // A value is written only when the box is non-empty and differs from the
                    // snapshot. For example, with a snapshot of 40, an input of 40 changes
                    // nothing, while 48 sets the height to 48.
                    hDp = Integer.valueOf(heightDp.getText().toString());
                    controlExcel.setHeight(hDp);
                    onClic = true;
                }
//                标题字体
                if(StringUtil.isNotEmpty(titleSize.getText().toString()) && titleSp !=  Integer.valueOf(titleSize.getText().toString())){
                    // Same rule for the title text size.
                    titleSp = Integer.valueOf(titleSize.getText().toString());
                    controlExcel.setTitleSize(titleSp);
                    onClic = true;
                }
//                内容字体
                if(StringUtil.isNotEmpty(contentSize.getText().toString()) && contentSp !=  Integer.valueOf(contentSize.getText().toString())){
                    // Same rule for the content text size.
                    contentSp = Integer.valueOf(contentSize.getText().toString());
                    controlExcel.setContentSize(contentSp);
                    onClic = true;
                }
//  总计
                if(sumFuntion.isChecked() != sum){
                    // Unchecking totals also unchecks auto-sum through the change listener, so one
                    // click can change both settings below.
                    sum = sumFuntion.isChecked();
                    controlExcel.setShowSum(sum);
                    onClic = true;
                }
//  自动求和
                if(autoSum.isChecked() != auto){
                    // Auto-sum is compared with its snapshot independently of the total switch.
                    auto = autoSum.isChecked();
                    controlExcel.setAutoSum(auto);
                    onClic = true;
                }
//  隔行显示背景
                if(evenBackground.isChecked() != even){
                    // Alternate-row background, written only when toggled.
                    even = evenBackground.isChecked();
                    controlExcel.setEvenShow(even);
                    onClic = true;
                }

                // The listener is called once however many settings changed, and not at all if
                // none did.
                if(onClic){
                    if (dialogButtonClickListener != null)
                        dialogButtonClickListener.clickBtn(true);
                }

            });


        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * The tag is cached after the first lookup. Without a context it stays null.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.ExcelLayoutSetDailog);
        }
        return TAG;
    }
}
