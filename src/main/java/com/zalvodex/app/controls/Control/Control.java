/*
 * Models one configurable field of a bill form: the stored value and shown text, the Android views
 * it draws into, settings copied from a BillItem, and hooks that other code attaches. The expected
 * order is the BillItem constructor, then setControls to share a sibling list, then createView,
 * which builds views in initView and styles them in initViewSet. Writes go through setValue, which
 * notifies listeners and cascades into siblings that point at this controlId, and through setText,
 * which converts and formats text before showing it in the EditText. The set overloads,
 * getComboMap and setDefalut turn maps, SelectItems and server lists into a value and text.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.bill.IHasAllocationStore;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/// <summary>
/// 属性控件
/// </summary>
@Data

public class Control {
    /// <summary>
    /// 显示单元
    /// </summary>
    public transient View view;
    /**
     * When an icon name is configured, initViewSet shows this view with the bitmap ResUtil
     * resolves for it, and hides the view when none is found. With no icon name the view keeps
     * whatever visibility the inflated layout gives it.
     */
    public ImageView iconView;
    /// <summary>
    /// 说明
    /// </summary>
    public TextView labelView;
    /**
     * Taken from the inflated row in initView; sticker controls never set it, so it stays null for
     * them.
     */
    public RelativeLayout editLayout;
    /**
     * The editable field of a non-sticker control. setContentView tags it with this control so
     * listeners working from the view can find their Control. Sticker controls leave it null,
     * which is why most methods here test it before use.
     */
    public EditText contentView;
    /**
     * Only sticker controls fill this: initView creates one Button and uses it as view, selectView
     * and buttonView at once. Its text is the label, a full-width colon and the current text.
     */
    public Button buttonView;
    public TextView showView;
    /// <summary>
    /// 删除按钮
    /// </summary>
    public ImageView delView;
    /**
     * The area the user taps to pick a value. Read-only mode hides it, and for sticker controls it
     * is the same Button as buttonView.
     */
    public View selectView;
    /**
     * Shown by initViewSet when the item names a button icon; button text from the item hides it
     * again in favour of selectTextView.
     */
    public ImageButton selectImageView;
    public TextView selectTextView;
    /**
     * Optional callback that delListener runs last, after the delete icon has cleared value, text
     * and field and hidden itself.
     */
    public OnClickDelectListener onClickDelectListener;
    public interface OnClickDelectListener
    {
        void onclick();
    }

    /**
     * Focus hook kept for other code; hadOtherFocusChange reports whether one is attached.
     */
    public OtherFocusChange otherFocusChange;

    public interface OtherFocusChange {
        public void set(boolean focus);
    }


    /// <summary>
    /// 显示值
    /// </summary>
    public String text;
    /// <summary>
    /// 实际的值
    /// </summary>
    public Object value;
    /**
     * Shortened form of text produced by StringUtil.Ellipsis for contentView. setText shows it
     * whenever the field is not both focused and focusable, and controlFocusChange puts it back
     * when focus leaves. The focused field shows the full text instead.
     */
    public String longHintText;

    /**
     * Used for posting view changes through AppUtil.setUI, reading resources and strings, toasts
     * and input-method lookups. Both BillItem constructors set it before any method that draws on
     * it.
     */
    @Setter
    @Getter
    public Context context;

    /// <summary>
    /// 标记为唯一
    /// </summary>
    @Getter
    @Setter
    boolean only = false;
    /// <summary>
    /// 控件主键
    /// </summary>
    @Getter
    @Setter
    private Long controlId;
    /// <summary>
    /// 列名
    /// </summary>
    @Getter
    @Setter
    private String column;
    /// <summary>
    /// 名称
    /// </summary>
    @Getter
    @Setter
    private String name;
    /**
     * Lombok generates no setter here because setReadOnly is written out below; that method also
     * locks the views when they already exist.
     */
    @Getter
    @Setter
    private boolean readOnly = false;

    /// <summary>
    /// 控件图标
    /// </summary>
    @Getter
    @Setter
    private String icon;
    /// <summary>
    /// 标题
    /// </summary>
    @Getter
    @Setter
    private String label = "";
    //默认值
    @Setter
    @Getter
    private String defValue;
    @Getter
    @Setter
    private String defText;
    /**
     * 下一个控件的视图 id（扫码带出多个商品时焦点移到它）；为空表示没有
     */
    private Integer newId;

    /// <summary>
    /// 真实值
    /// </summary>
    @Getter
    @Setter
    private String trueValue;
    /// <summary>
    /// 假值
    /// </summary>
    @Getter
    @Setter
    private String falseValue;
    /// <summary>
    /// 实际值的转换格式
    /// </summary>
    @Getter
    @Setter
    private String valueFormat;
    /// <summary>
    /// 显示值的转换格式
    /// </summary>
    @Getter
    @Setter
    private String textFormat;
    /// <summary>
    /// 是否不为空
    /// </summary>
    @Setter
    @Getter
    private boolean isNotNull;
    /// <summary>
    /// 是否需要默认值
    /// </summary>
    @Setter
    @Getter
    private boolean needDef;
    /**
     * Prerequisite flag copied from the BillItem. setLabel marks such a field with a blue
     * asterisk, even when it is not required, instead of the red asterisk of a plain required
     * field.
     */
    private boolean premise;//先决条件

    /**
     * Source BillItem. initViewSet, setHint, setContent, setOnPremiseListenter and the bind
     * cascade read type ids, control type names and styling from it, so they expect it to be set.
     */
    @Setter
    @Getter
    private BillItem item;//原始项

    @Setter
    @Getter
    private boolean masterControl = true;//是否容器主控件
    @Getter
    @Setter
    private String selectSQL;
    /// <summary>
    /// 列表样式
    /// </summary>
    @Getter
    @Setter
    private String columnsJson;
    /// <summary>
    /// 是否显示
    /// </summary>
    @Getter
    @Setter
    private boolean visible = true;
    /// <summary>
    /// 是否得到焦点
    /// </summary>
    @Setter
    @Getter
    private boolean focused = false;
    @Setter
    @Getter
    private Long detailedId;
    @Setter
    @Getter
    private Long addInfoId;
    /// <summary>
    /// 内容
    /// </summary>
    @Getter
    @Setter
    private Object content;
    /// <summary>
    /// 数据源
    /// </summary>
    @Setter
    @Getter
    private Object dataSource;
    /**
     * Set only by the (Context, BillItem, int) constructor; stays 0 otherwise.
     */
    @Setter
    @Getter
    private int funType = 0;
    @Getter
    @Setter
    private Long markId;
    /**
     * Name compared with fixed strings: getComboMap treats "仓库" and "调拨仓库" specially, and
     * setDefalut treats "业务员" specially. The empty default matches none of them.
     */
    @Getter
    @Setter
    private String mark = "";
    /**
     * Address of the lookup service for this control. An empty value makes setControlDataSource
     * and setControlData send nothing when this control is their target. It also keeps the
     * SysDefault value from being used in getComboMap and setDefalut.
     */
    @Getter
    @Setter
    private String webApi = "";
    @Getter
    @Setter
    private String searchFunApi;
    @Getter
    @Setter
    private String resultType = "List<LinkedTreeMap>";
    /// <summary>
    /// 子列表
    /// </summary>
    @Setter
    @Getter
    private List<BillGoodSubItem> columns;
    /**
     * Key in a source record whose value becomes this control's text in setContent and in the bind
     * cascade. The cascade treats an empty value, or the word "null" in any case, as not set.
     */
    @Setter
    @Getter
    private String columnText;
    /**
     * Key read from a source record when sourceColumn is empty.
     */
    @Getter
    @Setter
    private String columnName;
    /**
     * Raw field. getTextColumn reports null as "", but setText(boolean) tests this field directly,
     * so null and "" lead to different branches there.
     */
    @Getter
    @Setter
    private String textColumn;
    /**
     * Raw field with the same null and "" split as textColumn. set(Map) and setDefalut see ""
     * through getValueColumn, while setText(boolean) sees the null.
     */
    @Getter
    @Setter
    private String valueColumn;
    @Setter
    private Long apiId;
    @Getter
    @Setter
    private Long searchFunApiId;
    /// <summary>
    /// 助记列
    /// </summary>
    @Getter
    @Setter
    private String helpCodeColumn;
    /// <summary>
    /// 是联动控件
    /// </summary>
    @Setter
    private Boolean bind = false;
    /**
     * Wrapper Boolean; setValue treats null the same as false.
     */
    @Getter
    @Setter
    private Boolean isCheck = false;
    /// <summary>
    /// 是计算控件
    /// </summary>
    @Getter
    @Setter
    private Boolean calculate = false;
    /// <summary>
    /// 刷新控件
    /// </summary>
    @Getter
    @Setter
    private Boolean refresh = false;
    /**
     * Id of the control whose value change makes this control drop and reload its option list,
     * when that source has refresh on.
     */
    @Getter
    @Setter
    private Long refreshId;
    /// <summary>
    /// 联动控件ID
    /// </summary>
    @Getter
    @Setter
    private Long controlSourceId;
    /**
     * When the control with this id has isCheck on and its value changes, its onCheckListener is
     * called with this control.
     */
    @Getter
    @Setter
    private Long checkSourceId;
    /**
     * When the control with this id has calculate on and its value changes, its
     * onCalculatorListener is called with this control, provided calculateFormula is not empty.
     */
    @Getter
    @Setter
    private Long controlCalculateId;
    @Getter
    @Setter
    private Control sourceControl;
    /// <summary>
    /// 计算公式
    /// </summary>
    @Getter
    @Setter
    private String calculateFormula;
    @Getter
    @Setter
    private Long checkApiId;
    /// <summary>
    /// 指定取值
    /// </summary>
    @Getter
    @Setter
    private String sourceColumn;
    /// <summary>
    /// 过滤列
    /// </summary>
    @Getter
    @Setter
    private String filterColumn;
    @Getter
    @Setter
    private Long dataTypeId;
    /// <summary>
    /// 数据类型
    /// </summary>
    @Setter
    private String dataType;
    /// <summary>
    /// 标签宽度
    /// </summary>
    @Getter
    @Setter
    private Integer labelWidth;
    /// <summary>
    /// 标签字号
    /// </summary>
    @Getter
    @Setter
    private Integer labelSize;
    /// <summary>
    /// 控件高度
    /// </summary>
    @Getter
    @Setter
    private Integer heigth;
    /// <summary>
    /// 控件宽度
    /// </summary>
    @Getter
    @Setter
    private Integer width;
    /// <summary>
    /// 控件类别
    /// </summary>
    @Setter
    private Long controlType;
    /// <summary>
    /// 仅供显示用
    /// </summary>
    @Getter
    private boolean glanceMode = false;
    /// <summary>
    /// 是否允许改变
    /// </summary>
    @Getter
    @Setter
    private boolean canChange = true;
    /// <summary>
    /// 改变时检查
    /// </summary>
    @Getter
    @Setter
    private boolean changeCheck = false;
    /// <summary>
    /// 是否可编辑
    /// </summary>
    @Getter
    private boolean canEdit = true;
    /// <summary>
    /// 是否显示提示语
    /// </summary>
    @Setter
    @Getter
    private boolean showHint = true;
    @Getter
    @Setter
    private String detailedColumn;
    /**
     * Shared sibling list, null until setControls. It contains this control too, so the cascade in
     * setValue covers the whole form, and the key listener passes this list to
     * ControlUtil.goNextFocus.
     */
    @Getter
    private List<Control> controls;
    /// <summary>
    /// 父控件
    /// </summary>
    @Getter
    @Setter
    private Control parent;
    /**
     * When present, isHasAllocation is true, and getComboMap asks it whether an allocation store
     * exists before falling back to a configured store.
     */
    @Getter
    @Setter
    private IHasAllocationStore iHasAllocationStore;

    /**
     * Supplies the BillParameter for the lookups in setControlDataSource and setControlData.
     * Without it those methods send a new blank BillParameter carrying only the filter json.
     */
    @Getter
    @Setter
    private OnInfoDataListener onInfoDataListener;//获取附加值监听

    public boolean hasInfoDataListener() {
        return onInfoDataListener != null;
    }

    private boolean hasOnClickDelectListener() {
        return onClickDelectListener != null;
    }

    public OnClickDelectListener getOnClickDelectListener() {
        return onClickDelectListener;
    }

    public void setOnClickDelectListener(OnClickDelectListener onClickDelectListener) {
        this.onClickDelectListener = onClickDelectListener;
    }

    public boolean hadOtherFocusChange() {
        return otherFocusChange != null;
    }

    public OtherFocusChange getOtherFocusChange() {
        return otherFocusChange;
    }

    public void setOtherFocusChange(OtherFocusChange otherFocusChange) {
        this.otherFocusChange = otherFocusChange;
    }

    /// <summary>
    /// 数据过滤监听
    /// </summary>
    @Getter
    @Setter
    private ControlDataFilterListener controlDataFilterListener;

    public boolean hadControlDataFilterListener() {
        return controlDataFilterListener != null;
    }

    /**
     * Called by setValue with the old and new value before the field is overwritten, so during the
     * call getValue still returns the old value.
     */
    @Getter
    @Setter
    private OnValueChangeListener valueChangeListener;

    public boolean hasValueChangeListener() {
        return valueChangeListener != null;
    }

    /**
     * Called by setValue after the new value is stored, on origin writes only.
     */
    @Getter
    @Setter
    private OnValueChangeCodeListener onValueChangeCodeListener;

    public boolean hadOnValueChangeCodeListener() {
        return onValueChangeCodeListener != null;
    }

    /**
     * Raw generic type. set(Map) and set(LinkedTreeMap) pass the map, set(SelectItem) passes the
     * item's content, and set(List) passes null together with a list of contents. It is also told
     * of null selections.
     */
    @Getter
    @Setter
    private OnSelectDataListener onSelectDataListener;//选择后监听

    public boolean hasSelectDataListener() {
        return onSelectDataListener != null;
    }

    @Getter
    @Setter
    private OnTreeDataListener onTreeDataListener;

    /**
     * No Lombok setter. setOnPremiseListenter stores a listener only for premise items, so on
     * other items this stays null and setValue skips the premise step.
     */
    @Getter
    private OnPremiseListenter onPremiseListenter;

    public boolean hasonPremiseListenter() {
        return onPremiseListenter != null;
    }

    public boolean HadOnTreeDataListener() {
        return onTreeDataListener != null;
    }

    /**
     * Held by the source control. setValue calls it once for each sibling whose checkSourceId
     * equals this controlId.
     */
    @Getter
    @Setter
    private OnCheckListener onCheckListener;

    public boolean hadOnFunListener() {
        return onFunListener != null;
    }

    @Getter
    @Setter
    private OnFunListener onFunListener;

    /**
     * Held by the source control. setValue calls it for each sibling whose controlCalculateId
     * equals this controlId and that has a formula.
     */
    @Getter
    @Setter
    private OnCalculatorListener onCalculatorListener;

    @Getter
    @Setter
    private ControlListListener controlListListener;

    /**
     * Called from the TextWatcher after each change of contentView, whether the user typed it or
     * code set it.
     */
    @Getter
    @Setter
    private OnControlTextChangeListener onControlTextChangeListener;

    /**
     * Setting true locks contentView against typing, cursor, clicks and long clicks, and hides
     * selectView. Both steps need contentView, so before initView only the flag is stored and
     * initViewSet applies the lock later. Setting false only clears the flag. A sticker's button
     * keeps just its left compound drawable.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly) {
            if (getContentView() != null) {
                if (getContentView() != null) {
                    getContentView().setCursorVisible(false);
                    getContentView().setInputType(InputType.TYPE_NULL);
                    getContentView().setClickable(false);
                    getContentView().setLongClickable(false);
                }
                if (getSelectView() != null) {
                    AppUtil.setUI(getContext(), param -> selectView.setVisibility(View.GONE));
                }
            }
            if(isSticker()&&getButtonView()!=null)
            getButtonView().setCompoundDrawables(getButtonView().getCompoundDrawables()[0],null,null,null);
        }
    }

    /// <summary>
    /// 未设置时默认为1
    /// </summary>
    public Long getControlType() {
        if (this.controlType == null) {
            return 1L;
        }
        else {
            return this.controlType;
        }
    }

    /**
     * An unset id reads as -1L, never null.
     */
    public Long getApiId() {
        return apiId == null ? -1L : apiId;
    }

    /**
     * A null bind reads as false.
     */
    public Boolean getBind() {
        return bind == null ? false : bind;
    }

    /**
     * A null text reads as "", so callers can compare with equals without a null check; setText
     * and updateText rely on that.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * Makes contentView unfocusable whether the flag is turned on or off. setHint then blanks the
     * hint while the flag is on, and setLabel redraws the label, dropping the red asterisk of
     * required fields while the flag is on.
     */
    public void setGlanceMode(boolean glanceMode) {
        this.glanceMode = glanceMode;
        if (getContentView() != null) {
            getContentView().setFocusable(false);
        }
        setHint();
        setLabel();
    }

    public String getLabel() {
        return label == null ? "" : label;
    }
    /**
     * Stores the label and redraws labelView if it exists. A required field outside glance mode
     * gets an HTML asterisk, blue when premise and red otherwise. A premise field gets the blue
     * asterisk in every other case too, and anything else shows plain text. Example: label "Qty",
     * required, not premise, not glance gives "Qty *" with the star in red.
     */
    public void setLabel(String text) {
        label = text;
        if (labelView != null) {
            if (isNotNull() && glanceMode == false) {
                String finalText = isPremise() ? text + " <font color=\"#0000FF\">*</font>" : text + " <font color=\"#FF0000\">*</font>";
                AppUtil.setUI(context, p -> labelView.setText(Html.fromHtml(finalText)));
            }
            else if (isPremise()) {
                AppUtil.setUI(context, p -> labelView.setText(Html.fromHtml(text + " <font color=\"#0000FF\">*</font>")));
            }
            else {
                AppUtil.setUI(context, p -> labelView.setText(text));
            }
        }
    }

    /**
     * Picks the keyboard from dataType. "Int" gives signed whole numbers, "Long" and "Double" give
     * signed decimals, and "DateTime" gives the date-time class. Anything else, including the
     * "String" and "Boolean" fallbacks, gives plain text. contentView must exist; initViewSet
     * calls this only after checking.
     */
    public void setInputType() {
        String input = getDataType() == null ? "" : getDataType();
        switch (input) {
            case "Int":
                contentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "Long":
            case "Double":
                contentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "DateTime":
                contentView.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            default:
                contentView.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Redraws labelView from the stored label after a flag that affects the asterisk changes.
     */
    public void setLabel() {
        setLabel(getLabel());
    }


    /**
     * An empty dataType falls back to "Boolean" only when the runtime class is exactly
     * ControlCheck, so subclasses of ControlCheck get "String" like every other class.
     */
    public String getDataType() {
        if (StringUtil.isEmpty( dataType ) && this.getClass() == ControlCheck.class) {
            return "Boolean";
        }
        else if (StringUtil.isEmpty( dataType )) {
            return "String";
        }
        else {
            return dataType;
        }
    }

    /**
     * Full write: listeners, premise hook and cascade all run.
     */
    public void setValue(Object value) {
        setValue(value, true);
    }

    /**
     * Stores the value through updateValue alone; no listener, premise hook or cascade runs.
     */
    public void setValueNoOrigin(Object value) {
        setValue(value, true, false);
    }

    /**
     * Origin write in which the caller decides whether the premise listener may run.
     */
    public void setValue(Object value, boolean hadPremise) {
        setValue(value, hadPremise, true);
    }

    /// <summary>
    /// 设置值
    /// </summary>
    /// <param name="value"></param>
    public void setValue(Object value, boolean hadPremise, boolean isOrigin) {
        // Returns at once when the new value is the very same reference, so repeating a write
        // fires nothing; equal but distinct objects still pass. Origin writes then run in this
        // order: valueChangeListener with old and new value, store, onValueChangeCodeListener,
        // premise listener, cascade. Non-origin writes stop after updateValue. Any exception is
        // caught and toasted with the label, and steps already done stay applied.
        try {
            if (getValue() == value) {
                return;
            }
            if (isOrigin) {
                if (hasValueChangeListener()) {
                    getValueChangeListener().onValueChange(this, this.value, value);
                }
                this.value = value;
            }
            else {
                updateValue(value);
            }
            if (isOrigin && hadOnValueChangeCodeListener()) {
                getOnValueChangeCodeListener().ChangeControl(this);
            }
            // Needs both flags; the setDate overloads and the two-argument setValue let callers
            // clear hadPremise.
            if (isOrigin && hadPremise && hasonPremiseListenter()) {
                getOnPremiseListenter().onPremise(this);
            }

            // The cascade runs only when the sibling list is set and this control is a bind, check,
            // calculate or refresh source. The sibling list includes
            // this control itself (see setControls).
            if (isOrigin && controls != null && controls.size() > 0 && ((getBind() != null && getBind()) || (getIsCheck() != null && getIsCheck()) || (getCalculate() != null && getCalculate()) || (getRefresh() != null && getRefresh()))) {
                // Each sibling is tested against all four relations independently, so one write
                // can bind, check, calculate and refresh the same sibling.
                for (Control control : controls) {

                    // Bind relation: the sibling names this control in controlSourceId.
                    // getControlId() is dereferenced here, so this control needs an id.
                    if (getBind() != null && getBind() && getControlId().equals( control.getControlSourceId() )) {
                        // The sibling item's typeId picks how it is fed: 4 reads a column of this
                        // control's content record, and 6 copies the value just written. A null
                        // typeId becomes -1 and feeds nothing.
                        switch (control.getItem().getTypeId() == null ? -1 : control.getItem().getTypeId()) {
                            case 4: {
                                // getDataMap returns a record only for Map or SelectItem content;
                                // otherwise nothing is copied. The key read is the sibling's
                                // sourceColumn, or its columnName when that is empty.
                                if (getDataMap() != null) {
                                    String column = control.getSourceColumn();
                                    if (StringUtil.isEmpty( column )) {
                                        column = control.getColumnName();
                                    }
                                    // Dispatch on the sibling item's control type name, not on the
                                    // Java class. List types fetch their selection through webApi
                                    // using the looked-up value.
                                    switch (control.getItem().getControlType()) {
                                        case "ControlCom":
                                        case "ControlComEdit":
                                        case "ControlSelect": {
                                            Object dataobj = getData(column);
                                            // A SysDefault found for the sibling's markId replaces
                                            // the looked-up value when that default has a value
                                            // and the sibling has a webApi.
                                            SysDefault goodAllocationRule = CacheUtil.getSysDefault(1, control.getMarkId(), null);
                                            if (goodAllocationRule != null && StringUtil.isNotEmpty(goodAllocationRule.getValue()) && StringUtil.isNotEmpty(control.getWebApi()) && StringUtil.isNotEmpty(goodAllocationRule.getValue())) {
                                                dataobj = goodAllocationRule.getValue();
                                            }
                                            // With a filterColumn, the sibling's list is reloaded
                                            // filtered on that column and its first row selected.
                                            // Otherwise the row whose valueColumn equals the value
                                            // is fetched and selected.
                                            if (control.getFilterColumn() != null) {
                                                setControlDataSource(control, dataobj);
                                            }
                                            else {
                                                setControlData(control, dataobj);
                                            }
                                            break;
                                        }
                                        // A date sibling is cleared when the value is empty, set
                                        // from a Date or a String, and left alone for any other
                                        // type.
                                        case "ControlDate": {
                                            Object dataobj = getData(column);
                                            if (StringUtil.isEmpty( dataobj )) {
                                                control.clear();
                                            }
                                            else {
                                                if (dataobj instanceof Date) {
                                                    control.setDate((Date) dataobj);
                                                }
                                                else if (dataobj instanceof String) {
                                                    control.setDate((String) dataobj);
                                                }
                                            }
                                            break;
                                        }
                                        // Other siblings take the raw column value. Their text
                                        // then comes from columnText when that is set, and a
                                        // missing or empty result blanks it; otherwise the text is
                                        // derived from the new value.
                                        default: {
                                            control.setValue(getData(column));
                                            if (StringUtil.isNotEmpty( control.getColumnText() ) && !control.getColumnText().equalsIgnoreCase( "null" )) {
                                                Object obj = getData(control.getColumnText());
                                                if (obj != null && StringUtil.isNotEmpty( obj.toString() )) {
                                                    control.setText(obj.toString());
                                                }
                                                else {
                                                    control.setText("");
                                                }

                                            }
                                            else {
                                                control.setText();
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            // Copies the value passed in, not the content record, then re-derives
                            // the sibling's text.
                            case 6: {
                                control.setValue(value);
                                control.setText();
                                break;
                            }
                        }
                    }

                    // Check relation: the sibling names this control in checkSourceId, and this
                    // control's listener is handed the sibling.
                    if (getIsCheck() != null && getIsCheck() && getControlId().equals( control.getCheckSourceId() )) {
                        if (onCheckListener != null) {
                            onCheckListener.onCheck(control);
                        }

                    }
                    // Calculate relation: the sibling needs a formula, and this control needs an
                    // onCalculatorListener.
                    if (getCalculate() != null && getCalculate() && getControlId().equals( control.getControlCalculateId() )) {
                        if (StringUtil.isNotEmpty( control.getCalculateFormula() ) && onCalculatorListener != null) {
                            onCalculatorListener.onCalculator(control);
                        }
                    }
                    // Refresh relation: a ControlCom or ControlComEdit sibling drops its list and
                    // requests a new one, passing its setOriginSelect as the handler. Siblings of
                    // other classes are skipped.
                    if (getRefresh() != null && getRefresh() && getControlId().equals( control.getRefreshId() )) {
                            if (control instanceof ControlCom) {
                                control.setDataSource(null);
                                ((ControlCom) control).getNewDataSource(((ControlCom) control)::setOriginSelect);
                            }
                            else if (control instanceof ControlComEdit) {
                                control.setDataSource(null);
                                ((ControlComEdit) control).getNewDataSource(((ControlComEdit) control)::setOriginSelect);
                            }

                    }
                }
            }
        }
        catch (Exception ex) {
            AppUtil.Toast(context, TAG + getLabel() + context.getString( R.string.SetValueFailure ), ex);
        }
    }

    /**
     * Pushes a chosen record into the siblings bound to this control, like the bind branch of
     * setValue but run on request and without the bind-flag check. List-type siblings read their
     * key from map, while date and other siblings still read this control's own content. Type-6
     * siblings take valueid only when hasWhere is true. controls must already be set.
     */
    public void updateOther(Map map, Object valueid, boolean hasWhere, String stext, Map othermap, Map<String, Map> detaildata,
                     Map<String, Map> adddata) {
        for (Control control : controls) {

            // Dispatch below uses the sibling's class simple name, whereas setValue uses the
            // item's control type name.
            if (getControlId().equals( control.getControlSourceId() )) {
                switch (control.getItem().getTypeId() == null ? -1 : control.getItem().getTypeId()) {
                    case 4: {
                        // The type-4 branch runs only while this control has a content record,
                        // even for list siblings that read from map.
                        if (getDataMap() != null) {
                            String column = control.getSourceColumn();
                            if (StringUtil.isEmpty( column )) {
                                column = control.getColumnName();
                            }
                            switch (control.getClass().getSimpleName()) {
                                case "ControlCom":
                                case "ControlComEdit":
                                case "ControlSelect": {
                                    Object obj = StringUtil.getData(map, column);
                                    SysDefault goodAllocationRule = CacheUtil.getSysDefault(1, control.getMarkId(), null);
                                    if (goodAllocationRule != null && StringUtil.isNotEmpty(goodAllocationRule.getValue()) && StringUtil.isNotEmpty(control.getWebApi()) && StringUtil.isNotEmpty(goodAllocationRule.getValue())) {
                                        obj = goodAllocationRule.getValue();
                                    }
                                    if (control.getFilterColumn() != null) {
                                        setControlDataSource(control, obj);
                                    }
                                    else {
                                        setControlData(control, obj);
                                    }
                                    break;
                                }
                                case "ControlDate": {
                                    Object obj = getData(column);

                                    // Unlike setValue, an empty or null value leaves the date
                                    // sibling unchanged instead of clearing it.
                                    if (obj instanceof Date) {

                                        control.setDate((Date) obj);
                                    }
                                    else if (obj instanceof String) {

                                        control.setDate((String) obj);
                                    }
                                    break;
                                }
                                default: {
                                    control.setValue(getData(column));
                                    if (StringUtil.isNotEmpty( control.getColumnText() ) && !control.getColumnText().equalsIgnoreCase( "null" )) {
                                        Object obj = getData(control.getColumnText());
                                        if (obj != null && StringUtil.isNotEmpty( obj.toString() )) {
                                            control.setText(obj.toString());
                                        }
                                        else {
                                            control.setText("");
                                        }
                                    }
                                    else {
                                        control.setText();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 6: {
                        if (hasWhere) {

                            control.setValue(valueid);
                            control.setText();

                        }
                        break;
                    }

                }

            }
        }

    }

    //获取数据并显示
    public void setControlDataSource(Control control, Object val) {
        // Sends nothing unless both the key and the target's webApi are non-empty. The body is the
        // BillParameter from onInfoDataListener, or a new one, with json holding one "and" group
        // of one condition: filterColumn = val. On a reply with code 1 the content string is
        // parsed into LinkedTreeMap rows and mapped to SelectItems by the target's value and text
        // columns.
        if (StringUtil.isNotEmpty( val ) && StringUtil.isNotEmpty( control.getWebApi() )) {
            WebApi webApi = new WebApi( new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                List<SelectItem> list = AppUtil.ConvertToItem( JsonUtil.toObject( subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                } ), control.getValueColumn(), control.getTextColumn() );
                                // The list replaces the target's dataSource even when it is empty;
                                // an empty list leaves the current selection as it was.
                                control.setDataSource( list );
                                if (list.size() > 0) {
                                    // set(item, true) is an origin write on the target, so its own
                                    // listeners and cascade run in turn.
                                    control.set( list.get( 0 ), true );
                                }
                            }

                        }
                    }
                    catch (Exception ex) {
                        AppUtil.Toast( getContext(), getTAG() + "setControlDataSource", ex );
                    }
                }
            }, context );

            BillParameter p;
            if (hasInfoDataListener()) {
                p = getOnInfoDataListener().onGetInfoData( context, control );
            }
            else {
                p = new BillParameter();
            }
            SearchParameter search = new SearchParameter();
            search.setSymbol( "and" );
            search.addItem( new SearchParameter( control.getControlId(), control.getFilterColumn(), "=", val.toString() ) );
            List<SearchParameter> searchParameters = new ArrayList<>();
            searchParameters.add( search );
            p.setJson( JsonUtil.toJson( searchParameters ) );
            webApi.setUrl( control.getWebApi() );
            webApi.setContent( p );
            ApiManager.getInstance().sendMsg( webApi );
        }
    }

    /**
     * Same request shape as setControlDataSource, but the condition is on the target's
     * valueColumn. Any old dataSource is cleared before sending, and the reply only selects its
     * first row without being stored as the list.
     */
    public void setControlData(Control control, Object val) {
        if (StringUtil.isNotEmpty( val ) && StringUtil.isNotEmpty( control.getWebApi() )) {
            if (control.getDataSource() != null) {
                control.setDataSource( null );
            }
            WebApi webApi = new WebApi( new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                List<SelectItem> list = AppUtil.ConvertToItem( JsonUtil.toObject( subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                } ), control.getValueColumn(), control.getTextColumn() );
                                if (list.size() > 0) {
                                    control.set( list.get( 0 ), true );
                                }
                            }

                        }
                    }
                    catch (Exception ex) {
                        AppUtil.Toast( getContext(), getTAG() + "setControlData", ex );
                    }
                }
            }, context );
            BillParameter p;
            if (hasInfoDataListener()) {
                p = getOnInfoDataListener().onGetInfoData( context, control );
            }
            else {
                p = new BillParameter();
            }
            SearchParameter search = new SearchParameter();
            search.setSymbol( "and" );
            search.addItem( new SearchParameter( control.getControlId(), control.getValueColumn(), "=", val.toString() ) );
            List<SearchParameter> searchParameters = new ArrayList<>();
            searchParameters.add( search );
            p.setJson( JsonUtil.toJson( searchParameters ) );
            webApi.setUrl( control.getWebApi() );
            webApi.setContent( p );
            ApiManager.getInstance().sendMsg( webApi );
        }
    }


    /// <summary>
    /// 设置标题
    /// </summary>
    public void setText() {
        // Re-derives text from the current value and shows it.
        setText( true );
    }

    public void setText(String stext) {
        setText( stext, true );
    }


    /**
     * Stores the value with no listener, premise hook or cascade; the same reference is left
     * alone.
     */
    protected void updateValue(Object val) {
        if (getValue() != val) {
            value = val;
        }
    }

    /**
     * Stores text and recomputes longHintText without writing contentView. The TextWatcher and the
     * focus-loss path use it, so the field the user is editing is not rewritten.
     */
    protected void updateText(String txt) {
        if (!getText().equals( txt )) {
            text = txt;
            setLongHintText();
        }
    }

    /**
     * Derives the text from value, and a null value gives blank text. When valueColumn equals
     * textColumn, or both are null, "DateTime", "Int" and "Double" are formatted through getDate,
     * getInt and getDouble, and other types use toString. Otherwise the existing text is shown
     * again, or blank when it is empty. Example: dataType "Double" with value "3" gives getDouble
     * 3.0 and text "3.0".
     */
    public void setText(boolean update) {
        try {

            if (value != null) {
                // Compares raw fields, so "" matches "" here while null and "" do not match.
                if (valueColumn != null && textColumn != null && valueColumn.equals( textColumn ) ) {
                    boolean handle = false;
                    switch (getDataType()) {
                        case "DateTime": {
                            Date dt = getDate();
                            if (dt != null) {
                                String format = getTextFormat();
                                String type = "yyyy-MM-dd";
                                setText( new SimpleDateFormat( !StringUtil.isEmpty( format ) ? format : type ).format( dt ), update );
                                handle = true;
                            }
                            break;
                        }
                        case "Int": {
                            setText( getInt().toString(), update );
                            handle = true;
                            break;
                        }
                        case "Double": {
                            setText( getDouble().toString(), update );
                            handle = true;
                            break;
                        }
                    }
                    // Reached for types without a case, and for a "DateTime" value that getDate
                    // cannot turn into a Date.
                    if (!handle) {
                        setText( value.toString(), update );
                    }
                }
                else if (valueColumn == null && textColumn == null) {
                    switch (getDataType()) {
                        case "DateTime": {
                            Date dt = getDate();
                            if (dt != null) {
                                String format = getTextFormat();
                                String type = "yyyy-MM-dd";

                                setText( new SimpleDateFormat( !StringUtil.isEmpty( format ) ? format : type ).format( dt ), update );
                            }
                            else {
                                setText( value.toString(), update );
                            }

                            break;
                        }
                        case "Int": {
                            setText( getInt().toString(), update );
                            break;
                        }
                        case "Double": {
                            setText( getDouble().toString(), update );
                            break;
                        }
                        default:
                            setText( value.toString(), update );
                            break;
                    }

                }
                else if (StringUtil.isNotEmpty( text )) {
                    // Goes through the one-argument overload, so the update flag is not passed on
                    // and the view is updated.
                    setText( text );

                }
                else {
                    setText( "", update );
                }
            }
            else {
                setText( "", update );
            }
        }
        catch (Exception ex) {
            AppUtil.Toast( getContext(), TAG + " SetText Update Failure:", ex );
        }
    }

    /**
     * Converts, stores and shows text, and does nothing when the converted text equals the current
     * one. With update, a focused and focusable field gets the full text and any other field the
     * shortened longHintText, each written only when the field shows something else. A sticker's
     * button shows the label, a full-width colon and newtext as passed in, before conversion.
     */
    public void setText(final String newtext, boolean update) {
        // newtext is converted by dataType and textFormat first. A non-empty String comes back
        // unchanged, but "" is converted. For example, "" becomes "0" for Int, "0.0" for Double
        // and "false" for Boolean. For a GUID control, "" stays "".
        try {

            String objectText = getObjectText( newtext );
            if (!getText().equals( objectText )) {
                text = objectText;
                setLongHintText();
                if (update) {
                    if (contentView != null) {
                        if (contentView.isFocused() && contentView.isFocusable()) {
                            if (!contentView.getText().toString().equals( objectText )) {
                                AppUtil.setUI( context, () -> contentView.setText( objectText ) );
                            }
                        }
                        else if (!contentView.getText().toString().equals( getLongHintText() )) {
                            AppUtil.setUI( context, () -> contentView.setText( getLongHintText() ) );
                        }
                    }
                    if (sticker && buttonView != null) {
                        buttonView.setText( getLabel() + "：" + newtext );
                    }
                }
            }
        }
        catch (Exception ex) {
            AppUtil.Toast( context, getTAG() + " SetText Text-Boolean Failure:", ex );
        }
    }

    /// <summary>
    /// 获取数字
    /// </summary>
    /// <returns></returns>
    public Double getDouble() {
        // null or an empty string gives 0.0; other text must parse as a double or Double.valueOf
        // throws. Example: an Integer value 12 gives "12" and then 12.0.
        if (value == null) return 0.0;
        return StringUtil.isNotEmpty( value.toString( ) ) ? Double.valueOf(value.toString( ) ) : 0.0;
    }

    /**
     * Parses the string form, so a value whose text has a decimal point, such as the Double 2.0,
     * makes Integer.valueOf throw.
     */
    public Integer getInt() {
        if (value == null) return 0;
        return StringUtil.isNotEmpty( value.toString( ) ) ? Integer.valueOf(value.toString( ) ) : 0;
    }

    public Long getLong() {
        if (value == null) return (long) 0;
        return StringUtil.isNotEmpty( value.toString( ) ) ? Long.valueOf(value.toString( ) ) : 0L;
    }

    /// <summary>
    /// 获取布尔
    /// </summary>
    /// <returns></returns>
    public boolean getBoolean() {
        // Only text equal to "true", ignoring case, gives true. So "1" gives false here, although
        // getObject maps "1" to true for "Boolean".
        if (value == null) return false;
        return StringUtil.isNotEmpty( value.toString( ) ) ? Boolean.valueOf(value.toString( ) ) : false;
    }

    /// <summary>
    /// 获取时间
    /// </summary>
    /// <returns></returns>
    public Date getDate() {
        // A Date is returned as it is. A String is parsed with valueFormat, defaulting to
        // "yyyy-MM-dd", after ".fff" is rewritten to the millisecond letters ".SSS". Other types
        // give null, and a parse failure is toasted and gives null. Example: valueFormat
        // "HH:mm:ss.fff" is parsed as "HH:mm:ss.SSS".
        try {
            if (value instanceof Date) {
                return (Date) value;
            }
            else if (value instanceof String) {
                String format = getValueFormat();
                if (StringUtil.isEmpty( format )) {
                    format = "yyyy-MM-dd";
                }
                if (format.contains( ".fff" )) {
                    format = format.replace( ".fff", ".SSS" );
                }
                return new SimpleDateFormat( format ).parse( value.toString() );
            }
        }
        catch (Exception ex) {
            AppUtil.Toast( getContext(), TAG + " getDate Failure:", ex );
        }
        return null;
    }

    /**
     * The String overloads all reach the four-argument form, using textFormat for display,
     * valueFormat for parsing, and hadPremise true unless it is given.
     */
    public void setDate(String timestap) {
        setDate( timestap, getTextFormat() );
    }

    /**
     * The Date overloads reach their four-argument form the same way.
     */
    public void setDate(Date date) {
        setDate( date, getTextFormat() );
    }

    public void setDate(String timestap, boolean hadPremise) {
        setDate( timestap, getTextFormat(), hadPremise );
    }

    public void setDate(Date date, boolean hadPremise) {
        setDate( date, getTextFormat(), hadPremise );
    }

    public void setDate(String timestap, String format) {
        setDate( timestap, format, getValueFormat(), true );
    }

    public void setDate(String timestap, String format, boolean hadPremise) {
        setDate( timestap, format, getValueFormat(), hadPremise );
    }

    public void setDate(String timestap, String format, String valueformat) {
        setDate( timestap, format, valueformat, true );
    }

    /**
     * Parses timestap with the value pattern and shows it with the text pattern. What is stored
     * depends on dataType: "DateTime" stores the parsed Date, "String" keeps the original string,
     * and other types store nothing but still get the text. A parse failure is toasted and changes
     * neither value nor text.
     */
    public void setDate(String timestap, String format, String valueformat, boolean hadPremise) {
        try {
            String type = "yyyy-MM-dd";
            // Only listed patterns are taken, with ".fff" becoming ".SSS". The switch has no
            // default, so an empty or unlisted pattern such as "dd/MM/yyyy" leaves "yyyy-MM-dd".
            switch (StringUtil.isEmpty( valueformat ) ? type : valueformat) {
                case "yyyy-MM-dd":
                    type = "yyyy-MM-dd";
                    break;
                case "HH:mm:ss":
                    type = "HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss":
                    type = "yyyy-MM-dd HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss.fff":
                case "yyyy-MM-dd HH:mm:ss.SSS":
                    type = "yyyy-MM-dd HH:mm:ss.SSS";
                    break;
                case "HH:mm:ss.fff":
                case "HH:mm:ss.SSS":
                    type = "HH:mm:ss.SSS";
                    break;
            }
            // Locale.CHINA is fixed for both parsing and formatting, independent of the device
            // locale.
            SimpleDateFormat date = new SimpleDateFormat( type, Locale.CHINA );
            String mat = "yyyy-MM-dd";
            // The text pattern is chosen from the same list with the same "yyyy-MM-dd" fallback.
            switch (StringUtil.isEmpty( format ) ? mat : format) {
                case "yyyy-MM-dd":
                    mat = "yyyy-MM-dd";
                    break;
                case "HH:mm:ss":
                    mat = "HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss":
                    mat = "yyyy-MM-dd HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss.fff":
                case "yyyy-MM-dd HH:mm:ss.SSS":
                    mat = "yyyy-MM-dd HH:mm:ss.SSS";
                    break;
                case "HH:mm:ss.fff":
                case "HH:mm:ss.SSS":
                    mat = "HH:mm:ss.SSS";
                    break;
            }
            SimpleDateFormat tdate = new SimpleDateFormat( mat, Locale.CHINA );

            Date d = date.parse( timestap );
            switch (getDataType()) {
                case "DateTime":
                    setValue( d, hadPremise );
                    break;
                case "String":
                    setValue( timestap, hadPremise );
                    break;
            }
            // setText(String) updates the view. It runs after setValue, so listeners called there
            // still see the old text.
            setText( tdate.format( d ) );
        }
        catch (Exception ex) {
            AppUtil.Toast( getContext(), getTAG() + context.getString( R.string.SetDateFailure ), ex );
        }
    }

    public void setDate(Date date, String format) {
        setDate( date, format, getValueFormat(), true );
    }

    public void setDate(Date date, String format, boolean hadPremise) {
        setDate( date, format, getValueFormat(), hadPremise );
    }

    public void setDate(Date date, String format, String valueformat) {
        setDate( date, format, valueformat, true );
    }

    /**
     * Uses the same pattern lists as the String overload. For "DateTime" the date is formatted and
     * parsed back with the value pattern, which drops what the pattern lacks: with "yyyy-MM-dd"
     * the stored Date falls to the start of its day. For "String" the formatted text is stored,
     * and other types store nothing.
     */
    public void setDate(Date date, String format, String valueformat, boolean hadPremise) {
        try {
            String type = "yyyy-MM-dd";
            switch (StringUtil.isEmpty( valueformat ) ? type : valueformat) {
                case "yyyy-MM-dd":
                    type = "yyyy-MM-dd";
                    break;
                case "HH:mm:ss":
                    type = "HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss":
                    type = "yyyy-MM-dd HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss.fff":
                case "yyyy-MM-dd HH:mm:ss.SSS":
                    type = "yyyy-MM-dd HH:mm:ss.SSS";
                    break;
                case "HH:mm:ss.fff":
                case "HH:mm:ss.SSS":
                    type = "HH:mm:ss.SSS";
                    break;
            }
            SimpleDateFormat vdate = new SimpleDateFormat( type, Locale.CHINA );
            String mat = "yyyy-MM-dd";
            switch (StringUtil.isEmpty( format ) ? mat : format) {
                case "yyyy-MM-dd":
                    mat = "yyyy-MM-dd";
                    break;
                case "HH:mm:ss":
                    mat = "HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss":
                    mat = "yyyy-MM-dd HH:mm:ss";
                    break;
                case "yyyy-MM-dd HH:mm:ss.fff":
                case "yyyy-MM-dd HH:mm:ss.SSS":
                    mat = "yyyy-MM-dd HH:mm:ss.SSS";
                    break;
                case "HH:mm:ss.fff":
                case "HH:mm:ss.SSS":
                    mat = "HH:mm:ss.SSS";
                    break;
            }
            SimpleDateFormat tdate = new SimpleDateFormat( mat, Locale.CHINA );
            switch (getDataType()) {
                case "DateTime":
                    setValue( vdate.parse( vdate.format( date ) ), hadPremise );
                    break;
                case "String":
                    setValue( vdate.format( date ), hadPremise );
                    break;
            }
            setText( tdate.format( date ) );
        }
        catch (Exception ex) {
            AppUtil.Toast( getContext(), getTAG() + context.getString( R.string.SetDateFailure ), ex );
        }
    }

    /// <summary>
    /// 设置显示
    /// </summary>
    /// <param name="show"></param>
    public void setVisible(boolean show) {
        // Does nothing when the flag is unchanged. Otherwise it stores the flag and, once a view
        // exists, switches the view between VISIBLE and GONE, so a hidden control takes no room.
        // Before initView only the flag changes, and initViewSet applies it.
        if (visible != show) {
            visible = show;
            if (getView() != null) {
                AppUtil.setUI( context, s -> {
                    if (visible) {
                        getView().setVisibility( View.VISIBLE );
                    }
                    else {
                        getView().setVisibility( View.GONE );
                    }
                } );
            }
        }
    }

    //设置控件列表，并把自身加入其中
    public void setControls(List<Control> controls) {
        // The list is kept, not copied, so every control given it shares one list. Calling this
        // twice with the same list adds this control twice.
        this.controls = controls;
        controls.add(this);
    }

    /**
     * Turns the defValue string into a typed value, checking special words first: the quoted ""
     * gives an empty string, "ToDayTime" the current time, and "null" (trimmed, any case) null.
     * Otherwise dataType parses it, and "DateTime" ignores the text and returns now. Example:
     * "Int" with "5" gives 5, and "Double" with "1.5" gives 1.5; non-numeric text for those types
     * throws. An empty defValue gives null.
     */
    public Object getDefObject() {
        if (StringUtil.isNotEmpty( defValue )) {
            if ("\"\"".equalsIgnoreCase( defValue )) {
                return "";
            }
            if (defValue.equalsIgnoreCase( "ToDayTime" )) {
                return new Date();
            }
            if (defValue.trim().equalsIgnoreCase( "null" )) {
                return null;
            }
            if ("\"\"".equalsIgnoreCase( defValue )) {
                return "";
            }
            switch (getDataType()) {
                case "Int":
                    return Integer.valueOf( defValue );
                case "Boolean":
                    return Boolean.valueOf( defValue );
                case "DateTime":
                    return new Date();
                case "Double":
                    return Double.valueOf( defValue );
                default:
                    return defValue;
            }
        }
        return null;
    }

    /**
     * Position of this control in the shared list, or -1 without a list. indexOf matches through
     * the field-by-field equals below, not by identity.
     */
    public Integer Index() {
        if (controls != null) {
            return controls.indexOf(this);
        }
        return -1;
    }

