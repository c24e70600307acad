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
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//商品选择
public class GoodSelectActivity extends AppCompatActivity {
    private Control detailedGood;//商品
    private Control detailedPrice;//售价
    private Control detailedOriginalPrice;//原价
    private Control detailedUnit;//商品单位
    private Control detailedStore;//入库仓库
    private Control detailedAllocationStore;//出库仓库
    private Control billStore;//单据前端
    /**
     * This is the column holding the good's primary key. Its value, as a string, keys the three
     * maps below.
     */
    private String keyColumn = "";//商品主键列名
    private String statu;//商品查询状态
    private String goodUnitName;//商品单位名
    /**
     * In expressions such as SelectItem.contains(selectItem) this name means the list, because
     * Java prefers a variable over a type of the same name. In casts and declarations it still
     * means the SelectItem class. Each step of the store, allocation store and unit chain checks
     * that the good is in this list, and stops once it is not.
     */
    private List<SupListViewItem> SelectItem;//当前正在查询的商品(哪个选择了就查询哪个)
    /**
     * This is keyed by the good's key value, then by control name, and holds that control's option
     * list.
     */
    private Map<String, Map> controlSourceData;//所有控件原数据
    /**
     * This is keyed by the good's key value, then by control name, and holds the chosen
     * SelectItem. controlContentMap holds its getContent() under the same keys.
     */
    private Map<String, Map> controlContentItem;//所有控件选中对象
    private Map<String, Map> controlContentMap;//所有控件选中的Map

    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> result);
    }

    /**
     * This reports the unified control data of one good through getUnity. Any failure hands null
     * to the callback: a code other than 1, a null content or a request error. The receiver must
     * therefore accept a null map.
     */
    private void getUnity(SupListViewItem item, final GetUnity getUnity) {
        String GoodId = StringUtil.getData(item.getDataSourceMap(), detailedGood.getValueColumn(), "");
        BillParameter parameter = getParameter();
        parameter.setGoodId(GoodId);
        //访问接口获取查询结果
        WebApi httpApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity subjects) {
                if (subjects != null && subjects.getCode() == 1 && subjects.getContent() != null) {
                    // The keys of this map are column names in lower case. The store, allocation
                    // store and unit steps look them up with getColumnName().toLowerCase().
                    Map<String, ControlUnityItem> baseFormData = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<Map<String, ControlUnityItem>>() {
                    });
                    if (getUnity != null) {
                        getUnity.getOver(baseFormData);
                    }
                } else {
                    if (getUnity != null) {
                        getUnity.getOver(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getUnity != null) {
                    getUnity.getOver(null);
                }
            }
        }, this);
        httpApi.setContent(parameter);
        httpApi.setUrl(getString(R.string.getGoodInfoUnify));
        ApiManager.getInstance().sendMsg(httpApi, 30L, 2L, 30L);
    }

    /**
     * This applies value to the control. With save set, it also records the value per good in
     * controlContentItem and controlContentMap.
     */
    private void setControlValue(Control item, SupListViewItem selectItem, Object value, boolean save) {
        try {
            if (item != null && selectItem != null && value != null) {
                // The value is dispatched by its simple class name, so only SelectItem and String
                // values are applied. Any other type is ignored without error.
                switch (value.getClass().getSimpleName()) {
                    case "SelectItem":
                        switch (item.getDataType()) {
                            case "DateTime"://日期
                                item.set((SelectItem) value, true);
                                break;
                            case "Double":
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getDouble());
                                item.setText(((SelectItem) value).getText());
                                break;
                            case "Int":
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getInt());
                                item.setText(((SelectItem) value).getText());
                                break;
                            default:
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getName());
                                item.setText(((SelectItem) value).getText());
                        }
                        if (save) {
                            // Both maps must already hold an entry for this good's key. Otherwise
                            // get returns null, the put throws and the catch below shows the
                            // failure toast.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), value);
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), ((SelectItem) value).getContent());
                        }
                        break;
                    case "String":
                        item.setValue(value);
                        item.setText(value.toString());
                        break;
                }
            } else if (item != null && selectItem != null && value == null) {
                // Price fields show "0" instead of being emptied, so a cleared price still reads
                // as a number.
                if (item == detailedPrice || item == detailedOriginalPrice) {
                    item.setContent(null);
                    item.setText("0");
                    item.setValue("0");
                } else {
                    item.clear();
                }
                if (save) {
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                    controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetControlValueFailure), e);
        }
    }

    /**
     * This writes value into the good's data source map under the control's text and name columns.
     * The control itself is not changed.
     */
    private void setSelectValue(Control item, SupListViewItem selectItem, Object value) {
        try {
            Map map = selectItem.getDataSourceMap();
            String columnText = item.getColumnText();
            String columnName = item.getColumnName();
            // Column names in underscore form are converted to camel case, the same form used for
            // map keys in the unit step.
            if (StringUtil.isNotEmpty(columnText)) {
                columnText = StringUtil.underlineToCamel(columnText, "_");
            }
            if (StringUtil.isNotEmpty(columnName)) {
                columnName = StringUtil.underlineToCamel(columnName, "_");
            }
            // A null value leaves the data source map unchanged. In setControlValue, a null value
            // clears the control instead.
            if (value == null) {
                return;
            }
            switch (value.getClass().getSimpleName()) {
                case "SelectItem":
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), value);
                    if (value != null) {
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), ((SelectItem) value).getContent());
                    } else {
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                    }
                    switch (item.getDataType()) {
                        case "DateTime"://日期
                            if (value != null) {
                                Object val = ((SelectItem) value).getData(columnName);
                                if (StringUtil.isNotEmpty(val)) {
                                    switch (val.getClass().getSimpleName()) {
                                        case "DateTime":
                                            if (StringUtil.isNotEmpty(columnText)) {
                                                if (value != null) {
                                                    map.put(columnText, ((SelectItem) value).getText());
                                                } else {
                                                    map.put(columnText, "0");
                                                }
                                            }
                                            break;
                                        // A Long value is written into the map by
                                        // AppUtil.transformDateFormat. Other value types are
                                        // skipped.
                                        case "Long":
                                            AppUtil.transformDateFormat(map, Long.valueOf(val.toString()), columnText, columnName);
                                            break;
                                    }
                                }
                            }
                            break;
                        case "Double":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, (int) Double.valueOf(((SelectItem) value).getName()).doubleValue());
                            }
                            break;
                        case "Int":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            // The name is parsed as a double and then cast, so a name such as
                            // "3.0" becomes 3, where Integer.parseInt would throw.
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, (int) Double.valueOf(((SelectItem) value).getName()).doubleValue());
                            }
                            break;
                        default:
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) value).getName());
                            }
                            break;
                    }
                    break;
                case "String":
                    if (StringUtil.isNotEmpty(columnText)) {
                        map.put(columnText, value);
                    }
                    if (StringUtil.isNotEmpty(columnName)) {
                        map.put(columnName, value);
                    }
                    break;
            }
        } catch (Exception e) {
            // On any failure the status key is removed and the good is recorded as failed. Every
            // step of the chain handles failure this way.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetSelectValueFailure), e);
        }
    }

    //设置自定义控件Value
    private void setUnityValue(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, Control item, boolean show, boolean save) {
        try {
            // The unified data is keyed by the column name in lower case. Callers check
            // containsKey with the same key before calling.
            ControlUnityItem unityItem = baseForms.get(item.getColumnName().toLowerCase());
            SelectItem current = null;
            // With no value or text column set, the selected item is built from the column name
            // and column text. The option list always uses the value and text columns.
            if (StringUtil.isEmpty(item.getValueColumn()) && StringUtil.isEmpty(item.getTextColumn())) {
                current = AppUtil.ConvertToItem(unityItem.getSelect(), item.getColumnName(), item.getColumnText());
            } else {
                current = AppUtil.ConvertToItem(unityItem.getSelect(), item.getValueColumn(), item.getTextColumn());
            }
            List<SelectItem> group = AppUtil.ConvertToItem(unityItem.getSearchList(), item.getValueColumn(), item.getTextColumn());
            // The good's key value selects its entry in controlSourceData. Without it the unity
            // value is not applied at all.
            Object id = StringUtil.getData(selectItem.getMap(), keyColumn);
            if (id == null) {
                AppUtil.Toast(GoodSelectActivity.this,"","该商品查无主键值！");
                return;
            }
            // For the unit control, the unit saved on the good replaces the server's selected item
            // when a matching option exists.
            if (item == detailedUnit && StringUtil.isNotEmpty(goodUnitName)) {
                if (StringUtil.isNotEmpty(StringUtil.getMapKey(selectItem.getMap(), goodUnitName))) {
                    String unitId = StringUtil.getData(selectItem.getMap(), goodUnitName, "");
                    for (SelectItem itm : group) {
                        if (itm.getName().equals(unitId)) {
                            current = itm;
                            break;
                        }
                    }
                }
            }
            Map map = controlSourceData.get(id.toString());
            // The option list is stored per good only when it is not empty, so an empty result
            // keeps any list stored before.
            if (map != null) {
                if (group.size() > 0) {
                    map.put(item.getName(), group);
                }
            }
            // With show set, the value goes to the control on screen. Otherwise only the good's
            // data source map is updated.
            if (show) {
                setControlValue(item, selectItem, current, save);
            } else {
                setSelectValue(item, selectItem, current);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetUnityValueFailure), e);
        }
    }

    /**
     * This is the first step of the chain: store, then allocation store, then unit, then batch. A
     * step fills its control from baseForms when baseForms has that column, and then goes on at
     * once. Otherwise it asks the server and goes on in the read callback. A good removed from
     * SelectItem ends the chain at the next step. A null control skips only its own step.
     */
    private void getStore(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedStore != null && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedStore, show, save);
                    getAllocationStore(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                    getInfo(detailedStore).setStoreId(null);
                    getStore(detailedStore, getInfo(detailedStore), selectItem, show, save, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int type, Boolean data) {
                            getAllocationStore(selectItem, baseForms, show, save);
                        }
                    }
                            , -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                getAllocationStore(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    private void getStore(Control main, BillParameter parameter, SupListViewItem selectItem, boolean show, boolean save, OnReadListener onReadListener, int tabIndex) {
        try {
            getCombo(main, parameter, onReadListener, tabIndex, selectItem, show, save, billStore);
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    //获取出库仓库
    private void getAllocationStore(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedAllocationStore != null && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedAllocationStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedAllocationStore, show, save);
                    getUnit(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getInfo(detailedAllocationStore);
                    parameter.setStoreId(null);
                    // The allocation store request is built from the good's own data. The unit
                    // request below adds both store and good.
                    new ParameterBuilder(parameter, map, show).setStore();
                    getStore(detailedAllocationStore, parameter, selectItem, show, save, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int type, Boolean data) {
                            getUnit(selectItem, baseForms, show, save);
                        }
                    }
                            , -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                getUnit(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetAllocationStoreFailure), e);
        }
    }

    private void getUnit(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedUnit != null && detailedUnit instanceof ControlCom && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedUnit.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedUnit, show, save);
                    getBatch(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, map, show).setStore().setGood();
                    getUnit(parameter, selectItem, show, save, ((control, type, data) -> getBatch(selectItem, baseForms, show, save)));
                }
            } else if (SelectItem.contains(selectItem)) {
                getBatch(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    /**
     * This fetches the good's units and applies the chosen one. When done, it passes control to
     * onReadListener.
     */
    private void getUnit(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean save, OnReadListener onReadListener) {
        if (detailedUnit != null) {
            WebApi httpApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                // The content may come as a JSON string or as a list that is
                                // already parsed, so both forms are accepted.
                                List<LinkedTreeMap> GoodUnits = subjects.getContent() instanceof String ?
                                        JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                        }) : (List<LinkedTreeMap>) subjects.getContent();
                                List<SelectItem> group = AppUtil.ConvertToItem(GoodUnits, detailedUnit.getValueColumn(), detailedUnit.getTextColumn());
                                Map map = selectItem.getDataSourceMap();
                                Object id = StringUtil.getData(map, keyColumn);
                                if (id == null) {
                                    AppUtil.Toast(GoodSelectActivity.this, "","该商品查无主键值！");
                                } else {
                                    Map controlGroup = controlSourceData.get(id.toString());
                                    if (controlGroup != null) {
                                        controlGroup.put(detailedUnit.getName(), group);
                                    }
                                }
                                SelectItem unitItem = null;
                                if (group.size() > 0) {
                                    //是否找到单位
                                    boolean key = false;
                                    // Units are chosen in this order. First comes the unit saved
                                    // on the good under goodUnitName, then the only unit if there
                                    // is one. After that comes the unit matching the row's value
                                    // column, and last the first unit. If there are several units
                                    // and a value column is present but nothing matches, unitItem
                                    // stays null and the control is left untouched.
                                    if (StringUtil.isNotEmpty(goodUnitName) &&
                                            map.containsKey(StringUtil.underlineToCamel(goodUnitName, "_"))) {
                                        String unitId = map.get(StringUtil.underlineToCamel(goodUnitName, "_")).toString();
                                        for (SelectItem item : group) {
                                            if (item.getName().equals(unitId)) {
                                                unitItem = item;
                                                key = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!key) {
                                        if (group.size() == 1) {
                                            unitItem = group.get(0);
                                        } else {
                                            if (map.containsKey(detailedUnit.getValueColumn())) {
                                                String unitId = map.get(detailedUnit.getValueColumn()).toString();
                                                for (SelectItem item : group) {
                                                    if (item.getName().equals(unitId)) {
                                                        unitItem = item;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                unitItem = group.get(0);
                                            }
                                        }
                                    }
                                    //未找到匹配单位时不设置
                                    if (unitItem != null) {
                                        if (show) {
                                            setControlValue(detailedUnit, selectItem, unitItem, save);
                                        } else {
                                            setSelectValue(detailedUnit, selectItem, unitItem);
                                        }
                                    }
                                }
                                // This is called even when the unit list is empty or no unit
                                // matched, so the chain still moves on to the batch step.
                                if (onReadListener != null) {
                                    onReadListener.onNext(detailedUnit, -1, null);
                                }
                            } else if (SelectItem.contains(selectItem)) {
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetUnitFailure), subjects.getMessage());
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
                        }
                    }
                }
            }, this);
            httpApi.setContent(parameter);
            // A web API set on the unit control takes the place of the default unit endpoint.
            httpApi.setUrl(StringUtil.isEmpty(detailedUnit.getWebApi()) ? getString(R.string.getGoodUnit) : detailedUnit.getWebApi());
            ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, httpApi);
        }
    }

}
