/*
 * Shows one cached report definition: it builds the report's mandatory filter controls, its total
 * and sort header rows and a list or table view, then queries rows and renders them. onCreate
 * reads the Intent extras and runs the init steps in a fixed order. initDefalut resolves each
 * control's default value, some of them through web lookups, and setDefalutOver counts these down
 * so the first query only fires once every control is settled. getReportParameter turns the shared
 * date range, sort state, link values, control values and option values into one ReportParameter,
 * which selectData sends. Replies feed addListView or a SmartTable, and tapping a row opens a
 * child report, bill or info screen.
 */
package com.zalvodex.app.Feature.BillReport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.MapColumn;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.count.DecimalCountFormat;
import com.bin.david.form.data.table.TableData;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.bill.BillActivity;
import com.zalvodex.app.controls.Control.Control;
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
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppReportDetailed;
import com.zalvodex.app.core.form.AppReportDetailedFilter;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.ReportParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ChineseUtils;
import com.zalvodex.app.core.util.DateUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.info.NewInfoActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.MvpBase.BaseActivity;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportDetailedActivity extends BaseActivity {
    /**
     * Filled lazily by getTAG from a string resource and used as the prefix of every error toast
     * in this class.
     */
    private String TAG;

    /**
     * SelectItem wrappers around the current report's child reports, with id as value and name as
     * text. setReports rebuilds them, and showSelectComboDialog lists them when a table row is
     * tapped.
     */
    List<SelectItem> itemReports = new ArrayList<>();

    /**
     * Read with getLongExtra and a default of 0, so after onCreate it holds a number even when the
     * extra is missing. It keys the report cache lookup and is sent as the bill id in every query
     * and lookup parameter.
     */
    private Long billId = null;
    private String billName = "";
    /**
     * Hands a control to getInfo, so combo and select controls can build their lookup request with
     * this report's id and name without knowing the activity.
     */
    OnInfoDataListener infoDataListener = (context, control)->getInfo(control);
    /**
     * Alias of the report's main source. StringUtil.FilterColumn combines it with a column name
     * whenever a filter item is built, so every filter refers to the same alias.
     */
    private String masterAlias = "";

    /**
     * Inclusive query range shared by the quick-date tabs, the custom picker, getReportParameter
     * and the extras forwarded to child reports. Every place that sets it truncates the value to
     * the start of a day by formatting and re-parsing it.
     */
    private Date startDay;
    private Date endDay;
    /**
     * Used both to display dates and to parse the StartDay and EndDay extras. ClickItem writes
     * those extras in this same pattern, so a child report of this class reads the parent's range
     * back unchanged.
     */
    private String dateFormat ="yyyy年MM月dd日";
    /**
     * Tabs inside the custom date overlay. Whichever of the two is selected decides whether the
     * DatePicker callback writes startDay or endDay.
     */
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    /**
     * Non-null only while the custom overlay exists. removeCustomView sets it back to null, and
     * onTabReselected tests it to decide whether the overlay has to be opened again.
     */
    private View mSelectDateView;//用于自定义日期弹出窗口。
    private DatePicker mDatePicker;//具体的日期控件
    /**
     * The DatePicker's own view. customDateRangeChoose adds it into the overlay's data_picker
     * container, and removeCustomView empties that container so the view can be added again later.
     */
    private View dateView;

    private List<BillItem> reportConfig = new ArrayList<>();//报表过滤条件项目
    /**
     * Filled in setControls by each created control through control.setControls(reportControls).
     * Both initDefalut and getReportParameter iterate this list, so it decides which controls get
     * defaults and which values are sent.
     */
    private List<Control> reportControls = new ArrayList<>();//报表过滤条件控件
    /**
     * These items are edited in the ReportOption screen rather than on this page, and their values
     * come back inside optionMap.
     */
    private List<BillItem> optionControls = new ArrayList<>();//报表过滤条件 不包含在filter中的项目

    /**
     * Keyed by item name, or by the camel-case form of that name. onActivityResult replaces the
     * whole map, and getReportParameter reads it on every query.
     */
    private Map optionMap = new HashMap<>();//存储非过滤条件 配置项值

    /**
     * Rows shown in list style. report_Adapter is constructed with this same list, so clearing it
     * in selectData or addListView also empties what the adapter shows.
     */
    private List<SupListViewItem> list = new ArrayList<>();//存储列表加载数据
    private SupListViewAdapter report_Adapter;
    /**
     * The header cell that was tapped last. Tapping another cell resets this one to NORMAL, so at
     * most one column is actively sorted from the UI.
     */
    private ReportSort currentSort;

    /**
     * Child reports of currentReport, taken from the cache. A table row is only clickable when
     * this list is non-empty and the report says it has children.
     */
    private List<AppReportDetailed> detailedReports = new ArrayList<>();
    private TableLayout title_Total;

    /**
     * Keyed by report id. A present key means the total row has already been built and stored on
     * the report through setTotalView, so setTotal re-adds that row instead of parsing the JSON
     * again.
     */
    private Map<Long, List<ReportTotal>> totalMap = new HashMap<>();//报表合计字段
    /**
     * Keyed by report id, in the same way as totalMap. getReportParameter reads the sort
     * directions from here to build the order clause, and SortData reads the sortable fields from
     * here.
     */
    private Map<Long, List<ReportSort>> sortMap = new HashMap<>();
    private TableLayout title_Sort;



    /**
     * Dates passed in by a parent screen in dateFormat. When both are present, init uses them as
     * the range and selects the custom tab instead of starting on today.
     */
    private String lastStartDay;
    private String lastEndDay;
    /**
     * Endpoint of the report query. onCreate takes it from the cache by the report's api id and
     * falls back to a fixed default path when that gives nothing. offLineSelectData also switches
     * on this value.
     */
    private String webApi = "";//获取报表数据接口
    //数据呈现样式 1 ListView，2 Table
    private Integer dataStyle = 1;
    /**
     * Column definitions for the SmartTable, rebuilt by setListView. selectData reuses them both
     * for the empty placeholder table shown while loading and for the table that shows the result.
     */
    List<Column> tableStyleList;//报表呈现样式
    private Boolean showTotal = false;//是否显示合计 true - 显示  false 不显示。

    private ImageView optionBtn;//打开配置项按钮。
    private TabLayout dateLayout;//日期选择器
    private TextView nowSelectDate;//当前查询时间段

    private RelativeLayout loading;

    private SmartTable report_Table;
    private SupListView report_View;
    private LinearLayout report_Content;

    /**
     * Container into which setControls inflates the mandatory filter controls. It is emptied
     * before every rebuild so controls from a previous pass are not left behind.
     */
    private LinearLayout notNullControls;
    private TextView confirm;
    /**
     * The report's key column. ClickItem reads the tapped row's value in this column as the title
     * of the next screen, unless the row names another column.
     */
    private String nameColumn = "";
    /**
     * Raw filter text passed in by a parent list row. getReportParameter sends it unchanged as a
     * single item named "filter".
     */
    private String filterJson = "";
    /**
     * Column values handed down by a parent report. The keys NoControl and HideTip also change the
     * UI in init, and getReportParameter sends every entry with a non-null value as an equality
     * filter.
     */
    private Map linkMap = new HashMap<>();
    private RelativeLayout controlView;
    private ImageView controlBtn;
    private LinearLayout spreadView;
    /**
     * Cached definition of the report being shown. Filters, totals, sorts, child reports and
     * columns are all looked up by its id or read from its fields.
     */
    private AppReportDetailed currentReport;
    private TextView reportTip;
    /**
     * Optional prefix from the "Title" extra. initReport joins it to the report name with a hyphen
     * for the header text.
     */
    private String selectName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_report);

            // The report id and name come from the launching Intent. The fixed default of 0 means
            // the cache lookup below runs even when no id was passed in.
            billId = getIntent().getLongExtra("ReportId", 0);
            billName = getIntent().getStringExtra("ReportName");

            selectName = getIntent().getStringExtra("Title");

            // Both dates have to be present for init to use them; if only one is present, the
            // range falls back to today.
            lastStartDay = getIntent().getStringExtra("StartDay");
            lastEndDay = getIntent().getStringExtra("EndDay");
            // Any exception in this block, such as a report missing from the cache, jumps to the
            // toast at the end and skips all remaining init steps.
            if (billId != null) {
                currentReport = CacheUtil.getAppReportDetailed(billId);
                masterAlias = currentReport.getAlias();
                nameColumn = currentReport.getKeyColumn();
                if(currentReport.getApiId() != null){
                    webApi = CacheUtil.getWebApi(currentReport.getApiId());
                }
            }

            // Set by ClickItem of a parent list row; it is null when this screen was opened any
            // other way.
            filterJson = getIntent().getStringExtra("FilterJson");

            String linkJson = getIntent().getStringExtra("LinkMap");
            if(StringUtil.isNotEmpty(linkJson)) {
                // JSON written by goToNextReport or ClickItem, parsed back into a plain Map whose
                // values getReportParameter later turns into strings.
                linkMap = JsonUtil.toObject(linkJson, Map.class);
            }

            // Default endpoint when the report has no api id or the cache has no address for it.
            if (StringUtil.isEmpty(webApi)) {
                webApi = "report/searchReportDetailed";
            }

            // The order matters. init finds the shared views and sets startDay and endDay;
            // initTotal and initSort prepare title_Total and title_Sort; initListView creates
            // report_View and report_Table; and initReport then refreshes all of these through
            // setReports. initDefalut runs last because it starts the first query.
            init();
            initControl();
            initTotal();
            initListView();
            initSort();
            initReport();
            initDefalut();

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }

    }

    /**
     * 初始化控件
     */
    private void init() {
        try {
            loading = (RelativeLayout) this.findViewById(R.id.loading_content);
            LinearLayout backBtn = this.findViewById(R.id.report_title_back_layout);

            optionBtn = this.findViewById(R.id.report_title_btnSet);

            reportTip = findViewById(R.id.report_tip);

            dateLayout = this.findViewById(R.id.report_filter_date_Tab);
            nowSelectDate = this.findViewById(R.id.report_filter_date);

            spreadView = this.findViewById(R.id.spread_view);
            controlBtn = this.findViewById(R.id.control_btn);
            controlView = this.findViewById(R.id.control_view);
            confirm = this.findViewById(R.id.search_confirm);
            notNullControls = this.findViewById(R.id.not_null_control);

            title_Total = this.findViewById(R.id.report_total);

            report_Content = this.findViewById(R.id.report_content);

            // Only the presence of a non-null value matters for these two keys; what the value is
            // doesn't matter.
            if (linkMap != null) {
                if (linkMap.get("NoControl") != null) {
                    optionBtn.setVisibility(View.INVISIBLE);
                }
                if(linkMap.get("HideTip") != null) {
                    TextView tip = this.findViewById(R.id.report_tip);
                    tip.setVisibility(View.GONE);
                }

            }

            // Sends a synthetic back key-down through onKeyDown, so the title-bar back button
            // takes the same path as the hardware key.
            backBtn.setOnClickListener(v -> {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            });
            optionBtn.setOnClickListener(v -> openOptionMessage());//点击打开配置项

            //日期快选
            dateLayout.addTab(dateLayout.newTab().setText("今天"));
            dateLayout.addTab(dateLayout.newTab().setText("近一周"));
            dateLayout.addTab(dateLayout.newTab().setText("近一个月"));
            dateLayout.addTab(dateLayout.newTab().setText("自定义"));
            // The custom tab is index 3 because of the order the four tabs were added above. The
            // tab listener is only attached after this point, so selecting the tab here doesn't
            // open the date overlay and doesn't start a query.
            if (StringUtil.isNotEmpty(lastStartDay) && StringUtil.isNotEmpty(lastEndDay)) {
                endDay = DateUtil.getDateByFormat(lastEndDay, dateFormat);
                startDay = DateUtil.getDateByFormat(lastStartDay, dateFormat);
                dateLayout.getTabAt(3).select();
            } else {
                // The pattern has no time fields, so formatting and re-parsing the current time
                // gives the start of today. Start and end are then both today.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
                startDay = endDay = sdf.parse(sdf.format(new Date()));
            }

            // Each quick tab recomputes the range from today and queries at once. The custom tab
            // opens the overlay instead and waits for its confirm button.
            dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        if (tab.getText() != null) {

                            // False for the custom tab and for unknown tabs, so those don't query
                            // until the user confirms.
                            boolean onload = true;

                            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);

                            // endDay is reset to the start of today for every tab, and each case
                            // below only works out startDay from it.
                            endDay = sdf.parse(sdf.format(new Date()));

                            switch (tab.getText().toString()) {
                                // Today gives a single-day range: both ends are set to the same
                                // parsed yyyy-MM-dd date, so the query covers just that day.
                                case "今天":
                                    try {
                                        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                        String today = sdfDay.format(endDay);
                                        startDay = sdfDay.parse(today);
                                        endDay = sdfDay.parse(today);
                                    } catch (Exception ex) {
                                        Logger.d(ex);
                                    }

                                    break;
                                // Moves startDay seven days back from endDay through
                                // DateUtil.AddDayDate; with endDay on the 15th, startDay lands on
                                // the 8th.
                                case "近一周":
                                    startDay = DateUtil.AddDayDate(-7, endDay);
                                    break;
                                // Moves startDay one month back from endDay through
                                // DateUtil.AddMonthDate, keeping today as the end.
                                case "近一个月":
                                    startDay = DateUtil.AddMonthDate(-1, endDay);
                                    break;
                                // Opens the overlay and leaves the query to confirmListener, which
                                // first checks that the chosen range is valid.
                                case "自定义":
                                    onload = false;
                                    customDateRangeChoose();
                                    break;
                                default:
                                    onload = false;
                                    break;
                            }
                            // Runs for every tab, including custom, so the range label always
                            // shows the current values of startDay and endDay.
                            setDateRange();
                            if (onload) {
                                selectData(getReportParameter(), ReportDetailedActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(ReportDetailedActivity.this, getTAG() + getString(R.string.InitFailure), e);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Leaving the custom tab takes the overlay off the screen; the chosen dates
                    // stay in startDay and endDay.
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()) {
                            case "自定义":
                                removeCustomView();
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()) {
                            case "自定义":
                                // The overlay is only rebuilt when it is gone, for example after
                                // confirm or a tap on the shadow removed it; a second tap while it
                                // is open does nothing.
                                if (mSelectDateView == null) {
                                    customDateRangeChoose();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            // Shows the starting range, which is either today or the dates passed in, before any
            // tab event happens.
            setDateRange();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    /**
     * 初始化过滤控件
     */
    private void initControl() {
        try {

            // The container is emptied here and again inside setControls, so a rebuild never
            // stacks controls on top of old ones.
            notNullControls.removeAllViews();

            // Tapping the bar toggles the filter panel and swaps the expand and collapse icons to
            // match.
            spreadView.setOnClickListener(v -> {
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.setVisibility(View.GONE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                } else {
                    controlView.setVisibility(View.VISIBLE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_shouqi));
                }
            });
            // Queries with whatever values the controls hold at the moment, through
            // getReportParameter.
            confirm.setOnClickListener(v -> {
                selectData(getReportParameter(), ReportDetailedActivity.this);
            });

            setControls();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * 设置过滤控件
     */
    private void setControls() {
        try {
            // Both lists are rebuilt from scratch, because setReports calls this method again
            // after initControl.
            reportControls.clear();
            optionControls.clear();
            notNullControls.removeAllViews();

            List<AppReportDetailedFilter> filters = null;
            // Without a current report there are no filter definitions, so only the visibility
            // updates below take effect.
            if(currentReport != null) {
                filters = CacheUtil.getAppReportDetailedFilter(currentReport.getId());
            }

            if (filters != null && filters.size() > 0) {
                for (
                        AppReportDetailedFilter reportFilter : filters) {
                    // Each cached filter definition becomes a BillItem, which is what the Control
                    // constructors take.
                    BillItem billItem = BillItem.createBill(reportFilter);
                    reportConfig.add(billItem);

                    // Only mandatory items with a control type get a visible control here.
                    // Optional typed items go to optionControls, and items without a type are
                    // dropped.
                    if (!StringUtil.isEmpty(billItem.getControlType()) && billItem.isNotNull()) {
                        Control control = null;
                        // The control type name picks the Control subclass. The combo kinds also
                        // get infoDataListener, so they can build lookup requests through getInfo.
                        switch (billItem.getControlType()) {
                            case "ControlText":
                                control = new ControlText(this, billItem, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlEdit":
                                control = new ControlEdit(this, billItem, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlGoodText":
                                control = new ControlGoodText(this, billItem, false);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlCom":
                                control = new ControlCom(this, billItem, true);
                                ((ControlCom) control).createItemView(notNullControls, infoDataListener);
                                break;
                            case "ControlComEdit":
                                control = new ControlComEdit(this, billItem, true);
                                ((ControlComEdit) control).createItemView(notNullControls, infoDataListener);
                                break;
                            case "ControlDate":
                                control = new ControlDate(this, billItem, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlSelect":
                                // Select controls also get the report id and name as strings,
                                // besides the info listener.
                                control = new ControlSelect(this, billItem, true);
                                ((ControlSelect) control).createItemView(notNullControls, billId.toString(), billName, infoDataListener);
                                break;
                            case "ControlPrice":
                                control = new ControlPrice(this, billItem, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlComPrice":
                                control = new ControlComPrice(this, billItem, true);
                                ((ControlComPrice) control).createItemView(notNullControls, infoDataListener);
                                break;
                            case "ControlCheck":
                                control = new ControlCheck(this, billItem, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlIconText":
                                // This type is constructed without createItemView, so it adds no
                                // view to the container but still registers itself below.
                                control = new ControlIconText(this, billItem, true);
                                break;
                            // An unknown type leaves control null, so the item is neither shown
                            // nor registered.
                            default:
                                break;
                        }
                        // Registration puts the control into reportControls, which both
                        // initDefalut and getReportParameter use.
                        if (control != null)
                            control.setControls(reportControls);

                    } else if (StringUtil.isNotEmpty(billItem.getControlType()) && !billItem.isNotNull()) {
                        // Non-mandatory typed items are collected for the ReportOption screen and
                        // read from optionMap when querying.
                        optionControls.add(billItem);
                    }
                }
            }
            // The whole filter panel and its toggle bar are hidden when no mandatory control was
            // registered.
            if (reportControls.size() <= 0) {
                spreadView.setVisibility(View.GONE);
                controlView.setVisibility(View.GONE);
            } else {
                spreadView.setVisibility(View.VISIBLE);
                controlView.setVisibility(View.VISIBLE);
            }
            // The tip is shown only when there are optional items, which can be reached through
            // the option button.
            if (optionControls.size() <= 0) {
                reportTip.setVisibility(View.GONE);
            } else {
                reportTip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlFailure), ex);
        }
    }

    /**
     * Number of controls whose default value is still being resolved. Each setDefalut path calls
     * setDefalutOver once, and the first query runs when this reaches zero.
     */
    private int  overNum = 0;
    /**
     * 初始化默认值
     */
    private void initDefalut() {
        //查询所有默认值
        if(reportControls != null && reportControls.size() > 0){
            // The counter is set before the loop because some controls count down synchronously
            // inside setDefalut; setting it afterwards would let those decrements be lost or go
            // below zero.
            overNum = reportControls.size();
            for(Control control : reportControls){
                setDefalut(control);
            }
        }else{
            // With no controls there is nothing to wait for, so the first query runs at once.
            selectData(getReportParameter(),ReportDetailedActivity.this);
        }
    }

    /**
     * Resolves one control's starting value. The cached system default comes first, then the
     * current user's employee id for the mark 业务员, then the control's own default value. The
     * result is applied directly or through a web lookup, and every path ends in exactly one
     * setDefalutOver call.
     */
    private void setDefalut(Control control){
        try{
            // A mandatory control is resolved even when no value is found, because the lookup
            // below can fill it without a filter.
            Boolean isNotNull = control.isNotNull();

            String value =  null;

            // The cached system default for this control's mark is only used when the control has
            // its own web api, since the value is applied through the lookup request.
            SysDefault sysDefault = CacheUtil.getSysDefault(1,control.getMarkId(),null);
            if(sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue())){
                if(StringUtil.isNotEmpty(control.getWebApi())) {
                    value = sysDefault.getValue();
                }
            }

            // For the mark 业务员 with no other value, the current ERP user's employee id becomes the
            // default.
            if(control.getMark().equals("业务员") && StringUtil.isEmpty(value)){
                value = CacheUtil.getCurrentErpUser().getEmpId();
            }

            // The control's own default is the last resort. The literal text null means no value,
            // and a pair of quote marks means the empty string.
            if(StringUtil.isEmpty(value) && control.getDefValue() != null){
                value = control.getDefValue();
                // For example, a default text of null leaves value null, so a select control is
                // cleared, while a mandatory combo control still runs its lookup without a filter.
                if(value.equalsIgnoreCase("null")){
                    value = null;
                }else if(value.equalsIgnoreCase("\"\"")){
                    value="";
                }
            }

            // The keyword ToDayTime puts the current date into the control regardless of its type.
            if(value != null && value.equalsIgnoreCase("ToDayTime")){
                control.setDate(new Date());
                setDefalutOver();
            } else if(StringUtil.isEmpty(value) && control instanceof ControlSelect ){
                control.clear();
                setDefalutOver();
            }
            else if(StringUtil.isNotEmpty(value) || isNotNull){
                switch (control.getItem().getControlType()){
                    case "ControlCom":
                    case "ControlSelect":
                    case "ControlComEdit":
                        // Combo and select controls resolve their display through a lookup;
                        // without their own api they use the generic endpoint from the string
                        // resource.
                        String api  = control.getWebApi();
                        if(StringUtil.isEmpty(api)){
                            api = getString(R.string.getDataInfo);
                        }
                        // On success (code 1) the returned subject is applied on the UI thread and
                        // then counted down. Any other code clears the control and counts down.
                        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                if (subjects != null) {
                                    try {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(ReportDetailedActivity.this,context -> {
                                                control.setDefalutSubject(subjects);
                                                setDefalutOver();
                                            });
                                        }else{
                                            control.clear();
                                            setDefalutOver();
                                        }
                                    } catch (Exception ex) {
                                        AppUtil.Toast(ReportDetailedActivity.this,control.getTAG() + control.getLabel(), ex);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed lookup also counts down after clearing the control, so
                                // one failing control doesn't block the first query.
                                super.onError(e);
                                control.clear();
                                setDefalutOver();
                            }
                        }, this);

                        // getInfo supplies the report and control identity. A known value adds a
                        // single "and" group with one equality item on the control's value column,
                        // serialised to JSON, so the lookup returns just that record.
                        BillParameter parameter = getInfo(control);
                        if (StringUtil.isNotEmpty(value)) {
                            SearchParameter parameters = new SearchParameter();
                            parameters.setSymbol("and");
                            parameters.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", value));
                            List<SearchParameter> searchParameters = new ArrayList<>();
                            searchParameters.add(parameters);
                            parameter.setJson(JsonUtil.toJson(searchParameters));
                        }
                        webApi.setUrl(api);
                        webApi.setContent(parameter);
                        // The request goes out together with the control's BillItem, and the reply
                        // arrives in the listener above.
                        ApiManager.getInstance().sendMsg(control.getItem(),parameter,webApi);;
                        break;
                    // A date control reaching this branch always gets today's date, whatever the
                    // resolved value was.
                    case "ControlDate":
                        control.setDate(new Date());
                        setDefalutOver();
                        break;
                    // Plain controls take the value as both their value and their display text, or
                    // are cleared when there is none.
                    default:
                        if(StringUtil.isNotEmpty(value)) {
                            control.setValue(value);
                            control.setText(value);
                        }else{
                            control.clear();
                        }
                        setDefalutOver();
                        break;
                }
            }else{
                // An optional control without any value is cleared.
                control.clear();
                setDefalutOver();
            }
        }catch (Exception ex){
            // The exception path counts down before the toast, so the first query still runs.
            setDefalutOver();
            AppUtil.Toast(this,getTAG() + getString(R.string.SetDefalutFailure), ex);
        }
    }

    /**
     * Example: with three controls, overNum starts at 3, and the third call brings it to 0 and
     * runs selectData. Further calls take it below zero and don't query again.
     */
    private void setDefalutOver(){
        overNum--;
        if(overNum == 0){
            selectData(getReportParameter(),ReportDetailedActivity.this);
        }
    }
    /**
     * 初始化报表
     */
    private void initReport() {
        try {
            LinearLayout reports = (LinearLayout) this.findViewById(R.id.report_title_Content);
            TextView selectReport = (TextView) this.findViewById(R.id.report_title_text);
            ImageView moreBtn = (ImageView) this.findViewById(R.id.report_title_drow);
            LayoutInflater mLayoutInflater = LayoutInflater.from(this);
            View popView = mLayoutInflater.inflate(R.layout.pop_window, null);

            // The header shows the report name; with a Title extra it becomes the title, a hyphen
            // and then the report name.
            selectReport.setText(currentReport.getName());
            if (StringUtil.isNotEmpty(selectName)) {
                selectReport.setText(selectName + "-" + currentReport.getName());
            }
            setReports();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitReportFailure), ex);
        }
    }

    /**
     * 选择不同的报表，初始化相关设置
     */
    private void setReports() {
        try {
            // The date tabs and range label only make sense when the report has a date column,
            // since getReportParameter adds the range filter only in that case.
            if (StringUtil.isEmpty(currentReport.getDataColumn())) {
                dateLayout.setVisibility(View.GONE);
                nowSelectDate.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
                nowSelectDate.setVisibility(View.VISIBLE);
            }

            // The total and sort rows are shown or hidden from the report's configuration before
            // setTotal and setSort rebuild their contents.
            if (StringUtil.isEmpty(currentReport.getTotalColums())) {
                title_Total.setVisibility(View.GONE);
            } else {
                title_Total.setVisibility(View.VISIBLE);
            }

            // The sort definitions are held in the report's getFilterCoumns field, so that field
            // also controls the sort row here.
            if (StringUtil.isEmpty(currentReport.getFilterCoumns())) {
                title_Sort.setVisibility(View.GONE);
            } else {
                title_Sort.setVisibility(View.VISIBLE);
            }
            // Each step reuses the views created by the matching init method. setTotal and setSort
            // re-add cached rows for a report id they have already seen.
            setTotal();
            setSort();
            setListView();
            setControls();
            // Child reports come from the cache by the current report's id and are used for the
            // row-tap selection dialog.
            detailedReports = CacheUtil.getAppReportSubDetaileds(currentReport.getId());

            // When there are no child reports, itemReports keeps its previous contents, which is
            // an empty list after onCreate.
            if (detailedReports != null && detailedReports.size() > 0) {
                if (itemReports == null) {
                    itemReports = new ArrayList<>();
                }
                itemReports.clear();
                for (AppReportDetailed report : detailedReports) {
                    SelectItem selectItem = new SelectItem();
                    selectItem.setValueColumn("id");
                    selectItem.setTextColumn("name");
                    selectItem.set(report);
                    itemReports.add(selectItem);
                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetReportsFailure), ex);
        }
    }


    /**
     * 初始化排序
     */
    private void initSort() {
        try {
            //排序
            title_Sort = this.findViewById(R.id.report_sort);
            // Stretching all columns makes the sort header cells share the row width evenly.
            title_Sort.setStretchAllColumns(true);
            setSort();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSortFailure), ex);
        }
    }

    /**
     * 添加排序列
     */
    private void setSort(){
        try{
            // Removing all views first also detaches a cached row from this table, so the same
            // TableRow can be added back without it already having a parent.
            title_Sort.removeAllViews();
            if (currentReport != null) {

                if (StringUtil.isNotEmpty(currentReport.getFilterCoumns())) {
                    title_Sort.setVisibility(View.VISIBLE);
                    // A report id already in sortMap reuses the row stored on the report, so sort
                    // state and icons survive a rebuild.
                    if (sortMap.containsKey(currentReport.getId())) {
                        title_Sort.addView(currentReport.getSortView());
                    } else {
                        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
                        TableRow tableRow_Sort = new TableRow(this);//创建一行，列

                        title_Sort.addView(tableRow_Sort);
                        currentReport.setSortView(tableRow_Sort);

                        // Parses the report's sort definitions, records them in sortMap, and
                        // creates one header cell per field in the new row.
                        List<ReportSort> sorts = JsonUtil.toObject(currentReport.getFilterCoumns(), new TypeToken<List<ReportSort>>() {
                        });
                        sortMap.put(currentReport.getId(), sorts);
                        for (
                                ReportSort filed : sorts) {

                            View view = mLayoutInflater.inflate(R.layout.view_report_list_sort, null);
                            // The cell's tag holds its ReportSort, which lets the click handler
                            // find the field from the view it receives.
                            view.setTag(filed);
                            filed.setContentLayout(view);

                            tableRow_Sort.addView(filed.getContentLayout());

                            ImageView sort = view.findViewById(R.id.report_sort);
                            filed.setContentView(sort);

                            TextView sortText = view.findViewById(R.id.report_sort_text);
                            sortText.setText(filed.getLabel());

                            // Only sortable fields get a click handler; for the others the
                            // direction icon is hidden.
                            if (filed.getHasSort()) {

                                view.setOnClickListener(v ->{
                                    try {
                                        if (v.getTag() instanceof ReportSort) {
                                            ReportSort testFeild = (ReportSort) v.getTag();

                                            // Switching to another column first sets the old one
                                            // back to NORMAL with the default icon, so only one
                                            // column carries a direction.
                                            if (currentSort != testFeild) {
                                                if (currentSort != null) {
                                                    currentSort.setSortDirection(ReportSort.SortDirection.NORMAL);
                                                    currentSort.getContentView().setImageResource(R.mipmap.icon_moren);
                                                }
                                                currentSort = testFeild;
                                            }

                                            if (testFeild.getHasSort()) {
                                                // Each tap cycles NORMAL, then SERIALIZED
                                                // (ascending), then DESERIALIZED (descending), then
                                                // NORMAL. The adapter switches to a list that
                                                // SortData built in advance, keyed by field name
                                                // plus suffix.
                                                switch (testFeild.getSortDirection()) {
                                                    case NORMAL:
                                                        testFeild.setSortDirection(ReportSort.SortDirection.SERIALIZED);
                                                        testFeild.getContentView().setImageResource(R.mipmap.icon_shengxu);
                                                        // For a field named qty, the first tap asks the
                                                        // adapter for the list stored under qty_SERIALIZED.
                                                        // That list exists only after SortData has finished
                                                        // for the current result.
                                                        report_Adapter.reSort(testFeild.getName() + "_SERIALIZED");
                                                        break;
                                                    case SERIALIZED:
                                                        testFeild.setSortDirection(ReportSort.SortDirection.DESERIALIZED);
                                                        testFeild.getContentView().setImageResource(R.mipmap.icon_jiangxu);
                                                        report_Adapter.reSort(testFeild.getName() + "_DESERIALIZED");
                                                        break;
                                                    case DESERIALIZED:
                                                        testFeild.setSortDirection(ReportSort.SortDirection.NORMAL);
                                                        testFeild.getContentView().setImageResource(R.mipmap.icon_moren);
                                                        // The key NORMAL tells the adapter to go back to the
                                                        // unsorted order it was given through setNVector.
                                                        report_Adapter.reSort("NORMAL");
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        AppUtil.Toast(this, getTAG() + " Sort View OnClickListener Failure:", ex);
                                    }
                                });
                            }else{
                                // A field without sort support shows only its label.
                                view.findViewById(R.id.report_sort).setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (title_Sort.getVisibility() != View.GONE) {
                        title_Sort.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSortFailure), ex);
        }
    }

    /**
     * 初始化合计
     */
    private void initTotal() {
        try {

            // Total cells share the row width evenly; setTotal then fills the row.
            title_Total.setStretchAllColumns(true);
            setTotal();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitTotalFailure), ex);
        }
    }

    /**
     * 添加合计列
     */
    private void setTotal() {
        try {

            title_Total.removeAllViews();
            if (currentReport != null) {

                if (StringUtil.isNotEmpty(currentReport.getTotalColums())) {
                    //合计设置
                    title_Total.setVisibility(View.VISIBLE);
                    // A report id already in totalMap reuses the stored row and its TextViews,
                    // which addListView and clearTotal keep writing to.
                    if (totalMap.containsKey(currentReport.getId())) {

                        title_Total.addView(currentReport.getTotalView());
                    } else {

                        // One cell is created per configured total. The label is set once here,
                        // and the value TextView is kept on the field through setContentView.
                        List<ReportTotal> fields = JsonUtil.toObject(currentReport.getTotalColums(), new TypeToken<List<ReportTotal>>() {
                        });

                        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
                        TableRow tableRow_sum = new TableRow(this);//创建一行，列
                        title_Total.addView(tableRow_sum);

                        // The row is stored on the report, so later calls for the same id can
                        // re-add it instead of building it again.
                        currentReport.setTotalView(tableRow_sum);
                        totalMap.put(currentReport.getId(), fields);
                        for (ReportTotal field
                                :
                                fields) {

                            View view_Total = mLayoutInflater.inflate(R.layout.view_report_inall, null);
                            view_Total.setTag(field);

                            field.setContentLayout(view_Total);
                            tableRow_sum.addView(field.getContentLayout());

                            TextView sum = view_Total.findViewById(R.id.report_total_item_sum);
                            field.setContentView(sum);

                            TextView hline = view_Total.findViewById(R.id.report_total_item_hine);
                            hline.setText(field.getLabel());

                        }

                    }
                } else {
                    if (title_Total.getVisibility() != View.GONE)
                        title_Total.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetTotalFailure), ex);
        }
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        try {
            // Both the list and the table are created once here; setListView decides which of them
            // sits in report_Content.
            report_View = new SupListView(this);

            //ListView初始化
            report_Adapter = new SupListViewAdapter(this, report_View, list);
            // Row taps in list style go to onIListViewItemClickListener, which can open a child
            // report.
            SupListenerBuilder listener = new SupListenerBuilder()
                    .setOnIListViewItemClickListener(onIListViewItemClickListener);
            report_Adapter.setListener(listener);

            // Table style uses a SmartTable with zoom enabled and no table title or X sequence
            // column.
            report_Table = new SmartTable<>(this);
            report_Table.setOnClickListener(view -> {
            });

            report_Table.setZoom(true);
            //表格单元格背景，奇数行着色
            report_Table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {

                @Override
                public int getBackGroundColor(CellInfo cellInfo) {
                    // Odd rows (1, 3, 5 …) get the tableBackground colour; even rows return 0, the
                    // colour int for transparent, which leaves their background unchanged.
                    if (cellInfo.row % 2 == 1) {
                        return ContextCompat.getColor(ReportDetailedActivity.this, R.color.tableBackground);
                    } else {
                        return 0;
                    }
                }
            });
            //去掉标题（Table名字），去掉序列号
            report_Table.getConfig().setShowTableTitle(false).setShowColumnTitle(true).setShowXSequence(false);

            // Applies the current report's columns to whichever view its style selects.
            setListView();

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListViewFailure), ex);
        }
    }

    /**
     * 设置表格列
     */
    private void setListView() {
        try {
            SupListViewItem supListViewItem = null;
            // The report's columns JSON is parsed as one SupListViewItem, which holds the style,
            // the total flag, the hide-zero flag and the column definitions.
            if (currentReport != null && StringUtil.isNotEmpty(currentReport.getColumns())) {
                supListViewItem = JsonUtil.toObject(currentReport.getColumns(), SupListViewItem.class);
            }

            if (supListViewItem != null) {

                // A missing style falls back to 1. Any value other than 2 is treated as list style
                // here and in selectData.
                dataStyle = supListViewItem.getStyle();
                showTotal = supListViewItem.getShowTotal();
                if (dataStyle == null) {
                    dataStyle = 1;
                }
                // In list style the adapter receives the raw columns JSON and builds its own
                // layout from it.
                if (dataStyle != 2) {
                    report_Content.removeAllViews();
                    report_Content.addView(report_View);
                    report_Adapter.setColumns(currentReport.getColumns());
                } else {
                    // In table style the SmartTable replaces the list, and its columns are rebuilt
                    // from the sub-items.
                    report_Content.removeAllViews();
                    report_Content.addView(report_Table);

                    // Without sub-items, tableStyleList keeps its earlier contents, or stays null
                    // before the first build.
                    if (supListViewItem.getSubItems() != null && supListViewItem.getSubItems().size() > 0) {
                        if (tableStyleList == null) {
                            tableStyleList = new ArrayList<>();
                        }
                        tableStyleList.clear();
                        // Blanks zero cells. Gson parses untyped JSON numbers as Double, so a
                        // value of 0.0 becomes an empty string while 12.5 is shown as "12.5"; null
                        // is also blank.
                        IFormat iFormat = new IFormat() {
                            @Override
                            public String format(Object o) {
                                if (o != null) {
                                    if (!(o.equals(0) || o.equals(0L) || o.equals(0.0F) || o.equals(0.0D))) {
                                        return o.toString();
                                    }
                                }
                                return "";
                            }
                        };
                        // A count format that shows an empty footer when the total is null or 0.0,
                        // and otherwise uses the library's own decimal text.
                        DecimalCountFormat countFormat = new DecimalCountFormat() {
                            @Override
                            public String getCountString() {
                                Double countString = super.getCount();
                                if (countString == null || countString.equals(0) || countString.equals(0L) || countString.equals(0.0D)) {
                                    return "";
                                }
                                return super.getCountString();
                            }
                        };
                        // Each sub-item becomes a MapColumn that reads the row map by the field's
                        // name. The data type only decides whether numeric columns get the
                        // zero-hiding format.
                        for (SupListViewItemBase field : supListViewItem.getSubItems()) {
                            String type = field.getDataType();
                            if (type == null) {
                                type = "";
                            }
                            Column column = null;
                            switch (type) {
                                case "DateTime":
                                    column = new MapColumn<>(field.getLabel(), field.getName());
                                    break;
                                case "Double":
                                case "Float":
                                    column = new MapColumn<>(field.getLabel(), field.getName());

                                    // The zero-hiding format is applied only when the report sets
                                    // hideZero to true; a null flag counts as false.
                                    if (supListViewItem.getHideZero() != null && supListViewItem.getHideZero())
                                        column.setFormat(iFormat);
                                    break;
                                case "Long":
                                case "Int":
                                    column = new MapColumn<>(field.getLabel(), field.getName());

                                    if (supListViewItem.getHideZero() != null && supListViewItem.getHideZero())
                                        column.setFormat(iFormat);
                                    break;
                                default:
                                    column = new MapColumn<>(field.getLabel(), field.getName());
                                    break;

                            }
                            // Both alignments default to centre, and unknown or differently
                            // spelled values also map to centre; the comparison ignores case.
                            Paint.Align titleAlign = Paint.Align.CENTER;
                            Paint.Align rowAlign = Paint.Align.CENTER;

                            if (field.getLabelAlign() != null) {
                                switch (field.getLabelAlign().toLowerCase()) {
                                    case "center":
                                        titleAlign = Paint.Align.CENTER;
                                        break;
                                    case "left":
                                        titleAlign = Paint.Align.LEFT;
                                        break;
                                    case "right":
                                        titleAlign = Paint.Align.RIGHT;
                                        break;
                                    default:
                                        titleAlign = Paint.Align.CENTER;
                                        break;
                                }
                            }
                            if (field.getTextAlign() != null) {
                                switch (field.getTextAlign().toLowerCase()) {
                                    case "center":
                                        rowAlign = Paint.Align.CENTER;
                                        break;
                                    case "left":
                                        rowAlign = Paint.Align.LEFT;
                                        break;
                                    case "right":
                                        rowAlign = Paint.Align.RIGHT;
                                        break;
                                    default:
                                        rowAlign = Paint.Align.CENTER;
                                        break;
                                }
                            }
                            column.setTextAlign(rowAlign);
                            column.setTitleAlign(titleAlign);
                            // Columns marked as total are counted automatically, and the footer
                            // shows the result when showTotal is set in selectData.
                            if (field.isTotal()) {
                                column.setAutoCount(true);
                            }
                            tableStyleList.add(column);

                        }

                    }

                }
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetListViewFailure), ex);
        }
    }

    /**
     * 获取控件所有子项目
     *
     * @param view
     * @return
     */
    private List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        try {

            // A depth-first walk in which each child comes before its own descendants. A
            // LinearLayout holding a FrameLayout with one TextView gives [FrameLayout, TextView];
            // a view that is not a ViewGroup gives an empty list.
            if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                for (int i = 0; i < vp.getChildCount(); i++) {
                    View viewChild = vp.getChildAt(i);
                    allChildren.add(viewChild);
                    allChildren.addAll(getAllChildViews(viewChild));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + " GetAllChildViews Failure:", ex);
        }
        return allChildren;
    }

    private void customDateRangeChoose() {
        try {
            TabLayout table_item = null;
            // The overlay is inflated only when none exists. Its two tabs are labelled with the
            // current start and end dates, and the tab objects are kept in fields for the picker
            // callback.
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this).inflate(R.layout.view_bill_search_select_date, null);
                table_item = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                startDateTab = table_item.newTab();
                endDateTab = table_item.newTab();
                table_item.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat)));
                table_item.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat)));
            }
            // On a second call for an overlay that already exists, the tab labels are only
            // refreshed with the current dates.
            if (startDateTab != null && endDateTab != null) {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
            } else {
                if (table_item == null) {
                    table_item = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                }
                startDateTab = table_item.newTab();
                endDateTab = table_item.newTab();
            }
            // The overlay is added to the window's decor FrameLayout, so it floats above the whole
            // activity content.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            Button button = mSelectDateView.findViewById(R.id.btn_confirm);
            button.setCompoundDrawablePadding(1);
            button.setOnClickListener(confirmListener);
            Button resetBtn = mSelectDateView.findViewById(R.id.btn_reset);
            resetBtn.setOnClickListener(resetListener);

            //点击阴影部分即将自定义的日期选择控件删除
            mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener(v -> {
                AppUtil.setUI(this, context -> removeCustomView());
            });

            // The overlay is only added when the decor has no view with the tag
            // CustomViewSelectDate, which prevents a second copy.
            if (decorView.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams. MATCH_PARENT, FrameLayout.LayoutParams. MATCH_PARENT);
                params.gravity = Gravity.TOP;
                // The top margin is the title bar's bottom edge on screen plus 4 dp, so the
                // overlay starts just below the title and the title stays visible.
                params.setMargins(0,getMoveHeight(findViewById(R.id.report_title_Content))+ DensityUtil.dipToPx(this,4.0F), 0, 0);

                decorView.addView(mSelectDateView, params);
            }
            // The DatePicker is built once and reused. Its callback truncates the picked time to a
            // day and writes it to the bound whose tab is selected, then relabels that tab.
            if (mDatePicker == null){
                mDatePicker = new DatePicker.DateBuilder(this, "", time -> {
                    try{
                        SimpleDateFormat yymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (startDateTab.isSelected()) {
                            startDay = yymmdd.parse(yymmdd.format(time));
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                        } else if (endDateTab.isSelected()) {
                            endDay = yymmdd.parse(yymmdd.format(time));
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
                        }

                    }catch (Exception ex){
                        AppUtil.Toast(this, getTAG() + getString(R.string.CustomDateRangeChooseFailure), ex);
                    }

                },"1970-01-01","2099-12-31").setDisplayPattern(3).build();
            }

            // The picker opens at startDay, matching the start tab being the first one.
            mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));

            // Changing tabs moves the picker to the matching bound: position 0 shows startDay and
            // position 1 shows endDay.
            table_item.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Date time = startDay;
                    switch (tab.getPosition()) {
                        case 0: time = startDay; break;
                        case 1: time = endDay; break;
                        default: break;
                    }
                    mDatePicker.show(DateUtil.dateFormat(time, "yyyy-MM-dd"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The picker view is added into the overlay's container. removeCustomView empties that
            // container, because a View can only have one parent and has to be detached before the
            // next call adds it again.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dateView = mDatePicker.getView();// 获取日历的View
            LinearLayout linearLayout = mSelectDateView.findViewById(R.id.data_picker);
            linearLayout.addView(dateView, params);
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.CustomDateRangeChooseFailure), ex);
        }
    }

    private boolean removeCustomView() {
        try {
            // Returns true only when an overlay existed and was removed; without an overlay it
            // does nothing and returns false.
            if (mSelectDateView != null) {
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

                LinearLayout linearLayout = mSelectDateView.findViewById(R.id.data_picker);
                // Empties the container first so the shared picker view is free to be added to a
                // newly inflated overlay later.
                linearLayout.removeAllViews();

                // Clearing the field lets onTabReselected and customDateRangeChoose see that a
                // fresh overlay is needed.
                decorView.removeView(mSelectDateView);
                mSelectDateView = null;
                return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveCustomViewFailure), ex);
        }
        return false;
    }

    private void setDateRange() {
        try {
            if (nowSelectDate == null) {
                nowSelectDate = findViewById(R.id.report_filter_date);
            }
            StringBuilder stringBuilder = new StringBuilder();
            // The label reads as the start date, a dash and the end date, both in dateFormat.
            stringBuilder.append(DateUtil.dateFormat(startDay, dateFormat)).append(" — ").append(DateUtil.dateFormat(endDay, dateFormat));
            // The text is set through AppUtil.setUI, so this method can also be called from
            // callbacks that are not on the UI thread.
            AppUtil.setUI(this,context -> nowSelectDate.setText(stringBuilder.toString()));
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.SetDateRangeFailure), ex);
        }
    }

    private View.OnClickListener confirmListener = v -> {
        try{
            // A start date later than the end date throws here, so the toast shows the message and
            // the overlay stays open. For example, a start on the 10th with an end on the 5th is
            // rejected.
            if (startDay.getTime() > endDay.getTime()) {
                throw new Exception("开始日期不能大于结束日期！");
            }
            // Only a valid range closes the overlay, updates the label and queries.
            removeCustomView();
            setDateRange();
            selectData(getReportParameter(), this);
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + " ConfirmListener Failure:", ex);
        }
    };

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                // Reset doesn't change startDay or endDay; it re-syncs the tab labels and moves
                // the picker to the stored value of the selected bound.
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
                if (startDateTab.isSelected()) {
                    mDatePicker.show(DateUtil.dateFormat(startDay, dateFormat));
                } else if (endDateTab.isSelected()) {
                    mDatePicker.show(DateUtil.dateFormat(endDay, dateFormat));
                }
            }catch (Exception ex){
                AppUtil.Toast(ReportDetailedActivity.this,getTAG() + " ResetListener Failure:", ex);
            }
        }
    };

    /**
     * Returns the on-screen y coordinate just below the view. For a view whose top is at 60 px
     * with a height of 120 and 8 px of padding at top and bottom, the result is 196.
     */
    private int getMoveHeight(View myView) {
        int[] location = new int[2];
        myView.getLocationOnScreen(location);

        //得到view下方的y坐标，即为pop的y坐标
        return location[1] + myView.getHeight() + myView.getPaddingBottom() + myView.getPaddingTop();
    }

    /**
     * 获取 过滤 条件
     * @return
     */
    private ReportParameter getReportParameter() {
        // A focused EditText is cleared of focus before control values are read, so that editing
        // ends before the parameter is built.
        View v = getCurrentFocus();
        if (v != null && v instanceof EditText) {
            v.clearFocus();
        }

        // Created outside the try block, so when something fails the caller still gets a parameter
        // holding whatever was set before the failure.
        ReportParameter billParameter = new ReportParameter();

        try {

            billParameter.setBillId(billId.intValue());
            billParameter.setBillName(billName);
            if (currentReport != null) {
                billParameter.setReportId(currentReport.getId());

                // Builds the order clause from the stored sort fields: a comma-joined list of the
                // field name plus Asc or Desc for each sortable field that isn't NORMAL.
                if (sortMap.containsKey(currentReport.getId())) {
                    List<ReportSort> sortFields = sortMap.get(currentReport.getId());
                    String order ="";
                    if (sortFields != null && sortFields.size() >0) {
                        for (
                                ReportSort filter : sortFields) {
                            // Fields with no name are skipped, since the clause needs a column. A
                            // single ascending qty field gives "qty Asc".
                            if (filter.getHasSort() && filter.getSortDirection() != ReportSort.SortDirection.NORMAL) {
                                if (StringUtil.isEmpty(filter.getName()))
                                    continue;

                                // The comma is only added between terms, so a single term has no
                                // separator.
                                if(StringUtil.isNotEmpty(order)){
                                    order +=",";
                                }
                                order += filter.getName();
                                // SERIALIZED maps to Asc and DESERIALIZED to Desc, matching the
                                // arrow icons in setSort.
                                switch (filter.getSortDirection()) {
                                    case SERIALIZED:
                                        order += " Asc";
                                        break;
                                    case DESERIALIZED:
                                        order +=" Desc";
                                    default:
                                        break;

                                }
                            }
                        }
                    }
                    if(StringUtil.isNotEmpty(order))
                        billParameter.setOrderColumns(order);
                }


                // Every filter is collected into one "and" group, which is only sent if it ends up
                // with at least one item.
                List<SearchParameter> searchParameters = new ArrayList<>();
                SearchParameter parameters = new SearchParameter();
                parameters.setSymbol("and");
                // The range is added only when the report has a date column; otherwise the dates
                // are neither filtered on nor sent.
                if (StringUtil.isNotEmpty(currentReport.getDataColumn())) {
                    SimpleDateFormat yymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    // The column is the FilterColumn prefix followed by the column name. The
                    // bounds run from the start of startDay (0:00:00.000) to the last millisecond
                    // of endDay (23:59:59.999), so a one-day range covers that whole day.
                    parameters.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, currentReport.getDataColumn()) + currentReport.getDataColumn(), "between",
                            yymmdd.format(startDay) + " 0:00:00.000", yymmdd.format(endDay) + " 23:59:59.999", "DateTime"));

                    billParameter.setStartDate(startDay);
                    billParameter.setEndDate(endDay);
                }
                // The parent's filter text is sent whole as one item named filter.
                if (StringUtil.isNotEmpty(filterJson)) {
                    parameters.addItem(new SearchParameter("filter", "=", filterJson));
                }


                // Each entry with a non-null value becomes an equality item named by its key, with
                // the value turned into a string.
                if(linkMap != null && linkMap.size() > 0){
                    for(Map.Entry<String,Object> entry : ((Map<String, Object>)linkMap).entrySet()){
                        if(entry.getValue() != null) {
                            parameters.addItem(new SearchParameter(entry.getKey().toString(), "=", entry.getValue().toString()));
                        }
                    }
                }

                // Controls with an empty or null value are skipped, so only filters the user
                // actually filled in are sent.
                for (Control control : reportControls) {
                    if (control.getValue() != null && StringUtil.isNotEmpty(control.getValue().toString())) {
                        // When the item sets no symbol, the operator is = for combo and select
                        // controls, is for check controls and like for all other controls. The
                        // item's filter type and SQL are sent along.
                        switch (control.getItem().getControlType()) {
                            case "ControlCom":
                            case "ControlComEdit":
                            case "ControlSelect":
                                String exp = StringUtil.isNotEmpty(control.getItem().getSymbol()) ? control.getItem().getSymbol() : "=";
                                parameters.addItem(control.getControlId(),StringUtil.FilterColumn(masterAlias, control.getColumn()), exp, control.getValue().toString(), control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                            case "ControlCheck":
                                String symbolIS = StringUtil.isNotEmpty(control.getItem().getSymbol()) ? control.getItem().getSymbol() : "is";
                                parameters.addItem(control.getControlId(),StringUtil.FilterColumn(masterAlias, control.getColumn()), symbolIS, control.getValue().toString(), control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                            default:
                                String symbolNot = StringUtil.isNotEmpty(control.getItem().getSymbol()) ? control.getItem().getSymbol() : "like";
                                parameters.addItem(control.getControlId(),StringUtil.FilterColumn(masterAlias, control.getColumn()), symbolNot, control.getValue().toString(), control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                        }
                    }
                }

                // Option items take their values from optionMap. When the plain name gives null,
                // the underscore-to-camel form from StringUtil.underlineToCamel is tried.
                if (optionMap != null) {
                    for (BillItem option : optionControls) {
                        // The value is looked up before the mark switch, but only the default
                        // branch uses it.
                        Object value = optionMap.get(option.getName());
                        if(value == null){
                            value = optionMap.get(StringUtil.underlineToCamel(option.getName(),"_"));
                        }

                        // The mark name picks special handling: start and end date marks use the
                        // current range, the creator mark uses the logged-in user, and all others
                        // use the option's value.
                        switch (option.getMarkName()) {
                            case "开始日期":
                                if(startDay != null) {
                                    String valueFormart = option.getValueFormat();
                                    if(StringUtil.isEmpty(valueFormart)){
                                        valueFormart = "yyyy-MM-dd";
                                    }
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(valueFormart, Locale.CHINA);
                                    // The start mark filters the column as >= startDay, in the
                                    // item's value format or yyyy-MM-dd when it has none.
                                    parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), ">=", simpleDateFormat.format(startDay)));
                                }else{
                                    String valueFormart = option.getValueFormat();
                                    if(StringUtil.isEmpty(valueFormart)){
                                        valueFormart = "yyyy-MM-dd";
                                    }

                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(valueFormart, Locale.CHINA);
                                    // Without a startDay the start mark compares with < now, using
                                    // the same format rule.
                                    parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "<", simpleDateFormat.format(new Date())));
                                }
                                break;
                            case "结束日期":
                                // The end mark uses a strict < against endDay formatted the same
                                // way, so a value equal to the formatted endDay is excluded.
                                if(endDay != null){
                                    String valueFormart = option.getValueFormat();
                                    if(StringUtil.isEmpty(valueFormart)){
                                        valueFormart = "yyyy-MM-dd";
                                    }
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(valueFormart, Locale.CHINA);
                                    // This is the branch taken whenever endDay is set, which is
                                    // always the case after init.
                                    parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "<", simpleDateFormat.format(endDay)));
                                }else{
                                    String valueFormart = option.getValueFormat();
                                    if(StringUtil.isEmpty(valueFormart)){
                                        valueFormart = "yyyy-MM-dd";
                                    }

                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(valueFormart, Locale.CHINA);
                                    parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "<", simpleDateFormat.format(new Date())));
                                }
                                break;
                            // The creator mark always filters on the current ERP user's id,
                            // whatever optionMap holds.
                            case "创建人":
                                parameters.addItem(new SearchParameter(option.getId(),StringUtil.FilterColumn(masterAlias, option.getColumn()), "=", CacheUtil.getCurrentErpUser().getUserId()));
                                break;
                            default:
                                // The operator defaults match the control loop above: = for combo
                                // and select items, is for check items and like for the rest. Item
                                // symbols are not used here.
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    switch (option.getControlType()) {
                                        case "ControlCom":
                                        case "ControlComEdit":
                                        case "ControlSelect":
                                            parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "=", value.toString()));
                                            break;
                                        case "ControlCheck":
                                            parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "is", value.toString()));
                                            break;
                                        default:
                                            parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "like", value.toString()));
                                            break;
                                    }
                                }else if(option.getColumn().startsWith("@")){
                                    // An item with no value whose column starts with @ is still
                                    // sent, as an equality with the item's default value.
                                    parameters.addItem(new SearchParameter(option.getId(), StringUtil.FilterColumn(masterAlias, option.getColumn()), "=", option.getDefValue()));
                                }
                                break;
                        }
                    }
                }
                // An empty group is left out, so a report with no filters sends an empty parameter
                // list.
                if(parameters.getSubItems().size() >0) {
                    searchParameters.add(parameters);
                }
                billParameter.setParameters(searchParameters);
            }

        } catch (Exception e) {
            // On failure the toast is shown and the partly filled parameter is still returned.
            AppUtil.Toast(this, getTAG() + getString(R.string.GetReportParameterFailure), e);
        }
        return billParameter;
    }


    /**
     * 查询并加载数据
     *
     * @param billParameter
     * @param context
     */
    public void selectData(ReportParameter billParameter, Context context) {
        try {
            // The loading view's tag is set to this exact parameter object. Both callbacks compare
            // by identity, so when two queries overlap only the reply to the newest one updates
            // the screen.
            loading.setVisibility(View.VISIBLE);
            loading.setTag(billParameter);
            // Totals are reset to 0 (or the dash when hidden) before the reply arrives, so stale
            // sums don't stay visible.
            clearTotal();
            if (dataStyle != 2) {
                // List style empties the rows, the selections and the adapter at once, so the old
                // result disappears while loading.
                list.clear();
                report_View.clearSelects();
                report_Adapter.clear();
                report_Adapter.notifyDataSetChanged();
                // When the app is not online, list-style queries go to offLineSelectData and
                // return without calling the web API. That path hides the loading view only once
                // it reaches its result.
                if(AppUtil.getAppState() != AppStates.OnLineing){
                    offLineSelectData(billParameter);
                    return;
                }
            } else {
                // Table style shows an empty table with the current columns while the request is
                // running.
                TableData tableData = new TableData<>(currentReport.getName(), new ArrayList(), tableStyleList);
                tableData.setShowCount(showTotal);
                report_Table.setTableData(tableData);
            }

            // Replies are dropped unless the loading tag is still this parameter. A code other
            // than 1, or a null row list, raises an ApiException whose message is shown as a
            // toast.
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try{
                        if (loading.getTag() == billParameter) {
                            AppUtil.setUI(ReportDetailedActivity.this,context -> loading.setVisibility(View.GONE));
                            if (subjects != null) {
                                if (subjects.getCode() != 1) {
                                    throw new ApiException(subjects.getMessage());
                                }
                                // The content is read as a list of Gson LinkedTreeMap rows, which
                                // is the shape that both addListView and the table's MapColumns
                                // read.
                                List<LinkedTreeMap> result = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                if (result != null) {
                                    if (result.size() > 0) {
                                        if (dataStyle != 2) {
                                            addListView(result);
                                        } else {
                                            TableData tableData = new TableData<>(currentReport.getName(), result, tableStyleList);
                                            tableData.setShowCount(showTotal);
                                            // Row taps open the child report dialog only when the
                                            // report has children and the cache returned at least
                                            // one; the tapped row's map is passed as the value.
                                            if (currentReport.getHasChildren() && detailedReports != null && detailedReports.size() > 0) {
                                                tableData.setOnRowClickListener((TableData.OnRowClickListener<Map>) (column, value, col, row) -> showSelectComboDialog(ReportDetailedActivity.this, itemReports, value));
                                            }
                                            AppUtil.setUI(ReportDetailedActivity.this, context -> {
                                                try{
                                                    report_Table.setTableData(tableData);
                                                }catch (Exception ex){
                                                    AppUtil.Toast(ReportDetailedActivity.this,getTAG() + getString(R.string.SelectDataFailure), ex);
                                                }
                                            });
                                        }
                                    } else {
                                        // An empty result shows a toast made of the resource words
                                        // for "no related data found", with the endpoint as the
                                        // title.
                                        AppUtil.Toast(context, ReportDetailedActivity.this.webApi, ResUtil.getString(new String[]{"txt_no","txt_find","txt_related","txt_data"})+"！");
                                    }
                                } else {
                                    throw new ApiException((subjects.getMessage()));
                                }
                            }
                        }
                    }catch (Exception ex){
                        AppUtil.Toast(ReportDetailedActivity.this,getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A failure only hides the loading view when it belongs to the newest request.
                    if (loading.getTag() == billParameter) {
                        loading.setVisibility(View.GONE);
                    }
                }
            }, context);

            webApi.setContent(billParameter);
            // The endpoint is the one chosen in onCreate, either the report's own api or the
            // default path.
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    private BillParameter getInfo(Control control) {
        // Both the info and the bill fields carry the report id and name. This parameter is the
        // base for every control lookup.
        BillParameter info = new BillParameter();
        try {
            info.setInfoId(billId.toString());
            info.setInfoName(billName);
            info.setBillId(billId.toString());
            info.setBillName(billName);
            // Control details are added only when a control is given; the mark and control type id
            // tell the server which control is asking.
            if (control != null) {
                info.setControlId(control.getControlId());
                info.setControlMark(control.getMark());
                info.setControlType(control.getItem().getControlTypeId());
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return info;
    }

    /**
     * 打开 配置项 界面
     */
    private void openOptionMessage() {
        try{
            // Without optional items the option screen has nothing to show, so the button does
            // nothing.
            if (optionControls != null && optionControls.size() > 0) {
                Intent infoIntent = new Intent(this, ReportOption.class);
                // The current optionMap goes along as JSON, so ReportOption can show the values
                // already chosen. The current report id is a string under the key exactly as
                // written.
                infoIntent.putExtra("CuttentReportId", currentReport.getId().toString());
                infoIntent.putExtra("ReportId", billId);
                infoIntent.putExtra("ReportName", billName);
                infoIntent.putExtra("Content", JsonUtil.toJson(optionMap));
                // Request code 9 is the one onActivityResult checks for.
                startActivityForResult(infoIntent, 9);

            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.OpenOptionMessageFailure), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // An OK result with reportJson replaces all option values and queries again. A cancel
            // carrying the literal reset empties the options and queries again. Other cancels
            // leave everything unchanged.
            if (resultCode == RESULT_OK) {
                if (requestCode == 9) {
                    String result = data.getStringExtra("reportJson");
                    if (result != null) {
                        // The returned JSON is parsed as a raw Map, so its keys must match the
                        // item names or their camel-case forms used in getReportParameter.
                        optionMap = JsonUtil.toObject(result, new TypeToken<Map>() {
                        });
                        selectData(getReportParameter(), this);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A plain back press from the option screen gives no data, so the null check keeps
                // that case from doing anything.
                if (data != null) {
                    String result = data.getStringExtra("reportJson");
                    if (result != null) {
                        if ("reset".equals(result)) {//重置
                            optionMap = new HashMap<>();
                            selectData(getReportParameter(), this);
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back key-down finishes the activity; the event is still handed to the superclass
            // afterwards.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.finish();
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.OnKeyDownFailure), ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示报表详细数据列表
     *
     * @param arrayNVectors
     */
    public void addListView(List<LinkedTreeMap> arrayNVectors) {
        // Everything runs through AppUtil.setUI because the method is called from network and
        // offline callbacks while it changes views and the adapter.
        AppUtil.setUI(this,context ->{
            try {

                // The filter panel collapses once results arrive, so the list gets the space.
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.setVisibility(View.GONE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                }

                // The row list is rebuilt on every call, so the rows shown always match the latest
                // result.
                if (list.size() > 0) {
                    list.clear();
                }
                // With an active sort, two sets of wrappers are made over the same row maps: list
                // is sorted and shown, while the unsorted copy goes to setNVector as the original
                // order.
                if (currentSort != null && !ReportSort.SortDirection.NORMAL.equals(currentSort.getSortDirection())) {
                    List<SupListViewItem> descVectors = new ArrayList<>();
                    for (LinkedTreeMap map :
                            arrayNVectors) {
                        SupListViewItem vector = new SupListViewItem();
                        SupListViewItem desVector = new SupListViewItem();

                        list.add(vector);
                        descVectors.add(desVector);

                        vector.setDataSource(map);
                        desVector.setDataSource(map);
                    }
                    // The adapter keeps this unsorted copy, which is what the NORMAL key returns
                    // to.
                    report_Adapter.setNVector(descVectors);

                    // The shown list is sorted once here by the current column and direction, so a
                    // new result keeps the arrow the user chose.
                    ReSort(currentSort.getName(), currentSort.getSortDirection().toString(), list);
                } else {
                    for (LinkedTreeMap nVector :
                            arrayNVectors) {
                        SupListViewItem vector = new SupListViewItem();
                        list.add(vector);
                        vector.setDataSource(nVector);
                    }
                    // Without an active sort, the shown list also serves as the original order.
                    report_Adapter.setNVector(list);
                }
                // SortData runs on a background thread and prepares ascending and descending lists
                // for every sortable column, so later header taps can switch lists without sorting
                // again.
                new Thread(() -> SortData(arrayNVectors)).start();
                report_Adapter.setVector(list);
                report_Adapter.notifyDataSetChanged();
                // Totals are worked out from the raw rows, not from what the adapter shows, so the
                // sort order doesn't matter.
                List<ReportTotal> totals = totalMap.get(currentReport.getId());
                if (totals != null) {
                    for (ReportTotal total : totals) {
                        // When PermissionUtil.isHadPriceRole returns true for the total's mark,
                        // the cell shows a dash instead of a number.
                        if (StringUtil.isNotEmpty(total.getMark()) && PermissionUtil.isHadPriceRole(total.getMark(), false)) {
                            total.getContentView().setText("——");
                        } else {
                            Double sum = 0d;
                            Object item;
                            // A total named name counts rows: 25 rows give 25 before formatting.
                            if ("name".equals(total.getName())) {//名称列合计为记录条数
                                sum += arrayNVectors.size();
                            } else {
                                for (LinkedTreeMap map :
                                        arrayNVectors) {
                                    // Missing or empty values count as 0, so "3", "" and "4.5" add
                                    // up to 7.5. A non-numeric value throws, and the outer catch
                                    // then shows a toast and leaves the remaining totals
                                    // unwritten.
                                    item = StringUtil.getData(map, total.getName());
                                    if (StringUtil.isEmpty(item)) {
                                        item = 0;
                                    }
                                    sum += Double.valueOf(item.toString());
                                }
                            }
                            // The sum goes through StringUtil.DoubleFormat with 2 before it is
                            // shown.
                            total.getContentView().setText(StringUtil.DoubleFormat(sum, 2).toString());
                        }

                    }
                }

            }catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.AddListViewFailure), ex);
            }
        });
    }

    /**
     * 清空合计字段
     */
    private void clearTotal(){
        try{
            // Totals are known only for report ids that setTotal has already parsed; otherwise
            // there is nothing to clear.
            if(currentReport != null) {
                List<ReportTotal> totals = totalMap.get(currentReport.getId());
                if (totals != null && totals.size() > 0) {
                    for (ReportTotal total :
                            totals) {
                        // The same permission check as in addListView decides between 0 and the
                        // dash, so hidden totals stay hidden while loading.
                        if (StringUtil.isNotEmpty(total.getMark()) && PermissionUtil.isHadPriceRole(total.getMark(), false)) {
                            total.getContentView().setText("——");
                        } else {
                            total.getContentView().setText("0");
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.ClearTotalFailure), ex);
        }
    }

    /**
     * 列表重排
     *
     * @param arrayNVectors
     */
    private void SortData(List<LinkedTreeMap> arrayNVectors) {
        try {
            // This local map holds the prepared sort results and is separate from the field
            // sortMap, which holds the sort definitions.
            Map<String, List<SupListViewItem>> sortMap = new HashMap<>();
            // Reads the sort definitions from the field through this.sortMap; a report without any
            // gives nothing to prepare.
            List<ReportSort> fields = this.sortMap.get(currentReport.getId());
            if (fields != null) {
                for (ReportSort field
                        :
                        fields) {
                    if (field.getHasSort()) {
                        // Fresh wrappers are made for each direction so the two sorts don't
                        // reorder each other's lists; they still share the row maps.
                        List<SupListViewItem> SupListViewItemSerialize = new ArrayList<>();
                        List<SupListViewItem> SupListViewItemDeserialized = new ArrayList<>();
                        for (
                                LinkedTreeMap map :
                                arrayNVectors) {
                            SupListViewItem vectorSerialize = new SupListViewItem();
                            SupListViewItem vectorDeserialized = new SupListViewItem();

                            SupListViewItemSerialize.add(vectorSerialize);
                            SupListViewItemDeserialized.add(vectorDeserialized);

                            vectorSerialize.setDataSource(map);
                            vectorDeserialized.setDataSource(map);

                        }
                        // Each sortable field is sorted twice, ascending and descending, which
                        // takes two quadratic passes per column over the whole result.
                        ReSort(field.getName(), "SERIALIZED", SupListViewItemSerialize);
                        ReSort(field.getName(), "DESERIALIZED", SupListViewItemDeserialized);

                        sortMap.put(field.getName() + "_SERIALIZED", SupListViewItemSerialize);
                        sortMap.put(field.getName() + "_DESERIALIZED", SupListViewItemDeserialized);

                    }

                }
                // The adapter receives the map keyed name_SERIALIZED and name_DESERIALIZED. This
                // call happens on the background thread that runs this method.
                report_Adapter.setSortMap(sortMap);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.SortDataFailure), ex);
        }

    }

    /**
     * 排序
     *
     * @param FieldName
     * @param type
     * @param listViewItemList
     */
    private void ReSort(String FieldName, String type, List<SupListViewItem> listViewItemList) {
        try {
            Object currentData, itemData;
            // The list is reordered in place. For each position i, every later item j is compared
            // with it and the two are swapped when out of order. For 3, 1, 2 ascending: 3>1 swap
            // gives 1, 3, 2, then 3>2 swap gives 1, 2, 3.
            int size = listViewItemList.size();

            for (int i = 0; i < size - 1; i++) {
                for (int j = i + 1; j < size; j++) {
                    currentData = listViewItemList.get(i).getData(FieldName);
                    itemData = listViewItemList.get(j).getData(FieldName);
                    // When either value is null the pair is left as it is, so rows without the
                    // field keep their relative places among the swaps.
                    if (currentData == null || itemData == null) {
                        continue;
                    }

                    // The type is taken from the first value of each pair. Numeric names compare
                    // through Double.valueOf of their text; Gson parses untyped JSON numbers as
                    // Double, so row numbers reach that case. Other types are left unsorted.
                    switch (currentData.getClass().getSimpleName()) {
                        case "Int":
                        case "Long":
                        case "Double":

                            switch (type) {
                                case "SERIALIZED":
                                    // Ascending swaps when the earlier value is larger; descending
                                    // swaps when it is smaller.
                                    if (Double.valueOf(currentData.toString()) > Double.valueOf(itemData.toString())) {
                                        Collections.swap(listViewItemList, i, j);
                                    }
                                    break;
                                case "DESERIALIZED":
                                    if (Double.valueOf(currentData.toString()) < Double.valueOf(itemData.toString())) {
                                        Collections.swap(listViewItemList, i, j);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "String":
                            // Strings are compared by the pinyin initials from
                            // ChineseUtils.getPinYinHeadChar, so Chinese text sorts by the pinyin
                            // letters of its characters rather than by raw character code.
                            String currentStr = ChineseUtils.getPinYinHeadChar((String) currentData);
                            String itemStr = ChineseUtils.getPinYinHeadChar((String) itemData);

                            switch (type) {
                                case "SERIALIZED":
                                    if (currentStr.compareTo(itemStr) > 0) {
                                        Collections.swap(listViewItemList, i, j);
                                    }
                                    break;
                                case "DESERIALIZED":
                                    if (currentStr.compareTo(itemStr) < 0) {
                                        Collections.swap(listViewItemList, i, j);
                                    }
                                    break;
                                default:

                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.ReSortFailure), ex);
        }

    }

	//离线查询
	public void offLineSelectData(ReportParameter billParameter){
		try{
			// The offline path only runs when AppUtil.ProjectId is one of the three values listed;
			// for any other value the method returns and does nothing further.
			boolean isE = false;
			
			// Each check runs only while no earlier one has matched; one match is enough to enable
			// the path.
			if(!isE && AppUtil.ProjectId.equals("8")){isE=true;}
			if(!isE && AppUtil.ProjectId.equals("20")){isE=true;}
			if(!isE && AppUtil.ProjectId.equals("21")){isE=true;}
			
			if(!isE){return;}
			
			boolean runStockReport = false;
			// Only the endpoint report/immStockReport has a local build; every other report does
			// nothing offline.
			switch (webApi){
				case"report/immStockReport":
					runStockReport =true;
					break;
				default:
					break;
			}

			//仓库
			if(runStockReport){
				Map<String,Object> params = new HashMap<>();
			
				// The online filter items are turned into local SQL text. FStockID narrows the
				// warehouse list, like items get % around the value, and all other items use their
				// own symbol. Single quotes are doubled, so ab'c becomes 'ab''c'.
				StringBuilder wherestr=new StringBuilder();
				String wherestrjlv="";
				if (billParameter.getParameters() != null) {
					for (SearchParameter parameter :
							billParameter.getParameters()) {
						for (SearchParameter parameters :
								parameter.getSubItems()) {
							// Only the last FStockID item is kept, because each match replaces
							// wherestrjlv rather than appending to it.
							if(parameters.getName().equals("FStockID")){
								wherestrjlv=" and d.fitemid = '"+String.valueOf(parameters.getValue()).replace("'", "''")+"'\n";//"FStockID"
							}else if(parameters.getSymbol().toLowerCase().equals("like")){
								wherestr.append(" and " + parameters.getName() + " " + parameters.getSymbol() + " '%" + String.valueOf(parameters.getValue()).replace("'", "''") + "%'\n");
							}else{
								wherestr.append(" and " + parameters.getName() + " " + parameters.getSymbol() + " '" + String.valueOf(parameters.getValue()).replace("'", "''") + "'\n");
							}
						}
					}
				}
				String numberSQL="";
				// Lists distinct warehouses that hold stock for items that aren't deleted,
				// skipping rows where both quantity and balance are zero.
				numberSQL += "select distinct d.fitemid,d.fnumber,d.fname from t_cc_inventory a left join t_icitem b on a.fitemid=b.fitemid \n" +
						"left join t_auxitem c on a.fauxpropid=c.fitemid \n" +
						"left join t_stock d on a.fstockid=d.fitemid \n" +
						"left join t_measureunit e on b.funitid=e.fitemid \n" +
						"left join t_measureunit f on b.fsecunitid=f.fitemid \n" +
						"where  b.Fdeleted =0  And  not (a.FQty =0 and a.FBal=0) And d.FItemID is not null And d.FNumber is not null\n";
				// With a user id set, the warehouse list is further limited to ids listed for that
				// user in bm_control_datarole.
				if (StringUtil.isNotEmpty(AppUtil.UserId)) {
					numberSQL = "select distinct d.fitemid,d.fnumber,d.fname from t_cc_inventory a left join t_icitem b on a.fitemid=b.fitemid \n" +
							"left join t_auxitem c on a.fauxpropid=c.fitemid \n" +
							"left join t_stock d on a.fstockid=d.fitemid \n" +
							"left join t_measureunit e on b.funitid=e.fitemid \n" +
							"left join t_measureunit f on b.fsecunitid=f.fitemid \n" +
							"where  b.Fdeleted =0  And  not (a.FQty =0 and a.FBal=0) And d.FItemID is not null And d.FNumber is not null\n" +
							"And d.FItemId in (Select FitemId from bm_control_datarole where userId=" +AppUtil.UserId+" and typeId=5)\n";
				}
				// The warehouse filter goes after the base conditions and before the ordering by
				// warehouse number.
				numberSQL += wherestrjlv;
				
				
				numberSQL += "order by d.fnumber ";
				
				// Temporary tables left over from an earlier run are dropped first, so the CREATE
				// statements below don't fail on existing names.
				if(ApiManager.getInstance().isTemporaryExist("TableDetail")) {
					ApiManager.getInstance().drop("TableDetail");
				}
				if(ApiManager.getInstance().isTemporaryExist("Temp")) {
					ApiManager.getInstance().drop("Temp");
				}
				if(ApiManager.getInstance().isTemporaryExist("ItemInfo")) {
					ApiManager.getInstance().drop("ItemInfo");
				}
				if(ApiManager.getInstance().isTemporaryExist("TableDetailTemp")) {
					ApiManager.getInstance().drop("TableDetailTemp");
				}
			
				// Each map in this list is one warehouse row (fitemid, fnumber, fname); the rest
				// of the build is driven by its ids.
				List<Map<String,Object>> fatherList = (List<Map<String,Object>>)(List)ApiManager.getInstance().readList(numberSQL,params);
				// Without any warehouse there are no columns to build, so nothing is shown and the
				// loading view stays as it was.
				if(fatherList!=null&&fatherList.size()>0) {
					String sqlstr = "";
					// TableDetail has fixed item and total columns, plus fifteen columns per
					// warehouse named from its id. For warehouse id 12 these start with [f1qty12],
					// [f1qty12Unit] and [f1qty12UnitName].
					sqlstr += " Create TEMPORARY TABLE TableDetail(\n";
					sqlstr += "     FItemID     Int Not Null\n";
					sqlstr += " ,    FItemNumber     Varchar(80) Default('')\n";
					sqlstr += " ,    FItemName   Varchar(80) Default('')\n";
					sqlstr += " ,    FUnitID   Varchar(10) Default('')\n";
					sqlstr += " ,    FModel      Varchar(80) Default('')\n";
					sqlstr += " ,    FBarcode      Varchar(80) Default('')\n";
					sqlstr += " ,    FUnitName     Varchar(80) Default('')\n";
					sqlstr += " ,    FSecUnitName   Varchar(80) Default('')\n";
					sqlstr += " ,    FQty1Sum      Varchar(20) Default('')\n";
					sqlstr += " ,    FQty1SumUnit       bigInt Default(0)\n";
					sqlstr += " ,    FQty1SumUnitName       Varchar(80) Default('')\n";
					sqlstr += " ,    FQty2Sum     Varchar(20) Default('')\n";
					sqlstr += " ,    FQty2SumUnit       bigInt Default(0)\n";
					sqlstr += " ,    FQty2SumUnitName       Varchar(80) Default('')\n";
					sqlstr += " ,    FQty3Sum    Varchar(20) Default('')\n";
					sqlstr += " ,    FQty3SumUnit       bigInt Default(0)\n";
					sqlstr += " ,    FQty3SumUnitName       Varchar(80) Default('')\n";
					sqlstr += " ,    FQtySum     Varchar(80) Default('')\n";
					sqlstr += " ,    FQtySumUnit       decimal(23,10) Default(0)\n";
					sqlstr += " ,    FQtySumUnitName       Varchar(80) Default('')\n"; 
					sqlstr += " ,    FSecQtySum    Varchar(80) Default('')\n";
					sqlstr += " ,    FSecQtySumUnit       decimal(23,10) Default(0)\n";
					sqlstr += " ,    FSecQtySumUnitName       Varchar(80) Default('')\n";
					sqlstr += " ,    FQtySumTemp     Varchar(80) Default('')\n";
					sqlstr += " ,    FQtySumTempUnit     decimal(23,10) Default(0)\n";
					sqlstr += " ,    FSecQtySumTemp    Varchar(80) Default('')\n";
					sqlstr += " ,    FSecQtySumTempUnit     decimal(23,10) Default(0)\n"; 
					
					
					// stockstr turns into one OR list over the warehouse ids, for example "and
					// (a.FStockID=3 or a.FStockID=7)".
					String stockstr="";
					for (Map<String,Object> stockdata : fatherList) {
						String stockid=StringUtil.getData(stockdata,"FItemID","");
						
						sqlstr += " ,    [f1qty" + stockid + "]        Varchar(20) Default('')\n";
						sqlstr += " ,    [f1qty" + stockid + "Unit]        bigInt Default(0)\n";
						sqlstr += " ,    [f1qty" + stockid + "UnitName]        Varchar(80) Default('')\n";            
						sqlstr += " ,    [f2qty" + stockid + "]        Varchar(20) Default('')\n";
						sqlstr += " ,    [f2qty" + stockid + "Unit]        bigInt Default(0)\n";
						sqlstr += " ,    [f2qty" + stockid + "UnitName]        Varchar(80) Default('')\n";
						sqlstr += " ,    [f3qty" + stockid + "]        Varchar(20) Default('')\n";
						sqlstr += " ,    [f3qty" + stockid + "Unit]        bigInt Default(0)\n";
						sqlstr += " ,    [f3qty" + stockid + "UnitName]        Varchar(80) Default('')\n";   
						sqlstr += " ,    [fqty" + stockid + "]        Varchar(80) Default('')\n";
						sqlstr += " ,    [fqty" + stockid + "Unit]        decimal(23,10) Default(0)\n";
						sqlstr += " ,    [fqty" + stockid + "UnitName]        Varchar(80) Default('')\n";
						sqlstr += " ,    [fsecqty" + stockid + "]        Varchar(20) Default('')\n";
						sqlstr += " ,    [fsecqty" + stockid + "Unit]        decimal(23,10) Default(0)\n";
						sqlstr += " ,    [fsecqty" + stockid + "UnitName]        Varchar(80) Default('')\n"; 
						
						
						
						if(stockstr.equals("")){
							stockstr+="and (a.FStockID="+stockid;
						}else{
							stockstr+=" or a.FStockID="+stockid;
						}
						
					} 
					
					// The column list and the OR list are both closed only after every warehouse
					// has been added.
					sqlstr +=");\n";
					stockstr += ")\n";
					// The table is created before anything is inserted; all later statements
					// depend on its per-warehouse column names.
					ApiManager.getInstance().execSQL(sqlstr);
					
	 
					sqlstr = "\n";
					// The insert column list must match the select below position by position:
					// seven item columns, the two temporary sums, one pair per warehouse in list
					// order, and then the totals.
					sqlstr += " insert into TableDetail(FItemID,FItemNumber,FItemName,FModel,FBarcode,FUnitName,FSecUnitName,FQtySumTemp,FSecQtySumTemp,\n";
					
					for (Map<String,Object> stockdata : fatherList) {
						String ForeignID=StringUtil.getData(stockdata,"FItemID","");
						sqlstr += " [fqty" + ForeignID + "],[fsecqty" + ForeignID + "],";
					}
					// The inner select groups inventory by item and unit names. The outer select
					// copies the temporary sums into FQtySum and FSecQtySum.
					sqlstr += " FQtySum,FSecQtySum)  select s.*,s.FQtySumTemp as FQtySum,s.FSecQtySumTemp as FSecQtySum from (select b.fitemid,b.fnumber as fitemnumber,b.fname as fitemname,b.fmodel,b.fbarcode,e.fname as funitname,IFNULL(f.fname,'') as fsecunitname\n";
					sqlstr += " ,sum(Round(IFNULL(a.fqty, 0),2)) as [FQtySumTemp],sum(Round(IFNULL(a.fsecqty, 0),2)) as [FSecQtySumTemp]\n";
					
					for (Map<String,Object> stockdata : fatherList) {
						String ForeignID=StringUtil.getData(stockdata,"FItemID","");
						// Each warehouse pair sums only the rows whose warehouse id equals that
						// column's id, rounded to two places, so each item row gets one figure per
						// warehouse.
						sqlstr += " ,sum(Round(IFNULL((case d.FItemID when '"+ForeignID+"' then a.fqty else 0 end), 0),2)) as [fqty"+ForeignID+"],sum(Round(IFNULL((case d.FItemID when '"+ForeignID+"' then a.fsecqty else 0 end), 0),2)) as [fsecqty"+ForeignID+"]\n";
					} 

					sqlstr += " from t_cc_inventory a\n";
					sqlstr += " join t_stock d on a.fstockid=d.fitemid\n";
					sqlstr += " left join t_icitem b on a.fitemid=b.fitemid\n";
					sqlstr += " left join t_auxitem c on a.fauxpropid=c.fitemid\n";
					sqlstr += " left join t_measureunit e on b.funitid=e.fitemid\n";
					sqlstr += " left join t_measureunit f on b.fsecunitid=f.fitemid\n";
					sqlstr += " where  b.fdeleted =0  and  not (a.fqty =0 and a.fbal=0) \n";
					sqlstr += stockstr;
					sqlstr += " group by b.fitemid,b.fnumber,b.fname ,b.fmodel,b.fbarcode,e.fname ,f.fname\n";
					// Items whose total quantity over all listed warehouses is zero are left out.
					sqlstr += " ) as s where IFNULL(s.FQtySumTemp, 0) <> 0 \n";
					sqlstr += " order by FItemNumber ASC;\n";
					ApiManager.getInstance().execSQL(sqlstr);

					sqlstr="\n";
					// ItemInfo holds up to four units per item: three packing levels worked out
					// from barcodes and the item's secondary unit as the fourth.
					sqlstr += " Create TEMPORARY TABLE ItemInfo(\n";
					sqlstr += " FItemID             Int Not Null,\n";
					sqlstr += " FUnitID1            Int Default(0),  \n";
					sqlstr += " FUnitID2            Int Default(0),  \n";
					sqlstr += " FUnitID3            Int Default(0),  \n";
					sqlstr += " FUnitID4            Int Default(0),  \n";
					sqlstr += " FUnitName1          Varchar(80) Default(''),\n";
					sqlstr += " FUnitName2          Varchar(80) Default(''),\n";
					sqlstr += " FUnitName3          Varchar(80) Default(''),\n";
					sqlstr += " FUnitName4          Varchar(80) Default(''),\n";
					sqlstr += " FCoefficient1       decimal(23,10) Default(0),\n";
					sqlstr += " FCoefficient2       decimal(23,10) Default(0),\n";
					sqlstr += " FCoefficient3       decimal(23,10) Default(0),\n";
					sqlstr += " FCoefficient4       decimal(23,10) Default(0) );\n";
					ApiManager.getInstance().execSQL(sqlstr);
					// TableDetailTemp keeps the raw numbers before the updates below overwrite the
					// quantity columns with text; the second pass joins back to it.
					ApiManager.getInstance().execSQL(" Create TEMPORARY table TableDetailTemp as select * from TableDetail;\n");
					
					 
					sqlstr="\n";
					// Temp holds each item's first main barcode unit and all of its non-main
					// barcode units, with their coefficients.
					sqlstr += " Create TEMPORARY table Temp as select t.FItemID,b1.FUnitID,b1.FCoefficient,b1.FID,b1.FIsMainUnit\n";
					sqlstr += " From t_ICItem t\n";
					sqlstr += " Inner Join t_BarCode b1 ON t.FItemID=b1.FItemID\n";
					sqlstr += " Where (b1.FIsMainUnit = 1 And b1.FIndex = 1) Or FIsMainUnit = 0;\n";
					ApiManager.getInstance().execSQL(sqlstr);
				
					sqlstr="\n";
					// Unit 1 of each item gets the largest coefficient found in Temp.
					sqlstr += " Insert Into ItemInfo(FItemID,FCoefficient1)\n";
					sqlstr += " Select FItemID,max(FCoefficient)\n";
					sqlstr += " From Temp\n";
					sqlstr += " Group By FItemID;\n";
					ApiManager.getInstance().execSQL(sqlstr); 
	 
					sqlstr="\n";
					// The unit id and name of level 1 come from a Temp row of the same item.
					sqlstr += " Update ItemInfo set FUnitID1=(select t.FUnitID from Temp t where t.FItemID=ItemInfo.FItemID),\n";
					sqlstr += " FUnitName1=(select u.FName from t_MeasureUnit u Inner Join Temp t on u.FItemID=t.FUnitID where t.FItemID=ItemInfo.FItemID)\n";
					sqlstr += " where FItemID=(select t.FItemID from Temp t where t.FItemID=ItemInfo.FItemID)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					// Temp rows for the unit chosen as level 1 are removed, so the next maximum
					// picks the second level.
					sqlstr += "Delete from Temp where FItemID=(select FItemID from ItemInfo where FItemID=Temp.FItemID And Temp.FUnitID=FUnitID1)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					// Level 4 is the item's own secondary unit and coefficient, taken from
					// t_ICItem rather than from barcodes.
					sqlstr += " Update ItemInfo\n";
					sqlstr += " set FUnitID4=(select FSecUnitID from t_ICItem where FitemID=ItemInfo.FItemID),\n";
					sqlstr += " FUnitName4=(select u.FName from t_MeasureUnit u Inner Join t_ICItem t On ItemInfo.FItemID=t.FitemID where u.FItemID=t.FSecUnitID),\n";
					sqlstr += " FCoefficient4=(select FSecCoefficient from t_ICItem t where t.FitemID=ItemInfo.FItemID)\n";
					ApiManager.getInstance().execSQL(sqlstr);

					sqlstr="\n";
					// Level 2 gets the largest coefficient left in Temp.
					sqlstr += " Update ItemInfo\n";
					sqlstr += " set FCoefficient2=(select t.FCoefficient from\n";
					sqlstr += " (Select FItemID,max(FCoefficient) as FCoefficient From Temp Group By FItemID)as t where t.FItemID=ItemInfo.FItemID)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					sqlstr += " Update ItemInfo\n";
					// The unit id and name for level 2 are the Temp unit whose coefficient equals
					// that maximum.
					sqlstr += " Set FUnitID2=(\n";
					sqlstr += " select t.FUnitID from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID And ItemInfo.FCoefficient2=t.FCoefficient),\n";
					sqlstr += " FUnitName2=(\n";
					sqlstr += " select u.FName from t_MeasureUnit u Inner Join Temp t ON ItemInfo.FItemID=t.FItemID And ItemInfo.FCoefficient2=t.FCoefficient where u.FItemID=t.FUnitID)\n";
					ApiManager.getInstance().execSQL(sqlstr);
				 
					sqlstr="\n";
					sqlstr += " Delete From Temp where FItemID=(select FItemID from ItemInfo where Temp.FItemID=FItemID And Temp.FUnitID=FUnitID2)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					 
					sqlstr="\n";
					// Level 3 takes whatever unit is still left in Temp after levels 1 and 2 were
					// removed.
					sqlstr += "Update ItemInfo\n";
					sqlstr += "Set FCoefficient3=(\n";
					sqlstr += "select t.FCoefficient from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID),\n";
					sqlstr += "FUnitID3=(\n";
					sqlstr += "select t.FUnitID from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID),\n";
					sqlstr += "FUnitName3=(\n";
					sqlstr += "select u.FName from t_MeasureUnit u Inner Join Temp t ON ItemInfo.FItemID=t.FItemID where u.FItemID=t.FUnitID)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					// Temp has served its purpose once the three levels are filled.
					ApiManager.getInstance().drop("Temp");
				
					sqlstr="\n";
					// For every warehouse and for the totals, the quantity is split into whole
					// level-1 units, then level-2 units from the remainder, then level-3 units
					// from what is left, keeping the sign of the quantity.
					sqlstr += "Update TableDetail set\n";
					for (Map<String,Object> stockdata : fatherList) {
						String id=StringUtil.getData(stockdata,"FItemID","");				
						// Example: quantity 250 with coefficients 100 and 10 gives 2 level-1
						// units; the remainder 50 gives 5 level-2 units; 250 minus 200 minus 50
						// leaves 0 for level 3.
						sqlstr += " F1qty" + id + "Unit=(select Case When IFNULL(i.FUnitID1,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty" + id + ",0)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.fqty" + id + ")/i.FCoefficient1 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " F1qty" + id + "UnitName=(select i.FUnitName1 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						// The level-2 count divides the remainder after whole level-1 units by
						// coefficient 2, so the levels never count the same stock twice.
						sqlstr += " F2qty" + id + "Unit=(select Case When IFNULL(i.FUnitID2,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty" + id + ",2)>0 Then 1 Else (-1) End *Cast((abs(TableDetail.fqty" + id + ")- Cast(abs(TableDetail.fqty" + id + ")/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " F2qty" + id + "UnitName=(select i.FUnitName2 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						// The level-3 count is what is left after subtracting both higher levels,
						// without dividing by a coefficient.
						sqlstr += " F3qty" + id + "Unit=(select Case When IFNULL(i.FUnitID3,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty" + id + ",2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.fqty" + id + ")-Cast(abs(TableDetail.fqty" + id + ")/i.FCoefficient1 as int)*i.FCoefficient1- Cast((abs(TableDetail.fqty" + id + ")- Cast(abs(TableDetail.fqty" + id + ")/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int)*i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " F3qty" + id + "UnitName=(select i.FUnitName3 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						
						
						
						// The text columns hold the whole quantity expressed in each single unit,
						// rounded to two places, or are empty when the unit is missing or the
						// quantity rounds to zero. For 250 with coefficient 100 this gives 2.5.
						sqlstr += " F1qty" + id + "=(select Case When IFNULL(i.FUnitID1,0)=0 OR ROUND(TableDetail.fqty" + id + ",0)=0 Then '' Else Cast(ROUND(TableDetail.fqty" + id + "/i.FCoefficient1,2) as varchar)/* + i.FUnitName1*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " F2qty" + id + "=(select Case When IFNULL(i.FUnitID2,0)=0 OR ROUND(TableDetail.fqty" + id + ",2)=0 Then '' Else Cast(ROUND(TableDetail.fqty" + id + "/i.FCoefficient2,2) as varchar)/* + i.FUnitName2*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " F3qty" + id + "=(select Case When IFNULL(i.FUnitID3,0)=0 OR ROUND(TableDetail.fqty" + id + ",0)=0 Then '' Else Cast(ROUND(TableDetail.fqty" + id + "/i.FCoefficient3,2) as varchar)/* + i.FUnitName3*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " FSecQty" + id + "Unit=(select Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else ROUND(TableDetail.FSecQty" + id + ",0) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " FSecQty" + id + "UnitName=(select i.FUnitName4 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
						sqlstr += " FSecQty" + id + "=(select Case When IFNULL(i.FUnitID4,0)=0 OR ROUND(TableDetail.FSecQty" + id + ",0)=0 Then '' Else Cast(ROUND(TableDetail.FSecQty" + id + ",2) as varchar)/*+i.FUnitName4*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					}
					
					// The same split is applied to the item's total over all warehouses and to its
					// secondary-unit total.
					sqlstr += " FQty1SumUnit=(select Case When IFNULL(i.FUnitID1,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty1SumUnitName=(select i.FUnitName1 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty2SumUnit=(select Case When IFNULL(i.FUnitID2,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast((abs(TableDetail.FQtySum)- Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty2SumUnitName=(select i.FUnitName2 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty3SumUnit=(select Case When IFNULL(i.FUnitID3,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.FQtySum)-Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1- Cast((abs(TableDetail.FQtySum)- Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int)*i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty3SumUnitName=(select i.FUnitName3 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					
					
					
					sqlstr += " FQty1Sum=(select Case When IFNULL(i.FUnitID1,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty2Sum=(select Case When IFNULL(i.FUnitID2,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FQty3Sum=(select Case When IFNULL(i.FUnitID3,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FSecQtySumUnit=(select Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else ROUND(TableDetail.FSecQtySum,2) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FSecQtySum=(select Case When IFNULL(i.FUnitID4,0)=0 OR ROUND(TableDetail.FSecQtySum,2)=0 Then '' Else Cast(ROUND(TableDetail.FSecQtySum,2) as varchar)/*+i.FUnitName4*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
					sqlstr += " FSecQtySumUnitName=(select i.FUnitName4 from ItemInfo i where TableDetail.FItemID=i.FItemID)\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					
					sqlstr="\n";
					// The quantity text becomes the non-zero counts followed by their unit names,
					// in level order: counts 2 and 5 with names box and pack give 2box5pack.
					sqlstr += " UPdate t Set\n";
				 	for (Map<String, Object> stockdata : fatherList) {
						String id = StringUtil.getData(stockdata, "FItemID", "");
						sqlstr += " t.Fqty" + id + "=Case When t.f1qty" + id + "Unit<>0 Then Cast(t.f1qty" + id + "Unit as varchar) + i.FUnitName1 Else '' End\n";
						sqlstr += " + Case When t.f2qty" + id + "Unit<>0 Then Cast(t.f2qty" + id + "Unit as varchar) + i.FUnitName2 Else '' End\n";
						sqlstr += " + Case When t.f3qty" + id + "Unit<>0 Then Cast(t.f3qty" + id + "Unit as varchar) + i.FUnitName3 Else '' End,\n";
					}
					sqlstr += " t.FQtySum=Case When t.FQty1SumUnit<>0 Then Cast(t.FQty1SumUnit as varchar) + i.FUnitName1 Else '' End\n";
					sqlstr += " + Case When t.FQty2SumUnit<>0 Then Cast(t.FQty2SumUnit as varchar) + i.FUnitName2 Else '' End\n";
					sqlstr += " + Case When t.FQty3SumUnit<>0 Then Cast(t.FQty3SumUnit as varchar) + i.FUnitName3 Else '' End\n";
					sqlstr += " From TableDetail t\n";
					sqlstr += " Inner Join ItemInfo i ON t.FItemID=i.FItemID;\n";
					ApiManager.getInstance().execSQL(sqlstr); 
                    
					sqlstr="\n";
					// ItemInfo is emptied and filled again from barcode data for a second pass,
					// whose results are written over the first pass's values.
					sqlstr += " truncate table ItemInfo;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
			
					sqlstr="\n";
					// TempUnit is built from the same barcode selection as Temp.
					sqlstr += " Create TEMPORARY table TempUnit as select t.FItemID,b1.FUnitID,b1.FCoefficient, b1.FID, b1.FIsMainUnit\n";
					sqlstr += " From t_ICItem t\n";
					sqlstr += " Inner Join t_BarCode b1 ON t.FItemID=b1.FItemID\n";
					sqlstr += " Where (b1.FIsMainUnit = 1 And b1.FIndex = 1) Or FIsMainUnit = 0;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					sqlstr="\n";
					// In this pass level 1 comes from the main unit instead of the largest
					// coefficient.
					sqlstr += " Insert Into ItemInfo(FItemID,FCoefficient1)\n";
					sqlstr += " Select FItemID,FCoefficient\n";
					sqlstr += " From TempUnit\n";
					sqlstr += " where FIsMainUnit = 1;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					// Unit id and name of level 1 are matched on both the coefficient and the
					// main-unit flag.
					sqlstr += " Update i\n";
					sqlstr += " Set FUnitID1=t.FUnitID,FUnitName1=u.FName\n";
					sqlstr += " From ItemInfo i\n";
					sqlstr += " Inner Join TempUnit t ON i.FItemID=t.FItemID And i.FCoefficient1=t.FCoefficient\n";
					sqlstr += " Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where t.FIsMainUnit=1;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					sqlstr += " Delete t\n";
					sqlstr += " From TempUnit t Inner Join #ItemInfo i On t.FItemID=i.FItemID And t.FUnitID=i.FUnitID1;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					// Level 4 is again the item's secondary unit, joined directly from t_ICItem.
					sqlstr += " Update i\n";
					sqlstr += " Set i.FUnitID4=t.FSecUnitID,i.FUnitName4=u.FName,i.FCoefficient4=t.FSecCoefficient\n";
					sqlstr += " From ItemInfo i\n";
					sqlstr += " Inner Join t_ICItem t On i.FItemID=t.FitemID\n";
					sqlstr += " Inner Join t_MeasureUnit u ON u.FItemID=t.FSecUnitID;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					// Level 2 is the non-main unit with the smallest FID per item.
					sqlstr += " Update i\n";
					sqlstr += " Set FCoefficient2 = t.FCoefficient,i.FUnitID2=FUnitID\n";
					sqlstr += " From ItemInfo i\n";
					sqlstr += " Inner Join (Select bb.FItemID,aa.FCoefficient,aa.FUnitID From (select FItemID,min(FID) as FID from TempUnit where FIsMainUnit=0 group by FItemID) bb inner Join TempUnit aa on aa.FItemID=bb.FItemID and aa.FID=bb.FID)t ON i.FItemID=t.FItemID;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					sqlstr="\n";
					sqlstr += " Update i\n";
					sqlstr += " Set FUnitID2=t.FUnitID,FUnitName2=u.FName\n";
					sqlstr += " From ItemInfo i\n";
					sqlstr += " Inner Join TempUnit t ON i.FItemID=t.FItemID And i.FCoefficient2=t.FCoefficient\n";
					sqlstr += " Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					

					// Removes the level-2 unit so that the remaining non-main units feed level 3.
					sqlstr="\n";
					sqlstr += " Delete t\n";
					sqlstr += " From TempUnit t Inner Join ItemInfo i On t.FItemID=i.FItemID And t.FUnitID=i.FUnitID2;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					
					// Level 3 takes a remaining non-main unit of the item.
					sqlstr="\n";
					sqlstr += " Update i\n";
					sqlstr += " Set FCoefficient3=t.FCoefficient,FUnitID3=t.FUnitID,FUnitName3=u.FName\n";
					sqlstr += " From ItemInfo i Inner Join #TempUnit t ON i.FItemID=t.FItemID and t.FIsMainUnit=0\n";
					sqlstr += " Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID;\n";
					ApiManager.getInstance().execSQL(sqlstr);
	 
					ApiManager.getInstance().drop("TempUnit");
					
					sqlstr="\n";
					sqlstr += " UPdate t Set\n";
				 	for (Map<String, Object> stockdata : fatherList) {
						String id = StringUtil.getData(stockdata, "FItemID", "");

						// The second split reads raw numbers from TableDetailTemp and uses floor.
						// A level whose coefficient rounds to zero gives 0 instead of being
						// divided.
						sqlstr += " t.F1qty" + id + "Unit=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty" + id + ")>0 Then 1 Else (-1) End *floor(abs(tt.fqty" + id + ")/i.FCoefficient1) End ,\n";
						sqlstr += " t.F1qty" + id + "UnitName=i.FUnitName1,\n";
						sqlstr += " t.F2qty" + id + "Unit=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty" + id + ")>0 Then 1 Else (-1) End *Floor((abs(tt.fqty" + id + ")- floor(abs(tt.fqty" + id + ")/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2) End ,\n";
						sqlstr += " t.F2qty" + id + "UnitName=i.FUnitName2,\n";
						sqlstr += " t.F3qty" + id + "Unit=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty" + id + ")>0 Then 1 Else (-1) End *Floor(abs(tt.fqty" + id + ")-floor(abs(tt.fqty" + id + ")/i.FCoefficient1)*i.FCoefficient1- Floor((abs(tt.fqty" + id + ")- floor(abs(tt.fqty" + id + ")/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2)*i.FCoefficient2) End ,\n";
						sqlstr += " t.F3qty" + id + "UnitName=i.FUnitName3,\n";
						
						// Single-unit text works as in the first pass, but is left empty when the
						// coefficient rounds to zero.
						sqlstr += " t.F1qty" + id + "=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),tt.fqty" + id + ")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty" + id + "/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End,\n";
						
						sqlstr += " t.F2qty" + id + "=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 OR CONVERT(decimal(18,2),tt.fqty" + id + ")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty" + id + "/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End,\n";
						
						sqlstr += " t.F3qty" + id + "=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient3)=0 OR CONVERT(decimal(18,2),tt.fqty" + id + ")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty" + id + "/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End,\n";
						
						sqlstr += " t.FSecQty" + id + "Unit=Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else CONVERT(decimal(18,2),tt.FSecQty" + id + ") End,\n";
						sqlstr += " t.FSecQty" + id + "UnitName=i.FUnitName4,\n";
						sqlstr += " t.FSecQty" + id + " =Case When IFNULL(i.FUnitID4,0)=0 OR CONVERT(decimal(18,2),tt.FSecQty" + id + ")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FSecQty" + id + ") as varchar)/*+i.FUnitName4*/ End,\n";

					}
					sqlstr += " t.FQty1SumUnit=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *floor(abs(tt.FQtySum)/i.FCoefficient1) End,\n";
					sqlstr += " t.FQty1SumUnitName=i.FUnitName1,\n";
					sqlstr += " t.FQty2SumUnit=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *Floor((abs(tt.FQtySum)- floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2) End,\n";
					sqlstr += " t.FQty2SumUnitName=i.FUnitName2,\n";
					sqlstr += " t.FQty3SumUnit=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *Floor(abs(tt.FQtySum)-floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1- Floor((abs(tt.FQtySum)- floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2)*i.FCoefficient2) End,\n";
					sqlstr += " t.FQty3SumUnitName=i.FUnitName3,\n";
					
					sqlstr += " t.FQty1Sum=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End,\n";
					sqlstr += " t.FQty2Sum=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End,\n";
					sqlstr += " t.FQty3Sum=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient3)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End,\n";
					sqlstr += " t.FSecQtySumUnit=Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else CONVERT(decimal(18,2),tt.FSecQtySum) End,\n";
					sqlstr += " t.FSecQtySum=Case When IFNULL(i.FUnitID4,0)=0 OR CONVERT(decimal(18,2),tt.FSecQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FSecQtySum) as varchar)/*+i.FUnitName4*/ End,\n";
					sqlstr += " t.FSecQtySumUnitName=i.FUnitName4\n";
					sqlstr += " From TableDetail t\n";
					sqlstr += " Inner Join ItemInfo i ON t.FItemID=i.FItemID\n";
					// Rows are matched to their raw copy by item, unit, barcode and unit names,
					// with nulls treated as empty strings.
					sqlstr += " Inner Join TableDetailTemp tt ON t.FItemID=tt.FItemID and t.FUnitID=tt.FUnitID and IFNULL(t.FBarcode,'')=IFNULL(tt.FBarcode,'') and IFNULL(t.FUnitName,'')=IFNULL(tt.FUnitName,'') and IFNULL(t.FSecUnitName,'')=IFNULL(tt.FSecUnitName,'');\n";
					ApiManager.getInstance().execSQL(sqlstr);
					// Both helper tables are dropped once the second pass has written its figures.
					ApiManager.getInstance().drop("TableDetailTemp");
			
					ApiManager.getInstance().drop("ItemInfo");
					sqlstr="\n";
					// TableDetail0 adds the item's three custom fields, keeps rows with a positive
					// item id and orders them by item number.
					sqlstr += " Create TEMPORARY table TableDetail0 as SELECT v.*,t.FCustom1,t.FCustom2,t.FCustom3 from TableDetail v\n";
					sqlstr += " LEFT OUTER JOIN\n";
					sqlstr += " (SELECT FCustom1,FCustom2,FCustom3,FItemID FROM t_ICItem) t\n";
					sqlstr += " ON v.FItemID=t.FItemID WHERE v.FItemID>0   Order By FItemNumber ASC;\n";
					ApiManager.getInstance().execSQL(sqlstr); 
					ApiManager.getInstance().drop("TableDetail");
					
					sqlstr="\n"; 
					// FStockName is added afterwards. It holds the all-warehouses label when
					// several warehouses were listed, or the single warehouse's name with its
					// quotes doubled.
					sqlstr+=" alter table TableDetail0 add FStockName varchar(255) null;\n";
					ApiManager.getInstance().execSQL(sqlstr);
					sqlstr="\n";
					 
					// Exactly one of the two updates applies, because this branch is only reached
					// with at least one warehouse.
					if(fatherList.size()>1) {
						sqlstr += " update TableDetail0 set FStockName ='全部仓库';\n";
					}else if(fatherList.size()==1) {
						String fname = StringUtil.getData(fatherList.get(0),"FName","");
						sqlstr += " update TableDetail0 set FStockName ='" + fname.replace("'", "''") + "';\n";
					}
					ApiManager.getInstance().execSQL(sqlstr);
					sqlstr="\n";
					// The filters collected at the start are applied only now, to the finished
					// table, and the result is ordered by item number.
					sqlstr += " select * from TableDetail0 t0  where 1=1\n";
					sqlstr += wherestr.toString();
					sqlstr += " Order By t0.FItemNumber ASC;\n";
					// The rows go through JSON into LinkedTreeMap, giving the same shape as online
					// results, so addListView handles both the same way.
					List<LinkedTreeMap> result = JsonUtil.toObject(JsonUtil.toJson(ApiManager.getInstance().readList(sqlstr)), new TypeToken<List<LinkedTreeMap>>() {
					});
					// The loading view is hidden before the rows are shown, on the UI thread.
					AppUtil.setUI(this, context -> loading.setVisibility(View.GONE));
					if (result != null) {
						addListView(result);
					}
					
					
					// The result table is dropped after its rows have been read into memory.
					ApiManager.getInstance().drop("TableDetail0");
					sqlstr += "\n";
					sqlstr += " Drop Table TableDetail0;\n";

				
				}
			}
		}catch (Exception ex){
			AppUtil.Toast(this,getTAG() + getString(R.string.ReSortFailure), ex);
		}

	}
    //展示一个多个子类选择，一般为直接进行跳转的形式呈现选择
    public void showSelectComboDialog(Context context, List<SelectItem> itemReports, Map selectItem) {
        try {
            // With no child reports there is nothing to choose, so no dialog appears.
            if (itemReports != null && itemReports.size() > 0) {
                SelectListDialog dialog = new SelectListDialog(context, itemReports);
                // A single-choice list of child reports without a search box, titled for
                // sub-report selection.
                dialog.setKeyColumn("name");
                dialog.setTextColumn("id");
                List<BillGoodSubItem> columns = new ArrayList<>();
                columns.add(new BillGoodSubItem("name", "id"));
                dialog.setColumns(columns);
                dialog.setTitle("子报表选择");

                dialog.setMultiple(false);
                dialog.setShowSearch(false);

                // The chosen report is opened with the map of the tapped table row, which supplies
                // the link values.
                dialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                    @Override
                    public void selectItem(SelectItem result) {
                        goToNextReport(context, (AppReportDetailed) result.getContent(), selectItem);
                    }

                    @Override
                    public void cancel() {

                    }
                }, null);
                // The filter matches either the item text or its pinyin code, ignoring case.
                dialog.setOnFilterListener((FilterBase, filterContent) -> {
                    if (FilterBase.getText().toLowerCase().contains(filterContent.toLowerCase()))
                        return true;
                    return FilterBase.getPyCode().toLowerCase().contains(filterContent.toLowerCase());
                });
                dialog.show();
            }
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowSelectComboDailogFailure), ex);
        }
    }

    /**
     * 根据自表配置跳转不同的下一个界面
     *
     * @param context
     * @param selectedItem
     * @param selectValue
     */
    private void goToNextReport(Context context, AppReportDetailed selectedItem, Map selectValue) {
        if (selectedItem != null) {
            Intent intent = null;
            Bundle bundle = new Bundle();
            // FunType picks the target: 1 opens another instance of this activity, 2 opens a bill
            // and 3 opens an info screen. Any other value opens nothing.
            switch (selectedItem.getFunType()) {
                case 1:
                    //子报表
                    bundle.putLong("ReportId", selectedItem.getId());
                    // The report id is put as a long, which is what onCreate reads with
                    // getLongExtra.
                    bundle.putString("ReportName", selectedItem.getName());

                    LinkedTreeMap linkMap = new LinkedTreeMap();
                    // Each cached link parameter copies a value from the tapped row into the
                    // child's LinkMap, falling back to the parameter's default when the row has no
                    // such column.
                    List<AppReportDetailedFilter> params = CacheUtil.getAppReportDetailedParam(selectedItem.getId());
                    if (params != null && params.size() > 0) {
                        for (AppReportDetailedFilter param :
                                params) {
                            // For example, a parameter whose column is stock_id and whose data
                            // column is FStockID, with a row where FStockID is 7, gives stock_id =
                            // 7 in the child's LinkMap.
                            linkMap.put(param.getColumnName(), StringUtil.getData(selectValue, param.getDataColumn(), param.getDefValue()));
                        }
                    }
                    //按子报表参数取出的联动值传给子类
                    bundle.putString("LinkMap", JsonUtil.toJson(linkMap));
                    intent = new Intent(context, ReportDetailedActivity.class);
                    break;
                case 2:
                    //子单据
                    bundle.putString("BillId", selectedItem.getFunId().toString());
                    // Bill and info targets get the function id as a string and the row's value in
                    // the report's key column, or an empty string when it is missing.
                    bundle.putString("BillName", selectedItem.getName());
                    bundle.putString("selectGoodKeyValue", StringUtil.getData(selectValue,selectedItem.getKeyColumn(),""));
                    intent = new Intent(context, BillActivity.class);
                    break;
                case 3:
                    //子资料
                    bundle.putString("InfoId", selectedItem.getFunId().toString());
                    bundle.putString("InfoName", selectedItem.getName());
                    // The info screen receives the row's key value under the key Content.
                    bundle.putString("Content", StringUtil.getData(selectValue,selectedItem.getKeyColumn(),""));
                    intent = new Intent(context, NewInfoActivity.class);
                    break;
            }
            // intent stays null for an unknown FunType, so nothing is started.
            if (intent != null) {
                //跳转
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Handles list row taps. Only rows that carry a ReportId open anything; the rest of the bundle
     * is built from that row's own columns.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {

        @Override
        public void ClickItem(SupListViewItem item) {
            try{
                // A tap on a row whose ReportId is empty does nothing.
                if (item != null && StringUtil.isNotEmpty(StringUtil.getDataStr(item.getDataSourceMap(), "ReportId"))) {

                    Bundle bundle = new Bundle();
                    // The title defaults to the row's value in the report's key column; a
                    // NameColumn entry in the row can replace it below.
                    bundle.putString("Title", StringUtil.getDataStr(item.getDataSourceMap(), nameColumn));
                    bundle.putString("SelectItem", JsonUtil.toJson(item.getDataSourceMap()));
                    bundle.putString("ReportId", StringUtil.getDataStr(item.getDataSourceMap(), "ReportId"));
                    bundle.putString("ReportName", StringUtil.getDataStr(item.getDataSourceMap(), "ReportName"));

                    // The current range is forwarded in dateFormat, the same pattern onCreate of
                    // this class parses for StartDay and EndDay.
                    bundle.putString("StartDay", DateUtil.dateFormat(startDay, dateFormat));
                    bundle.putString("EndDay", DateUtil.dateFormat(endDay, dateFormat));

                    // These three row columns hold further column names in square brackets, which
                    // the code below extracts.
                    String nameLabel = StringUtil.getDataStr(item.getDataSourceMap(), "NameColumn");
                    String linkJson = StringUtil.getDataStr(item.getDataSourceMap(), "LinkColumn");
                    String filterJson = StringUtil.getDataStr(item.getDataSourceMap(), "FilterColumn");

                    if(StringUtil.isNotEmpty(linkJson)) {
                        // Captures each text between square brackets that contains no brackets
                        // itself: "[FStockID],[FItemID]" gives FStockID and FItemID.
                        Pattern pattern = Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
                        Matcher matcher = pattern.matcher(linkJson);
                        List<String> filddList = new ArrayList();
                        while (matcher.find()) {
                            if (StringUtil.isNotEmpty(matcher.group())) {
                                filddList.add(matcher.group());
                            }
                        }
                        LinkedTreeMap linkMap = new LinkedTreeMap();
                        // Each captured column name maps to the row's value for that column,
                        // giving the child's LinkMap.
                        for (String col : filddList) {
                            linkMap.put(col, StringUtil.getData(item.getDataSourceMap(), col));
                        }
                        bundle.putString("LinkMap", JsonUtil.toJson(linkMap));
                    }
                    if(StringUtil.isNotEmpty(filterJson)) {
                        // The same bracket pattern picks out the columns for the child's filter
                        // text.
                        Pattern pattern = Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
                        Matcher matchFilter = pattern.matcher(filterJson);

                        List<String> filddFilterList = new ArrayList();
                        while (matchFilter.find()) {
                            if (StringUtil.isNotEmpty(matchFilter.group())) {
                                filddFilterList.add(matchFilter.group());
                            }
                        }
                        StringBuilder filter = new StringBuilder();
                        for (String col : filddFilterList) {
                            // A dotted name such as a.FItemID is split into the prefix a and the
                            // column FItemID; the row value is read by the part after the dot.
                            String mainColumn = col.contains(".")?col.substring(0,col.indexOf(".")):col;
                            String dataColumn = col.contains(".") ? col.substring(mainColumn.length() + 1) : col;
                            // Each column appends a clause in the form AND (column=value);
                            // a.FItemID with a row value of 123 gives "AND  (a.FItemID=123)".
                            filter.append("AND  (" + col + "=" + StringUtil.getData(item.getDataSourceMap(), dataColumn) + ")");
                        }
                        bundle.putString("FilterJson", filter.toString());
                    }
                    // A NameColumn entry replaces the default title with the row's value in the
                    // column it names.
                    if(StringUtil.isNotEmpty(nameLabel)){
                        bundle.putString("Title", StringUtil.getDataStr(item.getDataSourceMap(), nameLabel));
                    }
                    // The target is ReportActivity, not this class, and it receives the bundle
                    // both as extras and as the start options.
                    Intent intent = new Intent(getBaseContext(), ReportActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent, bundle);
                }
            }catch (Exception ex){
                AppUtil.Toast(ReportDetailedActivity.this,getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), ex);
            }
        }
    };
    public String getTAG(){
        // The resource is read only once and then cached in TAG.
        if(StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.ReportDetailedActivity);
        }
        return TAG;
    }
}
