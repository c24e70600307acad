/*
 * Shows a search form for one bill type, builds a query from the filled-in conditions, sends it to
 * a web API, and opens SearchResultActivity with the rows found. onCreate reads the bill and API
 * ids from the intent and fills the column, alias and URL fields from CacheUtil; AppFun settings
 * are applied after AppApi ones, so they take precedence. initView then wires the buttons and
 * title, and initControl builds condition controls from the cached MasterControl list, turning the
 * date column into a start/end pair. Pressing select runs getSearchParameter and then selectData,
 * whose callback stores the rows in DeliverData and passes the shared fields on as intent extras.
 * Network monitoring, the offline switch and AppUtil's global offline-search flag decide whether
 * the title shows the offline marker; finish unregisters the monitor and clears that flag.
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
import com.zalvodex.app.enums.OptionRoleEnum;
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

public class BillSearchActivity extends AppCompatActivity {

    /**
     * Bill type key read from the "BillId" extra; it selects the AppFun, the MasterControl list
     * and the bill fields of every request built here.
     */
    private String billId = "";

    private String billName = "";


    private AppFun appFun;

    /**
     * Id of the cached AppApi; -1 is the default when the intent carries no "ApiId". It is
     * forwarded unchanged to the result screen.
     */
    private Long apiId = -1L;

    /**
     * URL the search is posted to. It can come from the intent, then AppApi, then AppFun's select
     * API, and finally the searchBill string resource if all of those left it empty.
     */
    private String webApi = "";

    private String keyColumn = "";

    /**
     * Master column list handed to the result screen; onCreate swaps in AppFun's offline master
     * columns when the app is not in the OnLineing state and those columns are set.
     */
    private String billColumns = "";

    private String detailedColumns = "";

    private String masterAlias = "";

    private String detailedAlias = "";

    private String qtyColumn;

    private String amtColumn;

    /**
     * Condition items collected from the selectable MasterControls other than the date column;
     * initControl turns each item with a control type into a condition control.
     */
    private List<BillItem> apiConfig = new ArrayList<>();

    /**
     * Condition controls in form order. The ControlIndex extra returned by picker screens indexes
     * into this list, and it is also the set that defaults and search conditions are read from.
     */
    private List<Control> managerControls = new ArrayList<>();

    private TextView titleView;

    private LinearLayout dateView;

    private LinearLayout conditionView;

    private LinearLayout contentView;

    private String TAG;

    private AVLoadingIndicatorView loadingView;

    /**
     * Switch that forces an offline search. It is only shown while online with an offline group
     * configured, and selectData only reads it while it is visible.
     */
    private Switch select_btnOffLine;

    /**
     * Called by NetWorkMonitorManager for the NONE filter. If CacheUtil allows turning offline, it
     * switches the UI on the main thread to the offline title, unchecks and hides the switch, and
     * drops the forced offline flag, since the choice no longer applies.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        if (CacheUtil.canTurnOff()) {
            AppUtil.setUI(this, context -> {
                setTitle(true);
                select_btnOffLine.setChecked(false);
                select_btnOffLine.setVisibility(View.GONE);
                AppUtil.setOffLineSearch(false);
            });
        }
    }

    @Override
    protected void onResume() {
        // A pending OnLine2OffLine transition is moved to Turn2OffLine before the activity
        // resumes; onCreate does the same so a fresh start sees the same state.
        if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
            AppUtil.setAppState(AppStates.Turn2OffLine);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_billmanager);
            // Registered here and unregistered only in finish, so state changes reach
            // onNetWorkStateChange for the whole life of the screen.
            NetWorkMonitorManager.getInstance().register(this);
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            billId = getIntent().getStringExtra("BillId");
            apiId = getIntent().getLongExtra("ApiId", -1l);
            webApi = getIntent().getStringExtra("WebApi");
            // AppApi values are read first and then overwritten by AppFun below, so a bill with a
            // cached AppFun ends up with AppFun's columns, key column and URL.
            AppApi ma = CacheUtil.getApi(apiId);
            if (ma != null) {
                billColumns = ma.getColumns();
                keyColumn = ma.getValueColumn();
                webApi = ma.getApiUrl();
            }
            appFun = CacheUtil.getAppFun(billId);
            if (appFun != null) {
                billName = appFun.getName();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                // Offline master columns are used in every state except OnLineing, provided they
                // are configured; otherwise the normal master columns apply.
                if (AppUtil.getAppState() != AppStates.OnLineing && StringUtil.isNotEmpty(appFun.getOffMasterColumns())) {
                    billColumns = appFun.getOffMasterColumns();
                } else {
                    billColumns = appFun.getMasterColumns();
                }
                detailedColumns = appFun.getDetailColumns();
                keyColumn = appFun.getKeyColumn();
                qtyColumn = appFun.getQtyColumn();
                amtColumn = appFun.getAmtColumn();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
            }
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.searchBill);
            }
            // initView must run before initControl, because initControl adds views to dateView and
            // conditionView, which initView looks up. The title also needs billName, set just
            // above.
            initView();
            initControl();
        } catch (Exception ex) {
            // Any failure during setup is reported as a toast and the screen stays open with
            // whatever was built up to that point.
            AppUtil.Toast(this, getTAG() +getString(R.string.InitFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Two picker results are handled. Code 11 returns a list under "codedContent" and code 3
        // returns a JSON object under "selectJSON". Both use "ControlIndex" to find the control in
        // managerControls and then move focus to the next control.
        switch (requestCode) {
            case 11:
                if (data == null) {
                    return;
                }
                try {
                    ArrayList<String> callResults;
                    Integer setIndex;

                    callResults = data.getStringArrayListExtra("codedContent");
                    setIndex = data.getIntExtra("ControlIndex", -1);
                    if (setIndex > -1) {
                        if (callResults != null && callResults.size() > 0) {
                            Control control = managerControls.get(setIndex);
                            // Only the first returned code is used, and it becomes both the stored
                            // value and the displayed text.
                            control.setValue(callResults.get(0));
                            control.setText(callResults.get(0));
                            ControlUtil.goNextFocus(BillSearchActivity.this, managerControls, control);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() +getString(R.string.OnActivityResultFailure), ex);
                }
                break;
            case 3:
                try {
                    if (managerControls != null) {
                        String jsonStr;
                        LinkedTreeMap map;
                        Integer setIndex;

                        jsonStr = data.getStringExtra("selectJSON");
                        setIndex = data.getIntExtra("ControlIndex", -1);
                        // The selected row arrives as JSON and is parsed into a map that
                        // control.set applies to the control.
                        map = JsonUtil.toObject(jsonStr, new TypeToken<LinkedTreeMap>() {
                        });
                        if (setIndex > -1) {
                            Control control = managerControls.get(setIndex);
                            control.set(map, true);
                            ControlUtil.goNextFocus(BillSearchActivity.this, managerControls, control);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() +getString(R.string.OnActivityResultFailure), ex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views, sets the title and the offline switch visibility, and wires the back,
     * cancel and select buttons.
     */
    private void initView() {
        try {
            ImageView btnBack, btnSet;
            Button btnCancel, btnSelect;
            btnBack = (ImageView) findViewById(R.id.title_btnBack);
            titleView = (TextView) findViewById(R.id.title_Content);
            btnSet = (ImageView) findViewById(R.id.title_btnSet);
            dateView = (LinearLayout) findViewById(R.id.billmanager_date);
            conditionView = (LinearLayout) findViewById(R.id.billmanager_condition);
            contentView = (LinearLayout) findViewById(R.id.billmanager_content);
            select_btnOffLine = (Switch) findViewById(R.id.billmanager_btnOffLine);
            btnCancel = (Button) findViewById(R.id.billmanager_btnCancel);
            btnSelect = (Button) findViewById(R.id.billmanager_btnSelect);
            loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_Indicator_searchResult);
            btnBack.setOnClickListener(v -> {
                finish();
            });
            btnSet.setVisibility(View.INVISIBLE);
            // The offline marker is shown when turning offline is allowed and the app is either
            // not fully online or a forced offline search is active.
            if ((CacheUtil.canTurnOff() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch()))) {
                setTitle(true);
            } else {
                setTitle(false);
            }
            // The offline switch stays hidden unless the app is online, turning offline is
            // allowed, and the AppFun has an offline group id.
            if (AppUtil.getAppState() == AppStates.OnLineing && CacheUtil.canTurnOff() && appFun != null && appFun.getOffLineGroupId() != null) {
                select_btnOffLine.setVisibility(View.VISIBLE);
            }
            btnCancel.setOnClickListener(v -> {
                finish();
            });
            btnSelect.setOnClickListener(v -> {
                try {
                    // A focused EditText is cleared of focus before the condition values are read.
                    View view = getCurrentFocus();
                    if (view instanceof EditText) {
                        view.clearFocus();
                    }
                    if (apiStartDate != null) {
                        ControlUtil.showOrHide(BillSearchActivity.this, apiStartDate.getContentView());
                    }
                    // A null result means getSearchParameter rejected the date range and has
                    // already shown a toast, so no request is sent.
                    SearchBillParameter searchBillParameter = getSearchParameter();
                    if (searchBillParameter == null) {
                        return;
                    }
                    selectData(searchBillParameter);
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() +getString(R.string.SelectBtnOnClickListenerFailure), ex);
                }
            });
            // The loading indicator starts hidden and is shown only while selectData waits for a
            // reply.
            loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() +getString(R.string.InitViewFailure), ex);
        }
    }

    private void initControl() {
        try {
            // Both the views and the control list are reset before rebuilding. apiConfig is not
            // reset here.
            conditionView.removeAllViews();
            managerControls.clear();
            List<MasterControl> masterControls = CacheUtil.getMasterControl(billId);
            if (masterControls != null) {
                for (MasterControl item : masterControls) {
                    // Only MasterControls flagged for selection take part in the search form.
                    if (item.isSelect()) {
                        BillItem billItem = BillItem.createBill(item);
                        // The bill date column becomes a start/end date range instead of a condition
                        if (billItem.getMarkName().equals(ResUtil.getString("txt_bills", "txt_date"))) {
                            // A date column stored as String is tagged "StringDate", so the range
                            // condition states how the column holds dates; any other data type is
                            // passed through unchanged.
                            if (billItem.getDataType().equals("String")) {
                                dateType = "StringDate";
                            } else {
                                dateType = billItem.getDataType();
                            }
                            // Start and end are separate ControlDate instances, each built from
                            // its own BillItem and defaulted to today. A search without any
                            // changes therefore covers today only.
                            apiStartDate = new ControlDate(this, BillItem.createBill(item), true);
                            apiStartDate.setLabel(getString(R.string.txt_start_date));
                            apiStartDate.createItemView(dateView);
                            apiStartDate.setDate(new Date());
                            apiEndDate = new ControlDate(this, BillItem.createBill(item), true);
                            apiEndDate.setLabel(getString(R.string.txt_end_date));
                            apiEndDate.createItemView(dateView);
                            apiEndDate.setDate(new Date());
                        } else {
                            apiConfig.add(billItem);
                        }

                    }
                }
            }
            for (BillItem item : apiConfig) {
                // Items without a control type get no control at all.
                if (StringUtil.isEmpty(item.getControlType())) {
                    continue;
                }
                // A control type not listed below leaves this plain Control in place, which still
                // goes through setControls and BindApiMarkControl.
                Control control = new Control();
                switch (item.getControlType()) {
                    case "ControlCom":
                        // Lookup-style controls receive infoDataListener so that, when they query
                        // data, they can obtain the bill context from getInfo.
                        control = new ControlCom(this, item, true);
                        ((ControlCom) control).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlEdit":
                        control = new ControlEdit(this, item, true);
                        control.createItemView(conditionView);
                        break;
                    case "ControlGoodText":
                        control = new ControlGoodText(this, item, true);
                        control.createItemView(conditionView);
                        break;
                    case "ControlText":
                        // "ControlText" is built as an editable ControlEdit, so it can be typed
                        // into as a search condition.
                        control = new ControlEdit(this, item, true);
                        control.setReadOnly(false);
                        control.createItemView(conditionView);
                        break;
                    case "ControlDate":
                        control = new ControlDate(this, item, true);
                        control.createItemView(conditionView);
                        break;
                    case "ControlPrice":
                        control = new ControlPrice(this, item, true);
                        control.createItemView(conditionView);
                        break;
                    case "ControlSelect":
                        control = new ControlSelect(this, item, true);
                        ((ControlSelect) control).createItemView(conditionView, billId, billName, infoDataListener);
                        break;
                    case "ControlComEdit":
                        control = new ControlComEdit(this, item, true);
                        ((ControlComEdit) control).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlComPrice":
                        control = new ControlComPrice(this, item, true);
                        ((ControlComPrice) control).createItemView(conditionView, infoDataListener);
                        break;
                    case "ControlBarcodeEdit":
                        control = new ControlBarcodeEdit(this, item, true);
                        ((ControlBarcodeEdit) control).createItemView(conditionView, billId, billName);
                        break;
                    case "ControlCheck":
                        control = new ControlCheck(this, item, true);
                        control.createItemView(conditionView);
                        break;
                }
                // Each control is given the shared managerControls list, which goNextFocus and
                // setSysDefalut later work over.
                control.setControls(managerControls);
                BindApiMarkControl(control);
            }
            // 系统默认值设置
            setSysDefalut();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() +getString(R.string.InitControlFailure), ex);
        }
    }


    // 系统默认值设置
    private void setSysDefalut() {
        for (Control control : managerControls) {
            SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            String sysDefaluValue = "";
            // A cached default is used only when the control also has its own web API; otherwise
            // the default stays empty.
            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                sysDefaluValue = sysDefault.getValue();
            }
            // The "业务员" control falls back to the current ERP user's employee id when no default
            // applied, so it is pre-filled with the signed-in employee.
            if (control.getMark().equals("业务员") && StringUtil.isEmpty(sysDefaluValue)) {
                sysDefaluValue = CacheUtil.getCurrentErpUser().getEmpId();
            }
            if (StringUtil.isNotEmpty(sysDefaluValue)) {
                switch (control.getItem().getControlType()) {
                    case "ControlCom":
                    case "ControlSelect":
                    case "ControlComEdit":
                        String selectApi = control.getWebApi();
                        // Lookup controls without their own API fall back to the generic
                        // getDataInfo endpoint.
                        if (StringUtil.isEmpty(selectApi)) {
                            selectApi = getString(R.string.getDataInfo);
                        }
                        final String defValue = sysDefaluValue;
                        WebApi webItem = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    if (subjects != null) {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(BillSearchActivity.this, context -> {
                                                // The reply content is parsed as a list of rows and
                                                // converted to SelectItems using the control's value
                                                // and text columns. Parsing and the selection run on
                                                // the UI thread.
                                                List<SelectItem> selectItems = AppUtil.ConvertToItem(JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                                }), control.getValueColumn(), control.getTextColumn());
                                                if (selectItems.size() > 0) {
                                                    for (SelectItem item : selectItems) {
                                                        // The first item whose name equals the default is
                                                        // applied. If none matches, the control stays empty.
                                                        if (item.getName().equals(defValue)) {
                                                            control.set(item, true);
                                                            break;
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillSearchActivity.this, control.getTAG() + control.getLabel(), ex.getMessage());
                                }
                            }
                        }, this);
                        BillParameter billParameter = getInfo(control);
                        SearchParameter searchParameter = new SearchParameter();
                        // The query is a single "and" group holding one condition: value column =
                        // default value. It is serialised as a one-element JSON list into the
                        // BillParameter from getInfo.
                        searchParameter.setSymbol("and");
                        searchParameter.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", sysDefaluValue));
                        List<SearchParameter> parameterList = new ArrayList<>();
                        parameterList.add(searchParameter);
                        billParameter.setJson(JsonUtil.toJson(parameterList));
                        webItem.setUrl(selectApi);
                        webItem.setContent(billParameter);
                        ApiManager.getInstance().sendMsg(control.getItem(), billParameter, webItem);
                        break;
                    default:
                        control.setValue(sysDefaluValue);
                        control.setText(sysDefaluValue);
                        break;
                }

            }
        }
    }

    /**
     * Stores a control in the matching named field according to its mark text. Marks not listed
     * are ignored, and a repeated mark replaces the earlier control.
     */
    private void BindApiMarkControl(Control control) {
        try {
            String mark = control.getMark();
            switch (mark) {
                case "编码":
                    this.apiCode = control;
                    break;
                case "客户":
                    this.apiClient = control;
                    break;
                case "仓库":
                    this.apiStore = control;
                    break;
                case "机构":
                    this.apiShop = control;
                    break;
                case "部门":
                    this.apiDept = control;
                    break;
                case "业务员":
                    this.apiEmp = control;
                    // The "业务员" control becomes read-only unless the user holds the GGYWY option
                    // role.
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.GGYWY)) {
                        apiEmp.setReadOnly(true);
                    }
                    break;
                case "备注":
                    this.apiRemark = control;
                    break;
                case "制单人":
                    this.apiCreate = control;
                    break;
                case "审核人":
                    this.apiAuditor = control;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() +getString(R.string.BindApiMarkControlFailure), ex);
        }
    }

    /**
     * Shortcuts to controls by role: the fields from apiCode through apiRemark are set by
     * BindApiMarkControl, and the two date fields by initControl. The date fields stay null when
     * the bill has no selectable date column.
     */
    private Control apiCode, apiClient, apiStore, apiShop, apiDept, apiEmp,
            apiCreate, apiAuditor, apiRemark, apiStartDate, apiEndDate;

    /**
     * Handed to lookup controls so they can request the bill context for their own queries; it
     * simply delegates to getInfo.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    /**
     * Builds the request context for a control: bill id and name are also used as info id and
     * name, and control id, mark and type are added when a control is given. The parameter is
     * returned even if filling it fails, after a toast.
     */
    private BillParameter getInfo(Control control) {
        BillParameter billParameter = new BillParameter();
        try {
            billParameter.setBillId(billId);
            billParameter.setBillName(billName);
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);
            if (control != null) {
                billParameter.setControlId(control.getControlId());
                billParameter.setControlMark(control.getMark());
                billParameter.setControlType(control.getControlType());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() +getString(R.string.GetInfoFailure), ex);
        }
        return billParameter;
    }

    /**
     * Date range as yyyy-MM-dd strings, set by getSearchParameter and later sent as extras. They
     * therefore reflect the last search built, and stay null if the bill has no date range.
     */
    private String startDate;

    private String endDate;

    /**
     * Data type sent with the date range condition, fixed once in initControl.
     */
    private String dateType;

    /**
     * Builds the search request from the screen. When a date range exists, both ends must have
     * text; otherwise an ApiException is thrown. The catch below turns it into a toast and
     * returns null, so no search is sent.
     */
    private SearchBillParameter getSearchParameter() {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try {
            searchBillParameter.setBillId(billId);
            searchBillParameter.setBillName(billName);
            if (apiStartDate != null && apiEndDate != null) {
                if (StringUtil.isEmpty(apiStartDate.getText())) {
                    throw new ApiException("请选择开始日期");
                }
                if (StringUtil.isEmpty(apiEndDate.getText())) {
                    throw new ApiException("请选择结束日期");
                }
                // The end of the range is padded to 23:59:59.999, so the whole end day is
                // included. If start and end are on the same day, the range still runs from
                // midnight to the last millisecond of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                startDate = sdf.format(apiStartDate.getDate());
                endDate = sdf.format(apiEndDate.getDate());
                searchBillParameter.addItem(StringUtil.FilterColumn(masterAlias, apiStartDate.getColumn())
                        , "between", startDate + " 00:00:00.000"
                        , endDate + " 23:59:59.999", dateType);
            }
            Map<String, Map<String, Object>> selectMap = new HashMap<>();
            for (Control control : managerControls) {
                // Controls with a null or empty value add no condition.
                if (control.getValue() != null) {
                    if (StringUtil.isNotEmpty(control.getValue().toString())) {
                        // ControlCom and ControlSelect values are ids matched exactly with "=",
                        // and their data maps are kept by column. Every other control is matched
                        // with "like".
                        if (control.getItem().getControlType().equals("ControlCom") || control.getItem().getControlType().equals("ControlSelect")) {
                            searchBillParameter.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), "=", control.getValue().toString(), control.getDataType());
                            selectMap.put(control.getColumn(), control.getDataMap());
                        } else {
                            searchBillParameter.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), "like", control.getValue().toString(), control.getDataType());
                        }
                    }
                }
            }
            // Selected lookup data is handed to DeliverData only when at least one lookup
            // condition was set.
            if (selectMap.size() > 0) {
                DeliverData.setControlSelects(selectMap);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() +getString(R.string.GetSearchParameterFailure), ex);
            // Only the date validation errors abort the search. Any other exception still shows a
            // toast, and then the partly filled parameter is returned and sent.
            if (ex instanceof ApiException) {
                return null;
            }
        }
        return searchBillParameter;
    }


    /**
     * Foreign key linking detail rows to the master, taken from AppFun and passed to the result
     * screen.
     */
    private String foreignKeyColumn;

    private void selectData(final SearchBillParameter searchBillParameter) {
        try {
            // 强制离线独立用
            if (select_btnOffLine.getVisibility() == View.VISIBLE && select_btnOffLine.isChecked()) {
                AppUtil.setOffLineSearch(true);
            } else if (select_btnOffLine.getVisibility() == View.VISIBLE && !select_btnOffLine.isChecked()) {
                AppUtil.setOffLineSearch(false);
            }
            AppUtil.setUI(this, context -> {
                loadingView.setVisibility(View.VISIBLE);
            });
            WebApi webItem = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                AppUtil.setUI(BillSearchActivity.this, context -> {
                                    loadingView.setVisibility(View.GONE);
                                });
                                List<LinkedTreeMap> searchItems = null;
                                // The rows may arrive as a JSON string or as an already parsed
                                // list. Any other content type leaves searchItems null.
                                if (subjects.getContent() instanceof String) {
                                    searchItems = JsonUtil.toObject(subjects.getContent().toString()
                                            , new TypeToken<List<LinkedTreeMap>>() {
                                            });
                                } else if (subjects.getContent() instanceof List) {
                                    searchItems = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                // The rows are stored before the empty check, so DeliverData
                                // always holds the latest outcome, even when nothing was found.
                                DeliverData.setSearchItems(searchItems);
                                if (searchItems != null && searchItems.size() > 0) {
                                    AppUtil.setUI(BillSearchActivity.this, context -> {
                                        // The result screen gets all the configuration gathered in
                                        // onCreate plus the last date range. The date column is
                                        // null when there is no date range.
                                        Intent intent_GoSelectInfo = new Intent(BillSearchActivity.this, SearchResultActivity.class);
                                        intent_GoSelectInfo.putExtra("billId", billId);
                                        intent_GoSelectInfo.putExtra("billName", billName);
                                        intent_GoSelectInfo.putExtra("keyColumn", keyColumn);
                                        intent_GoSelectInfo.putExtra("apiId", apiId);
                                        intent_GoSelectInfo.putExtra("billColumns", billColumns);
                                        intent_GoSelectInfo.putExtra("masterAlias", masterAlias);
                                        intent_GoSelectInfo.putExtra("detailedAlias", detailedAlias);
                                        intent_GoSelectInfo.putExtra("detailedColumns", detailedColumns);
                                        intent_GoSelectInfo.putExtra("foreignKeyColumn", foreignKeyColumn);
                                        intent_GoSelectInfo.putExtra("qtyColumn", qtyColumn);
                                        intent_GoSelectInfo.putExtra("amtColumn", amtColumn);
                                        intent_GoSelectInfo.putExtra("startDate", startDate);
                                        intent_GoSelectInfo.putExtra("endDate", endDate);
                                        intent_GoSelectInfo.putExtra("webApi", webApi);
                                        intent_GoSelectInfo.putExtra("apiStartDateColumn", apiStartDate != null ? apiStartDate.getColumn() : null);
                                        startActivity(intent_GoSelectInfo);
                                    });

                                } else {
                                    AppUtil.Toast(BillSearchActivity.this, "", ResUtil.getString("txt_no", "txt_find", "txt_related", "txt_data") + "！");
                                }
                            } else {
                                AppUtil.Toast(BillSearchActivity.this, getTAG() +getString(R.string.SelectDataFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillSearchActivity.this, getTAG() +getString(R.string.SelectDataFailure), ex);
                        }
                    } else {
                        AppUtil.Toast(BillSearchActivity.this, getTAG() +getString(R.string.SelectDataFailure), "");
                    }
                }
            }, this);
            webItem.setContent(searchBillParameter);
            webItem.setUrl(webApi);
            // The request goes out with the AppFun fetched again from CacheUtil and the extra
            // argument 1. The reply arrives in the onNext above.
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), searchBillParameter, webItem, 1);
        } catch (Exception ex) {
            AppUtil.setUI(this, context -> {
                loadingView.setVisibility(View.GONE);
            });
            AppUtil.Toast(this, getTAG() +getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Shows billName with its spaces removed. In offline mode a small red "离线" label is appended,
     * and the text is rendered as HTML so the font markup takes effect.
     */
    public void setTitle(boolean OffLine) {
        StringBuffer sb = new StringBuffer(billName.replace(" ", ""));
        if (OffLine) {
            sb = sb.append(" <font color=\"#FF0000\"><small>离线</small></font>");

            titleView.setText(Html.fromHtml(sb.toString()));
        } else {
            titleView.setText(sb.toString());
        }
    }


    /**
     * Reads the tag from resources the first time it is needed and then reuses it as the prefix of
     * error toasts.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillManagerActivity);
        }
        return TAG;
    }

    @Override
    public void finish() {
        // Leaving the screen unregisters the monitor registered in onCreate and clears the forced
        // offline flag, so that choice does not carry over to other screens.
        NetWorkMonitorManager.getInstance().unregister(this);
        AppUtil.setOffLineSearch(false);
        super.finish();
    }
}
