package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that binds the controls of the item-detail dialog by their mark and keeps price,
 * discount, batch and stock fields in step with each other.
 */
public class NewSelectActivity extends AppCompatActivity {

    private Control detailedGood;
    private Control detailedReplace;
    private Control detailedGift;
    private Control detailedStore;
    private Control detailedAllocationStore;
    private Control detailedBatch;
    private Control detailedProduce;
    private Control detailedEffective;
    private Control detailedUnit;
    private Control detailedPrice;
    private Control detailedOriginalPrice;
    private Control detailedCostPrice;
    private Control detailedBarcode;
    private Control detailedBatchSwitch;
    private Control detailedStock;
    private Control detailedVirtualStock;
    private Control detailedAvailableStock;
    private Control detailedQty;
    private Control detailedDisc;
    private Control detailedDiscPrice;
    private Control detailedUnitRate;
    private Control detailedShop;
    private Control detailedAllocationShop;
    private Control detailedTax;
    private Control detailedTaxPrice;
    private Control detailedMemo;

    private AlertDialog normalDialog;
    private String keyColumn = "";

    private Map<String, Map> controlContentItem; //存放单据明细已添加的商品
    private Map<String, Map> controlContentMap;  //存放控件值

    private List<SupListViewItem> SelectItem;
    private SupListViewItem selectGoodItem; //存放商品选择的值
    private String selectOriginPrice; //选择商品保存原价用


