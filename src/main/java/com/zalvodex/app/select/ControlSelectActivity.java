/*
 * Runs a search-and-pick screen for one API: it builds condition controls from cached API
 * settings, restores their last values from SQLite, sends paged queries and lists the rows, then
 * returns the chosen row's JSON as the "selectJSON" extra. onCreate reads the launch extras and
 * runs initView, initGoodView, initControl and initHistory in that order, because each step uses
 * views or controls created by the one before it. Paging is driven by the list's scroll listener.
 * When the end of the list is reached and searchResult is 0, it calls selectData with
 * getSearchParameter; the reply then updates searchResult and CurrentPageNum and appends rows.
 * refreshSelect starts a new search, and searchGeneration makes replies from an older search get
 * ignored. finish saves the condition values under a "<billId>_<apiId>_controlhistory" key.
 */
package com.zalvodex.app.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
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
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ControlSelectActivity extends AppCompatActivity {

    /**
     * Holds the condition controls; initControl empties it and fills it again, and the search
     * button's handler hides it.
     */
    private LinearLayout conditionView;
    /**
     * Hosts resultView, which initGoodView creates in code and does not inflate.
     */
    private LinearLayout contentView;
    private SupListView resultView;
    private SupListViewAdapter resultAdapter;

    private Button showBtn;
    private TextView titleView;
    /**
     * Filled on first use by getTAG and put at the front of every error toast.
     */
    private String TAG;
     private String billId = "";
     private String billName = "";
     private String label = "";  //单据名称
     /**
      * Stays -1 when the launching Intent has no "ControlId" extra; it is copied into every
      * query's InfoParameter and used to look up the cached BillItem in selectData.
      */
     private Long controlId = -1L;
     private String controlMark = "";
     private Long controlType = 1L;
     /**
      * Key for both CacheUtil.getApi and CacheUtil.getApiControl, and part of the SQLite history
      * key, so two screens with the same billId but different APIs keep separate histories.
      */
     private Long apiId = -1L;
     private AppApi api;  //API
     /**
      * URL handed to WebApi.setUrl; selectData reaches it as this.webApi because a local variable
      * of the same name hides it there.
      */
     private String webApi = "";
     /**
      * Taken from the API's value column; findGoodItem compares rows by the string form of this
      * column.
      */
     private String keyColumn = "";
     /**
      * Data type sent with the date-range condition; a "String" date item is sent as "StringDate",
      * and any other type is sent unchanged.
      */
     private String dateType;
     private String helpCodeColumn = "";//助记码字段
     private String findContent = "";//查找内容
     private String columns = "";//显示列
     /**
      * Both date bounds come from the single item whose mark name is "单据日期"; they are built
      * directly and are not passed to BindApiMarkControl.
      */
     private Control apiStartDate;//开始日期
     private Control apiEndDate;//结束日期
     /**
      * The fields from here to apiCreate are only assigned, in BindApiMarkControl, from each
      * control's mark.
      */
     private Control apiDate;//日期
     private Control apiCode;//编码
     private Control apiClient;//客户
     private Control apiStore;//仓库
     private Control apiShop;//机构
     private Control apiDept;//部门
     private Control apiEmp;//业务员
     private Control apiRemark;//备注
     private Control apiAuditor;//审核人
     private Control apiCreate;//制单人
     /**
      * One-based page index sent with each query; it is raised only when a full page arrives and
      * goes back to 1 in refreshSelect.
      */
     private Integer CurrentPageNum = 1;
     /**
      * Page size. A reply with fewer rows than this marks the last page; for example 37 rows
      * against 50 sets searchResult to 1.
      */
     private Integer pageCount = 50;
     /**
      * Read by the scroll listener to choose the footer message; only the value 0 lets it request
      * another page.
      */
     private Integer searchResult = 0;            // -1=查找失败  0=可查找  1=是尾页  2=查找不到
     /**
      * Each request copies this value, and its success handler drops the rows when refreshSelect
      * has raised the value in the meantime.
      */
     private int searchGeneration = 0;
    /**
     * Gets one BillItem for every cached ApiControl, including items with no control type that get
     * no widget.
     */
    private List<BillItem> apiConfig = new ArrayList<>();  //api查询条件
    /**
     * Condition controls in creation order; onActivityResult uses the "ControlIndex" extra as a
     * position in this list.
     */
    private List<Control> apiControls = new ArrayList<>();//api控件组
     /**
      * Shared list that getSearchParameter clears and refills on every call.
      */
     private List<SearchParameter> parameters = new ArrayList<>();
    /**
     * Set in onCreate when a "FindContent" extra is present; getSearchParameter uses it once for a
     * keyword query and then clears it.
     */
    private boolean autoRead = false;//是否自动读取
    /**
     * True only for the query built in auto-read mode; in that case a reply with exactly one row
     * is returned at once, without showing the list.
     */
    private boolean firstSearch = false;//是否第一次查询
     /**
      * Left null in auto-read mode, because initHistory skips the lookup; finish then saves no
      * history.
      */
     private SqliteDBManager sqliteDBManager;

    /**
     * 网络监控
     *
     * @param netWorkState
     */
    @NetWorkMonitor(monitorFilter = {NetWorkState.NONE})
    public void onNetWorkStateChange(NetWorkState netWorkState) {

        if ( CacheUtil.canTurnOff()) {
            AppUtil.setUI(this, context -> {
                setTitle(true);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is caught and only shown as a toast, so the screen may stay
        // open but only partly built.
        try {
            setContentView(R.layout.activity_select);
            NetWorkMonitorManager.getInstance().register(this);
            // A pending online-to-offline change is moved on to Turn2OffLine when this screen
            // opens.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            // These extras replace the field defaults; a string extra that is absent gives null,
            // not "".
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            label = getIntent().getStringExtra("Label");
            controlId = getIntent().getLongExtra("ControlId", -1);
            controlMark = getIntent().getStringExtra("ControlMark");
            controlType = getIntent().getLongExtra("ControlType", 1);
            apiId = getIntent().getLongExtra("ApiId", -1);
            webApi = getIntent().getStringExtra("WebApi");
            helpCodeColumn = getIntent().getStringExtra("HelpCodeColumn");
            findContent = getIntent().getStringExtra("FindContent");
            columns = getIntent().getStringExtra("Columns");

            // With no cached API, columns keeps the Intent value and keyColumn stays "".
            api = CacheUtil.getApi(this.apiId);
            if (api != null) {
                // Columns passed by the caller take priority over the API's own column list.
                if (StringUtil.isEmpty(columns)) {
                    columns = api.getColumns();
                }
                keyColumn = api.getValueColumn();
            }
            if (StringUtil.isNotEmpty(findContent)) {
                autoRead = true;
            }
            // initView must run first, because initGoodView needs contentView and initControl
            // needs conditionView and showBtn; initHistory must follow initControl because it
            // walks apiControls.
            initView();
            initGoodView();
            initControl();
            initHistory();
            if (autoRead) ControlUtil.showOrHide(this);//自动查询

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker or scanner leaves the
        // control unchanged.
        if(resultCode == RESULT_OK) {
            try {
                // Request 3 returns a selected row as JSON for the condition control at
                // ControlIndex.
                if (requestCode == 3) {
                    if (apiControls != null) {
                        String selectJSON = data.getStringExtra("selectJSON");
                        Integer index = data.getIntExtra("ControlIndex", -1);
                        LinkedTreeMap<String, Object> Json = JsonUtil.toObject(selectJSON, new TypeToken<LinkedTreeMap>() {
                        });
                        // ControlIndex defaults to -1 when absent, and in that case nothing is
                        // applied.
                        if (index > -1) {
                            Control control = apiControls.get(index);
                            // The row is applied to the control, and focus then moves to the
                            // control after it in apiControls.
                            control.set(Json, true);
                            ControlUtil.goNextFocus(this, apiControls, control);
                        }
                    }
                } else if (requestCode == 11) {
                    if (data != null) {
                        ArrayList<String> barcodeList = data.getStringArrayListExtra("codedContent");
                        Integer index = data.getIntExtra("ControlIndex", -1);
                        if (index > -1) {
                            if (barcodeList != null && barcodeList.size() > 0) {
                                Control control = apiControls.get(index);
                                // The barcode becomes both the value and the shown text, and
                                // refreshSelect then restarts paging so the list matches the new
                                // condition.
                                control.setValue(barcodeList.get(0));
                                control.setText(barcodeList.get(0));
                                refreshSelect();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }

    //初始化页面
    private void initView() {

        // Wires the title bar, the show/hide toggle and the Cancel/Search buttons; the back arrow
        // and Cancel both finish with RESULT_CANCELED.
        showBtn = findViewById(R.id.show_hide_btn);
        ImageView btnBack = findViewById(R.id.title_btnBack);
        titleView = findViewById(R.id.title_Content);
        conditionView = findViewById(R.id.select_condition);
        contentView = findViewById(R.id.select_content);

        RelativeLayout buttonLayout = findViewById(R.id.button_layout);
        Button btnCancel = findViewById(R.id.select_btnCancel);
        Button btnSelect = findViewById(R.id.select_btnSelect);
        // Toggles the conditions and their button row together and swaps the toggle label between
        // spread and retract.
        showBtn.setOnClickListener(v -> {
            if (conditionView.getVisibility() == View.VISIBLE) {
                conditionView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                showBtn.setText(R.string.txt_spread);
            } else {
                conditionView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                showBtn.setText(R.string.txt_retract);
            }
        });
        btnBack.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // The title is marked offline when going offline is allowed and the app is either not in
        // the OnLineing state or set to offline search.
        if ( CacheUtil.canTurnOff() &&  (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
            setTitle(true);
        } else {
            setTitle(false);
        }

        btnCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();

        });
        btnSelect.setOnClickListener(v -> {

            try {
                // Focus is taken off an EditText before the conditions are collapsed and the
                // search is restarted.
                View focusView =getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                }

                // The conditions are collapsed so the results fill the screen, and refreshSelect
                // then resets paging; the new first page is requested by the scroll listener's
                // empty-list branch.
                conditionView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                showBtn.setText(R.string.txt_spread);
                refreshSelect();
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + " Select_Btn Failure:", ex);
            }
        });

    }

    //初始化商品组件
    private void initGoodView() {
        // The resultView null check makes this setup run only once, even if the method is called
        // again.
        try {
            if (resultView == null) {
                resultView = new SupListView(this);
                contentView.addView(resultView);
                // The footer holds a progress bar and a text line; the footer text also serves as
                // the loading guard described in the scroll listener.
                View footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
                View loadingView = footer.findViewById(R.id.loading_content);
                resultView.addFooterView(footer);
                resultView.setFooter(loadingView);
                resultAdapter = new SupListViewAdapter(this, resultView);
                SupListenerBuilder Listener = new SupListenerBuilder()
                        .setOnIListViewItemClickListener(onIListViewItemClickListener);
                resultAdapter.setListener(Listener);
                // Columns must be set before rows arrive so the adapter knows which fields to
                // show.
                resultAdapter.setColumns(columns);
                resultAdapter.notifyDataSetChanged();
                resultView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The footer views are looked up on every callback rather than kept in
                        // fields.
                        TextView textView = resultView.getFooterView().findViewById(R.id.text_view);
                        View progressBar = resultView.getFooterView().findViewById(R.id.loading_view);

                        // The footer counts as an item, so with no data rows totalItemCount is 1,
                        // first plus visible is 1, and this branch runs.
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (searchResult == -2) {
                                if (progressBar.getVisibility() != View.GONE) {
                                    progressBar.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                }
                                if (!textView.getText().equals("")) {
                                    textView.setText("");
                                }
                            } else {
                                // For -1, 1 and 2, the progress bar and text are hidden and the
                                // matching message is stored only when something differs, so
                                // repeated scroll callbacks do not reset the views each time.
                                switch (searchResult) {
                                    case -1:
                                        if ((progressBar.getVisibility() != View.GONE) || (!textView.getText().equals(ControlSelectActivity.this.getString(R.string.loading_failure)))) {
                                            progressBar.setVisibility(View.GONE);
                                            textView.setVisibility(View.GONE);
                                            textView.setText(ControlSelectActivity.this.getString(R.string.loading_failure));
                                        }

                                        break;
                                    case 1:
                                        if ((progressBar.getVisibility() != View.GONE) || (!textView.getText().equals(getString(R.string.is_last_page)))) {
                                            progressBar.setVisibility(View.GONE);
                                            textView.setVisibility(View.GONE);
                                            textView.setText(getString(R.string.is_last_page));
                                        }

                                        break;
                                    case 2:
                                        if ((progressBar.getVisibility() != View.GONE) || (!textView.getText().equals(getString(R.string.find_nothing)))) {
                                            progressBar.setVisibility(View.GONE);
                                            textView.setVisibility(View.GONE);
                                            textView.setText(getString(R.string.find_nothing));
                                        }

                                        break;
                                    case 0:
                                        // The footer text also keeps a page from being requested
                                        // twice. It is set to a loading message before selectData
                                        // and only goes back to "" when a full page arrives or a
                                        // new search starts, so
                                        // repeated scroll callbacks in between send nothing. A
                                        // count of exactly 1 starts no load.
                                        if (resultAdapter.getCount() > 1) {
                                            if (textView.getText().equals("")) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                textView.setVisibility(View.VISIBLE);
                                                textView.setText(getString(R.string.loading_next_page));
                                                InfoParameter infoParameter = getSearchParameter();
                                                selectData(infoParameter);
                                            }
                                        } else if (resultAdapter.getCount() == 0) {
                                            // With an empty list, the "loading" text is the guard,
                                            // so page 1 is requested only once until the text
                                            // changes.
                                            if (!textView.getText().equals(getString(R.string.loading))) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                textView.setVisibility(View.VISIBLE);
                                                textView.setText(getString(R.string.loading));
                                                InfoParameter infoParameter = getSearchParameter();
                                                selectData(infoParameter);
                                            }
                                        }
                                        break;
                                }
                            }

                        } else {
                            // When the end is not in view, a leftover connection-failure message
                            // is cleared.
                            if (textView.getText().equals(ControlSelectActivity.this.getString(R.string.connect_failure)))
                                textView.setText("");
                        }
                    }

                });

            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), ex);
        }
    }

    private void initControl() {
        // Builds one condition widget per cached ApiControl inside conditionView; when there is no
        // cached list, it falls back to code, name and help-code edits taken from the API itself.
        try {
            List<ApiControl> controls = CacheUtil.getApiControl(apiId);
            conditionView.removeAllViews();
            apiControls.clear();
            // An item whose mark name is "单据日期" becomes a start and an end date picker, both set
            // to today.
            if (controls != null && controls.size() > 0) {
                for (ApiControl control : controls) {
                    BillItem<ApiControl> billItem = BillItem.createBill(control);
                    apiConfig.add(billItem);

                    // Items with no control type are still kept in apiConfig but get no widget.
                    if (StringUtil.isEmpty(billItem.getControlType())) continue;
                    if (billItem.getMarkName().equals("单据日期")) {
                        apiStartDate = new ControlDate(this, billItem, true);
                        apiStartDate.setLabel(ResUtil.getString("txt_start_date"));
                        apiStartDate.setReadOnly(false);
                        apiStartDate.createItemView(conditionView);
                        apiStartDate.setDate(new Date());
                        apiEndDate = new ControlDate(this, billItem, true);
                        apiEndDate.setLabel(ResUtil.getString("txt_end_date"));
                        apiEndDate.setReadOnly(false);
                        apiEndDate.createItemView(conditionView);
                        apiEndDate.setDate(new Date());
                        if (billItem.getDataType().equals("String")) {
                            dateType = "StringDate";
                        } else {
                            dateType = billItem.getDataType();
                        }
                    } else {
                        // A control type not listed below leaves a plain Control, which is still
                        // given the list and bound by mark.
                        Control item = new Control();
                        switch (billItem.getControlType()) {
                            case "ControlText":
                                item = new ControlEdit(this, billItem,true);
                                item.setReadOnly(false);
                                item.createItemView(conditionView);
                                break;
                            case "ControlPrice":
                                item = new ControlPrice(this, billItem,true);
                                item.createItemView(conditionView);
                                break;
                            case "ControlDate":
                                item = new ControlDate(this, billItem,true);
                                item.createItemView(conditionView);
                                break;
                            case "ControlEdit":
                                item = new ControlEdit(this, billItem,true);
                                item.createItemView(conditionView);
                                break;
                            case "ControlGoodText":
                                item = new ControlGoodText(this, billItem,true);
                                item.createItemView(conditionView);
                                break;
                            case "ControlCom":
                                // These four types also get infoDataListener, so they can ask
                                // getInfo for the bill and control context.
                                item = new ControlCom(this, billItem,true);
                                ((ControlCom) item).createItemView(conditionView, infoDataListener);
                                break;
                            case "ControlSelect":
                                item = new ControlSelect(this, billItem,true);
                                ((ControlSelect) item).createItemView(conditionView, billId, billName, infoDataListener);
                                break;
                            case "ControlCheck":
                                item = new ControlCheck(this, billItem,true);
                                item.createItemView(conditionView);
                                break;
                            case "ControlComEdit":
                                item = new ControlComEdit(this, billItem,true);
                                ((ControlComEdit) item).createItemView(conditionView, infoDataListener);
                                break;
                            case "ControlComPrice":
                                item = new ControlComPrice(this, billItem,true);
                                ((ControlComPrice) item).createItemView(conditionView, infoDataListener);
                                break;
                            case "ControlBarcodeEdit":
                                item = new ControlBarcodeEdit(this, billItem,true);
                                ((ControlBarcodeEdit) item).createItemView(conditionView, billId, billName);
                                break;
                        }
                        // Every built control gets the shared apiControls list, which other code
                        // uses for focus order.
                        item.setControls(apiControls);
                        this.BindApiMarkControl(item);
                    }

                }
            } else if (api != null) {
                if (StringUtil.isNotEmpty(api.getCodeColumn())) {
                    BillItem<ApiControl> billItem = new BillItem();
                    billItem.setName(api.getCodeColumn());
                    billItem.setColumnName(api.getCodeColumn());
                    billItem.setColumn(api.getCodeColumn());
                    billItem.setText("编码");
                    billItem.setControlType("ControlEdit");
                    Control item = new ControlEdit(this, billItem,true);
                    item.createItemView(conditionView);
                    item.setControls(apiControls);
                    this.BindApiMarkControl(item);
                }
                if (StringUtil.isNotEmpty(api.getTextColumn())) {
                    BillItem<ApiControl> billItem = new BillItem();
                    billItem.setName(api.getTextColumn());
                    billItem.setColumnName(api.getTextColumn());
                    billItem.setColumn(api.getTextColumn());
                    billItem.setText("名称");
                    billItem.setControlType("ControlEdit");
                    Control item = new ControlEdit(this, billItem,true);
                    item.createItemView(conditionView);
                    item.setControls(apiControls);
                    this.BindApiMarkControl(item);
                }
                if (StringUtil.isNotEmpty(api.getHelpCode())) {
                    BillItem<ApiControl> billItem = new BillItem();
                    billItem.setName(api.getHelpCode());
                    billItem.setColumnName(api.getHelpCode());
                    billItem.setColumn(api.getHelpCode());
                    billItem.setText("拼音码");
                    billItem.setControlType("ControlEdit");
                    Control item = new ControlEdit(this, billItem,true);
                    item.createItemView(conditionView);
                    item.setControls(apiControls);
                    this.BindApiMarkControl(item);
                }
            }
            // When no condition control exists, the show/hide toggle is pointless and is hidden.
            if (apiControls.size() == 0) {
                showBtn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    private void initHistory() {
        // Refills the condition controls from the values finish saved last time, except in
        // auto-read mode.
        try {
            if (!autoRead) {
                sqliteDBManager = SqliteDBManager.getInstance(this);
                if (sqliteDBManager != null) {
                    // The key is built the same way as in finish, for example bill "B" with API 5
                    // reads "B_5_controlhistory".
                    SqliteUnit sqliteUnit = sqliteDBManager.findDate(billId + "_" + apiId + "_controlhistory");
                    if (sqliteUnit != null) {
                        String historyJson = sqliteUnit.getJsonValue();
                        if (StringUtil.isNotEmpty(historyJson)) {
                            Map<String, Object> keysMap = JsonUtil.toObject(historyJson, Map.class);
                            if (keysMap != null && keysMap.size() > 0) {
                                for (Control control : apiControls) {
                                    // A value is stored under the item name and its shown text
                                    // under name + "_Text"; for example {"Shop": 3, "Shop_Text":
                                    // "Main"} gives value 3 and the text "Main".
                                    String key = control.getItem().getName();
                                    String textKey = key + "_Text";
                                    Object value = StringUtil.getData(keysMap, key);
                                    String text = StringUtil.getData(keysMap, textKey, "");
                                    // The value is first shown as its own string, and a stored
                                    // text then replaces it, because finish saves the text only
                                    // when it differs from the value.
                                    if (StringUtil.isNotEmpty(value)) {
                                        control.setValue(value);
                                        control.setText(value.toString());
                                    }
                                    if (StringUtil.isNotEmpty(text)) {
                                        control.setText(text);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitHistoryFailure), ex);
        }
    }

    //刷新查询
    private void refreshSelect() {
        try {
            // Resetting to page 1 and state 0 lets the scroll listener's empty-list branch load
            // the first page again.
            CurrentPageNum = 1;
            searchResult = 0;
            searchGeneration++;
            // A reply still on its way is dropped, so the footer's loading guard is released here.
            ((TextView) resultView.getFooterView().findViewById(R.id.text_view)).setText("");
            // Clearing the adapter makes the list empty, which is the state the first-page branch
            // waits for.
            resultAdapter.clear();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSelectFailure), ex);
        }
    }

    /**
     * 绑定主表API对应的Mark控件
     *
     * @param item
     */
    private void BindApiMarkControl(Control item) {
        try {
            // Marks not listed are ignored; "制单人" and "创建人" both set apiCreate, and a later
            // control with the same mark replaces an earlier one.
            switch (item.getMark()) {
                case "日期":
                    apiDate = item;
                    break;
                case "编码":
                    apiCode = item;
                    break;
                case "客户":
                    apiClient = item;
                    break;
                case "仓库":
                    apiStore = item;
                    break;
                case "机构":
                    apiShop = item;
                    break;
                case "部门":
                    apiDept = item;
                    break;
                case "业务员":
                    apiEmp = item;
                    break;
                case "备注":
                    apiRemark = item;
                    break;
                case "制单人":
                case "创建人":
                    apiCreate = item;
                    break;
                case "审核人":
                    apiAuditor = item;
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindApiMarkControlFailure), ex);
        }

    }

    /**
     * 获取单据参数
     *
     * @param control
     * @return 查询返回对象
     */
    private BillParameter getInfo(Control control) {
        // Supplies the bill context that infoDataListener passes to picker-style controls. It
        // always returns an object, with only billId and billName filled when control is null or
        // when an exception stops it early.
        BillParameter info = new BillParameter();
        try {
            info.setInfoId(billId);
            info.setInfoName(billName);
            if (control != null) {//如果控件对象有值
                info.setControlId(control.getControlId());
                info.setControlMark(control.getMark());
                info.setControlType(control.getControlType());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return info;
    }

    /**
     * 给商品列表添加数据
     *
     * @param goods 商品
     */
    private void addListView(List<LinkedTreeMap> goods) {
        try {

            // Each row map is wrapped in a SupListViewItem and appended, so earlier pages stay in
            // place; the notify call runs on the UI thread.
            List<SupListViewItem> adapterGoods = new ArrayList<>();
            for (LinkedTreeMap good : goods) {
                SupListViewItem listViewItem = new SupListViewItem();
                listViewItem.setDataSource(good);
                adapterGoods.add(listViewItem);
            }
            resultAdapter.addList(adapterGoods);
            AppUtil.setUI(this, context -> {
                resultAdapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * 在已存在的列表中匹配查询是否存在指定商品
     *
     * @param good 商品数据
     * @return 适配器中已存在的商品组件
     */
    private SupListViewItem findGoodItem(LinkedTreeMap good) {
        try {
            // Linear search by the string form of keyColumn. It returns null when the row lacks
            // the key (after a toast), when nothing matches, or when a precondition is missing.
            if (good != null && resultAdapter.getVector() != null && keyColumn != null) {
                String goodId = StringUtil.getDataStr(good, keyColumn);
                if (goodId == null) {
                    AppUtil.Toast(this, "", "该商品无主键值！");
                } else {
                    for (SupListViewItem cell : resultAdapter.getVector()) {
                        Object key = cell.getData(keyColumn);
                        if (key != null) {
                            if (goodId.equals(key.toString())) {
                                return cell;
                            }
                        }
                    }
                    return null;
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindGoodItemFailure), ex);
        }
        return null;
    }

    /**
     * 获取控件条件为查询参数
     */
    private InfoParameter getSearchParameter() {

        // All conditions go into one outer SearchParameter group. Its symbol is "or" for the
        // auto-read keyword query and "and" for values entered by hand, and the group is
        // serialised as a one-element list.
        InfoParameter JSON = new InfoParameter();
        try {

            if (parameters == null) parameters = new ArrayList<>();
            parameters.clear();
            SearchParameter parameter = new SearchParameter();
            if (apiStartDate != null && apiEndDate != null) {//日期条件存在才加入
                // A missing date throws ApiException, which the catch below turns into a toast;
                // the InfoParameter built so far is still returned.
                if (StringUtil.isEmpty(apiStartDate.getText()))
                    throw new ApiException("请选择开始日期");
                if (StringUtil.isEmpty(apiEndDate.getText()))
                    throw new ApiException("请选择结束日期");
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // Whole days are covered: a start day D gives "D 00:00:00.000" and an end day E
                // gives "E 23:59:59.999".
                parameters.add(new SearchParameter(apiStartDate.getColumn(), "between", sf.format(apiStartDate.getDate()) + " 00:00:00.000", sf.format(apiEndDate.getDate()) + " 23:59:59.999", dateType));
            }
            // Auto-read runs once. The flag is cleared here, so later pages and later searches use
            // the control values.
            if (autoRead) {//自动读取查询
                autoRead = false;
                firstSearch = true;
                parameter.setSymbol("or");
                if(StringUtil.isNotEmpty(helpCodeColumn)){
                    parameters.add(new SearchParameter(helpCodeColumn, "like", findContent));
                }
                for (Control item : apiControls) {
                    switch (item.getMark()) {
                        case "编码":
                        case "名称":
                        case "助记码":
                            // The keyword is sent as given, with no % added, against every control
                            // marked as code, name or help code.
                            parameters.add(new SearchParameter(item.getName(), "like", findContent));
                            break;
                    }
                }
            }else{
                firstSearch = false;
                parameter.setSymbol("and");
                for (Control item : apiControls) {
                    Object value = item.getValue();
                    if(value != null && StringUtil.isNotEmpty(value.toString())){
                        // Matching is on the exact class name, so subclasses such as
                        // ControlComEdit fall to the default case.
                        switch (item.getClass().getSimpleName()) {
                            case "ControlCom":
                                    parameters.add(new SearchParameter(item.getName(), "=", value.toString()));
                                break;
                            case "ControlSelect":
                                parameters.add(new SearchParameter(item.getName(), "=", value.toString()));
                                break;
                            // A check value is cast to Boolean and sent as "1" or "0".
                            case "ControlCheck":parameters.add(new SearchParameter(item.getName(), "=", ((Boolean)value) ?"1":"0"));
                                break;
                            default:
                                // Other values are wrapped for a substring match; for example "ab"
                                // becomes like "%ab%".
                                parameters.add(new SearchParameter(item.getName(), "like", "%"+value.toString()+"%"));
                        }
                    }
                }
            }
            parameter.addItems(parameters);

            List<SearchParameter> searchParameterList = new ArrayList<>();
            searchParameterList.add(parameter);
            JSON.setInfoId(billId);
            JSON.setInfoName(billName);
            JSON.setControlId(controlId);
            JSON.setControlMark(controlMark);
            JSON.setPageCount(pageCount);
            JSON.setCurrentPage(CurrentPageNum);
            JSON.setControlType(controlType);
            // With no conditions at all (no dates, keyword or values), no filter JSON is set and
            // the query carries only paging and context.
            if (parameters.size() > 0) {
                JSON.setJson(JsonUtil.toJson(searchParameterList));
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), getString(R.string.GetSearchParameterFailure));
        }
        return JSON;
    }

    //按关键字查找数据信息
    private void selectData(InfoParameter infoParameter) {
        // Sends one page request through ApiManager and handles the reply: it updates
        // searchResult, CurrentPageNum and the footer, then appends rows or returns a single
        // auto-read hit.
        try {

            BillItem billItem = CacheUtil.getBillItem(controlId, controlType);
            // Captured now so the reply can tell whether refreshSelect started a newer search
            // while it was in flight.
            final int requestGeneration = searchGeneration;
            TextView textView = (TextView) resultView.getFooterView().findViewById(R.id.text_view);
            View progressBar = resultView.getFooterView().findViewById(R.id.loading_view);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity msg) {
                    try {
                        if (msg != null) {
                            // Code 1 means success; the content comes either as a JSON string or
                            // as an already parsed list.
                            if (msg.getCode() == 1) {
                                List<LinkedTreeMap> goods = new ArrayList();
                                if (msg.getContent() instanceof String) {
                                    goods = JsonUtil.toObject(msg.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    goods = (List<LinkedTreeMap>) msg.getContent();
                                }

                                List<LinkedTreeMap> finalGoods = goods;
                                AppUtil.setUI(ControlSelectActivity.this, context -> {
                                    // Rows from a search older than the current one are dropped
                                    // and do not change any state.
                                    if (requestGeneration != searchGeneration) return;
                                    if (finalGoods != null && finalGoods.size() > 0) {
                                        // On the auto-read query, exactly one match is returned to
                                        // the caller at once, with the launching Intent reused as
                                        // the result.
                                        if (finalGoods.size() == 1 && firstSearch) {
                                            Intent resultIntent = getIntent();
                                            resultIntent.putExtra("selectJSON", JsonUtil.toJson(finalGoods.get(0)));
                                            setResult(RESULT_OK, resultIntent);
                                            finish();
                                        }else {
                                            // For example, with pageCount 50, a reply of 50 rows
                                            // moves CurrentPageNum to 2 and clears the footer text
                                            // so the next scroll can load; 49 rows or fewer marks
                                            // the last page.
                                            if (finalGoods.size() < pageCount) {
                                                searchResult = 1;
                                                textView.setText(getString(R.string.is_last_page));
                                                progressBar.setVisibility(View.GONE);
                                            } else {
                                                searchResult = 0;
                                                CurrentPageNum++;
                                                textView.setText("");
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            addListView(finalGoods);
                                        }
                                    } else {

                                        // An empty reply on page 1 means nothing matched (state 2,
                                        // plus a toast); on a later page it means the previous
                                        // page was exactly the last (state 1).
                                        if (CurrentPageNum == 1) {//查询第一页且无数据
                                            searchResult = 2;
                                            resultAdapter.notifyDataSetChanged();
                                            AppUtil.Toast(ControlSelectActivity.this, "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                        } else {
                                            searchResult = 1;
                                            resultAdapter.notifyDataSetChanged();
                                        }

                                    }
                                });
                            } else {
                                // Any code other than 1 is treated as a failure, and the server
                                // message is added to the toast.
                                searchResult = -1;
                                AppUtil.setUI(ControlSelectActivity.this, context -> {
                                    resultAdapter.notifyDataSetChanged();
                                });
                                AppUtil.Toast(ControlSelectActivity.this, "", "获取数据失败" + msg.getMessage());
                            }
                        } else {
                            searchResult = -1;
                            AppUtil.setUI(ControlSelectActivity.this, context -> {
                                resultAdapter.notifyDataSetChanged();
                            });
                            AppUtil.Toast(ControlSelectActivity.this, "", "获取数据失败");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(ControlSelectActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A transport error sets the failure state, and the footer shows the failure
                    // message on the next scroll callback.
                    searchResult = -1;
                    AppUtil.setUI(ControlSelectActivity.this, context -> {
                        resultAdapter.notifyDataSetChanged();
                    });
                }
            }, this);
            webApi.setContent(infoParameter);
            // Uses the URL field passed in the Intent, not the local WebApi object.
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(billItem, infoParameter, webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    //监听
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {
            try {
                // The launching Intent is reused as the result, so its extras go back to the
                // caller along with "selectJSON".
                Intent resultIntent = getIntent();
                resultIntent.putExtra("selectJSON", JsonUtil.toJson(item.getDataSourceMap()));
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception ex) {
                AppUtil.Toast(ControlSelectActivity.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), ex);
            }
        }
    };

    //信息Data接口
    OnInfoDataListener infoDataListener = (context, control) -> {
        return getInfo(control);
    };

    @Override
    public void finish() {
        try {
            NetWorkMonitorManager.getInstance().unregister(this);
            Map<String, Object> keysMap = new HashMap<>();
            for (Control control : apiControls) {
                // Controls with a null value are skipped, and "_Text" is written only when the
                // shown text differs from the value's string form, which matches how initHistory
                // reads them back.
                if (control.getValue() != null) {
                    keysMap.put(control.getItem().getName(), control.getValue());
                    if (!control.getValue().toString().equals(control.getText())) {
                        keysMap.put(control.getItem().getName() + "_Text", control.getText());
                    }
                }
            }
            // Only set when the screen was not opened in auto-read mode, so keyword lookups never
            // overwrite the saved conditions.
            if (sqliteDBManager != null) {
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(billId + "_" + apiId + "_controlhistory");
                if (sqliteUnit != null) {
                    sqliteDBManager.update(billId + "_" + apiId + "_controlhistory", JsonUtil.toJson(keysMap));
                } else {
                    sqliteDBManager.insert(billId + "_" + apiId + "_controlhistory", JsonUtil.toJson(keysMap));
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.FinishFailure), ex);
        }
        super.finish();
    }

    public void setTitle(boolean isOffLine) {

        // The title is the label with all spaces removed plus the select suffix; the offline
        // marker is HTML, so only that case goes through Html.fromHtml.
        StringBuffer title = new StringBuffer(label.replace(" ", "") + ResUtil.getString("txt_select"));
        if (isOffLine) title = title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
        if (isOffLine) {
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }

    }

    public String getTAG() {
        // Loaded from resources on the first call and reused afterwards.
        if (StringUtil.isEmpty(TAG)) TAG = getString(R.string.SelectActivity);
        return TAG;
    }
}
