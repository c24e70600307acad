package com.zalvodex.app.select;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;

public class NewSelectActivity extends AppCompatActivity {

    private List<Control> detailedControls;
    private SupListViewItem selectGoodItem;
    private List<SupListViewItem> SelectItem;
    private String keyColumn = "";

    //检索框
    private View searchSelectView;
    private ImageButton searchSelectButton;

    /*控件名称*/
    private Control detailedPrice;//价格
    private Control detailedDisc;//折扣
    private Control detailedDiscPrice;//折扣后价格
    private Control detailedReplace;//换货
    private Control detailedGift;//赠品
    private Control detailedOriginalPrice;//原价

    private Control detailedBatchSwitch;//批次开关
    private Control detailedBatch;//批次所在的控件

    /*数据源*/
    private Map<String, Map> controlSourceData;//控件的数据源
    /**
     * The outer key is the item's keyColumn value, and the inner key is the control name.
     */
    private Map<String, Map> controlContentItem;//控件的内容
    private Map<String, Map> controlContentMap;//控件内容原数据

    /**
     * 1 enables discount-driven price changes when there is no discount-price or original-price
     * control.
     */
    private Integer DiscChangePrice;//是否折扣影响价格
    private String selectOriginPrice;//选择商品的原价

    private String batchMarkColumn;
    private String batchValue;
    private String effectiveMarkColumn;
    private String effectiveValue;
    private String produceMarkColumn;
    private String produceMarkValue;

