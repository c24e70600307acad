/*
 * Dialog that edits one cell's width and lock flag. The constructor keeps the cell's ExcelData and
 * the table's ControlExcel. onCreate inflates the layout and calls initView, which pre-fills the
 * inputs and wires both buttons. Confirm writes edits straight into the ExcelData and calls the
 * listener with true only if something was written. Cancel calls it with false. Failures during
 * setup are caught and shown as toasts.
 */
package com.zalvodex.app.excel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

public class ExcelItemSetDialog extends Dialog {

    private String TAG;
    private Context context;
    private LayoutInflater layoutInflater;
    private ControlExcel controlExcel;
    private ExcelData vector;
    private DialogButtonClickListener dialogButtonClickListener;

    private EditText input;
    private CheckBox lockBox;

    private Integer width;

    private boolean lock;

    public ExcelItemSetDialog(Context context, ExcelData vector, ControlExcel controlExcel, DialogButtonClickListener dialogButtonClickListener) {
        super(context);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.vector = vector;
        this.controlExcel = controlExcel;
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.layout_excel_item_set_dialog);
            setCanceledOnTouchOutside(false);
            initView();
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OnCreateFailure), e);
        }
    }

    private void initView() {
        try {
            // A cell without its own width falls back to the table-wide width from ControlExcel.
            width = vector.getWidth();
            if(width == null){
                width = controlExcel.getWidth();
            }
            // The starting lock state is kept so that confirm can tell whether the checkbox was
            // toggled.
            lock = vector.isIslock();


            input = findViewById(R.id.width_dp);
            lockBox = findViewById(R.id.lockFuntion);
            TextView confirm = findViewById(R.id.excel_confirm);
            TextView cancel = findViewById(R.id.excel_cancel);

            input.setText(width.toString());
            lockBox.setChecked(lock);

            confirm.setOnClickListener(v -> {
                dismiss();
                boolean onClic = false;


                String value = input.getText().toString();
                // Any non-empty width is written, even one equal to the old width, so text in the
                // box alone marks the dialog as changed.
                if(StringUtil.isNotEmpty(value)){
                    vector.setWidth(Integer.valueOf(value));
                    onClic = true;
                }

                boolean checked = lockBox.isChecked();
                // The lock flag is written only when it differs from the value shown on open.
                if(checked != lock){
                    vector.setIslock(checked);
                    onClic = true;
                }


                // With nothing written, the listener is not called at all, not even with false.
                if(onClic){
                    if (dialogButtonClickListener != null)
                        dialogButtonClickListener.clickBtn(true);
                }

            });

            cancel.setOnClickListener(v -> {
                dismiss();
                if (dialogButtonClickListener != null)
                    dialogButtonClickListener.clickBtn(false);
            });

        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * The tag is read from string resources on first use and cached. It stays null while context
     * is null.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG) && context != null) {
            TAG = context.getString(R.string.ExcelItemSetDailog);
        }
        return TAG;
    }
}
