package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edits the price-related fields of a selected good. Each method catches its own exceptions and
 * shows a toast prefixed with the tag, so failures never reach the caller.
 */
public class GoodSelectActivity extends AppCompatActivity {

    //定义控件
    private Control detailedPrice;//单价
    private Control detailedOriginalPrice;//原价
    private Control detailedDiscPrice;//折价
    private Control detailedDisc;//折扣
    private Control detailedGift;//赠品
    private Control detailedBigUnitRate;//大单位换算率
    private Control detailedBigUnitPrice;//规格化价格
    private ImageButton searchSelectButton;//搜索/添加按钮
    private ImageView overSign;//已完成标识图片
    private TextView failureTip;//提交失败提示
    private ProgressBar loading;//加载进度
    private View searchSelectView;//搜索/添加面板
    private List<SupListViewItem> NotOverItem;//未选择完成商品
    private List<SupListViewItem> FailureItem;//失败商品
    private List<SupListViewItem> SelectItem;//选中商品
    private List<Control> detailedControls;//编辑框控件
    /**
     * Both maps are keyed by the item's key column value and map control names to their stored
     * data.
     */
    private Map<String,Map> controlSourceData;//所有编辑框控件对应数据源
    private Map<String,Map> controlContentItem;//所有编辑框控件对应数据内容

    //读取配置
    private String keyColumn="";//主键字段
    private String qtyColumn;//默认数量对应列名
    /**
     * A value of 1 makes the discount and price fields update each other in the
     * price-and-discount-only layout.
     */
    private Integer DiscChangePrice;//折扣与价格联动
    /**
     * Set by getSelectItemOriginPrice. It is read only when the discount is edited in the
     * price-and-discount-only layout.
     */
    private String selectOriginPrice;//记录原价

    /**
     * 预留数据源
     *
     * @param selectGood 选中商品项
     */
    private void reserveControlDataSource(LinkedTreeMap selectGood) {
        try {
            // The item is looked up by the key column, then by its camelCase form, because rows
            // may use either naming.
            Object key = selectGood.get(keyColumn);
            if (key == null) {
                key = selectGood.get(StringUtil.underlineToCamel(keyColumn, "_"));
            }
            Map data = null;
            Map content = null;
            if (key != null && StringUtil.isNotEmpty(key.toString())) {
                data = controlSourceData.get(key.toString());
                content = controlContentItem.get(key.toString());
            }
            // Controls are restored only when both the source data and the content exist for this
            // key. A partial match leaves the controls untouched.
            if (data != null && content != null) {
                for (Control control : detailedControls) {
                    //设置编辑框数据,前台不再转换,控件值与原始数据相同
                    control.setDataSource(data.get(control.getName()));
                    control.setContent(content.get(control.getName()));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ReserveControlDataSourceFailure), ex);
        }
    }

