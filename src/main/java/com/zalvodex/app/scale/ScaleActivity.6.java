package com.zalvodex.app.scale;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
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
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.OptionRoleEnum;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scale entry screen. It fills price and stock controls for the selected good and builds list
 * lines from the controls and scale config.
 */
public class ScaleActivity extends AppCompatActivity {

    //region 对象
    private List<Control> scaleControls;

    /**
     * Entries copied into every new line before control values.
     */
    private List<BillItem> scaleConfig;
    //适配器
    SupListViewAdapter supListViewAdapter;

    //库存
    Control detailedStock;
    //可用库存
    private Control detailedAvailableStock;
    //虚拟库存
    private Control detailedVirtualStock;
    //折扣
    private Control detailedDisc;

    //上次含税价格
    private Control detailedOriginalPrice;

    //生产日期
    private Control detailedProduce;
    //备注
    private Control detailedMemo;

    /**
     * Key in selectGood that receives the origin price.
     */
    private String OriginPriceColumn;


    //编辑状态
    private Integer editMode = 1;
    private AlertDialog normalDialog;
    private Control detailedPrice;
    private Control detailedQty;
    //endregion

    private void handlerPriceOrder(Control control, List<String> priceRanks, boolean isAdd, boolean isOriginal, Map selectGood, OnReadListener onReadListener) {
        SelectItem select = null;
        boolean isRanks = true;
        if (priceRanks == null || priceRanks.size() <= 0) {
            isRanks = false;
            if (AppUtil.isApkInDebug()) {
                AppUtil.Toast(this, "单价取价顺序为空");
            }
        } else {
            List<SelectItem> selectItems = (List<SelectItem>) control.getDataSource();
            // priceRanks is in priority order. The first rank that has a matching option (by
            // "name", ignoring case) with a non-null, non-zero double wins. Zero-priced options
            // are skipped, so a later rank can win.
            for (String item : priceRanks) {
                if (select != null) {
                    break;
                }
                for (SelectItem items : selectItems) {
                    Object name = items.getData("name");
                    if (name != null && StringUtil.isNotEmpty(name.toString()) && name.toString().equalsIgnoreCase(item)) {
                        if (items.getDouble() != null && items.getDouble() != 0d) {
                            select = items;
                            break;
                        }
                    }
                }
            }
        }
        if (select != null) {
            //找到符合条件的选项
            control.setContent(select);
            control.setText(select.getText(), !isAdd);
            control.setValue(select.getName());
            if (detailedPrice == control) {
                // selectGood keeps the origin price under OriginPriceColumn. Without an
                // original-price control it takes this control's value. With one, it takes that
                // control's value, set from the same option.
                if (detailedOriginalPrice == null) {//直接赋值 当没有上次含税价格控件才赋值
                    selectGood.put(OriginPriceColumn, control.getValue().toString());
                }
                // An editable (ControlComEdit) original-price control is only overwritten when
                // isOriginal is false. Any other kind is always overwritten.
                if (!isOriginal && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(select);
                    detailedOriginalPrice.setText(select.getText(), !isAdd);
                    detailedOriginalPrice.setValue(select.getName());
                    selectGood.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setContent(select);
                    detailedOriginalPrice.setText(select.getText(), !isAdd);
                    detailedOriginalPrice.setValue(select.getName());
                    selectGood.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                }

                changePrice(detailedDisc, null);
            }
        } else if (isRanks) {//取价方式正确而没查到数据
            control.setContent(null);
            control.setValue("0");
            control.setText("0", !isAdd);
            if (detailedPrice == control) {
                if (detailedOriginalPrice == null) {//直接赋值 当没有上次含税价格控件才赋值
                    selectGood.put(OriginPriceColumn, control.getValue().toString());
                }
                if (!isOriginal && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !isAdd);
                    selectGood.put(OriginPriceColumn, "0");
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !isAdd);
                    selectGood.put(OriginPriceColumn, "0");
                }
                changePrice(detailedDisc, null);
            }

        }

        // The listener fires on every path, including no ranks and no match, so the caller's next
        // step always runs.
        if (onReadListener != null) {
            onReadListener.onNext(control, -1, null);
        }
    }

    /**
     * Starts the stock chain. Every step builds the same store, good, unit, gift and batch
     * parameters. An exception completes the barcode step and stops the chain.
     */
    private void getStockQty(boolean isAdd, Map selectGood) {
        try {
            if (detailedStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();

                // Stock lookups run as a chain: stock, then virtual stock, then available stock,
                // then getLast. Each step either requests its value and continues from the
                // response callback, or, when its control is absent, goes straight to the next
                // step.
                getStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getVirtualStockQty(isAdd, selectGood);
                });
            } else {
                getVirtualStockQty(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    /**
     * Sends the request. onReadListener is called with the stock control once a code-1 response is
     * handled.
     */
    private void getStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedStock != null) {
                String url = detailedStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodStockQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                // The chain only moves on when the response code is 1. A null
                                // response or onError calls BillBarcodeUtil.oneComplete instead of
                                // continuing.
                                if (subjects.getCode() == 1) {
                                    if (subjects.getContent() != null) {
                                        String value;
                                        if (subjects.getContent() instanceof String) {
                                            // String content is parsed as JSON into a String
                                            // rather than used as is. Other content types use
                                            // toString. An empty result is shown as "0".
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedStock.setValue(value);
                                        detailedStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                // Only the stock request checks the app state: outside OnLineing it is sent with
                // the control item and parameters, otherwise with the api alone. The virtual and
                // available stock requests always use the item form.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    manager.sendMsg(detailedStock.getItem(), parameter, api);
                } else {
                    manager.sendMsg(api);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    private void getVirtualStockQty(boolean isAdd, Map selectGood) {
        try {
            if (detailedVirtualStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();
                getVirtualStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getAvailableStockQty(isAdd, selectGood);
                });
            } else {
                getAvailableStockQty(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    /**
     * Same as the stock request but always sent with the control item.
     */
    private void getVirtualStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedVirtualStock != null) {
                String url = detailedVirtualStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodVirtualQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    if (subjects.getContent() != null) {
                                        String value;
                                        if (subjects.getContent() instanceof String) {
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedVirtualStock.setValue(value);
                                        detailedVirtualStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedVirtualStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                manager.sendMsg(detailedVirtualStock.getItem(), parameter, api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    private void getAvailableStockQty(boolean isAdd, Map selectGood) {
        try {
            if (detailedAvailableStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();
                getAvailableStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getLast(isAdd, selectGood);
                });
            } else {
                getLast(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    /**
     * Same as the virtual stock request. Its callback leads to getLast.
     */
    private void getAvailableStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedAvailableStock != null) {
                String url = detailedAvailableStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodAvailableQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {

                                    if (subjects.getContent() != null) {
                                        String value;
                                        if (subjects.getContent() instanceof String) {
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedAvailableStock.setValue(value);
                                        detailedAvailableStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedAvailableStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                manager.sendMsg(detailedAvailableStock.getItem(), parameter, api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    //region 最近价格
    private void getLast(boolean isAdd, Map selectGood) {
        try {
            SupListViewItem last = null;
            // Only edit mode 1 looks for an existing line matching the current item. A match
            // supplies its stored price, read by the price control's name, and a null or empty
            // price becomes 0.
            if (editMode.equals(1)) {
                last = findScaleGood(getScaleItem(false, selectGood));
            }
            if (last != null) {
                if (detailedPrice != null) {
                    Object disc = last.getDouble(detailedPrice.getName());
                    if (disc == null) {
                        disc = "";
                    }
                    if (StringUtil.isEmpty(disc.toString())) {
                        disc = 0;
                    }
                    detailedPrice.setText(disc.toString());
                }
            }
            // The barcode step is completed before the line is added or focus moves, so later
            // failures in those steps do not complete it again from here.
            BillBarcodeUtil.oneComplete();
            // In non-add mode focus only moves while the dialog is still showing. In add mode the
            // line is built with scale config included and added.
            if (!isAdd) {
                if (normalDialog != null && normalDialog.isShowing()) {
                    setComplete();
                }
            } else {
                addGood(getScaleItem(true, selectGood), true);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }

    /**
     * Moves focus and the soft keyboard to the field named by the cached cursor, inside the
     * AppUtil.setUI callback.
     */
    private void setComplete() {
        try {
            AppUtil.setUI(this, context -> {
                String val = CacheUtil.getCursor();
                if (StringUtil.isNotEmpty(val)) {
                    // A cursor of "数量" goes to the price field instead when the quantity control
                    // is a ControlText. An empty cursor moves focus nowhere.
                    if (val.equals("数量") && (detailedQty instanceof ControlText)) {
                        val = "单价";
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    switch (val) {
                        case "生产日期":
                            // For the SD3000DZ project the production-date cursor focuses the memo
                            // field instead.
                            if (AppProjectEnum.SD3000DZ == AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId())) {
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
                            // The price field gets focus only when the JGZD option is off.
                            // detailedPrice is not null-checked here, unlike the other branches.
                            if(!CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)) {
                                ControlUtil.goFocus(this, detailedPrice);
                                imm.showSoftInput(detailedPrice.getContentView(), 0);
                            }
                            break;
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);
                                imm.showSoftInput(detailedQty.getContentView(), 0);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }
    //endregion

    private void clearScaleGood() {
        try {
            // Clears every scale control. One failure stops the loop and shows a toast.
            for (Control control : scaleControls) {
                control.clear();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ClearScaleGoodFailure), e);
        }
    }

    private void clearScale() {
        try {
            supListViewAdapter.clear();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ClearScaleFailure), e);
        }
    }

    /**
     * 获取移动的高度
     */
    private int getMoveHeight(View view) {
        int moveValue = 0;
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Bottom edge on screen plus both paddings. For example, top 300, height 120 and
                // padding 10 top and bottom give 440. Returns 0 for a null view or on an
                // exception.
                moveValue = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(ScaleActivity.this, "", getString(R.string.无传递的布局));
            }
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return moveValue;
    }

    //region
    //获取要添加商品条目项

    private SupListViewItem getScaleItem(boolean bill, Map selectGood) {
        // On an exception the item is still returned, possibly partly filled.
        SupListViewItem scaleItem = new SupListViewItem();
        try {
            Map<String, Object> dataSource = new HashMap<>();
            scaleItem.setDataSource(dataSource);
            // For bill items the scale config is written first, so control values below overwrite
            // any config key they share.
            if (bill) {
                for (BillItem head : scaleConfig) {
                    getSaveDetailedMap(dataSource, selectGood, null, head);
                }
            }
            for (Control control : scaleControls) {
                String key = control.getColumnText();
                String curKey = control.getColumnName();
                Object val = control.getValue();
                String txt = control.getText();
                String defVal = control.getDefValue();
                // A null, empty or zero discount resets the control to its default value with text
                // "100". val and txt were already read above, so this item keeps the values read
                // before the reset.
                if(control==detailedDisc)
                {
                    if(detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())
                            || Double.valueOf(detailedDisc.getValue().toString()) == 0){
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                // A default applies only when the control has no value. "null" stores an explicit
                // null under the value key. "ToDayTime" becomes the current date. The literal
                // two-quote string becomes "". Anything else is used as the raw string.
                if (val == null && StringUtil.isNotEmpty(defVal)) {
                    if ("null".equalsIgnoreCase(defVal)) {
                        if (!dataSource.containsKey(curKey)) {
                            curKey = StringUtil.underlineToCamel(curKey, "_");
                        }
                        dataSource.put(curKey, null);
                    } else if ("ToDayTime".equalsIgnoreCase(defVal)) {
                        val = new Date();
                    } else if ("\"\"".equalsIgnoreCase(defVal)) {
                        val = "";
                    } else {
                        val = defVal;
                    }
                }
                if (StringUtil.isNotEmpty(curKey) && val != null) {
                    // A key already in the map keeps its spelling. A new key is converted with
                    // underlineToCamel, so a column matches the spelling the config entries
                    // already used.
                    if (!dataSource.containsKey(curKey)) {
                        curKey = StringUtil.underlineToCamel(curKey, "_");
                    }
                    dataSource.put(curKey, val);
                    // The display text is stored under the column-text key only when the value is
                    // non-null.
                    if (StringUtil.isNotEmpty(key)) {
                        if (!dataSource.containsKey(key)) {
                            key = StringUtil.underlineToCamel(key, "_");
                        }
                        dataSource.put(key, txt);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetScaleItemFailure), e);
        }
        return scaleItem;
    }

    /**
     * Builds a line from selectGood and option instead of from control state. Config entries are
     * written first, then each control's saved value is written even when null.
     */
    private SupListViewItem getNewScaleItem(Map selectGood, Map option) {
        SupListViewItem scaleItem = new SupListViewItem();
        try {
            Map<String, Object> dataSource = new HashMap<>();
            scaleItem.setDataSource(dataSource);
            for (BillItem billItem : scaleConfig) {
                getSaveDetailedMap(dataSource, selectGood, option, billItem);
            }
            for (Control control : scaleControls) {
                String key = control.getColumnText();
                String curKey = control.getColumnName();
                Object val = StringUtil.getData(selectGood, key);
                Object tp = getSaveValue(control.getItem(), selectGood, option, null);
                if (!dataSource.containsKey(curKey)) {
                    curKey = StringUtil.underlineToCamel(curKey, "_");
                }
                dataSource.put(curKey, tp);
                // The text from selectGood is only stored when present, so a missing text never
                // overwrites a config entry.
                if (val != null) {
                    if (!dataSource.containsKey(key)) {
                        key = StringUtil.underlineToCamel(key, "_");
                    }
                    dataSource.put(key, val);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetNewScaleItemFailure), e);
        }
        return scaleItem;
    }
    //endregion

}
