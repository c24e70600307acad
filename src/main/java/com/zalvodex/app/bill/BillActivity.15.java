package com.zalvodex.app.bill;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;

/**
 * 单据Activity
 */
public class BillActivity extends AppCompatActivity {
    /**
     * 单价组件
     */
    private Control detailedPrice;
    /**
     * 单据库存组件
     */
    Control detailedStock;

    /**
     * 原价字段
     */
    private String OriginPriceColumn;
    /**
     * 出库价格组件
     */
    private Control detailedOutCostPrice;
    /**
     * 原价组件
     */
    private Control detailedOriginalPrice;
    /**
     * 单据取价方式
     */
    private int priceTypeId;
    /**
     * 单据价格方案组件
     */
    private Control billPricePlan;
    /**
     * 单据操作状态
     */
    private Integer editMode;
    private boolean success;

    /**
     * 获取出库价
     *
     * @param goods        当前商品行
     * @param scan         是否扫码
     */
    private void getOutCostPrice(boolean scan, Map goods) {
        try {

            // A missing control, or one that is not a ComEdit, skips the request. The chain
            // continues with success true.
            if (detailedOutCostPrice != null && detailedOutCostPrice instanceof ControlComEdit) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOutCostPrice.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setAllocationStore().setAllocationShop().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The next step runs whatever the outcome here, so original price is always
                // requested after out cost price. Only the success flag is carried forward.
                getOutCostPrice(parameter, scan, goods, (control, index, success) -> {
                    getOriginPrice(scan, goods, success);
                });
            } else
                getOriginPrice(scan, goods, true);
        } catch (Exception e) {
            // Any exception while starting this step also calls oneComplete before the toast, the
            // same as a failed request.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取出库价格排序
     *
     * @param billParameter  请求接口参数
     * @param scan           是否扫码
     * @param goods          当前商品行
     * @param listener       取价回调监听
     */
    private void getOutCostPrice(BillParameter billParameter, boolean scan, Map goods, final OnReadListener listener) {
        try {

            // Without a ComEdit control, nothing is sent and the listener is never called.
            if (detailedOutCostPrice != null && detailedOutCostPrice instanceof ControlComEdit) {
                String webApi = detailedOutCostPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    webApi = getString(R.string.getOrgPrice);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    // Content may arrive either as a JSON string or as an already
                                    // built PriceResult. Both forms are accepted.
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedOutCostPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerOutCostPriceOrder(stringList, scan, goods, listener);
                                } else {
                                    // A non-1 code or a null response calls oneComplete and does
                                    // not call the listener, so the rest of the chain does not
                                    // run.
                                    BillBarcodeUtil.oneComplete();
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error ends the chain here through oneComplete. Stock and the
                        // later steps are skipped.
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager.getInstance().sendMsg(api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 处理出库价格组件默认值
     *
     * @param orderStrings 返回的排序后数据
     * @param scan         是否扫码
     * @param goods        商品行数据
     * @param listener     取价回调监听
     */
    private void handlerOutCostPriceOrder(List<String> orderStrings, boolean scan, Map goods, OnReadListener listener) {

        //查找单据单品，找到了就默认单据上的数值，没找到才取价格政策
        SupListViewItem item = null;
        //编辑状态下，查找单据上的出库价
        if (editMode.equals(1)) {
            // If a bill line is found, getDouble is expected to return a value, since toString is
            // called on it below.
            item = findBillGood(getBillItem(false, goods));
        }
        boolean isNew = true;
        //查找到了单品，获取单品上的出库价，没查到，就取价
        if (item != null) {
            Double itemPrice = item.getDouble(detailedOutCostPrice.getName());
            detailedOutCostPrice.setValue(itemPrice);
            detailedOutCostPrice.setText(itemPrice.toString());
            isNew = false;
        }

        if (isNew) {
            boolean success = true;
            if (orderStrings != null && orderStrings.size() > 0) {
                List<SelectItem> selectItems = (List<SelectItem>) detailedOutCostPrice.getDataSource();

                // The order list sets the priority. The first name that matches an item
                // case-insensitively and has a non-null, non-zero getDouble() wins. For example,
                // with order ["A","B"], A at 0 and B at 12.5, B is chosen.
                for (String priceName : orderStrings) {
                    SelectItem flagItem = null;
                    for (SelectItem selectItem : selectItems) {
                        Object price = selectItem.getData("name");
                        if (price != null && StringUtil.isNotEmpty(price.toString())
                                && price.toString().equalsIgnoreCase(priceName)) {
                            if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                                flagItem = selectItem;
                                break;
                            }
                        }
                    }

                    //如果当前取价项不是空，直接赋值退出循环
                    if (flagItem != null) {
                        // setContent, setText and setValue are applied in that order. The text is
                        // refreshed only when not scanning, because the second argument is !scan.
                        detailedOutCostPrice.setContent(flagItem);
                        detailedOutCostPrice.setText(flagItem.getText(), !scan);
                        detailedOutCostPrice.setValue(flagItem.getName());
                        // A null listener means no later step runs after this handler.
                        if (listener != null)
                            listener.onNext(detailedOutCostPrice, -1, true);
                        return;
                    }
                }
                // Every name in the order list either missed or matched only zero prices, so the
                // control falls back to 0. This still counts as success.
                detailedOutCostPrice.setContent(true);
                detailedOutCostPrice.setValue("0");
                detailedOutCostPrice.setText("0", !scan);
            } else {
                // An empty or missing order list leaves the control unchanged and reports failure
                // to the next step.
                success = false;
            }
            if (listener != null)
                listener.onNext(detailedOutCostPrice, -1, success);
        } else {
            if (listener != null)
                listener.onNext(detailedOutCostPrice, -1, true);
        }
    }

    /**
     * 获取原价
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     * @param success      上一次价格回调结果
     */
    private void getOriginPrice(boolean scan, Map goods, boolean success) {
        try {

            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOriginalPrice.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The success flag of the original price step is passed on to the unit price step.
                // When it is false, handlerPriceOrder copies the chosen unit price into a ComEdit
                // original price control.
                getOriginPrice(parameter, scan, goods, (control, index, success1) -> {
                    getPrice(scan, goods, success1);
                });
            } else
                getPrice(scan, goods, true);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价排序
     *
     * @param billParameter  请求接口参数
     * @param scan           是否扫码
     * @param goods          当前商品行
     * @param listener       取价回调监听
     */
    private void getOriginPrice(BillParameter billParameter, boolean scan, Map goods, final OnReadListener listener) {
        try {

            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                String webApi = detailedOriginalPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    webApi = getString(R.string.getOrgPrice);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedOriginalPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerOrgPriceOrder(stringList, scan, goods, listener);
                                } else {
                                    BillBarcodeUtil.oneComplete();
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager.getInstance().sendMsg(api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 处理原价默认值
     *
     * @param orderStrings 返回的排序后数据
     * @param scan         是否扫码
     * @param goods        商品行数据
     * @param listener     取价回调监听
     */
    private void handlerOrgPriceOrder(List<String> orderStrings, boolean scan, Map goods, OnReadListener listener) {

        //查找单据单品，找到了就默认单据上的数值，没找到才取价格政策
        SupListViewItem item = null;
        //编辑状态下，查找单据上的原价
        if (editMode.equals(1)) {
            item = findBillGood(getBillItem(false, goods));
        }
        boolean isNew = true;
        //查找到了单品，获取单品上的原价，没查到，就取价
        if (item != null) {
            Double itemPrice = item.getDouble(detailedOriginalPrice.getName());
            detailedOriginalPrice.setValue(itemPrice);
            detailedOriginalPrice.setText(itemPrice.toString());
            isNew = false;
        }

        if (isNew) {
            boolean success = true;
            if (orderStrings != null && orderStrings.size() > 0) {
                List<SelectItem> selectItems = (List<SelectItem>) detailedOriginalPrice.getDataSource();

                for (String priceName : orderStrings) {
                    SelectItem flagItem = null;
                    for (SelectItem selectItem : selectItems) {
                        Object price = selectItem.getData("name");
                        if (price != null && StringUtil.isNotEmpty(price.toString())
                                && price.toString().equalsIgnoreCase(priceName)) {
                            if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                                flagItem = selectItem;
                                break;
                            }
                        }
                    }

                    //如果当前取价项不是空，直接赋值退出循环
                    if (flagItem != null) {
                        detailedOriginalPrice.setContent(flagItem);
                        detailedOriginalPrice.setText(flagItem.getText(), !scan);
                        detailedOriginalPrice.setValue(flagItem.getName());
                        // Unlike the out cost step, the original price step also writes the chosen
                        // value into the goods row under OriginPriceColumn.
                        goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                        if (listener != null)
                            listener.onNext(detailedOriginalPrice, -1, true);
                        return;
                    }
                }
                // The goods row gets "0" as a string in the no-match case, the same as the matched
                // case stores the value's string form.
                goods.put(OriginPriceColumn, "0");
                detailedOriginalPrice.setContent(true);
                detailedOriginalPrice.setValue("0");
                detailedOriginalPrice.setText("0", !scan);
            } else {
                success = false;
            }
            if (listener != null)
                listener.onNext(detailedOriginalPrice, -1, success);
        } else {
            if (listener != null)
                listener.onNext(detailedOriginalPrice, -1, true);
        }
    }

    /**
     * 获取单价
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     * @param success      上一次价格回调结果
     */
    private void getPrice(boolean scan, Map goods, boolean success) {
        try {

            if (detailedPrice != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());
                // Out cost and unit price requests carry the allocation store and shop. Original
                // price and stock requests do not.
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setAllocationStore().setAllocationShop().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The outer success1 is ignored. Stock quantity is read even when no unit price
                // was found.
                getPrice(parameter, scan, success, goods, (control, index, success1) -> {
                    getStockQty(scan, goods);
                });
            } else
                getStockQty(scan, goods);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 获取单价排序
     *
     * @param billParameter 请求接口参数
     * @param scan          是否扫码
     * @param success       上一次价格回调结果
     * @param goods         当前商品行
     * @param listener      取价回调监听
     */
    private void getPrice(BillParameter billParameter, Boolean scan, Boolean success, Map goods, final OnReadListener listener) {
        try {

            if (detailedPrice != null) {
                String webApi = detailedPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    // The unit price falls back to its own endpoint. Out cost and original price
                    // both fall back to getOrgPrice.
                    webApi = getString(R.string.getGoodPriceList);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerPriceOrder(detailedPrice, stringList, scan, success, goods, listener);
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager manager = ApiManager.getInstance();
                // When the app state is not OnLineing, the request goes through the overload that
                // also takes the control's item and the parameters. Otherwise it uses the plain
                // send.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    manager.sendMsg(detailedPrice.getItem(), billParameter, api);
                } else {
                    manager.sendMsg(api);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 按数据源顺序，确定默认显示值
     *
     * @param detailedPrice 单价控件
     * @param orderStrings  排序后的取价项
     * @param scan          是否扫码
     * @param success       上一次价格回调结果
     * @param goods         商品行
     * @param listener      取价回调监听
     */
    private void handlerPriceOrder(Control detailedPrice, List<String> orderStrings, boolean scan, boolean success, Map goods, OnReadListener listener) {
        boolean isCurrent = false;
        SelectItem flagItem = null;
        if (orderStrings != null && orderStrings.size() > 0) {
            List<SelectItem> selectItems = (List<SelectItem>) detailedPrice.getDataSource();

            // Same priority rule as the other handlers. The outer loop stops once an earlier order
            // name has produced a match.
            for (String priceName : orderStrings) {
                if (flagItem != null)
                    break;
                for (SelectItem selectItem : selectItems) {
                    Object price = selectItem.getData("name");
                    if (price != null && StringUtil.isNotEmpty(price.toString())
                            && price.toString().equalsIgnoreCase(priceName)) {
                        if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                            flagItem = selectItem;
                            break;
                        }
                    }
                }
            }

            isCurrent = true;
        } else {
            //没有取价顺序时，按单据价格方案取价
            if (billPricePlan != null && billPricePlan.getValue() != null) {
                String sPrice = billPricePlan.getValue().toString();
                List<SelectItem> selectItems = (List<SelectItem>) detailedPrice.getDataSource();

                for (SelectItem selectItem : selectItems) {

                    Object price = selectItem.getData("name");
                    if (price != null && StringUtil.isNotEmpty(price.toString())
                            && price.toString().equalsIgnoreCase(sPrice)) {
                        if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                            flagItem = selectItem;
                            break;
                        }
                    }
                }

                isCurrent = true;
            } else {
                // With neither an order list nor a price plan, isCurrent stays false and the unit
                // price control is left untouched.
                if (AppUtil.isApkInDebug()) {
                    AppUtil.Toast(this, "单价取价顺序为空");
                }
                isCurrent = false;
            }
        }

        //如果当前取价项不是空，直接赋值
        if (flagItem != null) {
            detailedPrice.setContent(flagItem);
            detailedPrice.setText(flagItem.getText(), !scan);
            detailedPrice.setValue(flagItem.getName());

            // The parameter shadows the field of the same name. The original-price column and the
            // original-price control are only updated when the main unit price control is the one
            // being handled.
            if (this.detailedPrice == detailedPrice) {
                // With no original price control at all, the unit price is also stored as the
                // original price.
                if (detailedOriginalPrice == null)
                    goods.put(OriginPriceColumn, detailedPrice.getValue().toString());
                if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    // Only applies to an original price control that does not fetch its own list.
                    // Type 2 copies the chosen item; type 3 reads the goods row, using the source
                    // column if set or else the column name, and defaults to 0.0.
                    switch (priceTypeId) {
                        case 2: //数据源
                            detailedOriginalPrice.setContent(flagItem);
                            detailedOriginalPrice.setText(flagItem.getText(), !scan);
                            detailedOriginalPrice.setValue(flagItem.getName());
                            goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                            break;
                        case 3: //档案
                            Double price = StringUtil.getData(goods, StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn()) ? detailedOriginalPrice.getSourceColumn() : detailedOriginalPrice.getColumnName(), 0.0D);
                            detailedOriginalPrice.setText(price.toString(), !scan);
                            detailedOriginalPrice.setValue(price);
                            // Type 3 stores the Double itself in the goods row, where the other
                            // branches store strings.
                            goods.put(OriginPriceColumn, price);
                            break;
                    }
                } else if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(flagItem);
                    detailedOriginalPrice.setText(flagItem.getText(), !scan);
                    detailedOriginalPrice.setValue(flagItem.getName());
                    goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                }
                // changePrice runs only after the original price column has been set. The original
                // price value must already be in place when the unit price change is applied.
                changePrice(detailedPrice, null);
            }
        } else if (isCurrent) {
            detailedPrice.setContent(null);
            detailedPrice.setValue("0");
            detailedPrice.setText("0", !scan);
            if (this.detailedPrice == detailedPrice) {
                if (detailedOriginalPrice == null)
                    goods.put(OriginPriceColumn, detailedPrice.getValue().toString());
                if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    switch (priceTypeId) {
                        case 2: //数据源
                            detailedOriginalPrice.setContent(null);
                            detailedOriginalPrice.setValue("0");
                            detailedOriginalPrice.setText("0", !scan);
                            goods.put(OriginPriceColumn, "0");
                            break;
                        case 3: //档案
                            Double price = StringUtil.getData(goods, StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn()) ? detailedOriginalPrice.getSourceColumn() : detailedOriginalPrice.getColumnName(), 0.0D);
                            detailedOriginalPrice.setText(price.toString(), !scan);
                            detailedOriginalPrice.setValue(price);
                            goods.put(OriginPriceColumn, price);
                            break;
                    }
                } else if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !scan);
                    goods.put(OriginPriceColumn, "0");
                }
                changePrice(detailedPrice, null);
            }
        }

        // The listener is called on every path, including when nothing changed. It gets null for
        // success, which the caller does not read.
        if (listener != null)
            listener.onNext(detailedPrice, -1, null);
    }

    /**
     * 获取库存数量
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     */
    private void getStockQty(boolean scan, Map goods) {
        try {

            if (detailedStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // After stock quantity, virtual stock quantity is always read, whatever the
                // success flag.
                getStockQty(parameter, goods, scan, (control, index, success) -> {
                    getVirtualStockQty(scan, goods);
                });
            } else
                getVirtualStockQty(scan, goods);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }
}
