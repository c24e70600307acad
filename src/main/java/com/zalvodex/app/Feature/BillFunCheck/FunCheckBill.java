/*
 * Lets the user search a server for bills, pick several of them, load each picked bill's detail
 * lines, and hand the checked detail lines back to the caller with default field values added.
 * onCreate reads the bill configuration, such as column names, aliases and API URLs, from the
 * launching Intent. It then builds an optional page of default-value controls and a search page.
 * On the search page, text, filter conditions, a date range and an auditing status become a
 * SearchBillParameter for the master query. Checking a result row starts a background detail
 * request; the state of these requests is tracked in NotOverItem, FailureItem and searchDetailMap
 * and shown by showTip. The confirm button checks required fields, fills DeliverData through
 * getSelectData and finishes with RESULT_OK.
 */
package com.zalvodex.app.Feature.BillFunCheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.BillSearch.SearchCondition;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.bill.ViewPaperAdapter;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.View.CustomButton;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.FunCheckDetailed;
import com.zalvodex.app.core.form.FunCheckDetailedMapping;
import com.zalvodex.app.core.form.FunCheckFilter;
import com.zalvodex.app.core.form.FunCheckMasterMapping;
import com.zalvodex.app.core.form.MultiSelectItem;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields below are shared state: Intent configuration set once in onCreate, the views of the
 * two pages and overlays, and the selection and detail-loading lists that the list callbacks and
 * network callbacks update.
 */
public class FunCheckBill extends AppCompatActivity {
    /**
     * getTAG fills this on first use from a string resource. It is used as the prefix of every
     * error toast.
     */
    private String TAG;

    private ImageView backBtn;
    private TextView title;
    private CheckBox selectAll;
    private Button confirm;

    private ProgressBar searching;
    private ImageView searchedTip;
    private TextView errorTip;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ViewPaperAdapter viewPagerAdapter;
    private List<View> mViewList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    /**
     * defaultView and searchView are the two ViewPager pages, at index 0 and 1. defaultLayout is
     * the container inside defaultView that the default-value controls add their rows to.
     */
    private View defaultView;
    private View searchView;
    private LinearLayout defaultLayout;
    /**
     * checkId is the key for every CacheUtil configuration lookup in this activity. It is also
     * sent as both bill id and info id in each request parameter.
     */
    private String checkId;
    private String checkName = "";
    /**
     * A CheckType of 1 lets the detail screen select lines, and onActivityResult then acts on the
     * result. Any other value opens the detail screen without that flag.
     */
    private Integer checkType;
    /**
     * masterAlias is put in front of master-table columns in the search filters, and detailedAlias
     * in front of foreignKeyColumn in the detail query; both go through StringUtil.FilterColumn.
     */
    private String masterAlias = "";
    private String detailedAlias = "";
    /**
     * keyColumn names the master column whose value identifies a row. That value is used to drop
     * duplicate rows, as the key of findItemMap and searchDetailMap, and as the foreign-key value
     * in the detail query.
     */
    private String keyColumn = "";
    /**
     * billColumns sets the columns of the master result list. detailColumns is passed on to the
     * BillDetail screen.
     */
    private String billColumns = "";
    private String detailColumns = "";

    /**
     * Holds the current result rows, keyed by their key-column value. addListView clears it at the
     * start of each batch and uses it to skip duplicate keys.
     */
    private Map<String, SupListViewItem> findItemMap = new HashMap<>();
    /**
     * Caches the detail lines of each master row, keyed by its key value. selectData does not
     * clear it, so checking a row again after a new search reuses the cached lines and sends no
     * new request.
     */
    private Map<String, List<SupListViewItem>> searchDetailMap = new HashMap<>();
    /**
     * Holds the rows that are currently checked. saveReturn refuses to finish while it is empty,
     * and selectData empties it before each new search.
     */
    private List<SupListViewItem> multiSelectData = new ArrayList<>();
    /**
     * NotOverItem holds checked rows whose detail request is still pending. FailureItem holds rows
     * whose request failed or returned no lines. showTip picks the status indicator from these two
     * lists.
     */
    private List<SupListViewItem> NotOverItem = new ArrayList<>();
    private List<SupListViewItem> FailureItem = new ArrayList<>();

    /**
     * apiConfig holds the filter items of the search page, leaving out the bill-date filter.
     * defaultConfig holds every default-page item.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    private List<BillItem> defaultConfig = new ArrayList<>();
    /**
     * defaultControl is handed to each default control through setControls. saveReturn reads it to
     * check required fields, and getSelectData reads it to copy values into every returned line.
     */
    private List<Control> defaultControl = new ArrayList<>();
    private String foreignKeyColumn;

    //搜索相关控件
    private int selectDetailSize;
    /**
     * The filter-panel button, query field, clear button and loading spinner of the search page,
     * all found inside searchView by initSearchTab.
     */
    private ImageButton ContentQuerySet;
    private EditText ContentQueryView;
    private ImageView ContentClear;
    private AVLoadingIndicatorView loadingView;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private CustomButton timeSelectBtn;
    private CustomButton statusSelectBtn;

    /**
     * Holds one entry per filter item that has a control type. isSelect marks an entry as an
     * active filter. isClick marks the single entry highlighted in the filter panel. getDetailed
     * holds the options of entries that work as lists.
     */
    private List<SearchCondition> searchConditions = new ArrayList<>();

