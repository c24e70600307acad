/*
 * Shows a search screen for one bill type and returns the row the user picks to the caller.
 * onCreate reads the bill and API ids from the launching intent and loads column and key settings
 * from CacheUtil. It then builds the title bar, the result list and the search controls from
 * cached master-control settings, and runs a first search with the default criteria. Each search
 * turns the date range, the bill's fixed mark filter and the filled-in controls into a
 * SearchBillParameter and sends it through ApiManager. The reply rows are merged into the list,
 * and the criteria panel collapses when rows come back. The ascending/descending sort choice is
 * stored per user and bill in SQLite, read back in initView and saved again in finish.
 */
package com.zalvodex.app.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity that builds the search form, sends the query, shows the results and hands the tapped
 * row back through DeliverData.
 */
public class BillSelectActivity extends AppCompatActivity {
    private AppFun appfun;
    private String TAG;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private LinearLayout dateView;
    private LinearLayout conditionView;
    private RelativeLayout buttonView;
    /**
     * Bill id and name from the launching intent; they key the cache lookups, the stored sort
     * setting and every request built here.
     */
    private String billId = "";
    private String billName = "";
    /**
     * Id used to fetch an AppApi from CacheUtil; -1 is the default when the intent carries no
     * ApiId.
     */
    private Long apiId = -1L;
    private String webApi = "";
    /**
     * Name of the field in each result row used as the list item id; addListItems matches on it to
     * update rows already shown instead of adding duplicates.
     */
    private String keyColumn = "";
    private String columns = "";
    /**
     * Table alias passed to StringUtil.FilterColumn with each column name when filters are built
     * in getParameter.
     */
    private String masterAlias = "";
    /**
     * Data type sent with the date-range filter; initControl sets it to "StringDate" when the date
     * item is stored as String, otherwise to the item's own data type.
     */
    private String dateType;
    /**
     * Bill items of non-date search fields, collected while initControl runs.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    private TextView spread;
    /**
     * Search controls whose values become "like" filters in getParameter, and whose positions are
     * the ControlIndex values handled in onActivityResult.
     */
    private List<Control> apiControls = new ArrayList<>();
    /**
     * Start and end of the date range; they stay null when no selectable master control is marked
     * as the bill date, and getParameter then sends no date filter.
     */
    private Control apiStartDate;
    private Control apiEndDate;
    private Control apiCode;
    private Control apiClient;
    private Control apiStore;
    private Control apiShop;
    private Control apiDept;
    private Control apiEmp;
    private Control apiRemark;
    private Control apiCreate;
    private Control apiAuditor;
    private LinearLayout totalLayout;
    /**
     * Sort direction sent with each search; true unless a stored "false" is read in initView, and
     * saved back in finish.
     */
    private boolean sort = true;
    private SqliteDBManager sqliteDBManager;
    private TextView titleView;

