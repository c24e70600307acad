/*
 * Lists the records of one master-data table configured in the app cache, with search conditions
 * and a page-by-page list that loads as the user scrolls. onCreate reads the "InfoId" extra, takes
 * the table name, alias, key column, display columns and query URL from CacheUtil, then builds the
 * title bar, the list and the condition controls, in that order. The scroll listener on the list
 * starts each request, and the footer shows the result state: selectData's callback updates
 * CurrentPageNum and searchResult, and the listener reads them to decide whether to fetch the next
 * page. Tapping a row opens InfoDetailedActivity; when that screen returns OK, the list is
 * reloaded from page 1.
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
import com.zalvodex.app.core.form.AppInfo;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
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

/***
 * 资料管理控制器
 */
public class InfoManagerActivity extends AppCompatActivity {
    /**
     * Filled on first use by getTAG from a string resource and used as the prefix of the error
     * toasts.
     */
    private String TAG; //标签

    /**
     * After a search returns rows, optionView and btnContent are hidden and setSelect is shown;
     * tapping setSelect reverses this so the conditions can be edited again.
     */
    private LinearLayout optionView;   //查询条件控件区域
    private RelativeLayout btnContent;  //查询按钮区域
    private LinearLayout contentView;  //查询列表控件区域
    private TextView setSelect;    //返回条件按钮

    /**
     * funId is the incoming "InfoId" extra, used to look up AppInfo and passed on unchanged to the
     * detail screen. infoId is that AppInfo's own id and is used for control config and request
     * parameters.
     */
    private String funId = "";           //应用主键
    private String infoId = "";          //资料主键
    private String infoName = "";        //表名
    /**
     * Holds the query URL; an empty value after loading falls back to the searchInfo string
     * resource. selectData declares a local of the same name, so there the URL is read as
     * this.webApi.
     */
    private String webApi = "";          //API
    private String keyColumn = "";       //关键字段
    /**
     * columns is handed to the list adapter. keyColumn names the field whose row value is sent to
     * the detail screen as "KeyValue".
     */
    private String columns = "";         //显示列表字段
    /**
     * When alias is not empty, it prefixes condition column names as "alias.column" in
     * getSearchBillParameter.
     */
    private String alias = "";           //表别名

    /**
     * Advanced only when a full page of PageCount rows arrives, and set back to 1 by
     * resetSearchData.
     */
    private int CurrentPageNum = 1;       //当前页码
    private int PageCount = 100;           //页显示数量
    /**
     * Written by the response handling in selectData and read by the scroll listener, which uses
     * it to pick the footer text and to decide whether another request may be sent.
     */
    private Integer searchResult = 0;            //搜索结果 -1 失败 0 重置 1 完成 2 无数据
    private SupListView supListView; //定义下拉刷新控件
    private SupListViewAdapter supListViewAdapter; //列表适配器

    /**
     * Rebuilt on every getSearchBillParameter call; only the most recent request's parameters are
     * kept.
     */
    private SearchBillParameter billParameter;   //查询条件基础类

    /**
     * Gets one BillItem for each selected InfoControl; initControl turns each entry into a
     * condition control.
     */
    private List<BillItem> apiConfig = new ArrayList<BillItem>();  //接口配置
    /**
     * Shared with every condition control. onActivityResult indexes it by the returned
     * "ControlIndex", and getSearchBillParameter walks it to collect condition values.
     */
    private List<Control> apiControls = new ArrayList<Control>();  //接口控件

    /**
     * These mark fields are assigned by BindApiMarkControl from each control's mark text; a later
     * control with the same mark replaces an earlier one.
     */
    private Control apiCode;     //编码控件    
    private Control apiName;     //名称控件    
    private Control apiGroup;    //分组控件    
    private Control apiBarcode;  //条码控件    
    private Control apiUnit;     //单位控件    
    private Control apiHelpCode; //助记码控件    
    private Control apiShop;     //机构控件    
    private Control apiStore;    //仓库控件    
    private Control apiShipper;  //供应商控件    
    private Control apiDept;     //部门控件    
    private Control apiEmp;      //业务员控件    
    private Control apiRegion;   //地区控件    
    private Control apiRemark;   //备注控件    
    private Control apiCreate;   //创建人控件