/**
 * Builds with no starId or mark name; only the ControlSelect search in the key listener uses
 * those.
 */
public void createView(ViewGroup ownerView) {
    createView( ownerView, null, null );
}

/**
 * initView must run before initViewSet, which styles the views initView creates. Failures in
 * either are toasted, not thrown.
 */
public void createView(ViewGroup ownerView, String starId, String stmarkName) {
    try {
        initView( ownerView );
        initViewSet( starId, stmarkName );

    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " CreateView Failure：", ex );
    }
}

/**
 * A sticker control gets one new Button, added to ownerView and used as selectView, buttonView and
 * view. Other controls inflate billcontrolitem_layout and wire its children through the setters.
 * Those setters tag the children with this control, draw the label, attach delListener and, for
 * editable controls, add a TextWatcher.
 */
public void initView(ViewGroup ownerView) {
    try {
        if (sticker) {
            Button button = new Button( context );
            ownerView.addView( button );
            setSelectView( button );
            setButtonView( button );
            setView( button );
        }
        else {
            // Inflated without a parent, then added; addView gives it the parent's default layout
            // params, which initViewSet reads and changes.
            View view = LayoutInflater.from( getContext() ).inflate( R.layout.billcontrolitem_layout, null );
            ownerView.addView( view );
            setIconView( (ImageView) view.findViewById( R.id.billcontrolitem_image ) );
            setLabelView( (TextView) view.findViewById( R.id.billcontrolitem_lable ) );
            setDelView( (ImageView) view.findViewById( R.id.billcontrolitem_del ) );
            setEditLayout( (RelativeLayout) view.findViewById( R.id.billcontrolitem_editview ) );
            setSelectView( view.findViewById( R.id.billcontrolitem_select ) );
            setSelectImageView( (ImageButton) view.findViewById( R.id.billcontrolitem_button ) );
            setSelectTextView( (TextView) view.findViewById( R.id.billcontrolitem_text ) );
            setContentView( (EditText) view.findViewById( R.id.billcontrolitem_content ) );
            setView( view );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " SetView Failure：", ex );
    }

}

