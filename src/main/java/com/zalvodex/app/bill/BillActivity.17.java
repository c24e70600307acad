package com.zalvodex.app.bill;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.Check_Quote.SourceListAdapter;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// This file is an excerpt of the class BillActivity. It covers adding goods to the bill,
// recalculating the totals, and loading and building the detail rows and print data.
// Members used here but declared in other parts of the class:
//   final void openScan(boolean AutoOrHand)
//   final void upDataItemData(Map source, Object select, Control control)
//   public void SumData()
//   private SupListViewItem findBillGood(SupListViewItem item)
//   private void getMapData(String key, String dataType, String dataFormat, Map map, Map resultMap)
//   private Integer getDrawSetting(String title, String button)
//   public String getTAG()
public class BillActivity extends AppCompatActivity {

    private Long funTypeId;
    private Long stockTypeId;
    private String billId = "0";
    private String goodIdColumn;
    private String qtyColumn;
    private Control billOriginalAmt;
    private Control detailedBigUnitQty;
    private Control detailedBigUnitRate;
    private Control detailedGiftQty;
    private String detailedSortColumn;
    SupListViewAdapter supListViewAdapter;
    private SourceListAdapter sourceAdapter;
    private LoadingDialog loadingDialog;
    private List<BillItem> formulaList = new ArrayList<>();
    private int qtyScale = 4;
    private Integer ScrollToPosition = null;
    private List<SupListViewItemBase> goodSearchItems;

    Control detailedGood;

    Control detailedStock;

    private Control detailedQty;

    private List<SupListViewItem> sourceGoodItems = new ArrayList<>();
    private List<BillItem> masterConfig;
    private List<BillItem> detailedConfig;

    private List<Control> closeControls;

    private SupListView supListView;
    private Integer editMode;

    Boolean isFromScan;


    Boolean isReturn;


    /**
     * Callback for stockAllow, receiving the row map and the quantity that was checked.
     */
    private interface canAddItem{
        void isCan( Map map,Double nowqty);
    }


