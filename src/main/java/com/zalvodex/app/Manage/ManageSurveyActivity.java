/*
 * Shows a business overview: a top tab bar picks a cached survey entry, a date tab bar picks a
 * period, and that entry's data fills four period values, a totals grid and a detail table.
 * onCreate runs setup in a fixed order, and building the content view starts a network load. The
 * result of that load is stored on the entry and shown only if that entry is still selected when
 * it arrives. The date tab index (0 to 3) picks which of the entry's four period maps the grid and
 * table read. A filter screen opened from the title button returns a filter map that later loads
 * send.
 */
package com.zalvodex.app.Manage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.CountPlug.CountPlugItem;
import com.zalvodex.app.CountPlug.CountPlugResult;
import com.zalvodex.app.CountPlug.CountPlugView;
import com.zalvodex.app.R;
import com.zalvodex.app.ReportPlug.ReportPlugItem;
import com.zalvodex.app.ReportPlug.ReportPlugResult;
import com.zalvodex.app.ReportPlug.ReportPlugView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewControlText;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.form.ApiManage;
import com.zalvodex.app.core.form.ManageParameter;
import com.zalvodex.app.core.form.ManageSurveyInfo;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.PlugParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.MenuType;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

public class ManageSurveyActivity extends AppCompatActivity {
    /**
     * Manage id and name come from the launching intent's extras and are only forwarded to the
     * filter screen; getStringExtra replaces these empty defaults with null when an extra is
     * missing.
     */
    private String manageId = "";
    private String manageName = "";
    /**
     * Filled lazily by getTAG from a string resource and used as the prefix of every error toast.
     */
    private String TAG;
    private LinearLayout contentView;
    /**
     * Grid for the totals of the selected entry, rebuilt from that entry's total-column JSON on
     * each entry tab change.
     */
    private GridLayout totalLayout;
    /**
     * One holder per total sub item, cleared and refilled by createTotalView; setTotalValue writes
     * values through these holders, so they must be rebuilt before values are set.
     */
    private List<TotalHolder> totalHolderList = new ArrayList<>();
    /**
     * One control per detail column, cleared and refilled by createContentView and read by
     * setContentValue to place each column's value.
     */
    private List<ListViewControl> controlList = new ArrayList<ListViewControl>();
    /**
     * Maps a survey entry id to the function opened when the content area is tapped; filled once
     * by initFunOpen, and an entry without a match has no key, so tapping does nothing.
     */
    private Map<Long, HomeViewItem> openItemList = new HashMap<>();
    private TabLayout funLayout;
    private TabLayout dateLayout;
    /**
     * Entries from the cache in the same order as the entry tabs; every lookup uses the selected
     * tab position as the index into this list, so the list and the tabs must stay aligned.
     */
    private List<ManageSurveyInfo> infoList;
    /**
     * Current filter values keyed by option name. The map starts empty, is replaced by the filter
     * screen's JSON result and is set to null on reset. getManageParameter reads it, and it is
     * sent back to the filter screen as JSON.
     */
    private Map optionMap = new HashMap();
    private LinearLayout contentLayout;
    private TextView toDayLabel;
    private TextView toDayValue;
    private TextView lastDayLabel;
    private TextView lastDayValue;
    private TextView weekLabel;
    private TextView weekValue;
    private TextView monthLabel;
    private TextView monthValue;
    private ReportPlugView reportPlugView;
    private CountPlugView countPlugView;
    /**
     * Filled by initPlugData and handed to the plug views; replies from the server change these
     * items in place before each item's view is refreshed.
     */
    private List<ReportPlugItem> reportPlugItemList;
    private List<CountPlugItem> countPlugItemList;
    /**
     * Time in milliseconds of the previous entry tab selection, used to skip the extra data
     * request when tabs are switched within 2000 ms.
     */
    private long lastClickTime;