/**
 * Applies height, visibility and colours from the item to the view, then styles the label and
 * content field. It installs the key listener on editable fields and sets the select button's icon
 * or text. starId and stmarkName only reach ControlSelect.openMessage. Any exception stops the
 * remaining steps and is toasted.
 */
public void initViewSet(String starId, String stmarkName) {

    try {

        if (view != null) {
            Integer h = getHeigth();
            // Height in dp from heigth, or DEFAULT_STICKER_HEIGHT (33) for stickers and
            // DEFAULT_HEIGHT (48) otherwise, then converted to pixels.
            if (h == null) h = sticker ? DEFAULT_STICKER_HEIGHT : DEFAULT_HEIGHT;
            ViewGroup.LayoutParams lp = (view.getLayoutParams());
            lp.height = DensityUtil.dipToPx( getContext(), h );
            view.setLayoutParams( lp );
            view.setVisibility( isVisible() ? View.VISIBLE : View.GONE );
            // The colour string goes to Color.parseColor, which throws on text it cannot read and
            // ends the method through the catch. A sticker then has its background replaced with a
            // drawable, so any item colour is overridden.
            if (StringUtil.isNotEmpty( getItem().getBackColor() )) {
                view.setBackgroundColor( Color.parseColor( getItem().getBackColor() ) );
            }
            if (sticker) {
                view.setBackground( ContextCompat.getDrawable( context, R.drawable.widget_rect_black_hollow_white ) );
                getButtonView().setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                getButtonView().setIncludeFontPadding( false );

                getButtonView().setCompoundDrawablePadding( DensityUtil.dipToPx( context, 5.0F ) );
                getButtonView().setPadding( DensityUtil.dipToPx( context, 2.0F ), 0, DensityUtil.dipToPx( context, 10.0F ), 0 );
                getButtonView().setSingleLine( true );
                getButtonView().setEllipsize( TextUtils.TruncateAt.END );
            }
        }



        if (StringUtil.isNotEmpty( getIcon() )) {
            Bitmap bitmap = ResUtil.getDrableBitmap( getIcon() );
            if (bitmap != null) {
                iconView.setImageBitmap( bitmap );
                iconView.setVisibility( View.VISIBLE );
            }
            else {
                if(iconView!=null)
                iconView.setVisibility( View.GONE );
            }
        }

        if (labelView != null) {
            // Two widths can apply: the control's labelWidth first, then the item's, which wins
            // when both are set.
            if (getLabelWidth() != null) {
                ViewGroup.LayoutParams lp = (labelView.getLayoutParams());
                lp.width = DensityUtil.dipToPx( context, getLabelWidth() );
                labelView.setLayoutParams( lp );
            }
            // A label size of 0 keeps the layout's size; the same rule holds for the item's text
            // size below.
            if (getItem().getLabelSize() != 0) {
                labelView.setTextSize( getItem().getLabelSize() );
            }
            if (StringUtil.isNotEmpty( getItem().getLabelColor() )) {
                labelView.setTextColor( Color.parseColor( getItem().getLabelColor() ) );
            }
            if (getItem().getLabelWidth() != null) {
                ViewGroup.LayoutParams lp = (labelView.getLayoutParams());
                lp.width = DensityUtil.dipToPx( context, getItem().getLabelWidth() );
                labelView.setLayoutParams( lp );
            }

        }


        if (contentView != null) {
            //根据类型获取
            setInputType();
            if (getItem().getTextSize() != 0) {
                contentView.setTextSize( getItem().getTextSize() );
            }
            if (StringUtil.isNotEmpty( getItem().getTextColor() )) {
                contentView.setTextColor( Color.parseColor( getItem().getTextColor() ) );
            }
            // Repeats the lock from setReadOnly, because the constructor calls setReadOnly before
            // any view exists.
            if (isReadOnly()) {
                contentView.setCursorVisible( false );
                contentView.setInputType( InputType.TYPE_NULL );
                contentView.setClickable( false );
                contentView.setLongClickable( false );
                selectView.setVisibility( View.GONE );
            }
            else {
                // On key up of Enter or AppUtil.ScanEndCode, zero flags move focus to the next
                // control in the shared list. Other flags on a ControlSelect with text toggle the
                // soft keyboard and open its search with that text; on other classes they move
                // focus. Any other key event on a ControlComEdit, including the down half of
                // Enter, clears content. Returning true consumes the key.
                contentView.setOnKeyListener( (v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && (keyCode == AppUtil.ScanEndCode || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (event.getFlags() == 0) {//回车键
                            if (v.getTag() instanceof Control) {
                                ControlUtil.goNextFocus(context, ((Control) v.getTag()).getControls(), (Control) v.getTag());
                                return true;
                            }
                        }
                        else {
                            if (v.getTag() instanceof Control) {
                                Control control = (Control) v.getTag();
                                if (control.getItem().getControlType().equals( "ControlSelect" )) {
                                    if (StringUtil.isNotEmpty( control.getContentView().getText().toString() )) {
                                        showOrHide( context );
                                        ((ControlSelect) (control)).openMessage( context, starId, stmarkName, getControlType(), control.getContentView().getText().toString() );
                                        return true;
                                    }
                                }
                                else {
                                    ControlUtil.goNextFocus(context, control.getControls(), control);
                                    return true;
                                }

                            }
                        }
                    }
                    else if (this instanceof ControlComEdit) {
                        setContent(null);
                    }
                    return false;
                } );

            }
        }

        // The icon name is resolved to a drawable id, which is ignored when it is not positive.
        // Stickers draw the icon at the button's left at its minimum size. Other controls put it
        // in selectImageView and, when a text view exists, hide that text view.
        if (StringUtil.isNotEmpty( getItem().getButtonIcon() )) {
            int res = ResUtil.getDrableId( getItem().getButtonIcon() );
            if (res > 0) {
                if (sticker) {
                    Drawable drawable = ContextCompat.getDrawable( context, res );
                    drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
                    getButtonView().setCompoundDrawables( drawable, null, null, null );
                }
                else {
                    if (selectImageView != null) {
                        selectImageView.setImageDrawable( ContextCompat.getDrawable( context, res ) );

                        if (selectTextView != null) {
                            selectImageView.setVisibility( View.VISIBLE );
                            selectTextView.setVisibility( View.GONE );
                        }
                    }
                }
            }
        }

        // Button text is applied after the icon, so when both are set the text is shown and the
        // icon hidden. buttonColorId is used directly as a colour int.
        if (selectTextView != null && StringUtil.isNotEmpty( getItem().getButtonText() )) {
            selectImageView.setVisibility( View.GONE );
            selectTextView.setVisibility( View.VISIBLE );
            selectTextView.setText( getItem().getButtonText() );
            if (getItem().getButtonColorId() != null) {
                selectTextView.setTextColor( getItem().getButtonColorId().intValue() );
            }
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " InitViewSet Failure：", ex );
    }

}

