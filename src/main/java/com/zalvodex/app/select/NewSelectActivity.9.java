package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

/**
 * Loads a selected goods row's unit, batch and original price one after another. Each step starts
 * the next only after its own value is settled, so the steps run in a fixed order.
 */
public class NewSelectActivity extends AppCompatActivity {
    private Control detailedUnit;
    private Control detailedBatch;
    private Control detailedProduce;
    private Control detailedEffective;
    private Control detailedOriginalPrice;

    private Map<String, Map> controlSourceData;
    private String keyColumn = "";
    /**
     * Rows that are currently selected. Each async callback checks this list again, so a reply for
     * a row removed in the meantime is ignored and the chain stops there.
     */
    private List<SupListViewItem> SelectItem;
    private String goodUnitName;

    /**
     * Key removed from a row's data map whenever one of the steps below fails for that row.
     */
    private String statu;


    private String selectOriginPrice;

    /**
     * Requests the units for one row. The listener fires only when the server returns code 1 and
     * the row is still selected. A null reply, a failure code or an exception never reaches the
     * listener, so later steps do not run.
     */
    private void getUnit(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener){
        if (detailedUnit != null) {
            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            // Code 1 means success. With any other code the failure branch below
                            // runs only if the row is still selected.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                List<SelectItem> items;
                                // The content may arrive as a JSON string or as an already parsed
                                // list, and both give the same SelectItem list.
                                if (subjects.getContent() instanceof String)
                                    items=AppUtil.ConvertToItem(JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){}),detailedUnit.getValueColumn(),detailedUnit.getTextColumn());
                                else
                                    items=AppUtil.ConvertToItem((List)subjects.getContent(),detailedUnit.getValueColumn(),detailedUnit.getTextColumn());
                                Map map = selectItem.getDataSourceMap();
                                Object key= StringUtil.getData(map,keyColumn);
                                // A missing key only skips caching the list. The unit is still
                                // chosen and applied below.
                                if (key==null){
                                    AppUtil.Toast(NewSelectActivity.this,"","该商品查无主键值！");
                                }else{
                                    // The list is cached only for rows that already have an entry.
                                    // Rows without one are not given a new entry here.
                                    Map controlMap=controlSourceData.get(key.toString());
                                    if (controlMap!=null)
                                        controlMap.put(detailedUnit.getName(),items);
                                }

