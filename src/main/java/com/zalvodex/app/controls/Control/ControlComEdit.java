/*
 * Backs a bill form field whose value is chosen from a list dialog fetched from a web API, in
 * single-selection mode only. createItemView wires the select button and focus handling, and the
 * button leads to showDialog. showDialog loads the list through getNewDataSource when none is
 * cached, then calls showSelectComboDialog. That dialog sets the chosen item on the control and
 * passes its data map to selectData, so the select-data listener can fill in related fields.
 * Failures in each step are caught and shown as toasts prefixed with getTAG().
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.view.View;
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

public class ControlComEdit extends Control {


    /**
     * Passed to the dialog by showSelectComboDialog to decide whether it shows a search box;
     * defaults to on.
     */
    private boolean showSearch = true;

    public ControlComEdit(){
        super();
    }

    public ControlComEdit(Context context, BillItem billItem, boolean viewBill){
        super(context,billItem,viewBill);
    }


    /**
     * 选择一条数据，设置相关的其他属性信息
     */
    public void selectData(Map<String, Object> selectedData) {
        // Passes the selected row's map, or null when the selection was cleared, to the
        // select-data listener; an exception it throws becomes a toast.
        try {
            if (this.hasSelectDataListener()) {
                this.getOnSelectDataListener().onSelectData(this, selectedData, null);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + " SelectData Failure:", ex);
        }
    }

    /**
     * Stores the info listener used later to build request parameters, builds the view, and wires
     * the select view and focus handling. Unlike ControlCom, no touch, input-type or long-click
     * handler is put on the content view here.
     */
    public View createItemView(ViewGroup grid_edit, OnInfoDataListener billParameter) {
        try {
            setOnInfoDataListener(billParameter);

            createView(grid_edit);

            // The select view opens the dialog only while the control is editable and not
            // read-only.
            if (getSelectView() != null)
                getSelectView().setOnClickListener(view -> {
                    if(isCanEdit()&&!isReadOnly()){
                        showDialog();
                    }
                });

            if (getContentView() != null) {
                // Focus changes go to controlFocusChange and, if one is registered, to the extra
                // focus-change holder.
                getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        controlFocusChange(getContext(), view, hasFocus);
                        if (hadOtherFocusChange()) {
                            getOtherFocusChange().set(hasFocus);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.CreateItemViewFailure), ex);
        }

        // Returns the base class's view even if a step above threw.
        return view;
    }


    /**
     * 显示控件对话框
     */
    private void showDialog() {
        try {
            // Only a null data source triggers loading; an empty cached list is shown as is. After
            // loading, the dialog opens from the over() callback through AppUtil.setUI, using
            // getContext().
            if (getDataSource() == null) {
                getNewDataSource(new DataSoucreListener() {
                    @Override
                    public void over() {
                        AppUtil.setUI(getContext(), uiContext -> showSelectComboDialog(getContext()));
                    }
                });

            } else //显示对话框
            {
                showSelectComboDialog(getContext());
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowDialogFailure), ex);
        }
    }


    /**
     * 获取新的下拉数据
     */
    public void getNewDataSource(DataSoucreListener baseListener) {
        try {
            //如果控件WebApi属性空不处理
            if (getWebApi().length() > 0) {
                BillParameter parameter = new BillParameter();

                if (getOnInfoDataListener() != null) {
                    // The info listener's result replaces the empty default parameter.
                    parameter = getOnInfoDataListener().onGetInfoData(getContext(), this);
                }

                if (getControlSourceId() != null && StringUtil.isNotEmpty(getSourceColumn()) && getControls() != null && getControls().size() > 0) {
                    // The source control is looked up and cached only when a filter column is also
                    // set. Controls that are null or have no id are skipped, and the first id
                    // match wins.
                    if (getSourceControl() == null && StringUtil.isNotEmpty(getSourceColumn()) && StringUtil.isNotEmpty(getFilterColumn())) {
                        for (Control control : getControls()) {
                            if (control == null || control.getControlId() == null) {
                                continue;
                            }
                            if (control.getControlId().equals(getControlSourceId()) ) {
                                setSourceControl(control);
                                break;
                            }
                        }
                    }
                    // If a cached source control holds a non-empty value in the source column, one
                    // "and" group with an equality term goes into the parameter's JSON. For
                    // example, filter column areaId and value 7 give areaId = "7".
                    if (getSourceControl() != null) {
                        Object sourceValue = getSourceControl().getData(getSourceColumn());
                        if (sourceValue != null && StringUtil.isNotEmpty(sourceValue.toString())) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            SearchParameter apiParameter = new SearchParameter(getFilterColumn(), "=", sourceValue.toString());
                            searchParameter.addItem(apiParameter);
                            List<SearchParameter> parameters = new ArrayList<>();
                            parameters.add(searchParameter);

                            parameter.setJson(JsonUtil.toJson(parameters));
                        }
                    }
                }

                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            try {
                                // Code 1 is the only success; any other code shows the server
                                // message and does not call over().
                                if (subjects.getCode() == 1) {
                                    List list = null;
                                    // String content is parsed from JSON, as a PriceResult's price
                                    // list for the two price marks and as a list of maps
                                    // otherwise; other content is used directly as a list.
                                    if (subjects.getContent() instanceof String) {
                                        if ("单价".equals(getMark()) || "原价".equals(getMark())) {
                                            PriceResult priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                            list = priceResult.getPriceList();
                                        } else
                                            list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                            });
                                    } else
                                        list = (List) subjects.getContent();

                                    // Rows become SelectItems keyed by the value column and
                                    // labelled by the text column, then replace the data source
                                    // before over() runs.
                                    List<SelectItem> spinerItems = AppUtil.ConvertToItem(list, getValueColumn(), getTextColumn());

                                    setDataSource(spinerItems);
                                    if (baseListener != null) baseListener.over();
                                } else {
                                    AppUtil.Toast(getContext(), "", subjects.getMessage());
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(getContext(), getTAG() + " GetData Failure:", ex);
                            }
                        }
                    }
                });

                api.setContent(parameter);
                api.setUrl(getWebApi());

                // The request goes through the shared ApiManager with this control's bill item and
                // parameter.
                ApiManager.getInstance().sendMsg(getItem(), parameter, api);
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.GetNewDataSourceFailure), ex);
        }
    }


    /**
     * 根据当前值选中数据源中对应的项
     */
    public void setOriginSelect() {
        try {
            // Selects the first item whose name equals the current value's string form; with no
            // match the control is left unchanged.
            if (getDataSource() != null && getValue() != null) {
                List<SelectItem> spinerItems = (List<SelectItem>) getDataSource();
                for (SelectItem selectItem : spinerItems) {
                    if (selectItem.getName().equals(getValue().toString())) {
                        set(selectItem, true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.SetOriginSelectFailure), ex);
        }
    }


    /**
     * 显示combo对话框
     */
    public void showSelectComboDialog(final Context appContext) {
        try {
            List<SelectItem> source;
            // A registered data filter listener supplies the list for this dialog; the stored data
            // source itself is not replaced.
            if(hadControlDataFilterListener()) {
                source = getControlDataFilterListener().onDataFilter(appContext,this,null,(List<SelectItem>) getDataSource());
            }
            else
                source = (List<SelectItem>) getDataSource();
            final SelectListDialog dialog = new SelectListDialog(appContext, source);
            dialog.setKeyColumn(getTextColumn());
            dialog.setTextColumn(getValueColumn());

            // Configured display columns are used when present; otherwise one column is built from
            // the text and value columns.
            if (getColumns() != null && getColumns().size() > 0) {
                dialog.setColumns(getColumns());
            } else {
                List<BillGoodSubItem> itemList = new ArrayList<>();
                itemList.add(new BillGoodSubItem(getTextColumn(), getValueColumn()));
                dialog.setColumns(itemList);
            }
            // Every space is removed from the label to form the title, including spaces inside it.
            dialog.setTitle(getLabel().replace(" ", ""));
            // Multiple selection is always off for this control.
            dialog.setMultiple(false);
            dialog.setShowSearch(isShowSearch());
            dialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                @Override
                public void selectItem(SelectItem selectedItem) {
                    //设置控件的内容
                    set(selectedItem, true);
                    // Besides setting the content, a non-null choice sends its data map to
                    // selectData and then goes to the shared BillSelectDialogUtil listener. A null
                    // choice calls selectData(null), so the listener can clear dependent fields.
                    if (selectedItem != null) {
                        selectData(selectedItem.getDataMap());

                        if (BillSelectDialogUtil.getListener() != null) {
                            BillSelectDialogUtil.getListener().Handle(selectedItem);
                        }
                    } else {
                        selectData(null);
                    }
                }

                @Override
                public void cancel() {

                }
            }, getText());

            dialog.setOnFilterListener(new IOnFilterListener() {
                @Override
                public boolean FilterItem(SelectItem item,String content) {
                    // A semicolon-separated list of help-code columns is checked first; any field
                    // containing the search text, ignoring case, counts as a match.
                    String helpColumn = getHelpCodeColumn();
                    if(StringUtil.isNotEmpty(helpColumn)){
                        String[] cols = helpColumn.split(";");
                        for (String help:cols){
                            String helpCodeObj = item.getString(help);
                            if(StringUtil.isNotEmpty(helpCodeObj) && helpCodeObj.toLowerCase().contains(content.toLowerCase())){
                                return true;
                            }
                        }
                    }

                    // Otherwise the item matches when its text or getPyCode value contains the
                    // search text, ignoring case.
                    return item.getText().toLowerCase().contains(content.toLowerCase())
                            ||  item.getPyCode().toLowerCase().contains(content.toLowerCase());
                }
            });

            // The current content is preselected only if it is a SelectItem present in the list
            // shown.
            if(getContent() instanceof SelectItem && source.contains(getContent())) {
                dialog.show((SelectItem) getContent());
            }else {
                dialog.show();
            }
        } catch (Exception ex) {
            AppUtil.Toast(appContext, getTAG() + appContext.getString(R.string.ShowSelectComboDailogFailure), ex);
        }
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        super.setCanEdit(canEdit);
        // A non-editable control's select view is set to GONE, so it also takes no space in the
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

    @Override
    public String getTAG() {
        // Sets a default tag from the ControlComEdit string resource when the tag is empty and a
        // context exists.
        if(StringUtil.isEmpty(super.getTAG()) && getContext() != null){
            setTAG(getContext().getString(R.string.ControlComEdit));
        }
        return super.getTAG();
    }
}
