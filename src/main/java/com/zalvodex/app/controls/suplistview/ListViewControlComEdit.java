/*
 * A list-row control that pairs a label with an editable field using a custom keyboard, and adds a
 * button that loads choices from a web API into a pick dialog. createView inflates the row, wires
 * the keyboard's OK, cancel and hide callbacks, and sizes and colours the row from its parent
 * item. Gaining focus records the current text in oldNumber. Losing focus saves the text through
 * updataData, which sets text, value and selectItem and then notifies the value-change listener.
 * The button path runs getDialogData, then ShowDialog, then updataData(SelectItem).
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.IOnFilterListener;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.View.KeyboardUtil;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok only generates accessors that are not already declared, so the explicit setters below are
 * the ones used; equality ignores base-class fields because callSuper is false.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ListViewControlComEdit extends ListViewControl {
    private TextView labelView;
    private RelativeLayout layoutView;
    private EditText contentView;
    private ImageView clickButton;
    /**
     * Holds the SelectItem picked in the dialog, the raw typed string after a save, or null after
     * clearing, so readers must check its type before casting.
     */
    @Getter  @Setter
    private Object selectItem;
    @Getter
    private Integer DefWidth = 20;
    private KeyboardUtil mKeyboardUtil;
    /**
     * Text at focus gain, normalised by getDataTypeStr; cancel and hide restore it, and OK resets
     * it to "" before focus is cleared.
     */
    private String oldNumber = "";
    @Getter
    private KeyboardUtil.KeyboardType keyboardType= KeyboardUtil.KeyboardType.MINUS;
    @Getter
    private TextWatcher contentTextWatcher=new TextWatcher() {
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
     * Builds the control without a context or parent; createView needs getContext and getParent to
     * return them before it runs.
     */
    public ListViewControlComEdit(){

    }

    /**
     * Uses an empty control type, so the stretch lookup key is just the row number, e.g. "" + 3
     * gives "3".
     */
    public ListViewControlComEdit(Context context, SupListViewItemBase parent, ViewGroup viewGroup, Integer lastrow) {
        super(context,parent,viewGroup,lastrow,"");
    }

    public ListViewControlComEdit(Context context, SupListViewItemBase parent, ViewGroup viewGroup, Integer lastrow, String controlType) {
        super(context,parent,viewGroup,lastrow,controlType);
    }

    @Override
    public void createView(){
        try {
            // 将控件布局转化为View对象
            View datavivew = LayoutInflater.from(getContext()).inflate(R.layout.view_suplistview_controlcomedit, null);
            // 设置自定义行View
            getParent().setView(datavivew);
            // The view is added to the parent group before its layout params are read further
            // down; that read would otherwise return null.
            getParentView().addView(datavivew);
            setView(datavivew);
            // 找到当前显示的控件
            labelView = (TextView)datavivew.findViewById(R.id.comedit_item_title);
            layoutView = (RelativeLayout) datavivew.findViewById(R.id.comedit_item_layout);
            contentView = (EditText)datavivew.findViewById(R.id.comedit_item_content);
            clickButton = (ImageView)datavivew.findViewById(R.id.comedit_item_button);
            // The keyboard is bound to the content field and takes the keyboardType current at
            // this moment.
            mKeyboardUtil = new KeyboardUtil(getContext(), contentView,keyboardType);
            // A read-only row cannot take focus, so the focus listener never shows the keyboard or
            // saves; the click listener also checks read-only.
            if (getParent().isReadonly()){
                clickButton.setVisibility(View.GONE);
                contentView.setCursorVisible(false);
                contentView.setFocusable(false);
                contentView.setTextIsSelectable(false);
            }
            //设置键盘确认监听器
            mKeyboardUtil.setOkClickListener(new KeyboardUtil.BtnOkClickListener() {
                @Override
                public void clickBtnOk() {
                    String conString=contentView.getText().toString();
                    // An empty field or a lone "." becomes "0" so numeric parsing succeeds, e.g.
                    // "." with type Double becomes "0.0".
                    if (StringUtil.isEmpty(conString)||".".equals(conString)){
                        conString="0";
                    }
                    // If parsing fails, getDataTypeStr returns "", e.g. "-" with type Int leaves
                    // the field empty.
                    String finalConString = getDataTypeStr(conString);
                    AppUtil.setUI(getContext(), context -> {
                        contentView.setText(finalConString);
                        // oldNumber is cleared before clearFocus, so the focus-loss check compares
                        // only against the stored text; a changed value is saved even if it equals
                        // the old one.
                        oldNumber = "";
                        contentView.clearFocus();
                    });
                }
            });
            //设置键盘取消监听器
            mKeyboardUtil.setCancelClickListener(new KeyboardUtil.BtnCancelClickListener() {
                @Override
                public void clickBtnCancel() {
                    // Restoring oldNumber makes the focus-loss check match oldNumber, so nothing
                    // is saved.
                    contentView.setText(oldNumber);
                    contentView.clearFocus();
                }
            });
            mKeyboardUtil.setHideKeyboardCallback(new KeyboardUtil.HideKeyboardCallback() {
                @Override
                public void callback() {
                    // Hiding the keyboard discards typed text the same way cancel does.
                    contentView.setText(oldNumber);
                    contentView.clearFocus();
                }
            });
            //设置输入框监听器
            contentView.setOnClickListener(view -> {
                if (!getParent().isReadonly()) {
                    // Clicking an already focused field fires no focus change, so the keyboard is
                    // reopened here.
                    if(mKeyboardUtil!=null&&!mKeyboardUtil.isShow())mKeyboardUtil.showSoftKeyboard();//显示键盘
                }
            });
            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            if (mKeyboardUtil != null) {
                                mKeyboardUtil.showSoftKeyboard();//显示键盘
                                String conString = contentView.getText().toString();
                                if (StringUtil.isNotEmpty(conString)) {
                                    // oldNumber is converted only when the field is not empty. An
                                    // empty field sets oldNumber to an empty string.
                                    oldNumber = getDataTypeStr(conString);
                                } else {
                                    oldNumber = "";
                                }
                            }
                            // The watcher sees edits only between focus gain and focus loss.
                            contentView.addTextChangedListener(contentTextWatcher);
                        }else{
                            if(mKeyboardUtil!=null)mKeyboardUtil.hideSoftKeyboard();//隐藏键盘
                            // Saves only when the text differs from both the stored text and
                            // oldNumber; e.g. stored "5", typed "7", OK pressed saves "7", while
                            // cancel restores "5" and saves nothing.
                            if(!contentView.getText().toString().equals(getText())&&!contentView.getText().toString().equals(oldNumber))
                                saveContent();
                            contentView.removeTextChangedListener(contentTextWatcher);
                        }
                    }catch (Exception e){
                        AppUtil.Toast(getContext(),getTAG()+" FoucusChange Failure：",e);
                    }
                }
            });
            clickButton.setOnClickListener(view->{
                // The button opens the choice dialog rather than the keyboard.
                getDialogData();
            });
            // 设置宽度和高度和底色
            ViewGroup.LayoutParams layoutParams = datavivew.getLayoutParams();
            if (getParent() != null && getParent().getHeight() != null) {
                // The parent height is applied as pixels without dp conversion, unlike DefWidth.
                layoutParams.height =Integer.parseInt(String.valueOf(getParent().getHeight()));
            }
            String ControlTypeName=getControlType();
            // The key is the control type plus the row number, e.g. "Edit" and 2 give "Edit2"; the
            // parent view's tag must be a TableLayout for both branches.
            if ((getStretchAll().get(ControlTypeName + getLastRow())) != null && getStretchAll().get(ControlTypeName + getLastRow()).equals(true)) {
                layoutParams.width = DensityUtil.dipToPx(getContext(),DefWidth);
                ((TableLayout) getParentView().getTag()).setStretchAllColumns(true);
            } else {
                if (getParent() != null && getParent().getWidth() != null) {
                    layoutParams.width = Integer.parseInt(String.valueOf(getParent().getWidth()));
                } else {
                    TableLayout tableLayout = (TableLayout) getParentView().getTag();
                    // Without a fixed width, the column holding this view is made stretchable
                    // instead.
                    int columnId = getParentView().indexOfChild(datavivew);
                    tableLayout.setColumnStretchable(columnId, true);
                }
            }
            if (getParent() != null && getParent().getFontSize() != null && getParent().getFontSize() != -1) {
                labelView.setTextSize(getParent().getFontSize());
                // The content text is one size smaller than the label, e.g. font size 14 gives
                // label 14 and content 13; -1 means unset.
                contentView.setTextSize(getParent().getFontSize()-1);
            }
            if (getParent() != null && getParent().getLabelSize() != null && getParent().getLabelSize() != -1) {
                // Label size is applied after font size, so it overrides the label only; e.g.
                // label size 12 with font size 14 gives label 12 and content 13.
                labelView.setTextSize(getParent().getLabelSize());
            }
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getForeColor()) && StringUtil.isColor(getParent().getForeColor())) {
                labelView.setTextColor(Color.parseColor(getParent().getForeColor()));
                contentView.setTextColor(Color.parseColor(getParent().getForeColor()));
            }
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getLabelColor()) && StringUtil.isColor(getParent().getLabelColor())) {
                // Label colour overrides the fore colour on the label only, and only when the
                // string passes the colour check.
                labelView.setTextColor(Color.parseColor(getParent().getLabelColor()));
            }
            if (getParent() != null && StringUtil.isNotEmpty(getParent().getBackColor()) && StringUtil.isColor(getParent().getBackColor())) {
                datavivew.setBackgroundColor(Color.parseColor(getParent().getBackColor()));
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.CreateViewFailure),e);
        }
    }

    @Override
    public void setText(String content) {
        // The base class stores the value first; the UI then shows getText() rather than the
        // argument itself.
        super.setText(content);
        try{
            AppUtil.setUI(getContext(), context -> {
                // A non-empty label gets a ":" suffix; an empty label hides the label view.
                if (StringUtil.isNotEmpty(getLabel())) {
                    getLabelView().setText(getLabel() + ":");
                    getContentView().setText(getText());
                } else {
                    getLabelView().setVisibility(View.GONE);
                    getContentView().setText(getText());
                }
            });
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.SetTextFailure),e);
        }
    }

    /**
     * Builds the request from the key listener and shows the dialog once the response arrives.
     */
    private void getDialogData(){
        try {
            WebApi webApi=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // Only a result with code 1 is handled; any other result shows no dialog
                        // and no message.
                        if (subjects != null && subjects.getCode() == 1) {
                            List list;
                            // The content arrives either as a JSON string to parse or as an
                            // already built object; for the two price marks it is a PriceResult
                            // whose price list is used, and otherwise it is a list of maps.
                            if (subjects.getContent() instanceof String) {
                                if("单价".equals(getControl().getMark()) || "原价".equals(getControl().getMark())){
                                    list=(JsonUtil.toObject(subjects.getContent().toString(),PriceResult.class)).getPriceList();
                                }else{
                                    list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                }
                            } else {
                                if("单价".equals(getControl().getMark()) || "原价".equals(getControl().getMark())){
                                    list=((PriceResult) subjects.getContent()).getPriceList();
                                }else{
                                    list = (List) subjects.getContent();
                                }
                            }
                            AppUtil.setUI(getContext(), context -> {
                                List filteredList = list;
                                // An optional data filter listener may replace the list before it
                                // is converted to items using the control's value and text
                                // columns.
                                if (hadOnSubItemDataFilterListener()) {
                                    filteredList = getSupListenerBuilder().getOnSubItemDataFilterListener().onDataFilter(ListViewControlComEdit.this, list);
                                }
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(filteredList, getControl().getValueColumn(), getControl().getTextColumn());
                                ShowDialog(selectItems);
                            });
                        }
                    }catch (Exception e){
                        AppUtil.Toast(getContext(),getTAG()+" GetDialogData Data Failure:",e);
                    }
                }
            }, getContext());
            BillParameter billParameter = new BillParameter();
            String url = "";
            // Without a key listener the URL stays empty and the parameter default; with one, the
            // control is replaced before sendMsg reads getControl().getItem(), and later dialog
            // code uses that replaced control.
            if (hadOnSubItemKeyListener()){
                billParameter = getSupListenerBuilder().getOnSubItemKeyListener().getParameter(this);
                url = getSupListenerBuilder().getOnSubItemKeyListener().getApi(this);
                setControl(getSupListenerBuilder().getOnSubItemKeyListener().getControl(this));
            }
            webApi.setUrl(url);
            webApi.setContent(billParameter);
            ApiManager.getInstance().sendMsg(getControl().getItem(), billParameter, webApi);
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.GetDialogDataFailure),e);
        }
    }

    /**
     * 显示选择弹框
     */
    private void ShowDialog(List<SelectItem> selectItems){
        try {
            SelectListDialog listDialog = new SelectListDialog(getContext(), selectItems);
            listDialog.setKeyColumn(getControl().getTextColumn());
            listDialog.setTextColumn(getControl().getValueColumn());
            // When the control defines no columns, a single column is built from its text and
            // value columns.
            if (getControl().getColumns() != null && getControl().getColumns().size() > 0) {
                listDialog.setColumns(getControl().getColumns());
            } else {
                List<BillGoodSubItem> columns = new ArrayList<>();
                columns.add(new BillGoodSubItem(getControl().getTextColumn(), getControl().getValueColumn()));
                listDialog.setColumns(columns);
            }
            // Spaces are removed from the label for the title; a null label throws and is reported
            // by the catch below.
            listDialog.setTitle(getLabel().replace(" ", ""));
            listDialog.setMultiple(false);
            listDialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                @Override
                public void selectItem(SelectItem item) {
                    try {
                        // A null selection clears text, value and selectItem without calling the
                        // value-change listener.
                        if (item == null) {
                            setText("");
                            setValue(null);
                            setSelectItem(null);
                        } else {
                            updataData(item);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(),getTAG()+" DialogSelectItem Failure:",e);
                    }
                }

                @Override
                public void cancel() {

                }
            }, getText());
            listDialog.setOnFilterListener(new IOnFilterListener() {
                @Override
                public boolean FilterItem(SelectItem item, String content) {
                    try {
                        // The help-code column holds semicolon-separated field names; e.g.
                        // "code;alias" tests both fields case-insensitively, skipping empty
                        // values.
                        String others = getControl().getHelpCodeColumn();
                        if(StringUtil.isNotEmpty(others)){
                            String[] otherArray = others.split(";");
                            for (String other:otherArray) {
                                String value = item.getString(other);
                                if(!StringUtil.isNotEmpty(value))continue;
                                if(value.toLowerCase().contains(content.toLowerCase())){
                                    return true;
                                }
                            }
                        }
                        if (item.getText().toLowerCase().contains(content.toLowerCase())) {
                            return true;
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(getContext(),getTAG()+" DialogFilterItem Failure:",e);
                    }
                    // Reached when no help-code field or the item text matched, and also after an
                    // exception, so the last check is always made.
                    return item.getPyCode().toLowerCase().contains(content.toLowerCase());
                }
            });
            listDialog.show();
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+ getContext().getString(R.string.ShowDialogFailure),e);
        }
    }

    /**
     * 保存内容至基类
     */
    private void saveContent() {
        try{
            // Saves the field text as shown; conversion by data type happens only in the keyboard
            // OK path.
            updataData(contentView.getText().toString());
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.SaveContentFailure),e);
        }
    }

    /**
     * 直接输入数据
     */
    private void updataData(String content){
        try {
            // All three fields hold the same string, and the listener is called only after they
            // are set, so it sees a consistent state.
            setText(content);
            setValue(content);
            setSelectItem(content);
            if (hadOnSubItemValueChangeListener()) {
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.UpdataDataFailure),e);
        }
    }

    /**
     * 选择数据后
     */
    private void updataData(SelectItem selectItem){
        try {
            // The shown text comes from the item text and the value from its name, so text and
            // value can differ.
            setText(selectItem.getText());
            setValue(selectItem.getName());
            setSelectItem(selectItem);
            if (hadOnSubItemValueChangeListener()) {
                getSupListenerBuilder().getOnSubItemValueChangeListener().DataChange(this);
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.UpdataDataFailure),e);
        }
    }

    public void setClickButton(ImageView clickButton) {
        this.clickButton = clickButton;
    }

    public void setSelectItem(Object selectItem) {
        this.selectItem = selectItem;
    }

    public void setContentTextWatcher(TextWatcher contentTextWatcher) {
        this.contentTextWatcher = contentTextWatcher;
    }

    @Override
    public void clearAll(){
        // The selected item is cleared along with the base-class state.
        super.clearAll();
        selectItem=null;
    }

    /**
     * Int truncates, e.g. "3.7" gives "3" and "-3.7" gives "-3"; Double and Long both go through
     * Double, so "5" gives "5.0"; any other type returns the input unchanged, and a parse failure
     * returns "".
     */
    private String getDataTypeStr(String s){
        String value="";
        try {
            switch (StringUtil.isEmpty(getDataType())?"":getDataType()) {
                case "Int":
                    value=String.valueOf(Double.valueOf(s).intValue());
                    break;
                case "Double":
                case "Long":
                    value=String.valueOf(Double.valueOf(s));
                    break;
                default:
                    value=s;
            }
        }catch (Exception e){
            AppUtil.Toast(getContext(),getTAG()+getContext().getString(R.string.GetDataTypeStrFailure),e);
        }
        return value;
    }

    @Override
    public String getTAG(){
        // The tag is filled in lazily from a string resource the first time it is empty and a
        // context exists.
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            super.setTAG(getContext().getString(R.string.ListViewControlComEdit));
        }
        return super.getTAG();
    }
}
