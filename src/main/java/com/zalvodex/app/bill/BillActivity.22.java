package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

    private Control billStore;
    private Control billAllocationStore;
    private Control billAllocationShop;
    Control detailedAllocationStore;
    private Control billReplaceStore;
    private Control billShop;

    private Control detailedStore;
    Control detailedGood;
    private Control detailedGift;
    private Control detailedBatch;
    Control detailedUnit;
    private Control detailedReplace;
    private Control detailedDisc;

    private String unitRateColumn;
    private String taxColumn;
    Map selectGood;

    private int priceTypeId;

    /**
     * 价格、折扣、折后价、原价构造器对象
     */
    private class ChangePriceBulider {
        //原始价格
        private String price = "";
        //折扣
        private String disc = "";
        private Control discControl;
        //是否为百分比
        private Boolean isPercentage = true;
        //折后价
        private String discPrice = "";
        private Control discPriceControl;
        //原价
        private String originPrice = "";
        private Control originPriceControl;
        private Map map;
        private Control priceControl;

        public ChangePriceBulider() {}

        public String getPrice() {
            return price;
        }

        public ChangePriceBulider setPrice(Control control) {
            if (control == null) { return this; }
            if (map == null) {
                price = control.getText();
            } else {
                price = StringUtil.getDataStr(map, control.getColumn());
            }
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }
            priceControl = control;
            return this;
        }

        public String getDisc() {
            return disc;
        }

        public ChangePriceBulider setDisc(Control control) {
            if (control == null) { return this; }
            // A non-numeric text or default value lands in the catch and shows a toast. Disc keeps
            // whatever it held at that point, and discControl is still set.
            try {
                if (map == null) {
                    disc = control.getText();
                    if (StringUtil.isEmpty(disc)) {
                        disc = control.getDefValue();
                    }
                    // A default value of 1 marks the discount as a ratio rather than a percentage.
                    // Only the map branch rescales the value.
                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                    }
                } else {
                    disc = StringUtil.getDataStr(map, control.getColumn());
                    if (StringUtil.isEmpty(disc)) {
                        disc = control.getDefValue();
                    }
                    // Map rows hold the ratio, so it is scaled to percent with 4 decimals: 0.88
                    // becomes 88.
                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                        //0.88=88%
                        disc = CalculatorUtil.calc(disc + "*100", 4);
                    }
                }
                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }
                // A zero discount falls back to detailedDisc's default. When the control's default
                // is 1 that value is scaled by 100 as well, so 0.9 becomes 90.
                if (Float.parseFloat(disc) == 0) {
                    disc = detailedDisc.getDefValue();

                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                        disc = CalculatorUtil.calc(disc + "*100");
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(BillActivity.this, getString(R.string.ChangePriceBuilderDiscFailure), e);
            }

            discControl = control;
            return this;
        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control control) {
            if (control == null) { return this; }
            if (map == null) {
                discPrice = control.getText();
            } else {
                discPrice = StringUtil.getDataStr(map, control.getColumn());
            }
            if (StringUtil.isEmpty(discPrice)) {
                discPrice = "0";
            }
            discPriceControl = control;
            return this;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public ChangePriceBulider setOriginPrice(Control control) {
            if (control == null) { return this; }
            // A priceTypeId of 1 treats the value as tax-inclusive and converts it to the pre-tax
            // price. Any other type copies the value unchanged.
            if (priceTypeId != 1) {
                if (map == null) {
                    originPrice = control.getText();
                } else {
                    originPrice = StringUtil.getDataStr(map, control.getColumn());
                }
            } else {
                if (StringUtil.isNotEmpty(taxColumn)) {
                    if (map == null) {
                        // Rate is a percentage. Rate 13 with price 113 gives 113 / (13/100 + 1) =
                        // 100.00000000, rounded half up to 8 decimals.
                        String rate = StringUtil.getDataStr(selectGood, taxColumn);
                        // Without a rate, originPrice keeps its earlier value and becomes "0"
                        // below only if it is still empty.
                        if (StringUtil.isNotEmpty(rate)) {
                            originPrice = control.getText();
                            if (StringUtil.isNotEmpty(originPrice)) {
                                //原价=含税价/(税率+1)
                                originPrice = new BigDecimal(originPrice).divide(new BigDecimal(rate).divide(new BigDecimal(100)).add(new BigDecimal(1)), 8, BigDecimal.ROUND_HALF_UP).toString();
                            }
                        }
                    } else {
                        // In the map branch the rate is read from the row itself. Without a map it
                        // comes from selectGood.
                        String rate = StringUtil.getDataStr(map, taxColumn);
                        if (StringUtil.isNotEmpty(rate)) {
                            originPrice = StringUtil.getDataStr(map, control.getColumn());
                            if (StringUtil.isNotEmpty(originPrice)) {
                                //原价=含税价/(税率+1)
                                originPrice = new BigDecimal(originPrice).divide(new BigDecimal(rate).divide(new BigDecimal(100)).add(new BigDecimal(1)), 8, BigDecimal.ROUND_HALF_UP).toString();
                            }
                        }
                    }
                } else {
                    // Without a tax column name nothing is converted. Only this toast is shown.
                    AppUtil.Toast(BillActivity.this, getTAG(), "税率列名为空！！！");
                }

            }
            if (StringUtil.isEmpty(originPrice)) {
                originPrice = "0";
            }
            originPriceControl = control;
            return this;
        }

        /**
         * Call this before the set* methods, since each setter reads the map when it runs. With a
         * null map the setters read the controls' current text instead.
         */
        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;
        }
    }

    /**
     * 获取parameter
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private Map map;

        /**
         * With a map every setter reads that row. The no-argument form leaves the map null, so
         * setters read the live controls.
         */
        public ParameterBuilder(Map map, Control control) {
            this.map = map;
            parameter = getInfo(control);
        }

        public ParameterBuilder() {
            parameter = getParameter();
        }

        /**
         * With a detailed store control, its value or the row's entry wins, else the bill store.
         * Without one, the replace store is used when the row is a replacement, else the bill
         * store.
         */
        public ParameterBuilder setStoreId() {
            // Cleared first so a store id from the initial parameter never survives when no source
            // has a value.
            parameter.setStoreId(null);
            if (map != null) {
                if (detailedStore != null) {
                    // Rows are looked up by the control's name here, not by its column as in the
                    // price builder.
                    String storeId = StringUtil.getDataStr(map, detailedStore.getName());
                    if (StringUtil.isNotEmpty(storeId)) {
                        parameter.setStoreId(storeId);
                    } else {
                        if (billStore != null && billStore.getValue() != null) {
                            parameter.setStoreId(billStore.getValue().toString());
                        }
                    }
                } else if (detailedReplace != null && billReplaceStore != null && isReplace(map)) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            } else {
                if (detailedStore != null) {
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    } else {
                        if (billStore != null && billStore.getValue() != null) {
                            parameter.setStoreId(billStore.getValue().toString());
                        }
                    }
                } else if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }
            return this;
        }

        /**
         * Good, gift, batch and unit only overwrite the parameter when a value is found. Otherwise
         * the starting value is kept.
         */
        public ParameterBuilder setGoodId() {
            if (detailedGood != null) {
                if (map != null) {
                    String goodId = StringUtil.getDataStr(map, detailedGood.getName());
                    if (StringUtil.isNotEmpty(goodId)) {
                        parameter.setGoodId(goodId);
                    }
                } else {
                    if (detailedGood.getValue() != null) {
                        parameter.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setGiftId() {
            if (detailedGift != null) {
                if (map != null) {
                    String giftId = StringUtil.getDataStr(map, detailedGift.getName());
                    if (StringUtil.isNotEmpty(giftId)) {
                        parameter.setGiftId(giftId);
                    }
                } else {
                    if (detailedGift.getValue() != null) {
                        parameter.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setBatch() {
            if (detailedBatch != null) {
                if (map != null) {
                    String batch = StringUtil.getDataStr(map, detailedBatch.getName());
                    if (StringUtil.isNotEmpty(batch)) {
                        parameter.setBatch(batch);
                    }
                } else {
                    if (detailedBatch.getValue() != null) {
                        parameter.setBatch(detailedBatch.getText());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setUnitId() {
            if (detailedUnit != null) {
                if (map != null) {
                    String unitId = StringUtil.getDataStr(map, detailedUnit.getName());
                    if (StringUtil.isNotEmpty(unitId)) {
                        parameter.setUnitId(unitId);
                    }
                    // The unit rate comes from the row, or from the data map of the unit selected
                    // in the control.
                    String unitRate = StringUtil.getDataStr(map, unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate)) {
                        parameter.setUnitRate(unitRate);
                    }
                } else {
                    if (detailedUnit.getValue() != null) {
                        parameter.setUnitId(detailedUnit.getValue().toString());
                    }
                    String unitRate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate)) {
                        parameter.setUnitRate(unitRate);
                    }
                }
            }
            return this;
        }

        /**
         * Same fallback as the store: the row or detailed allocation store first, then the bill's
         * allocation store. Unlike the store, the id is not cleared first.
         */
        public ParameterBuilder setAllocationStore() {
            if (map != null) {
                if (detailedAllocationStore != null) {
                    String allocationStoreId = StringUtil.getDataStr(map, detailedAllocationStore.getName());
                    if (StringUtil.isNotEmpty(allocationStoreId)) {
                        parameter.setDStoreId(allocationStoreId);
                    } else {
                        if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                            parameter.setDStoreId(billAllocationStore.getValue().toString());
                        }
                    }
                } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                    parameter.setDStoreId(billAllocationStore.getValue().toString());
                }
            } else {
                if (detailedAllocationStore != null && detailedAllocationStore.getValue() != null) {
                    parameter.setDStoreId(detailedAllocationStore.getValue().toString());
                } else {
                    if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                        parameter.setDStoreId(billAllocationStore.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setShopId() {
            if (map != null) {
                String shopId = StringUtil.getDataStr(map, billShop.getName());
                if (StringUtil.isNotEmpty(shopId)) {
                    parameter.setDShopId(shopId);
                }
            } else {
                if (billShop != null && billShop.getValue() != null) {
                    parameter.setDShopId(billShop.getValue().toString());
                }
            }
            return this;
        }

        /**
         * Writes the same DShopId field as setShopId, so whichever of the two runs last decides
         * the value.
         */
        public ParameterBuilder setAllocationShop() {
            if (map != null) {
                String allocationShop = StringUtil.getDataStr(map, billAllocationShop.getName());
                if (StringUtil.isNotEmpty(allocationShop)) {
                    parameter.setDShopId(allocationShop);
                }
            } else {
                if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                    parameter.setDShopId(billAllocationShop.getValue().toString());
                }
            }
            return this;
        }

        public BillParameter getBillParameter() {
            return parameter;
        }
    }

    private interface OpenHistory {
        void open();
    }

    private interface canAddItem {
        void isCan(Map map, Double quantity);
    }
}
