package com.zalvodex.app.scale;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.ApiListener;
import com.zalvodex.app.core.network.api.BaseData;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import java.util.List;
import java.util.Map;

/**
 * 电子秤
 */
public class ScaleActivity extends AppCompatActivity {

//region 内部参数
    /**
     * 控件实体
     */
    private Control detailedQty,detailedPrice,detailedBatch,detailedGift,detailedBatchSwitch,detailedDiscPrice,detailedDisc,detailedOriginalPrice;
    Control detailedUnit;

    private String batchMarkColumn;
    private String batchValue;
    private String effectiveMarkColumn;
    private String effectiveValue;
    private Long funTypeId;
    private String goodIdColumn;
    private String produceMarkColumn;
    private String produceMarkValue;
    private SupListView supListView;
    SupListViewAdapter supListViewAdapter;
    private Integer DiscChangePrice = 2;
    private Integer editMode = 1;
    Boolean isFromScan;
    Boolean isReturn;
    private List<BillItem> scaleConfig;
    private List<BillItem> formulaList;
    private List<Control> scaleControls;
    private String OriginPriceColumn;
    private Integer ScrollToPosition;

//endregion

//region 设置数据
    /**
     * 设置item选中的商品信息
     * @param item
     */
    private void setItemSelectGood(Map item){
        try {
            showGoodView();
            // This runs before the control loop. A control whose column is OriginPriceColumn
            // therefore picks up the value just written into item.
            getSelectItemOriginPrice(item);
            for (Control control : scaleControls) {
                String columnName=control.getColumnName();
                String controlText=control.getColumnText();
                if(StringUtil.isNotEmpty(controlText)){
                    String value=StringUtil.getDataStr(item,controlText);
                    if(StringUtil.isNotEmpty(value)){
                        control.setText(value);
                    }
                }
                if(StringUtil.isNotEmpty(columnName)) {
                    Object object = StringUtil.getData(item, columnName);
                    if (StringUtil.isNotEmpty(object)) {
                        control.setValue(object);
                        // When no text column is set, the value's string form becomes the text,
                        // except for ControlDate controls, which only get setValue.
                        if(StringUtil.isEmpty(controlText) && !(control instanceof ControlDate)) {
                            control.setText(object.toString());
                        }
                    }
                }
            }
            // The gift flag is checked only when neither an original-price nor a discount-price
            // control exists. "1", "true" and "t", in any case, count as set.
            if(detailedGift != null
                    && detailedOriginalPrice == null
                    && detailedDiscPrice == null){
                String value=StringUtil.getDataStr(item,detailedGift.getColumn());
                if(value != null) {
                    if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t")) {
                        afreshGetPrice(item);
                    }
                }
            }
        }catch (Exception ex) {
            AppUtil.Toast(this,getTAG()+getString(R.string.SetItemSelectGoodFailure),ex);
        }
    }

    /**
     * 计算选中商品的原始单价
     * @param item
     */
    private void getSelectItemOriginPrice(Map item){
        try{
            // The branches are checked in order: a discount-price control keeps the current price
            // as the original. Otherwise an original-price control supplies it. Otherwise it is
            // derived from price and discount.
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null){
                item.put(OriginPriceColumn,StringUtil.getDataStr(item,detailedPrice.getColumn()));
                return;
            }
            if(detailedPrice != null
                    && detailedDisc != null && detailedOriginalPrice != null){
                item.put(OriginPriceColumn,StringUtil.getDataStr(item,detailedOriginalPrice.getColumn()));
                return;
            }
            if(detailedPrice != null && detailedDisc != null){
                // DiscChangePrice starts at 2, so the derived branch runs only when it has been
                // set to 1.
                if(DiscChangePrice.equals(1)) {
                    String price = StringUtil.getDataStr(item, detailedPrice.getColumn());
                    String disc = StringUtil.getDataStr(item, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc) && detailedDisc.getDefValue() != null) {
                        // A default of 1 means the discount is a fraction: price 8 and disc 0.8
                        // give 10. Otherwise it is a percentage: 8*100/80 also gives 10. A
                        // non-numeric default makes Double.valueOf throw, which ends in the toast.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1d)) {
                            item.put(OriginPriceColumn, CalculatorUtil.calc(price + "/" + disc));
                        } else
                            item.put(OriginPriceColumn, CalculatorUtil.calc(price + "*100 / " + disc));
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSelectItemOriginPriceFailure),ex);
        }
    }
