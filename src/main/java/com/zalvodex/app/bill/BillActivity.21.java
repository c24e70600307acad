package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.ListViewControlCom;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.TabItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.LDPIMark;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This screen views and edits one bill. The master record is held in masterControls and billMap,
 * and the detail rows in supListViewAdapter.
 */
public class BillActivity extends AppCompatActivity {

    /**
     * This is sent as the bill id in every search built here, starting from "0".
     */
    private String billId = "0";

    private String billName = "";
    private String keyColumn;
    private String masterAlias = "";
    private String detailedAlias = "";
    private String foreignKeyColumn;

    private boolean isNew;
    private boolean hadNewBill;

    private List<Control> masterControls;
    private List<Control> detailedControls;
    private Map billMap;
    private String selectKeyValue;
    private String selectKeyValueType;

    /**
     * These are unboxed in if tests, so they must be assigned before initEdiMaster or initAfter
     * runs.
     */
    private Boolean isLoadMain;
    private Boolean isLoadDetaile;

    private  AppFun fun;
    private String TAG;
    private TabLayout tabLayout;
    private TextView btn_Save;
    private TextView btnCancel;

    private TextView titleView;
    Boolean isReturn;
    Boolean isFromScan;

    private Control billMaster;
    Control detailedGood;
    Control detailedUnit;
    private DrawerLayout drawerLayout;
    Map selectGood;
    SupListViewAdapter supListViewAdapter;
    private List<SupListViewItem> sourceMasterItems = new ArrayList<>();
    private List<SupListViewItem> sourceGoodItems = new ArrayList<>();
    private List<TabItem> tabItemList;
    private List<View> mViewList;

