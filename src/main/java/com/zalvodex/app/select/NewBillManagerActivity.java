/*
 * Shows a paged, multi-select list of bills of one kind and offers print, share, approve, offline
 * upload and offline delete actions from a side drawer. onCreate reads the bill's configuration
 * from CacheUtil using the intent extras, then builds the views, the drawer, the date tabs, the
 * search conditions and finally the list, in that order because each step reads fields an earlier
 * one set. Loading is driven by the list's scroll listener: refreshSelect only resets paging state
 * and empties the adapter, onScroll then calls selectData with getSearchParameter, and the reply
 * updates searchResult and CurrentPageNum for the next page. Search condition choices are kept in
 * SQLite under billId plus the SearchCondition key and restored by setSearchItemSelect, and the
 * drawer's print mode is stored per user and bill and written again in finish. Print and upload
 * send one detail request per selected bill and use reply counters in finishDetailReply to act
 * once the whole batch has answered.
 */
package com.zalvodex.app.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zalvodex.app.controls.DrawLayout.DrawItemHandler;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.PrintTemplateDialog.PrintTemplateDialog;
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
import com.zalvodex.app.core.form.SearchParameter;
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
 * All screen state lives in instance fields shared by the listeners, the network callbacks and the
 * init methods, so most methods depend on onCreate having run its init steps first.
 */
public class NewBillManagerActivity extends AppCompatActivity {
    /**
     * Filled lazily by getTAG from a string resource and put in front of every error toast text.
     */
    private String TAG;

    private String billId = "";//单据交互编号
    private boolean hasCheck = false;//是否审核
    private String billName = "";//单据名称
    private Long apiId = (long) -1;//查询接口编号
    private String webApi = "";//查询接口地址
    private String keyColumn = "";//主键值
    private String billColumns = "";//主体列
    private String offLineColums = "";//离线主体列
    private String masterAlias = "";//主体别名
    private String detailedAlias = "";//明细别名
    private List<BillItem> apiConfig = new ArrayList<BillItem>();//查询条件
    private List<Control> managerControls = new ArrayList<Control>();//控件列表

    /**
     * Column of the bill-date search field, found in initControl; while it is empty
     * getSearchParameter adds no date filter at all.
     */
    private String apiDateColumn;
    /**
     * Data type sent with the date filter; a date column typed as String is sent as StringDate
     * instead of its own type name.
     */
    private String dateType;
    /**
     * When null or 0, addFun is never looked up, so the new button stays hidden and the approve
     * group is not built.
     */
    private Long addBillId;//可新建单据编号
    private AppFun addFun;//可新建单据信息
    private Long checkApiId;//审核接口编号
    private String checkColumn;//审核列
    private String auditorValue;//审核判断值
    private String foreignKeyColumn;//外键
    private Boolean hasDel;//是否有删除条件
    private Long delApiId;  //删除接口编号
    /**
     * Starts from the project's offline flag, is forced on for debug builds in onCreate and forced
     * off for the LDPI style in initView; decides whether the offline switch is shown and wired.
     */
    private boolean canOffLine;//是否可以离线查询
    /**
     * Row clicks open the bill only while this is true; onCreate overwrites it from addFun when
     * one exists.
     */
    private boolean canEdit = true;//是否可编辑
    private AppFun appFun;//单据信息
    private SqliteDBManager sqliteDBManager;

    private View querySettingView;//查询条件配置View
    private Button addNewBtn;

    /**
     * footText also acts as the load guard: onScroll starts a page request only when its text is
     * empty (or, for an empty list, not already the loading text), and selectData clears it when a
     * reply or error arrives.
     */
    View footLoad; //底部ListView view
    TextView footText; //footTextView
    SwipeRefreshLayout swipLayout;
    SupListViewAdapter supListViewAdapter;//适配器

    //-----------------------BasePage页面空间属性值------------------------------------
    private ImageButton backBtn;//返回按钮
    private TextView titleView;    //标题按钮
    private ImageButton setBtn;   //设置按钮
    private SupListView supListView;//当前列表
    private CheckBox selectAll;//全选按钮
    private LinearLayout totalLayout; //合计LinearLayout
    private LinearLayout contentView;

    private Switch offLineSwitch;    //离线单据查询开关
    private TabLayout dateLayout;//日期选择容器
    private TextView dateSelect;//日期自定义选择按钮
    private ClearEditTextWithIcon searchEdit;//单号模糊查询框

    //-------------------------BasePage常用变量--------------------------
    private DrawerLayout drawerLayout;    //侧滑菜单父控件
    private DrawLayoutView drawLayoutView;//侧滑菜单

    /**
     * Paging state read by onScroll: Next lets another request start, while Finish, None and Fail
     * only change the footer text. selectData replies set it and refreshSelect puts it back to
     * Next.
     */
    SupSearchResult searchResult = SupSearchResult.Next;//查询结果下拉框状态
    /**
     * Page size sent to the API. Example: a reply of 100 rows moves CurrentPageNum from 1 to 2 and
     * keeps Next, while a reply of 37 rows sets Finish and no further page is asked for.
     */
    Integer pageCount = 100;//每页显示数量
    /**
     * One-based page requested next; refreshSelect resets it to 1 and only a full page of rows
     * increments it.
     */
    Integer CurrentPageNum = 1;//当前页数

    /**
     * Every row item added by addListView across all pages of the current screen.
     */
    private List<SupListViewItem> list = new ArrayList<>(); // 当前网络中数据信息
    /**
     * Key-column value to row item; addListView empties it at the start of each call, so it only
     * spans one reply batch.
     */
    private Map<String, SupListViewItem> findItemMap = new HashMap<>();

    /**
     * Built in initControl from the selectable master controls other than the date field; a
     * condition may carry a list of choices fetched later by getDetailedCondition.
     */
    private List<SearchCondition> searchConditions = new ArrayList<>();
    /**
     * Pattern for the committed range text shown in dateSelect.
     */
    private String dateFormat = "yyyy年MM月dd日";
    /**
     * Pattern for the custom-range tab labels and for the dates passed to the picker's show calls.
     */
    private String tabFormat = "yyyy-MM-dd";

    /**
     * Committed range used by searches; only updateCurDateShow copies the pending tabStartDay and
     * tabEndDay into these.
     */
    private Date startDay;
    private Date endDay;
    /**
     * Tabs inside the custom-range overlay; the picker callback writes the picked date into
     * whichever of the two is selected.
     */
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    /**
     * Built once on the first overlay show and kept for the activity's life; only its view is
     * moved into each new overlay.
     */
    private DatePicker mDatePicker;
    /**
     * Non-null only while a custom-range overlay exists; removeDateSelectView detaches it and sets
     * this back to null so the next show inflates a new one.
     */
    private View mSelectDateView;
    /**
     * Pending range edited by the preset tabs, the overlay tabs and the picker, and committed only
     * through updateCurDateShow.
     */
    private Date tabStartDay, tabEndDay;
    private View dateView;
    private RecyclerView querySettingMaster;
    private RecyclerView querySettingDetailed;
    /**
     * Read by offLineViewSet to show the date row and range text, and by getSearchParameter to
     * choose between the chosen range and today for online searches.
     */
    private boolean showDate = true;
    /**
     * Print payloads gathered from the detail replies of the current print batch; replaced by a
     * new list each time the print button is pressed.
     */
    private List<PrintData> printList = new ArrayList<>();
    /**
     * Master row of the bill being shared; searchDetailData also attaches it to every detail
     * request it sends through setMap.
     */
    private Map shareMasterMap;
    /**
     * Detail rows of the shared bill, set by the share branch of searchDetailData just before
     * startShare reads it.
     */
    private List<Map> shareDetailedMap;
    private List<SaveBillParameter> uploadList = new ArrayList<SaveBillParameter>();//上传列表
    /**
     * Detail replies counted so far in the current print batch; finishDetailReply compares it with
     * the batch size.
     */
    private int printReplyCount = 0;
    /**
     * Detail replies counted so far in the current upload batch, compared in the same way as the
     * print counter.
     */
    private int uploadReplyCount = 0;

