package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a selected row's price, original price and stock from server requests, then chains each
 * step through listeners.
 */
public class NewSelectActivity extends AppCompatActivity {
    /**
     * Holds the chosen original price value; "0" when no usable price was found.
     */
    private String selectOriginPrice;
    private Control detailedPrice;
    private Control detailedOriginalPrice;
    private Control detailedStock;
    private Control detailedDisc;
    private Control billPricePlan;
    /**
     * Column in a row's data used to look up that row's cache in controlSourceData.
     */
    private String keyColumn = "";
    private Map<String, Map> controlSourceData;
    private String statu;
    /**
     * Rows currently selected. Async replies are applied only to rows still in this list.
     */
    private List<SupListViewItem> SelectItem;

    private void getOriginPrice(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {

        // The request is sent only for a ComEdit or ComPrice control. instanceof is false for
        // null, so a missing control sends nothing.
        if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit || detailedOriginalPrice instanceof ControlComPrice) {

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            // Responses arrive asynchronously, so they are applied only while the
                            // row is still in SelectItem; a row removed meanwhile is left
                            // untouched.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                Map map = selectItem.getDataSourceMap();

                                List<SelectItem> ConverList = null;

                                PriceResult result = null;

                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }

                                // If the content is neither a String nor a PriceResult, result is
                                // null and the next line throws. The catch below then marks the
                                // row failed.
                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> priceOrderList = result.getOrderList();

                                priceList = PermissionUtil.filterPrices(priceList, "name");

                                ConverList = AppUtil.ConvertToItem(priceList, detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                // The row key selects its cache entry in controlSourceData, so the
                                // converted list can be reused for this row.
                                Object o = StringUtil.getData(map, keyColumn);
                                Map dataMap = controlSourceData.get(o.toString());
                                if (dataMap != null) {
                                    dataMap.put(detailedOriginalPrice.getName(), ConverList);
                                }

                                if (show) {

                                    // The first converted price is shown as a default before the
                                    // order list picks one. An empty list throws here and ends in
                                    // the catch.
                                    setControlValue(detailedOriginalPrice, selectItem, ConverList.get(0), retrySet);

                                    detailedOriginalPrice.setDataSource(ConverList);
                                }
                                handlerOrgPriceOrder(priceOrderList, ConverList, selectItem, show, retrySet, listener);

                            } else {
                                if (SelectItem.contains(selectItem)) {

                                    // The entry keyed by statu is removed before the row is
                                    // recorded as failed; the exception path and onError do the
                                    // same.
                                    selectItem.getDataSourceMap().remove(statu);

                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetOriginPriceFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {

                            selectItem.getDataSourceMap().remove(statu);

                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }

                    }
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getOrgPrice));


