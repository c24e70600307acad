/*
 * Builds a numeric entry row in a table-based list and keeps the entered text in step with the
 * item's text and value. createView inflates the row, attaches it to the parent item and parent
 * view, wires a custom KeyboardUtil keyboard, then applies height, width, font and colour settings
 * taken from the parent item. Gaining focus opens the keyboard and snapshots the current text into
 * oldNumber. OK normalizes the text by data type, while cancel or hide restores the snapshot.
 * Losing focus saves a changed value through saveContent and updataData, which store text and
 * value and notify the change listener. createView must run before setText or any callback,
 * because the views are assigned there.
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

/**
 * 数字控件
 */
@Data
public class ListViewControlEdit extends ListViewControl {

    /**
     * These views are null until createView assigns them from the inflated row.
     */
    private TextView labelView;
    private RelativeLayout layoutView;
    private EditText contentView;
    private Button inCrease;
    private Button deCrease;

    /**
     * 初始化默认宽度
     */
    private Integer DefWidth=20;

    private KeyboardUtil mKeyboardUtil;

    /**
     * Normalized text captured at focus gain. Cancel and hide restore it, and focus loss compares
     * against it to decide whether to save. OK resets it to "", so any non-empty result counts as
     * changed.
     */
    private String oldNumber = "";

    /**
     * Read once, when createView builds the keyboard.
     */
    private KeyboardUtil.KeyboardType keyboardType = KeyboardUtil.KeyboardType.MINUS;

    public ListViewControlEdit(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer LastRow){
        super(context,parent,parentView,LastRow,"");
    }

    public ListViewControlEdit(Context context, SupListViewItemBase parent, ViewGroup parentView, Integer LastRow, String ControlType){
        super(context,parent,parentView,LastRow,ControlType);
    }


