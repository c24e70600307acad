package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import java.util.List;
import java.util.Map;

/**
 * This activity edits bill line items. Control values are linked to map-based rows through column
 * names from detailedConfig.
 */
public class BillActivity extends AppCompatActivity {

    Map                     selectGood;
    SupListViewAdapter      supListViewAdapter;

    /**
     * This is the number of decimal places used when a small unit price is derived from a big unit
     * price.
     */
    private int priceScale = 2;

    private List<BillItem>  detailedConfig;
    private List<Control>   detailedControls;

    private Control detailedPrice;
    private Control  detailedDisc;
    private Control  detailedDiscPrice;

    private Control detailedOriginalPrice;
    private Control detailedBigUnitPrice;
    private Control detailedBigUnitRate;
    private Control detailedGift;

    private Integer editMode;
    private Integer DiscChangePrice;
    private String OriginPriceColumn;

    private void ResetMap(Control selectControl, Map selectItem, Map RelaceMap)
    {
        // Only config items sourced from this control and naming a source column are touched.
        for(BillItem billItem : detailedConfig){
            if (selectControl.getControlId().equals(billItem.getControlSourceId()) && StringUtil.isNotEmpty(billItem.getSourceColumn())){
                //如果传过来的是更新了一个选择控件的Item，那么Item里对应的数据要同步到RelaceMap中
                if(selectItem!=null){
                    Object value=null;
                    value=StringUtil.getData(selectItem,billItem.getSourceColumn());
                    // A null value in the selected item leaves the existing entry unchanged. A
                    // null item, however, sets every dependent column to null.
                    if(value!=null){
                        if(RelaceMap.containsKey(billItem.getColumnName()))
                            RelaceMap.put(billItem.getColumnName(),value);
                        else
                            RelaceMap.put(StringUtil.underlineToCamel(billItem.getColumnName(),"_"),value);
                    }
                }
                //如果传过来的值为空,那么RelaceMap里对应的值也需要设为null
                else{
                    if(RelaceMap.containsKey(billItem.getColumnName()))
                        RelaceMap.put(billItem.getColumnName(),null);
                    else
                        RelaceMap.put(StringUtil.underlineToCamel(billItem.getColumnName(),"_"),null);
                }
            }
        }
    }