//endregion

//region 查询条件

    /**
     * 查询电子秤中是否存在此商品
     * @param item
     * @return
     */
    private SupListViewItem findScaleGood(SupListViewItem item){
        try {
            if(supListView == null)
                return null;
            List<SupListViewItem> list=supListViewAdapter.getList();
            if(list != null){
                Integer index=0;
                for (SupListViewItem i :list) {
                    index++;
                    Boolean isfind=true;
                    int i1=0;
                    for (Control control:scaleControls) {
                        if(control.isOnly()){
                            i1++;
                            Object value1=i.getData(control.getName());
                            Object value2=item.getData(control.getName());
                            // If both values are null the control still matches. If only one is
                            // null the row fails, and the remaining controls are still visited.
                            if(value1 == null || value2 == null){
                                if(value1 != null || value2 != null){
                                    isfind=false;
                                    continue;
                                }
                            }else{
                                switch (control.getDataType()){
                                    case "Int":
                                    case "Long":
                                    case "Float":
                                    case "Double":
                                        // "true" and "false" are turned into 1 and 0 so that a
                                        // boolean-like text equals its numeric form. Any other
                                        // non-numeric text makes Double.valueOf throw, the outer
                                        // catch shows a toast, and null is returned, so the item
                                        // is added as a new row.
                                        if("false".equalsIgnoreCase(value2.toString())){
                                            value2=0;
                                        }else if("true".equalsIgnoreCase(value2.toString())){
                                            value2=1;
                                        }
                                        if("false".equalsIgnoreCase(value1.toString())){
                                            value1=0;
                                        }else if("true".equalsIgnoreCase(value1.toString())){
                                            value1=1;
                                        }
                                        Double dvalue1=Double.valueOf(String.valueOf(value2));
                                        Double dvalue2=Double.valueOf(String.valueOf(value1));
                                        if(!dvalue1.equals(dvalue2)){
                                            isfind=false;
                                        }
                                        break;
                                    case "String":
                                    case "Boolean":
                                    case "DateTime":
                                        if(!String.valueOf(value2).equalsIgnoreCase(String.valueOf(value1)))
                                            isfind=false;
                                        break;
                                    default:
                                        // Here the values must be equal and also have
                                        // case-insensitively equal text. Either test failing
                                        // rejects the row.
                                        if(!value2.equals(value1))
                                            isfind=false;
                                        if(!String.valueOf(value2).equalsIgnoreCase(String.valueOf(value1)))
                                            isfind=false;
                                }
                            }
                        }
                    }
                    // A row counts as a match only if at least one isOnly control was compared.
                    // With no isOnly controls, nothing is ever merged and every add becomes a new
                    // row.
                    if(i1 != 0 && isfind){
                        // The index is incremented before the row is tested, so index-1 is the
                        // zero-based position of the matched row. updateGood scrolls to that
                        // position.
                        ScrollToPosition=index-1;
                        return i;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.FindScaleGoodFailure),ex);
        }
        return null;
    }
//endregion

//region 验证
    /**
     * 判断当前商品及批号是否可以继续填写
     * @param item
     * @return
     */
    public boolean isBatch(Map item){
        boolean isB=true;
        try {
            if (StringUtil.containColumn(item, batchMarkColumn)) {
                Object value=null;
                // A non-null value on the batch switch control takes precedence over the item's
                // own flag column.
                if(detailedBatchSwitch != null){
                    value=detailedBatchSwitch.getValue();
                    if(value == null)
                        value= StringUtil.getData(item, batchMarkColumn);
                }else {
                    value= StringUtil.getData(item, batchMarkColumn);
                }
                // A null flag leaves the result true even though the column exists.
                if (value != null) {
                    // Booleans, Integers, Longs and truthy strings are reduced to "1" or "0"
                    // before comparing with batchValue. A value of any other type is compared as
                    // is.
                    if (value instanceof Boolean) {
                        if (value.equals(true))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof Integer) {
                        if (value.equals(1))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof Long){
                        if (value.equals((long)1))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof String) {
                        if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                            value = "1";
                        else
                            value = "0";
                    }
                    if(!value.equals(batchValue))
                        isB=false;
                    else isB=true;
                }
            }else isB=false;
            if(detailedBatch != null) {
                // The lambda needs an effectively final copy. The batch control is shown or hidden
                // on the UI thread to match the result.
                boolean finalIsB = isB;
                AppUtil.setUI(this, context -> detailedBatch.getView().setVisibility(finalIsB?View.VISIBLE:View.GONE));
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsBatchFailure),ex);
        }
        return isB;
    }

    /**
     * 确定是否是批号输入信息
     * @return
     */
    public boolean isProduce(Map item){
        try {
            if (item != null) {
                if (StringUtil.containColumn(item, produceMarkColumn)) {
                    Object value = StringUtil.getData(item, produceMarkColumn);
                    if (value != null) {
                        if (value instanceof Boolean) {
                            if (value.equals(true))
                                value = "1";
                            else
                                value = "0";
                        } else if (value instanceof Integer) {
                            if (value.equals(1))
                                value = "1";
                            else
                                value = "0";
                        } else if (value instanceof String) {
                            if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                                value = "1";
                            else
                                value = "0";
                        }
                        if (value.equals(produceMarkValue))
                            return true;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsProduceFailure),ex);
        }
        // When the produce flag does not match, or an exception occurs, the answer falls back to
        // isBatch, which also updates batch visibility.
        return isBatch(item);
    }

    /**
     * 确定是否可以在输入电子秤
     * @return
     */
    public boolean isEffective(Map item){
        try {
            if (item != null) {
                if (StringUtil.containColumn(item, effectiveMarkColumn)) {
                    Object value = StringUtil.getData(item, effectiveMarkColumn);
                    if (value != null) {
                        if (value instanceof Boolean) {
                            if (value.equals(true))
                                value = "1";
                            else
                                value = "0";
                        } else if (value instanceof Integer) {
                            if (value.equals(1))
                                value = "1";
                            else
                                value = "0";
                        } else if (value instanceof String) {
                            if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                                value = "1";
                            else
                                value = "0";
                        }
                        if (value.equals(effectiveValue))
                            return true;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsEffectiveFailure),ex);
        }
        // When the effective flag does not match, or an exception occurs, the answer falls back to
        // isBatch.
        return isBatch(item);
    }
//endregion

//region 列表事件

    /**
     * 添加商品
     * @param item
     */
    private void addGood(SupListViewItem item,boolean isAfreshGetPrice){
        try {
            switch (funTypeId.toString()) {
                case "6":
                    // For funTypeId 6, the new item's goodIdColumn must equal that of every
                    // existing row. A null id on either side throws and ends in the catch with a
                    // toast.
                    if(supListViewAdapter.getCount() > 0){
                        Object value=item.getData(goodIdColumn);
                        boolean hasSame=true;
                        for (SupListViewItem supLvi: supListViewAdapter.getVector()) {
                            Object value1=supLvi.getData(goodIdColumn);
                            if(!value.toString().equals(value1.toString())){
                                hasSame=false;
                                break;
                            }
                        }
                        if(!hasSame){
                            AppUtil.Toast(this,"仅允许添加一款商品！！！");
                            return;
                        }
                    }
                    break;
            }
            // This is reset before the search, so when nothing is found updateGood scrolls to the
            // end of the list.
            ScrollToPosition=-1;
            SupListViewItem SLV=findScaleGood(item);
            Map map=null;
            Double detailQty_value = null,qty_value=null;
            // With no matching row, the item itself is appended and its own map is recalculated.
            if(SLV == null){
                map=item.getDataSourceMap();
                supListViewAdapter.addItem(item);
            }else {
                if(detailedQty != null){
                    detailQty_value = SLV.getDouble(detailedQty.getName());
                    qty_value = item.getDouble(detailedQty.getName());
                }
                if( detailQty_value == null)
                    detailQty_value=0d;
                if(qty_value == null)
                    qty_value=0d;
                // The existing row takes the new item's data and then its quantity is replaced by
                // the sum. For example, an existing 2.5 plus a new 1.5 is stored as 4.0.
                SLV.setDataSource(item.getDataSource());
                map=SLV.getDataSourceMap();
                if(detailedQty != null){
                    // The quantity may be stored under the raw column name or its camel-case form.
                    // The key already present is the one that gets overwritten.
                    if(map.containsKey(detailedQty.getName())){
                        map.put(detailedQty.getName(),qty_value+detailQty_value);
                    }else{
                        map.put(StringUtil.underlineToCamel(detailedQty.getName(),"_"),qty_value+detailQty_value);
                    }
                }
            }
            // Formulas are recalculated before bound-control propagation, so upDataItemData sees
            // the computed columns.
            updateGood(map);
            if(detailedQty != null && detailedQty.getBind()){
                upDataItemData(map,map,detailedQty);
            }
        }catch (Exception ex){
            // BillBarcodeUtil.oneComplete() is called on every failure path, here and in
            // updateGood, as well as in its UI block.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.AddGoodFailure),ex);
        }
    }

    /**
     * 更新商品
     */
    private void updateGood(Map map){
        try{
            calculateDetail(map);
            AppUtil.setUI(this, context -> {
                try {
                    if (ScrollToPosition != null && !ScrollToPosition.equals(-1)) {
                        supListView.smoothScrollToPosition(ScrollToPosition);
                    } else {
                       // getCount() is one past the last index, so the list scrolls to its end.
                       supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                    }
                    // editMode is 3 only while notifyDataSetChanged runs and goes back to 1 right
                    // after. The catch also restores 1 so a failed refresh cannot leave it at 3.
                    editMode=3;
                    supListViewAdapter.notifyDataSetChanged();
                    editMode=1;
                    // The scan reopens once, and both flags are cleared so a later update does not
                    // reopen it. Either flag being null makes the unboxing throw, and the inner
                    // catch handles it.
                    if(isFromScan && isReturn){
                        openScan(isReturn);
                        isFromScan=false;
                        isReturn=false;
                    }
                }catch (Exception ex) {
                    editMode =1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(getBaseContext(),getTAG()+"ScrollGoodRowError",ex);
                }
            });
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdataGoodFailure),ex);
        }
    }