    /**
     * The value is preferred over the text. Either must parse as a long, and a parse failure ends
     * in the failure toast.
     */
    private void setDetailedDate(Control control) {
        try {
            if (control.getValue() != null) {
                if (StringUtil.isNotEmpty(String.valueOf(control.getValue())))
                    AppUtil.transformDateFormat(control, Long.valueOf(control.getValue().toString()));
            } else if (StringUtil.isNotEmpty(control.getText()))
                AppUtil.transformDateFormat(control, Long.valueOf(control.getText()));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDetailedDateFailure), e);
        }
    }

    /**
     * 判断是否是批次
     *
     * @param map 数据类
     */
    public boolean isBatch(Map map) {
        try {
            // The method falls through to true, showing the batch control, in these cases: the map
            // lacks the mark column, the value is null, the value equals batchValue, or an
            // exception is caught. Only a mismatch, or a null map or empty batchMarkColumn,
            // returns false and hides it.
            if (map != null && StringUtil.isNotEmpty(batchMarkColumn)) {
                if (StringUtil.containColumn(map, batchMarkColumn)) {
                    Object batchValueResult;
                    // The batch switch control wins over the item's own column; the map is read
                    // only when the switch is absent or holds null.
                    if (detailedBatchSwitch != null) {
                        batchValueResult = detailedBatchSwitch.getValue();
                        if (batchValueResult == null) {
                            batchValueResult = StringUtil.getData(map, batchMarkColumn);
                        }
                    } else {
                        batchValueResult = StringUtil.getData(map, batchMarkColumn);
                    }
                    if (batchValueResult != null) {
                        if (batchValueResult instanceof Boolean) {
                            if (batchValueResult.equals(true)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Integer) {
                            if (batchValueResult.equals(1)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Long) {
                            if (batchValueResult.equals(1l)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Boolean) {
                            if ((Boolean) batchValueResult) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof String) {
                            if (String.valueOf(batchValueResult).toLowerCase().equals("t") || String.valueOf(batchValueResult).toLowerCase().equals("true") || String.valueOf(batchValueResult).equals("1")) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        }
                        // Booleans, Integer or Long 1, and the strings "t", "true" or "1" (any
                        // case for the words) normalise to "1"/"0". Any other type is compared by
                        // its toString. A null batchValue never matches.
                        if (!batchValueResult.toString().equals(batchValue)) {
                            if (detailedBatch != null) {
                                detailedBatch.getView().setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }
                }
            } else {
                if (detailedBatch != null) {
                    detailedBatch.getView().setVisibility(View.GONE);
                }
                return false;//默认没有批次
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsBatchFailure), e);
        }
        if (detailedBatch != null) {
            detailedBatch.getView().setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Returns true only when the produce mark equals produceMarkValue. Any other outcome,
     * including an exception, defers to isBatch, which also sets the batch control's visibility.
     */
    public boolean isProduce(Map map) {
        try {
            if (map != null && StringUtil.isNotEmpty(produceMarkColumn)) {
                Object produceResultValue;
                produceResultValue = StringUtil.getData(map, produceMarkColumn);
                if (produceResultValue != null) {
                    if (produceResultValue instanceof Boolean) {
                        if (produceResultValue.equals(true)) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    } else if (produceResultValue instanceof Integer) {
                        if (produceResultValue.equals(1)) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    }
                    if (produceResultValue instanceof String) {
                        if (String.valueOf(produceResultValue).toLowerCase().equals("t") || String.valueOf(produceResultValue).toLowerCase().equals("true") || produceResultValue.toString().equals("1")) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    }
                    if (produceResultValue.toString().equals(produceMarkValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsProduceFailure), e);
        }
        return isBatch(map);
    }

    /**
     * Only the camel-case form of effectiveMarkColumn is looked up in the map. A miss defers to
     * isBatch.
     */
    public boolean isEffective(Map map) {
        try {
            if (map != null && StringUtil.isNotEmpty(effectiveMarkColumn)) {
                Object effectiveResultValue;
                String effectiveMarkColumnKey = StringUtil.underlineToCamel(effectiveMarkColumn, "_");
                if (map.containsKey(effectiveMarkColumnKey)) {
                    effectiveResultValue = map.get(effectiveMarkColumnKey);
                    if (effectiveResultValue != null) {
                        if (effectiveResultValue instanceof Boolean) {
                            if (effectiveResultValue.equals(true)) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        } else if (effectiveResultValue instanceof Integer) {
                            if (effectiveResultValue.equals(1)) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        } else if (effectiveResultValue instanceof String) {
                            if (String.valueOf(effectiveResultValue).toLowerCase().equals("t") || String.valueOf(effectiveResultValue).toLowerCase().equals("true") || String.valueOf(effectiveResultValue).equals("1")) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        }
                        // The comparison uses equals on the normalised object, so only values
                        // turned into strings above can equal effectiveValue.
                        if (effectiveResultValue.equals(effectiveValue)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsEffectiveFailure), e);
        }
        return isBatch(map);
    }

    /**
     * A given map is read by the replace column. With a null map the control's current value is
     * used instead. The method is true only for a value that normalises to "1"; an exception
     * yields false.
     */
    private boolean isReplace(Map map) {
        try {
            if (detailedReplace != null) {
                Object res;
                if (map != null) {
                    res = StringUtil.getData(map, detailedReplace.getColumn());
                } else {
                    res = detailedReplace.getValue();
                }
                if (res != null) {
                    if (res instanceof Boolean) {
                        if (res.equals(true)) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    } else if (res instanceof Integer) {
                        if (res.equals(1)) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    } else if (res instanceof String) {
                        if (String.valueOf(res).toLowerCase().equals("t") || String.valueOf(res).toLowerCase().equals("true") || String.valueOf(res).equals("1")) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    }
                    if (res.equals("1")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsReplaceFailure), e);
        }
        return false;
    }

    private void saveModifyData() {
        try {
            Map map = selectGoodItem.getDataSourceMap();
            for (Control control : detailedControls) {
                String productKey = control.getColumnText();
                String productKey_1 = control.getColumnName();
                if (detailedDisc != null && control == detailedDisc) {
                    // An empty or zero discount is reset to the control's default value before
                    // saving, so the written map never holds a zero discount. The text shows "100"
                    // as the full percentage.
                    if (detailedDisc.getValue() == null || !StringUtil.isNotEmpty(detailedDisc.getValue().toString()) || Double.valueOf(detailedDisc.getValue().toString()) == 0) {
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                // Text is saved under the display column and the value under the name column, both
                // as camel-case keys.
                if (productKey != null && StringUtil.isNotEmpty(productKey)) {
                    map.put(StringUtil.underlineToCamel(productKey, "_"), control.getText());
                }
                if (productKey_1 != null && StringUtil.isNotEmpty(productKey_1)) {
                    map.put(StringUtil.underlineToCamel(productKey_1, "_"), control.getValue());
                }
                // Both content maps must already hold an entry for this item's key. A missing
                // entry throws, and the remaining controls are not saved.
                controlContentItem.get(selectGoodItem.getData(keyColumn).toString()).put(control.getName(), control.getContent());
                Object content = control.getContent();
                // controlContentItem keeps the raw content, while controlContentMap keeps a
                // SelectItem unwrapped to its inner content.
                if (content instanceof SelectItem) {
                    content = ((SelectItem) content).getContent();
                }
                controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).put(control.getName(), content);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveModifyDataFailure), e);
        }
    }

    private void reserveControlDataSource(LinkedTreeMap key) {
        try {
            Object keys = key.get(keyColumn);
            if (keys == null) {
                keys = key.get(StringUtil.underlineToCamel(keyColumn, "_"));
            }
            Map entry = null;
            Map Item_item = null;
            // The key is read raw first, then in camel case. Controls are restored only when both
            // the data source and the content entry exist for it.
            if (keys != null && StringUtil.isNotEmpty(keys.toString())) {
                entry = controlSourceData.get(keys.toString());
                Item_item = controlContentItem.get(keys.toString());
            }
            if (entry != null && Item_item != null) {
                for (Control control : detailedControls) {
                    control.setDataSource(entry.get(control.getName()));
                    control.setContent(Item_item.get(control.getName()));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ReserveControlDataSourceFailure), e);
        }
    }

    private void reserveControl(LinkedTreeMap key) {
        try {
            for (Control control : detailedControls) {
                String keys = control.getColumnText();
                String keys_1 = control.getColumnName();
                // Each column is looked up raw first, then in camel case. Empty values leave the
                // control as it is.
                if (StringUtil.isNotEmpty(keys)) {
                    Object Value = key.get(keys);
                    if (Value == null) {
                        Value = key.get(StringUtil.underlineToCamel(keys, "_"));
                    }
                    if (StringUtil.isNotEmpty(Value))
                        control.setText(Value.toString());
                }
                if (StringUtil.isNotEmpty(keys_1)) {
                    Object Value = key.get(keys_1);
                    if (Value == null) {
                        Value = key.get(StringUtil.underlineToCamel(keys_1, "_"));
                    }
                    if (StringUtil.isNotEmpty(Value)) {
                        // The value sets the text only when there is no separate display column,
                        // so a display column keeps priority.
                        if (StringUtil.isEmpty(keys))
                            control.setText(Value.toString());
                        control.setValue(Value);
                    }
                }
            }
            // afreshGetPrice runs only for gift items when neither an original-price nor a
            // discount-price control exists.
            if (detailedGift != null && detailedOriginalPrice == null && detailedDiscPrice == null) {
                String GiftStr = StringUtil.getDataStr(key, detailedGift.getColumn());
                if (GiftStr != null && (GiftStr.equals("1") || GiftStr.toLowerCase().equals("true") || GiftStr.toLowerCase().equals("t"))) {
                    afreshGetPrice(key);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ReserveControlFailure), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                //创建退出对话框
                TipDialog isExit = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether",
                        "txt_quit"}) + "?");
                isExit.SetTipConfirmListener(r -> {
                    if (r) {
                        setResult(android.app.Activity.RESULT_CANCELED);
                        finish();
                    }
                });
                isExit.show();
                // Returning true consumes Back, so the activity stays open until the dialog is
                // confirmed. On confirm it finishes with RESULT_CANCELED.
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The check runs on every press before children see it. The event is still passed on
        // afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RemoveDisplayView(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void RemoveDisplayView(MotionEvent event) {
        try {
            if (searchSelectView != null && searchSelectView.getParent() != null) {
                RemoveConditionView(event, searchSelectView, searchSelectButton);
                // Search data is refreshed only once the search view has actually been detached.
                if (searchSelectView == null || (searchSelectView != null && searchSelectView.getParent() == null)) {
                    UpdateSearchSelectData();
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveDisplayViewFailure), e);
        }
    }

    private void RemoveConditionView(MotionEvent event, View ConditionView, View Button) {
        try {
            int[] location = new int[2];
            //获取ConditionView在屏幕中的位置
            ConditionView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int[] location_1 = new int[2];
            //获取Button在屏幕中的位置
            Button.getLocationOnScreen(location_1);
            int x_1 = location_1[0];
            int y_1 = location_1[1];
            // The view is removed only when the touch lies outside both the view and its button. A
            // touch inside either rectangle leaves it in place.
            if ((event.getY() < y || event.getY() > y + ConditionView.getHeight() || event.getX() < x || event.getX() > x + ConditionView.getWidth())
                    && (event.getY() < y_1 || event.getY() > y_1 + Button.getHeight() || event.getX() < x_1 || event.getX() > x_1 + Button.getWidth())) {
                RemoveSelectView(ConditionView);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveConditionViewFailure), e);
        }
    }

    private void getSelectItemOriginPrice(SupListViewItem selectGoodItem) {
        if (selectGoodItem != null) {
            try {
                Map map = selectGoodItem.getDataSourceMap();
                if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(map, detailedPrice.getColumn());
                    return;
                }
                if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(map, detailedOriginalPrice.getColumn());
                    return;
                }
                // A null DiscChangePrice throws on unboxing and is caught below. When none of the
                // three setups match, selectOriginPrice keeps its previous value.
                if (detailedPrice != null && detailedDisc != null && DiscChangePrice.equals(1)) {
                    String priceStr = StringUtil.getDataStr(map, detailedPrice.getColumn());
                    String discStr = StringUtil.getDataStr(map, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(priceStr) && StringUtil.isNotEmpty(discStr) && detailedDisc.getDefValue() != null) {
                        // Without a discount-price or original-price control, the original price
                        // is rebuilt from the price and discount columns. A default of 1.0 means
                        // the discount is a fraction, so 90 / 0.9 = 100. Otherwise it is a
                        // percentage, so 90 * 100 / 90 = 100.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            selectOriginPrice = CalculatorUtil.calc(priceStr + "/" + discStr);
                        } else {
                            selectOriginPrice = CalculatorUtil.calc(priceStr + "*100 / " + discStr);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + getString(R.string.GetSelectItemOriginPriceFailure), e);
            }
        }
    }

    //价格，折扣，折后价
    private void changePrice(Control control, Map map) {
        try {
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price = changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                String discPrice = changePriceBulider.getDiscPrice();
                if (detailedPrice == control) {
                    // Editing the price or the discount gives the same result: discounted price =
                    // price / 100 * discount. For example, 200 / 100 * 85 = 170.
                    String res = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null) {
                        detailedDiscPrice.setText(res);
                        detailedDiscPrice.setValue(res);
                    } else {
                        // Map keys may be stored either under the raw column name or in camel
                        // case. The raw name is used only if the map already holds it; otherwise
                        // the camel-case key is written.
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), res);
                        }
                    }
                } else if (detailedDisc == control) {
                    String res = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null) {
                        detailedDiscPrice.setText(res);
                        detailedDiscPrice.setValue(res);
                    } else {
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), res);
                        }
                    }
                } else if (detailedDiscPrice == control) {
                    String discInfo;
                    // Editing the discounted price back-derives the percentage discount. For
                    // example, 170 / 200 * 100 = 85. A zero price would divide by zero, so the
                    // discount falls back to 100.
                    if (!Double.valueOf(price).equals(0.0)) {
                        discInfo = CalculatorUtil.calc(discPrice + "/" + price + "*100");
                    } else {
                        discInfo = "100";
                    }
                    if (map == null) {
                        String res;
                        // The text always shows the percentage. The value is turned into a
                        // fraction (85 becomes 0.85) when the discount's default value is 1.0,
                        // which marks a fraction-scaled discount. The default value must parse as
                        // a double; if it is null or not a number, the exception ends in the
                        // failure toast.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            res = CalculatorUtil.calc(discInfo + "/100");
                        } else {
                            res = discInfo;
                        }
                        detailedDisc.setText(discInfo);
                        detailedDisc.setValue(res);
                    } else {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            discInfo = CalculatorUtil.calc(discInfo + "/100");
                        }
                        if (map.containsKey(detailedDisc.getColumn())) {
                            map.put(detailedDisc.getColumn(), discInfo);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discInfo);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price = changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                String originPrice = changePriceBulider.getOriginPrice();
                if (detailedPrice == control) {
                    String discInfo;
                    // With an original-price control, editing the price gives discount = price /
                    // original * 100. For example, 90 / 120 * 100 = 75. An original price of 0
                    // yields 100.
                    if (!Double.valueOf(originPrice).equals(0.0)) {
                        discInfo = CalculatorUtil.calc(price + "/" + originPrice + "*100");
                    } else {
                        discInfo = "100";
                    }
                    if (map == null) {
                        String res;
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            res = CalculatorUtil.calc(discInfo + "/100");
                        } else {
                            res = discInfo;
                        }
                        detailedDisc.setText(discInfo);
                        detailedDisc.setValue(res);
                    } else {
                        // The percentage goes to the text side, and the value side is scaled to a
                        // fraction when the default is 1.0.
                        StringUtil.modifySourceByControlStr(map, discInfo, Double.valueOf(detailedDisc.getDefValue()).equals(1.0) ? CalculatorUtil.calc(discInfo + "/100") : discInfo, detailedDisc);
                    }
                } else if (detailedDisc == control) {
                    // The price is left unchanged when the original price is 0.
                    if (Double.valueOf(originPrice) != 0) {
                        String res = CalculatorUtil.calc(originPrice + "/100*" + disc);
                        if (map == null) {
                            detailedPrice.setText(res);
                            detailedPrice.setValue(res);
                        } else {
                            if (map.containsKey(detailedPrice.getColumn())) {
                                map.put(detailedPrice.getColumn(), res);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                            }
                        }
                    }
                } else if (detailedOriginalPrice == control) {
                    String res = CalculatorUtil.calc(originPrice + "/100*" + disc);
                    if (map == null) {
                        detailedPrice.setText(res);
                        detailedPrice.setValue(res);
                    } else {
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc);
                changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                if (detailedPrice == control) {
                    if (DiscChangePrice == 1) {
                        if (map == null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        } else {
                            String discInfo = "100";
                            // Editing the price resets the discount to a full 100, stored as 1
                            // when the discount is fraction-scaled.
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                discInfo = CalculatorUtil.calc(discInfo + "/100");
                            }
                            if (map.containsKey(detailedDisc.getColumn())) {
                                map.put(detailedDisc.getColumn(), discInfo);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discInfo);
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    if (DiscChangePrice == 1) {
                        // The price is rebuilt from selectOriginPrice, not from the current price,
                        // so repeated discount edits do not compound. getSelectItemOriginPrice
                        // must run for the selected item first.
                        String res = CalculatorUtil.calc(selectOriginPrice + "/100*" + disc);
                        if (map == null) {
                            detailedPrice.setText(res);
                            detailedPrice.setValue(res);
                        } else {
                            if (map.containsKey(detailedPrice.getColumn())) {
                                map.put(detailedPrice.getColumn(), res);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure), e);
        }
    }
}
