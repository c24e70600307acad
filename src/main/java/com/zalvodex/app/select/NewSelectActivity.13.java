package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewSelectActivity extends AppCompatActivity {

    private TextView titleView;// 标题

    private String label = "";// 标签

    private String keyColumn = "";// 键列名

    /**
     * Keyed by the value of keyColumn in a good's row. Each inner map is keyed by control name.
     */
    private Map<String, Map> controlContentItem;// 按商品键存放的各控件内容

    private List<SupListViewItem> SelectItem;// 已选列表
    private List<SupListViewItem> NotOverItem;// 未完成列表

    private ProgressBar loading;

    private ImageView overSign;

    private TextView failureTip;

    /**
     * Items flagged as failed. The failure tip is visible while this is non-empty.
     */
    private List<SupListViewItem> FailureItem;

    private SupListViewItem selectGoodItem;// 选择商品项
    private String qtyColumn;// 数量列名
    private String taxColumn;// 税率列
    /**
     * Value 1 makes setOriginPrice convert tax-inclusive prices using taxColumn.
     */
    private int priceTypeId;// 价格类型
    private Control billShipper;// 供应商
    private Control billShop;// 门店
    private Control billStore;// 仓库
    private Control billDept;// 部门
    private Control billEmp;// 操作员

    private Control detailedUnit;// 单位
    private Control detailedReplace;// 代销
    private Control billReplaceStore;// 代销仓库
    private Control billCheckNo;
    private Control detailedStore;// 明细仓库
    private Control detailedGood;// 明细商品
    private Control detailedGift;// 赠品
    private Control detailedBatch;// 批号
    private Control detailedDisc;// 折扣

    private Control billAllocationShop;// 目标门店

    private String unitRateColumn;// 单位比例系数列

    private String TAG;

    /**
     * 复制选择的商品信息
     *
     * @param item 原有商品
     * @return 复制的商品新项
     */
    private SupListViewItem copy(Map item) {
        SupListViewItem ret = new SupListViewItem();
        try {
            // Keys are stringified so that non-string keys from the source survive the copy.
            LinkedTreeMap map = new LinkedTreeMap<>();
            Set<Map.Entry> entrySet = item.entrySet();
            for (Map.Entry entry : entrySet) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            // Every copy starts with quantity 1, stored under the camelCase form of the quantity
            // column.
            map.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
            ret.setDataSource(map);
        } catch (Exception e) {
            // On failure the returned item has no data source set.
            AppUtil.Toast(this, getTAG() + getString(R.string.CopyFailure), e);
        }
        return ret;
    }

    /**
     * 添加新项到失败列表
     *
     * @param addFailureItem 需要添加到失败列表的SupListViewItem
     */
    private void AddFailureItem(SupListViewItem addFailureItem) {// 添加失败项
        try {
            addFailureItem.setFailure(true);
            FailureItem.add(addFailureItem);
            // Any failure hides the completion sign and the loading indicator, and shows the
            // failure tip.
            AppUtil.setUI(this, (o) -> {
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                failureTip.setVisibility(View.VISIBLE);
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddFailureItemFalure), e);
        }
    }

    /**
     * 从失败列表中移除选中项
     *
     * @param removeItem 选中项
     */
    private void RemoveFailureItem(SupListViewItem removeItem) {
        try {
            if (removeItem.isFailure()) {
                removeItem.setFailure(false);
            }
            FailureItem.remove(removeItem);
            // The tip stays while any failed item remains.
            if (FailureItem.size() == 0) {
                failureTip.setVisibility(View.GONE);
            }
            // The completion sign appears only when something was selected and nothing is pending.
            // It is never hidden here.
            if (SelectItem.size() > 0 && NotOverItem.size() == 0) {// 全部选取完成
                overSign.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveFailureItemFailure), e);
        }
    }

    /**
     * 获取方法附加参数
     */
    private InfoParameter getInfoParameter() {
        InfoParameter parameterValue = new InfoParameter();
        try {
            // Each id is set only when its control exists and has a value. An exception returns
            // whatever was filled so far.
            if (billShipper != null && billShipper.getValue() != null)
                parameterValue.setShipperId(billShipper.getValue().toString());
            if (billShop != null && billShop.getValue() != null)
                parameterValue.setShopId(billShop.getValue().toString());
            if (billStore != null && billStore.getValue() != null)
                parameterValue.setStoreId(billStore.getValue().toString());
            if (billDept != null && billDept.getValue() != null)
                parameterValue.setDeptId(billDept.getValue().toString());
            if (billEmp != null && billEmp.getValue() != null)
                parameterValue.setEmpId(billEmp.getValue().toString());
            if (billCheckNo != null && billCheckNo.getValue() != null)
                parameterValue.setCheckNo(billCheckNo.getValue().toString());
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoParameterFailure), e);
        }
        return parameterValue;
    }

    /**
     * 设置标题内容
     *
     * @param btnNetChangeFlag 离线标记
     */
    public void setTitle(boolean btnNetChangeFlag) {
        // Spaces are removed from the label before the select suffix is appended.
        StringBuffer title = new StringBuffer(label.replace(" ", "") + getString(R.string.txt_select));
        // Only the offline title goes through Html.fromHtml, for the red marker. The online title
        // is shown as plain text.
        if (btnNetChangeFlag) {
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }
    }

    @Override
    public void finish() {
        // Unregister from network monitoring before finishing so the monitor no longer holds this
        // activity.
        NetWorkMonitorManager.getInstance().unregister(this);
        super.finish();
    }

    public String getTAG() {
        // Resolved lazily from resources on first use.
        if (StringUtil.isEmpty(this.TAG))
            this.TAG = getString(R.string.NewSelectActivity);
        return TAG;
    }

    /**
     * Collects price, discount, discounted price and origin price as strings, from either the
     * controls or a data row. Each failure shows a toast and keeps the field's previous value.
     */
    private class ChangePriceBulider {
        private String TAG;

        private String price = "";
        private String disc = "";
        private String discPrice = "";
        private String originPrice = "";

        private Map map;
        private Control priceControl;
        private Control discControl;
        private Control discPriceControl;
        private Control originPriceControl;

        public ChangePriceBulider() {
        }

        public String getPrice() {
            return price;
        }

        public ChangePriceBulider setPrice(Control priceControl) {
            try {
                // Every setter reads the map at call time, so setMap must come before the setters.
                // With no map the control's text is used, otherwise the control's column in the
                // map. An empty result becomes "0".
                if (this.map == null) {
                    price = priceControl.getText();
                } else {
                    price = StringUtil.getDataStr(this.map, priceControl.getColumn());
                }
                if (StringUtil.isEmpty(price)) {
                    price = "0";
                }
                this.priceControl = priceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetPriceFailure), e);
            }
            return this;
        }

        public String getDisc() {
            return disc;
        }

        public ChangePriceBulider setDisc(Control discControl) {
            try {
                if (this.map == null) {
                    disc = discControl.getText();
                } else {
                    disc = StringUtil.getDataStr(this.map, discControl.getColumn());
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
                            // When the discount control's default value is 1, the stored discount
                            // is a fraction and is scaled to a percentage, so 0.95 becomes 95.
                            // Text read from the control is not scaled.
                            disc = CalculatorUtil.calc(disc + "*100");
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
                    }
                }
                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }
                // A zero discount falls back to the detail discount control's default. A
                // non-numeric disc throws here, and the outer catch leaves disc as read.
                if (Float.parseFloat(disc) == 0) {
                    disc = NewSelectActivity.this.detailedDisc.getDefValue();
                    try {
                        // The fallback is scaled the same way, so a default of "1" ends as 100.
                        if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()).intValue() == 1) {
                            disc = CalculatorUtil.calc(disc + "*100");
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
                    }
                }
                this.discControl = discControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
            }
            return this;
        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control discPriceControl) {
            try {
                if (this.map == null) {
                    discPrice = discPriceControl.getText();
                } else {
                    discPrice = StringUtil.getDataStr(this.map, discPriceControl.getColumn());
                }
                if (StringUtil.isEmpty(discPrice)) {
                    discPrice = "0";
                }
                this.discPriceControl = discPriceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscPriceFailure), e);
            }
            return this;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public ChangePriceBulider setOriginPrice(Control originPriceControl) {
            try {
                if (priceTypeId != 1) {
                    if (this.map == null) {
                        originPrice = originPriceControl.getText();
                    } else {
                        originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn());
                    }
                } else {
                    if (StringUtil.isNotEmpty(taxColumn)) {
                        if (this.map == null) {// 控件中的价格按选择商品的税率换算
                            String taxRate = StringUtil.getDataStr(selectGoodItem.getDataSourceMap(), taxColumn);
                            // originPrice is only read when the tax rate is non-empty, because of
                            // the short-circuit; otherwise it keeps its earlier value, which on a
                            // fresh builder ends as "0". This path needs selectGoodItem set, or
                            // the outer catch shows a toast.
                            if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty(originPrice = originPriceControl.getText())) {
                                BigDecimal taxBigDecimal = new BigDecimal(taxRate).divide(new BigDecimal(100));
                                // With priceTypeId 1 the price is treated as tax-inclusive and
                                // divided by (1 + rate/100), kept to 8 places with HALF_UP; a
                                // price of 113 at rate 13 gives 113 / 1.13 = 100.00000000.
                                originPrice = new BigDecimal(originPrice).divide(taxBigDecimal.add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                            }
                        } else {// 数据中的价格按数据中的税率换算
                            String taxRate = StringUtil.getDataStr(this.map, taxColumn);
                            // Same rule as above, but both the rate and the price come from the
                            // map row.
                            if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty(originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn()))) {
                                BigDecimal taxBigDecimal = new BigDecimal(taxRate).divide(new BigDecimal(100));
                                originPrice = new BigDecimal(originPrice).divide(taxBigDecimal.add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                            }
                        }
                    } else {
                        AppUtil.Toast(NewSelectActivity.this, getTAG(), "税率列名为空！！！");
                    }
                }
                if (StringUtil.isEmpty(originPrice)) {
                    originPrice = "0";
                }
                this.originPriceControl = originPriceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetOriginPriceFailure), e);
            }
            return this;
        }

        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;
        }

        public String getTAG() {
            if (StringUtil.isEmpty(this.TAG))
                this.TAG = getString(R.string.ChangePriceBulider);
            return TAG;
        }
    }

    /**
     * Callback delivering ControlUnityItem entries by key once they are ready.
     */
    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> keyItem);
    }

    /**
     * Fills a BillParameter for one good. With show true the values come from the on-screen
     * controls, otherwise from the selectGood row.
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private boolean show;
        private Map selectGood;

        public ParameterBuilder(BillParameter billParameter, Map selectGood, boolean show) {
            this.parameter = billParameter;
            this.show = show;
            this.selectGood = selectGood;
        }

        /**
         * Store priority: the detail store, then the consignment store or bill store as isReplace
         * decides, then the bill store. Each is set only when it has a value.
         */
        public ParameterBuilder setStore() {
            if (detailedStore != null && !show) {
                Object storeData = StringUtil.getData(selectGood, detailedStore.getColumnName());
                if (storeData != null) {
                    this.parameter.setStoreId(storeData.toString());
                }
            } else if (detailedStore != null && show) {
                Object storeValue = detailedStore.getValue();
                if (storeValue != null) {
                    this.parameter.setStoreId(storeValue.toString());
                }
            } else if (detailedReplace != null && !show) {
                if (NewSelectActivity.this.isReplace(selectGood)) {
                    if (billReplaceStore != null) {
                        Object replaceStoreValue = billReplaceStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                } else {
                    if (billStore != null) {
                        Object replaceStoreValue = billStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                }
            } else if (detailedReplace != null && show) {
                // In show mode isReplace is asked with null rather than the row.
                if (NewSelectActivity.this.isReplace(null)) {
                    if (billReplaceStore != null) {
                        Object replaceStoreValue = billReplaceStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                } else {
                    if (billStore != null) {
                        Object replaceStoreValue = billStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                }
            } else if (billStore != null) {
                Object storeValue = billStore.getValue();
                if (storeValue != null) {
                    this.parameter.setStoreId(storeValue.toString());
                }
            }
            return this;
        }

        public ParameterBuilder setShop() {
            if (billShop != null) {
                Object shopValue = billShop.getValue();
                if (shopValue != null) {
                    this.parameter.setShopId(shopValue.toString());
                }
            }
            if (billAllocationShop != null) {
                Object dShopValue = billAllocationShop.getValue();
                if (dShopValue != null) {
                    this.parameter.setDShopId(dShopValue.toString());
                }
            }
            return this;
        }

        public ParameterBuilder setGood() {
            if (detailedGood != null && !show) {
                Object goodData = StringUtil.getData(selectGood, detailedGood.getColumnName());
                if (goodData == null) {
                    // The row may hold the column under its camelCase name, so that key is tried
                    // second.
                    goodData = selectGood.get(StringUtil.underlineToCamel(detailedGood.getColumnName(), "_"));
                }
                if (goodData != null) {
                    this.parameter.setGoodId(goodData.toString());
                }
            } else if (detailedGood != null && show) {
                Object goodValue = detailedGood.getValue();
                if (goodValue != null) {
                    this.parameter.setGoodId(goodValue.toString());
                }
            }
            return this;
        }

        public ParameterBuilder setUnit() {
            if (detailedUnit != null && !show) {
                Object unitStrValue = StringUtil.getData(selectGood, detailedUnit.getColumnName());
                if (unitStrValue != null) {
                    this.parameter.setUnitId(unitStrValue.toString());
                }
                String unitRate = "";
                Object controlUnitItemObj = null;
                if (StringUtil.isNotEmpty(unitRateColumn)) {
                    // Rate starts from the row, defaulting to "1". Below, a per-good unit
                    // selection stored for this good overrides it.
                    unitRate = StringUtil.getData(selectGood, unitRateColumn, "1");
                    this.parameter.setUnitRate(unitRate);
                    String key = StringUtil.getDataStr(selectGood, keyColumn);
                    // Needs an entry in controlContentItem for this good's key. A missing entry
                    // throws NullPointerException, and nothing in this builder catches it.
                    Map controlUnitItemMap = controlContentItem.get(key);
                    controlUnitItemObj = controlUnitItemMap.get(detailedUnit.getName());
                }
                // Stays null when unitRateColumn is empty, so no rate is set then.
                if (controlUnitItemObj != null) {
                    if (controlUnitItemObj instanceof Map) {
                        unitRate = StringUtil.getData((Map) controlUnitItemObj, unitRateColumn, "1");
                    }
                    // A SelectItem without a usable rate resets the rate to "1" instead of keeping
                    // the row's value.
                    if (controlUnitItemObj instanceof SelectItem) {
                        unitRate = "1";
                        Object unitRateObject = ((SelectItem) controlUnitItemObj).getData(unitRateColumn);
                        if (unitRateObject != null && StringUtil.isNotEmpty(unitRateObject.toString())) {
                            unitRate = unitRateObject.toString();
                        }
                    }
                    this.parameter.setUnitRate(unitRate);
                }
            } else if (detailedUnit != null && show) {
                Object unitValue = detailedUnit.getValue();
                if (unitValue != null) {
                    this.parameter.setUnitId(unitValue.toString());
                }
                String unitRateStr = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                if (StringUtil.isNotEmpty(unitRateStr)) {
                    this.parameter.setUnitRate(unitRateStr);
                }
            }
            return this;
        }

        public ParameterBuilder setGift() {
            if (detailedGift != null && !show) {
                // Unlike store and unit, gift and batch read the raw key first and then the
                // camelCase key.
                Object giftData = selectGood.get(detailedGift.getColumnName());
                if (giftData == null) {
                    giftData = selectGood.get(StringUtil.underlineToCamel(detailedGift.getColumnName(), "_"));
                }
                if (giftData != null) {
                    this.parameter.setGiftId(giftData.toString());
                }
            } else if (detailedGift != null && show) {
                Object detailedGiftValue = detailedGift.getValue();
                if (detailedGiftValue != null) {
                    this.parameter.setGiftId(detailedGiftValue.toString());
                }
            }
            return this;
        }

        public ParameterBuilder setBatch() {
            if (detailedBatch != null && !show) {
                Object batchData = selectGood.get(detailedBatch.getColumnName());
                if (batchData == null) {
                    batchData = selectGood.get(StringUtil.underlineToCamel(detailedBatch.getColumnName(), "_"));
                }
                if (batchData != null) {
                    this.parameter.setBatch(batchData.toString());
                }
            } else if (detailedBatch != null && show) {
                Object batchValue = detailedBatch.getText();
                // The batch text is used only when the control also holds a value.
                if (batchValue != null && detailedBatch.getValue() != null) {
                    this.parameter.setBatch(batchValue.toString());
                }
            }
            return this;
        }
    }
}
