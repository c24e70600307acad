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
import java.util.List;
import java.util.Map;

/**
 * Goods selection screen. This part fetches the original, outbound cost and retail prices of a
 * selected row through chained asynchronous requests: original price first, then retail price,
 * then stock quantity.
 */
public class GoodSelectActivity extends AppCompatActivity {
    //region --------------------------------字段-----------------------------------
    private Control detailedPrice;

    private Control detailedOriginalPrice;

    private Control detailedOutCostPrice;

    /**
     * Rows currently selected. Every response handler checks membership first, so a reply for a
     * row removed while its request was in flight is dropped.
     */
    private List<SupListViewItem> SelectItem;

    /**
     * Cached option lists per row, keyed by the string form of the row's keyColumn value, then by
     * control name. Rows without an entry here are not cached.
     */
    private Map<String, Map> controlSourceData;

    private String keyColumn = "";

    /**
     * Last chosen original price. It is the matched item's name, or the control value when
     * loading, and "0" when no listed price matched.
     */
    private String selectOriginPrice;

    private String statu;
    //endregion

    //region ----------------------------------------获取原价-----------------------------

    /**
     * 获取出库价
     *
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getOutCostPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet, OnReadListener listener) {

        // Only these two control types request a price list. For any other type this call does
        // nothing, and the listener is never invoked.
        if (detailedOutCostPrice!=null&&(detailedOutCostPrice instanceof ControlComEdit|| detailedOutCostPrice instanceof ControlComPrice)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                // The reply is asynchronous, so the row may have been removed from
                                // the selection meanwhile.
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }
                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> outCostPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());
                                    Object key = StringUtil.getData(dataSourceMap, keyColumn);
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedOutCostPrice.getName(), outCostPrices);
                                    }

                                    // When loading, the first entry is set provisionally and the
                                    // list is attached. The ordering step below may replace that
                                    // value.
                                    if (loading) {
                                        setControlValue(detailedOutCostPrice, selectItem, outCostPrices.get(0), retrySet);
                                        detailedOutCostPrice.setDataSource(outCostPrices);
                                    }

                                    handlerOutCostPriceOrder(orderedName,outCostPrices,selectItem,loading,retrySet,listener);
                                }
                            } else {
                                // A failed reply removes the row's statu entry and records the row
                                // as failed, but only if it is still selected.
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetOrgPriceOrderFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Unlike the failure branch above, this does not check that the row is
                            // still selected.
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetOrgPriceOrderFailure), e);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getOrgPrice));
            ApiManager.getInstance().sendMsg(detailedOutCostPrice.getItem(), parameter, api);
        }
    }

    /**
     * 处理价格排序
     */
    private void handlerOutCostPriceOrder(List<String> orderedName, List<SelectItem> prices, SupListViewItem selectItem, boolean loading, boolean retrySet, OnReadListener listener)
    {
        // Picks the first price, following the order list, whose name matches and whose number is
        // non-null and non-zero. For example, order ["a","b"] with a=0 and b=12 selects b.
        if(orderedName!=null&&orderedName.size()>0)
        {
            for (String s_name:orderedName)
            {
                // The outer loop runs over the order list, so priority comes from the server's
                // order and not from the position in the price list.
                for (SelectItem item:prices) {
                    Object name=item.getData("name");
                    if(StringUtil.isNotEmpty(name)&&s_name.equals(name.toString())&&item.getDouble()!=null&&item.getDouble()!=0)
                    {
                        if (loading) {
                            setControlValue(detailedOutCostPrice, selectItem, item, retrySet);
                        } else {
                            setSelectValue(detailedOutCostPrice, selectItem, item);
                        }
                        if (listener!=null){
                            listener.onNext(detailedOutCostPrice,-1,true);
                        }
                        return;
                    }
                }
            }
            // Order names exist but none matched a usable price, so the value is cleared and the
            // listener still reports true.
            if (loading) {
                setControlValue(detailedOutCostPrice, selectItem, null, retrySet);
            } else {
                setSelectValue(detailedOutCostPrice, selectItem, null);
            }
            if (listener!=null){
                listener.onNext(detailedOutCostPrice,-1,true);
            }
        }
        else {
            // With no order list, nothing is set and the listener reports false.
            if (listener!=null){
                listener.onNext(detailedOutCostPrice,-1,false);
            }
        }
    }

