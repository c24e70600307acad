/*
 * Shows report data for one app function: it loads the cached report definitions for the ReportId
 * extra, lets the user pick a date range and filter values, sends a ReportParameter to a web API,
 * and renders the returned rows as a SupListView list with total and sort header rows, or as a
 * SmartTable grid. In offline mode, for some project ids, it builds a stock report from local SQL
 * instead. onCreate runs the init methods in a fixed order. initDefalut loads control defaults
 * asynchronously and counts them down through overNum before the first query. Tapping a row opens
 * a child report, a bill or an info screen, using link and filter values taken from that row.
 */
package com.zalvodex.app.Feature.BillReport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.table.MapTableData;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.bill.BillActivity;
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
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppReport;
import com.zalvodex.app.core.form.AppReportDetailed;
import com.zalvodex.app.core.form.AppReportDetailedFilter;
import com.zalvodex.app.core.form.AppReportFilter;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.IDateFormat;
import com.bin.david.form.data.column.MapColumn;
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

import java.math.BigDecimal;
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

/**
 * One screen can host several reports: the cached list for billId. Only currentReport is live at a
 * time, and most fields below are rebuilt from it by setReports whenever the user switches reports
 * from the title popup.
 */
public class ReportActivity extends BaseActivity{
    //region UI
    private RelativeLayout loading;//进度条
    /**
     * The drop-down of reports opened from the title bar. The back key closes it before it
     * finishes the activity.
     */
    private PopupWindow mPopupWindow;//选择弹出层
    private ListView listView;//选择弹出层ListView
    /**
     * Receives one TableRow per report. The row is built once, cached on the AppReport, and
     * re-added on later visits.
     */
    private TableLayout title_Total;//合计视图
    /**
     * Same caching scheme as title_Total, but its cells are sortable headers backed by ReportSort
     * objects.
     */
    private TableLayout title_Sort;//排序视图
    private ImageView optionBtn;//更多按钮
    /**
     * Shown only when the current report has optional filters, i.e. when optionControls is
     * non-empty.
     */
    private TextView reportTip;

    /**
     * Five quick-range tabs. init selects them by position 0 to 4, so their order must stay as
     * added.
     */
    private TabLayout dateLayout;
    /**
     * Shows the active range as "start — end" in dateFormat.
     */
    private TextView nowSelectDate;

    /**
     * The DatePicker's view, placed inside the custom-range panel each time the panel opens.
     */
    private View dateView;//日期选择视图
    /**
     * The custom-range panel overlaid on the decor view. Null means it is not attached.
     * removeCustomView resets it to null, so the next opening inflates it again.
     */
    private View mSelectDateView;
    //region 更多选项
    private LinearLayout spreadView;//更多选项展开按钮
    private ImageView controlBtn;//更多选项展开箭头
    private RelativeLayout controlView;//更多选项视图
    private TextView confirm;//确认按钮
    /**
     * Container for the views of the required filter controls that setControls creates.
     */
    private LinearLayout  notNullControls;//用于控件
    //endregion
    private LinearLayout report_Content;//表格视图
    /**
     * Replaced by a new instance, together with report_Adapter, each time initListView runs,
     * including on every report switch.
     */
    private SupListView report_View;//用于树及列表视图
    private SupListViewAdapter report_Adapter;
    private SmartTable report_Table;//用于显示表格数据
    //endregion
    //region 表格数据相关对象
    List<SelectItem> itemReports = new ArrayList<>();//弹出窗口数据
    /**
     * Parsed from the LinkMap extra of a parent report. getReportParameter sends every non-null
     * entry as an equality filter, and getReportParameter also uses it to fill "@" columns of
     * optional filters.
     */
    private Map linkMap = new HashMap();//表单数据
    /**
     * Column definitions for the SmartTable grid. setListView fills it when the report style is 2,
     * and selectData attaches it to every MapTableData.
     */
    List<Column> tableStyleList;//表格列
    /**
     * At most one sort column is active. Clicking another header resets the previous one to NORMAL
     * before this field is reassigned.
     */
    private ReportSort currentSort;//当前正在处理的排序字段
    //endregion
    //region 隐藏
    private String TAG;
    /**
     * Parsed with Integer.parseInt in getReportParameter, so it must hold an integer string. Also
     * used as the AppFun cache key.
     */
    private String billId = "";
    private String billName = "";
    /**
     * Given to reference-type controls so they build their lookup requests through getInfo with
     * this screen's ids.
     */
    OnInfoDataListener infoDataListener=(context,control)-> getInfo(control);

    //endregion
    //region 数据属性
    private String selectName = "";//选择条件标题信息
    /**
     * The values "today", "last", "week" and "month" select the matching quick tab in init. Any
     * other value selects none.
     */
    private String dateFilter = "";//选择时间段
    /**
     * Start and end arrive as strings in dateFormat. When both are present, init selects the
     * custom tab with that range. turnNextReport passes the range on in the same form.
     */
    private String lastStartDay;//最后一次查询开解时间
    private String lastEndDay;//最后一次查询结束时间
    /**
     * Prefix applied to filter columns through StringUtil.FilterColumn in getReportParameter.
     */
    private String masterAlias = "";
    /**
     * Name of the row field whose value becomes the child report's Title in turnNextReport.
     */
    private String nameColumn = "";
    private AppReport currentReport;//当前正在显示的报表
    /**
     * Fallback API id used by setReports when the current report has no ApiId of its own.
     */
    private Long selectApiId;//默认查询接口Id

    /**
     * Used both to parse incoming StartDay/EndDay extras and to render dates on tabs and labels,
     * so child reports can parse what this screen passes on.
     */
    private String dateFormat = "yyyy年MM月dd日";

    /**
     * The quick tabs and the picker store these truncated to the day by a format-then-parse round
     * trip. Both are sent only when the report has a date column.
     */
    private Date startDay;//开始时间
    private Date endDay;//结束时间
    /**
     * Tabs of the custom-range panel. Their selected state decides which bound the picker callback
     * writes.
     */
    private TabLayout.Tab startDateTab;
    private TabLayout.Tab endDateTab;
    //endregion
    //region data
    private List<BillItem> reportConfig = new ArrayList<>();//报表配置信息列表
    /**
     * The required filter controls. setDefalut fills their defaults, getReportParameter reads
     * their values, and onActivityResult addresses them by position through ControlIndex.
     */
    private List<Control> reportControls= new ArrayList<>();//报表控件列表
    /**
     * Filter configs that are not required. They get no view here, and their values come from
     * optionMap, which the ReportOption screen fills.
     */
    private List<BillItem> optionControls= new ArrayList<>();//更多选项控件列表
    /**
     * Values returned by the ReportOption screen, keyed by field name. getReportParameter looks
     * each item up by its name, then by the camel-case form of that name.
     */
    private Map optionMap = new HashMap();//配置条件集合
    /**
     * Backing rows of the list view, shared with report_Adapter. selectData clears it before each
     * list-mode query, and addListView refills it.
     */
    private List<SupListViewItem>  list = new ArrayList<>();//报表类表数据源
    private List<AppReport> reports = new ArrayList<>();//报表信息
    private List<AppReportDetailed> detailedReports=new ArrayList<>();
    /**
     * A report id is present as a key only after its totals row has been built. setTotal uses that
     * presence to decide between reusing and building.
     */
    private Map<Long,List<ReportTotal>> totalMap = new HashMap<>();//报表统计字段缓存
    /**
     * Keyed like totalMap. The ReportSort objects keep their directions across report switches,
     * and getReportParameter turns those directions into ORDER BY text.
     */
    private Map<Long,List<ReportSort>> sortMap = new HashMap<>();//报表排序自动缓存
    /**
     * Endpoint path resolved in setReports, with "report/searchReport" as default.
     * offLineSelectData switches on this same string.
     */
    private String webApi ="";//查询接口
    /**
     * A value of 2 selects the SmartTable grid. Any other value, including the default 1, selects
     * the SupListView list.
     */
    private Integer dataStyle=1;
    /**
     * Passed to MapTableData.setShowCount, so it controls whether the grid draws its count row.
     */
    private Boolean showTotal=false;

    //endregion