    /**
     * 预留控件
     *
     * @param selectGood 选中的商品项
     */
    private void reserveControl(LinkedTreeMap selectGood) {
        try {
            for (Control control : detailedControls) {
                // The name column supplies the display text, and the code column supplies the
                // value.
                String name = control.getColumnText();
                String column = control.getColumnName();
                //名称存在
                if (StringUtil.isNotEmpty(name)) {
                    Object value = selectGood.get(name);
                    if (value == null) {
                        value = selectGood.get(StringUtil.underlineToCamel(name, "_"));
                    }
                    if (StringUtil.isNotEmpty(value)) {
                        control.setText(value.toString());
                    }
                }
                //代码列存在
                if (StringUtil.isNotEmpty(column)) {
                    Object value = selectGood.get(column);
                    if (value == null) {
                        value = selectGood.get(StringUtil.underlineToCamel(column, "_"));
                    }
                    if (StringUtil.isNotEmpty(value)) {
                        //名称不存在显示代码列
                        if (StringUtil.isEmpty(name)) {
                            control.setText(value.toString());
                        }
                        control.setValueNoOrigin(value);
                    }
                }
            }
            //赠品不为空，所有折不存在
            if (detailedGift != null && detailedOriginalPrice == null && detailedDiscPrice == null) {
                String gift = StringUtil.getDataStr(selectGood, detailedGift.getColumn());
                if (gift != null) {
                    if (gift.equals("1") || gift.toLowerCase().equals("true") || gift.toLowerCase().equals("t")) {
                        afreshGetPrice(selectGood);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ReserveControlFailure), ex);
        }
    }

    /**
     * 监听返回键，退出窗口
     *
     * @param keyCode 键码
     * @param event   事件
     * @return true or false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key asks for confirmation before finishing with RESULT_CANCELED. Returning
            // true consumes the key even if the user declines. The key falls through to super only
            // if building the dialog throws.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog tip = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                tip.SetTipConfirmListener(e->{
                    if(e)
                    {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                tip.show();
                return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.OnKeyDownFailure), ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拦截触碰事件
     *
     * @param event 触事件
     * @return true or false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The check runs only on ACTION_DOWN and before super, so the panel is closed before any
        // child sees the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RemoveDisplayView(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击事件，隐藏搜索/添加布局
     *
     * @param event 事件
     */
    private void RemoveDisplayView(MotionEvent event) {
        try {
            if (searchSelectView != null && searchSelectView.getParent() != null) {
                RemoveConditionView(event, this.searchSelectView, searchSelectButton);
                // The panel no longer having a parent means the outside touch closed it, so the
                // search data is refreshed once at that point.
                if (searchSelectView == null || (searchSelectView != null && searchSelectView.getParent() == null)) {
                    UpdateSearchSelectData();
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveDisplayViewFailure), ex);
        }
    }

    /**
     * 关闭条件选择
     *
     * @param event               事件
     * @param mConditionView      条件面板
     * @param mConditionMoreView  条件按钮
     */
    private void RemoveConditionView(MotionEvent event, View mConditionView, View mConditionMoreView){
        try {
            int[] p1 = new int[2];
            mConditionView.getLocationOnScreen(p1);
            int x1 = p1[0]; // 获取组件当前位置的横坐标
            int y1 = p1[1]; // 获取组件当前位置的纵坐标
            int[] pk = new int[2];
            mConditionMoreView.getLocationOnScreen(pk);
            int xk = pk[0]; // 获取组件当前位置的横坐标
            int yk = pk[1]; // 获取组件当前位置的纵坐标
            // A touch inside the panel, or on the button that opens it, keeps the panel open. The
            // bounds are inclusive of the edges.
            if ((event.getY() >= y1 && event.getY() <= y1 + mConditionView.getHeight() && event.getX() >= x1 && event.getX() <= x1 + mConditionView.getWidth())
                    || (event.getY() >= yk && event.getY() <= yk + mConditionMoreView.getHeight() && event.getX() >= xk && event.getX() <= xk + mConditionMoreView.getWidth())) {
                //点击在面板或按钮范围内，不关闭
            } else {
                RemoveSelectView(mConditionView);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveConditionViewFailure), ex);
        }
    }

