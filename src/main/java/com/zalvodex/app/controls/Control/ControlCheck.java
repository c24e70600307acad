/*
 * Shows a field as a labelled Switch and maps its checked state to a configurable stored value
 * whose type follows the control's data type. createItemView inflates the row, applies height,
 * icon and label styling, and wires the switch click to update. update writes the mapped value,
 * then sets the text to "true" or "false". getValue, setText(boolean) and setText(String, boolean)
 * keep the value and text fields inherited from the base control in step. Their reflect flag
 * decides whether the switch itself is moved. An optional OtherClickListener lets callers react
 * after a user toggle.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;

public class ControlCheck extends Control {

    /**
     * Null until createItemView runs; each accessor below checks for that before touching it.
     */
    private Switch switchBtn;

    public ControlCheck() {
    }

    public ControlCheck(Context context, BillItem item, boolean isMaster) {
        super(context, item, isMaster);
    }

    public Switch getSwitchBtn() {
        return switchBtn;
    }

    public void setSwitchBtn(Switch checkBox) {
        this.switchBtn = checkBox;
    }

    /**
     * Callback run after a user toggle has been written through update; it is skipped for
     * read-only controls.
     */
    public interface OtherClickListener {
        void click();
    }

    private OtherClickListener otherClickListener;

    public OtherClickListener getOtherClickListener() {
        return otherClickListener;
    }

    public void setOtherClickListener(OtherClickListener otherClickListener) {
        this.otherClickListener = otherClickListener;
    }

    @Override
    public View createItemView(ViewGroup pView) {
        Switch switchBox;

        try {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.billcontrolcheck_layout, null);

            pView.addView(view);

            // Height is in dp with a floor of 48: a configured 30 becomes 48, a missing height
            // becomes 48, and 60 stays 60, before conversion to pixels.
            Integer heigth = (getHeigth() == null ? 48 : getHeigth());
            if (heigth < 48)
                heigth = 48;

            ViewGroup.LayoutParams params = view.getLayoutParams();

            params.height = DensityUtil.dipToPx(getContext(), heigth.intValue());
            view.setLayoutParams(params);

            ImageView hasDataImage = view.findViewById(R.id.billcontrolitem_image);
            setIconView(hasDataImage);

            // With no icon configured, the icon view keeps its layout visibility; otherwise it is
            // shown only when the named drawable resolves to a bitmap.
            if (StringUtil.isNotEmpty(getIcon())) {
                Bitmap bitmap = ResUtil.getDrableBitmap(getIcon());

                if (bitmap != null) {
                    hasDataImage.setImageBitmap(bitmap);
                    hasDataImage.setVisibility(View.VISIBLE);
                } else
                    hasDataImage.setVisibility(View.GONE);
            }

            switchBox = view.findViewById(R.id.check_switch);
            setView(view);

            TextView texView = view.findViewById(R.id.billcontrolcheck_lable);
            setLabelView(texView);
            // A label size of 0 keeps the layout's default text size.
            if (getItem().getLabelSize() != 0)
                texView.setTextSize(getItem().getLabelSize());

            // An unparsable colour string throws, which skips the rest of the setup and ends in
            // the failure toast.
            if (StringUtil.isNotEmpty(getItem().getLabelColor()))
                texView.setTextColor(Color.parseColor(getItem().getLabelColor()));

            if (getItem().getLabelWidth() != null) {
                ViewGroup.LayoutParams p = texView.getLayoutParams();
                p.width = DensityUtil.dipToPx(context, getItem().getLabelWidth().intValue());
                texView.setLayoutParams(p);
            }

            // The switch must be stored before setCanEdit so that the override can disable it.
            setSwitchBtn(switchBox);
            if (this.isReadOnly())
                setCanEdit(false);

            // The new state is written before the other listener is notified, so that listener
            // already sees the updated value.
            switchBox.setOnClickListener(v -> {
                if (!this.isReadOnly()) {
                    update(switchBox.isChecked());

                    if (otherClickListener != null)
                        otherClickListener.click();

                }
            });

            // isVisible is read inside the callback handed to AppUtil.setUI, so it is evaluated
            // when that callback runs rather than here.
            AppUtil.setUI(getContext(), () -> {
                if (isVisible())
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);
            });
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.CreateItemViewFailure), e);
        }
        return this.view;
    }

    /**
     * Maps the checked state by data type. The configured true or false value is used when set;
     * otherwise the defaults are 1/0, 1.0/0.0, true/false or "1"/"0". For example, Int with true
     * value 2 stores 2 when checked. A null data type uses the String branch. Long is parsed with
     * Integer.parseInt, so a value outside int range throws NumberFormatException to the caller,
     * as this method has no catch.
     */
    public void update(boolean check) {
        switch (getDataType() != null ? getDataType() : "") {
            case "Int":
            case "Long":
                if (check)
                    setValue(StringUtil.isEmpty(getTrueValue()) ? 1 : Integer.parseInt(getTrueValue()));
                else
                    setValue(StringUtil.isEmpty(getFalseValue()) ? 0 : Integer.parseInt(getFalseValue()));
                break;
            case "Double":
            case "Float":
                if (check)
                    setValue(StringUtil.isEmpty(getTrueValue()) ? 1d : Double.parseDouble(getTrueValue()));
                else
                    setValue(StringUtil.isEmpty(getFalseValue()) ? 0d : Double.parseDouble(getFalseValue()));
                break;
            case "Boolean":
                if (check)
                    setValue(StringUtil.isEmpty(getTrueValue()) ? true : Boolean.parseBoolean(getTrueValue()));
                else
                    setValue(StringUtil.isEmpty(getFalseValue()) ? false : Boolean.parseBoolean(getFalseValue()));
                break;
            case "String":
            default:
                if (check)
                    setValue(StringUtil.isEmpty(getTrueValue()) ? "1" : getTrueValue());
                else
                    setValue(StringUtil.isEmpty(getFalseValue()) ? "0" : getFalseValue());
        }

        // isReflect is false because the switch already shows the user's choice.
        setText(String.valueOf(check), false);
    }

    @Override
    public Object getValue() {
        try {
            if (getSwitchBtn() != null) {
                Object val = null;
                Boolean check = getSwitchBtn().isChecked();

                switch (getDataType() != null ? getDataType() : "") {
                    case "Int":
                    case "Long":
                        if (check)
                            val = (StringUtil.isEmpty(getTrueValue()) ? 1 : Integer.parseInt(getTrueValue()));
                        else
                            val = (StringUtil.isEmpty(getFalseValue()) ? 0 : Integer.parseInt(getFalseValue()));
                        break;
                    case "Double":
                    case "Float":
                        if (check)
                            val = (StringUtil.isEmpty(getTrueValue()) ? 1d : Double.parseDouble(getTrueValue()));
                        else
                            val = (StringUtil.isEmpty(getFalseValue()) ? 0d : Double.parseDouble(getFalseValue()));
                        break;
                    case "Boolean":
                        if (check)
                            val = (StringUtil.isEmpty(getTrueValue()) ? true : Boolean.parseBoolean(getTrueValue()));
                        else
                            val = (StringUtil.isEmpty(getFalseValue()) ? false : Boolean.parseBoolean(getFalseValue()));
                        break;
                    case "String":
                    default:
                        if (check)
                            val = (StringUtil.isEmpty(getTrueValue()) ? "1" : getTrueValue());
                        else
                            val = (StringUtil.isEmpty(getFalseValue()) ? "0" : getFalseValue());
                }

                // The comparison is by reference, not equals. A mismatch stores the new value and
                // rewrites the text without moving the switch.
                if (value != val) {
                    value = val;
                    setText(false);
                }
                return val;
            } else
                AppUtil.Toast(getContext(), "", "\u65e0\u9009\u62e9\u6309\u94ae");
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.GetValueFailure), e);
        }
        return null;
    }

    @Override
    public String getText() {
        try {
            // With no stored text, the live switch state supplies it; once text is set, the base
            // control's text is returned instead.
            if (text == null) {
                if (getSwitchBtn() != null)
                    return String.valueOf(getSwitchBtn().isChecked());
            } else
                return super.getText();
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.GetTextFailure), e);
        }
        return null;
    }


    @Override
    public void setText(String text) {
        setText(text, true);
    }

    @Override
    public void setText(String text, boolean isReflect) {
        try {
            if (text != null) {
                if (!text.equals(this.text))
                    this.text = text;

                if (getSwitchBtn() != null && isReflect) {
                    if ((value != null && value.toString().equalsIgnoreCase(getTrueValue()))) {
                        getSwitchBtn().setChecked(true);
                    }
                    else if (getSwitchBtn().isChecked())
                        getSwitchBtn().setChecked(Boolean.parseBoolean(this.text));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.SetTextTextBooleanFailure), e);
        }
    }

    @Override
    public void setText(boolean isReflect) {
        try {
            if (value != null) {
                switch (value.getClass().getSimpleName()) {
                    case "Boolean":
                        if (value.equals(true))
                            this.text = "true";
                        else
                            this.text = "false";
                        break;
                    case "Integer":
                        if (value.equals(StringUtil.isEmpty(getTrueValue()) ? 1 : Integer.parseInt(getTrueValue())))
                            this.text = "true";
                        else
                            this.text = "false";
                        break;
                    case "Double":
                        if (value.equals(StringUtil.isEmpty(getTrueValue()) ? 1d : Double.parseDouble(getTrueValue())))
                            this.text = "true";
                        else
                            this.text = "false";
                        break;
                    default:
                        if (value.toString().toLowerCase().equals(getTrueValue()))
                            this.text = "true";
                        else
                            this.text = "false";
                        break;
                }
                // The switch moves only when reflecting and its state differs from the new text.
                if (getSwitchBtn() != null) {
                    if (getSwitchBtn().isChecked() != Boolean.parseBoolean(this.text) && isReflect)
                        getSwitchBtn().setChecked(Boolean.parseBoolean(this.text));
                }
            } else
                this.text = null;
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.SetTextBooleanFailure), e);
        }
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        super.setCanEdit(canEdit);
        if (getSwitchBtn() != null)
            getSwitchBtn().setEnabled(canEdit);
    }

    @Override
    public void clear() {
        this.value = null;
        this.text = null;
        if (getSwitchBtn() != null)
            getSwitchBtn().setChecked(false);
    }

    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            setTAG(getContext().getString(R.string.ControlCheck));
        return super.getTAG();
    }

}
