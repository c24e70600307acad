package com.zalvodex.app.select;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择货物视图 Good Select View  .
 */
public class GoodSelectActivity extends AppCompatActivity {

    private SupListViewItem selectGoodItem;//选择的物品
    private SupListViewAdapter supListViewAdapter;
    /**
     * The candidate list. Callbacks check membership here before touching an item.
     */
    private List<SupListViewItem> SelectItem;//待选列表
    /**
     * Items still loading. An item leaves this list in getLast.
     */
    private List<SupListViewItem> NotOverItem;//未完成列表
    /**
     * Items whose load failed. While it is non-empty the finish sign stays hidden.
     */
    private List<SupListViewItem> FailureItem;//失败列表
    private List<Control> detailedControls;//选择明细界面控件
    private Map<String,Map> controlContentItem;
    private Map<String,Map> controlContentMap;
    private Map<String,Map> contentItemCache;
    private Map<String, LinkedTreeMap> selectItemsCache;
    private Control detailedGood;//选择明细入口
    private Control detailedAvailableStock;//库存
    private Control detailedBigUnitQty;//包装数量
    private Control detailedQty;//数量
    private Control detailedPrice;//价格
    private Control detailedDisc; //折扣
    private Control detailedStock; //可用库存量
    private Control detailedBatchSwitch;//批次
    private Control billPricePlan;
    private Control detailedReplace;//代替
    private Control detailedProduce;//生产日期
    private Control detailedBatch;//批次
    private Control detailedMemo;//备注
    private Control detailedBigUnitRate;//包装比率
    private Long stockTypeId;
    private int qtyScale;
    /**
     * Holds the name of the chosen price entry, or "0" when none has a non-zero price.
     */
    private String selectOriginPrice; //原始价格；
    private String webApi="";
    /**
     * The data-map key that holds the load state. It is -1 once loaded and removed on failure.
     */
    private String statu;
    private String nameColumn="";
    private String keyColumn="";
    private String effectiveMarkColumn;
    private String effectiveValue;
    private String produceMarkColumn;
    private String produceMarkValue;
    private String batchMarkColumn;
    private String batchValue;
    private ImageView overSign;
    private ProgressBar loading;