    /**
     * Attached on focus gain and removed on focus loss, so at most one registration is active at a
     * time.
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


    @Override
    public void createView() {
        try {
            View view= LayoutInflater.from(getContext()).inflate(R.layout.view_suplistview_controlnum,null);
            // The same view is registered with the parent item, added to the parent container, and
            // kept as this control's view.
            getParent().setView(view);
            getParentView().addView(view);
            setView(view);
            labelView=view.findViewById(R.id.num_item_title);
            layoutView=view.findViewById(R.id.num_item_layout);
            contentView=view.findViewById(R.id.num_item_edit);
            inCrease=view.findViewById(R.id.num_item_increase);
            deCrease=view.findViewById(R.id.num_item_decrease);
            // The keyboard is bound to contentView, so it can only be built after the lookup
            // above.
            mKeyboardUtil = new KeyboardUtil(getContext(), contentView, keyboardType);
            // Both step buttons are hidden even though click listeners are attached to them
            // further down.
            inCrease.setVisibility(View.GONE);
            deCrease.setVisibility(View.GONE);

            // A read-only field cannot take focus, so the focus listener never opens the keyboard;
            // the click listener checks isReadonly separately.
            if(getParent().isReadonly()){
                //只读时禁用输入法 并禁止选择
                contentView.setCursorVisible(false);
                contentView.setFocusable(false);
                contentView.setTextIsSelectable(false);
            }




            // 设置键盘的监听事件
            mKeyboardUtil.setOkClickListener(new KeyboardUtil.BtnOkClickListener() {
                @Override
                public void clickBtnOk() {
                    String content = contentView.getText().toString();
                    // Empty text or a lone "." becomes "0" so the Double parse in getDataTypeStr
                    // does not fail; with data type "Int", "." ends up as "0".
                    if(StringUtil.isEmpty(content)||".".equals(content)){
                        content="0";
                    }
                    String value=getDataTypeStr(content);
                    // Clearing focus here triggers the focus-loss branch. Because oldNumber is now
                    // "", the new text is saved unless it already equals the stored text.
                    AppUtil.setUI(getContext(), (context2) -> {
                        contentView.setText(value);
                        oldNumber = "";
                        contentView.clearFocus();
                    });
                }
            });

            // 键盘取消时点击 向EditText中赋值 原始输入的值
            mKeyboardUtil.setCancelClickListener(new KeyboardUtil.BtnCancelClickListener() {
                @Override
                public void clickBtnCancel() {
                    // After restoring the snapshot, the focus-loss comparison finds the text equal
                    // to oldNumber, so nothing is saved.
                    contentView.setText(String.valueOf(oldNumber));
                    contentView.clearFocus();
                }
            });

            // 隐藏键盘时恢复原值并清除Edit的焦点 点击其他地方触发的回调
            mKeyboardUtil.setHideKeyboardCallback(new KeyboardUtil.HideKeyboardCallback() {
                @Override
                public void callback() {
                    contentView.setText(String.valueOf(oldNumber));
                    contentView.clearFocus();
                }
            });

            // Reopens the keyboard when the field already has focus but the keyboard was
            // dismissed; the first tap is handled by the focus listener.
            contentView.setOnClickListener((v)-> {
                if (!getParent().isReadonly() && mKeyboardUtil != null && !mKeyboardUtil.isShow()) {
                    // 重新获取自定义键盘的焦点  以便可以通过软键盘单击事件 带回数值至EditText
                    mKeyboardUtil.showSoftKeyboard();
                }

            });

            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (mKeyboardUtil != null) {
                            // 重新获取自定义键盘的焦点  以便可以通过软键盘单击事件 带回数值至EditText
                            mKeyboardUtil.showSoftKeyboard();
                            String oldNum = contentView.getText().toString();
                            if (StringUtil.isNotEmpty(oldNum)) {
                                // The snapshot is normalized the same way as OK output: with data
                                // type "Double", "5" is stored as "5.0".
                                oldNumber = getDataTypeStr(oldNum);
                            } else {
                                oldNumber = "";
                            }
                        }
                        contentView.addTextChangedListener(contentTextWatcher);
                    } else {
                        if (mKeyboardUtil != null) {
                            // 失去焦点时隐藏自定义键盘
                            mKeyboardUtil.hideSoftKeyboard();
                        }
                        // Saves only when the text differs from both the stored text and the
                        // snapshot taken at focus gain.
                        if (!contentView.getText().toString().equals(getText())) {
                            if (!contentView.getText().toString().equals(oldNumber)) { // 值发生改变时触发
                                saveContent();
                            }
                        }
                        contentView.removeTextChangedListener(contentTextWatcher);
                    }
                }
            });

            inCrease.setOnClickListener((v2) -> {
                String val = getContentView().getText().toString();
                if (StringUtil.isEmpty(val)) {
                    val="0";
                }
                // The (int) cast drops any fraction of the parsed number before adding 1, and the
                // result is reformatted by data type, so for "Double" the step from 2 gives "3.0".
                String value= getDataTypeStr(String.valueOf((int) parseNum(val) + 1));
                getContentView().setText(value);
                saveContent();
            });

            deCrease.setOnClickListener((v3) -> {
                String val = getContentView().getText().toString();
                if (StringUtil.isEmpty(val)) {
                    val="0";
                }
                // Same as the increase step but subtracts 1; there is no lower bound, so values
                // can go negative.
                String value= getDataTypeStr(String.valueOf((int) parseNum(val) - 1));
                getContentView().setText(value);
                saveContent();
            });

            // The layout params are non-null here because addView gave the row default params from
            // its container.
            ViewGroup.LayoutParams layoutParams=view.getLayoutParams();

            if (getParent() != null && getParent().getHeight() != null) {
                //高度
                layoutParams.height = Integer.parseInt(String.valueOf(getParent().getHeight()));
            }

            // The stretch flag is looked up by control type plus row, e.g. type "" and row 3 gives
            // key "3". The parent view's tag must be a TableLayout, or the cast throws into the
            // catch.
            if(getStretchAll().get(getControlType()+getLastRow())!=null&&getStretchAll().get(getControlType()+getLastRow()).equals(true)){
                //控件当前行需要占满 取默认宽度
                layoutParams.width =DensityUtil.dipToPx(getContext(),DefWidth);
                ((TableLayout) getParentView().getTag()).setStretchAllColumns(true);

            } else {
                if (getParent() != null && getParent().getWidth() != null) {
                    //宽度
                    layoutParams.width = Integer.parseInt(String.valueOf(getParent().getWidth()));
                } else {
                    //宽度
                    ((TableLayout) getParentView().getTag()).setColumnStretchable(getParentView().indexOfChild(view), true);//将改变连续向后个行宽度
                }
            }

            //字体大小
            if (getParent() != null && getParent().getFontSize() != null && getParent().getFontSize() != -1) {
                labelView.setTextSize(getParent().getFontSize());
                // Content text is one unit smaller than the font size; LabelSize, if set, then
                // overrides the label's size.
                contentView.setTextSize(getParent().getFontSize() - 1);
            }
            if (getParent() != null && getParent().getLabelSize() != null && getParent().getLabelSize() != -1) {
                labelView.setTextSize(getParent().getLabelSize());

            }

            if (getParent() != null && StringUtil.isNotEmpty( getParent().getForeColor()) &&  StringUtil.isColor(getParent().getForeColor())) {
                labelView.setTextColor(Color.parseColor(getParent().getForeColor()));
                contentView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }

            if (getParent() != null && StringUtil.isNotEmpty( getParent().getLabelColor()) &&  StringUtil.isColor(getParent().getLabelColor()) ) {
                // LabelColor is applied after ForeColor, so it wins for the label only.
                labelView.setTextColor(Color.parseColor(getParent().getLabelColor()));

            }

            if (getParent() != null && StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor()) ) {
                view.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        } catch (Exception ex) {
            // Any exception stops the remaining styling and is reported by toast.
            AppUtil.Toast(getContext(), getContext().getString(R.string.CreateViewFailure),ex);
        }

    }

    @Override
    public void setText(String text) {
        // The base class stores the text first; the UI update then shows getText(), so the view
        // displays exactly what was stored. A non-empty label gets a ":" suffix, and an empty
        // label hides the label view.
        super.setText(text);
        try {
            AppUtil.setUI(getContext(), (context2) -> {
                if (StringUtil.isNotEmpty(getLabel())) {
                    getLabelView().setText(getLabel() + ":");
                    getContentView().setText(getText());
                } else {
                    getLabelView().setVisibility(View.GONE);
                    getContentView().setText(getText());
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+ getContext().getString(R.string.SetTextFailure),ex);
        }
    }

    private void saveContent() {
        try {
            // Saves whatever is currently in the edit field. Failures are shown as a toast instead
            // of being thrown.
            updataData(contentView.getText().toString());
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+ getContext().getString(R.string.SaveContentFailure),ex);
        }
    }

    private void updataData(String value) {
        try {
            // The order is text, then value, then the listener, so the listener sees both fields
            // already updated; setText also rewrites the edit field on the UI thread.
            setText(value);
            setValue(value);
            if (hadOnSubItemValueChangeListener()) {
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+ getContext().getString(R.string.UpdataDataFailure),ex);
        }
    }

    @Override
    public void clearAll() {

        super.clearAll();

    }

    /**
     * "Int" parses as double and truncates, so "3.9" becomes "3". "Double" and "Long" both give
     * the double form, so "7" becomes "7.0". Any other type returns the input unchanged. A parse
     * failure shows a toast and returns "".
     */
    private String getDataTypeStr(String value){
        String valueStr = "";
        try {

            switch (getDataType() != null ?getDataType():"") {
                case "Int":
                    valueStr = String.valueOf(Double.valueOf(value).intValue());
                    break;
                case "Double":
                case "Long":
                    valueStr = String.valueOf(Double.valueOf(value));
                    break;
                default:
                    valueStr=value;
                    break;
            }

        } catch (Exception ex) {
            AppUtil.Toast(getContext(),getTAG()+ getContext().getString(R.string.GetDataTypeStrFailure),ex);
        }
        return valueStr;
    }

    @Override
    public String getTAG() {
        // The tag is filled lazily from a string resource the first time it is empty and a context
        // is available.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(getContext().getString(R.string.ListViewControlEdit));
        }
        return super.getTAG();
    }

    @Override
    protected boolean canEqual(Object other) {
        // Lombok's generated equals calls this so a comparison only matches other
        // ListViewControlEdit instances.
        return other instanceof ListViewControlEdit;
    }


}