    private void addGood(SupListViewItem item,boolean isCheckGoodId){
        try {
            // When funTypeId is 6, every row must share the same good id; a different good is
            // rejected with a toast before anything changes.
            if (this.funTypeId.toString().equals("6")) {
                if (this.supListViewAdapter.getCount() > 0) {
                    Object goodId = item.getData(this.goodIdColumn);
                    for (SupListViewItem s : this.supListViewAdapter.getVector()) {
                        Object val = s.getData(this.goodIdColumn);
                        if (!goodId.toString().equals(val.toString())) {
                            AppUtil.Toast(this,"仅允许添加一款商品！！！");
                            return;
                        }
                    }
                }
            }
            SupListViewItem temp = null;
            // -1 makes updateGood scroll to the end of the list rather than to a stored row.
            this.ScrollToPosition = -1;
            temp = this.findBillGood(item);
            Map map;
            // A good not yet on the bill is appended as a new row. Otherwise its quantity and gift
            // quantity are added into the existing row's map, and this item is never added.
            if (temp == null) {
                map = item.getDataSourceMap();
                this.setGoodSearchFilter(item);
                this.supListViewAdapter.addItem(item);
                // For stockTypeId 3, new rows are checked against stock. The callback is empty, so
                // the only effect is the shortage or failure toast; the row stays added either
                // way.
                if(isCheckGoodId && this.stockTypeId != null && this.stockTypeId == 3){
                    stockAllow(map, null, (map1, qty) -> {});
                }
            }else{
                map = temp.getDataSourceMap();
                if(this.detailedQty != null){
                    Double value = 0D;
                    Double row_value = 0D;
                    value = StringUtil.getData(map,this.detailedQty.getName(),0D);
                    row_value = item.getDouble(this.detailedQty.getName());
                    // Keys may be stored raw or in camel case. The merged value goes back under
                    // whichever form the map already has, and otherwise under the camel-case form.
                    if(map.containsKey(this.detailedQty.getName())){
                        map.put(this.detailedQty.getName(),row_value + value);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedQty.getName(),"_"),row_value + value);
                    }
                }
                // The big-unit quantity is rebuilt from the merged quantity, not added, so it
                // never drifts from qty / rate. With qty 24 and rate 12 it becomes 2 (rounded to
                // qtyScale digits); a rate of 0 gives 0 instead of dividing.
                if(this.detailedBigUnitQty != null && this.detailedBigUnitRate != null){
                    Double value = StringUtil.getData(map,this.detailedQty.getName(),0D);
                    Double cv= StringUtil.getData(map,this.detailedBigUnitRate.getName(),0D);
                    Double bigQty = 0D;
                    if(cv != 0D) {
                        bigQty = CalculatorUtil.divide(value, cv,this.qtyScale);
                    }
                    if(map.containsKey(this.detailedBigUnitQty.getName())){
                        map.put(this.detailedBigUnitQty.getName(),bigQty);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedBigUnitQty.getName(),"_"),bigQty);
                    }
                }
                if(this.detailedGiftQty != null){
                    Double value = 0D;
                    Double row_value = 0D;
                    value = StringUtil.getData(map,this.detailedGiftQty.getName(),0D);
                    row_value = item.getDouble(this.detailedGiftQty.getName());
                    if(map.containsKey(this.detailedGiftQty.getName())){
                        map.put(this.detailedGiftQty.getName(),row_value + value);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedGiftQty.getName(),"_"),row_value + value);
                    }
                }
            }
            this.updateGood(map);
            if(this.detailedQty != null && this.detailedQty.getBind()){
                this.upDataItemData(map,map,this.detailedQty);
            }
            // Once any good is on the bill, the controls in closeControls are locked on the UI
            // thread.
            for(Control item1 : closeControls) {
                AppUtil.setUI(this, (context -> item1.setCanEdit(false)));
            }
        }catch (Exception ex){
            // The failure paths here and in updateGood both call oneComplete before the toast.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddGoodFailure),ex);
        }
    }

    private void updateGood(Map updateMap){
        try{
            this.calculateDetail(updateMap);

            SumData();

            AppUtil.setUI(this, (context -> {
                try {
                    if (this.ScrollToPosition != null && this.ScrollToPosition != -1) {
                        this.supListView.smoothScrollToPosition(this.ScrollToPosition);
                    } else {
                        this.supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                    }
                    // editMode is 3 only while notifyDataSetChanged runs and is reset to 1
                    // afterwards, including on error.
                    this.editMode = 3;
                    supListViewAdapter.notifyDataSetChanged();
                    this.editMode = 1;
                    // After a scan-driven add with return set, scanning reopens once and both
                    // flags are cleared.
                    if (isFromScan && isReturn) {
                        openScan(true);
                        isFromScan = false;
                        isReturn = false;
                    }
                }catch(Exception e){
                    this.editMode = 1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(this.getBaseContext(),this.getTAG() + "ScrollGoodRowError",e);
                }
            }));
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,this.getTAG() + getString(R.string.UpdataGoodFailure),ex);
        }
    }

    private void setGoodSearchFilter(SupListViewItem item){
        if(this.goodSearchItems != null) {
            // Builds the text the row is searched by: each search column's value followed by a
            // comma. With columns code and name it gives "A01,Pen,", and a missing value leaves an
            // empty slot, as in "A01,,".
            StringBuilder rowstr = new StringBuilder();
            for (SupListViewItemBase childitem : this.goodSearchItems) {
                rowstr.append(item.getData(childitem.getName(),"")).append(",");
            }
            item.setGoodSearchFilter(rowstr.toString());
        }
    }

    /**
     * Calls ok only when stock is known and covers the requested amount. If any of the stock,
     * quantity or good controls is unset, it returns without a message or a callback.
     */
    private void stockAllow(Map map, Double nowqty, BillActivity.canAddItem ok){
        try {
            if (this.detailedStock == null || this.detailedQty == null || this.detailedGood == null) {
                return;
            }
            // The good's display name for messages falls back from the text column, to the column
            // text, to the raw field.
            String goodname = StringUtil.getDataStr(map, this.detailedGood.getTextColumn());
            if (StringUtil.isEmpty(goodname)) {
                goodname = StringUtil.getDataStr(map, this.detailedGood.getColumnText());
            }
            if (StringUtil.isEmpty(goodname)) {
                goodname = StringUtil.getDataStr(map, this.detailedGood.getName());
            }

            String str_stock = StringUtil.getDataStr(map, this.detailedStock.getName());
            // A missing stock value is reported as a read failure and blocks the callback.
            if (str_stock == null) {
                AppUtil.Toast(this,getString(R.string.txt_get) + goodname + getString(R.string.txt_stock) + getString(R.string.txt_failure) + "!");
                return;
            }
            Boolean isno = false;


            // When nowqty is given it is compared instead of the row's own quantity, and an empty
            // stock string lets it pass. With stock "5" and qty 8, the shortage toast is shown and
            // ok is not called.
            if (nowqty != null) {
                if (StringUtil.isNotEmpty(str_stock) && Double.parseDouble(str_stock) < nowqty) {
                    isno = true;
                }
            } else {
                String str_Qty = StringUtil.getDataStr(map, this.detailedQty.getName());
                if (StringUtil.isNotEmpty(str_Qty) && Double.parseDouble(str_stock) < Double.parseDouble(str_Qty)) {
                    isno = true;
                }
            }
            if (isno) {
                AppUtil.Toast(this,goodname + ResUtil.getString(new String[]{"txt_de","txt_stock","txt_unenough"}) + "!");
            } else{
                ok.isCan(map, nowqty);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.StockAllowFailure),ex);
        }
    }

    /**
     * Runs every configured formula against one row map, then recomputes the bill's original
     * amount from all rows. Failures are reported by toast and not rethrown.
     */
    final void calculateDetail(Map updateMap){
        try {
            if (formulaList.size() > 0) {
                for (BillItem item : formulaList) {
                    try {
                        // Formulas run in formulaList order and each result is written back into
                        // updateMap before the next one runs, so a later formula sees the values
                        // computed by earlier ones.
                        String value = CalculatorUtil.getCalculateValue(this,item.getFormula(), updateMap, null,null);
                        updateMap.put(StringUtil.underlineToCamel(item.getName(),"_"),value);
                    }catch (Exception ex){
                        // One bad formula stops the remaining formulas for this row; the message
                        // names the column, and the outer catch shows it.
                        throw new Exception("列" + item.getName() + "计算错误");
                    }
                }
            }
            if(this.billOriginalAmt != null){
                MasterControl mc = (MasterControl)this.billOriginalAmt.getItem().getContent();
                if(StringUtil.isNotEmpty(mc.getSumColumn())){
                    // Summed over every row in the adapter, not just updateMap, so the row just
                    // added or merged must already be in the adapter with its formulas computed.
                    Double value = GoodSumAmt(this.getGoodMaps(),StringUtil.underlineToCamel(mc.getSumColumn(),"_"));
                    this.billOriginalAmt.setText(value.toString());
                    this.billOriginalAmt.setValue(value);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.CalculationFailure),ex);
        }
    }

    /**
     * Collects every row's data map in adapter order.
     */
    private List<Map<String,Object>> getGoodMaps() {
        List<Map<String,Object>> list = new ArrayList<>();
        try {
            if (this.supListViewAdapter.getList().size() > 0) {
                for (SupListViewItem items : this.supListViewAdapter.getList()) {
                    if (qtyColumn != null) {
                        if (items.getDataSourceMap() != null && items.getData(qtyColumn) != null) {
                            if (Double.parseDouble(String.valueOf(items.getData(qtyColumn))) < 0) {
                                // A negative quantity aborts with null when the drawing setting
                                // disallows negatives. The loading dialog is dismissed here
                                // because the caller will not get a list.
                                if (this.getDrawSetting("输入","允许输入负数") == 0) {
                                    AppUtil.Toast(this, "商品数量不能为负数!");
                                    if (loadingDialog != null) loadingDialog.dismiss();
                                    return null;
                                }
                            }
                        }
                    }
                    list.add(items.getDataSourceMap());
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GetGoodMapsFailure),ex);
        }
        return list;
    }

    /**
     * Sums one column across rows, skipping rows where it is missing, null or empty. For "10", "",
     * null and "2.5" the result is 12.5. A null list gives 0, and a non-numeric value stops the
     * sum and returns what was added so far.
     */
    private Double GoodSumAmt(List<Map<String,Object>> list,String columnName){
        Double amt = 0D;
        try {
            if (list != null) {
                for (Map<String,Object> map : list) {
                    if(!map.containsKey(columnName)){
                        continue;
                    }
                    Object value = map.get(columnName);
                    if (value != null) {
                        if(!StringUtil.isNotEmpty(value.toString())){
                            continue;
                        }
                        amt += Double.parseDouble(value.toString());
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GoodSumAmtFailure),ex);
        }
        return amt;
    }

    private void selectDetailData(SearchBillParameter search,SupListViewItem masterItem){
        try {
            String url = getString(R.string.searchBillDetail);
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> linkedTreeMaps = null;
                                // The content may arrive as a JSON string or as an already parsed
                                // list; both become a list of maps.
                                if (subjects.getContent() instanceof String) {
                                    linkedTreeMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                } else {
                                    linkedTreeMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                List<Map> MapList = new ArrayList<>();
                                if(StringUtil.isNotEmpty(detailedSortColumn) && linkedTreeMaps.size() > 0){
                                    String sortcolumn = detailedSortColumn;

                                    // The sort column is looked up as given, then in its
                                    // underlineToField form. If the first row has neither, the
                                    // rows keep server order.
                                    if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                        sortcolumn = StringUtil.underlineToField(sortcolumn,"_");
                                        if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                            sortcolumn = "";
                                        }
                                    }

                                    if(StringUtil.isNotEmpty(sortcolumn)){
                                        Collections.sort(linkedTreeMaps,(Map m1,Map m2)->{
                                            return StringUtil.getData(m1,detailedSortColumn,0).compareTo(StringUtil.getData(m2,detailedSortColumn,0));
                                        });
                                    }
                                }

                                if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                    for (LinkedTreeMap linkedTreeMap : linkedTreeMaps) {
                                        Map<String, Object> map = new HashMap<>();
                                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) linkedTreeMap.entrySet()) {
                                            // Keys are converted to camel case so they match the
                                            // underlineToCamel names used by formulas and column
                                            // lookups.
                                            map.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                        }
                                        MapList.add(map);
                                    }
                                    // Rows are added to the bill only when no master item is
                                    // passed.
                                    if(masterItem == null) {
                                        addListView(MapList);
                                    }
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, "获取明细失败" + subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this,BillActivity.this.getTAG() + getString(R.string.SelectDataFailure), ex);
                        }
                    }
                }
            },this);
            api.setContent(search);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(this.billId), search, api, 2);
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SelectDataFailure),ex);
        }
    }

    private void searchFunData(BillParameter billParmas,Control control){
        try {
            String url = control.getSearchFunApi();
            // Controls without a search API send nothing.
            if(StringUtil.isEmpty(url)){
                return;
            }
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> linkedTreeMaps = null;
                                if (subjects.getContent() instanceof String) {
                                    linkedTreeMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                } else {
                                    linkedTreeMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                List<Map> MapList = new ArrayList<>();
                                if(StringUtil.isNotEmpty(detailedSortColumn) && linkedTreeMaps.size() > 0){
                                    String sortcolumn = detailedSortColumn;

                                    if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                        sortcolumn = StringUtil.underlineToField(sortcolumn,"_");
                                        if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                            sortcolumn = "";
                                        }
                                    }

                                    if(StringUtil.isNotEmpty(sortcolumn)){
                                        Collections.sort(linkedTreeMaps,(Map m1,Map m2)->{
                                            return StringUtil.getData(m1,detailedSortColumn,0).compareTo(StringUtil.getData(m2,detailedSortColumn,0));
                                        });
                                    }
                                }

                                if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                    for (LinkedTreeMap linkedTreeMap : linkedTreeMaps) {
                                        Map<String, Object> map = new HashMap<>();
                                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) linkedTreeMap.entrySet()) {
                                            map.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                        }
                                        MapList.add(map);
                                    }
                                    // Unlike selectDetailData, results here are always added to
                                    // the bill.
                                    addListView(MapList);
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, "获取明细失败" + subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this,BillActivity.this.getTAG() + getString(R.string.SelectDataFailure), ex);
                        }
                    }
                }
            },this);
            api.setContent(billParmas);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(control.getItem(), billParmas, api);
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SelectDataFailure),ex);
        }
    }

    private void addListView(List mapList){
        try {
            // Rows are added on the calling thread. Refresh, scrolling, totals and locking of
            // closeControls then run together on the UI thread.
            for (Map map : (List<Map>) mapList) {
                SupListViewItem item = new SupListViewItem();
                item.setDataSource(map);
                this.setGoodSearchFilter(item);
                this.supListViewAdapter.addItem(item);
            }
            AppUtil.setUI(this,context -> {
                supListViewAdapter.notifyDataSetChanged();
                this.supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                SumData();
                for(Control item : closeControls) {
                    item.setCanEdit(false);
                }
            });
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddListViewFailure),ex);
        }
    }

    private void addSourceView(List<Map> mapList,SupListViewItem masterItem){
        try {
            // One source item is added per entry; both adapters are refreshed on the UI thread.
            for (Map map : mapList) {
                SupListViewItem item = new SupListViewItem();
                item.setDataSource(masterItem.getMap());
                this.sourceGoodItems.add(item);
            }
            AppUtil.setUI(this,context -> {
                sourceAdapter.notifyDataSetChanged();
                supListViewAdapter.notifyDataSetChanged();
            });
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddSourceViewFailure),ex);
        }
    }

    private PrintData getPrintParameter(Map master,List<Map> detailed){
        PrintData data = new PrintData();
        // Null inputs or no detail rows give an empty PrintData; the master part is filled only
        // when there is at least one detail row.
        if(master == null || detailed == null){
            return data;
        }
        try {
            if (detailed.size() > 0) {
                Map result_master = new HashMap();
                setPrintParameter(this.masterConfig, master, result_master);
                data.setMaster(result_master);

                List<Map> mapList = new ArrayList<>();
                for (Map map : detailed) {
                    Map result_detailed = new HashMap();
                    setPrintParameter(this.detailedConfig, map, result_detailed);
                    mapList.add(result_detailed);
                }
                data.setDetailed(mapList);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GetPrintParameterFailure),ex);
        }
        return data;
    }

    private void setPrintParameter(List<BillItem> configs,Map item,Map resultMap){
        try {
            if (configs == null || configs.size() <= 0 || item == null || resultMap == null) {
                return;
            }

            for (BillItem config : configs) {
                // Only configs with non-empty text are printed. Each writes both its value (name,
                // value format) and its display text (column text, text format).
                if (StringUtil.isNotEmpty(config.getText())) {
                        getMapData(config.getName(),config.getDataType(),config.getValueFormat(),item,resultMap);
                        getMapData(config.getColumnText(),config.getDataType(),config.getTextFormat(),item,resultMap);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SetPrintParameterFailure),ex);
        }
    }

}