//endregion

//region 处理数据

    /**
     * 数据发生改变时需要修改源数据
     * @param source
     * @param select
     * @param control
     */
    final void upDataItemData(Map source,Object select, Control control){
        try {
            if(select != null){
                int intType=-1;
                // Dispatch is on the simple class name. Any class not listed gives -1, and the
                // source is left unchanged.
                switch (select.getClass().getSimpleName()){
                    case "SelectItem":
                        intType=0;
                        break;
                    case "Map":
                        intType=1;
                        break;
                    case "HashMap":
                        intType=2;
                        break;
                    case "LinkTreeMap":
                        intType=3;
                        break;
                    case "String":
                        intType=4;
                        break;
                }
                switch (intType) {
                    case 0:
                        StringUtil.modifySourceByControlSelect(source, ((SelectItem) select).getDataMap(), control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    // Type 6 copies the selected display value into the configured
                                    // column and repeats the update for a bound target control.
                                    // Type 4 copies one field of the selected row. A null type id
                                    // matches neither.
                                    switch (typeId) {
                                        case 6:
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), ((SelectItem) select).getString());
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        case 4:
                                            String fname = billItem.getSourceColumn();
                                            // The item's sourceColumn is used, falling back to its
                                            // own columnName.
                                            if (StringUtil.isEmpty(fname))
                                                fname = billItem.getColumnName();
                                            Object obj = ((SelectItem) select).getData(fname);
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), obj);
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        StringUtil.modifySourceByControlSelect(source, (Map) select, control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    switch (typeId) {
                                        case 6:
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), StringUtil.getData((Map) select, control.getColumn(), ""));
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        case 4:
                                            // In the map case the field name comes from the
                                            // triggering control, not from the config item.
                                            String fname = control.getSourceColumn();
                                            if (StringUtil.isEmpty(fname))
                                                fname = control.getColumnName();
                                            Object obj = StringUtil.getData((Map) select, fname);
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), obj);
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                        StringUtil.modifySourceByControlStr(source, (String) select, control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    switch (typeId) {
                                        case 6:
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), select);
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        case 4:
                                            // A plain string carries no row to copy from, so a
                                            // type 4 column that has a source column is cleared
                                            // instead.
                                            if (StringUtil.isNotEmpty(billItem.getSourceColumn())) {
                                                StringUtil.modifySourceItem(source, billItem.getColumnName(), null);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                }
            }else{
                // A null selection clears the control's columns and every linked column that has a
                // source column.
                StringUtil.modifySourceByControlStr(source,null,control);
                if(scaleConfig != null && scaleConfig.size()>0){
                    for (BillItem billItem:scaleConfig) {
                        if(control.getControlId().equals(billItem.getControlSourceId())) {
                            if(StringUtil.isNotEmpty(billItem.getSourceColumn())) {
                                StringUtil.modifySourceItem(source,billItem.getColumnName(),null);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.UpDataItemDataFailure),ex);
        }
    }

    /**
     * 明细计算
     * @param source
     */
    final void calculateDetail(Map source){
        try {
            // Formulas run in list order on the same map, and each result is stored under the
            // camel-case name. The first failure stops the remaining formulas and shows the
            // failing column name. A null formulaList also ends in the toast.
            if (formulaList.size() > 0) {
                for (BillItem billItem : formulaList) {
                    try {
                        String value = CalculatorUtil.getCalculateValue(this, billItem.getFormula(), source, null, null);
                        source.put(StringUtil.underlineToCamel(billItem.getName(),"_"), value);
                    } catch (Exception ex) {
                        throw new Exception("列" + billItem.getName() + "计算错误");
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.CalculateDetailFailure),ex);
        }
    }
//endregion

    /**
     * 获取商品单位
     * @param listViewControl
     * @param source
     */
    private void getItemUnit(ListViewControl listViewControl,Map source) {
        try {
            if(detailedUnit != null) {
                // The parameter is built from the row's store, good, unit, gift and batch values
                // for this unit control.
                ParameterBuilder parameterBuilder =new ParameterBuilder(source,detailedUnit);
                BillParameter billParameter =parameterBuilder
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()
                        .setBatch()
                        .getBillParameter();
                WebApi webApi = new WebApi(new ApiListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            Object data = StringUtil.getDAT(result);
                            // A list result uses only its first element. An empty list leaves the
                            // unit unchanged.
                            if(data instanceof List){
                                if(((List) data).size()>0){
                                    data=((List) data).get(0);
                                }else{
                                    data=null;
                                }
                            }
                            if (data != null) {
                                detailedUnit.setDefValue(data);
                                upDataItemData(source,data,detailedUnit);
                            }
                            // The stock lookup follows on success, on error and on failure alike,
                            // so it runs however the unit request ends.
                            getItemStockQty(listViewControl);
                        } catch (Exception ex) {
                            getItemStockQty(listViewControl);
                            AppUtil.Toast(ScaleActivity.this, getTAG()+getString(R.string.GetResultValueError), ex);
                        }
                    }

                    @Override
                    public void onFailed(BaseData result) {
                        getItemStockQty(listViewControl);
                        AppUtil.Toast(ScaleActivity.this, getTAG()+getString(R.string.GetGoodUnitError)+"," + result.getMessage());
                    }
                }, ScaleActivity.this);
                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getGoodUnit));
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), billParameter, webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetItemStockQtyFailure),ex);
        }
    }
}
