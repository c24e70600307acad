/*
 * Builds a bill-search screen from cached configuration and sends the entered conditions to a web
 * API, opening SearchResultActivity with the rows that come back. onCreate resolves the bill's
 * columns, aliases and API address from CacheUtil, then initView wires the title bar and buttons
 * and initControl builds one input control per selectable item, turning a date item into a
 * start/end pair. setSysDefalut then fills configured defaults, fetching display items remotely
 * for list-type controls. Pressing select runs getSearchParameter and then selectData, whose rows
 * are parked in DeliverData and whose settings reach the result screen as intent extras. A
 * network-monitor registration and the global offline-search flag in AppUtil tie the screen to the
 * app's online/offline state.
 */
package com.zalvodex.app.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Feature.BillSearch.SearchResultActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 查询单据
 */
public class BillManagerActivity extends AppCompatActivity {
    /**
     * Cached log/toast prefix, filled from a string resource on the first getTAG call.
     */
    private String TAG;
    private AVLoadingIndicatorView loadingView;
    private TextView titleView;
    private LinearLayout conditionView, contentView, dateView;
    /**
     * billColumns starts as the AppApi's columns and is replaced by the AppFun master columns when
     * an AppFun is cached for billId; all of these are forwarded unchanged to
     * SearchResultActivity.
     */
    private String billId = "", billColumns = "", //主表字段
            keyColumn = "", qtyColumn, amtColumn;//标识字段，数量字段，金额字段
    /**
     * Data type passed with the date "between" condition; a "String" item is sent as "StringDate",
     * any other type as is.
     */
    private String dateType;
    /**
     * Set only by getSearchParameter as yyyy-MM-dd text and read when selectData builds the result
     * intent, so they stay null when the bill has no date item.
     */
    private String startDate, endDate;
    private String foreignKeyColumn;
    private String detailedColumns = "";//明细表字段
    /**
     * webApi is resolved in order: intent extra, AppApi URL, the AppFun select API, then the
     * searchBill string resource when still empty.
     */
    private String billName = "", webApi = "";
    /**
     * -1 is the value used when the intent carries no "ApiId" extra.
     */
    private Long apiId = -1L;
    private Switch select_btnOffLine;//离线查询
    private AppFun appFun;
    private String masterAlias = "", detailedAlias = "";//主表别名，明表别名

    /**
     * References to the condition controls whose mark matches one of the business marks in
     * BindApiMarkControl; the two date controls live in dateView rather than conditionView.
     */
    private Control apiStartDate, apiEndDate,//起始日期，结束日期
            apiClient, apiCode, apiStore, apiShop, apiDept, apiEmp, apiRemark, apiCreate, apiAuditor;

    /**
     * Selectable non-date items collected in initControl; each one with a control type becomes one
     * condition control.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * List shared with every condition control through setControls; onActivityResult looks
     * controls up in it by the "ControlIndex" extra, and setSysDefalut and getSearchParameter walk
     * it in order.
     */
    private List<Control> managerControls = new ArrayList<>();

