package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

public class NewSelectActivity extends AppCompatActivity {
    private Control billStore;
    private Control detailedGood;//商品
    private Control detailedUnit;//单位
    private Control detailedStore;//仓库
    private Control detailedAllocationStore;//调入仓库
    private Control detailedPrice;//单价
    private Control detailedOriginalPrice;//原单价
    /**
     * Rows that are currently selected; each step of the fill chain checks membership before it
     * writes.
     */
    private List<SupListViewItem> SelectItem;
    private Map<String, Map> controlSourceData; //控件Items
    private Map<String, Map> controlContentMap;
    private Map<String, Map> controlContentItem;
    /**
     * Column whose value keys the per-row maps below; it stays empty until it is assigned.
     */
    private String keyColumn = "";
    /**
     * Key removed from a row's data whenever a fill step fails.
     */
    private String statu;
    //region 获取当前商品单位，仓库，批次等信息
    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> unityItem);
    }

    private void getUnity(SupListViewItem selectItem, GetUnity getUnity) {
        // The good id comes from the row's data under the good control's value column, and is
        // empty when that column is missing.
        String GoodId = StringUtil.getData(selectItem.getDataSourceMap(), detailedGood.getValueColumn(), "");
        BillParameter billParameter = getParameter();
        billParameter.setGoodId(GoodId);
        WebApi<BillParameter> reade = new WebApi<>(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity mJsonResultVo) {
                // A null result, a code other than 1 or empty content all reach the callback as
                // null, the same as a network error, so callers must treat null as "fetch from
                // each control".
                if (mJsonResultVo == null || mJsonResultVo.getCode() != 1 || mJsonResultVo.getContent() == null) {
                    if (getUnity != null) {
                        getUnity.getOver(null);
                    }
                    return;
                }

                // The content is converted through its string form into a map keyed by lower-case
                // column name, the form that the lookups below use.
                Map<String, ControlUnityItem> Som = JsonUtil.toObject(mJsonResultVo.getContent().toString(), new TypeToken<Map<String, ControlUnityItem>>() {
                });
                if (getUnity != null) {
                    getUnity.getOver(Som);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getUnity != null) {
                    getUnity.getOver(null);
                }
            }
        }, NewSelectActivity.this);
        reade.setContent(billParameter);

        reade.setUrl(getString(R.string.getGoodInfoUnify));
        ApiManager.getInstance().sendMsg(reade, 30L, 2L, 30L);
    }

    //endregion

    private void setControlValue(Control control, SupListViewItem selectItem, Object item, boolean retrySet) {
        try {
            if (control != null && selectItem != null && item != null) {

                // Dispatch is on the exact simple class name, so a subclass of SelectItem or any
                // type other than String and SelectItem leaves the control untouched.
                switch (item.getClass().getSimpleName()) {
                    case "String":
                        control.setValue(item);
                        control.setText(item.toString());
                        break;
                    case "SelectItem":
                        switch (control.getDataType()) {
                            case "Int"://整数
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getInt());
                                control.setText(((SelectItem) item).getText());
                                break;
                            case "Double"://小数
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getDouble());
                                control.setText(((SelectItem) item).getText());
                                break;
                            case "DateTime"://日期
                                control.set((SelectItem) item, true);
                                setDetailedDate(control);
                                break;
                            default://默认文本
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getName());
                                control.setText(((SelectItem) item).getText());
                                break;
                        }
                        if (retrySet) {
                            // With retrySet both per-row maps must already hold an entry for this
                            // row's key value; a missing entry throws, and the catch below only
                            // toasts.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), item);
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), ((SelectItem) item).getContent());//选中内容
                        }
                        break;
                }
            } else if (control != null && selectItem != null && item == null) {
                // A cleared price or original price shows "0" rather than an empty field.
                if (control == detailedPrice || control == detailedOriginalPrice) {
                    control.setContent(null);
                    control.setText("0");
                    control.setValue("0");
                } else {
                    control.clear();
                }
                if (retrySet) {
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);
                    controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);
                }
            }
        } catch (Exception err) {
            // All failures in this method are only shown as a toast; the per-row maps may be left
            // partly updated.
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlValueFailure), err);
        }
    }

    private void setSelectValue(Control control, SupListViewItem selectItem, Object item) {
        try {
            Map map = selectItem.getDataSourceMap();
            String columnText = control.getColumnText();
            String columnName = control.getColumnName();
            if (StringUtil.isNotEmpty(columnText)) {
                columnText = StringUtil.underlineToCamel(columnText, "_");
            }
            if (StringUtil.isNotEmpty(columnName))
                columnName = StringUtil.underlineToCamel(columnName, "_");
            // The column names are resolved before this check, but a null item leaves the row data
            // unchanged.
            if (item == null) {
                return;
            }
            switch (item.getClass().getSimpleName()) {
                case "String":
                    if (StringUtil.isNotEmpty(columnText)) {
                        map.put(columnText, item);
                    }
                    if (StringUtil.isNotEmpty(columnName)) {
                        map.put(columnName, item);
                    }
                    break;
                case "SelectItem":
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), item);//选中SelectItem
                    if (item != null)
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), ((SelectItem) item).getContent());
                    else
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);

                    switch (control.getDataType()) {
                        case "Int":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                // The name is parsed as a double and then truncated, so "3.0" is
                                // stored as 3 and "2.7" as 2; a name that is not numeric throws
                                // and the row is recorded as failed.
                                map.put(columnName, Double.valueOf(((SelectItem) item).getName()).intValue());
                            }
                            break;
                        case "Double":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) item).getName());
                            }
                            break;
                        case "DateTime":
                            if (item != null) {
                                Object data = ((SelectItem) item).getData(columnName);
                                if (StringUtil.isNotEmpty(data)) {
                                    // Only Long values are converted into the date columns; a
                                    // DateTime value writes just the text column, and any other
                                    // type writes nothing.
                                    switch ((data.getClass().getSimpleName())) {
                                        case "Long":
                                            AppUtil.transformDateFormat(map, Long.valueOf(data.toString()), columnText, columnName);
                                            break;
                                        case "DateTime":
                                            if (StringUtil.isNotEmpty(columnText)) {
                                                if (item != null)
                                                    map.put(columnText, ((SelectItem) item).getText());
                                                else
                                                    map.put(columnText, "0");
                                            }
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) item).getName());
                            }
                            break;
                    }

                    break;
            }

        } catch (Exception err) {
            // On failure the statu key is dropped from the row's data and the row is recorded as
            // failed, so the row is marked as failed instead of looking finished.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectValueFailure), err);
        }
    }

    private void setUnityValue(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, Control control, boolean show, boolean retrySet) {
        try {
            ControlUnityItem item = null;
            // Server keys are matched in lower case; if the column is absent, item is null and the
            // next line throws into the failure path.
            item = unityItem.get(control.getColumnName().toLowerCase());
            SelectItem select = null;
            // When the control has no value or text column of its own, its column name and column
            // text are used to read the selected entry.
            if (StringUtil.isEmpty(control.getValueColumn()) && StringUtil.isEmpty(control.getTextColumn()))
                select = AppUtil.ConvertToItem(item.getSelect(), control.getColumnName(), control.getColumnText());
            else
                select = AppUtil.ConvertToItem(item.getSelect(), control.getValueColumn(), control.getTextColumn());
            List<SelectItem> selectItems = AppUtil.ConvertToItem(item.getSearchList(), control.getValueColumn(), control.getTextColumn());
            // A row without a key value is only reported; it is not recorded as failed and no
            // control is set.
            Object o = StringUtil.getData(selectItem.getMap(), keyColumn);
            if (o == null) {
                AppUtil.Toast(this, "", "该商品查无主键值！");
                return;
            }
            Map map = controlSourceData.get(o.toString());
            if (map != null) {
                // The control's option list for this row is replaced only when the server sent a
                // non-empty list and the row already has a source map.
                if (selectItems != null && selectItems.size() > 0) {
                    map.put(control.getName(), selectItems);
                }
            }
            // The show flag picks the target: true writes to the on-screen control, false writes
            // only to the row's data map.
            if (show)
                setControlValue(control, selectItem, select, retrySet);
            else
                setSelectValue(control, selectItem, select);
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetUnityValueFailure), err);
        }
    }

    //获取仓库，调入仓库，调入仓库上下文有关系
    private void getStore(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        try {
            // The chain store, allocation store, unit, batch stops as soon as the row is no longer
            // in the selected list, so a callback that arrives after removal writes nothing.
            if (detailedStore != null && SelectItem.contains(selectItem)) {
                if (unityItem != null && unityItem.containsKey(detailedStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedStore, show, retrySet);
                    getAllocationStore(selectItem, unityItem, show, retrySet);
                } else {
                    //获取仓库
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                    // The store id is cleared so that the store lookup for this control starts
                    // without a store filter.
                    getInfo(detailedStore).setStoreId(null);//清空选择仓库
                    // The allocation store is resolved only after the store request answers,
                    // because the allocation store depends on the store value.
                    getStore(detailedStore, getInfo(detailedStore), selectItem, show, retrySet, (Control c, int e, Boolean l) -> {
                        //获取调入仓库
                        getAllocationStore(selectItem, unityItem, show, retrySet);
                    }, -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                //获取调入仓库
                getAllocationStore(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStoreFailure), err);
        }
    }

    private void getStore(Control control, BillParameter billParameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener onReadListener, int takeNum) {
        try {
            getCombo(control, billParameter, onReadListener, takeNum, selectItem, show, retrySet, billStore);
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStoreFailure), err);
        }
    }

    //获取调入仓库,单位有关系
    private void getAllocationStore(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        try {
            if (detailedAllocationStore != null && SelectItem.contains(selectItem)) {
                // Values that came back in the combined response are used directly; only missing
                // ones are fetched one control at a time.
                if (unityItem != null && unityItem.containsKey(detailedAllocationStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedAllocationStore, show, retrySet);
                    getUnit(selectItem, unityItem, show, retrySet);
                } else {
                    //获取调入仓库
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    BillParameter billParameter = getInfo(detailedAllocationStore);//获取参数类
                    billParameter.setStoreId(null);//清空选择仓库
                    // The query is built from this row's own data, so it uses the store already
                    // set on the row.
                    ParameterBuilder parameterBuilder = new ParameterBuilder(billParameter, dataSourceMap, show);
                    parameterBuilder.setStore();
                    // The unit step runs from the callback, after the allocation store is set.
                    getStore(detailedAllocationStore, billParameter, selectItem, show, retrySet, (Control c, int e, Boolean l) -> {
                        //获取单位
                        getUnit(selectItem, unityItem, show, retrySet);
                    }, -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                //获取单位名称和value值
                getUnit(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAllocationStoreFailure), err);
        }
    }

    //获取单位
    private void getUnit(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        try {
            // Only a ControlCom unit is resolved; any other unit control moves straight on to the
            // batch step.
            if (detailedUnit != null && (detailedUnit instanceof ControlCom) && SelectItem.contains(selectItem)) {
                // Batch filling always follows the unit, whether the unit came from the combined
                // response or from its own request.
                if (unityItem != null && unityItem.containsKey(detailedUnit.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedUnit, show, retrySet);
                    getBatch(selectItem, unityItem, show, retrySet);
                } else {
                    //获取单位
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    // A fresh parameter is taken here rather than the control's own, then the
                    // store and good are filled from the row.
                    BillParameter billParameter = getParameter();//获取参数类
                    billParameter.setStoreId(null);//清空选择仓库
                    ParameterBuilder parameterBuilder = new ParameterBuilder(billParameter, dataSourceMap, show);
                    parameterBuilder.setStore().setGood();
                    getUnit(billParameter, selectItem, show, retrySet, (Control control, int takeNumber, Boolean isSqlFind) -> {
                        getBatch(selectItem, unityItem, show, retrySet);
                    });
                }
            } else if (SelectItem.contains(selectItem)) {
                //填充批次属性
                getBatch(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), err);
        }
    }
}