    /**
     * 对明细界面扩展栏控件进行绑定处理
     */
    private void BindDetailedMarkControl(Control control) {
        try {
            // Each mark binds at most one field. A second control with the same mark replaces the
            // first, and unknown marks are ignored.
            switch (control.getMark()) {
                case "商品"://商品
                    this.detailedGood = control;
                    detailedGood.setReadOnly(true);
                    break;
                case "换货"://换货
                    this.detailedReplace = control;
                    if (control instanceof ControlCom) {
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择换货后刷新单位
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "赠品"://赠品
                    this.detailedGift = control;
                    if (control instanceof ControlCom) {
                        // Gift toggle. Truthy values ("true", "1", "t", in any case because of
                        // toLowerCase) zero the price after saving it. Falsy values restore the
                        // saved price. Any other value does nothing.
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            try {
                                Object value = null;
                                Control control1 = (Control) selectControl;
                                Map controlItem = (Map) selectItems;
                                if (controlItem.containsKey(control1.getValueColumn()))
                                    value = controlItem.get(control1.getValueColumn());
                                else if (controlItem.containsKey(StringUtil.isNotEmpty(control1.getValueColumn())))
                                    value = controlItem.get(StringUtil.isNotEmpty(control1.getValueColumn()));
                                if (value != null) {
                                    String key = value.toString().toLowerCase();
                                    switch (key) {
                                        case "true":
                                        case "1":
                                        case "t":
                                            if (detailedPrice != null) {
                                                //保存原价
                                                if (normalDialog.isShowing() && !selectOriginPrice.equals(detailedPrice.getText())) {
                                                    this.selectOriginPrice = detailedPrice.getContentView().getText().toString();
                                                    //如果报价单原价为空，赋值为0
                                                    if (StringUtil.isEmpty(this.selectOriginPrice)) {
                                                        selectOriginPrice = "0";
                                                    }
                                                }
                                                //将赠品的单价设置
                                                detailedPrice.setText("0");
                                                detailedPrice.setValue(0);
                                            }
                                            changePrice(detailedPrice, null);
                                            break;
                                        case "false":
                                        case "f":
                                        case "0":
                                            if (detailedPrice != null) {
                                                // If no price was saved, un-gifting leaves the price
                                                // at 0 rather than restoring it.
                                                if (selectOriginPrice != null && StringUtil.isNotEmpty(selectOriginPrice)) {
                                                    detailedPrice.setText(selectOriginPrice);
                                                    detailedPrice.setValue(Double.valueOf(selectOriginPrice));
                                                } else {
                                                    detailedPrice.setText("0");
                                                    detailedPrice.setValue(0);
                                                }
                                                changePrice(detailedPrice, null);
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedGift SetOnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "仓库"://仓库
                    this.detailedStore = control;
                    if (control instanceof ControlCom) {
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择仓库后刷新单位
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "调拨仓库"://调拨仓库
                    this.detailedAllocationStore = control;
                    // Drops the outgoing store from the target-store choices, so one store cannot
                    // be picked on both sides of a transfer. If no outgoing store can be worked
                    // out, the full list is returned unchanged.
                    control.setControlDataFilterListener((activity, selectControl, forItemMap, dataList) -> {
                        // 判断调出仓库已选，获取选中仓库
                        if (detailedStore != null) {
                            String remarkName = null;
                            // With the dialog open, the store comes from the live control. With it
                            // closed, the store is read from the row already added, found by its
                            // keyColumn value. That row must exist in controlContentItem, or map
                            // is null.
                            if (normalDialog.isShowing()) {
                                if (detailedStore.getValue() != null)
                                    remarkName = detailedStore.getValue().toString();
                            } else if (!normalDialog.isShowing()) {
                                String remarkkey = StringUtil.getData(forItemMap, keyColumn).toString();
                                Map map = controlContentItem.get(remarkkey);
                                Object object = map.get(detailedStore.getName());
                                if (object instanceof SelectItem) {
                                    remarkName = ((SelectItem) object).getName();
                                }
                            }
                            if (remarkName != null) {
                                List<SelectItem> selectItems = new ArrayList<>();
                                // Items are compared by name against remarkName. In the
                                // open-dialog path, remarkName is the store control's value as a
                                // string.
                                for (SelectItem item : dataList) {
                                    if (!item.getName().equals(remarkName))
                                        selectItems.add(item);
                                }
                                return selectItems;
                            }
                        }
                        return dataList;
                    });
                    break;
                case "机构"://机构
                    this.detailedShop = control;
                    break;
                case "调拨机构"://调拨机构
                    this.detailedAllocationShop = control;
                    break;
                case "批号"://批号
                    this.detailedBatch = control;
                    // Choosing a batch copies its production and expiry dates into the date
                    // controls, then reloads stock for that batch.
                    control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent((Map) selectItems);
                                Object cacheValue = StringUtil.getControlValue(detailedProduce, (Map) selectItems);
                                String cacheText = StringUtil.getControlText(detailedProduce, (Map) selectItems);
                                // A date control is only overwritten when the batch row has a
                                // value for its column. Otherwise it keeps its previous value, and
                                // setDetailedDate still runs.
                                if (cacheValue != null) {
                                    detailedProduce.setValue(cacheValue);
                                    detailedProduce.setText(cacheText);
                                }
                                setDetailedDate(detailedProduce);
                            }
                            if (detailedEffective != null) {
                                detailedEffective.setContent((Map) selectItems);
                                Object cacheValue = StringUtil.getControlValue(detailedEffective, (Map) selectItems);
                                String cacheText = StringUtil.getControlText(detailedEffective, (Map) selectItems);
                                if (cacheValue != null) {
                                    detailedEffective.setValue(cacheValue);
                                    detailedEffective.setText(cacheText);
                                }
                                setDetailedDate(detailedEffective);
                            }
                            // The reload is started only for its effect on the controls. The
                            // callback ignores the result.
                            getStockQty(getDetailedParameter(), selectGoodItem, true, false, new OnReadListener() {
                                @Override
                                public void OnRead(Object object, int type, boolean success) {
                                }
                            });
                        } catch (Exception e) {
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedBatch SetOnSelectDataListener Failure:", e);
                        }
                    });
                    break;
                case "批次开关"://批次开关
                    this.detailedBatchSwitch = control;
                    break;
                case "生产日期"://生产日期
                    this.detailedProduce = control;
                    break;
                case "有效日期"://有效日期
                    this.detailedEffective = control;
                    break;
                case "单位"://单位
                    this.detailedUnit = control;
                    if (control instanceof ControlCom) {
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 判断弹框是否展开,刷新价格
                            if (normalDialog.isShowing()) {
                                getOriginPrice(selectGoodItem, null, true, false);
                            }
                        });
                    }
                    break;
                case "原价"://原价
                    // With the JGZD role option set, every price field (original, unit, cost,
                    // discounted, tax-inclusive) is read-only.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedOriginalPrice = control;
                    // 原价值变动
                    ControlUtil.BindOriginalPriceEvent(NewSelectActivity.this, control, normalDialog, (control1, selectItems) -> {
                        changePrice(control1, selectItems);
                    });
                    break;
                case "单价"://单价
                    this.detailedPrice = control;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        detailedPrice.setReadOnly(true);
                    // 给可编辑下拉框和下拉框控件加点击事件
                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // Tapping the price drop-down with no fixed data source first loads prices
                        // from the control's web API, then opens the picker on the UI thread. If
                        // the web API is empty, the tap does nothing.
                        detailedPrice.getSelectView().setOnClickListener(v -> {
                            try {
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        // 获取选择价格后弹出选择框
                                        getPrice(getDetailedParameter(), selectGoodItem, true, false, true,
                                                (control11, index, success) -> AppUtil.setUI(NewSelectActivity.this, context -> {
                                                    if (detailedPrice instanceof ControlComEdit) {
                                                        ((ControlComEdit) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                                    } else if (detailedPrice instanceof ControlCom) {
                                                        ((ControlCom) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                                    }
                                                }));
                                    }
                                } else {
                                    if (detailedPrice instanceof ControlComEdit) {
                                        ((ControlComEdit) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                    } else if (detailedPrice instanceof ControlCom) {
                                        ((ControlCom) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDiscPrice SetOnClickListener Failure:", e);
                            }
                        });
                        detailedPrice.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择商品后点击单价,保存原价
                            getSelectItemOriginPrice(selectGoodItem);
                            changePrice(selectControl, null);
                        });
                        detailedPrice.getContentView().addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                try {
                                    // This only reacts when the editor text differs from the
                                    // control's recorded text. setText(text, false) records the
                                    // new text, so the echo of the control's own updates is
                                    // skipped.
                                    if (!s.toString().equals(detailedPrice.getText())) {
                                        //如果为空 默认为0
                                        String text = s.toString();
                                        // An empty field counts as 0 so Double.valueOf does not
                                        // fail. Other non-numeric text still throws and ends in
                                        // the toast.
                                        if (StringUtil.isEmpty(s.toString())) {
                                            text = "0";
                                        }
                                        detailedPrice.setText(text, false);
                                        detailedPrice.setValue(Double.valueOf(text));
                                        // Typing a price discards any row picked from the
                                        // drop-down. It also drops the cached value for this
                                        // column in the current item's entry. That needs
                                        // selectGoodItem and its controlContentMap entry to exist.
                                        detailedPrice.setContent(null);
                                        controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).remove(detailedPrice.getColumnName());
                                        // 焦点在单价输入框时刷新价格
                                        if (normalDialog != null) {
                                            // Prices are only recalculated while the user is
                                            // typing in this field. Changes made by changePrice
                                            // itself therefore do not retrigger it.
                                            if (normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                                // 选择商品后点击单价,保存原价
                                                getSelectItemOriginPrice(selectGoodItem);
                                                changePrice(detailedPrice, null);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedPrice TextWatcher Failure:", e);
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                    break;
                case "成本价"://成本价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedCostPrice = control;
                    break;
                case "数量"://数量
                    this.detailedQty = control;
                    break;
                case "折扣"://折扣
                    this.detailedDisc = control;
                    // 无折扣权限时不能修改折扣
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    //设置Filter 不允许折扣首位输入0
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Rejects a "0" typed into an empty field or replacing the whole text,
                            // so the discount cannot start with 0. Returning "" drops the input
                            // and null accepts it. For example, "0" into an empty field is
                            // refused, while "0" after "1" gives "10".
                            if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length()) && source.equals("0")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (!s.toString().equals(detailedDisc.getText())) {
                                    //如果为空 默认为0
                                    String text = s.toString();
                                    // Same rule as the price: empty means 0, and other unparsable
                                    // text ends in the toast.
                                    if (StringUtil.isEmpty(s.toString())) {
                                        text = "0";
                                    }
                                    detailedDisc.setText(text, false);
                                    // A default value of 1.0 means the discount is typed as a
                                    // percentage. For example, "85" is stored as 0.85. Any other
                                    // default stores the number as typed. With no default the
                                    // value is not updated at all.
                                    if (detailedDisc.getDefValue() != null) {
                                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                            detailedDisc.setValue(Double.valueOf((Double.valueOf(text)) / 100));
                                        } else {
                                            detailedDisc.setValue(Double.valueOf(text));
                                        }
                                    }
                                    // 焦点在折扣输入框时刷新价格
                                    if (normalDialog != null) {
                                        // Only a discount typed by the user triggers repricing.
                                        // Discounts set while repricing do not.
                                        if (normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                            changePrice(detailedDisc, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDisc TextWatcher Failure:", e);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    break;
                case "折后单价"://折后单价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedDiscPrice = control;
                    control.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (!s.toString().equals(detailedDiscPrice.getText())) {
                                    //如果为空 默认为0
                                    String text = s.toString();
                                    if (StringUtil.isEmpty(s.toString())) {
                                        text = "0";
                                    }
                                    detailedDiscPrice.setText(text, false);
                                    detailedPrice.setValue(Double.valueOf(text));
                                    // 焦点在折后单价输入框时刷新价格
                                    if (normalDialog != null) {
                                        // As with the other inputs, repricing runs only while this
                                        // field has focus.
                                        if (normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                            changePrice(detailedDiscPrice, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDiscPrice TextWatcher Failure:", e);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    break;
                case "含税单价"://含税单价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedTaxPrice = control;
                    break;
                case "税率"://税率
                    this.detailedTax = control;
                    break;
                case "条码"://条码
                    this.detailedBarcode = control;
                    break;
                case "换算率"://换算率
                    this.detailedUnitRate = control;
                    break;
                case "库存"://库存
                    this.detailedStock = control;
                    break;
                case "虚拟库存"://虚拟库存
                    this.detailedVirtualStock = control;
                    break;
                case "可用量"://可用量
                    this.detailedAvailableStock = control;
                    break;
                case "备注"://备注
                    this.detailedMemo = control;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failure while binding one control is shown as a toast. The rest of that control's
            // setup is skipped.
            AppUtil.Toast(this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), e);
        }
    }

    /**
     * 将返回结果转换为列表后获取下拉数据
     */
    public void getComboMap(BaseResultEntity ResultModel, SupListViewItem selectItem, boolean show, boolean retrySet, Control control, Control billStore) {
        // The content may arrive as a JSON string or as an already-parsed list. Both become a list
        // of LinkedTreeMap before calling the overload. Null content is passed on as a null list,
        // and any other type fails the cast.
        List<LinkedTreeMap> subjects = ResultModel.getContent() instanceof String ? JsonUtil.toObject(ResultModel.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
        }) : (List<LinkedTreeMap>) ResultModel.getContent();
        getComboMap(subjects, selectItem, show, retrySet, control, billStore);
    }
}