    /**
     * Reached through the NetWorkMonitorManager registration made in onCreate and removed in
     * finish; the annotation filters on NetWorkState.NONE and the state argument itself is not
     * read.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        // Only projects with offline support react: the title gets the offline marker, the toggle
        // is unchecked and hidden, and the global offline-search flag is cleared, all inside
        // AppUtil.setUI.
        if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine()) {
            AppUtil.setUI(this, e -> {
                setTitle(true);
                //强制关闭离线查询
                select_btnOffLine.setChecked(false);
                select_btnOffLine.setVisibility(View.GONE);
                AppUtil.setOffLineSearch(false);
            });
        }
    }

    @Override
    protected void onResume() {
        // Same state change as in onCreate, repeated on every resume so an OnLine2OffLine state
        // seen on return also moves to Turn2OffLine.
        if (AppUtil.getAppState() == AppStates.OnLine2OffLine)
            AppUtil.setAppState(AppStates.Turn2OffLine);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_billmanager);
            // Registration must be paired with the unregister in finish, which every back and
            // cancel button path goes through.
            NetWorkMonitorManager.getInstance().register(this);
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine)
                AppUtil.setAppState(AppStates.Turn2OffLine);
            billId = getIntent().getStringExtra("BillId");
            apiId = getIntent().getLongExtra("ApiId", -1);
            webApi = getIntent().getStringExtra("WebApi");

            //取得自定义表数据
            AppApi api = CacheUtil.getApi(apiId);
            // Values from the custom AppApi are only a base; a cached AppFun below overwrites
            // billColumns, keyColumn and webApi.
            if (api != null) {
                billColumns = api.getColumns();
                keyColumn = api.getValueColumn();
                webApi = api.getApiUrl();
            }
            appFun = CacheUtil.getAppFun(billId);
            if (appFun != null) {
                billName = appFun.getName();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                // Online state or a blank offline column list selects the master columns;
                // otherwise the offline master columns are used.
                if (AppUtil.getAppState() == AppStates.OnLineing || StringUtil.isEmpty(appFun.getOffMasterColumns()))
                    billColumns = appFun.getMasterColumns();
                else
                    billColumns = appFun.getOffMasterColumns();
                detailedColumns = appFun.getDetailColumns();
                keyColumn = appFun.getKeyColumn();
                qtyColumn = appFun.getQtyColumn();
                amtColumn = appFun.getAmtColumn();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                // When an AppFun exists its select API replaces any URL taken from the intent or
                // AppApi, even if that lookup returns empty, in which case the resource fallback
                // below applies.
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
            }
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.searchBill);
            }
            // initView must run after billName is set because it calls setTitle, and before
            // initControl because initControl fills dateView and conditionView found there.
            initView();
            initControl();
        } catch (Exception ex) {
            // Any failure in setup is shown as a toast and the activity stays open with whatever
            // was built.
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            try {
                //扫码结果
                if (requestCode == 11) {
                    // Results for request code 11 carry a "codedContent" string list; only its
                    // first entry is used, as both value and shown text.
                    if (intent == null) return;
                    ArrayList<String> returnMap = intent.getStringArrayListExtra("codedContent");
                    Integer index = intent.getIntExtra("ControlIndex", -1);
                    // A missing "ControlIndex" yields -1, and an empty or absent list is skipped,
                    // so no control is touched.
                    if (index > -1 && returnMap != null && returnMap.size() > 0) {
                        Control control = managerControls.get(index);
                        control.setValue(returnMap.get(0));
                        control.setText(returnMap.get(0));
                        // Focus then moves past the filled control within managerControls.
                        ControlUtil.goNextFocus(this, managerControls, control);
                    }
                } else if (requestCode == 3 && managerControls != null) {
                    // Results for request code 3 carry the chosen row as JSON under "selectJSON",
                    // parsed into a LinkedTreeMap and handed to control.set with true.
                    String controlString = intent.getStringExtra("selectJSON");
                    Integer index = intent.getIntExtra("ControlIndex", -1);
                    LinkedTreeMap selectItem = JsonUtil.toObject(controlString, new TypeToken<LinkedTreeMap>() {
                    });
                    if (index > -1) {
                        Control control = managerControls.get(index);
                        control.set(selectItem, true);
                        ControlUtil.goNextFocus(this, managerControls, control);
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }

    /**
     * 初始界面
     */
    private void initView() {
        try {
            ImageView btnBack = findViewById(R.id.title_btnBack);
            titleView = findViewById(R.id.title_Content);
            ImageView btnSet = findViewById(R.id.title_btnSet);

            dateView = findViewById(R.id.billmanager_date);
            conditionView = findViewById(R.id.billmanager_condition);
            contentView = findViewById(R.id.billmanager_content);
            select_btnOffLine = findViewById(R.id.billmanager_btnOffLine);
            Button btnCancel = findViewById(R.id.billmanager_btnCancel);
            Button btnSelect = findViewById(R.id.billmanager_btnSelect);

            loadingView = findViewById(R.id.loading_Indicator_searchResult);

            btnBack.setOnClickListener(view -> finish());

            // The settings button is hidden on this screen.
            btnSet.setVisibility(View.INVISIBLE);
            //设置标题
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
                // The offline marker is shown when the project supports offline and either the app
                // is not in the OnLineing state or offline search is already switched on.
                setTitle(true);
            } else {
                setTitle(false);
            }
            // The offline toggle is shown only while online, for an offline-capable project, and
            // when the bill's AppFun has an offline group id; otherwise its visibility is left as
            // the layout defines it, which selectData relies on.
            if (AppUtil.getAppState() == AppStates.OnLineing && CacheUtil.getCurrentAppProject() != null
                    && CacheUtil.getCurrentAppProject().isHasOffLine() && appFun != null && appFun.getOffLineGroupId() != null) {
                select_btnOffLine.setVisibility(View.VISIBLE);
            }
            btnCancel.setOnClickListener(view -> finish());

            btnSelect.setOnClickListener(view -> {
                try {
                    //强制指定输入框丢失焦点
                    View v = getCurrentFocus();
                    // Focus is cleared from an EditText before conditions are read, so the control
                    // sees the focus change before getSearchParameter collects values.
                    if (v instanceof EditText) {
                        v.clearFocus();
                    }
                    if (apiStartDate != null) {
                        ControlUtil.showOrHide(this, apiStartDate.getContentView());
                    }
                    SearchBillParameter parameter = getSearchParameter();
                    // A null parameter means a date was missing and the user has already been
                    // told, so nothing is sent.
                    if (parameter != null) {
                        selectData(parameter);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.SelectBtnOnClickListenerFailure), ex);
                }
            });
            // The loading indicator starts hidden and is shown only while selectData waits for a
            // response.
            loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始界面控件
     */
    private void initControl() {
        try {
            // Views and the shared list are cleared first so a repeated call does not duplicate
            // controls.
            conditionView.removeAllViews();
            managerControls.clear();

            List<MasterControl> controls = CacheUtil.getMasterControl(billId);
            if (controls != null) {
                for (MasterControl control : controls) {
                    if (control.isSelect()) {
                        BillItem item = BillItem.createBill(control);
                        // An item whose mark name equals the combined txt_bills and txt_date text
                        // becomes the start/end date pair instead of a condition.
                        if (item.getMarkName().equals(ResUtil.getString(new String[]{"txt_bills", "txt_date"}))) {

                            if (item.getDataType().equals("String"))
                                this.dateType = "StringDate";
                            else
                                this.dateType = item.getDataType();

                            // Start and end each get their own BillItem so the two controls do not
                            // share one item; both default to today's date.
                            apiStartDate = new ControlDate(this, BillItem.createBill(control), true);
                            apiStartDate.setLabel(getString(R.string.txt_start_date));
                            apiStartDate.createItemView(dateView);
                            apiStartDate.setDate(new Date());
                            apiEndDate = new ControlDate(this, BillItem.createBill(control), true);
                            apiEndDate.setLabel(getString(R.string.txt_end_date));
                            apiEndDate.createItemView(dateView);
                            apiEndDate.setDate(new Date());
                        } else {
                            apiConfig.add(item);//添加配置
                        }
                    }
                }
            }
            Control billControl;
            for (BillItem apiConfig : apiConfig) {
                // Items without a control type produce no control.
                if (StringUtil.isEmpty(apiConfig.getControlType())) continue;
                // An unmatched control type leaves this bare Control, which is still given the
                // shared list and passed to BindApiMarkControl.
                billControl = new Control();
                switch (apiConfig.getControlType()) {
                    case "ControlGoodText":
                        billControl = new ControlGoodText(this, apiConfig, true);
                        billControl.createItemView(conditionView);
                        break;
                    case "ControlText":
                        // "ControlText" is built as a ControlEdit explicitly made editable.
                        billControl = new ControlEdit(this, apiConfig, true);
                        billControl.setReadOnly(false);
                        billControl.createItemView(conditionView);
                        break;
                    case "ControlDate":
                        billControl = new ControlDate(this, apiConfig, true);
                        billControl.createItemView(conditionView);
                        break;
                    case "ControlCom":
                        billControl = new ControlCom(this, apiConfig, true);
                        ((ControlCom) billControl).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlSelect":
                        billControl = new ControlSelect(this, apiConfig, true);
                        ((ControlSelect) billControl).createItemView(conditionView, billId, billName, infoDataListener);
                        break;
                    case "ControlEdit":
                        billControl = new ControlEdit(this, apiConfig, true);
                        billControl.createItemView(conditionView);
                        break;
                    case "ControlPrice":
                        billControl = new ControlPrice(this, apiConfig, true);
                        billControl.createItemView(conditionView);
                        break;
                    case "ControlComEdit":
                        billControl = new ControlComEdit(this, apiConfig, true);
                        ((ControlComEdit) billControl).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlComPrice":
                        billControl = new ControlComPrice(this, apiConfig, true);
                        ((ControlComPrice) billControl).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlBarcodeEdit":
                        billControl = new ControlBarcodeEdit(this, apiConfig, true);
                        ((ControlBarcodeEdit) billControl).createItemView(conditionView, billId, billName);
                        break;
                    case "ControlCheck":
                        billControl = new ControlCheck(this, apiConfig, true);
                        billControl.createItemView(conditionView);
                        break;
                    default:
                        break;
                }
                billControl.setControls(managerControls);
                BindApiMarkControl(billControl);
            }
            // Defaults are applied only after every control exists, since setSysDefalut walks
            // managerControls.
            setSysDefalut();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * Lets list-type controls ask for request context; the param is passed to getInfo, so each
     * request carries that control's id, mark and type.
     */
    OnInfoDataListener infoDataListener = (context, param) -> getInfo(param);

    /**
     * 绑定业务标识控件，格式化
     */
    private void BindApiMarkControl(Control billControl) {
        try {
            // Matches the control's mark text; a mark with no case leaves every api field
            // unchanged, and a null mark throws and ends in the toast below.
            switch (billControl.getMark()) {
                case "编码":
                    apiCode = billControl;
                    break;
                case "客户":
                    apiClient = billControl;
                    break;
                case "仓库":
                    apiStore = billControl;
                    break;
                case "机构":
                    apiShop = billControl;
                    break;
                case "部门":
                    apiDept = billControl;
                    break;
                case "业务员":
                    apiEmp = billControl;
                    //设置权限制控制业务员
                    if (!CacheUtil.getOptionRoleValue("ggywy")) {
                        // Without the "ggywy" role option the salesperson control is read-only, so
                        // its default stays as set by setSysDefalut.
                        apiEmp.setReadOnly(true);
                    }
                    break;
                case "备注":
                    apiRemark = billControl;
                    break;
                case "制单人":
                    apiCreate = billControl;
                    break;
                case "审核人":
                    apiAuditor = billControl;
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindApiMarkControlFailure), ex);
        }
    }

    /**
     * 设置控件的配置默认参数
     */
    private void setSysDefalut() {
        String value;
        SysDefault sysDefault;
        for (Control control : managerControls) {
            value = "";
            // A configured default is taken only when its value is non-empty and the control has
            // its own web API.
            sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                value = sysDefault.getValue();
            }
            //检测业务员
            if (control.getMark().equals("业务员")) {
                // A salesperson control with no configured default falls back to the current ERP
                // user's employee id, even without a web API of its own.
                if (StringUtil.isEmpty(value))
                    value = CacheUtil.getCurrentErpUser().getEmpId();
            }
            // Com, ComEdit and Select controls resolve the default remotely so they get a full
            // item; every other type gets the raw value as both value and text.
            if (StringUtil.isNotEmpty(value)) {
                //远程获取
                switch (control.getItem().getControlType()) {
                    case "ControlCom":
                    case "ControlComEdit":
                    case "ControlSelect":
                        String webApi = control.getWebApi();
                        // With no control API, for example a salesperson control filled from the
                        // user's employee id, the getDataInfo resource URL is used.
                        if (StringUtil.isEmpty(webApi)) {
                            webApi = getString(R.string.getDataInfo);
                        }

                        // Copied because value is reassigned on each loop pass and cannot be
                        // captured by the listener below.
                        String defValue = value;
                        WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    // Only code 1 is handled; other codes and null responses leave
                                    // the control empty without a message.
                                    if (subjects != null && subjects.getCode() == 1) {
                                        AppUtil.setUI(BillManagerActivity.this, e -> {
                                            //将JSON转换成对象
                                            List<LinkedTreeMap> treeMaps = JsonUtil.toObject(subjects.getContent().toString(),
                                                    new TypeToken<List<LinkedTreeMap>>() {
                                                    });
                                            //数据转换成item
                                            List<SelectItem> objects = AppUtil.ConvertToItem(treeMaps, control.getValueColumn(), control.getTextColumn());
                                            if (objects.size() > 0) {
                                                for (SelectItem item : objects) {
                                                    // The first converted item whose name equals the
                                                    // default is selected; no match leaves the control
                                                    // unset.
                                                    if (item.getName().equals(defValue)) {
                                                        control.set(item, true);
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillManagerActivity.this, control.getTAG() + control.getLabel(), ex.getMessage());
                                }
                            }
                        }, this);
                        // getInfo supplies bill and control identity; the JSON filter is added on
                        // top of it.
                        BillParameter billParameter = getInfo(control);
                        //添加参数
                        SearchParameter searchParameter = new SearchParameter();
                        searchParameter.setSymbol("and");
                        // One "and" group holds a single equality, for example value column EmpId
                        // with default E01 gives EmpId = E01.
                        searchParameter.addItem(new SearchParameter(control.getValueColumn(), "=", value));
                        List<SearchParameter> searchParameters = new ArrayList<>();
                        searchParameters.add(searchParameter);
                        billParameter.setJson(JsonUtil.toJson(searchParameters));
                        //执行访问网络api
                        web.setUrl(webApi);
                        web.setContent(billParameter);
                        // The request is sent with the control's BillItem alongside the parameter;
                        // the result arrives in the listener above.
                        ApiManager.getInstance().sendMsg(control.getItem(), billParameter, web);
                        break;
                    default:
                        control.setValue(value);
                        control.setText(value);
                        break;
                }
            }
        }
    }

    /**
     * 获取查询条件
     */
    private BillParameter getInfo(Control control) {
        // The returned object is never null; after an exception it still holds whatever fields
        // were set before it.
        BillParameter where = new BillParameter();
        try {
            where.setBillId(billId);
            where.setBillName(billName);
            where.setInfoId(billId);
            where.setInfoName(billName);
            // A null control gives a parameter with only bill and info fields.
            if (control != null) {
                where.setControlId(control.getControlId());
                where.setControlMark(control.getMark());
                where.setControlType(control.getControlType());
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }

        return where;
    }

    /**
     * 转换成搜索参数
     */
    private SearchBillParameter getSearchParameter() {

        SearchBillParameter searchParameter = new SearchBillParameter();
        try {
            searchParameter.setBillId(billId);
            searchParameter.setBillName(billName);
            // The date range is added only when both date controls were built, that is when a date
            // item was found in initControl.
            if (apiStartDate != null && apiEndDate != null) {
                // The ApiException is caught by this method's own handler. The message appears as
                // a toast, and null is returned so no search is sent.
                if (StringUtil.isEmpty(apiStartDate.getText())) {
                    // The ApiException is caught by this method's own handler, which shows the
                    // message and returns null.
                    throw new ApiException("请选择开始日期");
                } else if (StringUtil.isEmpty(apiEndDate.getText())) {
                    throw new ApiException("请选择结束日期");
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    startDate = sdf.format(apiStartDate.getDate());
                    endDate = sdf.format(apiEndDate.getDate());
                    // Both days are stretched to cover whole days: picking day D for both gives a
                    // range from D 00:00:00.000 to D 23:59:59.999 on the master-aliased column,
                    // for example m.BillDate when the alias is m.
                    searchParameter.addItem((StringUtil.isNotEmpty(masterAlias) ? masterAlias + "." : "") + apiStartDate.getColumn(), "between", startDate + " 00:00:00.000", endDate + " 23:59:59.999", dateType);
                }
            }
            //设置搜索条件
            Map controlSelects = new HashMap<>();
            // Controls whose value is null or empty add no condition.
            for (Control bcontrol : managerControls) {
                if (bcontrol.getValue() != null && StringUtil.isNotEmpty(bcontrol.getValue().toString())) {
                    // List-type controls match exactly and also record their column's data map;
                    // all others use "like" on the value text.
                    if (bcontrol.getItem().getControlType().equals("ControlCom") || bcontrol.getItem().getControlType().equals("ControlSelect")) {
                        // The alias prefix is added only when both alias and column are non-empty,
                        // so an empty column is sent bare.
                        searchParameter.addItem(new SearchParameter((StringUtil.isNotEmpty(masterAlias) && StringUtil.isNotEmpty(bcontrol.getColumn()) ? masterAlias + "." : "") + bcontrol.getColumn(), "=", bcontrol.getValue().toString(), bcontrol.getDataType()));
                        controlSelects.put(bcontrol.getColumn(), bcontrol.getDataMap());
                    } else {
                        searchParameter.addItem(new SearchParameter((StringUtil.isNotEmpty(masterAlias) && StringUtil.isNotEmpty(bcontrol.getColumn()) ? masterAlias + "." : "") + bcontrol.getColumn(), "like", bcontrol.getValue().toString(), bcontrol.getDataType()));
                    }
                }
            }
            // DeliverData keeps the data maps only when at least one list-type control was used,
            // so an earlier set is left untouched otherwise.
            if (controlSelects.size() > 0) {
                DeliverData.setControlSelects(controlSelects);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
            // Only validation failures stop the search; other errors are shown and the parameter
            // built so far is still returned.
            if (ex instanceof ApiException) {
                return null;
            }
        }

        return searchParameter;
    }

    /**
     * 查询符合条件数据
     */
    private void selectData(SearchBillParameter billParameter) {
        try {
            // The global flag follows the toggle only when it is visible; with the toggle hidden
            // the flag keeps its current value.
            if (select_btnOffLine.getVisibility() == View.VISIBLE && select_btnOffLine.isChecked()) {
                AppUtil.setOffLineSearch(true);
            } else if (select_btnOffLine.getVisibility() == View.VISIBLE && !select_btnOffLine.isChecked()) {
                AppUtil.setOffLineSearch(false);
            }
            AppUtil.setUI(this, e -> loadingView.setVisibility(View.VISIBLE));
            WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            //根据要求获取字段信息
                            if (subjects.getCode() == 1) {
                                AppUtil.setUI(BillManagerActivity.this, e -> loadingView.setVisibility(View.GONE));
                                //将JSON转换成对象
                                List<LinkedTreeMap> treeMaps = null;
                                // Content may arrive as JSON text or already as a List; any other
                                // type leaves treeMaps null.
                                if (subjects.getContent() instanceof String)
                                    treeMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                else if (subjects.getContent() instanceof List)
                                    treeMaps = (List) subjects.getContent();
                                // Rows are stored for the result screen before the empty check, so
                                // an empty or null result also replaces earlier stored rows.
                                DeliverData.setSearchItems(treeMaps);
                                if (treeMaps != null && treeMaps.size() > 0) {
                                    AppUtil.setUI(BillManagerActivity.this, e -> {
                                        // The result screen receives every setting it needs as
                                        // extras; startDate and endDate come from the last
                                        // getSearchParameter call.
                                        Intent intent = new Intent(BillManagerActivity.this, SearchResultActivity.class);
                                        intent.putExtra("billId", billId);
                                        intent.putExtra("billName", billName);
                                        intent.putExtra("keyColumn", keyColumn);
                                        intent.putExtra("apiId", apiId);
                                        intent.putExtra("billColumns", billColumns);
                                        intent.putExtra("masterAlias", masterAlias);
                                        intent.putExtra("detailedAlias", detailedAlias);
                                        intent.putExtra("detailedColumns", detailedColumns);
                                        intent.putExtra("foreignKeyColumn", foreignKeyColumn);
                                        intent.putExtra("qtyColumn", qtyColumn);
                                        intent.putExtra("amtColumn", amtColumn);
                                        intent.putExtra("startDate", startDate);
                                        intent.putExtra("endDate", endDate);
                                        intent.putExtra("webApi", webApi);
                                        // Null when the bill has no date item, so apiStartDate
                                        // was not created in initControl.
                                        intent.putExtra("apiStartDateColumn", apiStartDate != null ? apiStartDate.getColumn() : null);
                                        startActivity(intent);
                                    });
                                } else {
                                    // No rows: a message built from the txt_no, txt_find,
                                    // txt_related and txt_data strings is shown and the screen
                                    // stays open.
                                    AppUtil.Toast(BillManagerActivity.this, "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                }
                            } else {
                                AppUtil.Toast(BillManagerActivity.this, getTAG() + getString(R.string.SelectDataFailure), subjects.getMessage());
                            }
                        } else {
                            AppUtil.Toast(BillManagerActivity.this, getTAG() + getString(R.string.SelectDataFailure), "");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(BillManagerActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }
            }, this);
            web.setContent(billParameter);
            web.setUrl(webApi);
            // The AppFun is looked up again from the cache rather than reusing the field; the
            // trailing 1 is passed through to ApiManager unchanged.
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), billParameter, web, 1);
        } catch (Exception ex) {
            // A failure while sending hides the indicator shown above.
            AppUtil.setUI(this, e -> loadingView.setVisibility(View.GONE));
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * 根据情况设置标题
     *
     * @param isOffSearch 是否离线查询
     */
    public void setTitle(boolean isOffSearch) {
        // Spaces are removed from the bill name, so "Sales Order" displays as "SalesOrder".
        StringBuffer title = new StringBuffer(billName.replace(" ", ""));
        if (isOffSearch) {
            // The offline marker is HTML, so only this branch goes through Html.fromHtml; the
            // online branch sets plain text.
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }
    }

    @Override
    public void finish() {
        // Undoes the registration from onCreate and clears the global offline-search flag before
        // closing, so a later screen starts with offline search off.
        NetWorkMonitorManager.getInstance().unregister(this);
        AppUtil.setOffLineSearch(false);//关闭离线状态
        super.finish();
    }


    public String getTAG() {
        // Loaded lazily because string resources are read through the activity, and cached for
        // later calls.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillManagerActivity);
        }
        return TAG;
    }
}