/**
 * Toggles the soft keyboard, so it opens when hidden and closes when shown.
 */
private static void showOrHide(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(
            Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput( 0,
            InputMethodManager.HIDE_NOT_ALWAYS );
}

/**
 * The base version builds nothing and returns null.
 */
public View createItemView(ViewGroup ownerView) {
    return null;
}


/// <summary>
/// 是否有分控的
/// </summary>
public boolean isHasAllocation() {
    return iHasAllocationStore != null;
}



/**
 * Focusability follows canEdit, but focusable-in-touch-mode is only ever turned on here. Text
 * takes colorBlack when editable and info_label otherwise, and setHint blanks the hint for a
 * non-editable field.
 */
public void setCanEdit(boolean canedit) {
    canEdit = canedit;
    if (contentView != null) {
        getContentView().setFocusable( canEdit );
        if (canEdit) {
            getContentView().setFocusableInTouchMode( true );
        }
        if (canEdit) {
            getContentView().setTextColor( getContext().getResources().getColor( R.color.colorBlack ) );
        }
        else {
            getContentView().setTextColor( getContext().getResources().getColor( R.color.info_label ) );
        }
    }
    setHint();
}

/**
 * Draws the stored label at once, so a label set in the constructor before the view existed
 * appears.
 */
public void setLabelView(TextView labelView) {
    this.labelView = labelView;
    if (StringUtil.isNotEmpty( getLabel() ) && labelView != null) {
        setLabel( getLabel() );
    }
}

/**
 * Tags the field with this control for the key listener and sets the hint. When the control is not
 * read-only at this moment it adds a TextWatcher; a later setReadOnly(false) adds none. The
 * watcher refreshes the delete icon and notifies onControlTextChangeListener on every change.
 * Typed text flows into text and value, as an origin write, only when this control's focused flag
 * is set and it is a ControlEdit. So code writing an unfocused field does not loop back into
 * setValue.
 */
public void setContentView(EditText contentView) {
    this.contentView = contentView;
    contentView.setTag( this );
    setHint();
    if (!isReadOnly()) {
        this.contentView.addTextChangedListener( new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showOrHideDel();
                if (isFocused() && Control.this instanceof ControlEdit) {
                    updateText( s.toString() );
                    setValue( s.toString() );
                }
                if (getOnControlTextChangeListener() != null) {
                    getOnControlTextChangeListener().onTextChange( getContext(), Control.this, s.toString() );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        } );
    }
}

/**
 * Shows the label and a full-width colon; setText appends the value text later.
 */
public void setButtonView(Button buttonView) {
    this.buttonView = buttonView;
    if (StringUtil.isNotEmpty( getLabel() ) && buttonView != null) {
        AppUtil.setUI( context, p -> buttonView.setText( getLabel() + "：" ) );
    }
}

/**
 * Attaches delListener only when the view has no click listener yet, so an existing one is kept.
 */
public void setDelView(ImageView delView) {
    this.delView = delView;
    if (delView != null) {
        delView.setTag( this );
        if (!this.delView.hasOnClickListeners()) {
            this.delView.setOnClickListener( delListener );
        }
    }
}

public void setSelectView(View selectView) {
    this.selectView = selectView;
    selectView.setTag( this );
}

public void setSelectImageView(ImageButton selectImageView) {
    this.selectImageView = selectImageView;
    selectImageView.setTag( this );
}

public void setSelectTextView(TextView selectTextView) {
    this.selectTextView = selectTextView;
    selectTextView.setTag( this );
}

/**
 * Drops value, content and dataSource directly, so no listener or cascade runs. It then blanks
 * text through setText, whose conversion of "" applies.
 */
public void clear() {
    value = null;
    content = null;
    dataSource = null;
    setText( "" );
}

/// <summary>
/// 获取数据内容
/// </summary>
/// <returns></returns>
public Map<String, Object> getDataMap() {
    // A Map content is returned as it is, and a SelectItem yields its own data map. Lists, null
    // and other types give null.
    if (content instanceof Map) {
        return (Map<String, Object>) content;
    }
    else if (content instanceof SelectItem) {
        return ((SelectItem) content).getDataMap();
    }
    return null;
}

/**
 * Tries column as given, then StringUtil.underlineToCamel(column, "_"). A missing key, an empty
 * record or no record gives null.
 */
public Object getData(String column) {
    Map<String, Object> map = getDataMap();
    if (map != null && map.size() > 0) {
        if (map.containsKey( column )) {
            return map.get( column );
        }
        else if (map.containsKey( StringUtil.underlineToCamel( column, "_" ) )) {
            return map.get( StringUtil.underlineToCamel( column, "_" ) );
        }
    }
    return null;
}

/// <summary>
/// 获取内容的字段值
/// </summary>
/// <param name="column"></param>
/// <returns></returns>
public String getString(String column) {
    // A missing value gives "" rather than null.
    Object obj = getData( column );
    if (obj == null) {
        return "";
    }
    else {
        return obj.toString();
    }

}

/**
 * A missing or empty value gives 0.0; other text must parse as a double.
 */
public Double getDouble(String column) {
    Object obj = getData( column );
    if (obj == null) return 0.0;

    return StringUtil.isNotEmpty( obj.toString( ) ) ? Double.valueOf(obj.toString( ) ) : 0.0;
}

/**
 * Goes through getDouble and truncates toward zero: "2.9" gives 2 and "-2.9" gives -2.
 */
public Integer getInt(String column) {
    return getDouble( column ).intValue();
}

/**
 * The hint is blank in glance mode, when not editable or when showHint is off. Otherwise the
 * item's emptyText wins. Failing that, the prefix depends on the class simple name: "请输入" for
 * ControlEdit, ControlImageEdit and ControlMemoImages, "暂无" for ControlText, "请选择" for the rest,
 * each joined to the label with spaces removed. ControlList gets a blank hint. Example: a
 * ControlEdit labelled "Unit Price" gets "请输入UnitPrice".
 */
public void setHint() {
    try {
        String v = "";
        //仅供显示、不可编辑或不显示提示时清空提示
        if (glanceMode || canEdit == false || showHint == false) {
            setHint( "" );
        }
        else {
            String caption = getLabel().replace( " ", "" );
            switch (this.getClass().getSimpleName()) {
                case "ControlMemoImages":
                case "ControlImageEdit":
                case "ControlEdit":
                    v = "请输入" + caption;
                    break;
                case "ControlList":
                    break;
                case "ControlText":
                    v = "暂无" + caption;
                    break;
                default: {
                    v = "请选择" + caption;
                }
            }
            if (StringUtil.isNotEmpty( getItem().getEmptyText() )) {
                setHint( getItem().getEmptyText() );
            }
            else {
                setHint( v );
            }
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( context, getTAG() + " SetHint Failure:", ex );
    }
}

/**
 * Does nothing without contentView.
 */
public void setHint(String string) {
    if (getContentView() != null) {
        AppUtil.setUI( context, p -> contentView.setHint( string ) );
    }
}

/**
 * Recomputed from contentView and the current text; without contentView the old longHintText is
 * kept.
 */
public void setLongHintText() {
    try {
        if (contentView != null) {
            setLongHintText( StringUtil.Ellipsis( contentView, getText() ) );
        }

    }
    catch (Exception ex) {
        AppUtil.Toast( context, getTAG() + " SetLongHintText Failure:", ex );
    }
}


/**
 * 默认值：给的是一条记录(Map)时取其值列（没有值列取本控件列）的值，否则取其文本
 */
public void setDefValue(Object defValue) {
    // The only defValue setter, so the constructor's BillItem default passes through here. A map
    // lacking the chosen column stores null.
    if (defValue instanceof Map) {
        Object obj = StringUtil.getData( (Map) defValue, StringUtil.isEmpty( getValueColumn() ) ? getColumn() : getValueColumn() );
        this.defValue = obj == null ? null : obj.toString();
    } else {
        this.defValue = defValue == null ? null : defValue.toString();
    }
}

/**
 * 在输入框上显示错误提示，null 清除
 */
public void setError(String error) {
    if (contentView != null) {
        contentView.setError( error );
    }
}

/**
 * Writes obj as an origin value, then its string form as the text, which setText converts; null
 * gives blank text.
 */
public void set(Object obj) {
    try {
        setValue( obj );
        setText( obj == null ? "" : obj.toString(), true );
    }
    catch (Exception ex) {
        AppUtil.Toast( context, getTAG() + context.getString( R.string.SetFailure ), ex );
    }
}


/**
 * Fills the control from a record by the item's typeId. Type 1 ignores the record and applies
 * getDefObject. Type 2 reads sourceColumn, or columnName when the record has that key, and uses
 * the default when the read value is null; it then takes text from columnText or derives it. Other
 * types change nothing, except that a ControlGoodText takes its text from columnText for every
 * type. A null record is ignored.
 */
public void setContent(Map item, boolean update) {
    if (item != null) {
        try {

            switch (getItem().getTypeId()) {
                case 1: {
                    setValue( getDefObject() );
                    setText( update );
                    break;
                }
                case 2: {
                    Object perid = null;
                    if (StringUtil.isNotEmpty( getSourceColumn() )) {
                        perid = StringUtil.getData( item, getSourceColumn() );
                        if (perid == null) {
                            perid = getDefObject();
                        }
                    }
                    else if (item.containsKey( getColumnName() )) {
                        perid = StringUtil.getData( item, getColumnName() );
                        if (perid == null) {
                            perid = getDefObject();
                        }

                    }

                    // With no sourceColumn and no columnName key, perid stays null and the value
                    // is cleared.
                    setValue( perid );

                    // A null text keeps the current text. With no columnText set, the text is
                    // derived from the new value instead.
                    if (StringUtil.isNotEmpty( getColumnText() )) {
                        String text = StringUtil.getDataStr( item, getColumnText() );
                        if (text != null) {
                            setText( text );
                        }
                    }
                    else {
                        setText( update );
                    }
                    break;
                }
            }
            if (this instanceof ControlGoodText) {
                if (StringUtil.isNotEmpty( getColumnText() )) {
                    String text = StringUtil.getDataStr( item, getColumnText() );
                    if (text != null) {
                        setText( text );
                    }
                }
            }
        }

        catch (Exception ex) {
            AppUtil.Toast( getContext(), getTAG() + " SetContent Map-Update Failure:", ex );
        }

    }
}

/**
 * Stores the map as content first. When valueColumn is set and equals textColumn, that one column
 * gives both value and text; a missing entry falls back to defValue or clears the control, which
 * also drops content. Otherwise value and text come from their own columns, and a missing one
 * leaves that part as it was. onSelectDataListener is told of every call, a null map included.
 */
public void set(Map map, boolean update) {
    try {
        content= map;
        if (map != null) {
            if (StringUtil.isNotEmpty( getValueColumn() ) && getValueColumn().equals( getTextColumn() )) {
                String column = getValueColumn();
                Object obj = StringUtil.getData( map, StringUtil.isEmpty( column ) ? getColumn() : column );
                if (obj != null) {
                    setValue( obj );
                    // setText(String) updates the view whatever the update flag says.
                    setText( obj.toString() );
                }
                else {
                    if (getDefValue() != null) {
                        setValue( getDefObject() );
                        setText();
                    }
                    else {
                        clear();
                    }

                }
            }
            else {
                String text = StringUtil.getDataStr( map, getTextColumn() );
                Object obj = StringUtil.getData( map, getValueColumn() );
                if (obj != null) {
                    setValue( obj );
                }
                if (text != null)
                    setText( text, update );
            }
        }
        if (hasSelectDataListener()) {
            getOnSelectDataListener().onSelectData( this, map, null );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " Set Map-Updata Failure:", ex );
    }
}

/**
 * Same steps as the Map overload; Java picks this overload for LinkedTreeMap arguments, such as
 * rows parsed from JSON.
 */
public void set(LinkedTreeMap map, boolean update) {
    try {
        content=map;
        if (map != null) {
            if (StringUtil.isNotEmpty( getValueColumn() ) && getValueColumn().equals( getTextColumn() )) {
                String column = getValueColumn();
                Object obj = StringUtil.getData( map, StringUtil.isEmpty( column ) ? getColumn() : column );
                if (obj != null) {
                    setValue( obj );
                    setText( obj.toString() );
                }
                else {
                    if (getDefValue() != null) {
                        setValue( getDefObject() );
                        setText();
                    }
                    else {
                        clear();
                    }

                }
            }
            else {
                String text = StringUtil.getDataStr( map, getTextColumn() );
                Object obj = StringUtil.getData( map, getValueColumn() );
                if (obj != null) {
                    setValue( obj );
                }
                if (text != null)
                    setText( text, update );
            }
        }

        if (hasSelectDataListener()) {
            getOnSelectDataListener().onSelectData( this, map, null );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " Set LinkedTreeMap-Updata Failure:", ex );
    }
}

/**
 * Origin selection: listeners and cascade run.
 */
public void set(SelectItem item, boolean update) {
    set( item, update, true );
}

/**
 * Stores the item as content, its name as value and its text as the displayed text; a null item
 * clears both. Without isOrigin the value goes through updateValue and the select listener is not
 * told.
 */
public void set(SelectItem item, boolean update, boolean isOrigin) {
    try {
        content = item;
        if (item != null) {
            setValue( item.getName(), true, isOrigin );
            setText( item.getText(), update );
        }
        else {
            setValue( null, true, isOrigin );
            setText( "", update );
        }
        if (isOrigin && hasSelectDataListener()) {
            getOnSelectDataListener().onSelectData( this, item == null ? null : item.getContent(), null );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " Set SelectItem-Updata Failure:", ex );
    }
}

/**
 * Updates the view.
 */
public void set(List<SelectItem> list) {
    set( list, true );
}

/**
 * Joins the names into the value and the texts into the text with commas, collecting each item's
 * content for the listener. Example: items named "3" and "7" with texts "A" and "B" give value
 * "3,7" and text "A,B". The join needs this control's BillItem; without it, or with an empty list,
 * value becomes null and text blank. The listener gets null as the single selection plus the
 * content list.
 */
public void set(List<SelectItem> list, boolean update) {
    try {
        content=list;
        List map=new ArrayList<>();
        if (item != null && list.size() > 0) {
            StringBuffer s = new StringBuffer();
            StringBuffer t = new StringBuffer();
            for (SelectItem m : list) {
                // A comma is added only once a buffer has text, so an empty name adds no
                // separator. Names "" and "5" give value "5", while texts "A" and "B" still give
                // "A,B".
                if (!s.toString().equals( "" )) {
                    s.append( "," );
                }
                if (!t.toString().equals( "" )) {
                    t.append( "," );
                }
                s.append( m.getName() );
                t.append( m.getText() );
                map.add(m.getContent());
            }
            setValue( s.toString() );
            setText( t.toString(), update );
        }
        else {
            setValue( null );
            setText( "", update );
        }
        if (hasSelectDataListener()) {
            getOnSelectDataListener().onSelectData( Control.this, null, map );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " Set SelectItem-Updata Failure:", ex );
    }
}


/**
 * Sets the focused flag first, so the TextWatcher and showOrHideDel treat the field as focused. It
 * then requests focus and selects all text through AppUtil.setUI.
 */
public void Focus() {
    setFocused( true );
    if (contentView != null) {
        AppUtil.setUI( getContext(), () -> {
            try {

                contentView.requestFocus();
                contentView.selectAll();
            }
            catch (Exception ex) {
                AppUtil.Toast( getContext(), getTAG() + " Focus Failure:", ex );
            }
        } );
    }
}

/**
 * Clears the flag and calls clearFocus directly, not through AppUtil.setUI, so the caller must be
 * on the UI thread.
 */
public void LostFocus() {
    try {
        setFocused( false );
        if (contentView != null) {
            contentView.clearFocus();
        }

    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " Focus Failure:", ex );
    }
}


/**
 * The icon shows only when the field has text, the control's focused flag is set and the control
 * is not read-only.
 */
public void showOrHideDel() {
    try {
        if (delView != null) {
            showOrHideDel( contentView != null && StringUtil.isNotEmpty( contentView.getText().toString() ) && isFocused() && !isReadOnly() );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " ShowOrHideDel Failrue:", ex );
    }
}

public void showOrHideDel(boolean show) {
    try {
        if (delView != null && show) {
            delView.setVisibility( View.VISIBLE );
        }
        else if (delView != null) {
            delView.setVisibility( View.GONE );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " ShowOrHideDel Failrue:", ex );
    }
}

/**
 * Clears the value as an origin write, so listeners and cascade run. It then clears the text and
 * the field itself, hides the icon and finally calls onClickDelectListener. Nothing happens
 * without contentView.
 */
private View.OnClickListener delListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (contentView != null) {
            setValue( null );
            setText( "" );
            contentView.setText( "" );
            delView.setVisibility( View.GONE );
            if(hasOnClickDelectListener())
                getOnClickDelectListener().onclick();
        }
    }
};

