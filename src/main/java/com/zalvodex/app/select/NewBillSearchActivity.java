package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.BillSearch.SearchCondition;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.bill.BillActivity;
import com.zalvodex.app.controls.ClearEditTextWithIcon.ClearEditTextWithIcon;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.PrintTemplateDialog.PrintTemplateDialog;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewPadOrMargin;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.DrawSideFun;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.enums.SupSearchResult;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The screen keeps its state in fields: view references filled by initView, configuration copied
 * from caches in onCreate, paging state shared by refreshSelect, selectData and onScrollListener,
 * and per-action buffers used by the drawer handlers.
 */
public class NewBillSearchActivity extends AppCompatActivity {

    /**
     * Holds the four preset range tabs; offLineViewSet shows or hides it together with dateSelect
     * according to showDate.
     */
    private TabLayout dateLayout;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private DrawerLayout drawerLayout;
    private DrawLayoutView drawLayoutView;
    private LinearLayout content_view;
    private LinearLayout tool_bar;
    private LinearLayout total_layout;
    private ClearEditTextWithIcon search_view;
    /**
     * Checked means offline mode; getSearchParameter reads it to pick the date filter path and
     * initMenu reads it for the first visibility of the offline drawer group, so initView must set
     * it before either runs.
     */
    private Switch offLine_switch;
    private TextView title_Content;
    private TextView dateSelect;
    /**
     * Pull-to-refresh calls refreshSelect; onScrollStateChanged enables it only while the first
     * row sits at the top, so a downward swipe in mid-list scrolls instead of refreshing.
     */
    SwipeRefreshLayout swipLayout;
    private Button btn_new;
    /**
     * Tracks whether every row is selected: CheckClick ticks it when the selected count reaches
     * the adapter count and clears it when none remain, and refreshSelect clears it on each
     * reload.
     */
    private CheckBox btn_selectAll;
    /**
     * Drawer group with the upload and offline-delete items; it is created in initMenu and
     * offLineViewSet toggles its visibility, doing nothing while it is still null.
     */
    private DrawLayoutGroup offLineGroup;

    /**
     * Condition picker overlay, inflated once in showSearchSettingView and then attached to or
     * detached from the decor view on each toggle.
     */
    private View querySettingView;
    /**
     * Custom date overlay; null means it is not on screen, because removeDateSelectView clears it
     * and showDateSelectView inflates a new one when it finds null.
     */
    private View mSelectDateView;
    private RecyclerView querySettingMaster;
    private RecyclerView querySettingDetailed;

    /**
     * Function id from the "BillId" extra; it prefixes the SQLite keys for saved conditions and
     * print mode and is parsed with Integer.parseInt for approve and delete parameters, so it must
     * be numeric there.
     */
    private String billId = "";
    /**
     * Configuration of this search screen, read from CacheUtil in onCreate; initView and setTitle
     * dereference it.
     */
    private AppFun appFun;
    /**
     * Function opened for new or edited bills (appFun's add function id); its flags decide the
     * approve and delete menus, canEdit, the detail key columns and the upload target. Stays null
     * when no add function id is configured.
     */
    private AppFun addFun;
    /**
     * Set from addFun in onCreate; with the approve role it adds the approve group to the drawer,
     * and getDetailParameter uses it to switch to the check key columns.
     */
    private boolean hasCheck = false;
    private String billName = "";
    /**
     * -1 is the default when the "ApiId" extra is absent; CacheUtil.getApi then decides whether
     * any API config applies.
     */
    private Long apiId = (long) -1;
    /**
     * URL for list queries, resolved in onCreate from the intent, then the AppApi, then appFun's
     * select API, with R.string.searchBill as the last fallback when the result is empty.
     */
    private String webApi ="";
    /**
     * Column whose value identifies a row; addListView uses it to drop repeated rows and ClickItem
     * and getDetailParameter read the key from it.
     */
    private String keyColumn = "";
    /**
     * Column list for online mode; initListView uses offLineColums instead only when offline and
     * that string is non-empty.
     */
    private String billColumns = "";
    private String offLineColums = "";
    private String masterAlias = "";
    private String detailedAlias = "";
    /**
     * Detail column that holds the master key; getDetailParameter filters detail rows with it,
     * optionally swapped for addFun's check column.
     */
    private String foreignKeyColumn;

    /**
     * Selectable master controls except the bill date one, which initControl lifts out into
     * apiDateColumn.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * Controls addressed by the "ControlIndex" extra in onActivityResult; initControl clears it
     * before rebuilding the conditions.
     */
    private List<Control> managerControls = new ArrayList<>();
    /**
     * Paging state read by onScrollListener: Next asks for another page, Finish, None and Fail
     * only set footer text, Hide blanks the footer. refreshSelect sets Next and selectData sets
     * the others from each answer.
     */
    SupSearchResult searchResult = SupSearchResult.Next;
    /**
     * Rows per page; an answer shorter than this ends paging, e.g. 100 rows keep Next while 37
     * rows set Finish.
     */
    Integer pageCount = 100;
    /**
     * Page number sent by getSearchParameter; starts at 1, is reset by refreshSelect and grows by
     * one after each non-empty page.
     */
    Integer CurrentPageNum = 1;
    /**
     * Column of the master control marked as bill date; when empty getSearchParameter adds no date
     * filter at all.
     */
    private String apiDateColumn;
    /**
     * Data type sent with the date filter; a String date column is sent as "StringDate", any other
     * type as it is.
     */
    private String dateType;

    SupListViewAdapter supListViewAdapter;
    private SupListView supListView;
    View footLoad;
    TextView footText;

    /**
     * Row id to row item; addListView clears it at the start of each call, so repeated ids are
     * dropped only within one answer.
     */
    private Map<String, SupListViewItem> findItemMap = new HashMap<>();
    /**
     * Accumulates each row item that addListView creates.
     */
    private List<SupListViewItem> list = new ArrayList<>();
    /**
     * One entry per typed master control, each possibly holding option entries in getDetailed; the
     * picker overlay, saveQuerySetting and getSearchParameter all work on this same list.
     */
    private List<SearchCondition> searchConditions = new ArrayList<>();

    /**
     * Format for the range label under the tabs; tabFormat below is used for the custom tab
     * captions and the date picker.
     */
    private String dateFormat = "yyyy年MM月dd日";
    private String tabFormat = "yyyy-MM-dd";
    /**
     * Pending range while a tab or the custom picker is being used; updateCurDateShow copies it
     * into startDay and endDay, which queries read.
     */
    private Date tabStartDay;
    private Date tabEndDay;
    /**
     * Applied range sent with queries and shown in dateSelect; only updateCurDateShow assigns it.
     */
    private Date startDay;
    private Date endDay;
    private DatePicker mDatePicker;
    private View dateView;
    private boolean hasDelete;
    private Long delApiId;
    private Long checkApiId;
    private String checkColumn;
    private String auditorValue;
    private String TAG;


    /**
     * Collects one entry per selected row answered with detail rows; reset before each print or
     * upload so earlier results do not mix in.
     */
    private List<PrintData> printList = new ArrayList<>();
    private List<SaveBillParameter> uploadList = new ArrayList<>();
    /**
     * Answer counters compared with the number of selected rows; when one reaches it, the print
     * dialog opens or the upload chain starts.
     */
    private int printAnswered;
    private int uploadAnswered;
    /**
     * Master row and its detail rows for sharing; Share sets the master and the detail answer sets
     * the rows before startShare reads both.
     */
    private Map shareMasterMap;
    private List<Map> shareDetailedMap;
    /**
     * Id of the function used for new, edited and saved bills; null or 0 leaves addFun null, which
     * hides the bottom button and approve and delete menus.
     */
    private Long addBillId;

    /**
     * Read by ClickItem; when false, tapping a row opens nothing. Taken from addFun when it
     * exists.
     */
    private boolean canEdit = true;
    private SqliteDBManager sqliteDBManager;
    /**
     * When false the date tabs are hidden and online queries use today's date for both ends.
     */
    private boolean showDate = true;
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;