    /**
     * URLs of the master and detail queries. onCreate falls back to string resources when the
     * Intent leaves them empty.
     */
    private String webApi;
    private String detailedApi;
    /**
     * dateColumn and checkColumn are master columns for the date-range filter and the
     * auditing-status filter. When either is empty, its filter is left out.
     */
    private String dateColumn;
    private String checkColumn;
    private String amtColumn;
    private String qtyColumn;
    /**
     * mDatePicker is created once and reused each time the date overlay opens. Its result goes
     * into whichever of the two date tabs is selected.
     */
    private DatePicker mDatePicker;
    /**
     * Both dates are kept as yyyy-MM-dd strings. initDateCheckData and the reset button set them
     * to today.
     */
    private String startDateStr = "";
    private String endDateStr = "";
    /**
     * auditorValue is the value that checkColumn is compared with. AuditingStatus is "" for all,
     * "1" for equal and "0" for not equal. AuditingStatusStr is the label shown on the status
     * button.
     */
    private String auditorValue;
    private String AuditingStatus = "";
    private String AuditingStatusStr = "";
    /**
     * These are the two drop-down overlays. removeCustomView sets them back to null when it takes
     * them down, so the next show rebuilds them.
     */
    private View mSelectDateView;
    private View mSelectAuditingStatusView;
    private TabLayout dataTabLayout;
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    private View dateView;
    /**
     * The auditing-status options. The list is created only when missing, so a rebuilt overlay
     * keeps the last choice.
     */
    private List<MultiSelectItem> AuditingStatusData;
    private RecyclerView selectAuditingStatusList;
    /**
     * The row whose detail screen was opened with request code 13. onActivityResult reads it to
     * uncheck that row.
     */
    private SupListViewItem selectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try. If any step fails, a toast is shown and the activity
        // stays open, partly set up.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fun_check_bill);
            checkId = getIntent().getStringExtra("CheckId");
            checkName = getIntent().getStringExtra("CheckName");
            checkType = getIntent().getIntExtra("CheckType", 0);
            billColumns = getIntent().getStringExtra("BillColumns");
            detailColumns = getIntent().getStringExtra("DetailColumns");
            keyColumn = getIntent().getStringExtra("KeyColumn");
            masterAlias = getIntent().getStringExtra("MasterAlias");
            detailedAlias = getIntent().getStringExtra("DetailedAlias");
            foreignKeyColumn = getIntent().getStringExtra("ForeignKeyColumn");
            dateColumn = getIntent().getStringExtra("DateColumn");
            checkColumn = getIntent().getStringExtra("CheckColumn");
            auditorValue = getIntent().getStringExtra("AuditorValue");
            qtyColumn = getIntent().getStringExtra("QtyColumn");
            amtColumn = getIntent().getStringExtra("AmtColumn");
            // An empty WebApi extra falls back to the searchCheck resource, and an empty
            // DetailedApi extra to searchCheckDetail.
            webApi = getIntent().getStringExtra("WebApi");
            if (StringUtil.isEmpty(webApi))
                webApi = getString(R.string.searchCheck);
            detailedApi = getIntent().getStringExtra("DetailedApi");
            if (StringUtil.isEmpty(detailedApi))
                detailedApi = getString(R.string.searchCheckDetail);
            // The order matters. init binds selectAll, which selectData uses. initTab inflates the
            // two pages that the next two methods search for views. initDefaultTab may remove the
            // default page before initSearchTab runs the first search.
            init();
            initTab();
            initDefaultTab();
            initSearchTab();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.OnCreateFailure), ex);
        }
    }

    private void init() {
        try {
            backBtn = (ImageView) findViewById(R.id.title_btnBack);
            title = (TextView) findViewById(R.id.title_Title);
            selectAll = (CheckBox) findViewById(R.id.btn_selectAll);
            confirm = (Button) findViewById(R.id.btn_confirm);
            searching = (ProgressBar) findViewById(R.id.select_progress);
            searchedTip = (ImageView) findViewById(R.id.select_over);
            errorTip = (TextView) findViewById(R.id.select_failure);
            // The back arrow goes through onKeyDown, so it shows the same confirm-to-quit dialog
            // as the hardware Back key.
            backBtn.setOnClickListener(view -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            title.setText(checkName + getString(R.string.txt_search));
            // Checking select-all checks every row, records each one as selected and pending, and
            // starts one detail request per row. Unlike CheckClick, it does not look in
            // searchDetailMap first. Unchecking it clears all checks and both tracking lists.
            selectAll.setOnClickListener(view -> {
                try {
                    if (view instanceof CheckBox) {
                        boolean isChecked = ((CheckBox) view).isChecked();
                        if (supListViewAdapter.getVector().size() > 0) {
                            // multiSelectData is emptied before either branch. Select-all
                            // therefore replaces the selection instead of adding to it, and
                            // unchecking leaves it empty.
                            multiSelectData.clear();
                            if (isChecked) {
                                supListViewAdapter.checkAll();
                                multiSelectData.addAll(supListViewAdapter.getVector());
                                for (SupListViewItem item : supListViewAdapter.getVector()) {
                                    NotOverItem.add(item);
                                }
                                showTip();
                                for (SupListViewItem item : supListViewAdapter.getVector()) {
                                    startSearch(item);
                                }
                            } else if (!isChecked) {
                                supListViewAdapter.unCheckAll();
                                NotOverItem.clear();
                                FailureItem.clear();
                                showTip();
                            }
                            supListViewAdapter.notifyDataSetChanged();
                        } else {
                            selectAll.setChecked(!isChecked);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.SelectAllFailure), ex);
                }
            });
            // The confirm button checks the selection and returns it in saveReturn.
            confirm.setOnClickListener(view -> saveReturn());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitFailure), ex);
        }
    }

    private void initTab() {
        try {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // The pages are inflated without a parent and handed to ViewPaperAdapter with their
            // titles in the same order. Page 0 is the default page and page 1 is the search page.
            defaultView = LayoutInflater.from(this).inflate(R.layout.fun_check_bill_static, null);
            searchView = LayoutInflater.from(this).inflate(R.layout.fun_check_bill_search, null);
            mViewList.add(defaultView);
            mViewList.add(searchView);
            mTitleList.add(getString(R.string.txt_static));
            mTitleList.add(getString(R.string.txt_search));
            // MODE_FIXED shares the tab bar width equally between the two titles.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setupWithViewPager(viewPager);
            viewPagerAdapter = new ViewPaperAdapter(this, mViewList, mTitleList);
            viewPager.setAdapter(viewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitTabFailure), ex);
        }
    }

    private void initDefaultTab() {
        try {
            defaultLayout = (LinearLayout) defaultView.findViewById(R.id.static_layout);
            // Each cached FunCheckDetailed becomes a BillItem in defaultConfig. Items without a
            // control type stop there and get no control.
            List<FunCheckDetailed> BillControls = CacheUtil.getFunCheckDetailed(checkId);
            if (BillControls != null && BillControls.size() > 0) {
                for (FunCheckDetailed item : BillControls) {
                    BillItem obillItem = BillItem.createBill(item);
                    defaultConfig.add(obillItem);
                    if (StringUtil.isEmpty(obillItem.getControlType())) {
                        continue;
                    }
                    // An unmatched type keeps this plain Control, which has no view.
                    // ControlIconText is constructed but also gets no createItemView call, so it
                    // adds no row to the page.
                    Control control = new Control();
                    switch (obillItem.getControlType()) {
                        case "ControlText":
                            control = new ControlText(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                        case "ControlGoodText":
                            control = new ControlGoodText(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(this, obillItem, true);
                            ((ControlCom) control).createItemView(defaultLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(this, obillItem, true);
                            ((ControlSelect) control).createItemView(defaultLayout, checkId, checkName, infoDataListener);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                        case "ControlPrice":
                            control = new ControlPrice(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(this, obillItem, true);
                            ((ControlComEdit) control).createItemView(defaultLayout, infoDataListener);
                            break;
                        case "ControlComPrice":
                            control = new ControlComPrice(this, obillItem, true);
                            ((ControlComPrice) control).createItemView(defaultLayout, infoDataListener);
                            break;
                        case "ControlIconText":
                            control = new ControlIconText(this, obillItem, true);
                            break;
                        case "ControlBarcodeEdit":
                            control = new ControlBarcodeEdit(this, obillItem, true);
                            ((ControlBarcodeEdit) control).createItemView(defaultLayout, checkId, checkName);
                            break;
                        case "ControlCheck":
                            control = new ControlCheck(this, obillItem, true);
                            control.createItemView(defaultLayout);
                            break;
                    }
                    // Each control is registered in defaultControl, linked if it is a warehouse
                    // pair, and then given its default value. setDefalut may start a request, so
                    // the value can arrive later.
                    control.setControls(defaultControl);
                    BindCollectMarkControl(control);
                    setDefalut(control);
                }
            } else {
                // With no default items, the tab bar is hidden and page 0 and its title are
                // removed. The adapter is then rebuilt, so the search page is the only page left.
                tabLayout.setVisibility(View.GONE);
                mViewList.remove(0);
                mTitleList.remove(0);
                viewPagerAdapter = new ViewPaperAdapter(this, mViewList, mTitleList);
                viewPager.setAdapter(viewPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDefaultFailure), ex);
        }
    }

    private void initSearchTab() {
        try {
            ContentQuerySet = (ImageButton) searchView.findViewById(R.id.new_select_button);
            ContentQueryView = (EditText) searchView.findViewById(R.id.txt_content);
            ContentClear = (ImageView) searchView.findViewById(R.id.clear_btn);
            loadingView = (AVLoadingIndicatorView) searchView.findViewById(R.id.loading_Indicator_searchResult);
            supListView = (SupListView) searchView.findViewById(R.id.list_search_result);
            timeSelectBtn = (CustomButton) searchView.findViewById(R.id.btn_time_select);
            statusSelectBtn = (CustomButton) searchView.findViewById(R.id.btn_status_select);
            // Without a check column, getSearchBillParameter can never add a status filter, so the
            // status button is hidden.
            if (StringUtil.isEmpty(checkColumn))
                statusSelectBtn.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            // The filter panel opens only when at least one search condition exists.
            ContentQuerySet.setOnClickListener(v -> {
                if (searchConditions != null && searchConditions.size() > 0) {
                    showQuerySettingView();
                }
            });
            ContentQueryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // A search runs on the IME send or done action, or on an Enter key-down, and
                    // only if the text is not empty. Returning false still lets the editor do its
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (StringUtil.isNotEmpty(ContentQueryView.getText().toString())) {
                            selectData(getSearchBillParameter());
                        }
                    }
                    return false;
                }
            });
            // The text watcher is attached only while the field has focus. It shows the clear
            // button when there is text and hides it when the field is empty.
            ContentQueryView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ContentQueryView.addTextChangedListener(queryInput);
                } else {
                    ContentQueryView.removeTextChangedListener(queryInput);
                }
            });
            // Clearing the text does not start a new search. The next search will simply have no
            // text filter.
            ContentClear.setOnClickListener(v -> {
                if (ContentQueryView != null) {
                    ContentQueryView.setText("");
                }
            });

            timeSelectBtn.setOnClickListener(v -> {
                showDateSelectView();
                changeButtonAppearence(R.id.btn_time_select);
            });
            statusSelectBtn.setOnClickListener(v -> {
                showAuditingStatusView(searchView);
                changeButtonAppearence(R.id.btn_status_select);
            });

            // Conditions must exist before the first search, because getSearchBillParameter reads
            // them. The dates are set first, so the first search covers today. The list adapter is
            // created first too, because selectData clears it.
            initSearchCondition();

            initDateCheckData();

            initListView();
            // The first search runs as soon as the page is built. It is filtered by today's date
            // and, if possible, by auditing status.
            selectData(getSearchBillParameter());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitSearchFailure), ex);
        }
    }

    private void initSearchCondition() {
        try {
            // Both lists are cleared first, so running this again does not add the conditions
            // twice.
            apiConfig.clear();
            searchConditions.clear();
            List<FunCheckFilter> billStatisticsFilter = CacheUtil.getFunCheckFilter(checkId);
            if (billStatisticsFilter != null) {
                for (FunCheckFilter item : billStatisticsFilter) {
                    BillItem obillItem = BillItem.createBill(item);
                    // A filter whose mark name equals the bill_date string is skipped, because the
                    // date range comes from dateColumn and the date overlay.
                    if (obillItem.getMarkName().equalsIgnoreCase(getString(R.string.bill_date)))
                        continue;
                    apiConfig.add(obillItem);
                }
                for (BillItem item : apiConfig) {
                    if (StringUtil.isEmpty(item.getControlType())) {
                        continue;
                    }
                    SearchCondition searchCondition = new SearchCondition(item);
                    searchConditions.add(searchCondition);
                    // For list-type conditions, the options are requested from the server. Each
                    // request adds one to selectDetailSize, and getDetailedCondition's callbacks
                    // take it off again.
                    switch (item.getControlType()) {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":
                            getDetailedCondition(searchCondition);
                            selectDetailSize++;
                            break;
                    }
                }
                // The first condition starts as selected and highlighted. If it is a text
                // condition, the query text applies to it right away. If it is a list condition,
                // it has no value and adds no filter until an option is picked.
                if (searchConditions.size() > 0) {
                    searchConditions.get(0).setSelect(true);
                    searchConditions.get(0).setClick(true);
                }
            }
            // The hint lists text conditions after 请输入 and list conditions after 或选择, then adds
            // 查询. Example: text conditions Code and Name with list condition Customer give
            // 请输入Code/Name或选择Customer查询. With only list conditions, 或 becomes 请.
            if (ContentQueryView != null && searchConditions != null && searchConditions.size() > 0) {
                boolean hasEdit = false, hasSelect = false;
                String editStr = "请输入", selectStr = "或选择";
                for (SearchCondition item : searchConditions) {
                    if (item.getControlType().equals("ControlEdit") || item.getControlType().equals("ControlText")) {
                        hasEdit = true;
                        editStr += "/" + item.getName().replace(" ", "");
                    } else {
                        hasSelect = true;
                        selectStr += "/" + item.getName().replace(" ", "");
                    }
                }
                // Only the first slash is removed, the one added before the first name. The
                // slashes between names stay.
                editStr = editStr.replaceFirst("/", "");
                selectStr = selectStr.replaceFirst("/", "");
                String hint = hasEdit ? (hasSelect ? editStr + selectStr : editStr) : selectStr.replace("或", "请");
                ContentQueryView.setHint(hint + "查询");
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    private void initDateCheckData() {
        try {
            // Both dates start as today's date in yyyy-MM-dd form, so by default the search covers
            // one day.
            startDateStr = endDateStr = StringUtil.DateFormat("yyyy-MM-dd", new Date());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitDateCheckDataFailure), ex);
        }
    }

    private void initListView() {
        try {
            // The list shows a checkbox on each row and allows several rows to be checked.
            // Checkbox changes go to onSubItemKeyListener and row taps go to
            // onIListViewItemClickListener.
            supListView.setChooseOpen(true);
            supListView.setMultiple(true);
            supListViewAdapter = new SupListViewAdapter(this, supListView);
            supListViewAdapter.setColumns(billColumns);

            SupListenerBuilder builder = new SupListenerBuilder();
            builder.setOnIListViewItemClickListener(onIListViewItemClickListener);
            builder.setOnSubItemKeyListener(onSubItemKeyListener);
            supListViewAdapter.setListener(builder);
            supListViewAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitListViewFailure), ex);
        }
    }

    private View querySettingView;
    private RecyclerView querySettingMaster;
    private RecyclerView querySettingDetailed;

    /**
     * The filter panel works as a toggle below the filter button. It is built once and kept. Later
     * calls remove it when it is attached and add it back when it is not.
     */
    private void showQuerySettingView() {
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP;
            // The top margin puts the panel just under the filter button. For example, a button
            // bottom of 264 px from getMoveHeight plus 4 dp gives the margin.
            lp.setMargins(0, getMoveHeight(findViewById(R.id.new_select_button)) + DensityUtil.dipToPx(this, 4), 0, 0);
            if (querySettingView == null) {
                querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
                // The panel's list state is built once around searchConditions. Selections made in
                // it change the SearchCondition objects directly and last until reset.
                querySettingView.setTag("QuerySettingVIew");
                querySettingMaster = querySettingView.findViewById(R.id.list_condition_type);
                querySettingDetailed = querySettingView.findViewById(R.id.list_condition_item);
                querySettingMaster.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                querySettingDetailed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(querySettingMaster, 1, R.color.draw_listview_line);
                addViewDivider(querySettingDetailed, 1, R.color.draw_listview_line);
                Button confirmBtn = querySettingView.findViewById(R.id.btn_confirm);
                Button resetBtn = querySettingView.findViewById(R.id.btn_reset);
                confirmBtn.setOnClickListener(queryConfirmListener);
                resetBtn.setOnClickListener(queryResetListener);
                // Tapping a condition shows its options in the right-hand list, or empties that
                // list when it has none. It also moves the highlight to that condition.
                querySettingMaster.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, searchConditions, R.layout.list_item_search_mulselect_condition, (typePosition, itemView) -> {
                    try {
                        SearchCondition item = searchConditions.get(typePosition);
                        if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                            showQuerySettingDetailedView(item);
                        } else {
                            querySettingDetailed.setAdapter(null);
                        }
                        if (!item.isClick()) {
                            for (SearchCondition condition :
                                    searchConditions) {
                                condition.setClick(false);
                            }
                            item.setClick(true);
                        }

                        querySettingMaster.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        AppUtil.Toast(this, getTAG() + " QueryMaster OnClick Failure:", e);
                    }
                }) {
                    @Override
                    public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                        try {
                            TextView view = (TextView) holder.getView(R.id.txt_label);
                            CheckBox dagou = (CheckBox) holder.getView(R.id.image_dagou);
                            view.setText(item.getName());
                            if (item.isSelect()) {
                                dagou.setChecked(true);
                            } else {
                                dagou.setChecked(false);
                            }
                            // The checkbox sets whether the condition is an active filter. When it
                            // is checked, the first option is preselected and its value copied to
                            // the condition. When it is unchecked, all options are deselected; the
                            // stored value stays, but getSearchBillParameter ignores unselected
                            // conditions.
                            dagou.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The shared control selection held in DeliverData is reset on
                                    // every filter change.
                                    DeliverData.setControlSelects(null);
                                    item.setSelect(dagou.isChecked());
                                    boolean isClick = false;
                                    if (!item.isClick()) {
                                        for (SearchCondition condition : searchConditions) {
                                            condition.setClick(false);
                                        }
                                        item.setClick(true);
                                        isClick = true;
                                    }
                                    if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                                        for (SearchCondition detaied : item.getDetailed()) {
                                            detaied.setSelect(false);
                                        }
                                        if (dagou.isChecked()) {
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());
                                        }
                                        showQuerySettingDetailedView(item);
                                    } else {
                                        querySettingDetailed.setAdapter(null);
                                    }
                                    // The whole list is redrawn only when the highlight moved,
                                    // because the tapped checkbox already shows its own new state.
                                    if (isClick) {
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });

                            if (item.isClick()) {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(FunCheckBill.this, getTAG() + " QueryMaster Adapter Failure:", ex);
                        }
                    }
                });
                decorView.addView(querySettingView, lp);
                // The keyboard is hidden so it does not cover the panel when it opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(ContentQueryView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Tapping the shaded area outside the lists closes the panel without searching.
                querySettingView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                    }
                });
            } else {
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                } else {
                    decorView.addView(querySettingView, lp);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingViewFailure), ex);
        }
    }

    /**
     * The reset button unselects every condition and option, removes all highlights, closes the
     * panel and searches again. With nothing selected, the query text is not used either.
     */
    private View.OnClickListener queryResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DeliverData.setControlSelects(null);
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }
                if (searchConditions != null && searchConditions.size() > 0) {
                    for (SearchCondition item : searchConditions) {
                        item.setClick(false);
                        if (item.isSelect()) {
                            item.setSelect(false);
                            if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                                for (SearchCondition detailed : item
                                        .getDetailed()) {
                                    if (detailed.isSelect()) {
                                        detailed.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }
                querySettingMaster.getAdapter().notifyDataSetChanged();
                querySettingDetailed.setAdapter(null);
                selectData(getSearchBillParameter());
            } catch (Exception e) {
                AppUtil.Toast(FunCheckBill.this, getTAG() + " QueryResetListener Failure:", e);
            }
        }
    };

    /**
     * Selections are stored as soon as they are tapped, so confirm only closes the panel and runs
     * the search with the current state.
     */
    private View.OnClickListener queryConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }
                querySettingMaster.getAdapter().notifyDataSetChanged();
                selectData(getSearchBillParameter());
            } catch (Exception e) {
                AppUtil.Toast(FunCheckBill.this, getTAG() + " QueryConfirmListener Failure:", e);
            }
        }
    };

    /**
     * Shows the options of one condition. Taps only act while the condition itself is selected.
     * Picking an option deselects the others and copies its value to the condition, so exactly one
     * option is selected.
     */
    private void showQuerySettingDetailedView(SearchCondition item) {
        try {
            querySettingDetailed.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, item.getDetailed(), R.layout.list_item_select_condition, (typePosition, itemView) -> {
                try {
                    if (item.isSelect()) {
                        DeliverData.setControlSelects(null);
                        SearchCondition conditionItem = item.getDetailed().get(typePosition);
                        if (!conditionItem.isSelect()) {
                            for (SearchCondition condition : item.getDetailed()) {
                                condition.setSelect(false);
                            }
                            conditionItem.setSelect(true);
                        }
                        item.setValue(conditionItem.getValue());
                        querySettingDetailed.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + " QueryDetailed OnClick Failure:", ex);
                }
            }) {
                @Override
                public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                    try {
                        TextView view = (TextView) holder.getView(R.id.txt_label);
                        view.setText(item.getName());
                        if (item.isSelect()) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(FunCheckBill.this, getTAG() + " QueryDetailed Adapter Failure:", e);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure), ex);
        }
    }

    private void showDateSelectView() {
        try {
            // Any open overlay, this one included, is closed first. Because removeCustomView also
            // sets mSelectDateView to null, the date overlay is inflated again each time it is
            // opened.
            removeCustomView();
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);
                mSelectDateView.setTag("CustomViewSelectDate");
                dataTabLayout = mSelectDateView.findViewById(R.id.table_item);
                startDateTab = dataTabLayout.newTab();
                endDateTab = dataTabLayout.newTab();
                // Tab 0 is the start date and tab 1 the end date. onTabSelected uses these
                // positions to load the matching date into the picker.
                dataTabLayout.addTab(startDateTab.setText("开始日期 " + StringUtil.formatStr(startDateStr)));
                dataTabLayout.addTab(endDateTab.setText("结束日期 " + StringUtil.formatStr(endDateStr)));
            }
            if (startDateTab != null && endDateTab != null) {
                startDateTab.setText("开始日期 " + StringUtil.formatStr(startDateStr));
                endDateTab.setText("结束日期 " + StringUtil.formatStr(endDateStr));
            } else {
                dataTabLayout = mSelectDateView.findViewById(R.id.table_item);
                startDateTab = dataTabLayout.newTab();
                endDateTab = dataTabLayout.newTab();
            }

            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

            Button btn = mSelectDateView.findViewById(R.id.btn_confirm);
            btn.setCompoundDrawablePadding(1);
            btn.setOnClickListener(confirmListener);
            Button resetBtn = mSelectDateView.findViewById(R.id.btn_reset);
            resetBtn.setOnClickListener(resetListener);
            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener(v -> AppUtil.setUI(this, context -> {
                removeCustomView();
                changeButtonAppearence(R.id.btn_time_select);
            }));
            // The overlay is added to the decor view only if no view with its tag is there yet,
            // which prevents a second copy.
            if (decorView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.TOP;
                // Positioned 2 dp below the time button, using the same getMoveHeight measure as
                // the filter panel.
                lp.setMargins(0, getMoveHeight(timeSelectBtn) + DensityUtil.dipToPx(this, 2), 0, 0);
                decorView.addView(mSelectDateView, lp);
            }
            // The picker is built once for the whole activity, limited to 1990-01-01 through
            // 2110-12-30. Its handler writes the chosen date into whichever tab is selected.
            if (mDatePicker == null) {
                mDatePicker = new DatePicker.DateBuilder(this, "", new DatePicker.ResultHandler() {
                    @Override
                    public void handle(Date d) {
                        String result = StringUtil.DateFormat("yyyy-MM-dd", d);
                        if (startDateTab.isSelected()) {
                            startDateStr = result;
                            startDateTab.setText("开始日期 " + StringUtil.formatStr(startDateStr));
                        } else if (endDateTab.isSelected()) {
                            endDateStr = result;
                            endDateTab.setText("结束日期 " + StringUtil.formatStr(endDateStr));
                        }
                    }
                }, "1990-01-01", "2110-12-30").setDisplayPattern(3)
                        .build();
            }
            // The picker opens on the start date. A tab switch then reloads it with that tab's
            // date.
            mDatePicker.show(startDateStr);
            dataTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String defStr = "";
                    switch (tab.getPosition()) {
                        case 0:
                            defStr = startDateStr;
                            break;
                        case 1:
                            defStr = endDateStr;
                            break;
                    }
                    mDatePicker.show(defStr);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The picker's view is added into the overlay's data_picker container.
            // removeCustomView empties that container before dropping the overlay, so the same
            // view can be added to the next overlay, because a view can only have one parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateView = mDatePicker.getView();
            ((LinearLayout) mSelectDateView.findViewById(R.id.data_picker)).addView(dateView, params);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowDateSelectViewFailure), ex);
        }
    }

    /**
     * Resets both dates to today and shows them on the tabs. It reloads the picker with the date
     * of the selected tab but does not search.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startDateStr = StringUtil.DateFormat("yyyy-MM-dd", new Date());
                endDateStr = startDateStr;
                startDateTab.setText("开始日期 " + StringUtil.formatStr(startDateStr));
                endDateTab.setText("结束日期 " + StringUtil.formatStr(endDateStr));
                if (startDateTab.isSelected()) {
                    mDatePicker.show(startDateStr);
                } else if (endDateTab.isSelected()) {
                    mDatePicker.show(endDateStr);
                }
            } catch (Exception ex) {
                AppUtil.Toast(FunCheckBill.this, getTAG() + " ResetListener Failure:", ex);
            }
        }
    };

    /**
     * Closes the date overlay, updates the time button to show the new range, and searches with
     * it.
     */
    private View.OnClickListener confirmListener = view -> {
        try {
            removeCustomView();
            changeButtonAppearence(R.id.btn_time_select);
            selectData(getSearchBillParameter());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " ConfirmListener Failure:", ex);
        }
    };

    /**
     * Closes any open overlay and shows the auditing-status list under the filter buttons. Tapping
     * an option that is not yet selected makes it the only selected one and stores its label and
     * value. Any tap then closes the list and searches again.
     */
    private void showAuditingStatusView(View baseView) {
        try {
            removeCustomView();
            if (mSelectAuditingStatusView == null) {
                mSelectAuditingStatusView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_auditing_status, null);
                mSelectAuditingStatusView.setTag("CustomViewAuditingStatus");
                if (AuditingStatusData == null || AuditingStatusData.size() == 0) {
                    AuditingStatusData = new ArrayList<>();
                    // The option values "", "1" and "0" are the ones getSearchBillParameter maps
                    // to no filter, = and <>.
                    AuditingStatusData.add(new MultiSelectItem("全部", ""));
                    AuditingStatusData.add(new MultiSelectItem("已审核", "1"));
                    AuditingStatusData.add(new MultiSelectItem("未审核", "0"));
                }
                selectAuditingStatusList = mSelectAuditingStatusView.findViewById(R.id.list_select_auditing_status);
                selectAuditingStatusList.setLayoutManager(new LinearLayoutManager(this));
                RecycleViewDivider oacDecoration = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, 4), getResources().getColor(R.color.colorBackgroup));
                oacDecoration.setDrawLastItem(false);
                selectAuditingStatusList.addItemDecoration(oacDecoration);
                selectAuditingStatusList.setAdapter(new BaseRecyclerAdapter<MultiSelectItem>(this, AuditingStatusData, R.layout.list_item_auditing_status, (position, itemView) -> {
                    try {
                        if (!AuditingStatusData.get(position).isSelected()) {
                            for (int i = 0; i < AuditingStatusData.size(); i++) {
                                if (AuditingStatusData.get(i).isSelected())
                                    AuditingStatusData.get(i).setSelected(false);
                            }
                            AuditingStatusData.get(position).setSelected(true);
                            AuditingStatusStr = AuditingStatusData.get(position).getLabel();
                            AuditingStatus = AuditingStatusData.get(position).getValue();
                            AppUtil.setUI(this, context -> {
                                if (selectAuditingStatusList.getAdapter() != null)
                                    selectAuditingStatusList.getAdapter().notifyDataSetChanged();
                            });
                        }
                        removeCustomView();
                        changeButtonAppearence(R.id.btn_status_select);
                        selectData(getSearchBillParameter());
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + " AuditingStatusAdapter Failure:", ex);
                    }
                }) {
                    @Override
                    public void bindHolder(ViewHolder holder, MultiSelectItem item, int position) {
                        ((TextView) holder.getView(R.id.txt_item)).setText(item.getLabel());
                        ((TextView) holder.getView(R.id.txt_item)).setTextColor(getResources().getColor(item.isSelected() ? R.color.colorBlue : R.color.info_label));
                    }
                });
            }
            // Tapping outside the list closes it without changing the choice or searching.
            mSelectAuditingStatusView.findViewById(R.id.view_shadow).setOnClickListener(v -> AppUtil.setUI(this, context -> {
                removeCustomView();
                changeButtonAppearence(R.id.btn_status_select);
            }));
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            if (decorView.findViewWithTag("CustomViewAuditingStatus") == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.TOP;
                // The top is measured from the time button inside baseView, which sits in the same
                // row as the status button.
                lp.setMargins(0, getMoveHeight(baseView.findViewById(R.id.btn_time_select)) + DensityUtil.dipToPx(this, 2), 0, 0);
                decorView.addView(mSelectAuditingStatusView, lp);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowAuditingStatusViewFailure), ex);
        }
    }

    /**
     * Styles a filter button by whether its overlay is open: blue with the collapse icon when
     * open, grey with the expand icon when closed. When closed, the time button shows the
     * start-end range from StringUtil.formatStr, and the status button shows the chosen label once
     * one exists.
     */
    private void changeButtonAppearence(int id) {
        switch (id) {
            case R.id.btn_time_select:
                try {
                    if (mSelectDateView != null && mSelectDateView.getVisibility() == View.VISIBLE) {
                        timeSelectBtn.setTextColor(getResources().getColor(R.color.colorBlue));
                        timeSelectBtn.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_shouqi));
                    } else {
                        timeSelectBtn.setTextColor(getResources().getColor(R.color.info_label));
                        timeSelectBtn.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        timeSelectBtn.setText(new StringBuilder(StringUtil.formatStr(startDateStr) + "-" + StringUtil.formatStr(endDateStr)));
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.ChangeButtonAppearenceFailure), ex);
                }
                break;
            case R.id.btn_status_select:
                try {
                    if (mSelectAuditingStatusView != null && mSelectAuditingStatusView.getVisibility() == View.VISIBLE) {
                        statusSelectBtn.setTextColor(getResources().getColor(R.color.colorBlue));
                        statusSelectBtn.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_shouqi));
                        // While the status list is open, the status button shows a fixed title,
                        // and the time button is set to its closed style.
                        statusSelectBtn.setText("审核状态");

                        timeSelectBtn.setTextColor(getResources().getColor(R.color.info_label));
                        timeSelectBtn.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        timeSelectBtn.setText(new StringBuilder(StringUtil.formatStr(startDateStr) + "-" + StringUtil.formatStr(endDateStr)));
                    } else {
                        statusSelectBtn.setTextColor(getResources().getColor(R.color.info_label));
                        statusSelectBtn.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        if (StringUtil.isNotEmpty(AuditingStatusStr)) {
                            statusSelectBtn.setText(AuditingStatusStr);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.ChangeButtonAppearenceFailure), ex);
                }
                break;
        }
    }

    /**
     * Takes down whichever overlays are attached. It returns true unless an exception is caught.
     * The button restyle here runs while the overlay is still visible, so callers restyle again
     * afterwards to show the closed state.
     */
    private boolean removeCustomView() {
        try {
            if (mSelectDateView != null && mSelectDateView.getVisibility() == View.VISIBLE) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                changeButtonAppearence(R.id.btn_time_select);
                ((LinearLayout) mSelectDateView.findViewById(R.id.data_picker)).removeAllViews();
                decorView.removeView(mSelectDateView);
                // Setting the field to null makes the next showDateSelectView inflate a new
                // overlay. The shared mDatePicker is kept.
                mSelectDateView = null;
            }
            if (mSelectAuditingStatusView != null && mSelectAuditingStatusView.getVisibility() == View.VISIBLE) {
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                changeButtonAppearence(R.id.btn_status_select);
                decorView.removeView(mSelectAuditingStatusView);
                mSelectAuditingStatusView = null;
            }

            return true;
        } catch (Exception ex) {
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }
        return false;
    }

    /**
     * Loads the options of a list condition. Each returned row becomes a child SearchCondition.
     * Its column is the condition's value column, its value and name come from the value and text
     * columns, and the raw row is kept as its data source. An empty or failed response leaves
     * getDetailed unset, so the panel shows no options.
     */
    private void getDetailedCondition(SearchCondition item) {
        try {
            String webApIUrl = item.getWebApi();
            if (StringUtil.isEmpty(webApIUrl)) {
                webApIUrl = getString(R.string.getDataInfo);
            }
            WebApi webAPi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getCode() == 1) {
                            List<LinkedTreeMap> list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });
                            if (list != null && list.size() > 0) {
                                List<SearchCondition> detaileds = new ArrayList<>();
                                for (LinkedTreeMap map :
                                        list) {
                                    SearchCondition detailItem = new SearchCondition();
                                    detailItem.setColumn(item.getValueColumn());
                                    detailItem.setValue(StringUtil.getDataStr(map, item.getValueColumn()));
                                    detailItem.setName(StringUtil.getDataStr(map, item.getTextColumn()));
                                    detailItem.setDataSource(map);
                                    detaileds.add(detailItem);
                                }
                                item.setDetailed(detaileds);
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.GetDetailedConditionFailure), e);
                    } finally {
                        // The count of pending option requests goes down in finally, so it drops
                        // whether parsing succeeds or throws. onError takes it down on network
                        // failure.
                        selectDetailSize--;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    selectDetailSize--;
                    super.onError(e);
                }
            }, this);
            BillParameter info = getInfo(item);
            webAPi.setUrl(webApIUrl);
            webAPi.setContent(info);
            ApiManager.getInstance().sendMsg(item.getItem(), info, webAPi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
        }

    }

    /**
     * Builds the request header for a default control. Bill and info ids and names are both set to
     * this check's id and name, and the control fields are added when a control is given. If an
     * exception is caught, the part filled so far is returned.
     */
    private BillParameter getInfo(Control control) {
        BillParameter info = new BillParameter();
        try {
            info.setBillId(checkId);
            info.setBillName(checkName);
            info.setInfoId(checkId);
            info.setInfoName(checkName);
            if (control != null) {
                info.setControlId(control.getControlId());
                info.setControlMark(control.getMark());
                info.setControlType(control.getItem().getControlTypeId());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return info;
    }

    /**
     * Same as getInfo(Control), but the control fields come from a search condition: its id, mark
     * name and control type id.
     */
    private BillParameter getInfo(SearchCondition condition) {
        BillParameter info = new BillParameter();
        try {
            info.setBillId(checkId);
            info.setBillName(checkName);
            info.setInfoId(checkId);
            info.setInfoName(checkName);
            if (condition != null) {
                info.setControlId(condition.getId());
                info.setControlMark(condition.getMarkName());
                info.setControlType(condition.getControlTypeId());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return info;
    }

    /**
     * Returns the screen y of the view's bottom edge plus its top and bottom padding. For example,
     * a top of 200 px, a height of 48 and paddings of 8 and 8 give 264. The overlays use this as
     * their top margin in the decor view.
     */
    private int getMoveHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // 包含标题栏高度 和 状态栏高度
        return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
    }

    private TextWatcher queryInput = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ContentClear != null) {
                if (StringUtil.isEmpty(s.toString())) {
                    ContentClear.setVisibility(View.GONE);
                } else {
                    ContentClear.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Confirms the selection. Rows must be selected, every required default field must have a
     * value or text, and every selected row must have its detail lines loaded. Only then does it
     * fill DeliverData and finish with RESULT_OK.
     */
    private void saveReturn() {
        try {
            if (multiSelectData.size() > 0) {
                int errorIndex = -1;
                for (Control control : defaultControl) {
                    // A required control blocks only when both its value is null and its text is
                    // empty. The toast message depends on its type: Select, Com and Date use the
                    // not-selected text, ComEdit uses the not-selected-or-input text, and all
                    // other types use the not-input text.
                    if (control.isNotNull() && control.getValue() == null) {
                        if (control != null && StringUtil.isEmpty(control.getText())) {
                            switch (control.getItem().getControlType()) {
                                case "ControlSelect":
                                    errorIndex = 1;
                                    break;
                                case "ControlCom":
                                    errorIndex = 0;
                                    break;
                                case "ControlDate":
                                    errorIndex = 2;
                                    break;
                                case "ControlComEdit":
                                    errorIndex = 3;
                                    break;
                            }
                            AppUtil.Toast(this, (errorIndex == 0 || errorIndex == 1 || errorIndex == 2
                                    ? getString(R.string.txt_notselect) + control.getLabel().replace(" ", "") + "!!!"
                                    : (errorIndex == 3
                                    ? getString(R.string.txt_notselectorinput) + control.getLabel().replace(" ", "") + "!!!"
                                    : getString(R.string.txt_notinput) + control.getLabel().replace(" ", "") + "!!!")), 0);
                            return;
                        }
                    }
                }
                for (SupListViewItem item : multiSelectData) {
                    // getOther is null while the detail request is pending or after it failed. In
                    // that case nothing is returned and the user is asked to retry.
                    if (item.getOther() == null) {
                        AppUtil.Toast(this, "明细数据获取中或获取失败，请稍后重试");
                        return;
                    }
                }
                getSelectData();
                // The Intent that started this activity is sent back as the result. The selected
                // lines travel through DeliverData, not through Intent extras.
                Intent prediction = this.getIntent();
                this.setResult(RESULT_OK, prediction);
                this.finish();
            } else {
                AppUtil.Toast(this, "请先选择单据！！！");
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FinishFailure), e);
        }
    }

    /**
     * Builds the returned lines from each checked detail line of each selected master row. With no
     * master or detail mapping configured, the line's raw data map is used. Otherwise a new map
     * gets the mapped master columns first, then the mapped detail columns, so a detail mapping
     * replaces a master mapping with the same column name.
     */
    private void getSelectData() {
        DeliverData.clear();
        List<SupListViewItem> details = new ArrayList<>();
        DeliverData.setSelectDetails(details);
        List<FunCheckMasterMapping> master = CacheUtil.getFunCheckMasterMapping(checkId);
        List<FunCheckDetailedMapping> detailed = CacheUtil.getFunCheckDetailedMapping(checkId);
        for (SupListViewItem item : multiSelectData) {
            // The cast relies on saveReturn having checked that every selected row has a detail
            // list.
            List<SupListViewItem> detailData = (List<SupListViewItem>) item.getOther();
            List<SupListViewItem> selectDatas = new ArrayList<>();
            for (SupListViewItem subItem :
                    detailData) {
                if (subItem.isCheck()) {
                    SupListViewItem subItem2 = new SupListViewItem();
                    Map<String, Object> detailMap = new HashMap<>();
                    subItem2.setDataSource(detailMap);
                    if ((master == null || master.size() == 0) && (detailed == null || detailed.size() == 0)) {
                        detailMap = subItem.getDataSourceMap();
                        subItem2.setDataSource(detailMap);
                    } else {
                        if (master != null && master.size() > 0) {
                            for (FunCheckMasterMapping bind :
                                    master) {
                                Object value = StringUtil.getData(item.getMap(), bind.getBindColumn());
                                detailMap.put(bind.getColumnName(), value);
                            }
                        }
                        if (detailed != null && detailed.size() > 0) {
                            for (FunCheckDetailedMapping bind :
                                    detailed) {
                                Object value = StringUtil.getData(subItem.getMap(), bind.getBindColumn());
                                detailMap.put(bind.getColumnName(), value);
                            }
                        }
                    }
                    //获取控件信息
                    if (defaultControl != null && defaultControl.size() > 0) {
                        // The value of each default control, and its text when a text column is
                        // set, is written into every line. These entries replace any mapped entry
                        // with the same column.
                        for (Control control : defaultControl) {
                            detailMap.put(control.getColumn(), control.getValue());
                            if (StringUtil.isNotEmpty(control.getColumnText())) {
                                detailMap.put(control.getColumnText(), control.getText());
                            }
                        }
                    }
                    selectDatas.add(subItem2);
                }
            }
            details.addAll(selectDatas);
        }
    }

    /**
     * Returns the row with this key value from the current result batch, or null when there is
     * none.
     */
    public SupListViewItem findItem(String id) {
        try {
            if (findItemMap != null) {
                return findItemMap.get(id);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindItemFailure), e);
        }
        return null;
    }

    /**
     * Lets default controls get their request header from getInfo(Control).
     */
    private OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);

    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder holder, boolean isChecked) {
            try {
                String keyValue = getKeyValue(supListViewItem);
                if (isChecked) {
                    multiSelectData.add(supListViewItem);
                    if (multiSelectData.size() == supListViewAdapter.getCount()) {
                        selectAll.setChecked(true);
                    }
                    if (!searchDetailMap.containsKey(keyValue)) {
                        ItemStart(supListViewItem);
                        startSearch(supListViewItem);
                    } else {
                        // Cached lines are attached directly and the status indicator is
                        // refreshed. The row never enters NotOverItem.
                        supListViewItem.setOther(searchDetailMap.get(keyValue));
                        showTip();
                    }
                } else {
                    if (selectAll.isChecked()) {
                        selectAll.setChecked(false);
                    }
                    ItemRemove(supListViewItem);
                }
            } catch (Exception ex) {
                AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }

        // The three remaining callbacks return null. This screen's list has no editable cells that
        // would need a control, an API or a parameter.
        @Override
        public Control getControl(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public String getApi(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl control) {
            return null;
        }
    };

    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {

        // A tap acts only on a checked row. It reports a pending or failed detail request, or
        // opens BillDetail with the cached lines. The lines are passed through the static
        // BillDetail.details field rather than the Intent.
        @Override
        public void ClickItem(SupListViewItem supListViewItem) {
            try {
                String keyValue = getKeyValue(supListViewItem);
                if (supListViewItem != null) {
                    if (multiSelectData.contains(supListViewItem)) {
                        if (NotOverItem.contains(supListViewItem)) {
                            AppUtil.Toast(FunCheckBill.this, "该项数据获取中");
                        } else if (FailureItem.contains(supListViewItem)) {
                            AppUtil.Toast(FunCheckBill.this, "该项数据获取失败，请尝试重新勾选");
                        } else if (searchDetailMap.containsKey(keyValue)) {
                            Intent intent = new Intent(FunCheckBill.this, com.zalvodex.app.Feature.BillFunCheck.BillDetail.class);
                            intent.putExtra("Columns", detailColumns);
                            // Line selection in BillDetail is allowed only for CheckType 1, which
                            // is also the only case onActivityResult handles.
                            if (checkType.equals(1)) {
                                intent.putExtra("CanSelect", true);
                            }
                            com.zalvodex.app.Feature.BillFunCheck.BillDetail.details = searchDetailMap.get(keyValue);
                            // Request code 13 is the one onActivityResult matches. selectItem
                            // records which row the result belongs to.
                            startActivityForResult(intent, 13);
                            selectItem = supListViewItem;
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), ex);
            }
        }
    };

    /**
     * Turns a result batch into list rows on the UI thread. Rows without a key value, and rows
     * whose key already appeared in this batch, are skipped. For example, keys A, B, A give two
     * rows. Rows are appended to the adapter, which selectData empties before each search.
     */
    public void addListView(List<LinkedTreeMap> dataList) {
        try {
            AppUtil.setUI(this, context -> {
                findItemMap.clear();
                List<SupListViewItem> supListViewItems = new ArrayList<>();
                for (LinkedTreeMap result :
                        dataList) {
                    Object data = StringUtil.getData(result, keyColumn);
                    if (data == null || findItem(data.toString()) != null) {
                        continue;
                    }
                    SupListViewItem item = new SupListViewItem();
                    item.setId(data.toString());
                    item.setDataSource(result);
                    supListViewItems.add(item);
                    findItemMap.put(data.toString(), item);
                }
                supListViewAdapter.addList(supListViewItems);
                supListViewAdapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * Wraps each detail line in an item that starts out checked, so all lines are returned unless
     * the user unchecks some in BillDetail. The list is stored in the cache and on the row. The
     * method is synchronized on the activity, so calls from different detail responses do not
     * overlap.
     */
    private synchronized void addDetailList(SupListViewItem supListViewItem, List<LinkedTreeMap> dataList) {
        try {
            List<SupListViewItem> detailList = new ArrayList<>();
            String keyValue = getKeyValue(supListViewItem);
            for (LinkedTreeMap result :
                    dataList) {
                SupListViewItem item = new SupListViewItem();
                item.setCheck(true);
                item.setDataSource(result);
                detailList.add(item);
            }
            searchDetailMap.put(keyValue, detailList);
            supListViewItem.setOther(detailList);
        } catch (Exception ex) {
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * Builds the master query from the date range, the auditing status and the selected
     * conditions. Fields with nothing set add no filter, so with no date column, no status and no
     * selected conditions, only the bill id and name are sent.
     */
    private SearchBillParameter getSearchBillParameter() {
        SearchBillParameter parameter = new SearchBillParameter();
        try {
            parameter.setBillId(checkId);
            parameter.setBillName(checkName);
            if (StringUtil.isNotEmpty(dateColumn) && StringUtil.isNotEmpty(startDateStr) && StringUtil.isNotEmpty(endDateStr)) {
                // The range covers whole days: the start day from 0:00:00.000 to the end day at
                // 23:59:59.999, typed as DateTime.
                parameter.addItem(StringUtil.FilterColumn(masterAlias, dateColumn), "between", startDateStr + " 0:00:00.000", endDateStr + " 23:59:59.999", "DateTime");
            }
            if (StringUtil.isNotEmpty(checkColumn) && StringUtil.isNotEmpty(auditorValue)) {
                String symbol = "";
                // Status "1" keeps rows whose check column equals auditorValue, and "0" keeps rows
                // where it differs. "" leaves symbol empty, so no status filter is added.
                switch (AuditingStatus) {
                    case "1":
                        symbol = "=";
                        break;
                    case "0":
                        symbol = "<>";
                        break;
                }
                if (StringUtil.isNotEmpty(symbol)) {
                    parameter.addItem(StringUtil.FilterColumn(masterAlias, checkColumn), symbol, auditorValue);
                }
            }

            for (SearchCondition item : searchConditions) {
                if (item.isSelect()) {
                    switch (item.getControlType()) {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":
                            if (item.getValue() != null) {
                                // List conditions filter by equality on their value. The type name
                                // sent is the simple class name of the value, for example String
                                // or Double.
                                parameter.addItem(item.getId(), StringUtil.FilterColumn(masterAlias, item.getColumn()), "=", item.getValue().toString(), null, item.getValue().getClass().getSimpleName());
                            }
                            break;
                        default:
                            // Each selected text condition gets its own like filter with the query
                            // text. For example, text ab with Code and Name selected adds two
                            // "%ab%" filters.
                            if (StringUtil.isNotEmpty(ContentQueryView.getText().toString())) {
                                parameter.addItem(item.getId(), StringUtil.FilterColumn(masterAlias, item.getColumn()), "like", "%" + ContentQueryView.getText().toString() + "%");
                            }
                            break;
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
        }
        return parameter;
    }

    private void selectData(SearchBillParameter searchBillParameter) {
        try {
            // A new search empties the selection, unticks select-all and clears the list before
            // the request is sent. The detail cache is kept.
            multiSelectData.clear();
            selectAll.setChecked(false);
            supListViewAdapter.clear();
            loadingView.setVisibility(View.VISIBLE);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity o) {
                    try {
                        // The loading spinner is hidden on every outcome: success, a non-1 result
                        // code that is turned into an ApiException, a parsing failure, a network
                        // error, or a failure while sending.
                        AppUtil.setUI(FunCheckBill.this, context -> loadingView.setVisibility(View.GONE));
                        if (o != null) {
                            if (o.getCode() == 1) {
                                List<LinkedTreeMap> dataList = JsonUtil.toObject(o.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });

                                if (dataList != null && dataList.size() > 0) {
                                    addListView(dataList);
                                } else {
                                    // An empty result shows a no-related-data toast, built from
                                    // four string resources, and leaves the list empty.
                                    AppUtil.Toast(FunCheckBill.this, "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                }
                            } else {
                                throw new ApiException(o.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.setUI(FunCheckBill.this, context -> loadingView.setVisibility(View.GONE));
                        AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppUtil.setUI(FunCheckBill.this, context -> loadingView.setVisibility(View.GONE));
                    super.onError(e);
                }
            }, this);
            webApi.setContent(searchBillParameter);
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.setUI(FunCheckBill.this, context -> loadingView.setVisibility(View.GONE));
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * The detail query filters the detail foreign-key column by the master row's key value. When
     * the key is empty, a toast is shown and the parameter goes out with no key filter.
     */
    private SearchBillParameter getDetailParameter(SupListViewItem listViewItem) {
        SearchBillParameter parameter = new SearchBillParameter();
        try {
            parameter.setBillId(checkId);
            parameter.setBillName(checkName);
            String keyValue = getKeyValue(listViewItem);
            if (StringUtil.isNotEmpty(keyValue)) {
                parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", keyValue);
            } else {
                AppUtil.Toast(this, "", "该商品主表数据取得主键值为空");
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }
        return parameter;
    }

    /**
     * Fetches one master row's detail lines and moves the row out of the pending list. With lines,
     * they are stored and the row counts as done. An empty result, a non-1 code or a network error
     * marks the row as failed.
     */
    private void selectDetailData(SearchBillParameter searchBillParameter, SupListViewItem supListViewItem) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity o) {
                    try {
                        if (o != null) {
                            if (o.getCode() == 1) {
                                List<LinkedTreeMap> dataList = JsonUtil.toObject(o.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                if (dataList != null && dataList.size() > 0) {
                                    addDetailList(supListViewItem, dataList);
                                    ItemOver(supListViewItem);//正常数据处理
                                } else {
                                    ItemError(supListViewItem);//处理无数据情况
                                    AppUtil.Toast(FunCheckBill.this, "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                }
                            } else {
                                ItemError(supListViewItem);//处理错误数据
                                AppUtil.Toast(FunCheckBill.this, "", "查询明细失败" + o.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ItemError(supListViewItem);//处理错误数据
                    super.onError(e);
                }
            }, this);
            webApi.setContent(searchBillParameter);
            webApi.setUrl(detailedApi);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Marks a row as pending, adding it at most once, and refreshes the status indicator.
     */
    private void ItemStart(SupListViewItem supListViewItem) {
        try {
            if (!NotOverItem.contains(supListViewItem)) {
                NotOverItem.add(supListViewItem);
            }
            showTip();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Marks a row's detail request as done by removing it from the pending list. A loaded row is
     * in neither list.
     */
    private void ItemOver(SupListViewItem supListViewItem) {
        try {
            NotOverItem.remove(supListViewItem);
            showTip();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Moves a row from pending to failed, adding it at most once. It stays failed until it is
     * unchecked, which lets the user retry by checking it again.
     */
    private void ItemError(SupListViewItem supListViewItem) {
        try {
            NotOverItem.remove(supListViewItem);
            if (!FailureItem.contains(supListViewItem)) {
                FailureItem.add(supListViewItem);
            }
            showTip();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Removes a row from the selection and from both tracking lists, then refreshes the indicator.
     */
    private void ItemRemove(SupListViewItem supListViewItem) {
        try {
            multiSelectData.remove(supListViewItem);
            NotOverItem.remove(supListViewItem);
            FailureItem.remove(supListViewItem);
            showTip();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    private void resetItems() {
        try {
            NotOverItem.clear();
            FailureItem.clear();
            showTip();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Chooses one status indicator. Any failure shows the error tip, even while other rows are
     * pending. Otherwise, pending rows show the progress bar, selected rows that are all loaded
     * show the done tip, and nothing selected hides all three. Updates run on the UI thread
     * because detail callbacks call this.
     */
    private void showTip() {
        try {
            if (NotOverItem.size() > 0 && FailureItem.size() > 0) {
                AppUtil.setUI(this, context -> {
                    searching.setVisibility(View.GONE);
                    searchedTip.setVisibility(View.GONE);
                    errorTip.setVisibility(View.VISIBLE);
                });
            } else if (FailureItem.size() > 0) {
                AppUtil.setUI(this, context -> {
                    searching.setVisibility(View.GONE);
                    searchedTip.setVisibility(View.GONE);
                    errorTip.setVisibility(View.VISIBLE);
                });
            } else if (NotOverItem.size() > 0) {
                AppUtil.setUI(this, context -> {
                    searching.setVisibility(View.VISIBLE);
                    searchedTip.setVisibility(View.GONE);
                    errorTip.setVisibility(View.GONE);
                });
            } else if (multiSelectData.size() > 0) {
                AppUtil.setUI(this, context -> {
                    searching.setVisibility(View.GONE);
                    searchedTip.setVisibility(View.VISIBLE);
                    errorTip.setVisibility(View.GONE);
                });
            } else {
                AppUtil.setUI(this, context -> {
                    searching.setVisibility(View.GONE);
                    searchedTip.setVisibility(View.GONE);
                    errorTip.setVisibility(View.GONE);
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Builds the detail parameter and sends the request on a new thread, so the caller returns
     * right away. The result comes back through selectDetailData's callbacks.
     */
    private void startSearch(SupListViewItem supListViewItem) {
        try {
            new Thread(() -> {
                selectDetailData(getDetailParameter(supListViewItem), supListViewItem);
            }).start();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * Sets a control's default value. The value comes from the cached system default (used only
     * when the control has a web API), then from the current ERP user's employee id for the mark
     * 业务员, then from the control's own default. A literal "null" in the default means null, and
     * "\"\"" means an empty string.
     */
    private void setDefalut(Control control) {
        try {
            boolean isNonEmpty = control.isNotNull();
            SysDefault sysDefualt = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            String sysValue = "";
            if (sysDefualt != null && StringUtil.isNotEmpty(sysDefualt.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                sysValue = sysDefualt.getValue();
            }
            if (control.getMark().equals("业务员") && StringUtil.isEmpty(sysValue)) {
                sysValue = CacheUtil.getCurrentErpUser().getEmpId();
            }
            if (StringUtil.isEmpty(sysValue)) {
                if (control.getDefValue() != null) {
                    sysValue = control.getDefValue();
                    if (sysValue.equalsIgnoreCase("null")) {
                        sysValue = null;
                    } else if (sysValue.equalsIgnoreCase("\"\"")) {
                        sysValue = "";
                    }
                }
            }
            // The word ToDayTime sets today's date, whatever the control type.
            if (sysValue != null && sysValue.equalsIgnoreCase("ToDayTime")) {
                control.setDate(new Date());
                return;
            }
            // A list control with no default is cleared and does not request data.
            if (StringUtil.isEmpty(sysValue) && control instanceof ControlSelect) {
                control.clear();
                return;
            }
            // With a default, or when the field is required, list types fetch their data, date
            // types get today, and all other types are cleared. Fields that are optional and have
            // no default are cleared.
            if (StringUtil.isNotEmpty(sysValue) || isNonEmpty) {
                switch (control.getItem().getControlType()) {
                    case "ControlSelect":
                    case "ControlCom":
                    case "ControlComEdit":
                        String webApIUrl = control.getWebApi();
                        if (StringUtil.isEmpty(webApIUrl)) {
                            webApIUrl = getString(R.string.getDataInfo);
                        }
                        WebApi webAPi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                try {
                                    if (subjects != null) {
                                        if (subjects.getCode() == 1) {
                                            // The response is applied to the control on the UI
                                            // thread. A non-1 code or a network error clears the
                                            // control instead.
                                            AppUtil.setUI(FunCheckBill.this, context -> control.setDefalutSubject(subjects));
                                        } else {
                                            control.clear();
                                        }
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(FunCheckBill.this, control.getTAG() + control.getLabel(), ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                control.clear();
                            }
                        }, this);
                        BillParameter info = getInfo(control);
                        // Only ControlSelect gets a filter of value column equal to the default
                        // value. ControlCom and ControlComEdit request their full data with no
                        // filter.
                        if (StringUtil.isNotEmpty(sysValue) && !(control instanceof ControlCom) && !(control instanceof ControlComEdit)) {
                            SearchParameter search = new SearchParameter();
                            search.setSymbol("and");
                            search.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", sysValue));
                            List<SearchParameter> datas = new ArrayList<>();
                            datas.add(search);
                            info.setJson(JsonUtil.toJson(datas));
                        }
                        webAPi.setUrl(webApIUrl);
                        webAPi.setContent(info);
                        ApiManager.getInstance().sendMsg(control.getItem(), info, webAPi);
                        break;
                    case "ControlDate":
                        control.setDate(new Date());
                        break;
                    default:
                        control.clear();
                        break;
                }
            } else {
                control.clear();
            }
        } catch (Exception ex) {
            AppUtil.Toast(FunCheckBill.this, getTAG() + getString(R.string.SetDefalutFailure), ex);
        }
    }

    /**
     * These fields remember the warehouse control and the transfer-warehouse control created on
     * the default page, so each can reach the other.
     */
    private Control billStore;
    private Control billAllocationStore;

    //绑定仓库与调拨仓库控件，调拨仓库的可选项中过滤掉已选仓库
    private void BindCollectMarkControl(Control control) {
        try {
            switch (control.getMark()) {
                case "仓库":
                    billStore = control;
                    // When the warehouse changes, the transfer-warehouse control gets its default
                    // again, so it reloads without the warehouse just chosen.
                    control.setValueChangeListener((control1, oldValue, value) -> {
                        if (billAllocationStore != null) {
                            setDefalut(billAllocationStore);
                        }
                    });
                    break;
                case "调拨仓库":
                    billAllocationStore = control;
                    // The options are filtered only while a warehouse value is set. An option is
                    // dropped when its name equals that value.
                    control.setControlDataFilterListener((context, control2, control3, itemSelect) -> {
                        if (billStore != null && billStore.getValue() != null) {
                            List<SelectItem> resultSelect = new ArrayList<>();
                            for (SelectItem temp :
                                    itemSelect) {
                                if (!temp.getName().equals(billStore.getValue()))
                                    resultSelect.add(temp);
                            }
                            return resultSelect;
                        }
                        return itemSelect;
                    });
                    break;
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindMasterMarkControlFailure), ex);
        }
    }


    /**
     * Adds a line of the given thickness in dp and colour between the rows of a vertical list,
     * with none after the last row.
     */
    private void addViewDivider(RecyclerView view, int dip, int color) {
        try {
            RecycleViewDivider oacDecoration = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, dip), getResources().getColor(color));
            oacDecoration.setDrawLastItem(false);
            view.addItemDecoration(oacDecoration);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }
    }

    /**
     * Returns the row's key-column value. It returns "" when the key column is not configured or
     * the row has no value for it, and shows a toast in both cases. Exceptions are swallowed and
     * also give "".
     */
    private String getKeyValue(SupListViewItem item) {
        String keyValue = "";
        try {
            if (StringUtil.isNotEmpty(keyColumn)) {
                keyValue = item.getString(keyColumn);
                if (StringUtil.isEmpty(keyValue)) {
                    AppUtil.Toast(this, "主键列名为空！！！");
                }
            } else {
                AppUtil.Toast(this, "主键列名为空！！！");
            }
        } catch (Exception e) {
        }
        return keyValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                // After BillDetail closes, if the user unchecked every detail line, the master row
                // is unchecked and removed from the selection. The check reads BillDetail.details,
                // the list handed over when the screen was opened.
                if (checkType.equals(1) && requestCode == 13) {
                    boolean isAllEmpty = true;
                    for (
                            SupListViewItem item : BillDetail.details) {
                        if (item.isCheck()) {
                            isAllEmpty = false;
                            break;
                        }
                    }
                    if (isAllEmpty) {
                        selectItem.setCheck(false);
                        if (selectAll.isChecked()) {
                            selectAll.setChecked(false);
                        }
                        ItemRemove(selectItem);
                        supListViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back on key-down shows a confirm dialog and consumes the event. Confirming finishes
            // with RESULT_CANCELED. Other keys go to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                dialog.SetTipConfirmListener(confirm -> {
                    if (confirm) {
                        FunCheckBill.this.setResult(RESULT_CANCELED);
                        FunCheckBill.this.finish();
                    }
                });
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills TAG from a string resource on first use, so the error toasts have a prefix even before
     * anything else sets it.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.QuoteActivity);
        }
        return TAG;
    }

}
