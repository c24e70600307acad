/*
 * Date field control. setValue and setValueNoOrigin turn a Date, a Long of epoch milliseconds, or
 * a string that fits the value format into a Date; any other value goes to the base class.
 * setDate(dt, true) also fires the info-data listener, while the NoOrigin path passes false so
 * that listener stays silent. createItemView builds the base view, seeds the current date, blocks
 * keyboard input, and opens a CustomDatePicker on tap; the picked date comes back through setDate.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.datepicker.CustomDatePicker;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期控件
 */

public class ControlDate extends Control {

    public ControlDate() {
        super();
    }

    public ControlDate(Context ctxt, BillItem mbi, boolean smaster) {

        super(ctxt, mbi, smaster);
    }

    @Override
    public void setValueNoOrigin(Object value) {
        // Same conversion as setValue but with isOrigin false. A string that does not parse with
        // the value format, or that arrives with no value format, is stored by the base class
        // unchanged.
        if (value instanceof Date)
            setDate((Date) value, false);
        else if (value instanceof Long)
            setDate(new Date((Long)value),false);
        else if (value instanceof String && StringUtil.isNotEmpty(getValueFormat()) && StringUtil.isDateByFormat(getValueFormat(),(String)value))
            setDate(DateUtil.getDateByFormat((String)value,getValueFormat()),false);
        else
            super.setValueNoOrigin(value);
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Date)
            setDate((Date) value);
        else if (value instanceof Long)
            setDate(new Date((Long)value));
        else if (value instanceof String && StringUtil.isNotEmpty(getValueFormat()) && StringUtil.isDateByFormat(getValueFormat(),(String)value))
            setDate(DateUtil.getDateByFormat((String)value,getValueFormat()));
        else
            super.setValue(value);
    }

    /**
     * 设置日期控件日期
     */
    @Override
    public void setDate(Date dt) {
        try
        {
            // The plain setter counts as an origin change, so it notifies the info-data listener.
            setDate(dt,true);
        }
        catch (Exception e) {
            AppUtil.Toast(this.context, getTAG()+this.context.getString(R.string.SetDateFailure),e);
        }
    }

    /**
     * 设置日期控件日期
     * @param dt 日期
     * @param isOrigin 是否原始操作
     */
    @Override
    public void setDate(Date dt,boolean isOrigin) {
        try
        {
            // The base date is stored before the listener runs, so the listener sees the new
            // value.
            super.setDate(dt);
            if (isOrigin && hasInfoDataListener()) {
                getOnInfoDataListener().onGetInfoData(this.context, this);
            }
        }
        catch (Exception e) {
            AppUtil.Toast(this.context, getTAG()+this.context.getString(R.string.SetDateFailure),e);
        }
    }

    @Override
    public View createItemView(ViewGroup container) {
        try {
            // The base views must exist before the default date is seeded and the listeners below
            // are attached.
            createView(container);
            //设置默认日期
            setDefalutDate();
            if (this.getSelectView() != null) {
                // In sticker mode the select view opens the picker only while the control is
                // editable; otherwise it is hidden.
                if (isSticker()) {
                    this.getSelectView().setOnClickListener(view ->
                    {
                        if (ControlDate.this.isCanEdit())
                            showPicker();
                    });
                } else {
                    this.getSelectView().setVisibility(View.GONE);
                }
            }
            if (this.getSelectImageView() != null)
                this.getSelectImageView().setVisibility(View.GONE);
            if (this.getDelView() != null)
                this.getDelView().setVisibility(View.GONE);
            if (this.getContentView() != null) {
                // Keyboard input, cursor and long-press are disabled, so the picker is the only
                // way to change the date.
                this.getContentView().setInputType(InputType.TYPE_NULL);
                this.getContentView().setClickable(false);
                this.getContentView().setLongClickable(false);
                this.getContentView().setCursorVisible(false);
                this.getContentView().setSelectAllOnFocus(true);
                // DOWN records the start point, and UP opens the picker when editable. Returning
                // false in those cases lets the EditText keep its normal focus handling. While
                // read-only, every event is passed through.
                this.getContentView().setOnTouchListener(new View.OnTouchListener() {
                    //定义手指开始触摸的坐标
                    float DownX;
                    float DownY;
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (!isReadOnly()) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    //获取相对view的坐标，即以此View左上角为原点
                                    DownX = event.getX();
                                    DownY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float moveX = event.getX() - DownX;
                                    float moveY = event.getY() - DownY;
                                    //X轴判断
                                    if (moveX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                                        return true;
                                    }
                                    if (moveY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                                        return true;
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                {
                                    if (ControlDate.this.isCanEdit()) {
                                        showPicker();
                                    }
                                    break;
                                }
                            }
                        }
                        return false;
                    }
                });
                this.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        controlFocusChange(getContext(), v, hasFocus);
                        if (hadOtherFocusChange())
                            getOtherFocusChange().set(hasFocus);
                    }
                });
            }
            //设置日期选择图标
            if (isSticker() && getButtonView() != null) {
                // setCompoundDrawables needs explicit bounds. The left drawable is kept and the
                // arrow is placed on the right.
                Drawable datesd = ContextCompat.getDrawable(context, R.drawable.price_btn_xiala);
                datesd.setBounds(0, 0, datesd.getMinimumWidth(), datesd.getMinimumHeight());
                this.getButtonView().setCompoundDrawables(this.getButtonView().getCompoundDrawables()[0], null, datesd, null);
            }
        }
        catch (Exception ex){
            AppUtil.Toast(this.context, getTAG()+this.context.getString(R.string.CreateItemViewFailure),ex);
        }
        return this.view;
    }

    /**
     * Registers the premise listener only after the view has been built.
     */
    public View createItemView(ViewGroup container, OnPremiseListenter onPremiseListenter) {
        try {
            createItemView(container);
            setOnPremiseListenter(onPremiseListenter);
        }catch (Exception ex) {
            AppUtil.Toast(this.context, getTAG()+this.context.getString(R.string.CreateItemViewFailure),ex);
        }
        return this.view;
    }

    /**
     * 显示日期选择控件
     */
    public void showPicker(){
        try
        {
            // Starts from now. A Date value is used directly. A String value is parsed with the
            // value format, defaulting to yyyy-MM-dd. A parse failure throws and ends in the
            // failure toast without showing the picker.
            Date currentDate = new Date();
            if (StringUtil.isNotEmpty(getValue())) {
                if (getValue() instanceof Date) {
                    currentDate = (Date) getValue();
                } else if (getValue() instanceof String) {
                    String currentTimeFromat = getValueFormat();
                    if (StringUtil.isEmpty(currentTimeFromat)) {
                        currentTimeFromat = "yyyy-MM-dd";
                    }
                    // SimpleDateFormat writes milliseconds as S, so a pattern such as
                    // "HH:mm:ss.fff" becomes "HH:mm:ss.SSS".
                    if (currentTimeFromat.contains(".fff"))
                        currentTimeFromat = currentTimeFromat.replace(".fff", ".SSS");
                    SimpleDateFormat currentsdf = new SimpleDateFormat(currentTimeFromat, Locale.CHINA);
                    currentDate = currentsdf.parse(getValue().toString());
                }
            }
            // The picker receives its starting day as a yyyy-MM-dd string, so any time part of the
            // value is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String title = "请选择"+getLabel();
            String now = sdf.format(currentDate);
            CustomDatePicker picker = new CustomDatePicker(getContext(), title, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(Date date) {
                    // The picked date goes through setDate(Date), which counts as an origin change
                    // and notifies the info-data listener.
                    setDate(date);
                }
            },"1000-01-01", "2222-12-30");
            picker.showSpecificTime(false);
            picker.setIsLoop(true);
            picker.setCancelable(true);

            picker.setYear_cut("年");
            picker.setMonth_cut("月");
            picker.setDay_cut("日");
            picker.show(now);
        }
        catch (Exception e){
            AppUtil.Toast(this.context, getTAG()+this.context.getString(R.string.ShowPickerFailure),e);
        }
    }

    /**
     * Runs only when getDate() is non-null, and then overwrites text and value with the current
     * time. Text formats not listed in the switch leave both untouched.
     */
    private void setDefalutDate() {
        try
        {
            if (getDate() != null) {
                String timeFormat = getTextFormat();
                String valueFormat = getValueFormat();
                if (StringUtil.isNotEmpty(valueFormat) && valueFormat.contains(".fff"))
                    valueFormat = valueFormat.replace(".fff", ".SSS");
                if (StringUtil.isEmpty(timeFormat)) {
                    timeFormat = "yyyy-MM-dd";
                }
                switch (timeFormat)
                {
                    case "yyyy-MM-dd HH:mm:ss":
                    case "yyyy-MM-dd HH:mm:ss.fff":
                    case "yyyy-MM-dd HH:mm:ss.SSS":
                    case "HH:mm:ss.fff":
                    case "HH:mm:ss.SSS":
                    case "HH:mm:ss":
                    case "yyyy-MM-dd":
                        if (timeFormat.contains(".fff"))
                            timeFormat = timeFormat.replace(".fff", ".SSS");
                        Date date = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                        this.text = sdf.format(date);
                        String dataTyp = this.getDataType();
                        // A null data type is mapped to an empty string because switching on a
                        // null String throws.
                        if (dataTyp == null) dataTyp = "";
                        switch (dataTyp) {
                            case "DateTime":
                                // For DateTime the value is rebuilt from the formatted text, so
                                // precision follows the text format; with yyyy-MM-dd the stored
                                // value is today at midnight. This parse overload returns null
                                // instead of throwing when the text does not fit the value format.
                                if (StringUtil.isNotEmpty(valueFormat))
                                    this.value = new SimpleDateFormat(valueFormat).parse(sdf.format(date), new ParsePosition(0));
                                else
                                    this.value = sdf.parse(sdf.format(date), new ParsePosition(0));
                                break;
                            default:
                                // For other data types the value is a string, formatted with the
                                // value format when one is set and with the text format otherwise.
                                if (StringUtil.isNotEmpty(valueFormat)) {
                                    SimpleDateFormat informat = new SimpleDateFormat(valueFormat);
                                    this.value = informat.format(date);
                                } else {
                                    this.value = sdf.format(date);
                                }
                                break;
                        }
                        break;
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(this.context, getTAG() + this.context.getString(R.string.SetDefalutDateFailure),e);
        }
    }

    /**
     * 获取控件唯一标识
     */
    @Override
    public String getTAG() {
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(getContext().getString(R.string.ControlDate));
        }
        return super.getTAG();
    }

}