    /**
     * Handler registered with NetWorkMonitorManager in onCreate for the NONE state; if CacheUtil
     * allows going offline it moves the screen into offline mode on the UI thread and reloads.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState)
    {
        //当网络没连接时，切换为离线状态
        if (CacheUtil.canTurnOff() ) {
            AppUtil.setUI(this, (x)-> {
                setTitle(true);
                offLine_switch.setChecked(true);
                offLine_switch.setVisibility(View.GONE);
                // offLineViewSet, called next, sets the offline search flag again from its
                // argument, so the flag ends up true after this block.
                AppUtil.setOffLineSearch(false);
                offLineViewSet(true);
                refreshSelect();
            });
        }
    }

    /**
     * A pending OnLine2OffLine state becomes Turn2OffLine whenever the screen comes to the front;
     * deleteBill treats Turn2OffLine as offline and deletes locally.
     */
    @Override
    protected void onResume() {

        if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
            AppUtil.setAppState(AppStates.Turn2OffLine);
        }
        super.onResume();
    }

    /**
     * Handles results of started screens: saved bills reload the list, and codes 3 and 11 write a
     * returned value into the control at "ControlIndex" and move focus to the next control.
     * Nothing happens unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // 1001 is the new-bill screen started from btn_new, 12 a found bill opened for editing.
            if (requestCode == 1001 || requestCode == 12) {
                // The reload runs before the code checks below, and the two request codes do not
                // overlap with them.
                refreshSelect();
            }
            try {
                // Code 3 returns the chosen record as JSON in "selectJSON"; it is parsed into a
                // LinkedTreeMap and handed to the control with set(source, true).
                if (requestCode == 3 && managerControls != null) {
                    String seletedData = data.getStringExtra("selectJSON");
                    Integer current = data.getIntExtra("ControlIndex", -1);

                    LinkedTreeMap source = JsonUtil.toObject(seletedData, new TypeToken<LinkedTreeMap>(){});

                    // A missing "ControlIndex" extra gives -1, in which case the record is
                    // ignored.
                    if (current > -1) {
                        final Control control = managerControls.get(current);
                        control.set(source, true);
                        ControlUtil.goNextFocus(this, managerControls, control);
                    }
                }
                else if (requestCode == 11) {
                    // Code 11 answers may arrive without data; returning here skips the control
                    // update.
                    if (data == null)
                        return;

                    ArrayList<String> list = data.getStringArrayListExtra("codedContent");
                    Integer current = data.getIntExtra("ControlIndex", -1);

                    // Only the first returned string is used, as both value and text; e.g. a list
                    // of "A1" and "B2" puts "A1" in the control.
                    if (current > -1 && list != null && list.size() > 0) {
                        final Control control = managerControls.get(current);
                        control.setValue(list.get(0));
                        control.setText(list.get(0));
                        ControlUtil.goNextFocus(this, managerControls, control);
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }
    /**
     * Sets up the screen in a fixed order: config before views, views before menu, menu and views
     * before the list. Any exception stops the remaining steps and is shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_new_bill_manager);

            // Obtained first because initMenu, initControl and the condition callbacks read and
            // write their saved records through it.
            sqliteDBManager = SqliteDBManager.getInstance(this);

            //注册网络状态变更监听
            NetWorkMonitorManager.getInstance().register(this);

            // Same state change as onResume, done here so initView already sees Turn2OffLine when
            // it sets up the offline switch and title.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }

            // Extras give the starting function id, API id and URL; the cached config read next
            // can replace the API id's columns and URL.
            billId = getIntent().getStringExtra("BillId");
            apiId = getIntent().getLongExtra("ApiId", -1);
            webApi = getIntent().getStringExtra("WebApi");

            // The API config, when found, replaces the column list, key column and URL from the
            // intent.
            AppApi api = CacheUtil.getApi(apiId);
            if (api != null) {
                billColumns = api.getColumns();
                keyColumn = api.getValueColumn();
                webApi = api.getApiUrl();
            }

            // appFun values are assigned after the AppApi ones, so they take precedence for
            // columns, key column and URL.
            appFun = CacheUtil.getAppFun(billId);

            if (appFun != null) {
                billName = appFun.getName();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                offLineColums = appFun.getOffMasterColumns();
                billColumns = appFun.getMasterColumns();
                keyColumn = appFun.getKeyColumn();
                // The select API of appFun replaces webApi even if it resolves to empty; the empty
                // case falls back to R.string.searchBill below.
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
                addBillId = appFun.getAddFunId();
            }

            // Without an add function id, addFun stays null, so hasCheck and hasDelete keep their
            // defaults and canEdit stays true.
            if (addBillId != null && addBillId != 0)
            {
                addFun = CacheUtil.getAppFun(String.valueOf(addBillId));

                if (addFun != null)
                {
                    this.hasCheck = addFun.getHasCheck();
                    this.hasDelete = addFun.getHasDel();
                    this.delApiId = addFun.getDelApiId();
                    this.checkApiId = addFun.getCheckApiId();
                    this.checkColumn = addFun.getAuditorStateColumn();
                    this.auditorValue = addFun.getAuditorValue();

                    this.canEdit = addFun.getCanEdit();
                }
            }

            // Last fallback so selectData never posts to an empty URL.
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.searchBill);
            }

            //初始化view
            initView();

            //初始化菜单
            initMenu();

            //初始化日期Tab
            initDateTab();

            //初始化控件
            initControl();

            //初始化查询
            initSearch();


        } catch (Exception ex) {
            // A failure anywhere above leaves later init steps undone, so fields they would fill
            // can stay null.
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }


    /**
     * 初始化View
     */
    private void initView() {

        // Must run before the other init steps, because they dereference the views looked up here.
        try {

            offLine_switch = (Switch) findViewById(R.id.offLine_switch);
            dateLayout = (TabLayout) findViewById(R.id.date_tab);
            dateSelect = (TextView) findViewById(R.id.date_tip);

            drawerLayout = (DrawerLayout) findViewById(R.id.draw_menu);
            drawLayoutView = (DrawLayoutView) findViewById(R.id.draw_view);

            btnBack = (ImageButton) findViewById(R.id.left_button);
            title_Content = (TextView) findViewById(R.id.title_Content);
            btnMenu = (ImageButton) findViewById(R.id.right_button);
            search_view = (ClearEditTextWithIcon) findViewById(R.id.search_view);
            swipLayout = (SwipeRefreshLayout) findViewById(R.id.swip_layout);
            content_view = (LinearLayout) findViewById(R.id.billmanager_content);
            btn_new = (Button) findViewById(R.id.btn_new);

            // The offline switch is offered only when offline data exists and the layout style is
            // not LDPI; otherwise it stays hidden and unchecked as inflated.
            if (CacheUtil.haveOffLine() && AppUtil.APP_STYLE != AppStyleType.LDPI) {

                // Any state other than OnLineing forces offline mode and hides the switch, so the
                // user cannot turn back to online here.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    offLine_switch.setChecked(true);
                    offLine_switch.setVisibility(View.GONE);
                }
                else {
                    offLine_switch.setChecked(false);
                    offLine_switch.setVisibility(View.VISIBLE);
                }

                // Toggling rebuilds the list with the matching column set, then resets paging so
                // the next load uses the new mode.
                offLine_switch.setOnClickListener((lister)->{
                    offLineViewSet(offLine_switch.isChecked());
                    refreshSelect();
                });
            }
            else
            {
                offLine_switch.setVisibility(View.GONE);
            }

            // Goes through the overridden finish, which unregisters the network listener and saves
            // the print mode.
            btnBack.setOnClickListener((listen)->{

                finish();
            });

            btnMenu.setImageDrawable(ContextCompat.getDrawable(NewBillSearchActivity.this, R.drawable.icon_setting_config));
            // setOnClickListener keeps one listener, so this empty one is replaced by the drawer
            // opener set further down.
            btnMenu.setOnClickListener((listener)-> {

            });

            // The title shows the offline mark unless the app is online and not in offline search.
            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
                setTitle(false);
            }
            else {
                setTitle(true);
            }

            // When the add function's type id is 7 the bottom button is labelled with txt_edit
            // instead of its layout text.
            if (addFun != null && appFun.getShowBottomBtn() && addFun != null && addFun.getFunTypeId() != null && addFun.getFunTypeId() == 7) {
                btn_new.setText(R.string.txt_edit);
            }

            // The bottom button needs both an add function and appFun's show-bottom-button flag;
            // it opens BillActivity for addBillId with request 1001, so a saved bill reloads the
            // list in onActivityResult.
            if (addFun != null && appFun.getShowBottomBtn()) {
                btn_new.setVisibility(View.VISIBLE);
                btn_new.setOnClickListener((listener) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("BillId", addBillId.toString());
                    Intent intent = new Intent(this, BillActivity.class);

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1001);
                });
            }
            else
            {
                btn_new.setVisibility(View.GONE);
            }

            //查询控件图标点击事件
            search_view.setIconClickListener((event) -> {
                // Clears focus and hides the keyboard before the overlay appears, so the keyboard
                // does not cover the condition lists.
                if (search_view.isFocused()) {
                    search_view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_view.getWindowToken(), 0); //强制隐藏键盘
                }

                // The icon does nothing else when there are no search conditions, since the
                // overlay would be empty.
                if (searchConditions != null && searchConditions.size() > 0) {
                    showSearchSettingView();
                }
                return true;
            });

            //查询控件回车事件
            search_view.setOnEditorActionListener((view, actionId, event) -> {
                // Send, Done or an Enter key-down reloads only when the box has text; clearing the
                // box and pressing Enter does not reload.
                if ((actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        ||(event!=null&&KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction()==KeyEvent.ACTION_DOWN))&&StringUtil.isNotEmpty(search_view.getText().toString())){

                    refreshSelect();
                }

                // Returning false lets the default editor action run as well.
                return false;
            });

            // The drawer slides in from the right edge.
            btnMenu.setOnClickListener((listener)->{
                drawerLayout.openDrawer(Gravity.RIGHT);
            });


            swipLayout.setColorSchemeResources(R.color.colorBlue);
            swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshSelect();
                }
            });

            // Gives the search box focus at start so typing goes straight into it.
            search_view.requestFocus();


            tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
            total_layout = (LinearLayout) findViewById(R.id.billmanager_total_layout);

            btn_selectAll = (CheckBox) findViewById(R.id.btn_selectAll);

            // The LDPI style hides the toolbar that contains the select-all box.
            if (AppUtil.isLDPI()) {
                tool_bar.setVisibility(View.GONE);

            }
            //全选框单击事件

            btn_selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Select-all acts only on a non-empty list; with zero rows the tap is
                        // undone by flipping the box back, e.g. ticking on an empty list leaves it
                        // unticked.
                        if (v instanceof CheckBox) {
                            boolean isCheck = ((CheckBox) v).isChecked();
                            if (supListViewAdapter.getVector().size() > 0) {
                                if (isCheck == true) {
                                    supListViewAdapter.checkAll();
                                } else if (isCheck == false) {
                                    supListViewAdapter.unCheckAll();
                                }
                                supListViewAdapter.notifyDataSetChanged();
                            } else {
                                // Restores the state the box had before the tap.
                                btn_selectAll.setChecked(!isCheck);
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.SelectAllFailure), ex);
                    }
                }
            });

        } catch (Exception ex) {

            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Switches the screen between online and offline mode: sets the global offline search flag,
     * shows the offline drawer group and rebuilds the list, which drops the current rows and
     * selection.
     */
    private void offLineViewSet(boolean isOffLine)
    {
        try {

            // offLineGroup is created in initMenu; onCreate runs initMenu before initSearch calls
            // here, so the group exists unless initMenu failed.
            if (offLineGroup != null) {
                offLineGroup.setVisiable(isOffLine);

                drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
            }

            AppUtil.setOffLineSearch(isOffLine);

            dateLayout.setVisibility(showDate?View.VISIBLE:View.GONE);
            dateSelect.setVisibility(showDate?View.VISIBLE:View.GONE);

            // A new list view and adapter are built so the column set matches the mode.
            initListView(isOffLine);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始化日期选择tab栏
     */
    private void initDateTab() {
        // The first added tab becomes selected before the listener below is attached, so the
        // starting "today" selection triggers no reload of its own.
        try {
            dateLayout.addTab(dateLayout.newTab().setText("今天"));
            dateLayout.addTab(dateLayout.newTab().setText("近一周"));
            dateLayout.addTab(dateLayout.newTab().setText("近一个月"));
            dateLayout.addTab(dateLayout.newTab().setText("自定义"));

            // All four dates start at the same moment, so the first label shows one day and the
            // first query covers today.
            tabStartDay = tabEndDay = startDay = endDay = new Date();

            // Preset tabs set the pending range ending now and reload; the custom tab opens the
            // date overlay and waits for its confirm button.
            dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if (tab.getText() != null) {

                            boolean change = false;
                            // Each preset range ends at the current moment, read again on every
                            // tab change.
                            tabEndDay = new Date();

                            switch (tab.getText().toString())
                            {
                                case "今天":
                                    tabStartDay = tabEndDay;
                                    change = true;
                                    break;
                                // Start is seven days before now; since queries run from 00:00 of
                                // the start day to 23:59 of the end day, the week covers eight
                                // calendar days.
                                case "近一周":
                                    tabStartDay = DateUtil.AddDayDate(-7, tabEndDay);
                                    change = true;
                                    break;
                                // Start is one month before now via DateUtil.AddMonthDate.
                                case "近一个月":
                                    tabStartDay = DateUtil.AddMonthDate(-1, tabEndDay);
                                    change = true;
                                    break;
                                // change stays false, so nothing reloads until the overlay's
                                // confirm button; showDateSelectView also puts the applied range
                                // back into the pending one.
                                case "自定义":
                                    showDateSelectView();
                                    break;
                            }

                            // Copies the pending range into the applied one and relabels; for the
                            // custom tab the pair was just reset, so the label stays as it was.
                            updateCurDateShow();

                            if (change)
                                refreshSelect();
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.InitFailure), ex);
                    }
                }

                // Leaving the custom tab closes its overlay without applying any picked dates.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getText() != null) {
                        switch (tab.getText().toString())
                        {
                            case "自定义":
                                removeDateSelectView();
                                break;
                        }
                    }
                }

                // Tapping the custom tab again reopens the overlay only if it was closed, for
                // example by tapping its shadow.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getText() != null) {
                        switch (tab.getText().toString())
                        {
                            case "自定义":
                                if (mSelectDateView == null)
                                    showDateSelectView();

                                break;
                        }
                    }
                }
            });

            // Shows the starting range before any tab callback runs.
            updateCurDateShow();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDateTabFailure), ex);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {

        try {

            // Clearing first keeps the lists free of repeats if this method runs again.
            managerControls.clear();
            apiConfig.clear();
            searchConditions.clear();

            // find stays true only when no search selection has been saved for this bill; the
            // first condition is then marked selected so a new user searches on something.
            boolean find = true;

            // The saved record is keyed "<billId>_<SearchCondition value>", the same key
            // saveQuerySetting writes.
            if (sqliteDBManager != null) {
                SqliteUnit entity = sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue());

                if (entity != null) {
                    find = false;
                }
            }

            //先取主表控件
            List<MasterControl> masterControl = CacheUtil.getMasterControl(billId);

            // Only controls flagged isSelect take part; the one named as the bill date becomes the
            // date filter instead of a condition.
            if (masterControl != null) {
                //添加到查询控件及filter中
                for (MasterControl control:masterControl) {
                    if (control.isSelect()) {
                        BillItem item = BillItem.createBill(control);

                        // The date control is matched by mark name against R.string.bill_date,
                        // ignoring case.
                        if (item.getMarkName().equalsIgnoreCase(getString(R.string.bill_date))) {
                            apiDateColumn = item.getColumn();

                            // A String-typed date column is sent as "StringDate", e.g. a column of
                            // type String yields dateType "StringDate".
                            if (item.getDataType().equals("String")) {
                                dateType = "StringDate";
                            } else {
                                dateType = item.getDataType();
                            }
                            continue;
                        }

                        // Every other selectable control becomes a candidate condition below.
                        apiConfig.add(item);
                    }
                }

                for (BillItem item:apiConfig) {

                    // Controls without a control type give no condition.
                    if (StringUtil.isEmpty(item.getControlType())) continue;

                    SearchCondition condition = new SearchCondition(item);
                    // Marks just the first condition and then clears find, so later conditions
                    // start unselected.
                    if (find) {
                        condition.setSelect(true);
                        find = false;
                    }

                    searchConditions.add(condition);


                    // Combo and select controls have a fixed option list, fetched asynchronously
                    // by getDetailedCondition; other types are matched with the typed text in
                    // getSearchParameter.
                    switch (item.getControlType()) {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":

                            String defValue = null;

                            // A system default is taken only when it has a value and the control
                            // has its own web API.
                            SysDefault sysDefault = CacheUtil.getSysDefault(1, item.getMarkId(), null);
                            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(item.getWebApi())) {
                                defValue = sysDefault.getValue();
                            }

                            // For the control marked "业务员", the current user's employee id is the
                            // default when no system default applies.
                            if (item.getMarkName().equals("业务员") && StringUtil.isEmpty(defValue)) {
                                defValue = CacheUtil.getCurrentErpUser().getEmpId();
                            }

                            // The default is used by setSearchItemSelect when a saved record
                            // exists but lacks this condition's id.
                            condition.setDefValue(defValue);

                            // find is false here whenever the first condition was already marked
                            // above.
                            if (find)
                            {
                                getDetailedCondition(condition, true);
                                find = false;
                            }
                            else
                            {
                                getDetailedCondition(condition, false);
                            }

                            break;
                    }
                }
            }

            // Builds the box hint from up to three condition names with spaces removed; e.g. names
            // A, B, C, D give "输入A、B、C等查询", and two names A, B give "输入A、B查询".
            if (search_view != null && searchConditions != null && searchConditions.size() > 0) {
                StringBuffer buffer = new StringBuffer("输入");

                for (int i = 0; i < searchConditions.size() && i < 3; i++) {
                    SearchCondition condition = searchConditions.get(i);

                    // The separator is added only once a name follows the "输入" prefix.
                    if (!buffer.toString().equals("输入")) {
                        buffer.append('、');
                    }

                    buffer.append(condition.getName().replace(" ","" ));
                }

                if (searchConditions.size() > 3) {
                    buffer.append("等查询");
                } else {
                    buffer.append("查询");
                }

                search_view.setHint(buffer);

                //搜索选中
                setSearchItemSelect();
            }

            // With no conditions there is nothing to match text against, so the search box is
            // hidden.
            if (searchConditions == null || searchConditions.size() == 0) {
                search_view.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * 初始化配置
     */
    private void initSearch() {
        try {
            // Same condition as the switch setup in initView: when the switch is hidden or unused,
            // the list starts in online mode.
            if (CacheUtil.haveOffLine()  && AppUtil.APP_STYLE != AppStyleType.LDPI) {

                offLineViewSet(offLine_switch.isChecked());
            }
            else {
                offLineViewSet(false);
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchFailure), ex);
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView(boolean isOffLine) {


        try {

            // Each call discards the old list view, so rows, selection and footer state start
            // fresh.
            content_view.removeAllViews();
            // setChooseOpen and setMultiple enable checkboxes with several rows selectable; the
            // drawer actions read getSelectedItems.
            supListView = new SupListView(this);
            supListView.setChooseOpen(true);

            supListView.setMultiple(true);
            supListView.setVerticalScrollBarEnabled(false);//设置滚动条不可见

            // 10-pixel top and bottom margins around the list as given to ListViewPadOrMargin.
            ListViewPadOrMargin listViewPadOrMargin = new ListViewPadOrMargin(0, 10, 0, 10);
            supListView.setMargin(listViewPadOrMargin);

            content_view.addView(supListView);

            // The adapter gets total_layout so it can fill the totals row.
            supListViewAdapter = new SupListViewAdapter(this, supListView, total_layout);
            View footerView = LayoutInflater.from(this).inflate(R.layout.footer, null);
            View foot_content = footerView.findViewById(R.id.loading_content);

            // The footer holds a spinner and a text; onScrollListener uses the text as its loading
            // guard and status line.
            supListView.addFooterView(footerView);
            supListView.setFooter(foot_content);

            footText = (TextView) footerView.findViewById(R.id.text_view);
            footLoad = footerView.findViewById(R.id.loading_view);

            // Row checkbox clicks go to onSubItemKeyListener and row taps to
            // onIListViewItemClickListener.
            SupListenerBuilder builder = new SupListenerBuilder()
            .setOnSubItemKeyListener(onSubItemKeyListener)
            .setOnIListViewItemClickListener(onIListViewItemClickListener);

            supListViewAdapter.setListener(builder);
            supListViewAdapter.setListener(builder);

            // Offline mode uses the offline column set only when one is configured, e.g. an empty
            // offLineColums keeps billColumns.
            supListViewAdapter.setColumns(isOffLine && StringUtil.isNotEmpty(offLineColums) ? offLineColums : billColumns);

            supListViewAdapter.notifyDataSetChanged();

            // Paging is driven from here: the listener requests pages as the end of the list comes
            // into view.
            supListView.setOnScrollListener(onScrollListener);

            // The totals row is shown only when the adapter reports totals for its columns.
            if (supListViewAdapter.isShowTotal())
                total_layout.setVisibility(View.VISIBLE);
            else
                total_layout.setVisibility(View.GONE);

            // Select-all is meaningful only with multiple selection.
            if (supListView.isMultiple()) {
                btn_selectAll.setVisibility(View.VISIBLE);
            } else {
                btn_selectAll.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListViewFailure), ex);
        }

    }

    /**
     * 初始化菜单栏
     */
    private void initMenu() {
        try
        {
            // The saved print mode decides which print checkboxes start ticked; it is read per
            // user and bill.
            boolean isLocalPrint = false;
            boolean isNetPrint = false;
            int printType = 0;

            // Default map used when no record or no parse; printType stays 0 when "print" is
            // missing.
            LinkedTreeMap map = new LinkedTreeMap();

            // Key is "<userId><billId><DrawSetRecord value>", the same key saveDragListSetting
            // writes.
            if (sqliteDBManager != null) {
                SqliteUnit unit = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue());

                if (unit != null) {
                    String value = unit.getJsonValue();

                    if (StringUtil.isNotEmpty(value)) {

                        try {
                            // A record that fails to parse is overwritten with null so the next
                            // open does not fail again.
                            map = JsonUtil.toObject(value, LinkedTreeMap.class);

                            if (map.get("print") != null)
                                printType = Integer.valueOf(map.get("print").toString());
                        } catch (Exception ex) {
                            sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), null);
                        }
                    }
                }
                else {
                    // A first visit stores print mode 0 so later updates find a record.
                    map.put("print", 0);
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(map));
                }
            }

            // 0 ticks neither box, 1 only the local one, 2 only the remote one, 3 both;
            // getPrintMode maps the boxes back to PrintSetMode. Any other number leaves both
            // unticked.
            switch (printType) {
                case 0: {
                    isLocalPrint = false;
                    isNetPrint = false;
                    break;
                }
                case 1: {
                    isLocalPrint = true;
                    isNetPrint = false;
                    break;
                }
                case 2: {
                    isLocalPrint = false;
                    isNetPrint = true;
                    break;
                }
                case 3: {
                    isLocalPrint = true;
                    isNetPrint = true;
                    break;
                }
            }

            // Groups appear in this order; each is added only if its role check for addBillId
            // passes, except the offline group, which is always added.
            List<DrawLayoutGroup> list = new ArrayList<DrawLayoutGroup>();

            DrawLayoutGroup print = new DrawLayoutGroup();

            // The print group carries the two checkboxes and a group button; the button's text
            // "打印" is what the button listener below switches on.
            if (CacheUtil.getPrintRole(addBillId)) {

                print.setTitle("打印");

                // getPrintMode finds this item again by the group title "打印" and item text "打印配置",
                // so those strings must stay in step.
                DrawLayoutItem manage = new DrawLayoutItem("打印配置", "蓝牙打印", "远程打印", isLocalPrint, isNetPrint);

                manage.setControlType("selectButton");

                print.addItem(manage);

                print.setHasButton(true);
                print.setBtnStr("打印");


                list.add(print);
            }


            // Approve needs hasCheck from the add function and the approve role.
            if (hasCheck && CacheUtil.getApproveRole(addBillId)) {
                DrawLayoutGroup check = new DrawLayoutGroup();

                check.setTitle("审核");

                FunCheck checkFun = new FunCheck();
                checkFun.setCheckType(0);
                checkFun.setIcoName("versionupdate");
                checkFun.setName("审核");
                checkFun.setVisible(true);

                // The open mark "Approve" is what the click listener switches on; the same holds
                // for "Delete", "Share", "Upload" and "OffDelete" below.
                DrawLayoutItem approve = new DrawLayoutItem(-1L, checkFun.getName(), checkFun.getIcoName(), "Approve");

                approve.setControlType("imageClick");
                approve.setDataSource(checkFun);
                approve.setItemHeight(35);

                check.addItem(approve);

                list.add(check);
            }

            // Server-side delete needs the add function's delete flag and the delete role.
            if (hasDelete && CacheUtil.getDeleteRole(addBillId))
            {
                DrawLayoutGroup delete = new DrawLayoutGroup();

                delete.setTitle("删单");

                FunCheck deleteFun = new FunCheck();
                deleteFun.setCheckType(0);
                deleteFun.setIcoName("reduce");
                deleteFun.setName("删除单据");
                deleteFun.setVisible(true);

                DrawLayoutItem deleteItem = new DrawLayoutItem(-1L, deleteFun.getName(), deleteFun.getIcoName(), "Delete");

                deleteItem.setControlType("imageClick");
                deleteItem.setDataSource(deleteFun);
                deleteItem.setItemHeight(35);

                delete.addItem(deleteItem);

                list.add(delete);
            }

            // Share is added whenever the share role passes, without any function flag.
            if (CacheUtil.getShareRole(addBillId)) {
                DrawLayoutGroup share = new DrawLayoutGroup();

                share.setTitle("分享");
                share.setVisiable(true);

                FunCheck checkFun = new FunCheck();
                checkFun.setCheckType(0);
                checkFun.setIcoName("share");
                checkFun.setName("分享小票");
                checkFun.setVisible(true);

                DrawLayoutItem item = new DrawLayoutItem(-1L, checkFun.getName(), checkFun.getIcoName(), "Share");

                item.setControlType("imageClick");
                item.setDataSource(checkFun);
                item.setItemHeight(35);

                share.addItem(item);


                list.add(share);
            }

            // Visibility follows the switch at build time and is toggled later by offLineViewSet.
            offLineGroup = new DrawLayoutGroup();

            offLineGroup.setTitle("离线管理");
            offLineGroup.setVisiable(offLine_switch.isChecked());

            FunCheck checkFun = new FunCheck();
            checkFun.setCheckType(0);
            checkFun.setIcoName("uploadlog");
            checkFun.setName("上传单据");
            checkFun.setVisible(true);

            DrawLayoutItem item = new DrawLayoutItem(-1L, checkFun.getName(), checkFun.getIcoName(), "Upload");

            item.setControlType("imageClick");
            item.setDataSource(checkFun);
            item.setItemHeight(35);

            FunCheck deleteFun = new FunCheck();
            deleteFun.setCheckType(0);
            deleteFun.setIcoName("icon_delete");
            deleteFun.setName("删除单据");
            deleteFun.setVisible(true);

            // "OffDelete" goes through deleteBill, which deletes locally when the app is offline
            // or in offline search.
            DrawLayoutItem deleteItem = new DrawLayoutItem(-1L, deleteFun.getName(), deleteFun.getIcoName(), "OffDelete");

            deleteItem.setControlType("imageClick");
            deleteItem.setDataSource(deleteFun);
            deleteItem.setItemHeight(35);

            offLineGroup.addItem(item);
            offLineGroup.addItem(deleteItem);


            list.add(offLineGroup);

            // Setting the list replaces every group shown in the drawer.
            drawLayoutView.setList(list);

            // Handles group buttons by their text; only the print button has an action.
            drawLayoutView.setDrawLayoutButtonListener((view, position)->{
                try {

                    switch (((TextView)view).getText().toString()) {

                        case "打印": {

                            // Printing needs at least one selected row.
                            if (supListView.getSelectedItems().size() == 0) {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                                return;
                            }

                            // Counters and results restart for this print, so answers from an
                            // earlier round are not added in.
                            printList = new ArrayList<>();
                            printAnswered = 0;

                            List<SupListViewItem> selectItems = new ArrayList<>();
                            // A copy keeps the index and size used by searchDetailData fixed even
                            // if the selection changes while answers arrive.
                            selectItems.addAll(supListView.getSelectedItems());

                            // One detail request per row; the dialog opens from searchDetailData
                            // once all rows have answered, e.g. three rows open it after the third
                            // answer.
                            for (int i = 0; i < selectItems.size(); i++) {
                                searchDetailData(selectItems, i, DrawSideFun.Print);
                            }
                            break;
                        }
                    }

                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + "drawLayoutView.DrawLayoutClick", ex);
                }
            });

            // Handles drawer items by open mark; the drawer closes first so result dialogs appear
            // on the list.
            drawLayoutView.setDrawLayoutClickListenter((clickItem)-> {

                drawerLayout.closeDrawers();

                switch (clickItem.getItem().getOpenMark()) {

                    case "Upload": {
                        try {

                            if (supListView.getSelectedItems().size() == 0) {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                                return;
                            }

                            // Fresh list and counter for this upload round, as for printing.
                            uploadList = new ArrayList<>();
                            uploadAnswered = 0;

                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {

                                List<SupListViewItem> selectItems = new ArrayList<>();
                                selectItems.addAll(supListView.getSelectedItems());

                                for (int i = 0; i < selectItems.size(); i++) {
                                    searchDetailData(selectItems, i, DrawSideFun.Upload);
                                }
                            }

                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.UploadFailure), ex);
                        }
                        break;
                    }
                    case "OffDelete": {
                        try {
                            //构造参数
                            List<ApproveParameter> listPar = new ArrayList<>();

                            // Each selected row becomes an ApproveParameter whose master map holds
                            // the row's non-null fields with keys passed through
                            // StringUtil.underlineToCamel with "_" as separator.
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {


                                for (SupListViewItem sup:supListView.getSelectedItems()) {
                                    Map data = new HashMap();

                                    Iterator<String> iterator = sup.getMap().keySet().iterator();

                                    while (iterator.hasNext()) {

                                        Object curKey = iterator.next();
                                        Object curValue = sup.getMap().get(curKey);

                                        if (curValue != null)
                                            data.put(StringUtil.underlineToCamel(curKey.toString(), "_"), curValue);
                                    }

                                    // billId must parse as an integer; otherwise the exception is
                                    // caught below and shown as a toast.
                                    ApproveParameter approve = new ApproveParameter(Integer.parseInt(billId), billName);
                                    approve.setMaster(data);
                                    listPar.add(approve);
                                }

                                // deleteBill picks local or server deletion from the app state.
                                deleteBill(listPar);

                            } else {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.DeleteFailure), ex);
                        }
                        break;
                    }
                    // Share handles exactly one row: more than one gives a toast, none does
                    // nothing.
                    case "Share": {
                        if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                            if (supListView.getSelectedItems().size() > 1) {
                                AppUtil.Toast(this, "仅能分享一项！");
                            } else {
                                // Stored before the request because searchDetailData uses
                                // shareMasterMap as the parameter map for Share.
                                shareMasterMap = supListView.getSelectedItems().get(0).getMap();
                                List<SupListViewItem> selectItems = supListView.getSelectedItems();

                                searchDetailData(selectItems, 0, DrawSideFun.Share);
                            }
                        }
                        break;
                    }

                    // Rows whose checkColumn already equals auditorValue are skipped; e.g. three
                    // selected rows with two at that value send one parameter.
                    case "Approve": {
                        try {
                            //构造参数
                            List<ApproveParameter> listPar = new ArrayList<>();
                            // Stays false when every selected row was skipped, which shows
                            // "无待审核单据" instead of calling the server.
                            boolean hasAudit = false;
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                                for (SupListViewItem sup:supListView.getSelectedItems()) {
                                    if (auditorValue.equals(sup.getData(checkColumn)))
                                        continue;

                                    hasAudit = true;

                                    Map data = new HashMap();

                                    Iterator<String> iterator = sup.getMap().keySet().iterator();

                                    while (iterator.hasNext()) {

                                        Object curKey = iterator.next();
                                        Object curValue = sup.getMap().get(curKey);

                                        if (curValue != null)
                                            data.put(StringUtil.underlineToCamel(curKey.toString(), "_"), curValue);
                                    }

                                    ApproveParameter approve = new ApproveParameter(Integer.parseInt(billId), billName);
                                    approve.setMaster(data);
                                    listPar.add(approve);
                                }

                                if (hasAudit) {
                                    checkSign(listPar);
                                }
                                else
                                {
                                    AppUtil.Toast(this, "无待审核单据");
                                }

                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.ApproveFailure), ex);
                        }
                        break;
                    }
                    case "Delete": {
                        try {
                            //构造参数
                            List<ApproveParameter> listPar = new ArrayList<>();
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                                // Rows are gathered inside the confirm callback, so the selection
                                // at confirm time is used; cancelling sends nothing.
                                TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), "该操作无法撤销，确定删除？");
                                dialog.SetTipConfirmListener((confirm)-> {

                                    if (confirm) {
                                        // This local flag hides the hasDelete field inside the
                                        // callback; it only records whether any row qualified.
                                        boolean hasDelete = false;

                                        for (SupListViewItem sup:supListView.getSelectedItems()) {
                                            //不等于审核状态才删除，等于审核状态，则继续。
                                            if (auditorValue.equals(sup.getData(checkColumn)))
                                                continue;

                                            hasDelete = true;

                                            Map data = new HashMap();

                                            Iterator<String> iterator = sup.getMap().keySet().iterator();

                                            while (iterator.hasNext()) {

                                                Object curKey = iterator.next();
                                                Object curValue = sup.getMap().get(curKey);

                                                if (curValue != null)
                                                    data.put(StringUtil.underlineToCamel(curKey.toString(), "_"), curValue);
                                            }

                                            ApproveParameter approve = new ApproveParameter(Integer.parseInt(billId), billName);
                                            approve.setMaster(data);
                                            listPar.add(approve);
                                        }

                                        // Rows already at the auditor value are left out, so a
                                        // selection made of only such rows shows "无待删除单据".
                                        if (hasDelete) {
                                            deleteBill(listPar);
                                        } else {
                                            AppUtil.Toast(this, "无待删除单据");
                                        }
                                    }
                                });

                                dialog.show();
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.DeleteFailure), ex);
                        }
                        break;
                    }
                }
            });


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMenuDataFailure), ex);
        }
    }

    /**
     * 更新时间轴显示
     */
    private void updateCurDateShow()
    {
        // The single place where the pending range becomes the applied one used by
        // getSearchParameter.
        try {

            startDay = tabStartDay;
            endDay = tabEndDay;

            // Label reads "<start> — <end>" in dateFormat, e.g. one day when both ends fall on the
            // same date.
            final StringBuilder builder = new StringBuilder().append(DateUtil.dateFormat(startDay, dateFormat))
                    .append(" — ")
                    .append(DateUtil.dateFormat(endDay, dateFormat));

            AppUtil.setUI(this, (x)->{
                dateSelect.setText(builder.toString());
            });

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpdateCurDateShowFailure), ex);
        }
    }

    /**
     * 获取打印模式
     */
    private PrintSetMode getPrintMode()
    {
        try {

            // Finds the print group by title and its checkbox item by text; with no print group
            // (no print role) the result is Null.
            if (drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup show = null;

                for (DrawLayoutGroup layout:drawLayoutView.getList()) {
                    if (layout.getTitle().equalsIgnoreCase("打印")) {
                        show = layout;
                        break;
                    }
                }

                if (show != null) {
                    DrawLayoutItem item = null;

                    for (DrawLayoutItem i:show.getItems()) {
                        if (i.getText().equalsIgnoreCase("打印配置"))
                        {
                            item = i;
                        }
                    }

                    // Two flags give four modes: neither Null, first only BlueTooth, second only
                    // Remote, both BlueRemote, the reverse of the mapping in initMenu.
                    if (item != null) {
                        if (!item.isFChecked() && !item.isSChecked()) {
                            return PrintSetMode.Null;
                        }
                        else if (item.isFChecked() && !item.isSChecked()) {
                            return PrintSetMode.BlueTooth;
                        }
                        else if (!item.isFChecked() && item.isSChecked()) {
                            return PrintSetMode.Remote;
                        }
                        else if (item.isFChecked() && item.isSChecked()) {
                            return PrintSetMode.BlueRemote;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintModeFailure), ex);
        }

        // Reached when the group or item is missing or an exception was shown.
        return PrintSetMode.Null;
    }

    /**
     * 自定义日期选择
     */
    private void showDateSelectView() {
        // Shows the custom range overlay below the date tabs: builds it with two tabs when needed,
        // resets the pending range, attaches a shared date picker and wires confirm, reset and
        // shadow taps.
        try
        {
            TabLayout tbl_custom = null;

            // A new overlay is inflated after each removal because removeDateSelectView sets
            // mSelectDateView to null.
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);

                tbl_custom = mSelectDateView.findViewById(R.id.table_item);

                // Tab 0 edits the start date and tab 1 the end date; the picker callback and tab
                // listener rely on that order.
                startDateTab = tbl_custom.newTab();
                endDateTab = tbl_custom.newTab();

                tbl_custom.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, tabFormat)));
                tbl_custom.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, tabFormat)));
            }

            // Editing starts from the applied range, so dates picked but not confirmed earlier are
            // dropped.
            tabStartDay = startDay;
            tabEndDay = endDay;

            if (startDateTab != null && endDateTab != null) {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(tabStartDay, tabFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(tabEndDay, tabFormat));
            }
            else
            {
                if (tbl_custom == null)
                    tbl_custom = mSelectDateView.findViewById(R.id.table_item);

                startDateTab = tbl_custom.newTab();
                endDateTab = tbl_custom.newTab();
            }

            // The overlay is added to the window's decor view so it lies above the whole layout.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

            Button btn_confirm = mSelectDateView.findViewById(R.id.btn_confirm);
            btn_confirm.setCompoundDrawablePadding(1);
            btn_confirm.setOnClickListener(confirmListener);

            Button btn_reset = mSelectDateView.findViewById(R.id.btn_reset);
            btn_reset.setOnClickListener(resetListener);

            // Tapping the shade closes the overlay without applying; confirm is the only path that
            // applies.
            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener((view)->{
                AppUtil.setUI(this, (context)-> {
                    removeDateSelectView();
                });
            });

            if (decorView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                // Top margin is the tab bar's bottom on screen plus 4 dp, so the overlay leaves
                // the date tabs visible and tappable.
                int h = getMoveHeight(dateLayout);
                params.setMargins(0, h + DensityUtil.dipToPx(this, 4.0F), 0, 0);

                decorView.addView(mSelectDateView, params);
            }

            // The picker is built once and reused; its callback writes into whichever tab is
            // selected, within 1970-01-01 to 2099-12-31.
            if (mDatePicker == null) {
                mDatePicker = new DatePicker.DateBuilder(this, "", (date)-> {
                    try {

                        if (startDateTab.isSelected()) {
                            tabStartDay = date;
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(tabStartDay, tabFormat));
                        } else if (endDateTab.isSelected()) {
                            tabEndDay = date;
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(tabEndDay, tabFormat));
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + getString(R.string.CustomDateRangeChooseFailure), ex);
                    }
                }, "1970-01-01", "2099-12-31")
                        .setDisplayPattern(3)
                        .build();
            }

            // Opens at the applied start date, matching the start tab being the first one.
            mDatePicker.show(DateUtil.dateFormat(startDay, tabFormat));

            // Switching tabs shows the applied date for that end, not the pending one, e.g. after
            // picking a new start, the end tab opens at the applied end date.
            tbl_custom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Date date = startDay;

                    switch (tab.getPosition()) {
                        case 0:
                            date = startDay;
                            break;
                        case 1:
                            date = endDay;
                            break;
                    }

                    mDatePicker.show(DateUtil.dateFormat(date, tabFormat));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The same picker view moves between overlays; removeDateSelectView empties the
            // container first because an Android view can have only one parent.
            dateView = mDatePicker.getView();

            LinearLayout datePickerLayout = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
            datePickerLayout.addView(dateView, layoutParams);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowDateSelectViewFailure), ex);
        }
    }

    //删除自定义日期选择View
    private boolean removeDateSelectView() {
        // Detaches the overlay and reports whether one was present, so callers can tell a no-op
        // from a removal.
        try {
            if (mSelectDateView != null) {

                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

                LinearLayout datePickerLayout = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
                // Frees the shared picker view so the next overlay can add it again.
                datePickerLayout.removeAllViews();

                decorView.removeView(mSelectDateView);
                // Null marks the overlay closed for showDateSelectView and the reselect handler.
                mSelectDateView = null;

                return true;
            }
        }catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }

        return false;
    }

    /**
     * Applies the pending custom range: checks order, closes the overlay, copies it to the applied
     * range and resets paging.
     */
    private View.OnClickListener confirmListener = (view) -> {

        try {

            // Compares millisecond values; equal dates pass, so a single-day range is allowed.
            if (tabStartDay.getTime() > tabEndDay.getTime()) {
                AppUtil.Toast(this, "开始日期不能大于结束日期！");
                return;
            }

            // Removed before applying so the overlay is gone even though the reload runs next.
            removeDateSelectView();

            updateCurDateShow();

            refreshSelect();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " ConfirmListener Failure:", ex);
        }
    };

    /**
     * Drops picked dates back to the applied range and repoints the picker at the selected tab's
     * date; the overlay stays open.
     */
    private View.OnClickListener resetListener = (view) -> {
        try {

            tabStartDay = startDay;
            tabEndDay = endDay;

            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, tabFormat));
            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, tabFormat));

            if (startDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(startDay, tabFormat));
            }
            else if(endDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(endDay, tabFormat));
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " ResetListener Failure:", ex);
        }
    };

    //设置搜索条件是否选中
    private void setSearchItemSelect()
    {
        // Reapplies the saved selection for every condition; without a saved record nothing
        // changes.
        try {
            if (sqliteDBManager != null) {
                SqliteUnit entity = null;
                entity = sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue());
                if (entity != null && StringUtil.isNotEmpty(entity.getJsonValue())) {
                    // The record maps condition id strings to the chosen option value, as written
                    // by saveQuerySetting.
                    Map dataSource = JsonUtil.toObject(entity.getJsonValue(), Map.class);

                    for (SearchCondition searchCondition:searchConditions) {
                        setSearchItemSelect(dataSource, searchCondition);
                    }
                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    //设置搜索条件是否选中内部过程
    private void setSearchItemSelect(Map<String, Object> dataSource, SearchCondition condition)
    {
        // Marks one condition from the saved map: a saved id selects it, and conditions with
        // options then need a matching option or are deselected again.
        try {
            String value = null;
            boolean find = false;

            // A saved id selects the condition even if its stored value is null.
            if (dataSource != null && dataSource.containsKey(condition.getId().toString())) {
                value = StringUtil.getDataStr(dataSource, condition.getId().toString());
                find = true;
            }
            else if (dataSource != null && condition.getDefValue() != null) {
                value = condition.getDefValue();
                find = true;
            }

            if (find) {
                condition.setSelect(true);

                // Conditions without options stay selected with no value; getSearchParameter
                // matches them against the typed text.
                if (condition.getDetailed() != null && condition.getDetailed().size() > 0)
                {
                    if (value != null) {

                        find = false;

                        // Matching ignores case, e.g. stored "A" selects an option whose value is
                        // "a", and the condition takes the option's own value.
                        for (SearchCondition de : condition.getDetailed()) {
                            if (de.getValue().toString().equalsIgnoreCase(value)) {
                                de.setSelect(true);

                                condition.setValue(de.getValue());
                                find = true;
                            }
                        }

                        // A stored value that matches no option deselects the condition, so a
                        // stale value does not filter the query.
                        if (!find)
                            condition.setSelect(false);
                    }
                    else
                    {
                        // A null value with options present deselects the condition.
                        condition.setSelect(false);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    /**
     * Toggles the condition picker overlay below the search box: the first call builds and shows
     * it, later calls hide and save it if attached, or reapply the saved selection and show it
     * again.
     */
    private void showSearchSettingView() {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            // Top margin is the search box's bottom on screen plus 3 dp, so the box stays visible
            // above the overlay.
            int h = getMoveHeight(search_view);
            params.setMargins(0, h + DensityUtil.dipToPx(this, 3.0F), 0, 0);

            // The saved selection is applied before the adapters bind, so the first display shows
            // it.
            if (querySettingView == null) {
                setSearchItemSelect();
                querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);

                // Tag on the inflated overlay view.
                querySettingView.setTag("QuerySettingVIew");
                querySettingMaster = (RecyclerView) querySettingView.findViewById(R.id.list_condition_type);
                querySettingDetailed = (RecyclerView) querySettingView.findViewById(R.id.list_condition_item);
                querySettingMaster.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                querySettingDetailed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

                addViewDivider(querySettingMaster, 1, R.color.draw_listview_line);
                addViewDivider(querySettingDetailed, 1, R.color.draw_listview_line);

                final Button btConfirm = querySettingView.findViewById(R.id.btn_confirm);
                final Button btReset = querySettingView.findViewById(R.id.btn_reset);
                btConfirm.setOnClickListener(queryConfirmListener);
                btReset.setOnClickListener(queryResetListener);

                // Left list: tapping a condition shows its options on the right, or empties the
                // right list for conditions without options, and highlights that condition alone.
                querySettingMaster.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, searchConditions, R.layout.list_item_search_mulselect_condition,
                        (position, view) -> {
                            try {
                                final SearchCondition condition = searchConditions.get(position);
                                if (condition.getDetailed() != null && condition.getDetailed().size() > 0) {
                                    showQuerySettingDetailedView(condition);
                                } else {
                                    querySettingDetailed.setAdapter(null);
                                }

                                // Only one condition is highlighted at a time; the highlight
                                // decides which option list is on the right.
                                if (!condition.isClick()) {
                                    for (SearchCondition c : searchConditions) {
                                        c.setClick(false);
                                    }
                                    condition.setClick(true);
                                }
                                querySettingMaster.getAdapter().notifyDataSetChanged();
                            } catch (Exception ex) {
                                AppUtil.Toast(this, getTAG() + " QueryMaster OnClick Failure:", ex);
                            }
                        }){
                    // Binds one condition row: checkbox from isSelect, background from isClick.
                    @Override
                    public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                        try {
                            TextView txt_name = (TextView)holder.getView(R.id.txt_label);
                            CheckBox dagou = (CheckBox) holder.getView(R.id.image_dagou);
                            txt_name.setText(item.getName());
                            if (item.isSelect()) {
                                dagou.setChecked(true);
                            } else {
                                dagou.setChecked(false);
                            }

                            dagou.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Clears DeliverData's control selections before the
                                    // condition's selection changes.
                                    DeliverData.setControlSelects(null);

                                    // Ticking or unticking applies straight to the shared
                                    // condition object; saving happens when the overlay closes.
                                    item.setSelect(dagou.isChecked());

                                    boolean change = false;

                                    // A tick on another row also moves the highlight there, which
                                    // needs a full rebind.
                                    if (!item.isClick()) {
                                        for (SearchCondition c : searchConditions) {
                                            c.setClick(false);
                                        }
                                        item.setClick(true);
                                        change = true;
                                    }

                                    // Options are cleared first; a tick then selects the first
                                    // option, e.g. options X and Y give X and value X, while an
                                    // untick leaves none selected.
                                    if (item.getDetailed() != null && item.getDetailed().size() > 0) {

                                        for (SearchCondition condition : item.getDetailed()
                                                ) {
                                            condition.setSelect(false);
                                        }

                                        if (dagou.isChecked()) {
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());

                                        }

                                        showQuerySettingDetailedView(item);
                                    } else {
                                        querySettingDetailed.setAdapter(null);
                                    }
                                    if (change) {
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });

                            // White marks the highlighted condition; the rest use colorBackgroup.
                            if (item.isClick()) {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(NewBillSearchActivity.this, getTAG() + " QueryMaster Adapter Failure:", ex);
                        }
                    }
                });

                // Added as a full-screen child below the margin; the shade inside closes it.
                decorView.addView(querySettingView, params);

                // Closing by the shade saves the selection but does not reload; confirm is needed
                // for a new query.
                View v = querySettingView.findViewById(R.id.view_shadow);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                        saveQuerySetting();
                    }
                });

            }
            else if (querySettingView.getParent() != null) {
                ((ViewGroup)querySettingView.getParent()).removeView(querySettingView);
                // Hiding through the search icon saves as well, again without a reload.
                saveQuerySetting();
            }
            else
            {
                // Reapplies the saved selection so unsaved changes from before are not shown.
                setSearchItemSelect();

                decorView.addView(querySettingView, params);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingViewFailure), ex);
        }
    }

    private View.OnClickListener queryConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Removal is skipped when the overlay is already detached.
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }

                // Saved before the reload so the next visit shows the same choices.
                saveQuerySetting();

                querySettingMaster.getAdapter().notifyDataSetChanged();

                // Paging restarts with the new conditions.
                refreshSelect();
            } catch (Exception ex) {
                AppUtil.Toast(NewBillSearchActivity.this, getTAG() + " QueryConfirmListener Failure:", ex);
            }
        }
    };

    private View.OnClickListener queryResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clears every condition, option and highlight, saves the now empty selection and
                // reloads.
                DeliverData.setControlSelects(null);

                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }

                // Options of a selected condition are cleared with it; options of unselected ones
                // are left as they are.
                if (searchConditions != null && searchConditions.size() > 0) {
                    for (SearchCondition c : searchConditions) {
                        c.setClick(false);

                        if (c.isSelect()) {
                            c.setSelect(false);

                            if (c.getDetailed() != null && c.getDetailed().size() > 0) {
                                for (SearchCondition cc : c.getDetailed()
                                        ) {
                                    if (cc.isSelect()) {
                                        cc.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }

                // Saving an empty map keeps a record, so setSearchItemSelect later applies
                // defaults instead of finding nothing.
                saveQuerySetting();

                querySettingMaster.getAdapter().notifyDataSetChanged();

                // The right-hand list is emptied because no condition is highlighted any more.
                querySettingDetailed.setAdapter(null);

                refreshSelect();
            } catch (Exception ex) {
                AppUtil.Toast(NewBillSearchActivity.this, getTAG() + " QueryResetListener Failure:", ex);
            }
        }
    };

    //显示查询条件明细项
    private void showQuerySettingDetailedView(final SearchCondition condition) {

        // Right list for one condition; taps choose a single option and set the condition's value.
        try {
            querySettingDetailed.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, condition.getDetailed(), R.layout.list_item_select_condition,
                    (position, view) -> {
                        try {
                            // Taps are ignored while the condition itself is unticked.
                            if (condition.isSelect()) {
                                SearchCondition value = condition.getDetailed().get(position);

                                // Single choice: the tapped option becomes the only selected one,
                                // e.g. tapping B after A leaves only B.
                                if (!value.isSelect()) {
                                    for (SearchCondition c : condition.getDetailed()) {
                                        c.setSelect(false);
                                    }
                                    value.setSelect(true);
                                }

                                condition.setValue(value.getValue());
                                querySettingDetailed.getAdapter().notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(NewBillSearchActivity.this, getTAG() + " QueryDetailed OnClick Failure:", ex);
                        }
                    }){
                @Override
                public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                    try {
                        TextView txt_name = (TextView)holder.getView(R.id.txt_label);
                        txt_name.setText(item.getName());

                        // INVISIBLE keeps the check mark's space so labels stay aligned.
                        if (item.isSelect()) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + " QueryDetailed Adapter Failure:", ex);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure), ex);
        }
    }

    //保存查询条件
    private void saveQuerySetting() {

        // Writes the selected conditions as id to option value into the bill's SQLite record,
        // inserting it the first time and updating it afterwards.
        try {
            if (sqliteDBManager != null)
            {
                Map value = new HashMap<>();

                for (SearchCondition condition:searchConditions
                        ) {
                    // Unselected conditions are left out, so loading them later leaves them
                    // unselected.
                    if (condition.isSelect()) {

                        String key = condition.getId().toString();
                        Object valueContent = null;

                        // The first selected option gives the value; conditions without options
                        // store null, e.g. text condition 5 and option condition 7 set to "B" give
                        // 5 to null and 7 to "B" before JsonUtil.toJson.
                        if (condition.getDetailed() != null && condition.getDetailed().size() > 0) {
                            for (SearchCondition c:condition.getDetailed())
                            {
                                if (c.isSelect()) {
                                    valueContent = c.getValue();
                                    break;
                                }
                            }
                        }

                        value.put(key, valueContent);
                    }
                }

                if (sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue()) == null) {
                    sqliteDBManager.insert(billId + "_" + SqliteDBFun.SearchCondition.getValue(), JsonUtil.toJson(value));
                }
                else {
                    sqliteDBManager.update(billId + "_" + SqliteDBFun.SearchCondition.getValue(), JsonUtil.toJson(value));
                }

            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveQuerySettingFailure), ex);
        }
    }

    //当前View对于屏幕的高度
    private int getMoveHeight(View v)
    {
        // Returns the bottom edge of v on screen plus its padding, e.g. top at 200 px, height 48
        // and padding 8 + 8 gives 264.
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return location[1] + v.getHeight() + v.getPaddingBottom() + v.getPaddingTop();
    }

    private void addViewDivider(final RecyclerView recyclerView, final int dp, final int colorID) {

        // Adds a dp-thick line in colorID between rows, with none under the last row.
        try {
            com.zalvodex.app.Divider.RecycleViewDivider divider = new RecycleViewDivider(
                    this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, dp), getResources().getColor(colorID));
            divider.setDrawLastItem(false);
            recyclerView.addItemDecoration(divider);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }
    }

    public String getTAG() {
        // Loaded on first use from the string resource and reused; it prefixes every error toast.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.NewBillManagerActivity);
        }
        return TAG;
    }

    /**
     * Appends one answer's rows on the UI thread, wrapping each map in a SupListViewItem keyed by
     * keyColumn and skipping repeated keys.
     */
    public void addListView(final List<LinkedTreeMap> list_item) {

        try {
            AppUtil.setUI(this, (x)-> {
                // Clearing here limits repeat checks to this answer, e.g. rows with ids 1, 2, 2
                // add two items.
                findItemMap.clear();
                List<SupListViewItem> addlists = new ArrayList<SupListViewItem>();

                for (LinkedTreeMap item : list_item) {

                    // Rows without the key column get id "", so only the first such row in an
                    // answer is kept.
                    Object id = StringUtil.getData(item, keyColumn, "");
                    SupListViewItem find = findItem(id.toString());

                    if (id != null && find != null) {
                        continue;
                    }

                    SupListViewItem view = new SupListViewItem();
                    view.setId(id.toString());
                    view.setDataSource(item);
                    // Each new row goes both to the field list and to the adapter batch.
                    list.add(view);

                    addlists.add(view);

                    findItemMap.put(id.toString(), view);
                }

                // One addList and notify for the whole batch instead of per row.
                supListViewAdapter.addList(addlists);
                supListViewAdapter.notifyDataSetChanged();
            });

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }
    }

    /**
     * Looks up a row of the current batch by key; returns null when absent.
     */
    public SupListViewItem findItem(String id) {

        try {
            if (findItemMap != null)
                return findItemMap.get(id);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindItemFailure), ex);
        }

        return null;
    }

    private SearchBillParameter getSearchParameter(){
        // Builds the list query: bill id and name, page size and number, the applied date range on
        // the bill date column, and one item per selected condition.
        SearchBillParameter parameter = new SearchBillParameter();

        try {
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setPageCount(pageCount);
            parameter.setCurrentPage(CurrentPageNum);

            // Without a bill date column the query has no date filter.
            if (StringUtil.isNotEmpty(apiDateColumn)) {

                String S, E;
                // Offline mode always uses the applied range; online mode uses it only when
                // showDate is true and otherwise today for both ends.
                if (offLine_switch.isChecked()) {
                    S = StringUtil.DateFormat("yyyy-MM-dd", startDay);
                    E = StringUtil.DateFormat("yyyy-MM-dd", endDay);

                    // Start and end cover whole days, e.g. start and end on one date give
                    // 00:00:00.000 to 23:59:59.999 of that date.
                    parameter.addItem(StringUtil.FilterColumn(masterAlias, apiDateColumn), "between", S + " 00:00:00.000", E + " 23:59:59.999", dateType);
                } else {
                    S = StringUtil.DateFormat("yyyy-MM-dd", (showDate ? startDay : new Date()));
                    E = StringUtil.DateFormat("yyyy-MM-dd", (showDate ? endDay : new Date()));

                    parameter.addItem(StringUtil.FilterColumn(masterAlias, apiDateColumn), "between", S + " 00:00:00.000", E + " 23:59:59.999", dateType);
                }
            }

            //遍历查询条件并填入相应的参数
            if (searchConditions != null) {
                for (SearchCondition condition:searchConditions
                     ) {

                    if (condition.isSelect()) {

                        boolean currentSearch = true;

                        // Option conditions compare with "=" against their chosen value; every
                        // other selected condition is matched with "like" against the typed text.
                        switch (condition.getControlType()) {

                            case "ControlCom":
                            case "ControlComEdit":
                            case "ControlSelect":
                                currentSearch = false;

                                if (condition.getValue() != null) {
                                    // The value's simple class name is sent as its type, e.g. a
                                    // String value is sent with "String"; a condition with no
                                    // chosen value adds nothing.
                                    parameter.addItem(condition.getId(),
                                            StringUtil.FilterColumn(masterAlias, condition.getColumn()),
                                            "=",condition.getValue().toString(),
                                            null,
                                            condition.getValue().getClass().getSimpleName());
                                }

                                break;
                        }

                        // With an empty search box, text conditions add nothing, so the query
                        // filters only by date and options.
                        if (currentSearch) {
                            if (StringUtil.isNotEmpty(search_view.getText().toString())) {
                                parameter.addItem(condition.getId(),
                                        StringUtil.FilterColumn(masterAlias, condition.getColumn()),
                                        "like", search_view.getText().toString());
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return parameter;
    }

    private PrintData getPrintParameter(Map master, List<Map> details) {

        try {
            // Master and details are set only together; if either is null an empty PrintData is
            // returned.
            PrintData data = new PrintData();

            if (master != null && details != null) {
                data.setMaster(master);
                data.setDetailed(details);
            }

            return data;

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintParameterFailure), ex);
        }

        return null;
    }

    private SearchBillParameter getDetailParameter(SupListViewItem select)
    {
        // Builds the detail query for one row: detail rows whose foreign key column equals the
        // row's key value.
        SearchBillParameter parameter = new SearchBillParameter();

        try {

            // Locals start from the screen's columns and may be swapped below, so the fields
            // themselves never change.
            String keyColumn = this.keyColumn;
            String detailedAlias = this.detailedAlias;
            String foreignKeyColumn = this.foreignKeyColumn;

            // A row whose checkColumn equals auditorValue uses the add function's check key, alias
            // and foreign key columns wherever those are set.
            if (hasCheck && auditorValue != null && checkColumn != null && auditorValue.equals(StringUtil.getData(select.getDataSourceMap(), checkColumn, ""))) {
                keyColumn = StringUtil.isEmpty(addFun.getCheckKeyColumn()) ? this.keyColumn : addFun.getCheckKeyColumn();
                detailedAlias = StringUtil.isEmpty(addFun.getCheckDetailedAlias()) ? this.detailedAlias : addFun.getCheckDetailedAlias();
                foreignKeyColumn = StringUtil.isEmpty(addFun.getCheckForeignKeyColumn()) ? this.foreignKeyColumn : addFun.getCheckForeignKeyColumn();
            }

            // Details are read under the add function's id, not this screen's billId.
            parameter.setBillId(addBillId.toString());
            parameter.setBillName(billName);

            Object data = StringUtil.getData(select.getDataSourceMap(), keyColumn);

            // The key is sent as a string with its simple class name as type; a row without the
            // key column makes data.toString throw, which is shown below.
            parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", data.toString(), null, data.getClass().getSimpleName());

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), ex);
        }
        return parameter;
    }


    private SaveBillParameter getSaveBillparameter(Map master, List<Map> details)
    {
        // Builds a new-bill save request for the add function from an offline master row and its
        // details.
        SaveBillParameter parameter = new SaveBillParameter();

        parameter.setBillId(addFun.getId().toString());
        parameter.setBillName(addFun.getName());
        parameter.setNew(true);

        // The master is copied into a new map, so the request does not share the row's map.
        Map extents = new HashMap();
        extents.putAll(master);

        parameter.setMaster(extents);
        parameter.setDetailed(details);

        return parameter;
    }

    //配置对象初始化
    private void getDetailedCondition(final SearchCondition condition, final boolean needDefalut) {

        // Fetches the option list for one condition asynchronously and, when it arrives, reapplies
        // the saved selection for that condition.
        try {
            // The condition's own web API, or R.string.getDataInfo when none is set.
            String detailedApi = condition.getWebApi();
            String url = StringUtil.isEmpty(detailedApi) ? getString(R.string.getDataInfo) : detailedApi;

            //查询条件明细返回
            HttpOnNextListener<BaseResultEntity> list = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {

                    try {
                        // Only code 1 counts as success; other answers leave the condition
                        // unchanged.
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            List<LinkedTreeMap> items;

                            // The content may arrive as JSON text or already parsed as a list.
                            if (resultEntity.getContent() instanceof String) {
                                items = JsonUtil.toObject(resultEntity.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                            } else {
                                items = ((List<LinkedTreeMap>) resultEntity.getContent());
                            }


                            if (items != null && items.size() > 0) {
                                List<SearchCondition> detaileds = new ArrayList<>();

                                // Each row gives one option whose value comes from the condition's
                                // value column and whose name from its text column.
                                for (LinkedTreeMap item : items) {
                                    SearchCondition c = new SearchCondition();
                                    c.setColumn(condition.getValueColumn());
                                    c.setValue(StringUtil.getDataStr(item, condition.getValueColumn()));
                                    c.setName(StringUtil.getDataStr(item, condition.getTextColumn()));
                                    c.setDataSource(item);

                                    detaileds.add(c);
                                }

                                condition.setDetailed(detaileds);
                            }

                            // Reads the saved record again so an option list that arrives after
                            // the initial setSearchItemSelect still gets its saved choice.
                            Map dataSource = null;

                            if (sqliteDBManager != null) {
                                SqliteUnit entity = null;
                                entity = sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue());
                                if (entity != null && StringUtil.isNotEmpty(entity.getJsonValue())) {
                                   dataSource = JsonUtil.toObject(entity.getJsonValue(), Map.class);
                                }
                            }

                            // With needDefalut the saved map is replaced by the first option,
                            // making it the chosen one.
                            if (needDefalut && condition.getDetailed() != null && condition.getDetailed().size() > 0)
                            {
                                dataSource.clear();
                                dataSource.put(condition.getId().toString(), condition.getDetailed().get(0).getValue());
                            }

                            // Runs for each successful answer, even when the list was empty.
                            setSearchItemSelect(dataSource, condition);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {

                    // Errors are left to the base listener.
                    super.onError(e);
                }
            };

            // Request for the condition's options, sent with its item from condition.getItem().
            WebApi api = new WebApi(list, NewBillSearchActivity.this);

            BillParameter info = getInfo(condition);
            api.setUrl(url);
            api.setContent(info);

            ApiManager.getInstance().sendMsg(condition.getItem(), info, api);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
        }
    }

    private BillParameter getInfo(SearchCondition condition) {

        // Builds the info request: billId and billName serve as both bill and info fields, and the
        // control fields are added only for a non-null condition.
        BillParameter parameter = new BillParameter();

        try {
            //赋值类别信息
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setInfoId(billId);
            parameter.setInfoName(billName);

            if (condition != null) {
                parameter.setControlId(condition.getId());
                parameter.setControlMark(condition.getMarkName());
                parameter.setControlType(condition.getControlTypeId());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return parameter;
    }

    //刷新ListView
    private void refreshSelect() {
        // Resets paging and empties the adapter without sending a request; the scroll listener
        // sends the first page when it sees an empty list with searchResult Next.
        try {
            btn_selectAll.setChecked(false);
            CurrentPageNum = 1;
            searchResult = SupSearchResult.Next;
            // Clearing also lets onScroll detect the empty list that triggers a first-page load.
            supListViewAdapter.clear();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSelectFailure), ex);
        }
    }
    //查询单据信息
    private void selectData(final SearchBillParameter parameter) {
        // Sends one page request and turns the answer into rows, a new searchResult and page
        // number.
        try {
            //列表项响应
            HttpOnNextListener<BaseResultEntity> http = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {

                    try {
                        List<LinkedTreeMap> list = null;

                        if (resultEntity != null) {
                            // A positive code is success; zero or negative sets Fail and shows the
                            // server's message or a built one.
                            if (resultEntity.getCode() > 0) {

                                if (resultEntity.getContent() instanceof String) {
                                    list = JsonUtil.toObject(resultEntity.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    list = (List<LinkedTreeMap>) resultEntity.getContent();
                                }

                                if (list != null) {
                                    if (list.size() > 0) {

                                        // A full page means more may follow; e.g. with 100 per
                                        // page, 100 rows keep Next and page 2 follows, while 37
                                        // rows set Finish.
                                        if (list.size() < pageCount) {
                                            searchResult = SupSearchResult.Finish;
                                        } else {
                                            searchResult = SupSearchResult.Next;
                                        }

                                        addListView(list);

                                        // Advanced only after rows arrive, so a failed or empty
                                        // page repeats the same page on the next attempt.
                                        CurrentPageNum += 1;
                                    } else {
                                        // An empty answer sets None, and the footer then reads no
                                        // result.
                                        searchResult = SupSearchResult.None;
                                    }
                                } else {
                                    searchResult = SupSearchResult.None;
                                }
                            } else {
                                //验证失败
                                searchResult = SupSearchResult.Fail;
                                // Message falls back to resource text when the server sends none.
                                String msg = "";
                                if (StringUtil.isNotEmpty(resultEntity.getMsg())) {
                                    msg = resultEntity.getMsg();
                                }
                                else
                                {
                                    msg = ResUtil.getString(new String[] { "txt_view", "txt_failure" }) + "！";
                                }

                                final String showMsg = ResUtil.getString(new String[] { "txt_current", "txt_state" }) + " : " + msg;

                                AppUtil.setUI(NewBillSearchActivity.this, (x)->{
                                    AppUtil.Toast(NewBillSearchActivity.this, showMsg);
                                });
                            }
                        } else {
                            // A null answer is treated as a failure.
                            searchResult = SupSearchResult.Fail;
                        }

                        AppUtil.setUI(NewBillSearchActivity.this, (x)-> {
                        swipLayout.setRefreshing(false);

                        // onScroll is called directly because new rows may not fill the screen. In
                        // that case the last row is still visible and the next page is requested
                        // at once, without waiting for a user scroll. An empty or failed answer
                        // gets its footer text the same way.
                        onScrollListener.onScroll(supListView, supListView.getFirstVisiblePosition(), supListView.getChildCount(), supListView.getCount());
                        });

                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {

                    super.onError(e);
                    // Network errors set Fail; the footer update below then shows the failure
                    // text.
                    searchResult = SupSearchResult.Fail;
                    AppUtil.setUI(NewBillSearchActivity.this, (x)-> {
                    swipLayout.setRefreshing(false);

                    onScrollListener.onScroll(supListView, supListView.getFirstVisiblePosition(), supListView.getChildCount(), supListView.getCount());
                    });
                }
            };

            // Posts the parameter to webApi for this screen's function.
            WebApi api = new WebApi(http, this);
            api.setContent(parameter);

            api.setUrl(webApi);

            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), parameter, api, 1);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Row callbacks: the lookup methods return null, and CheckClick keeps the list view's
     * selection in step with the row checkboxes.
     */
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public String getApi(ListViewControl control) {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl control) {
            return null;
        }

        @Override
        public Control getControl(ListViewControl control) {
            return null;
        }

        @Override
        public void CheckClick(SupListViewItem item, SupListViewAdapter.ViewHolder holder, boolean isCheck) {

            try {
                // Checking adds the row once in multiple mode and also makes it the current
                // selection item.
                if (isCheck) {
                    if (supListView.isMultiple()) {
                        if (!supListView.getSelectedItems().contains(item)) {
                            supListView.getSelectedItems().add(item);
                        }
                    }

                    supListView.setSelectItem(item);

                    int selectTotal = supListView.getSelectedItems() != null ? supListView.getSelectedItems().size() : 0;
                    // Ticks select-all when every row is chosen, e.g. three rows with the third
                    // newly checked give 3 of 3.
                    if (supListViewAdapter.getCount() == selectTotal) {
                        btn_selectAll.setChecked(true);
                    }
                } else {
                    // Unchecking removes the row and clears select-all only when nothing remains
                    // selected.
                    if (supListView.isMultiple()) {

                        supListView.getSelectedItems().remove(item);

                        int selectTotal = supListView.getSelectedItems() != null ? supListView.getSelectedItems().size() : 0;
                        if (selectTotal == 0) {
                            btn_selectAll.setChecked(false);
                        }
                    } else {
                        // Single mode just clears the current selection item.
                        supListView.setSelectItem(null);
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }
    };

    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {

            try {
                // Rows open only when canEdit. A save returns on request code 12, and
                // onActivityResult then reloads the list.
                if (canEdit) {

                    // The tapped row's data is placed in DeliverData before the bill screen
                    // starts.
                    DeliverData.setSelectBill((LinkedTreeMap)item.getDataSourceMap());
                    Intent intent = new Intent(NewBillSearchActivity.this, BillActivity.class);

                    // Key value read from the tapped row; it may be swapped below when the row is
                    // in the auditor state.
                    Object key = item.getData(keyColumn);

                    // A row in appFun's auditor state sets "selectGoodKeyCheck" and uses appFun's
                    // check key column when configured.
                    if (StringUtil.isNotEmpty(appFun.getAuditorStateColumn()) && StringUtil.isNotEmpty(appFun.getAuditorValue()) &&
                            item.getData(appFun.getAuditorStateColumn()).equals(appFun.getAuditorValue())) {
                        intent.putExtra("selectGoodKeyCheck", true);

                        key = item.getData(StringUtil.isEmpty(appFun.getCheckKeyColumn()) ? keyColumn : appFun.getCheckKeyColumn());
                    }

                    // The key travels as a string plus its simple class name, e.g. a String key
                    // sends "String".
                    String type = key.getClass().getSimpleName();

                    intent.putExtra("selectGoodKeyValue", key.toString());
                    intent.putExtra("selectGoodKeyValueType", type);
                    intent.putExtra("BillId", String.valueOf(addBillId));

                    startActivityForResult(intent, 12);
                }
            } catch (Exception ex) {
                AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), ex);
            }

        }
    };

    /**
     * Ties pull-to-refresh to the top position and drives paging and footer text from searchResult
     * whenever the last row is in view.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Pull-to-refresh is on only when the first row is fully visible at the top; an empty
            // list disables it.
            if (view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop()) {
                swipLayout.setEnabled(true);

            } else {
                swipLayout.setEnabled(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            //加载下一页
            if (firstVisibleItem + visibleItemCount == totalItemCount) {

                // Reached when the last item, the footer included, is visible; only Next sends a
                // request.
                switch (searchResult) {
                    case Next:
                        //列表有数据时加载下一页，列表无数据时查询首页
                        if (supListViewAdapter.getCount() > 1) {
                            // The footer text works as an in-flight guard: a next page is
                            // requested only while it is empty, so repeated callbacks during
                            // loading send no second request.
                            if (footText.getText().equals("")) {
                                footLoad.setVisibility(View.VISIBLE);
                                footText.setText(getString(R.string.loading_next_page));
                                selectData(getSearchParameter());
                            }
                        } else if (supListViewAdapter.getCount() == 0 && !footText.getText().equals(getString(R.string.loading))) {
                            // First page when the list is empty and not already loading; the
                            // loading text blocks repeats until selectData answers.
                            footLoad.setVisibility(View.VISIBLE);
                            footText.setText(getString(R.string.loading));

                            selectData(getSearchParameter());
                        }

                        break;
                    // Finish shows last page when rows exist, or no result for an empty list.
                    case Finish:

                        // onScroll fires often, so the footer is updated only when it differs from
                        // the wanted state.
                        if (footLoad.getVisibility() != View.GONE ||
                                !footText.getText().equals(getString(R.string.is_last_page))) {

                            footLoad.setVisibility(View.GONE);

                            if (supListViewAdapter.getVector().size() > 0) {
                                footText.setText(getString(R.string.is_last_page));
                            } else {
                                footText.setText(getString(R.string.find_no_result));
                            }
                        }
                        break;
                    // An empty answer shows no result; no further request is made until
                    // refreshSelect sets Next again.
                    case None:
                        if (footLoad.getVisibility() != View.GONE ||
                                !footText.getText().equals(getString(R.string.find_no_result))) {

                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.find_no_result));
                        }

                        break;
                    // A failed answer shows the failure text and stops paging until refreshSelect.
                    case Fail:

                        if (footLoad.getVisibility() != View.GONE ||
                                !footText.getText().equals(getString(R.string.loading_failure))) {

                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.loading_failure));
                        }

                        break;
                    // Hide blanks the footer and its spinner.
                    case Hide:

                        if (footLoad.getVisibility() != View.GONE)
                            footLoad.setVisibility(View.GONE);

                        if (!footText.getText().equals(""))
                            footText.setText("");
                        break;
                }
            } else {

                // When the end of the list is out of view, a connect_failure footer text is
                // cleared.
                if (footText.getText().equals(getString(R.string.connect_failure))) {
                    footText.setText("");
                }
            }
        }
    };

    /**
     * Shows the function name, using appFun's LDPI mark name in the LDPI style, and adds a small
     * red offline label through Html.fromHtml when offline.
     */
    public void setTitle(boolean isOffLine) {
        String movemarkName = billName;

        if (AppUtil.APP_STYLE == AppStyleType.LDPI)
            movemarkName = appFun.getMarkLDPI();

        StringBuffer intitle = new StringBuffer(movemarkName.trim());

        if (isOffLine)
        {
            intitle = intitle.append(" <font color=\"#FF0000\"><small>离线</small></font>");

            title_Content.setText(Html.fromHtml(intitle.toString()));
        } else {

            title_Content.setText(intitle.toString());
        }
    }

    /**
     * Cleanup runs before super.finish: unregisters the network listener, clears the global
     * offline search flag and saves the print mode. The back button and the default back key both
     * end here.
     */
    @Override
    public void finish() {

        //注销网络状态变更监听
        NetWorkMonitorManager.getInstance().unregister(this);

        // The flag is global, so leaving it set would put other screens into offline search.
        AppUtil.setOffLineSearch(false);

        saveDragListSetting();
        super.finish();
    }


    /**
     * 当前菜单的一些内容的保存
     */
    private void saveDragListSetting() {

        // Stores the current print mode for this user and bill; a Null mode (both boxes unticked)
        // writes nothing, so the earlier record stays and is restored next time.
        try {

            PrintSetMode printMode = getPrintMode();

            if (printMode != PrintSetMode.Null) {

                if (sqliteDBManager != null) {
                    Map value = new HashMap();

                    value.put("print", printMode.getValue());

                    // Same key initMenu reads; update if present, insert otherwise.
                    if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue()) != null) {
                        sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(value));
                    } else {
                        sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(value));
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDragListSettingFailure), ex);
        }

    }


    //查询单据明细
    private void searchDetailData(final List<SupListViewItem> selectDatas, final int currentIndex, final DrawSideFun item) {

        // Fetches the detail rows of one selected row and, by action, adds a print entry, adds an
        // upload request or starts sharing; print and upload answers are counted so the final step
        // runs once.
        try {

            // Detail filter built from the row's key; see getDetailParameter.
            SearchBillParameter parameter = getDetailParameter(selectDatas.get(currentIndex));

            // The parameter carries the master row: the selected row for print and upload, the
            // stored share row for share.
            switch (item) {
                case Print:
                case Upload:
                    parameter.setMap(selectDatas.get(currentIndex).getMap());
                    break;
                case Share:
                    parameter.setMap(shareMasterMap);
                    break;
            }

            //列表项响应
            HttpOnNextListener<BaseResultEntity> types = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {

                    try {
                        List<LinkedTreeMap> list;

                        // Only code 1 counts; other answers show "no related data" and add
                        // nothing, but still count as answered.
                        if (resultEntity != null && resultEntity.getCode() == 1) {

                            if (resultEntity.getContent() instanceof String) {
                                list = JsonUtil.toObject(resultEntity.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                            } else {
                                list = (List<LinkedTreeMap>) resultEntity.getContent();
                            }

                            List<Map> details = new ArrayList<>();

                            // Rows are copied into HashMaps so later code gets plain maps; an
                            // empty detail list adds nothing for this row.
                            if (list != null && list.size() > 0) {

                                for (LinkedTreeMap l : list) {

                                    Map tran = new HashMap();
                                    tran.putAll(l);

                                    details.add(tran);
                                }


                                switch (item) {

                                    // Print data pairs the row's master map with its details;
                                    // every successfully answered row gives one entry.
                                    case Print: {

                                        PrintData print = getPrintParameter(selectDatas.get(currentIndex).getMap(), details);
                                        if (print != null) {
                                            printList.add(print);
                                        }

                                        break;
                                    }

                                    // Upload saves the offline row as a new bill under the add
                                    // function.
                                    case Upload: {

                                        SaveBillParameter parameter = getSaveBillparameter(selectDatas.get(currentIndex).getMap(), details);
                                        if (parameter != null) {
                                            uploadList.add(parameter);
                                        }

                                        break;
                                    }
                                    // Share opens its dialog at once, since only one row is ever
                                    // shared.
                                    case Share:
                                        shareDetailedMap = details;
                                        startShare();
                                        break;
                                }

                            }
                        } else {
                            AppUtil.Toast(NewBillSearchActivity.this, "", ResUtil.getString(new String[] { "txt_no", "txt_find", "txt_related", "txt_data" }) + "！");
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.SearchDetailDataFailure), ex);
                    }
                    // Counted after both success and caught failure, so the round finishes even if
                    // some rows fail.
                    answered();
                }

                @Override
                public void onError(Throwable e) {

                    // Network errors count as answered too, e.g. three rows with one error still
                    // open the print dialog with two entries.
                    super.onError(e);
                    answered();
                }

                // The print dialog opens, or the upload starts, when the last of the responses
                // is handled, using whatever printList or uploadList holds at that moment.
                private void answered() {
                    if (item == DrawSideFun.Print && ++printAnswered == selectDatas.size()) {
                        if (printList != null && printList.size() > 0) {
                            AppUtil.setUI(NewBillSearchActivity.this, (x)-> {
                                new PrintSettingDialog(NewBillSearchActivity.this, printList, addBillId, billName, getPrintMode(), PrintSetType.Print, false).show();
                            });
                        }
                    } else if (item == DrawSideFun.Upload && ++uploadAnswered == selectDatas.size()) {
                        if (uploadList != null && uploadList.size() > 0) {
                            saveOffLineBill(uploadList, 0, new StringBuffer());
                        }
                    }
                }
            };

            // Detail URL is R.string.searchBillDetail, sent for this screen's function.
            WebApi api = new WebApi(types, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.searchBillDetail));

            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), parameter, api, 2);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchDetailDataFailure), ex);
        }
    }

    //开始分享
    private void startShare()
    {
        // Builds print data from the share maps and opens the template dialog on the UI thread.
        try {
            PrintData print = getPrintParameter(shareMasterMap, shareDetailedMap);

            AppUtil.setUI(this, (x)-> {
                new PrintTemplateDialog(this, print, addBillId, billName).show();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.startShareFailure), ex);
        }

    }

    /******************************** 离线单据相关代码   在线开始 ***********************************************/

    //依次上传离线单据，全部完成后显示结果
    private void saveOffLineBill(final List<SaveBillParameter> parameters, final Integer positon, final StringBuffer tip) {

        //列表项响应
        HttpOnNextListener<BaseResultEntity> itemListener = new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity resultSelect) {

                try {
                    if (resultSelect != null) {

                        // The answer belongs to the bill at positon, which was the one sent.
                        SaveBillParameter parameter = parameters.get(positon);

                        // The bill code from the add function's code column labels the result
                        // line, or "" when missing.
                        String billCode = StringUtil.getData(parameter.getMaster(), addFun.getCodeColumn(), "");
                        // Code 1 saves the local copy with the map from the answer; any other code
                        // saves it with null. Each bill gets a line in the summary.
                        if (resultSelect.getCode() == 1) {

                            Map map = JsonUtil.toObject(resultSelect.getContent().toString(), Map.class);

                            CacheUtil.SaveBillLocal(addFun.getId().toString(), parameter, map, 0);

                            tip.append(String.format("单据%s保存成功\n", billCode));
                        }
                        else {
                            CacheUtil.SaveBillLocal(addFun.getId().toString(), parameter, null, 0);

                            tip.append(String.format("单据%s保存失败\n",  billCode));
                        }

                        // Inventory info is updated for every answered bill, whether its save
                        // succeeded or not.
                        CacheUtil.UpdateInventoryInfo(addFun, parameter, true);

                        // The summary dialog appears after the last bill; closing or cancelling it
                        // reloads the list.
                        if (positon + 1 == parameters.size()) {

                            AppUtil.setUI(NewBillSearchActivity.this, (x)-> {
                                new AlertDialog.Builder(NewBillSearchActivity.this)
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(tip.toString())
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .setOnCancelListener((dialog)-> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .create()
                                        .show();
                            });

                        }
                        else {
                            // The next upload starts only after this answer, so bills go one at a
                            // time in list order.
                            saveOffLineBill(parameters, positon+1, tip);
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.SaveBillFailure), ex);
                }
            }

            @Override
            public void onError(Throwable e) {

                // An error ends the chain here: later bills are not sent and no summary dialog
                // appears.
                super.onError(e);

                AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.SaveBillFailure), e);
            }
        };

        // Sends the bill at positon to the add function's save API; the response handler above
        // calls this method again for the next index.
        WebApi api = new WebApi(itemListener, this);

        SaveBillParameter saveBillItem = parameters.get(positon);
        api.setContent(saveBillItem);
        api.setUrl(CacheUtil.getWebApi(addFun.getSaveApiId()));

        ApiManager.getInstance().sendMsg(api);
    }