    /**
     * Order matters here. The AppApi settings are read first and the AppFun settings second, so
     * AppFun's columns and key win when both exist. initView must run before initGoodView because
     * the adapter needs totalLayout. initControl must run before getParameter because the date
     * controls are created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_selectbill);
            // Registers for network-state callbacks delivered to onNetWorkStateChange; finish
            // unregisters it.
            NetWorkMonitorManager.getInstance().register(this);
            // A pending online-to-offline switch is moved on to Turn2OffLine when this screen
            // opens.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            apiId = getIntent().getLongExtra("ApiId", -1L);
            webApi = getIntent().getStringExtra("WebApi");
            AppApi api = CacheUtil.getApi(apiId);
            if (api != null) {
                this.columns = api.getColumns();
                this.keyColumn = api.getValueColumn();
                this.webApi = api.getApiUrl();
            }
            appfun = CacheUtil.getAppFun(billId);
            if (appfun != null) {
                // The online master columns are used while online or when no offline column list
                // is set; otherwise the offline list is used.
                if (AppUtil.getAppState() == AppStates.OnLineing || StringUtil.isEmpty(appfun.getOffMasterColumns())) {
                    this.columns = appfun.getMasterColumns();
                } else {
                    this.columns = appfun.getOffMasterColumns();
                }
                this.keyColumn = appfun.getKeyColumn();
                this.masterAlias = appfun.getMasterAlias();
            }
            sqliteDBManager = SqliteDBManager.getInstance(this);
            initView();
            initGoodView();
            initControl();
            // First search runs at once with the default criteria; with date controls this is
            // today to today, since both dates start at the current date.
            selectData(getParameter());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * Called by the network monitor for the NONE filter; when the app may switch to offline mode,
     * the title is redrawn with the offline tag on the UI thread.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState networkstate) {
        if (CacheUtil.canTurnOff()) {
            AppUtil.setUI(this, (t) -> setTitle(true));
        }

    }

    /**
     * Handles request code 3, which returns a record chosen for one search control. ControlIndex
     * is that control's position in apiControls and selectJSON is the row as JSON. After the value
     * is set, focus moves to the next control. A missing index (-1) leaves every control
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    try {
                        if (apiControls != null) {
                            String json = data.getStringExtra("selectJSON");
                            Integer controlIndex = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap item = JsonUtil.toObject(json, new TypeToken<LinkedTreeMap>() {
                            });
                            if (controlIndex > -1) {
                                Control control = apiControls.get(controlIndex);
                                control.set(item, true);
                                ControlUtil.goNextFocus(this, apiControls, control);
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Looks up the title bar, the criteria panels and the buttons, wires their listeners, and
        // restores the stored sort direction.
        try {
            ImageView back_btn = findViewById(R.id.title_btnBack);
            titleView = findViewById(R.id.title_Content);
            ImageView set_btn = findViewById(R.id.title_btnSet);

            dateView = findViewById(R.id.selectbill_date);
            conditionView = findViewById(R.id.selectbill_condition);
            buttonView = findViewById(R.id.selectbill_buttonlayout);
            Switch sort_btn = findViewById(R.id.sort_switch);
            Button cancel_btn = findViewById(R.id.selectbill_btnCancel);
            Button select_btn = findViewById(R.id.selectbill_btnSelect);
            spread = findViewById(R.id.selectbill_spread);
            totalLayout = findViewById(R.id.sumContent);
            back_btn.setOnClickListener(v -> {
                setResult(RESULT_CANCELED);
                finish();
            });
            // The title shows the offline tag only when the app may go offline and it is either
            // not online or running an offline search.
            if (CacheUtil.canTurnOff() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
                setTitle(true);
            } else {
                setTitle(false);
            }
            set_btn.setVisibility(View.INVISIBLE);
            // Keeps the switch label and the sort field in step. It is registered before the
            // stored value is applied below, so restoring a different state also updates the
            // label.
            sort_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sort_btn.setText(R.string.txt_positive_sort);
                    } else {
                        sort_btn.setText(R.string.txt_negitive_sort);
                    }
                    sort = isChecked;
                }
            });
            cancel_btn.setOnClickListener(v -> {
                setResult(RESULT_CANCELED);
                finish();
            });

            // Runs a new search. Focus is cleared first so the current control gives it up before
            // values are read. A null parameter means date validation failed and a message was
            // shown, so the current list stays as it is. Otherwise the list is emptied and hidden
            // until selectData gets a reply and shows it again.
            select_btn.setOnClickListener(v -> {
                try {
                    View focusView = BillSelectActivity.this.getCurrentFocus();
                    if (focusView != null) {
                        focusView.clearFocus();
                    }
                    if (apiStartDate != null) {
                        ControlUtil.showOrHide(this, apiStartDate.getContentView());
                    }
                    SearchBillParameter parameter = getParameter();
                    if (parameter == null) {
                        return;
                    }
                    supListViewAdapter.clear();
                    AppUtil.setUI(this, (t) -> {
                        supListViewAdapter.notifyDataSetChanged();
                        supListView.setVisibility(View.GONE);
                    });
                    selectData(parameter);
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + "select_btnSelect.setOnClickListener", ex);
                }
            });

            // The collapsed-criteria label reopens the panels only when all three are hidden,
            // which is the state hideControlLayout leaves.
            spread.setOnClickListener(v -> {
                if (dateView.getVisibility() == View.GONE && conditionView.getVisibility() == View.GONE && buttonView.getVisibility() == View.GONE) {
                    showControlLayout();
                }

            });
            if (sqliteDBManager != null) {
                // Sort preference is stored under the key "<userId>_<billId>_sort" as "true" or
                // "false". Case is ignored when reading, and any other text keeps the current
                // value. When no record exists, the current default is inserted so that finish can
                // update it later.
                SqliteUnit sortunit = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_sort");
                if (sortunit != null) {
                    String value = sortunit.getJsonValue().toLowerCase();
                    if (StringUtil.isNotEmpty(value)) {
                        switch (value) {
                            case "false":
                                sort = false;
                                break;
                            case "true":
                                sort = true;
                                break;
                            default:
                                break;
                        }
                    }
                    if (sort_btn != null) {
                        sort_btn.setChecked(sort);
                    }
                } else {
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_sort", String.valueOf(sort));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Builds the search form from the bill's master controls that are flagged for selection. It
     * first clears the panel and apiControls, so it can be run again.
     */
    private void initControl() {
        try {
            conditionView.removeAllViews();
            apiControls.clear();
            List<MasterControl> masterControls = CacheUtil.getMasterControl(billId);
            if (masterControls != null) {
                for (MasterControl control : masterControls) {
                    if (control.isSelect()) {
                        BillItem billItem = BillItem.createBill(control);
                        // The bill-date item yields two date controls, start and end, both bound
                        // to the same item and both set to today. They go into dateView rather
                        // than the condition panel, and are not added to apiConfig or bound by
                        // mark. If several items match, the last one replaces the earlier ones.
                        if (billItem.getMarkName().equals("单据日期")) {
                            apiStartDate = new ControlDate(this, billItem, true);
                            apiStartDate.setLabel(ResUtil.getString("txt_start_date"));
                            apiStartDate.setReadOnly(false);
                            apiStartDate.createItemView(dateView);
                            apiStartDate.setDate(new Date());
                            apiEndDate = new ControlDate(this, billItem, true);
                            apiEndDate.setLabel(ResUtil.getString("txt_end_date"));
                            apiEndDate.setReadOnly(false);
                            apiEndDate.createItemView(dateView);
                            apiEndDate.setDate(new Date());
                            if (billItem.getDataType().equals("String")) {
                                dateType = "StringDate";
                            } else {
                                dateType = billItem.getDataType();
                            }
                        } else {
                            apiConfig.add(billItem);
                            // Items with no control type are recorded in apiConfig but get no
                            // control.
                            if (StringUtil.isEmpty(billItem.getControlType())) {
                                continue;
                            }
                            billItem.setVisible(true);
                            Control control1 = new Control();
                            // Lookup-style controls (ControlSelect, ControlComEdit, ControlCom,
                            // ControlComPrice) receive infoDataListener, which builds their
                            // request context through getInfo. The three text types all map to
                            // ControlEdit. An unknown type leaves a plain Control, which still
                            // goes through the steps below.
                            switch (billItem.getControlType()) {
                                case "ControlSelect": {
                                    control1 = new ControlSelect(BillSelectActivity.this, billItem, true);
                                    ((ControlSelect) control1).createItemView(conditionView, billId, billName, infoDataListener);
                                }
                                break;
                                case "ControlDate": {
                                    control1 = new ControlDate(BillSelectActivity.this, billItem, true);
                                    control1.createItemView(conditionView);
                                }
                                break;
                                case "ControlText":
                                case "ControlEdit":
                                case "ControlGoodText": {
                                    control1 = new ControlEdit(BillSelectActivity.this, billItem, true);
                                    control1.createItemView(conditionView);
                                }
                                break;
                                case "ControlPrice": {
                                    control1 = new ControlPrice(BillSelectActivity.this, billItem, true);
                                    control1.createItemView(conditionView);
                                }
                                break;
                                case "ControlComEdit": {
                                    control1 = new ControlComEdit(this, billItem, true);
                                    ((ControlComEdit) control1).createItemView(conditionView, infoDataListener);
                                }
                                break;
                                case "ControlCom": {
                                    control1 = new ControlCom(BillSelectActivity.this, billItem, true);
                                    ((ControlCom) control1).createItemView(conditionView, infoDataListener);
                                }
                                break;
                                case "ControlComPrice": {
                                    control1 = new ControlComPrice(this, billItem, true);
                                    ((ControlComPrice) control1).createItemView(conditionView, infoDataListener);
                                }
                                break;
                                default:
                                    break;
                            }
                            // Each control is made editable and given the shared apiControls list;
                            // BindApiMarkControl may set the salesman control back to read-only.
                            control1.setReadOnly(false);
                            control1.setControls(apiControls);
                            BindApiMarkControl(control1);
                        }
                    }
                }
            }
            // Defaults are applied only after every control exists.
            setSysDefalut();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * Fills each search control with its system default. A stored default is used only when the
     * control has its own web API. The salesman control (mark "业务员") falls back to the current
     * user's employee id. Lookup controls fetch the matching record and set it when the reply
     * arrives, while other types take the text directly.
     */
    private void setSysDefalut() {
        for (Control control : apiControls) {
            SysDefault sysDefault = CacheUtil.getSysDefault(Integer.valueOf(1), control.getMarkId(), null);
            String defValue = "";
            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                defValue = sysDefault.getValue();
            }
            if (control.getMark().equals("业务员") && StringUtil.isEmpty(defValue)) {
                defValue = CacheUtil.getCurrentErpUser().getEmpId();
            }
            if (StringUtil.isNotEmpty(defValue)) {
                // Lookup types request records whose value column equals the default, then set the
                // first converted item whose name equals the default. If none matches, or the
                // reply code is not 1, the control is left empty.
                switch (control.getItem().getControlType()) {
                    case "ControlCom":
                    case "ControlComEdit":
                    case "ControlSelect": {
                        String url = control.getWebApi();
                        // A control without its own URL uses the generic getDataInfo endpoint from
                        // resources.
                        if (StringUtil.isEmpty(url)) {
                            url = getString(com.zalvodex.app.R.string.getDataInfo);
                        }
                        final String value = defValue;
                        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    if (subjects != null && subjects.getCode() == 1) {
                                        AppUtil.setUI(BillSelectActivity.this, (t) -> {
                                            List content = (subjects.getContent() instanceof String) ? JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                            }) : (List) subjects.getContent();
                                            List<SelectItem> items = AppUtil.ConvertToItem(content, control.getValueColumn(), control.getTextColumn());
                                            if (items.size() > 0) {
                                                for (SelectItem item : items) {
                                                    if (item.getName().equals(value)) {
                                                        control.set(item, true);
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillSelectActivity.this, control.getClass().getSimpleName() + control.getLabel(), ex);
                                }
                            }
                        }, this);
                        // The filter is one "and" group holding a single equality on the control's
                        // value column, serialized to JSON inside the BillParameter.
                        BillParameter billParameter = getInfo(control);
                        SearchParameter it = new SearchParameter();
                        it.setSymbol("and");
                        it.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", value));
                        List<SearchParameter> ps = new ArrayList<>();
                        ps.add(it);
                        billParameter.setJson(JsonUtil.toJson(ps));
                        webApi.setUrl(url);
                        webApi.setContent(billParameter);
                        ApiManager.getInstance().sendMsg(control.getItem(), billParameter, webApi);
                    }
                    break;
                    // Plain controls take the default as both value and displayed text.
                    default:
                        control.setValue(defValue);
                        control.setText(defValue);
                        break;
                }
            }
        }
    }