    /**
     * 获取原价
     *
     * @param selectItem
     * @param unityMap
     */
    private void getOriginPrice(final SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, final boolean loading, final boolean retrySet, boolean arriveCancel) {

        try {
            // If the row is no longer selected, the chain stops here. If there is no original
            // price control, it skips straight to the retail price.
            if (SelectItem.contains(selectItem)&& detailedOriginalPrice !=null) {
                // unityMap is looked up by the lower-cased column name, so its keys are expected
                // to be lower case.
                if (unityMap!=null&&unityMap.containsKey( detailedOriginalPrice.getColumnName().toLowerCase()))
                {
                    ControlUnityItem unitySelect= unityMap.get( detailedOriginalPrice.getColumnName().toLowerCase());
                    // A preset value from unityMap is used instead of a server request. A null
                    // preset continues with performanceSuc false.
                    if (unitySelect.getSelect()!=null){
                        setUnityValue(selectItem,unityMap, detailedOriginalPrice,loading,retrySet);
                        SelectItem selectItem1= AppUtil.ConvertToItem(unitySelect.getSelect(), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());
                        if (selectItem1!=null) selectOriginPrice=selectItem1.getName();
                        getPrice(selectItem, unityMap, loading,retrySet,true);
                    }else {
                        getPrice(selectItem, unityMap, loading,retrySet,false);
                    }
                }
                else if( detailedOriginalPrice instanceof ControlComEdit || detailedOriginalPrice instanceof ControlComPrice)
                {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"})+"："+ detailedOriginalPrice.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter =getParameter();
                    // Original price parameters carry store, good, unit, gift and batch. The
                    // retail price request adds the shop.
                    new ParameterBuilder(parameter,map,loading)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    // Retail price is requested only after the original price reply is handled,
                    // passing on whether an order list was present.
                    getOriginPrice(parameter, selectItem, loading, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int position, Boolean ok) {
                            getPrice(selectItem, unityMap, loading, retrySet, ok);
                        }
                    });
                }
                else {
                    // A control of another type needs no request, so the chain continues as if it
                    // succeeded.
                    getPrice(selectItem, unityMap, loading,retrySet,true);
                }
            }
            else {if (SelectItem.contains(selectItem)) getPrice(selectItem, unityMap, loading,retrySet,true);}
        } catch (Exception e) {
            // Any exception in this chain marks the row as failed and stops further steps for it.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价
     *
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getOriginPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet,OnReadListener listener) {

        if (detailedOriginalPrice!=null&&(detailedOriginalPrice instanceof ControlComEdit|| detailedOriginalPrice instanceof ControlComPrice)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }
                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> orgPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());
                                    Object key = StringUtil.getData(dataSourceMap, keyColumn);
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedOriginalPrice.getName(), orgPrices);
                                    }
                                    if (loading) {
                                        setControlValue(detailedOriginalPrice, selectItem, orgPrices.get(0), retrySet);
                                        detailedOriginalPrice.setDataSource(orgPrices);
                                    }

                                    handlerOrgPriceOrder(orderedName,orgPrices,selectItem,loading,retrySet,listener);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetOriginPriceFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getOrgPrice));
            ApiManager.getInstance().sendMsg(detailedOriginalPrice.getItem(), parameter, api);
        }
    }

    /**
     * 处理价格排序
     * @param orderedName
     * @param prices
     * @param selectItem
     * @param loading
     * @param retrySet
     * @param listener
     */
    private void handlerOrgPriceOrder(List<String> orderedName, List<SelectItem> prices, SupListViewItem selectItem, boolean loading, boolean retrySet, OnReadListener listener)
    {
        // Same selection rule as handlerOutCostPriceOrder, for example order ["a","b"] with a=0
        // and b=12 selects b. In addition, selectOriginPrice is recorded.
        if(orderedName!=null&&orderedName.size()>0)
        {
            for (String s_name:orderedName)
            {
                for (SelectItem item:prices) {
                    Object name=item.getData("name");
                    if(StringUtil.isNotEmpty(name)&&s_name.equals(name.toString())&&item.getDouble()!=null&&item.getDouble()!=0)
                    {
                        if (loading) {
                            setControlValue(detailedOriginalPrice, selectItem, item, retrySet);
                            // When loading, the recorded value is read back from the control after
                            // it is set, not taken from the item.
                            selectOriginPrice=detailedOriginalPrice.getValue().toString();
                        } else {
                            setSelectValue(detailedOriginalPrice, selectItem, item);
                            selectOriginPrice=item.getName();
                        }
                        if (listener!=null){
                            listener.onNext(detailedOriginalPrice,-1,true);
                        }
                        return;
                    }
                }
            }
            if (loading) {
                setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
            } else {
                setSelectValue(detailedOriginalPrice, selectItem, null);
            }
            // No usable price matched, so the original price is recorded as "0" and not left at an
            // earlier value.
            selectOriginPrice="0";
            if (listener!=null){
                listener.onNext(detailedOriginalPrice,-1,true);
            }
        }
        else {
            if (listener!=null){
                listener.onNext(detailedOriginalPrice,-1,false);
            }
        }
    }

    //endregion

    //region ----------------------------获取零售价-------------------------------


    /**
     * 获取零售价
     *
     * @param selectItem
     * @param unityMap
     * @param loadingValue
     * @param retrySet
     */
    private void getPrice(final SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean loadingValue, boolean retrySet, boolean performanceSuc) {
        try {
            if (detailedPrice!=null&&SelectItem.contains(selectItem)) {
                // A preset from unityMap skips the server request and goes straight to stock
                // quantity.
                if (unityMap != null && unityMap.containsKey(detailedPrice.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityMap, detailedPrice, loadingValue, retrySet);
                    changePrice(detailedPrice, selectItem.getMap());
                    getStockQty(selectItem, unityMap, loadingValue, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"})+"："+detailedPrice.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    BillParameter billParameter = getParameter();
                    new ParameterBuilder(billParameter,dataSourceMap,loadingValue)
                            .setStore()
                            .setShop()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    // Stock quantity is requested from the listener whatever ok reports. It is
                    // reached only if the ordering handler calls the listener.
                    getPrice(billParameter, selectItem, loadingValue, retrySet, performanceSuc,(control, position, ok) -> getStockQty(selectItem, unityMap, loadingValue, retrySet));
                }
            } else {
                // With no retail price control, the chain goes directly to stock quantity.
                if (SelectItem.contains(selectItem)) {
                    getStockQty(selectItem, unityMap, loadingValue, retrySet);
                }
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet, final boolean performanceSuc,OnReadListener listener) {


        if(detailedPrice!=null) {

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }

                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> Prices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    // The row map may hold the key column under its underscore
                                    // name or its camel-case form, so both are tried.
                                    Object key =dataSourceMap.get(keyColumn);
                                    if(key==null){
                                        key =dataSourceMap.get(StringUtil.underlineToCamel(keyColumn,"_"));
                                    }
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedPrice.getName(), Prices);
                                    }
                                    // The control's list is replaced only when the reply has at
                                    // least one price and the screen is loading. An empty reply
                                    // keeps the previous list.
                                    if (Prices.size() > 0 && loading) {
                                        detailedPrice.setDataSource(Prices);
                                    }
                                    handlerPriceOrder(orderedName,Prices,selectItem,loading,retrySet,performanceSuc,listener);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A transport failure marks the row as failed just like a failed reply, then
                    // defers to the base handler.
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                    super.onError(e);
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(detailedPrice.getItem(), parameter, api);
        }
    }
    //endregion
}