/**
 * Keeps the focused flag, the field and text in step. On focus, a read-only field hides the soft
 * keyboard when the input method is active, and a non-empty editable field is reset to the full
 * text and selected. On blur, an editable field commits by item control type, and the field then
 * shows longHintText if that differs from text.
 */
public void controlFocusChange(Context context, View v, boolean hasFocus) {
    try {
        setFocused( hasFocus );

        if (v instanceof EditText) {
            EditText et = ((EditText) v);
            if (hasFocus) {
                if (isReadOnly()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
                    if (imm.isActive( )) {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow( et.getWindowToken( ), InputMethodManager.HIDE_NOT_ALWAYS );
                    }
                }
                // An empty field is left as it is on focus, even when text is not empty.
                if (et.getText( ).length( ) > 0) {
                    if (!isReadOnly()) {
                        String text = et.getText( ).toString( );
                        if (!getText( ).equals( text )) {
                            et.setText( getText( ) );
                        }
                        et.setSelectAllOnFocus( true );
                        et.setCursorVisible( true );
                        et.setSelection( 0, getText( ).length( ) );
                    }
                }
            }
            else {

                String text = et.getText( ).toString( );
                if (!isReadOnly()) {
                    // ControlCom and ControlSelect keep their stored text, since setText with
                    // unchanged text does nothing. ControlImageEdit keeps the typed text as text
                    // only. Other types store it as text and value without listeners or cascade.
                    switch (getItem().getControlType()) {
                        case "ControlCom":
                        case "ControlSelect": {
                            if (!text.equals( getText( ) )) {
                                setText( getText( ) );
                            }
                            break;
                        }
                        case "ControlImageEdit":
                            updateText( text );
                            break;
                        default: {
                            if (!getText( ).equals( text )) {
                                updateText( text );
                                updateValue( text );
                            }
                        }
                    }
                }

                // Compares text with longHintText, not with what the field shows, so when the two
                // are equal the field keeps what it shows.
                if (getContentView() != null && !getText().equals( getLongHintText() )) {
                    getContentView().setText( getLongHintText() );
                }
            }
            showOrHideDel( );
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " ControlFocusChange Failrue:", ex );
    }
}

/**
 * No preferred record and no bill store control.
 */
public void getComboMap(BaseResultEntity results, boolean setOne, boolean scan) {
    getComboMap(results,setOne,scan,null,null);
}

/**
 * Turns a server result into the option list and a selection. content may be a JSON string or a
 * parsed list; the filter listener may narrow it, and an empty result changes nothing. Marks other
 * than "仓库" and "调拨仓库" get the list and its first option. For those two marks the wanted option
 * comes from billStore's value, then selectGood's entry under this control's name, then a
 * configured store. The first option is used when the wanted one is missing, and selections pass
 * update as !scan.
 */
public void getComboMap(BaseResultEntity results, boolean setOne, boolean scan,Map selectGood,Control billStore) {

    try {
        List<SelectItem> binds = AppUtil.ConvertToItem( results.getContent() instanceof String ? JsonUtil.toObject( results.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
        } ) : ((List<LinkedTreeMap>) results.getContent()), getValueColumn(), getTextColumn() );
        if (hadControlDataFilterListener()) {
            binds = getControlDataFilterListener().onDataFilter( getContext(), this, selectGood, binds );
        }
        if (binds == null || binds.size() == 0) {
            return;
        }
        String param = "";
        String store = null;
        // param is the SysDefault value for this control's markId when that default has a value
        // and webApi is set; it feeds store below.
        SysDefault goodAllocationRule = CacheUtil.getSysDefault( 1, getMarkId(), null );
        if (goodAllocationRule != null && StringUtil.isNotEmpty( goodAllocationRule.getValue() ) && StringUtil.isNotEmpty( getWebApi() )) {
            param = goodAllocationRule.getValue();
        }
        if (getMark().equals( "仓库" ) || getMark().equals( "调拨仓库" )) {
            if (getMark().equals( "仓库" )) {
                // For "仓库", store is set only when an allocation-store object exists and reports
                // none. It takes param when set; otherwise the SysDefault looked up with 1 and 5L,
                // when that has a value and webApi is set; otherwise the empty param.
                if (isHasAllocation()&&iHasAllocationStore.hasAllocationStore()==false) {
                    if (StringUtil.isEmpty( param )) {
                        SysDefault defaultStore = CacheUtil.getSysDefault( 1, 5L, null );
                        if (defaultStore != null && StringUtil.isNotEmpty( defaultStore.getValue() ) && StringUtil.isNotEmpty( getWebApi() )) {
                            store = defaultStore.getValue();
                        }
                        else {
                            store = param;
                        }
                    }
                    else {
                        store = param;
                    }
                }
            }
            else if (getMark().equals( "调拨仓库" ) && StringUtil.isEmpty( param )) {
                SysDefault defaultStore = CacheUtil.getSysDefault( 1, 5L, null );
                if (defaultStore != null && StringUtil.isNotEmpty( defaultStore.getValue() ) && StringUtil.isNotEmpty( getWebApi() )) {
                    store = defaultStore.getValue();
                }
                else {
                    store = param;
                }
            }
            else {
                // Reached for "调拨仓库" when param is set.
                store = param;
            }
            // A bill store control with a value wins over every other hint; its value is compared
            // with option names as a string.
            if (billStore!=null&&billStore.getValue()!=null){
                boolean hasgoodstore = false;
                for (SelectItem bCombo : binds) {
                    if (bCombo.getName().equals( billStore.getValue().toString() )){
                        set( bCombo, !scan );
                        setDataSource( binds );
                        hasgoodstore = true;
                        break;
                    }
                }
                if (hasgoodstore == false) {
                    set( binds.get( 0 ), !scan );
                    setDataSource( binds );
                }
                return;
            }
            // Next comes selectGood's entry under this control's name, compared with equals
            // against the raw entry, so it matches only when it has the same type as the option
            // name.
            if (StringUtil.containColumn(selectGood,getName())){
                boolean hascustomerstore = false;
                for (SelectItem bCombo : binds) {
                    if (bCombo.getName().equals( StringUtil.getData( selectGood, getName() ) )) {
                        set( bCombo, !scan );
                        setDataSource( binds );
                        hascustomerstore = true;
                        break;
                    }
                }
                if (hascustomerstore == false) {
                    set( binds.get( 0 ), !scan );
                    setDataSource( binds );
                }
                return;
            }
            // store is tried last; an empty store leaves the choice to the rule below.
            if (StringUtil.isNotEmpty( store )) {
                boolean hasrepo = false;
                for (SelectItem bCombo : binds) {
                    if (bCombo.getName().equals( store )) {
                        set( bCombo, !scan );
                        setDataSource( binds );
                        hasrepo = true;
                        break;
                    }
                }
                if (hasrepo == false) {
                    set( binds.get( 0 ), !scan );
                    setDataSource( binds );
                }
                return;
            }

            setDataSource( binds );
            // With no hint the list is set, but an option is auto-selected only when the list has
            // one option or setOne asks for it.
            if (binds.size() == 1 || setOne) {
                set( binds.get( 0 ), !scan );
            }
        }
        else {
            setDataSource( binds );
            if (binds.size() > 0) {
                set( binds.get( 0 ), !scan );
            }
        }

    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " GetComboMap Failure:", ex );
    }


}




/**
 * Parses the result as getComboMap does, filters it with no preferred record and lets setDefalut
 * choose.
 */
public void setDefalutSubject(BaseResultEntity results) {
    try {
        List<SelectItem> binds = AppUtil.ConvertToItem( results.getContent() instanceof String ? JsonUtil.toObject( results.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
        } ) : ((List<LinkedTreeMap>) results.getContent()), getValueColumn(), getTextColumn() );
        if (hadControlDataFilterListener()) {
            binds = getControlDataFilterListener().onDataFilter( getContext(), this, null, binds );
        }
        setDefalut( binds );
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " SetDefalut Failure:", ex );
    }

}

/**
 * Same as setDefalutSubject, for rows already held as maps.
 */
public void setDefalutMap(List<Map> results) {
    try {
        List<SelectItem> binds = AppUtil.ConvertToItem( results, getValueColumn(), getTextColumn() );
        if (hadControlDataFilterListener()) {
            binds = getControlDataFilterListener().onDataFilter( getContext(), this, null, binds );
        }
        setDefalut( binds );
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " SetDefalutMap Failure:", ex );
    }

}

/**
 * Chooses a default option by name. A SysDefault for markId comes first when webApi is set; a
 * "业务员" control then uses the current user's empId; then defValue, where "null" means none and the
 * quoted "" means empty. If nothing matches, a required control takes the first option and any
 * other is left unchanged. An empty list changes nothing.
 */
public void setDefalut(List<SelectItem> subinfo) {
    try {
        if (subinfo.size() > 0) {
            SelectItem select = null;
            String std = "";
            SysDefault goodAllocationRule = CacheUtil.getSysDefault( 1, getMarkId(), null );
            if (goodAllocationRule != null && StringUtil.isNotEmpty( goodAllocationRule.getValue() ) && StringUtil.isNotEmpty( getWebApi() )) {
                std = goodAllocationRule.getValue();
            }
            if (getMark().equals( "业务员" )) {
                if (StringUtil.isEmpty( std )) {
                    std = CacheUtil.getCurrentErpUser().getEmpId();
                }
            }
            if (StringUtil.isEmpty( std ) && getDefValue() != null) {
                std = getDefValue();
                if (std.equalsIgnoreCase( "null" )) {
                    std = null;
                }
                else if (std.equalsIgnoreCase( "\"\"" )) {
                    std = "";
                }
            }
            if (StringUtil.isNotEmpty( std )) {
                //查找默认的
                for (SelectItem node : subinfo) {
                    if (node.getName().equals( std )) {
                        select = node;
                        break;
                    }
                }
            }
            //没有找到默认的且不允许为空时，取第一个
            if (select == null && isNotNull ) {
                select = subinfo.get( 0 );
            }

            //绑定选择
            if (select != null) {
                // The option is applied with set(select, true). ControlComEdit, ControlCom and
                // ControlSelect then get selectData with its data map, and ControlComMult first
                // marks it checked and sets it as a one-item list. The class is matched by exact
                // simple name, so subclasses take the default branch.
                switch (this.getClass().getSimpleName()) {
                    case "ControlComEdit": {

                        set( select, true );
                        ((ControlComEdit) this).selectData( select.getDataMap() );
                        break;
                    }
                    case "ControlCom": {
                        set( select, true );
                        ((ControlCom) this).selectData( select.getDataMap() );
                        break;
                    }
                    case "ControlSelect": {
                        set( select, true );
                        ((ControlSelect) this).selectData( select.getDataMap() );
                        break;
                    }
                    case "ControlComMult":{
                        List<SelectItem> list=new ArrayList<>();
                        list.add(select);
                        select.setChecked( true );
                        set(list, true);
                        ((ControlComMult)this).selectData( select.getDataMap() );
                        break;
                    }
                    default: {
                        set( select, true );

                    }
                }
            }
        }
    }
    catch (Exception ex) {
        AppUtil.Toast( getContext(), getTAG() + " SetDefalut Failure:", ex );
    }

}

/**
 * Caches the actual Map key that StringUtil.getMapKey finds for a requested key, so the search
 * runs once per key. An empty or null result is cached as well, and later lookups of that key then
 * do nothing.
 */
@Getter
private Map<String, String> keyMap = new HashMap<>();
/**
 * Caches the Field found for a key on content's class, already made accessible. Keys with no field
 * are not cached and are searched again on the next call.
 */
@Getter
private Map<String, Field> fieldMap = new HashMap<>();

/**
 * Finds only fields declared on content's own class, not inherited ones; a missing field gives
 * null.
 */
private Field findDeclaredField(String name) {
    try {
        return getContent().getClass().getDeclaredField( name );
    }
    catch (NoSuchFieldException e) {
        return null;
    }
}

/**
 * Uses this control's dataType and textFormat.
 */
public String getFieldText(String key) {
    return getFieldText( key, getDataType() );
}

public String getFieldText(String key, String type) {
    return getFieldText( key, type, getTextFormat() );
}

/**
 * 获取内容字段的显示文本
 *
 * @param key
 * @param type
 * @param format
 * @return
 */
public String getFieldText(String key, String type, String format) {
    // For Map content, the value under the resolved key is converted by getObjectText with type
    // and format. For other objects, the field named key or StringUtil.underlineToField(key, "_")
    // is read by reflection; type is ignored there, and format applies only to a Double with
    // DecimalFormat or a Date with DateUtil. Example: a Double field 3.456 with format "0.00"
    // gives "3.46". No content, key, field or value gives "".
    if (getContent() != null) {
        String k;
        if (getContent() instanceof Map) {
            Map map = (Map) getContent();
            if (!keyMap.containsKey( key )) {
                k = StringUtil.getMapKey( map, key );
                keyMap.put( key, k );
            }
            k = keyMap.get( key );
            if (StringUtil.isNotEmpty( k )) {
                return getObjectText( map.get( k ), type, format );
            }
        }
        else {
            if (!fieldMap.containsKey( key )) {
                try {
                    Field f = findDeclaredField( key );
                    if (f == null) {
                        String filed = StringUtil.underlineToField( key, "_" );
                        // getDeclaredField throws when the converted name is missing as well, and
                        // the catch leaves the key uncached.
                        f = getContent().getClass().getDeclaredField( filed );
                    }
                    if (f != null) {
                        f.setAccessible( true );
                        fieldMap.put( key, f );
                    }
                }
                catch (NoSuchFieldException e) {
                }
            }
            try {
                Field f = fieldMap.get( key );
                if (f != null) {
                    Object obj = f.get( getContent() );
                    if (obj != null) {
                        if (StringUtil.isNotEmpty( format )) {
                            if (obj instanceof Double) {
                                return new DecimalFormat( format ).format( obj );
                            }
                            else if (obj instanceof Date) {
                                return DateUtil.dateFormat( (Date) obj, format );
                            }
                        }
                        return obj.toString();
                    }
                }
            }
            catch (IllegalAccessException e) {
            }

        }
    }
    return "";
}