    //region[系统初始化方法]
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters here: initView finds the layout containers, initGoodView adds the list to
        // contentView and needs columns, and initControl fills optionView. So AppInfo must be
        // loaded before any of them.
        try {

            //初始化窗口
            setContentView(R.layout.activity_infomanager);

            //取得传入参数
            funId = getIntent().getStringExtra("InfoId");

            //取得应用信息
            AppInfo appInfo = CacheUtil.getAppInfo(funId);

            //配置应用
            if (appInfo != null) {
                // If no AppInfo is cached for funId, every field keeps its "" default, leaving an
                // empty title and no condition controls.
                infoId = appInfo.getId().toString();
                infoName = appInfo.getName();
                alias = appInfo.getAlias();
                keyColumn = appInfo.getKeyColumn();
                columns = appInfo.getColumns();
                webApi = CacheUtil.getWebApi(appInfo.getSelectApiId());
            }
            // The fallback also covers the case where AppInfo exists but its select API id has no
            // cached URL.
            if (StringUtil.isEmpty(webApi))
                webApi = getString(R.string.searchInfo);

            //初始化控件
            initView();
            //初始化商品明细视图
            initGoodView();
            //初始化查询条件控件
            initControl();
        }
        catch (Exception e)
        {
            // Any exception above skips the remaining init steps and only shows a toast.
            AppUtil.Toast(this,getTAG() + getString(R.string.OnCreateFailure),e);
        }
    }
    //endregion

    //region[加载返回初始化方法]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled child screen leaves the conditions and the list
        // as they were.
        if (resultCode == RESULT_OK) {
            try {
                // Request 3 returns a chosen record as JSON. It is parsed into a LinkedTreeMap and
                // applied to the control at ControlIndex; an index of -1 means there is no target
                // and the result is ignored.
                if (requestCode == 3) {//选择数据控件
                    if (apiControls != null) {
                        String json = data.getStringExtra("selectJSON");
                        Integer index = data.getIntExtra("ControlIndex", -1);
                        LinkedTreeMap selectInfo = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {});

                        if (index > -1) {
                            Control control = apiControls.get(index);
                            // The map goes through set with true. A ControlSelect additionally
                            // receives it through selectData, and then focus moves to the control
                            // after this one in apiControls.
                            control.set(selectInfo, true);
                            if (control instanceof ControlSelect) {
                                ControlSelect select = (ControlSelect) control;
                                select.selectData(selectInfo);
                            }
                            ControlUtil.goNextFocus(this, apiControls, control);
                        }
                    }
                } else if (requestCode == 11) {
                    // Request 11 is a scan result. Only the first string in "codedContent" is
                    // used, and it is written as both value and text because
                    // getSearchBillParameter reads getValue. An empty list or index -1 changes
                    // nothing.
                    if (data != null) {
                        ArrayList<String> scanResult = data.getStringArrayListExtra("codedContent");
                        Integer index = data.getIntExtra("ControlIndex", -1);

                        if (index > -1) {
                            if (scanResult != null && scanResult.size() > 0) {
                                Control controlBarcode = apiControls.get(index);
                                controlBarcode.setValue(scanResult.get(0));
                                controlBarcode.setText(scanResult.get(0));

                                ControlUtil.goNextFocus(this, apiControls, controlBarcode);
                            }
                        }
                    }
                } else if (requestCode == ActivityFunCode.Info_Detail.getCode()) {//资料详情
                    // Back from the detail screen, the page and status are reset and the adapter
                    // is emptied. The scroll listener then sees an empty list at its end and
                    // requests page 1 again.
                    resetSearchData();
                    supListViewAdapter.clear();
                    AppUtil.setUI(this, (context) ->
                    {
                        supListViewAdapter.notifyDataSetChanged();
                        TextView footText = supListView.getFooterView().findViewById(R.id.text_view);
                        // The footer text must not be connect_failure here, because the scroll
                        // listener will not start loading an empty list while that text is shown.
                        if (footText.getText().equals(getString(R.string.connect_failure)))
                            footText.setText("");
                        // initGoodView hides the footer until the first search, so it is made
                        // visible here to show the loading state.
                        supListView.getFooter().setVisibility(View.VISIBLE);
                    });
                }
            }
            catch (Exception e)
            {
                AppUtil.Toast(this,getTAG() + getString(R.string.OnActivityResultFailure),e);
            }
        }
    }
    //endregion

    //region[初始化控件]
    private void initView()
    {
        try {
            optionView = findViewById(R.id.infomanager_condition);
            btnContent = findViewById(R.id.infomanager_btncontent);
            contentView = findViewById(R.id.infomanager_content);

            ImageView btnBack = findViewById(R.id.title_btnBack);
            TextView txt_title = findViewById(R.id.title_Content);
            ImageView btnSet = findViewById(R.id.title_btnSet);
            setSelect = findViewById(R.id.infomanager_setselect);

            Button btnCancel = findViewById(R.id.infomanager_btnCancel);
            Button btnSelect = findViewById(R.id.infomanager_btnSelect);

            btnBack.setOnClickListener((view) ->
            {
                finish();
            });

            txt_title.setText(infoName.trim());
            // The settings button is hidden and given an empty click handler.
            btnSet.setVisibility(View.INVISIBLE);
            btnSet.setOnClickListener((view) ->
            {

            });
            setSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionView.setVisibility(View.VISIBLE);
                    btnContent.setVisibility(View.VISIBLE);
                    setSelect.setVisibility(View.GONE);
                }
            });
            btnCancel.setOnClickListener((view) ->
            {
                finish();
            });
            btnSelect.setOnClickListener((view) ->
            {
                try {
                    // If the focused view is an EditText tagged with a Control, its focus is
                    // cleared before the search is reset.
                    View focusView = getCurrentFocus();
                    if (focusView instanceof EditText) {
                        if (focusView.getTag() instanceof Control)
                            focusView.clearFocus();
                    }

                    // This button does not call selectData itself. Resetting the state and
                    // emptying the adapter leaves the scroll listener to request page 1 with the
                    // current condition values.
                    resetSearchData();
                    supListViewAdapter.clear();
                    AppUtil.setUI(this, (context) ->
                    {
                        supListViewAdapter.notifyDataSetChanged();
                        TextView footText = supListView.getFooterView().findViewById(R.id.text_view);
                        if (footText.getText().equals(getString(R.string.connect_failure)))
                            footText.setText("");
                        supListView.getFooter().setVisibility(View.VISIBLE);
                    });

                    // The soft keyboard is hidden only when the input method reports itself
                    // active.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                catch (Exception e)
                {
                    AppUtil.Toast(this,getTAG() + getString(R.string.InitViewFailure),e);
                }
            });
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.InitViewFailure),e);
        }
    }       //初始化控件属性
    //endregion

    //region[处理控件]
    private void initControl() {
        try {
            // The old condition views and the shared control list are cleared so that the controls
            // below are built fresh.
            optionView.removeAllViews();
            apiControls.clear();
            List<InfoControl> controls = CacheUtil.getInfoControl(infoId);

            if (controls != null) {
                for (InfoControl control : controls) {
                    // Only InfoControl entries whose getSelect is true become search conditions.
                    if (control.getSelect()) {
                        BillItem<InfoControl> bill = BillItem.createBill(control);
                        apiConfig.add(bill);
                    }
                }
            }

            Control item;

            for (BillItem config : apiConfig) {
                // Config entries with no control type are skipped and produce no control.
                if (StringUtil.isEmpty(config.getControlType()))
                    continue;
                // A plain Control is the starting value. For an unrecognised type it stays that
                // way: no view is created, but it still receives the control list and mark binding
                // below.
                item = new Control(this, config, true);
                switch (config.getControlType()) {
                    case "ControlText":
                        item = new ControlText(this, config, true);
                        item.createItemView(optionView);
                        break;
                    case "ControlDate":
                        item = new ControlDate(this, config, true);
                        item.createItemView(optionView);
                        break;
                    // The ControlCom, ControlComEdit and ControlComPrice types also receive
                    // infoDataListener. ControlSelect additionally gets infoId and infoName, and
                    // ControlBarcodeEdit gets those two without the listener.
                    case "ControlCom":
                        item = new ControlCom(this, config, true);
                        ((ControlCom) item).createItemView(optionView, infoDataListener);
                        break;
                    case "ControlSelect":
                        item = new ControlSelect(this, config, true);
                        ((ControlSelect) item).createItemView(optionView, infoId, infoName, infoDataListener);
                        break;
                    case "ControlEdit":
                        item = new ControlEdit(this, config, true);
                        item.createItemView(optionView);
                        break;
                    case "ControlPrice":
                        item = new ControlPrice(this, config, true);
                        item.createItemView(optionView);
                        break;
                    case "ControlComEdit":
                        item = new ControlComEdit(this, config, true);
                        ((ControlComEdit) item).createItemView(optionView, infoDataListener);
                        break;
                    case "ControlComPrice":
                        item = new ControlComPrice(this, config, true);
                        ((ControlComPrice) item).createItemView(optionView, infoDataListener);
                        break;
                    case "ControlBarcodeEdit":
                        item = new ControlBarcodeEdit(this, config, true);
                        ((ControlBarcodeEdit) item).createItemView(optionView, infoId, infoName);
                        break;
                    default:
                        break;
                }
                // Each control receives the shared apiControls list, whose positions match the
                // "ControlIndex" values that child screens return.
                item.setControls(apiControls);
                BindApiMarkControl(item);     //绑定标记对应的控件
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.InitControlFailure),e);
        }
    }
    //endregion

    OnInfoDataListener infoDataListener = new OnInfoDataListener() {
        // Controls call this to get a BillParameter describing this table and themselves; the work
        // is done by getInfo.
        @Override
        public BillParameter onGetInfoData(Context context, Control currentItem) {
            return getInfo(currentItem);
        }
    };

    //region[商品明细事件]
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem items) {
            try {
                // The row's value in the keyColumn field identifies the record to the detail
                // screen.
                String keyValue = items.getString(keyColumn);
                Bundle bundle = new Bundle();
                // The outgoing "InfoId" is funId, the same id this screen was started with, not
                // the AppInfo id held in infoId.
                bundle.putString("InfoId",funId);
                bundle.putString("InfoName",infoName);
                bundle.putString("KeyValue",keyValue);
                bundle.putString("keyColumn",keyColumn);
                bundle.putString("Alias",alias);

                // The whole row map is placed in the static DeliverData.SelectInfo so the detail
                // screen can read it without putting it into the Intent.
                DeliverData.SelectInfo = (LinkedTreeMap)items.getDataSource();
                Intent intent = new Intent(getBaseContext(), InfoDetailedActivity.class);
                intent.putExtras(bundle);
                // The Info_Detail request code is what makes an OK return reload the list in
                // onActivityResult.
                startActivityForResult(intent, ActivityFunCode.Info_Detail.getCode());
            }
            catch (Exception ex) {
                AppUtil.Toast(InfoManagerActivity.this,TAG + " OnIListViewItemClickListener Failure:", ex);
            }
        }
    };
    //endregion

    //region[初始化商品明细视图]
    private void initGoodView()
    {
        try {
            // The list, footer and adapter are built only once; later calls do nothing.
            if (supListView == null) {
                supListView = new SupListView(this);

                //取得底部foot
                View view = LayoutInflater.from(this).inflate(R.layout.footer, null);
                View loadingFoot = view.findViewById(R.id.loading_content);
                //添加页脚
                supListView.addFooterView(view);
                //添加滚动栏
                supListView.setFooter(loadingFoot);
                // The footer stays hidden until a search or a return from the detail screen shows
                // it.
                supListView.getFooter().setVisibility(View.GONE); //隐藏底部滚动栏

                contentView.addView(supListView);

                //创建列表适配器
                supListViewAdapter = new SupListViewAdapter(this, supListView);
                supListViewAdapter.setColumns(columns);

                //点击事件
                SupListenerBuilder supListenerBuilder = new SupListenerBuilder().setOnIListViewItemClickListener(onIListViewItemClickListener);
                //设置监听
                supListViewAdapter.setListener(supListenerBuilder);

                // This listener drives the paging: each time the list reports its end, it compares
                // searchResult and the footer text to choose between showing a status and sending
                // a request.
                supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        TextView text = supListView.getFooterView().findViewById(R.id.text_view);
                        View loading = supListView.getFooterView().findViewById(R.id.loading_view);

                        //判断当滚动到最后一行
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // totalItemCount includes the footer row. With an empty adapter only
                            // the footer exists, so 0 + 1 == 1 counts as the end and can start the
                            // first request.
                            switch (searchResult) {
                                case -1:
                                    // For status -1 the footer shows search_failure. The checks
                                    // skip updates when the footer already shows it, since this
                                    // callback fires repeatedly.
                                    if (loading.getVisibility() != View.GONE || !text.getText().equals(getString(R.string.search_failure))) {
                                        loading.setVisibility(View.GONE);
                                        text.setText(getString(R.string.search_failure));
                                    }
                                    break;
                                case 0:
                                    // With more than one row and an empty footer text, the next
                                    // page is requested. The text then becomes loading_next_page,
                                    // which blocks further requests until the response sets it
                                    // back to "". A count of exactly one matches neither branch.
                                    if (supListViewAdapter.getCount() > 1) {
                                        if (text.getText().equals("")) {
                                            loading.setVisibility(View.VISIBLE);
                                            text.setText(getString(R.string.loading_next_page));
                                            selectData(getSearchBillParameter());
                                        }
                                    } else if (supListViewAdapter.getCount() == 0) {
                                        // For an empty list, loading starts unless a load is
                                        // already showing or the last attempt failed to connect.
                                        if (!text.getText().equals(getString(R.string.loading)) && !text.getText().equals(getString(R.string.connect_failure))) {
                                            loading.setVisibility(View.VISIBLE);
                                            text.setText(getString(R.string.loading));
                                            selectData(getSearchBillParameter());
                                        }
                                    }
                                    break;
                                case 1:
                                    // Status 1 means no further pages: the spinner is hidden and
                                    // the last-page text stays.
                                    if (loading.getVisibility() != View.GONE || !text.getText().equals(getString(R.string.is_last_page))) {
                                        loading.setVisibility(View.GONE);
                                        text.setText(getString(R.string.is_last_page));
                                    }
                                    break;
                                case 2:
                                    // Status 2 means the first page was empty, so the
                                    // nothing-found text is shown.
                                    if (loading.getVisibility() != View.GONE || !text.getText().equals(getString(R.string.find_nothing))) {
                                        loading.setVisibility(View.GONE);
                                        text.setText(getString(R.string.find_nothing));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Scrolling away from the end clears a connect_failure text, so
                            // reaching the end again sends the request once more.
                            if (text.getText().equals(getString(R.string.connect_failure))) {
                                text.setText("");
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.InitGoodViewFailure),e);
        }
    }
    //endregion

    //region[重置查询条件]
    private void resetSearchData()    //重置查询条件
    {
        // Only the paging state is reset; callers empty the adapter themselves.
        CurrentPageNum = 1;       //默认查询页码为1
        searchResult = 0;     //设置搜索栏消息
    }
    //endregion

    //region[组织查询条件]
    private SearchBillParameter getSearchBillParameter() {
        try {
            // Each control whose value is non-null and non-empty as a string adds one condition;
            // the others are skipped.
            billParameter = new SearchBillParameter();
            billParameter.setBillId(infoId);
            billParameter.setBillName(infoName);

            billParameter.setCurrentPage(CurrentPageNum);
            billParameter.setPageCount(PageCount);

            String key = "";
            for (Control control : apiControls) {
                if ((control.getValue() != null)) {
                    if (StringUtil.isNotEmpty(control.getValue().toString())) {
                        key = "";
                        // The key is "alias.column" when both parts are non-empty, otherwise just
                        // the column. For example, alias "g" and column "Code" with value "A1"
                        // give g.Code = A1 for a ControlCom, and g.Code like A1 for any other
                        // type.
                        if (control.getControlType().equals("ControlCom")) {
                            key = StringUtil.isNotEmpty(alias) && StringUtil.isNotEmpty(control.getColumn()) ? alias + "." : "";
                            key += control.getColumn();
                            billParameter.addItem(new SearchParameter(key, "=", control.getValue().toString()));
                        }else {
                            key = StringUtil.isNotEmpty(alias) && StringUtil.isNotEmpty(control.getColumn()) ? alias + "." : "";
                            key += control.getColumn();
                            billParameter.addItem(new SearchParameter(key,"like",control.getValue().toString()));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // On an exception the field, with any conditions added so far, is still returned
            // below.
            AppUtil.Toast(this,getTAG() + getString(R.string.GetSearchParameterFailure),e);
        }
        return billParameter;
    }
    //endregion

    //region[绑定标记对应的控件]
    //绑定标记对应的控件
    private void BindApiMarkControl(Control control)
    {
        try {
            String findKey = control.getMark();
            // A null mark is replaced by "" because a switch on a null String throws
            // NullPointerException.
            if (StringUtil.isEmpty(findKey))
                findKey = "";

            switch (findKey) {
                // Marks must match these texts exactly; any other mark falls to default and binds
                // nothing.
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
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.BindApiMarkControlFailure),e);
        }
    }
    //endregion

    //region[回调获取资料]
    private BillParameter getInfo(Control control)
    {
        // A BillParameter is always returned with the table id and name. The control's id, mark
        // and type are added only when a control is given.
        BillParameter parameter = new BillParameter();
        try {
            parameter.setInfoId(infoId);
            parameter.setInfoName(infoName);
            if (control != null) {
                parameter.setControlId(control.getControlId());
                parameter.setControlMark(control.getMark());
                parameter.setControlType(control.getControlType());
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.GetInfoFailure),e);
        }
        return parameter;
    }
    //endregion

    //region[下拉框添加列表数据]
    private void addListView(List<LinkedTreeMap> content) {
        try {
            // Each row map is wrapped in a SupListViewItem and appended after the existing rows,
            // and the adapter is notified once after the loop.
            for (LinkedTreeMap item : content) {
                SupListViewItem sup = new SupListViewItem();
                sup.setDataSource(item);
                supListViewAdapter.addItem(sup);//添加数据到适配器
            }
            AppUtil.setUI(this, (context) ->
            {
                supListViewAdapter.notifyDataSetChanged();//调整数据刷新列表
            });
        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.AddListViewFailure),e);
        }
    }
    //endregion

    //region[查询数据]
    private void selectData(SearchBillParameter billParameter)
    {
        try {
            // The footer views are looked up before the request so the response handlers can
            // update them.
            TextView text = supListView.getFooterView().findViewById(R.id.text_view);
            View loading = supListView.getFooterView().findViewById(R.id.loading_view);

            //创建网络
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            // Only code 1 is treated as success; its content is parsed as a list
                            // of row maps.
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> content = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});

                                AppUtil.setUI(InfoManagerActivity.this, (context) ->
                                {
                                    // A non-empty page is appended. With PageCount 100, a page of
                                    // 100 rows sets status 0, moves CurrentPageNum from 1 to 2 and
                                    // clears the text so the next scroll to the end fetches page
                                    // 2. A page of 37 rows sets status 1 and shows the last-page
                                    // text.
                                    if (content != null && content.size() > 0) {
                                        addListView(content);

                                        if (content.size() < PageCount) {
                                            searchResult = 1;
                                            text.setText(getString(R.string.is_last_page));
                                            loading.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;
                                            CurrentPageNum++;

                                            text.setText("");
                                            loading.setVisibility(View.GONE);
                                        }

                                        // Once rows are shown, the condition area collapses and
                                        // the button to reopen it appears.
                                        setSelect.setVisibility(View.VISIBLE);
                                        optionView.setVisibility(View.GONE);
                                        btnContent.setVisibility(View.GONE);
                                    } else {
                                        // An empty first page means nothing matched (status 2) and
                                        // shows a toast. An empty later page only marks the end
                                        // (status 1), because every earlier page was full.
                                        if (CurrentPageNum == 1) {
                                            searchResult = 2;

                                            supListViewAdapter.notifyDataSetChanged();
                                            AppUtil.Toast(InfoManagerActivity.this,"", ResUtil.getString(new String[]{"txt_no","txt_find","txt_related","txt_data"}) + "！");
                                        } else {
                                            searchResult = 1;
                                            supListViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                            else {
                                // A reply code other than 1 sets status -1 and shows the server's
                                // message; the scroll listener then shows the search_failure text.
                                searchResult = -1;
                                AppUtil.setUI(InfoManagerActivity.this, (context) ->
                                {
                                    supListViewAdapter.notifyDataSetChanged();
                                });
                                AppUtil.Toast(InfoManagerActivity.this,"",subjects.getMessage());
                            }
                        }
                        else {
                            searchResult = -1;
                            AppUtil.setUI(InfoManagerActivity.this, (context) ->
                            {
                                supListViewAdapter.notifyDataSetChanged();
                            });
                            throw new ApiException(subjects.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        AppUtil.Toast(InfoManagerActivity.this,getTAG() + getString(R.string.SelectDataFailure),e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A network error shows connect_failure but leaves searchResult at 0. The
                    // scroll listener's text checks then hold off a retry until the user scrolls
                    // away from the end and back.
                    super.onError(e);
                    TextView text = supListView.getFooterView().findViewById(R.id.text_view);
                    text.setText(getString(R.string.connect_failure));
                }
            },this);

            // The conditions and URL are set on the request, which is handed to the shared
            // ApiManager instance for sending.
            webApi.setContent(billParameter);//查询条件
            webApi.setUrl(this.webApi);
            ApiManager apiManager = ApiManager.getInstance();
            apiManager.sendMsg(webApi);

        }
        catch (Exception e)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.SelectDataFailure),e);
        }
    }
    //endregion

    //region[取得标签]
    public String getTAG()
    {
        // The tag is read from resources on first call and cached in TAG.
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.InfoManagerActivity);
        return TAG;
    }
    //endregion
}