            //获取原价通知
            ApiManager.getInstance().sendMsg(detailedOriginalPrice.getItem(), parameter, webApi);
        }

    }

    /**
     * Walks the order names and picks the first price with a non-zero amount; the outer break
     * stops at the first match. If nothing matches, the original price is cleared and
     * selectOriginPrice becomes "0". The listener gets true when an order list existed and false
     * when it was empty.
     */
    private void handlerOrgPriceOrder(List<String> priceOrderList, List<SelectItem> ConverList, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        if (priceOrderList != null && priceOrderList.size() > 0) {
            boolean success = false;
            for (String s : priceOrderList) {
                for (SelectItem con : ConverList) {
                    Object o = con.getData("name");

                    if (StringUtil.isNotEmpty(o) && s.equals(o.toString())) {

                        // A listed price with no value or a value of 0 is skipped so the next name
                        // in the order is tried. For example, with order [A, B], A = 0 and B =
                        // 12.5, B is chosen.
                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        success = true;
                        if (show) {
                            setControlValue(detailedOriginalPrice, selectItem, con, retrySet);
                            // When shown, the value is read back from the control after setting
                            // it. Otherwise con.getName() is used directly.
                            selectOriginPrice = detailedOriginalPrice.getValue().toString();
                        } else {

                            setSelectValue(detailedOriginalPrice, selectItem, con);

                            selectOriginPrice = con.getName();

                        }

                        if (listener != null) {
                            listener.onNext(detailedOriginalPrice, -1, true);
                        }

                        break;
                    }

                }
                if (success) {
                    break;
                }
            }
            // Reached when every listed name was absent or had a zero price.
            if (!success) {
                if (show) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                } else {

                    setSelectValue(detailedOriginalPrice, selectItem, null);
                }
                selectOriginPrice = "0";
                if (listener != null) {
                    listener.onNext(detailedOriginalPrice, -1, true);
                }
            }
        } else {
            if (listener != null) {
                listener.onNext(detailedOriginalPrice, -1, false);
            }
        }
    }

    private void getPrice(SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean cache, boolean showUnity, boolean isFirst) {

        try {
            if (detailedPrice != null && SelectItem.contains(selectItem)) {

                // When unityMap already holds the price column, that value is applied and no
                // request is sent. Stock is then read in the same call.
                if (unityMap != null && unityMap.containsKey(detailedPrice.getColumnName().toLowerCase())) {

                    setUnityValue(selectItem, unityMap, detailedPrice, cache, showUnity);

                    changePrice(detailedPrice, selectItem.getMap());

                    getStockQty(selectItem, unityMap, cache, showUnity);
                } else {

                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());

                    Map dataMap = selectItem.getDataSourceMap();

                    BillParameter parameter = getParameter();

                    new ParameterBuilder(parameter, dataMap, cache)
                            .setStore()
                            .setShop()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();

                    // The stock fetch runs only from this callback, so a failed price request
                    // never reaches stock. Note that cache is passed as show and showUnity as
                    // retrySet.
                    getPrice(parameter, selectItem, cache, showUnity, isFirst, new OnReadListener() {

                        @Override
                        public void onNext(Control control, int columnId, Boolean value) {

                            getStockQty(selectItem, unityMap, cache, showUnity);
                        }
                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getStockQty(selectItem, unityMap, cache, showUnity);
                }
            }
        } catch (Exception e) {

            selectItem.getDataSourceMap().remove(statu);

            AddFailureItem(selectItem);

            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
        }

    }

    /**
     * success is false when getPrice runs with isFirst false. In that case an editable ComEdit
     * original price is overwritten with the chosen sale price.
     */
    private void getPrice(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, boolean success, OnReadListener listener) {

        if (detailedPrice != null) {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {

                        try {

                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                Map map = selectItem.getDataSourceMap();

                                List<SelectItem> ConverList = null;

                                PriceResult result = null;

                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }

                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> priceOrderList = result.getOrderList();

                                priceList = PermissionUtil.filterPrices(priceList, "name");

                                ConverList = AppUtil.ConvertToItem(priceList, detailedPrice.getValueColumn(), detailedPrice.getTextColumn());

                                // The key is tried as written first and then in camel case,
                                // because row maps may hold either form.
                                Object ovalue = map.get(keyColumn);
                                if (ovalue == null) {
                                    ovalue = map.get(StringUtil.underlineToCamel(keyColumn, "_"));
                                }

                                Map dataMap = controlSourceData.get(ovalue.toString());
                                if (dataMap != null) {
                                    dataMap.put(detailedPrice.getName(), ConverList);
                                }

                                // The data source is replaced only when shown and non-empty, so an
                                // empty reply does not wipe the previous choices.
                                if (ConverList.size() > 0 && show) {
                                    detailedPrice.setDataSource(ConverList);
                                }
                                handlerPriceOrder(priceOrderList, ConverList, selectItem, show, retrySet, success, listener);
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);

                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {

                            selectItem.getDataSourceMap().remove(statu);

                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);

                        }

                    }

                }

                // A network error marks the row failed just like a bad response code.
                @Override
                public void onError(Throwable e) {

                    selectItem.getDataSourceMap().remove(statu);

                    AddFailureItem(selectItem);

                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);

                    super.onError(e);
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodPriceList));


            ApiManager.getInstance().sendMsg(detailedPrice.getItem(), parameter, webApi);
        }

    }

    /**
     * 价格排序
     */
    private void handlerPriceOrder(List<String> priceOrderList, List<SelectItem> ConverList, SupListViewItem selectItem, boolean show, boolean retrySet, boolean success, OnReadListener listener) {
        // The chosen price comes from the server's order list when it has entries. Otherwise it
        // comes from the entry named by the bill price plan value. With neither, only a toast is
        // shown: isHandler stays false, so nothing is set and the listener is not called, which
        // ends the price, stock and virtual stock chain for this row.
        boolean isHandler = true;

        SelectItem selectPrice = null;

        if (priceOrderList != null && priceOrderList.size() > 0) {

            for (String s : priceOrderList) {
                for (SelectItem con : ConverList) {

                    Object o = con.getData("name");

                    if (StringUtil.isNotEmpty(o) && o.toString().equals(s)) {

                        // The same rule as the original price: a zero or missing amount is passed
                        // over so a later name in the order can win.
                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        selectPrice = con;

                        break;
                    }

                }

                if (selectPrice != null) {

                    break;
                }
            }
        } else {
            if (billPricePlan != null && billPricePlan.getValue() != null) {
                String Ext_BillPricePlan = billPricePlan.getValue().toString();
                for (SelectItem con : ConverList) {

                    Object o = con.getData("name");

                    if (o != null && StringUtil.isNotEmpty(o.toString()) && o.toString().equals(Ext_BillPricePlan)) {

                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        selectPrice = con;
                        break;
                    }

                }
            } else {
                isHandler = false;
                AppUtil.Toast(NewSelectActivity.this, "单价取价顺序为空");
            }
        }
        if (selectPrice != null) {
            if (show) {
                setControlValue(detailedPrice, selectItem, selectPrice, retrySet);
                // With no original price control, the sale price also serves as the original
                // price.
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = detailedPrice.getValue().toString();
                }
                // A ComEdit original price is overwritten only when success is false. Any other
                // original price control always mirrors the chosen price.
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, selectPrice, retrySet);
                    selectOriginPrice = selectPrice.getName();

                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setText(selectPrice.getText());
                    detailedOriginalPrice.setValue(selectPrice.getName());

                    selectOriginPrice = selectPrice.getName();

                }

                // The discount is recomputed after the price changes. It gets a null map when
                // shown and the row map otherwise.
                changePrice(detailedDisc, null);

            } else {
                setSelectValue(detailedPrice, selectItem, selectPrice);

                if (detailedOriginalPrice == null) {
                    selectOriginPrice = selectPrice.getName();
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setSelectValue(detailedOriginalPrice, selectItem, selectPrice);
                    selectOriginPrice = selectPrice.getName();

                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {

                        // Not shown: the original price is written straight into the row map under
                        // camel-case keys. The text goes in only when a text column is configured.
                        selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), selectPrice.getText());
                    }
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), selectPrice.getName());

                    selectOriginPrice = selectPrice.getName();

                }


                changePrice(detailedDisc, selectItem.getMap());

            }

            if (listener != null) {
                listener.onNext(detailedPrice, -1, null);
            }

        } else if (isHandler) {
            // An order list was present but nothing usable matched, so the price and the original
            // price are cleared. The listener still fires so the stock fetch follows.
            if (show) {
                setControlValue(detailedPrice, selectItem, null, retrySet);
                if (detailedOriginalPrice == null) {

                    selectOriginPrice = "0";
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                }
                changePrice(detailedDisc, null);
            } else {

                // The non-shown path stores the string "0" rather than null.
                setSelectValue(detailedPrice, selectItem, "0");

                if (detailedOriginalPrice == null) {
                    selectOriginPrice = "0";
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    selectOriginPrice = "0";
                    setSelectValue(detailedOriginalPrice, selectItem, "0");
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    selectOriginPrice = "0";
                    setSelectValue(detailedOriginalPrice, selectItem, "0");
                }

                changePrice(detailedDisc, selectItem.getMap());

            }
            if (listener != null) {
                listener.onNext(detailedPrice, -1, null);
            }

        }
    }

    /**
     * Mirrors the price flow. The stock comes from unityMap when present, otherwise from a
     * request, and virtual stock is read afterwards in either case.
     */
    private void getStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean cache, boolean showUnity) {
        try {
            if (detailedStock != null && SelectItem.contains(selectItem)) {
                if (unityMap != null && unityMap.containsKey(detailedStock.getColumnName().toLowerCase())) {

                    setUnityValue(selectItem, unityMap, detailedStock, cache, showUnity);

                    getVirtualStockQty(selectItem, unityMap, cache, showUnity);

                } else {

                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());

                    Map dataMap = selectItem.getDataSourceMap();

                    BillParameter parameter = getParameter();

                    // Unlike the price request, the stock parameters leave out the shop.
                    new ParameterBuilder(parameter, dataMap, cache)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();

                    getStockQty(parameter, selectItem, cache, showUnity, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int columnId, Boolean value) {

                            getVirtualStockQty(selectItem, unityMap, cache, showUnity);
                        }
                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getVirtualStockQty(selectItem, unityMap, cache, showUnity);
                }
            }
        } catch (Exception e) {

            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);

            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }


    }


    private void getStockQty(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        if (detailedStock != null) {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();

                                    String StockQty = null;

                                    if (subjects.getContent() instanceof String) {
                                        // String content is decoded as a JSON string value. Any
                                        // other content is taken through toString.
                                        StockQty = (String) JsonUtil.toObject(subjects.getContent().toString(),
                                                new TypeToken<String>() {
                                                }.getType());
                                    } else {
                                        StockQty = subjects.getContent().toString();
                                    }

                                    // An empty reply is stored as "0".
                                    if (StringUtil.isEmpty(StockQty)) {
                                        StockQty = "0";

                                    }


                                    String dataName = detailedStock.getColumnText();
                                    String dataValueName = detailedStock.getColumnName();

                                    // Column names are converted to camel case to match row map
                                    // keys. Missing names become "".
                                    dataName = StringUtil.isNotEmpty(dataName) ? StringUtil.underlineToCamel(dataName, "_") : "";
                                    dataValueName = StringUtil.isNotEmpty(dataValueName) ? StringUtil.underlineToCamel(dataValueName, "_") : "";

                                    if (show) {
                                        detailedStock.setValue(StockQty);
                                        detailedStock.setText(StockQty);
                                        // When shown, the row map is updated only if retrySet is
                                        // true; the control itself is always updated.
                                        if (retrySet) {
                                            if (dataName != null) {
                                                map.put(dataName, StockQty);
                                            }

                                            if (dataValueName != null) {
                                                map.put(dataValueName, StockQty);
                                            }
                                        }
                                    } else {

                                        // When not shown, only non-empty keys are written.
                                        if (StringUtil.isNotEmpty(dataName)) {
                                            map.put(dataName, StockQty);
                                        }
                                        if (StringUtil.isNotEmpty(dataValueName)) {
                                            map.put(dataValueName, StockQty);
                                        }

                                    }

                                }


                                // The listener fires even when the content was null, so virtual
                                // stock is still fetched.
                                if (listener != null) {
                                    listener.onNext(detailedStock, -1, false);
                                }

                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), e);
                        }

                    }

                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodStockQty));


            ApiManager.getInstance().sendMsg(detailedStock.getItem(), parameter, webApi);
        }

    }
}