/**
 * 修改内容字段值
 *
 * @param key
 * @param val
 */
public void changeFieldData(String key, Object val) {
    // Writes val through the same key resolution as getFieldText. A Map only has existing keys
    // overwritten, never new ones added, and unknown keys or fields are ignored.
    if (getContent() != null) {
        String k;
        if (getContent() instanceof Map) {

            Map<String, Object> map = (Map<String, Object>) getContent();
            if (!keyMap.containsKey( key )) {
                k = StringUtil.getMapKey( map, key );
                keyMap.put( key, k );
            }
            k = keyMap.get( key );
            if (StringUtil.isNotEmpty( k )) {
                map.put( k, val );
            }


        }
        else {

            if (!fieldMap.containsKey( key )) {
                try {
                    Field f = findDeclaredField( key );
                    if (f == null) {
                        String filed = StringUtil.underlineToField( key, "_" );
                        f = getContent().getClass().getDeclaredField( filed );
                    }
                    if (f != null) {
                        f.setAccessible( true );
                        fieldMap.put( key, f );
                    }
                }
                catch (NoSuchFieldException e) {
                }
            }
            try {
                Field f = fieldMap.get( key );
                if (f != null) {
                    f.set( getContent(), val );
                }
            }
            catch (IllegalAccessException ex) {

            }
        }
    }
}


/**
 * 按数据类型转换值
 *
 * @param val
 * @param type
 * @return
 */
public Object getObject(Object val, String type) {
    // Converts val to the Java type named by type. A non-empty String returns unchanged before the
    // switch, so only other objects and "" are converted. Examples: Integer 1 as "Boolean" gives
    // true, "" as "Int" gives 0, Integer 7 as "Double" gives 7.0, and a Long as "DateTime" gives
    // the Date at that many milliseconds. "Image", "Byte[]" and unlisted types return val as it
    // is; null returns null.
    if (val != null) {
        if (val instanceof String && ((String) val).length( ) > 0) {
            return val;
        }
        switch (type) {
            case "Boolean": {
                if (val instanceof Boolean) {
                    return val;
                }
                else {
                    // Only "1" and "true", in any case, give true; anything else gives false.
                    String byteString = val.toString( ).toLowerCase( );
                    switch (byteString) {
                        case "1":
                        case "true":
                            return true;
                    }
                    return false;
                }
            }
            case "Double":
                val = val.toString( ).length( ) > 0 ? Double.parseDouble( val.toString( ) ) : 0.0;
                break;
            case "GUID": {
                if (val instanceof UUID || val.toString( ).length( ) == 0) {
                    return val;
                }
                else {
                    // A value that is neither a UUID nor empty must hold a valid UUID string.
                    return UUID.fromString( val.toString( ) );
                }
            }
            case "Image":
            case "Byte[]":
                break;
            case "Int":
                return val.toString( ).length( ) > 0 ? Integer.parseInt( val.toString( ) ) : 0;
            case "Long":
                return val.toString( ).length( ) > 0 ? Long.parseLong( val.toString( ) ) : (long) 0;
            case "DateTime": {
                if (val instanceof Date) {
                    return val;
                }
                else if (val instanceof Long) {//毫秒
                    // Only a Long is read as milliseconds; an Integer goes to DateUtil.getDate as
                    // text.
                    return new Date( Long.parseLong( val.toString( ) ) );
                }
                else {
                    return DateUtil.getDate( val.toString( ) );
                }
            }
            case "String":
                return val.toString( );
        }
    }
    return val;
}

/**
 * Uses this control's dataType and textFormat.
 */
public String getObjectText(Object val) {
    return getObjectText( val, getDataType() );
}

public String getObjectText(Object val, String type) {
    return getObjectText( val, type, getTextFormat() );
}

/**
 * 获取数据显示
 *
 * @param val
 * @param type
 * @return
 */
public String getObjectText(Object val, String type, String format) {
    // Converts with getObject. When a format is set it formats a Double with DecimalFormat or a
    // Date with DateUtil, and otherwise uses toString; null gives "". A non-empty String skips
    // conversion, so the format has no effect on it: "3.456" with "0.00" stays "3.456".
    val = getObject( val, type );
    if (val != null) {
        if (StringUtil.isNotEmpty( format )) {
            if (val instanceof Double) {
                return new DecimalFormat( format ).format( val );
            }
            else if (val instanceof Date) {
                return DateUtil.dateFormat( (Date) val, format );
            }
        }
        return val.toString( );
    }

    return "";
}


/**
 * Replaces columns with BillGoodSubItems built from the given items, creating the list on first
 * use.
 */
public void setSupColumns(List<SupListViewItemBase> supColumns) {
    if(columns ==null){
        columns =new ArrayList<>();
    }
    columns.clear();
    for ( SupListViewItemBase column:supColumns ) {

        columns.add(new BillGoodSubItem(column));
    }
}

/**
 * null reads as "", so comparisons such as valueColumn equals textColumn in set(Map), and the
 * column lookups, need no null check.
 */
public String getTextColumn() {
    return textColumn == null ? "" : textColumn;
}

public String getValueColumn() {
    return valueColumn == null ? "" : valueColumn;
}

/**
 * Keeps the listener only when the item is premise, so the item must be set first; on other items
 * the call is ignored.
 */
public void setOnPremiseListenter(OnPremiseListenter onPremiseListenter) {
    if (this.getItem().isPremise( )) {
        this.onPremiseListenter = onPremiseListenter;
    }

}

/**
 * Called by an origin setValue with hadPremise set, on a premise control.
 */
public interface OnPremiseListenter {
    public void onPremise(Control control);
}

public interface ControlListListener {
    public void onListener(Object dataSource);
}

/**
 * select is the map or item content for single selections and null for set(List). list holds the
 * contents for set(List) and is null otherwise.
 */
public interface OnSelectDataListener<T> {
    void onSelectData(Control control, T select, List<T> list);
}

/**
 * Called after the new value is stored.
 */
public interface OnValueChangeCodeListener {
    public void ChangeControl(Control control);
}

/**
 * oldvalue is still the stored value while this runs.
 */
public interface OnValueChangeListener {
    public void onValueChange(Control control, Object oldvalue, Object newValue);
}

/**
 * Returns the list to use; null or an empty list makes getComboMap stop before any change.
 */
public interface ControlDataFilterListener {
    public List<SelectItem> onDataFilter(Context context, Control control, Map map, List<SelectItem> list);
}

public interface OnTreeDataListener {
    public BillParameter onTreeData(Control control, SelectItem selected);
}

/**
 * Receives the sibling whose checkSourceId names the changed control.
 */
public interface OnCheckListener {
    public void onCheck(Control control);
}

public interface OnFunListener {
    public void onFun(Control control);
}

/**
 * Receives the sibling whose controlCalculateId names the changed control.
 */
public interface OnCalculatorListener {
    public void onCalculator(Control control);
}

public interface OnControlTextChangeListener {
    public void onTextChange(Context context, Control control, String text);
}

/**
 * 是否贴纸类型
 */
@Getter
@Setter
private boolean sticker;

/**
 * Only this constructor runs init. The BillItem constructors do not, so they neither bump ID nor
 * get a generated name.
 */
public Control() { init(); }

private void init()
{
    // ID is shared by all controls, so generated names differ across instances. With no earlier
    // constructions, the third plain Control built this way is named
    // "com.zalvodex.app.controls.Control.Control3"; subclasses use their own class name with the
    // same counter.
    ID++;
    name = getClass().getName()+ID;
}

/**
 * Default sizes in dp; initViewSet uses the two heights when heigth is unset.
 */
public static final int DEFAULT_HEIGHT=48;
public static final int DEFAULT_WIDTH=65;
public static final int DEFAULT_STICKER_HEIGHT=33;
protected static int ID;
/**
 * Prefix for toast messages; a null TAG prints as "null" when concatenated.
 */
@Setter
@Getter
private String TAG;

/**
 * Minimal setup: only context, item and funType are set, so label, columns and flags keep their
 * defaults and name stays null.
 */
public Control(final Context context, final BillItem billItem, final int funType) {
    setContext(context);
    setItem(billItem);
    setFunType(funType);
}

/**
 * Registers itself with the item, then copies layout, binding, formatting and permission settings
 * from it. No views exist yet, so setters that touch views, such as setLabel, setVisible and
 * setReadOnly, only store values. setLabelView and initViewSet apply them later.
 */
public Control(final Context context, final BillItem billItem,boolean master) {
    billItem.setControl(this);
    BillItem targetControl = billItem;
    setHeigth(targetControl.getHeigth());
    setWidth(targetControl.getWidth());
    setContext(context);
    setControlId(targetControl.getId());
    setName(targetControl.getName());
    setIcon(targetControl.getIcon());
    setLabel(targetControl.getText());
    setLabelWidth(targetControl.getLabelWidth());
    setLabelSize(targetControl.getLabelSize());
    setItem(targetControl);
    setVisible(targetControl.isVisible());
    setDetailedId(targetControl.getDetailedId());
    setAddInfoId(targetControl.getAddInfoId());
    setColumnsJson( targetControl.getColumns() );
    setControlType( targetControl.getControlTypeId() );
    // The columns JSON is read first as a SupListViewItem; when that has no sub-items it is read
    // again as a BillGoodSubItem list. A parse failure is toasted, and columns keep their previous
    // value.
    if (StringUtil.isNotEmpty( targetControl.getColumns() )) {
        try {
            SupListViewItem supListViewItem = JsonUtil.toObject( targetControl.getColumns(), SupListViewItem.class );
            if (supListViewItem != null && supListViewItem.getSubItems() != null) {
                setSupColumns( supListViewItem.getSubItems() );
            }
            else {
                setColumns( (List) JsonUtil.toObject( columnsJson, new TypeToken<List<BillGoodSubItem>>() {
                }.getType() ) );
            }
        }
        catch (Exception ex) {
            AppUtil.Toast( getContext(), TAG, " 设置控件:" + getLabel() + "样式文件失败！" );
        }

    }
    setColumnText( targetControl.getColumnText() );
    setColumnName( targetControl.getColumnName() );
    setColumn( targetControl.getColumn() );
    setTextColumn( targetControl.getTextColumn() );
    setValueColumn( targetControl.getValueColumn() );
    setControlId( targetControl.getId() );
    setApiId( targetControl.getApiId() );
    setWebApi( targetControl.getWebApi() );
    setResultType( targetControl.getResultType() );
    setMarkId( targetControl.getMarkId() );
    setMark( targetControl.getMarkName() );
    setDefText( targetControl.getDefText() );
    // Goes through setDefValue(Object), so a String default is stored as given.
    setDefValue( targetControl.getDefValue() );
    setTrueValue( targetControl.getTrueValue() );
    setFalseValue( targetControl.getFalseValue() );
    setNotNull( targetControl.isNotNull() );
    setNeedDef( targetControl.isNeedDef() );
    setPremise( targetControl.isPremise() );
    setOnly( targetControl.isOnly() );
    setMasterControl( master );
    setTextFormat( targetControl.getTextFormat() );
    setValueFormat( targetControl.getValueFormat() );
    setDataTypeId( targetControl.getDataTypeId() );
    setDataType( targetControl.getDataType() );
    setBind( targetControl.getBind() );
    setCalculate( targetControl.getCalculate() );
    setRefresh( targetControl.getRefresh() );// 刷新控件
    setControlCalculateId( targetControl.getControlCalculateId() );
    setCalculateFormula( targetControl.getCalculateFormula() );
    setIsCheck( targetControl.isCheck() );
    setCheckSourceId( targetControl.getCheckSourceId() );
    setCheckApiId( targetControl.getCheckApiId() );
    setChangeCheck( targetControl.isChangeCheck() );
    setReadOnly( targetControl.isReadOnly() );
    setHelpCodeColumn( targetControl.getHelpCode() );//助记列
    setControlSourceId( targetControl.getControlSourceId() );
    setSourceColumn( targetControl.getSourceColumn() );
    setRefreshId( targetControl.getRefreshId() );
    setFilterColumn( targetControl.getFilterColumn() );
    setSelectSQL( targetControl.getSelectSQL() );
    setCanChange( targetControl.isCanChange() );
    setDetailedColumn( targetControl.getDetailedColumn() );
    setSearchFunApiId( targetControl.getSearchFunApiId() );
    setSearchFunApi( targetControl.getSearchFunApi() );
}


    

/**
 * Compares most fields, including view references, listeners and the two caches. It reads several
 * through normalising getters, so a null text equals "" and a null apiId equals -1. The plain view
 * field is left out. Because value, text and focus are compared, equality changes as the control
 * is used.
 */
