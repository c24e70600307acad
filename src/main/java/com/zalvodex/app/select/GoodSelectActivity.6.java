package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds the controls of a good's detail dialog by their mark and keeps quantities, prices and
 * discounts consistent as the user edits them.
 */
public class GoodSelectActivity extends AppCompatActivity {
    private String keyColumn = "";
    /**
     * Decimal places kept when a quantity is divided by a unit rate.
     */
    private int qtyScale;
    /**
     * Decimal places kept when a price is divided by a unit rate.
     */
    private int priceScale;
    private List<SupListViewItem> SelectItem;
    private SupListViewItem selectGoodItem;
    private AlertDialog normalDialog;
    private Control detailedSecQty;
    private Control detailedSecUnitRate;
    private Control detailedDiscPrice;
    private Control detailedBatchSwitch;
    private Control detailedBatch;
    private Control detailedQty;
    private Control detailedTax;
    private Control detailedTaxPrice;
    private Control detailedGood;
    private Control detailedBigUnit;
    private Control detailedBigUnitRate;
    private Control detailedBigUnitQty;
    private Control detailedBigUnitPrice;
    private Control detailedUnit;
    private Control detailUnitQty;
    private Control detailedUnitRate;
    private Control detailedReplace;
    private Control detailedStore;
    private Control detailedAllocationStore;
    private Control detailedPrice;
    private Control detailedBarcode;
    private Control detailedShop;
    private Control detailedAllocationShop;
    private Control detailedProduce;
    private Control detailedEffective;
    private Control detailedStock;
    private Control detailedVirtualStock;
    private Control detailedAvailableStock;
    /**
     * Cached control content per good, keyed by the value of keyColumn.
     */
    private Map<String, Map> controlContentItem;
    private Map<String, Map> controlContentMap;
    private String selectOriginPrice;
    private Control detailedSecUnit;
    private Control detailedOriginalPrice;
    private Control detailedCostPrice;
    private Control detailedOutCostPrice;
    private Control detailedDisc;
    private Control detailedGift;
    private Control detailedGiftQty;
    private Control detailedMemo;