    private void setItemSelectGood(final Map good){
        try {
            //更新商品视图
            showGoodView();
            //获取原价
            getSelectItemOriginPrice(good);
            //将商品数据放到明细控件
            Object val;
            String text;
            for (Control control : detailedControls) {
                val=null;
                String sourceColumnName  =control.getColumnName();
                String sourceColumnText  =control.getColumnText();

                // The text column sets the control text only when it is non-empty, so blanks never
                // overwrite existing text.
                if(StringUtil.isNotEmpty(sourceColumnText)) {
                    text = StringUtil.getDataStr(good,sourceColumnText);
                    if(StringUtil.isNotEmpty(text))
                        control.setText(text);
                }
                if(StringUtil.isNotEmpty(sourceColumnName)){
                    val = StringUtil.getData(good,sourceColumnName);
                    if(StringUtil.isNotEmpty(val)) {
                        control.setValueNoOrigin(val);
                        // Without a text column the raw value also becomes the text, except for
                        // date controls.
                        if(StringUtil.isEmpty(sourceColumnText) && !(control instanceof ControlDate))
                            control.setText(val.toString());
                    }
                }
            }

            //如果当前所选商品是赠品（没有原价控件，没有折扣价控件，有赠品控件而且赠品控件的值为真），那么重新获取价格
            if (detailedGift!=null && detailedOriginalPrice==null && detailedDiscPrice==null){
                String dataStr = StringUtil.getDataStr(good,detailedGift.getColumn());
                // The gift flag is matched case-insensitively against "1", "true" and "t". It is
                // checked only when neither an original price nor a discount price control exists.
                if(dataStr!=null && (dataStr.equalsIgnoreCase("1") || dataStr.equalsIgnoreCase("true") || dataStr.equalsIgnoreCase("t"))){
                    afreshGetPrice(good);
                    return;
                }

            }
        }
        catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetItemSelectGoodFailure), e);
        }

    }

    private void editBillGoodItem(final Map good){
        try {
            Object val;
            String text;
            for (Control control : detailedControls) {
                val           =control.getValue();
                text          =control.getText();

                //如果折扣字段没有值或者为0，那么折扣取默认值，显示为100
                if(detailedDisc!=null && control==detailedDisc && (detailedDisc.getValue()==null || (!StringUtil.isNotEmpty(detailedDisc.getValue().toString())) || (Double.parseDouble(detailedDisc.getValue().toString())==0))){
                    val = control.getDefValue();
                    text="100";
                }

                // A null text is written as "", so text columns are never null in good.
                if(text==null)
                    text="";

                String  column        =control.getColumnText();
                String  sourceColumn  =control.getColumnName();
                if(StringUtil.isNotEmpty(column)) {
                    // The key already present in good is reused. Otherwise the underscore name is
                    // converted to camel case, so the map keeps whichever naming style it came
                    // with.
                    if(good.containsKey(column))
                        good.put(column, text);
                    else
                        good.put(StringUtil.underlineToCamel(column, "_"), text);

                }
                if(StringUtil.isNotEmpty(sourceColumn)){
                    if(good.containsKey(sourceColumn)) {
                        // A null value removes the key rather than storing null.
                        if(val==null)
                            good.remove(sourceColumn);
                        else
                            good.put(sourceColumn, val);
                    }
                    else {
                        if(val==null)
                            good.remove(StringUtil.underlineToCamel(sourceColumn,"_"));
                        else
                            good.put(StringUtil.underlineToCamel(sourceColumn,"_"), val);
                    }

                }

                // A ControlComEdit always resyncs its dependent columns, even when its data map is
                // null, which clears them. Other controls clear dependents when their value is
                // null and resync only when they carry a data map.
                switch (control.getClass().getSimpleName()) {
                    case "ControlComEdit":
                        ResetMap(control,control.getDataMap(),good);
                        break;
                    default:
                        if(val==null){
                            ResetMap(control,null,good);
                        }
                        else {
                            if(control.getDataMap()!=null)
                                ResetMap(control,control.getDataMap(),good);
                        }
                        break;

                }
            }

            //重新计算金额
            calculateDetail(selectGood);
            //计算总数据
            SumData();

            // editMode is 3 only for the duration of the notifyDataSetChanged call and is 1 again
            // right after it. Keep the two assignments around the call in this order.
            editMode=3;
            supListViewAdapter.notifyDataSetChanged();
            editMode=1;

            // After the item is written back and the adapter refreshed, the stored original price
            // is reset to "0". Any original price captured when the good was selected is dropped
            // from this row.
            good.put(OriginPriceColumn,"0");
        }
        catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.EditBillGoodItemFailure), e);
        }
    }

    /**
     * 获取所选商品的原始金额，并写入所选商品的原价字段
     * @param selectItem    当前所选择的商品
     */
    private void getSelectItemOriginPrice(final Map selectItem){
        try{
            //如果（有价格，有折扣，有折扣价）
            if(detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                //原价 = 当前价格
                selectItem.put(OriginPriceColumn,StringUtil.getDataStr(selectItem, detailedPrice.getColumn()));
            }
            //如果（有价格，有折扣，有原价控件）
            else if(detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                selectItem.put(OriginPriceColumn,StringUtil.getDataStr(selectItem, detailedOriginalPrice.getColumn()));
            }
            //如果（有价格，有折扣），并且（价格折扣改变的标识字段的值为1）
            else if(detailedPrice!=null && detailedDisc!=null && DiscChangePrice.equals(1)){
                //原价=当前价格/折扣
                String price=StringUtil.getDataStr(selectItem, detailedPrice.getColumn());
                String disc =StringUtil.getDataStr(selectItem, detailedDisc.getColumn());
                if(StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc)){
                    if(detailedDisc.getDefValue()!=null){
                        // A default discount of 1 means the discount is stored as a fraction (1 =
                        // full price); any other default means a percentage (100 = full price).
                        // Example: price 80, disc 0.8 gives 80/0.8 = 100; price 80, disc 80 gives
                        // 80*100/80 = 100.
                        if(Double.parseDouble(detailedDisc.getDefValue())==1)
                            selectItem.put(OriginPriceColumn,CalculatorUtil.calc(price + "/"+disc));
                        else
                            selectItem.put(OriginPriceColumn,CalculatorUtil.calc(price + "*100 / "+disc));
                    }
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSelectItemOriginPriceFailure), e);
        }
    }

    /**
     * 根据所改变的控件，联动计算价格、折扣、折扣价和大单位价格
     * @param selectControl 改变的控件
     * @param dataSet       为空时更新控件，否则更新这条数据
     */
    private void changePrice(final Control selectControl, Map dataSet){
        // With dataSet null the edit goes to the controls. Otherwise it goes to that row's map,
        // and keys missing from the map fall back to their camel case form.
        try{
            //如果有价格、有折扣、有折扣价
            if(detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price        =changePriceBulider.getPrice();      //当前价格
                String disc         =changePriceBulider.getDisc();       //当前折扣
                String discPrice    =changePriceBulider.getDiscPrice();  //当前折扣价

                if(detailedPrice==selectControl){
                    // Discount price = price / 100 * discount. Example: price 50, discount 90
                    // gives 45.
                    String multiplyString=CalculatorUtil.calc(price + "/100*" + disc);
                    if(dataSet==null) {
                        detailedDiscPrice.setText(multiplyString);
                        detailedDiscPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            // Big unit price = price * unit rate. Example: 2.5 * 12 = 30. A
                            // missing rate counts as 0, which makes the big unit price 0. An empty
                            // or non-numeric price throws here, and the catch below shows the
                            // failure.
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedDiscPrice.getColumn()))
                            dataSet.put(detailedDiscPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    String multiplyString=CalculatorUtil.calc(price + "/100*" + disc);
                    if(dataSet==null){
                        detailedDiscPrice.setText(multiplyString);
                        detailedDiscPrice.setValue(multiplyString);
                    }
                    else {
                        if (dataSet.containsKey(detailedDiscPrice.getColumn()))
                            dataSet.put(detailedDiscPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), multiplyString);
                    }
                }
                else if(detailedDiscPrice==selectControl){
                    //先计算当前的折扣= (折扣价*100)/价格，价格为0时折扣为100
                    String detailedDiscString=(Double.parseDouble(price)==0d)?"100":CalculatorUtil.calc(discPrice + "/" + price+ "*100");
                    if(dataSet==null) {
                        String discValue=detailedDiscString;
                        // In fraction mode the control shows 90 but stores 0.9. The text stays the
                        // percentage and only the value is divided by 100.
                        if(Double.parseDouble(detailedDisc.getDefValue())==1) {
                            discValue = CalculatorUtil.calc(detailedDiscString + "/100");
                        }
                        detailedDisc.setText(detailedDiscString);
                        detailedDisc.setValue(discValue);
                    }
                    else {
                        if(Double.parseDouble(detailedDisc.getDefValue())==1) {
                            detailedDiscString = CalculatorUtil.calc(detailedDiscString + "/100");
                        }
                        //如果数据中存在这个key,那么使用原key,否则使用转换为驼峰形式的key
                        if (dataSet.containsKey(detailedDisc.getColumn()))
                            dataSet.put(detailedDisc.getColumn(), detailedDiscString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), detailedDiscString);
                    }
                }
            }
            else if(detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price                  =changePriceBulider.getPrice();
                String disc                   =changePriceBulider.getDisc();         //当前折扣
                String originPrice            =changePriceBulider.getOriginPrice();  //当前原价

                if(detailedPrice==selectControl){
                    // An original price of 0 yields "100". Example: price 45, original 50 gives a
                    // discount of 90. When the discount is not a percentage, the stored value is
                    // 0.9, rounded to 4 places.
                    String detailedDiscString=(Double.parseDouble(originPrice)==0d)?"100":CalculatorUtil.calc(price + "/" + originPrice+ "*100");
                    if(dataSet==null) {
                        String discValue=detailedDiscString;
                        if(!changePriceBulider.isPercentage){
                            discValue=CalculatorUtil.calc(detailedDiscString + "/100",4);
                        }
                        detailedDisc.setText(detailedDiscString);
                        detailedDisc.setValue(discValue);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {

                        StringUtil.modifySourceByControlStr(dataSet, changePriceBulider.isPercentage ? detailedDiscString : CalculatorUtil.calc(detailedDiscString + "/100",4), detailedDiscString, detailedDisc);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    // With an original price of 0, changing the discount leaves the price and big
                    // unit price untouched and returns.
                    if(Double.parseDouble(originPrice)==0d){
                        return;
                    }
                    // Price = original / 100 * discount. Example: original 50, discount 90 gives
                    // 45.
                    String multiplyString=CalculatorUtil.calc(originPrice + "/100*" + disc);

                    if(dataSet==null) {
                        detailedPrice.setText(multiplyString);
                        detailedPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedPrice.getColumn()))
                            dataSet.put(detailedPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedOriginalPrice==selectControl){
                    String multiplyString=CalculatorUtil.calc(originPrice + "/100*" + disc);
                    if(dataSet==null) {
                        detailedPrice.setText(multiplyString);
                        detailedPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedPrice.getColumn()))
                            dataSet.put(detailedPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
            }
            else if(detailedPrice!=null && detailedDisc!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc);
                String price                  =changePriceBulider.getPrice();
                String disc                   =changePriceBulider.getDisc();         //当前折扣

                if(detailedPrice==selectControl){
                    // With only price and discount controls, editing the price resets the discount
                    // to full when DiscChangePrice is 1. In the data set that is "100", or "1"
                    // when the discount is not a percentage.
                    if(DiscChangePrice==1){
                        if(dataSet==null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        }
                        else {
                            String discOriginString="100";
                            if(!changePriceBulider.isPercentage) {
                                discOriginString=CalculatorUtil.calc(discOriginString + "/100",4);
                            }
                            if (dataSet.containsKey(detailedDisc.getColumn()))
                                dataSet.put(detailedDisc.getColumn(), discOriginString);
                            else
                                dataSet.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discOriginString);
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    if(DiscChangePrice==1  && StringUtil.isNotEmpty(OriginPriceColumn)){
                        // The new price is built from the stored original price and falls back to
                        // the current price when that column has no value. The branch runs only
                        // when DiscChangePrice is 1 and an original price column is named.
                        String multiplyString=CalculatorUtil.calc(StringUtil.getData(dataSet,OriginPriceColumn,price) + "/100*" + disc);
                        if(dataSet==null) {
                            detailedPrice.setText(multiplyString);
                            detailedPrice.setValue(multiplyString);

                            if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                                Object unitRate=detailedBigUnitRate.getValue();
                                if(unitRate==null)
                                    unitRate=0;
                                detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                            }
                        }
                        else {
                            if (dataSet.containsKey(detailedPrice.getColumn()))
                                dataSet.put(detailedPrice.getColumn(), multiplyString);
                            else
                                dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                            if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                                String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                                if (StringUtil.isNotEmpty(bigUnitPrice))
                                    dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                            }
                        }
                    }

                }
            }
            else if(detailedPrice!=null && detailedBigUnitRate!=null && detailedBigUnitPrice!=null){
                if(detailedPrice==selectControl){
                    if(dataSet==null) {
                        Object price=detailedPrice.getValue();
                        if(StringUtil.isEmpty(price))
                            price="0";
                        Object unitRate=detailedBigUnitRate.getValue();
                        if(unitRate==null)
                            unitRate=0;
                        detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price.toString()),Double.parseDouble(unitRate.toString())));
                    }
                    else {
                        Double price = StringUtil.getData(dataSet, detailedPrice.getName(),0d);
                        String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                        if (StringUtil.isNotEmpty(bigUnitPrice))
                            dataSet.put(bigUnitPrice, CalculatorUtil.multiply(price, Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                    }
                }
                else if(detailedBigUnitPrice==selectControl){
                    if(dataSet==null) {
                        Object price=detailedBigUnitPrice.getValue();
                        if(StringUtil.isEmpty(price))
                            price="0";
                        Object unitRate=detailedBigUnitRate.getValue();
                        if(unitRate==null)
                            unitRate=0;
                        //小单位价格 = 大单位价格 / 换算率
                        if(Double.parseDouble(unitRate.toString())==0d)
                            detailedPrice.set(0);
                        else
                            detailedPrice.set(CalculatorUtil.divide(Double.parseDouble(price.toString()),Double.parseDouble(unitRate.toString()),priceScale));
                    }
                    else {
                        Double price = StringUtil.getData(dataSet, detailedBigUnitPrice.getName(),0d);
                        String smailPrice = StringUtil.getMapKey(dataSet, detailedPrice.getName());
                        if (StringUtil.isNotEmpty(smailPrice)){
                            Double unitRate = StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d);
                            if(unitRate.equals(0d))
                                dataSet.put(smailPrice, 0);
                            else
                                dataSet.put(smailPrice, CalculatorUtil.divide(price, Double.parseDouble(unitRate.toString()),priceScale));
                        }
                    }
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure), e);
        }
    }
}