@Override
    public boolean equals( final Object o ) {
        if ( o == this ) return true;
        if ( !(o instanceof Control) ) return false;
        final Control other = (Control) o;
        if ( !other.canEqual( this ) ) return false;
        final Object this$TAG = this.getTAG( );
        final Object other$TAG = other.getTAG( );
        if ( this$TAG == null ? other$TAG != null : !this$TAG.equals( other$TAG ) ) return false;
        final Object this$context = this.getContext( );
        final Object other$context = other.getContext( );
        if ( this$context == null ? other$context != null : !this$context.equals( other$context ) ) return false;
        final Object this$value = this.getValue( );
        final Object other$value = other.getValue( );
        if ( this$value == null ? other$value != null : !this$value.equals( other$value ) ) return false;
        final Object this$text = this.getText( );
        final Object other$text = other.getText( );
        if ( this$text == null ? other$text != null : !this$text.equals( other$text ) ) return false;
        final Object this$longHintText = this.getLongHintText( );
        final Object other$longHintText = other.getLongHintText( );
        if ( this$longHintText == null ? other$longHintText != null : !this$longHintText.equals( other$longHintText ) ) return false;
        final Object this$iconView = this.getIconView( );
        final Object other$iconView = other.getIconView( );
        if ( this$iconView == null ? other$iconView != null : !this$iconView.equals( other$iconView ) ) return false;
        final Object this$labelView = this.getLabelView( );
        final Object other$labelView = other.getLabelView( );
        if ( this$labelView == null ? other$labelView != null : !this$labelView.equals( other$labelView ) ) return false;
        final Object this$editLayout = this.getEditLayout( );
        final Object other$editLayout = other.getEditLayout( );
        if ( this$editLayout == null ? other$editLayout != null : !this$editLayout.equals( other$editLayout ) ) return false;
        final Object this$contentView = this.getContentView( );
        final Object other$contentView = other.getContentView( );
        if ( this$contentView == null ? other$contentView != null : !this$contentView.equals( other$contentView ) ) return false;
        final Object this$buttonView = this.getButtonView( );
        final Object other$buttonView = other.getButtonView( );
        if ( this$buttonView == null ? other$buttonView != null : !this$buttonView.equals( other$buttonView ) ) return false;
        final Object this$showView = this.getShowView( );
        final Object other$showView = other.getShowView( );
        if ( this$showView == null ? other$showView != null : !this$showView.equals( other$showView ) ) return false;
        final Object this$delView = this.getDelView( );
        final Object other$delView = other.getDelView( );
        if ( this$delView == null ? other$delView != null : !this$delView.equals( other$delView ) ) return false;
        final Object this$selectView = this.getSelectView( );
        final Object other$selectView = other.getSelectView( );
        if ( this$selectView == null ? other$selectView != null : !this$selectView.equals( other$selectView ) ) return false;
        final Object this$selectImageView = this.getSelectImageView( );
        final Object other$selectImageView = other.getSelectImageView( );
        if ( this$selectImageView == null ? other$selectImageView != null : !this$selectImageView.equals( other$selectImageView ) ) return false;
        final Object this$selectTextView = this.getSelectTextView( );
        final Object other$selectTextView = other.getSelectTextView( );
        if ( this$selectTextView == null ? other$selectTextView != null : !this$selectTextView.equals( other$selectTextView ) ) return false;
        final Object this$onClickDelectListener = this.getOnClickDelectListener( );
        final Object other$onClickDelectListener = other.getOnClickDelectListener( );
        if ( this$onClickDelectListener == null ? other$onClickDelectListener != null : !this$onClickDelectListener.equals( other$onClickDelectListener ) ) return false;
        final Object this$otherFocusChange = this.getOtherFocusChange( );
        final Object other$otherFocusChange = other.getOtherFocusChange( );
        if ( this$otherFocusChange == null ? other$otherFocusChange != null : !this$otherFocusChange.equals( other$otherFocusChange ) ) return false;
        if ( this.isOnly( ) != other.isOnly( ) ) return false;
        final Object this$controlId = this.getControlId( );
        final Object other$controlId = other.getControlId( );
        if ( this$controlId == null ? other$controlId != null : !this$controlId.equals( other$controlId ) ) return false;
        final Object this$column = this.getColumn( );
        final Object other$column = other.getColumn( );
        if ( this$column == null ? other$column != null : !this$column.equals( other$column ) ) return false;
        final Object this$name = this.getName( );
        final Object other$name = other.getName( );
        if ( this$name == null ? other$name != null : !this$name.equals( other$name ) ) return false;
        if ( this.isReadOnly( ) != other.isReadOnly( ) ) return false;
        final Object this$icon = this.getIcon( );
        final Object other$icon = other.getIcon( );
        if ( this$icon == null ? other$icon != null : !this$icon.equals( other$icon ) ) return false;
        final Object this$label = this.getLabel( );
        final Object other$label = other.getLabel( );
        if ( this$label == null ? other$label != null : !this$label.equals( other$label ) ) return false;
        final Object this$defValue = this.getDefValue( );
        final Object other$defValue = other.getDefValue( );
        if ( this$defValue == null ? other$defValue != null : !this$defValue.equals( other$defValue ) ) return false;
        final Object this$defText = this.getDefText( );
        final Object other$defText = other.getDefText( );
        if ( this$defText == null ? other$defText != null : !this$defText.equals( other$defText ) ) return false;
        final Object this$trueValue = this.getTrueValue( );
        final Object other$trueValue = other.getTrueValue( );
        if ( this$trueValue == null ? other$trueValue != null : !this$trueValue.equals( other$trueValue ) ) return false;
        final Object this$falseValue = this.getFalseValue( );
        final Object other$falseValue = other.getFalseValue( );
        if ( this$falseValue == null ? other$falseValue != null : !this$falseValue.equals( other$falseValue ) ) return false;
        final Object this$valueFormat = this.getValueFormat( );
        final Object other$valueFormat = other.getValueFormat( );
        if ( this$valueFormat == null ? other$valueFormat != null : !this$valueFormat.equals( other$valueFormat ) ) return false;
        final Object this$textFormat = this.getTextFormat( );
        final Object other$textFormat = other.getTextFormat( );
        if ( this$textFormat == null ? other$textFormat != null : !this$textFormat.equals( other$textFormat ) ) return false;
        if ( this.isNotNull( ) != other.isNotNull( ) ) return false;
        if ( this.isNeedDef( ) != other.isNeedDef( ) ) return false;
        if ( this.isPremise( ) != other.isPremise( ) ) return false;
        final Object this$item = this.getItem( );
        final Object other$item = other.getItem( );
        if ( this$item == null ? other$item != null : !this$item.equals( other$item ) ) return false;
        if ( this.isMasterControl( ) != other.isMasterControl( ) ) return false;
        final Object this$selectSQL = this.getSelectSQL( );
        final Object other$selectSQL = other.getSelectSQL( );
        if ( this$selectSQL == null ? other$selectSQL != null : !this$selectSQL.equals( other$selectSQL ) ) return false;
        final Object this$columnsJson = this.getColumnsJson( );
        final Object other$columnsJson = other.getColumnsJson( );
        if ( this$columnsJson == null ? other$columnsJson != null : !this$columnsJson.equals( other$columnsJson ) ) return false;
        if ( this.isVisible( ) != other.isVisible( ) ) return false;
        if ( this.isFocused( ) != other.isFocused( ) ) return false;
        final Object this$detailedId = this.getDetailedId( );
        final Object other$detailedId = other.getDetailedId( );
        if ( this$detailedId == null ? other$detailedId != null : !this$detailedId.equals( other$detailedId ) ) return false;
        final Object this$addInfoId = this.getAddInfoId( );
        final Object other$addInfoId = other.getAddInfoId( );
        if ( this$addInfoId == null ? other$addInfoId != null : !this$addInfoId.equals( other$addInfoId ) ) return false;
        final Object this$content = this.getContent( );
        final Object other$content = other.getContent( );
        if ( this$content == null ? other$content != null : !this$content.equals( other$content ) ) return false;
        final Object this$dataSource = this.getDataSource( );
        final Object other$dataSource = other.getDataSource( );
        if ( this$dataSource == null ? other$dataSource != null : !this$dataSource.equals( other$dataSource ) ) return false;
        if ( this.getFunType( ) != other.getFunType( ) ) return false;
        final Object this$markId = this.getMarkId( );
        final Object other$markId = other.getMarkId( );
        if ( this$markId == null ? other$markId != null : !this$markId.equals( other$markId ) ) return false;
        final Object this$mark = this.getMark( );
        final Object other$mark = other.getMark( );
        if ( this$mark == null ? other$mark != null : !this$mark.equals( other$mark ) ) return false;
        final Object this$webApi = this.getWebApi( );
        final Object other$webApi = other.getWebApi( );
        if ( this$webApi == null ? other$webApi != null : !this$webApi.equals( other$webApi ) ) return false;
        final Object this$searchFunApi = this.getSearchFunApi( );
        final Object other$searchFunApi = other.getSearchFunApi( );
        if ( this$searchFunApi == null ? other$searchFunApi != null : !this$searchFunApi.equals( other$searchFunApi ) ) return false;
        final Object this$resultType = this.getResultType( );
        final Object other$resultType = other.getResultType( );
        if ( this$resultType == null ? other$resultType != null : !this$resultType.equals( other$resultType ) ) return false;
        final Object this$columns = this.getColumns( );
        final Object other$columns = other.getColumns( );
        if ( this$columns == null ? other$columns != null : !this$columns.equals( other$columns ) ) return false;
        final Object this$columnText = this.getColumnText( );
        final Object other$columnText = other.getColumnText( );
        if ( this$columnText == null ? other$columnText != null : !this$columnText.equals( other$columnText ) ) return false;
        final Object this$columnName = this.getColumnName( );
        final Object other$columnName = other.getColumnName( );
        if ( this$columnName == null ? other$columnName != null : !this$columnName.equals( other$columnName ) ) return false;
        final Object this$textColumn = this.getTextColumn( );
        final Object other$textColumn = other.getTextColumn( );
        if ( this$textColumn == null ? other$textColumn != null : !this$textColumn.equals( other$textColumn ) ) return false;
        final Object this$valueColumn = this.getValueColumn( );
        final Object other$valueColumn = other.getValueColumn( );
        if ( this$valueColumn == null ? other$valueColumn != null : !this$valueColumn.equals( other$valueColumn ) ) return false;
        final Object this$apiId = this.getApiId( );
        final Object other$apiId = other.getApiId( );
        if ( this$apiId == null ? other$apiId != null : !this$apiId.equals( other$apiId ) ) return false;
        final Object this$searchFunApiId = this.getSearchFunApiId( );
        final Object other$searchFunApiId = other.getSearchFunApiId( );
        if ( this$searchFunApiId == null ? other$searchFunApiId != null : !this$searchFunApiId.equals( other$searchFunApiId ) ) return false;
        final Object this$helpCodeColumn = this.getHelpCodeColumn( );
        final Object other$helpCodeColumn = other.getHelpCodeColumn( );
        if ( this$helpCodeColumn == null ? other$helpCodeColumn != null : !this$helpCodeColumn.equals( other$helpCodeColumn ) ) return false;
        final Object this$bind = this.getBind( );
        final Object other$bind = other.getBind( );
        if ( this$bind == null ? other$bind != null : !this$bind.equals( other$bind ) ) return false;
        final Object this$isCheck = this.getIsCheck( );
        final Object other$isCheck = other.getIsCheck( );
        if ( this$isCheck == null ? other$isCheck != null : !this$isCheck.equals( other$isCheck ) ) return false;
        final Object this$calculate = this.getCalculate( );
        final Object other$calculate = other.getCalculate( );
        if ( this$calculate == null ? other$calculate != null : !this$calculate.equals( other$calculate ) ) return false;
        final Object this$refresh = this.getRefresh( );
        final Object other$refresh = other.getRefresh( );
        if ( this$refresh == null ? other$refresh != null : !this$refresh.equals( other$refresh ) ) return false;
        final Object this$refreshId = this.getRefreshId( );
        final Object other$refreshId = other.getRefreshId( );
        if ( this$refreshId == null ? other$refreshId != null : !this$refreshId.equals( other$refreshId ) ) return false;
        final Object this$controlSourceId = this.getControlSourceId( );
        final Object other$controlSourceId = other.getControlSourceId( );
        if ( this$controlSourceId == null ? other$controlSourceId != null : !this$controlSourceId.equals( other$controlSourceId ) ) return false;
        final Object this$checkSourceId = this.getCheckSourceId( );
        final Object other$checkSourceId = other.getCheckSourceId( );
        if ( this$checkSourceId == null ? other$checkSourceId != null : !this$checkSourceId.equals( other$checkSourceId ) ) return false;
        final Object this$controlCalculateId = this.getControlCalculateId( );
        final Object other$controlCalculateId = other.getControlCalculateId( );
        if ( this$controlCalculateId == null ? other$controlCalculateId != null : !this$controlCalculateId.equals( other$controlCalculateId ) ) return false;
        final Object this$sourceControl = this.getSourceControl( );
        final Object other$sourceControl = other.getSourceControl( );
        if ( this$sourceControl == null ? other$sourceControl != null : !this$sourceControl.equals( other$sourceControl ) ) return false;
        final Object this$calculateFormula = this.getCalculateFormula( );
        final Object other$calculateFormula = other.getCalculateFormula( );
        if ( this$calculateFormula == null ? other$calculateFormula != null : !this$calculateFormula.equals( other$calculateFormula ) ) return false;
        final Object this$checkApiId = this.getCheckApiId( );
        final Object other$checkApiId = other.getCheckApiId( );
        if ( this$checkApiId == null ? other$checkApiId != null : !this$checkApiId.equals( other$checkApiId ) ) return false;
        final Object this$sourceColumn = this.getSourceColumn( );
        final Object other$sourceColumn = other.getSourceColumn( );
        if ( this$sourceColumn == null ? other$sourceColumn != null : !this$sourceColumn.equals( other$sourceColumn ) ) return false;
        final Object this$filterColumn = this.getFilterColumn( );
        final Object other$filterColumn = other.getFilterColumn( );
        if ( this$filterColumn == null ? other$filterColumn != null : !this$filterColumn.equals( other$filterColumn ) ) return false;
        final Object this$dataTypeId = this.getDataTypeId( );
        final Object other$dataTypeId = other.getDataTypeId( );
        if ( this$dataTypeId == null ? other$dataTypeId != null : !this$dataTypeId.equals( other$dataTypeId ) ) return false;
        final Object this$dataType = this.getDataType( );
        final Object other$dataType = other.getDataType( );
        if ( this$dataType == null ? other$dataType != null : !this$dataType.equals( other$dataType ) ) return false;
        final Object this$labelWidth = this.getLabelWidth( );
        final Object other$labelWidth = other.getLabelWidth( );
        if ( this$labelWidth == null ? other$labelWidth != null : !this$labelWidth.equals( other$labelWidth ) ) return false;
        final Object this$labelSize = this.getLabelSize( );
        final Object other$labelSize = other.getLabelSize( );
        if ( this$labelSize == null ? other$labelSize != null : !this$labelSize.equals( other$labelSize ) ) return false;
        final Object this$heigth = this.getHeigth( );
        final Object other$heigth = other.getHeigth( );
        if ( this$heigth == null ? other$heigth != null : !this$heigth.equals( other$heigth ) ) return false;
        final Object this$width = this.getWidth( );
        final Object other$width = other.getWidth( );
        if ( this$width == null ? other$width != null : !this$width.equals( other$width ) ) return false;
        final Object this$controlType = this.getControlType( );
        final Object other$controlType = other.getControlType( );
        if ( this$controlType == null ? other$controlType != null : !this$controlType.equals( other$controlType ) ) return false;
        if ( this.isGlanceMode( ) != other.isGlanceMode( ) ) return false;
        if ( this.isCanChange( ) != other.isCanChange( ) ) return false;
        if ( this.isChangeCheck( ) != other.isChangeCheck( ) ) return false;
        if ( this.isCanEdit( ) != other.isCanEdit( ) ) return false;
        if ( this.isShowHint( ) != other.isShowHint( ) ) return false;
        final Object this$detailedColumn = this.getDetailedColumn( );
        final Object other$detailedColumn = other.getDetailedColumn( );
        if ( this$detailedColumn == null ? other$detailedColumn != null : !this$detailedColumn.equals( other$detailedColumn ) ) return false;
        final Object this$parent = this.getParent( );
        final Object other$parent = other.getParent( );
        if ( this$parent == null ? other$parent != null : !this$parent.equals( other$parent ) ) return false;
        final Object this$iHasAllocationStore = this.getIHasAllocationStore( );
        final Object other$iHasAllocationStore = other.getIHasAllocationStore( );
        if ( this$iHasAllocationStore == null ? other$iHasAllocationStore != null : !this$iHasAllocationStore.equals( other$iHasAllocationStore ) ) return false;
        final Object this$onInfoDataListener = this.getOnInfoDataListener( );
        final Object other$onInfoDataListener = other.getOnInfoDataListener( );
        if ( this$onInfoDataListener == null ? other$onInfoDataListener != null : !this$onInfoDataListener.equals( other$onInfoDataListener ) ) return false;
        final Object this$controlDataFilterListener = this.getControlDataFilterListener( );
        final Object other$controlDataFilterListener = other.getControlDataFilterListener( );
        if ( this$controlDataFilterListener == null ? other$controlDataFilterListener != null : !this$controlDataFilterListener.equals( other$controlDataFilterListener ) ) return false;
        final Object this$valueChangeListener = this.getValueChangeListener( );
        final Object other$valueChangeListener = other.getValueChangeListener( );
        if ( this$valueChangeListener == null ? other$valueChangeListener != null : !this$valueChangeListener.equals( other$valueChangeListener ) ) return false;
        final Object this$onValueChangeCodeListener = this.getOnValueChangeCodeListener( );
        final Object other$onValueChangeCodeListener = other.getOnValueChangeCodeListener( );
        if ( this$onValueChangeCodeListener == null ? other$onValueChangeCodeListener != null : !this$onValueChangeCodeListener.equals( other$onValueChangeCodeListener ) ) return false;
        final Object this$onSelectDataListener = this.getOnSelectDataListener( );
        final Object other$onSelectDataListener = other.getOnSelectDataListener( );
        if ( this$onSelectDataListener == null ? other$onSelectDataListener != null : !this$onSelectDataListener.equals( other$onSelectDataListener ) ) return false;
        final Object this$onTreeDataListener = this.getOnTreeDataListener( );
        final Object other$onTreeDataListener = other.getOnTreeDataListener( );
        if ( this$onTreeDataListener == null ? other$onTreeDataListener != null : !this$onTreeDataListener.equals( other$onTreeDataListener ) ) return false;
        final Object this$onPremiseListenter = this.getOnPremiseListenter( );
        final Object other$onPremiseListenter = other.getOnPremiseListenter( );
        if ( this$onPremiseListenter == null ? other$onPremiseListenter != null : !this$onPremiseListenter.equals( other$onPremiseListenter ) ) return false;
        final Object this$onCheckListener = this.getOnCheckListener( );
        final Object other$onCheckListener = other.getOnCheckListener( );
        if ( this$onCheckListener == null ? other$onCheckListener != null : !this$onCheckListener.equals( other$onCheckListener ) ) return false;
        final Object this$onFunListener = this.getOnFunListener( );
        final Object other$onFunListener = other.getOnFunListener( );
        if ( this$onFunListener == null ? other$onFunListener != null : !this$onFunListener.equals( other$onFunListener ) ) return false;
        final Object this$onCalculatorListener = this.getOnCalculatorListener( );
        final Object other$onCalculatorListener = other.getOnCalculatorListener( );
        if ( this$onCalculatorListener == null ? other$onCalculatorListener != null : !this$onCalculatorListener.equals( other$onCalculatorListener ) ) return false;
        final Object this$controlListListener = this.getControlListListener( );
        final Object other$controlListListener = other.getControlListListener( );
        if ( this$controlListListener == null ? other$controlListListener != null : !this$controlListListener.equals( other$controlListListener ) ) return false;
        final Object this$onControlTextChangeListener = this.getOnControlTextChangeListener( );
        final Object other$onControlTextChangeListener = other.getOnControlTextChangeListener( );
        if ( this$onControlTextChangeListener == null ? other$onControlTextChangeListener != null : !this$onControlTextChangeListener.equals( other$onControlTextChangeListener ) ) return false;
        if ( this.isSticker( ) != other.isSticker( ) ) return false;
        final Object this$delListener = this.getDelListener( );
        final Object other$delListener = other.getDelListener( );
        if ( this$delListener == null ? other$delListener != null : !this$delListener.equals( other$delListener ) ) return false;
        final Object this$keyMap = this.getKeyMap( );
        final Object other$keyMap = other.getKeyMap( );
        if ( this$keyMap == null ? other$keyMap != null : !this$keyMap.equals( other$keyMap ) ) return false;
        final Object this$fieldMap = this.getFieldMap( );
        final Object other$fieldMap = other.getFieldMap( );
        if ( this$fieldMap == null ? other$fieldMap != null : !this$fieldMap.equals( other$fieldMap ) ) return false;
        return true;
    }

    /**
     * A subclass that overrides canEqual can refuse to equal a plain Control, keeping equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Control;
    }

    /**
     * Mixes the fields equals compares, using 59 as multiplier, 43 for null and 79 or 97 for
     * booleans, so equal controls hash alike. The hash moves whenever one of those fields changes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $TAG = this.getTAG();
        result = result * PRIME + (($TAG == null) ? 43 : $TAG.hashCode());
        final Object $context = this.getContext();
        result = result * PRIME + (($context == null) ? 43 : $context.hashCode());
        final Object $value = this.getValue();
        result = result * PRIME + (($value == null) ? 43 : $value.hashCode());
        final Object $text = this.getText();
        result = result * PRIME + (($text == null) ? 43 : $text.hashCode());
        final Object $longHintText = this.getLongHintText();
        result = result * PRIME + (($longHintText == null) ? 43 : $longHintText.hashCode());
        final Object $iconView = this.getIconView();
        result = result * PRIME + (($iconView == null) ? 43 : $iconView.hashCode());
        final Object $labelView = this.getLabelView();
        result = result * PRIME + (($labelView == null) ? 43 : $labelView.hashCode());
        final Object $editLayout = this.getEditLayout();
        result = result * PRIME + (($editLayout == null) ? 43 : $editLayout.hashCode());
        final Object $contentView = this.getContentView();
        result = result * PRIME + (($contentView == null) ? 43 : $contentView.hashCode());
        final Object $buttonView = this.getButtonView();
        result = result * PRIME + (($buttonView == null) ? 43 : $buttonView.hashCode());
        final Object $showView = this.getShowView();
        result = result * PRIME + (($showView == null) ? 43 : $showView.hashCode());
        final Object $delView = this.getDelView();
        result = result * PRIME + (($delView == null) ? 43 : $delView.hashCode());
        final Object $selectView = this.getSelectView();
        result = result * PRIME + (($selectView == null) ? 43 : $selectView.hashCode());
        final Object $selectImageView = this.getSelectImageView();
        result = result * PRIME + (($selectImageView == null) ? 43 : $selectImageView.hashCode());
        final Object $selectTextView = this.getSelectTextView();
        result = result * PRIME + (($selectTextView == null) ? 43 : $selectTextView.hashCode());
        final Object $onClickDelectListener = this.getOnClickDelectListener();
        result = result * PRIME + (($onClickDelectListener == null) ? 43 : $onClickDelectListener.hashCode());
        final Object $otherFocusChange = this.getOtherFocusChange();
        result = result * PRIME + (($otherFocusChange == null) ? 43 : $otherFocusChange.hashCode());
        result = result * PRIME + (this.isOnly() ? 79 : 97);
        final Object $controlId = this.getControlId();
        result = result * PRIME + (($controlId == null) ? 43 : $controlId.hashCode());
        final Object $column = this.getColumn();
        result = result * PRIME + (($column == null) ? 43 : $column.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + (($name == null) ? 43 : $name.hashCode());
        result = result * PRIME + (this.isReadOnly() ? 79 : 97);
        final Object $icon = this.getIcon();
        result = result * PRIME + (($icon == null) ? 43 : $icon.hashCode());
        final Object $label = this.getLabel();
        result = result * PRIME + (($label == null) ? 43 : $label.hashCode());
        final Object $defValue = this.getDefValue();
        result = result * PRIME + (($defValue == null) ? 43 : $defValue.hashCode());
        final Object $defText = this.getDefText();
        result = result * PRIME + (($defText == null) ? 43 : $defText.hashCode());
        final Object $trueValue = this.getTrueValue();
        result = result * PRIME + (($trueValue == null) ? 43 : $trueValue.hashCode());
        final Object $falseValue = this.getFalseValue();
        result = result * PRIME + (($falseValue == null) ? 43 : $falseValue.hashCode());
        final Object $valueFormat = this.getValueFormat();
        result = result * PRIME + (($valueFormat == null) ? 43 : $valueFormat.hashCode());
        final Object $textFormat = this.getTextFormat();
        result = result * PRIME + (($textFormat == null) ? 43 : $textFormat.hashCode());
        result = result * PRIME + (this.isNotNull() ? 79 : 97);
        result = result * PRIME + (this.isNeedDef() ? 79 : 97);
        result = result * PRIME + (this.isPremise() ? 79 : 97);
        final Object $item = this.getItem();
        result = result * PRIME + (($item == null) ? 43 : $item.hashCode());
        result = result * PRIME + (this.isMasterControl() ? 79 : 97);
        final Object $selectSQL = this.getSelectSQL();
        result = result * PRIME + (($selectSQL == null) ? 43 : $selectSQL.hashCode());
        final Object $columnsJson = this.getColumnsJson();
        result = result * PRIME + (($columnsJson == null) ? 43 : $columnsJson.hashCode());
        result = result * PRIME + (this.isVisible() ? 79 : 97);
        result = result * PRIME + (this.isFocused() ? 79 : 97);
        final Object $detailedId = this.getDetailedId();
        result = result * PRIME + (($detailedId == null) ? 43 : $detailedId.hashCode());
        final Object $addInfoId = this.getAddInfoId();
        result = result * PRIME + (($addInfoId == null) ? 43 : $addInfoId.hashCode());
        final Object $content = this.getContent();
        result = result * PRIME + (($content == null) ? 43 : $content.hashCode());
        final Object $dataSource = this.getDataSource();
        result = result * PRIME + (($dataSource == null) ? 43 : $dataSource.hashCode());
        result = result * PRIME + this.getFunType();
        final Object $markId = this.getMarkId();
        result = result * PRIME + (($markId == null) ? 43 : $markId.hashCode());
        final Object $mark = this.getMark();
        result = result * PRIME + (($mark == null) ? 43 : $mark.hashCode());
        final Object $webApi = this.getWebApi();
        result = result * PRIME + (($webApi == null) ? 43 : $webApi.hashCode());
        final Object $searchFunApi = this.getSearchFunApi();
        result = result * PRIME + (($searchFunApi == null) ? 43 : $searchFunApi.hashCode());
        final Object $resultType = this.getResultType();
        result = result * PRIME + (($resultType == null) ? 43 : $resultType.hashCode());
        final Object $columns = this.getColumns();
        result = result * PRIME + (($columns == null) ? 43 : $columns.hashCode());
        final Object $columnText = this.getColumnText();
        result = result * PRIME + (($columnText == null) ? 43 : $columnText.hashCode());
        final Object $columnName = this.getColumnName();
        result = result * PRIME + (($columnName == null) ? 43 : $columnName.hashCode());
        final Object $textColumn = this.getTextColumn();
        result = result * PRIME + (($textColumn == null) ? 43 : $textColumn.hashCode());
        final Object $valueColumn = this.getValueColumn();
        result = result * PRIME + (($valueColumn == null) ? 43 : $valueColumn.hashCode());
        final Object $apiId = this.getApiId();
        result = result * PRIME + (($apiId == null) ? 43 : $apiId.hashCode());
        final Object $searchFunApiId = this.getSearchFunApiId();
        result = result * PRIME + (($searchFunApiId == null) ? 43 : $searchFunApiId.hashCode());
        final Object $helpCodeColumn = this.getHelpCodeColumn();
        result = result * PRIME + (($helpCodeColumn == null) ? 43 : $helpCodeColumn.hashCode());
        final Object $bind = this.getBind();
        result = result * PRIME + (($bind == null) ? 43 : $bind.hashCode());
        final Object $isCheck = this.getIsCheck();
        result = result * PRIME + (($isCheck == null) ? 43 : $isCheck.hashCode());
        final Object $calculate = this.getCalculate();
        result = result * PRIME + (($calculate == null) ? 43 : $calculate.hashCode());
        final Object $refresh = this.getRefresh();
        result = result * PRIME + (($refresh == null) ? 43 : $refresh.hashCode());
        final Object $refreshId = this.getRefreshId();
        result = result * PRIME + (($refreshId == null) ? 43 : $refreshId.hashCode());
        final Object $controlSourceId = this.getControlSourceId();
        result = result * PRIME + (($controlSourceId == null) ? 43 : $controlSourceId.hashCode());
        final Object $checkSourceId = this.getCheckSourceId();
        result = result * PRIME + (($checkSourceId == null) ? 43 : $checkSourceId.hashCode());
        final Object $controlCalculateId = this.getControlCalculateId();
        result = result * PRIME + (($controlCalculateId == null) ? 43 : $controlCalculateId.hashCode());
        final Object $sourceControl = this.getSourceControl();
        result = result * PRIME + (($sourceControl == null) ? 43 : $sourceControl.hashCode());
        final Object $calculateFormula = this.getCalculateFormula();
        result = result * PRIME + (($calculateFormula == null) ? 43 : $calculateFormula.hashCode());
        final Object $checkApiId = this.getCheckApiId();
        result = result * PRIME + (($checkApiId == null) ? 43 : $checkApiId.hashCode());
        final Object $sourceColumn = this.getSourceColumn();
        result = result * PRIME + (($sourceColumn == null) ? 43 : $sourceColumn.hashCode());
        final Object $filterColumn = this.getFilterColumn();
        result = result * PRIME + (($filterColumn == null) ? 43 : $filterColumn.hashCode());
        final Object $dataTypeId = this.getDataTypeId();
        result = result * PRIME + (($dataTypeId == null) ? 43 : $dataTypeId.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + (($dataType == null) ? 43 : $dataType.hashCode());
        final Object $labelWidth = this.getLabelWidth();
        result = result * PRIME + (($labelWidth == null) ? 43 : $labelWidth.hashCode());
        final Object $labelSize = this.getLabelSize();
        result = result * PRIME + (($labelSize == null) ? 43 : $labelSize.hashCode());
        final Object $heigth = this.getHeigth();
        result = result * PRIME + (($heigth == null) ? 43 : $heigth.hashCode());
        final Object $width = this.getWidth();
        result = result * PRIME + (($width == null) ? 43 : $width.hashCode());
        final Object $controlType = this.getControlType();
        result = result * PRIME + (($controlType == null) ? 43 : $controlType.hashCode());
        result = result * PRIME + (this.isGlanceMode() ? 79 : 97);
        result = result * PRIME + (this.isCanChange() ? 79 : 97);
        result = result * PRIME + (this.isChangeCheck() ? 79 : 97);
        result = result * PRIME + (this.isCanEdit() ? 79 : 97);
        result = result * PRIME + (this.isShowHint() ? 79 : 97);
        final Object $detailedColumn = this.getDetailedColumn();
        result = result * PRIME + (($detailedColumn == null) ? 43 : $detailedColumn.hashCode());
        final Object $parent = this.getParent();
        result = result * PRIME + (($parent == null) ? 43 : $parent.hashCode());
        final Object $iHasAllocationStore = this.getIHasAllocationStore();
        result = result * PRIME + (($iHasAllocationStore == null) ? 43 : $iHasAllocationStore.hashCode());
        final Object $onInfoDataListener = this.getOnInfoDataListener();
        result = result * PRIME + (($onInfoDataListener == null) ? 43 : $onInfoDataListener.hashCode());
        final Object $controlDataFilterListener = this.getControlDataFilterListener();
        result = result * PRIME + (($controlDataFilterListener == null) ? 43 : $controlDataFilterListener.hashCode());
        final Object $valueChangeListener = this.getValueChangeListener();
        result = result * PRIME + (($valueChangeListener == null) ? 43 : $valueChangeListener.hashCode());
        final Object $onValueChangeCodeListener = this.getOnValueChangeCodeListener();
        result = result * PRIME + (($onValueChangeCodeListener == null) ? 43 : $onValueChangeCodeListener.hashCode());
        final Object $onSelectDataListener = this.getOnSelectDataListener();
        result = result * PRIME + (($onSelectDataListener == null) ? 43 : $onSelectDataListener.hashCode());
        final Object $onTreeDataListener = this.getOnTreeDataListener();
        result = result * PRIME + (($onTreeDataListener == null) ? 43 : $onTreeDataListener.hashCode());
        final Object $onPremiseListenter = this.getOnPremiseListenter();
        result = result * PRIME + (($onPremiseListenter == null) ? 43 : $onPremiseListenter.hashCode());
        final Object $onCheckListener = this.getOnCheckListener();
        result = result * PRIME + (($onCheckListener == null) ? 43 : $onCheckListener.hashCode());
        final Object $onFunListener = this.getOnFunListener();
        result = result * PRIME + (($onFunListener == null) ? 43 : $onFunListener.hashCode());
        final Object $onCalculatorListener = this.getOnCalculatorListener();
        result = result * PRIME + (($onCalculatorListener == null) ? 43 : $onCalculatorListener.hashCode());
        final Object $controlListListener = this.getControlListListener();
        result = result * PRIME + (($controlListListener == null) ? 43 : $controlListListener.hashCode());
        final Object $onControlTextChangeListener = this.getOnControlTextChangeListener();
        result = result * PRIME + (($onControlTextChangeListener == null) ? 43 : $onControlTextChangeListener.hashCode());
        result = result * PRIME + (this.isSticker() ? 79 : 97);
        final Object $delListener = this.getDelListener();
        result = result * PRIME + (($delListener == null) ? 43 : $delListener.hashCode());
        final Object $keyMap = this.getKeyMap();
        result = result * PRIME + (($keyMap == null) ? 43 : $keyMap.hashCode());
        final Object $fieldMap = this.getFieldMap();
        result = result * PRIME + (($fieldMap == null) ? 43 : $fieldMap.hashCode());
        return result;
    }

    /**
     * Prints the compared fields plus view; content, dataSource, parent and sourceControl are
     * printed through their own toString.
     */
    @Override
    public String toString() {
        return "Control(TAG=" + this.getTAG() + ", context=" + this.getContext() + ", value=" + this.getValue() + ", text=" + this.getText() + ", longHintText=" + this.getLongHintText() + ", view=" + this.getView() + ", iconView=" + this.getIconView() + ", labelView=" + this.getLabelView() + ", editLayout=" + this.getEditLayout() + ", contentView=" + this.getContentView() + ", buttonView=" + this.getButtonView() + ", showView=" + this.getShowView() + ", delView=" + this.getDelView() + ", selectView=" + this.getSelectView() + ", selectImageView=" + this.getSelectImageView() + ", selectTextView=" + this.getSelectTextView() + ", onClickDelectListener=" + this.getOnClickDelectListener() + ", otherFocusChange=" + this.getOtherFocusChange() + ", only=" + this.isOnly() + ", controlId=" + this.getControlId() + ", column=" + this.getColumn() + ", name=" + this.getName() + ", readOnly=" + this.isReadOnly() + ", icon=" + this.getIcon() + ", label=" + this.getLabel() + ", defValue=" + this.getDefValue() + ", defText=" + this.getDefText() + ", trueValue=" + this.getTrueValue() + ", falseValue=" + this.getFalseValue() + ", valueFormat=" + this.getValueFormat() + ", textFormat=" + this.getTextFormat() + ", isNotNull=" + this.isNotNull() + ", needDef=" + this.isNeedDef() + ", premise=" + this.isPremise() + ", masterControl=" + this.isMasterControl() + ", selectSQL=" + this.getSelectSQL() + ", columnsJson=" + this.getColumnsJson() + ", visible=" + this.isVisible() + ", focused=" + this.isFocused() + ", detailedId=" + this.getDetailedId() + ", addInfoId=" + this.getAddInfoId() + ", content=" + this.getContent() + ", dataSource=" + this.getDataSource() + ", funType=" + this.getFunType() + ", markId=" + this.getMarkId() + ", mark=" + this.getMark() + ", webApi=" + this.getWebApi() + ", searchFunApi=" + this.getSearchFunApi() + ", resultType=" + this.getResultType() + ", columns=" + this.getColumns() + ", columnText=" + this.getColumnText() + ", columnName=" + this.getColumnName() + ", textColumn=" + this.getTextColumn() + ", valueColumn=" + this.getValueColumn() + ", apiId=" + this.getApiId() + ", searchFunApiId=" + this.getSearchFunApiId() + ", helpCodeColumn=" + this.getHelpCodeColumn() + ", bind=" + this.getBind() + ", isCheck=" + this.getIsCheck() + ", calculate=" + this.getCalculate() + ", refresh=" + this.getRefresh() + ", refreshId=" + this.getRefreshId() + ", controlSourceId=" + this.getControlSourceId() + ", checkSourceId=" + this.getCheckSourceId() + ", controlCalculateId=" + this.getControlCalculateId() + ", sourceControl=" + this.getSourceControl() + ", calculateFormula=" + this.getCalculateFormula() + ", checkApiId=" + this.getCheckApiId() + ", sourceColumn=" + this.getSourceColumn() + ", filterColumn=" + this.getFilterColumn() + ", dataTypeId=" + this.getDataTypeId() + ", dataType=" + this.getDataType() + ", labelWidth=" + this.getLabelWidth() + ", labelSize=" + this.getLabelSize() + ", heigth=" + this.getHeigth() + ", width=" + this.getWidth() + ", controlType=" + this.getControlType() + ", glanceMode=" + this.isGlanceMode() + ", canChange=" + this.isCanChange() + ", changeCheck=" + this.isChangeCheck() + ", canEdit=" + this.isCanEdit() + ", showHint=" + this.isShowHint() + ", detailedColumn=" + this.getDetailedColumn() + ", parent=" + this.getParent() + ", iHasAllocationStore=" + this.getIHasAllocationStore() + ", onInfoDataListener=" + this.getOnInfoDataListener() + ", controlDataFilterListener=" + this.getControlDataFilterListener() + ", valueChangeListener=" + this.getValueChangeListener() + ", onValueChangeCodeListener=" + this.getOnValueChangeCodeListener() + ", onSelectDataListener=" + this.getOnSelectDataListener() + ", onTreeDataListener=" + this.getOnTreeDataListener() + ", onPremiseListenter=" + this.getOnPremiseListenter() + ", onCheckListener=" + this.getOnCheckListener() + ", onFunListener=" + this.getOnFunListener() + ", onCalculatorListener=" + this.getOnCalculatorListener() + ", controlListListener=" + this.getControlListListener() + ", onControlTextChangeListener=" + this.getOnControlTextChangeListener() + ", sticker=" + this.isSticker() + ", delListener=" + this.getDelListener() + ", keyMap=" + this.getKeyMap() + ", fieldMap=" + this.getFieldMap() + ")";
    }


}
