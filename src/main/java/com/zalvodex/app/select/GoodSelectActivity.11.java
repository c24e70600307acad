package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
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

/**
 * 商品选择控件（添加）数据明细界面
 *
 */
public class GoodSelectActivity extends AppCompatActivity {
    private Control detailedOriginalPrice, detailedStock, billPricePlan, detailedVirtualStock, detailedPrice,
            detailedDisc, detailedAvailableStock;
    private String statu;
    /*适用项*/
    private List<SupListViewItem> SelectItem;
    /*Webapi地址*/
    private String webApi = "";
    private int priceTypeId;
    private String selectOriginPrice;

    /**
     * 按取价顺序或价格计划匹配单价，并设置单价及原价
     */
    private void handlerPriceOrder(List<String> priceOrder, List<SelectItem> priceList, final SupListViewItem selectItem,
                                   boolean show, boolean retrySet, boolean success, OnReadListener listener) {
        /*是否存在取价依据*/
        boolean hasOrder = true;
        Double defaultPrice = 0d;
        SelectItem item = null;
        // A non-empty priceOrder takes precedence over billPricePlan. The plan is consulted only
        // when there is no order list at all.
        if (priceOrder != null && priceOrder.size() > 0) {
            /*按取价顺序匹配第一个非零价格*/
            for (String name : priceOrder) {
                for (SelectItem price : priceList) {
                    Object data = price.getData("name");
                    // Null and zero prices are skipped, so a later name in the order can win. With
                    // order ["A","B"], A=0 and B=12.5, item B is chosen.
                    if (StringUtil.isNotEmpty(data) && data.toString().equals(name) && price.getDouble() != null
                            && price.getDouble().doubleValue() != 0.0) {
                        item = price;
                        break;
                    }
                }
                // The inner break leaves only the price loop. This check ends the scan at the
                // first name that found a price.
                if (item != null) {
                    break;
                }
            }
        } else if (billPricePlan != null && billPricePlan.getValue() != null) {
            /*按价格计划匹配*/
            String plan = billPricePlan.getValue().toString();
            for (SelectItem price : priceList) {
                Object data = price.getData("name");
                if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equals(plan)
                        && price.getDouble() != null && price.getDouble().doubleValue() != 0.0) {
                    item = price;
                    break;
                }
            }
        } else {
            // With neither an order nor a plan, hasOrder turns false. Nothing is set and the
            // listener is not called.
            AppUtil.Toast(this, "单价取价顺序为空");
            hasOrder = false;
        }
        if (item != null) {
            // When show is true the matched price goes into the visible controls. Otherwise it is
            // written into selectItem's data source map, under keys converted with
            // underlineToCamel.
            if (show) {
                setControlValue(detailedPrice, selectItem, item, retrySet);
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = detailedPrice.getValue().toString();
                }
                // When success is true, an editable ComEdit original price keeps whatever it
                // already holds. The non-ComEdit branch below runs regardless of success.
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, item, retrySet);
                    selectOriginPrice = item.getName();
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    // priceTypeId 2 takes the original price from the matched price entry. Type 3
                    // reads it from the item's own row, using sourceColumn or else columnName and
                    // defaulting to 0. Other values leave the original-price control unchanged.
                    if (priceTypeId == 2) {
                        detailedOriginalPrice.setText(item.getText());
                        detailedOriginalPrice.setValue(item.getName());
                        selectOriginPrice = item.getName();
                    } else if (priceTypeId == 3) {
                        String column = StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn())
                                ? detailedOriginalPrice.getSourceColumn()
                                : detailedOriginalPrice.getColumnName();
                        Double data = StringUtil.getData(selectItem.getMap(), column, defaultPrice);
                        detailedOriginalPrice.setText(data.toString());
                        detailedOriginalPrice.setValue(data);
                        selectOriginPrice = data.toString();
                    }
                }
                changePrice(detailedPrice, null);
            } else {
                setSelectValue(detailedPrice, selectItem, item);
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = item.getName();
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setSelectValue(detailedOriginalPrice, selectItem, item);
                    selectOriginPrice = item.getName();
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    if (priceTypeId == 2) {
                        if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {
                            selectItem.getDataSourceMap().put(
                                    StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), item.getText());
                        }
                        selectItem.getDataSourceMap().put(
                                StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), item.getName());
                        selectOriginPrice = item.getName();
                    } else if (priceTypeId == 3) {
                        String column = StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn())
                                ? detailedOriginalPrice.getSourceColumn()
                                : detailedOriginalPrice.getColumnName();
                        Double data = StringUtil.getData(selectItem.getMap(), column, defaultPrice);
                        if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {
                            selectItem.getDataSourceMap().put(
                                    StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), data.toString());
                        }
                        selectItem.getDataSourceMap().put(
                                StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), data.toString());
                        selectOriginPrice = data.toString();
                    }
                }
                changePrice(detailedPrice, selectItem.getMap());
            }
            if (listener != null) {
                // The listener is told the price was settled, with -1 and null as the value and
                // system flag.
                listener.onNext(detailedPrice, -1, null);
            }
        } else if (hasOrder) {
            /*未匹配到价格，置零*/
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
     * 获取产品可用库存
     */
    private void getAvailableStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                                      final boolean retrySet) {
        try {
            // The stock lookups run as a fixed chain: current stock, then virtual stock, then
            // available stock, then getLast. Each step is skipped when its control is absent, but
            // the chain goes on only while the item is still in SelectItem. An item removed while
            // requests were pending stops the chain here with no error.
            if (detailedAvailableStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getLast(selectItem, show, retrySet);
                }
                return;
            }
            /*如果有，获取可用库存*/
            if (unity == null || !unity.containsKey(detailedAvailableStock.getColumnName().toLowerCase())) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                Map Data = selectItem.getDataSourceMap();
                BillParameter param = getParameter();
                // The request parameter is filled from the item's data source with store, good,
                // unit, gift and batch, in that order.
                new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                // The chain continues from the callback only on success. On failure the request
                // handlers mark the item failed instead.
                getAvailableStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                    @Override
                    public void onNext(Control control, int value, Boolean isSystemNew) {
                        getLast(selectItem, show, retrySet);
                    }
                });
            } else {
                /*单位列表可用库存*/
                setUnityValue(selectItem, unity, detailedAvailableStock, show, retrySet);
                getLast(selectItem, show, retrySet);
            }
        } catch (Exception ex) {
            // Any failure drops the statu entry from the item's data and records the item in the
            // failure list before showing the message.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), ex);
        }
    }

    /**
     * 获取当前库存
     */
    private void getStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                             final boolean retrySet) {
        try {
            if (detailedStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getVirtualStockQty(selectItem, unity, show, retrySet);
                }
                return;
            }
            if (unity == null || !unity.containsKey(detailedStock.getColumnName().toLowerCase())) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                Map Data = selectItem.getDataSourceMap();
                BillParameter param = getParameter();
                new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                getStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                    @Override
                    public void onNext(Control control, int value, Boolean isSystemNew) {
                        getVirtualStockQty(selectItem, unity, show, retrySet);
                    }
                });
                // Returning here keeps the unit-list path below from also running. The next step
                // is started from the request callback instead.
                return;
            }
            /*单位列表实时库存*/
            setUnityValue(selectItem, unity, detailedStock, show, retrySet);
            getVirtualStockQty(selectItem, unity, show, retrySet);
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
        }

    }

    /**
     * 获取实时库存数据
     */
    private void getStockQty(final BillParameter param, final SupListViewItem selectItem, final boolean show, final boolean retrySet,
                             final OnReadListener onNext) {
        // With no stock control there is nothing to fill, so no request is sent and onNext is
        // never called.
        if (detailedStock == null) {
            return;
        }
        WebApi httpService = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                // A null result neither advances the chain nor marks the item as failed.
                if (result == null) {
                    return;
                }
                try {
                    // Only code 1 counts as success. Results for an item no longer in SelectItem
                    // are dropped without touching its data.
                    if (result.getCode() == 1 && SelectItem.contains(selectItem)) {
                        /*填装内容*/
                        if (result.getContent() != null) {
                            Map Data = selectItem.getDataSourceMap();
                            String _value = "";
                            // String content is passed through JSON parsing as a String first, so
                            // a quoted JSON string becomes its bare text.
                            if (result.getContent() instanceof String) {
                                _value = (String) JsonUtil.toObject(result.getContent().toString(), new TypeToken<String>() {
                                }.getType());
                            } else {
                                _value = result.getContent().toString();
                            }
                            // An empty stock value is stored as "0". The virtual stock handler
                            // keeps its value as received.
                            if (StringUtil.isEmpty(_value)) {
                                _value = "0";
                            }
                            String _text = detailedStock.getColumnText();
                            String _sum = detailedStock.getColumnName();
                            String text = "", value = "";
                            if (StringUtil.isNotEmpty(_text)) {
                                text = StringUtil.underlineToCamel(_text, "_");
                            }
                            if (StringUtil.isNotEmpty(_sum)) {
                                value = StringUtil.underlineToCamel(_sum, "_");
                            }
                            // When show is true the control always gets the value. The data source
                            // is updated only when retrySet is also true.
                            if (show) {
                                detailedStock.setValue(_value);
                                detailedStock.setText(_value);
                                /*判断是否设置数据源数据*/
                                if (retrySet) {
                                    if (text != null) {
                                        Data.put(text, _value);
                                    }

                                    if (value != null) {
                                        Data.put(value, _value);
                                    }
                                }
                            } else {
                                // Off-screen, a key is written only when its column name is set.
                                // Both the text column and the value column receive the same
                                // quantity.
                                if (text != null && StringUtil.isNotEmpty(text)) {
                                    Data.put(text, _value);
                                }

                                if (value != null && StringUtil.isNotEmpty(value)) {
                                    Data.put(value, _value);
                                }
                            }
                        }
                        // The callback fires even when the content is null. The chain then goes on
                        // without changing the stock fields.
                        if (onNext != null) {
                            onNext.onNext(detailedStock, -1, false);
                        }
                    } else {
                        // A failure is reported only while the item is still selected, so a
                        // removed item fails silently.
                        if (SelectItem.contains(selectItem)) {
                            /*提示错误*/
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure),
                                    result.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
                }
            }
        }, this);
        httpService.setContent(param);
        httpService.setUrl(getString(R.string.getGoodStockQty));
        // The stock control's item is passed along with the parameter, and the result arrives
        // through the listener above.
        ApiManager.getInstance().sendMsg(detailedStock.getItem(), param, httpService);
    }

    /**
     * 获取虚拟库存数量
     */
    private void getVirtualStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                                    final boolean retrySet) {
        try {
            // When virtual stock is not shown, the chain goes straight on to available stock for
            // items that are still selected.
            if (detailedVirtualStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getAvailableStockQty(selectItem, unity, show, retrySet);
                }
            } else {
                if (unity == null || !unity.containsKey(detailedVirtualStock.getColumnName().toLowerCase())) {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                    Map Data = selectItem.getDataSourceMap();
                    BillParameter param = getParameter();
                    new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                    getVirtualStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int value, Boolean isSystemNew) {
                            getAvailableStockQty(selectItem, unity, show, retrySet);
                        }
                    });

                } else {
                    /*单位列表虚拟库存*/
                    setUnityValue(selectItem, unity, detailedVirtualStock, show, retrySet);
                    getAvailableStockQty(selectItem, unity, show, retrySet);
                }
            }
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure),
                    ex);
        }
    }

    /**
     * 获取虚拟库存数量数据
     */
    private void getVirtualStockQty(final BillParameter param, final SupListViewItem selectItem, final boolean show, final boolean retrySet,
                                    final OnReadListener onNext) {
        if (detailedVirtualStock == null) {
            return;
        }
        // A web API set on the virtual stock control overrides the default virtual quantity
        // endpoint.
        String apiName = detailedVirtualStock.getWebApi();
        if (StringUtil.isEmpty(apiName)) {
            apiName = getString(R.string.getGoodVirtualQty);
        }
        WebApi httpService = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result == null) {
                    return;
                }
                try {
                    if (result.getCode() == 1 && SelectItem.contains(selectItem)) {
                        /*填装内容*/
                        if (result.getContent() != null) {
                            Map Data = selectItem.getDataSourceMap();
                            // Unlike current stock, an empty result is not replaced with "0".
                            String _value = "";
                            if (result.getContent() instanceof String) {
                                _value = (String) JsonUtil.toObject(result.getContent().toString(), new TypeToken<String>() {
                                }.getType());
                            } else {
                                _value = result.getContent().toString();
                            }
                            String _text = detailedVirtualStock.getColumnText();
                            String _sum = detailedVirtualStock.getColumnName();
                            String text = "", value = "";
                            if (_text != null && StringUtil.isNotEmpty(_text.toString())) {
                                text = StringUtil.underlineToCamel(_text, "_");
                            }
                            if (_sum != null && StringUtil.isNotEmpty(_sum.toString())) {
                                value = StringUtil.underlineToCamel(_sum, "_");
                            }
                            if (show) {
                                detailedVirtualStock.setValue(_value);
                                detailedVirtualStock.setText(_value);
                                /*判断是否设置数据源数据*/
                                if (retrySet) {
                                    if (text != null) {
                                        Data.put(text, _value);
                                    }

                                    if (value != null) {
                                        Data.put(value, _value);
                                    }
                                }
                            } else {
                                if (text != null) {
                                    Data.put(text, _value);
                                }

                                if (value != null) {
                                    Data.put(value, _value);
                                }
                            }
                        }
                        if (onNext != null) {
                            onNext.onNext(detailedVirtualStock, -1, false);
                        }
                    } else {
                        if (SelectItem.contains(selectItem)) {
                            /*提示错误*/
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure),
                                    result.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), ex);
                }
            }
        }, this);
        httpService.setContent(param);
        httpService.setUrl(apiName);
        ApiManager.getInstance().sendMsg(detailedVirtualStock.getItem(), param, httpService);
    }
}
