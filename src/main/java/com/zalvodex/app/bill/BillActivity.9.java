package com.zalvodex.app.bill;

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
 * Each detail control is held in a field named after its mark. Prices are rounded to priceScale
 * (2) places and quantities to qtyScale (4) places.
 */
public class BillActivity extends AppCompatActivity {
    private Control detailUnitQty;
    private Control detailedAllocationShop;
    Control detailedAllocationStore;
    private Control detailedAvailableStock;
    Control detailedBarcode;
    private Control detailedBatch;
    private Control detailedBatchSwitch;
    private Control detailedBigUnit;
    private Control detailedBigUnitPrice;
    private Control detailedBigUnitQty;
    private Control detailedBigUnitRate;
    private Control detailedCostPrice;
    private Control detailedDisc;
    private Control detailedDiscPrice;
    private Control detailedEffective;
    private Control detailedGift;
    private Control detailedGiftQty;
    Control detailedGood;
    private Control detailedMemo;
    private Control detailedOriginalPrice;
    private Control detailedOutCostPrice;
    private Control detailedPrice;
    private Control detailedProduce;
    private Control detailedQty;
    private Control detailedReplace;
    private Control detailedSecQty;
    private Control detailedSecUnit;
    private Control detailedSecUnitRate;
    private Control detailedShop;
    Control detailedStock;
    private Control detailedStore;
    private Control detailedTax;
    private Control detailedTaxPrice;
    Control detailedUnit;
    Control detailedUnitRate;
    private Control detailedVirtualStock;
    private AlertDialog normalDialog;
    Map selectGood;
    private int priceScale = 2;
    private int qtyScale = 4;
    private String OriginPriceColumn;
    private boolean success;

