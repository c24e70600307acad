package com.zalvodex.app.select;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 选单功能
 *
 */
public class NewSelectActivity extends AppCompatActivity {

    private Control billPricePlan;
    private Control detailedAvailableStock;
    private Control detailedGood;
    private Control detailedMemo;
    private Control detailedVirtualStock;
    private Control detailedPrice;
    private Control detailedProduce;
    private Control detailedQty;
    private Control detailedStock;
    private ProgressBar loading;
    private ImageView overSign;
    private SupListViewItem selectGoodItem;
    /**
     * Compared with 3 in getLast to turn on the out-of-stock warning.
     */
    private Long stockTypeId;
    private SupListViewAdapter supListViewAdapter;
    private String webApi = "";
    private String nameColumn = "";
    private String keyColumn = "";
    /**
     * Snapshot of each row's data map, keyed by the value in keyColumn.
     */
    private Map<String, LinkedTreeMap> selectItemsCache;
    private Map<String, Map> contentItemCache;
    private Map<String, Map> controlContentMap;
    /**
     * Key in each row's data map: -1 once loaded, removed on failure.
     */
    private String statu;
    private List<SupListViewItem> SelectItem;
    /**
     * Items whose chain has not reached getLast yet.
     */
    private List<SupListViewItem> NotOverItem;
    /**
     * Items whose loading failed at any stage.
     */
    private List<SupListViewItem> FailureItem;
    /**
     * Set from the price-order response: the matched item's name, or "0".
     */
    private String selectOriginPrice;