    /**
     * 单据明细Mark与控件绑定
     *
     * @param ctrl 控件
     */
    private void BindDetailedMarkControl(Control ctrl) {
        // Each mark fills one field, and a later control with the same mark replaces the earlier
        // one. Listeners read these fields when they fire, not when they are bound, so controls
        // bound later are still seen. Unknown marks are ignored.
        try {
            String mark = ctrl.getMark();
            switch (mark) {
                case "商品":
                    detailedGood = ctrl;
                    // The good itself cannot be edited in the detail dialog.
                    detailedGood.setReadOnly(true);
                    break;
                case "单位":
                    detailedUnit = ctrl;
                    if (ctrl instanceof ControlCom) {
                        detailedUnit.setOnSelectDataListener((Control.OnSelectDataListener<Map>) (control, content, mapList) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    if (detailedQty != null && detailedQty.getValue() != null && detailedUnitRate != null && detailedUnitRate.getValue() != null && detailUnitQty != null) {
                                        // Gives the count in the chosen unit from the base
                                        // quantity, at 8 decimals, rounding half up: 10 / 3 gives
                                        // 3.33333333. A zero rate throws ArithmeticException,
                                        // which is caught and shown as a toast.
                                        BigDecimal newQty = new BigDecimal(detailedQty.getValue().toString()).divide(new BigDecimal(detailedUnitRate.getValue().toString()), 8, BigDecimal.ROUND_HALF_UP);
                                        detailUnitQty.setValueNoOrigin(newQty);
                                        detailUnitQty.setText(newQty.toString());
                                    }

                                    // After a unit change the transfer-out cost is fetched again
                                    // for the selected good.
                                    getOutCostPrice(selectGoodItem, null, true, false);
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "单位数量":
                    detailUnitQty = ctrl;
                    // Unlike the other quantity fields, this listener has no focus check. Base
                    // quantity = unit count × unit rate: 2 at rate 12 gives 24. Empty text counts
                    // as 0, and a missing rate also counts as 0, so the quantity becomes 0.
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (detailedQty != null && detailedUnitRate != null) {
                                String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qty = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(bCo);
                                detailedQty.set(CalculatorUtil.multiply(unitQty, qty));
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailUnitQtyTextChangeListenerFailure), e);
                        }
                    });
                    break;
                case "数量":
                    detailedQty = ctrl;
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        // Only edits in the focused field propagate. Values written into this
                        // field by the other quantity listeners do not feed back into unit and
                        // big-unit quantities, so the listeners do not call each other in a loop.
                        if (control.isFocused()) {
                            control.setText(view, false);
                            control.setValue(view);
                            if (detailUnitQty != null && detailedUnitRate != null) {
                                String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qty = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(bCo);
                                // A zero or missing rate sets the unit count to 0 instead of
                                // dividing. Otherwise 24 at rate 12 gives 2, rounded to qtyScale
                                // decimals.
                                if (qty == 0){
                                    detailUnitQty.set(0);
                                }else {
                                    detailUnitQty.set(CalculatorUtil.divide(unitQty, qty, qtyScale));
                                }
                            }
                            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                                String qty = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedBigUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qtyDou = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(qty);
                                // Big-unit count = base quantity / big-unit rate, rounded to
                                // qtyScale decimals: 48 at rate 24 gives 2. A zero rate gives 0.
                                if (qtyDou == 0){
                                    detailedBigUnitQty.set(0);
                                }else {
                                    detailedBigUnitQty.set(CalculatorUtil.divide(unitQty, qtyDou, qtyScale));
                                }
                            }
                        }
                    });
                    break;
                case "大单位":
                    detailedBigUnit = ctrl;
                    if (ctrl instanceof ControlCom) {
                        detailedBigUnit.setOnSelectDataListener((control, content, mapList) -> {
                            try {
                                // Unit changes are handled only while the detail dialog is open.
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    if (detailedQty != null && detailedQty.getValue() != null && detailedBigUnitRate != null && detailedBigUnitRate.getValue() != null && detailUnitQty != null) {
                                        BigDecimal newQty = new BigDecimal(detailedQty.getValue().toString()).divide(new BigDecimal(detailedBigUnitRate.getValue().toString()), 8, BigDecimal.ROUND_HALF_UP);
                                        detailUnitQty.setValueNoOrigin(newQty);
                                        detailUnitQty.setText(newQty.toString());
                                    }

                                    // After a big-unit change the transfer-out cost is fetched
                                    // again for the selected good.
                                    getOutCostPrice(selectGoodItem, null, true, false);
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "大单位数量":
                    detailedBigUnitQty = ctrl;
                    if (ctrl instanceof ControlEdit) {
                        detailedBigUnitQty.setOnControlTextChangeListener((context, control, view) -> {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (control != null && detailedBigUnitRate != null && detailedQty != null) {
                                    String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedBigUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double qty = Double.parseDouble(bCo);
                                    double unitQty = Double.parseDouble(dot.toString());
                                    // Base quantity = big-unit count × big-unit rate: 3 at rate 24
                                    // gives 72.
                                    detailedQty.set(CalculatorUtil.multiply(qty, unitQty));
                                }
                            }
                        });
                    }
                    break;
                case "大单位单价":
                    detailedBigUnitPrice = ctrl;
                    if (ctrl instanceof ControlEdit) {
                        detailedBigUnitPrice.setOnControlTextChangeListener((context, control, view) -> {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (control != null && detailedBigUnitRate != null && detailedPrice != null) {
                                    String bigPrice = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedBigUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double qty = Double.parseDouble(dot.toString());
                                    double price = Double.parseDouble(bigPrice);
                                    // The unit price comes from the big-unit price divided by the
                                    // big-unit rate, rounded to priceScale decimals: 120 at rate
                                    // 12 gives 10. A zero or missing rate sets the price to 0.
                                    if (qty == 0){
                                        detailedPrice.set(0);
                                    }else {
                                        detailedPrice.set(CalculatorUtil.divide(price, qty, priceScale));
                                    }

                                }
                            }
                        });
                    }
                    break;
                case "大单位换算率":
                    detailedBigUnitRate = ctrl;
                    break;
                case "换算率":
                    detailedUnitRate = ctrl;
                    break;
                case "批号":
                    detailedBatch = ctrl;
                    // Choosing a batch copies its production and expiry dates into their controls,
                    // when the row supplies a value. Stock is then re-queried for the new batch.
                    // Only failures are reported; a successful result is not used here.
                    detailedBatch.setOnSelectDataListener((control, content, mapList) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent((Map) content);
                                Object value = StringUtil.getControlValue(detailedProduce, (Map) content);
                                String text = StringUtil.getControlText(detailedProduce, (Map) content);
                                if (value != null) {
                                    detailedProduce.setValue(value);
                                    detailedProduce.setText(text);
                                }
                            }
                            if (detailedEffective != null) {
                                detailedEffective.setContent((Map) content);
                                Object value = StringUtil.getControlValue(detailedEffective, (Map) content);
                                String text = StringUtil.getControlText(detailedEffective, (Map) content);
                                if (value != null) {
                                    detailedEffective.setValue(value);
                                    detailedEffective.setText(text);
                                }
                            }

                            getStockQty(getDetailedParameter(),selectGoodItem, true, false, new OnReadListener() {
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    AppUtil.Toast(GoodSelectActivity.this,getTAG()+" GetStockQty WebApi Failure:", ex);
                                }

                                @Override
                                public void onSuccess(Map item, int index, boolean isLastData) {

                                }
                            });
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedBatch SetOnSelectDataListener Failure:", e);
                        }
                    });
                    break;
                case "单价":
                    detailedPrice = ctrl;
                    // Under the JGZD option the price field is read-only. The same rule applies to
                    // discounted, original, cost, transfer-out cost and tax-inclusive price.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedPrice.setReadOnly(true);
                    }
                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // With no local data source, prices are first fetched from the web API.
                        // The selection dialog is then shown on the UI thread once the call
                        // returns. With an empty web API name nothing is shown. With a data
                        // source, the dialog opens at once.
                        detailedPrice.getSelectView().setOnClickListener(v -> {
                            try {
                                if (ctrl.getDataSource() == null) {
                                    if (ctrl.getWebApi().length() > 0) {
                                        getPrice(getDetailedParameter(), selectGoodItem, true, false,true, (c,i,b)->
                                                AppUtil.setUI(GoodSelectActivity.this,(a)->{
                                                    if(detailedPrice instanceof ControlComEdit){
                                                        ((ControlComEdit)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                                    }else if(detailedPrice instanceof ControlCom){
                                                        ((ControlCom)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                                    }
                                                }));

                                    }
                                } else {
                                    if(detailedPrice instanceof ControlComEdit){
                                        ((ControlComEdit)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                    }else if(detailedPrice instanceof ControlCom){
                                        ((ControlCom)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDiscPrice SetOnClickListener Failure:", e);
                            }
                        });
                        // Choosing a price from the list refreshes the good's original price
                        // before prices are recalculated from this control.
                        detailedPrice.setOnSelectDataListener((control, content, mapList) -> {
                            getSelectItemOriginPrice(selectGoodItem);
                            changePrice(control, null);
                        });
                        detailedPrice.setOnControlTextChangeListener((context, control, view) -> {
                            try {
                                if (control.isFocused()) {

                                    if (StringUtil.isEmpty(view)) {
                                        view = "0";
                                    }
                                    // Clearing the content detaches the price from any selected
                                    // list row, so the typed value stands on its own.
                                    detailedPrice.setContent(null);
                                    detailedPrice.setText(view, false);
                                    detailedPrice.setValue(Double.valueOf(view));
                                    // Typing a price drops the cached selection for this good's
                                    // price column, so only the typed number stays. A good with no
                                    // entry in controlContentMap throws here, and the error is
                                    // shown as a toast.
                                    controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).remove(detailedPrice.getColumnName());
                                    // Prices are recalculated only when the dialog's focused view
                                    // is this field's own edit view.
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                        getSelectItemOriginPrice(selectGoodItem);
                                        changePrice(detailedPrice, null);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedPrice TextWatcher Failure:", e);
                            }
                        });
                    }
                    break;
                case "税率":
                    detailedTax = ctrl;
                    break;
                case "仓库":
                    detailedStore = ctrl;
                    if (ctrl instanceof ControlCom) {
                        ctrl.setOnSelectDataListener((control, content, mapList) -> {
                            // A new store can change the good's units, so they are fetched again.
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "辅助单位":
                    detailedSecUnit = ctrl;
                    break;
                case "辅助数量":
                    detailedSecQty = ctrl;
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (detailedQty != null && detailedSecUnitRate != null) {
                                    String BCo = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedSecUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double unitQty = Double.parseDouble(dot.toString());
                                    double qty = Double.parseDouble(BCo);
                                    // Base quantity = auxiliary count × auxiliary rate. Empty text
                                    // or a missing rate counts as 0.
                                    detailedQty.set(CalculatorUtil.multiply(qty, unitQty));
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailQtyTextChangeListenerFailure), e);
                        }
                    });
                    break;
                case "辅助单位换算率":
                    detailedSecUnitRate = ctrl;
                    break;
                case "折后单价":
                    detailedDiscPrice = ctrl;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedDiscPrice.setReadOnly(true);
                    }
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                                try {
                                    if (control.isFocused()) {
                                        if (StringUtil.isEmpty(view)) {
                                            view = "0";
                                        }
                                        detailedDiscPrice.setText(view, false);
                                        detailedDiscPrice.setValue(Double.valueOf(view));

                                        // Discounted price recalculation runs only when this
                                        // field's edit view holds the dialog's focus.
                                        if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                            changePrice(detailedDiscPrice, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDiscPrice TextWatcher Failure:", e);
                                }
                            }
                    );
                    break;
                case "批次开关":
                    detailedBatchSwitch = ctrl;
                    break;
                case "备注":
                    detailedMemo = ctrl;
                    break;
                case "库存":
                    detailedStock = ctrl;
                    break;
                case "虚拟库存":
                    detailedVirtualStock = ctrl;
                    break;
                case "可用量":
                    detailedAvailableStock = ctrl;
                    break;
                case "原价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedOriginalPrice = ctrl;
                    // normalDialog is passed as the reference it holds right now. If the dialog is
                    // created after this binding, the helper still holds the earlier value.
                    ControlUtil.BindOriginalPriceEvent(this, ctrl, normalDialog,(control1, code) -> changePrice(control1,code));
                    break;
                case "成本价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedCostPrice = ctrl;
                    break;
                case "调出成本":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedOutCostPrice = ctrl;
                    break;
                case "折扣":
                    detailedDisc = ctrl;
                    // Discount is editable only when the yxdz option is on.
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    // Reject a leading "0" typed into an empty or fully selected field
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Returning "" drops the typed character, and returning null accepts
                            // it unchanged.
                            if (StringUtil.isEmpty(dest.toString()) && source.equals("0")) {
                                return "";
                            }
                            if (dstart == 0 && dend == dest.length() &&
                                    source.equals("0")){
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (control.isFocused()) {
                                if (StringUtil.isEmpty(view)) {
                                    view = "0";
                                }
                                detailedDisc.setText(view, false);
                                // With a default value of 1.0 the discount is typed as a percent
                                // and stored as a fraction: 85 becomes 0.85. Any other default
                                // keeps the number as typed. With no default value, the text
                                // changes but the stored value does not.
                                if (detailedDisc.getDefValue() != null) {
                                    if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                        detailedDisc.setValue(Double.parseDouble(view) / 100);
                                    } else {
                                        detailedDisc.setValue(Double.valueOf(view));
                                    }
                                }
                                // Recalculation runs only when the discount edit view holds the
                                // dialog's focus.
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                    changePrice(detailedDisc, null);
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDisc TextWatcher Failure:", e);
                        }
                    });
                break;
                case "调拨仓库":
                    detailedAllocationStore = ctrl;
                    // Hide the currently selected source store from the allocation store list
                    detailedAllocationStore.setControlDataFilterListener((context, control, select, content) -> {
                       if (detailedStore != null){
                           String storeName = null;
                           // While the dialog is open, the store to hide is the one currently
                           // chosen in the dialog. Otherwise it is read from this row's cached
                           // content, looked up by the key column of the row being filtered.
                           if (normalDialog.isShowing()){
                             if (detailedStore.getValue() != null){
                                 storeName= detailedStore.getValue().toString();
                             }
                           }else {
                               Object key = StringUtil.getData(select, keyColumn);
                               Object value = controlContentItem.get(key.toString()).get(detailedStore.getName());
                               if (value instanceof SelectItem){
                                   storeName = ((SelectItem) value).getName();
                               }
                           }
                           if (storeName != null){
                           List<SelectItem> items = new ArrayList<>();
                           for (SelectItem item : content) {
                                    // Stores are matched by name. If no source store is known, the
                                    // list is returned unfiltered.
                                    if (item.getName().equals(storeName) == false) {
                                        items.add(item);
                                    }
                                }
                                content = items;
                           }
                       }
                        return content;
                    });
                    break;
                case "调拨机构":
                    detailedAllocationShop =ctrl;
                    break;
                case "机构":
                    detailedShop =ctrl;
                    break;
                case "生产日期":
                    detailedProduce = ctrl;
                    break;
                case "有效日期":
                    detailedEffective = ctrl;
                    break;
                case "条码":
                    detailedBarcode = ctrl;
                    break;
                case "赠品":
                    detailedGift = ctrl;
                    if(ctrl instanceof  ControlCom){
                        ((ControlCom) ctrl).setOnSelectDataListener(
                                (control, content, mapList) -> {
                                    try
                                    {
                                        Object isGift=null;
                                        // The gift flag is read from the chosen row under this
                                        // control's value column.
                                        if(((Map) content).containsKey(control.getValueColumn())){
                                            isGift=((Map) content).get(control.getValueColumn());
                                        }else if(((Map) content).containsKey(StringUtil.isNotEmpty(control.getValueColumn()))){
                                            isGift=((Map) content).get(StringUtil.isNotEmpty(control.getValueColumn()));
                                        }

                                        if(isGift!=null)
                                        {
                                            boolean flag=false;
                                            // Flags are matched case-insensitively as 0/false/f or
                                            // 1/true/t. Any other value leaves the price untouched
                                            // and skips the recalculation.
                                            switch (isGift.toString().toLowerCase())
                                            {
                                                case "0":
                                                case "false":
                                                case "f":
                                                    if(detailedPrice!=null){
                                                        // Clearing the gift flag restores the price saved
                                                        // when the item was marked as a gift. With none
                                                        // saved, the price is set to 0.
                                                        if(StringUtil.isNotEmpty(selectOriginPrice)){
                                                            detailedPrice.setText(selectOriginPrice);
                                                            detailedPrice.setValue(Double.valueOf(selectOriginPrice));
                                                        }else {
                                                            detailedPrice.setText("0");
                                                            detailedPrice.setValue(0);
                                                        }
                                                        flag=true;
                                                    }
                                                    break;
                                                case "1":
                                                case "true":
                                                case "t":
                                                    if(detailedPrice!=null)
                                                    {
                                                        // When the dialog is open and the price differs from
                                                        // the saved one, the current price text is saved in
                                                        // selectOriginPrice before the price is zeroed. An
                                                        // empty text is saved as "0". Clearing the gift flag
                                                        // later restores this saved price.
                                                        if(normalDialog.isShowing()&&!selectOriginPrice.equals(detailedPrice.getText())&&StringUtil.isEmpty(selectOriginPrice=detailedPrice.getContentView().getText().toString()))
                                                        {
                                                            selectOriginPrice ="0";
                                                        }
                                                        detailedPrice.setText("0");
                                                        detailedPrice.setValue(0);
                                                    }
                                                    flag=true;
                                                    break;
                                            }

                                            if (flag){
                                                changePrice(detailedPrice,null);
                                            }
                                        }

                                    } catch (Exception e)
                                    {
                                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedGift SetOnSelectDataListener Failure:", e);
                                    }
                                }
                        );
                    }
                    break;
                case "赠品数":
                    detailedGiftQty =ctrl;
                    break;
                case "换货":
                    detailedReplace =ctrl;
                    if(ctrl instanceof  ControlCom){
                        ctrl.setOnSelectDataListener((control, content, mapList) -> {
                            // A change in the replacement choice fetches the good's units again.
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "含税单价":
                    detailedTaxPrice =ctrl;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedTaxPrice.setReadOnly(true);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while binding is only shown as a toast. A control assigned before the
            // failure stays bound, but its listener may be missing.
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), e);
        }
    }

}
