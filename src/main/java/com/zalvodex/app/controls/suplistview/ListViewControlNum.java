/*
 * Builds and drives a numeric list-view cell: a label, an edit field fed by a custom on-screen
 * keyboard, and plus and minus buttons. createView inflates the layout, attaches it to the parent
 * item and container, wires keyboard, focus and button handlers, then applies size, font and color
 * settings from the parent item. The field's value is snapshotted in oldNumber on focus gain, so
 * cancel or hiding the keyboard can restore it. Focus loss and each button press end in
 * saveContent, which writes the text back through setText and setValue and notifies the item's
 * value-change listener.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.View.KeyboardUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;

@Data
public class ListViewControlNum extends ListViewControl {
    private TextView labelView;
    private RelativeLayout layoutView;
    private EditText contentView;
    private Button inCrease;
    private Button deCrease;
    /**
     * Width in dp, converted with DensityUtil, used only when the row's stretch flag is set.
     */
    private Integer DefWidth=20;
    private KeyboardUtil mKeyboardUtil;
    /**
     * Cancel and keyboard hide write this back; OK resets it to "" so the later focus-loss check
     * does not treat the confirmed value as unchanged.
     */
    private String oldNumber = "";
    /**
     * Read only when createView builds the keyboard, so changing it afterwards does not affect an
     * existing keyboard.
     */
    private KeyboardUtil.KeyboardType keyboardType = KeyboardUtil.KeyboardType.MINUS;
    /**
     * Its callbacks are empty; the focus listener adds it on focus gain and removes it on focus
     * loss.
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Delegates with an empty control type, which becomes the prefix of the stretch lookup key in
     * createView.
     */
    public ListViewControlNum(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer LastRow) {
        super(context, parent, parentView, LastRow,"");
    }
    public ListViewControlNum(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer LastRow,String ControlType) {
        super(context, parent, parentView, LastRow,ControlType);
    }

    @Override
    public void createView() {
        try {
            // Inflated without a root, so the view has no layout params until addView supplies
            // them; the size step below depends on that order.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_suplistview_controlnum, null);
            //绑定view关联
            getParent().setView(view);
            getParentView().addView(view);
            setView(view);
            //初始化view对象
            labelView = view.findViewById(R.id.num_item_title);
            layoutView = view.findViewById(R.id.num_item_layout);
            contentView = view.findViewById(R.id.num_item_edit);
            inCrease = view.findViewById(R.id.num_item_increase);
            deCrease = view.findViewById(R.id.num_item_decrease);
            // Tied to contentView, so it must be created after the findViewById lookups.
            mKeyboardUtil = new KeyboardUtil(getContext(), contentView, keyboardType);
            //只读？
            if (getParent().isReadonly()) {
                inCrease.setVisibility(View.GONE);
                deCrease.setVisibility(View.GONE);
                contentView.setCursorVisible(false);
                contentView.setFocusable(false);
                contentView.setTextIsSelectable(false);
            }
            //设置键盘确定按钮点击
            mKeyboardUtil.setOkClickListener(new KeyboardUtil.BtnOkClickListener() {
                @Override
                public void clickBtnOk() {
                    final String str = contentView.getText().toString();
                    // An empty field or a lone "." becomes "0" before formatting, so "." with data
                    // type Int shows "0".
                    String s = (StringUtil.isEmpty(str) || ".".equals(str)) ? "0" : str;
                    String finalS =setDataTypeStr(s);
                    // oldNumber is cleared before clearFocus, so the focus-loss check compares
                    // against "" and saves the confirmed value unless it equals the stored text.
                    AppUtil.setUI(getContext(), context -> {
                        contentView.setText(finalS);
                        oldNumber = "";
                        contentView.clearFocus();
                    });
                }
            });
            //设置键盘取消按钮点击
            mKeyboardUtil.setCancelClickListener(new KeyboardUtil.BtnCancelClickListener() {
                @Override
                public void clickBtnCancel() {
                    // Restores the focus-time snapshot; since the field then matches oldNumber,
                    // the focus-loss check skips saving.
                    contentView.setText(String.valueOf(oldNumber));
                    //隐藏光标
                    contentView.clearFocus();
                }
            });
            //设置键盘隐藏回调
            mKeyboardUtil.setHideKeyboardCallback(new KeyboardUtil.HideKeyboardCallback() {
                @Override
                public void callback() {
                    // Same restore as cancel, so dismissing the keyboard discards typed digits.
                    contentView.setText(String.valueOf(oldNumber));
                    //隐藏光标
                    contentView.clearFocus();
                }
            });
            // Reopens the keyboard when the field already has focus but the keyboard was closed, a
            // case the focus listener does not cover.
            contentView.setOnClickListener(v -> {
                if (!getParent().isReadonly()) {
                    if (mKeyboardUtil != null && !mKeyboardUtil.isShow()) {
                        mKeyboardUtil.showSoftKeyboard();
                    }
                }
            });
            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (mKeyboardUtil != null) {
                            mKeyboardUtil.showSoftKeyboard();
                            //获取焦点时赋值
                            String str = contentView.getText().toString();
                            if (StringUtil.isNotEmpty(str)) {
                                // Snapshot for cancel and hide. An empty field gives an empty
                                // snapshot.
                                oldNumber = setDataTypeStr(str);
                            } else {
                                oldNumber = "";
                            }
                        }
                        contentView.addTextChangedListener(contentTextWatcher);
                    } else {
                        if (mKeyboardUtil != null) {
                            mKeyboardUtil.hideSoftKeyboard();
                        }
                        // Saves only when the text differs from both the stored text and the
                        // snapshot: with snapshot "5", OK on "7" leaves oldNumber "" and stored
                        // "5", so "7" is saved; cancel restores "5", which matches and is skipped.
                        if (!contentView.getText().toString().equals(getText()) && !contentView.getText().toString().equals(oldNumber)) {
                            saveContent();
                        }
                        // Pairs with the add on focus gain so repeated focus cycles don't stack
                        // copies of the watcher.
                        contentView.removeTextChangedListener(contentTextWatcher);
                    }
                }
            });
                /*
                通过inCrease、deCrease的点击事件和contentView的失去焦点事件触发保存方法：saveContent
                */
            inCrease.setOnClickListener(v->{
                String str = getContentView().getText().toString();
                // The parsed value is cast to int before adding, so a fraction is dropped: 2.6
                // becomes 3, and data type Double then formats it as "3.0".
                String s=setDataTypeStr(String.valueOf((int) parseNum(str) + 1));
                getContentView().setText(s);
                saveContent();
            });
            deCrease.setOnClickListener(v->{
                String  str = getContentView().getText().toString();
                // Same truncation as increase; with data type Int, "0" becomes "-1", as no lower
                // bound is applied.
                String  s=setDataTypeStr(String.valueOf((int) parseNum(str) - 1));
                getContentView().setText(s);
                saveContent();
            });
            //高度和宽度
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (getParent() != null && getParent().getHeight() != null) {
                // The height is converted through its string form, so it must print as a plain
                // integer or parseInt throws and the outer catch ends setup.
                layoutParams.height = Integer.parseInt(String.valueOf(getParent().getHeight()));
            }
            String controlType=getControlType();
            // The map key is control type plus last-row value; only Boolean true selects the
            // stretched layout.
            if(getStretchAll().get(controlType+getLastRow())!=null&&getStretchAll().get(controlType+getLastRow()).equals(true)){
                // The container's tag must hold its TableLayout; any other tag throws
                // ClassCastException and ends createView in the catch.
                layoutParams.width = DensityUtil.dipToPx(getContext(), DefWidth);
                ((TableLayout)getParentView().getTag()).setStretchAllColumns(true);
            }else{
                if (getParent() != null && getParent().getWidth() != null) {
                    //当前控件有设置宽度直接使用
                    layoutParams.width = Integer.parseInt(String.valueOf(getParent().getWidth()));
                }else{
                    //当前控件没有设置宽度，设置所在列可拉伸
                    ((TableLayout)getParentView().getTag()).setColumnStretchable(getParentView().indexOfChild(view), true);
                }
            }
            //字体大小
            if (getParent() != null && getParent().getFontSize() != null&&getParent().getFontSize()!=-1L) {
                // The field text is one unit smaller than the label; -1 marks the size as unset.
                labelView.setTextSize(getParent().getFontSize());
                contentView.setTextSize(getParent().getFontSize()-1);
            }
            //字体大小
            if (getParent() != null && getParent().getLabelSize() != null&&getParent().getLabelSize()!=-1L) {
                // Runs after the font-size step, so labelSize overrides it for the label only.
                labelView.setTextSize(getParent().getLabelSize());
            }
            //字体颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getForeColor()) && StringUtil.isColor(getParent().getForeColor())) {
                labelView.setTextColor(Color.parseColor(getParent().getForeColor()));
                contentView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }
            //字体颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getLabelColor()) && StringUtil.isColor(getParent().getLabelColor())) {
                // Applied after foreColor, so the label takes labelColor while the field keeps
                // foreColor.
                labelView.setTextColor(Color.parseColor(getParent().getLabelColor()));
            }
            //背景颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor())) {
                view.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        } catch (Exception ex) {
            // A failure skips every remaining setup step, so later handlers or styles stay unset.
            AppUtil.Toast(getContext(), getContext().getString(R.string.CreateViewFailure), ex);
        }
    }

    @Override
    public void setText(String Text) {
        // The base class stores the text first; the UI block reads it back through getText.
        super.setText(Text);
        try {
            AppUtil.setUI(getContext(), context -> {
                // An empty label hides the label view instead of showing a lone ":".
                if (StringUtil.isNotEmpty(getLabel())){
                    getLabelView().setText(getLabel() + ":");
                    getContentView().setText(getText());
                }else{
                    getLabelView().setVisibility(View.GONE);
                    getContentView().setText(getText());
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.SetTextFailure),ex);
        }
    }
    /**
     * 保存内容
     */
    private void saveContent() {
        try {
            // Reads the field at call time, so the button handlers set the new text before calling
            // this.
            updataData(contentView.getText().toString());
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.SaveContentFailure),ex);
        }
    }
    /**
     * 更新数据源
     */
    private void updataData(String value) {
        try {
            //更新_text
            setText(value);
            setValue(value);
            //回调事件
            if(hadOnSubItemValueChangeListener()){
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.UpdataDataFailure),ex);
        }
    }
    @Override
    public void clearAll() {
        super.clearAll();
    }
    /**
     * 数字格式转换
     */
    private String setDataTypeStr(String str) {
        String rstr = "";
        try {
            // A null data type is treated as "" and falls to the default branch, returning the
            // input unchanged.
            switch (getDataType() == null ? "" : getDataType()) {
                case "Int":
                    // Parses as double then truncates toward zero, so "3.7" becomes "3" and "-2.9"
                    // becomes "-2".
                    rstr = String.valueOf(Double.valueOf(str).intValue());
                    break;
                case "Long":
                // Long shares the Double branch, so "5" becomes "5.0".
                case "Double":
                    rstr = String.valueOf(Double.valueOf(str));
                    break;
                default:
                    rstr = str;
                    break;
            }
        } catch (Exception ex) {
            // Unparsable input such as "abc" with type Int shows a toast and returns "".
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.GetDataTypeStrFailure),ex);
        }
        return rstr;
    }

    @Override
    public String getTAG() {
        // Fills the tag lazily from the string resource on first use; without a context the base
        // value is returned as is.
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            super.setTAG(getContext().getString(R.string.ListViewControlNum));
        }
        return super.getTAG();
    }
}
