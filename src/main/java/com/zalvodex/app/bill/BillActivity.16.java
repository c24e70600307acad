package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.google.gson.internal.LinkedTreeMap;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {
    /**
     * 双单位汇率控件
     */
    private Control detailedBigUnitRate;
    /**
     * 双单位数量控件
     */
    private Control detailedBigUnitQty;
    /**
     * 生产日期控件
     */
    private Control detailedProduce;
    /**
     * 数量控件
     */
    private Control detailedQty;
    /**
     * 备注控件
     */
    private Control detailedMemo;
    /**
     * 单价控件
     */
    private Control detailedPrice;
    /**
     * 折扣控件
     */
    private Control detailedDisc;
    /**
     * 库存控件
     */
    Control detailedStock;
    /**
     * 虚拟库存控件
     */
    private Control detailedVirtualStock;
    /**
     * 可用库存控件
     */
    private Control detailedAvailableStock;
    /**
     * 下单页控件
     */
    private List<Control> detailedControls;
    /**
     * 表体配置
     */
    private List<BillItem> detailedConfig;
    /**
     * 模式(修改/新增)
     */
    private Integer editMode;
    /**
     * Not read in this class.
     */
    private boolean success;
    /**
     * 数量小数精度
     */
    private int qtyScale = 4;

    private AlertDialog normalDialog;
    /**
     * 滚动到某个位置
     */
    private Integer ScrollToPosition = null;

    Map selectGood;

    private SupListView supListView;

    SupListViewAdapter supListViewAdapter;

    /**
     * 获取库存数量
     *
     * @param goodBillParameter 单品单据对象
     * @param selectMap         商品Map
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */

    private void getStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (detailedStock != null) {
                String url = detailedStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodStockQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        // String content is parsed as a JSON string. Other content
                                        // is used through toString. An empty result is shown as
                                        // "0".
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedStock.setValue(result);
                                        // The second argument is false while scanning and true
                                        // when a good is picked by hand.
                                        detailedStock.setText(result, !scan);
                                    }
                                    // The listener is called on code 1 even when there is no
                                    // content, so the chain continues with the control's previous
                                    // value.
                                    if (listener != null) {
                                        listener.onNext(detailedStock, -1, null);
                                    }
                                }
                            } else {
                                // A null response ends this lookup here, and neither the stock
                                // control nor the listener is touched.
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors end the step silently, with no toast and no listener
                        // call.
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();
                // Unless the app state is OnLineing, the request is sent with the control item and
                // the parameter. The virtual and available stock lookups always use that form.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    apiManager.sendMsg(detailedStock.getItem(), goodBillParameter, webApi);
                } else {
                    apiManager.sendMsg(webApi);
                }
            }
        } catch (Exception e) {
            // Failures while building or sending the request also end the current step before the
            // toast.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    /**
     * 获取虚拟库存
     *
     * @param scan 是否是扫码开单
     */
    private void getVirtualStockQty(boolean scan, Map selectMap) {
        try {
            if (detailedVirtualStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                // The virtual stock lookup is the first link of a chain: virtual stock, then
                // available stock, then getLast. When a control is absent, its lookup is skipped
                // and the next step is called directly.
                getVirtualStockQty(new ParameterBuilder()
                                .setShopId()
                                .setStoreId()
                                .setGoodId()
                                .setUnitId()
                                .setGiftId()
                                .setBatch()
                                .getBillParameter()
                        , selectMap, scan, (c, n, o) -> {
                            // This runs only after a response with code 1. A null response calls
                            // oneComplete, and the chain stops there.
                            getAvailableStockQty(scan, selectMap);

                        });
            } else {
                getAvailableStockQty(scan, selectMap);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);


        }
    }

    /**
     * 获取虚拟库存
     *
     * @param goodBillParameter 单据单品对象
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */
    private void getVirtualStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (detailedVirtualStock != null) {


                String url = detailedVirtualStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodVirtualQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedVirtualStock.setValue(result);
                                        detailedVirtualStock.setText(result, !scan);
                                    }
                                    if (listener != null) {
                                        listener.onNext(detailedVirtualStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetVirtualStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedVirtualStock.getItem(), goodBillParameter, webApi);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    /**
     * 获取可用库存数量
     *
     * @param scan 是否是扫码开单
     */
    private void getAvailableStockQty(boolean scan, Map selectMap) {
        try {

            if (detailedAvailableStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                // The available stock uses the same parameters as the virtual stock lookup, then
                // continues to getLast.
                getAvailableStockQty(new ParameterBuilder()
                                .setShopId()
                                .setStoreId()
                                .setGoodId()
                                .setUnitId()
                                .setGiftId()
                                .setBatch()
                                .getBillParameter()
                        ,
                        selectMap, scan, (c, n, o) -> {
                            getLast(scan, selectMap);

                        });
            } else {
                getLast(scan, selectMap);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }


    }

    /**
     * 获取可用库存
     *
     * @param goodBillParameter 单据对象
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */
    private void getAvailableStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (this.detailedAvailableStock != null) {
                String url = detailedAvailableStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodAvailableQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedAvailableStock.setValue(result);
                                        detailedAvailableStock.setText(result, !scan);
                                    }
                                    if (listener != null) {
                                        listener.onNext(detailedAvailableStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetAvailableStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();

                apiManager.sendMsg(detailedAvailableStock.getItem(), goodBillParameter, webApi);

            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    /**
     * 修改模式下读取已有明细的单价，并计算大单位数量
     *
     * @param scan 是否是扫码开单
     */
    private void getLast(boolean scan, Map selectMap) {
        try {

            SupListViewItem item = null;
            // Only edit mode 1 looks up an existing line. A null editMode throws here, and the
            // catch below reports it as a GetLast failure.
            if (editMode.equals(1)) {
                item = findBillGood(getBillItem(false, selectMap));
            }
            if (item != null) {
                if (detailedPrice != null) {
                    // The price is copied from the matching line already in the bill. A missing or
                    // empty price is shown as 0.
                    Object price = item.getDouble(detailedPrice.getName());
                    if (price == null) price = "";
                    if (StringUtil.isEmpty(price.toString())) {
                        price = 0;
                    }
                    detailedPrice.setText(price.toString());
                }
            }
            // The big-unit quantity is the quantity divided by the rate, rounded to qtyScale
            // places. For example, a quantity of 25 at a rate of 12 gives 2.0833. A missing or
            // zero rate gives 0 instead of dividing. A quantity text that isn't numeric throws
            // into the catch.
            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                Object value = detailedBigUnitRate.getValue();
                if (value == null) value = 0.0;
                double bigUnitRate = Double.parseDouble(value.toString());
                double qty = Double.parseDouble(detailedQty.getText());
                if (bigUnitRate == 0) detailedBigUnitQty.set(0);

                else
                    detailedBigUnitQty.set(CalculatorUtil.divide(Double.valueOf(qty), Double.valueOf(bigUnitRate), Integer.valueOf(qtyScale)));

            }
            // The step is completed before the branch, so the scan path calls oneComplete before
            // addGood runs.
            BillBarcodeUtil.oneComplete();
            // Outside scanning, focus only moves if the entry dialog is still showing. While
            // scanning, the good is added straight away as a new line built from the config.
            if (!scan) {
                if (normalDialog != null && normalDialog.isShowing()) {
                    setComplete();
                }
            } else {
                addGood(getBillItem(true, selectMap), true);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }

    /**
     * 在已有订单中查找是否有重复商品
     *
     * @param good 当前选中商品
     * @return 找到第一个重复的商品，没找到返回null
     */
    private SupListViewItem findBillGood(SupListViewItem good) {
        try {
            // The guard checks the list view, but the rows are read from the adapter.
            if (supListView == null) {
                return null;
            }
            int index = 0;
            List<SupListViewItem> viewItems = supListViewAdapter.getList();
            if (viewItems != null && viewItems.size() > 0) {
                for (SupListViewItem item : viewItems) {
                    boolean contains = false, equals = true;
                    index++;
                    for (Control control : this.detailedControls) {
                        // Only controls marked isOnly form the match key. If no control is marked,
                        // contains stays false and no row ever matches.
                        if (control.isOnly()) {
                            contains = true;
                            Object item1 = item.getData(control.getName());
                            Object item2 = good.getData(control.getName());
                            if (item1 != null && item2 != null) {
                                switch (control.getDataType()) {
                                    case "Int":
                                    case "Long":
                                    case "Float":
                                    case "Double":
                                        // For numeric types, an empty value counts as 0, "false"
                                        // as 0 and "true" as 1, so "" matches "0" and "true"
                                        // matches "1". Any other non-numeric text throws, and the
                                        // method returns null.
                                        if (item2.toString().length() == 0) item2 = 0;
                                        else if ("false".equalsIgnoreCase(item2.toString())) item2 = 0;
                                        else if ("true".equalsIgnoreCase(item2.toString())) item2 = 1;
                                        if (item1.toString().length() == 0) item1 = 0;
                                        else if ("false".equalsIgnoreCase(item1.toString())) item1 = 0;
                                        else if ("true".equalsIgnoreCase(item1.toString())) item1 = 1;
                                        if (Double.parseDouble(String.valueOf(item2)) != Double.parseDouble(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                    case "String":
                                    case "Boolean":
                                    case "DateTime":
                                        if (!String.valueOf(item2).equalsIgnoreCase(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                    // Other types must pass both equals and a case-insensitive
                                    // text comparison.
                                    default:
                                        if (!item2.equals(item1)) equals = false;
                                        if (!String.valueOf(item2)
                                                .equalsIgnoreCase(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                }
                            } else {
                                // Two nulls count as equal. Exactly one null makes the row differ.
                                if (item1 != null || item2 != null) {
                                    equals = false;
                                }
                            }
                        }
                    }
                    if (contains && equals) {
                        // index is counted from 1 inside the loop, so this stores the zero-based
                        // position of the matched row.
                        ScrollToPosition = index - 1;
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, (getTAG() + getString(R.string.FindBillGoodFailure)), e);
        }
        return null;
    }

    /**
     * Builds a bill line from the current control values. When isNew is true, the map is first
     * filled from the detail config.
     */
    private SupListViewItem getBillItem(boolean isNew, Map selectMap) {
        SupListViewItem item = new SupListViewItem();
        try {

            Map map = new HashMap();
            item.setDataSource(map);

            // For a new line, the config fills the map first, and then the control values below
            // overwrite matching keys.
            if (isNew) {
                for (BillItem billItem : detailedConfig) {
                    getSaveDetailedMap(map, selectMap, null, billItem);
                }
            }
            for (Control control : detailedControls) {
                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();
                Object value = control.getValue();
                String text = control.getText();
                String defValue = control.getDefValue();
                // Resetting an empty or zero discount changes only the control. value and text
                // above were already read, so a null value reaches the map only through the
                // defValue branch below, and a zero value is stored as 0.
                if (control == detailedDisc) {
                    if (detailedDisc.getValue() == null || !StringUtil.isNotEmpty(detailedDisc.getValue().toString()) ||
                            Double.parseDouble(detailedDisc.getValue().toString()) == 0) {
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                if (value == null
                        && StringUtil.isNotEmpty(defValue)) {
                    // The defValue "null" stores an explicit null under the column. It does not
                    // fall through, because value stays null and the put below is skipped.
                    if ("null".equalsIgnoreCase(defValue)) {

                        if (!map.containsKey(valueColumn)) {
                            valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                        }
                        map.put(valueColumn, null);

                    } else if ("ToDayTime".equalsIgnoreCase(defValue)) {
                        value = new Date();
                    } else if ("\"\"".equalsIgnoreCase(defValue)) {
                        value = "";
                    } else {
                        value = defValue;
                    }
                }
                if (StringUtil.isNotEmpty(valueColumn)
                        && value != null) {
                    // A key already filled from the config keeps its spelling. Otherwise the
                    // underscore column name is stored in camel case.
                    if (!map.containsKey(valueColumn)) {
                        valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                    }
                    map.put(valueColumn, value);
                    // The text column is written only when a value was stored for this control.
                    if (StringUtil.isNotEmpty(textColumn)) {
                        if (!map.containsKey(textColumn)) {
                            textColumn = StringUtil.underlineToCamel(textColumn, "_");
                        }
                        map.put(textColumn, text);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBillGoodFailure), e);
        }

        return item;
    }

    /**
     * Builds a bill line only from the selected good and the config, without reading what the
     * controls display.
     */
    private SupListViewItem getNewBillItem(Map selectMap, Map config) {
        SupListViewItem item = new SupListViewItem();
        try {
            Map map = new HashMap();
            item.setDataSource(map);

            // All config items are filled before the controls, so control values win on a shared
            // key.
            for (BillItem billItem : detailedConfig) {
                getSaveDetailedMap(map, selectMap, config, billItem);
            }
            for (Control control : this.detailedControls) {
                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();
                Object text = StringUtil.getData(selectMap, textColumn);
                Object value = getSaveValue(control.getItem(), selectMap, config, null);

                // Every control writes its value, even when it is null. Text is written only when
                // selectMap has one.
                if (!map.containsKey(valueColumn)) {
                    valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                }
                map.put(valueColumn, value);
                if (text != null) {
                    if (!map.containsKey(textColumn)) {
                        textColumn = StringUtil.underlineToCamel(textColumn, "_");
                    }
                    map.put(textColumn, text);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetNewBillItemFailure), e);
        }

        return item;
    }


    /**
     * 选中条码中的商品
     *
     * @param selectMap LinkedTreeMap goods 对象 ，
     * @param scan      是否是扫码开单 true
     */


    final void selectBarcodeGood(LinkedTreeMap selectMap, boolean scan) {
        this.selectGood = selectMap;
        // The UI task reads the selectGood field when it runs, not the parameter. A later call
        // that reassigns the field before then changes what is used.
        AppUtil.setUI(this, c -> {
            try {
                if (scan) {
                    setSelectGood(scan, selectGood);
                } else {
                    // Outside scanning, the goods view is shown before the selection is applied to
                    // it.
                    showGoodView();
                    setSelectGood(scan, selectGood);
                }
            } catch (Exception e) {
                BillBarcodeUtil.oneComplete();
                AppUtil.Toast(this, getTAG() + getString(R.string.SelectBarcodeGoodFailure), e);
            }
        });
    }


    /**
     * 单据操作完成，设置控件光标
     */
    private void setComplete() {
        try {
            AppUtil.setUI(this, c -> {
                String cursor = CacheUtil.getCursor();
                if (StringUtil.isNotEmpty(cursor)) {
                    // The cursor falls back step by step. A missing big-unit control sends it to
                    // quantity. A missing or ControlText quantity control then sends it to price.
                    if (cursor.equals("大单位数量") && detailedBigUnitQty == null) {
                        cursor = "数量";
                    }
                    if (cursor.equals("数量") && (detailedQty == null || (detailedQty instanceof ControlText))) {
                        cursor = "单价";
                    }
                    InputMethodManager manager = ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE));
                    switch (cursor) {
                        case "单价":
                            // Price gets focus only when the JGZD option role is off. That role
                            // defaults to false when unset.
                            if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                ControlUtil.goFocus(this, detailedPrice);
                                manager.showSoftInput(detailedPrice.getContentView(), 0);
                            }
                            break;
                        case "大单位数量":
                            if (detailedBigUnitQty != null) {
                                ControlUtil.goFocus(this, detailedBigUnitQty);
                                manager.showSoftInput(detailedBigUnitQty.getContentView(), 0);
                            }
                            break;
                        case "生产日期":
                            // In the SD3000DZ project, the production-date cursor goes to the memo
                            // control instead.
                            if (AppProjectEnum.SD3000DZ == AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId())) {
                                if (detailedMemo != null) {
                                    ControlUtil.goFocus(this, detailedMemo);
                                    manager.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            } else {
                                if (detailedProduce != null) {
                                    ControlUtil.goFocus(this, detailedProduce);
                                    manager.showSoftInput(detailedProduce.getContentView(), 0);
                                }
                            }
                            break;
                        // Any other cursor name, including "数量", goes to the quantity control. An
                        // empty cursor moves no focus.
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);
                                manager.showSoftInput(detailedQty.getContentView(), 0);
                            }
                            break;

                    }

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }
}