    /**
     * This method routes a detail control to its field by mark and wires the listeners that keep
     * units, quantities and prices in step. Unknown marks are ignored. Listeners look up the other
     * fields when they fire, so the order in which controls are bound does not matter to them.
     */
    private void BindDetailedMarkControl(Control control) {
        try {

            switch (control.getMark()) {

                case "条码":
                    detailedBarcode = control;
                    break;
                case "商品":
                    detailedGood = control;
                    // The good field is filled by selection only, never by typing.
                    control.setReadOnly(true);
                    break;
                case "辅助单位":
                    detailedSecUnit = control;
                    break;
                case "大单位":
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((Control.OnSelectDataListener<Map>) (c, data, s) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    //数量
                                    if (detailedQty != null && detailedQty.getValue() != null) {
                                        //大单位换算率、单位数量
                                        if (detailedBigUnitRate != null && detailedBigUnitRate.getValue() != null
                                                && detailUnitQty != null) {
                                            final BigDecimal detailedQty_value = new BigDecimal(detailedQty.getValue().toString());
                                            final BigDecimal detailedBigUnitRate_value = new BigDecimal(detailedBigUnitRate.getValue().toString());
                                            // The unit quantity here is quantity ÷ big-unit rate,
                                            // rounded half up to qtyScale places. For example, 10
                                            // ÷ 3 = 3.3333. A zero rate throws
                                            // ArithmeticException, which the catch below turns
                                            // into a toast.
                                            final BigDecimal unitQty = detailedQty_value.divide(detailedBigUnitRate_value, qtyScale, BigDecimal.ROUND_HALF_UP);
                                            detailUnitQty.setValueNoOrigin(unitQty);
                                            detailUnitQty.setText(unitQty.toString());
                                        }
                                    }
                                    // The cost lookup runs whenever the dialog is showing, even if
                                    // the quantity or rate was missing and no recompute happened.
                                    getOutCostPrice(false, selectGood);//触发查询成本
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", ex);
                            }
                        });
                    // The big unit is bound only after its listener is attached. The listener
                    // reads the fields when it fires, not at bind time.
                    detailedBigUnit = control;
                    break;
                case "大单位换算率":
                    detailedBigUnitRate = control;
                    break;
                case "大单位单价":
                    detailedBigUnitPrice = control;
                    if (control instanceof ControlEdit)
                        ((ControlEdit) control).setOnControlTextChangeListener((context, c, text) -> {
                            // Only a focused field pushes its value onward. When the quantity
                            // listener writes a big-unit quantity while quantity has focus, this
                            // field is not focused, so the write stops here and the two fields do
                            // not update each other in a loop.
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (c == null)
                                    return;
                                if (detailedBigUnitRate == null)
                                    return;
                                if (detailedPrice == null)
                                    return;
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text);//大单位单价
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                // A missing or zero rate sets the unit price to 0 rather than
                                // dividing. Otherwise price = big-unit price ÷ rate at priceScale
                                // (2) places. For example, 24 ÷ 12 = 2.00.
                                if (rate == 0)
                                    detailedPrice.set(0);
                                else {
                                    double price = CalculatorUtil.divide(qty, rate, priceScale);
                                    detailedPrice.set(price);//设置单价
                                }
                            }
                        });
                    break;
                case "大单位数量":
                    detailedBigUnitQty = control;
                    if (control instanceof ControlEdit)
                        ((ControlEdit) control).setOnControlTextChangeListener((Control.OnControlTextChangeListener<String>) (context, c, text) -> {
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (c == null)
                                    return;
                                if (detailedBigUnitRate == null)
                                    return;
                                if (detailedQty == null)
                                    return;
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text);//大单位数量
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                // Quantity = big-unit quantity × big-unit rate. For example, 2 ×
                                // 12 = 24. A missing rate counts as 0, which gives quantity 0.
                                double detailedBigUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                                detailedQty.set(detailedBigUnitQtyToQty);//设置数量
                            }
                        });
                    break;
                case "单位":
                    detailedUnit = control;
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((c, data, s) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    //数量
                                    if (detailedQty != null && detailedQty.getValue() != null) {
                                        //换算率、单位数量
                                        if (detailedUnitRate != null && detailedUnitRate.getValue() != null
                                                && detailUnitQty != null) {
                                            final BigDecimal detailedQty_value = new BigDecimal(detailedQty.getValue().toString());
                                            final BigDecimal detailedBigUnitRate_value = new BigDecimal(detailedUnitRate.getValue().toString());
                                            // This is the same recompute as for the big unit but
                                            // uses the unit rate: quantity ÷ rate to qtyScale
                                            // places, half up. For example, 24 ÷ 6 = 4.0000.
                                            final BigDecimal unitQty = detailedQty_value.divide(detailedBigUnitRate_value, qtyScale, BigDecimal.ROUND_HALF_UP);
                                            detailUnitQty.setValueNoOrigin(unitQty);
                                            detailUnitQty.setText(unitQty.toString());
                                        }
                                    }
                                    getOutCostPrice(false, selectGood);//触发查询成本
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", ex);
                            }
                        });
                    break;
                case "赠品数":
                    detailedGiftQty = control;
                    break;
                case "赠品":
                    detailedGift = control;
                    detailedGift.setOnSelectDataListener((Control.OnSelectDataListener<Map>) (c, data, s) -> {
                                try {
                                    // The gift flag is read from the selected row's value column.
                                    // A null flag leaves the price untouched.
                                    Object bZP = StringUtil.getData(data, c.getValueColumn());
                                    if (bZP == null)
                                        return;
                                    // The original price comes from the selected good under
                                    // OriginPriceColumn and falls back to "0" when that entry is
                                    // absent.
                                    String price = selectGood.get(OriginPriceColumn) == null ? "0" : selectGood.get(OriginPriceColumn).toString();
                                    // Matching is case-insensitive. "0", "false" and "f" mean not
                                    // a gift; "1", "true" and "t" mean a gift. Any other value
                                    // changes nothing.
                                    switch (bZP.toString().toLowerCase()) {
                                        // When the good is not a gift, the price goes back to the
                                        // good's original price and then changePrice recalculates
                                        // the dependent fields.
                                        case "0":
                                        case "false":
                                        case "f":
                                            if (detailedPrice != null) {
                                                if (StringUtil.isNotEmpty(price)) {
                                                    detailedPrice.setText(price);
                                                    detailedPrice.setValue(Double.parseDouble(price));
                                                } else {
                                                    detailedPrice.setText("0");
                                                    detailedPrice.setValue(0);
                                                }
                                                changePrice(detailedPrice, null);
                                            }
                                            break;
                                        case "1":
                                        case "true":
                                        case "t":
                                            if (detailedPrice != null) {
                                                if (normalDialog != null && normalDialog.isShowing() && !price.equalsIgnoreCase(detailedPrice.getText())) {
                                                    StringUtil.isEmpty(detailedPrice.getContentView().getText().toString());
                                                }
                                                // A gift line is priced at 0 before changePrice
                                                // recalculates.
                                                detailedPrice.setText("0");
                                                detailedPrice.setValue(0);
                                            }
                                            changePrice(detailedPrice, null);
                                            break;
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + "DetailedGift OnSelectDataListener Failure:", ex);
                                }
                            }
                    );
                    break;
                case "成本价":
                    // When the JGZD option is on, the price fields are read-only. The false
                    // argument is the result used when the option has no value.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedCostPrice = control;
                    break;
                case "调出成本":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedOutCostPrice = control;
                    break;
                case "原价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedOriginalPrice = control;
                    // region changePrice
                    ControlUtil.BindOriginalPriceEvent(BillActivity.this, control, normalDialog, (c, data) -> {
                        changePrice(c, data);
                    });
                    // endregion changePrice
                    break;
                case "单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedPrice = control;
                    //region   选择单价 监听

                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // With no data source but a WebApi set, prices are fetched first and the
                        // list is shown from the fetch callback. With a data source already
                        // present, the list is shown at once. With neither, the click does
                        // nothing. The dialog is always opened through AppUtil.setUI.
                        control.getSelectView().setOnClickListener(v -> {
                            try {
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        getPrice(getDetailedParameter(), false, true, selectGood, (c, position, success) -> {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                if (detailedPrice instanceof ControlComEdit) {
                                                    ((ControlComEdit) detailedPrice).showSelectComboDialog(BillActivity.this);
                                                } else if (detailedPrice instanceof ControlCom) {
                                                    ((ControlCom) detailedPrice).showSelectComboDialog(BillActivity.this);
                                                }
                                            });
                                        });
                                    }
                                } else {
                                    AppUtil.setUI(BillActivity.this, context -> {
                                        if (detailedPrice instanceof ControlComEdit) {
                                            ((ControlComEdit) detailedPrice).showSelectComboDialog(BillActivity.this);
                                        } else if (detailedPrice instanceof ControlCom) {
                                            ((ControlCom) detailedPrice).showSelectComboDialog(BillActivity.this);
                                        }
                                    });
                                }

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedPriceOnClickFailure), ex);
                            }
                        });
                        // Picking a price from the list recalculates as if the price had been
                        // typed.
                        detailedPrice.setOnSelectDataListener((c, data, s) -> {
                            changePrice(c, null);
                        });
                        //endregion 选择单价 监听

                        //region   单价 监听
                        detailedPrice.setOnControlTextChangeListener((context, c, text) -> {
                            try {
                                if (c.isFocused()) {
                                    if (StringUtil.isEmpty(text))
                                        text = "0";
                                    // If the text equals the long hint text, the control's current
                                    // text is used instead, so the hint is never parsed as a
                                    // number.
                                    if (text.equalsIgnoreCase(detailedPrice.getLongHintText()))
                                        text = detailedPrice.getText();
                                    detailedPrice.setText(text, false);
                                    detailedPrice.setValue(Double.parseDouble(text));
                                    // Typing a price clears the content set earlier, for example
                                    // by a pick from the price list.
                                    detailedPrice.setContent(null);
                                    // The price is recomputed only when the dialog's focused view
                                    // is this field's content view. Text written here by other
                                    // code therefore does not trigger changePrice again.
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                        changePrice(detailedPrice, null);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedPriceTextWatcherFailure), ex);
                            }
                        });
                        //endregion   单价 监听
                    }
                    break;
                case "折扣":
                    detailedDisc = control;
                    // Discount stays editable only while the YXDZ option is on.
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.YXDZ))
                        detailedDisc.setReadOnly(true);
                    // This filter rejects a lone "0" typed into an empty discount, or a "0" that
                    // replaces the whole text. Returning "" drops the keystroke and returning null
                    // accepts it, so "10" can still be entered because its 0 comes after the 1.
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            //不允许内容只为0
                            if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length() && source.equals("0"))) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                c.setText(text, false);
                                // A default value of 1 means the discount is typed as a percentage
                                // and stored as a fraction, so typing 90 stores 0.9. Any other
                                // default stores the number as typed. With no default value only
                                // the text changes and the stored value keeps its old value.
                                if (detailedDisc.getDefValue() != null) {
                                    if (Double.parseDouble(detailedDisc.getDefValue()) == 1)
                                        detailedDisc.setValue(Double.parseDouble(text) / 100);
                                    else
                                        detailedDisc.setValue(Double.parseDouble(text));
                                }
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                    changePrice(detailedDisc, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "折后单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedDiscPrice = control;
                    control.setOnControlTextChangeListener((Control.OnControlTextChangeListener<String>) (context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                // Emptying the field counts as 0, so clearing it cannot make
                                // parseDouble throw.
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                if (text.equalsIgnoreCase(detailedDiscPrice.getLongHintText()))
                                    text = detailedDiscPrice.getText();

                                detailedDiscPrice.setText(text, false);
                                detailedPrice.setValue(Double.parseDouble(text));

                                // As with price, recalculation happens only while this field's
                                // content view has the dialog's focus.
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                    changePrice(detailedDiscPrice, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscPriceTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "税率":
                    detailedTax = control;
                    detailedTax.setOnControlTextChangeListener((Control.OnControlTextChangeListener<String>) (context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                if (text.equalsIgnoreCase(detailedDiscPrice.getLongHintText()))
                                    text = detailedDiscPrice.getText();

                                detailedDiscPrice.setText(text, false);
                                detailedPrice.setValue(Double.parseDouble(text));

                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                    changePrice(detailedDiscPrice, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscPriceTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "含税单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedTaxPrice = control;
                    break;
                case "单位数量":
                    detailUnitQty = control;
                    // Unlike the other quantity listeners, this one has no focus check, so values
                    // written into it by the quantity listener also flow back into quantity. That
                    // round trip ends because the quantity listener only acts while quantity is
                    // focused.
                    control.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            //控件是否为空
                            if (detailedQty == null)
                                return;
                            if (detailedUnitRate == null)
                                return;
                            // Quantity = unit quantity × unit rate. For example, 3 × 6 = 18. Empty
                            // text and a missing rate both count as 0.
                            double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text); //单位数量
                            Object value = detailedUnitRate.getValue();
                            double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                            double detailUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                            detailedQty.set(detailUnitQtyToQty);//设置数量

                        }  catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailUnitQtyTextChangeListenerFailure), ex);
                        }
                    });

                    break;
                case "辅助数量":
                    detailedSecQty = control;
                    control.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (detailedQty == null)
                                    return;
                                if (detailedSecUnitRate == null)
                                    return;
                                // Quantity = secondary quantity × secondary rate. For example, 5 ×
                                // 2 = 10. Empty text and a missing rate both count as 0.
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text); //辅助单位数量
                                Object value = detailedSecUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                                double detailUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                                detailedQty.set(detailUnitQtyToQty);//设置数量
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailQtyTextChangeListenerFailure), ex);
                        }
                    });
                    break;
                case "数量":
                    detailedQty = control;

                    // Quantity drives both derived fields. Unit quantity is quantity ÷ unit rate
                    // and big-unit quantity is quantity ÷ big-unit rate, each rounded to qtyScale
                    // (4) places. For example, 24 ÷ 12 = 2. Empty text counts as 0, and a missing
                    // or zero rate sets the derived field to 0 instead of dividing.
                    detailedQty.setOnControlTextChangeListener((Control.OnControlTextChangeListener<String>) (context, c, text) -> {
                        if (c.isFocused()) {
                            c.setText(text, false);
                            c.setValue(text);
                            //控件是否为空
                            if (detailUnitQty != null && detailedUnitRate != null) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                double qty = Double.parseDouble(text);//数量
                                Object value = detailedUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                                if (rate == 0)
                                    detailUnitQty.set(0);
                                else {
                                    double detailUnitQtyToQty = CalculatorUtil.divide(qty, rate, qtyScale);//单位数量
                                    detailUnitQty.set(detailUnitQtyToQty);//设置单位数量
                                }
                            }

                            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                                String text1 = StringUtil.isEmpty(text) ? "0" : text;
                                double qty = Double.parseDouble(text1);//数量
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                if (rate == 0)
                                    detailedBigUnitQty.set(0);
                                else {
                                    double detailUnitBigQtyToQty = CalculatorUtil.divide(qty, rate, qtyScale);//大单位数量
                                    detailedBigUnitQty.set(detailUnitBigQtyToQty);//设置大单位数量
                                }
                            }
                        }
                    });
                    break;
                case "换货":
                    detailedReplace = control;
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((context, data, s) -> getUnit(false, selectGood));
                    break;
                case "仓库":
                    detailedStore = control;
                    if (control instanceof ControlCom) {
                        ((ControlCom) control).setOnSelectDataListener((context, data, s) -> getUnit(false, selectGood));
                    }
                    break;
                case "调拨仓库":
                    detailedAllocationStore = control;
                    // The transfer store list hides the entry whose name equals the chosen store's
                    // value, so source and target cannot be the same. With no store chosen, the
                    // list passes through unchanged.
                    detailedAllocationStore.setControlDataFilterListener((Control.ControlDataFilterListener<Map, SelectItem>) (c, originList, s, list) -> {
                        //获取去掉当前选择仓库之后的数据
                        if (detailedStore == null || detailedStore.getValue() == null)
                            return list;
                        List<SelectItem> filterList = new ArrayList<>();
                        for (SelectItem item : list) {
                            if (item.getName().equals(detailedStore.getValue().toString())) {
                                continue;
                            }
                            filterList.add(item);
                        }
                        return filterList;
                    });
                    break;
                case "机构":
                    detailedShop = control;
                    break;
                case "调拨机构":
                    detailedAllocationShop = control;
                    break;
                case "批号":
                    detailedBatch = control;
                    detailedBatch.setOnSelectDataListener((context, data, s) -> {
                        try {
                            //生产日期
                            if (detailedProduce != null) {
                                // The batch row is stored as the date control's content before the
                                // value and text are read from it.
                                detailedProduce.setContent(s);
                                Object value = StringUtil.getControlValue(detailedProduce, (Map) s);
                                final String text = StringUtil.getControlText(detailedProduce, (Map) s);
                                // The date is overwritten only when the row yields a value, so a
                                // batch without a production date keeps the earlier one.
                                if (value != null) {
                                    detailedProduce.setValue(value);
                                    detailedProduce.setText(text);
                                }
                            }
                            //有效日期
                            if (detailedEffective != null) {
                                detailedEffective.setContent(s);
                                Object value = StringUtil.getControlValue(detailedEffective, (Map) s);
                                final String text = StringUtil.getControlText(detailedEffective, (Map) s);
                                if (value != null) {
                                    detailedEffective.setValue(value);
                                    detailedEffective.setText(text);
                                }
                            }
                            // A new batch changes the stock figures, so stock is queried again.
                            // The callback does nothing with the result.
                            getStockQty(getDetailedParameter(), selectGood, false, (control1, position, success) -> {

                            });

                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedBatchSetOnSelectDataListenerFailure), ex);
                        }
                    });
                    break;
                case "批次开关":
                    detailedBatchSwitch = control;
                    break;
                case "生产日期":
                    detailedProduce = control;
                    break;
                case "有效日期":
                    detailedEffective = control;
                    break;
                case "库存":
                    detailedStock = control;
                    break;
                case "虚拟库存":
                    detailedVirtualStock = control;
                    break;
                case "换算率":
                    detailedUnitRate = control;
                    break;
                case "辅助单位换算率":
                    detailedSecUnitRate = control;
                    break;
                case "可用量":
                    detailedAvailableStock = control;
                    break;
                case "备注":
                    detailedMemo = control;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // A failure while binding one control is shown as a toast. Fields assigned before the
            // failure stay bound.
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), ex);
        }
    }
}