                                // Unit precedence is the goodUnitName column first, then a lone
                                // unit, then the row's own value column, then the first unit. For
                                // example, with three units, no goodUnitName and a row value of
                                // "02", the unit named "02" is used.
                                if (items.size()>0) {
                                    boolean set=false;
                                    if (StringUtil.isNotEmpty(goodUnitName)&&map.containsKey(goodUnitName)) {
                                        String goodUnitCode=map.get(goodUnitName).toString();
                                        for (SelectItem item:items)
                                            if (item.getName().equals(goodUnitCode)){
                                                // show writes through setControlValue (with
                                                // retrySet). Otherwise the value goes into the row
                                                // with setSelectValue. The same split is used for
                                                // every choice below.
                                                if (show) {
                                                    setControlValue(detailedUnit, selectItem, item, retrySet);
                                                } else {
                                                    setSelectValue(detailedUnit, selectItem, item);
                                                }
                                                set=true;
                                                break;
                                            }
                                    }
                                    // The fallbacks below run only when the goodUnitName lookup
                                    // did not find a match.
                                    if (!set)
                                        if (items.size() == 1) {
                                            SelectItem item=items.get(0);
                                            if (show) {
                                                setControlValue(detailedUnit, selectItem, item, retrySet);
                                            } else {
                                                setSelectValue(detailedUnit, selectItem, item);
                                            }
                                        } else if (map.containsKey(detailedUnit.getValueColumn())) {
                                            String goodUnitCode=map.get(detailedUnit.getValueColumn()).toString();
                                            for (SelectItem item:items)
                                                if (item.getName().equals(goodUnitCode)){
                                                    if (show) {
                                                        setControlValue(detailedUnit, selectItem, item, retrySet);
                                                    } else {
                                                        setSelectValue(detailedUnit, selectItem, item);
                                                    }
                                                    break;
                                                }
                                        }else {
                                            SelectItem item=items.get(0);
                                            if (show) {
                                                setControlValue(detailedUnit, selectItem, item, retrySet);
                                            } else {
                                                setSelectValue(detailedUnit, selectItem, item);
                                            }
                                        }
                                }
                                // This runs after any code 1 reply, even one with an empty unit
                                // list, so the chain continues.
                                if (listener != null)
                                    listener.onNext(detailedUnit,-1,null);
                            } else if(SelectItem.contains(selectItem)){
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetUnitFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodUnit));

            ApiManager.getInstance().sendMsg(detailedUnit.getItem(),parameter, webApi);
        }
    }

    /**
     * Batch step. Precomputed unity values are used without a request. Otherwise a batch request
     * is sent. Either way the step moves on to getOriginPrice, unless the row has left the
     * selection.
     */
    private void getBatch(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show, final boolean retrySet){
        try {
            if (detailedBatch!=null&&SelectItem.contains(selectItem)) {
                // Unity keys are lower-case column names, so the control's column name is lowered
                // before the lookup.
                if (unity != null && unity.containsKey(detailedBatch.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unity, detailedBatch, show, retrySet);
                    getOriginPrice(selectItem, unity, show, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter=getParameter();
                    // The store id is cleared before the builder fills the parameter from the
                    // row's map.
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, map,show).setStore().setGood().setUnit().setGift();

                    getBatch(parameter, selectItem, show, retrySet,new OnReadListener() {
                        @Override
                        public void onNext(Control control, int act, Boolean result) {
                            getOriginPrice(selectItem, unity, show, retrySet);
                        }
                    });
                }
            } else if(SelectItem.contains(selectItem)){
                getOriginPrice(selectItem, unity, show, retrySet);
            }
        } catch (Exception e) {
            Map map=selectItem.getDataSourceMap();
            map.remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    /**
     * Requests batches only when a batch control exists and isBatch accepts the row. For a row
     * that has no batches, the listener is called at once so the chain does not stall.
     */
    private void getBatch(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener){
        final Map selectGood=selectItem.getDataSourceMap();
        if (detailedBatch!=null&&isBatch(selectGood)) {

            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1&&SelectItem.contains(selectItem)) {
                                List content;
                                if (subjects.getContent() instanceof String)
                                    content=JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){});
                                else
                                    content=(List)subjects.getContent();
                                // A missing or empty batch list leaves the controls unchanged, but
                                // the listener below still fires.
                                if (content!=null && content.size()>0) {
                                    List<SelectItem> items = AppUtil.ConvertToItem(content, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                    if (items.size() > 0) {
                                        Object key= StringUtil.getData(selectGood,keyColumn);
                                        if (key==null){
                                            AppUtil.Toast(NewSelectActivity.this,"","该商品查无主键值！");
                                        }else{
                                            Map controlMap=controlSourceData.get(key.toString());
                                            if (controlMap!=null)
                                                controlMap.put(detailedBatch.getName(),items);
                                        }

                                        // The produce and effective controls are always filled
                                        // from the same batch item as the batch control, so the
                                        // three values stay consistent.
                                        if (items.size() == 1){
                                            if (show){
                                                setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                if (detailedProduce!=null)
                                                    setControlValue(detailedProduce, selectItem, items.get(0), retrySet);
                                                if (detailedEffective!=null)
                                                    setControlValue(detailedEffective, selectItem, items.get(0), retrySet);
                                            }else{
                                                setSelectValue(detailedBatch, selectItem, items.get(0));
                                                if (detailedProduce!=null)
                                                    setSelectValue(detailedProduce, selectItem, items.get(0));
                                                if (detailedEffective!=null)
                                                    setSelectValue(detailedEffective, selectItem, items.get(0));
                                            }
                                        }else if (selectGood.containsKey(detailedBatch.getValueColumn())){
                                            String goodBatchCode=selectGood.get(detailedBatch.getValueColumn()).toString();
                                            for (SelectItem item:items)
                                                if (item.getName().equals(goodBatchCode)){
                                                    if (show) {
                                                        setControlValue(detailedBatch, selectItem, item, retrySet);
                                                        if (detailedProduce!=null)
                                                            setControlValue(detailedProduce, selectItem, item, retrySet);
                                                        if (detailedEffective!=null)
                                                            setControlValue(detailedEffective, selectItem, item, retrySet);
                                                    }else{
                                                        setSelectValue(detailedBatch, selectItem, item);
                                                        if (detailedProduce!=null)
                                                            setSelectValue(detailedProduce, selectItem, item);
                                                        if (detailedEffective!=null)
                                                            setSelectValue(detailedEffective, selectItem, item);
                                                    }
                                                    break;
                                                }
                                        }else{
                                            SelectItem item=items.get(0);
                                            if (show){
                                                setControlValue(detailedBatch, selectItem, item, retrySet);
                                                if (detailedProduce!=null)
                                                    setControlValue(detailedProduce, selectItem, item, retrySet);
                                                if (detailedEffective!=null)
                                                    setControlValue(detailedEffective, selectItem, item, retrySet);
                                            }else{
                                                setSelectValue(detailedBatch, selectItem, item);
                                                if (detailedProduce!=null)
                                                    setSelectValue(detailedProduce, selectItem, item);
                                                if (detailedEffective!=null)
                                                    setSelectValue(detailedEffective, selectItem, item);
                                            }
                                        }
                                    }
                                }
                                // The listener fires for any code 1 reply, even one that returned
                                // no batches.
                                if (listener!=null)
                                    listener.onNext(detailedBatch,-1,null);
                            } else if(SelectItem.contains(selectItem)){
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetBatchFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetBatchFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodBatch));
            ApiManager.getInstance().sendMsg(detailedBatch.getItem(),parameter, webApi);
        }else if (detailedBatch!=null&&SelectItem.contains(selectItem)){
            if (listener!=null)
                listener.onNext(detailedBatch,-1,null);
        }
    }

    /**
     * Original price step. It ends by calling getPrice. The last argument is false only when the
     * unity entry has no select value, or when the listener from the request reports false.
     */
    private void getOriginPrice(final SupListViewItem selectItem,final Map<String,ControlUnityItem> unity,final boolean show,final boolean retrySet){
        try {
            if (SelectItem.contains(selectItem)&&detailedOriginalPrice!=null){
                if (unity!=null && unity.containsKey(detailedOriginalPrice.getColumnName().toLowerCase())){
                    ControlUnityItem unityItem=unity.get(detailedOriginalPrice.getColumnName().toLowerCase());
                    // Without a select value the unity entry cannot provide a price, so getPrice
                    // is told false.
                    if (unityItem.getSelect()!=null){
                        setUnityValue(selectItem,unity,detailedOriginalPrice,show,retrySet);
                        SelectItem item=AppUtil.ConvertToItem(unityItem.getSelect(),detailedOriginalPrice.getValueColumn(),detailedOriginalPrice.getTextColumn());
                        if (item!=null)
                            selectOriginPrice=item.getName();
                        getPrice(selectItem,unity,show,retrySet,true);
                    }else{
                        getPrice(selectItem,unity,show,retrySet,false);
                    }
                }else if (detailedOriginalPrice instanceof ControlComEdit){
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get",  "txt_control"}) + "：" + detailedOriginalPrice.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter=getParameter();
                    // Unlike the batch request, this parameter keeps the store id and also carries
                    // the batch chosen in the previous step.
                    new ParameterBuilder(parameter, map,show).setStore().setGood().setUnit().setGift().setBatch();
                    getOriginPrice(parameter, selectItem, show, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int act, Boolean result) {
                            getPrice(selectItem, unity, show, retrySet,result);
                        }
                    });
                }else{
                    getPrice(selectItem,unity,show,retrySet,true);
                }
            }else if (SelectItem.contains(selectItem)) {
                getPrice(selectItem, unity, show, retrySet,true);
            }
        } catch (Exception e) {
            Map map=selectItem.getDataSourceMap();
            map.remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }
}
