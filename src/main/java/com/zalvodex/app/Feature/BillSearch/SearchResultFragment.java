/*
 * Shows the result list of a bill search and runs batch actions on the checked rows. init reads
 * the bill's settings from the activity intent and CacheUtil, then wires the search box, the date
 * and audit-status panels and the condition panel. Each of these ends in selectData, which clears
 * the list and refills it through addListView when the server replies. Checked rows gather in
 * multiSelectData, which buttonShowControl reads to choose the floating buttons. Print and upload
 * first fetch every row's details with searchDetailData and act only when all replies are in.
 * Chosen conditions are stored in SQLite and restored once every option list has loaded.
 */
package com.zalvodex.app.Feature.BillSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.View.CustomButton;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.MultiSelectItem;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.oreooo.library.MvpBase.BaseFragment;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汇总单据Fragment
 */
public class SearchResultFragment extends BaseFragment
{
    /**
     * The single shared instance. The fragment object is reused between openings, so its fields
     * keep their values until callBack resets them.
     */
    private static SearchResultFragment INSTANCE = null;

    /**
     * Creates the instance lazily with a double check. The outer null test skips the lock once the
     * instance exists. The inner test stops two threads that both passed the outer test from each
     * creating an instance. The lock object is ApiManager.class.
     */
    public static SearchResultFragment getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (ApiManager.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new SearchResultFragment();
                }
            }
        }
        return INSTANCE;
    }

    private SqliteDBManager sqliteDBManager;
    private ImageButton ContentQuerySet;
    private EditText ContentQueryView;
    private ImageView ContentClear;
    private AVLoadingIndicatorView loadingView;
    private LinearLayout totalLayout;
    private ConstraintLayout mBottomView;
    private CheckBox selectAll;
    private ActivityCallback mCallback;
    private View mSelectDateView;
    private View mSelectAuditingStatusView;
    private View mButtonLayout;
    private CustomButton timeSelectBtn;
    private CustomButton statusSelectBtn;
    private DatePicker mDatePicker;
    private View dateView;
    private TabLayout tabLayout;
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    private List<MultiSelectItem> AuditingStatusData;
    private RecyclerView selectAuditingStatusList;
    private LinearLayout searchResulLayout;
    private ImageView funBtn;
    private Button uploadBtn;
    private Button deleteBtn;
    private Button shenHeBtn;
    private Button unShenHeBtn;
    private Button printBtn;
    private View querySettingView;
    private RecyclerView querySettingMaster;
    private RecyclerView querySettingDetailed;
    /**
     * Comes from the intent extra "billId". It keys the AppFun, master-control and cache lookups.
     * Integer.parseInt reads it for the audit, unaudit and delete parameters, so those actions
     * need a numeric id.
     */
    private String billId = "";
    /**
     * URL of the list query. It is the web API cached for the bill's select API id, or the
     * searchBill string resource when none is cached.
     */
    private String webApi;
    String billName = "";
    /**
     * Column layout handed to the list adapter in initListView, which also decides from it whether
     * the totals row shows.
     */
    private String billColumns = "";
    private String foreignKeyColumn;
    /**
     * Column that holds each row's key. It serves as the row id, as the lookup key for skipping
     * repeated rows, as the keyValue extra when a row is opened, and as the value that the detail
     * query matches against the foreign key.
     */
    private String keyColumn = "";
    private String masterAlias = "";
    private String detailedAlias = "";
    private String dateColumn;
    private String codeColumn;
    private String qtyColumn;
    private String amtColumn;
    private SupListView supListView;
    SupListViewAdapter supListViewAdapter;
    /**
     * Rows currently shown. initListView re-adds them when the view is rebuilt, so a rebuilt view
     * shows the last result without a new query. selectData and callBack empty it.
     */
    private List<SupListViewItem> list = new ArrayList<>();
    /**
     * Dates picked in the date panel but not yet confirmed. confirmListener turns them into
     * startDateStr and endDateStr, and the date reset puts the intent dates back into them.
     */
    private Date cacheStartDate;
    private Date cacheEndDate;
    private Date startDate;
    private Date endDate;
    /**
     * Confirmed range as yyyy-MM-dd text, used by the query filter and on the time button. init
     * fills each one from the intent only when it is empty, so a range confirmed on this shared
     * instance survives a new init until callBack clears it.
     */
    private String startDateStr = "";
    private String endDateStr = "";
    /**
     * Audit filter: empty for all, "0" for not audited, "1" for audited. AuditingStatusStr holds
     * the matching label that is shown on the status button once a choice is made.
     */
    private String AuditingStatus = "";
    private String AuditingStatusStr = "";
    private Boolean hasCheck = false;
    private String checkColumn;
    private Long checkApiId;
    private String auditorValue;
    private Boolean deAudit;
    private Long deAuditApiId;
    private Boolean hasDel;
    private Long delApiId;
    /**
     * Rows whose check box is on. The row and select-all listeners fill it; selectData and
     * callBack empty it. Every batch action and buttonShowControl read it.
     */
    List<SupListViewItem> multiSelectData = new ArrayList<>();
    /**
     * Accumulators for the asynchronous detail replies of print and upload. Each is recreated when
     * its button is pressed and compared by size with multiSelectData to tell when the last reply
     * has arrived.
     */
    List<PrintData> printDataList;
    List<SaveBillParameter> uploadList;
    /**
     * Column of the condition marked as the bill date, taken out of the condition list by
     * initControl; dateType records its data type, with "String" stored as "StringDate".
     */
    private String apiStartDateColumn="";
    private String dateType;
    private Long apiId=-1l;
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * Conditions shown in the query panel, one for each search-marked master control that has a
     * control type. Select-type ones also hold an option list in their detailed field.
     */
    private List<SearchCondition> searchConditions = new ArrayList<>();
    private AppFun appFun;
    private AppFun addFun;
    /**
     * Number of option-list requests still awaited. initControl raises it once per select-type
     * condition and keep lowers it once per reply or error, restoring saved selections when it
     * reaches zero.
     */
    private int selectDetailSize;
    /**
     * Maps a row key to its row for the current addListView batch, so findItem can spot a key that
     * was already added.
     */
    private Map<String, SupListViewItem> findItemMap = new HashMap<>();
    private String TAG;
    /**
     * Id of the AppFun used to save uploaded bills; it is also passed to the print dialog. It is 0
     * when the bill has no add function.
     */
    long funId;

    @Override
    public int setContentView()
    {
        return R.layout.fragment_search_result;
    }

    /**
     * Reads the intent and the bill's AppFun, finds the views and attaches their listeners. It
     * then builds the function buttons, the list and the query conditions, in that order.
     * initListView must come after billColumns is set, because the adapter takes its columns from
     * it. initControl must come last among these steps, because it fills searchConditions, which
     * the query button and the hint depend on. Any exception ends the setup with a toast, and the
     * steps after it are not run.
     */
    @Override
    public void init(View view, Bundle bundle)
    {
        try
        {
            sqliteDBManager = SqliteDBManager.getInstance(getMyContext());
            // The host context must be a SearchResultActivity; any other host makes this cast
            // throw, and the catch at the end reports it.
            SearchResultActivity activity = (SearchResultActivity) getMyContext();
            Intent intent = activity.getIntent();
            billId = intent.getStringExtra("billId");
            // The value is -1 when the intent carries no apiId extra.
            apiId=intent.getLongExtra("apiId",-1);

            ContentQuerySet = (ImageButton) view.findViewById(R.id.new_select_button);
            ContentQueryView = (EditText) view.findViewById(R.id.txt_content);
            ContentClear = (ImageView) view.findViewById(R.id.clear_btn);
            loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_Indicator_searchResult);
            searchResulLayout = (LinearLayout) view.findViewById(R.id.list_search_result);
            totalLayout = (LinearLayout) view.findViewById(R.id.total_layout);
            timeSelectBtn = (CustomButton) view.findViewById(R.id.btn_time_select);
            statusSelectBtn = (CustomButton) view.findViewById(R.id.btn_status_select);
            mBottomView = (ConstraintLayout) view.findViewById(R.id.bottom_view);
            funBtn = (ImageView) view.findViewById(R.id.fun_btn);
            selectAll = (CheckBox) mBottomView.findViewById(R.id.btn_selectAll);
            // With no cached AppFun for billId, every setting below keeps its default: billName
            // stays empty and funId stays 0.
            appFun = CacheUtil.getAppFun(billId);

            if(appFun!=null){
                billName = intent.getStringExtra("billName");
                // The offline column set is used only when the app is offline or in offline search
                // and that set is not empty; otherwise the online master columns apply.
                if ((AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch())&&StringUtil.isNotEmpty(appFun.getOffMasterColumns()))
                    billColumns = appFun.getOffMasterColumns();
                else
                    billColumns= appFun.getMasterColumns();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                keyColumn = appFun.getKeyColumn();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                dateColumn = appFun.getDateColumn();
                codeColumn = "FilterColumnName";
                qtyColumn = appFun.getQtyColumn();
                amtColumn = appFun.getAmtColumn();
                hasCheck = appFun.getHasCheck();
                checkApiId = appFun.getCheckApiId();
                checkColumn = appFun.getAuditorStateColumn();
                auditorValue = appFun.getAuditorValue();
                deAudit = appFun.getDeAudit();
                deAuditApiId = appFun.getDeAuditApiId();
                hasDel = appFun.getHasDel();
                delApiId = appFun.getDelApiId();
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
                if(StringUtil.isEmpty(webApi)){
                    webApi=getString(R.string.searchBill);
                }
                // Without an add function, funId is 0 and the addFun lookup below uses the text
                // "0".
                if(null != appFun.getAddFunId()) {
                    funId = appFun.getAddFunId();
                } else {
                    funId = 0L;
                }
                // The AppFun flags are boxed and can be null. Setting them to false keeps the
                // plain boolean tests in buttonShowControl, such as hasDel && !deAudit, from
                // throwing on unboxing.
                if (hasCheck == null) hasCheck = false;
                if (deAudit == null) deAudit = false;
                if (hasDel == null) hasDel = false;
            }
            // Looked up even when appFun is null, with funId as text. getSaveBillparameter and
            // saveOffLineBill read its id, name, code column and save API.
            addFun =CacheUtil.getAppFun(String.valueOf(funId));
            // The title flag is true only when the bill can switch offline and the app is offline
            // or in offline search.
            if ( CacheUtil.canTurnOff()&&(AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch()))
                activity.setTitle(true,billName);
            else
                activity.setTitle(false,billName);

            loadingView.setVisibility(View.GONE);
            // With no audit column there is nothing to filter by audit status, so the status
            // button is hidden.
            if (StringUtil.isEmpty(checkColumn))
                view.findViewById(R.id.btn_status_select).setVisibility(View.GONE);

            // Example: on the first open both strings are empty, so the intent dates are read and
            // parsed into the picker values. On a later init of the same instance, a range the
            // user confirmed is kept instead.
            if (StringUtil.isEmpty(startDateStr)) {
                startDateStr = intent.getStringExtra("startDate");
                cacheStartDate = DateUtil.getDateByFormat(startDateStr, "yyyy-MM-dd");
            }
            if (StringUtil.isEmpty(endDateStr)) {
                endDateStr = intent.getStringExtra("endDate");
                cacheEndDate = DateUtil.getDateByFormat(endDateStr, "yyyy-MM-dd");
            }

            // Opens or closes the condition panel. When there are no conditions the button does
            // nothing.
            ContentQuerySet.setOnClickListener(v -> {
                if (searchConditions != null && searchConditions.size() > 0)
                {
                    showQuerySettingView();
                }
            });

            // Runs a query on editor action id 4 or 6, or when Enter is pressed down. An empty box
            // starts no query. Returning false lets the EditText go on with its own handling of
            // the event.
            ContentQueryView.setOnEditorActionListener((v, actionId, event) ->
            {
                if (actionId == 4 || actionId == 6 || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())
                {
                    if (StringUtil.isNotEmpty(ContentQueryView.getText().toString()))
                    {
                        selectData(getSearchBillParameter());
                    }
                }
                return false;
            });
            // The text watcher is attached only while the box has focus and removed when it loses
            // focus. This way the clear icon follows typing and the watcher is never registered
            // twice.
            ContentQueryView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        // When AppUtil.isDefalutInputMethod reports true, the soft keyboard is
                        // hidden both when the box gains focus and when it is tapped.
                        if (AppUtil.isDefalutInputMethod(getContext())) {
                            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(v.getWindowToken(),0);
                        }
                        ContentQueryView.addTextChangedListener(queryInput);
                    }
                    else
                        ContentQueryView.removeTextChangedListener(queryInput);
                }
            });
            ContentQueryView.setOnClickListener(v -> {
                if (AppUtil.isDefalutInputMethod(getContext())) {
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            // Clearing the text fires the watcher while the box has focus, and the watcher hides
            // the clear icon.
            ContentClear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ContentQueryView != null)
                    {
                        ContentQueryView.setText("");
                    }
                }
            });
            // showDateSelectView runs first, so the panel field is set when changeButtonAppearence
            // checks it and styles the button as open.
            timeSelectBtn.setOnClickListener(v -> {
                showDateSelectView(view);
                changeButtonAppearence(R.id.btn_time_select);
            });
            // Hidden unless the app is in the OnLineing state and the bill has an audit column or
            // an auditor value; && binds tighter than ||, so the second test covers the case where
            // both are empty.
            if(AppUtil.getAppState() != AppStates.OnLineing || StringUtil.isEmpty(checkColumn)&&StringUtil.isEmpty(auditorValue))
                statusSelectBtn.setVisibility(View.GONE);
            statusSelectBtn.setOnClickListener(v -> {
                showAuditingStatusView(view);
                changeButtonAppearence(R.id.btn_status_select);
            });
            // On a non-empty list, turning select-all on checks every row and copies all rows into
            // multiSelectData after clearing it, so no row appears twice. Turning it off unchecks
            // every row and leaves the list empty. On an empty list the click is undone by
            // restoring the earlier check state.
            selectAll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (v instanceof CheckBox)
                        {

                            boolean b = ((CheckBox) v).isChecked();
                            if (supListViewAdapter.getVector().size() > 0)
                            {
                                multiSelectData.clear();
                                if (b)
                                {
                                    supListViewAdapter.checkAll();
                                    multiSelectData.addAll(supListViewAdapter.getVector());
                                }
                                else if(!b)
                                {
                                    supListViewAdapter.unCheckAll();
                                }
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                selectAll.setChecked(!b);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SelectAllFailure), ex);
                    }
                }
            });
            // Opens or closes the floating panel of action buttons.
            funBtn.setOnClickListener(v -> showBtnLayout());
            initFunButton();
            initListView();//初始化RecyclerView
            initControl();//初始化查询控件
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    /**
     * Inflates the floating button panel once and wires its five buttons; callBack nulls
     * mButtonLayout so that the next call inflates it again. Each button first detaches the panel
     * and then works on multiSelectData. Delete visibility is forced by the app state: shown in
     * offline modes, hidden while switching from online to offline, and otherwise taken from the
     * AppFun. hasDel itself is overwritten here, which also changes what buttonShowControl decides
     * later.
     */
    private void initFunButton()
    {
        if (mButtonLayout == null)
        {
            mButtonLayout = LayoutInflater.from(getMyContext()).inflate(R.layout.search_fun_button_layout, null);
            // This tag lets showBtnLayout find the panel in the window with findViewWithTag.
            mButtonLayout.setTag("CustomButtonLayout");
            uploadBtn = (Button) mButtonLayout.findViewById(R.id.upload_btn);
            printBtn = (Button) mButtonLayout.findViewById(R.id.print_btn);
            shenHeBtn = (Button) mButtonLayout.findViewById(R.id.shenhe_btn);
            unShenHeBtn = (Button) mButtonLayout.findViewById(R.id.unshenhe_btn);
            deleteBtn = (Button) mButtonLayout.findViewById(R.id.delete_btn);
            // The audit buttons start hidden; buttonShowControl shows them only when the checked
            // rows allow it.
            shenHeBtn.setVisibility(View.GONE);
            unShenHeBtn.setVisibility(View.GONE);

            if ((AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch()))
                hasDel = true;
            else if(AppUtil.getAppState() == AppStates.OnLine2OffLine)
                hasDel = false;
            if (hasDel)
                deleteBtn.setVisibility(View.VISIBLE);
            else
                deleteBtn.setVisibility(View.GONE);

            // Fetches the details of each checked row with type 1. The replies fill uploadList,
            // and the reply that makes its size equal the selection starts saveOffLineBill. With
            // no checked rows nothing is sent.
            uploadBtn.setOnClickListener(v -> {
                try {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    uploadList = new ArrayList<>();
                    if (multiSelectData != null && multiSelectData.size() > 0) {
                        for (int i = 0; i < multiSelectData.size(); i++) {
                            SupListViewItem item = multiSelectData.get(i);
                            searchDetailData(item.getMap(), getDetailParameter(item), i, 1);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.UploadFailure), ex);
                }
            });
            // Needs at least one checked row and no online-to-offline switch in progress. It then
            // fetches every checked row's details with type 0, and the last reply opens the print
            // dialog with all of them.
            printBtn.setOnClickListener(v -> {
                try {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    if (multiSelectData.size() == 0) {
                        AppUtil.Toast(getMyContext(), "",getString(R.string.select_bill));
                        return;
                    }
                    if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
                        AppUtil.Toast(getMyContext(), "网络状态变更，无法打印单据，请退出重试");
                        return;
                    }
                    printDataList = new ArrayList<>();
                    for (int i = 0; i < multiSelectData.size(); i++) {
                        searchDetailData(multiSelectData.get(i).getMap(), getDetailParameter(multiSelectData.get(i)), i, 0);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.PrintBitMapFailure), ex);
                }
            });

            // Builds one ApproveParameter for each checked row whose audit column differs from
            // auditorValue, so rows that are already audited are left out. Each master map keeps
            // only the non-null values, with keys turned to camel case by
            // StringUtil.underlineToCamel using "_" as separator. checkSign is called even when
            // every row was skipped, in which case the list is empty.
            shenHeBtn.setOnClickListener(v -> {
                try {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    List<ApproveParameter> parameters = new ArrayList<>();
                    if (multiSelectData != null && multiSelectData.size() > 0) {
                        for (SupListViewItem listViewItem : multiSelectData) {
                            if (!auditorValue.equals(listViewItem.getData(checkColumn))) {
                                Map newMap = new HashMap();
                                for (Object key : listViewItem.getMap().keySet()) {
                                    Object value = listViewItem.getMap().get(key);
                                    if (null != value) {
                                        String noLine = key.toString();
                                        noLine = StringUtil.underlineToCamel(noLine, "_");
                                        newMap.put(noLine, value);
                                    }
                                }
                                // billId must parse as an int here. A non-numeric id throws
                                // NumberFormatException, which the catch turns into the audit
                                // failure toast.
                                ApproveParameter checkSignParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                                checkSignParameter.setMaster(newMap);
                                parameters.add(checkSignParameter);
                            }
                        }
                        checkSign(parameters);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShenHeFailure), ex);
                }
            });
            // Uses the same mapping as the audit button but keeps only rows whose audit value
            // equals auditorValue. A missing value is read as "", so such a row is left out unless
            // auditorValue is empty.
            unShenHeBtn.setOnClickListener(v -> {
                try {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    List<ApproveParameter> parameters = new ArrayList<>();
                    if (multiSelectData != null && multiSelectData.size() > 0) {
                        for (SupListViewItem listViewItem : multiSelectData) {
                            if (auditorValue.equals(listViewItem.getData(checkColumn, ""))) {
                                Map newMap = new HashMap();
                                for (Object key : listViewItem.getMap().keySet()) {
                                    Object value = listViewItem.getMap().get(key);
                                    if (null != value) {
                                        String noLine = key.toString();
                                        noLine = StringUtil.underlineToCamel(noLine, "_");
                                        newMap.put(noLine, value);
                                    }
                                }
                                ApproveParameter checkSignParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                                checkSignParameter.setMaster(newMap);
                                parameters.add(checkSignParameter);
                            }
                        }
                        unCheckSign(parameters);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.UnShenHeFailure), ex);
                }
            });
            // Sends only rows whose audit value, read with "" as default, differs from
            // auditorValue, so audited rows are never in the delete list.
            deleteBtn.setOnClickListener(v -> {
                try {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    List<ApproveParameter> parameters = new ArrayList<>();
                    if (multiSelectData != null && multiSelectData.size() > 0) {
                        for (SupListViewItem listViewItem : multiSelectData) {
                            if (!auditorValue.equals(listViewItem.getData(checkColumn, ""))) {
                                Map newMap = new HashMap();
                                for (Object key : listViewItem.getMap().keySet()) {
                                    Object value = listViewItem.getMap().get(key);
                                    if (null != value) {
                                        String noLine = key.toString();
                                        noLine = StringUtil.underlineToCamel(noLine, "_");
                                        newMap.put(noLine, value);
                                    }
                                }
                                ApproveParameter checkSignParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                                checkSignParameter.setMaster(newMap);
                                parameters.add(checkSignParameter);
                            }
                        }
                        deleteBill(parameters);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.DeleteFailure), ex);
                }
            });
        }
    }

    /**
     * Puts a new multi-select SupListView and adapter into searchResulLayout after removing
     * everything in it, so no view from an earlier build stays attached. The totals row shows only
     * if the adapter's columns ask for it. Row clicks and check boxes go to the two listener
     * fields below.
     */
    private void initListView()//初始化ListView
    {
        try
        {
            searchResulLayout.removeAllViews();
            supListView=new SupListView(getMyContext());

            supListView.setChooseOpen(true);

            supListView.setMultiple(true);

            searchResulLayout.addView(supListView);

            supListViewAdapter=new SupListViewAdapter(getMyContext(),supListView,totalLayout);

            supListViewAdapter.setColumns(billColumns);

            if (supListViewAdapter.isShowTotal())
                totalLayout.setVisibility(View.VISIBLE);
            else
                totalLayout.setVisibility(View.GONE);

            SupListenerBuilder listener=new SupListenerBuilder().setOnIListViewItemClickListener(onIListViewItemClickListener).setOnSubItemKeyListener(onSubItemKeyListener);

            supListViewAdapter.setListener(listener);

            supListViewAdapter.notifyDataSetChanged();

            // Rows come from the cached list when it has any. Otherwise pending search items from
            // DeliverData are taken and the slot is cleared first, so a later rebuild does not add
            // them a second time.
            if (list != null && list.size() > 0)
            {
                supListViewAdapter.addList(list);
                supListViewAdapter.notifyDataSetChanged();
            }
            else
            {
                List<LinkedTreeMap> items = DeliverData.getSearchItems();
                if ( items!= null)
                {
                    DeliverData.setSearchItems(null);
                    addListView(items);
                }
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.InitRecycleViewFailure), ex);
        }

    }

    /**
     * Builds searchConditions from the bill's master controls that are marked for search. The
     * control whose mark name equals the bill_date string is kept apart as the date column; every
     * other one becomes a BillItem. Items without a control type get no condition, and select-type
     * ones also start loading their option lists. Finally the search box hint is made from the
     * condition names.
     */
    private void initControl()
    {
        try
        {
            apiConfig.clear();
            // Both lists are emptied, so a repeated call does not add the same conditions twice.
            searchConditions.clear();;
            List<MasterControl> masterControls = CacheUtil.getMasterControl(billId);
            if (masterControls != null)
            {
                for (MasterControl control : masterControls)
                {
                    if (control.isSelect())
                    {
                        BillItem<MasterControl> item = BillItem.createBill(control);
                        if (item.getMarkName().equalsIgnoreCase(getString(R.string.bill_date)))
                        {
                            apiStartDateColumn=item.getColumn();
                            if(item.getDataType().equals("String"))
                                dateType="StringDate";
                            else
                                dateType=item.getDataType();
                        }
                        else
                        {
                            apiConfig.add(item);
                        }
                    }
                }
                for (BillItem control : apiConfig)
                {
                    if (StringUtil.isEmpty(control.getControlType()))
                        continue;
                    SearchCondition searchCondition = new SearchCondition(control);
                    searchConditions.add(searchCondition);
                    // ControlCom, ControlComEdit and ControlSelect take their values from option
                    // lists. Each request raises selectDetailSize, so keep can tell when the last
                    // reply has come back.
                    switch (control.getControlType())
                    {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":
                            getDetailedCondition(searchCondition);
                            selectDetailSize++;
                            break;
                    }
                }
            }
            // Example: conditions Code and Name of type ControlEdit and Store of type
            // ControlSelect give "请输入/Code/Name" and "或选择/Store". Removing the first "/" from each
            // and joining them gives "请输入Code/Name或选择Store查询". With only select conditions, 或 is
            // replaced by 请, giving "请选择Store查询". With only edit ones, the select part is dropped.
            // Spaces inside names are removed.
            if (ContentQueryView != null && searchConditions != null && searchConditions.size() > 0)
            {
                boolean hasEdit = false;
                boolean hasSelect = false;
                String editHint = "请输入";
                String selectHint = "或选择";
                for (SearchCondition condition : searchConditions)
                {
                    if (condition.getControlType().equals("ControlEdit") || condition.getControlType().equals("ControlText"))
                    {
                        editHint += ("/" + condition.getName().replace(" ", ""));
                        hasEdit = true;
                    }
                    else
                    {
                        selectHint += ("/" + condition.getName().replace(" ", ""));
                        hasSelect = true;
                    }
                }
                editHint = editHint.replaceFirst("/", "");
                selectHint = selectHint.replaceFirst("/", "");
                if (hasEdit&&hasSelect)
                    editHint += selectHint;
                else if(!hasEdit&&hasSelect)
                    editHint = selectHint.replace("或", "请");
                editHint+="查询";
                ContentQueryView.setHint(editHint);
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.InitControlFailure), ex);
        }

    }

    /**
     * Shows the clear icon only while the search box holds text.
     */
    private TextWatcher queryInput = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(ContentClear != null)
            {
                if(StringUtil.isEmpty(s.toString()))
                {
                    ContentClear.setVisibility(View.GONE);
                }
                else
                {
                    ContentClear.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Adds a divider of the given height, given in dp and converted to pixels, in the given color
     * resource to a vertical list. The last item gets no divider.
     */
    private void addViewDivider(RecyclerView view, int height, int color)
    {
        try
        {
            RecycleViewDivider divider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(getContext(), height), getResources().getColor(color));
            divider.setDrawLastItem(false);
            view.addItemDecoration(divider);
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }

    }

    /**
     * Opening a row writes its data into the activity's own intent and then switches to
     * SearchResultGoodFragment, so the extras sit on the intent that the activity already holds.
     * keyType is the simple class name of the key value, for example String, and keyValue is its
     * text. The whole row map goes as "master". A null key value throws at getClass and ends in
     * the toast.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener()
    {
        @Override
        public void ClickItem(SupListViewItem item)
        {
            try
            {
                SearchResultActivity activity = (SearchResultActivity) getMyContext();
                Intent intent2 = activity.getIntent();
                Map data = item.getMap();
                Object value = item.getData(keyColumn);
                intent2.putExtra("keyType", value.getClass().getSimpleName());
                intent2.putExtra("keyValue", value.toString());
                // AppSign is added only when this row has a value in the audit column.
                Object appSign = item.getData(checkColumn);
                if (appSign != null)
                {
                    intent2.putExtra("AppSign", String.valueOf(appSign));
                }
                if (data != null)
                {
                    intent2.putExtra("master", (Serializable) data);
                }
                // qty and amt are added as a pair and only when both texts are non-empty.
                String qty = String.valueOf(item.getData(qtyColumn));
                String amt = String.valueOf(item.getData(amtColumn));
                if (StringUtil.isNotEmpty(qty) && StringUtil.isNotEmpty(amt))
                {
                    intent2.putExtra("qty", qty);
                    intent2.putExtra("amt", amt);
                }
                buttonShowControl();
                activity.switchFragment(SearchResultGoodFragment.getInstance());
            }
            catch (Exception ex)
            {
                AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), ex);
            }
        }
    };

    /**
     * Keeps multiSelectData in step with the row check boxes. Afterwards the button states are
     * recomputed, and when no row is left checked the floating panel is detached. The other three
     * callbacks return null.
     */
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener()
    {
        @Override
        public void CheckClick(SupListViewItem item, SupListViewAdapter.ViewHolder holder, boolean isOpen)
        {
            try
            {
                if (isOpen)
                {
                    multiSelectData.add(item);
                    // Compared with getCount. Example: with 5 rows, checking the fifth makes the
                    // size 5 and select-all becomes checked; unchecking any row turns select-all
                    // off again.
                    if (multiSelectData.size() == supListViewAdapter.getCount())
                        selectAll.setChecked(true);
                }
                else
                {
                    multiSelectData.remove(item);
                    if (selectAll.isChecked())
                        selectAll.setChecked(false);
                }
                buttonShowControl();
                if (multiSelectData.size() == 0 && mButtonLayout.getParent() != null)
                {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                }
            }
            catch(Exception ex)
            {
                AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }

        @Override
        public String getApi(ListViewControl controls)
        {
            return null;
        }

        @Override
        public Control getControl(ListViewControl controls)
        {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl controls)
        {
            return null;
        }
    };

    /**
     * Requests the option list of one select-type condition from its own web API, or from the
     * getDataInfo string resource when it has none. Each returned row becomes a detail
     * SearchCondition. Its column is the condition's value column, its value and name are read
     * from the row by value column and text column, and it keeps the row as its data source.
     * Options are set only for a reply with code 1 that has rows.
     */
    private void getDetailedCondition(SearchCondition searchCondition)
    {
        try
        {
            String api = searchCondition.getWebApi();
            if (StringUtil.isEmpty(api))
                api = getString(R.string.getDataInfo);

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        if (model != null)
                        {
                            if (model.getCode() == 1)
                            {
                                List<LinkedTreeMap> items;
                                // Content can arrive as JSON text or already parsed as a list;
                                // both forms end up as a list of LinkedTreeMap.
                                if (model.getContent() instanceof String)
                                    items = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                else
                                    items = (List<LinkedTreeMap>) model.getContent();
                                if (items != null && items.size() > 0)
                                {
                                    List<SearchCondition> detailed = new ArrayList<>();
                                    for (LinkedTreeMap map : items)
                                    {
                                        SearchCondition condition = new SearchCondition();
                                        condition.setColumn(searchCondition.getValueColumn());
                                        condition.setValue(StringUtil.getDataStr(map, searchCondition.getValueColumn()));
                                        condition.setName(StringUtil.getDataStr(map, searchCondition.getTextColumn()));
                                        condition.setDataSource(map);
                                        detailed.add(condition);
                                    }
                                    searchCondition.setDetailed(detailed);
                                }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
                    }
                    finally
                    {
                        // keep runs in finally here and also in onError, so each request lowers
                        // the counter once, whatever its outcome.
                        keep();
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    keep();
                    super.onError(e);
                }
            }, getMyContext());
            BillParameter parameter =getInfo(searchCondition);
            webApi.setUrl(api);
            webApi.setContent(parameter);
            ApiManager.getInstance().sendMsg(searchCondition.getItem(), parameter, webApi);
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
        }
    }

    /**
     * Fills a BillParameter with the bill id and name, which are used for both the bill and the
     * info fields. For a non-null condition it also adds its id, mark name and control type id.
     * The parameter is returned even if filling it failed part way.
     */
    private BillParameter getInfo(SearchCondition condition)
    {
        BillParameter parameter = new BillParameter();
        try
        {
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setInfoId(billId);
            parameter.setInfoName(billName);

            if(condition != null)
            {
                parameter.setControlId(condition.getId());
                parameter.setControlMark(condition.getMarkName());
                parameter.setControlType(condition.getControlTypeId());
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return parameter;
    }

    /**
     * Opens or closes the condition panel over the window's decor view. The left list holds the
     * conditions and the right one the options of the highlighted condition. The first call
     * restores saved selections, inflates the panel and builds both lists. Later calls detach the
     * panel and save the selection if it is attached, or restore the selections and attach it
     * again if it is not.
     */
    private void showQuerySettingView()
    {
        try
        {
            Activity activity = (Activity) getMyContext();
            FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            // The panel starts under the query button. Example: a button at screen y 200 with
            // height 96 and top and bottom padding of 8 each gives 312, plus 4 dp converted to
            // pixels.
            params.setMargins(0, getMoveHeight(activity.findViewById(R.id.new_select_button)) + DensityUtil.dipToPx(getMyContext(), 4.0F), 0, 0);
            if (querySettingView == null)
            {
                // Saved selections are applied before the adapters bind, so the check boxes show
                // them the first time the panel appears.
                setSearchItemSelect();
                querySettingView = LayoutInflater.from(getMyContext()).inflate(R.layout.select_condition_view, null);
                querySettingView.setTag("QuerySettingVIew");
                querySettingMaster = (RecyclerView) querySettingView.findViewById(R.id.list_condition_type);
                querySettingDetailed = (RecyclerView) querySettingView.findViewById(R.id.list_condition_item);
                querySettingMaster.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
                querySettingDetailed.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
                addViewDivider(querySettingMaster, 1, R.color.draw_listview_line);
                addViewDivider(querySettingDetailed, 1, R.color.draw_listview_line);
                Button confirm = (Button) querySettingView.findViewById(R.id.btn_confirm);
                Button reset = (Button) querySettingView.findViewById(R.id.btn_reset);
                confirm.setOnClickListener(queryConfirmListener);
                reset.setOnClickListener(queryResetListener);
                // The first condition is highlighted at the start. Callers reach this point only
                // when searchConditions is not empty, so index 0 exists.
                searchConditions.get(0).setClick(true);
                // Tapping a condition shows its options on the right, or empties the right list
                // when it has none, and moves the single highlight to it. The click flag only
                // marks the highlighted row; it does not select the condition.
                querySettingMaster.setAdapter(new BaseRecyclerAdapter<SearchCondition>(activity, searchConditions, R.layout.list_item_search_mulselect_condition, (typePosition, view) ->
                {
                    try
                    {
                        SearchCondition condition = searchConditions.get(typePosition);
                        if (condition.getDetailed() != null && condition.getDetailed().size() > 0)
                        {
                            showQuerySettingDetailedView(condition);
                        }
                        else
                        {
                            querySettingDetailed.setAdapter(null);
                        }
                        if (!condition.isClick())
                        {
                            for (SearchCondition con : searchConditions)
                            {
                                con.setClick(false);
                            }
                            condition.setClick(true);
                        }
                        querySettingMaster.getAdapter().notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + " QueryMaster OnClick Failure:", ex);
                    }
                })
                {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SearchCondition item, int position)
                    {
                        try
                        {
                            TextView txt = (TextView) holder.getView(R.id.txt_label);
                            CheckBox dagou = (CheckBox) holder.getView(R.id.image_dagou);
                            txt.setText(item.getName());
                            if (item.isSelect())
                            {
                                dagou.setChecked(true);
                            }
                            else
                            {
                                dagou.setChecked(false);
                            }
                            // Ticking or unticking a condition sets its select flag, clears the
                            // selections carried in DeliverData, and moves the highlight to it.
                            // All of its options are unticked. When the box is now on, the first
                            // option is ticked and its value becomes the condition's value.
                            dagou.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    DeliverData.setControlSelects(null);
                                    item.setSelect(dagou.isChecked());
                                    boolean refreshMaster = false;
                                    if (!item.isClick())
                                    {
                                        for (SearchCondition con : searchConditions)
                                        {
                                            con.setClick(false);
                                        }
                                        item.setClick(true);
                                        refreshMaster = true;
                                    }

                                    if (item.getDetailed() != null && item.getDetailed().size() > 0)
                                    {
                                        for (SearchCondition detail : item.getDetailed())
                                        {
                                            detail.setSelect(false);
                                        }
                                        if (dagou.isChecked())
                                        {
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());
                                        }
                                        showQuerySettingDetailedView(item);
                                    }
                                    else
                                    {
                                        querySettingDetailed.setAdapter(null);
                                    }

                                    // The master list is refreshed only when the highlight moved,
                                    // since only then do the row backgrounds change.
                                    if (refreshMaster)
                                    {
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                            // The highlighted row gets a white background and the others the plain
                            // background color.
                            if (item.isClick())
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
                            else
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
                        }
                        catch (Exception ex)
                        {
                            AppUtil.Toast(getMyContext(), getTAG() + " QueryMaster Adapter Failure:", ex);
                        }

                    }
                });
                fl.addView(querySettingView, params);
                // Hides the soft keyboard when the panel is first opened.
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive())
                    imm.hideSoftInputFromWindow(ContentQueryView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Tapping the shadow closes the panel and saves the selection without running a
                // query.
                querySettingView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                        saveQuerySetting();
                    }
                });
            }
            else
            {
                if (querySettingView.getParent() != null)
                {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                    saveQuerySetting();
                }
                else
                {
                    setSearchItemSelect();
                    fl.addView(querySettingView, params);
                }

            }
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShowQuerySettingViewFailure), ex);
        }
    }

    /**
     * Called once for each option-list reply or error. When the count of awaited replies reaches
     * zero, the selections saved in SQLite are applied first, then those carried in DeliverData on
     * top, and the result is saved back. Example: three select-type conditions set the counter to
     * 3, and the third reply brings it to 0 and triggers the restore.
     */
    private void keep()
    {
        selectDetailSize--;
        if (selectDetailSize == 0)
        {
            setSearchItemSelect();
            keepItemSelect();
            saveQuerySetting();
        }
    }


    /**
     * Reads the map stored as JSON under billName plus "queryCondition", which is keyed by
     * condition id with the chosen option value, and marks each listed condition as selected. For
     * conditions with options, the option whose value matches the stored text, ignoring case, is
     * ticked and copied into the condition's value. It only sets flags and never clears them, so
     * options ticked earlier stay ticked.
     */
    private void setSearchItemSelect()
    {
        if (sqliteDBManager != null)
        {
            SqliteUnit unit = sqliteDBManager.findDate(billName + "queryCondition");
            if (unit != null)
            {
                String jsonStr = unit.getJsonValue();
                if (StringUtil.isNotEmpty(jsonStr))
                {
                    Map map = JsonUtil.toObject(jsonStr, Map.class);
                    for (SearchCondition condition : searchConditions)
                    {
                        // The id is compared as text because the stored map's keys are text.
                        if (map.containsKey(condition.getId().toString()))
                        {
                            condition.setSelect(true);
                            if (condition.getDetailed() != null && condition.getDetailed().size() > 0)
                            {
                                for (SearchCondition detail : condition.getDetailed())
                                {
                                    String value = StringUtil.getDataStr(map, condition.getId().toString());
                                    if (value != null && detail.getValue().toString().equalsIgnoreCase(value))
                                    {
                                        detail.setSelect(true);
                                        condition.setValue(detail.getValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Applies selections handed over through DeliverData. That map goes from a condition's column
     * to a row map, and the condition's value column is read from that row map. The first option
     * with that value, ignoring case, is ticked and its value copied to the condition. Conditions
     * whose column is absent are left as they are.
     */
    private void keepItemSelect()
    {
        Map controlValues = DeliverData.getControlSelects();
        if (controlValues != null && controlValues.size() > 0)
        {
            for (SearchCondition condition : searchConditions)
            {
                if (controlValues.containsKey(condition.getColumn()))
                {
                    condition.setSelect(true);
                    if (condition.getDetailed() != null && condition.getDetailed().size() > 0)
                    {
                        String value = StringUtil.getDataStr((Map)controlValues.get(condition.getColumn()), condition.getValueColumn());
                        for (SearchCondition detail : condition.getDetailed())
                        {
                            if (value != null && detail.getValue().toString().equalsIgnoreCase(value))
                            {
                                detail.setSelect(true);
                                condition.setValue(detail.getValue());
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Reset clears the DeliverData selections, detaches the panel, unticks every condition and
     * option and removes the highlight. It then saves the empty selection and reruns the query,
     * which now carries only the date and audit filters.
     */
    private View.OnClickListener queryResetListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                DeliverData.setControlSelects(null);
                if (querySettingView.getParent() != null)
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                if(searchConditions!=null&&searchConditions.size()>0)
                {
                    for (SearchCondition condition : searchConditions)
                    {
                        condition.setClick(false);
                        if (condition.isSelect())
                        {
                            condition.setSelect(false);
                            if (condition.getDetailed() != null && condition.getDetailed().size() > 0)
                            {
                                for (SearchCondition detail : condition.getDetailed())
                                {
                                    if (detail.isSelect())
                                    {
                                        detail.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }

                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                querySettingDetailed.setAdapter(null);
                selectData(getSearchBillParameter());
            }
            catch(Exception ex)
            {
                AppUtil.Toast(getMyContext(), getTAG() + " QueryResetListener Failure:", ex);
            }
        }
    };

    /**
     * Confirm detaches the panel, saves the current selection and then queries with it. Because
     * the selection is saved first, the same choices come back the next time the panel opens.
     */
    private View.OnClickListener queryConfirmListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (querySettingView.getParent() != null)
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                selectData(getSearchBillParameter());
            }
            catch(Exception ex)
            {
                AppUtil.Toast(getMyContext(), getTAG() + " QueryConfirmListener Failure:", ex);
            }
        }
    };

    /**
     * Binds the options of one condition to the right-hand list. Ticked options show the check
     * image; the others keep its space with INVISIBLE, so the labels do not shift.
     */
    private void showQuerySettingDetailedView(SearchCondition item)
    {
        try
        {
            querySettingDetailed.setAdapter(new BaseRecyclerAdapter<SearchCondition>(getMyContext(), item.getDetailed(), R.layout.list_item_select_condition, (typePosition, view) ->
            {
                try
                {
                    // Tapping an option works only while its condition is ticked. It clears the
                    // DeliverData selections, makes this the only ticked option and copies its
                    // value into the condition.
                    if(item.isSelect())
                    {
                        DeliverData.setControlSelects(null);
                        SearchCondition condition = item.getDetailed().get(typePosition);
                        if (!condition.isSelect())
                        {
                            for (SearchCondition con : item.getDetailed())
                            {
                                con.setSelect(false);
                            }
                            condition.setSelect(true);
                        }
                        item.setValue(condition.getValue());
                        querySettingDetailed.getAdapter().notifyDataSetChanged();
                    }
                }
                catch (Exception ex)
                {
                    AppUtil.Toast(getMyContext(), getTAG() + " QueryDetailed OnClick Failure:", ex);
                }
            })
            {
                @Override
                public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SearchCondition detail, int position)
                {
                    try
                    {
                        TextView txt = (TextView) holder.getView(R.id.txt_label);
                        txt.setText(detail.getName());
                        if (detail.isSelect())
                        {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + " QueryDetailed Adapter Failure:", ex);
                    }
                }
            });
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure), ex);
        }
    }

    /**
     * Date reset puts the intent's dates back into the unconfirmed picker values and the tab
     * labels, and moves the picker to the date of the selected tab. The local strings hide the
     * fields of the same name, so the confirmed range and the list stay as they are until confirm.
     */
    private View.OnClickListener resetListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                Activity activity = (Activity) getMyContext();
                String startDateStr = activity.getIntent().getStringExtra("startDate");
                String endDateStr = activity.getIntent().getStringExtra("endDate");
                cacheStartDate = DateUtil.getDateByFormat(startDateStr, "yyyy-MM-dd");
                cacheEndDate = DateUtil.getDateByFormat(endDateStr, "yyyy-MM-dd");
                startDateTab.setText("开始日期 " + formatStr(startDateStr));
                endDateTab.setText("结束日期 " + formatStr(endDateStr));
                if (startDateTab.isSelected())
                    mDatePicker.show(startDateStr);
                else if (endDateTab.isSelected())
                    mDatePicker.show(endDateStr);
            }
            catch(Exception ex)
            {
                AppUtil.Toast(getMyContext(), getTAG() + " ResetListener Failure:", ex);
            }
        }
    };
    /**
     * Date confirm formats the picked dates as yyyy-MM-dd into the range used by queries, closes
     * the panel, gives the time button its closed style with the new range text, and queries.
     */
    private View.OnClickListener confirmListener = v -> {
        try
        {
            String start = StringUtil.DateFormat("yyyy-MM-dd", cacheStartDate);
            String end = StringUtil.DateFormat("yyyy-MM-dd", cacheEndDate);
            startDateStr = start;
            endDateStr = end;
            removeCustomView();
            changeButtonAppearence(R.id.btn_time_select);
            selectData(getSearchBillParameter());
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + " ConfirmListener Failure:", ex);
        }
    };

    /**
     * Builds the date panel and attaches it under the time button. removeCustomView runs first and
     * discards any panel that is set, so the view is normally inflated afresh, with two tabs
     * labelled with the confirmed dates. The picker is created once and reused; its view is added
     * into the panel's data_picker container each time, and removeCustomView empties that
     * container, so the picker view never has two parents.
     */
    private void showDateSelectView(View rootView)
    {
        try
        {
            removeCustomView();
            Activity activity = (Activity) getMyContext();
            if (mSelectDateView == null)
            {
                mSelectDateView = LayoutInflater.from(getMyContext()).inflate(R.layout.view_bill_search_select_date, null);
                mSelectDateView.setTag("CustomViewSelectDate");
                tabLayout = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
                tabLayout.addTab(startDateTab.setText("开始日期 " + formatStr(startDateStr)));
                tabLayout.addTab(endDateTab.setText("结束日期 " + formatStr(endDateStr)));
            }
            if (startDateTab != null && endDateTab != null)
            {
                startDateTab.setText("开始日期 " + formatStr(startDateStr));
                endDateTab.setText("结束日期 " + formatStr(endDateStr));
            }
            else
            {
                if(tabLayout==null)
                    tabLayout = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
            }

            FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
            Button confirm = (Button) mSelectDateView.findViewById(R.id.btn_confirm);
            confirm.setCompoundDrawablePadding(1);
            confirm.setOnClickListener(confirmListener);
            Button reset = (Button) mSelectDateView.findViewById(R.id.btn_reset);
            reset.setOnClickListener(resetListener);
            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener(v -> AppUtil.setUI(getMyContext(), context -> {
                removeCustomView();
                changeButtonAppearence(R.id.btn_time_select);
            }));
            // The tag lookup keeps the same panel from being attached to the window twice.
            if (fl.findViewWithTag("CustomViewSelectDate") == null)
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                params.setMargins(0, getMoveHeight(rootView.findViewById(R.id.btn_time_select)) + DensityUtil.dipToPx(getMyContext(), 2.0F), 0, 0);
                fl.addView(mSelectDateView, params);
            }

            if (mDatePicker == null)
            {
                // A picked date goes only into cacheStartDate or cacheEndDate, depending on which
                // tab is selected, and takes effect only on confirm. The picker accepts dates
                // between the two bounds given here.
                mDatePicker = new DatePicker.DateBuilder(getMyContext(), "", new DatePicker.ResultHandler()
                {
                    @Override
                    public void handle(Date date)
                    {
                        if (startDateTab.isSelected())
                        {
                            cacheStartDate = date;
                            startDateTab.setText("开始日期 " + formatStr(startDateStr));
                        }
                        else if (endDateTab.isSelected())
                        {
                            cacheEndDate = date;
                            endDateTab.setText("结束日期 " + formatStr(endDateStr));
                        }
                    }
                }, "1990-01-01", "2110-12-30").setDisplayPattern(3).build();
            }
            mDatePicker.show(startDateStr);
            // Selecting tab 0 shows the confirmed start date in the picker, and tab 1 the
            // confirmed end date.
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    int p = tab.getPosition();
                    String date = "";
                    switch (p)
                    {
                        case 0:
                            date = startDateStr;
                            break;
                        case 1:
                            date = endDateStr;
                            break;
                    }
                    mDatePicker.show(date);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dateView = mDatePicker.getView();
            LinearLayout dt = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
            dt.addView(dateView, params);
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShowDateSelectViewFailure), ex);
        }

    }

    /**
     * Builds the audit-status panel with three choices: 全部 with value "", 未审核 with "0" and 已审核
     * with "1". The list is built once per inflation; callBack clears AuditingStatusData so that
     * the choices are created again.
     */
    private void showAuditingStatusView(View rootView)
    {
        try
        {
            removeCustomView();
            Activity activity = (Activity) getMyContext();
            if (mSelectAuditingStatusView == null)
            {
                mSelectAuditingStatusView = LayoutInflater.from(getMyContext()).inflate(R.layout.view_bill_search_select_auditing_status, null);
                mSelectAuditingStatusView.setTag("CustomViewAuditingStatus");
                if(AuditingStatusData==null||AuditingStatusData.size()==0){
                    AuditingStatusData=new ArrayList<>();
                    AuditingStatusData.add(new MultiSelectItem("全部",""));
                    AuditingStatusData.add(new MultiSelectItem("未审核", "0"));
                    AuditingStatusData.add(new MultiSelectItem("已审核", "1"));
                }
                selectAuditingStatusList = (RecyclerView) mSelectAuditingStatusView.findViewById(R.id.list_select_auditing_status);
                selectAuditingStatusList.setLayoutManager(new LinearLayoutManager(getMyContext()));

                RecycleViewDivider divider = new RecycleViewDivider(getMyContext(), LinearLayoutManager.VERTICAL,
                        DensityUtil.dipToPx(getMyContext(), 4.0F), getResources().getColor(R.color.colorBackgroup));
                divider.setDrawLastItem(false);
                selectAuditingStatusList.addItemDecoration(divider);
                selectAuditingStatusList.setAdapter(new BaseRecyclerAdapter<MultiSelectItem>(getMyContext(), AuditingStatusData, R.layout.list_item_auditing_status, new BaseRecyclerAdapter.OnViewHolderClickListener()
                {
                    @Override
                    public void onClick(int position, View view)
                    {
                        try
                        {
                            MultiSelectItem item = AuditingStatusData.get(position);
                            // A choice that is not yet selected becomes the only selected one, and
                            // its label and value are stored. Every tap then closes the panel and
                            // reruns the query, so tapping the current choice queries again with
                            // the same filter.
                            if (!item.isSelected())
                            {
                                for (int i = 0; i < AuditingStatusData.size(); i++)
                                {
                                    if (AuditingStatusData.get(i).isSelected())
                                        AuditingStatusData.get(i).setSelected(false);
                                }
                                AuditingStatusData.get(position).setSelected(true);
                                AuditingStatusStr = AuditingStatusData.get(position).getLabel();
                                AuditingStatus = AuditingStatusData.get(position).getValue();
                                AppUtil.setUI(getMyContext(), context -> {//在UI线程中刷新状态
                                    if (selectAuditingStatusList.getAdapter() != null)
                                        selectAuditingStatusList.getAdapter().notifyDataSetChanged();
                                });
                            }
                            removeCustomView();
                            changeButtonAppearence(R.id.btn_status_select);
                            selectData(getSearchBillParameter());
                        }
                        catch (Exception ex)
                        {
                            AppUtil.Toast(getMyContext(), getTAG() + " AuditingStatusAdapter Failure:", ex);
                        }
                    }
                })
                {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, MultiSelectItem item, int position)
                    {
                        TextView txt = (TextView) holder.getView(R.id.txt_item);
                        txt.setText(item.getLabel());
                        txt.setTextColor(getResources().getColor(item.isSelected()?R.color.colorBlue:R.color.info_label));
                    }
                });
            }
            mSelectAuditingStatusView.findViewById(R.id.view_shadow).setOnClickListener(v -> AppUtil.setUI(getMyContext(), context -> {
                removeCustomView();
                changeButtonAppearence(R.id.btn_status_select);
            }));
            FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
            if (fl.findViewWithTag("CustomViewAuditingStatus") == null)
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                // The panel top is placed under the time button, not the status button, plus 4 dp.
                params.setMargins(0, getMoveHeight(rootView.findViewById(R.id.btn_time_select)) + DensityUtil.dipToPx(getMyContext(), 4.0F), 0, 0);
                fl.addView(mSelectAuditingStatusView, params);
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShowAuditingStatusViewFailure), ex);
        }
    }

    /**
     * Detaches whichever of the date and status panels is set and drops the reference, so the next
     * show inflates a new one. The visibility checks pass whenever the field is set, since no code
     * here hides these views. Returns true whenever a context exists, even if no panel was open;
     * it returns false when there is no context or when removal throws.
     */
    private boolean removeCustomView()
    {
        try
        {
            if(getMyContext()!=null)
            {
                if(mSelectDateView!=null&&mSelectDateView.getVisibility()==View.VISIBLE)
                {
                    Activity activity = (Activity) getMyContext();
                    FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
                    // Runs while mSelectDateView is still set, so this call styles the button as
                    // open. A caller's later changeButtonAppearence, made after the field is null,
                    // gives the closed style.
                    changeButtonAppearence(R.id.btn_time_select);
                    LinearLayout dt = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
                    dt.removeAllViews();
                    fl.removeView(mSelectDateView);
                    mSelectDateView = null;

                }
                if (mSelectAuditingStatusView!=null&&mSelectAuditingStatusView.getVisibility()==View.VISIBLE)
                {
                    Activity activity = (Activity) getMyContext();
                    FrameLayout fl = (FrameLayout) activity.getWindow().getDecorView();
                    changeButtonAppearence(R.id.btn_status_select);
                    fl.removeView(mSelectAuditingStatusView);
                    mSelectAuditingStatusView = null;
                }
                return true;
            }
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }

        return false;
    }

    /**
     * Opens or closes the floating button panel. Button states are recomputed first. With rows
     * checked and the panel not in the window, it is attached at the bottom right of
     * search_result_content. A second tap, or a tap with no checked rows, detaches it.
     */
    private void showBtnLayout() {
        try {
            buttonShowControl();
            if (multiSelectData != null && multiSelectData.size() > 0) {
                View view = getActivity().getWindow().getDecorView();
                if (view.findViewWithTag("CustomButtonLayout") == null) {
                    if (mButtonLayout.getParent() != null)
                        ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Margins are in pixels: 25 from the right and 10 above the bottom bar.
                    // Example: a bottom bar 120 px high gives a bottom margin of 130.
                    rl.setMargins(0, 0, 25, mBottomView.getHeight() + 10);
                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.search_result_content);
                    layout.addView(mButtonLayout, rl);
                } else {
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
                }
            } else {
                if (mButtonLayout.getParent() != null)
                    ((ViewGroup) mButtonLayout.getParent()).removeView(mButtonLayout);
            }
        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShowBtnLayoutFailure), ex);
        }
    }

    /**
     * Decides which of the five buttons show. Upload needs a bill that can switch offline and
     * either the offline state or an offline search while online. The offline modes turn print off
     * and delete on; switching from online to offline turns both off. With print on and rows
     * checked, the rows are scanned: a row not at auditorValue enables audit when hasCheck is set,
     * and a row at auditorValue enables unaudit when deAudit is set.
     */
    private void buttonShowControl() {
        try {
            boolean upload = false;
            boolean print = true;
            boolean deleteShow = false;
            boolean shenhe = false;
            boolean unShenhe = false;

            if (CacheUtil.canTurnOff()&&(AppUtil.getAppState() == AppStates.OnLineing && AppUtil.isOffLineSearch()
                    || AppUtil.getAppState() == AppStates.Turn2OffLine))
                upload = true;
            if (AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch()) {
                print = false;
                deleteShow = true;
            }

            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                print = false;
                deleteShow = false;
            }


            if (multiSelectData != null && multiSelectData.size() > 0 && print) {
                for (SupListViewItem item : multiSelectData) {
                    // With delete allowed and neither audit action, there is nothing to learn from
                    // the rows, so the scan stops at once.
                    if (hasDel && !deAudit && !hasCheck)
                        break;
                    if (StringUtil.isNotEmpty(checkColumn) && StringUtil.isNotEmpty(auditorValue) && (hasCheck || deAudit)) {
                        // Example: hasCheck and deAudit both true, row A unaudited and row B
                        // audited. A sets shenhe and the scan continues; B sets unShenhe, so both
                        // buttons show. With hasCheck alone, the first unaudited row ends the
                        // scan.
                        if (hasCheck && !auditorValue.equals(item.getData(checkColumn, ""))) {
                            shenhe = true;
                            if (!hasCheck || deAudit || hasDel)
                                continue;
                            else
                                break;
                        }
                        if (deAudit && auditorValue.equals(item.getData(checkColumn, ""))) {
                            unShenhe = true;
                            if (deAudit && !hasCheck && !hasDel)
                                break;
                        }
                    }
                }
                // This sits inside the print branch, so online the delete button shows only when
                // the bill allows delete and at least one row is checked.
                if (hasDel)
                    deleteShow = true;

            }
            showBtn(upload, uploadBtn);//离线上传
            showBtn(print, printBtn);//打印
            // The audit buttons also need print on, so they never show in the offline modes.
            showBtn(print && shenhe, shenHeBtn);//审核
            showBtn(print && unShenhe, unShenHeBtn);//反审核
            showBtn(deleteShow, deleteBtn);//删除
        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ShenHeButtonControlFailure), ex);
        }
    }

    /**
     * Changes visibility through AppUtil.setUI, the helper this class uses wherever it refreshes
     * views from callbacks.
     */
    private void showBtn(boolean isShow, View btn) {
        if(isShow)
        {
            AppUtil.setUI(getMyContext(), context -> btn.setVisibility(View.VISIBLE));
        }
        else{
            AppUtil.setUI(getMyContext(), context -> btn.setVisibility(View.GONE));
        }
    }

    /**
     * Stores the selection under billName plus "queryCondition". There is one entry per ticked
     * condition, keyed by its id as text and valued by its first ticked option, or null when it
     * has none. The row is inserted the first time and updated afterwards. Example: condition 7
     * with option value A ticked and edit condition 9 ticked give a map of 7 to A and 9 to null.
     */
    private void saveQuerySetting()
    {
        try
        {
            if(sqliteDBManager!=null)
            {
                Map map = new HashMap();
                for(SearchCondition condition:searchConditions)
                {
                    if(condition.isSelect())
                    {
                        String key = condition.getId().toString();
                        Object value = null;
                        if (condition.getDetailed() != null && condition.getDetailed().size()> 0)
                        {
                            for (SearchCondition detail : condition.getDetailed())
                            {
                                if (detail.isSelect())
                                {
                                    value = detail.getValue();
                                    break;
                                }
                            }
                        }
                        map.put(key, value);
                    }

                }
                if(sqliteDBManager.findDate(billName + "queryCondition")==null)
                {
                    sqliteDBManager.insert(billName + "queryCondition", JsonUtil.toJson(map));
                }
                else
                {
                    sqliteDBManager.update(billName + "queryCondition", JsonUtil.toJson(map));
                }
            }
        }
        catch(Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SaveQuerySettingFailure), ex);
        }
    }

    /**
     * Styles the time and status buttons by which panel field is set. The open button turns blue
     * with the collapse icon and the other grey with the expand icon. A closed time button shows
     * the confirmed range as yyyy/MM/dd-yyyy/MM/dd. An open status button shows the fixed title
     * 审核状态, and a closed one shows the chosen status label when there is one.
     */
    private void changeButtonAppearence(int id)
    {
        try
        {
            switch (id)
            {
                case R.id.btn_time_select:
                    if (mSelectDateView != null && mSelectDateView.getVisibility() == View.VISIBLE)
                    {
                        timeSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.colorBlue));
                        timeSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_shouqi));
                        statusSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.info_label));
                        statusSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        if(StringUtil.isNotEmpty(AuditingStatusStr)){
                            statusSelectBtn.setText(AuditingStatusStr);
                        }
                    } else
                    {
                        timeSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.info_label));
                        timeSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        timeSelectBtn.setText(new StringBuilder(formatStr(startDateStr) + "-" + formatStr(endDateStr)));
                    }
                    break;
                case R.id.btn_status_select:
                    if (mSelectAuditingStatusView != null && mSelectAuditingStatusView.getVisibility() == View.VISIBLE)
                    {
                        statusSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.colorBlue));
                        statusSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_shouqi));
                        statusSelectBtn.setText("审核状态");
                        timeSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.info_label));
                        timeSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        timeSelectBtn.setText(new StringBuilder(formatStr(startDateStr) + "-" + formatStr(endDateStr)));
                    } else
                    {
                        statusSelectBtn.setTextColor(getMyContext().getResources().getColor(R.color.info_label));
                        statusSelectBtn.setDrawable(null, getMyContext().getResources().getDrawable(R.drawable.menu_icon_zhankai));
                        if(StringUtil.isNotEmpty(AuditingStatusStr)){
                            statusSelectBtn.setText(AuditingStatusStr);
                        }
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.ChangeButtonAppearenceFailure), ex);
        }

    }

    /**
     * Wraps a bill's master and detail rows for the print dialog. If either is null, the PrintData
     * is returned without them. Null is returned only when building it throws.
     */
    final PrintData getPrintParameter(Map master, List<Map> detial)
    {
        try
        {
            PrintData print = new PrintData();
            if (master != null && detial != null)
            {
                print.setMaster(master);
                print.setDetailed(detial);
            }
            return print;
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetPrintParameterFailure), ex);
        }
        return null;
    }

    /**
     * Builds the list query from the bill, the confirmed date range, the audit status and the
     * ticked conditions. Errors while adding filters are shown as a toast, and the filters added
     * up to that point are still returned.
     */
    private SearchBillParameter getSearchBillParameter()
    {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try
        {
            searchBillParameter.setBillId(billId);
            searchBillParameter.setBillName(billName);

            Activity activity = (Activity) getMyContext();
            String column = activity.getIntent().getStringExtra("apiStartDateColumn");
            // Whole days are included. The filter runs from the start date at 00:00:00.000 to the
            // end date at 23:59:59.999. The column comes from the intent extra
            // "apiStartDateColumn" and is qualified with masterAlias; a bill with no date item
            // sends none and gets no date filter.
            if (StringUtil.isNotEmpty(column))
                searchBillParameter.addItem(StringUtil.FilterColumn(masterAlias, column), "between", startDateStr + " 00:00:00.000", endDateStr + " 23:59:59.999",dateType);
            // The audit filter applies only online and only when both the audit column and the
            // auditor value exist. Status "0" compares with <> auditorValue, status "1" with =,
            // and the empty all status adds nothing.
            if (AppUtil.getAppState() == AppStates.OnLineing&&StringUtil.isNotEmpty(checkColumn) && StringUtil.isNotEmpty(auditorValue)) {
                        String compare = "";
                        switch (AuditingStatus) {
                            case "0":
                                compare = "<>";
                                break;
                            case "1":
                                compare = "=";
                                break;
                        }
                        if (StringUtil.isNotEmpty(compare))
                    searchBillParameter.addItem(StringUtil.FilterColumn(masterAlias, checkColumn), compare, auditorValue);
            }
            for (SearchCondition searchCondition : searchConditions)
            {
                if (searchCondition.isSelect())
                {
                    // A ticked select-type condition filters with = on its chosen value and passes
                    // the value's class simple name as type; one with no value adds nothing. Every
                    // other ticked condition filters with like on the search box text. Example:
                    // with text AB and two text conditions ticked, two like filters on AB are
                    // added. Empty text adds none.
                    switch (searchCondition.getControlType())
                    {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":
                            if (searchCondition.getValue() != null)
                                searchBillParameter.addItem(searchCondition.getId(), StringUtil.FilterColumn(masterAlias, searchCondition.getColumn()), "=",
                                        searchCondition.getValue().toString(), null, searchCondition.getValue().getClass().getSimpleName());
                            break;
                        default:
                            if (StringUtil.isNotEmpty(ContentQueryView.getText().toString()))
                            {
                                searchBillParameter.addItem(searchCondition.getId(), StringUtil.FilterColumn(masterAlias, searchCondition.getColumn()), "like",
                                        ContentQueryView.getText().toString());
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return searchBillParameter;

    }


    /**
     * Detail query for one row: the foreign key column, qualified with detailedAlias, must equal
     * the row's key value from its data source, typed by the value's class. A missing key is shown
     * as a toast, and the parameter is returned without the filter.
     */
    private SearchBillParameter getDetailParameter(SupListViewItem item)
    {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try
        {
            searchBillParameter.setBillId(billId);
            searchBillParameter.setBillName(billName);
            Object value = StringUtil.getData(item.getDataSourceMap(), keyColumn);
            searchBillParameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", value.toString(), null, value.getClass().getSimpleName());
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.GetDetaileParameterFailure), ex);
        }
        return searchBillParameter;
    }


    /**
     * Runs on the UI thread through AppUtil.setUI. Turns each server row into a SupListViewItem
     * keyed by keyColumn, with "" when the key is absent, adds it to list and to the adapter, and
     * records it in findItemMap. findItemMap is emptied first, so only repeats within one batch
     * are skipped. Example: rows with keys 1, 2, 1 give two items.
     */
    public void addListView(final List<LinkedTreeMap> list)
    {
        try
        {
            AppUtil.setUI(getMyContext(),context -> {
                findItemMap.clear();
                List<SupListViewItem> listViewItemList = new ArrayList<>();
                for (LinkedTreeMap map : list)
                {
                    Object key = StringUtil.getData(map, keyColumn, "");
                    if (key != null)
                    {
                        SupListViewItem bean = findItem(key.toString());
                        if (bean != null)
                            continue;
                    }
                    SupListViewItem listViewItem = new SupListViewItem();
                    listViewItem.setId(key.toString());
                    listViewItem.setDataSource(map);
                    this.list.add(listViewItem);
                    listViewItemList.add(listViewItem);
                    findItemMap.put(key.toString(), listViewItem);
                }
                supListViewAdapter.addList(listViewItemList);
                supListViewAdapter.notifyDataSetChanged();
            });
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * Runs a list query. It clears the selection, select-all, the cached rows and the adapter,
     * shows the loading spinner, then sends the request with 1 as the last argument. The spinner
     * is hidden on every path: reply, error and exception.
     */
    private void selectData(SearchBillParameter parameter)
    {
        try
        {

            multiSelectData.clear();
            selectAll.setChecked(false);
            list.clear();
            supListViewAdapter.clear();
            supListViewAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.VISIBLE);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>()
            {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        AppUtil.setUI(getMyContext(), context -> loadingView.setVisibility(View.GONE));
                        if(model!=null)
                        {
                            if (model.getCode() == 1)
                            {
                                List<LinkedTreeMap> items;
                                if (model.getContent() instanceof String)
                                    items = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                else
                                    items = (List<LinkedTreeMap>) model.getContent();
                                // A code 1 reply with rows goes to addListView; one with none
                                // shows a no-data toast. Any other code raises ApiException, which
                                // the catch below turns into a toast carrying the message.
                                if (items != null && items.size() > 0)
                                    addListView(items);
                                else
                                    AppUtil.Toast(getMyContext(),"", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"})+"！");
                            }
                            else
                            {
                                throw new ApiException(model.getMessage());
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.setUI(getMyContext(), context -> loadingView.setVisibility(View.GONE));
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    AppUtil.setUI(getMyContext(), context -> loadingView.setVisibility(View.GONE));
                    super.onError(e);
                }
            }, getMyContext());
            webApi.setContent(parameter);
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), parameter, webApi, 1);
        }
        catch (Exception ex)
        {
            AppUtil.setUI(getMyContext(), context -> loadingView.setVisibility(View.GONE));
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SelectDataFailure), ex);
        }

    }

    /**
     * Turns a fetched bill into a new-bill save request for addFun, copying the master entries
     * into a fresh map; the detail list is passed on as it is. addFun must be set, since its id
     * and name are read.
     */
    final SaveBillParameter getSaveBillparameter(Map master, List<Map> detial)
    {
        SaveBillParameter parameter = new SaveBillParameter();
        parameter.setBillId(addFun.getId().toString());
        parameter.setBillName(addFun.getName());
        parameter.setNew(true);
        Map mainMap = new HashMap();
        mainMap.putAll(master);
        parameter.setMaster(mainMap);
        parameter.setDetailed(detial);
        return parameter;
    }

    /**
     * Fetches the detail rows of one bill with 2 as the last argument and routes them by type.
     * Results are appended in the order replies arrive. A reply that is null or whose code is not
     * 1 only shows a toast, so that bill is never added and the size check that starts printing or
     * uploading does not pass.
     */
    private void searchDetailData(final Map master, SearchBillParameter parameter, final int p, final int type)
    {
        try
        {
            String api = getString(R.string.searchBillDetail);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        if (model != null)
                        {
                            if (model.getCode() == 1)
                            {
                                List<LinkedTreeMap> items;
                                if (model.getContent() instanceof String)
                                    items = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                else
                                    items = (List<LinkedTreeMap>) model.getContent();
                                List<Map> detial = new ArrayList<>();
                                if (items != null && items.size() > 0)
                                {
                                    for (LinkedTreeMap map : items)
                                    {
                                        Map data = map;
                                        detial.add(data);
                                    }
                                }
                                // type 0: print, type 1: upload the offline bills
                                if (type == 0)
                                {
                                    printDataList.add(getPrintParameter(master, detial));
                                    // Printing starts once every selected bill has its reply, with
                                    // all of printDataList.
                                    if (printDataList.size() == multiSelectData.size()) {
                                        AppUtil.setUI(getMyContext(), v -> {
                                            PrintSettingDialog printSettingDialog = new PrintSettingDialog(getMyContext(),
                                                    printDataList, Long.valueOf(funId), billName, PrintSetMode.BlueRemote, PrintSetType.Print, false);
                                            // A confirm in the dialog clears the selection; a cancel
                                            // keeps it.
                                            printSettingDialog.setiButtonClick(confirm -> {
                                                if (confirm) {
                                                    //清除备选框已选项
                                                    multiSelectData.clear();

                                                    //刷新当前列表
                                                    supListViewAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            printSettingDialog.show();
                                        });
                                    }
                                }
                                else if (type == 1)
                                {
                                    uploadList.add(getSaveBillparameter(master, detial));
                                    // The save chain starts only when every checked row's request
                                    // is in uploadList, beginning at position 0 with an empty tip.
                                    if (uploadList.size() == multiSelectData.size())
                                        saveOffLineBill(uploadList, 0, new StringBuffer());
                                }
                            } else {
                                AppUtil.Toast(getMyContext(), "", ResUtil.getString(new String[]{"txt_get", "txt_data", "txt_failure"}) + "！");
                            }
                        } else {
                            AppUtil.Toast(getMyContext(), "", ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SearchDetailDataFailure),ex);
                    }
                }
            }, getMyContext());
            webApi.setContent(parameter);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), parameter, webApi, 2);
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SearchDetailDataFailure), ex);
        }
    }

    /**
     * Saves the upload requests one after another. Each reply handles the request at positon and
     * then calls this method for the next one, so at most one save is in flight. Every outcome is
     * stored locally with CacheUtil.SaveBillLocal, with the parsed reply on success and null on
     * failure. Inventory info is updated, and a line with the bill code is added to tip.
     */
    final void saveOffLineBill(final List<SaveBillParameter> parameters, final Integer positon, final StringBuffer tip)
    {
        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity model) {
                if (model != null) {
                    try {
                        SaveBillParameter parameter = parameters.get(positon);
                        Object code = StringUtil.getData(parameter.getMaster(), addFun.getCodeColumn(), "");
                        if (model.getCode() == 1) {
                            Map map = JsonUtil.toObject(model.getContent().toString(), Map.class);
                            CacheUtil.SaveBillLocal(addFun.getId().toString(), parameter, map, 0);
                            tip.append(String.format("单据%s保存成功\n", code));
                        } else {
                            CacheUtil.SaveBillLocal(addFun.getId().toString(), parameter, null, 0);
                            tip.append(String.format("单据%s保存失败\n", code));
                        }
                        CacheUtil.UpdateInventoryInfo(addFun, parameter, true);
                        // After the last request a dialog shows the collected lines; closing or
                        // cancelling it reruns the query and refreshes the panels and buttons.
                        if (positon + 1 == parameters.size()) {
                            AppUtil.setUI(getMyContext(), context -> new AlertDialog.Builder(getMyContext())
                                    .setTitle(getString(R.string.txt_tips))
                                    .setMessage(tip.toString())
                                    .setIcon(R.mipmap.ic_launcher_round)
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                        dialog.dismiss();
                                        selectData(getSearchBillParameter());
                                        refreshView();
                                    })
                                    .setOnCancelListener(dialog -> {
                                        dialog.dismiss();
                                        selectData(getSearchBillParameter());
                                        refreshView();
                                    }).create().show());
                        }
                        else
                        {
                            saveOffLineBill(parameters, positon + 1, tip);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SaveBillFailure), ex);
                    }
                }
            }

            // An error reply shows a toast and sends no further requests, so the bills after it
            // are not saved in this run.
            @Override
            public void onError(Throwable ex)
            {
                super.onError(ex);
                AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.SaveBillFailure), ex);
            }
        }, getContext());
        webApi.setContent(parameters.get(positon));
        webApi.setUrl(CacheUtil.getWebApi(addFun.getSaveApiId()));
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Sends all audit requests in one call, and none while the app is switching from online to
     * offline. The API is the one cached for checkApiId, or the billApprove string resource when
     * none is cached. Closing or cancelling the result dialog reruns the query and refreshes the
     * buttons.
     */
    private void checkSign(final List<ApproveParameter> parameters)
    {
        try
        {
            if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
                AppUtil.Toast(getMyContext(), "当前为离线状态，无法审核");
                return;
            }
            String api = CacheUtil.getWebApi(checkApiId);
            if (StringUtil.isEmpty(api))
                api = getString(R.string.billApprove);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>()
            {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        if(model!=null)
                        {
                            if (model.getContent() != null)
                            {
                                // The content is read as a JSON list of results. Each result adds
                                // its bill code and the text for its result code: 6000 is success,
                                // 6001 to 6006 each name a failure reason, -1 uses the server's
                                // message, and any other code adds no text. Each result ends with
                                // a comma and a line break. A null reply shows the audit failure
                                // toast.
                                List<ApproveResult> results = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<ApproveResult>>() {});
                                StringBuilder content = new StringBuilder();
                                for (ApproveResult approveResult : results)
                                {
                                    content.append(approveResult.getBillCode()).append(" : ");
                                    switch (approveResult.getResultCode())
                                    {
                                        case 6000:
                                            content.append("审核成功");
                                            break;
                                        case 6001:
                                            content.append("审核失败—单据不存在");
                                            break;
                                        case 6002:
                                            content.append("审核失败—库存不足");
                                            break;
                                        case 6003:
                                            content.append("审核失败—单据已审核");
                                            break;
                                        case 6004:
                                            content.append("审核失败—没有审核权限");
                                            break;
                                        case 6005:
                                            content.append("审核失败—反序列化失败");
                                            break;
                                        case 6006:
                                            content.append("审核失败—该仓库正在盘点");
                                            break;
                                        case -1:
                                            content.append(approveResult.getMsg());
                                            break;
                                    }
                                    content.append(", \n");
                                }

                                content.append(ResUtil.getString(new String[]{"txt_review", "txt_over"}) + "。");
                                AppUtil.setUI(getMyContext(), context -> new AlertDialog.Builder(getMyContext())
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(content.toString())
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        })
                                        .setOnCancelListener(dialog -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        }).create().show());
                            }
                        }
                        else
                        {
                            AppUtil.Toast(getMyContext(), "",ResUtil.getString(new String[]{"txt_review", "txt_failure"})+"！");
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.CheckSignFailure), ex);
                    }
                }
            }, getMyContext());
            webApi.setContent(parameters);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(webApi);
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.CheckSignFailure), ex);
        }
    }

    /**
     * Sends all unaudit requests in one call to the API cached for deAuditApiId. A null reply or
     * code -1 shows a failure toast. A reply with no content just reruns the query and refreshes.
     * Otherwise each result's bill code and message, when they are not empty, make one line of the
     * dialog.
     */
    private void unCheckSign(final List<ApproveParameter> parameters)
    {
        try
        {
            String api = CacheUtil.getWebApi(deAuditApiId);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>()
            {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        if(model!=null&&model.getCode()!=-1)
                        {
                            if (model.getContent() != null)
                            {
                                List<ApproveResult> results = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<ApproveResult>>() {});
                                StringBuilder content = new StringBuilder();
                                for (ApproveResult result : results)
                                {
                                    if(StringUtil.isNotEmpty(result.getBillCode()))
                                        content.append(result.getBillCode());
                                    if(StringUtil.isNotEmpty(result.getMsg()))
                                        content.append(result.getMsg());
                                    content.append("\n");
                                }
                                content.append(ResUtil.getString(new String[]{"txt_unreview", "txt_over"})+"。");
                                AppUtil.setUI(getMyContext(), context -> new AlertDialog.Builder(getMyContext())
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(content.toString())
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        })
                                        .setOnCancelListener(dialog -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        }).create().show());
                            }
                            else
                            {
                                selectData(getSearchBillParameter());
                                refreshView();
                            }
                        }
                        else
                        {
                            AppUtil.Toast(getMyContext(), ResUtil.getString(new String[]{"txt_unreview", "txt_failure"})+"！");
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.UnCheckSignFailure), ex);
                    }
                }
            }, getMyContext());
            webApi.setContent(parameters);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(webApi);
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.UnCheckSignFailure), ex);
        }
    }

    /**
     * Builds the delete request for the API cached for delApiId. The handler shows each result's
     * bill code and message in a dialog; closing or cancelling it reruns the query and refreshes.
     */
    private void deleteBill(final List<ApproveParameter> parameters)
    {
        try
        {
            String api = CacheUtil.getWebApi(delApiId);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>()
            {
                @Override
                public void onNext(BaseResultEntity model)
                {
                    try
                    {
                        if(model!=null)
                        {
                            if (model.getContent() != null)
                            {
                                List<ApproveResult> results = JsonUtil.toObject(model.getContent().toString(), new TypeToken<List<ApproveResult>>() {});
                                StringBuilder content = new StringBuilder();
                                for (ApproveResult result : results)
                                {
                                    content.append(result.getBillCode());
                                    content.append(result.getMsg());
                                }
                                AppUtil.setUI(getMyContext(), context -> new AlertDialog.Builder(getMyContext())
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(content.toString())
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        })
                                        .setOnCancelListener(dialog -> {
                                            dialog.dismiss();
                                            selectData(getSearchBillParameter());
                                            refreshView();
                                        }).create().show());
                            }
                        }
                        else
                        {
                            AppUtil.Toast(getMyContext(),"", ResUtil.getString(new String[]{"txt_del", "txt_failure"})+"！");
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.DeleteBillFailure), ex);
                    }
                }
            }, getMyContext());
            webApi.setContent(parameters);
            webApi.setUrl(api);
            // Offline, or in offline search, CacheUtil.deleteBillLocal receives the request
            // together with the WebApi whose handler shows the results. Online, the request goes
            // to the server. In any other state nothing is sent.
            if (AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch())
            {
                CacheUtil.deleteBillLocal(CacheUtil.getAppFun(billId), parameters, webApi);
            }
            else if (AppUtil.getAppState() == AppStates.OnLineing)
            {
                ApiManager.getInstance().sendMsg(webApi);
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.DeleteBillFailure), ex);
        }
    }

    /**
     * Example: yyyy-MM-dd text becomes yyyy/MM/dd.
     */
    private String formatStr(String string)
    {
        return string.replace("-", "/");
    }

    /**
     * Screen y of the view's top plus its height and both vertical paddings; the panels that open
     * under a button use it as their top margin.
     */
    private int getMoveHeight(View v)
    {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[1] + v.getHeight()+v.getPaddingBottom()+v.getPaddingTop();
    }

    private int getMoveTop(View v)
    {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[1] + v.getPaddingTop();
    }

    private int getMoveBottom(View v)
    {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[1] + v.getPaddingBottom();
    }

    private int getMoveLeft(View v)
    {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[0] + v.getPaddingLeft();
    }

    /**
     * Closes any open panel and recomputes the button states once an audit, delete or upload has
     * finished.
     */
    private void refreshView() {
        removeCustomView();
        buttonShowControl();
    }

    public boolean hasActivityCallback()
    {
        return mCallback != null;
    }

    public void setActivityCallback(ActivityCallback callback)
    {
        this.mCallback = callback;
    }

    /**
     * Resets the shared instance for its next use. It clears the date range and audit status, so
     * init takes the dates from the intent again, and empties the rows, the selection and the
     * status choices. It then drops every panel view and the button panel, so they are inflated
     * again. The result is that of removeCustomView: true when a context exists.
     */
    public boolean callBack()
    {
        startDateStr = "";
        endDateStr = "";
        AuditingStatus = "";
        AuditingStatusStr = "";
        if(list != null)
            list.clear();
        else
            list = new ArrayList<>();
        if(multiSelectData != null)
            multiSelectData.clear();
        else
            multiSelectData = new ArrayList<>();

        if(AuditingStatusData != null)
            AuditingStatusData.clear();
        else
            AuditingStatusData = new ArrayList<>();

        querySettingView = null;
        mSelectDateView = null;
        mSelectAuditingStatusView = null;
        mButtonLayout = null;

        return removeCustomView();
    }

    /**
     * Returns the row with the given key from the current batch, or null.
     */
    public SupListViewItem findItem(String id)
    {
        try
        {
            if(findItemMap != null)
            {
                return findItemMap.get(id);
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(getMyContext(), getTAG() + getString(R.string.FindItemFailure), ex);
        }
        return null;
    }

    private boolean isDefalutInput()
    {
        String inputMethodName = getDefaultInputMethodName();
        if (inputMethodName.equals("com.android.inputmethod.latin/.LatinIME"))
            return true;
        return false;
    }

    private String getDefaultInputMethodName()
    {
        //获取当前输入法
        String inputMethodName = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (StringUtil.isNotEmpty(inputMethodName))
            return inputMethodName;
        return "";
    }

    public void getInputMethodList()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getInputMethodList();
        for (int i=0; i<inputMethodInfoList.size(); i++)
        {
            InputMethodInfo inputMethodInfo = inputMethodInfoList.get(i);
            String str = inputMethodInfo.loadLabel(getContext().getPackageManager()).toString();
            String me = inputMethodInfo.getId();
        }
    }

    /**
     * Prefix for error toasts, read from the SearchResultFragment string resource on first use and
     * kept afterwards.
     */
    public String getTAG()
    {
        if(StringUtil.isEmpty(TAG))
            TAG = getString(R.string.SearchResultFragment);
        return TAG;
    }

    public void dispatchTouchEvent(MotionEvent ev)
    {
    }

    /**
     * Callback that the host activity can register through setActivityCallback;
     * hasActivityCallback tells whether one is set.
     */
    public interface ActivityCallback
    {
        void callback();
    }
}
