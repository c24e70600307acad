/*
 * Shows attendance sign records for the function whose id and name arrive as intent extras,
 * filtered by a date range and, for admins, by a chosen user. onCreate reads the cached user and
 * function, then runs its init steps in a fixed order, because later steps read isAdmin, dateItem
 * and userItem, which earlier steps set. The date tabs, the custom range overlay and the user list
 * all end in searchData. searchData sends a parameter tree built from startDateStr, endDateStr and
 * the user list's selection to "sign/getSignRecord". The results are either grouped into one row
 * per user per day for the list, or written to an Excel file to save or share.
 */
package com.zalvodex.app.Feature.Sign.CheckRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Feature.Sign.SelectRecords;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignMode;
import com.zalvodex.app.Feature.Sign.SignParameter;
import com.zalvodex.app.Feature.Sign.SignRecord;
import com.zalvodex.app.Feature.Sign.SignType;
import com.zalvodex.app.Feature.Sign.VisitRecord.RecordDetailActivity;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.ClassListView.ClassListView;
import com.zalvodex.app.controls.ClassListView.ClassListViewAdapter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SignListView.SignData;
import com.zalvodex.app.controls.SignListView.SignListView;
import com.zalvodex.app.controls.SignListView.SignListViewAdapter;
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
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.ExcelUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ShareUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.DrawSideFun;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckRecordActivity extends AppCompatActivity {

    /**
     * Cached display tag, static so every instance shares it; it is filled from a string resource
     * on the first getTAG call.
     */
    private static String TAG;

    /**
     * Function id and name from the "CheckId" and "CheckName" extras. The id keys the cached
     * function and its sign controls, and both values are sent when loading users.
     */
    private String checkId;
    private String checkName;
    /**
     * Range bounds in query form, yyyy-MM-dd. Only refreshSelectDate writes them, and only when a
     * date control exists, so otherwise they stay empty; getSearchParameter reads them only when
     * dateItem is set.
     */
    private String startDateStr = "";
    private String endDateStr = "";

    /**
     * Filter controls found in initControl by mark name. A null dateItem hides the date filter. A
     * null userItem hides the user list and changes which user column the query uses.
     */
    private BillItem dateItem;
    private BillItem userItem;

    /**
     * 是否管理员
     */
    private boolean isAdmin;

    private User curUser;
    private TextView title;
    private ImageView setBtn;
    private Button exportBtn;
    private Button shareBtn;
    private TabLayout dateLayout;
    private TextView nowSelectDate;
    private ClassListView userList;
    private SignListView signListView;
    private LinearLayout contentLayout;
    /**
     * mSelectDateView is the custom range overlay and is null while the overlay is closed.
     * dateView holds the picker's view while it is attached. startDateTab and endDateTab are the
     * overlay's two tabs.
     */
    private View mSelectDateView;
    private View dateView;
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;

    private DrawerLayout drawerLayout;
    /**
     * userListAdapter stays null unless the user list is shown, so the tab and confirm handlers
     * check for null before asking it for the selection.
     */
    private ClassListViewAdapter userListAdapter;
    private SignListViewAdapter signListViewAdapter;

    private AVLoadingIndicatorView loading;

    /**
     * Built on the first showSelectDate and reused for every later overlay.
     */
    private DatePicker mDatePicker;

    private AppFun checkFun;

    /**
     * Grouped rows shown in the record list. Item clicks index into this list by position, so
     * getGatherRecord replaces it together with the adapter's data.
     */
    private List<SignData> signDataList = new ArrayList<>();

    /**
     * Currently chosen range, held as dates at midnight. The tabs, the custom picker and the reset
     * button all read and write these two fields.
     */
    private Date startDay;
    private Date endDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps matters. initPermiss sets isAdmin before initView hides the admin
        // buttons, and initControl finds dateItem and userItem before the date and user lists
        // decide what to show. An exception thrown here is shown as a toast instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_check_record);

            this.checkId = getIntent().getStringExtra("CheckId");
            this.checkName = getIntent().getStringExtra("CheckName");

            curUser = CacheUtil.getCurrentErpUser();

            this.checkFun = CacheUtil.getAppFun(checkId);

            this.initPermiss();

            this.initView();

            this.initControl();

            this.initDateList();

            this.initUserList();

            this.initRecordList();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 初始化权限管理
     */
    private void initPermiss() {
        try {
            curUser = CacheUtil.getCurrentErpUser();
            // With no cached user, isAdmin stays false and the screen falls back to the non-admin
            // layout.
            isAdmin = (null != curUser && curUser.isAdmin()) ? true : false;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitPermissFailure), ex);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        try {
            drawerLayout = (DrawerLayout) findViewById(R.id.draw_menu);
            title = (TextView) findViewById(R.id.title_Content);
            setBtn = (ImageView) findViewById(R.id.title_btnSet);
            exportBtn = (Button) findViewById(R.id.sign_export);
            shareBtn = (Button) findViewById(R.id.sign_share);
            dateLayout = (TabLayout) findViewById(R.id.check_filter_date_Tab);
            nowSelectDate = (TextView) findViewById(R.id.check_filter_date);
            userList = (ClassListView) findViewById(R.id.check_user_list);
            loading = (AVLoadingIndicatorView) findViewById(R.id.loading_Indicator);
            contentLayout = (LinearLayout) findViewById(R.id.check_record_list);

            //配置标题
            if (null != checkFun && AppFunTypeEnum.SearchCheck == AppFunTypeEnum.getAppFunTypeEnumByID(checkFun.getFunTypeId())) {
                title.setText(checkName);
            } else if (checkFun != null) {
                title.setText(checkName.trim() + getString(R.string.txt_record));
            } else {
                title.setText(checkName);
            }

            //返回按钮
            findViewById(R.id.title_btnBack).setOnClickListener(v -> finish());

            // The custom date overlay sits on the window's decor view, so it is removed first;
            // otherwise it would stay over the opened drawer.
            setBtn.setOnClickListener(v -> {
                //隐藏日期显示控件
                removeDateView();
                //侧边栏拉出
                drawerLayout.openDrawer(Gravity.RIGHT);
            });

            // Only admins get export and share. Both close the drawer and search with the drawer
            // parameters, which leave out the user filter. Non-admins lose the buttons, and the
            // drawer is locked closed so it cannot be swiped open either.
            if (this.isAdmin) {
                exportBtn.setOnClickListener(v -> {
                    drawerLayout.closeDrawers();
                    AppUtil.Toast(this, "获取数据...");
                    searchExcelData(getExcelSearchParameter(), DrawSideFun.Export);
                });
                shareBtn.setOnClickListener(v -> {
                    drawerLayout.closeDrawers();
                    AppUtil.Toast(this, "获取数据...");
                    searchExcelData(getExcelSearchParameter(), DrawSideFun.Share);
                });
            } else {
                exportBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                setBtn.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            // Scans the function's sign controls for the date and user filters, matched by their
            // mark names.
            List<SignControl> signControlList = CacheUtil.getSignControl(this.checkId);
            if (signControlList != null && signControlList.size() > 0) {
                for (SignControl signControl : signControlList) {
                    BillItem<SignControl> item = BillItem.createBill(signControl);

                    // A control without a control type is skipped and can never become a filter.
                    if (StringUtil.isEmpty(item.getControlType())) {
                        continue;
                    }

                    switch (item.getMarkName()) {
                        case "考勤日期":
                            this.dateItem = item;
                            break;
                        case "用户":
                            this.userItem = item;
                            break;
                        default:
                            break;
                    }

                    // The scan stops once both filters are found. Until then, a later control with
                    // the same mark name replaces an earlier one.
                    if (null != dateItem && null != userItem) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * 初始化期间列表
     */
    private void initDateList() {
        try {
            if (this.dateItem != null) {
                // TabLayout selects the first tab added to an empty layout, so "今天" starts
                // selected before the listener is attached and no search fires from here. The
                // first search comes from initUserList or searchUser instead.
                dateLayout.addTab(dateLayout.newTab().setText("今天"));
                dateLayout.addTab(dateLayout.newTab().setText("近一周"));
                dateLayout.addTab(dateLayout.newTab().setText("近一个月"));
                dateLayout.addTab(dateLayout.newTab().setText("自定义"));

                SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                // Formatting and re-parsing with a day-only pattern drops the time of day, so both
                // bounds start as today at midnight.
                startDay = endDay = f.parse(f.format(new Date()));

                dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            if (tab.getText() != null) {
                                SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
                                // Each selection moves the end of the range back to today at
                                // midnight, so every preset range ends today.
                                endDay = f.parse(f.format(new Date()));

                                boolean isSearch = true;
                                switch (tab.getText().toString()) {
                                    case "今天":
                                        try {
                                            // Re-parsing through yyyy-MM-dd gives midnight for
                                            // both bounds, which makes the range a single day.
                                            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                            String dataStr = dayFormat.format(endDay);
                                            startDay = dayFormat.parse(dataStr);
                                            endDay = dayFormat.parse(dataStr);
                                        } catch (Exception e) {
                                            Logger.d(e);
                                        }
                                        break;
                                    case "近一周":
                                        // The start is computed back from today's end with a
                                        // negative amount passed to DateUtil: seven days for the
                                        // week tab and one month for the month tab.
                                        startDay = DateUtil.AddDayDate(-7, endDay);
                                        break;
                                    case "近一个月":
                                        startDay = DateUtil.AddMonthDate(-1, endDay);
                                        break;
                                    // The custom tab only opens the overlay; the search waits for
                                    // the confirm button.
                                    case "自定义":
                                        isSearch = false;
                                        showSelectDate();
                                        break;
                                    default:
                                        isSearch = false;
                                        break;
                                }
                                // Runs for every tab, so the label and the query strings match
                                // startDay and endDay before getSearchParameter reads them.
                                refreshSelectDate();
                                if (isSearch) {
                                    // The current selection is passed along so the reply can be
                                    // dropped if the selected user changes while the request is in
                                    // flight.
                                    searchData(getSearchParameter(), userListAdapter == null ? null : userListAdapter.getSelectItem());
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(CheckRecordActivity.this, getTAG() + getString(R.string.InitFailure), ex);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Leaving the custom tab closes its overlay without searching; the range
                        // it last set is kept.
                        if (tab.getText() != null && "自定义".equals(tab.getText().toString())) {
                            removeDateView();
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Tapping the custom tab again reopens the overlay only if it was closed,
                        // for example by a tap on its shadow.
                        if (tab.getText() != null && "自定义".equals(tab.getText().toString()) && mSelectDateView == null) {
                            showSelectDate();
                        }
                    }
                });
                refreshSelectDate();
            } else {
                dateLayout.setVisibility(View.GONE);
                nowSelectDate.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDateListFailure), ex);
        }
    }

    /**
     * 初始化考勤员工列表
     */
    private void initUserList() {
        try {
            // Admins with a user control get a selectable list loaded from the server, and its
            // first search starts once the users arrive. Everyone else searches at once for their
            // own records.
            if (this.isAdmin && this.userItem != null) {
                userList.setVisibility(View.VISIBLE);
                userListAdapter = new ClassListViewAdapter(this, userList);
                userListAdapter.notifyDataSetChanged();
                // refreshUser replaces this click listener once the user data arrives.
                userListAdapter.setOItemClickListener((viewHolder, newObject) -> {
                    if (newObject != null) {
                        searchData(getSearchParameter(), newObject);
                    }
                });
                searchUser();
            } else {
                userList.setVisibility(View.GONE);
                searchData(getSearchParameter(), null);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitEmployeeListFailure), ex);
        }
    }

    /**
     * 初始化考勤结果列表
     */
    private void initRecordList() {
        try {
            //清理老的视图
            contentLayout.removeAllViews();
            //初始化view
            signListView = new SignListView(this);
            signListView.setDivideType(2);
            contentLayout.addView(signListView);
            //绑定数据源
            signListViewAdapter = new SignListViewAdapter(this, signListView);
            //刷新
            signListViewAdapter.notifyDataSetChanged();
            signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position maps into signDataList, the same list handed to the
                        // adapter, so rows and grouped data stay aligned. The row's raw records go
                        // into the SelectRecords holder, and RecordDetailActivity opens in "Check"
                        // mode to show them.
                        SignData item = signDataList.get(position);
                        if (item != null) {
                            SelectRecords.setVisitRecords(item.getContent());
                        } else {
                            SelectRecords.setVisitRecords(null);
                        }
                        Intent intent = new Intent(CheckRecordActivity.this, RecordDetailActivity.class);
                        intent.putExtra("Type", "Check");
                        startActivity(intent);
                    } catch (Exception ex) {
                        AppUtil.Toast(CheckRecordActivity.this, getTAG() + getString(R.string.OnItemClickListenerFailure), ex);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitRecordListFailure), ex);
        }
    }

    /**
     * 刷新期间显示
     */
    private void refreshSelectDate() {
        try {
            // The label uses the long Chinese day format, while the query strings use yyyy-MM-dd
            // to match the search parameters.
            StringBuilder dateStr = new StringBuilder();
            dateStr.append(DateUtil.dateFormat(startDay, "yyyy年MM月dd日")).append(" — ")
                    .append(DateUtil.dateFormat(endDay, "yyyy年MM月dd日"));
            if (null != this.dateItem) {
                this.startDateStr = DateUtil.dateFormat(startDay, "yyyy-MM-dd");
                this.endDateStr = DateUtil.dateFormat(endDay, "yyyy-MM-dd");
            }
            // The label is set through AppUtil.setUI, the same helper the network callbacks use
            // for view changes.
            AppUtil.setUI(this, (ompoents) -> nowSelectDate.setText(dateStr.toString()));
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshSelectDateFailure), ex);
        }
    }

    /**
     * 刷新员工数据
     */
    private void refreshUser(final List<SelectItem> datas) {
        try {
            // Marks the entry whose text equals the current user's name as checked and selected,
            // so an admin first sees their own records. With several matches the last one stays
            // selected; with none, the selection is left as it was.
            if (null != curUser) {
                for (SelectItem i : datas) {
                    if (i.getText().equals(curUser.getUserName())) {
                        i.setChecked(true);
                        userListAdapter.setSelectItem(i);
                    }
                }
            }
            userListAdapter.setVector(datas);
            //刷新
            userListAdapter.notifyDataSetChanged();
            // Replaces the listener set in initUserList; each tap searches for the tapped user.
            userListAdapter.setOItemClickListener((viewHolder, ncObject) -> {
                searchData(getSearchParameter(), ncObject);
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshEmployeeFailure), ex);
        }
    }

    /**
     * 刷新考勤记录数据
     */
    private void refreshRecordList(final List<SignData> datas) {
        try {
            // Setting the adapter data and refreshing go through AppUtil.setUI, because the
            // records arrive in a network callback.
            AppUtil.setUI(this, (ompoents) -> {
                signListViewAdapter.setVector(datas);
                //刷新
                signListViewAdapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RefreshEmployeeFailure), ex);
        }
    }

    /**
     * 显示期间选择
     */
    private void showSelectDate() {
        try {
            TabLayout table_item = null;
            // The overlay is inflated again whenever removeDateView has cleared it, and the start
            // and end tabs are created with labels for the current range.
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);
                table_item = mSelectDateView.findViewById(R.id.table_item);
                startDateTab = table_item.newTab();
                endDateTab = table_item.newTab();
                table_item.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, "yyyy年MM月dd日")));
                table_item.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, "yyyy年MM月dd日")));
            }
            // When the tabs already exist, their labels are refreshed from startDay and endDay.
            if (null != startDateTab && null != endDateTab) {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, "yyyy年MM月dd日"));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, "yyyy年MM月dd日"));
            } else {
                if (null == table_item) {
                    table_item = mSelectDateView.findViewById(R.id.table_item);
                }
                startDateTab = table_item.newTab();
                endDateTab = table_item.newTab();
            }

            // The overlay goes on top of the decor view, and its confirm, reset and shadow
            // handlers are attached on every call.
            FrameLayout moreView = (FrameLayout) getWindow().getDecorView();
            Button btn_confirm = mSelectDateView.findViewById(R.id.btn_confirm);
            btn_confirm.setCompoundDrawablePadding(1);//设置间距
            btn_confirm.setOnClickListener(confirmListener);
            Button btn_reset = mSelectDateView.findViewById(R.id.btn_reset);
            btn_reset.setOnClickListener(resetListener);

            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener((view) -> {
                AppUtil.setUI(CheckRecordActivity.this, (ompoents) -> {
                    removeDateView();
                });
            });
            // The overlay is added only if no view tagged "CustomViewSelectDate" is present. Its
            // top margin places it just below the date tab strip, plus 4dp.
            if (moreView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewParams.gravity = Gravity.TOP;
                viewParams.setMargins(0, getMoveHeight(dateLayout) + DensityUtil.dipToPx(this, 4.0F), 0, 0);
                moreView.addView(mSelectDateView, viewParams);
            }

            // A single picker is built once and reused. Its callback trims the chosen time to
            // midnight, stores it in startDay or endDay depending on which tab is selected, and
            // updates that tab's label. Nothing is searched until confirm.
            if (mDatePicker == null) {
                mDatePicker = new DatePicker.DateBuilder(this, "", (time) -> {
                    try {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (startDateTab.isSelected()) {
                            startDay = f.parse(f.format(time));
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, "yyyy年MM月dd日"));
                        } else if (endDateTab.isSelected()) {
                            endDay = f.parse(f.format(time));
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, "yyyy年MM月dd日"));
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + getString(R.string.CustomDateRangeChooseFailure), ex);
                    }
                }, "1970-01-01", "2099-12-31").setDisplayPattern(3).build();
            }
            // The picker opens on the start date first.
            mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));

            // Switching tabs moves the picker to that tab's date: position 0 is the start tab and
            // position 1 the end tab.
            table_item.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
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
                    mDatePicker.show(DateUtil.dateFormat(showDate, "yyyy-MM-dd"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            LinearLayout.LayoutParams dataPickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same picker view is reused for every overlay. removeDateView empties the
            // data_picker container first, because Android refuses to add a view that still has a
            // parent.
            dateView = mDatePicker.getView();
            ((LinearLayout) mSelectDateView.findViewById(R.id.data_picker)).addView(dateView, dataPickerParams);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowSelectDateFailure), ex);
        }
    }

    /**
     * 除去自定义日期选择视图
     */
    private void removeDateView() {
        try {
            // Detaches the picker from its container, removes the overlay from the decor view and
            // nulls the field. The next showSelectDate then inflates a fresh overlay, and
            // onTabReselected can tell the overlay is closed.
            if (mSelectDateView != null) {
                LinearLayout root = mSelectDateView.findViewById(R.id.data_picker);
                root.removeAllViews();
                FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
                frameLayout.removeView(mSelectDateView);
                mSelectDateView = null;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }
    }

    /**
     * 获得显示的控件的Y坐标位置
     */
    private int getMoveHeight(View target) {
        // Returns the screen Y just past the target: its top on screen plus its height plus its
        // top and bottom padding. Example: a top at 200, a height of 120 and padding of 10 on each
        // side give 340.
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return location[1] + target.getHeight() + target.getPaddingBottom() + target.getPaddingTop();
    }

    /**
     * 获取汇总结果
     */
    private void getGatherRecord(List<SignRecord> record) {
        try {
            //数据源
            signDataList = new ArrayList<SignData>();
            //防止数据重叠
            Map<String, SignData> signDataMap = new HashMap<String, SignData>();
            if (null != record) {
                for (SignRecord item : record) {
                    String yearToDay = item.getYearToDay();
                    String time = item.getTime();
                    String userId = item.getUserId();
                    Long mark = item.getSignType();
                    // Records are grouped by user and day: two records with the same user id and
                    // yearToDay share one row. The row's location and user name come from the
                    // first record of its group.
                    String key = userId + "_" + yearToDay;
                    SignData signData;
                    if (signDataMap.containsKey(key)) {
                        signData = signDataMap.get(key);
                    } else {
                        signData = new SignData();
                        signData.setSignLocation(item.getLocation());
                        signData.setSignUser(item.getUserName());
                        signData.setSignYearToDay(yearToDay);
                        signData.setUserLabel("用户：");
                        signData.setDateLabel("考勤时间：");
                        signDataMap.put(key, signData);
                        signDataList.add(signData);
                    }
                    //添加本次记录
                    signData.addItem(item);
                    //操作记录
                    switch (SignType.getSignTypeByInt(mark)) {
                        case SignOn:
                        case SignLate:
                            // Sign-in types keep the earliest time and sign-out types the latest,
                            // compared as strings. Example: with "08:30" stored, a sign-in at
                            // "08:05" replaces it, because "08:30" compares greater. A sign-out at
                            // "18:10" replaces a stored "17:55".
                            if (StringUtil.isNotEmpty(signData.getSignInTime())) {
                                if (Integer.valueOf(signData.getSignInTime().compareTo(time)) > 0) {
                                    signData.setSignInTime(time);
                                }
                            } else {
                                signData.setSignInTime(time);
                            }
                            break;
                        case SignOFF:
                        case SignEarly:
                            if (StringUtil.isNotEmpty(signData.getSignOutTime())) {
                                if (Integer.valueOf(signData.getSignOutTime().compareTo(time)) < 0) {
                                    signData.setSignOutTime(time);
                                }
                            } else {
                                signData.setSignOutTime(time);
                            }
                            break;
                        // Other sign types stay in the row's records but set no in or out time.
                        default:
                            break;
                    }
                }
            }
            //更新数据
            refreshRecordList(signDataList);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetGatherRecordFailure), ex);
        }
    }

    /**
     * 导出记录
     */
    private void exportRecordExcel(final List<SignRecord> record, final DrawSideFun type) {
        // A null record list writes nothing. An empty one still writes a file that holds only the
        // header row.
        if (null != record) {
            try {
                //导出对象
                List<CheckExcelItem> items = new ArrayList<>();

                // The first entry is the header row: signer, sign type and sign time.
                items.add(new CheckExcelItem("打卡人", "打卡类型", "打卡时间"));

                for (SignRecord item : record) {
                    CheckExcelItem excelItem = new CheckExcelItem();
                    excelItem.setUser(item.getUserName());
                    excelItem.setType(item.getSignName());
                    excelItem.setDate(item.getSignDate());
                    items.add(excelItem);
                }

                FileUtil.makeDirs(FileUtil.recordPath);

                // The file name is the current time in milliseconds plus an .xls extension. It
                // goes under FileUtil.recordPath, which is created first.
                final String filePath = FileUtil.recordPath + File.separator + (new Date()).getTime() + ".xls";

                // Export only writes the file. Share writes it, then passes the path to
                // ShareUtil.shareFile once the writer reports Over, or shows a failure toast on
                // Error.
                switch (type) {
                    case Export:
                        ExcelUtil.writeObjListToExcel(this, items, filePath);
                        break;
                    case Share:
                        ExcelUtil.writeObjListToExcel(this, items, filePath, new ExcelUtil.ExportListener() {
                            @Override
                            public void Over() {
                                ShareUtil.shareFile(CheckRecordActivity.this, filePath, "Excel");
                            }

                            @Override
                            public void Error(Exception ex) {
                                AppUtil.Toast(CheckRecordActivity.this, "分享失败");
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.ExportRecordExcelFailure), ex);
            }
        }
    }

    /**
     * 获取导出时的查询参数
     */
    private List<SignParameter> getExcelSearchParameter() {
        return getSearchParameter(true);
    }

    /**
     * 获取查询参数
     */
    private List<SignParameter> getSearchParameter() {
        return getSearchParameter(false);
    }

    /**
     * 获取查询参数
     */
    private List<SignParameter> getSearchParameter(boolean isDrawer) {
        try {
            // All conditions hang under a single "and" node, and the method returns a one-element
            // list that holds it.
            SignParameter rootParam = new SignParameter();
            rootParam.setSymbol("and");

            if (null != dateItem) {
                //时间查询
                SignParameter param = new SignParameter(dateItem.getName(),
                        "between",
                        this.startDateStr + " 0:00:00.000",
                        this.endDateStr + " 23:59:59.999",
                        "DateTime");
                rootParam.addItem(param);
            }
            // Drawer queries for export and share skip the user filter and cover every user.
            // Otherwise admins filter by the name of the selected list entry, and with no
            // selection the method returns null, so searchData sends nothing. Non-admins filter by
            // their own user id, on the control's column or on "UserId" when there is no user
            // control.
            if (!isDrawer && null != this.userItem && isAdmin) {
                //指定人员
                SelectItem selectItem = userListAdapter.getSelectItem();
                if (null == selectItem) {
                    return null;
                }
                SignParameter param = new SignParameter(userItem.getName(), "=", selectItem.getName());
                rootParam.addItem(param);
            } else if (!isDrawer && null != this.userItem) {
                //指定人员
                SignParameter param = new SignParameter(userItem.getName(), "=", curUser.getUserId());
                rootParam.addItem(param);
            } else if (!isDrawer) {
                //指定人员
                SignParameter param = new SignParameter("UserId", "=", curUser.getUserId());
                rootParam.addItem(param);
            }
            //指定类型
            SignParameter param = new SignParameter(SignMode.Check.getColumn(), "=", SignMode.Check.getValue().toString());
            rootParam.addItem(param);
            //创建集合
            List<SignParameter> parameters = new ArrayList<>();
            parameters.add(rootParam);
            return parameters;
        } catch (Exception ex) {
            // A failure shows a toast and returns null, which searchData treats as nothing to
            // search.
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return null;
    }

    /**
     * 搜索用户信息
     */
    private void searchUser() {
        try {
            if (this.userItem != null) {
                // Identifies the function and the user control so the server can return that
                // control's selectable users.
                BillParameter par = new BillParameter();
                par.setBillId(this.checkId);
                par.setBillName(this.checkName);
                par.setInfoId(checkId);
                par.setInfoName(checkName);
                par.setControlId(userItem.getId());
                par.setControlMark(userItem.getMarkName());
                par.setControlType(userItem.getControlTypeId());
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity result) {
                        if (null != result) {
                            // Code 1 means success. The content is parsed as a list of maps and
                            // turned into list items using the control's value and text columns.
                            // On the UI thread the list is filled with the current user
                            // preselected, and a search runs for the selection. Any other code
                            // shows the server's message as a toast.
                            if (result.getCode() == 1) {
                                List<LinkedTreeMap> map = JsonUtil.toObject(result.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                final List<SelectItem> items = AppUtil.ConvertToItem(map, userItem.getValueColumn(), userItem.getTextColumn());
                                AppUtil.setUI(CheckRecordActivity.this, (ompoents) -> {
                                    refreshUser(items);
                                    //自动搜索
                                    searchData(getSearchParameter(), userListAdapter.getSelectItem(), DrawSideFun.Null);
                                });
                            } else {
                                AppUtil.Toast(CheckRecordActivity.this, result.getMessage(), 0, Gravity.CENTER);
                            }
                        }
                    }
                }, this);
                api.setUrl(userItem.getWebApi());
                api.setContent(par);
                ApiManager.getInstance().sendMsg(api);
            } else {
                // Without a user control there is nothing to load, so the list is hidden.
                userList.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    private final String dateFormat = "yyyy年MM月dd日";

    /**
     * 搜索考勤记录
     */
    private void searchExcelData(final List<SignParameter> parameterList, final DrawSideFun type) {
        // Excel searches pass no selected user, so their replies are never dropped as stale.
        this.searchData(parameterList, null, type);
    }

    /**
     * 搜索考勤记录
     */
    private void searchData(final List<SignParameter> parameterList, final SelectItem selectGroup) {
        this.searchData(parameterList, selectGroup, DrawSideFun.Null);
    }

    /**
     * 搜索考勤记录
     */
    private void searchData(final List<SignParameter> parameterList, final SelectItem selectGroup, final DrawSideFun type) {
        // A null parameter list, caused by no selection or a failed build, sends no request and
        // leaves the loading indicator hidden.
        if (null == parameterList) {
            return;
        }
        try {
            // The loading indicator is hidden again in both onNext and onError.
            loading.setVisibility(View.VISIBLE);

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity result) {
                    try {
                        AppUtil.setUI(CheckRecordActivity.this, (ompoents) -> {
                            loading.setVisibility(View.GONE);
                        });

                        if (null != result) {
                            if (result.getCode() == 1) {
                                //所选用户已改变时忽略本次结果
                                if (null != selectGroup && selectGroup != userListAdapter.getSelectItem()) {
                                    return;
                                }
                                List<SignRecord> records = JsonUtil.toObject(result.getContent().toString(), new TypeToken<List<SignRecord>>() {
                                });
                                // An empty result only adds a toast. The records still go on, so
                                // the list is cleared, or an export writes just its header.
                                if (null == records || records.size() == 0) {
                                    AppUtil.Toast(CheckRecordActivity.this, "查询结果为空");
                                }
                                // A Null type fills the list; Export and Share go to the Excel
                                // writer.
                                switch (type) {
                                    case Null:
                                        getGatherRecord(records);
                                        break;
                                    default:
                                        exportRecordExcel(records, type);
                                        break;
                                }
                            } else {
                                // On a failure code, only a list search clears the list; export
                                // and share just show the messages.
                                if (DrawSideFun.Null == type) {
                                    getGatherRecord(null);
                                }
                                AppUtil.Toast(CheckRecordActivity.this, result.getMsg() + result.getMessage());
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(CheckRecordActivity.this, getTAG() + getString(R.string.GetSignRecordFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    AppUtil.setUI(CheckRecordActivity.this, (ompoents) -> {
                        loading.setVisibility(View.GONE);
                    });
                }
            }, this);

            api.setContent(parameterList);
            // Every record search uses this endpoint, with the parameter list as the request body.
            api.setUrl("sign/getSignRecord");
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchDataFailure), ex);
        }
    }

    /**
     * 确定事件
     */
    private final View.OnClickListener confirmListener = v -> {
        try {
            // A reversed range throws so that the catch shows the message as a toast. The overlay
            // stays open and the query strings keep the old range.
            if (startDay.getTime() > endDay.getTime()) {
                throw new Exception("开始日期不能大于结束日期！");
            }
            // Confirming closes the overlay and updates the label and query strings. It then
            // searches with the new range.
            removeDateView();
            refreshSelectDate();
            searchData(getSearchParameter(), userListAdapter == null ? null : userListAdapter.getSelectItem());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " ConfirmListener Failure:", ex);
        }
    };
    /**
     * 重置事件
     */
    private final View.OnClickListener resetListener = v -> {
        try {
            // Relabels both tabs from the current startDay and endDay and moves the picker to the
            // selected tab's date. Dates already picked remain in those fields.
            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, "yyyy年MM月dd日"));
            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, "yyyy年MM月dd日"));

            if (startDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));
            } else if (endDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(endDay, "yyyy-MM-dd"));
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " ResetListener Failure:", ex);
        }
    };

    public String getTAG() {
        // Fills the shared tag on first use from the CheckRecordActivity string resource.
        if (StringUtil.isEmpty(TAG)) {
            TAG = getString(R.string.CheckRecordActivity);
        }
        return TAG;
    }

}
