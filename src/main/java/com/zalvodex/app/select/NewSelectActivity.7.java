package com.zalvodex.app.select;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSelectActivity extends AppCompatActivity {
    private String webApi="";//数据请求的api
    private String keyColumn="";//数据的主键Column
    /**
     * Column put on a row with 0 while its controls load, and removed when loading fails.
     */
    private String statu;//数据行的状态Column

    private Control billStore;//先选择仓库
    private Control billDisc;//折扣
    private Control billDefDisc;//默认折扣

    /**
     * All per-row maps are keyed by the row's keyColumn value as a string.
     */
    private Map<String, LinkedTreeMap> selectItemsCache;//选中商品的缓存数据 用于刷新缓存
    private Map<String, Map> controlSourceData;//数据源缓存

    private Map<String, Map> controlContentItem;//控件值缓存Item
    private Map<String, Map> contentItemCache;//值缓存原只

    private Map<String, Map> controlContentMap;//控件值缓存内容

    private List<SupListViewItem> SelectItem;//记录选中的商品项
    private List<SupListViewItem> NotOverItem;//记录未加载完成的
    private List<SupListViewItem> FailureItem;//记录失败的列表
    private List<Control> detailedControls;//详情控件
    private ProgressBar loading;
    private ImageView overSign;//加载完成的标志

    public void getComboMap(List<LinkedTreeMap> SubItems, SupListViewItem selectItem, boolean setSource, boolean modify,Control control,Control billStore){
        try{
            List<SelectItem> items = AppUtil.ConvertToItem(SubItems, control.getValueColumn(), control.getTextColumn());

            List<SelectItem> itemSource=new ArrayList<>();
            if(control.hadControlDataFilterListener()){
                items=control.getControlDataFilterListener().onDataFilter(this,control,selectItem.getDataSourceMap(),items);
            }

            // An empty or fully filtered list returns before anything is cached or assigned. The
            // control is left with no value and the status mark stays.
            if(items == null || items.size() == 0) return;

            Map selectGood = selectItem.getDataSourceMap();
            Object keyValue=selectItem.getData(keyColumn);

            Map<String, List> controlData;
            if(keyValue!=null){
                controlData = controlSourceData.get(keyValue.toString());
                if(controlData!=null) controlData.put(control.getName(),items);
            }else{
                AppUtil.Toast(this,"","该商品查无主键值！");
            }

            boolean isMatching=false;
            //默认仓库优先级SysDefault>首行
            SysDefault sysDefaultStore = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            String storeid = "";
            if (sysDefaultStore != null && StringUtil.isNotEmpty(sysDefaultStore.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                storeid = sysDefaultStore.getValue();
            }
            SelectItem selectItem_ = null;
            String txtColumn=control.getColumnText();
            String valColumn=control.getColumnName();
            if(txtColumn!=null) txtColumn= StringUtil.underlineToCamel(txtColumn ,"_");
            if(valColumn!=null) valColumn= StringUtil.underlineToCamel(valColumn ,"_");
            if(control.getMark().equals("仓库") || control.getMark().equals("调拨仓库")){
                if(control.getMark().equals("仓库")){
                    // The plain 仓库 control keeps a default only when the control has allocation
                    // and no allocation store is chosen. In that case it falls back to the default
                    // with id 5. Otherwise the default is cleared, and only the bill store or the
                    // row's own value can match.
                    if(control.isHasAllocation() && !control.getIHasAllocationStore().hasAllocationStore()){
                        if(StringUtil.isEmpty(storeid)){//次选的默认仓库
                            SysDefault sysDefaultStore_ = CacheUtil.getSysDefault(1, 5L, null);
                            if (sysDefaultStore_ != null && StringUtil.isNotEmpty(sysDefaultStore_.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                                storeid = sysDefaultStore_.getValue();
                            }
                        }
                    }else{
                        storeid=null;
                    }
                }else if(control.getMark().equals("调拨仓库") && StringUtil.isEmpty(storeid)){//次选的默认仓库
                    SysDefault sysDefaultStore_ = CacheUtil.getSysDefault(1, 5L, null);
                    if (sysDefaultStore_ != null && StringUtil.isNotEmpty(sysDefaultStore_.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                        storeid = sysDefaultStore_.getValue();
                    }
                }

                // Store priority is the bill's store, then the value already on the row under this
                // control's name, then the default store id. Names are compared as strings.
                if(billStore!=null && billStore.getValue()!=null){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(billStore.getValue().toString())){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }else if(StringUtil.containColumn(selectGood, control.getName())){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(StringUtil.getData(selectGood,control.getName()))){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }else if(StringUtil.isNotEmpty(storeid)){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(storeid)){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }
            }else{
                // Controls other than the two store marks always take the first entry.
                selectItem_=items.get(0);
                isMatching=true;
            }
            // Whenever nothing matched, the first entry is used. So a store control always gets a
            // value once the list is non-empty.
            if(!isMatching) selectItem_=items.get(0);

            if(setSource){//设置控件显示内容
                setControlValue(control,selectItem,selectItem_,modify);
            }else{//更新选中商品

                if(txtColumn!=null) selectGood.put(txtColumn,selectItem_.getText());//设置属性值
                if(valColumn!=null) selectGood.put(valColumn,selectItem_.getName());

                if(keyValue!=null){
                    // Assumes setPrepare already created the per-key maps for this row.
                    controlContentItem.get(keyValue.toString()).put(control.getName(),selectItem_);//item
                    controlContentMap.get(keyValue.toString()).put(control.getName(),selectItem_.getContent());//Map
                }
            }
        }catch (Exception e){
            // Clearing the status column puts the row back out of the "loading" state that
            // setPrepare marked with 0.
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this,getString(R.string.txt_get)+control.getMark()+getString(R.string.data_failure),e);
        }

    }
    private void getCombo(Control control,BillParameter parameter,OnReadListener readListener,int index,SupListViewItem selectItem, boolean setSource, boolean modify,Control billStore) throws Exception{//商品属性的下拉框
        if(control!=null){
            String webApi=control.getWebApi();
            if(StringUtil.isEmpty(webApi)){
                // The status mark is dropped before throwing, so the row does not stay marked as
                // loading.
                selectItem.getDataSourceMap().remove(statu);
                throw  new Exception(getString(R.string.txt_control) + "【"+control.getLabel()+"】" + getString(R.string.no_set_api));
            }
            //请求数据
            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if(subjects!=null){
                        // The row may have been deselected while the request was in flight. A late
                        // response for a row no longer in SelectItem is dropped, and the chain is
                        // not continued.
                        if(subjects.getCode() == 1 && SelectItem.contains(selectItem)){
                            getComboMap(subjects,selectItem,setSource,modify,control,billStore);
                            if(readListener!=null) readListener.onNext(control,index,null);
                        }else if(SelectItem.contains(selectItem)){
                            selectItem.getDataSourceMap().remove(statu);
                            AppUtil.Toast(NewSelectActivity.this,"",getString(R.string.txt_control)+control.getLabel()+
                                    ResUtil.getString(new String[]{"txt_get", "data_failure"}) + subjects.getMessage());
                        }
                    }
                }

            };
            WebApi httpApi = new WebApi(httpOnNextListener,this);
            httpApi.setContent(parameter);
            httpApi.setUrl(webApi);
            ApiManager.getInstance().sendMsg(control.getItem(), parameter, httpApi);
        }
    }

    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> unity);
    }

    private void setControl(List<Control> controls, int index, SupListViewItem selectItem, boolean setSource, boolean modify, Map unity, OnReadListener readListener){
        try{
            if(controls==null || controls.size()<=0 || !SelectItem.contains(selectItem)) return;
            Map selectGood = selectItem.getDataSourceMap();
            if (controls.size()>index && index>-1) {
                Control control = controls.get(index);
                control.clear();

                String tag = control.getMark();
                if (StringUtil.isEmpty(tag)) {
                    tag = "";
                }
                String txtColumn=control.getColumnText();
                String valColumn=control.getColumnName();
                if(StringUtil.isNotEmpty(txtColumn)) txtColumn= StringUtil.underlineToCamel(txtColumn ,"_");
                if(StringUtil.isNotEmpty(valColumn)) valColumn= StringUtil.underlineToCamel(valColumn ,"_");

                switch (tag){
                    case "单位":
                    case "批号":
                    case "生产日期":
                    case "有效日期":
                    case "原价":
                    case "单价":
                    case "库存":
                    case "虚拟库存":
                    case "可用库存":
                    case "仓库":
                    // These marks are set by the shared configuration, so nothing is done for them
                    // here.
                    case "调拨仓库"://归公共配置
                        break;
                    case "商品"://若控件为商品，选择后的数据及唯一
                        Object text  = StringUtil.getData(selectGood, control.getTextColumn());
                        Object value = StringUtil.getData(selectGood,control.getValueColumn());
                        // The goods control copies the row's own text and value into its columns,
                        // since the chosen row is its only value.
                        if(text!=null && txtColumn!=null) selectGood.put(StringUtil.underlineToCamel(control.getColumnText() ,"_"),  text.toString());
                        if(value!=null && valColumn!=null) selectGood.put(valColumn, value.toString());
                        if(setSource){//设置控件显示内容
                            control.setContent(selectItem.getDataSource());
                        }else{//更新选中行商品源
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(),selectItem.getDataSource());//item
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(),selectItem.getDataSource());//Map
                        }
                        break;
                    case "折扣":
                        setDisc(setSource,control,selectGood,txtColumn,valColumn);
                        break;
                    case "数量":
                        setQty(setSource,control,selectGood,txtColumn,valColumn);
                        break;
                    default:
                        if(control instanceof ControlCom || control instanceof ControlComEdit) {
                            if(unity!=null && unity.containsKey(control.getColumnName().toLowerCase())){
                                ControlUnityItem unityItem=(ControlUnityItem) unity.get(control.getColumnName().toLowerCase());
                                getComboMap(unityItem.getSearchList(),selectItem,setSource,modify,control,billStore);
                                setControl(control.getControls(),index+1,selectItem, setSource,modify,unity,readListener);
                            }else{
                                getCombo(control,getInfo(control) , new OnReadListener(){
                                    @Override
                                    public void onNext(Control control, int index, Boolean isOver) {
                                        setControl(control.getControls(),index,selectItem, setSource,modify,unity,readListener);
                                    }
                                },index+1,selectItem, setSource,modify,billStore);
                            }
                            // Returning here stops the tail recursion below. The next control is
                            // reached only from the request or unity callback, so each combo's
                            // data is in place before the walk moves on.
                            return;
                        }
                        //默认设置
                        setContent(setSource,selectGood,control);
                        break;
                }
            }
            if (controls.size()>index+1 && index+1>-1) {//进入递归调用 获得下一个Control
                setControl(controls,index+1,selectItem, setSource,modify,unity,readListener);
            }else if(controls.size()==index+1 && readListener!=null){
                readListener.onNext(null,-1,null);
            }

        }catch (Exception e){
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetControlFailure),e);
        }
    }
    private void setQty(boolean setSource,Control control,Map selectGood,String txtColumn,String valColumn){  //数量设置
        try{
            // The quantity comes from the row's "BM@Qty", else the control default, else 1.0. A
            // non-numeric default throws and ends in the toast below.
            Double qty=StringUtil.getData(selectGood,"BM@Qty", StringUtil.isNotEmpty(control.getDefValue())? Double.valueOf(control.getDefValue()):1.0);
            if(setSource){
                control.setText(qty.toString());
                control.setValue(qty);
            }else{
                if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,qty.toString());//设置值
                if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,qty);
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetQtyFailure),e);
        }
    }
    private void setDisc(boolean setSource,Control control,Map selectGood,String txtColumn,String valColumn){ //折扣设置
        try{
            // When shown, the bill discount wins, then the default bill discount, then the
            // control's own default. A bill discount with empty text sets nothing and does not
            // fall through.
            if(setSource){//折扣以单据的为准
                if(billDisc !=null){
                    String text=billDisc.getText();
                    Object value=billDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                }else if(billDefDisc !=null){
                    String text=billDefDisc.getText();
                    Object value=billDefDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                }else{
                    String defValue=control.getDefValue();
                    if(defValue!=null){
                        // A default of exactly 1.0 is kept as value 1. Any other default gives
                        // value 100, and the text is "100" either way. Example: "1" gives 1, "0.9"
                        // gives 100.
                        if(Double.valueOf(defValue).doubleValue()==1.0){
                            control.setValue(1);
                            control.setText("100");
                        }else{
                            control.setValue(100);
                            control.setText("100");
                        }
                    }
                }
            }else{//不显示时：折扣以单据为先，其次是默认
                // When not shown, a bill discount with an empty value falls through to the default
                // bill discount, then to the control default.
                if(billDisc !=null && billDisc.getValue()!=null && StringUtil.isNotEmpty(billDisc.getValue().toString())){
                    String text=billDisc.getText();
                    Object value=billDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,text);
                        if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,value);
                    }
                }else if(billDefDisc !=null && billDefDisc.getValue()!=null && StringUtil.isNotEmpty(billDefDisc.getValue().toString())){
                    String text=billDefDisc.getText();
                    Object value=billDefDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,text);
                        if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,value);
                    }
                }else{
                    String defValue=control.getDefValue();
                    if(defValue!=null){
                        if(Double.valueOf(defValue).doubleValue()==1.0){
                            if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,"100");
                            if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,1);
                        }else{
                            if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,"100");
                            if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,100);
                        }
                    }
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDiscFailure), e);
        }
    }
    private void setContent(boolean setSource,Map selectGood,Control control){
        if(selectGood==null) return;
        try{
            if(setSource){
                control.set(selectGood,setSource);
            }else{
                String key=StringUtil.getDataStr(selectGood,keyColumn);
                if(StringUtil.isNotEmpty(key)){
                    // The whole row map is recorded as this control's value.
                    controlContentItem.get(key).put(control.getName(),selectGood);//item
                    controlContentMap.get(key).put(control.getName(),selectGood);//Map
                }
                // Type 1 writes the constant default. Type 2 copies the source column, or the
                // column name, with the default used when that is null. Other types write nothing.
                switch (control.getItem().getTypeId()){
                    case 1://常量
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn() ,"_"), control.getDefObject());//设置值
                        break;
                    case 2://字段
                        Object data;
                        if(StringUtil.isNotEmpty(control.getSourceColumn())){//来源字段
                            data= StringUtil.getData(selectGood,control.getSourceColumn());
                            if(data==null) data=control.getDefObject();
                        }else{
                            data= StringUtil.getData(selectGood,control.getColumnName());
                            if(data==null) data=control.getDefObject();
                        }
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn() ,"_"),data);
                        break;
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetContentFailure),e);
        }
    }
    private boolean setPrepare(SupListViewItem selectItem){
        try{
            if(!NotOverItem.contains(selectItem)) NotOverItem.add(selectItem);

            String key=selectItem.getData(keyColumn).toString();
            // A row already loaded is restored from cache and returns true, so no control data is
            // requested again.
            if(selectItemsCache.containsKey(key)){//若已经加载过
                // A copy is handed to the row so later edits to the row do not change the cached
                // data.
                LinkedTreeMap selectItem_=new LinkedTreeMap();
                selectItem_.putAll(selectItemsCache.get(key));
                selectItem.setDataSource(selectItem_);//刷新源数据

                NotOverItem.remove(selectItem);

                controlContentItem.get(key).clear();
                controlContentMap.get(key).clear();

                Map<String, List> sourceData = controlSourceData.get(key);
                Map<String, Object> ItemContents = contentItemCache.get(key);

                for( Object control:sourceData.entrySet()){
                    String controlName=((Map.Entry<String, List>) control).getKey();
                    Object getItem=ItemContents.get(controlName.toString());
                    for( Object selectItem_source:((Map.Entry<String, List>) control).getValue()){
                        // The first cached entry whose content equals the originally stored
                        // content wins. Controls with no match get no entry in the rebuilt maps.
                        if(selectItem_source instanceof SelectItem && ((SelectItem)selectItem_source).getContent().equals(getItem)){
                            controlContentItem.get(key).put(controlName,(SelectItem)selectItem_source);
                            controlContentMap.get(key).put(controlName,((SelectItem)selectItem_source).getContent());
                            break;
                        }
                    }
                }

                return true;
            }else {
                // First visit: empty per-key maps are created here, and every later step looks
                // them up by this row's key.
                Map<String, List> sourceData=new HashMap();//商品属性存储
                controlSourceData.put(selectItem.getData(keyColumn).toString(),sourceData);

                Map<String,SelectItem> getItem=new HashMap();//选中项目的值
                controlContentItem.put(selectItem.getData(keyColumn).toString(),getItem);

                Map<String,Object> getItemMap=new HashMap();
                controlContentMap.put(selectItem.getData(keyColumn).toString(),getItemMap);

                Map<String,Object> ItemContents=new HashMap();//存储最原始的数据
                contentItemCache.put(selectItem.getData(keyColumn).toString(),ItemContents);

                ((LinkedTreeMap)selectItem.getDataSourceMap()).put(statu,0);//标记状态
            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.SetPrepareFailiure), e);
        }
        // Also reached on exception, so the caller then goes on to load the row as new.
        return false;
    }
    private void setSelectGood(SupListViewItem selectItem, boolean setSource, boolean modify){//设置选中行的商品属性
        try{
            // Cached rows only need the done sign. New rows show the loading bar unless failures
            // are already listed.
            if(setPrepare(selectItem)){
                overSign.setVisibility(View.VISIBLE);
                return;
            }else if(FailureItem.size()==0){
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            if(detailedControls==null || !SelectItem.contains(selectItem)) return;
            // Offline there is no unity lookup. Online the unity map is fetched first and handed
            // on to getStore when the control walk ends.
            if(AppUtil.getAppState()!= AppStates.OnLineing){
                setControl(detailedControls, 0 , selectItem, setSource, modify,null, (control, index, isOver)->getStore(selectItem,null,setSource,modify));
            }else{
                getUnity(selectItem, new GetUnity() {
                    @Override
                    public void getOver(Map<String, ControlUnityItem> unity) {
                        setControl(detailedControls, 0 , selectItem, setSource, modify,null, (control, index, isOver)->getStore(selectItem,unity,setSource,modify));
                    }
                });
            }
        }catch (Exception e){
            // Any failure drops the loading mark and records the row in the failure list.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectGoodFailure), e);
        }
    }

}
