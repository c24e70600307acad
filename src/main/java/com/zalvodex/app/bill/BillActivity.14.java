package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

/**
 * Bill form activity. These methods fill a detail line's controls from a product row through
 * chained lookups, and report failures with a toast.
 */
public class BillActivity extends AppCompatActivity {
    /**
     * 成功
     */
    private boolean success = false;
    /**
     * 自定义业务控件标记
     */
    private String mark;

    private Control billDefDisc;
    private Control billDisc;
    private Control billStore;
    Control detailedAllocationStore;
    private Control detailedEffective;
    private Control detailedProduce;
    private Control detailedStore;

    /**
     * 加载控件内容
     *
     * @param controls 控件集合
     * @param data     结果集
     * @param index    下标
     * @param nextCall 下一步回调
     */
    private void setControl(List<Control> controls, Map data, int index, boolean isClear, com.zalvodex.app.controls.newInterface.OnReadListener nextCall) {
        try {
            if (controls != null && controls.size() > 0) {
                if (controls.size() > index && index > -1) {
                    Control control = controls.get(index);
                    control.clear();
                    String mark = control.getMark();
                    if (StringUtil.isEmpty(mark)) {
                        mark = "";
                    }
                    // A null mark is replaced with "" because a switch on a null String throws
                    // NullPointerException; unmarked controls then take the default branch.
                    switch (mark) {
                        case "商品":
                            // The second argument is always the negation of isClear; the same "x ?
                            // false : true" pattern below is !isSet.
                            control.set(data, isClear ? false : true);
                            break;
                        case "调出成本":
                        case "批号":
                        case "生产日期":
                        case "有效日期":
                        case "仓库":
                        case "单位":
                        case "调拨仓库":
                        case "单价":
                        case "原价":
                        case "库存":
                            // These marks are only cleared by the control.clear() above. Nothing
                            // from data is written into them here.
                            break;
                        case "折扣":
                            // Discount source order: billDisc, then billDefDisc, then the row data
                            // with text "100". A non-null billDisc whose value is empty uses the
                            // row data and does not fall through to billDefDisc.
                            if (billDisc != null) {
                                Object value = billDisc.getValue();
                                String text = billDisc.getText();
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    control.set(value);
                                    if (text != null) {
                                        control.setText(text);
                                    }
                                } else {
                                    control.setContent(data, isClear ? false : true);
                                }
                            } else if (billDefDisc != null) {
                                Object value = billDefDisc.getValue();
                                String text = billDefDisc.getText();
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    control.set(value);
                                    if (text != null) {
                                        control.setText(text);
                                    }
                                } else {
                                    control.setContent(data, isClear ? false : true);
                                }
                            } else {
                                control.setContent(data, isClear ? false : true);
                                control.setText("100");
                            }
                            break;
                        case "数量":
                            Double Qty = 1.0d;
                            // The "BM@Qty" entry in data wins over the control's default value,
                            // and that wins over 1.0. With defValue "2" and no "BM@Qty", Qty is
                            // 2.0 and the text is "2.0". A non-numeric defValue makes parseDouble
                            // throw, which lands in the catch below.
                            Qty = StringUtil.getData(data, "BM@Qty", (StringUtil.isNotEmpty(control.getDefValue()) ? Double.parseDouble(control.getDefValue()) : Qty));
                            control.setValue(Qty);
                            control.setText(Qty.toString(), isClear ? false : true);
                            break;
                        default:
                            if (control.getItem().getControlType().equalsIgnoreCase("ControlCom") || control.getItem().getControlType().equalsIgnoreCase("ControlComEdit")) {
                                // Combo controls load asynchronously, so the walk returns here
                                // instead of recursing below. It resumes inside the callback,
                                // which supplies the control list and the index to continue from.
                                // index + 1 is handed to getCombo along with data and billStore.
                                ControlUtil.getCombo(this, control, getInfo(control), true, isClear, (c, editable, di) -> {
                                    setControl(c.getControls(), data, editable, isClear, nextCall);
                                }, index + 1, data, billStore);
                                return;
                            } else if (!control.getItem().getControlType().equalsIgnoreCase("ControlManager")) {
                                control.setContent(data, isClear ? false : true);
                            }
                            break;
                    }
                }
                // The walk visits controls one index at a time by recursion. nextCall fires once,
                // only after the last index has been handled. An empty list, or a starting index
                // at or past the end, never reaches nextCall.
                if (controls.size() > index + 1 && index + 1 > -1) {
                    setControl(controls, data, index + 1, isClear, nextCall);
                } else if (controls.size() == index + 1 && nextCall != null) {
                    nextCall.onNext(null, -1, null);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlFailure), e);
        }
    }

    /**
     * 获取仓库
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getStore(boolean isSet, Map goodPk) {
        // Start of the lookup chain: detail store, allocation store, unit, batch, then
        // getOutCostPrice. Each step calls the next from its completion callback. When a step's
        // control is null, the step calls the next directly, so the order holds whichever controls
        // exist.
        try {
            if (detailedStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                Control control = detailedStore;
                getStore(control, goodPk, getInfo(control), isSet, ((c, editable, dictionary) -> {
                    getAllocationStore(isSet, goodPk);
                }), -1);
            } else {
                getAllocationStore(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetStoreFailure), e);
        }
    }

    /**
     * 获取仓库
     *
     * @param control     仓库
     * @param parameter   请求参数
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     * @param index       调用序号
     */
    private void getStore(Control control, Map goodPk, BillParameter parameter, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener, int index) {
        // With a null control nothing is requested and onReadListener is never called, so the
        // chain stops here. The shown callers only pass non-null controls.
        if (control != null) {
            try {
                ControlUtil.getCombo(this, control, parameter, true, isSet, onReadListener, index, goodPk, billStore);
            } catch (Exception e) {
                BillBarcodeUtil.oneComplete();
                AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetStoreFailure), e);
            }
        }
    }

    /**
     * 获取调拨仓库
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getAllocationStore(boolean isSet, Map goodPk) {
        try {
            if (detailedAllocationStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                Control control = detailedAllocationStore;
                // Unlike the detail store, the allocation store's request parameters come from
                // ParameterBuilder with this control rather than from getInfo.
                BillParameter parameter = new ParameterBuilder(null, control).setStoreId().getBillParameter();
                getStore(control, goodPk, parameter, isSet, ((c, editable, dictionary) -> {
                    getUnit(isSet, goodPk);
                }), -1);
            } else {
                getUnit(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetAllocationStoreFailure), e);
        }
    }

    /**
     * goodUnitName is the goodPk key whose text picks the default unit by name.
     */
    Control detailedUnit;
    String goodUnitName;

    /**
     * 获取单位
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getUnit(boolean isSet, Map goodPk) {
        try {
            // Only a ControlCom unit is loaded from the server. Any other unit control is filled
            // straight from the product row.
            if (detailedUnit != null && detailedUnit instanceof ControlCom) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().getBillParameter();
                getUnit(parameter, goodPk, isSet, ((c, editable, dictionary) -> getBatch(isSet, goodPk)));
            } else {
                if (detailedUnit != null) {
                    // The value comes from goodPk's column-name entry. That same entry is used as
                    // text only when no text column is configured. A configured text column
                    // present in goodPk then overrides the text. Missing keys leave the control as
                    // it was.
                    if (goodPk.containsKey(detailedUnit.getColumnName())) {
                        detailedUnit.setValue(goodPk.get(detailedUnit.getColumnName()));
                        if (StringUtil.isEmpty(detailedUnit.getColumnText())) {
                            detailedUnit.setText(StringUtil.getData(goodPk, detailedUnit.getColumnName(), ""), isSet ? false : true);
                        }
                    }
                    if (StringUtil.isNotEmpty(detailedUnit.getColumnText()) && goodPk.containsKey(detailedUnit.getColumnText())) {
                        detailedUnit.setText(StringUtil.getData(goodPk, detailedUnit.getColumnText(), ""), isSet ? false : true);
                    }
                }
                getBatch(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
        }
    }

    /**
     * 获取商品单位
     *
     * @param parameter   请求参数
     * @param goodPk      商品
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     */
    private void getUnit(BillParameter parameter, Map goodPk, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener) {
        try {
            if (detailedUnit != null) {
                String address = detailedUnit.getWebApi();
                if (StringUtil.isEmpty(address)) {
                    address = getString(R.string.getGoodUnit);
                }
                WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                // The chain advances only on code 1. Any other code ends here
                                // without calling onReadListener or oneComplete.
                                if (subjects.getCode() == 1) {
                                    List<LinkedTreeMap<String, Object>> list;
                                    // Content may arrive as a JSON string or as an already parsed
                                    // list; both become a list of maps.
                                    if (subjects.getContent() instanceof String) {
                                        list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap<String, Object>>>() {
                                        });
                                    } else {
                                        list = (List<LinkedTreeMap<String, Object>>) subjects.getContent();
                                    }
                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(list, detailedUnit.getValueColumn(), detailedUnit.getTextColumn());
                                    // The data source is replaced even when the list is empty.
                                    // onReadListener below is still called in that case, leaving
                                    // the unit unselected.
                                    detailedUnit.setDataSource(selectItems);
                                    if (selectItems.size() > 0) {
                                        boolean isSetSelect = false;
                                        // Unit selection order: the item whose name matches
                                        // goodPk's goodUnitName entry, ignoring case; else the
                                        // only item; else a name match on goodPk's value-column
                                        // entry; else the first item. When goodPk has the value
                                        // column but no item matches, no unit is selected.
                                        if (StringUtil.isNotEmpty(goodUnitName) && goodPk.containsKey(goodUnitName)) {
                                            String unitDefaultText = StringUtil.getData(goodPk, goodUnitName, "");
                                            for (SelectItem selectItem : selectItems) {
                                                if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                    detailedUnit.set(selectItem, isSet ? false : true);
                                                    isSetSelect = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isSetSelect) {
                                            if (selectItems.size() == 1) {
                                                detailedUnit.set(selectItems.get(0), isSet ? false : true);
                                            } else {
                                                if (goodPk.containsKey(detailedUnit.getValueColumn())) {
                                                    String unitDefaultText = goodPk.get(detailedUnit.getValueColumn()).toString();
                                                    for (SelectItem selectItem : selectItems) {
                                                        if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                            detailedUnit.set(selectItem, isSet ? false : true);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    detailedUnit.set(selectItems.get(0), isSet ? false : true);
                                                }
                                            }
                                        }
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedUnit, -1, null);
                                    }
                                }
                            } else {
                                // A null response or a network error ends the chain with
                                // oneComplete and no toast.
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, BillActivity.this);
                web.setContent(parameter);
                web.setUrl(address);
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, web);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
        }
    }

    private Control detailedBatch;

    /**
     * 获取批号
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getBatch(boolean isSet, Map goodPk) {
        try {
            if (detailedBatch != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().getBillParameter();
                getBatch(parameter, goodPk, isSet, ((c, editable, dictionary) -> getOutCostPrice(isSet, goodPk)));
            } else {
                getOutCostPrice(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
        }
    }

    /**
     * 获取批号
     *
     * @param parameter   请求参数
     * @param goodPk      商品
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     */
    private void getBatch(BillParameter parameter, Map goodPk, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener) {
        try {
            // Batches are requested only when isBatch(goodPk) holds. Otherwise the request is
            // skipped and the chain continues at once.
            if (detailedBatch != null && isBatch(goodPk)) {
                String address = detailedBatch.getWebApi();
                if (StringUtil.isEmpty(address)) {
                    address = getString(R.string.getGoodBatch);
                }
                WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    List<LinkedTreeMap<String, Object>> list;
                                    if (subjects.getContent() instanceof String) {
                                        list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap<String, Object>>>() {
                                        });
                                    } else {
                                        list = (List<LinkedTreeMap<String, Object>>) subjects.getContent();
                                    }
                                    // An empty or null list selects nothing but still continues
                                    // the chain below.
                                    if (list != null && list.size() > 0) {
                                        List<SelectItem> selectItems = AppUtil.ConvertToItem(list, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                        if (selectItems.size() > 0) {
                                            // A single batch is selected automatically, and its
                                            // row supplies the production and expiry date
                                            // controls.
                                            if (selectItems.size() == 1) {
                                                detailedBatch.set(selectItems.get(0), isSet ? false : true);
                                                if (detailedProduce != null) {
                                                    detailedProduce.setContent(selectItems.get(0).getContent());
                                                    Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    // Each date control is written only when the batch
                                                    // row yields a non-null value; otherwise it keeps
                                                    // its previous content.
                                                    if (produceValue != null) {
                                                        detailedProduce.setValue(produceValue);
                                                        detailedProduce.setText(produceText, isSet ? false : true);
                                                    }
                                                }
                                                if (detailedEffective != null) {
                                                    detailedEffective.setContent(selectItems.get(0).getContent());
                                                    Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    if (effectiveValue != null) {
                                                        detailedEffective.setValue(effectiveValue);
                                                        detailedEffective.setText(effectiveText, isSet ? false : true);
                                                    }
                                                }
                                            } else {
                                                // With several batches, the one whose name matches
                                                // goodPk's value-column entry, ignoring case, is
                                                // selected. When goodPk has the value column but no
                                                // name matches, no batch or dates are set.
                                                if (goodPk.containsKey(detailedBatch.getValueColumn())) {
                                                    String unitDefaultText = goodPk.get(detailedBatch.getValueColumn()).toString();
                                                    for (SelectItem selectItem : selectItems) {
                                                        if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                            detailedBatch.set(selectItem, isSet ? false : true);
                                                            if (detailedProduce != null) {
                                                                Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                if (produceValue != null) {
                                                                    detailedProduce.setValue(produceValue);
                                                                    detailedProduce.setText(produceText, isSet ? false : true);
                                                                }
                                                            }
                                                            if (detailedEffective != null) {
                                                                detailedEffective.setContent(selectItem.getContent());
                                                                Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                if (effectiveValue != null) {
                                                                    detailedEffective.setValue(effectiveValue);
                                                                    detailedEffective.setText(effectiveText, isSet ? false : true);
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    detailedBatch.set(selectItems.get(0), isSet ? false : true);
                                                    if (detailedProduce != null) {
                                                        Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        if (produceValue != null) {
                                                            detailedProduce.setValue(produceValue);
                                                            detailedProduce.setText(produceText, isSet ? false : true);
                                                        }
                                                    }
                                                    if (detailedEffective != null) {
                                                        detailedEffective.setContent(selectItems.get(0).getContent());
                                                        Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        if (effectiveValue != null) {
                                                            detailedEffective.setValue(effectiveValue);
                                                            detailedEffective.setText(effectiveText, isSet ? false : true);
                                                        }
                                                    }
                                                }
                                            }
                                            // The batch data source is set after the selection,
                                            // and only when at least one item was converted.
                                            detailedBatch.setDataSource(selectItems);
                                        }
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedBatch, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, BillActivity.this);
                web.setContent(parameter);
                web.setUrl(address);
                ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, web);
            } else {
                // When no request is made, the listener is still called, so getOutCostPrice runs
                // after a skipped batch step.
                if (detailedBatch != null && onReadListener != null) {
                    onReadListener.onNext(detailedBatch, -1, null);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
        }
    }

}
