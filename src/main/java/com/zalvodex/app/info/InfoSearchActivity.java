/*
 * Shows a paged, filterable list of records for one configured info function and opens a record's
 * detail screen when a row is tapped. onCreate reads the function's metadata and endpoint from
 * CacheUtil, creates the results list, then builds one filter control per selected InfoControl.
 * The select button and the return from the detail screen both reset paging, empty the list and
 * show the footer. The list's scroll listener then calls selectData with the filled-in filter
 * values. Each response adds rows and updates CurrentPageNum and searchResult, which the listener
 * reads to decide whether to fetch the next page or show a final footer message.
 */
package com.zalvodex.app.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InfoSearchActivity extends AppCompatActivity {
    //region 属性
    private String TAG;
    private String funId = "";//功能主键ID
    private String funName = "";//功能名称
    private String webApi = "";//接口
    private String keyColumn = "";//主键字段
    private String columns = "";//输出字段
    private String alias = "";//主表别名
    //endregion

    private int CurrentPageNum = 1;
    /**
     * Page size sent with each request. A response with fewer rows than this marks the last page:
     * with 100, a reply of 100 rows moves to page 2, while 37 rows ends paging.
     */
    private int PageCount = 100;
    /**
     * Written by the selectData callbacks and reset to 0 by resetSearchData; the scroll listener
     * reads it to choose what the footer shows and whether to request more.
     */
    private Integer searchResult = 0;//数据查询结果标记（-1：失败，0：查询到，1：无更多数据，2：无数据）



    /**
     * BindApiMarkControl sets each of these fields when a control's mark equals the matching
     * label; a field stays null when no control carries that label.
     */
    private Control apiCode;//编码
    private Control apiName;//名称
    private Control apiGroup;//分类
    private Control apiBarcode;//条码
    private Control apiUnit;//基础单位
    private Control apiHelpCode;//助词码
    private Control apiRegion;//地区
    private Control apiShop;//机构
    private Control apiDept;//部门
    private Control apiStore;//仓库
    private Control apiShipper;//供应商
    private Control apiEmp;//业务员
    private Control apiCreate;//创建人
    private Control apiRemark;//备注

    /**
     * One BillItem per InfoControl whose getSelect() is true, kept in cache order; initControl
     * builds one control from each.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * Created filter controls. onActivityResult uses the ControlIndex extra as a position in this
     * list, so the list order decides which control receives a picked or scanned value.
     */
    private List<Control> apiControls = new ArrayList<>();

    /**
     * Holds the results list, which initGoodView adds here.
     */
    private LinearLayout contentView;
    /**
     * Holds the filter controls; it is collapsed once a page of results arrives.
     */
    private LinearLayout optionView;
    /**
     * Holds the select and cancel buttons; it is shown and hidden together with optionView.
     */
    private RelativeLayout btnContent;

    /**
     * Shown after results arrive; tapping it reopens the filter panel and buttons.
     */
    private TextView setSelect;
    /**
     * Rebuilt on every getSearchBillParameter call, so each page request carries the current
     * filter values.
     */
    private SearchBillParameter billParameter;

    /**
     * Created once in initGoodView; its footer shows loading, end-of-data and failure text.
     */
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initView finds contentView and optionView, initGoodView then adds the
        // list to contentView, and initControl fills optionView.
        try {
            //返回Activity布局
            setContentView(R.layout.activity_infomanager);
            //取得传入参数
            funId = getIntent().getStringExtra("InfoId");
            // If no AppFun is cached for the id, the name, alias, key and column fields all stay
            // empty strings.
            AppFun appFun = CacheUtil.getAppFun(funId);
            if (appFun!=null) {
                funName = appFun.getName();
                alias = appFun.getMasterAlias();
                keyColumn = appFun.getKeyColumn();
                columns = appFun.getMasterColumns();
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
            }
            // Falls back to the default search endpoint from resources when the function has no
            // configured select API.
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.searchInfo);
            }

            initView();
            initGoodView();
            initControl();

        } catch (Exception ex) {
            // Any failure during setup only shows a toast; the activity stays open with whatever
            // was built.
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            try {
                // A value picked on a selection screen arrives as a JSON object string and is
                // parsed into a map before it is applied to the control that asked for it.
                if (requestCode == 3) {//选择值
                    if (apiControls != null) {
                        String result = data.getStringExtra("selectJSON");//选择值内容
                        Integer ctlIdx = data.getIntExtra("ControlIndex", -1);//控件索引
                        LinkedTreeMap<String, Object> selectJSON = JsonUtil.toObject(result, new TypeToken<LinkedTreeMap<String, Object>>() {
                        });
                        // -1 is the default when the extra is missing, in which case no control is
                        // updated.
                        if (ctlIdx > -1) {
                            Control control = apiControls.get(ctlIdx);//定位控件
                            control.set(selectJSON,true);
                            // Select controls also get selectData with the same map, on top of the
                            // generic set call.
                            if(control instanceof ControlSelect){
                                ((ControlSelect) control).selectData(selectJSON);
                            }
                            ControlUtil.goNextFocus(this, apiControls, control);
                        }
                    }
                } else if (requestCode == 11) {//扫码结果
                    // Scan result: the first decoded string becomes both the value and the
                    // displayed text, and focus moves to the next control.
                    if (data != null) {
                        //取得解析结果
                        ArrayList<String> scanResult = data.getStringArrayListExtra("codedContent");
                        //取得传入参数
                        Integer ctlIdx = data.getIntExtra("ControlIndex", -1);
                        if (ctlIdx > -1 && scanResult != null && scanResult.size() > 0) {
                            Control control = apiControls.get(ctlIdx);
                            control.setValue(scanResult.get(0));
                            control.setText(scanResult.get(0));
                            ControlUtil.goNextFocus(this, apiControls, control);
                        }
                    }
                }else if(requestCode == ActivityFunCode.Info_Detail.getCode()){
                    resetSearchData();
                    supListViewAdapter.clear();
                    AppUtil.setUI(this, context -> {
                        supListViewAdapter.notifyDataSetChanged();
                        supListView.getFooter().setVisibility(View.VISIBLE);
                    });
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }

    //region 初始变量
    private void initView(){
        try {
            optionView = (LinearLayout) findViewById(R.id.infomanager_condition);//条件
            btnContent = (RelativeLayout) findViewById(R.id.infomanager_btncontent);//选择按钮
            contentView = (LinearLayout) findViewById(R.id.infomanager_content);//内容

            //标题
            ImageView titleReturn = (ImageView) findViewById(R.id.title_btnBack);
            TextView titleContent = (TextView) findViewById(R.id.title_Content);
            ImageView titleMenu = (ImageView) findViewById(R.id.title_btnSet);
            setSelect =(TextView)findViewById(R.id.infomanager_setselect);
            //按钮
            Button btnCancer = (Button) findViewById(R.id.infomanager_btnCancel);//取消选择
            Button btnSelect = (Button) findViewById(R.id.infomanager_btnSelect);//选择

            // The back arrow closes the screen.
            titleReturn.setOnClickListener(v -> {
                finish();
            });

            titleContent.setText(funName.trim());

            // The menu button is hidden and its click does nothing.
            titleMenu.setVisibility(View.INVISIBLE);
            titleMenu.setOnClickListener(v -> {

            });

            // Reopens the filter panel and buttons that selectData hides after results arrive.
            setSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionView.setVisibility(View.VISIBLE);
                    btnContent.setVisibility(View.VISIBLE);
                    setSelect.setVisibility(View.GONE);
                }
            });

            // Cancel closes the screen without selecting.
            btnCancer.setOnClickListener(v -> finish());

            btnSelect.setOnClickListener(v -> {
                try {
                    View view = getCurrentFocus();
                    // Clears focus only when the focused view is an EditText backed by a Control,
                    // before the search restarts.
                    if (view instanceof EditText && view.getTag() instanceof Control) {
                        view.clearFocus();
                    }
                    // Only resets paging and empties the list; the request itself is sent from the
                    // scroll listener once the visible footer reaches the bottom.
                    resetSearchData();//重置查询
                    supListViewAdapter.clear();
                    AppUtil.setUI(this, context -> {
                        supListViewAdapter.notifyDataSetChanged();
                        supListView.getFooter().setVisibility(View.VISIBLE);
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        // The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which hides the
                        // keyboard unless the user forced it open.
                        imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 2);
                    }

                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    private void initControl(){
        try{
            // Clears the old views and control list so a rebuild starts empty.
            optionView.removeAllViews();
            apiControls.clear();
            List<InfoControl> controls =  CacheUtil.getInfoControl(funId);
            if(controls!=null){
                for(InfoControl control:controls){
                    // Only controls flagged for selection become filters.
                    if(control.getSelect()){
                        BillItem<InfoControl> billItem = BillItem.createBill(control);
                        apiConfig.add(billItem);
                    }
                }
            }

            for(BillItem billItem:apiConfig){
                // Items with no control type are skipped entirely.
                if(StringUtil.isEmpty(billItem.getControlType()))continue;

                // An unrecognised type keeps this plain Control, which gets no view, yet it still
                // goes through setControls and BindApiMarkControl below.
                Control control = new Control(this,billItem,true);
                switch (billItem.getControlType()) {
                    case "ControlText": {
                        control = new ControlText(this,billItem,true);
                        (control).createItemView(optionView);
                        break;
                    }
                    case "ControlDate": {
                        control = new ControlDate(this,billItem,true);
                        (control).createItemView(optionView);
                        break;
                    }
                    // Combo-style controls get infoDataListener so they can ask getInfo for the
                    // function and control identity.
                    case "ControlCom": {
                        control = new ControlCom(this,billItem,true);
                        ((ControlCom) control).createItemView(optionView,infoDataListener);
                        break;
                    }
                    // Select controls also receive the function id and name, in addition to the
                    // listener.
                    case "ControlSelect": {
                        control = new ControlSelect(this,billItem,true);
                        ((ControlSelect) control).createItemView(optionView,funId,funName,infoDataListener);
                        break;
                    }
                    case "ControlEdit": {
                        control = new ControlEdit(this,billItem,true);
                        (control).createItemView(optionView);
                        break;
                    }
                    case "ControlPrice": {
                        control = new ControlPrice(this,billItem,true);
                        (control).createItemView(optionView);
                        break;
                    }
                    case "ControlComEdit": {
                        control = new ControlComEdit(this,billItem,true);
                        ((ControlComEdit) control).createItemView(optionView,infoDataListener);
                        break;
                    }
                    case "ControlComPrice": {
                        control = new ControlComPrice(this,billItem,true);
                        ((ControlComPrice) control).createItemView(optionView,infoDataListener);
                        break;
                    }
                    // Barcode controls receive the function id and name but no info listener.
                    case "ControlBarcodeEdit": {
                        control = new ControlBarcodeEdit(this,billItem,true);
                        ((ControlBarcodeEdit) control).createItemView(optionView,funId,funName);
                        break;
                    }
                    default:
                        break;
                }
                // Every control shares the same apiControls list, which ControlUtil.goNextFocus
                // later walks.
                control.setControls(apiControls);
                BindApiMarkControl(control);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.InitControlFailure),ex);
        }
    }

    private void initGoodView() {
        try {
            // The null check makes the list, adapter and scroll listener be created only once.
            if (supListView == null) {
                //动态创建SupListView
                supListView = new SupListView(this);
                //再往SupListView加入页脚（加载更多数据）
                View footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
                // loading_content is the part of the footer whose visibility the screen toggles;
                // text_view and loading_view inside the footer carry the status.
                View loading_content = footer.findViewById(R.id.loading_content);
                supListView.addFooterView(footer);
                supListView.setFooter(loading_content);
                // The footer stays hidden until a search is started.
                supListView.getFooter().setVisibility(View.GONE);
                contentView.addView(supListView);
                supListViewAdapter = new SupListViewAdapter(this, supListView);//初始化
                // The master columns from AppFun decide which fields the adapter shows.
                supListViewAdapter.setColumns(columns);
                // 子项单击事件
                SupListenerBuilder listenerBuilder = new SupListenerBuilder();
                listenerBuilder.setOnIListViewItemClickListener(onIListViewItemClickListener);
                supListViewAdapter.setListener(listenerBuilder);
                // All paging is driven from this listener: reaching the last row, footer included,
                // triggers the next request or shows a final message.
                supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        TextView textView = supListView.getFooterView().findViewById(R.id.text_view);
                        View loadingView = supListView.getFooterView().findViewById(R.id.loading_view);
                        //判断是否滚到最后一行
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            //当前判断用于区分第一次加载数据
                            switch (searchResult) {
                                case -1://上次查询失败
                                    // Updates only when the footer differs, so repeated scroll
                                    // events leave it unchanged.
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.search_failure))){
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.search_failure));
                                    }
                                    break;
                                case 0://查询到表
                                    // More rows are fetched only when the footer text is empty.
                                    // Setting it to the loading text right away blocks duplicate
                                    // requests while one is in flight, and a full-page response
                                    // clears it again.
                                    if (supListViewAdapter.getCount() > 1) {
                                        if (textView.getText().equals("")) {
                                            loadingView.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading_next_page));
                                            selectData(getSearchBillParameter());
                                        }
                                    } else if (supListViewAdapter.getCount() == 0) {
                                        if (!textView.getText().equals(getString(R.string.loading))) {
                                            loadingView.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading));
                                            selectData(getSearchBillParameter());
                                        }
                                    }
                                    break;
                                case 1://上次查询已到表尾
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.is_last_page))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.is_last_page));
                                    }
                                    break;
                                case 2://无数据
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.find_nothing))){
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.find_nothing));
                                    }
                                    break;
                            }
                        } else {
                            // Clearing the connection-failure text once the user scrolls away lets
                            // a later return to the bottom retry the request, because searchResult
                            // is still 0 after a transport error.
                            if (textView.getText().equals(getString(R.string.connect_failure))){
                                textView.setText("");
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), ex);
        }
    }

    /**
     * 重置查询数据
     */
    private void resetSearchData() {
        // The adapter is left untouched; callers clear it themselves.
        CurrentPageNum = 1;//当前页
        searchResult = 0;
    }

    /**
     * 取得查询条件
     */
    private SearchBillParameter getSearchBillParameter() {
        try {
            billParameter = new SearchBillParameter();
            billParameter.setBillId(funId);
            billParameter.setBillName(funName);
            billParameter.setCurrentPage(CurrentPageNum);
            billParameter.setPageCount(PageCount);
            // Only controls with a non-null, non-empty value become conditions.
            for (Control control : apiControls) {
                //加入传输参数
                if (control.getValue() != null && StringUtil.isNotEmpty(control.getValue().toString())) {
                    // ControlCom values match exactly and every other type matches with like. A
                    // ControlCom holding "A1" adds (id, alias-qualified column, "=", "A1").
                    if(control.getControlType().equals("ControlCom")) {
                        billParameter.addItem(control.getControlId(), StringUtil.FilterColumn(alias, control.getColumn()), "=", control.getValue().toString());
                    }else {
                        billParameter.addItem(control.getControlId(), StringUtil.FilterColumn(alias, control.getColumn()), "like", control.getValue().toString());

                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return billParameter;
    }

    /**
     * 绑定已定义控件
     *
     * @param control 控件
     */
    private void BindApiMarkControl(Control control) {
        try {
            // A null or empty mark is replaced by "" because a switch on a null String throws.
            // When several controls share a label, the last one wins.
            String title = control.getMark();
            if (StringUtil.isEmpty(title)) title = "";
            switch (title) {
                case "编码":
                    apiCode = control;
                    break;
                case "名称":
                    apiName = control;
                    break;
                case "分类":
                    apiGroup = control;
                    break;
                case "条码":
                    apiBarcode = control;
                    break;
                case "基础单位":
                    apiUnit = control;
                    break;
                case "助词码":
                    apiHelpCode = control;
                    break;
                case "机构":
                    apiShop = control;
                    break;
                case "仓库":
                    apiStore = control;
                    break;
                case "供应商":
                    apiShipper = control;
                    break;
                case "部门":
                    apiDept = control;
                    break;
                case "业务员":
                    apiEmp = control;
                    break;
                case "地区":
                    apiRegion = control;
                    break;
                case "备注":
                    apiRemark = control;
                    break;
                case "创建人":
                    apiCreate = control;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindApiMarkControlFailure), ex);
        }
    }

    /**
     * Given to combo and select controls so they can ask this screen which function and control
     * they belong to.
     */
    OnInfoDataListener infoDataListener = new OnInfoDataListener() {
        @Override
        public BillParameter onGetInfoData(Context context, Control control) {
            return getInfo(control);
        }
    };

    /**
     * 取得查询系统信息
     *
     * @param control 传入控件
     */
    private BillParameter getInfo(Control control) {
        // Always returns a parameter. With a null control it carries only the function id and
        // name.
        BillParameter billParameter = new BillParameter();
        try {
            billParameter.setInfoId(funId);
            billParameter.setInfoName(funName);
            if (control != null) {
                billParameter.setControlId(control.getControlId());
                billParameter.setControlMark(control.getMark());
                billParameter.setControlType(control.getControlType());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return billParameter;
    }


    /**
     * Row tap: reads the row's key from keyColumn, stores the whole row in the static
     * DeliverData.SelectInfo for the detail screen, and starts it with the Info_Detail code so
     * that onActivityResult restarts the search on return.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem supListViewItem) {
            try {
                String KeyValue = supListViewItem.getString(keyColumn);//ID
                Bundle extras = new Bundle();
                extras.putString("InfoId", funId);
                extras.putString("InfoName", funName);
                extras.putString("KeyValue", KeyValue);
                extras.putString("keyColumn", keyColumn);
                extras.putString("Alias", alias);
                DeliverData.SelectInfo = (LinkedTreeMap<String, Object>) supListViewItem.getDataSource();
                Intent selectIntent = new Intent(getBaseContext(), InfoDetailedActivity.class);
                selectIntent.putExtras(extras);
                startActivityForResult(selectIntent, ActivityFunCode.Info_Detail.getCode());
            } catch (Exception ex) {
                AppUtil.Toast(InfoSearchActivity.this, TAG + " OnIListViewItemClickListener Failure:", ex);
            }
        }
    };

    private void addListView(List<LinkedTreeMap> datasource){
        try {
            // One list item per row map, followed by a single adapter refresh on the UI thread.
            for (LinkedTreeMap data : datasource) {
                SupListViewItem oneSupListViewItem = new SupListViewItem();
                oneSupListViewItem.setDataSource(data);
                supListViewAdapter.addItem(oneSupListViewItem);
            }
            AppUtil.setUI(this, context -> supListViewAdapter.notifyDataSetChanged());
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.AddListViewFailure),ex);
        }
    }


    /**
     * 查询数据并绑定到列表
     */
    private void selectData(SearchBillParameter billParameter) {
        try {
            // The footer views are captured here so the response callback can update them.
            TextView textView = supListView.getFooterView().findViewById(R.id.text_view);
            View loadingView = supListView.getFooterView().findViewById(R.id.loading_view);

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {
                    try {
                        // A missing response marks the search as failed, so the scroll listener
                        // shows the failure text.
                        if (resultEntity == null) {
                            searchResult = -1;//查询失败
                            AppUtil.setUI(InfoSearchActivity.this, context -> supListViewAdapter.notifyDataSetChanged());
                            throw new ApiException(resultEntity.getMessage());
                        } else {
                            // Code 1 means success; the content is parsed as a JSON array of row
                            // maps.
                            if (resultEntity.getCode() == 1) {
                                List<LinkedTreeMap> container;
                                //解析消息内容
                                container = JsonUtil.toObject(resultEntity.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });//json转数组
                                // List changes and searchResult updates run together on the UI
                                // thread, where the scroll listener also reads them.
                                AppUtil.setUI(InfoSearchActivity.this, context -> {
                                    if (container != null && container.size() > 0) {
                                        addListView(container);
                                        //是否已到表尾
                                        if (container.size() < PageCount) {
                                            searchResult = 1;//无更多数据
                                            //显示到表尾提示
                                            textView.setText(getString(R.string.is_last_page));
                                            loadingView.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;//数据查询成功
                                            CurrentPageNum++;//自增翻页
                                            textView.setText("");
                                            loadingView.setVisibility(View.GONE);
                                        }

                                        // Once rows arrive, the filter panel collapses and
                                        // setSelect offers a way to reopen it.
                                        setSelect.setVisibility(View.VISIBLE);
                                        optionView.setVisibility(View.GONE);
                                        btnContent.setVisibility(View.GONE);
                                    } else {
                                        // No rows on page 1 means nothing matched (2, with a
                                        // toast). No rows on a later page means the previous page
                                        // was exactly full, so this is the end (1).
                                        if (CurrentPageNum == 1) {
                                            searchResult = 2;//数据查询成功，但没有数据
                                            supListViewAdapter.notifyDataSetChanged();
                                            AppUtil.Toast(InfoSearchActivity.this, "", ResUtil.getString(new String[]{"txt_no","txt_find","txt_related","txt_data"})+"！");
                                        } else {
                                            searchResult = 1;//无更多数据
                                            supListViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                searchResult = -1;//查询失败
                                AppUtil.setUI(InfoSearchActivity.this, context -> supListViewAdapter.notifyDataSetChanged());
                                AppUtil.Toast(InfoSearchActivity.this, "", resultEntity.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(InfoSearchActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    TextView textView = supListView.getFooterView().findViewById(R.id.text_view);
                    textView.setText(getString(R.string.connect_failure));
                }
            }, this);
            // The local WebApi object hides the String field of the same name, so the endpoint is
            // read through this.webApi.
            webApi.setContent(billParameter);
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }
    //endregion

    /**
     * TAG  当前页面名称
     */
    public String getTAG() {
        // Loaded from resources on first use and reused after that.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.InfoManagerActivity);
        }
        return TAG;
    }
}