    /***
     * 获取虚拟库存
     * @param selectItem
     * @param unity
     * @param Update
     * @param isChange
     */
    private void getVirtualStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean Update, boolean isChange) {
        try {
            // Each selected item walks a fixed chain: virtual stock, then available stock, then
            // getLast. A stage moves on only from its listener or its unity branch, so getLast
            // runs once the earlier stages are done. The SelectItem check drops items that left
            // the selection.
            if (detailedVirtualStock != null && SelectItem.contains(selectItem)) {
                // Unity keys are matched against the lower-cased column name. A hit takes the
                // value from the other-unit data and skips the request.
                if (unity != null && unity.containsKey(detailedVirtualStock.getColumnName().toLowerCase())) {
                    //设置其他单位的字段值
                    setUnityValue(selectItem, unity, detailedVirtualStock, Update, isChange);
                    getAvailableStockQty(selectItem, unity, Update, isChange);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();

                    // The builder writes store, good, unit, gift and batch from the row map into a
                    // new parameter object. This runs in that order before the request is sent.
                    new ParameterBuilder(parameter, map, Update)
                            .setStore().setGood().setUnit().setGift().setBatch();


                    getVirtualStockQty(parameter, selectItem, Update, isChange, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int index, Boolean isAll) {
                            getAvailableStockQty(selectItem, unity, Update, isChange);
                        }

                    });
                }
            } else {
                // Without a virtual stock control the stage is skipped, but the chain still
                // continues for selected items.
                if (SelectItem.contains(selectItem)) {
                    getAvailableStockQty(selectItem, unity, Update, isChange);
                }
            }
        } catch (Exception e) {
            // On any failure the statu marker is removed and the item goes to FailureItem. This
            // keeps the completion sign hidden in getLast.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    private void getVirtualStockQty(BillParameter allParameter, SupListViewItem selectItem, boolean Update, boolean isChange, OnReadListener listener) {
        if (detailedVirtualStock != null) {
            // A webApi set on the control overrides the default virtual-stock endpoint.
            String webApi = detailedVirtualStock.getWebApi();
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodVirtualQty);
            }
            WebApi virtualStock = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            // The response can come back after the item has left SelectItem. In
                            // that case it is ignored and not written into a stale data map.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();
                                    String content;
                                    // A String content is parsed again as a JSON string before
                                    // use. Any other content type goes through toString().
                                    if (subjects.getContent() instanceof String) {
                                        content = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                        }.getType());
                                    } else {
                                        content = subjects.getContent().toString();
                                    }
                                    String textColumn = detailedVirtualStock.getColumnText();
                                    String columnName = detailedVirtualStock.getColumnName();
                                    String text = "";

                                    if (textColumn != null && StringUtil.isNotEmpty(textColumn.toString())) {
                                        text = StringUtil.underlineToCamel(textColumn, "_");
                                    }
                                    if (columnName != null && StringUtil.isNotEmpty(columnName.toString())) {
                                        columnName = StringUtil.underlineToCamel(columnName, "_");
                                    } else {
                                        columnName = "";
                                    }
                                    // With Update, the control always shows the new value. The row
                                    // map is written only when isChange is also set. Without
                                    // Update, only the row map is written.
                                    if (Update) {
                                        detailedVirtualStock.setValue(content);
                                        detailedVirtualStock.setText(content);
                                        if (isChange) {
                                            if (text != null) {
                                                map.put(text, content);
                                            }
                                            if (columnName != null) {
                                                map.put(columnName, content);
                                            }
                                        }
                                    } else {
                                        if (text != null) {
                                            map.put(text, content);
                                        }
                                        if (columnName != null) {
                                            map.put(columnName, content);
                                        }
                                    }
                                }

                                // The listener is called only on success, so a failed request
                                // stops the chain here. The item then stays out of getLast and in
                                // FailureItem.
                                if (listener != null) {
                                    listener.onNext(detailedVirtualStock, -1, false);
                                }
                            } else {
                                // The failure toast is shown only for items still selected, so
                                // removed rows fail silently.
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);

                        }
                    }
                }
            }, this);
            virtualStock.setContent(allParameter);
            virtualStock.setUrl(webApi);
            ApiManager.getInstance().sendMsg(detailedVirtualStock.getItem(), allParameter, virtualStock);

        }
    }


    /**
     * 获取可用库存
     *
     * @param selectItem
     * @param unity
     * @param Update
     * @param isChange
     */
    private void getAvailableStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean Update, boolean isChange) {
        try {
            if (detailedAvailableStock != null && SelectItem.contains(selectItem)) {
                if (unity != null && unity.containsKey(detailedAvailableStock.getColumnName().toLowerCase())) {
                    //设置其他单位的字段值
                    setUnityValue(selectItem, unity, detailedAvailableStock, Update, isChange);
                    getLast(selectItem, Update, isChange);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();

                    // Same parameter set as the virtual stock request.
                    new ParameterBuilder(parameter, map, Update)
                            .setStore().setGood().setUnit().setGift().setBatch();


                    getAvailableStockQty(parameter, selectItem, Update, isChange, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int index, Boolean isAll) {
                            getLast(selectItem, Update, isChange);
                        }

                    });
                }
            } else {
                // Without an available stock control the chain goes straight to getLast.
                if (SelectItem.contains(selectItem)) {
                    getLast(selectItem, Update, isChange);
                }

            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    private void getAvailableStockQty(BillParameter allParameter, SupListViewItem selectItem, boolean Update, boolean isChange, OnReadListener listener) {
        if (detailedAvailableStock != null) {
            // A webApi set on the control overrides the default available-stock endpoint.
            String webApi = detailedAvailableStock.getWebApi();
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodAvailableQty);
            }
            WebApi stockQty = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();
                                    String content;
                                    if (subjects.getContent() instanceof String) {
                                        content = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                        }.getType());
                                    } else {
                                        content = subjects.getContent().toString();
                                    }
                                    // An empty available-stock result is stored as "0". The
                                    // virtual-stock path does not apply this default.
                                    if (StringUtil.isEmpty(content)) {
                                        content = "0";
                                    }
                                    String txt = detailedAvailableStock.getColumnText();
                                    String col = detailedAvailableStock.getColumnName();
                                    String text = "";
                                    if (StringUtil.isNotEmpty(txt)) {
                                        text = StringUtil.underlineToCamel(txt, "_");
                                    }
                                    if (StringUtil.isNotEmpty(col)) {
                                        col = StringUtil.underlineToCamel(col, "_");
                                    } else {
                                        col = "";
                                    }
                                    if (Update) {
                                        detailedAvailableStock.setValue(content);
                                        detailedAvailableStock.setText(content);
                                        if (isChange) {
                                            if (text != null) {
                                                map.put(text, content);
                                            }
                                            if (col != null) {
                                                map.put(col, content);
                                            }
                                        }

                                    } else {
                                        if (text != null) {
                                            map.put(text, content);
                                        }
                                        if (col != null) {
                                            map.put(col, content);
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onNext(detailedAvailableStock, -1, null);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), e);
                        }
                    }
                }
            }, this);
            stockQty.setContent(allParameter);
            stockQty.setUrl(webApi);
            ApiManager.getInstance().sendMsg(detailedAvailableStock.getItem(), allParameter, stockQty);

        }
    }


    /**
     * 判断是否缺货
     *
     * @param map
     */
    private void stockAllow(Map map) {
        try {
            if (detailedStock != null && detailedQty != null && detailedGood != null) {
                // The good's name is looked up by text column, then column text, then name. The
                // first non-empty value is used.
                String goodName = StringUtil.getDataStr(map, detailedGood.getTextColumn());
                if (StringUtil.isEmpty(goodName)) {
                    goodName = StringUtil.getDataStr(map, detailedGood.getColumnText());
                }
                if (StringUtil.isEmpty(goodName)) {
                    goodName = StringUtil.getDataStr(map, detailedGood.getName());
                }
                String stock = StringUtil.getDataStr(map, detailedStock.getName());
                // A stock value that is empty, zero or negative warns that the good is out of
                // stock. Non-numeric stock throws and ends up in the catch toast.
                if (StringUtil.isEmpty(stock) || Double.valueOf(stock) <= 0) {
                    AppUtil.Toast(NewSelectActivity.this, "", goodName + getString(R.string.hadnotstock) + "!");
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.StockAllowFailure), e);
        }
    }

    /**
     * 设置数据完成
     */
    private void getLast(SupListViewItem selectItem, boolean Update, boolean isChange) {
        try {
            AppUtil.DebugLog(selectItem.getData(nameColumn) + ResUtil.getString(new String[]{"txt_data", "txt_allloaded"}));
            // -1 under statu marks the row as fully loaded. The failure paths remove this key.
            selectItem.getDataSourceMap().put(statu, -1);
            String selectKey = selectItem.getData(keyColumn).toString();
            //更改选项
            if (selectItem == selectGoodItem && Update && isChange) {
                saveModifyData();
                getSelectItemOriginPrice(selectItem);
            }
            // The data map is copied into a new map so the cache holds a snapshot. Later edits to
            // the row do not change the cached entry.
            LinkedTreeMap map = new LinkedTreeMap();
            for (Map.Entry entry : (Set<Map.Entry>) selectItem.getDataSourceMap().entrySet()) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            selectItemsCache.put(selectKey, map);

            // controlContentMap and contentItemCache must both have an entry for selectKey. A
            // missing one throws, and the catch below marks the item as failed.
            Map<String, Map> map2 = controlContentMap.get(selectKey);

            for (Map.Entry<String, Map> dcm : map2.entrySet()) {
                LinkedTreeMap dataMap = new LinkedTreeMap();
                String key = dcm.getKey().toString();
                Object item = dcm.getValue();
                Set<?> entrySet = null;
                //单选值处理
                if (item != null && item instanceof SelectItem) {
                    entrySet = ((SelectItem) item).getDataMap().entrySet();
                } else if (item != null && item instanceof LinkedTreeMap) {
                    entrySet = ((LinkedTreeMap) item).entrySet();

                }
                if (entrySet != null) {
                    for (Map.Entry entry2 : (Set<Map.Entry>) entrySet) {
                        dataMap.put(entry2.getKey().toString(), entry2.getValue());
                    }
                }
                ((Map) contentItemCache.get(selectKey)).put(key, dataMap);

            }
            // Removing the item here is what lets the completion check below succeed.
            NotOverItem.remove(selectItem);

            //缺货限制下单
            if (stockTypeId != null && stockTypeId == 3) {
                stockAllow(selectItem.getDataSourceMap());
            }
            // Quantity-driven values are recalculated from the row's own map once all of its data
            // is loaded.
            if (detailedQty != null) {
                upDataItemData(selectItem.getDataSourceMap(), selectItem.getDataSourceMap(), detailedQty.getItem());
            }
            //更新适配器
            AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());
            // The finished sign shows only when nothing is pending, nothing failed and at least
            // one item is selected. A single failure keeps the spinner on.
            if (NotOverItem.size() == 0 && FailureItem.size() == 0 && SelectItem.size() > 0) {
                AppUtil.setUI(this, context -> {
                    loading.setVisibility(View.GONE);
                    overSign.setVisibility(View.VISIBLE);
                });
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }


    /****
     * 根据当前选中单据列设置焦点
     */
    private void setComplete() {
        try {

            String cursor = CacheUtil.getCursor();
            AppUtil.setUI(this, context -> {
                if (StringUtil.isNotEmpty(cursor)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The cursor value cached for the bill decides which control gets focus and
                    // the soft keyboard. An empty cursor leaves focus unchanged.
                    switch (cursor) {

                        case "生产日期":
                            // For the SD3000DZ project, the production-date cursor moves to the
                            // memo control instead of the production control.
                            if (AppProjectEnum.SD3000DZ.getProjectId().equals(CacheUtil.getCurrentAppProject().getId().toString())) {
                                if (detailedMemo != null) {
                                    ControlUtil.goFocus(this, detailedMemo);
                                    imm.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            } else {
                                if (detailedProduce != null) {
                                    ControlUtil.goFocus(this, detailedProduce);
                                    imm.showSoftInput(detailedProduce.getContentView(), 0);

                                }
                            }


                            break;
                        case "单价":
                            ControlUtil.goFocus(this, detailedPrice);

                            // The price and quantity paths use SHOW_FORCED. The date and memo
                            // paths pass 0.
                            imm.showSoftInput(detailedPrice.getContentView(), InputMethodManager.SHOW_FORCED);
                            break;
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);

                                imm.showSoftInput(detailedQty.getContentView(), InputMethodManager.SHOW_FORCED);
                            }

                            break;

                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }

    /**
     * 根据当前货品匹配价格方案--重新获取零售价
     *
     * @param map
     */
    private void afreshGetPrice(Map map) {
        try {
            BillParameter parameter = getParameter();
            // The store id is cleared on this fresh parameter before the builder fills it from the
            // row map. setStore() may set it again.
            parameter.setStoreId(null);
            new ParameterBuilder(parameter, map, false)
                    .setStore().setGood().setUnit().setGift().setBatch();
            WebApi zhui = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null && subjects.getCode() == 1) {
                        try {

                            // The price list is filtered by PermissionUtil on "name" before it is
                            // turned into items. Prices filtered out here can never become the
                            // origin price.
                            List<LinkedTreeMap> list = (List<LinkedTreeMap>) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });

                            list = PermissionUtil.filterPrices(list, "name");

                            final List<SelectItem> priceList = AppUtil.ConvertToItem(list, detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                            afreshGetPriceOrder(map, priceList);
                        } catch (Exception e) {
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), e);
                        }
                    }
                }
            }, this);


            zhui.setContent(parameter);
            zhui.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(zhui);
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), e);
        }
    }

    /**
     * 根据当前货品匹配价格方案--重新获取零售价
     *
     * @param map
     */
    private void afreshGetPriceOrder(Map map, List<SelectItem> priceList) {
        try {
            BillParameter parameter = getParameter();
            // The same parameter set is built as in afreshGetPrice, so both requests describe the
            // same good, unit, gift and batch.
            parameter.setStoreId(null);
            new ParameterBuilder(parameter, map, false)
                    .setStore().setGood().setUnit().setGift().setBatch();
            WebApi zhui = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // This scans the price-order names in order and takes the first price whose
                    // name matches and whose value is non-null and non-zero. The bill price plan
                    // is tried only when the order list is empty or null. With no match,
                    // selectOriginPrice becomes "0".
                    if (subjects != null && subjects.getCode() == 1) {

                        List<String> list = (List<String>) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<String>>() {
                        }.getType());
                        if(list!=null&&list.size()>0){
                            for(String s:list){
                                for(SelectItem item:priceList){
                                    Object value=item.getData("name");
                                    if(StringUtil.isNotEmpty(value)&&value.toString().equals(s)&&item.getDouble()!=null&&item.getDouble()!=0){
                                        selectOriginPrice=item.getName();
                                        return;
                                    }
                                }
                            }

                        }else if(billPricePlan!=null&&billPricePlan.getValue()!=null){
                            String value=billPricePlan.getValue().toString();
                            for(SelectItem item:priceList){
                                Object val=item.getData("name");
                                if(StringUtil.isNotEmpty(val)&&val.toString().equals(value)&&item.getDouble()!=null&&item.getDouble()!=0){
                                    selectOriginPrice=item.getName();
                                    return;
                                }
                            }
                        }

                        selectOriginPrice="0";

                    }
                }
            }, this);


            zhui.setContent(parameter);
            zhui.setUrl(getString(R.string.getGoodPriceOrder));
            ApiManager.getInstance().sendMsg(zhui);
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceOrderFailure), e);
        }
    }
}