    /**
     * 获取可用库存量.
     */
    private void getAvailableStockQty(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener) {
        if (detailedAvailableStock != null) {
            String url = detailedAvailableStock.getWebApi();
            if (StringUtil.isEmpty(url)) {
                url = getString(R.string.getGoodAvailableQty);
            }
            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                // Responses that arrive after the item has left the candidate list
                                // are dropped, so a removed item never gets its stock written back
                                // or its listener called.
                                if (SelectItem.contains(selectItem)) {
                                    if (subjects.getContent() != null) {
                                        Map selectMap = selectItem.getDataSourceMap();
                                        String value = null;
                                        if (subjects.getContent() instanceof String) {
                                            value = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                            }.getType());
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        // An empty answer counts as zero stock, so later checks
                                        // see "0" rather than an empty value.
                                        if (StringUtil.isEmpty(value)) value = "0";
                                        String c1 = detailedAvailableStock.getColumnText();
                                        String c2 = detailedAvailableStock.getColumnName();
                                        String _c1 = "", _c2 = "";
                                        if (StringUtil.isNotEmpty(c1)) {
                                            // Data-map keys are kept in camel case, so both column
                                            // names are converted from underscore form before use.
                                            _c1 = StringUtil.underlineToCamel(c1, "_");
                                        }
                                        if (StringUtil.isNotEmpty(c2)) {
                                            _c2 = StringUtil.underlineToCamel(c2, "_");
                                        }
                                        // When shown, the control always gets the new stock, but
                                        // the item's data map is only updated on a retry. When not
                                        // shown, the map is always updated.
                                        if (show) {
                                            detailedAvailableStock.setValue(value);
                                            detailedAvailableStock.setText(value);
                                            if (retrySet) {
                                                if (_c1 != null) {
                                                    selectMap.put(_c1, value);
                                                }
                                                if (_c2 != null) {
                                                    selectMap.put(_c2, value);
                                                }
                                            }
                                        } else {
                                            if (_c1 != null) {
                                                selectMap.put(_c1, value);
                                            }
                                            if (_c2 != null) {
                                                selectMap.put(_c2, value);
                                            }
                                        }
                                    }
                                    // The listener fires only on a success code with the item
                                    // still listed, even when the content is null. Failures never
                                    // reach it.
                                    if (listener != null)
                                        listener.onNext(detailedAvailableStock, -1, null);
                                }
                            } else {
                                // On a failure code the load marker is removed and the item goes
                                // to the failure list, which keeps the finish sign hidden.
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), e);
                        }
                    }
                }
            },GoodSelectActivity.this);
            api.setContent(parameter);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(detailedAvailableStock.getItem(),parameter,api);
        }
    }





    /**
     * 库存是否允许 Stock Allow .
     */
    private void stockAllow(Map item) {
        try {
            if (detailedStock != null && detailedQty != null && detailedGood!=null) {
                // The goods name for the warning is taken from the text column, then the column
                // text, then the control name, using the first that is non-empty.
                String clientContent = StringUtil.getDataStr(item, detailedGood.getTextColumn());
                if (StringUtil.isEmpty(clientContent)){
                    clientContent=StringUtil.getDataStr(item,detailedGood.getColumnText());
                }
                if (StringUtil.isEmpty(clientContent)){
                    clientContent=StringUtil.getDataStr(item,detailedGood.getName());

                }
                String sttv = StringUtil.getDataStr(item, detailedStock.getName());


                // This only warns and does not block selection. A non-numeric stock value throws,
                // and it is reported through the catch below.
                if (StringUtil.isEmpty(sttv)||Double.parseDouble(sttv)<=0.00) {
                    AppUtil.Toast(this, "", clientContent + getString(R.string.hadnotstock) + "!");
                }


            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.StockAllowFailure), e);
        }
    }

    private void afreshGetPrice(Map map){
        try{
            final BillParameter p= getParameter();
            // The store id from the bill parameter is cleared before the builder applies this
            // item's fields.
            p.setStoreId(null);
            new ParameterBuilder(p,map,false).setStore().setGood().setUnit().setGift().setBatch();

            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null && subjects.getCode() == 1) {
                        try {
                            // Prices are filtered by permission on "name" before the priority
                            // request, so a price the user may not see can never be chosen.
                            List priceList = AppUtil.ConvertToItem(PermissionUtil.filterPrices(JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {}), "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                            afreshGetPriceOrder(map,priceList);
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.AfreshGetPriceFailure), e);
                        }

                    }
                }
            },GoodSelectActivity.this);

            api.setContent(p);
            api.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(api);
        }catch (Exception e){
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.AfreshGetPriceFailure), e);
        }


    }



    /**
     * 获取优先顺序的价格.
     */
    private void afreshGetPriceOrder(Map map,final List<SelectItem> priceList){
        try{
            final BillParameter p=getParameter();
            p.setStoreId(null);
            new ParameterBuilder(p,map,false).setStore().setGood().setUnit().setGift().setBatch();

            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // The server returns price names in priority order. The first name whose price
                    // is non-null and non-zero wins, e.g. order ["a","b"] with a = 0 and b = 12
                    // picks b.
                    if (subjects != null && subjects.getCode() == 1) {
                        List<String> lst=(List<String>) JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<String>>(){}.getType());
                        if (lst!=null&&lst.size()>0){
                            for (String m:lst) {
                                for (SelectItem i:priceList) {
                                    Object value=i.getData("name");
                                    if (StringUtil.isNotEmpty(value)){
                                        if (value.toString().equals(m)){
                                            if(i.getDouble()!=null&&i.getDouble()!=0){
                                                selectOriginPrice=i.getName();
                                                // The return skips the "0" fallback below, so
                                                // selectOriginPrice keeps the matched name.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(billPricePlan!=null&&billPricePlan.getValue()!=null){
                            String value=billPricePlan.getValue().toString(); //默认价格
                            for (SelectItem i:priceList) {
                                Object value1=i.getData("name");
                                if (StringUtil.isNotEmpty(value1)){

                                    if (value1.toString().equals(value)){
                                        if(i.getDouble()!=null&&i.getDouble()!=0){
                                            selectOriginPrice=i.getName();
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // This is reached when no candidate had a usable price, or when there was
                        // nothing to match against.
                        selectOriginPrice="0";


                    }
                }
            },GoodSelectActivity.this);

            api.setContent(p);
            api.setUrl(getString(R.string.getGoodPriceOrder));
            ApiManager.getInstance().sendMsg(api);
        }catch (Exception e){
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.AfreshGetPriceOrderFailure), e);
        }

    }


    /**
     * 是否Is 批次 Is Batch.
     */
    public boolean isBatch(Map item) {
        try {
            // With no item or no batch mark column, batch entry is hidden and treated as off.
            if (item==null||!StringUtil.isNotEmpty(batchMarkColumn)){
                if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.GONE);
                return false;
            }
            if (StringUtil.containColumn(item,batchMarkColumn)){
                Object obj=null;
                // A value set on the batch switch takes precedence over the item's own batch flag.
                if(detailedBatchSwitch!=null){
                    obj=detailedBatchSwitch.getValue();
                    if(obj==null){
                        obj=StringUtil.getData(item,batchMarkColumn);
                    }
                }else{
                    obj=StringUtil.getData(item,batchMarkColumn);
                }
                if(obj!=null){

                    // Flags are normalised to "1" or "0" before comparing. Boolean true, Integer
                    // 1, Long 1 and the strings "t", "true" and "1" count as set. The string match
                    // here is case-sensitive.
                    if (obj instanceof Boolean){
                        if (obj.equals(true)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof Integer){
                        if (obj.equals(1)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof Long){
                        if (obj.equals(1L)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof String){
                        if (String.valueOf(obj).equals("t")||String.valueOf(obj).equals("true")||String.valueOf(obj).equals("1")){
                            obj="1";
                        }else obj="0";
                    }

                    // Other value types are compared through toString as they are.
                    if (!obj.toString().equals(batchValue)) {
                        if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.GONE);
                        return false;
                    }

                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+ getString(R.string.IsBatchFailure), e);
        }
        // This is reached when the mark column is absent, the flag is null, the flag matches
        // batchValue, or an exception was raised. In every one of these cases batch entry is shown
        // and true is returned.
        if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.VISIBLE);
        return true;

    }


    /**
     * 是否Is 生产 Is Produce.
     */
    public boolean isProduce(Map item) {
        try {
            // Every path that does not match the produce flag falls back to the batch decision,
            // which also sets the batch control's visibility.
            if (item == null||!StringUtil.isNotEmpty(produceMarkColumn)) return isBatch(item);


            Object obj = StringUtil.getData(item,produceMarkColumn);
            if (obj!=null){
                if (obj instanceof Boolean) {
                    if (obj.equals(true)) {
                        obj = "1";
                    } else obj = "0";
                } else if (obj instanceof Integer) {
                    if (obj.equals(1)) {
                        obj = "1";
                    } else obj = "0";
                }

                // Booleans and Integers are already "1" or "0" here, so this branch only changes
                // raw strings. The string match ignores case.
                if (obj instanceof String) {
                    if (String.valueOf(obj).toLowerCase().equals("t")||String.valueOf(obj).toLowerCase().equals("true")||obj.toString().equals("1")) {
                        obj = "1";
                    } else obj = "0";
                }


                if (obj.toString().equals(produceMarkValue)) {
                    return true;
                }
            }


        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.IsProduceFailure), e);
        }


        return isBatch(item);
    }


    /**
     * 是否Is 有效 Is Effective.
     */
    public boolean isEffective(Map item) {
        try {
            if (item==null||!StringUtil.isNotEmpty(effectiveMarkColumn)) return isBatch(item);

            // The mark column is looked up directly under its camel-case key, with no fallback to
            // the underscore form.
            String m =StringUtil.underlineToCamel(effectiveMarkColumn,"_");
            if (item.containsKey(m)){
                Object obj = item.get(m);
                if (obj!=null){
                    if (obj instanceof Boolean) {
                        if (obj.equals(true)) {
                            obj = "1";
                        } else obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1)) {
                            obj = "1";
                        } else obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).toLowerCase().equals("t") || String.valueOf(obj).toLowerCase().equals("true") || String.valueOf(obj).equals("1")) {
                            obj = "1";
                        } else obj = "0";
                    }
                    // Only a normalised value equal to effectiveValue counts. Anything else defers
                    // to isBatch.
                    if (obj.equals(effectiveValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.IsEffectiveFailure), e);
        }
        return isBatch(item);
    }


    private boolean isReplace(Map item){

        try {
            if (detailedReplace != null) {
                Object sv;
                // An item's own column takes precedence. The control value is read only when no
                // item is given.
                if(item!=null){
                    sv=StringUtil.getData(item,detailedReplace.getColumn());
                }else{
                    sv=detailedReplace.getValue();
                }
                if (sv != null) {
                    if (sv instanceof Boolean) {
                        if (sv.equals(true)) {
                            sv = "1";
                        } else sv = "0";
                    } else if (sv instanceof Integer) {
                        if (sv.equals(1)) {
                            sv = "1";
                        } else sv = "0";
                    } else if (sv instanceof String) {
                        if (String.valueOf(sv).toLowerCase().equals("t") || String.valueOf(sv).toLowerCase().equals("true") || String.valueOf(sv).equals("1")) {
                            sv = "1";
                        } else sv = "0";
                    }

                    // Only a normalised "1" means replaced. A missing control, a null value or an
                    // exception all give false.
                    if (sv.equals("1")) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.IsReplaceFailure), e);
        }

        return false;
    }






    /**
     * 保存修改数据.
     */
    private void saveModifyData(){
        try{
            Map map = selectGoodItem.getDataSourceMap();
            for (Control c:detailedControls
            ) {
                String column1 =c.getColumnText();
                String column2=c.getColumnName();

                // A discount that is empty or zero is reset to the control's default value and
                // shown as "100" before saving.
                if (detailedDisc!=null&&c==detailedDisc){
                    if (detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())||Double.parseDouble(detailedDisc.getValue().toString())==0){
                        c.setValue(c.getDefValue());
                        c.setText("100");
                    }
                }

                // The text goes under the column-text key and the value under the column-name key,
                // both camel-cased.
                if (column1 != null && StringUtil.isNotEmpty(column1)) {
                    map.put(StringUtil.underlineToCamel(column1,"_"), c.getText());
                }
                if (column2 != null&& StringUtil.isNotEmpty(column2)) {
                    map.put(StringUtil.underlineToCamel(column2,"_"), c.getValue());

                }
                // Both content maps must already hold an entry for this item's key. Otherwise the
                // exception is caught and the remaining controls are not saved.
                controlContentItem.get(selectGoodItem.getData(keyColumn).toString()).put(c.getName(),c.getContent());
                Object item;
                 item=c.getContent();
                // controlContentMap stores the unwrapped content of a SelectItem, while
                // controlContentItem keeps the control content as returned.
                if(item instanceof SelectItem){
                    item=((SelectItem) item).getContent();
                }
                controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).put(c.getName(),item);

            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG()+getString(R.string.SaveModifyDataFailure), e);
        }

    }


    /**
     * 物品数据加载完成后缓存其数据并刷新界面.
     */
    private void getLast(final SupListViewItem selectItem, final boolean show, final boolean retrySet) {
        try {
            AppUtil.DebugLog(selectItem.getData(nameColumn) + ResUtil.getString(new String[]{"txt_data","txt_allloaded"}));
            // Setting the status key to -1 marks the item as fully loaded. Failure paths remove
            // the key instead.
            selectItem.getDataSourceMap().put(statu,-1);
            String key=selectItem.getData(keyColumn).toString();
            // Edits are saved and the original price refetched only for the item currently shown,
            // and only on a retry.
            if (selectItem==selectGoodItem&&show&&retrySet) {
                saveModifyData();
                getSelectItemOriginPrice(selectItem);


            }
            // The big-unit quantity is quantity divided by the unit rate at qtyScale, e.g. qty 24
            // at rate 12 gives 2. A zero or missing rate stores 0 so nothing is divided by zero.
            if(detailedBigUnitQty!=null&&detailedBigUnitRate!=null&&detailedQty!=null){
                Double rate=StringUtil.getData(selectItem.getDataSourceMap(),detailedBigUnitRate.getName(),0d);
                Double qty=StringUtil.getData(selectItem.getDataSourceMap(),detailedQty.getName(),0d);
                if(rate==0d){
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedBigUnitQty.getName(),"_"),0);
                }else{
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedBigUnitQty.getName(),"_"),CalculatorUtil.divide(qty,rate,qtyScale));
                }

            }

            // The cache gets a copy of the data map with string keys, so later edits to the live
            // map do not change the cached entry.
            LinkedTreeMap lt=new LinkedTreeMap();
            for (Object m:selectItem.getDataSourceMap().entrySet()) {
                lt.put(((Map.Entry) m).getKey().toString(),((Map.Entry) m).getValue());
            }
            selectItemsCache.put(key,lt);
            Set set;
            Object value1;
            String key1;
            for (Object om:controlContentMap.get(key).entrySet()) {
                LinkedTreeMap ls=new LinkedTreeMap();
                set=null;
                key1=((Map.Entry)om).getKey().toString();
                value1=((Map.Entry)om).getValue();
                // A SelectItem is cached as its data map and a LinkedTreeMap as its entries. Any
                // other content is cached as an empty map.
                if(value1!=null&&value1 instanceof SelectItem){
                    set=((SelectItem) value1).getDataMap().entrySet();
                }else if(value1!=null&&value1 instanceof LinkedTreeMap){
                     set=((LinkedTreeMap)value1).entrySet();
                }
                if(set!=null){
                    for (Object m:set) {
                        ls.put(((Map.Entry) m).getKey().toString(),((Map.Entry) m).getValue());
                    }
                }
                // contentItemCache must already hold an entry for this key.
                contentItemCache.get(key).put(key1,ls);

            }


            // The item leaves the pending list only after its caches are written, so the finish
            // check below counts it as done.
            NotOverItem.remove(selectItem);

            // The out-of-stock warning is shown only for stock type 3.
            if(stockTypeId!=null&&stockTypeId==3){
                stockAllow(selectItem.getDataSourceMap());
            }


            if (detailedQty!=null) {

                upDataItemData(selectItem.getDataSourceMap(),selectItem.getDataSourceMap(), detailedQty.getItem());
            }


            AppUtil.setUI(this, context -> supListViewAdapter.notifyDataSetChanged());
            // The finish sign needs no pending items, no failures and at least one candidate. An
            // empty candidate list never shows it.
            if (NotOverItem.size() == 0 && FailureItem.size() == 0 && SelectItem.size()>0) {

                AppUtil.setUI(this, context -> {
                    loading.setVisibility(View.GONE);
                    overSign.setVisibility(View.VISIBLE);
                });

            }
        } catch (Exception e) {
            // Any error while finishing moves the item to the failure list and drops its load
            // marker, so it is not counted as loaded.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.GetLastFailure), e);
        }

    }


    /**
     * 设置完成,单据各个详细界面的完成Set Complete.
     */
    private void setComplete() {

        try {

            // The cached cursor decides which field gets focus once loading is done. An empty
            // cursor leaves focus unchanged.
            final String control= CacheUtil.getCursor();
            final AppCompatActivity activity=this;
            AppUtil.setUI(this, context -> {
                if (StringUtil.isNotEmpty(control)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    switch (control){
                        // The case labels must equal the cursor values exactly.
                        case "单价":
                            ControlUtil.goFocus(activity,detailedPrice);
                            imm.showSoftInput(detailedPrice.getContentView(), InputMethodManager.SHOW_FORCED);
                            break;
                        case "生产日期":
                            // For this project the production-date cursor moves to the memo field
                            // instead of the production date.
                            if(AppProjectEnum.SD3000DZ.getProjectId().equals(CacheUtil.getCurrentAppProject().getId().toString())){
                                if(detailedMemo!=null){
                                    ControlUtil.goFocus(activity,detailedMemo);
                                    imm.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            }else{
                                if(detailedProduce!=null){
                                    ControlUtil.goFocus(activity,detailedProduce);
                                    imm.showSoftInput(detailedProduce.getContentView(), 0);
                                }
                            }
                            break;
                        // Any other cursor value focuses quantity. Quantity and price force the
                        // keyboard open, while the other fields request it without flags.
                        default:
                            if(detailedQty!=null) {
                                ControlUtil.goFocus(activity,detailedQty);
                                imm.showSoftInput(detailedQty.getContentView(), InputMethodManager.SHOW_FORCED);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.SetCompleteFailure), e);
        }

    }


}
