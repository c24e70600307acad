package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

 public class GoodSelectActivity extends AppCompatActivity {
    private TextView titleView;
    private List<SupListViewItem> SelectItem;
    private Map<String, Map> controlContentItem;
    private SupListViewItem selectGoodItem;

    /**
     * 明细控件-仓库
     */
    private Control detailedStore;
    /**
     * 明细控件-商品
     */
    private Control detailedGood;
    /**
     * 明细控件-单位
     */
    private Control detailedUnit;
    /**
     * 明细控件-赠品
     */
    private Control detailedGift;
    /**
     * 明细控件-批号
     */
    private Control detailedBatch;
    /**
     * 明细控件-折扣
     */
    private Control detailedDisc;
    /**
     * 明细控件-是否换货
     */

    private Control detailedReplace;
    /**
     * 头控件-仓库
     */

    private Control billStore;
    /**
     * 头控件-换货仓库
     */

    private Control billReplaceStore;
    /**
     * 头控件-机构
     */

    private Control billShop;
    /**
     * 头控件-供应商
     */

    private Control billShipper;
    /**
     * 头控件-部门
     */

    private Control billDept;
    /**
     * 头控件-用户
     */
    private Control billEmp;
    /**
     * 头控件-审核码
     */

    private Control billCheckNo;
    /**
     * 头控件-调入机构
     */

    private Control billAllocationShop;
    /**
     * 标签
     */
    private String label = "";

    /**
     * 数据的标识列
     */
    private String keyColumn = "";

    /**
     * 字段-单位换算倍率
     */
    private String unitRateColumn;
    /**
     * 字段-税率
     */
    private String taxColumn;

    /**
     * 价格模式id
     */
    private int priceTypeId;
    private String TAG;
    /**
     * 生成信息参数
     */
    private InfoParameter getInfoParameter() {
        // Each id is copied only when both its control and its value are non-null, so absent
        // controls leave fields unset. If an exception occurs, a toast is shown and the partly
        // filled parameter is still returned.
        InfoParameter parameter = new InfoParameter();
        try {
            if (billShipper != null && billShipper.getValue() != null)
                parameter.setShipperId(billShipper.getValue().toString());

            if (billShop != null && billShop.getValue() != null)
                parameter.setShopId(billShop.getValue().toString());

            if (billStore != null && billStore.getValue() != null)
                parameter.setStoreId(billStore.getValue().toString());

            if (billDept != null && billDept.getValue() != null)
                parameter.setDeptId(billDept.getValue().toString());

            if (billEmp != null && billEmp.getValue() != null)
                parameter.setEmpId(billEmp.getValue().toString());

            if (billCheckNo != null && billCheckNo.getValue() != null)
                parameter.setCheckNo(billCheckNo.getValue().toString());


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoParameterFailure), ex);
        }
        return parameter;
    }

    /**
     * 参数生成器
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private boolean show;
        /**
         * 选择的商品
         */
        private Map selectGood;


        public ParameterBuilder(BillParameter parameter, Map selectGood, boolean show) {
            this.parameter = parameter;
            this.show = show;
            this.selectGood = selectGood;
        }

        /**
         * The store is chosen in priority order. First comes the detail store, taken from the row
         * data when show is false and from the control when show is true. Next, if a replace
         * control exists, the replace store or the bill store is used depending on isReplace. Last
         * comes the bill store.
         */
        public ParameterBuilder setStore() {
            if (detailedStore != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedStore.getColumnName());
                if (value != null)
                    parameter.setStoreId(value.toString());
            } else if (detailedStore != null && show) {
                Object value = detailedStore.getValue();
                if (value != null)
                    parameter.setStoreId(value.toString());

            } else if (detailedReplace != null && !show) {
                if (isReplace(selectGood)) {
                    if (billReplaceStore != null) {
                        Object value = billReplaceStore.getValue();

                        if (value != null)
                            parameter.setStoreId(value.toString());

                    }
                } else if (billStore != null) {
                    Object value = billStore.getValue();

                    if (value != null)
                        parameter.setStoreId(value.toString());

                }
            } else if (detailedReplace != null && show) {
                // In show mode isReplace gets null instead of the selected row.
                if (isReplace(null)) {
                    if (billReplaceStore != null) {
                        Object value = billReplaceStore.getValue();

                        if (value != null)
                            parameter.setStoreId(value.toString());

                    }
                } else if (billStore != null) {
                    Object value = billStore.getValue();

                    if (value != null)
                        parameter.setStoreId(value.toString());

                }
            } else if (billStore != null) {
                Object value = billStore.getValue();

                if (value != null)
                    parameter.setStoreId(value.toString());

            }
            return this;

        }

        public ParameterBuilder setShop() {
            if (billShop != null) {
                Object value = billShop.getValue();

                if (value != null)
                    parameter.setShopId(value.toString());

            }
            // The allocation shop goes into a separate field, DShopId, so the bill's own shop id
            // is kept.
            if (billAllocationShop != null) {
                Object value = billAllocationShop.getValue();

                if (value != null)
                    parameter.setDShopId(value.toString());

            }
            return this;
        }

        public ParameterBuilder setGood() {
            if (detailedGood != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedGood.getColumnName());

                // If the raw column name finds nothing, the lookup is retried with the name passed
                // through underlineToCamel using "_" as the separator.
                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedGood.getColumnName(), "_"));

                if (value != null)
                    parameter.setGoodId(value.toString());
            } else if (detailedGood != null && show) {
                Object value = detailedGood.getValue();

                if (value != null)
                    parameter.setGoodId(value.toString());

            }
            return this;

        }

        public ParameterBuilder setUnit() {
            if (detailedUnit != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedUnit.getColumnName());

                if (value != null)
                    parameter.setUnitId(value.toString());

                String rate = "1";
                Object controlTemp = null;
                if(StringUtil.isNotEmpty(unitRateColumn)){
                    rate = StringUtil.getData(selectGood,unitRateColumn, "1");
                    parameter.setUnitRate(rate);
                    // The rate from the row is set first. A per-row entry cached in
                    // controlContentItem under the unit control's name then overrides it.
                    controlTemp = controlContentItem.get(StringUtil.getDataStr(selectGood, keyColumn)).get(detailedUnit.getName());

                }

                if(controlTemp != null){
                    if(controlTemp instanceof Map){
                        rate = StringUtil.getData((Map)controlTemp,unitRateColumn, "1");
                    }
                    // For a SelectItem, an empty or missing rate falls back to "1".
                    if(controlTemp instanceof SelectItem){
                        rate = "1";
                        Object tempValue = ((SelectItem)controlTemp).getData(unitRateColumn);
                        if(tempValue != null && StringUtil.isNotEmpty(tempValue.toString())){
                            rate = tempValue.toString();
                        }
                    }
                    parameter.setUnitRate(rate);
                }
            } else if (detailedUnit != null && show) {
                Object value = detailedUnit.getValue();

                if (value != null)
                    parameter.setUnitId(value.toString());
                // In show mode the rate comes from the unit control's data map and defaults to
                // "1".
                String rate = StringUtil.getData(detailedUnit.getDataMap(),unitRateColumn, "1");
                if(StringUtil.isNotEmpty(rate)){
                    parameter.setUnitRate(rate);
                }
            }
            return this;

        }

        public ParameterBuilder setGift() {
            if (detailedGift != null && !show) {
                // Gift and batch read the row map directly, without StringUtil.getData, and then
                // retry with the converted key.
                Object value = selectGood.get(detailedGift.getColumnName());

                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedGift.getColumnName(), "_"));

                if (value != null)
                    parameter.setGiftId(value.toString());
            } else if (detailedGift != null && show) {
                Object value = detailedGift.getValue();

                if (value != null)
                    parameter.setGiftId(value.toString());
            }
            return this;

        }

        public ParameterBuilder setBatch() {
            if (detailedBatch != null && !show) {
                Object value = selectGood.get(detailedBatch.getColumnName());

                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedBatch.getColumnName(), "_"));

                if (value != null)
                    parameter.setBatch(value.toString());
            } else if (detailedBatch != null && show) {
                Object value = detailedBatch.getText();

                // The batch text is used only while the control also holds a value, so leftover
                // text without a selection is ignored.
                if (value != null && detailedBatch.getValue() != null)
                    parameter.setBatch(value.toString());
            }
            return this;

        }


    }
    /**
     * 换单价生成器
     */
    private class ChangePriceBulider {
        private String price = "";
        private String disc = "";
        /**
         * Starts true and is only ever set to false by setDisc. It is never reset to true.
         */
        private Boolean isPercentage = true;
        private String discPrice = "";
        private String originPrice = "";
        private Control priceControl, discControl, discPriceControl, originPriceControl;
        private String TAG;
        private Map map;

        public String getPrice() {
            return price;
        }

        public ChangePriceBulider setPrice(Control priceControl) {
            try {
                if (map == null) {
                    // Without a map, values come from the control's displayed text. With a map,
                    // they come from the row column named by the control.
                    price = priceControl.getText();
                } else {
                    price = StringUtil.getDataStr(map, priceControl.getColumn());
                }

                // An empty price becomes "0" so later arithmetic always gets a number.
                if (StringUtil.isEmpty(price)) {
                    price = "0";
                }

                this.priceControl = priceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetPriceFailure ), ex);
            }
            return this;

        }

        public String getDisc() {
            return disc;
        }

        public ChangePriceBulider setDisc(Control discControl) {
            try {
                if (map == null) {
                    disc = discControl.getText();
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            if (Double.parseDouble(discControl.getDefValue()) == 1) {
                                isPercentage = false;
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                } else {
                    disc = StringUtil.getDataStr(map, discControl.getColumn());
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            if (Double.parseDouble(discControl.getDefValue()) == 1) {
                                isPercentage = false;
                                // A default value of 1 marks the discount as a non-percentage. A
                                // value read from the map is then multiplied by 100, for example
                                // 0.9 becomes 90. A value read from the control text is not
                                // scaled.
                                disc = CalculatorUtil.calc(disc + "*100");
                            }
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                }

                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }

                // A zero or empty discount is replaced by detailedDisc's default value, not
                // discControl's. A non-numeric discount throws here, the outer catch shows a
                // toast, and discControl is not stored.
                if (Float.parseFloat(disc) == 0) {
                    disc = detailedDisc.getDefValue();
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            // The default is cut to an int here, so 1.5 also counts as 1, unlike
                            // the exact comparisons above.
                            if (Double.valueOf(discControl.getDefValue()).intValue() == 1) {
                                isPercentage = false;
                                disc = CalculatorUtil.calc(disc + "*100");
                            }
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                }

                this.discControl = discControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
            }
            return this;

        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control discPriceControl) {
            try {
                if (map == null) {
                    discPrice = discPriceControl.getText();

                } else {
                    discPrice = StringUtil.getDataStr(map, discPriceControl.getColumn());
                }

                if (StringUtil.isEmpty(discPrice)) {
                    discPrice = "0";
                }

                this.discPriceControl = discPriceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscPriceFailure ), ex);
            }
            return this;

        }

        public String getOriginPrice() {
            return originPrice;
        }

        public ChangePriceBulider setOriginPrice(Control originPriceControl) {
            try {
                // The price is divided by the tax factor only when priceTypeId is 1. Any other
                // value takes the price as read, from the control text when no map is set and from
                // the map column otherwise.
                if (priceTypeId != 1) {
                    if (map == null) {
                        originPrice = originPriceControl.getText();

                    } else {
                        originPrice = StringUtil.getDataStr(map, originPriceControl.getColumn());
                    }
                } else {
                    // With no tax column, or no tax rate found, originPrice keeps what it already
                    // held. That is "" for a new builder, which becomes "0" below.
                    if (StringUtil.isNotEmpty(taxColumn)) {
                        if (map == null) {

                            String taxRate = StringUtil.getDataStr(selectGoodItem.getDataSourceMap(), taxColumn);
                            if (StringUtil.isNotEmpty(taxRate)) {
                                originPrice = originPriceControl.getText();
                                if (StringUtil.isNotEmpty(originPrice)) {
                                    // Removes tax from the price by dividing by (1 + taxRate/100)
                                    // and keeping 8 decimals with HALF_UP rounding. For example, a
                                    // price of 113 with a rate of 13 gives 113 / 1.13 =
                                    // 100.00000000. Dividing the rate by 100 always terminates, so
                                    // that inner divide needs no scale.
                                    originPrice = new BigDecimal(originPrice).divide((new BigDecimal(taxRate).divide(new BigDecimal(100))).add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                                }
                            }
                        } else {
                            String taxRate = StringUtil.getDataStr(map, taxColumn);
                            if (StringUtil.isNotEmpty(taxRate)) {
                                originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn());
                                if (StringUtil.isNotEmpty(originPrice)) {
                                    originPrice = new BigDecimal(originPrice).divide((new BigDecimal(taxRate).divide(new BigDecimal(100))).add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                                }
                            }
                        }
                    } else {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG(),"税率列名为空！！！");
                    }
                }
                if (StringUtil.isEmpty(originPrice)) {
                    originPrice = "0";
                }

                this.originPriceControl = originPriceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetOriginPriceFailure ), ex);
            }
            return this;

        }

        public ChangePriceBulider() {

        }


        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;

        }

        public String getTAG() {
            if (StringUtil.isEmpty(TAG)){
                // The builder has its own TAG, separate from the activity's, so its toasts name
                // the builder.
                TAG = getString(R.string.ChangePriceBulider);
            }
            return TAG;
        }
    }
    public void setTitle(boolean isOffLine) {
        // Spaces are stripped from the label before the select suffix is appended.
        StringBuffer sb = new StringBuffer(label.replace(" ", "") + getString(R.string.txt_select));

        if (isOffLine) {
            // The offline marker is HTML, so it is rendered through Html.fromHtml. The online
            // title is set as plain text.
            sb.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(sb.toString()));
        } else {
            titleView.setText(sb.toString());
        }
    }
    /**
     * 控件统一项获取完成的回调
     */
    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> item);
    }

    @Override
    public void finish() {
        // Unregisters from the network monitor before finishing, so no network callbacks reach
        // this activity after it closes.
        NetWorkMonitorManager.getInstance().unregister(this);
        super.finish();
    }

    public String getTAG() {
        // Filled lazily from a string resource, because getString needs the activity's resources.
        if (StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.GoodSelectActivity);
        }
        return TAG;
    }
}
