/*
 * Shows label rows in a RecyclerView, one row per LabelListItem, and every row has one cell per
 * BillItem. The constructor attaches a linear layout manager and this adapter to the given list
 * view. onCreateViewHolder inflates the cells in BillItem order and keeps each cell's views in
 * four parallel lists inside ViewHolder. onBindViewHolder then pairs control i of the row with
 * cell i, so a row's controls must line up with the BillItem list by position.
 */
package com.zalvodex.app.label;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> {
    private String TAG;
    private Context context;
    private LabelRecyclerView recycleView;
    /**
     * Row data; getItemCount and onBindViewHolder treat null the same as an empty list.
     */
    private List<LabelListItem> vector;
    /**
     * Cell layout shared by all rows: each BillItem becomes one cell with its own width and
     * height.
     */
    private List<BillItem> itemList;

    public LabelAdapter(Context context, LabelRecyclerView recycleView, List<LabelListItem> vector, List<BillItem> itemList) {
        this.context = context;
        this.recycleView = recycleView;
        this.vector = vector;
        this.itemList = itemList;
        this.recycleView.setLayoutManager(new LinearLayoutManager(context));
        this.recycleView.setAdapter(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //加载item的布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.control_list_detail_layout, viewGroup, false);
        LinearLayout itemLayout = view.findViewById(R.id.item_layout);

        List<View> itemViewList = new ArrayList<View>();
        List<EditText> editTextList = new ArrayList<>();
        List<TextView> textViewList = new ArrayList<>();
        List<ImageView> imageViewList = new ArrayList<>();

        // Every holder gets the same cells because they come from itemList and not from a row; the
        // row's controls are only applied when it is bound.
        for (BillItem billItem : itemList) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.control_list_detail_item_layout, itemLayout, false);
            itemLayout.addView(itemView);

            EditText editText = itemView.findViewById(R.id.edit_view);
            TextView textView = itemView.findViewById(R.id.text_view);
            ImageView imageView = itemView.findViewById(R.id.image_view);

            //控件字体大小
            editText.setTextSize(DensityUtil.pxToDip(context, textView.getTextSize()));

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A null height or width leaves the cell at WRAP_CONTENT; otherwise the BillItem's dip
            // value is converted to pixels.
            layoutParams.height = billItem.getHeigth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, billItem.getHeigth());
            layoutParams.width = billItem.getWidth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(context, billItem.getWidth());
            itemView.setLayoutParams(layoutParams);

            itemViewList.add(itemView);
            editTextList.add(editText);
            textViewList.add(textView);
            imageViewList.add(imageView);
        }

        return new ViewHolder(view, itemViewList, editTextList, textViewList, imageViewList);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        //循环展示列表项
        try {
            if (vector != null && vector.size() > 0) {
                List<Control> controlList = vector.get(pos).getControlList();

                List<View> itemViewList = viewHolder.itemViewList;
                List<EditText> editTextList = viewHolder.editTextList;
                List<TextView> textViewList = viewHolder.textViewList;
                List<ImageView> imageViewList = viewHolder.imageViewList;

                // Cell i serves control i, so a row with more controls than itemList has cells
                // throws IndexOutOfBoundsException, which the catch below turns into a toast.
                for (int i = 0; i < controlList.size(); i++) {
                    Control control = controlList.get(i);

                    View itemView = itemViewList.get(i);
                    EditText editText = editTextList.get(i);
                    TextView textView = textViewList.get(i);
                    ImageView imageView = imageViewList.get(i);

                    // Both views get the same text, with null shown as empty, so switching between
                    // them does not change what is displayed.
                    editText.setText(control.getText() == null ? "" : control.getText());
                    textView.setText(control.getText() == null ? "" : control.getText());
                    switch (control.getItem().getControlType()) {
                        case "ControlText":
                            break;
                        case "ControlGoodText":
                            break;
                        case "ControlSelect"://下拉选择
                            break;
                        case "ControlEdit"://录入编辑框
                        case "ControlPrice"://录入编辑框
                            // Edit cells switch between a label and the edit box. A click shows
                            // and focuses the edit box; losing focus first lets the control handle
                            // the value, then switches back and refreshes both views from the
                            // control's text. Each bind sets these listeners again, replacing
                            // those left from the row the holder showed before.
                            editText.setOnFocusChangeListener((v, hasFocus) -> {
                                control.controlFocusChange(context, v, hasFocus);
                                if (!hasFocus) {
                                    editText.setVisibility(View.GONE);
                                    textView.setVisibility(View.VISIBLE);
                                    editText.setText(control.getText());
                                    textView.setText(control.getText());
                                }
                            });
                            itemView.setOnClickListener((v) -> {
                                editText.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.GONE);
                                editText.requestFocus();
                            });
                            break;
                        case "ControlBarcodeEdit"://扫码录入编辑框
                            // Barcode cells only make the image view visible.
                            imageView.setVisibility(View.VISIBLE);
                            break;
                        case "ControlComEdit"://公式录入编辑框
                            break;
                        case "ControlDate"://日期选择录入编辑框
                            break;
                        case "ControlCheck"://多选框选择
                            break;
                        case "ControlCom"://公式计算文本
                        case "ControlComPrice"://公式计算文本
                            break;
                    }

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, TAG + context.getString(R.string.OnBindViewHolderFailure), ex);
        }
    }

    @Override
    public int getItemCount() {
        if (vector == null)
            return 0;
        else
            return vector.size();
    }

    /**
     * Holds the views of one row's cells; index i in each of the four lists belongs to the cell
     * built from BillItem i.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        List<View> itemViewList;
        List<EditText> editTextList;
        List<TextView> textViewList;
        List<ImageView> imageViewList;

        public ViewHolder(View itemView, List<View> itemViewList, List<EditText> editTextList, List<TextView> textViewList, List<ImageView> imageViewList) {
            super(itemView);
            this.itemViewList = itemViewList;
            this.editTextList = editTextList;
            this.textViewList = textViewList;
            this.imageViewList = imageViewList;
        }
    }
}