    /**
     * Sets up the result list with no row numbers and no editing, applies the chosen column set,
     * and shows the totals bar only when the adapter reports that it has totals.
     */
    private void initGoodView() {
        try {
            supListView = findViewById(R.id.selectbill_content);
            supListView.setShowNum(false);
            supListView.setEdit(false);
            supListViewAdapter = new SupListViewAdapter(this, supListView, totalLayout);
            supListViewAdapter.setColumns(columns);
            if (supListViewAdapter.isShowTotal()) {
                totalLayout.setVisibility(View.VISIBLE);
            } else {
                totalLayout.setVisibility(View.GONE);
            }
            SupListenerBuilder listenerBuilder = new SupListenerBuilder().setOnIListViewItemClickListener(onIListViewItemClickListener);
            supListViewAdapter.setListener(listenerBuilder);
            supListViewAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), ex);
        }
    }

    /**
     * Builds the request context for a control's own lookup call: the bill id and name fill both
     * the bill and info fields, and the control's id, mark and type are added when a control is
     * given. Any failure is shown as a toast, and the object is still returned.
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
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return billParameter;
    }

    /**
     * Builds the search request, or returns null after a toast when a date range exists but either
     * end is empty. Only ApiException is caught here; other exceptions reach the caller.
     */
    private SearchBillParameter getParameter() {
        SearchBillParameter parameter = new SearchBillParameter();
        parameter.setBillId(billId);
        parameter.setBillName(billName);
        parameter.setSort(sort);
        try {
            if (apiStartDate != null && apiEndDate != null) {
                if (StringUtil.isEmpty(apiStartDate.getText())) {
                    throw new ApiException("请选择开始日期");
                } else if (StringUtil.isEmpty(apiEndDate.getText())) {
                    throw new ApiException("请选择结束日期");
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // Start day D and end day E become "D 00:00:00.000" to "E 23:59:59.999", so both
                // whole days are included; the times come from yyyy-MM-dd formatting plus a fixed
                // time suffix.
                parameter.addItem(StringUtil.FilterColumn(masterAlias, apiStartDate.getColumn()), "between", sdf.format(apiStartDate.getDate()) + " 00:00:00.000", sdf.format(apiEndDate.getDate()) + " 23:59:59.999", dateType);
            }
            // A bill with both a mark column and a mark value always adds an equality filter on
            // it, so results stay within that bill's mark.
            if (appfun != null && StringUtil.isNotEmpty(appfun.getMarkColumn()) && StringUtil.isNotEmpty(appfun.getMark())) {
                parameter.addItem(StringUtil.FilterColumn(masterAlias, appfun.getMarkColumn()), "=", appfun.getMark(), null, appfun.getMarkTypeName());
            }
            // Each control with a non-empty value adds a "like" filter on its column; empty
            // controls add nothing.
            for (Control control : apiControls) {
                if (control.getValue() != null && StringUtil.isNotEmpty(control.getValue().toString())) {
                    parameter.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), "like", control.getValue().toString());
                }
            }
        } catch (ApiException ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), ex);
            return null;
        }
        return parameter;
    }

    /**
     * Collapses the criteria panels and shows the label that reopens them; the change runs on the
     * UI thread.
     */
    private void hideControlLayout() {
        try {
            AppUtil.setUI(this, (t) -> {
                dateView.setVisibility(View.GONE);
                conditionView.setVisibility(View.GONE);
                buttonView.setVisibility(View.GONE);
                spread.setVisibility(View.VISIBLE);
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.HideControlLayoutFailure), ex);
        }
    }

    /**
     * Reverses hideControlLayout on the UI thread.
     */
    private void showControlLayout() {
        try {
            AppUtil.setUI(this, (t) -> {
                dateView.setVisibility(View.VISIBLE);
                conditionView.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.VISIBLE);
                spread.setVisibility(View.GONE);
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowControlLayoutFailure), ex);
        }
    }

    /**
     * Keeps a direct reference to controls with certain marks. The salesman control becomes
     * read-only unless the GGYWY role option is granted. Marks not listed are ignored.
     */
    private void BindApiMarkControl(Control control) {
        try {
            switch (control.getMark()) {
                case "编码":
                    apiCode = control;
                    break;
                case "客户":
                    apiClient = control;
                    break;
                case "仓库":
                    apiStore = control;
                    break;
                case "机构":
                    apiShop = control;
                    break;
                case "部门":
                    apiDept = control;
                    break;
                case "业务员":
                    apiEmp = control;
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.GGYWY)) {
                        apiEmp.setReadOnly(true);
                    }
                    break;
                case "备注":
                    apiRemark = control;
                    break;
                case "创建人":
                case "制单人":
                    apiCreate = control;
                    break;
                case "审核人":
                    apiAuditor = control;
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindApiMarkControlFailure), ex);
        }
    }

    /**
     * Merges result rows into the list by the key column. A row whose key is already shown
     * replaces that item's data, and other rows are appended. For example, keys A and B with A
     * already listed update A and add B. Rows with no key are always appended, with a null id.
     */
    private void addListItems(List<LinkedTreeMap> records) {
        try {
            SupListViewItem item;
            for (LinkedTreeMap goods : records) {
                Object key = goods.get(keyColumn);
                if (key != null) {
                    item = supListViewAdapter.findItem(key.toString());
                    if (item != null) {
                        item.setDataSource(goods);
                        continue;
                    }
                }
                item = new SupListViewItem();
                item.setId(key != null ? key.toString() : null);
                item.setDataSource(goods);
                supListViewAdapter.addItem(item);
            }
            AppUtil.setUI(this, (t) -> supListViewAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * Sends the search and handles the reply. Code 1 means success: the content is a JSON string
     * or an already parsed list. Rows found are merged in and the criteria collapse; an empty
     * result clears the list and shows a "no data" message. The list is made visible in both
     * cases. Any other code becomes an ApiException carrying the server message, which is shown as
     * a toast.
     */
    private void selectData(final SearchBillParameter parameter) {
        if (parameter == null) {
            return;
        }
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> records;
                                if (subjects.getContent() instanceof String) {
                                    records = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    records = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                if (records != null && records.size() > 0) {
                                    addListItems(records);
                                    hideControlLayout();
                                } else {
                                    supListViewAdapter.clear();
                                    AppUtil.Toast(BillSelectActivity.this, getTAG() + "selectData", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                }
                                AppUtil.setUI(BillSelectActivity.this, (t) -> supListView.setVisibility(View.VISIBLE));
                            } else {
                                throw new ApiException(subjects.getMessage());
                            }

                        } catch (ApiException ex) {
                            AppUtil.Toast(BillSelectActivity.this, getTAG() + " SelectData Failure:", ex);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(this.webApi);
            // The request is sent with the bill's AppFun and the extra argument 1, alongside the
            // WebApi that carries the URL and parameter.
            ApiManager.getInstance().sendMsg(appfun, parameter, webApi, Integer.valueOf(1));
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Supplies the request context that lookup controls ask for, built by getInfo for the given
     * control.
     */
    OnInfoDataListener infoDataListener = (context1, control1) -> getInfo(control1);

    /**
     * Tapping a row returns it only when the bill allows editing. The row's data map is stored in
     * DeliverData and the activity closes with RESULT_OK and its launching intent.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = (item) -> {
        try {
            if (appfun.getCanEdit()) {
                Intent intent = getIntent();
                DeliverData.setSelectBill((LinkedTreeMap) item.getDataSourceMap());
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " OnIListViewItemClickListener Failure:" + ex);
        }
    };

    /**
     * Every exit path goes through here, so the monitor is unregistered and the sort choice is
     * saved under the same key that initView reads, updating the record if it exists and inserting
     * it otherwise.
     */
    @Override
    public void finish() {
        try {
            NetWorkMonitorManager.getInstance().unregister(this);
            String value = String.valueOf(sort);
            if (sqliteDBManager != null) {
                if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_sort") != null) {
                    sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_sort", value);
                } else {
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_sort", value);
                }
            }
            super.finish();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FinishFailure), ex);
        }
    }

    /**
     * Shows the bill name with its spaces removed. In offline mode a small red "离线" tag is
     * appended, so the text is rendered as HTML; otherwise it is set as plain text.
     */
    public void setTitle(boolean offLine) {
        StringBuffer sb = new StringBuffer(billName.replace(" ", ""));
        if (offLine) {
            sb = sb.append(" <font color=\"#FF0000\"><small>" + "离线" + "</small></font>");
            titleView.setText(Html.fromHtml(sb.toString()));
        } else {
            titleView.setText(sb.toString());
        }
    }

    /**
     * Log prefix for toasts, read once from resources and then reused.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.BillSelectActivity);
        }
        return TAG;
    }
}