    /**
     * 初始化主表数据
     */
    private void initEditMaster() {
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setKeyValue(selectKeyValue);
            // The check key column, when set, replaces keyColumn as the master filter column.
            // selectKeyValueType is sent as the value's type.
            parameter.addItem(StringUtil.FilterColumn(masterAlias, StringUtil.isEmpty(fun.getCheckKeyColumn())?keyColumn:fun.getCheckKeyColumn()), "=", selectKeyValue, null, selectKeyValueType);
            getMasterMap(parameter, null);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitEditMasterFailure), e);
        }
    }
    /**
     * 初始化编辑数据
     */
    private void initEdiMaster(Map map){
        try {
            // The controls are changed on the UI thread.
            AppUtil.setUI(this,context -> {
                // isNew is cleared before initAfter runs, so the response of initAfter never
                // starts initDetailedAfter for a bill that is being edited.
                isNew = false;
                drawerLayout.closeDrawers();
                supListViewAdapter.clear();
                billMap=map;
                for (Control control :masterControls){
                    if(!control.isCanChange()){
                        control.setCanEdit(false);
                    }
                    // The bill master control is never editable on an existing bill.
                    if(control==this.billMaster){
                        control.setCanEdit(false);
                    }
                    StringUtil.modifyControlData(billMap,control);
                    // This is applied again after modifyControlData has written the bill's values
                    // into the control.
                    if(control==billMaster && !control.isCanChange()){
                        control.setCanEdit(false);
                    }
                }
                if (isLoadMain) {
                    initAfter();
                }
                String tempKeyColumn=keyColumn;
                String tempDetailedAlias=detailedAlias;
                String tempForeignKeyColumn=foreignKeyColumn;
                SearchBillParameter parameter = new SearchBillParameter();
                parameter.setBillId(billId);
                parameter.setBillName(billName);

                // If the bill's audit-state column equals the audited value, the check key column,
                // detail alias and foreign key column replace the normal ones. Each one falls back
                // to its normal value when empty. For example, with state column "status", audited
                // value "1" and map status "1", the check columns are used.
                if(StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())){
                    parameter.setMap(map);
                    if(StringUtil.getData(map,fun.getAuditorStateColumn(),"").equals(fun.getAuditorValue())){
                        tempKeyColumn=StringUtil.isEmpty(fun.getCheckKeyColumn())?keyColumn:fun.getCheckKeyColumn();
                        tempDetailedAlias=StringUtil.isEmpty(fun.getCheckDetailedAlias())?detailedAlias:fun.getCheckDetailedAlias();
                        tempForeignKeyColumn=StringUtil.isEmpty(fun.getCheckForeignKeyColumn())?foreignKeyColumn:fun.getCheckForeignKeyColumn();
                    }
                }

                // The runtime class name of the key value, such as String or Double, is sent with
                // the value as its filter type. A null key value throws here, and then no detail
                // search is sent.
                Object masterVal=StringUtil.getData(map,tempKeyColumn);
                selectKeyValue=masterVal.toString();
                String type=masterVal.getClass().getSimpleName();
                parameter.setKeyValue(masterVal.toString());
                parameter.addItem(StringUtil.FilterColumn(tempDetailedAlias, tempForeignKeyColumn), "=", masterVal.toString(),null,type);
                parameter.setMap(map);
                selectDetailData(parameter,null);
            });
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitEditDetailedsFailure), e);
        }
    }



    /**
     * 初始化后续事件
     */
    private void initAfter() {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // A null response or a code other than 1 is dropped without any message.
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            try {
                                final LinkedTreeMap map = JsonUtil.toObject(subjects.getContent().toString(), LinkedTreeMap.class);
                                if (map != null) {
                                    billMap = map;
                                    if (isLoadMain) {
                                        AppUtil.setUI(BillActivity.this,(context -> {
                                            for (Control control : masterControls) {
                                                if(!control.isCanChange()){
                                                    control.setCanEdit(false);
                                                }
                                                // Only the columns present in the response overwrite
                                                // controls. Other controls keep their current
                                                // values.
                                                if (StringUtil.containColumn(map,control.getName())){
                                                    StringUtil.modifyControlData(map,control);
                                                }

                                            }
                                        }));

                                    }
                                    // Detail rows are fetched only once per new bill. isNew is
                                    // reset before the request, so a repeated response adds
                                    // nothing.
                                    if (isNew) {
                                        isNew = false;
                                        if (isLoadDetaile) {
                                            initDetailedAfter(map);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.InitAfterFailure), e);
                            }
                        }
                    }
                }
            }, BillActivity.this);
            // getParameter() supplies the content. The response replaces billMap.
            api.setContent(getParameter());
            api.setUrl(getString(R.string.initAfter));
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitAfterFailure), e);
        }
    }
    /**
     * 初始化后续事件
     */
    private void initDetailedAfter(Map map) {
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            // Detail rows are filtered by the foreign key column equal to the master's key value
            // read from map.
            parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", StringUtil.getDataStr(map,keyColumn));
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            try {
                                List<LinkedTreeMap> list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                // An empty or null list adds no rows.
                                if (list != null && list.size() > 0) {
                                    addListView(list);
                                }
                            }  catch (Exception e) {
                                AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.InitDetailedAfterFailure), e);
                            }
                        }
                    }
                }
            }, BillActivity.this);
            api.setContent(parameter);

            api.setUrl(getString(R.string.initAfterDetaile));
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitDetailedAfterFailure), e);
        }
    }
    private boolean searchEdit;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // -1 is RESULT_OK. Any other result code is ignored for every request code.
            if (resultCode == -1) {
                switch (requestCode) {
                    case 1:
                        // Save and cancel are shown only while the app state is OnLineing.
                        if(AppUtil.getAppState()!= AppStates.OnLineing){
                            btn_Save.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                        }else {
                            btn_Save.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.VISIBLE);
                        }
                        LinkedTreeMap selectBill = DeliverData.getSelectBill();
                        isNew = false;

                        drawerLayout.closeDrawers();
                        supListViewAdapter.clear();
                        billMap = selectBill;
                        for (Control control :masterControls){
                            if(!control.isCanChange()){
                                control.setCanEdit(false);
                            }
                            StringUtil.modifyControlData(billMap,control);
                        }
                        // Unlike initEdiMaster, this path always uses keyColumn, detailedAlias and
                        // foreignKeyColumn. The audit state is passed along only as a one-entry
                        // map, and only when the bill holds a non-empty value.
                        Object masterVal=StringUtil.getData(selectBill,keyColumn);
                        String type=masterVal.getClass().getSimpleName();
                        SearchBillParameter parameter = new SearchBillParameter();
                        parameter.setBillId(billId);
                        parameter.setBillName(billName);
                        parameter.setKeyValue(masterVal.toString());
                        parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", masterVal.toString(),null,type);

                        if(StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())){
                            Object status=StringUtil.getData(selectBill,fun.getAuditorStateColumn());
                            if(StringUtil.isNotEmpty(status)){
                                Map temp=new HashMap();
                                temp.put(fun.getAuditorStateColumn(),status);
                                parameter.setMap(temp);
                            }
                        }

                        selectDetailData(parameter,null);
                        break;
                    case 2:
                        for (SupListViewItem item : DeliverData.getSelectDetails()) {
                            addGood(item,false);
                        }
                        // The adapter is refreshed once, after all selected items have been added.
                        supListViewAdapter.notifyDataSetChanged();
                        break;
                        case 6:
                        sourceMasterItems.clear();
                        sourceGoodItems.clear();
                        initSourceView();
                        // The source lists are cleared and the view is rebuilt even when no quote
                        // JSON comes back.
                        String json= data.getStringExtra("qutoeJSON");
                        if(StringUtil.isNotEmpty(json)) {
                            // Tab 2 is added only when its view is not already shown, so repeated
                            // quote results do not duplicate it.
                            if (!mViewList.contains(tabItemList.get(2).getView())) {
                                addTab(2);
                            }
                            List<SupListViewItem> bookingOrderList = JsonUtil.toObject(json, new TypeToken<List<SupListViewItem>>() {
                            });
                            sourceMasterItems=bookingOrderList;
                            for (SupListViewItem item:sourceMasterItems){
                                SearchBillParameter billParameter=new SearchBillParameter();
                                billParameter.setBillId(billId);
                                billParameter.setBillName(billName);
                                // The key is read from the item map under the camel-case form of
                                // keyColumn. Each source master item starts its own detail search
                                // and carries the item with it.
                                billParameter.setKeyValue(String.valueOf(item.getMap().get(StringUtil.underlineToCamel(keyColumn,"_"))));
                                billParameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", String.valueOf(item.getMap().get(StringUtil.underlineToCamel(keyColumn,"_"))));
                                selectDetailData(billParameter,item);
                            }
                        }break;
                    case 12:
                        for (SupListViewItem item : DeliverData.getSelectDetails()) {
                            Map map=item.getMap();
                            ListViewControlCom listViewControlCom=new ListViewControlCom(this);
                            listViewControlCom.setColumn(detailedUnit.getColumn());
                            listViewControlCom.setControlMark("单位");
                            getItemOriginPrice(listViewControlCom,map);
                            addGood(item,false);
                        }
                        break;
                    case 0:
                        if(data!=null){
                            ArrayList<String> additionData=data.getStringArrayListExtra("codedContent");
                            // Only the first scanned code is used. isFromScan and isReturn are set
                            // before addBarcode runs.
                            if(additionData.size()>0){
                                isFromScan=true;
                                isReturn=data.getBooleanExtra("Return",false);
                                BillBarcodeUtil.addBarcode(billName,additionData.get(0),false);
                            }
                            break;
                        }
                        break;
                    case 3:
                        if(masterControls!=null){
                            String listJSON=data.getStringExtra("selectJSON");
                            Integer index=data.getIntExtra("ControlIndex",-1);
                            LinkedTreeMap selectMap=JsonUtil.toObject(listJSON, new TypeToken<LinkedTreeMap>() {});
                            // ControlIndex defaults to -1 when absent, and then no control is set.
                            // Any other index must lie inside the list.
                            if(index>-1){
                                Control control=masterControls.get(index);
                                control.set(selectMap,true);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                        break;
                    case 4:
                        if(detailedControls!=null){
                            String listJSON=data.getStringExtra("selectJSON");
                            Integer index=data.getIntExtra("ControlIndex",-1);
                            LinkedTreeMap selectMap=JsonUtil.toObject(listJSON, new TypeToken<LinkedTreeMap>() {});
                            if(index>-1){
                                Control control=detailedControls.get(index);
                                control.set(selectMap,true);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                        break;
                    case 5:
                        String listJSON=data.getStringExtra("selectJSON");
                        LinkedTreeMap goodMap=JsonUtil.toObject(listJSON,new TypeToken<LinkedTreeMap>() {});
                        AlertDialog dialog=new AlertDialog.Builder(BillActivity.this,R.style.PreViewImageDialog).create();
                        LinearLayout layout=(LinearLayout)getLayoutInflater().inflate(R.layout.progressbar,null);
                        dialog.setView(layout);
                        // The progress dialog cannot be cancelled. It is dismissed by the
                        // background thread after showGoodView.
                        dialog.setCancelable(false);
                        dialog.show();
                        // The selected good is stored before showGoodView and setSelectGood read
                        // it.
                        new Thread(()->{try{selectGood=goodMap;showGoodView();dialog.dismiss();setSelectGood(false,selectGood);}catch (Exception e) {AppUtil.Toast(BillActivity.this, e.toString()); }}).start();
                        break;
                    case 7:
                        List listMap=DeliverData.getSelects();
                        Map contentMap=DeliverData.getControlSelects();
                        List<SupListViewItem> list=new ArrayList<>();

                        AppApi appApi=CacheUtil.getApi(detailedGood.getApiId());
                        // If the good's API is not cached, valueColumn stays null and every row is
                        // looked up with that null column.
                        String valueColumn=null;
                        if(appApi!=null){
                            valueColumn=appApi.getValueColumn();
                        }
                        // Each selected row is paired with the control values stored under that
                        // row's value-column entry.
                        for (LinkedTreeMap map:(List<LinkedTreeMap>)listMap){
                            list.add(getNewBillItem(map,(Map)contentMap.get(StringUtil.getDataStr(map,valueColumn))));
                        }
                        for (SupListViewItem item:list){
                         addGood(item,false);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * 捕获按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // On LDPI screens with tab 1 selected, back returns to tab 0 instead of asking to
                // quit.
                if(AppUtil.isLDPI()  && tabLayout.getSelectedTabPosition()==1){
                    tabLayout.getTabAt(0).select();

                }else {

                    TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString("txt_whether","txt_quit") + "?");
                    tipDialog.SetTipConfirmListener(confirm -> {
                        if (confirm) {
                            finish();
                        }
                    });
                    tipDialog.show();
                }
                // Back is always consumed here. Only an exception falls through to
                // super.onKeyDown.
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭Activity
     */
    @Override
    public void finish() {
        try {
            // 注销网络监听
            NetWorkMonitorManager.getInstance().unregister(BillActivity.this);
            ControlUtil.setOnViewItemListenerControl(null);

            saveDragListSetting();
            // The caller gets RESULT_OK only when hadNewBill is set. Otherwise the result is left
            // unchanged.
            if (hadNewBill) {
                setResult(RESULT_OK);
            }
        }catch (Exception e) {
            AppUtil.Toast(this, getTAG()+getString(R.string.FinishFailure), e);
        }
        // super.finish runs even when the cleanup above throws.
        super.finish();
    }

    public void setTitle(boolean isOffLine){
        StringBuffer titlesb=new StringBuffer();
        String title=billName;
        // On LDPI screens a fixed name per mark replaces billName. Marks not listed keep billName.
        if(AppUtil.isLDPI()){
            LDPIMark mark=LDPIMark.getMarkByValue(fun.getMarkLDPI());
            switch (mark){
                case RKD:
                    title="入库单";
                    break;
                case XSD:
                    title="销售单";
                    break;
                case THD:
                    title="退货单";
                    break;
                case PDD:
                    title="盘点单";
                    break;
                case SPXX:
                    title="商品信息";
                    break;
            }
        }
        if(searchEdit){

            titlesb.append(title+ResUtil.getString("txt_edit"));
        }else{
            titlesb.append(title);
        }
        if(isOffLine) {
            // The offline tag is HTML, so only this branch goes through Html.fromHtml.
            StringBuffer sb = titlesb.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(sb.toString()));
        }else{
            titleView.setText(titlesb.toString());
        }
    }

    public String getTAG(){
        // The tag is loaded from resources on first use and again whenever it is empty.
        if(StringUtil.isEmpty(TAG)){
            TAG=getString(R.string.BillActivity);
        }
        return TAG;
    }



    private void setSearchResoultAdapter(){

    }

}