    private String filterJson = "";//外部过滤条件
    /**
     * Number of required controls still waiting for a default value. setDefalutOver issues the
     * first query when it drops to zero.
     */
    private int overNum=0;//异步加载默认值控件剩余数量
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setContentView(R.layout.activity_report);
            Intent intent = getIntent();
            billId = intent.getStringExtra("ReportId");
            billName = intent.getStringExtra("ReportName");
            selectName= intent.getStringExtra("Title");
            dateFilter=intent.getStringExtra("date@filter");
            lastStartDay=intent.getStringExtra("StartDay");
            lastEndDay=intent.getStringExtra("EndDay");
            // Without a ReportId, reports keeps its empty list, so initReport selects no report
            // and the screen has no configuration to show.
            if(billId !=null){
                this.reports = CacheUtil.getAppReport(billId);
            }
            filterJson = intent.getStringExtra("FilterJson");//外部查询条件
            String link=intent.getStringExtra("LinkMap");//外部联动字段信息
            if(StringUtil.isNotEmpty(link)){
                // The JSON becomes a raw Map. Its keys are used as filter names and its values are
                // sent as strings.
                linkMap= JsonUtil.toObject(link,Map.class);
            }
            // Looked up with the same billId. When it is missing, masterAlias and nameColumn stay
            // empty and selectApiId stays null.
            AppFun appFun= CacheUtil.getAppFun(billId);
            if(appFun!=null){
                masterAlias= appFun.getMasterAlias();
                nameColumn=appFun.getNameColumn();
                selectApiId=  appFun.getSelectApiId();
            }
            // Any exception in this chain is caught below and shown as a toast, leaving whatever
            // parts had already been initialised.
            init();
            initControl();
            initTotal();
            initListView();
            initSort();
            initReport();
            initDefalut();
        }catch (Exception e){
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.OnCreateFailure),e);
        }

    }


    /**
     * Finds the views, applies linkMap display flags, creates the five date tabs, and sets the
     * initial range from the extras before the tab listener exists. That order means these initial
     * selections trigger no query.
     */
    private void init(){
        try {
            ///region UI
            loading=(RelativeLayout)findViewById(R.id.loading_content);
            LinearLayout backBtn = (LinearLayout)findViewById(R.id.report_title_back_layout);
            optionBtn = (ImageView) findViewById(R.id.report_title_btnSet);
            reportTip = (TextView) findViewById(R.id.report_tip);
            dateLayout = (TabLayout)findViewById(R.id.report_filter_date_Tab);
            nowSelectDate = (TextView)findViewById(R.id.report_filter_date);

            //region 更多选项
            spreadView = (LinearLayout) findViewById(R.id.spread_view);
            controlBtn = (ImageView) findViewById(R.id.control_btn);
            controlView = (RelativeLayout) findViewById(R.id.control_view);
            //按钮组
            confirm = (TextView)findViewById(R.id.search_confirm);

            notNullControls = (LinearLayout) findViewById(R.id.not_null_control);
            //endregion
            title_Total = (TableLayout) findViewById(R.id.report_total);
            report_Content = (LinearLayout) findViewById(R.id.report_content);
            ///endregion

            if(linkMap!=null){
                if(linkMap.get("NoControl")!=null){
                    optionBtn.setVisibility(View.INVISIBLE);
                }
                if(linkMap.get("HideTip")!=null){
                    ((TextView) findViewById(R.id.report_tip)).setVisibility(View.GONE);
                }

            }
            //region 事件绑定
            backBtn.setOnClickListener(v-> {
                // Key code 4 is KEYCODE_BACK, so the back button on the title bar follows the same
                // path as the hardware key: close the popup first, otherwise finish.
                onKeyDown(4,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
            });
            optionBtn.setOnClickListener(v->{
                openOptionMessage();
            });

            // The labels double as switch keys in the tab listener below, and their positions
            // match the getTabAt indexes used here. Renaming or reordering a tab breaks both.
            dateLayout.addTab(dateLayout.newTab().setText("今天"));
            dateLayout.addTab(dateLayout.newTab().setText("昨天"));
            dateLayout.addTab(dateLayout.newTab().setText("一周"));
            dateLayout.addTab(dateLayout.newTab().setText("一个月"));
            dateLayout.addTab(dateLayout.newTab().setText("自定义"));
            // The parent's range wins over dateFilter. Tab 4 is selected before the listener is
            // added, so the custom panel does not open and no query starts here.
            if (StringUtil.isNotEmpty(this.lastStartDay)&&StringUtil.isNotEmpty(this.lastEndDay)) {
                this.endDay=DateUtil.getDateByFormat(this.lastEndDay,dateFormat);
                this.startDay = DateUtil.getDateByFormat(this.lastStartDay,dateFormat);
                dateLayout.getTabAt(4).select();
            }else if(StringUtil.isNotEmpty(dateFilter)){
                // Formatting today as yyyy-MM-dd and parsing it back yields midnight, so time of
                // day never reaches the query.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                endDay=formatter.parse(formatter.format(new Date()));
                // Only endDay is set before the switch. For an unknown filter value startDay keeps
                // its current value, which is null on a fresh screen.
                switch (dateFilter){
                    case "today":
                        dateLayout.getTabAt(0).select();
                        startDay=endDay;
                        break;
                    case "last":
                        dateLayout.getTabAt(1).select();
                        // "last" means yesterday for both bounds, so the query covers exactly one
                        // day.
                        startDay=endDay=formatter.parse(formatter.format(DateUtil.AddDay(-1)));
                        break;
                    case "week":
                        dateLayout.getTabAt(2).select();
                        // For "week" and "month" endDay stays today, so the range runs from seven
                        // days or one month back up to today.
                        startDay=formatter.parse(formatter.format(DateUtil.AddDay(-7)));
                        break;
                    case "month":
                        dateLayout.getTabAt(3).select();
                        startDay=formatter.parse(formatter.format(DateUtil.AddMonth(-1)));
                        break;
                }
            }
            // Each selection recomputes both bounds and queries at once, except the custom tab,
            // which waits for the panel's confirm button.
            dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try{
                        if (tab.getText() == null) {
                            return;
                        }
                        // Stays true for the four quick ranges. It is cleared for the custom tab
                        // and for unknown labels, so those only redisplay the range.
                        Boolean isRenew=true;//是否重新刷新数据
                        // This first endDay uses dateFormat. Each quick-range case below
                        // overwrites both bounds with yyyy-MM-dd midnights.
                        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.CHINA);
                        endDay=formatter.parse(formatter.format(new Date()));
                        switch (tab.getText().toString()){
                            // Both bounds become midnight of the current day. Example: at any
                            // hour, start and end are the same date.
                            case "今天":
                                try{
                                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String day= formatter.format(new Date());
                                    startDay=formatter.parse(day);
                                    endDay=formatter.parse(day);
                                }catch (Exception ex){
                                    Logger.d(ex);
                                }
                                break;
                            case "昨天":
                                try{
                                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String day= formatter.format(DateUtil.AddDay(-1));
                                    startDay=formatter.parse(day);
                                    endDay=formatter.parse(day);
                                }catch (Exception ex){
                                    Logger.d(ex);
                                }
                                break;
                            case "一周":
                                try{
                                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String day= formatter.format(DateUtil.AddDay(-7));
                                    startDay=formatter.parse(day);
                                    endDay=formatter.parse(formatter.format(new Date()));
                                }catch (Exception ex){
                                    Logger.d(ex);
                                }
                                break;
                            case "一个月":
                                try{
                                    formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                    String day= formatter.format(DateUtil.AddMonth(-1));
                                    startDay=formatter.parse(day);
                                    endDay=formatter.parse(formatter.format(new Date()));
                                }catch (Exception ex){
                                    Logger.d(ex);
                                }
                                break;
                            // Opens the panel but leaves startDay and endDay unchanged until
                            // confirmListener accepts new values.
                            case "自定义":
                                customDateRangeChoose();
                                isRenew=false;
                                break;
                            default:
                                isRenew=false;
                                break;
                        }
                        // Runs for every tab so the label matches the bounds, including the
                        // unchanged ones for custom.
                        setDateRange();
                        if (isRenew) {
                            // getReportParameter throws when a required control is empty. The
                            // catch below turns that into a toast, and no request is sent.
                            selectData(getReportParameter(),ReportActivity.this);
                        }
                    }catch (Exception e){
                        AppUtil.Toast(ReportActivity.this,ReportActivity.this.getTAG() + getString(R.string.InitFailure),e);
                    }
                }
                // 未被选择的时候回调
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Leaving the custom tab tears down its panel, so an unconfirmed range is
                    // dropped from view while startDay and endDay keep any values the picker
                    // already wrote.
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()){
                            case "自定义":
                                removeCustomView();
                                break;
                        }
                    }
                }

                // 已经被选择的时候回调
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tapping custom again reopens the panel only if it was closed meanwhile, for
                    // example by a tap on its shadow.
                    if (tab.getText() != null) {
                        switch (tab.getText().toString()){
                            case "自定义":
                                if (mSelectDateView == null) {
                                    customDateRangeChoose();
                                }
                                break;
                        }
                    }
                }
            });
            //endregion
            //region 时间选择初始化
            if(StringUtil.isEmpty(lastStartDay)&&StringUtil.isEmpty(lastEndDay)&&StringUtil.isEmpty(dateFilter)) {
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.CHINA);
                String day = formatter.format(new Date());
                startDay = formatter.parse(day);
                endDay = startDay;
            }
            // Runs in every case so the label reflects whichever branch set the dates.
            setDateRange();
            //endregion
        }
        catch (Exception e){
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.InitFailure),e);
        }
    }
    /*控件序列化*/
    private void initControl(){
        try {
            notNullControls.removeAllViews();

            // Toggles the filter panel and swaps the arrow icon between the expand and collapse
            // drawables. addListView collapses it again when results arrive.
            spreadView.setOnClickListener(v -> {
                if(controlView.getVisibility()==View.VISIBLE){
                    controlView.setVisibility(View.GONE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                }
                else {
                    controlView.setVisibility(View.VISIBLE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_shouqi));
                }
            });

            // Queries with the current control values. A required control left empty makes
            // getReportParameter throw, which lands in this catch.
            confirm.setOnClickListener(v -> {
                try {
                    selectData(getReportParameter(),ReportActivity.this);
                }catch (Exception e){
                    AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitControlFailure), e);
                }
            });
            setControls();
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }
    /**
     * Rebuilds the filter controls of currentReport. Each configured filter with a control type
     * and a required flag becomes a live Control in notNullControls. Other typed filters go to
     * optionControls for the ReportOption screen. Filters without a control type are ignored.
     */
    private void setControls(){
        try {
            reportControls.clear();
            optionControls.clear();
            notNullControls.removeAllViews();
            List<AppReportFilter> appReportFilter=null;
            if(currentReport!=null){
                // Filter configs come from the cache by report id. When currentReport is null,
                // nothing is built and both lists stay empty.
                appReportFilter=CacheUtil.getAppReportFilter(currentReport.getId().toString());
            }
            if (appReportFilter != null && appReportFilter.size() > 0) {
                for (AppReportFilter info : appReportFilter) {
                    Control control = null;
                    BillItem<AppReportFilter> item = BillItem.createBill(info);
                    reportConfig.add(item);
                    // Only required filters get on-screen controls. The "true" passed to each
                    // constructor is the same for every type.
                    if (!StringUtil.isEmpty(item.getControlType()) && item.isNotNull()) {
                        switch (item.getControlType()) {
                            // Reference-style controls receive infoDataListener so their lookups
                            // carry this screen's bill and control ids from getInfo.
                            case "ControlCom"://引用
                                control=new ControlCom(this,item, true);
                                ((ControlCom)control).createItemView(notNullControls,infoDataListener);
                                break;
                            case "ControlSelect"://下拉框
                                control=new ControlSelect(this,item, true);
                                ((ControlSelect)control).createItemView(notNullControls, billId, billName,infoDataListener);
                                break;
                            case "ControlDate"://日期
                                control=new ControlDate(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlText"://文字
                                control=new ControlText(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlGoodText"://文字
                                control=new ControlGoodText(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlEdit"://编辑文字
                                control=new ControlEdit(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlPrice"://编辑框
                                control=new ControlPrice(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlComEdit"://引用编辑框
                                control=new ControlComEdit(this,item, true);
                                ((ControlComEdit)control).createItemView(notNullControls,infoDataListener);
                                break;
                            case "ControlComPrice"://可编辑下拉框
                                control=new ControlComPrice(this,item, true);
                                ((ControlComPrice)control).createItemView(notNullControls,infoDataListener);
                                break;
                            case "ControlIconText"://带图标文字
                                control=new ControlIconText(this,item, true);
                                break;
                            case "ControlCheck"://选择文字
                                control=new ControlCheck(this,item, true);
                                control.createItemView(notNullControls);
                                break;
                            case "ControlBarcodeEdit"://条码编辑框
                                control=new ControlBarcodeEdit(this,item, true);
                                ((ControlBarcodeEdit)control).createItemView(notNullControls,currentReport.getId().toString(),currentReport.getName());
                                break;
                        }
                        // Hands the shared reportControls list to the control. Everything else in
                        // this class reads the on-screen controls only through that list.
                        if (control != null)
                            control.setControls(reportControls);//单据表头控件列表
                    }
                    else if (!StringUtil.isEmpty(item.getControlType()) && !item.isNotNull()) {//次要控件
                        optionControls.add(item);//将次要控件加入缓存，用于获取次要配置
                    }
                }
            }
            // With no required controls the expandable filter area is hidden entirely. Otherwise
            // it starts expanded.
            if (reportControls.size() <= 0) {//无可筛选条件时，不显示更多
                spreadView.setVisibility(View.GONE);
                controlView.setVisibility(View.GONE);
            }
            else {
                spreadView.setVisibility(View.VISIBLE);
                controlView.setVisibility(View.VISIBLE);
            }

            // The tip row appears only when the options screen has something to edit.
            if(optionControls.size()>0){
                reportTip.setVisibility(View.VISIBLE);
            }
            else{
                reportTip.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetControlFailure), ex);
        }
    }
    /*初始化默认值*/
    private void initDefalut(){
        if(reportControls!=null&&reportControls.size()>0){
            overNum=reportControls.size();
            for (Control control : reportControls) {
                if (control.isNotNull()){
                    setDefalut(control);
                }
            }
        }
        else{
            // With no required controls there is nothing to wait for, so the first query runs at
            // once.
            selectData(getReportParameter(),ReportActivity.this);
        }
    }
    /**
     * Default precedence: a system default, used only when the control has a web API; for the
     * salesperson mark, the current ERP user's employee id; then the control's own default, where
     * the text "null" in any case means none. The result decides whether the control is stamped
     * with today, cleared, looked up over the API or set directly. Each path ends in
     * setDefalutOver.
     */
    private void setDefalut(Control control){
        try {
            Boolean isNotNull = control.isNotNull();//控件是否为主要控件
            String defValue = "";
            SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);//获取默认值设置
            //region 接口取默认值设置
            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi()))//判断默认设置中是否包含为当前控件默认设置
                defValue = sysDefault.getValue();

            // The salesperson control falls back to the logged-in employee only when no system
            // default applied.
            if (control.getMark().equals("业务员") && StringUtil.isEmpty(defValue)) {
                defValue = CacheUtil.getCurrentErpUser().getEmpId();
            }
            if (StringUtil.isEmpty(defValue) && control.getDefValue() != null) {
                defValue = control.getDefValue();
                // From here defValue may be null, which is why the ToDayTime test checks for null
                // before comparing.
                if (defValue.equalsIgnoreCase("null")) {
                    defValue = null;
                }
            }
            //endregion
            //region 默认时间
            if (defValue!=null&&defValue.equalsIgnoreCase("ToDayTime")) {
                control.setDate(new Date());
                setDefalutOver();
            }
            //endregion
            else if (StringUtil.isEmpty(defValue) && control instanceof ControlSelect) {//控件为下拉框控件且未默认值时，清除当前下拉控件的选中信息
                control.clear();
                setDefalutOver();
            } else if (StringUtil.isNotEmpty(defValue) || isNotNull) {//有默认值或为必填控件时
                switch (control.getItem().getControlType()) {
                    case "ControlCom"://引用
                    case "ControlSelect"://下拉框
                    case "ControlComEdit"://引用编辑框
                        // Controls without their own lookup API use the generic getDataInfo
                        // endpoint from resources.
                        String api = control.getWebApi();//获取当前控件默认值接口
                        if (StringUtil.isEmpty(api)) api = getString(R.string.getDataInfo);
                        // On code 1 the subject is applied on the UI thread before counting down.
                        // Any other code clears the control and counts down. onError also clears
                        // and counts down, so a failed lookup does not hold back the initial
                        // query.
                        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                if (subjects != null) {
                                    try {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(ReportActivity.this,(context)-> {
                                                try {
                                                    control.setDefalutSubject(subjects);
                                                    setDefalutOver();
                                                }catch (Exception ex){
                                                    AppUtil.Toast(ReportActivity.this, control.getTAG() + control.getLabel(), ex);
                                                }
                                            });
                                        } else {
                                            control.clear();
                                            setDefalutOver();
                                        }
                                    } catch (Exception e) {
                                        AppUtil.Toast(ReportActivity.this, control.getTAG() + control.getLabel(), e);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                control.clear();
                                setDefalutOver();
                            }
                        }, ReportActivity.this);
                        // When a default exists, one "and" group with a single equality on the
                        // control's value column is added. Example: default "12" gives a JSON list
                        // holding one group with one item (controlId, valueColumn, "=", "12"), so
                        // the lookup returns just that record.
                        BillParameter billParameter=getInfo(control);
                        if(StringUtil.isNotEmpty(defValue)) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            searchParameter.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", defValue));
                            List<SearchParameter> parameters = new ArrayList<>();
                            parameters.add(searchParameter);
                            billParameter.setJson(JsonUtil.toJson(parameters));
                        }
                        webApi.setUrl(api);
                        webApi.setContent(billParameter);
                        // The control's BillItem is passed with the request, together with the
                        // parameter and the WebApi callbacks.
                        ApiManager.getInstance().sendMsg(control.getItem(), billParameter, webApi);
                        break;
                    // Date controls are set to today here even when their default is some other
                    // value; only ToDayTime is handled above.
                    case "ControlDate":
                        control.setDate(new Date());
                        setDefalutOver();
                        break;
                    default:
                        // Plain controls take the default as both value and display text, or are
                        // cleared when there is none.
                        if (StringUtil.isNotEmpty(defValue)) {
                            control.setValue(defValue);
                            control.setText(defValue);
                        } else {
                            control.clear();
                        }
                        setDefalutOver();
                        break;
                }
            } else {
                control.clear();
                setDefalutOver();
            }
        }catch (Exception ex){
            // Counting down before the toast keeps one failing control from blocking the first
            // query.
            setDefalutOver();
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetDefalutFailure), ex);
        }
    }

    /**
     * Called once per finished control. The query fires exactly when the count reaches zero. Calls
     * beyond the count push overNum below zero without a query, until initDefalut resets it.
     */
    private void setDefalutOver(){
        overNum--;
        if(overNum==0){
            selectData(getReportParameter(),ReportActivity.this);
        }
    }
    //region 初始化显示表格
    private void initReport() {
        try {
            LinearLayout menuLayout = (LinearLayout) findViewById(R.id.report_title_Content);
            TextView menuText = (TextView) findViewById(R.id.report_title_text);
            ImageView menuDrow = (ImageView) findViewById(R.id.report_title_drow);
            View contentView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.pop_window, null);
            // The popup is focusable. The background drawable together with setOutsideTouchable
            // lets a touch outside dismiss it.
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            listView = (ListView) contentView.findViewById(R.id.list_data);
            // The first cached report is the default. A parent-supplied selectName is prefixed,
            // e.g. "row name-report name".
            if (reports != null && reports.size() > 0) {
                currentReport = reports.get(0);
                menuText.setText(currentReport.getName());
                if(StringUtil.isNotEmpty(selectName)){
                    menuText.setText(selectName+"-"+currentReport.getName());
                }
                setReports();
                // The arrow appears only when there is more than one report. The title click below
                // uses the same test, so a single report cannot open the popup.
                if (reports.size() > 1) {
                    menuDrow.setVisibility(View.VISIBLE);
                }
            }
            // getCount reads reports live, while getItem returns null and getItemId returns 0, so
            // the click handler indexes reports directly.
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    if (reports != null) {
                        return reports.size();
                    }
                    return 0;
                }
                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    try {
                        ViewHolder holder = null;
                        // Standard holder reuse: inflate once per recycled row and keep the child
                        // views in the tag.
                        if (convertView == null) {
                            LayoutInflater Inflater = LayoutInflater.from(ReportActivity.this);
                            holder = new ViewHolder();
                            convertView = Inflater.inflate(R.layout.popup_window_item, null);
                            holder.contentImage = (ImageView) convertView.findViewById(R.id.popup_window_image);
                            holder.contentView = (TextView) convertView.findViewById(R.id.popup_window_text);
                            holder.contentImage.setBackground(null);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        // Guards against a position beyond the list, leaving a reused row's old
                        // text in place.
                        if (reports != null && reports.size() > position) {
                            holder.contentItem=reports.get(position);
                            holder.contentView.setText(holder.contentItem.getName());
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(ReportActivity.this, ReportActivity.this.getTAG() + " ListView Adapter GetView Failure:", e);
                    }
                    return convertView;
                }
                class ViewHolder {
                    private ImageView contentImage;
                    private TextView contentView;
                    private AppReport contentItem;
                    private Boolean selected;

                    public Boolean getSelected() {
                        return selected;
                    }


                    public void setSelected(Boolean selected) {
                        this.selected = selected;
                    }
                }
            });
            // Switching runs setReports only when a different report is picked, but initListView
            // and initDefalut run in every case. Picking the same report again therefore rebuilds
            // the list and requeries from defaults.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    if (reports != null && reports.size() > 0) {
                        if (reports.size() > position && currentReport != reports.get(position)) {
                            currentReport = reports.get(position);
                            menuText.setText(currentReport.getName());
                            setReports();
                        }
                    }
                    // Runs after setReports, so the list view and adapter that setReports attached
                    // are replaced by new ones, dropping the previous report's rows and
                    // precomputed sort lists.
                    initListView();
                    initDefalut();
                } catch (Exception e) {
                    AppUtil.Toast(ReportActivity.this, getTAG() + " ListView ItemCLick Failure:", e);
                }
            });
            //区域标题栏触发事件
            menuLayout.setOnClickListener(v -> {
                try {
                    if (reports != null && reports.size() > 1) {
                        if (mPopupWindow != null) {
                            if (!mPopupWindow.isShowing()) {
                                mPopupWindow.showAsDropDown(v);
                            } else {
                                mPopupWindow.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(ReportActivity.this, getTAG() + " Title OnClick Failure:", e);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitReportFailure), e);
        }
    }

    /**
     * Applies currentReport to the screen: visibility of the date bar, totals and sort rows; the
     * endpoint; the header rows; the list or grid; the filter controls; and the detailed-report
     * choices. Switching reports always passes through here.
     */
    private void setReports() {
        try {
            // Without a date column the range bar is hidden, and getReportParameter sends no
            // dates.
            if (StringUtil.isEmpty(currentReport.getDataColumn())) {
                dateLayout.setVisibility(View.GONE);
                nowSelectDate.setVisibility(View.GONE);
            } else {
                dateLayout.setVisibility(View.VISIBLE);
                nowSelectDate.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isEmpty(currentReport.getTotalColums())) {
                title_Total.setVisibility(View.GONE);
            } else {
                title_Total.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isEmpty(currentReport.getFilterCoumns())) {
                title_Sort.setVisibility(View.GONE);
            } else {
                title_Sort.setVisibility(View.VISIBLE);
            }
            // The report's own ApiId wins over the AppFun default. When neither is set, webApi
            // keeps the path resolved for the previous report, and an empty result falls back to
            // the default endpoint.
            Long apiId = currentReport.getApiId();
            if(apiId==null) apiId=selectApiId;
            if (apiId != null) {
                this.webApi = CacheUtil.getWebApi(apiId);
            }
            if (StringUtil.isEmpty(webApi)) {
                this.webApi = "report/searchReport";
            }

            // Headers first, then the list or grid, then the controls. setControls needs
            // currentReport, and the order follows the init sequence of onCreate.
            setTotal();
            setSort();
            setListView();
            setControls();
            detailedReports= CacheUtil.getAppReportDetaileds(currentReport.getId());
            // itemReports is rebuilt only when detailed reports exist. Otherwise it keeps earlier
            // entries, but turnNextReport checks detailedReports before offering them.
            if(detailedReports!=null&&detailedReports.size()>0){
                if(itemReports==null){
                    itemReports=new ArrayList<>();
                }
                itemReports.clear();
                for (AppReportDetailed detailedReport : detailedReports) {
                    // Each choice wraps the AppReportDetailed with id as value and name as text.
                    // The chooser casts the content back when an item is picked.
                    SelectItem item = new SelectItem();
                    item.setValueColumn("id");
                    item.setTextColumn("name");
                    item.set(detailedReport);
                    itemReports.add(item);
                }
            }
        }catch (Exception e){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetReportsFailure), e);
        }

    }
    //endregion
    //region 初始化排序视图
    private void initSort(){
        try {
            title_Sort = (TableLayout) findViewById(R.id.report_sort);
            title_Sort.setStretchAllColumns(true);
            setSort();
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitSortFailure), ex);
        }
    }
    //region 设置排序信息
    private void setSort(){
        try {
            // Clearing first also detaches a cached row, so re-adding it below does not hit a view
            // that still has a parent.
            title_Sort.removeAllViews();
            if (this.currentReport != null) {
                if (!StringUtil.isNotEmpty(this.currentReport.getFilterCoumns())) {
                    if (title_Sort.getVisibility() != View.GONE) title_Sort.setVisibility(View.GONE);
                } else {
                    title_Sort.setVisibility(View.VISIBLE);
                    if (sortMap.containsKey(this.currentReport.getId())) {
                        title_Sort.addView(currentReport.getSortView());

                    } else {
                        LayoutInflater inflater = LayoutInflater.from(ReportActivity.this);
                        TableRow rowView = new TableRow(ReportActivity.this);
                        title_Sort.addView(rowView);
                        this.currentReport.setSortView(rowView);
                        List<ReportSort> sorts = com.zalvodex.app.core.util.JsonUtil.toObject(this.currentReport.getFilterCoumns(), new TypeToken<List<ReportSort>>() {
                        });
                        sortMap.put(this.currentReport.getId(), sorts);
                        for (ReportSort sort : sorts) {
                            View itemView = inflater.inflate(R.layout.view_report_list_sort, null);
                            // The tag carries the ReportSort so the shared click handler can
                            // recover which column was tapped.
                            itemView.setTag(sort);
                            sort.setContentLayout(itemView);
                            rowView.addView(sort.getContentLayout());
                            sort.setContentView((ImageView) itemView.findViewById(R.id.report_sort));
                            TextView txt = (TextView) itemView.findViewById(R.id.report_sort_text);
                            txt.setText(sort.getLabel());
                            // Sortable cells cycle NORMAL → SERIALIZED → DESERIALIZED → NORMAL
                            // with the default, ascending and descending icons. Example: a sort
                            // named Qty, tapped three times, asks the adapter for
                            // "Qty_SERIALIZED", "Qty_DESERIALIZED", then "NORMAL".
                            if (sort.getHasSort()) {
                                itemView.setOnClickListener(v -> {
                                    try {
                                        if (v.getTag() instanceof ReportSort) {
                                            ReportSort reportSort = (ReportSort) v.getTag();
                                            // Only one column is sorted at a time, so the previous
                                            // column is reset visually and in its direction before
                                            // this one takes over.
                                            if (currentSort != reportSort) {
                                                if (currentSort != null) {
                                                    currentSort.setSortDirection(ReportSort.SortDirection.NORMAL);
                                                    currentSort.getContentView().setImageResource(R.mipmap.icon_moren);
                                                }
                                                currentSort = reportSort;
                                            }
                                            if (reportSort.getHasSort()) {
                                                switch (reportSort.getSortDirection()) {
                                                    case SERIALIZED:
                                                        reportSort.setSortDirection(ReportSort.SortDirection.DESERIALIZED);
                                                        reportSort.getContentView().setImageResource(R.mipmap.icon_jiangxu);
                                                        // The keys match those SortData stores in the
                                                        // adapter's sort map, so the switch uses precomputed
                                                        // lists instead of sorting on the UI thread.
                                                        report_Adapter.reSort(reportSort.getName() + "_DESERIALIZED");
                                                        break;
                                                    case DESERIALIZED:
                                                        reportSort.setSortDirection(ReportSort.SortDirection.NORMAL);
                                                        reportSort.getContentView().setImageResource(R.mipmap.icon_moren);
                                                        report_Adapter.reSort("NORMAL");
                                                        break;
                                                    case NORMAL:
                                                        reportSort.setSortDirection(ReportSort.SortDirection.SERIALIZED);
                                                        reportSort.getContentView().setImageResource(R.mipmap.icon_shengxu);
                                                        report_Adapter.reSort(reportSort.getName() + "_SERIALIZED");
                                                        break;
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        AppUtil.Toast(ReportActivity.this, getTAG() + " Sort View OnClickListener Failure:", e);
                                    }
                                });
                            } else {
                                // Columns that cannot sort show only their label: the icon is
                                // hidden and no listener is attached.
                                sort.getContentView().setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetSortFailure), ex);
        }
    }
    //endregion
    //endregion
    //region 初始化求和视图
    private void initTotal(){
        try {
            title_Total.setStretchAllColumns(true);
            setTotal();
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitTotalFailure), ex);
        }

    }
    //region 设置求和信息
    private void setTotal(){
        try {
            title_Total.removeAllViews();
            if (this.currentReport != null) {
                if (!StringUtil.isNotEmpty(this.currentReport.getTotalColums())) {
                    if (title_Total.getVisibility() != View.GONE) title_Total.setVisibility(View.GONE);
                } else {
                    title_Total.setVisibility(View.VISIBLE);
                    if (totalMap.containsKey(this.currentReport.getId())) {
                        title_Total.addView(currentReport.getTotalView());
                    } else {
                        List<ReportTotal> totals = com.zalvodex.app.core.util.JsonUtil.toObject(this.currentReport.getTotalColums(), new TypeToken<List<ReportTotal>>() {
                        });
                        LayoutInflater inflater = LayoutInflater.from(ReportActivity.this);
                        TableRow rowView = new TableRow(ReportActivity.this);
                        title_Total.addView(rowView);
                        this.currentReport.setTotalView(rowView);
                        totalMap.put(this.currentReport.getId(), totals);
                        for (ReportTotal total : totals) {
                            View itemView = inflater.inflate(R.layout.view_report_inall, null);
                            itemView.setTag(total);
                            total.setContentLayout(itemView);
                            rowView.addView(total.getContentLayout());
                            total.setContentView((TextView) itemView.findViewById(R.id.report_total_item_sum));
                            TextView txt = (TextView) itemView.findViewById(R.id.report_total_item_hine);
                            txt.setText(total.getLabel());
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetTotalFailure), ex);
        }
    }

    //endregion
    //endregion
    //region 初始化表格视图
    private void initListView() {
        try {
            report_View = new SupListView(ReportActivity.this);
            report_Adapter = new SupListViewAdapter(this, report_View, list);
            // List rows report clicks to onIListViewItemClickListener, which opens child reports.
            SupListenerBuilder supListenerBuilder = new SupListenerBuilder().setOnIListViewItemClickListener(onIListViewItemClickListener);
            report_Adapter.setListener(supListenerBuilder);
            report_Table=new SmartTable(this);
            report_Table.setZoom(true);
            report_Table.getConfig().setContentCellBackgroundFormat(new BaseCellBackgroundFormat<CellInfo>() {
                @Override
                public int getBackGroundColor(CellInfo cellInfo) {
                    // Odd rows get the tableBackground color, giving alternating stripes. Example:
                    // rows 1, 3, 5 are tinted, rows 0, 2, 4 return 0.
                    if(cellInfo.row%2==1){
                        return ContextCompat.getColor(ReportActivity.this,R.color.tableBackground);
                    }
                    return 0;
                }
            });
            // The grid shows column headers but neither a table title nor a column sequence row.
            report_Table.getConfig().setShowTableTitle(false).setShowColumnTitle(true).setShowXSequence(false);
            setListView();
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.InitListViewFailure), ex);
        }
    }

    /**
     * Parses currentReport's Columns JSON into a SupListViewItem that carries the style, the
     * totals flag and the column list. Style 2 swaps the SmartTable into the content area and
     * translates each column into a MapColumn. Any other style gives the adapter the raw JSON.
     */
    private void setListView(){
        try {
            SupListViewItem listItem = null;
            if (currentReport != null&& StringUtil.isNotEmpty(currentReport.getColumns())) {
                listItem = com.zalvodex.app.core.util.JsonUtil.toObject(currentReport.getColumns(), SupListViewItem.class);
            }
            if (listItem != null) {
                dataStyle=listItem.getStyle();
                showTotal=listItem.getShowTotal();
                // A missing style counts as the list style, so an older configuration keeps
                // working as a list.
                if(dataStyle==null) dataStyle=1;
                if (dataStyle != 2) {
                    report_Content.removeAllViews();
                    report_Content.addView(report_View);
                    // The list adapter interprets the same JSON itself, so no column objects are
                    // built for this branch.
                    report_Adapter.setColumns(currentReport.getColumns());
                } else {
                    report_Content.removeAllViews();
                    report_Content.addView(report_Table);
                    if (listItem.getSubItems() != null && listItem.getSubItems().size() > 0) {
                        // tableStyleList is reused across reports and cleared first, so columns of
                        // an earlier report do not carry over.
                        if (tableStyleList == null) tableStyleList = new ArrayList<>();
                        tableStyleList.clear();
                        for (SupListViewItemBase item : listItem.getSubItems()) {
                            String dataType = item.getDataType();
                            if (dataType == null) dataType = "";
                            MapColumn mapColumn = null;
                            switch (dataType) {
                                // With a format, string values are parsed with the pattern
                                // "yyyy-MM-dd HH:mm:ss.fff" and rendered with the column's format,
                                // Date objects are rendered directly, other objects use toString,
                                // and null becomes an empty string.
                                case "DateTime":
                                    mapColumn= new MapColumn(item.getLabel(),item.getName());
                                    if (StringUtil.isNotEmpty(item.getFormat())) {
                                        IDateFormat dateFormat=new IDateFormat() {
                                            private  String formatStr;
                                            @Override
                                            public String getFormatStr() {
                                                return formatStr;
                                            }

                                            @Override
                                            public void setFormatStr(String format) {
                                                formatStr=format;
                                            }

                                            @Override
                                            public String format(Object value) {
                                                if(value!=null){
                                                    if(value instanceof String&& StringUtil.isNotEmpty(value.toString())) return StringUtil.DateFormat(getFormatStr(),StringUtil.DateFormat("yyyy-MM-dd HH:mm:ss.fff",value.toString()));
                                                    else if(value instanceof Date) return StringUtil.DateFormat(getFormatStr(),(Date)value);
                                                    else return value.toString();
                                                }
                                                return "";
                                            }
                                        };
                                        dateFormat.setFormatStr(item.getFormat());
                                        mapColumn.setFormat(dateFormat);
                                    }
                                    break;
                                // A formatter is installed when zeros are hidden or a format is
                                // given. Its format() blanks Double, Long, Float and Integer zeros
                                // and otherwise uses toString, so the stored pattern does not
                                // change the text. Example: 0.0 → "", 0 → "", 12.5 → "12.5".
                                case "Int":
                                case "Long":
                                    mapColumn= new MapColumn(item.getLabel(),item.getName());
                                    if ((listItem.getHideZero()!=null&&listItem.getHideZero())||StringUtil.isNotEmpty(item.getFormat())) {
                                        IDateFormat dateFormat=new IDateFormat() {
                                            private  String formatStr;
                                            @Override
                                            public String getFormatStr() {
                                                return formatStr;
                                            }

                                            @Override
                                            public void setFormatStr(String format) {
                                                formatStr=format;
                                            }

                                            @Override
                                            public String format(Object value) {
                                                if(value!=null&&!value.equals(0.0))
                                                    if(!value.equals(0L))
                                                        if(!value.equals(Float.parseFloat("0.0")))
                                                            if(!value.equals(0))
                                                                return value.toString();
                                                return "";
                                            }
                                        };
                                        dateFormat.setFormatStr(item.getFormat());
                                        mapColumn.setFormat(dateFormat);
                                    }
                                    break;
                                // Same zero-blanking formatter as the integer case, applied to
                                // floating-point columns.
                                case "Double":
                                case "Float":
                                    mapColumn= new MapColumn(item.getLabel(),item.getName());
                                    if ((listItem.getHideZero()!=null&&listItem.getHideZero())||StringUtil.isNotEmpty(item.getFormat())) {
                                        IDateFormat dateFormat=new IDateFormat() {
                                            private  String formatStr;
                                            @Override
                                            public String getFormatStr() {
                                                return formatStr;
                                            }

                                            @Override
                                            public void setFormatStr(String format) {
                                                formatStr=format;
                                            }

                                            @Override
                                            public String format(Object value) {
                                                if(value!=null&&!value.equals(0.0))
                                                    if(!value.equals(0L))
                                                        if(!value.equals(Float.parseFloat("0.0")))
                                                            if(!value.equals(0))
                                                                return value.toString();
                                                return "";
                                            }
                                        };
                                        dateFormat.setFormatStr(item.getFormat());
                                        mapColumn.setFormat(dateFormat);
                                    }
                                    break;
                                // Unknown or empty data types become plain columns without a
                                // formatter.
                                default:
                                    mapColumn= new MapColumn(item.getLabel(),item.getName());
                                    break;
                            }
                            // Both alignments default to centre. labelAlign drives the header and
                            // textAlign the cells. Unrecognised strings keep centre.
                            Paint.Align align1 = Paint.Align.CENTER;
                            Paint.Align align2 = Paint.Align.CENTER;
                            if (item.getLabelAlign() != null) {
                                switch (item.getLabelAlign().toLowerCase()) {
                                    case "left":
                                        align1 = Paint.Align.LEFT;
                                        break;
                                    case "right":
                                        align1 = Paint.Align.RIGHT;
                                        break;
                                    case "center":
                                        align1 = Paint.Align.CENTER;
                                        break;
                                }
                            }
                            if (item.getTextAlign() != null) {
                                switch (item.getTextAlign().toLowerCase()) {
                                    case "left":
                                        align2 = Paint.Align.LEFT;
                                        break;
                                    case "right":
                                        align2 = Paint.Align.RIGHT;
                                        break;
                                    case "center":
                                        align2 = Paint.Align.CENTER;
                                        break;
                                }

                            }
                            mapColumn.setTextAlign(align2);
                            mapColumn.setTitleAlign(align1);
                            // Total columns sum through BigDecimal: each value is converted from
                            // its primitive, added to the running total and turned back into a
                            // double. Values must be Numbers, because the cast fails otherwise.
                            // Example: 1 (Integer) then 2.5 (Double) gives 3.5.
                            if (item.isTotal()) {
                                mapColumn.setAutoCount(true);
                                mapColumn.setCountFormat(new ICountFormat() {
                                    private Double totalLongCount=0.0;

                                    @Override
                                    public void count(Object value) {
                                        Number number=(Number)value;
                                        if (number instanceof Integer) {
                                            totalLongCount=(new BigDecimal(number.intValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        } else if (number instanceof Long) {
                                            totalLongCount=(new BigDecimal(number.longValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        } else if (number instanceof Byte) {
                                            totalLongCount=(new BigDecimal(number.byteValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        } else if (number instanceof Short) {
                                            totalLongCount=(new BigDecimal(number.shortValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        } else if (number instanceof Double) {
                                            totalLongCount=(new BigDecimal(number.doubleValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        } else if (number instanceof Float) {
                                            totalLongCount=(new BigDecimal(number.floatValue())).add(new BigDecimal(totalLongCount)).doubleValue();
                                        }
                                    }
                                    @Override
                                    public Number getCount() {
                                        return totalLongCount;
                                    }

                                    @Override
                                    public String getCountString() {
                                        return String.valueOf(totalLongCount);
                                    }

                                    @Override
                                    public void clearCount() {
                                        // Resets the running sum so a recount starts from zero.
                                        totalLongCount = 0.0;

                                    }
                                });
                            }
                            if (item.getAutoMerge()) {
                                mapColumn.setAutoMerge(true);
                            }
                            if (item.getFixed()) {
                                mapColumn.setFixed(item.getFixed());
                            }
                            // Columns are added in the order of the configuration's subItems,
                            // which is the order the grid shows them.
                            tableStyleList.add(mapColumn);
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetListViewFailure), ex);
        }
    }
    /**
     * Collects descendants depth-first, each child before its own children. Example: A containing
     * B (which holds C) and D gives [B, C, D]. A non-ViewGroup gives an empty list.
     */
    private List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<>();
        try {

            if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                for (int i = 0; i < vp.getChildCount(); i++) {
                    View viewchild = vp.getChildAt(i);
                    allchildren.add(viewchild);
                    allchildren.addAll(getAllChildViews(viewchild));
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + " GetAllChildViews Failure:", ex);
        }
        return allchildren;
    }
    //endregion
    //region 事件
    //region 时间选择事件
    private DatePicker mDatePicker;
    /**
     * Opens the custom-range panel. On first use it inflates the panel with start and end tabs
     * showing the current bounds. It overlays the panel on the decor view just below the title
     * bar, opens the picker on startDay, and lets tab changes move the picker between the two
     * bounds. Picked dates go straight into startDay or endDay, and confirmListener applies them.
     */
    private void customDateRangeChoose(){
        try {
            TabLayout tabLayout = null;
            // tabLayout is non-null only when the panel is inflated here or found again in the
            // branch below.
            if (mSelectDateView == null) {
                mSelectDateView = LayoutInflater.from(this)
                        .inflate(R.layout.view_bill_search_select_date, null);
                tabLayout = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
                tabLayout.addTab(startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat)));
                tabLayout.addTab(endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat)));
            }
            // Refreshes the tab texts so a reused panel shows the current bounds.
            if (startDateTab != null && endDateTab != null) {
                startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
            } else {
                if (tabLayout == null) {
                    tabLayout = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                }
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
            }

            final FrameLayout parent = (FrameLayout) getWindow().getDecorView();
            Button confirm = (Button) mSelectDateView.findViewById(R.id.btn_confirm);
            confirm.setCompoundDrawablePadding(1);
            // Confirm validates and applies the range, reset redisplays the stored bounds, and a
            // tap on the shadow closes the panel.
            confirm.setOnClickListener(confirmListener);

            Button reset = (Button) mSelectDateView.findViewById(R.id.btn_reset);
            reset.setOnClickListener(resetListener);

            View shadowView = mSelectDateView.findViewById(R.id.view_shadow);
            shadowView.setOnClickListener(v -> AppUtil.setUI(ReportActivity.this, (context) -> removeCustomView()));
            // Adds the panel only when the decor view holds no view tagged CustomViewSelectDate,
            // which avoids stacking duplicates.
            if (parent.findViewWithTag("CustomViewSelectDate") == null) {
                FrameLayout.LayoutParams params = new FrameLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                View move = findViewById(R.id.report_title_Content);
                // The top margin is the title bar's bottom edge on screen plus 4 dp, so the panel
                // starts just below the title bar.
                params.setMargins(0,
                        getMoveHeight(move) + DensityUtil.dipToPx(ReportActivity.this, 4.0F), 0, 0);
                parent.addView(mSelectDateView, params);
            }
            if(mDatePicker==null){
                // The callback writes into whichever bound's tab is selected, truncated to
                // midnight, and updates that tab's text at once.
                mDatePicker = new DatePicker.DateBuilder(ReportActivity.this, "", time -> {
                    try {
                        SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (startDateTab.isSelected()) {
                            startDay = formatter.parse(formatter.format(time));
                            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
                        } else if (endDateTab.isSelected()) {
                            endDay = formatter.parse(formatter.format(time));
                            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
                        }
                    }catch (Exception ex){
                        AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.CustomDateRangeChooseFailure),ex);
                    }
                }, "1970-01-01", "2099-12-31")
                        .setDisplayPattern(3)
                        .build();
            }
            // The picker first opens on the start date.
            mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Date date = startDay;
                    // Position 0 is the start tab and 1 the end tab. The picker jumps to that
                    // bound's stored date.
                    switch (tab.getPosition()) {
                        case 0:
                            date = startDay;
                            break;
                        case 1:
                            date = endDay;
                            break;
                    }
                    mDatePicker.show(DateUtil.dateFormat(date, "yyyy-MM-dd"));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // The picker view goes into the data_picker container. removeCustomView empties that
            // container, so the view can be attached again next time.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dateView = mDatePicker.getView();
            LinearLayout content = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
            content.addView(dateView, params);
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.CustomDateRangeChooseFailure),ex);
        }
    }
    /**
     * @return 消除自定义时间的view
     */
    private boolean removeCustomView() {
        try {
            if (mSelectDateView != null) {
                final FrameLayout parent = (FrameLayout) getWindow().getDecorView();
                LinearLayout content = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
                content.removeAllViews();
                parent.removeView(mSelectDateView);
                mSelectDateView = null;
                return true;
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.RemoveCustomViewFailure),ex);
        }
        return false;
    }
    /**
     * 设置当前日期范围
     */
    private void setDateRange() {
        try {
            if (nowSelectDate == null) {
                nowSelectDate= (TextView) findViewById(R.id.report_filter_date);
            }
            StringBuilder builder = new StringBuilder();
            builder.append(DateUtil.dateFormat(startDay, dateFormat))
                    .append(" — ")
                    .append(DateUtil.dateFormat(endDay, dateFormat));
            AppUtil.setUI(ReportActivity.this,(context)-> nowSelectDate.setText(builder.toString()));
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SetDateRangeFailure), ex);
        }
    }

    /**
     * Rejects a start later than the end; equal days pass. Example: start one day after end
     * throws, the message is toasted, and the panel stays open. On success it closes the panel,
     * updates the label and queries.
     */
    private View.OnClickListener confirmListener = v -> {
        try {
            if (startDay.getTime() > endDay.getTime()) {
                throw new Exception("开始日期不能大于结束日期！");
            }
            removeCustomView();
            setDateRange();
            selectData(getReportParameter(),this);
        }catch (Exception e){
            AppUtil.Toast(ReportActivity.this,getTAG() + " ConfirmListener Failure:", e);
        }
    };
    /**
     * Reset only rewrites the tab texts from startDay and endDay and moves the picker back to the
     * selected bound. Because the picker already stored its picks in those fields, it does not
     * bring back earlier values.
     */
    private View.OnClickListener resetListener = v -> {
        try {
            startDateTab.setText("开始日期 " + DateUtil.dateFormat(startDay, dateFormat));
            endDateTab.setText("结束日期 " + DateUtil.dateFormat(endDay, dateFormat));
            if (startDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(startDay, "yyyy-MM-dd"));
            } else if (endDateTab.isSelected()) {
                mDatePicker.show(DateUtil.dateFormat(endDay, "yyyy-MM-dd"));
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this,getTAG() + " ResetListener Failure:", ex);
        }
    };
    /**
     * @return 获取移动View的像素
     */
    private int getMoveHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
    }

    //endregion
    //region 子报表切换事件
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem supListViewItem) {
            try {
                turnNextReport(supListViewItem.getDataSourceMap());
            } catch (Exception e) {
                AppUtil.Toast(ReportActivity.this, ReportActivity.this.getTAG() + ReportActivity.this.getString(R.string.OnIListViewItemClickListenerFailure),e);
            }
        }
    };
    //endregion
    //endregion

    /****获取报表查询条件****/
    private ReportParameter getReportParameter(){
        try {
            // An EditText that still has focus loses it before any values are read.
            View view = ReportActivity.this.getCurrentFocus();
            if (view != null) {
                if (view instanceof EditText) view.clearFocus();
            }
            ReportParameter reportParameter = new ReportParameter();
            reportParameter.setBillId(Integer.parseInt(billId));
            reportParameter.setBillName(billName);
            if (currentReport != null) {
                reportParameter.setReportId(currentReport.getId());
                reportParameter.setDateColumn(currentReport.getDataColumn());
                //region 设置排序列信息
                if(sortMap.containsKey(currentReport.getId())) {
                    List<ReportSort> reportSorts = sortMap.get(currentReport.getId());
                    String orderColumn = "";
                    if (reportSorts != null && reportSorts.size() > 0) {
                        for (ReportSort sort : reportSorts) {
                            if (sort.getHasSort() && sort.getSortDirection() != ReportSort.SortDirection.NORMAL && !StringUtil.isEmpty(sort.getName())) {
                                if (StringUtil.isNotEmpty(orderColumn)) orderColumn += ",";
                                orderColumn += sort.getName();
                                switch (sort.getSortDirection()) {
                                    case DESERIALIZED:
                                        orderColumn += " Desc";
                                        break;
                                    case SERIALIZED:
                                        orderColumn += " Asc";
                                        break;
                                }
                            }
                        }
                    }
                    if(StringUtil.isNotEmpty(orderColumn)) {
                        reportParameter.setOrderColumns(orderColumn);
                    }
                }
                //endregion
                List<SearchParameter> parameters = new ArrayList<>();
                //region 设置过滤条件
                SearchParameter searchItem = new SearchParameter();
                searchItem.setSymbol("and");
                // Dates are sent only for reports with a date column, matching the hidden date bar
                // in setReports.
                if (StringUtil.isNotEmpty(currentReport.getDataColumn())) {
                    reportParameter.setStartDate(startDay);
                    reportParameter.setEndDate(endDay);
                }
                if (StringUtil.isNotEmpty(filterJson)){
                    searchItem.addItem(new SearchParameter("filter", "=", filterJson));
                }
                // Every non-null link value becomes an equality filter named by its key, including
                // display flags such as NoControl or HideTip.
                if (linkMap != null&&linkMap.size()>0) {
                    for (Object entry:linkMap.entrySet()) {
                        if(((Map.Entry) entry).getValue()!=null) {
                            searchItem.addItem(new SearchParameter(((Map.Entry) entry).getKey().toString(), "=", ((Map.Entry) entry).getValue().toString()));
                        }
                    }
                }
                // A non-empty value is bound to a dedicated field when its mark is known, and also
                // added as a search item. The default operator is "=" for references and selects,
                // "is" for checks and "like" otherwise. The item's own symbol overrides any of
                // them.
                for (Control control : reportControls) {
                    if (control.getValue() != null && StringUtil.isNotEmpty(control.getValue().toString())) {
                        bindReportParameter(reportParameter, control.getMark(), control.getValue().toString());
                        switch (control.getItem().getControlType()) {
                            case "ControlCom":
                            case "ControlComEdit":
                            case "ControlSelect":
                                String symbol="=";
                                if (StringUtil.isNotEmpty(control.getItem().getSymbol())) symbol = control.getItem().getSymbol();
                                searchItem.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), symbol, control.getValue().toString(),control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                            case "ControlCheck":
                                String symbol4="is";
                                if (StringUtil.isNotEmpty(control.getItem().getSymbol())) symbol4 = control.getItem().getSymbol();
                                searchItem.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), symbol4, control.getValue().toString(),control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                            default:
                                String symbol2="like";
                                if (StringUtil.isNotEmpty(control.getItem().getSymbol())) symbol2 = control.getItem().getSymbol();
                                searchItem.addItem(control.getControlId(), StringUtil.FilterColumn(masterAlias, control.getColumn()), symbol2, control.getValue().toString(),control.getItem().getFilterType(),control.getItem().getFilterSQL());
                                break;
                        }
                    } else if (control.isNotNull()) {
                        // An empty required control stops the whole query. The message uses the
                        // label with spaces removed.
                        throw new RuntimeException("控件 " + control.getLabel().replace(" ", "") + " 为不能主空！");
                    }
                }
                // Optional items take values from optionMap, first by name, then by the camel-case
                // form of the name.
                if (optionMap != null) {
                    for (BillItem billItem : optionControls) {
                        Object value = optionMap.get(billItem.getName());
                        if (value == null) {
                            value = optionMap.get(StringUtil.underlineToCamel(billItem.getName(), "_"));
                        }
                        // The start-date item compares ">=" against startDay in the item's value
                        // format, which defaults to yyyy-MM-dd. Without a startDay it falls back
                        // to "<" today.
                        switch (billItem.getMarkName()) {
                            case "开始日期":
                                if (startDay != null) {
                                    String dateFormat = billItem.getValueFormat();
                                    if (StringUtil.isEmpty(dateFormat)) dateFormat = "yyyy-MM-dd";
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.CHINA);
                                    searchItem.addItem(new SearchParameter(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), ">=", simpleDateFormat.format(startDay)));
                                } else {
                                    String dateFormat = billItem.getValueFormat();
                                    if (StringUtil.isEmpty(dateFormat)) dateFormat = "yyyy-MM-dd";
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.CHINA);
                                    searchItem.addItem(new SearchParameter(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), "<", simpleDateFormat.format(new Date())));
                                }
                                break;
                            // The end-date item compares "<" against endDay, or against today when
                            // endDay is null.
                            case "结束日期":
                                if (endDay != null) {
                                    String dateFormat = billItem.getValueFormat();
                                    if (StringUtil.isEmpty(dateFormat)) dateFormat = "yyyy-MM-dd";
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.CHINA);
                                    searchItem.addItem(new SearchParameter(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), "<", simpleDateFormat.format(endDay)));
                                } else {
                                    String dateFormat = billItem.getValueFormat();
                                    if (StringUtil.isEmpty(dateFormat)) dateFormat = "yyyy-MM-dd";
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.CHINA);
                                    searchItem.addItem(new SearchParameter(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), "<", simpleDateFormat.format(new Date())));
                                }
                                break;
                            // The creator item is filtered to the current ERP user's id, whatever
                            // optionMap holds.
                            case "创建人":
                                String symbol3="=";
                                if (StringUtil.isNotEmpty(billItem.getSymbol())) symbol3 = billItem.getSymbol();
                                searchItem.addItem(new SearchParameter(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), symbol3, CacheUtil.getCurrentErpUser().getUserId()));
                                break;
                            default:
                                // Other optional items follow the same operator defaults as the
                                // required controls above.
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    bindReportParameter(reportParameter, billItem.getMarkName(), value.toString());
                                    switch (billItem.getControlType()) {
                                        case "ControlCom":
                                        case "ControlComEdit":
                                        case "ControlSelect":
                                            String symbol14="=";
                                            if (StringUtil.isNotEmpty(billItem.getSymbol())) symbol14 = billItem.getSymbol();
                                            searchItem.addItem(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), symbol14, value.toString(),billItem.getFilterType(),billItem.getFilterSQL());
                                            break;
                                        case "ControlCheck":
                                            String symbol5="is";
                                            if (StringUtil.isNotEmpty(billItem.getSymbol())) symbol5 = billItem.getSymbol();
                                            searchItem.addItem(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), symbol5, value.toString(), billItem.getFilterType(), billItem.getFilterSQL());
                                            break;
                                        default:
                                            String symbol9="like";
                                            if (StringUtil.isNotEmpty(billItem.getSymbol())) symbol9 = billItem.getSymbol();
                                            searchItem.addItem(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), symbol9, value.toString(),billItem.getFilterType(),billItem.getFilterSQL());
                                            break;
                                    }
                                } else if (billItem.isNotNull()) {
                                    // An optional item flagged as required and left empty also
                                    // stops the query.
                                    throw new RuntimeException("控件 " + billItem.getText().replace(" ", "") + " 为不能主空！");
                                }
                                else if(billItem.getColumn().startsWith("@")){
                                    String dataValue = billItem.getDefValue();
                                    if(linkMap.containsKey(billItem.getColumn())) {
                                        dataValue= linkMap.get(billItem.getColumn()).toString();
                                    }
                                    String symbol15="=";
                                    if (StringUtil.isNotEmpty(billItem.getSymbol())) symbol15 = billItem.getSymbol();
                                    searchItem.addItem(billItem.getId(), StringUtil.FilterColumn(masterAlias, billItem.getColumn()), symbol15, dataValue,billItem.getFilterType(),billItem.getFilterSQL());
                                }
                                break;
                        }
                    }

                }
                if (searchItem.getSubItems().size() > 0) {
                    parameters.add(searchItem);
                }
                //endregion
                reportParameter.setParameters(parameters);
            }
            return reportParameter;
        }catch (Exception e){
            // Logged and rethrown, so each caller's own catch decides how the failure is shown.
            Logger.e(getTAG() + getString(R.string.GetReportParameterFailure), e);
            throw e;
        }
    }

    /**
     * Copies a filter value into the dedicated field for known marks: department, salesperson,
     * client, supplier, shop, barcode, store, unit, transfer store and transfer shop. Other marks
     * are ignored. The value is still sent as a search item by the caller.
     */
    private void bindReportParameter(ReportParameter reportParameter, String type, String value) {
        switch (type) {
            case "部门":
                reportParameter.setDeptId(value);
                break;
            case "业务员":
                reportParameter.setEmpId(value);
                break;
            case "客户":
                reportParameter.setClientId(value);
                break;
            case "供应商":
                reportParameter.setShipperId(value);
                break;
            case "机构":
                reportParameter.setShopId(value);
                break;
            case "条码":
                reportParameter.setBarcode(value);
                break;
            case "仓库":
                reportParameter.setStoreId(value);
                break;
            case "单位":
                reportParameter.setUnitId(value);
                break;
            case "调拨仓库":
                reportParameter.setDStoreId(value);
                break;
            case "调拨机构":
                reportParameter.setDShopId(value);
                break;
        }
    }

    //region 数据操作
    //region 查询当前报表数据
    public void selectData(ReportParameter reportParameter, Context context) {
        try {
            this.loading.setVisibility(View.VISIBLE);
            // Identity tag of the newest request. Example: query A, then B; when A's response
            // arrives the tag is B, so A is dropped and the spinner stays until B answers.
            this.loading.setTag(reportParameter);
            clearTotal();
            if(dataStyle!=2){
                list.clear();
                report_View.clearSelects();
                report_Adapter.clear();
                report_Adapter.notifyDataSetChanged();
                // Offline handling exists only for list mode. Grid mode always sends the request.
                if (AppUtil.getAppState()!=AppStates.OnLineing){
                    offLineSelectData(reportParameter);
                    return;
                }
            }else {
                // An empty table with the configured columns replaces the old data at once, before
                // the response arrives.
                MapTableData mapData=MapTableData.create(currentReport.getName(),new ArrayList<>());
                mapData.setColumns(tableStyleList);
                mapData.setShowCount(showTotal);
                AppUtil.setUI(ReportActivity.this,(context2)-> {
                    try {
                        report_Table.setTableData(mapData);
                    }catch (Exception ex){
                        AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                });

            }
            WebApi webApi=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // Only the newest request may hide the spinner and show data.
                        if(ReportActivity.this.loading.getTag()==reportParameter){
                            AppUtil.setUI(ReportActivity.this,(title)-> ReportActivity.this.loading.setVisibility(View.GONE));
                            // Code 1 means success. Null content is treated as an error carrying
                            // the server's message, and empty content only shows a "no related
                            // data" toast.
                            if(subjects!=null&&subjects.getCode()==1){
                                if(subjects.getContent()==null) throw new ApiException(subjects.getMessage());

                                if(StringUtil.isNotEmpty(subjects.getContent().toString())) {
                                    if (dataStyle != 2) {
                                        // The rows are parsed into LinkedTreeMaps. An empty result
                                        // shows a toast and still goes through addListView, which
                                        // empties the list and totals.
                                        List<LinkedTreeMap> datas = com.zalvodex.app.core.util.JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                        });
                                        if(datas==null||datas.size()==0) {
                                            AppUtil.Toast(ReportActivity.this,"查询结果为空");
                                        }
                                        addListView(datas);

                                    } else {
                                        // Grid rows open child reports only when the report is
                                        // marked as having children.
                                        MapTableData mapData = MapTableData.create(currentReport.getName(), JsonUtil.jsonToMapList(subjects.getContent().toString()));
                                        mapData.setColumns(tableStyleList);
                                        mapData.setShowCount(showTotal);
                                        if (currentReport.getHasChildren()) {
                                            mapData.setOnRowClickListener((column, value, row, rowIndex) -> {
                                                turnNextReport((Map) value);
                                            });
                                        }
                                        AppUtil.setUI(ReportActivity.this,(context2)-> {
                                            try {
                                                report_Table.setTableData(mapData);
                                            }catch (Exception ex){
                                                AppUtil.Toast(ReportActivity.this, ReportActivity.this.getTAG() + getString(R.string.SelectDataFailure), ex);
                                            }
                                        });
                                    }
                                }
                                else {
                                    AppUtil.Toast(context, ReportActivity.this.webApi, ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                }
                            }
                            else{
                                throw new ApiException(subjects.getMessage());
                            }
                        }
                    }catch (Exception ex){
                        AppUtil.Toast(ReportActivity.this,ReportActivity.this.getTAG() + getString(R.string.SelectDataFailure),ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Failures also hide the spinner only for the newest request.
                    if(ReportActivity.this.loading.getTag()==reportParameter){
                        ReportActivity.this.loading.setVisibility(View.GONE);
                    }

                }
            }, context);
            // The local webApi is the request object. this.webApi is the endpoint path resolved in
            // setReports.
            webApi.setContent(reportParameter);
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(webApi);
        }
        catch (Exception e){
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.SelectDataFailure),e);
        }
    }
    /**
     * Uses billId and billName as both the info and the bill identity, and adds the control's id,
     * mark and type id when a control is given. The defaults lookup and the reference controls
     * share this builder.
     */
    private BillParameter getInfo(Control control) {
        BillParameter billParameter = new BillParameter();
        try {
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);
            billParameter.setBillId(billId);
            billParameter.setBillName(billName);
            if (control != null) {
                billParameter.setControlId(control.getControlId());
                billParameter.setControlMark(control.getMark());
                billParameter.setControlType(control.getItem().getControlTypeId());
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return billParameter;
    }
    //endregion
    //region 打开配置页面
    private void openOptionMessage() {
        try {
            if (optionControls != null && optionControls.size() > 0) {
                Intent intent = new Intent(ReportActivity.this, ReportOption.class);
                intent.putExtra("CuttentReportId", currentReport.getId().toString());
                intent.putExtra("ReportId", billId);
                intent.putExtra("ReportName", billName);
                intent.putExtra("Content", JsonUtil.toJson(optionMap));
                startActivityForResult(intent, 9);
            }
        } catch (Exception e) {
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.OpenOptionMessageFailure), e);
        }
    }

    /**
     * Request 9 replaces optionMap with the returned JSON and requeries. Request 11 writes the
     * first scanned code into the control at ControlIndex. Request 3 loads a selected record into
     * that control. A cancel whose reportJson is "reset" clears optionMap and requeries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (resultCode) {
                case RESULT_OK:
                    if (requestCode == 9) {
                        String result=data.getStringExtra("reportJson");
                        // A null result keeps the previous options and does not requery.
                        if(result!=null) {
                            optionMap = JsonUtil.toObject(result, new TypeToken<Map>() {});
                            selectData(getReportParameter(),ReportActivity.this);
                        }
                    }
                    else if(requestCode==11){
                        if (data != null) {
                            ArrayList<String> barCodes = (ArrayList<String>) data.getStringArrayListExtra("codedContent");
                            if (barCodes.size() > 0) {
                                Integer index = data.getIntExtra("ControlIndex", -1);
                                if (index > -1) {
                                    // ControlIndex is a position in reportControls, so the list
                                    // must keep its order between launching the scanner or picker
                                    // and the result.
                                    Control control = reportControls.get(Integer.valueOf(index));
                                    control.setValue(barCodes.get(0));
                                    control.setText(barCodes.get(0));
                                }
                            }
                        }
                    }
                    else if (requestCode == 3) {
                        if (reportControls != null) {
                            String returnData=data.getStringExtra("selectJSON");
                            Integer index = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap map = com.zalvodex.app.core.util.JsonUtil.toObject(returnData, new TypeToken<LinkedTreeMap>() {
                            });
                            if (index > -1) {
                                Control control = reportControls.get(Integer.valueOf(index));
                                control.set(map,true);
                            }
                        }
                    }
                    break;
                case RESULT_CANCELED://返回
                    if (data != null) {
                        String mode = data.getStringExtra("reportJson");
                        if ("reset".equals(mode)) {
                            this.optionMap = new HashMap();
                            selectData(getReportParameter(),ReportActivity.this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }
    //endregion
    //endregion
    //region 键盘事件
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return true;
                }
                ReportActivity.this.finish();
            }
        } catch (Exception e) {
            AppUtil.Toast(ReportActivity.this,getTAG() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion
    public void addListView(final List<LinkedTreeMap> datas){
        AppUtil.setUI(ReportActivity.this,(context)-> {
            try {
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.setVisibility(View.GONE);
                    controlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_zhankai));
                }
                if (list.size() > 0) list.clear();
                // Two wrapper objects per row keep the NVector copy in query order while list is
                // sorted in place for the active column.
                if (currentSort != null && !ReportSort.SortDirection.NORMAL.equals(currentSort.getSortDirection())) {
                    List<SupListViewItem> addList = new ArrayList<>();
                    for (LinkedTreeMap data : datas) {
                        SupListViewItem item = new SupListViewItem();
                        SupListViewItem ditem = new SupListViewItem();
                        list.add(item);
                        addList.add(ditem);
                        item.setDataSource(data);
                        ditem.setDataSource(data);
                    }
                    report_Adapter.setNVector(addList);
                    ReSort(currentSort.getName(), currentSort.getSortDirection().toString(), list);
                } else {
                    for (LinkedTreeMap data : datas) {
                        SupListViewItem item = new SupListViewItem();
                        list.add(item);
                        item.setDataSource(data);
                    }
                    report_Adapter.setNVector(list);
                }
                // The precomputed sort lists are built off the UI thread and handed to the adapter
                // when done, while the list shows at once.
                new Thread(() -> SortData(datas)).start();
                report_Adapter.setVector(list);
                report_Adapter.notifyDataSetChanged();
                if (totalMap != null) {
                    List<ReportTotal> totals = totalMap.get(currentReport.getId());
                    if (totals != null) {
                        for (ReportTotal total : totals) {
                            // When isHadPriceRole returns true for the total's mark, the sum is
                            // masked with a dash instead of being computed.
                            if (StringUtil.isNotEmpty(total.getMark()) && PermissionUtil.isHadPriceRole(total.getMark(), false)) {
                                total.getContentView().setText("——");
                            } else {
                                double sum = 0;
                                // A total named "name" counts rows. Any other total sums that
                                // field, with empty values counting as 0. Example: values "2", ""
                                // and 3.5 give 5.5.
                                if ("name".equals(total.getName())) {
                                    sum = datas.size();
                                } else {
                                    for (LinkedTreeMap data : datas) {
                                        Object value = StringUtil.getData(data, total.getName());
                                        if (StringUtil.isEmpty(value)) value = 0;
                                        sum += Double.valueOf(value.toString());
                                    }
                                }
                                total.getContentView().setText(StringUtil.DoubleFormat(sum, 2).toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.AddListViewFailure), e);
            }
        });
    }
    /**
     * Zeroes the visible totals before each query, so old sums do not stay on screen while new
     * rows load.
     */
    private void clearTotal(){
        try {
            if (totalMap != null&&currentReport!=null) {
                List<ReportTotal> totals = totalMap.get(currentReport.getId());
                if (totals != null && totals.size() > 0) {
                    for (ReportTotal total : totals) {
                        total.getContentView().setText("0");
                    }
                }
            }
        }catch (Exception ex ){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.ClearTotalFailure), ex);
        }
    }
    //排序算法
    private void SortData(List<LinkedTreeMap> datas){
        try {
            Map reterMap=new HashMap();
            List<ReportSort> reportSorts=sortMap.get(currentReport.getId());
            if(reportSorts!=null){
                for (ReportSort reportSort : reportSorts) {
                    if(reportSort.getHasSort()){
                        List<SupListViewItem> supListViewItems_S=new ArrayList<>();
                        List<SupListViewItem> supListViewItems_J=new ArrayList<>();
                        for (LinkedTreeMap data : datas) {
                            SupListViewItem item=new SupListViewItem();
                            SupListViewItem ditem=new SupListViewItem();
                            supListViewItems_S.add(item);
                            supListViewItems_J.add(ditem);
                            item.setDataSource(data);
                            ditem.setDataSource(data);
                        }
                        ReSort(reportSort.getName(), "SERIALIZED", supListViewItems_S);
                        ReSort(reportSort.getName(), "DESERIALIZED", supListViewItems_J);
                        reterMap.put(reportSort.getName()+"_SERIALIZED",supListViewItems_S);
                        reterMap.put(reportSort.getName()+"_DESERIALIZED",supListViewItems_J);
                    }
                }
                report_Adapter.setSortMap(reterMap);
            }
        }catch (Exception e){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.SortDataFailure), e);
        }
    }
    /**
     * In-place exchange sort: each position i is compared with every later j and swapped when out
     * of order, so position i ends with the smallest (ascending) or largest (descending) remaining
     * value. Example ascending [3, 1, 2]: i=0 swaps to [1, 3, 2], j=2 keeps it; i=1 swaps to [1,
     * 2, 3].
     */
    private void ReSort(String sortColumn,String sortType,List<SupListViewItem> supListViewItemList){
        try {
            int n = supListViewItemList.size();
            Object v1;
            Object v2;
            for (int i = 0; i < n - 1; i++) {
                for (int j = i + 1; j < n; j++) {
                    v1 = supListViewItemList.get(i).getData(sortColumn);
                    v2 = supListViewItemList.get(j).getData(sortColumn);
                    if (v1 != null && v2 != null) {
                        // The comparison is chosen by the first value's simple class name. The
                        // numeric names compare as doubles, and strings compare by their pinyin
                        // initials. Other types, or a null on either side, leave the pair as it
                        // is.
                        switch (v1.getClass().getSimpleName()) {
                            case "Int":
                            case "Long":
                            case "Double":
                            case "Float":
                                switch (sortType){
                                    case "SERIALIZED":
                                        if(Double.valueOf(v1.toString())>Double.valueOf(v2.toString())){
                                            Collections.swap(supListViewItemList, i, j);
                                        }
                                        break;
                                    case "DESERIALIZED":
                                        if(Double.valueOf(v1.toString())<Double.valueOf(v2.toString())){
                                            Collections.swap(supListViewItemList, i, j);
                                        }
                                        break;
                                }
                                break;
                            case "String":
                                v1=ChineseUtils.getPinYinHeadChar((String)v1);
                                v2=ChineseUtils.getPinYinHeadChar((String)v2);
                                switch (sortType){
                                    case "SERIALIZED":
                                        if(((String)v1).compareTo((String)v2)>0){
                                            Collections.swap(supListViewItemList, i, j);
                                        }
                                        break;
                                    case "DESERIALIZED":
                                        if(((String)v1).compareTo((String)v2)<0){
                                            Collections.swap(supListViewItemList, i, j);
                                        }
                                        break;
                                }
                                break;

                        }
                    }

                }
            }
        } catch (Exception e) {
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.ReSortFailure), e);
        }

    }

    /**
     * Offline stock report. It runs only for the project ids listed and only when the endpoint is
     * report/immStockReport. It builds a local temporary table with one column set per stock,
     * splits quantities into up to three units plus a secondary unit, then reads the rows into
     * addListView. In every other case the list stays empty, and the spinner is hidden at the end
     * in all cases.
     */
    public void offLineSelectData(final ReportParameter reportParameter){
        try {
            switch (AppUtil.ProjectId){
                case "8":
                case "20":
                case "21":
                    int type=0;
                    switch (webApi){
                        case "report/immStockReport": type=0; break;
                        default: type=-1; break;
                    }
                    if (type==0){//库存
                        Map map = new HashMap();
                        String condition="";
                        StringBuilder connBuilder = new StringBuilder();
                        if (reportParameter.getParameters()!=null) {
                            for (SearchParameter parameter : reportParameter.getParameters()) {
                                for (SearchParameter subParameter : parameter.getSubItems()) {
                                    // An FStockID filter limits which stocks become columns. Every
                                    // other filter is appended to the final select, with
                                    // like-values wrapped in %...%.
                                    if (subParameter.getName().equals("FStockID")) {//仓库条件
                                        String stockValue = String.valueOf(subParameter.getValue()).replace("'", "''");
                                        condition=" and d.fitemid = '"+stockValue+"'\n";
                                    }
                                    else {
                                        // 转义单引号，避免拼接值破坏语句
                                        String safeValue = String.valueOf(subParameter.getValue()).replace("'", "''");
                                        if(subParameter.getSymbol().toLowerCase().equals("like")){
                                            connBuilder.append(" and " + subParameter.getName() + " " + subParameter.getSymbol() + " '%" + safeValue +"%'\n");
                                        }
                                        else{
                                            connBuilder.append(" and " + subParameter.getName() + " " + subParameter.getSymbol() + " '" + safeValue +"'\n");
                                        }

                                    }
                                }
                            }
                        }
                        // Lists the distinct stocks that hold non-deleted items with a non-zero
                        // quantity or balance, ordered by stock number.
                        String sql="select distinct d.fitemid,d.fnumber,d.fname from t_cc_inventory a left join t_icitem b on a.fitemid=b.fitemid \n" +
                                "left join t_auxitem c on a.fauxpropid=c.fitemid \n" +
                                "left join t_stock d on a.fstockid=d.fitemid \n" +
                                "left join t_measureunit e on b.funitid=e.fitemid \n" +
                                "left join t_measureunit f on b.fsecunitid=f.fitemid \n" +
                                "where  b.Fdeleted =0  And  not (a.FQty =0 and a.FBal=0) And d.FItemID is not null And d.FNumber is not null\n";
                        // With a user id, stocks are limited to those listed in
                        // bm_control_datarole for that user with the typeId shown.
                        if(StringUtil.isNotEmpty(AppUtil.UserId)){
                            sql="select distinct d.fitemid,d.fnumber,d.fname from t_cc_inventory a left join t_icitem b on a.fitemid=b.fitemid \n" +
                                    "left join t_auxitem c on a.fauxpropid=c.fitemid \n" +
                                    "left join t_stock d on a.fstockid=d.fitemid \n" +
                                    "left join t_measureunit e on b.funitid=e.fitemid \n" +
                                    "left join t_measureunit f on b.fsecunitid=f.fitemid \n" +
                                    "where  b.Fdeleted =0  And  not (a.FQty =0 and a.FBal=0) And d.FItemID is not null And d.FNumber is not null\n" +
                                    "And d.FItemId in (Select FitemId from bm_control_datarole where userId="+AppUtil.UserId+" and typeId=5)\n";
                        }
                        sql=sql+condition;
                        String lastSql= sql+"order by d.fnumber ";
                        // Leftover temporary tables from an earlier run are dropped first, so the
                        // CREATE statements below do not collide.
                        if(ApiManager.getInstance().isTemporaryExist("TableDetail")){
                            ApiManager.getInstance().drop("TableDetail");
                        }
                        if(ApiManager.getInstance().isTemporaryExist("Temp")){
                            ApiManager.getInstance().drop("Temp");
                        }
                        if(ApiManager.getInstance().isTemporaryExist("ItemInfo")){
                            ApiManager.getInstance().drop("ItemInfo");
                        }
                        if(ApiManager.getInstance().isTemporaryExist("TableDetailTemp")){
                            ApiManager.getInstance().drop("TableDetailTemp");
                        }
                        List<Map> stocks = (List) ApiManager.getInstance().readList(lastSql,map);
                        // With no stocks nothing is built, and the list keeps the empty state set
                        // by selectData.
                        if(stocks!=null&&stocks.size()>0) {
                            sql="";
                            // Fixed columns plus fifteen per stock, named by the stock's FItemID.
                            // Example: stocks 4 and 7 add [f1qty4] through [fsecqty7UnitName], and
                            // temp becomes "and (a.FStockID=4 or a.FStockID=7)".
                            sql += " Create TEMPORARY TABLE TableDetail(\n";
                            sql += "     FItemID     Int Not Null\n";
                            sql += " ,    FItemNumber     Varchar(80) Default('')\n";
                            sql += " ,    FItemName   Varchar(80) Default('')\n";
                            sql += " ,    FUnitID   Varchar(10) Default('')\n";
                            sql += " ,    FModel      Varchar(80) Default('')\n";
                            sql += " ,    FBarcode      Varchar(80) Default('')\n";
                            sql += " ,    FUnitName     Varchar(80) Default('')\n";
                            sql += " ,    FSecUnitName   Varchar(80) Default('')\n";
                            sql += " ,    FQty1Sum      Varchar(20) Default('')\n";
                            sql += " ,    FQty1SumUnit       bigInt Default(0)\n";
                            sql += " ,    FQty1SumUnitName       Varchar(80) Default('')\n";
                            sql += " ,    FQty2Sum     Varchar(20) Default('')\n";
                            sql += " ,    FQty2SumUnit       bigInt Default(0)\n";
                            sql += " ,    FQty2SumUnitName       Varchar(80) Default('')\n";
                            sql += " ,    FQty3Sum    Varchar(20) Default('')\n";
                            sql += " ,    FQty3SumUnit       bigInt Default(0)\n";
                            sql += " ,    FQty3SumUnitName       Varchar(80) Default('')\n";
                            sql += " ,    FQtySum     Varchar(80) Default('')\n";
                            sql += " ,    FQtySumUnit       decimal(23,10) Default(0)\n";
                            sql += " ,    FQtySumUnitName       Varchar(80) Default('')\n";
                            sql += " ,    FSecQtySum    Varchar(80) Default('')\n";
                            sql += " ,    FSecQtySumUnit       decimal(23,10) Default(0)\n";
                            sql += " ,    FSecQtySumUnitName       Varchar(80) Default('')\n";
                            sql += " ,    FQtySumTemp     Varchar(80) Default('')\n";
                            sql += " ,    FQtySumTempUnit     decimal(23,10) Default(0)\n";
                            sql += " ,    FSecQtySumTemp    Varchar(80) Default('')\n";
                            sql += " ,    FSecQtySumTempUnit     decimal(23,10) Default(0)\n";
                            String temp = "";

                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                sql += " ,    [f1qty"+id+"]        Varchar(20) Default('')\n";
                                sql += " ,    [f1qty"+id+"Unit]        bigInt Default(0)\n";
                                sql += " ,    [f1qty"+id+"UnitName]        Varchar(80) Default('')\n";
                                sql += " ,    [f2qty"+id+"]        Varchar(20) Default('')\n";
                                sql += " ,    [f2qty"+id+"Unit]        bigInt Default(0)\n";
                                sql += " ,    [f2qty"+id+"UnitName]        Varchar(80) Default('')\n";
                                sql += " ,    [f3qty"+id+"]        Varchar(20) Default('')\n";
                                sql += " ,    [f3qty"+id+"Unit]        bigInt Default(0)\n";
                                sql += " ,    [f3qty"+id+"UnitName]        Varchar(80) Default('')\n";
                                sql += " ,    [fqty"+id+"]        Varchar(80) Default('')\n";
                                sql += " ,    [fqty"+id+"Unit]        decimal(23,10) Default(0)\n";
                                sql += " ,    [fqty"+id+"UnitName]        Varchar(80) Default('')\n";
                                sql += " ,    [fsecqty"+id+"]        Varchar(20) Default('')\n";
                                sql += " ,    [fsecqty"+id+"Unit]        decimal(23,10) Default(0)\n";
                                sql += " ,    [fsecqty"+id+"UnitName]        Varchar(80) Default('')\n";
                                if(temp.equals("")) temp+="and (a.FStockID="+id;
                                else temp+=" or a.FStockID="+id;
                            }
                            sql+=");\n";
                            temp+=")\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            // The insert column list and the select list match by position: nine
                            // fixed fields, then fqty and fsecqty per stock in the same loop
                            // order, then the two sums. Adding a column on one side only shifts
                            // every later value.
                            sql += " insert into TableDetail(FItemID,FItemNumber,FItemName,FModel,FBarcode,FUnitName,FSecUnitName,FQtySumTemp,FSecQtySumTemp,\n";
                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                sql += " [fqty" + id + "],[fsecqty" + id + "],";
                            }
                            sql += " FQtySum,FSecQtySum)  select s.*,s.FQtySumTemp as FQtySum,s.FSecQtySumTemp as FSecQtySum from (select b.fitemid,b.fnumber as fitemnumber,b.fname as fitemname,b.fmodel,b.fbarcode,e.fname as funitname,IFNULL(f.fname,'') as fsecunitname\n";
                            sql += " ,sum(Round(IFNULL(a.fqty, 0),2)) as [FQtySumTemp],sum(Round(IFNULL(a.fsecqty, 0),2)) as [FSecQtySumTemp]\n";
                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                // Each stock's column sums only inventory rows of that stock, via
                                // CASE on d.FItemID. Items whose total rounds to zero are excluded
                                // below.
                                sql += " ,sum(Round(IFNULL((case d.FItemID when '" + id + "' then a.fqty else 0 end), 0),2)) as [fqty" + id + "],sum(Round(IFNULL((case d.FItemID when '" + id + "' then a.fsecqty else 0 end), 0),2)) as [fsecqty" + id + "]\n";
                            }
                            sql += " from t_cc_inventory a\n";
                            sql += " join t_stock d on a.fstockid=d.fitemid\n";
                            sql += " left join t_icitem b on a.fitemid=b.fitemid\n";
                            sql += " left join t_auxitem c on a.fauxpropid=c.fitemid\n";
                            sql += " left join t_measureunit e on b.funitid=e.fitemid\n";
                            sql += " left join t_measureunit f on b.fsecunitid=f.fitemid\n";
                            sql += " where  b.fdeleted =0  and  not (a.fqty =0 and a.fbal=0) \n";
                            sql += temp;
                            sql += " group by b.fitemid,b.fnumber,b.fname ,b.fmodel,b.fbarcode,e.fname ,f.fname\n";
                            sql += " ) as s where IFNULL(s.FQtySumTemp, 0) <> 0 \n";
                            sql += " order by FItemNumber ASC;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            // Holds up to four units per item: three with coefficients for the
                            // quantity split, and the fourth for the secondary unit.
                            sql += " Create TEMPORARY TABLE ItemInfo(\n";
                            sql+= " FItemID             Int Not Null,\n";
                            sql+= " FUnitID1            Int Default(0),  \n";
                            sql+= " FUnitID2            Int Default(0),  \n";
                            sql+= " FUnitID3            Int Default(0),  \n";
                            sql+= " FUnitID4            Int Default(0),  \n";
                            sql+= " FUnitName1          Varchar(80) Default(''),\n";
                            sql+= " FUnitName2          Varchar(80) Default(''),\n";
                            sql+= " FUnitName3          Varchar(80) Default(''),\n";
                            sql+= " FUnitName4          Varchar(80) Default(''),\n";
                            sql+= " FCoefficient1       decimal(23,10) Default(0),\n";
                            sql+= " FCoefficient2       decimal(23,10) Default(0),\n";
                            sql+= " FCoefficient3       decimal(23,10) Default(0),\n";
                            sql+= " FCoefficient4       decimal(23,10) Default(0) );\n";
                            ApiManager.getInstance().execSQL(sql);
                            // A snapshot of the raw summed quantities. The final update joins back
                            // to it after the first pass has overwritten TableDetail's text
                            // columns.
                            sql = " Create TEMPORARY table TableDetailTemp as select * from TableDetail;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql  = "\n";
                            sql += " Create TEMPORARY table Temp as select t.FItemID,b1.FUnitID,b1.FCoefficient,b1.FID,b1.FIsMainUnit\n";
                            sql += " From t_ICItem t\n";
                            sql+= " Inner Join t_BarCode b1 ON t.FItemID=b1.FItemID\n";
                            sql+= " Where (b1.FIsMainUnit = 1 And b1.FIndex = 1) Or FIsMainUnit = 0;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            // Unit 1 is the unit with the largest coefficient in Temp. After its
                            // id and name are set, it is deleted from Temp, so the next max finds
                            // unit 2.
                            sql+= " Insert Into ItemInfo(FItemID,FCoefficient1)\n";
                            sql+= " Select FItemID,max(FCoefficient)\n";
                            sql += " From Temp\n";
                            sql+= " Group By FItemID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Update ItemInfo set FUnitID1=(select t.FUnitID from Temp t where t.FItemID=ItemInfo.FItemID),\n";
                            sql +=" FUnitName1=(select u.FName from t_MeasureUnit u Inner Join Temp t on u.FItemID=t.FUnitID where t.FItemID=ItemInfo.FItemID)\n";
                            sql +=" where FItemID=(select t.FItemID from Temp t where t.FItemID=ItemInfo.FItemID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +="Delete from Temp where FItemID=(select FItemID from ItemInfo where FItemID=Temp.FItemID And Temp.FUnitID=FUnitID1)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Update ItemInfo\n";
                            sql +=" set FUnitID4=(select FSecUnitID from t_ICItem where FitemID=ItemInfo.FItemID),\n";
                            sql +=" FUnitName4=(select u.FName from t_MeasureUnit u Inner Join t_ICItem t On ItemInfo.FItemID=t.FitemID where u.FItemID=t.FSecUnitID),\n";
                            sql +=" FCoefficient4=(select FSecCoefficient from t_ICItem t where t.FitemID=ItemInfo.FItemID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Update ItemInfo\n";
                            sql +=" set FCoefficient2=(select t.FCoefficient from\n";
                            sql +=" (Select FItemID,max(FCoefficient) as FCoefficient From Temp Group By FItemID)as t where t.FItemID=ItemInfo.FItemID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Update ItemInfo\n";
                            sql +=" Set FUnitID2=(\n";
                            sql +=" select t.FUnitID from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID And ItemInfo.FCoefficient2=t.FCoefficient),\n";
                            sql +=" FUnitName2=(\n";
                            sql +=" select u.FName from t_MeasureUnit u Inner Join Temp t ON ItemInfo.FItemID=t.FItemID And ItemInfo.FCoefficient2=t.FCoefficient where u.FItemID=t.FUnitID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Delete From Temp where FItemID=(select FItemID from ItemInfo where Temp.FItemID=FItemID And Temp.FUnitID=FUnitID2)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +="Update ItemInfo\n";
                            sql +="Set FCoefficient3=(\n";
                            sql +="select t.FCoefficient from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID),\n";
                            sql +="FUnitID3=(\n";
                            sql +="select t.FUnitID from Temp t Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where ItemInfo.FItemID=t.FItemID),\n";
                            sql +="FUnitName3=(\n";
                            sql +="select u.FName from t_MeasureUnit u Inner Join Temp t ON ItemInfo.FItemID=t.FItemID where u.FItemID=t.FUnitID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            ApiManager.getInstance().drop("Temp");
                            sql = "\n";
                            // Splits each quantity into whole counts: unit 1 first, then unit 2 of
                            // the remainder, then unit 3 of what is left, with the sign from the
                            // rounded total. Example: 27 with coefficients 12 and 1 gives 2, then
                            // 3, then 0.
                            sql +="Update TableDetail set\n";
                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                sql += " F1qty"+id+"Unit=(select Case When IFNULL(i.FUnitID1,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty"+id+",0)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.fqty"+id+")/i.FCoefficient1 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " F1qty"+id+"UnitName=(select i.FUnitName1 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";

                                sql += " F2qty"+id+"Unit=(select Case When IFNULL(i.FUnitID2,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty"+id+",2)>0 Then 1 Else (-1) End *Cast((abs(TableDetail.fqty"+id+")- Cast(abs(TableDetail.fqty"+id+")/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " F2qty"+id+"UnitName=(select i.FUnitName2 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";

                                sql += " F3qty"+id+"Unit=(select Case When IFNULL(i.FUnitID3,0)=0 Then 0 Else Case When ROUND(TableDetail.fqty"+id+",2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.fqty"+id+")-Cast(abs(TableDetail.fqty"+id+")/i.FCoefficient1 as int)*i.FCoefficient1- Cast((abs(TableDetail.fqty"+id+")- Cast(abs(TableDetail.fqty"+id+")/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int)*i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " F3qty"+id+"UnitName=(select i.FUnitName3 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";

                                sql += " F1qty"+id+"=(select Case When IFNULL(i.FUnitID1,0)=0 OR ROUND(TableDetail.fqty"+id+",0)=0 Then '' Else Cast(ROUND(TableDetail.fqty"+id+"/i.FCoefficient1,2) as varchar)/* + i.FUnitName1*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " F2qty"+id+"=(select Case When IFNULL(i.FUnitID2,0)=0 OR ROUND(TableDetail.fqty"+id+",2)=0 Then '' Else Cast(ROUND(TableDetail.fqty"+id+"/i.FCoefficient2,2) as varchar)/* + i.FUnitName2*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " F3qty"+id+"=(select Case When IFNULL(i.FUnitID3,0)=0 OR ROUND(TableDetail.fqty"+id+",0)=0 Then '' Else Cast(ROUND(TableDetail.fqty"+id+"/i.FCoefficient3,2) as varchar)/* + i.FUnitName3*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";

                                sql += " FSecQty"+id+"Unit=(select Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else ROUND(TableDetail.FSecQty"+id+",0) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " FSecQty"+id+"UnitName=(select i.FUnitName4 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                                sql += " FSecQty"+id+"=(select Case When IFNULL(i.FUnitID4,0)=0 OR ROUND(TableDetail.FSecQty"+id+",0)=0 Then '' Else Cast(ROUND(TableDetail.FSecQty"+id+",2) as varchar)/*+i.FUnitName4*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            }
                            sql += " FQty1SumUnit=(select Case When IFNULL(i.FUnitID1,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty1SumUnitName=(select i.FUnitName1 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty2SumUnit=(select Case When IFNULL(i.FUnitID2,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast((abs(TableDetail.FQtySum)- Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty2SumUnitName=(select i.FUnitName2 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty3SumUnit=(select Case When IFNULL(i.FUnitID3,0)=0 Then 0 Else Case When ROUND(TableDetail.FQtySum,2)>0 Then 1 Else (-1) End *Cast(abs(TableDetail.FQtySum)-Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1- Cast((abs(TableDetail.FQtySum)- Cast(abs(TableDetail.FQtySum)/i.FCoefficient1 as int)*i.FCoefficient1)/i.FCoefficient2 as int)*i.FCoefficient2 as int) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty3SumUnitName=(select i.FUnitName3 from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty1Sum=(select Case When IFNULL(i.FUnitID1,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty2Sum=(select Case When IFNULL(i.FUnitID2,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FQty3Sum=(select Case When IFNULL(i.FUnitID3,0)=0 OR ROUND(TableDetail.FQtySum,2)=0 Then '' Else Cast(CONVERT(decimal(18,2),TableDetail.FQtySum/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FSecQtySumUnit=(select Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else ROUND(TableDetail.FSecQtySum,2) End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FSecQtySum=(select Case When IFNULL(i.FUnitID4,0)=0 OR ROUND(TableDetail.FSecQtySum,2)=0 Then '' Else Cast(ROUND(TableDetail.FSecQtySum,2) as varchar)/*+i.FUnitName4*/ End from ItemInfo i where TableDetail.FItemID=i.FItemID),\n";
                            sql += " FSecQtySumUnitName=(select i.FUnitName4 from ItemInfo i where TableDetail.FItemID=i.FItemID)\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            // Builds the display text from the non-zero counts, each followed by
                            // its unit name. Example: counts 2 and 3 give "2" + unit-1 name + "3"
                            // + unit-2 name.
                            sql +=" UPdate t Set\n";
                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                sql += " t.Fqty"+id+"=Case When t.f1qty"+id+"Unit<>0 Then Cast(t.f1qty"+id+"Unit as varchar) + i.FUnitName1 Else '' End\n";
                                sql += " + Case When t.f2qty"+id+"Unit<>0 Then Cast(t.f2qty"+id+"Unit as varchar) + i.FUnitName2 Else '' End\n";
                                sql += " + Case When t.f3qty"+id+"Unit<>0 Then Cast(t.f3qty"+id+"Unit as varchar) + i.FUnitName3 Else '' End,\n";
                            }
                            sql += " t.FQtySum=Case When t.FQty1SumUnit<>0 Then Cast(t.FQty1SumUnit as varchar) + i.FUnitName1 Else '' End\n";
                            sql += " + Case When t.FQty2SumUnit<>0 Then Cast(t.FQty2SumUnit as varchar) + i.FUnitName2 Else '' End\n";
                            sql += " + Case When t.FQty3SumUnit<>0 Then Cast(t.FQty3SumUnit as varchar) + i.FUnitName3 Else '' End\n";
                            sql += " From TableDetail t\n";
                            sql +=" Inner Join ItemInfo i ON t.FItemID=i.FItemID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            // ItemInfo is emptied and refilled from TempUnit. Unit 1 is the main
                            // unit, unit 4 the secondary unit, unit 2 the non-main unit with the
                            // smallest FID, and unit 3 the remaining non-main unit.
                            sql +=" truncate table ItemInfo;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Create TEMPORARY table TempUnit as select t.FItemID,b1.FUnitID,b1.FCoefficient, b1.FID, b1.FIsMainUnit\n";
                            sql +=" From t_ICItem t\n";
                            sql +=" Inner Join t_BarCode b1 ON t.FItemID=b1.FItemID\n";
                            sql +=" Where (b1.FIsMainUnit = 1 And b1.FIndex = 1) Or FIsMainUnit = 0\n";
                            sql +=" Insert Into ItemInfo(FItemID,FCoefficient1)\n";
                            sql +=" Select FItemID,FCoefficient\n";
                            sql +=" From TempUnit\n";
                            sql +=" where FIsMainUnit = 1;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql = "\n";
                            sql +=" Update i\n";
                            sql +=" Set FUnitID1=t.FUnitID,FUnitName1=u.FName\n";
                            sql +=" From ItemInfo i\n";
                            sql +=" Inner Join TempUnit t ON i.FItemID=t.FItemID And i.FCoefficient1=t.FCoefficient\n";
                            sql +=" Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID where t.FIsMainUnit=1;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Delete t\n";
                            sql+=" From TempUnit t Inner Join #ItemInfo i On t.FItemID=i.FItemID And t.FUnitID=i.FUnitID1;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Update i\n";
                            sql+=" Set i.FUnitID4=t.FSecUnitID,i.FUnitName4=u.FName,i.FCoefficient4=t.FSecCoefficient\n";
                            sql+=" From ItemInfo i\n";
                            sql+=" Inner Join t_ICItem t On i.FItemID=t.FitemID\n";
                            sql+=" Inner Join t_MeasureUnit u ON u.FItemID=t.FSecUnitID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Update i\n";
                            sql+=" Set FCoefficient2 = t.FCoefficient,i.FUnitID2=FUnitID\n";
                            sql+=" From ItemInfo i\n";
                            sql+=" Inner Join (Select bb.FItemID,aa.FCoefficient,aa.FUnitID From (select FItemID,min(FID) as FID from TempUnit where FIsMainUnit=0 group by FItemID) bb inner Join TempUnit aa on aa.FItemID=bb.FItemID and aa.FID=bb.FID)t ON i.FItemID=t.FItemID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Update i\n";
                            sql+=" Set FUnitID2=t.FUnitID,FUnitName2=u.FName\n";
                            sql+=" From ItemInfo i\n";
                            sql+=" Inner Join TempUnit t ON i.FItemID=t.FItemID And i.FCoefficient2=t.FCoefficient\n";
                            sql+=" Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Delete t\n";
                            sql+=" From TempUnit t Inner Join ItemInfo i On t.FItemID=i.FItemID And t.FUnitID=i.FUnitID2;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            sql+=" Update i\n";
                            sql+=" Set FCoefficient3=t.FCoefficient,FUnitID3=t.FUnitID,FUnitName3=u.FName\n";
                            sql+=" From ItemInfo i Inner Join #TempUnit t ON i.FItemID=t.FItemID and t.FIsMainUnit=0\n";
                            sql+=" Inner Join t_MeasureUnit u ON u.FItemID=t.FUnitID;\n";
                            ApiManager.getInstance().execSQL(sql);
                            ApiManager.getInstance().drop("TempUnit");
                            sql="\n";
                            sql+=" UPdate t Set\n";
                            for (Map stock : stocks) {
                                String id = StringUtil.getData(stock, "FItemID", "");
                                // Second pass over the raw values in TableDetailTemp, using floor
                                // and yielding 0 when a coefficient is zero. Example: -27 with
                                // coefficients 12 and 1 gives -2 and -3.
                                sql+=" t.F1qty"+id+"Unit=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty"+id+")>0 Then 1 Else (-1) End *floor(abs(tt.fqty"+id+")/i.FCoefficient1) End ,\n";
                                sql+=" t.F1qty"+id+"UnitName=i.FUnitName1,\n";
                                sql+=" t.F2qty"+id+"Unit=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty"+id+")>0 Then 1 Else (-1) End *Floor((abs(tt.fqty"+id+")- floor(abs(tt.fqty"+id+")/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2) End ,\n";
                                sql+=" t.F2qty"+id+"UnitName=i.FUnitName2,\n";
                                sql+=" t.F3qty"+id+"Unit=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.fqty"+id+")>0 Then 1 Else (-1) End *Floor(abs(tt.fqty"+id+")-floor(abs(tt.fqty"+id+")/i.FCoefficient1)*i.FCoefficient1- Floor((abs(tt.fqty"+id+")- floor(abs(tt.fqty"+id+")/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2)*i.FCoefficient2) End ,\n";
                                sql+=" t.F3qty"+id+"UnitName=i.FUnitName3,\n";
                                sql+=" t.F1qty"+id+"=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),tt.fqty"+id+")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty"+id+"/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End,\n";
                                sql+=" t.F2qty"+id+"=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 OR CONVERT(decimal(18,2),tt.fqty"+id+")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty"+id+"/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End,\n";
                                sql+=" t.F3qty"+id+"=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient3)=0 OR CONVERT(decimal(18,2),tt.fqty"+id+")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.fqty"+id+"/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End,\n";

                                sql+=" t.FSecQty"+id+"Unit=Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else CONVERT(decimal(18,2),tt.FSecQty"+id+") End,\n";
                                sql+=" t.FSecQty"+id+"UnitName=i.FUnitName4,\n";
                                sql+=" t.FSecQty"+id+" =Case When IFNULL(i.FUnitID4,0)=0 OR CONVERT(decimal(18,2),tt.FSecQty"+id+")=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FSecQty"+id+") as varchar)/*+i.FUnitName4*/ End,\n";
                            }
                            sql+=" t.FQty1SumUnit=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *floor(abs(tt.FQtySum)/i.FCoefficient1) End,\n";
                            sql+=" t.FQty1SumUnitName=i.FUnitName1,\n";
                            sql+=" t.FQty2SumUnit=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *Floor((abs(tt.FQtySum)- floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2) End,\n";
                            sql+=" t.FQty2SumUnitName=i.FUnitName2,\n";
                            sql+=" t.FQty3SumUnit=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 Then 0 Else Case When CONVERT(decimal(18,2),tt.FQtySum)>0 Then 1 Else (-1) End *Floor(abs(tt.FQtySum)-floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1- Floor((abs(tt.FQtySum)- floor(abs(tt.FQtySum)/i.FCoefficient1)*i.FCoefficient1)/i.FCoefficient2)*i.FCoefficient2) End,\n";
                            sql+=" t.FQty3SumUnitName=i.FUnitName3,\n";
                            sql+=" t.FQty1Sum=Case When IFNULL(i.FUnitID1,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient1)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient1) as varchar)/* + i.FUnitName1*/ End,\n";
                            sql+=" t.FQty2Sum=Case When IFNULL(i.FUnitID2,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient2)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient2) as varchar)/* + i.FUnitName2*/ End,\n";
                            sql+=" t.FQty3Sum=Case When IFNULL(i.FUnitID3,0)=0 OR CONVERT(decimal(18,2),i.FCoefficient3)=0 OR CONVERT(decimal(18,2),tt.FQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FQtySum/i.FCoefficient3) as varchar)/* + i.FUnitName3*/ End,\n";

                            sql+=" t.FSecQtySumUnit=Case When IFNULL(i.FUnitID4,0)=0 Then 0 Else CONVERT(decimal(18,2),tt.FSecQtySum) End,\n";
                            sql+=" t.FSecQtySum=Case When IFNULL(i.FUnitID4,0)=0 OR CONVERT(decimal(18,2),tt.FSecQtySum)=0 Then '' Else Cast(CONVERT(decimal(18,2),tt.FSecQtySum) as varchar)/*+i.FUnitName4*/ End,\n";
                            sql+=" t.FSecQtySumUnitName=i.FUnitName4\n";
                            sql+=" From TableDetail t\n";
                            sql+=" Inner Join ItemInfo i ON t.FItemID=i.FItemID\n";
                            sql+=" Inner Join TableDetailTemp tt ON t.FItemID=tt.FItemID and t.FUnitID=tt.FUnitID and IFNULL(t.FBarcode,'')=IFNULL(tt.FBarcode,'') and IFNULL(t.FUnitName,'')=IFNULL(tt.FUnitName,'') and IFNULL(t.FSecUnitName,'')=IFNULL(tt.FSecUnitName,'');\n";
                            ApiManager.getInstance().execSQL(sql);
                            ApiManager.getInstance().drop("TableDetailTemp");
                            ApiManager.getInstance().drop("ItemInfo");
                            //region 过滤、确定单位
                            sql="\n";
                            // Adds the item's three custom fields and keeps only rows with a
                            // positive FItemID, ordered by item number.
                            sql+=" Create TEMPORARY table TableDetail0 as SELECT v.*,t.FCustom1,t.FCustom2,t.FCustom3 from TableDetail v\n";
                            sql+=" LEFT OUTER JOIN\n";
                            sql+=" (SELECT FCustom1,FCustom2,FCustom3,FItemID FROM t_ICItem) t\n";
                            sql+=" ON v.FItemID=t.FItemID WHERE v.FItemID>0   Order By FItemNumber ASC;\n";
                            ApiManager.getInstance().execSQL(sql);
                            ApiManager.getInstance().drop("TableDetail");
                            sql="\n";
                            sql+=" alter table TableDetail0 add FStockName varchar(255) null;\n";
                            ApiManager.getInstance().execSQL(sql);
                            sql="\n";
                            // The stock-name column is labelled "all stocks" when several stocks
                            // were found, or holds the one stock's name when there is only one.
                            if(stocks.size()>1) sql+=" update TableDetail0 set FStockName ='"+"全部仓库"+"';\n";
                            else if(stocks.size()==1) sql+=" update TableDetail0 set FStockName ='"+StringUtil.getData(stocks.get(0),"FName","")+"';\n";
                            ApiManager.getInstance().execSQL(sql);
                            //endregion
                            sql="\n";
                            // The final select applies the non-stock filters collected at the
                            // start. addListView then posts the rows to the UI thread.
                            sql+=" select * from TableDetail0 t0  where 1=1\n";
                            sql+=connBuilder.toString();

                            sql+=" Order By t0.FItemNumber ASC;\n";
                            addListView(ApiManager.getInstance().readList(sql,map));
                            ApiManager.getInstance().drop("TableDetail0");
                            sql+="\n";
                            sql+=" Drop Table TableDetail0;\n";

                        }
                    }
                    break;
            }
        }catch (Exception ex){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.ReSortFailure), ex);
        }
        // Runs after the try and catch, so the spinner is hidden whether or not rows were
        // produced.
        AppUtil.setUI(ReportActivity.this,(title)-> ReportActivity.this.loading.setVisibility(View.GONE));
    }

    /**
     * Opens a drill-down for a clicked row, and only when the current report has children. A
     * ReportSet JSON in the row drives the child report. Otherwise ReportId, LinkColumn and
     * FilterColumn fields in the row drive it. Otherwise the detailed-report chooser opens. The
     * current range goes along as StartDay and EndDay, so the child opens on the custom tab with
     * the same dates.
     */
    public void turnNextReport(Map dataMap){
        if (dataMap==null) return;
        try {
            if (currentReport == null || !currentReport.getHasChildren()) return;
            // Link columns map each child column to a row value by name. Example: column "DeptId"
            // with name "dept" on a row with dept 5 gives LinkMap {"DeptId": 5}, and a filter
            // entry with column "a.DeptId" gives "AND  (a.DeptId=5)".
            String reportSet = StringUtil.getDataStr(dataMap, "ReportSet");
            if (StringUtil.isNotEmpty(reportSet)) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", StringUtil.getDataStr(dataMap, nameColumn));
                bundle.putString("SelectItem", com.zalvodex.app.core.util.JsonUtil.toJson(dataMap));
                bundle.putString("StartDay", DateUtil.dateFormat(startDay,dateFormat));
                bundle.putString("EndDay", DateUtil.dateFormat(endDay,dateFormat));
                ReportSet entity = com.zalvodex.app.core.util.JsonUtil.toObject(reportSet, new TypeToken<ReportSet>() {
                });
                String reportId = entity.getReportId();
                String reportName = entity.getReportName();
                List<ReportNameValue> reportNameValues = entity.getLinkColumns();
                List<ReportNameValue> reportFilterNameValues = entity.getFilterList();
                if (reportNameValues != null) {
                    Map linkMap = new LinkedTreeMap();
                    for (ReportNameValue nameValue : reportNameValues) {
                        linkMap.put(nameValue.getColumn(), StringUtil.getData(dataMap, nameValue.getName()));
                    }
                    bundle.putString("LinkMap", JsonUtil.toJson(linkMap));
                }
                if (reportFilterNameValues != null) {
                    StringBuilder filterJson = new StringBuilder();
                    for (ReportNameValue nameValue : reportFilterNameValues) {
                        filterJson.append("AND  (" + nameValue.getColumn() + "=" + StringUtil.getData(dataMap, nameValue.getName()) + ")");
                    }
                    bundle.putString("FilterJson", filterJson.toString());
                }
                bundle.putString("ReportId", reportId);
                bundle.putString("ReportName", reportName);
                // The ReportSet's title column overrides the Title taken from nameColumn above.
                bundle.putString("Title", StringUtil.getDataStr(dataMap, entity.getTitleColumn()));
                //跳转子报表
                Intent intent = new Intent(getBaseContext(), ReportActivity.class);
                intent.putExtras(bundle);
                // The bundle is passed both as extras and as the start options.
                startActivity(intent, bundle);
            } else if (StringUtil.getData(dataMap, "ReportId") != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", StringUtil.getDataStr(dataMap, nameColumn));
                bundle.putString("SelectItem", com.zalvodex.app.core.util.JsonUtil.toJson(dataMap));
                bundle.putString("StartDay", DateUtil.dateFormat(startDay,dateFormat));
                bundle.putString("EndDay", DateUtil.dateFormat(endDay,dateFormat));
                // This local nameColumn shadows the field, so the row's own NameColumn decides the
                // final Title below when it is non-empty.
                String nameColumn = StringUtil.getDataStr(dataMap, "NameColumn");
                String numberColumn = StringUtil.getDataStr(dataMap, "LinkColumn");
                String numberFilterColumn = StringUtil.getDataStr(dataMap, "FilterColumn");
                String reportId = StringUtil.getDataStr(dataMap, "ReportId");
                String reportName = StringUtil.getDataStr(dataMap, "ReportName");
                bundle.putString("ReportId", reportId);
                bundle.putString("ReportName", reportName);
                if (StringUtil.isNotEmpty(numberColumn)) {
                    // Captures each text between square brackets. In "[dept:DeptId][Shop]",
                    // "dept:DeptId" reads row key "dept" into child column "DeptId", and "Shop"
                    // maps to itself.
                    String reg = "(?<=\\[)([^\\[\\]]+)(?=\\])";
                    Pattern pt = Pattern.compile(reg);
                    Matcher mh = pt.matcher(numberColumn);
                    Object data = null;
                    List<String> columns = new ArrayList<>();
                    while (mh.find()) {
                        if (StringUtil.isNotEmpty(mh.group())) {
                            columns.add(mh.group());
                        }
                    }
                    Map linkMap = new LinkedTreeMap();
                    for (String column : columns) {
                        String value=column;
                        if(column.contains(":")){
                            value= column.substring(0,column.indexOf(":"));
                            column=column.substring(column.indexOf(":")+1);
                        }
                        data = StringUtil.getData(dataMap, value);
                        linkMap.put(column, data);
                    }
                    bundle.putString("LinkMap", JsonUtil.toJson(linkMap));
                }
                if (StringUtil.isNotEmpty(numberFilterColumn)) {
                    String reg = "(?<=\\[)([^\\[\\]]+)(?=\\])";
                    Pattern pt = Pattern.compile(reg);
                    Matcher mh = pt.matcher(numberFilterColumn);
                    String data = "";
                    List<String> columns = new ArrayList<>();
                    while (mh.find()) {
                        if (StringUtil.isNotEmpty(mh.group())) {
                            columns.add(mh.group());
                        }
                    }
                    StringBuilder filterJson = new StringBuilder();
                    for (String column : columns) {
                        String mainTableName=column;
                        if (mainTableName.contains(".")) {
                            mainTableName=mainTableName.substring(0,mainTableName.indexOf("."));
                        }
                        // The row key is the text after the first dot. Example: "[t.Qty]" on a row
                        // with Qty 3 gives "AND  (t.Qty=3)".
                        data = column.substring(mainTableName.length() + 1);
                        Object valueObject = StringUtil.getData(dataMap, data);
                        filterJson.append("AND  (" + column + "=" + valueObject + ")");
                    }
                    bundle.putString("FilterJson", filterJson.toString());
                }
                if (StringUtil.isNotEmpty(nameColumn)) {
                    bundle.putString("Title", StringUtil.getDataStr(dataMap, nameColumn));
                }
                //跳转子报表
                Intent intent = new Intent(getBaseContext(), ReportActivity.class);
                intent.putExtras(bundle);
                startActivity(intent, bundle);
            }

            else {
                // Without a ReportSet or ReportId in the row, the user chooses among the detailed
                // reports, if any exist.
                if (detailedReports != null && detailedReports.size() > 0) {
                    showSelectComboDialog(this,itemReports,dataMap);
                }
            }
        }catch (Exception e){
            AppUtil.Toast(ReportActivity.this, getTAG() + getString(R.string.TurnNextReportFailure), e);
        }
    }

    /**
     * Single-choice dialog of detailed reports without a search box. Its filter matches typed text
     * case-insensitively against an item's text or pinyin code. Picking an item passes the wrapped
     * AppReportDetailed and the row map to goToNextReport.
     */
    public void showSelectComboDialog(Context context, List<SelectItem> items,Map map) {
        try {
            if(items!=null&&items.size()>0){
                SelectListDialog selectListDialog = new SelectListDialog(context, items);
                selectListDialog.setKeyColumn("name");
                selectListDialog.setTextColumn("id");
                List<BillGoodSubItem> columns = new ArrayList<>();
                columns.add(new BillGoodSubItem("name", "id"));
                selectListDialog.setColumns(columns);
                selectListDialog.setTitle("子报表选择");
                selectListDialog.setMultiple(false);
                selectListDialog.setShowSearch(false);
                selectListDialog.setOnSelectItemListener(new IOnSelectItemListenter<SelectItem>() {
                    @Override
                    public void selectItem(SelectItem selectItem) {
                        goToNextReport(context,(AppReportDetailed)selectItem.getContent(),map);
                    }
                    @Override
                    public void cancel() {
                    }
                }, null);
                selectListDialog.setOnFilterListener((item, content) -> {
                    if (item.getText().toLowerCase().contains(content.toLowerCase())) {
                        return true;
                    }
                    return item.getPyCode().toLowerCase().contains(content.toLowerCase());
                });
                selectListDialog.show();
            }
        }catch (Exception ex){
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowSelectComboDailogFailure), ex);
        }
    }
    /**
     * Type 1 opens ReportDetailedActivity with a LinkMap. Each configured parameter column is read
     * from the row's data column, and the parameter's default value is passed as the third
     * argument. Type 2 opens BillActivity and type 3 opens NewInfoActivity, each with the row's
     * key-column value. Other types open nothing.
     */
    private void goToNextReport(Context context,AppReportDetailed selectItem,Map map){

        if (selectItem == null) return;

        Bundle bundle = new Bundle();
        Intent intent=null;
        switch (selectItem.getFunType()){
            case 1://报表
                bundle.putLong("ReportId", selectItem.getId());
                bundle.putString("ReportName", selectItem.getName());
                Map linkMap = new LinkedTreeMap();
                List<AppReportDetailedFilter> filters= CacheUtil.getAppReportDetailedParam(selectItem.getId());
                if(filters!=null&&filters.size()>0){
                    for (AppReportDetailedFilter filter : filters) {
                        linkMap.put(filter.getColumnName(), StringUtil.getData(map, filter.getDataColumn(),filter.getDefValue()));
                    }
                }
                bundle.putString("LinkMap", JsonUtil.toJson(linkMap));
                intent = new Intent(context, ReportDetailedActivity.class);
                break;
            case 2://单据
                bundle.putString("BillId", selectItem.getFunId().toString());
                bundle.putString("BillName", selectItem.getName());
                bundle.putString("selectGoodKeyValue", StringUtil.getData(map,selectItem.getKeyColumn(),""));
                intent = new Intent(context, BillActivity.class);
                break;
            case 3://资料
                bundle.putString("InfoId", selectItem.getFunId().toString());
                bundle.putString("InfoName", selectItem.getName());
                bundle.putString("Content", StringUtil.getData(map,selectItem.getKeyColumn(),""));
                intent = new Intent(context, NewInfoActivity.class);
                break;
        }
        if (intent!=null){
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Resolved lazily from resources on first use, then reused as the prefix of every error toast.
     */
    public String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            TAG =ReportActivity.this.getString(R.string.ReportActivity);
        }
        return TAG;
    }
}