/******************************** 离线单据相关代码   在线结束 ***********************************************/

    //删除单据
    private void deleteBill(final List<ApproveParameter> listPar) {

        try
        {
            // Delete URL from delApiId, or R.string.billDelete when it resolves to empty.
            String delApi = CacheUtil.getWebApi(delApiId);

            String url = StringUtil.isEmpty(delApi) ? getString(R.string.billDelete) : delApi;

            //初始化异步对象
            HttpOnNextListener<BaseResultEntity> http = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultApprove) {

                    try
                    {
                        // The content is parsed as a list of per-bill results; an answer without
                        // content shows nothing.
                        if (resultApprove != null && resultApprove.getContent() != null) {
                            List<ApproveResult> objects = JsonUtil.toObject(resultApprove.getContent().toString(), new TypeToken<List<ApproveResult>>() {
                            });

                            StringBuilder sb = new StringBuilder();

                            for (ApproveResult a : objects) {

                                sb.append(a.getBillCode());

                                // 6000 appends the delete-success text and -1 the server message,
                                // with no separator between bills; other codes add only the bill
                                // code.
                                switch (a.getResultCode()) {
                                    case 6000:
                                        sb.append(" 删除成功");
                                        break;
                                    case -1:
                                        sb.append(a.getMsg());
                                        break;
                                }
                            }

                            AppUtil.setUI(NewBillSearchActivity.this, (x)-> {
                                new AlertDialog.Builder(NewBillSearchActivity.this)
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(sb.toString())
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .setOnCancelListener((dialog)-> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .create()
                                        .show();
                            });

                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.DeleteBillFailure), ex);
                    }
                }
            };

            WebApi api = new WebApi(http, NewBillSearchActivity.this);
            api.setContent(listPar);
            api.setUrl(url);

            // Offline or offline search deletes local copies through CacheUtil, which gets the
            // same request; only OnLineing posts to the server, and any other state does nothing.
            if (AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch()) {
                CacheUtil.deleteBillLocal(CacheUtil.getAppFun(billId), listPar, api);
            } else if (AppUtil.getAppState() == AppStates.OnLineing) {
                ApiManager.getInstance().sendMsg(api);
            }
        }
        catch (Exception ex)
        {
            AppUtil.Toast(this, getTAG() + getString(R.string.DeleteBillFailure), ex);
        }
    }

    /******************************** 单据审核相关代码   开始 ***********************************************/

    //审核
    private void checkSign(final List<ApproveParameter> listPar) {

        // Sends the approve request for the given rows and shows a per-bill result summary, then
        // reloads on close.
        try {

            // Only the OnLine2OffLine state is refused here; other states go on to the request.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.Toast(this, "当前为离线状态，无法审核");
                return;
            }

            // Approve URL from checkApiId, or R.string.billApprove when it resolves to empty.
            String checkApi = CacheUtil.getWebApi(checkApiId);

            String url = StringUtil.isEmpty(checkApi) ? getString(R.string.billApprove) : checkApi;

            //初始化异步对象
            HttpOnNextListener<BaseResultEntity> http = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultApprove) {

                    try
                    {
                        String showInfo;

                        if (resultApprove != null && resultApprove.getContent() != null) {

                            List<ApproveResult> objects = JsonUtil.toObject(resultApprove.getContent().toString(), new TypeToken<List<ApproveResult>>() {
                            });

                            StringBuilder sb = new StringBuilder();
                            // Each line reads "<code> : <text>, " plus a newline, e.g. codes 6000
                            // and 6003 for bills A and B give "A : 审核成功" and "B : 审核失败—单据已审核";
                            // unknown codes leave just "<code> : ".
                            for (ApproveResult a : objects) {

                                sb.append(a.getBillCode());
                                sb.append(" : ");

                                //对有返回值得数据进行循环取值
                                switch (a.getResultCode()) {
                                    case 6000:
                                        sb.append("审核成功");
                                        break;
                                    //单据不存在
                                    case 6001:
                                        sb.append("审核失败—单据不存在");
                                        break;
                                    //库存不足
                                    case 6002:
                                        sb.append("审核失败—库存不足");
                                        break;
                                    //单据已审核
                                    case 6003:
                                        sb.append("审核失败—单据已审核");
                                        break;
                                    //没有审核权限
                                    case 6004:
                                        sb.append("审核失败—没有审核权限");
                                        break;
                                    //反序列化失败
                                    case 6005:
                                        sb.append("审核失败—反序列化失败");
                                        break;
                                    //该仓库正在盘点
                                    case 6006:
                                        sb.append("审核失败—该仓库正在盘点");
                                        break;
                                    case -1:
                                        sb.append(a.getMsg());
                                        break;
                                    default:
                                        break;
                                }

                                sb.append(", \n");
                            }

                            // The closing review text is appended after all lines.
                            showInfo = sb.append(ResUtil.getString(new String[] { "txt_review", "txt_over" }) + "。").toString();
                            AppUtil.setUI(NewBillSearchActivity.this, (x)-> {

                                new AlertDialog.Builder(NewBillSearchActivity.this)
                                        .setTitle(getString(R.string.txt_tips))
                                        .setMessage(showInfo)
                                        .setIcon(R.mipmap.ic_launcher_round)
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .setOnCancelListener((dialog)-> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        })
                                        .create()
                                        .show();
                            });

                        }
                        else
                        {
                            // An answer without content only shows the review-failure toast;
                            // nothing reloads.
                            AppUtil.Toast(NewBillSearchActivity.this, "", ResUtil.getString(new String[] { "txt_review", "txt_failure" }) + "！");
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtil.Toast(NewBillSearchActivity.this, getTAG() + getString(R.string.CheckSignFailure), ex);
                    }
                }
            };

            // Posted straight to the server, as approvals are not stored locally.
            WebApi api = new WebApi(http, this);
            api.setContent(listPar);
            api.setUrl(url);

            ApiManager.getInstance().sendMsg(api);


        }
        catch (Exception ex)
        {
            AppUtil.Toast(this, getTAG() + getString(R.string.CheckSignFailure), ex);
        }
    }

}