    public String getTAG() {
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.ManageSurveyActivity);
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_manage_survey);
            manageId = getIntent().getStringExtra("ManageId");
            manageName = getIntent().getStringExtra("ManageName");
            // The order of these steps matters. initFunTab must fill infoList before
            // initSearchOption and initFunOpen walk it. The total and content views index infoList
            // by the selected entry tab, so they are built after the tabs exist. Each step catches
            // its own errors, so a failing step does not stop the ones after it.
            init();
            initView();
            initPlugData();
            initFunTab();
            initSearchOption();
            initFunOpen();
            initDateTab();
            initReportList();
            initCountList();
            createTotalView();
            createContentView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), e);
        }
    }

    private void init() {
        try {
            TextView title = findViewById(R.id.title_Content);
            ImageView back = findViewById(R.id.title_btnBack);
            TextView btnSave = findViewById(R.id.title_search);
            title.setText("经营概况");
            // The title back button reuses onKeyDown with a synthetic back-key press, so it
            // finishes the screen the same way the hardware key does.
            back.setOnClickListener(v -> {
                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + "btnBack.setOnClickListener", e);
                }
            });
            // The filter screen opens only when the selected entry has search options. Request
            // code 15 is the code onActivityResult checks, and the current filters go along as
            // JSON under Content.
            btnSave.setOnClickListener(v -> {
                if (infoList != null && infoList.size() > 0) {
                    ManageSurveyInfo info = infoList.get(funLayout.getSelectedTabPosition());
                    if (info.getOptionList() != null && info.getOptionList().size() > 0) {
                        Intent intent = new Intent(this, ManageOption.class);
                        intent.putExtra("CurManageId", info.getId().toString());
                        intent.putExtra("ManageId", manageId);
                        intent.putExtra("ManageName", manageName);
                        intent.putExtra("Content", JsonUtil.toJson(optionMap));
                        startActivityForResult(intent, 15);
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    private void initView() {
        try {
            funLayout = findViewById(R.id.fun_Tab);
            dateLayout = findViewById(R.id.date_Tab);
            contentView = findViewById(R.id.content_layout);
            totalLayout = findViewById(R.id.total_content);
            contentLayout = findViewById(R.id.data_content);
            toDayLabel = findViewById(R.id.today_label);
            toDayValue = findViewById(R.id.today_value);
            lastDayLabel = findViewById(R.id.lastday_label);
            lastDayValue = findViewById(R.id.lastday_value);
            weekLabel = findViewById(R.id.weekday_label);
            weekValue = findViewById(R.id.weekday_value);
            monthLabel = findViewById(R.id.monthday_label);
            monthValue = findViewById(R.id.monthday_value);
            reportPlugView = findViewById(R.id.report_view);
            countPlugView = findViewById(R.id.count_view);
            // Tapping the content opens the function linked to the selected entry, if initFunOpen
            // found one, and passes the chosen period as a date filter.
            contentView.setOnClickListener(v -> {
                if (infoList != null && infoList.size() > 0) {
                    ManageSurveyInfo info = infoList.get(funLayout.getSelectedTabPosition());
                    HomeViewItem openItem = openItemList.get(info.getId());
                    if (openItem != null) {
                        Map<String, Object> param = new HashMap<>();
                        if (dateLayout != null) {
                            int index = dateLayout.getSelectedTabPosition();
                            // Date tab positions 0 to 3 map to today, last, week and month, in the
                            // order initDateTab adds the tabs; any other position adds no filter
                            // and passes an empty map.
                            switch (index) {
                                case 0:
                                    param.put("date@filter", "today");
                                    break;
                                case 1:
                                    param.put("date@filter", "last");
                                    break;
                                case 2:
                                    param.put("date@filter", "week");
                                    break;
                                case 3:
                                    param.put("date@filter", "month");
                                    break;
                            }
                        }
                        FunUtil.OpenFun(this, openItem, param);
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), e);
        }
    }

    private void initTestData() {
        infoList = new ArrayList<>();
        ManageSurveyInfo info = new ManageSurveyInfo();
        info.setName("销售");
        info.setTagName("销售");
        info.setTotalColumns("{\"rowCount\":2,\"subItems\":[{\"label\":\"收入\",\"name\":\"getAmount\",\"nameFontColor\":\"#dd4141\"},{\"label\":\"支出\",\"name\":\"outAmount\",\"nameFontColor\":\"#3c9cff\"}]}");
        info.setColumns("{\"subItems\":[{\"rowIndex\":\"1\",\"label\":\"销售笔数\",\"name\":\"bnumber\"},\n" +
                "{\"rowIndex\":\"1\",\"label\":\"销售数量\",\"name\":\"ClientName\"},\n" +
                "{\"rowIndex\":\"2\",\"label\":\"销售金额\",\"name\":\"StoreName\"},\n" +
                "{\"rowIndex\":\"2\",\"label\":\"销售毛利\",\"name\":\"summary\"}]}");
        MangeData data = new MangeData();
        LinkedTreeMap today = new LinkedTreeMap();
        today.put("today", "1324");
        today.put("lastday", "2645");
        today.put("week", "8345");
        today.put("month", "26697");
        LinkedTreeMap todayData = new LinkedTreeMap();
        todayData.put("bnumber", "12");
        todayData.put("ClientName", "22");
        todayData.put("StoreName", "32");
        todayData.put("summary", "42");
        todayData.put("getAmount", "52");
        todayData.put("outAmount", "62");
        LinkedTreeMap lastData = new LinkedTreeMap();
        lastData.put("bnumber", "112");
        lastData.put("ClientName", "222");
        lastData.put("StoreName", "322");
        lastData.put("summary", "422");
        lastData.put("getAmount", "522");
        lastData.put("outAmount", "622");
        LinkedTreeMap weekData = new LinkedTreeMap();
        weekData.put("bnumber", "1112");
        weekData.put("ClientName", "2222");
        weekData.put("StoreName", "3222");
        weekData.put("summary", "4222");
        weekData.put("getAmount", "5222");
        weekData.put("outAmount", "6222");
        LinkedTreeMap monthData = new LinkedTreeMap();
        monthData.put("bnumber", "12222");
        monthData.put("ClientName", "22222");
        monthData.put("StoreName", "32222");
        monthData.put("summary", "42222");
        monthData.put("getAmount", "52222");
        monthData.put("outAmount", "62222");
        data.setTodayData(todayData);
        data.setLastData(lastData);
        data.setWeekData(weekData);
        data.setMonthData(monthData);
        info.setDataSource(data);
        infoList.add(info);
        ManageSurveyInfo info2 = new ManageSurveyInfo();
        info2.setName("采购");
        info2.setTagName("采购");
        info2.setTotalColumn("today");
        info2.setColumns("{\"subItems\":[{\"rowIndex\":\"1\",\"label\":\"采购笔数\",\"name\":\"bnumber\"},\n" +
                "{\"rowIndex\":\"1\",\"label\":\"采购数量\",\"name\":\"ClientName\"},\n" +
                "{\"rowIndex\":\"2\",\"label\":\"采购金额\",\"name\":\"StoreName\"},\n" +
                "{\"rowIndex\":\"2\",\"label\":\"采购毛利\",\"name\":\"summary\"}]}");
        infoList.add(info2);
    }

    private void initPlugData() {
        try {
            reportPlugItemList = CacheUtil.getManageReportPlugs();
            countPlugItemList = CacheUtil.getManageCountPlugs();
            // If either cached list is missing or empty, both lists are replaced by built-in
            // defaults: two count items and one report item, each starting at value "0". This
            // happens even when the other list was present.
            if (reportPlugItemList == null || countPlugItemList == null || reportPlugItemList.size() == 0 || countPlugItemList.size() == 0) {
                countPlugItemList = new ArrayList<>();
                CountPlugItem item1 = new CountPlugItem();
                item1.setCountValue("0").setLabel("库存总额").setType(1L).setLabelFontSize(14L).setLabelForeColor("#777777").setCountFontSize(16L).setCountForeColor("#dd4141").setMargin(0);
                countPlugItemList.add(item1);
                CountPlugItem item2 = new CountPlugItem();
                item2.setCountValue("0").setLabel("库存总数").setType(1L).setLabelFontSize(14L).setLabelForeColor("#777777").setCountFontSize(16L).setCountForeColor("#3c9cff");
                countPlugItemList.add(item2);
                reportPlugItemList = new ArrayList<>();
                ReportPlugItem item5 = new ReportPlugItem();
                item5.setValue("0").setLabel("账户余额").setLeftLabel("应收客户款").setLeftValue("0").setLeftLabelFontSize(14L).setRightLabel("应付供应商款").setRightValue("0").setRightLabelFontSize(14L).setType(1L);
                reportPlugItemList.add(item5);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitPlugDataFailure), e);
        }
    }

    private void initReportList() {
        try {
            // The view receives the whole list first. Each item with a web API then gets its own
            // request, whose reply refreshes just that item; items without one keep their preset
            // values.
            if (reportPlugItemList != null && reportPlugItemList.size() > 0) {
                reportPlugView.setVector(reportPlugItemList);
                for (ReportPlugItem item : reportPlugItemList) {
                    if (StringUtil.isNotEmpty(item.getWebApi())) {
                        getReportPlugValue(item);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitReportListFailure), e);
        }
    }

    private void initCountList() {
        try {
            // Same flow as initReportList, applied to the count plugs and their view.
            if (countPlugItemList != null && countPlugItemList.size() > 0) {
                countPlugView.setVector(countPlugItemList);
                for (CountPlugItem item : countPlugItemList) {
                    if (StringUtil.isNotEmpty(item.getWebApi())) {
                        getCountPlugValue(item);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitCountListFailure), e);
        }
    }

    private void initFunTab() {
        try {
            // Tabs are added in list order, each tagged with its entry, so a tab's position equals
            // the entry's index and its tag is the entry itself; TabLayout selects the first tab
            // added.
            infoList = CacheUtil.getManageSurveyInfos();
            if (infoList != null && infoList.size() > 0) {
                // A single entry hides the bar but still gets a tab, so the selected position
                // stays 0 and the index lookups keep working.
                if (infoList.size() == 1)
                    funLayout.setVisibility(View.GONE);
                funLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.colorBlue));
                for (ManageSurveyInfo item : infoList)
                    funLayout.addTab(funLayout.newTab().setText(item.getName()).setTag(item));
                // The listener is attached after the tabs are added, so the automatic selection of
                // the first tab does not fire it; the first entry's values come from the calls
                // after this block.
                funLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // On an entry change the grid and table are rebuilt, any stored data is
                        // shown at once, and createContentView already requests fresh data. The
                        // extra request here goes out only if more than 2000 ms have passed since
                        // the previous selection: selections at 1000 and 2500 ms skip it, while
                        // selections at 1000 and 3500 ms send it.
                        long clickTime = System.currentTimeMillis();
                        createTotalView();
                        createContentView();
                        setGridTotalLabel((ManageSurveyInfo) tab.getTag());
                        updateInfoShow((ManageSurveyInfo) tab.getTag());
                        if (clickTime - lastClickTime > 2000)
                            getManageFunData((ManageSurveyInfo) tab.getTag());
                        // The time is stored on every selection, whether or not the extra request
                        // was sent, so rapid switching keeps postponing it.
                        lastClickTime = clickTime;
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // The period labels start with the tag name of the first entry.
                setGridTotalLabel(infoList.get(0));
                // At this point the holder and control lists are still empty and the date tabs are
                // not yet added, so this call writes only the four period values, which show "--"
                // while the entry has no data.
                updateInfoShow(infoList.get(0));
            } else
                funLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFunTabFailure), e);
        }
    }

    private void initSearchOption() {
        try {
            if (infoList != null && infoList.size() > 0) {
                for (ManageSurveyInfo info : infoList) {
                    // Options are looked up by entry id. An entry with no cached options keeps its
                    // current option list, and that list decides whether the filter button opens
                    // anything.
                    List<ApiManage> apiManages = CacheUtil.getApiManage(info.getId().toString());
                    if (apiManages != null && apiManages.size() > 0)
                        info.setOptionList(apiManages);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchFailure), e);
        }
    }

    private void initFunOpen() {
        try {
            // Two maps go from function id to entry id, one for type 0 and one for type 1, so the
            // same function id in both kinds does not collide. Only clickable entries with both a
            // type and a function id are included. If two entries share a function id of one kind,
            // the later one overwrites the earlier: entries 5 and 9 both pointing at type-0
            // function 3 leave only entry 9 openable.
            Map<Long, Long> billMap = new HashMap<>();
            Map<Long, Long> rptMap = new HashMap<>();
            if (infoList != null && infoList.size() > 0) {
                for (ManageSurveyInfo info : infoList) {
                    if (info.isCanClick() && info.getFunType() != null && info.getFunId() != null) {
                        if (info.getFunType().longValue() == 0)  //单据
                            billMap.put(info.getFunId(), info.getId());
                        else if (info.getFunType().longValue() == 1)  //报表
                            rptMap.put(info.getFunId(), info.getId());
                    }
                }
            }
            // Cached bill and report menus are scanned item by item. Each item whose id matches a
            // collected function id becomes an openable view item keyed by the entry id, carrying
            // the menu item's id, text, icon key and open mode.
            List<Menu> billList = CacheUtil.getBillMenu(MenuType.Fun.getValue());
            List<Menu> rptList = CacheUtil.getReportMenu(MenuType.Report.getValue());
            for (Menu menu : billList) {
                for (MenuItem item : menu.getItems()) {
                    Long key = billMap.get(item.getId());
                    if (key != null) {
                        HomeViewItem viewItem = new HomeViewItem();
                        viewItem.setName(item.getId().toString());
                        viewItem.setText(item.getName());
                        viewItem.setImageKey(item.getIcoName());
                        viewItem.setOpenMode(item.getOpenMode());
                        openItemList.put(key, viewItem);
                    }
                }
            }
            for (Menu menu : rptList) {
                for (MenuItem item : menu.getItems()) {
                    Long key = rptMap.get(item.getId());
                    if (key != null) {
                        HomeViewItem viewItem = new HomeViewItem();
                        viewItem.setName(item.getId().toString());
                        viewItem.setText(item.getName());
                        viewItem.setImageKey(item.getIcoName());
                        viewItem.setOpenMode(item.getOpenMode());
                        openItemList.put(key, viewItem);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFunOpenFailure), e);
        }
    }

    private void initDateTab() {
        try {
            // Tab order fixes the index meaning used elsewhere: 0 is today, 1 the last day, 2 the
            // last 7 days and 3 the last 30 days, matching the today, last, week and month data
            // maps.
            dateLayout.addTab(dateLayout.newTab().setText("今日"));
            dateLayout.addTab(dateLayout.newTab().setText("昨日"));
            dateLayout.addTab(dateLayout.newTab().setText("近7天"));
            dateLayout.addTab(dateLayout.newTab().setText("近30天"));
            dateLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.colorBlue));
            dateLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A period change only re-reads the selected entry's stored data; no request
                    // is sent, so the values stay as last loaded.
                    if (infoList != null && infoList.size() > 0) {
                        ManageSurveyInfo info = infoList.get(funLayout.getSelectedTabPosition());
                        setTotalValue(info);
                        setContentValue(info);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDateTabFailure), e);
        }
    }

    private void createTotalView() {
        try {
            // Old cells and holders are dropped first so the holders always match the cells on
            // screen; with no entries the grid stays empty.
            totalLayout.removeAllViews();
            totalHolderList.clear();
            if (infoList == null || infoList.size() == 0)
                return;
            ManageSurveyInfo info = infoList.get(funLayout.getSelectedTabPosition());
            if (StringUtil.isNotEmpty(info.getTotalColumns())) {
                // The total-column JSON gives a grid row count and a list of sub items. An entry
                // without this JSON leaves the grid empty, and setTotalValue then has nothing to
                // fill.
                ManageTotalItem totalItem = JsonUtil.toObject(info.getTotalColumns(), new TypeToken<ManageTotalItem>() {
                });
                totalLayout.setRowCount(totalItem.getRowCount());
                List<ManageTotalItemBase> subItems = totalItem.getSubItems();
                if (subItems != null && subItems.size() > 0) {
                    for (ManageTotalItemBase itemBase : subItems) {
                        // Each sub item inflates one cell into the grid and is paired in a holder
                        // with that cell's label and value views, in sub-item order.
                        View view = LayoutInflater.from(this).inflate(R.layout.manage_total_item_layout, totalLayout, false);
                        totalLayout.addView(view, view.getLayoutParams());
                        TextView label = view.findViewById(R.id.total_label);
                        TextView tvValue = view.findViewById(R.id.total_value);
                        TotalHolder holder = new TotalHolder(itemBase, label, tvValue);
                        totalHolderList.add(holder);
                        label.setText(itemBase.getLabel());
                        if (StringUtil.isNotEmpty(itemBase.getLabelFontColor()))
                            label.setTextColor(Color.parseColor(itemBase.getLabelFontColor()));
                        // Font sizes are given in dip and converted to pixels, so setTextSize is
                        // called with pixel units.
                        if (itemBase.getLabelFontSize() != null)
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(this, itemBase.getLabelFontSize()));
                        // The value view takes its style from the name font fields, while the
                        // label uses the label font fields.
                        if (StringUtil.isNotEmpty(itemBase.getNameFontColor()))
                            tvValue.setTextColor(Color.parseColor(itemBase.getNameFontColor()));
                        if (itemBase.getNameFontSize() != null)
                            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPx(this, itemBase.getNameFontSize()));
                        // Margins edit the grid layout params the cell already carries after being
                        // added.
                        if (itemBase.getMargin() != null) {
                            GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                            params.setMargins(itemBase.getMargin().getLeft(),
                                    itemBase.getMargin().getTop(),
                                    itemBase.getMargin().getRight(),
                                    itemBase.getMargin().getBottom());
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateTotalViewFailure), e);
        }
    }

    public void createContentView() {
        try {
            // Old views and controls are dropped first so controlList always matches the table on
            // screen.
            contentLayout.removeAllViews();
            controlList.clear();
            if (infoList == null || infoList.size() == 0)
                return;
            ManageSurveyInfo info = infoList.get(funLayout.getSelectedTabPosition());
            // An entry without column JSON throws here. The outer catch turns this into a toast,
            // leaving the table empty and skipping the data request at the end.
            if (StringUtil.isEmpty(info.getColumns()))
                throw new RuntimeException("样式不能为空！");
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER);
            contentLayout.addView(linearLayout);
            List<SupListViewItemBase> subItems;
            // A parse failure is rethrown with a readable message and reaches the same toast.
            try {
                SupListViewItem listViewItem = JsonUtil.toObject(info.getColumns(), SupListViewItem.class);
                subItems = listViewItem.getSubItems();
            } catch (Exception ex) {
                throw new Exception(getString(R.string.SupListViewAdapter) + getString(R.string.样式转换失败));
            }
            // Columns are grouped by consecutive row index: whenever an item's row index differs
            // from the previous item's, a new table with one row starts. Row indexes 1, 1, 2, 2
            // make two tables of two cells each, while 1, 2, 1 makes three tables.
            Integer rowIndex = -1;
            TableLayout tablelayout = null;
            TableRow tableRow = null;
            for (SupListViewItemBase item : subItems) {
                if (rowIndex != item.getRowIndex()) {
                    tablelayout = new TableLayout(this);
                    linearLayout.addView(tablelayout);
                    tableRow = new TableRow(this);
                    tableRow.setGravity(Gravity.CENTER_VERTICAL);
                    tablelayout.addView(tableRow);
                    tableRow.setTag(tablelayout);
                    rowIndex = item.getRowIndex();
                }
                // Each column becomes a text control in the current row, given the stretch map
                // computed from all columns. The item is linked to its control and its text is
                // cleared. The control is then listed so setContentValue can fill it.
                ListViewControl viewControl = new ListViewControlText(this, item, tableRow, rowIndex);
                viewControl.setStretchAll(setStretchAll(subItems));
                viewControl.createView();
                item.setControl(viewControl);
                item.setText("");
                controlList.add(viewControl);
            }
            // Every rebuild ends with a data request for the entry; the reply fills the new
            // controls if that entry is still selected.
            getManageFunData(info);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateContentViewFailure), e);
        }
    }

    private void setGridTotalLabel(ManageSurveyInfo info) {
        try {
            // Each of the four period label resources is formatted with the entry's tag name.
            toDayLabel.setText(getString(R.string.today_label, info.getTagName()));
            lastDayLabel.setText(getString(R.string.lastday_label, info.getTagName()));
            weekLabel.setText(getString(R.string.week_label, info.getTagName()));
            monthLabel.setText(getString(R.string.month_label, info.getTagName()));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetGridTotalLabelFailure), e);
        }
    }

    private void setGridTotalValue(ManageSurveyInfo info) {
        try {
            // All four period values read the single key named by the entry's total column, one
            // from each of the today, last, week and month maps. An empty string is the fallback,
            // and with no data source each value shows "--".
            MangeData mangeData = info.getDataSource();
            if (mangeData != null) {
                toDayValue.setText(StringUtil.getData(mangeData.getTodayData(), info.getTotalColumn(), ""));
                lastDayValue.setText(StringUtil.getData(mangeData.getLastData(), info.getTotalColumn(), ""));
                weekValue.setText(StringUtil.getData(mangeData.getWeekData(), info.getTotalColumn(), ""));
                monthValue.setText(StringUtil.getData(mangeData.getMonthData(), info.getTotalColumn(), ""));
            } else {
                toDayValue.setText("--");
                lastDayValue.setText("--");
                weekValue.setText("--");
                monthValue.setText("--");
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetGridTotalValueFailure), e);
        }
    }

    private void setTotalValue(ManageSurveyInfo info) {
        try {
            if (info.getDataSource() != null) {
                LinkedTreeMap data = null;
                // The date tab position picks the period map, and a position outside 0 to 3 leaves
                // it null. Each holder then shows the value under its sub item's name, with an
                // empty string as the fallback. With the today tab and a sub item named getAmount,
                // the cell shows today's getAmount.
                int index = dateLayout.getSelectedTabPosition();
                switch (index) {
                    case 0:
                        data = info.getDataSource().getTodayData();
                        break;
                    case 1:
                        data = info.getDataSource().getLastData();
                        break;
                    case 2:
                        data = info.getDataSource().getWeekData();
                        break;
                    case 3:
                        data = info.getDataSource().getMonthData();
                        break;
                }
                for (TotalHolder holder : totalHolderList)
                    holder.getName().setText(StringUtil.getData(data, holder.getTotalItemBase().getName(), ""));
            } else {
                // Without data every total is blanked, and the cells themselves stay in place.
                for (TotalHolder holder : totalHolderList)
                    holder.getName().setText("");
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetTotalValueFailure), e);
        }
    }

    private void setContentValue(ManageSurveyInfo info) {
        try {
            if (info.getDataSource() != null) {
                LinkedTreeMap data = null;
                // Uses the same period choice as setTotalValue; each control's parent receives the
                // value under that control's column key.
                int index = dateLayout.getSelectedTabPosition();
                switch (index) {
                    case 0:
                        data = info.getDataSource().getTodayData();
                        break;
                    case 1:
                        data = info.getDataSource().getLastData();
                        break;
                    case 2:
                        data = info.getDataSource().getWeekData();
                        break;
                    case 3:
                        data = info.getDataSource().getMonthData();
                        break;
                }
                for (ListViewControl control : controlList)
                    control.getParent().setText(StringUtil.getData(data, control.getColumn(), ""));
            } else {
                for (ListViewControl control : controlList)
                    control.getParent().setText("");
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetContentValueFailure), e);
        }
    }

    private Map<String, Boolean> setStretchAll(List<SupListViewItemBase> subItems) {
        try {
            // Maps each row index, as a string, to true when no column in that row group sets a
            // width. Each group starts as true and turns false at its first item with a width. Row
            // 1 with no widths and row 2 with one width give {"1": true, "2": false}. A row index
            // that returns after another group is reset to true at its new start.
            Map<String, Boolean> stretchAll = new HashMap<>();
            int rowIndex = -1;
            for (SupListViewItemBase item : subItems) {
                if (rowIndex != (item.getRowIndex())) {
                    rowIndex = item.getRowIndex();
                    stretchAll.put(rowIndex + "", true);
                }
                if (item.getWidth() != null)
                    stretchAll.put(rowIndex + "", false);
            }
            return stretchAll;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetStretchAllFailure), e);
        }
        // Reached only after a failure, so the controls then get an empty stretch map.
        return new HashMap<>();
    }

    private ManageParameter getManageParameter(ManageSurveyInfo info) {
        // The request always carries the entry id. Filter conditions are added as one "and" group
        // and serialized into Json only when at least one condition exists.
        ManageParameter parameter = new ManageParameter();
        try {
            parameter.setManageId(info.getId().toString());
            List<SearchParameter> parameters = new ArrayList<>();
            SearchParameter searchParam = new SearchParameter();
            searchParam.setSymbol("and");
            // Conditions are built only when some filter value is stored. With the map empty or
            // null, as before any filtering or after a reset, none are added, including the user
            // and default conditions below.
            if (optionMap != null && optionMap.size() > 0 && info.getOptionList() != null) {
                for (ApiManage apiManage : info.getOptionList()) {
                    // A value is looked up by the option's name and then by its
                    // underscore-to-camel form, so filters stored under either spelling match.
                    Object value = optionMap.get(apiManage.getName());
                    if (value == null)
                        value = optionMap.get(StringUtil.underlineToCamel(apiManage.getName(), "_"));
                    // An option whose mark resolves to the first case is bound to the current
                    // user's id, whatever value is stored; every other option uses its stored
                    // value.
                    switch (CacheUtil.getMarkName(apiManage.getMarkId())) {
                        case "创建人":
                            searchParam.addItem(new SearchParameter(apiManage.getName(), "=", CacheUtil.getCurrentErpUser().getUserId()));
                            break;
                        default:
                            if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                // The operator follows the control type: "=" for the three combo
                                // and select types, "is" for the check control, and "like" for all
                                // others.
                                switch (CacheUtil.getControlName(apiManage.getControlId())) {
                                    case "ControlCom":
                                    case "ControlSelect":
                                    case "ControlComEdit":
                                        searchParam.addItem(new SearchParameter(apiManage.getName(), "=", value.toString()));
                                        break;
                                    case "ControlCheck":
                                        searchParam.addItem(new SearchParameter(apiManage.getName(), "is", value.toString()));
                                        break;
                                    default:
                                        searchParam.addItem(new SearchParameter(apiManage.getName(), "like", value.toString()));
                                }
                            } else {
                                // A required option without a value throws. The catch shows a
                                // toast, and the parameter comes back with only the entry id,
                                // because Json is set after the loop.
                                if (apiManage.getIsNotNull())
                                    throw new RuntimeException("控件 " + apiManage.getLabel().replace(" ", "") + " 为不能为空！");
                                else {
                                    // An optional empty option whose name starts with "@" falls
                                    // back to its default value with "=".
                                    if (apiManage.getName().startsWith("@"))
                                        searchParam.addItem(new SearchParameter(apiManage.getName(), "=", apiManage.getDefValue()));
                                }
                            }
                            break;
                    }
                }
            }
            if (searchParam.getSubItems().size() > 0) {
                parameters.add(searchParam);
                parameter.setJson(JsonUtil.toJson(parameters));
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetManageParameterFailure), e);
        }
        return parameter;
    }

    private void getReportPlugValue(ReportPlugItem reportPlugItem) {
        try {
            // Sends one request for this report plug. On a reply with code 1 and content, the
            // parsed value, the left and right values and both compare values are copied onto the
            // item, and the view redraws that item through AppUtil.setUI.
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseResultEntity) {
                    try {
                        if (baseResultEntity != null && baseResultEntity.getCode() == 1 && StringUtil.isNotEmpty(baseResultEntity.getContent())) {
                            ReportPlugResult reportPlugResult = JsonUtil.toObject(baseResultEntity.getContent().toString(), new TypeToken<ReportPlugResult>() {
                            });
                            reportPlugItem.setValue(reportPlugResult.getValue());
                            reportPlugItem.setLeftValue(reportPlugResult.getLeftValue());
                            reportPlugItem.setLeftCompareValue(reportPlugResult.getLeftCompare());
                            reportPlugItem.setRightValue(reportPlugResult.getRightValue());
                            reportPlugItem.setRightCompareValue(reportPlugResult.getRightCompare());
                            AppUtil.setUI(ManageSurveyActivity.this, context -> reportPlugView.updateItemView(reportPlugItem));
                        }
                    } catch (Exception e) {
                    }
                }
            }, this);
            // The URL is the item's own web API, and the body is built from the item's id.
            webApi.setUrl(reportPlugItem.getWebApi());
            webApi.setContent(PlugParameter.getReportParameter(reportPlugItem.getId().toString()));
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetReportPlugValueFailure), e);
        }
    }

    private void getCountPlugValue(CountPlugItem countPlugItem) {
        try {
            // Same flow as getReportPlugValue, copying the count value and tag value onto the
            // count item before its view is redrawn.
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseResultEntity) {
                    try {
                        if (baseResultEntity != null && baseResultEntity.getCode() == 1 && StringUtil.isNotEmpty(baseResultEntity.getContent())) {
                            CountPlugResult countPlugResult = JsonUtil.toObject(baseResultEntity.getContent().toString(), new TypeToken<CountPlugResult>() {
                            });
                            countPlugItem.setCountValue(countPlugResult.getValue());
                            countPlugItem.setTagValue(countPlugResult.getTagValue());
                            AppUtil.setUI(ManageSurveyActivity.this, context -> countPlugView.updateItemView(countPlugItem));
                        }
                    } catch (Exception e) {
                    }
                }
            }, this);
            webApi.setUrl(countPlugItem.getWebApi());
            webApi.setContent(PlugParameter.getCountParameter(countPlugItem.getId().toString()));
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetCountPlugValueFailure), e);
        }
    }

    private void getManageFunData(ManageSurveyInfo info) {
        try {
            // The endpoint is looked up in the cache by the entry's API id, and the body comes
            // from getManageParameter, so the stored filters apply.
            String uri = CacheUtil.getWebApi(info.getApiId());
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseResultEntity) {
                    try {
                        if (baseResultEntity != null && baseResultEntity.getCode() == 1 && StringUtil.isNotEmpty(baseResultEntity.getContent())) {
                            MangeData mangeData = JsonUtil.toObject(baseResultEntity.getContent().toString(), new TypeToken<MangeData>() {
                            });
                            // Data is stored on the entry even when another tab is now selected,
                            // so switching back shows it at once through updateInfoShow.
                            info.setDataSource(mangeData);
                            // Only refresh the screen when the loaded tab is still the selected one
                            if (info == funLayout.getTabAt(funLayout.getSelectedTabPosition()).getTag())
                                AppUtil.setUI(ManageSurveyActivity.this, context -> updateInfoShow(info));
                        }
                    } catch (Exception e) {
                    }
                }
            }, this);
            webApi.setUrl(uri);
            webApi.setContent(getManageParameter(info));
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetManageFunDataFailure), e);
        }
    }

    /**
     * Refreshes the period values, the totals grid and the detail table from the entry's stored
     * data, all in one call.
     */
    private void updateInfoShow(ManageSurveyInfo info) {
        setGridTotalValue(info);
        setTotalValue(info);
        setContentValue(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only a back-key press with the down action finishes the screen and consumes the
            // event; every other key goes to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                finish();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Result code -1 is RESULT_OK and 0 is RESULT_CANCELED.
            switch (resultCode) {
                case -1:
                    // An OK result for request 15 replaces all filters with the returned JSON map
                    // and reloads the selected entry; if no JSON comes back, the old filters stay.
                    if (requestCode == 15) {
                        String json = data.getStringExtra("manageJson");
                        if (json != null) {
                            optionMap = JsonUtil.toObject(json, new TypeToken<Map>() {
                            });
                            getManageFunData(infoList.get(funLayout.getSelectedTabPosition()));
                        }
                    }
                    break;
                case 0:
                    // A canceled result reloads only when it carries "reset", without checking the
                    // request code. The filters become null, so the next request has no
                    // conditions.
                    if (data != null) {
                        String result = data.getStringExtra("manageJson");
                        if ("reset".equals(result)) {
                            optionMap = null;
                            getManageFunData(infoList.get(funLayout.getSelectedTabPosition()));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * Pairs a total sub item with its label and value views. Lombok generates the getters that
     * setTotalValue uses and a constructor taking the fields in declared order.
     */
    @Data
    @AllArgsConstructor
    private static class TotalHolder {
        private ManageTotalItemBase totalItemBase;
        private TextView label;
        private TextView name;
    }
}
