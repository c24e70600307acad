/*
 * Shows one configured function's visit records and lets the user filter them. The function id and
 * name come from the intent, and filter controls are built from the cached sign-control config.
 * Records are fetched from "sign/getSignRecord" and either grouped per user, client and day into
 * list rows, or written to an .xls file for admins to export or share. The date range comes from
 * preset tabs or a custom picker overlay, and admins first load an employee list whose selection
 * narrows the query. startDay/endDay, startDateStr/endDateStr, searchControls and signDataList are
 * the state that the search, display and export paths all read.
 */
package com.zalvodex.app.Feature.Sign.VisitRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvodex.app.Feature.Sign.SelectRecords;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignMode;
import com.zalvodex.app.Feature.Sign.SignParameter;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.ClassListView.ClassListView;
import com.zalvodex.app.controls.ClassListView.ClassListViewAdapter;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlImageEdit;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SignListView.SignData;
import com.zalvodex.app.controls.SignListView.SignListView;
import com.zalvodex.app.controls.SignListView.SignListViewAdapter;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.ExcelUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ShareUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.DrawSideFun;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VisitRecordActivity extends AppCompatActivity{

    /**
     * Static, so the resource lookup in getTAG runs once and every instance then reuses the same
     * prefix for its error toasts.
     */
    private static String TAG;

    /**
     * Bill item whose mark name is "用户". It is captured in initControl instead of becoming a
     * control, and while it is non-null the employee list and the user condition in
     * getSearchParameter are active.
     */
    private BillItem userItem;
    /**
     * Bill item marked "考勤日期". It is kept out of the generic controls; when present it turns on
     * the date tabs and adds the between-date condition to every query.
     */
    private BillItem dateItem;
    private Control clientControl;
    private Control remarkControl;
    /**
     * Intent extra "VisitId". It is the cache key for the control config and is sent as both bill
     * id and info id in server parameters.
     */
    private String visitId;
    private AppFun fun;
    private String visitName;

    private User curUser;
    /**
     * Set by initPermiss and read when the view is built. It decides whether export/share work,
     * whether the employee list shows, and whether the user condition uses the selected employee
     * or the current user's id.
     */
    private boolean isAdmin;

    private LinearLayout controlLayout;
    private LinearLayout contentLayout;
    private ClassListView userList;
    private DrawerLayout drawerLayout;
    private TextView nowSelectDate;
    private TabLayout dateLayout;
    /**
     * Display pattern for the range label and tab texts. Formatting then parsing with it also
     * drops the time of day, which is how today's midnight is obtained.
     */
    private String dateFormat = "yyyy年MM月dd日";

    private Button exportBtn;
    private Button shareBtn;
    private ClassListViewAdapter userListAdapter;
    /**
     * Inclusive query range, both normally at midnight. Tabs and the picker change these Dates,
     * but the query only sees them after refreshSelectDate copies them into
     * startDateStr/endDateStr.
     */
    private Date startDay;
    private Date endDay;
    /**
     * yyyy-MM-dd copies of startDay/endDay used in the between condition. They are filled only
     * when dateItem exists, which is also the only case where that condition is built.
     */
    private String startDateStr = "";
    private String endDateStr = "";
    /**
     * Tabs inside the custom-date overlay. The picker callback writes the chosen date into
     * whichever of the two is currently selected.
     */
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    private DatePicker mDatePicker;
    /**
     * Inflated custom-date overlay, null while it is not shown. removeDateView sets it back to
     * null, so the next showSelectDate inflates a fresh one.
     */
    private View mSelectDateView;
    private View dateView;
    /**
     * Rows in display order. The list is replaced on each grouping, and item clicks index into it
     * by position, so it must be the same list the adapter holds.
     */
    private List<SignData> signDataList = new ArrayList<>();
    private SignListViewAdapter signListViewAdapter;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    /**
     * Handed to each generated control through setControls. The filter conditions, the drawer lock
     * check and the ControlIndex lookups in onActivityResult all read this list.
     */
    private List<Control> searchControls = new ArrayList<>();

    private ImageView setBtn;
    private TextView title;
    private SignListView signListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Each init method below has its own try/catch, so a failure in one shows a toast and
            // the next one still runs. This outer catch only covers setContentView and the intent
            // extras.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_visit_record);

            visitId = getIntent().getStringExtra("VisitId");
            visitName = getIntent().getStringExtra("VisitName");
            // The init order matters. isAdmin must be known before initView wires the admin
            // buttons. initControl must run before initDateList and initUserList because it
            // captures dateItem and userItem. initUserList sends the first query.
            fun = CacheUtil.getAppFun(visitId);

            //初始化权限
            initPermiss();
            //初始化页面
            initView();
            //初始化查询控件
            initControl();
            //初始化日期选择列表
            initDateList();
            //初始化员工列表
            initUserList();
            //初始化拜访记录列表
            initRecordList();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnCreateFailure), e);
        }
    }

    /**
     * 初始化权限
     */
    private void initPermiss() {
        try {
            //获取当前用户信息
            curUser = CacheUtil.getCurrentErpUser();
            // A missing current user counts as non-admin. If the lookup throws, isAdmin keeps its
            // default of false.
            if (curUser != null && curUser.isAdmin()) {
                isAdmin = true;
            } else {
                isAdmin = false;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitPermissFailure), e);
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        try {
            // All of these ids must exist in activity_visit_record; a missing one fails the cast
            // or a later call and ends in the catch toast.
            drawerLayout = (DrawerLayout) findViewById(R.id.draw_menu);
            title = (TextView) findViewById(R.id.title_Content);
            setBtn = (ImageView) findViewById(R.id.title_btnSet);
            exportBtn = (Button) findViewById(R.id.sign_export);
            shareBtn = (Button) findViewById(R.id.sign_share);
            dateLayout = (TabLayout) findViewById(R.id.sign_filter_date_Tab);
            nowSelectDate = (TextView) findViewById(R.id.sign_filter_date);
            userList = (ClassListView) findViewById(R.id.sign_user_list);
            contentLayout = (LinearLayout) findViewById(R.id.sign_record_list);
            controlLayout = (LinearLayout) findViewById(R.id.sign_controlView);

            //设置标题
            title.setText(visitName);
            //绑定返回事件
            findViewById(R.id.title_btnBack).setOnClickListener((view) -> VisitRecordActivity.this.finish());
            //绑定筛选信息按钮事件
            setBtn.setOnClickListener(view -> {
                // The custom-date overlay sits on the decor view above everything, so it is
                // removed before the filter drawer opens over it.
                removeDateView();
                drawerLayout.openDrawer(Gravity.RIGHT);
            });
            //判断权限是否为管理员
            if (isAdmin) {
                //导出按钮绑定事件
                exportBtn.setOnClickListener(v -> {
                    // The drawer is closed first so the toast is visible. The export parameters
                    // leave out the user condition, and the Export type sends the response to
                    // exportRecordExcel instead of the list.
                    drawerLayout.closeDrawers();
                    AppUtil.Toast(this, "获取数据...");
                    searchExcelData(getExcelSearchParameter(), DrawSideFun.Export);
                });

                //分享按钮绑定事件
                shareBtn.setOnClickListener(v -> {
                    // Same flow as export, except the Share type makes exportRecordExcel hand the
                    // written file to ShareUtil.
                    drawerLayout.closeDrawers();
                    AppUtil.Toast(this, "获取数据...");
                    searchExcelData(getExcelSearchParameter(), DrawSideFun.Share);
                });
            }//不是管理员关闭此两按钮
            else {
                // Non-admins get no listeners on these buttons and cannot see them.
                exportBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitViewFailure), e);
        }
    }

    /**
     * 解析查询控件
     */
    private void initControl() {
        try {
            // Clears views from any earlier build so the drawer does not show duplicate filter
            // rows.
            controlLayout.removeAllViews();
            // Filter definitions cached per visitId. A null or empty list adds no filters, though
            // the non-admin drawer check below still runs.
            List<SignControl> signControls = CacheUtil.getSignControl(visitId);
            if (signControls != null && signControls.size() > 0) {
                for (SignControl item : signControls) {
                    BillItem billItem = BillItem.createBill(item);
                    // Items with no control type are skipped before the mark-name switch, so even
                    // a date or user item without a type is ignored.
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    //特殊控件处理
                    switch (billItem.getMarkName()) {
                        //日期控件
                        case "考勤日期":
                            dateItem = billItem;
                            continue;
                        case "用户":
                            userItem = billItem;
                            continue;
                    }
                    Control control = null;
                    //通用控件生成
                    switch (billItem.getControlType()) {
                        case "ControlDate":
                            control = new ControlDate(this, billItem, true);
                            control.createItemView(controlLayout);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(this, billItem, true);
                            control.createItemView(controlLayout);
                            break;
                        case "ControlText":
                            control = new ControlText(this, billItem, true);
                            control.createItemView(controlLayout);
                            break;
                        case "ControlCom":
                            // Combo, select and combo-edit controls receive infoDataListener,
                            // which asks getInfo for a BillParameter naming this function and the
                            // control. The select control also gets visitId and the signin string.
                            control = new ControlCom(this, billItem, true);
                            ((ControlCom) control).createItemView(controlLayout,infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(this, billItem, true);
                            ((ControlSelect) control).createItemView(controlLayout, visitId,getString(R.string.signin),infoDataListener);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(this,billItem,true);
                            ((ControlComEdit) control).createItemView(controlLayout,infoDataListener);
                            break;
                    }

                    // Only a control that was built is attached to searchControls.
                    if (control != null) {
                        control.setControls(searchControls);
                    }
                    // Remembers controls marked as the client or remark field; see
                    // BindRecordMarkControl.
                    BindRecordMarkControl(control);
                }
            }
            //不是管理员并且查询条件为空
            if (!isAdmin && searchControls.size() == 0) {
                setBtn.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * 初始化日期选择列表
     */
    private void initDateList() {
        try {
            //日期控件不为空
            if (dateItem != null) {
                TabLayout tabLayout = dateLayout;
                // The tab texts are also the case labels in the listener below. Renaming a tab
                // means changing those strings too.
                tabLayout.addTab(tabLayout.newTab().setText("今天"));
                tabLayout.addTab(tabLayout.newTab().setText("近一周"));
                tabLayout.addTab(tabLayout.newTab().setText("近一个月"));
                tabLayout.addTab(tabLayout.newTab().setText("自定义"));

                //选中当天日期
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
                // Formatting then parsing with the date-only pattern gives today at midnight for
                // both ends. The first addTab already selected "今天" before the listener was
                // attached, so that first selection triggers no search.
                startDay = endDay = sdf.parse(sdf.format(new Date()));

                dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            if (tab.getText() != null) {
                                boolean isSearch = false;
                                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
                                // Every tab selection resets endDay to today's midnight before the
                                // start is derived from it.
                                endDay = sdf.parse(sdf.format(new Date()));
                                switch (tab.getText().toString()) {
                                    case "今天":
                                        try {
                                            // Round-trips through yyyy-MM-dd so start and end are
                                            // the same midnight. A parse failure is only logged
                                            // and the flag still allows the search.
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                            String date = sdf1.format(endDay);
                                            startDay = sdf1.parse(date);
                                            endDay = sdf1.parse(date);
                                        } catch (Exception e) {
                                            Logger.d(e);
                                        }
                                        isSearch = true;
                                        break;
                                    case "近一周":
                                        // The start is taken from DateUtil.AddDayDate with -7 and
                                        // today's midnight; the end stays today.
                                        startDay = DateUtil.AddDayDate(-7, endDay);
                                        isSearch = true;
                                        break;
                                    case "近一个月":
                                        // The start is taken from DateUtil.AddMonthDate with -1
                                        // and today's midnight.
                                        startDay = DateUtil.AddMonthDate(-1, endDay);
                                        isSearch = true;
                                        break;
                                    case "自定义":
                                        // Only opens the overlay. isSearch stays false, so nothing
                                        // is queried until the confirm button is pressed.
                                        showSelectDate();
                                        break;
                                }

                                // Runs for every tab, so the query strings match the Dates. For
                                // "自定义" the label keeps showing the previous preset's range.
                                refreshSelectDate();

                                if (isSearch) {
                                    searchData(getSearchParameter());
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(VisitRecordActivity.this, getTAG() + VisitRecordActivity.this.getString(R.string.InitFailure), e);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Leaving the custom tab closes its overlay without applying anything.
                        if (tab.getText() != null) {
                            switch (tab.getText().toString()) {
                                case "自定义":
                                    removeDateView();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        if (tab.getText() != null) {
                            switch (tab.getText().toString()) {
                                case "自定义":
                                    // Reopens the overlay on a second tap of "自定义", but only if it
                                    // was closed, for example by tapping the shadow or opening the
                                    // drawer.
                                    if (mSelectDateView == null) {
                                        showSelectDate();
                                    }
                                    break;
                            }
                        }
                    }
                });

                drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });
                //刷新当前日期
                refreshSelectDate();
            }
            //不存在时隐藏日期控件
            else {
                // Without the date item, no date condition is ever added and the label stays
                // hidden.
                dateLayout.setVisibility(View.GONE);
                nowSelectDate.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitDateListFailure), e);
        }
    }

    /**
     * 初始化员工列表
     */
    private void initUserList() {
        try {
            // The employee picker is only for admins and only when the config defines the user
            // item.
            if (isAdmin && userItem != null) {
                userList.setVisibility(View.VISIBLE);

                userListAdapter = new ClassListViewAdapter(this, userList);
                userListAdapter.notifyDataSetChanged();
                // Selecting an employee re-runs the query so the user condition uses the new
                // selection. refreshUser later replaces this listener.
                userListAdapter.setOItemClickListener(((holder, selectItem) -> {
                    if (selectItem != null) {
                        searchData(getSearchParameter());
                    }
                }));

                //执行查询
                searchUser();
            } else {
                userList.setVisibility(View.GONE);
                //执行查询
                searchData(getSearchParameter());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitEmployeeListFailure), e);
        }
    }

    /**
     * 初始化拜访记录列表
     */
    private void initRecordList() {
        try {
            contentLayout.removeAllViews();
            signListView = new SignListView(this);
            signListView.setDivideType(2);
            contentLayout.addView(signListView);
            // The adapter is bound to the list view here and given rows later by
            // refreshRecordList.
            signListViewAdapter = new SignListViewAdapter(this, signListView);
            signListViewAdapter.notifyDataSetChanged();

            //注册点击事件
            signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        //获取选中拜访
                        SignData signData = signDataList.get(i);
                        if (signData != null) {
                            // The selected row's records go through the static SelectRecords
                            // holder rather than intent extras. The "Visit" Type extra is the only
                            // thing the detail screen receives in the intent.
                            SelectRecords.setVisitRecords(signData.getContent());
                        } else {
                            SelectRecords.setVisitRecords(null);
                        }

                        //跳转
                        Intent intent = new Intent(VisitRecordActivity.this, RecordDetailActivity.class);
                        intent.putExtra("Type", "Visit");
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtil.Toast(VisitRecordActivity.this, getTAG() + VisitRecordActivity.this.getString(R.string.OnItemClickListenerFailure), e);
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.InitRecordListFailure), e);
        }
    }

    /**
     * 响应OnInfoDataListener
     */
    OnInfoDataListener infoDataListener = ((context, mControl) -> getInfo(mControl));
    /**
     * 刷新选择日期
     */
    private void refreshSelectDate() {
        try {
            // Builds "start — end" in the display pattern. For the today preset both sides show
            // the same day.
            String runningDate = DateUtil.dateFormat(this.startDay, dateFormat) + " — " + DateUtil.dateFormat(this.endDay, dateFormat);

            // This is the only place the query strings change, so every path that changes
            // startDay/endDay must call this before searching.
            if (dateItem != null) {
                startDateStr = DateUtil.dateFormat(this.startDay, "yyyy-MM-dd");
                endDateStr = DateUtil.dateFormat(this.endDay, "yyyy-MM-dd");
            }

            // The label is set through AppUtil.setUI, the same helper the network callbacks use to
            // touch views.
            AppUtil.setUI(this,(context)->nowSelectDate.setText(runningDate));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.RefreshSelectDateFailure), e);
        }
    }

    /**
     * 刷新员工列表
     *
     * @param tempData 数据
     */
    private void refreshUser(List<SelectItem> tempData) {
        try {
            if (curUser != null) {
                // Preselects the admin's own entry by comparing each item's text with the user
                // name. If several match, the last one ends up as the adapter's selected item.
                // tempData must be non-null.
                for (SelectItem item : tempData) {
                    if (item.getText().equals(curUser.getUserName())) {
                        item.setChecked(true);
                        userListAdapter.setSelectItem(item);
                    }
                }
            }
            // The items are handed over only after marking, so the first render already shows the
            // checked entry.
            userListAdapter.setVector(tempData);
            userListAdapter.notifyDataSetChanged();

            // Replaces the listener from initUserList. This one searches on every click, even when
            // selectItem is null.
            userListAdapter.setOItemClickListener(((holder, selectItem) -> {
                searchData(getSearchParameter());
            }));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.RefreshEmployeeFailure), e);
        }
    }

    /**
     * 刷新拜访记录列表
     *
     * @param tempData 数据
     */
    private void refreshRecordList(List<SignData> tempData) {
        try {
            // Goes through setUI because this runs from the network callback chain via
            // getGatherRecord.
            AppUtil.setUI(this, (context) -> {
                signListViewAdapter.setVector(tempData);
                signListViewAdapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.RefreshEmployeeFailure), e);
        }
    }

    /**
     * 显示日期选择界面
     */
    private void showSelectDate() {
        try {
            // Stays null unless the overlay is inflated in this call; the reuse branch looks the
            // tab layout up again.
            TabLayout table = null;
            if (mSelectDateView == null) {
                // Inflated with no parent; the layout params are supplied when it is added to the
                // decor view below.
                View mMenuView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);
                mSelectDateView = mMenuView;
                table = ((TabLayout) mMenuView.findViewById(R.id.table_item));

                //从表中获取
                startDateTab = table.newTab();
                endDateTab = table.newTab();
                table.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat)));
                table.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat)));

            }

            // Tabs always exist after inflation, so normally the else branch runs and just
            // relabels them from startDay/endDay.
            if (startDateTab == null || endDateTab == null) {
                if (table == null) {
                    table = ((TabLayout) mSelectDateView.findViewById(R.id.table_item));
                }

                startDateTab = table.newTab();
                endDateTab = table.newTab();
            } else {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
            }

            // The overlay is attached to the window's decor view so it can cover the screen below
            // the date tab row.
            FrameLayout rootView = (FrameLayout) getWindow().getDecorView();

            //确认按钮事件
            Button confirmbtn = ((Button) mSelectDateView.findViewById(R.id.btn_confirm));
            confirmbtn.setCompoundDrawablePadding(1);
            // Confirm and reset are shared listener fields, so re-binding them on each show is
            // harmless.
            confirmbtn.setOnClickListener(confirmListener);

            //重置按钮事件
            ((Button) mSelectDateView.findViewById(R.id.btn_reset)).setOnClickListener(resetListener);

            //遮罩层单击关闭日期选择
            View viewById = mSelectDateView.findViewById(R.id.view_shadow);
            // Tapping the shadow just closes the overlay. Any dates already picked stay in
            // startDay/endDay but are not queried until the next confirm or tab change.
            viewById.setOnClickListener((v) -> {
                AppUtil.setUI(VisitRecordActivity.this,(context)->removeDateView());
            });

            // The top margin starts the overlay 4dp below the tab row's bottom. For example, a row
            // at screen y 200 with height 96 and paddings 8 and 8 gives 312 plus 4dp.
            if (rootView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.TOP;
                int moveHeight = getMoveHeight(dateLayout);
                layoutParams.setMargins(0, moveHeight + DensityUtil.dipToPx(VisitRecordActivity.this, 4), 0, 0);
                rootView.addView(mSelectDateView, layoutParams);
            }

            //日期选择控件
            if (mDatePicker == null) {
                // Created once and reused across overlay instances. The picked date is cut to
                // midnight through yyyy-MM-dd and written to start or end depending on which tab
                // is selected. With neither tab selected the pick is ignored.
                mDatePicker = new DatePicker.DateBuilder(this, "", date -> {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (startDateTab.isSelected()) {
                            startDay = format.parse(format.format(date));
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(this.startDay, dateFormat));
                        } else if (endDateTab.isSelected()) {
                            endDay = format.parse(format.format(date));
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(this.endDay, dateFormat));
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(VisitRecordActivity.this, getTAG() + VisitRecordActivity.this.getString(R.string.CustomDateRangeChooseFailure), e);
                    }
                }, "1970-01-01", "2099-12-31").setDisplayPattern(3).build();
            }

            // The picker first opens on the start date, matching the first tab, which TabLayout
            // selects on its own.
            mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));

            //table选中事件
            table.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 is the start tab and 1 the end tab; the picker jumps to that
                    // tab's stored date.
                    int position = tab.getPosition();
                    Date selectDate = startDay;
                    switch (position) {
                        case 0:
                            selectDate = startDay;
                            break;
                        case 1:
                            selectDate = endDay;
                            break;
                    }

                    mDatePicker.show(DateUtil.dateFormat(selectDate, "yyyy-MM-dd"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The reused picker view is added to this overlay's container. removeDateView empties
            // the container first so that view never has two parents.
            dateView = mDatePicker.getView();
            ((LinearLayout) mSelectDateView.findViewById(R.id.data_picker)).addView(dateView, params);


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.ShowSelectDateFailure), e);
        }
    }

    /**
     * 整理拜访记录
     *
     * @param content 拜访记录
     */
    private void getGatherRecord(List<SignRecord> content) {
        try {
            // Groups are keyed by user id, client id and day. For example, two records for user 5
            // and client 9 on the same day share key "5_9_<day>" and become one row.
            Map<String, SignData> gatherData = new HashMap<>();
            // A new list is built on each call so that click positions match the rows just handed
            // to the adapter.
            signDataList = new ArrayList<>();

            if (content != null) {
                for (SignRecord item : content) {
                    String key = item.getUserId() + "_" + item.getClientId() + "_" + item.getYearToDay();
                    SignData data;
                    String yearToDay = item.getYearToDay();
                    //判断记录是否存在
                    if (gatherData.containsKey(key)) {
                        data = gatherData.get(key);
                    } else {
                        // The first record of a group supplies the location, client and user shown
                        // for the row; later records do not change them.
                        data = new SignData();
                        data.setSignLocation(item.getLocation());
                        data.setSignClient(item.getClientName());
                        data.setSignUser(item.getUserName());
                        data.setSignYearToDay(yearToDay);
                        gatherData.put(key, data);
                        signDataList.add(data);
                    }

                    // Every record is kept inside its group and later reaches the detail screen
                    // through getContent.
                    data.addItem(item);
                    String visitDate = item.getTime();
                    Long signType = item.getSignType();
                    // Sign-in keeps the smallest time string and sign-out the largest. For
                    // example, sign-ins at "09:10" then "08:50" end as "08:50" because the
                    // compareTo result is positive. Other sign types only add the record.
                    switch (SignType.getSignTypeByInt(signType)) {
                        case SignOn:
                            if (StringUtil.isNotEmpty(data.getSignInTime())) {
                                if (Integer.valueOf(data.getSignInTime().compareTo(visitDate)) > 0) {
                                    data.setSignInTime(visitDate);
                                }
                            } else {
                                data.setSignInTime(visitDate);
                            }
                            break;
                        case SignOFF:
                            if (StringUtil.isNotEmpty(data.getSignOutTime())) {
                                if (Integer.valueOf(data.getSignOutTime().compareTo(visitDate)) < 0) {
                                    data.setSignOutTime(visitDate);
                                }
                            } else {
                                data.setSignOutTime(visitDate);
                            }
                            break;
                    }

                }
            }

            // A null input yields an empty list, which clears the display.
            refreshRecordList(signDataList);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetGatherRecordFailure), e);
        }
    }

    /**
     * 导出Excel
     *
     * @param content 拜访记录
     */
    private void exportRecordExcel(List<SignRecord> content, DrawSideFun type) {
        // A null list writes nothing and shows no message. An empty list still writes a file that
        // holds only the header row.
        if (content != null) {
            try {

                List<VisitExcelItem> items = new ArrayList<>();
                // The first item is the header row, with columns in this order: user, type, time,
                // client, location.
                items.add(new VisitExcelItem("打卡人", "打卡类型", "打卡时间", "拜访客户", "打卡地点"));

                for (SignRecord item : content) {
                    VisitExcelItem visitExcelItem = new VisitExcelItem();
                    visitExcelItem.setUser(item.getUserName());
                    visitExcelItem.setType(item.getSignName());
                    // The export's time column comes from getSignDate, while the list rows use
                    // getTime.
                    visitExcelItem.setDate(item.getSignDate());
                    visitExcelItem.setLocation(item.getLocation());
                    visitExcelItem.setClient(item.getClientName());
                    items.add(visitExcelItem);
                }

                // Creates the record folder before writing into it.
                FileUtil.makeDirs(FileUtil.recordPath);

                // The file is named after the current epoch milliseconds, so each export gets its
                // own file.
                String filePath = FileUtil.recordPath + File.separator + new Date().getTime() + ".xls";

                switch (type) {
                    case Export:
                        ExcelUtil.writeObjListToExcel(this, items, filePath);
                        break;
                    case Share:
                        // Sharing waits for the write to report Over before passing the path to
                        // ShareUtil; Error only shows a toast.
                        ExcelUtil.writeObjListToExcel(this, items, filePath, new ExcelUtil.ExportListener() {
                            @Override
                            public void Over() {
                                ShareUtil.shareFile(VisitRecordActivity.this, filePath, "Excel");
                            }

                            @Override
                            public void Error(Exception e) {
                                AppUtil.Toast(VisitRecordActivity.this, "分享失败");
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + this.getString(R.string.ExportRecordExcelFailure), e);
            }
        }
    }

    /**
     * 获取移动的高度
     *
     * @param view 移动的区域
     * @return 高度
     */
    private int getMoveHeight(View view) {
        int[] leg = new int[2];
        view.getLocationOnScreen(leg);
        // Returns the view's screen y plus its height and both vertical paddings. For example, y
        // 200, height 96 and paddings 8 and 8 give 312.
        return leg[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
    }

    /**
     * 删除遮罩层
     *
     * @return 返回是否成功
     */
    private boolean removeDateView() {
        try {
            // Empties the picker container, detaches the overlay and clears the field. It returns
            // true only when an overlay was removed, and false when none existed or removal threw.
            if (mSelectDateView != null) {
                LinearLayout view = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
                view.removeAllViews();
                FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
                rootView.removeView(mSelectDateView);
                mSelectDateView = null;
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.RemoveCustomViewFailure), e);
        }
        return false;
    }

    /**
     * 获取绑定信息
     *
     * @param item 控件
     * @return 绑定信息
     */
    private BillParameter getInfo(Control item) {
        BillParameter parameter = new BillParameter();
        try {
            // Both bill and info ids are the visitId, and both names are the function name.
            parameter.setBillId(visitId);
            parameter.setBillName(visitName);
            parameter.setInfoId(visitId);
            parameter.setInfoName(visitName);

            // Control details are added only for a non-null control. If a step throws, the partly
            // filled parameter is still returned.
            if (item != null) {
                parameter.setControlId(item.getControlId());
                parameter.setControlMark(item.getMark());
                parameter.setControlType(item.getControlType());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    //确认日期选择
    private View.OnClickListener confirmListener = (v) -> {
        try {
            //防止日期出错
            if (startDay.getTime() > endDay.getTime()) {
                throw new Exception("开始日期不能大于结束日期！");
            }
            // The label and the query date strings change here, and the search is sent.
            removeDateView();
            refreshSelectDate();
            searchData(getSearchParameter());
        } catch (Exception e) {
            AppUtil.Toast(VisitRecordActivity.this, getTAG() + " ConfirmListener Failure:", e);
        }
    };

    //重置
    private View.OnClickListener resetListener = (v) -> {
        try {
            // Only relabels the tabs and moves the picker to the current values. It does not undo
            // earlier picks, because the picker callback writes straight into startDay and endDay.
            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
            if (startDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));
            } else if (endDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(endDay, "yyyy-MM-dd"));
            }
        } catch (Exception e) {
            AppUtil.Toast(VisitRecordActivity.this, getTAG() + " ResetListener Failure:", e);
        }
    };

    /**
     * 获取查询参数
     *
     * @return 查询参数
     */
    private List<SignParameter> getSearchParameter() {
        // Display query: includes the user condition.
        return getSearchParameter(false);
    }

    /**
     * 获取导出参数
     *
     * @return 导出参数
     */
    private List<SignParameter> getExcelSearchParameter() {
        // Export query: isExport skips the user condition, so every user's records that match the
        // other filters are included.
        return getSearchParameter(true);
    }

    /**
     * 获取查询参数
     *
     * @param isExport 判断是否导出
     * @return 查询参数
     */
    private List<SignParameter> getSearchParameter(boolean isExport) {
        try {
            // All conditions go into one group joined by "and". The returned list always holds
            // just this group.
            SignParameter userParameter = new SignParameter();
            userParameter.setSymbol("and");
            for (Control control : searchControls) {
                // Controls without a value add no condition.
                if (control.getValue() != null) {
                    SignParameter signParameter = new SignParameter();
                    signParameter.setValue(control.getValue().toString());
                    signParameter.setDateType(control.getDataType());
                    signParameter.setName(control.getName());
                    // Free-text controls match with "like"; every other control type uses "=".
                    switch (control.getItem().getControlType()) {
                        case "ControlEdit":
                        case "ControlText":
                            signParameter.setSymbol("like");
                            break;
                        default:
                            signParameter.setSymbol("=");
                            break;
                    }
                    userParameter.addItem(signParameter);
                }
            }

            //日期类型过滤
            if (dateItem != null) {
                // Covers whole days by adding day-start and day-end times to the date strings. For
                // a one-day range the same date string is sent with 0:00:00.000 and with
                // 23:59:59.999.
                userParameter.addItem(new SignParameter(dateItem.getName(), "between", startDateStr + " 0:00:00.000", endDateStr + " 23:59:59.999", "DateTime"));
            }

            //根据是否为管理员以及是否导出区分
            if (!isExport && userItem != null) {
                // An admin with no selected employee adds no user condition. A non-admin is
                // limited to the current user's id.
                if (isAdmin) {
                    SelectItem selectItem = userListAdapter.getSelectItem();
                    if (selectItem != null) {
                        userParameter.addItem(new SignParameter(userItem.getName(), "=", selectItem.getName()));
                    }
                } else {
                    userParameter.addItem(new SignParameter(userItem.getName(), "=", this.curUser.getUserId()));
                }
            }

            // Always restricts results to visit-mode records.
            userParameter.addItem(new SignParameter(SignMode.Visit.getColumn(),"=",SignMode.Visit.getValue().toString()));

            List<SignParameter> queryParameter = new ArrayList<>();
            queryParameter.add(userParameter);

            return queryParameter;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.GetSearchParameterFailure), e);
        }

        // Any failure returns null, and searchData then sends null as the request content.
        return null;
    }

    /**
     * 查询员工
     */
    private void searchUser() {
        try {
            //判断当前是否配置用户控件
            if (this.userItem != null) {
                // Describes the user control to the server so its configured web API can return
                // the employee rows.
                BillParameter billParameter = new BillParameter();
                billParameter.setBillId(this.visitId);
                billParameter.setBillName(visitName);
                billParameter.setInfoId(this.visitId);
                billParameter.setInfoName(visitName);
                billParameter.setControlId(this.userItem.getId());
                billParameter.setControlMark(this.userItem.getMarkName());
                billParameter.setControlType(this.userItem.getControlTypeId());

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                // On code 1, the content is parsed into maps and turned into items
                                // using the user item's value and text columns. The list refresh
                                // and the first query then run through setUI. A null response is
                                // ignored.
                                List<LinkedTreeMap> maps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(maps, userItem.getValueColumn(), userItem.getTextColumn());
                                AppUtil.setUI(VisitRecordActivity.this,(context)->{
                                    refreshUser(selectItems);
                                    searchData(getSearchParameter());
                                });
                            } else {
                                // A non-success code only shows the server message; no query is
                                // sent, so the record list stays empty.
                                AppUtil.Toast(VisitRecordActivity.this, subjects.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }
                    }
                }, this);
                webApi.setUrl(userItem.getWebApi());
                webApi.setContent(billParameter);
                ApiManager.getInstance().sendMsg(webApi);
            }//否则隐藏员工列表
            else {
                // Without a user item the list is hidden here. initUserList only calls this method
                // when userItem is set.
                userList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * 查询数据
     */
    private void searchData(List<SignParameter> signParameters) {
        // DrawSideFun.Null means the result is grouped into the on-screen list.
        searchData(signParameters, DrawSideFun.Null);
    }

    /**
     * 查询数据到Excel
     */
    private void searchExcelData(List<SignParameter> signParameters, DrawSideFun type) {
        // Export or Share means the result goes to the Excel writer instead of the list.
        searchData(signParameters, type);
    }

    /**
     * 查询数据
     */
    private void searchData(List<SignParameter> signParameters, DrawSideFun type) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<SignRecord> records = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<SignRecord>>() {
                                });
                                // The empty-result toast does not stop processing. Grouping then
                                // clears the list, and export still runs.
                                if (records == null || records.size() == 0) {
                                    AppUtil.Toast(VisitRecordActivity.this, "查询结果为空");
                                }
                                switch (type) {
                                    case Null:
                                        getGatherRecord(records);
                                        break;
                                    default:
                                        exportRecordExcel(records, type);
                                        break;
                                }
                            }//后台查询失败，前台数据仍旧清空
                            else {
                                // A failed query clears the on-screen list in display mode. Export
                                // and share only show the server's message and leave the list
                                // unchanged.
                                switch (type) {
                                    case Null:
                                        getGatherRecord(null);
                                        break;
                                }
                                AppUtil.Toast(VisitRecordActivity.this, subjects.getMsg() + subjects.getMessage());
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(VisitRecordActivity.this, getTAG() + VisitRecordActivity.this.getString(R.string.GetSignRecordFailure), e);
                        }
                    }
                }
            }, this);

            webApi.setContent(signParameters);
            // Display, export and share all use this one endpoint; only the parameters and the
            // result handling differ.
            webApi.setUrl("sign/getSignRecord");
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.SearchDataFailure), e);
        }
    }

    /**
     * 控件绑定拜访事件
     *
     * @param control 控件
     */
    private void BindRecordMarkControl(Control control) {
        try {

            //该控件绑定相应得控件
            switch (control.getMark()) {
                case "客户":
                    clientControl = control;
                    break;
                case "备注":
                    remarkControl = control;
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + this.getString(R.string.BindSignMarkControlFailure), e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 3:
                        if (searchControls != null) {
                            // Request 3 returns the chosen row as JSON and the index of the
                            // control that asked for it. The control is filled from the parsed map
                            // and focus moves to the next control. Index -1 is ignored.
                            String result = data.getStringExtra("selectJSON");
                            Integer index = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap linkedTreeMap = JsonUtil.toObject(result, new TypeToken<LinkedTreeMap>() {
                            });
                            if (index > -1) {
                                Control control = searchControls.get(index);//找到是哪个控件
                                control.set(linkedTreeMap, true);
                                ControlUtil.goNextFocus(this, searchControls, control);
                            }
                        }
                        break;
                    case ControlUtil.TAKE_PHOTO:
                        if (searchControls != null) {
                            Intent intent = getIntent();
                            // For photos, the control index is read from this activity's own
                            // intent, not from the result data. That control must be a
                            // ControlImageEdit for handleTake to run.
                            Integer index = intent.getIntExtra("ControlIndex", -1);
                            if (index > -1) {
                                Control control = searchControls.get(index);//找到是哪个控件
                                ((ControlImageEdit) control).handleTake();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + this.getString(R.string.OnActivityResultFailure), e);
            }
        }
    }

    //region 获取TAG
    /**
     * 获取页面TAG标识
     *
     * @return 返回TAG
     */
    public String getTAG() {
        // Loaded from resources on the first call and cached in the static field, so every
        // instance shares it.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.VisitRecordActivity);
        }
        return TAG;
    }
    //endregion
}