    /**
     * 获取原价
     *
     * @param selectGoodItem 选中商品项
     */
    private void getSelectItemOriginPrice(SupListViewItem selectGoodItem) {
        if (selectGoodItem != null) {
            try {
                Map data = selectGoodItem.getDataSourceMap();
                // The original price is taken from the price column when a separate
                // discounted-price column exists, and from the original-price column when that
                // exists. Otherwise it is derived back from price and discount.
                if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(data, detailedPrice.getColumn());
                } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(data, detailedOriginalPrice.getColumn());
                } else if (detailedPrice != null && detailedDisc != null && DiscChangePrice.equals(1)) {
                    String price = StringUtil.getDataStr(data, detailedPrice.getColumn());
                    String disc = StringUtil.getDataStr(data, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc) && detailedDisc.getDefValue() != null) {
                        // A default discount of 1.0 means the discount is stored as a fraction, so
                        // 80/0.8 = 100. Otherwise it is a percent, so 80*100/80 = 100.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            selectOriginPrice = CalculatorUtil.calc(price + "/" + disc);
                        } else {
                            selectOriginPrice = CalculatorUtil.calc(price + "*" + 100 + " / " + disc);
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(this,this.getTAG()+getString(R.string.GetSelectItemOriginPriceFailure), ex);
            }
        }
    }

    /**
     * 更改价格
     *
     * @param control 控件
     * @param data    数据源
     */
    private void changePrice(Control control, Map data) {
        try {
            //当前执行逻辑，适用于原价，折扣，折后价情况
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price = builder.getPrice();
                String disc = builder.getDisc();
                String discPrice = builder.getDiscPrice();
                if (detailedPrice == control) {
                    // The discounted price is price/100*disc, so the discount is in percent here.
                    // For example, 200/100*90 = 180.
                    String newDiscPrice = CalculatorUtil.calc(price + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedDiscPrice.setText(newDiscPrice);
                        detailedDiscPrice.setValue(newDiscPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            // The big-unit price is price times rate. A missing rate counts as 0,
                            // so the big-unit price becomes 0. For example, price 5 and rate 12
                            // give 60.
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedDiscPrice.getColumn())) {
                            data.put(detailedDiscPrice.getColumn(), newDiscPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), newDiscPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            // The big-unit price is written only when the row already has a key
                            // for it. Otherwise the row is left without one.
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    String newDiscPrice = CalculatorUtil.calc(price + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedDiscPrice.setText(newDiscPrice);
                        detailedDiscPrice.setValue(newDiscPrice);
                    } else {
                        if (data.containsKey(detailedDiscPrice.getColumn())) {
                            data.put(detailedDiscPrice.getColumn(), newDiscPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), newDiscPrice);
                        }
                    }
                } else if (detailedDiscPrice == control) {
                    // The reverse step is disc = discPrice/price*100, so 180/200*100 = 90. A zero
                    // price would divide by zero, so the discount falls back to 100.
                    String disPrice = "100";
                    if (!Double.valueOf(price).equals(0.0)) {
                        disPrice = CalculatorUtil.calc(discPrice + "/" + price + "*" + disPrice);
                    }
                    if (data == null) {
                        //显示百分比，值按默认值格式
                        String discValue = Double.valueOf(detailedDisc.getDefValue()).equals(1.0)
                                ? CalculatorUtil.calc(disPrice + "/" + 100) : disPrice;
                        detailedDisc.setText(disPrice);
                        detailedDisc.setValue(discValue);
                    } else {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            disPrice = CalculatorUtil.calc(disPrice + "/" + 100);
                        }
                        if (data.containsKey(detailedDisc.getColumn())) {
                            data.put(detailedDisc.getColumn(), disPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), disPrice);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price = builder.getPrice();
                String disc = builder.getDisc();
                String originPrice = builder.getOriginPrice();
                if (detailedPrice == control) {
                    if (Double.valueOf(originPrice).equals(0.0)) {
                        originPrice = "100";
                    } else {
                        // The originPrice variable is reused to hold the new discount:
                        // price/origin*100 rounded to 2 places, so 45/50*100 = 90.00. A zero
                        // original price gives 100 instead.
                        originPrice = CalculatorUtil.calc(price + "/" + originPrice + "*" + 100, 2);
                    }
                    if (data == null) {
                        // When the builder says the discount is not a percentage, the value is
                        // stored as a fraction to 4 places (0.9000), while the text keeps 90.00.
                        String discValue = !builder.isPercentage
                                ? CalculatorUtil.calc(originPrice + "/" + 100, 4) : originPrice;
                        detailedDisc.setText(originPrice);
                        detailedDisc.setValue(discValue);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        StringUtil.modifySourceByControlStr(data, originPrice,
                                !builder.isPercentage ? CalculatorUtil.calc(originPrice + "/" + 100, 4) : originPrice, detailedDisc);

                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    // Without an original price no new price can be derived from the discount, so
                    // the edit is left as is.
                    if (Double.parseDouble(originPrice) == 0) {
                        return;
                    }
                    String newPrice = CalculatorUtil.calc(originPrice + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedPrice.setText(newPrice);
                        detailedPrice.setValue(newPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedPrice.getColumn())) {
                            data.put(detailedPrice.getColumn(), newPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedOriginalPrice == control) {
                    // The price is origin/100*disc, so 50/100*90 = 45. There is no zero guard
                    // because this only multiplies.
                    String newPrice = CalculatorUtil.calc(originPrice + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedPrice.setText(newPrice);
                        detailedPrice.setValue(newPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedPrice.getColumn())) {
                            data.put(detailedPrice.getColumn(), newPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc);
                builder.getPrice();
                String disc = builder.getDisc();
                if (detailedPrice == control) {
                    // In the price-and-discount-only layout, a manual price edit resets the
                    // discount to 100, or to 1 when the discount is kept as a fraction. This
                    // happens only when DiscChangePrice is 1.
                    if (DiscChangePrice == 1) {
                        String discStr = "100";
                        if (data == null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        } else {
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                discStr = CalculatorUtil.calc(discStr + "/" + 100);
                            }
                            if (data.containsKey(detailedDisc.getColumn())) {
                                data.put(detailedDisc.getColumn(), discStr);
                            } else {
                                data.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discStr);
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    if (DiscChangePrice == 1) {
                        // The new price comes from selectOriginPrice, which
                        // getSelectItemOriginPrice must have filled for the current item. The
                        // result is origin/100*disc, so 100/100*80 = 80.
                        String newPrice = CalculatorUtil.calc(selectOriginPrice + "/" + 100 + "*" + disc);
                        if (data == null) {
                            detailedPrice.setText(newPrice);
                            detailedPrice.setValue(newPrice);
                            //改价后如果存在大单位换算率，更新大单位价
                            if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                                Object rate = detailedBigUnitRate.getValue();
                                if (rate == null) {
                                    rate = 0;
                                }
                                detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        } else {
                            if (data.containsKey(detailedPrice.getColumn())) {
                                data.put(detailedPrice.getColumn(), newPrice);
                            } else {
                                data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                            }
                            //改价后如果存在大单位换算率，更新大单位价
                            if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                                String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                                if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                    Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                    data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                                }
                            }
                        }
                    }
                }
            } else if (detailedPrice == control && detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                if (data == null) {
                    Object price = detailedPrice.getValue();
                    if (StringUtil.isEmpty(price)) {
                        price = "0";
                    }
                    Object rate = detailedBigUnitRate.getValue();
                    if (rate == null) {
                        rate = 0;
                    }
                    detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price.toString()), Double.parseDouble(rate.toString())));
                } else {
                    Double price = StringUtil.getData(data, detailedPrice.getName(), 0d);
                    String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                    if (StringUtil.isNotEmpty(bigPriceColumn)) {
                        Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                        data.put(bigPriceColumn, CalculatorUtil.multiply(price, Double.parseDouble(rate.toString())));
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ChangePriceFailure), ex);
        }
    }

    //复制内容
    private SupListViewItem copy(Map data) {
        SupListViewItem item = new SupListViewItem();
        try {
            LinkedTreeMap<String, Object> dataSource = new LinkedTreeMap<String, Object>();
            // Keys are copied as strings into a new map, so edits to the copy do not touch the
            // source map.
            for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) data.entrySet()) {
                dataSource.put(entry.getKey().toString(), entry.getValue());
            }
            // The quantity, under its camelCase key, is always set to 1, overwriting any quantity
            // copied from the source. If copying fails, an item with no data source is returned.
            dataSource.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
            item.setDataSource(dataSource);
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.CopyFailure), ex);
        }
        return item;
    }

    /**
     * 增加失败项
     *
     * @param tempItem 失败项
     */
    @SuppressWarnings(value = {"unchecked"})
    private void AddFailureItem(SupListViewItem tempItem) {
        try {
            tempItem.setFailure(true);
            FailureItem.add(tempItem);
            // The item is added to the list first. The views are then switched through
            // AppUtil.setUI: the done sign and loading bar are hidden and the failure tip is
            // shown.
            AppUtil.setUI(this,e->{
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                failureTip.setVisibility(View.VISIBLE);
            });
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.AddFailureItemFalure), ex);
        }
    }

    /**
     * 移除失败项
     *
     * @param tempItem 失败项
     */
    private void RemoveFailureItem(SupListViewItem tempItem) {
        try {
            if (tempItem.isFailure()) {
                tempItem.setFailure(false);
            }
            FailureItem.remove(tempItem);
            // The failure tip is hidden only once no failed items remain.
            if (FailureItem.size() == 0) {
                failureTip.setVisibility(View.GONE);
            }
            // The done sign is shown only when something is selected and nothing is left
            // unfinished. It is never hidden here.
            if (SelectItem.size() > 0 && NotOverItem.size() == 0) {
                overSign.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveFailureItemFailure), ex);
        }
    }
}
