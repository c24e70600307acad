/*
 * Numeric field for a list row: it inflates a layout holding a label, an edit box and plus and
 * minus buttons, and styles it from the parent item's height, width, font and color settings.
 * Typed text reaches the stored value only through a TextWatcher that is attached while the edit
 * box has focus and removed when it loses focus. The buttons step the shown number by one and
 * format it through getDataTypeStr. They then save it through saveContent and updataData, which
 * redraw via setText, store the value and notify any value-change listener. createView must run
 * before setText, because setText writes into the views that createView looks up.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数字控件
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ListViewControlSecNum extends ListViewControl {
    /**
     * Shows the label followed by a colon; setText hides it when the label is empty.
     */
    private TextView labelView;

    private RelativeLayout layoutView;
    private EditText contentView;
    /**
     * Plus and minus buttons; each click moves the shown value by exactly one.
     */
    private ImageView inCrease, deCrease;


    /**
     * Width in dp given to the view when its row is marked stretch-all; the table then spreads all
     * of its columns.
     */
    private Integer DefWidth = 20;
    /**
     * Only attached while contentView has focus, so text written by code while the box is
     * unfocused does not reach it.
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
            try {
                String input = s.toString();
                // Empty text is checked as "0", so a cleared box still counts as a number, but the
                // value stored is the raw empty text, not "0".
                if (StringUtil.isEmpty(s.toString())) {
                    input = "0";
                }
                // Text that StringUtil.isNumber rejects leaves the stored value unchanged and
                // fires no change event.
                if (StringUtil.isNumber(input)) {
                    setValue(s.toString());
                    if (hadOnSubItemValueChangeListener()) {
                        getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(ListViewControlSecNum.this);
                    }

                }

            } catch (Exception e) {
                // Failures end in a toast prefixed with the tag and do not propagate into the
                // text-change pipeline.
                AppUtil.Toast(
                        getContext(),
                        getTAG() + getContext().getString(R.string.TextWatcherFailure),
                        e
                );
            }
        }
    };



    /**
     * Passes an empty control type, so the stretch-all key built in createView is just the row
     * number, for example "3" for lastRow 3.
     */
    public ListViewControlSecNum(Context context, SupListViewItemBase itemBase, ViewGroup viewGroup, Integer lastRow) {

        super(context, itemBase, viewGroup, lastRow, "");
    }

    public ListViewControlSecNum(Context context, SupListViewItemBase itemBase, ViewGroup viewGroup, Integer lastRow, String controlType) {
        super(context, itemBase, viewGroup, lastRow, controlType);


    }





    /**
     * Builds and attaches the view, then wires input and styling; any exception is caught and
     * shown as a toast, so a failure part-way leaves all later steps unapplied.
     */
    @Override
    public void createView() {
        try {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_suplistview_controlsecnum, null);
            getParent().setView(view);
            // Adding the view to the parent view here gives it default layout params and a child
            // index, and both are read further down.
            getParentView().addView(view);
            setView(view);

            labelView = view.findViewById(R.id.secnum_label);
            layoutView = view.findViewById(R.id.secnum_view);
            contentView = view.findViewById(R.id.secnum_edit);
            inCrease = view.findViewById(R.id.secnum_plus);
            deCrease = view.findViewById(R.id.secnum_minus);

            // Read-only rows hide both step buttons and make the box unfocusable, so the focus
            // listener never attaches the watcher and this view cannot change the value.
            if (getParent().isReadonly()) {
                inCrease.setVisibility(View.GONE);
                deCrease.setVisibility(View.GONE);
                contentView.setCursorVisible(false);//设置输入框中的光标不可见
                contentView.setFocusable(false);//无焦点
                contentView.setTextIsSelectable(false);
            }


            // 键盘输入类型
            switch (getDataType() == null ? "" : getDataType()) {
                case "DateTime":
                    contentView.setInputType(InputType.TYPE_CLASS_DATETIME);
                    break;
                case "Double":
                case "Long":
                    // Double and Long both allow a decimal point and a minus sign; Long values
                    // lose their decimals only when getDataTypeStr formats them after a button
                    // step.
                    contentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                case "Int":
                    contentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                // A null or unknown data type keeps whatever input type the layout declares.
                default:
                    break;
            }
            // Adding the watcher on focus gain and removing it on focus loss limits change events
            // to edits made while the box is focused.
            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        contentView.addTextChangedListener(contentTextWatcher);
                    } else {
                        contentView.removeTextChangedListener(contentTextWatcher);
                    }
                }
            });

            // 关闭键盘
            contentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Send, Done, Next or an Enter key-down only hide the soft keyboard; the text
                    // is left as it is.
                    if (actionId == EditorInfo.IME_ACTION_SEND ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                        InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Returning true consumes every editor action, including unmatched ones, so
                    // the keyboard's default handling, such as moving focus on Next, never runs.
                    return true;
                }
            });

            // The step is done in double and then passed through getDataTypeStr. For example "2"
            // plus one is 3.0, which String.valueOf prints as "3.0" before formatting drops
            // the decimal part for the integer types.
            inCrease.setOnClickListener(v -> {
                String val = getContentView().getText().toString();
                if (StringUtil.isEmpty(val)) {
                    val = "0";
                }
                double sl;
                try {
                    sl = Double.valueOf(val) + 1;
                } catch (NumberFormatException e) {
                    // Text that Double.valueOf cannot parse makes the click a no-op, with nothing
                    // saved or notified.
                    return;
                }

                String n1 =  getDataTypeStr(String.valueOf(sl));

                getContentView().setText(n1);
                // saveContent reads the text just set, redraws through setText and notifies the
                // value-change listener.
                saveContent();
                // clearFocus fires the focus listener with false, which detaches the watcher, and
                // then the keyboard is hidden.
                if (null != contentView && contentView.isFocused()) {
                    this.contentView.clearFocus();
                    InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            // Mirrors the plus button; for example, empty text reads as 0 and steps to -1.0, which
            // a Double control shows unchanged as "-1.0".
            deCrease.setOnClickListener(v -> {
                String val = getContentView().getText().toString();
                if (StringUtil.isEmpty(val)) {
                    val = "0";
                }
                double sl;
                try {
                    sl = Double.valueOf(val) - 1;
                } catch (NumberFormatException e) {
                    return;
                }

                String n1 = getDataTypeStr(String.valueOf(sl));

                getContentView().setText(n1);
                saveContent();
                if (null != contentView && contentView.isFocused()) {
                    this.contentView.clearFocus();
                    InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            // These are the params that addView filled in above; the size changes below are
            // written straight into this object.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            if (getParent() != null && getParent().getHeight() != null) {
                // The parent height is copied into the params as given, with no dp conversion.
                layoutParams.height = Integer.parseInt(String.valueOf(getParent().getHeight()));
            }

            String key = getControlType();
            // The key is controlType plus lastRow; a missing or false entry falls through to the
            // configured width or a stretchable column.
            if (getStretchAll().get(key + getLastRow()) != null && getStretchAll().get(key + getLastRow()).equals(true)) {
                layoutParams.width = DensityUtil.dipToPx(getContext(), DefWidth);
                ((TableLayout) getParentView().getTag()).setStretchAllColumns(true);
            } else {
                // Without a configured width, the column holding this view is made stretchable;
                // the parent view's tag must be the TableLayout.
                if (getParent() != null && getParent().getWidth() != null) {
                    layoutParams.width = Integer.parseInt(String.valueOf(getParent().getWidth()));
                } else {
                    ((TableLayout) getParentView().getTag()).setColumnStretchable(getParentView().indexOfChild(view), true);
                }
            }


            // 设置字体大小
            if (getParent() != null && getParent().getFontSize() != null && getParent().getFontSize() != -1) {
                // The content text is one size unit smaller than the label, for example a font
                // size of 14 gives 13.
                labelView.setTextSize(getParent().getFontSize());
                contentView.setTextSize(getParent().getFontSize() - 1);
            }
            if (getParent() != null && getParent().getLabelSize() != null && getParent().getLabelSize() != -1) {
                // The label size is applied after the font size, so it wins for the label alone.
                labelView.setTextSize(getParent().getLabelSize());
            }

            // 设置字体颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getForeColor()) && StringUtil.isColor(getParent().getForeColor())) {
                // Checking isColor first keeps Color.parseColor, which throws on strings it cannot
                // parse, from aborting the rest of createView.
                labelView.setTextColor(Color.parseColor(getParent().getForeColor()));
                contentView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getLabelColor()) && StringUtil.isColor(getParent().getLabelColor())) {
                // The label color replaces the fore color on the label only; the content keeps the
                // fore color.
                labelView.setTextColor(Color.parseColor(getParent().getLabelColor()));
            }

            // 设置背景颜色
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor())) {
                view.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.CreateViewFailure),
                    e
            );
        }

    }

    // 展示控件值
    @Override
    public void setText(String value) {
        super.setText(value);
        try {
            // A non-empty label gets a trailing colon; an empty label hides the label view and
            // only the number is shown.
            AppUtil.setUI(getContext(), c -> {
                if (StringUtil.isNotEmpty(getLabel())) {
                    getLabelView().setText(getLabel() + ":");
                    getContentView().setText(getText());
                } else {
                    getLabelView().setVisibility(View.GONE);
                    getContentView().setText(getText());
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.SetTextFailure),
                    e
            );
        }

    }

    // 保存控件值
    private void saveContent() {
        try {
            // Reads the box's current text, so the button handlers must set the new text before
            // calling this.
            updataData(contentView.getText().toString());
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.SaveContentFailure),
                    e
            );
        }
    }

    // 更新控件数据
    private void updataData(String s) {
        try {
            // setText redraws the label and content and setValue stores the same string; only then
            // is the listener told, so it sees the new value.
            setText(s);
            setValue(s);
            if (hadOnSubItemValueChangeListener()) {
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        } catch (Exception e) {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.UpdataDataFailure),
                    e
            );
        }

    }

    @Override
    public void clearAll() {
        super.clearAll();
    }



    /**
     * Int and Long are formatted with the pattern "0" to drop the decimal part; other types pass
     * through unchanged. Returns "" if formatting throws.
     */
    private String getDataTypeStr(String num )
    {
        String n1 = "";
        try
        {

            // A null data type is mapped to "" so the switch falls to default instead of throwing.
            switch (getDataType() == null ? "" : getDataType())
            {
                case "Int":
                case "Long":
                    n1 = StringUtil.DoubleFormat(Double.valueOf(num), "0");//小数点去除
                    break;
                case "Double":
                default:
                    n1 = num;
                    break;
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(
                    getContext(),
                    getTAG() + getContext().getString(R.string.GetDataTypeStrFailure),
                    e
            );
        }

        return n1;
    }

    @Override
    public String getTAG() {

        // Fills the tag lazily from a string resource on first use; without a context, whatever
        // the superclass holds is returned.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(this.getContext().getString(R.string.ListViewControlSecNum));


        }
        return super.getTAG();
    }
}
