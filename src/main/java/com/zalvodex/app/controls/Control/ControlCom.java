/*
 * Backs a bill form field whose value is picked from a list dialog instead of typed in.
 * createItemView builds the view and wires the select button, a tap on the content view, focus
 * handling and the sticker dropdown icon. Each of these can reach showDialog, which loads the list
 * first if needed. getNewDataSource posts a request to the control's web API, converts the reply
 * into SelectItem entries and stores them as the data source. showSelectComboDialog then filters
 * those entries, opens the dialog and writes the chosen item back into the control. Every public
 * step catches its own exceptions and reports them with a toast that starts with getTAG().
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
import com.zalvodex.app.controls.SelectListView.IOnFilterListener;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillSelectDialogUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ControlCom extends Control {
    /**
     * Passed to the dialog by showSelectComboDialog to decide whether it shows a search box;
     * defaults to on.
     */
    private boolean showSearch = true;

    /**
     * Passed to dialog.setMultiple, so the dialog allows single selection unless setMulitply(true)
     * is called first.
     */
    private boolean mulitply=false;

    /**
     * Listener for text changes of this control, stored and exposed through the getter and setter
     * below; null means none is set.
     */
    private ControlTextChangeListener OnTextChangeListener;

    /**
     * 是否有文本改变监听事件
     */
    private boolean hasTextChangeListener(){
        return OnTextChangeListener != null;
    }

    public ControlTextChangeListener getOnTextChangeListener() {
        return OnTextChangeListener;
    }

    public void setOnTextChangeListener(ControlTextChangeListener onTextChangeListener) {
        OnTextChangeListener = onTextChangeListener;
    }

    public ControlCom(){
        super();
    }

    public ControlCom(Context context, BillItem billItem, boolean viewBill){
        super(context,billItem,viewBill);
    }

    /**
     * 选择一条数据，设置相关的其他属性信息
     */
    public void selectData(Map<String, Object> selectedData) {
        // Hands the selected row to the base class's select-data listener, with null as the third
        // argument; with no listener set the call does nothing.
        if (this.hasSelectDataListener()) {
            this.getOnSelectDataListener().onSelectData(this, selectedData, null);
        }
    }

    /**
     * 选择一条数据，设置相关的其他属性信息
     */
    public void selectData(Object selectedItem) {
        // Same as the map overload but passes an arbitrary object, such as a SelectItem, through
        // to the listener unchanged.
        if (this.hasSelectDataListener()) {
            this.getOnSelectDataListener().onSelectData(this, selectedItem, null);
        }
    }

    /**
     * Builds the control's view inside grid_edit and attaches the handlers that open the selection
     * dialog, then returns the base class's view. The given listener is stored first because
     * getNewDataSource later calls it to build the request parameters.
     */
    public View createItemView(ViewGroup grid_edit, OnInfoDataListener billParameter) {
        try {
            setOnInfoDataListener(billParameter);

            createView(grid_edit);

            // The select view opens the dialog only while the control is editable and not
            // read-only.
            if (getSelectView() != null)
                getSelectView().setOnClickListener(view -> {
                    if (isCanEdit()&&!isReadOnly()) {
                        showDialog();
                    }
                });

            if (getContentView() != null) {
                // A plain tap on the content view also opens the dialog, but a drag across it does
                // not. The gesture is tracked from ACTION_DOWN through ACTION_UP.
                getContentView().setOnTouchListener(new View.OnTouchListener() {
                    float DownX;
                    float DownY;
                    // Gesture state kept between calls: the down position, and whether the finger
                    // has moved past the touch slop since ACTION_DOWN reset it.
                    boolean isMove = false;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        try {
                            // In read-only mode every event is ignored, so no tap can open the
                            // dialog.
                            if (!isReadOnly()) {
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        isMove = false;
                                        DownX = motionEvent.getX();
                                        DownY = motionEvent.getY();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        float moveX = motionEvent.getX() - DownX;
                                        float moveY = motionEvent.getY() - DownY;
                                        // A move counts as a drag only when the offset from the
                                        // down point is larger than the scaled touch slop on the X
                                        // or Y axis. For example, with a slop of 8 px, a finger
                                        // that goes 10 px to the right sets isMove and the later
                                        // ACTION_UP opens nothing.
                                        if (moveX > ViewConfiguration.get(getContext()).getScaledTouchSlop() || moveY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                                            isMove = true;
                                        }
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // On release the dialog opens only if the control is
                                        // editable and the gesture never turned into a drag.
                                        if (isCanEdit()) {
                                            if (!isMove) {
                                                showDialog();
                                            }
                                        }
                                        break;
                                }
                            }
                            // Returning false leaves the event unconsumed, so the view's own touch
                            // handling still runs after this listener.
                            return false;
                        } catch (Exception e) {
                            AppUtil.Toast(getContext(), getTAG() + " ContentView OnTouchListener Failure:", e);
                            return false;
                        }
                    }
                });
                // Focus changes go to the base class's controlFocusChange and, if one is
                // registered, to the extra focus-change holder.
                getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        controlFocusChange(getContext(), view, hasFocus);
                        if (hadOtherFocusChange()) {
                            getOtherFocusChange().set(hasFocus);
                        }
                    }
                });
                // With TYPE_NULL the field requests no text keyboard, so the dialog stays the way
                // to change the value.
                getContentView().setInputType(InputType.TYPE_NULL);
                // Consuming every long click stops the view's default long-press handling.
                getContentView().setOnLongClickListener((v)->{return true;});
            }

            //贴纸模式下在按钮右侧显示下拉图标
            if (isSticker() && getButtonView() != null) {
                // In sticker mode the button gets a dropdown arrow on its right side.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.price_btn_xiala);
                // setCompoundDrawables uses the drawable's bounds as they are, so they are set to
                // its minimum size first or the icon would not show at a usable size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                // The existing left drawable is reused, so only the right slot changes; top and
                // bottom are cleared.
                getButtonView().setCompoundDrawables(getButtonView().getCompoundDrawables()[0], null, drawable, null);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }

        // Returns the base class's view even when a step above threw and was reported.
        return view;
    }


    /**
     * 显示控件对话框
     */
    public void showDialog() {
        try {
            // A null data source or an empty list counts as not loaded. The list is fetched first,
            // and the dialog opens only from the loader's over() callback, which runs through
            // AppUtil.setUI with the context it supplies. Otherwise the dialog opens at once with
            // the cached list.
            if (getDataSource() == null || (getDataSource() instanceof List && ((List) getDataSource()).size() == 0)) {
                getNewDataSource(new DataSoucreListener() {
                    @Override
                    public void over() {
                        AppUtil.setUI(getContext(), uiContext -> showSelectComboDialog(uiContext));
                    }
                });

            } else //显示对话框
            {
                showSelectComboDialog(getContext());
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowDialogFailure), e);
        }
    }

    /**
     * 获取新的下拉数据
     */
    public void getNewDataSource(DataSoucreListener baseListener) {
        try {
            //如果控件WebApi属性空不处理
            if (getWebApi() != null && getWebApi().length() > 0) {
                BillParameter parameter = new BillParameter();

                if (getOnInfoDataListener() != null) {
                    // The info listener's result replaces the empty default parameter completely.
                    parameter = getOnInfoDataListener().onGetInfoData(getContext(), this);
                }

                // A cascading filter applies only when a source control id, a source column and a
                // non-empty control list are all present.
                if (getControlSourceId() != null && StringUtil.isNotEmpty(getSourceColumn()) && getControls() != null && getControls().size() > 0) {
                    // The matching source control is looked up by id once and cached with
                    // setSourceControl. Later calls skip the loop, and entries that are null or
                    // have no id are passed over.
                    if (getSourceControl() == null)
                        for (Control control : getControls()) {
                            if (control == null || control.getControlId() == null) {
                                continue;
                            }
                            if (control.getControlId().equals(getControlSourceId())) {
                                setSourceControl(control);
                                break;
                            }

                        }
                    // The filter is added only when a filter column is set and the source control
                    // holds a non-empty value in the source column.
                    if (getSourceControl() != null && StringUtil.isNotEmpty(getFilterColumn())) {
                        Object sourceValue = getSourceControl().getData(getSourceColumn());
                        if (sourceValue != null && StringUtil.isNotEmpty(sourceValue.toString())) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            // Builds one "and" group with a single equality term. For example,
                            // filter column cityId and source value 12 give a group holding cityId
                            // = "12".
                            SearchParameter apiParameter = new SearchParameter(getFilterColumn(), "=", sourceValue.toString());
                            searchParameter.addItem(apiParameter);
                            List<SearchParameter> parameters = new ArrayList<>();
                            parameters.add(searchParameter);

                            // The one-element list of groups is stored on the parameter as JSON,
                            // on top of whatever the info listener supplied.
                            parameter.setJson(JsonUtil.toJson(parameters));
                        }
                    }
                }


                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            try {
                                // Code 1 is the only success code; any other code shows the server
                                // message and leaves the data source unchanged.
                                if (subjects.getCode() == 1) {
                                    List list = null;
                                    // String content is parsed as JSON: for the two price marks it
                                    // is read as a PriceResult and its price list is used,
                                    // otherwise as a list of maps. Non-string content is taken to
                                    // be a list already.
                                    if (subjects.getContent() instanceof String) {
                                        if ("单价".equals(getMark()) || "原价".equals(getMark())) {
                                            PriceResult priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                            list = priceResult.getPriceList();
                                        } else
                                            list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                            });
                                    } else
                                        list = (List) subjects.getContent();

                                    // Each row becomes a SelectItem keyed by the value column and
                                    // labelled by the text column.
                                    List<SelectItem> spinerItems = AppUtil.ConvertToItem(list, getValueColumn(), getTextColumn());

                                    setDataSource(spinerItems);
                                    // over() runs only after the new list is stored, so the dialog
                                    // it opens reads the fresh data source.
                                    if (baseListener != null) baseListener.over();
                                } else {
                                    AppUtil.Toast(getContext(), "", subjects.getMessage());
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(getContext(), getTAG() + getContext().getString(R.string.GetDataFailure), e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // Errors go only to the base listener's handling; baseListener is not
                        // notified, so no dialog opens.
                        super.onError(ex);
                    }
                });

                api.setContent(parameter);
                api.setUrl(getWebApi());

                // The request goes through the shared ApiManager together with this control's bill
                // item and the same parameter.
                ApiManager.getInstance().sendMsg(getItem(), parameter, api);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetNewDataSourceFailure), e);
        }
    }

    /**
     * 根据当前值选中数据源中对应的项
     */
    public void setOriginSelect() {
        try {
            // Selects the first item whose name equals the string form of the current value. With
            // no match, or with no list or value, the control stays as it is.
            if (getDataSource() != null && getValue() != null) {
                List<SelectItem> spinerItems = (List<SelectItem>) getDataSource();
                for (SelectItem selectItem : spinerItems) {
                    if (selectItem.getName().equals(getValue().toString())) {
                        set(selectItem, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetOriginSelectFailure), e);
        }
    }


    /**
     * Hook that lets the owner narrow or reorder the data source before the dialog shows it.
     */
    public interface ControlDataFilterListener {
        /**
         * 过滤后数剧
         */
        List<SelectItem> onDataFilter(Context context, ControlCom control,List<SelectItem> dataSoucre);
    }

    /**
     * Callback for text changes of a ControlCom, given both the old and the new text.
     */
    public interface ControlTextChangeListener
    {
        void onTextChanged(Context context,ControlCom control,String oldText,String newText);
    }

    /**
     * 显示combo对话框
     */
    public void showSelectComboDialog(final Context appContext) {
        try {
            List<SelectItem> source;
            // With a data filter listener registered, its result replaces the cached data source
            // for this dialog only; the stored list is not changed.
            if(hadControlDataFilterListener()) {
                source = getControlDataFilterListener().onDataFilter(appContext,this,null,(List<SelectItem>) getDataSource());
            }
            else
                source = (List<SelectItem>) getDataSource();
            final SelectListDialog dialog = new SelectListDialog(appContext, source);
            dialog.setKeyColumn(getTextColumn());
            dialog.setTextColumn(getValueColumn());
            // Configured display columns are used if there are any; otherwise the dialog gets one
            // column built from the text and value columns.
            if (getColumns() != null && getColumns().size() > 0) {
                dialog.setColumns(getColumns());
            } else {
                List<BillGoodSubItem> itemList = new ArrayList<>();
                itemList.add(new BillGoodSubItem(getTextColumn(), getValueColumn()));
                dialog.setColumns(itemList);
            }
            // The title is the label without leading or trailing whitespace.
            dialog.setTitle(getLabel().trim());
            dialog.setMultiple(mulitply);
            dialog.setShowSearch(isShowSearch());
            dialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                @Override
                public void selectItem(SelectItem selectedItem) {
                    //设置控件的内容
                    set(selectedItem, true);
                    // After the item is written into the control, a non-null selection also goes
                    // to the shared BillSelectDialogUtil listener if one is registered.
                    if (selectedItem != null) {
                        // The control list listener is then told with a null argument, including
                        // when the selection was cleared.
                        if (BillSelectDialogUtil.getListener() != null) {
                            BillSelectDialogUtil.getListener().Handle(selectedItem);
                        }
                    }
                    if(getControlListListener() != null){
                        getControlListListener().onListener(null);
                    }
                }

                @Override
                public void cancel() {

                }
            }, getText());

            dialog.setOnFilterListener(new IOnFilterListener() {
                @Override
                public boolean FilterItem(SelectItem item, String content) {
                    // The search text matches an item if any help-code column contains it,
                    // ignoring case. Several columns are separated by semicolons, so "code;spec"
                    // checks both fields.
                    String helpColumn = getHelpCodeColumn();
                    if (StringUtil.isNotEmpty(helpColumn)) {
                        String[] cols = helpColumn.split(";");
                        for (String help : cols) {
                            String helpCodeObj = item.getString(help);
                            if (StringUtil.isNotEmpty(helpCodeObj) && helpCodeObj.toLowerCase().contains(content.toLowerCase())) {
                                return true;
                            }
                        }
                    }

                    // If no help-code column matches, the item's text or its getPyCode value is
                    // checked the same case-insensitive way.
                    return item.getText().toLowerCase().contains(content.toLowerCase())
                            || item.getPyCode().toLowerCase().contains(content.toLowerCase());
                }
            });

            // The current content is preselected only if it is a SelectItem found in the list
            // shown; otherwise the dialog opens with nothing chosen.
            if (getContent() instanceof SelectItem && source.contains(getContent())) {
                dialog.show((SelectItem) getContent());
            } else {
                dialog.show();
            }
        } catch (Exception e) {
            AppUtil.Toast(appContext, getTAG() + appContext.getString(R.string.ShowSelectComboDailogFailure), e);
        }
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        super.setCanEdit(canEdit);
        // Hiding uses GONE, so a non-editable control's select button also takes no space in the
        // layout.
        if(getSelectView() != null){
            getSelectView().setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public boolean isMulitply() {
        return mulitply;
    }

    public void setMulitply(boolean mulitply) {
        this.mulitply = mulitply;
    }

    @Override
    public String getTAG() {
        // Fills in a default tag from the ControlCom string resource the first time it is empty
        // and a context is available.
        if(StringUtil.isEmpty(super.getTAG()) && getContext() != null){
            setTAG(getContext().getString(R.string.ControlCom));
        }
        return super.getTAG();
    }
}