    /**
     * Called through NetWorkMonitorManager after the register in onCreate, filtered by the
     * annotation to the NONE state. When the project supports offline use it switches the screen
     * to offline display: red offline title, switch checked and hidden, offline drawer group and
     * columns, then a reload. setOffLineSearch(false) runs first, but offLineViewSet(true) then
     * sets offline search back to true.
     */
    @NetWorkMonitor(monitorFilter = {NetWorkState.NONE})
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine()) {
            AppUtil.setUI(NewBillManagerActivity.this, (Context ctx) -> {
                setTitle(true);
                offLineSwitch.setChecked(true);//默认频繁切换时选择离线状态
                offLineSwitch.setVisibility(View.GONE);//直接隐藏离线切换按钮
                AppUtil.setOffLineSearch(false);
                offLineViewSet(true);
                refreshSelect();
            });
        }
    }

    /**
     * Each time the screen comes back, an OnLine2OffLine app state is moved on to Turn2OffLine, as
     * onCreate also does on first start.
     */
    @Override
    protected void onResume() {

        if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
            AppUtil.setAppState(AppStates.Turn2OffLine);
        }
        super.onResume();
    }

    /**
     * Confirm button of the custom-range overlay: a start later than the end only shows a toast,
     * otherwise the overlay closes, the pending range is committed and the list reloads. The check
     * compares full millisecond times, so equal start and end pass.
     */
    private View.OnClickListener confirmListener = v -> {
        try {
            if (tabStartDay.getTime() > tabEndDay.getTime()) {
                AppUtil.Toast(NewBillManagerActivity.this, "开始日期不能大于结束日期！");
            } else {
                removeDateSelectView();
                updateCurDateShow();
                refreshSelect();
            }
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " ConfirmListener Failure:", ex);
        }
    };

    /**
     * Reset button of the custom-range overlay: throws away pending edits by copying the committed
     * range back, relabels both tabs and moves the picker to the committed date of whichever tab
     * is selected. Nothing reloads until confirm is pressed.
     */
    private View.OnClickListener resetListener = v -> {
        try {
            tabStartDay = startDay;
            tabEndDay = endDay;
            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, tabFormat));
            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, tabFormat));
            if (startDateTab.isSelected())
                mDatePicker.show(DateUtil.dateFormat(startDay, tabFormat));
            else if (endDateTab.isSelected())
                mDatePicker.show(DateUtil.dateFormat(endDay, tabFormat));
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " ResetListener Failure:", ex);
        }
    };

    /**
     * Only RESULT_OK replies are handled and any failure inside becomes a toast. Codes 11 and 3
     * write a value into the managerControls entry named by the ControlIndex extra and move focus
     * on to the next control; 1001 is the reply from the new-bill screen opened by addNewBtn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == 11) {//扫码完成后自动提交
                    if (data == null) {
                        return;
                    }
                    // Only the first string of the list is used; a missing or empty list leaves
                    // the control untouched.
                    ArrayList<String> content = data.getStringArrayListExtra("codedContent");
                    // The -1 default stands for a missing extra and skips the write.
                    Integer index = data.getIntExtra("ControlIndex", -1);
                    if (index > -1) {
                        if (content != null && content.size() > 0) {
                            Control control = managerControls.get(index);
                            control.setValue(content.get(0));
                            control.setText(content.get(0));
                            ControlUtil.goNextFocus(NewBillManagerActivity.this, managerControls, control);
                        }
                    }
                } else if (requestCode == 3) {
                    if (managerControls == null) {
                        return;
                    }
                    String cont = data.getStringExtra("selectJSON");
                    LinkedTreeMap obj = JsonUtil.toObject(cont, new TypeToken<LinkedTreeMap>(){});
                    Integer index = data.getIntExtra("ControlIndex", -1);
                    if (index > -1) {
                        Control control = managerControls.get(index);
                        control.set(obj,true);
                        ControlUtil.goNextFocus(NewBillManagerActivity.this, managerControls, control);
                    }
                } else if (requestCode == 1001) {//单据新增编辑返回
                    // Returning from the new or edit screen resets paging so the scroll listener
                    // loads the list again from page one.
                    refreshSelect();
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
            }
        }
    }

    /**
     * Order matters: configuration fields are read first, then initView (needs canOffLine, addFun,
     * appFun and billName), initMenu (needs offLineSwitch and addBillId), initDateTab, initControl
     * (needs searchEdit and sqliteDBManager) and initSearch last, because offLineViewSet needs
     * offLineGroup from initMenu and the date views from initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_new_bill_manager);
            canOffLine = (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine());
            sqliteDBManager = SqliteDBManager.getInstance(this);
            // Registers this activity for network state callbacks such as onNetWorkStateChange;
            // finish unregisters it.
            NetWorkMonitorManager.getInstance().register(this);
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }

            Intent intent = getIntent();
            // BillId keys the bill's configuration in CacheUtil; ApiId and WebApi only give
            // fallbacks, which the appFun block below overrides when the bill is found.
            billId = intent.getStringExtra("BillId");
            apiId = intent.getLongExtra("ApiId", -1);//设置单据查询接口交互编号
            webApi = intent.getStringExtra("WebApi");//设置单据交互接口地址
            // The API entry, when found, supplies the columns, the key column and the URL; appFun
            // values below replace all three.
            AppApi api = CacheUtil.getApi(apiId);
            if (api != null) {
                billColumns = api.getColumns();
                keyColumn = api.getValueColumn();
                webApi = api.getApiUrl();
            }
            // The bill's own function entry supplies aliases, the foreign key, online and offline
            // columns, the key column, the select URL and the id of the function used to add or
            // edit bills.
            appFun = CacheUtil.getAppFun(billId);
            if (appFun != null) {
                billName = appFun.getName();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                offLineColums = appFun.getOffMasterColumns();
                billColumns = appFun.getMasterColumns();
                keyColumn = appFun.getKeyColumn();
                // The URL comes from the bill's select API id; if that resolves to an empty
                // string, the searchBill resource is used further down.
                webApi = CacheUtil.getWebApi(appFun.getSelectApiId());
                addBillId = appFun.getAddFunId();
            }

            // The add function carries the approval flag, approval API, auditor column and value,
            // and the edit permission used by the drawer's approve group and by row clicks.
            if (addBillId != null && addBillId != 0) {
                addFun = CacheUtil.getAppFun(String.valueOf(addBillId));
                if (addFun != null) {
                    hasCheck = addFun.getHasCheck();
                    checkApiId = addFun.getCheckApiId();
                    checkColumn = addFun.getAuditorStateColumn();
                    auditorValue = addFun.getAuditorValue();
                    canEdit = addFun.getCanEdit();
                }
            }

            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.searchBill);
            }

            // Debug builds allow offline search whatever the project says; initView can still turn
            // it off for the LDPI style.
            if (AppUtil.isApkInDebug()) {
                canOffLine = true;
            }
            initView();
            initMenu();
            initDateTab();
            initControl();
            initSearch();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    //初始化常用控件
    private void initView() {
        // Looks up the screen's views and wires their listeners; the offline switch, title, new
        // button, search box, pull-to-refresh and select-all are all set up here.
        try {
            offLineSwitch = findViewById(R.id.offLine_switch);//离线单据查询开关
            dateLayout = findViewById(R.id.date_tab);
            dateSelect = findViewById(R.id.date_tip);
            drawerLayout = findViewById(R.id.draw_menu);//侧滑菜单父控件
            drawLayoutView = findViewById(R.id.draw_view);//侧拉菜单

            backBtn = findViewById(R.id.left_button);//返回按钮

            titleView = findViewById(R.id.title_Content);//标题控件
            setBtn = findViewById(R.id.right_button);//设置按钮控件

            searchEdit = findViewById(R.id.search_view);
            swipLayout = findViewById(R.id.swip_layout);//下拉刷新

            contentView = findViewById(R.id.billmanager_content);
            addNewBtn = findViewById(R.id.btn_new);

            // The LDPI style never offers offline search, even after the debug override in
            // onCreate.
            if (AppUtil.APP_STYLE == AppStyleType.LDPI) {
                canOffLine = false;
            }
            // When offline is allowed but the app is not fully online, the switch is forced on and
            // hidden so the user cannot go back to online search; when online it starts off and
            // visible.
            if (canOffLine) {
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    offLineSwitch.setChecked(true);//默认频繁切换时选择离线状态
                    offLineSwitch.setVisibility(View.GONE);//直接隐藏离线切换按钮
                } else {
                    offLineSwitch.setChecked(false);//默认在线状态,可以切换离线
                    offLineSwitch.setVisibility(View.VISIBLE);//显示离线切换按钮
                }
                // A tap swaps the columns and the drawer's offline group through offLineViewSet
                // and then resets paging so the list reloads.
                offLineSwitch.setOnClickListener((View v) -> {
                    offLineViewSet(offLineSwitch.isChecked());
                    refreshSelect();
                });
            } else {
                offLineSwitch.setVisibility(View.GONE);//直接隐藏离线切换按钮
            }

            backBtn.setOnClickListener((View v) -> finish());//返回

            setBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_setting_config));
            setBtn.setOnClickListener((View v) -> {

            });
            //判断当前是否在线,设置标题
            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
                // Online with offline search off gives a plain title; every other combination gets
                // the red offline mark.
                setTitle(false);
            } else {
                setTitle(true);
            }

            // The new button appears only when the add function exists and the bill asks for a
            // bottom button; a function type id of 7 relabels it as edit. It opens BillActivity
            // with request 1001, whose OK reply reloads the list.
            if (addFun != null && appFun.getShowBottomBtn() ) {
                if (addFun != null && addFun.getFunTypeId() != null&&addFun.getFunTypeId()==7) {
                    addNewBtn.setText(R.string.txt_edit);
                }
                addNewBtn.setVisibility(View.VISIBLE);
                addNewBtn.setOnClickListener((View v) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("BillId", addBillId.toString());
                    Intent intent = new Intent(NewBillManagerActivity.this, BillActivity.class);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, 1001);
                });
            } else {
                addNewBtn.setVisibility(View.GONE);
            }

            // Tapping the search icon hides the keyboard and toggles the condition overlay, but
            // only when there are conditions to show; returning true consumes the tap.
            searchEdit.setIconClickListener(event -> {
                if (searchEdit.isFocused()) {
                    searchEdit.clearFocus();
                    InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                if (searchConditions != null && searchConditions.size() > 0) {
                    showSearchSettingView();
                }
                return true;
            });

            // Send, Done or an Enter key-down reloads, but only when the box has text; returning
            // false leaves the event unconsumed so the editor's default handling still runs.
            searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    if (StringUtil.isNotEmpty(searchEdit.getText().toString())) {
                        refreshSelect();
                    }
                }
                return false;
            });

            //打开侧滑菜单
            setBtn.setOnClickListener((View v) -> {
                drawerLayout.openDrawer(Gravity.RIGHT);
            });

            //初始化下拉刷新组件:刷新时执行
            swipLayout.setColorSchemeResources(R.color.colorBlue);
            // Pull-to-refresh only resets paging; selectData turns the spinner off when the reply
            // or error arrives.
            swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshSelect();
                }
            });
            searchEdit.requestFocus();
            totalLayout = findViewById(R.id.billmanager_total_layout);
            selectAll = findViewById(R.id.btn_selectAll);
            // Select-all checks or unchecks every row in the adapter. With an empty list the tap
            // is undone by flipping the box back, so it never shows checked over no rows.
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (v instanceof CheckBox) {
                            boolean checked = ((CheckBox) v).isChecked();//判断选择框状态
                            if (supListViewAdapter.getVector().size() > 0) {
                                if (checked) {
                                    supListViewAdapter.checkAll();
                                } else if (!checked) {
                                    supListViewAdapter.unCheckAll();
                                }
                                supListViewAdapter.notifyDataSetChanged();
                            } else {
                                // Puts the box back to the state it had before the tap, since
                                // there is nothing to select.
                                selectAll.setChecked(!checked);
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SelectAllFailure), ex);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Applies one mode: shows the drawer's offline group only when checked, records the mode in
     * AppUtil and rebuilds the list, with the offline columns when checked and offLineColums is
     * set. Because initListView creates a new adapter, loaded rows and selection are dropped; the
     * switch and network callers follow with refreshSelect to reset paging.
     */
    private void offLineViewSet(boolean checked) {
        try {
            // offLineGroup is null until initMenu has run.
            if (offLineGroup != null) {
                offLineGroup.setVisiable(checked);
                drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
            }
            AppUtil.setOffLineSearch(checked);
            dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
            dateSelect.setVisibility(!showDate ? View.GONE : View.VISIBLE);
            initListView(checked);
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitViewFailure), ex);
        }

    }

    /**
     * Adds the four preset tabs and sets all four range dates to now. Choosing a preset sets a
     * pending range ending now, commits it and reloads; the custom tab opens the overlay instead
     * and waits for its confirm button. Example: the week tab gives a start seven days before now,
     * the month tab a start one calendar month before now.
     */
    private void initDateTab() {
        try {
            dateLayout.addTab(dateLayout.newTab().setText("今天"));
            dateLayout.addTab(dateLayout.newTab().setText("近一周"));
            dateLayout.addTab(dateLayout.newTab().setText("近一个月"));
            dateLayout.addTab(dateLayout.newTab().setText("自定义"));
            // With all four dates at now, the range before any tab choice is today to today.
            tabStartDay = endDay = tabEndDay = startDay = new Date();
            dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // Dispatch is on the tab label text, so the case strings must match the
                        // labels added above.
                        if (tab.getText() != null) {
                            boolean isShow = true;
                            tabEndDay = new Date();
                            switch (tab.getText().toString()) {
                                case "今天":
                                    tabStartDay = tabEndDay;
                                    break;
                                case "近一周":
                                    tabStartDay = DateUtil.AddDayDate(-7, tabEndDay);
                                    break;
                                case "近一个月":
                                    tabStartDay = DateUtil.AddMonthDate(-1, tabEndDay);
                                    break;
                                case "自定义":
                                    // The custom tab does not reload here; its confirm button
                                    // does.
                                    isShow = false;
                                    showDateSelectView();
                                    break;
                                default:
                                    isShow = false;
                                    break;
                            }
                            // Also runs for the custom tab, where showDateSelectView has already
                            // reset the pending range to the committed one, so the shown text
                            // stays the same.
                            updateCurDateShow();
                            if (isShow) {
                                refreshSelect();
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitFailure), ex);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()) {
                            case "自定义":
                                removeDateSelectView();
                                break;
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()) {
                            case "自定义":
                                if (mSelectDateView == null) {
                                    showDateSelectView();
                                }
                                break;
                        }
                    }
                }
            });
            updateCurDateShow();
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitDateTabFailure), ex);
        }
    }

    /**
     * Rebuilds the condition lists from the bill's cached master controls: only controls marked as
     * select are used, the one whose mark name equals the bill_date resource becomes the date
     * filter, and every other becomes a BillItem in apiConfig. Items with a control type become
     * search conditions, and combo and select types also get a default value and an asynchronous
     * fetch of their choices.
     */
    private void initControl() {
        try {
            managerControls.clear();
            apiConfig.clear();
            searchConditions.clear();
            // True when no saved condition record exists for this bill yet; then the first
            // condition is preselected so a fresh screen starts with one active search field.
            boolean isFrist = sqliteDBManager == null || (sqliteDBManager != null && sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue()) == null);
            List<MasterControl> masterControls = CacheUtil.getMasterControl(billId);
            if (masterControls != null) {
                for (MasterControl masterControl : masterControls) {
                    if (!masterControl.isSelect()) {
                        continue;
                    }
                    BillItem billItem = BillItem.createBill(masterControl);
                    // The date field is matched by mark name, ignoring case, against a string
                    // resource, and is kept out of apiConfig so it never becomes a condition.
                    if (billItem.getMarkName().equalsIgnoreCase(getString(R.string.bill_date))) {
                        apiDateColumn = billItem.getColumn();
                        if (billItem.getDataType().equals("String")) {
                            dateType = "StringDate";
                        } else {
                            dateType = billItem.getDataType();
                        }
                    } else {
                        apiConfig.add(billItem);
                    }
                }

                // Items without a control type are skipped and never appear as conditions.
                for (BillItem billItem : apiConfig) {
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    SearchCondition searchCondition = new SearchCondition(billItem);
                    if (isFrist) {
                        searchCondition.setSelect(true);
                        isFrist = false;
                    }
                    searchConditions.add(searchCondition);
                    switch (billItem.getControlType()) {
                        case "ControlCom":
                        case "ControlComEdit":
                        case "ControlSelect":
                            //搜索条件加入默认值
                            String defValue = null;
                            // A system default applies only when it has a value and the item has
                            // its own web API; the salesperson field otherwise falls back to the
                            // logged-in user's employee id.
                            SysDefault sysDefault = CacheUtil.getSysDefault(1, billItem.getMarkId(), null);
                            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(billItem.getWebApi())) {
                                defValue = sysDefault.getValue();
                            }
                            if (billItem.getMarkName().equals("业务员") && StringUtil.isEmpty(defValue)) {
                                defValue = CacheUtil.getCurrentErpUser().getEmpId();
                            }
                            searchCondition.setDefValue(defValue);
                            if (isFrist) {
                                getDetailedCondition(searchCondition, true);
                                isFrist = false;
                            } else {
                                getDetailedCondition(searchCondition, false);
                            }
                            break;
                    }
                }
            }

            // Builds the hint from at most three condition names with spaces removed, joined by
            // the enumeration comma. With conditions A, B, C and D the hint reads 输入A、B、C等查询; with
            // only A it reads 输入A查询. Saved choices are then restored onto the conditions.
            if (searchEdit != null && searchConditions != null && searchConditions.size() > 0) {
                StringBuffer sb = new StringBuffer("输入");
                for (int i = 0; i < searchConditions.size() && i < 3; i++) {
                    SearchCondition s = searchConditions.get(i);
                    if (!sb.toString().equals("输入")) {
                        sb.append('、');
                    }
                    sb.append(s.getName().replace(" ", ""));
                }
                if (searchConditions.size() > 3) {
                    sb.append("等查询");
                } else {
                    sb.append("查询");
                }
                searchEdit.setHint(sb);
                setSearchItemSelect();
            }

            // With no conditions the search box is hidden, and the icon listener would not open
            // the overlay anyway.
            if (searchConditions == null || searchConditions.size() == 0) {
                searchEdit.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * Builds the first list: it follows the switch state when offline is allowed and forces online
     * mode otherwise.
     */
    private void initSearch() {
        try {
            if (canOffLine) {
                offLineViewSet(offLineSwitch.isChecked());
            } else {
                offLineViewSet(false);
            }
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitSearchFailure), ex);

        }
    }

    /**
     * Replaces the list view and its adapter with new ones inside contentView, so earlier rows and
     * selection are gone. The footer's text view is the paging status line that onScroll reads and
     * selectData clears.
     */
    private void initListView(boolean checked) {
        try {
            contentView.removeAllViews();
            supListView = new SupListView(NewBillManagerActivity.this);
            supListView.setChooseOpen(true);
            supListView.setMultiple(true);
            supListView.setVerticalScrollBarEnabled(false);
            supListView.setMargin(new ListViewPadOrMargin(0, 10, 0, 10));
            contentView.addView(supListView);
            supListViewAdapter = new SupListViewAdapter(NewBillManagerActivity.this, supListView, totalLayout);
            // The footer is the last child of the list, so onScroll sees the end of the list when
            // the footer becomes visible.
            View footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
            View footer_tv = footer.findViewById(R.id.loading_content);
            supListView.addFooterView(footer);
            supListView.setFooter(footer_tv);
            footText = (TextView) footer.findViewById(R.id.text_view);
            footLoad = footer.findViewById(R.id.loading_view);
            SupListenerBuilder listenerBuilder = new SupListenerBuilder()
                    .setOnSubItemKeyListener(onSubItemKeyListener).setOnIListViewItemClickListener(onIListViewItemClickListener);
            supListViewAdapter.setListener(listenerBuilder);
            supListViewAdapter.setListener(listenerBuilder);
            // Offline columns are used only when offline is checked and offLineColums is
            // non-empty; otherwise billColumns.
            supListViewAdapter.setColumns(checked && StringUtil.isNotEmpty(offLineColums) ? offLineColums : billColumns);
            supListViewAdapter.notifyDataSetChanged();
            supListView.setOnScrollListener(onScrollListener);//尝试设置OnScrollListener监听器
            // The totals row follows what the adapter reports for its columns.
            if (supListViewAdapter.isShowTotal()) {
                totalLayout.setVisibility(View.VISIBLE);
            } else {
                totalLayout.setVisibility(View.GONE);
            }

            if (supListView.isMultiple()) {
                selectAll.setVisibility(View.VISIBLE);//显示全选按钮
            } else {
                selectAll.setVisibility(View.GONE);//隐藏全选按钮
            }
        } catch (Exception ex) {
            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.InitListViewFailure), ex);
        }
    }

    /**
     * Only CheckClick does any work; the three lookup callbacks return null.
     */
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public BillParameter getParameter(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public String getApi(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public Control getControl(ListViewControl listViewControl) {
            return null;
        }

        // Keeps supListView's selection list in step with the row check boxes and syncs
        // select-all: it turns on when every adapter row is selected and turns off only when the
        // selection becomes empty. Example: with three rows all checked the box is on; unchecking
        // one leaves two selected and the box stays on.
        @Override
        public void CheckClick(SupListViewItem item, SupListViewAdapter.ViewHolder holder, boolean checked) {
            try {
                if (checked) {
                    // The contains check stops the same item being added twice when its box is
                    // checked again.
                    if (supListView.isMultiple() && !supListView.getSelectedItems().contains(item)) {
                        supListView.getSelectedItems().add(item);
                    }
                    supListView.setSelectItem(item);
                    int size = (supListView.getSelectedItems() != null ? supListView.getSelectedItems().size() : 0);
                    if (supListViewAdapter.getCount() == size) {
                        selectAll.setChecked(true);
                    }
                } else {
                    // In single-select mode unchecking clears the one selected item instead of
                    // editing a list.
                    if (supListView.isMultiple()) {
                        supListView.getSelectedItems().remove(item);
                        int size = (supListView.getSelectedItems() != null ? supListView.getSelectedItems().size() : 0);
                        if (size == 0) {
                            selectAll.setChecked(false);
                        }
                    } else {
                        supListView.setSelectItem(null);
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }
    };

    /**
     * With edit permission, opens the add function's BillActivity for the tapped row, passing the
     * key column's value as text plus its Java simple type name so the other screen can rebuild
     * it. The row's data map is handed to DeliverData first. Request code 12 has no branch in
     * onActivityResult, so coming back does not reload.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {
            try {
                if (canEdit) {
                    DeliverData.setSelectBill((LinkedTreeMap)item.getDataSourceMap());
                    Intent intent = new Intent(NewBillManagerActivity.this, BillActivity.class);
                    Object obj = item.getData(keyColumn);
                    String objType = obj.getClass().getSimpleName();
                    intent.putExtra("selectGoodKeyValue", obj.toString());
                    intent.putExtra("selectGoodKeyValueType", objType);
                    intent.putExtra("BillId", String.valueOf(addBillId));
                    startActivityForResult(intent, 12);
                }
            } catch (Exception e) {
                AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), e);
            }
        }
    };

    /**
     * Drawer group holding offline upload and delete; created in initMenu and shown or hidden by
     * offLineViewSet.
     */
    private DrawLayoutGroup offLineGroup;

    /**
     * Builds the drawer from the stored print setting and the user's rights: a print group when
     * print rights exist for the add function, an approve group when the bill needs approval and
     * the user may approve, a share group always, and the offline group last. Then it wires the
     * floating print button and the item clicks, which dispatch on each item's open mark.
     */
    private void initMenu() {
        try {
            Integer printSet = 0;
            LinkedTreeMap printRecord = new LinkedTreeMap();
            if (sqliteDBManager != null) {
                // The print setting is stored per user and bill. A stored value that cannot be
                // parsed is overwritten with null and the default 0 is kept.
                SqliteUnit printSetUnit = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue());
                if (printSetUnit != null) {
                    String printSetStr = printSetUnit.getJsonValue();
                    if (StringUtil.isNotEmpty(printSetStr)) {
                        try {
                            printRecord = JsonUtil.toObject(printSetStr, LinkedTreeMap.class);
                            Object print = printRecord.get("print");
                            if (print != null) {
                                printSet = Integer.valueOf(printRecord.get("print").toString());
                            }
                        } catch (Exception ex) {
                            sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), null);
                        }
                    }
                } else {
                    // A first visit creates the record with print 0, so both print choices start
                    // unchecked.
                    printRecord.put("print", 0);
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(printRecord));
                }
            }
            boolean isBluetoothPrint = false;//蓝牙
            boolean isRemotePrint = false;//远程
            // 1 turns on Bluetooth only, 2 remote only, 3 both; 0 or any other value leaves both
            // off. getPrintMode reads the same two flags back when finish saves them.
            switch (printSet) {
                case 1:
                    isBluetoothPrint = true;
                    break;
                case 2:
                    isRemotePrint = true;
                    break;
                case 3:
                    isBluetoothPrint = true;
                    isRemotePrint = true;
                    break;
            }
            List<DrawLayoutGroup> groups = new ArrayList<>();
            DrawLayoutGroup printGroup = new DrawLayoutGroup();
            // The print group, its config item and its print button only exist with print rights,
            // so getPrintMode returns Null without them.
            if (CacheUtil.getPrintRole(addBillId)) {
                printGroup.setTitle("打印");
                DrawLayoutItem printSetItem = new DrawLayoutItem("打印配置", "蓝牙打印", "远程打印", isBluetoothPrint, isRemotePrint);
                printSetItem.setControlType("selectButton");
                printGroup.addItem(printSetItem);
                printGroup.setHasButton(true);
                printGroup.setBtnStr("打印");
                groups.add(printGroup);
            }
            // Approval needs both the add function's flag and the user's approval right for that
            // function.
            if (hasCheck && CacheUtil.getApproveRole(addBillId)) {
                DrawLayoutGroup approveGroup = new DrawLayoutGroup();
                approveGroup.setTitle("审核");
                FunCheck funCheck = new FunCheck();
                funCheck.setCheckType(0);
                funCheck.setIcoName("versionupdate");
                funCheck.setName("审核");
                funCheck.setVisible(true);
                DrawLayoutItem approveItem = new DrawLayoutItem((long) -1, funCheck.getName(), funCheck.getIcoName(), "Approve");//审核单据
                approveItem.setControlType("imageClick");

                approveItem.setDataSource(funCheck);
                approveItem.setItemHeight(35);
                approveGroup.addItem(approveItem);

                groups.add(approveGroup);
            }
            {
                // Sharing is always offered; its click handler only acts with exactly one selected
                // bill.
                DrawLayoutGroup shareGroup = new DrawLayoutGroup();
                shareGroup.setTitle("分享");
                shareGroup.setVisiable(true);
                FunCheck funCheck = new FunCheck();
                funCheck.setCheckType(0);
                funCheck.setIcoName("share");
                funCheck.setName("分享小票");
                funCheck.setVisible(true);
                DrawLayoutItem approveItem = new DrawLayoutItem((long) -1, funCheck.getName(), funCheck.getIcoName(), "Share");
                approveItem.setControlType("imageClick");
                approveItem.setDataSource(funCheck);
                approveItem.setItemHeight(35);
                shareGroup.addItem(approveItem);
                groups.add(shareGroup);
            }

            // Starts visible only when the switch is on; offLineViewSet toggles it afterwards.
            offLineGroup = new DrawLayoutGroup();
            offLineGroup.setTitle("离线管理");
            offLineGroup.setVisiable(offLineSwitch.isChecked());
            FunCheck uploadfunCheck = new FunCheck();
            uploadfunCheck.setCheckType(0);
            uploadfunCheck.setIcoName("uploadlog");
            uploadfunCheck.setName("上传单据");
            uploadfunCheck.setVisible(true);
            DrawLayoutItem uploadItem = new DrawLayoutItem((long) -1, uploadfunCheck.getName(), uploadfunCheck.getIcoName(), "Upload");
            uploadItem.setControlType("imageClick");
            uploadItem.setDataSource(uploadfunCheck);
            uploadItem.setItemHeight(35);

            FunCheck deletefunCheck = new FunCheck();
            deletefunCheck.setCheckType(0);
            deletefunCheck.setIcoName("icon_delete");
            deletefunCheck.setName("删除单据");
            deletefunCheck.setVisible(true);
            DrawLayoutItem deleteItem = new DrawLayoutItem((long) -1, deletefunCheck.getName(), deletefunCheck.getIcoName(), "OffDelete");
            deleteItem.setControlType("imageClick");
            deleteItem.setDataSource(deletefunCheck);
            deleteItem.setItemHeight(35);

            offLineGroup.addItem(uploadItem);
            offLineGroup.addItem(deleteItem);
            groups.add(offLineGroup);

            // Setting the list before the listeners puts the groups on screen; all later edits go
            // through the groups' own flags.
            drawLayoutView.setList(groups);
            //配置悬浮按钮点击事件
            drawLayoutView.setDrawLayoutButtonListener((button, postion) -> {
                try {
                    // Dispatch is on the button label, so it must match the text passed to
                    // setBtnStr.
                    switch (button.getText().toString()) {
                        //当悬浮按钮为“打印”时
                        case "打印":
                            // Printing needs at least one selected bill.
                            if (supListView.getSelectedItems().size() == 0) {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                                return;
                            }
                            // A fresh list and a zero counter start a new batch; copying the
                            // selection keeps the batch and its size fixed even if the user
                            // changes the selection while replies arrive.
                            printList = new ArrayList<>();
                            printReplyCount = 0;
                            List<SupListViewItem> printItems = new ArrayList<SupListViewItem>();
                            printItems.addAll(supListView.getSelectedItems());

                            // One detail request is sent per selected bill, all at once. The print
                            // dialog opens once every response has arrived.
                            for (int i = 0; i < printItems.size(); i++) {
                                searchDetailData(printItems,i,DrawSideFun.Print);
                            }
                            break;

                    }
                } catch (Exception exp) {

                    AppUtil.Toast(this, getTAG() + "drawLayoutView.DrawLayoutClick", exp);
                }
            });
            // Any drawer item click closes the drawer first and then dispatches on the item's open
            // mark.
            drawLayoutView.setDrawLayoutClickListenter((DrawItemHandler handler) -> {
                drawerLayout.closeDrawers();
                switch (handler.getItem().getOpenMark()) {
                    case "Share":
                        // Sharing needs exactly one selected bill: none does nothing, more than
                        // one shows a toast. The master map is stored before the detail request so
                        // startShare can pair it with the reply.
                        if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                            if (supListView.getSelectedItems().size()>1){
                                AppUtil.Toast(this, "仅能分享一项！");
                                return;
                            }
                            shareMasterMap = supListView.getSelectedItems().get(0).getMap();
                            searchDetailData(supListView.getSelectedItems(),0,DrawSideFun.Share);
                        }
                        break;
                    case "Upload":
                        try {
                            if (supListView.getSelectedItems().size() == 0) {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                                return;
                            }
                            // A fresh list and a zero counter start a new upload batch; the
                            // selection is copied so its size stays fixed while replies arrive.
                            uploadList = new ArrayList<>();
                            uploadReplyCount = 0;
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                                List<SupListViewItem> sourceitems = new ArrayList<SupListViewItem>();
                                sourceitems.addAll(supListView.getSelectedItems());
                                for (int i = 0; i < sourceitems.size(); i++) {
                                    searchDetailData(sourceitems,i,DrawSideFun.Upload);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.UploadFailure), ex);
                        }

                        break;

                    case "OffDelete":
                        try {
                            // Each selected row's non-null fields are copied under keys converted
                            // by underlineToCamel on the underscore, wrapped with the bill id and
                            // name, and sent as one delete request.
                            List<ApproveParameter> deleteList = new ArrayList<ApproveParameter>();
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                                for (SupListViewItem item : supListView.getSelectedItems()) {
                                    Map masterDA = new HashMap();
                                    for (Object val : item.getMap().keySet()) {
                                        Object source = item.getMap().get(val);
                                        if (source != null) {
                                            String key = StringUtil.underlineToCamel(val.toString(), "_");
                                            masterDA.put(key, source);
                                        }
                                    }
                                    // billId must parse as an integer; otherwise the catch below
                                    // reports the failure and nothing is sent.
                                    ApproveParameter deletePar = new ApproveParameter(Integer.parseInt(billId), billName);
                                    deletePar.setMaster(masterDA);
                                    deleteList.add(deletePar);
                                }
                                deleteBill(deleteList);
                            } else {
                                AppUtil.Toast(this, getString(R.string.select_bill));
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.DeleteFailure), ex);
                        }

                        break;
                    // Only rows whose checkColumn value is not equal to auditorValue are sent for
                    // approval; if every selected row already matches, a toast says there is
                    // nothing to approve. An empty selection does nothing.
                    case "Approve":
                        try {
                            List<ApproveParameter> approveParameters = new ArrayList<ApproveParameter>();
                            Boolean flag = false;
                            if (supListView.getSelectedItems() != null && supListView.getSelectedItems().size() > 0) {
                                for (SupListViewItem item : supListView.getSelectedItems()) {
                                    Object checkData = item.getData(checkColumn);
                                    // equals compares auditorValue with the raw cell object, so a
                                    // cell of another Java type never matches and that row is
                                    // sent.
                                    if (!auditorValue.equals(checkData)) {
                                        flag = true;
                                        Map masterDA = new HashMap();
                                        for (Object val : item.getMap().keySet()) {
                                            Object source = item.getMap().get(val);
                                            if (source != null) {
                                                String key = StringUtil.underlineToCamel(val.toString(), "_");
                                                masterDA.put(key, source);
                                            }
                                        }
                                        ApproveParameter approveParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                                        approveParameter.setMaster(masterDA);
                                        approveParameters.add(approveParameter);
                                    }
                                }
                                if (flag) {
                                    checkSign(approveParameters);
                                } else {
                                    AppUtil.Toast(this, "无待审核单据");
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(this, getTAG() + getString(R.string.ApproveFailure), ex);
                        }
                        break;
                }
            });

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitMenuDataFailure), ex);
        }
    }

    /**
     * Commits the pending range and shows it as start — end in dateFormat; the label is set
     * through AppUtil.setUI.
     */
    private void updateCurDateShow() {
        try {
            startDay = tabStartDay;
            endDay = tabEndDay;
            StringBuilder sb = new StringBuilder();
            sb.append(DateUtil.dateFormat(startDay, dateFormat)).append(" — ").append(DateUtil.dateFormat(endDay, dateFormat));
            AppUtil.setUI(this, context -> {
                dateSelect.setText(sb.toString());
            });

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpdateCurDateShowFailure), ex);
        }
    }

    /**
     * Reads the print mode back from the drawer: it takes the first group titled as the print
     * group and the last item in it labelled as the print config, then maps its two check flags.
     * First only gives BlueTooth, second only Remote, both BlueRemote; a missing group or item,
     * neither flag, or an error gives Null.
     */
    private PrintSetMode getPrintMode() {
        try {
            if (drawLayoutView.getList().size() > 0) {
                Iterator<DrawLayoutGroup> it = drawLayoutView.getList().iterator();
                DrawLayoutGroup info = null;
                while (it.hasNext()) {
                    DrawLayoutGroup menu = it.next();
                    // Group and item are found by their display titles, so these strings must
                    // match the ones used in initMenu.
                    if (menu.getTitle().equalsIgnoreCase("打印")) {
                        info = menu;
                        break;
                    }
                }
                if (info != null) {
                    DrawLayoutItem printSetItem = null;
                    Iterator<DrawLayoutItem> itemit = info.getItems().iterator();
                    while (itemit.hasNext()) {
                        DrawLayoutItem printItem = itemit.next();
                        // There is no break, so if several items share this label the last one
                        // wins.
                        if (printItem.getText().equalsIgnoreCase("打印配置")) {
                            printSetItem = printItem;
                        }
                    }
                    if (printSetItem != null) {
                        if (!printSetItem.isFChecked() && !printSetItem.isSChecked()) {
                            return PrintSetMode.Null;
                        } else if (printSetItem.isFChecked() && !printSetItem.isSChecked()) {
                            return PrintSetMode.BlueTooth;
                        } else if (!printSetItem.isFChecked() && printSetItem.isSChecked()) {
                            return PrintSetMode.Remote;
                        } else if (printSetItem.isFChecked() && printSetItem.isSChecked()) {
                            return PrintSetMode.BlueRemote;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintModeFailure), ex);
        }
        return PrintSetMode.Null;
    }

    /**
     * Shows the custom-range overlay over the window, just below the date tab row, with the picker
     * opened on the committed start. The overlay and its two tabs are inflated again after every
     * removeDateSelectView, while the picker is built once for the activity's life.
     */
    private void showDateSelectView() {
        try {
            TabLayout tabLayout = null;
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);
                tabLayout = mSelectDateView.findViewById(R.id.table_item);
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
                tabLayout.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, tabFormat)));
                tabLayout.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, tabFormat)));
            }
            // Editing always starts from the committed range, dropping earlier unconfirmed
            // changes.
            tabStartDay = startDay;
            tabEndDay = endDay;
            if (startDateTab == null || endDateTab == null) {
                if (tabLayout == null) {
                    tabLayout = mSelectDateView.findViewById(R.id.table_item);
                }
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
            } else {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(tabStartDay, tabFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(tabEndDay, tabFormat));
            }
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            Button confirmBtn = mSelectDateView.findViewById(R.id.btn_confirm);

            confirmBtn.setCompoundDrawablePadding(1);//Drawable和text间距 单位:像素
            confirmBtn.setOnClickListener(confirmListener);
            Button resetBtn = mSelectDateView.findViewById(R.id.btn_reset);
            resetBtn.setOnClickListener(resetListener);
            // A tap on the shadow closes the overlay without committing, like leaving the custom
            // tab.
            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener(v -> AppUtil.setUI(this, (context) -> removeDateSelectView()));

            if (decorView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.gravity = Gravity.TOP;
                // Top margin is the date row's bottom on screen plus 4dp, so the overlay starts
                // under the row and leaves it usable.
                int moveHeight = getMoveHeight(dateLayout);
                param.setMargins(0, moveHeight + DensityUtil.dipToPx(this, 4), 0, 0);
                decorView.addView(mSelectDateView, param);
            }

            if (mDatePicker == null) {
                // The callback writes the picked time into the pending date of the selected tab
                // and relabels it; nothing is committed until confirm.
                mDatePicker = new DatePicker.DateBuilder(this, "", time -> {
                    try {
                        if (startDateTab.isSelected()) {
                            tabStartDay = time;
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(tabStartDay, tabFormat));
                        } else if (endDateTab.isSelected()) {
                            tabEndDay = time;
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(tabEndDay, tabFormat));
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + getString(R.string.CustomDateRangeChooseFailure), ex);
                    }
                }, "1970-01-01", "2099-12-31")
                        .setDisplayPattern(3)
                        .build();
            }
            // The picker always opens on the committed start date, whichever tab is selected.
            mDatePicker.show(DateUtil.dateFormat(startDay, tabFormat));
            // Switching tabs moves the picker to the committed start or end date, not to a pending
            // one the user already picked.
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Date showDate = startDay;
                    switch (tab.getPosition()) {
                        case 0:
                            showDate = startDay;
                            break;
                        case 1:
                            showDate = endDay;
                            break;
                    }
                    mDatePicker.show(DateUtil.dateFormat(showDate, tabFormat));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The single picker view is placed into this overlay every time; removeDateSelectView
            // detaches it first so it can be added to the next one.
            dateView = mDatePicker.getView();
            LinearLayout dataLay = mSelectDateView.findViewById(R.id.data_picker);
            dataLay.addView(dateView, viewParam);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowDateSelectViewFailure), ex);
        }
    }

    /**
     * Returns true only when an overlay was open and has been removed; callers in this class
     * ignore the result.
     */
    private boolean removeDateSelectView() {
        try {
            if (mSelectDateView != null) {
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                LinearLayout dataLay = mSelectDateView.findViewById(R.id.data_picker);
                // Clearing data_picker frees the shared picker view from this overlay before it is
                // dropped.
                dataLay.removeAllViews();
                decorView.removeView(mSelectDateView);
                mSelectDateView = null;
                return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }
        return false;
    }

    /**
     * Toggles the search condition overlay under the search box. The first call builds it: a left
     * list of conditions with check boxes, a right list of the clicked condition's choices, and
     * confirm and reset buttons. Later calls remove it and save the settings when it is attached,
     * or re-read the saved settings and attach it again when it is not.
     */
    private void showSearchSettingView() {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.TOP;

            int moveHeight = getMoveHeight(searchEdit);
            // Top margin is the search box's bottom on screen plus 3dp, so the overlay sits just
            // below it.
            param.setMargins(0, moveHeight + DensityUtil.dipToPx(NewBillManagerActivity.this, 3), 0, 0);
            if (querySettingView == null) {
                // Saved choices are applied before the lists are first bound so the check marks
                // show them.
                setSearchItemSelect();
                querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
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
                // Tapping a condition row shows its choices on the right, or clears the right list
                // if it has none, and marks it as the only clicked row, which bindHolder paints
                // white.
                querySettingMaster.setAdapter(new BaseRecyclerAdapter<SearchCondition>(this, searchConditions, R.layout.list_item_search_mulselect_condition, (typePosition, itemView) -> {
                    try {
                        SearchCondition item = searchConditions.get(typePosition);
                        if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                            showQuerySettingDetailedView(item);
                        } else {
                            querySettingDetailed.setAdapter(null);
                        }
                       if (!item.isClick()) {
                            for (SearchCondition searchCondition: searchConditions) {
                                 searchCondition.setClick(false);
                             }
                            item.setClick(true);
                         }

                        querySettingMaster.getAdapter().notifyDataSetChanged();
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + " QueryMaster OnClick Failure:", ex);
                    }
                }) {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, final SearchCondition item, int position) {
                        try {
                            TextView name = (TextView) holder.getView(R.id.txt_label);
                            CheckBox  dagou = (CheckBox ) holder.getView(R.id.image_dagou);
                            name.setText(item.getName());
                            if (item.isSelect()) {
                                dagou.setChecked(true);
                            } else {
                                dagou.setChecked(false);
                            }
                            // Toggling a condition's box clears its choices and, when turned on,
                            // selects the first choice and copies its value into the condition. A
                            // condition without choices only flips its select flag and the right
                            // list is cleared.
                            dagou.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DeliverData.setControlSelects(null);
                                    item.setSelect(dagou.isChecked());
                                    boolean isAdetailed = false;
                                     if (!item.isClick()) {
                                        for (SearchCondition searchCondition: searchConditions) {
                                             searchCondition.setClick(false);
                                         }
                                        item.setClick(true);
                                        isAdetailed = true;
                                     }
                                    if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                                        for(SearchCondition searchCondition : item.getDetailed()){
                                            searchCondition.setSelect(false);
                                        }
                                        // Turning the box off leaves every choice unselected,
                                        // which is how saveQuerySetting later records nothing for
                                        // it.
                                        if(dagou.isChecked()){
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());
                                        }
                                        showQuerySettingDetailedView(item);
                                    }else{
                                        querySettingDetailed.setAdapter(null);
                                    }
                                    if (isAdetailed) {
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                            // The clicked row gets a white background and all others the page
                            // background colour, matching the click flag kept above.
                            if (item.isClick()) {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " QueryMaster Adapter Failure:", ex);
                        }

                    }
                });

                decorView.addView(querySettingView, param);
                // Closing by the shadow saves the choices but does not reload; only confirm and
                // reset reload the list.
                querySettingView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                        saveQuerySetting();
                    }
                });
            } else {
                // An attached overlay is removed and saved; a detached one is refreshed from
                // storage and attached again.
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                    saveQuerySetting();
                } else {
                    setSearchItemSelect();
                    decorView.addView(querySettingView, param);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingViewFailure), ex);
        }
    }


    /**
     * Closes the overlay if attached, saves the choices, redraws the left list and resets paging
     * so the list reloads with the new filters.
     */
    private View.OnClickListener queryConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                refreshSelect();
            } catch (Exception ex) {
                AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " QueryConfirmListener Failure:", ex);
            }
        }
    };
    /**
     * Deselects every condition and choice and clears every click mark, then saves the now empty
     * setting and reloads.
     */
    private View.OnClickListener queryResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DeliverData.setControlSelects(null);
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }
                // Condition values are left in place; getSearchParameter ignores them because only
                // selected conditions are sent.
                if (searchConditions != null && searchConditions.size() > 0) {
                    for (SearchCondition searchCondition : searchConditions) {
                        searchCondition.setClick(false);
                        if (searchCondition.isSelect()) {
                            searchCondition.setSelect(false);
                            if (searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                                for (SearchCondition condition : searchCondition.getDetailed()) {
                                    if (condition.isSelect()) {
                                        condition.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }
                // The saved record becomes an empty map rather than being removed, so initControl
                // will not preselect the first condition next time.
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                querySettingDetailed.setAdapter(null);
                refreshSelect();
            } catch (Exception ex) {
                AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " QueryResetListener Failure:", ex);
            }
        }
    };

    /**
     * Applies the saved condition record, if there is one, to every condition; with no record
     * nothing changes.
     */
    private void setSearchItemSelect() {
        try {
            if (sqliteDBManager != null) {
                SqliteUnit searchSetUnit = sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue());
                if (searchSetUnit != null && StringUtil.isNotEmpty(searchSetUnit.getJsonValue())) {
                    String searchSetStr = searchSetUnit.getJsonValue();
                    Map searchSetMap = JsonUtil.toObject(searchSetStr, Map.class);
                    for (SearchCondition searchCondition : searchConditions) {
                        setSearchItemSelect(searchSetMap, searchCondition);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    /**
     * Decides whether one condition ends up selected: an entry saved under its id wins, else its
     * default value, and defaults apply only when a saved record exists. A condition with choices
     * stays selected only if some choice's value equals that text, ignoring case; that choice is
     * selected and its value copied in. Example: a saved entry A01 for a condition whose choices
     * include a01 selects it and that choice.
     */
    private void setSearchItemSelect(Map<String, Object> searchSetMap, SearchCondition searchConditions) {
        try {
            boolean isSelect =false ;
            String Text= null;
            if (searchSetMap!=null && searchSetMap.containsKey(searchConditions.getId().toString())) {
                isSelect = true;
                Text =StringUtil.getDataStr(searchSetMap,searchConditions.getId().toString());
            } else if (searchSetMap != null && searchConditions.getDefValue() != null) {
                isSelect = true;
                Text = searchConditions.getDefValue();
            }

            if (isSelect) {
                searchConditions.setSelect(true);
                if (searchConditions.getDetailed() != null && searchConditions.getDetailed().size() > 0) {
                    if (Text != null) {
                        boolean flag = false;
                        for (SearchCondition detailed : searchConditions.getDetailed()) {
                            if (detailed.getValue().toString().equalsIgnoreCase(Text)) {
                                detailed.setSelect(true);
                                searchConditions.setValue(detailed.getValue());
                                flag = true;
                            }
                        }
                        // No matching choice means the saved or default text no longer exists in
                        // the list, so the condition is left unselected.
                        if (!flag) {
                            searchConditions.setSelect(false);
                        }
                    } else {
                        searchConditions.setSelect(false);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    /**
     * Binds the right list to one condition's choices; bindHolder shows a tick only on selected
     * choices.
     */
    private void showQuerySettingDetailedView(SearchCondition item) {
        try {
            querySettingDetailed.setAdapter(new BaseRecyclerAdapter<SearchCondition>(NewBillManagerActivity.this, item.getDetailed(), R.layout.list_item_select_condition, (typePosition, itemView) -> {
                try {
                    // Taps only act while the condition is checked, and they keep at most one
                    // choice selected; tapping the selected one again keeps it selected.
                    if (item.isSelect()) {
                        SearchCondition selectItem = item.getDetailed().get(typePosition);
                        if (!selectItem.isSelect()) {
                            for (SearchCondition searchCondition : item.getDetailed()) {
                                searchCondition.setSelect(false);
                            }
                            selectItem.setSelect(true);
                        }
                        item.setValue(selectItem.getValue());
                        querySettingDetailed.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + " QueryDetailed OnClick Failure:", ex);
                }

            }) {
                @Override
                public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SearchCondition item, int position) {
                    try {
                        TextView name = (TextView) holder.getView(R.id.txt_label);
                        name.setText(item.getName());
                        if (item.isSelect()) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + " QueryDetailed Adapter Failure:", ex);
                    }

                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure), ex);
        }
    }

    /**
     * Stores each selected condition as its id mapped to the chosen choice's value, or to null for
     * a condition without choices, as JSON under billId plus the SearchCondition key. On restore
     * the presence of the id selects the condition, so a null value still counts.
     */
    private void saveQuerySetting() {
        try {
            if (sqliteDBManager != null) {
                Map search = new HashMap();
                for (SearchCondition searchCondition : searchConditions) {
                    if (searchCondition.isSelect()) {
                        Object obj = null;
                        // The first selected choice wins; the click handlers keep at most one
                        // selected.
                        if (searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                            for (SearchCondition detailed : searchCondition.getDetailed()) {
                                if (detailed.isSelect()) {
                                    obj = detailed.getValue();
                                    break;
                                }
                            }
                        }

                        search.put(searchCondition.getId().toString(), obj);
                    }
                }
                // Insert or update depending on whether the record exists; the same key is read by
                // setSearchItemSelect and getDetailedCondition.
                if (sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue()) == null) {
                    sqliteDBManager.insert(billId + "_" + SqliteDBFun.SearchCondition.getValue(), JsonUtil.toJson(search));
                } else {
                    sqliteDBManager.update(billId + "_" + SqliteDBFun.SearchCondition.getValue(), JsonUtil.toJson(search));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveQuerySettingFailure), ex);
        }

    }

    /**
     * Bottom edge of a view on screen, used as an overlay's top margin. Example: a view whose top
     * is at 200px, 48px tall with 4px padding above and below, gives 200 + 48 + 4 + 4 = 256.
     */
    private int getMoveHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
    }

    /**
     * Adds a vertical-list divider lineHeight dp thick in the given colour resource.
     */
    private void addViewDivider(RecyclerView mRecyclerView, int lineHeight, int dividerColor) {
        try {
            RecycleViewDivider dividerDecoration = new RecycleViewDivider(
                    NewBillManagerActivity.this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, lineHeight), getResources().getColor(dividerColor));
            // No divider is drawn after the last row.
            dividerDecoration.setDrawLastItem(false);
            mRecyclerView.addItemDecoration(dividerDecoration);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }

    }

    /**
     * Appends one reply's rows to the adapter through AppUtil.setUI. Each row is keyed by its
     * keyColumn value, an empty string when missing, and that key becomes the row item's id and
     * the findItemMap key.
     */
    public void addListView(List<LinkedTreeMap> listItem) {
        try {
            AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                findItemMap.clear();
                List<SupListViewItem> addList = new ArrayList<>();
                for (LinkedTreeMap item : listItem) {
                    Object data = StringUtil.getData(item, keyColumn, "");
                    // A row is skipped only when its key already appeared earlier in this same
                    // batch, since findItemMap was just emptied; example: keys 5, 5, 7 add two
                    // rows. A key repeated on a later page is added again.
                    if (!(data == null || findItem(data.toString()) == null)) {
                        continue;
                    }
                    SupListViewItem supListViewItem = new SupListViewItem();
                    supListViewItem.setId(data.toString());
                    supListViewItem.setDataSource(item);

                    list.add(supListViewItem);//设置主数据的主键及值
                    addList.add(supListViewItem);
                    findItemMap.put(data.toString(), supListViewItem);
                }

                // Only the new rows go to the adapter; rows already shown stay as they are.
                supListViewAdapter.addList(addList);
                supListViewAdapter.notifyDataSetChanged();

            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
        }

    }

    /**
     * Looks up a row item by key among the rows of the most recent addListView batch only.
     */
    public SupListViewItem findItem(String id) {
        try {
            if (findItemMap != null) {
                return findItemMap.get(id);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindItemFailure), ex);
        }

        return null;
    }

    /**
     * Request body for fetching one condition's choices: the bill id and name, sent both as bill
     * and as info, plus the condition's id, mark name and control type id when a condition is
     * given.
     */
    private BillParameter getInfo(SearchCondition searchCondition) {
        BillParameter controls = new BillParameter();
        try {

            controls.setBillId(billId);
            controls.setBillName(billName);
            controls.setInfoId(billId);
            controls.setInfoName(this.billName);
            if (searchCondition != null) {
                controls.setControlId(searchCondition.getId());
                controls.setControlMark(searchCondition.getMarkName());
                controls.setControlType(searchCondition.getControlTypeId());
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }

        return controls;
    }

    /**
     * Builds the page query: bill, page size, current page, an optional date between-filter and
     * one filter per selected condition. Column names get masterAlias plus a dot in front when the
     * alias is set.
     */
    private SearchBillParameter getSearchParameter() {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try {
            searchBillParameter.setBillId(billId);
            searchBillParameter.setBillName(billName);
            searchBillParameter.setPageCount(pageCount);
            searchBillParameter.setCurrentPage(CurrentPageNum);
            if (StringUtil.isNotEmpty(apiDateColumn)) {
                if (offLineSwitch.isChecked()) {
                    // Whole days are sent: a range from day D1 to D2 becomes D1 00:00:00.000 to D2
                    // 23:59:59.999, so a one-day range covers that whole day.
                    String start = StringUtil.DateFormat("yyyy-MM-dd", startDay) + " 00:00:00.000";
                    String end = StringUtil.DateFormat("yyyy-MM-dd", endDay) + " 23:59:59.999";
                    searchBillParameter.addItem((StringUtil.isNotEmpty(masterAlias) ? masterAlias + "." : "") + apiDateColumn, "between", start, end, dateType);//添加日期控件查询条件
                } else {
                    Date startTime = new Date();
                    Date endTime = new Date();
                    if (showDate) {
                        startTime = startDay;
                        endTime = endDay;
                    }
                    String start = StringUtil.DateFormat("yyyy-MM-dd", startTime) + " 00:00:00.000";
                    String end = StringUtil.DateFormat("yyyy-MM-dd", endTime) + " 23:59:59.999";
                    searchBillParameter.addItem((StringUtil.isNotEmpty(masterAlias) ? masterAlias + "." : "") + apiDateColumn, "between", start, end, dateType);//添加日期控件查询条件
                }
            }

            // Only selected conditions are sent; unselected ones keep their values but add
            // nothing.
            if (searchConditions != null) {
                for (SearchCondition  searchCondition : searchConditions) {
                    if (searchCondition.isSelect()) {
                        switch (searchCondition.getControlType()) {
                            case "ControlCom":
                            case "ControlComEdit":
                            case "ControlSelect":
                                // Combo and select conditions send an equals filter with the
                                // value's text and its Java simple type name, and are skipped
                                // while they have no value.
                                if (searchCondition.getValue()!=null){
                                    searchBillParameter.addItem(new SearchParameter((StringUtil.isNotEmpty(masterAlias) && StringUtil.isNotEmpty(searchCondition.getColumn()) ? masterAlias + "." : "") + searchCondition.getColumn(), "=",
                                            searchCondition.getValue().toString(), null, searchCondition.getValue().getClass().getSimpleName()));
                                }
                                break;
                            default:
                                // Every other selected condition gets a like filter with the same
                                // search box text, so one typed string is matched against each
                                // selected text condition; empty text adds none of them.
                                if (StringUtil.isNotEmpty(searchEdit.getText().toString())){
                                    searchBillParameter.addItem(new SearchParameter((StringUtil.isNotEmpty(masterAlias) && StringUtil.isNotEmpty(searchCondition.getColumn()) ?
                                            masterAlias + "." : "") + searchCondition.getColumn(), "like", searchEdit.getText().toString()));//添加文本控件查询条件
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }

        return searchBillParameter;
    }

    /**
     * Master and detail are set only when both are non-null, otherwise an empty PrintData comes
     * back; null is returned only if building it throws.
     */
    private PrintData getPrintParameter(Map master, List<Map> detailed) {
        try {
            PrintData printData = new PrintData();
            if (master != null && detailed != null) {
                printData.setMaster(master);
                printData.setDetailed(detailed);
            }
            return printData;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintParameterFailure), ex);
        }
        return null;
    }

    /**
     * Filters detail rows by foreignKeyColumn, prefixed with detailedAlias when set, equal to the
     * row's keyColumn value, sending the value's text and Java simple type name.
     */
    private SearchBillParameter getDetailParameter(SupListViewItem select) {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try {
            searchBillParameter.setBillId(billId);
            searchBillParameter.setBillName(billName);
            Object selectValue = StringUtil.getData(select.getDataSourceMap(), keyColumn);

            searchBillParameter.addItem((StringUtil.isNotEmpty(detailedAlias) ? detailedAlias + "." : "") + foreignKeyColumn, "=", selectValue.toString(), null, selectValue.getClass().getSimpleName());//主键列及选择项值
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), ex);
        }

        return searchBillParameter;
    }

    /**
     * Wraps one bill as a new save for the add function; the master is copied into a fresh map and
     * the detail list is passed on as it is.
     */
    private SaveBillParameter getSaveBillparameter(Map mainMap, List<Map> detailedMap) {

        SaveBillParameter parameter = new SaveBillParameter();
        parameter.setBillId(addFun.getId().toString());
        parameter.setBillName(addFun.getName());
        parameter.setNew(true);
        Map  newMaster = new HashMap();
        newMaster.putAll( mainMap);
        parameter.setMaster( newMaster);
        parameter.setDetailed(detailedMap);
        return parameter;
    }

    /**
     * Reads the tag resource on first use and returns the cached text after that.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG = this.getString(R.string.NewBillManagerActivity);
        }
        return TAG;
    }

    /**
     * Fetches one condition's choices from its own web API or the getDataInfo resource, turning
     * each row into a choice whose value and name come from the condition's value and text
     * columns. After the reply it applies the saved setting again, so a saved choice can only be
     * selected once the choices exist. With isFrist and choices present, the saved map's contents
     * are first replaced by this condition's first choice.
     */
    private void getDetailedCondition(SearchCondition searchCondition, boolean isFrist) {
        try {
            String condition = searchCondition.getWebApi();
            if (StringUtil.isEmpty(condition)) {
                condition = getString(R.string.getDataInfo);
            }
            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subject) {
                    try {
                        if (subject != null && subject.getCode() == 1) {
                            List<LinkedTreeMap> model = null;
                            // Content may arrive as JSON text or as an already parsed list, and
                            // both forms are handled.
                            if (subject.getContent() instanceof String) {
                                model = JsonUtil.toObject(subject.getContent().toString(), new TypeToken<List<LinkedTreeMap>>(){});
                            } else {
                                model = (List<LinkedTreeMap>) subject.getContent();
                            }
                            if (model != null && model.size() > 0) {
                                List<SearchCondition> searchConditions = new ArrayList<>();
                                for (LinkedTreeMap rate : model) {
                                    SearchCondition searchCondition1 = new SearchCondition();
                                    searchCondition1.setColumn(searchCondition.getValueColumn());
                                    searchCondition1.setValue(StringUtil.getDataStr(rate, searchCondition.getValueColumn()));
                                    searchCondition1.setName(StringUtil.getDataStr(rate, searchCondition.getTextColumn()));
                                    searchCondition1.setDataSource(rate);
                                    searchConditions.add(searchCondition1);
                                }
                                // The choice list is replaced only when rows came back; an empty
                                // reply leaves the earlier list in place.
                                searchCondition.setDetailed(searchConditions);
                            }

                            Map searchSetMap = null;
                            if (sqliteDBManager != null) {
                                SqliteUnit searchSetUnit = sqliteDBManager.findDate(billId + "_" + SqliteDBFun.SearchCondition.getValue());
                                if (searchSetUnit != null && StringUtil.isNotEmpty(searchSetUnit.getJsonValue())) {
                                    String searchSetStr = searchSetUnit.getJsonValue();
                                    searchSetMap = JsonUtil.toObject(searchSetStr, Map.class);
                                }
                            }
                            if (isFrist && searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                                searchSetMap.clear();
                                searchSetMap.put(searchCondition.getId().toString(), searchCondition.getDetailed().get(0).getValue());
                            }
                            setSearchItemSelect(searchSetMap, searchCondition);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            };
            // The reply callback runs later, so the condition can show unchecked in the overlay
            // until its choices arrive.
            WebApi webApi = new WebApi(httpOnNextListener, this);
            BillParameter controls = getInfo(searchCondition);
            webApi.setUrl(condition);
            webApi.setContent(controls);
            ApiManager.getInstance().sendMsg(searchCondition.getItem(), controls, webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
        }

    }

    /**
     * Only resets paging state and empties the adapter; no request is sent here. The scroll
     * listener then finds an empty list with searchResult Next and asks for page one.
     */
    private void refreshSelect() {
        try {
            selectAll.setChecked(false);
            CurrentPageNum = 1;
            searchResult = SupSearchResult.Next;
            supListViewAdapter.clear();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSelectFailure), ex);
        }

    }

    /**
     * Sends one page request. A full page moves CurrentPageNum on and keeps Next, a short page
     * sets Finish, an empty reply sets Finish when rows are already shown or None when the list is
     * empty, and a non-1 code or an exception sets Fail.
     */
    private void selectData(SearchBillParameter searchBillParameter) {

        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subject) {
                    try {
                        if (subject != null && subject.getCode() == 1) {
                            List<LinkedTreeMap> items = null;
                            if (subject.getContent() instanceof String) {
                                items = JsonUtil.toObject(subject.getContent().toString(), new TypeToken<List<LinkedTreeMap>>(){});
                            } else {
                                items = (List<LinkedTreeMap>) subject.getContent();
                            }
                            // Rows are added before searchResult changes, so the next onScroll
                            // already sees the new rows and the new state.
                            if (items != null && items.size() > 0) {
                                addListView(items);
                                //不足一页时视为最后一页
                                if (items.size() < pageCount) {
                                    searchResult = SupSearchResult.Finish;
                                } else {
                                    CurrentPageNum++;
                                    searchResult = SupSearchResult.Next;
                                }
                            } else if (supListViewAdapter.getVector().size() > 0) {
                                // An empty page after some rows only means the previous page was
                                // exactly full.
                                searchResult = SupSearchResult.Finish;
                            } else {
                                searchResult = SupSearchResult.None;
                            }
                        } else {
                            searchResult = SupSearchResult.Fail;
                        }
                    } catch (Exception ex) {
                        searchResult = SupSearchResult.Fail;
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                    // This runs after every onNext, including failures, so the footer guard in
                    // onScroll is released and the pull-to-refresh spinner stops. onError does
                    // the same.
                    AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                        footText.setText("");
                        swipLayout.setRefreshing(false);
                    });
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    searchResult = SupSearchResult.Fail;
                    AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SelectDataFailure), e);
                    AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                        footText.setText("");
                        swipLayout.setRefreshing(false);
                    });
                }
            }, this);
            api.setContent(searchBillParameter);
            api.setUrl(webApi);
            // The bill's AppFun and the trailing 1 go to ApiManager with the request; detail
            // requests in searchDetailData pass 2.
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), searchBillParameter, api, 1);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }

    }

    /**
     * Fetches the detail rows of one selected bill and routes them by purpose: print adds a
     * PrintData, upload a SaveBillParameter, and share opens the share dialog at once. A reply
     * with a non-1 code or one that throws adds nothing but is still counted.
     */
    private void searchDetailData(List<SupListViewItem> selectDatas, int position,DrawSideFun drawSideFun) {
        try {
            SearchBillParameter searchBillParameter = getDetailParameter(selectDatas.get(position));
            // shareMasterMap goes on every detail request, including print and upload ones,
            // holding whatever the last share set, or null before any share.
            searchBillParameter.setMap(shareMasterMap);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subject) {
                    try {
                        if (subject != null && subject.getCode() == 1) {
                            List<LinkedTreeMap> detailedlist = null;
                            if (subject.getContent() instanceof String) {
                                detailedlist = JsonUtil.toObject(subject.getContent().toString(), new TypeToken<List<LinkedTreeMap>>(){});
                            } else {
                                detailedlist = (List<LinkedTreeMap>) subject.getContent();
                            }
                            // Rows are copied into plain HashMaps before they are stored in
                            // PrintData or SaveBillParameter.
                            List<Map> detailedMap = new ArrayList<>();
                            if (detailedlist != null && detailedlist.size() > 0) {
                                for (LinkedTreeMap map : detailedlist) {
                                    Map item = new HashMap();
                                    item.putAll(map);
                                    detailedMap.add(item);
                                }

                                // Only bills that have at least one detail row reach this switch.
                                // The print or upload step runs once every reply of the batch has
                                // been counted.
                                switch (drawSideFun) {
                                    case Print:
                                        PrintData printData = getPrintParameter(selectDatas.get(position).getMap(), detailedMap);
                                        if (printData != null) {
                                            printList.add(printData);
                                        }
                                        break;
                                    case Upload:
                                        SaveBillParameter par =getSaveBillparameter(selectDatas.get(position).getMap(),detailedMap);
                                        if (par != null) {
                                            uploadList.add(par);
                                        }
                                        break;
                                    case Share:
                                        shareDetailedMap = detailedMap;
                                        startShare();
                                        break;
                                }
                            }
                        } else {
                            // A reply with a code other than 1 only shows a no-data toast.
                            AppUtil.Toast(NewBillManagerActivity.this,"",ResUtil.getString("txt_no","txt_find","txt_related","txt_data")+"！");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SearchDetailDataFailure), ex);
                    }
                    // Counted after every reply, success or not, with the fixed size of the batch
                    // list so the last reply can start print or upload.
                    finishDetailReply(drawSideFun, selectDatas.size());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    finishDetailReply(drawSideFun, selectDatas.size());
                }
            }, this);
            webApi.setContent(searchBillParameter);
            webApi.setUrl(getString(R.string.searchBillDetail));
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(billId), searchBillParameter, webApi, 2);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchDetailDataFailure), ex);
        }
    }

    /**
     * synchronized so the counters go up one at a time if replies arrive on different threads.
     * Example: three bills selected; the third reply makes printReplyCount 3 and, if at least one
     * PrintData was gathered, the print dialog opens with the current print mode. If no bill had
     * detail rows, nothing opens.
     */
    private synchronized void finishDetailReply(DrawSideFun drawSideFun, int total) {
        if (drawSideFun == DrawSideFun.Print) {
            // Share never counts; upload starts the sequential save chain at index 0 once every
            // reply is counted.
            if (++printReplyCount == total && printList != null && printList.size() > 0) {
                AppUtil.setUI(NewBillManagerActivity.this,
                        (context) -> new PrintSettingDialog(NewBillManagerActivity.this,
                                printList, addBillId, billName, getPrintMode(), (PrintSetType.Print) , false).show());
            }
        } else if (drawSideFun == DrawSideFun.Upload) {
            if (++uploadReplyCount == total && uploadList != null && uploadList.size() > 0) {
                saveOffLineBill(uploadList, 0, new StringBuffer());
            }
        }
    }

    /**
     * Opens the share template dialog for the stored master row and detail rows; called from the
     * share branch of searchDetailData once the detail reply is in.
     */
    private void startShare() {
        try {
            PrintData printData = getPrintParameter(shareMasterMap, shareDetailedMap);
            AppUtil.setUI(this, (context) -> {
                new PrintTemplateDialog(NewBillManagerActivity.this, printData, addBillId, billName).show();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.startShareFailure), ex);
        }

    }

    /**
     * Saves the gathered bills one at a time: each reply stores the bill locally with the server's
     * content, or with null when the code is not 1, updates inventory, adds a saved or failed line
     * to tip and then sends the next index. After the last one a dialog shows tip, and closing it
     * reloads. An error reply only shows a toast and sends no further bills.
     */
    private void saveOffLineBill(List<SaveBillParameter> parameters, final Integer positon, StringBuffer tip) {

        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity generalResponse) {
                if (generalResponse != null) {
                    try {
                        SaveBillParameter billParameter = parameters.get(positon);
                        // The line in tip names the bill by the add function's code column, or an
                        // empty string when that column is missing.
                        String codeStr =StringUtil.getData(billParameter.getMaster(),addFun.getCodeColumn(), "");
                        if (generalResponse.getCode() == 1) {
                            Map content = JsonUtil.toObject(generalResponse.getContent().toString(), Map.class);
                            CacheUtil.SaveBillLocal(addFun.getId().toString(), billParameter, content, 0);
                            tip.append(String.format("单据%s保存成功\n", codeStr));
                        } else {
                            CacheUtil.SaveBillLocal(addFun.getId().toString(), billParameter, null, 0);
                            tip.append( String.format("单据%s保存失败\n", codeStr));
                        }
                        CacheUtil.UpdateInventoryInfo(addFun, billParameter,true);
                        // Example: with three bills, replies for indexes 0 and 1 send the next
                        // request, and the reply for index 2 shows the summary dialog.
                        if (positon + 1 == parameters.size()) {
                            AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                                new AlertDialog.Builder(NewBillManagerActivity.this).setTitle(getString(R.string.txt_tips)).setMessage(tip.toString()).setIcon(R.mipmap.ic_launcher_round)//设置标题的图片
                                        .setCancelable(true)//设置按钮是否可以按返回键取消,false则不能取消
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        }).setOnCancelListener((DialogInterface dialog) -> {
                                    dialog.dismiss();
                                    refreshSelect();
                                }).create().show();
                            });
                        } else {
                            saveOffLineBill(parameters, positon + 1, tip);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SaveBillFailure), ex);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.SaveBillFailure), e);
            }
        }, this);
        // Each request carries one bill and goes to the add function's save API URL.
        webApi.setContent(parameters.get(positon));
        webApi.setUrl(CacheUtil.getWebApi(addFun.getSaveApiId()));
        ApiManager.getInstance().sendMsg(webApi);
    }

    /**
     * Sends the delete list and shows every result's bill code followed by its message in one
     * dialog whose close reloads the list.
     */
    private void deleteBill(List<ApproveParameter> par) {
        try {

            String deleteApi = CacheUtil.getWebApi(delApiId);
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity generalResponse) {
                    try {
                        if (generalResponse != null && generalResponse.getContent() != null) {
                            List<ApproveResult> resultMsg = JsonUtil.toObject(generalResponse.getContent().toString(), new TypeToken<List<ApproveResult>>(){});
                            StringBuilder sb = new StringBuilder();
                            for (ApproveResult approveResult : resultMsg) {
                                sb.append(approveResult.getBillCode());
                                sb.append(approveResult.getMsg());
                            }
                            AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                                new AlertDialog.Builder(NewBillManagerActivity.this).setTitle(getString(R.string.txt_tips)).setMessage(sb.toString()).setIcon(R.mipmap.ic_launcher_round)//设置标题的图片
                                        .setCancelable(true)//设置按钮是否可以按返回键取消,false则不能取消
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        }).setOnCancelListener((DialogInterface dialog) -> {
                                    dialog.dismiss();
                                    refreshSelect();
                                }).create().show();
                            });
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.DeleteBillFailure), ex);
                    }
                }
            }, this);
            webApi.setContent(par);
            webApi.setUrl(deleteApi);
            // In offline search or the Turn2OffLine state the delete goes to
            // CacheUtil.deleteBillLocal with the same WebApi; online it is sent to the server; any
            // other state sends nothing.
            if (AppUtil.getAppState() == AppStates.Turn2OffLine || AppUtil.isOffLineSearch()) {
                CacheUtil.deleteBillLocal(CacheUtil.getAppFun(billId), par, webApi);
            } else if (AppUtil.getAppState() == AppStates.OnLineing) {
                ApiManager.getInstance().sendMsg(webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.DeleteBillFailure), ex);
        }
    }

    /**
     * Refuses in the OnLine2OffLine state; otherwise sends the approval list and shows one line
     * per bill with the text for its result code, where -1 uses the server message and any other
     * code adds only the separator.
     */
    private void checkSign(List<ApproveParameter> selectDatas) {
        try {
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.Toast(NewBillManagerActivity.this, "当前为离线状态，无法审核");
                return;
            }
            // Falls back to the billApprove resource when the approval API id gives no URL.
            String checkApi = CacheUtil.getWebApi(checkApiId);
            if (StringUtil.isEmpty(checkApi)) {
                checkApi = getString(R.string.billApprove);
            }

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity generalResponse) {
                    try {
                        if (generalResponse != null && generalResponse.getContent() != null) {
                            List<ApproveResult> resultMsg = JsonUtil.toObject(generalResponse.getContent().toString(), new TypeToken<List<ApproveResult>>(){});
                            StringBuilder sb = new StringBuilder();
                            for (ApproveResult approveResult : resultMsg) {
                                sb.append(approveResult.getBillCode());
                                sb.append(" : ");
                                //6000	审核成功
                                //6001	审核失败—单据不存在
                                //6002	审核失败—库存不足
                                //6003	审核失败—单据已审核
                                //6004	审核失败—没有审核权限
                                //6005	审核失败—反序列化失败
                                //6006	审核失败—该仓库正在盘点
                                switch (approveResult.getResultCode()) {
                                    case 6000:
                                        sb.append("审核成功");
                                        break;
                                    case 6001:
                                        sb.append("审核失败—单据不存在");
                                        break;
                                    case 6002:
                                        sb.append("审核失败—库存不足");
                                        break;
                                    case 6003:
                                        sb.append("审核失败—单据已审核");
                                        break;
                                    case 6004:
                                        sb.append("审核失败—没有审核权限");
                                        break;
                                    case 6005:
                                        sb.append("审核失败—反序列化失败");
                                        break;
                                    case 6006:
                                        sb.append("审核失败—该仓库正在盘点");
                                        break;
                                    case -1:
                                        sb.append(approveResult.getMsg());
                                        break;
                                }
                                sb.append(", \n");
                            }
                            // A closing line built from string resources ends the message before
                            // the dialog opens.
                            sb.append( ResUtil.getString("txt_review","txt_over") + "。");
                            AppUtil.setUI(NewBillManagerActivity.this, (Context context) -> {
                                new AlertDialog.Builder(NewBillManagerActivity.this).setTitle(getString(R.string.txt_tips)).setMessage(sb.toString()).setIcon(R.mipmap.ic_launcher_round)//设置标题的图片
                                        .setCancelable(true)//设置按钮是否可以按返回键取消,false则不能取消
                                        .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                            dialog.dismiss();
                                            refreshSelect();
                                        }).setOnCancelListener((DialogInterface dialog) -> {
                                    dialog.dismiss();
                                    refreshSelect();
                                }).create().show();
                            });

                        } else {
                            AppUtil.Toast(NewBillManagerActivity.this,"",ResUtil.getString("txt_review","txt_failure")+"！");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewBillManagerActivity.this, getTAG() + getString(R.string.CheckSignFailure), ex);
                    }
                }
            }, this);
            webApi.setContent(selectDatas);
            webApi.setUrl(checkApi);
            ApiManager.getInstance().sendMsg(webApi);

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CheckSignFailure), ex);
        }

    }

    /**
     * Sets the screen title from the bill name, with the offline mark added when asked.
     */
    public void setTitle(boolean isOffLine) {
        String key = billName;
        // The LDPI style shows the bill's LDPI mark instead of its name.
        if (AppUtil.APP_STYLE == AppStyleType.LDPI) {
            key = appFun.getMarkLDPI();
        }
        StringBuffer title = new StringBuffer(key.trim());
        if (isOffLine) {
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }
    }

    //BaseList监听滚动条事件，滚到底部时，尝试初始化加载下一页数据
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Pull-to-refresh is enabled only while the first row sits fully at the top, so a downward
        // swipe in the middle of the list scrolls instead of refreshing; an empty list disables
        // it.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (view.getChildCount() > 0) {
                // 判断是否滚动到顶部
                if (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop()) {
                    swipLayout.setEnabled(true);
                } else {
                    swipLayout.setEnabled(false);
                }
            } else {
                swipLayout.setEnabled(false);
            }

        }

        // Runs the paging state machine whenever the last item, the footer, is visible. With Next,
        // more than one row loads the next page if no request is pending, and an empty list loads
        // page one unless the loading text is already shown; a list of exactly one row starts
        // nothing. Other states only change the footer, and each first checks the current text so
        // repeated scroll calls do not reset it.
        @Override
        public void onScroll(AbsListView view, int first, int visable, int total) {
            // 判断是否滚动到底部
            if (first + visable == total) {
                switch (searchResult) {
                    case Next: {
                        // An empty footer text means no request is in flight, because selectData
                        // clears it when the reply or error arrives.
                        if (supListViewAdapter.getCount() > 1) {
                            if (footText.getText().equals("")) {
                                footLoad.setVisibility(View.VISIBLE);
                                footText.setText(getString(R.string.loading_next_page));
                                selectData(getSearchParameter());
                            }
                        } else if (supListViewAdapter.getCount() == 0 && !footText.getText().equals(getString(R.string.loading))) {
                            // The empty-list branch uses the loading text as its guard, which is
                            // what a fresh refreshSelect leads into.
                            footLoad.setVisibility(View.VISIBLE);
                            footText.setText(getString(R.string.loading));
                            selectData(getSearchParameter());
                        }
                        break;
                    }
                    // A failed load leaves searchResult at Fail, so no new request starts until
                    // refreshSelect resets it to Next.
                    case Fail: {
                        if (footLoad.getVisibility() != View.GONE || !footText.getText().equals(getString(R.string.loading_failure))) {
                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.loading_failure));
                        }
                        break;
                    }
                    case Finish: {
                        if (footLoad.getVisibility() != View.GONE || !footText.getText().equals(getString(R.string.is_last_page))) {
                            footLoad.setVisibility(View.GONE);
                            if (supListViewAdapter.getVector().size() > 0) {
                                footText.setText(getString(R.string.is_last_page));
                            } else {
                                footText.setText(getString(R.string.find_no_result));
                            }

                        }
                        break;
                    }
                    case None: {
                        if (footLoad.getVisibility() != View.GONE || !footText.getText().equals(getString(R.string.find_no_result))) {
                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.find_no_result));
                        }
                        break;
                    }
                    case Hide:
                        if (footLoad.getVisibility() != View.GONE)
                            footLoad.setVisibility(View.GONE);
                        if (!footText.getText().equals(""))
                            footText.setText("");
                        break;
                }
            } else if (footText.getText().equals(getString(R.string.connect_failure))) {
                // Scrolling away from the bottom clears a connect_failure message left in the
                // footer.
                footText.setText("");
            }
        }
    };

    /**
     * Unregisters the network callback, turns offline search off and saves the drawer's print mode
     * before the activity closes.
     */
    @Override
    public void finish() {
        NetWorkMonitorManager.getInstance().unregister(this);
        AppUtil.setOffLineSearch(false);
        saveDragListSetting();
        super.finish();
    }

    /**
     * Stores the print mode's value under the same per-user, per-bill key that initMenu reads,
     * updating or inserting as needed.
     */
    private void saveDragListSetting() {
        try {
            // getPrintMode returns Null rather than throwing, so a missing print group still saves
            // Null's value.
            Integer printSet = getPrintMode().getValue();
            if (printSet != null) {
                if (sqliteDBManager != null) {
                    Map printSetMap = new HashMap();
                    printSetMap.put("print", printSet);
                    if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue()) != null) {
                        sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(printSetMap));
                    } else {
                        sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + billId + SqliteDBFun.DrawSetRecord.getValue(), JsonUtil.toJson(printSetMap));
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDragListSettingFailure), ex);
        }
    }
}
