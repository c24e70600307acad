/*
 * Builds a home screen that shows a row of report cards, a row of count cards and a grid of
 * function menus, and fills them from cache, local SQLite records and web requests.
 * onActivityCreated binds the views it looks up on the host activity and wires the click handlers.
 * It then runs initPlugData, initReportSort, initReportList, initCountList and initGridList in
 * that order, because the sort and both list loaders work on the item lists that initPlugData
 * fills. Each card with a web API URL gets its own asynchronous request, whose callback copies the
 * result into that card and redraws only that card. The grid is rebuilt from the cached function
 * menu, filtered by a saved id record that is written back to SQLite, on setup, whenever the
 * fragment is shown again and when the common-menu editor returns OK.
 */
package com.zalvodex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.CountPlug.CountPlugItem;
import com.zalvodex.app.CountPlug.CountPlugResult;
import com.zalvodex.app.CountPlug.CountPlugView;
import com.zalvodex.app.CustomPopWindow.CustomPopGravity;
import com.zalvodex.app.CustomPopWindow.CustomPopWindow;
import com.zalvodex.app.Feature.EditHomeCommon.EditHomeCommonActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.ReportPlug.ReportPlugItem;
import com.zalvodex.app.ReportPlug.ReportPlugResult;
import com.zalvodex.app.ReportPlug.ReportPlugView;
import com.zalvodex.app.ReportPlug.ReportSortActivity;
import com.zalvodex.app.controls.home.HomeView;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.PlugParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FunUtil;
import com.zalvodex.app.core.util.ImageUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.SoftUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.HomeViewFun;
import com.zalvodex.app.enums.MenuType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plug lists and views are fields shared by the init, refresh and callback methods, and
 * request callbacks change the same card objects that those lists hold.
 */
public class NewHomeFragment extends Fragment {
    private HomeView homeView;

    private ImageView refreshBtn;

    private TextView titleView;

    private ReportPlugView reportPlugView;
    private CountPlugView countPlugView;

    private TextView reportAll;

    /**
     * Report cards in display order. initPlugData, initTestData and initReportSort replace the
     * whole list, so the view must be given the list again after each replacement.
     */
    private List<ReportPlugItem> reportPlugItemList;
    private List<CountPlugItem> countPlugItemList;

    private OnFragmentInteractionListener mListener;

    /**
     * Cached tag text, loaded lazily by getTAG and put in front of error toast messages.
     */
    private String TAG;

    /**
     * Report labels in the user's saved order, read from SQLite in initReportSort.
     */
    private List<String> reportSort = new ArrayList<>();

    /**
     * Guards the grid click handler. It is set true when a click starts opening a function. It
     * goes back to false only when FunUtil.OpenFun returns true, on resume, or when view setup
     * fails, and any click while it is true is ignored.
     */
    boolean success = false;

    /**
     * When true, onActivityCreated hides both plug views and replaces the title bar background.
     */
    private boolean adVersion = false;

    private SqliteDBManager sqliteDBManager;

    public NewHomeFragment() {

    }

    public static NewHomeFragment newInstance() {
        NewHomeFragment fragment = new NewHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    /**
     * Forwards a URI to the host activity only when the activity implements
     * OnFragmentInteractionListener; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the context implements the interface, so mListener can stay
        // null for the fragment's whole life.
        if (context instanceof NewHomeFragment.OnFragmentInteractionListener) {
            mListener = (NewHomeFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that no callback reaches an activity the fragment has left.
        mListener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are ignored; only RESULT_OK leads to a reload.
            if (resultCode == getActivity().RESULT_OK) {
                if (requestCode == ActivityFunCode.Report_Sort.getCode()) {
                    // The sort screen may have saved a new order, so the order is read again and
                    // the reordered list is handed to the view.
                    initReportSort();
                    reportPlugView.setVector(reportPlugItemList);
                } else if (requestCode == ActivityFunCode.Edit_Home_Common.getCode()) {
                    // The common-menu editor may have changed the saved home record, so the grid
                    // is rebuilt from it.
                    initGridList();
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(getActivity(), getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This must be set before the init calls below, which read the saved sort and the home
            // record through it.
            sqliteDBManager = SqliteDBManager.getInstance(getActivity());
            // Views are found on the host activity rather than on this fragment's root view, which
            // works because the inflated layout is attached to the activity by the time
            // onActivityCreated runs.
            refreshBtn = getActivity().findViewById(R.id.refresh_btn);
            reportAll = getActivity().findViewById(R.id.report_all);
            reportPlugView = getActivity().findViewById(R.id.report_view);
            countPlugView = getActivity().findViewById(R.id.count_view);
            homeView = getActivity().findViewById(R.id.home_fragment);

            homeView.addViewFun(HomeViewFun.TitleEdit);

            titleView = getActivity().findViewById(R.id.home_title_txt);
            titleView.setText(AppUtil.AppName.trim());

            // Refresh clears and requests again every web-backed card in both rows; it does not
            // touch the grid.
            refreshBtn.setOnClickListener(v -> {
                ImageUtil.rotateAnim(refreshBtn);
                refreshReportList();
                refreshCountList();
            });
            // Opens a popup listing every report card plus one trailing special item. Choosing a
            // normal card at popup index i moves report view item i to the top; the copy keeps the
            // list's order, so the indexes match. The special item opens the sort screen, whose OK
            // result is handled in onActivityResult.
            reportAll.setOnClickListener(v -> {
                CustomPopWindow<ReportPlugItem> customPopWindow = new CustomPopWindow(getActivity());
                List<ReportPlugItem> reportPlugItems = new ArrayList<>();
                // The list is copied so that the extra special item is never added to
                // reportPlugItemList itself.
                reportPlugItems.addAll(reportPlugItemList);
                reportPlugItems.add(new ReportPlugItem().setLabel("设置").setSpecial(true));
                customPopWindow.setVector(reportPlugItems);

                customPopWindow.addCustomPopGravity(CustomPopGravity.Bottom)
                        .addCustomPopGravity(CustomPopGravity.RightStart);
                customPopWindow.setItemOnClickListener((customPopItem, i) -> {
                    ReportPlugItem reportPlugItem = (ReportPlugItem) customPopItem;
                    if (!reportPlugItem.isSpecial()) {
                        reportPlugView.updateItemAsTop(i);
                    } else {
                        Intent intent = new Intent(getActivity(), ReportSortActivity.class);
                        startActivityForResult(intent, ActivityFunCode.Report_Sort.getCode());
                    }
                    customPopWindow.dismiss();
                });
                customPopWindow.show(reportAll);
            });


            // Only a click made while success is false goes through. If the item is null or
            // OpenFun returns false, success stays true and later clicks are ignored until
            // onResume clears it.
            homeView.setItemClickedListener(menuHandler -> {
                if (!success) {
                    success = true;
                } else {
                    return;
                }
                HomeViewItem homeViewItem = menuHandler.getItem();
                if (homeViewItem != null) {
                    if (FunUtil.OpenFun(getContext(), homeViewItem)) {
                        success = false;
                    }
                }
            });
            // A title-edit click opens the common-menu editor for the tapped group and passes the
            // group's name as GroupId; other functions are ignored.
            homeView.setHomeViewClickListener((homeViewFun, groupSender) -> {
                switch (homeViewFun) {
                    case TitleEdit:
                        Intent intent = new Intent(getActivity(), EditHomeCommonActivity.class);
                        intent.putExtra("GroupId", groupSender.getName());
                        startActivityForResult(intent, ActivityFunCode.Edit_Home_Common.getCode());
                        return;
                    default:
                        break;
                }
            });


            // The order matters: the lists are loaded first, reports are reordered before
            // initReportList hands them to the view and starts requests, and the grid does not
            // depend on the plugs.
            initPlugData();
            initReportSort();
            initReportList();
            initCountList();
            initGridList();

            // Hides both card rows and changes the title bar background when adVersion is true.
            if (adVersion) {
                reportPlugView.setVisibility(View.GONE);
                countPlugView.setVisibility(View.GONE);
                getActivity().findViewById(R.id.home_title_view).setBackground(getResources().getDrawable(R.drawable.describe));
            }
        } catch (Exception e) {
            // A setup failure also clears the click guard, so the grid is not left blocked.
            success = false;
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * Loads both plug lists from cache. The all-reports button is hidden when exactly one report
     * card exists, and this check runs before any placeholder fill. If either list is null or
     * empty, initTestData replaces both lists, so a cached count list is dropped when the reports
     * are missing and the other way round.
     */
    private void initPlugData() {
        reportPlugItemList = CacheUtil.getReportPlugs();
        countPlugItemList = CacheUtil.getCountPlugs();
        if (reportPlugItemList != null && reportPlugItemList.size() == 1) {
            reportAll.setVisibility(View.GONE);
        }
        if (reportPlugItemList == null || countPlugItemList == null ||
                reportPlugItemList.size() == 0 || countPlugItemList.size() == 0) {
            initTestData();
        }
    }

    /**
     * Builds fixed placeholder cards with dashes for values: two count cards, the second with
     * orange tag and count colours, and three report cards that show their left comparison as true
     * and their right as false. None of them is given a web API here.
     */
    private void initTestData() {
        countPlugItemList = new ArrayList<>();
        CountPlugItem countPlugItem = new CountPlugItem();
        countPlugItem.setCountValue("——").setLabel("开单数");
        countPlugItemList.add(countPlugItem);

        countPlugItem = new CountPlugItem();
        countPlugItem.setCountValue("——").setLabel("客户数").setTagValue("——%").setTagBackColor("#F86E21").setCountForeColor("#F86E21");
        countPlugItemList.add(countPlugItem);

        reportPlugItemList = new ArrayList<>();
        ReportPlugItem reportPlugItem = new ReportPlugItem();
        reportPlugItem.setValue("——").setLabel("交易额").setLeftLabel("同比上月").setLeftValue("—%").
                setLeftCompareValue(true).setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
        reportPlugItemList.add(reportPlugItem);

        reportPlugItem = new ReportPlugItem();
        reportPlugItem.setValue("——").setLabel("进货数").setLeftLabel("同比上月").setLeftValue("—%").
                setLeftCompareValue(true).setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
        reportPlugItemList.add(reportPlugItem);

        reportPlugItem = new ReportPlugItem();
        reportPlugItem.setValue("——").setLabel("送货数").setLeftLabel("同比上月").setLeftValue("—%").
                setLeftCompareValue(true).setRightLabel("环比昨日").setRightValue("—%").setRightCompareValue(false);
        reportPlugItemList.add(reportPlugItem);
    }

    /**
     * Reorders reportPlugItemList to follow the saved label order, and cards whose label is not in
     * the saved list keep their relative order after the sorted ones. For example, a saved order
     * [B, A] with cards [A, B, C] gives sortedList [B, A] and tempList [C], so the result is [B,
     * A, C]. Nothing changes when no record exists, its JSON is empty, or it parses to null.
     */
    private void initReportSort() {
        try {
            SqliteUnit uiSort = sqliteDBManager.findDate(SqliteDBFun.ReportSort.getValue());
            if (uiSort != null && com.zalvodex.app.core.util.StringUtil.isNotEmpty(uiSort.getJsonValue())) {
                reportSort = JsonUtil.toObject(uiSort.getJsonValue(), new TypeToken<List<String>>() {
                });

                if (reportSort != null) {
                    List<ReportPlugItem> sortedList = new ArrayList<>();
                    List<ReportPlugItem> tempList = new ArrayList<>();
                    // tempList starts as a copy of the cards and loses each matched card, leaving
                    // only the unmatched ones to append.
                    tempList.addAll(reportPlugItemList);
                    for (String sort : reportSort) {
                        for (ReportPlugItem reportPlugItem : reportPlugItemList) {
                            if (sort.equals(reportPlugItem.getLabel())) {
                                sortedList.add(reportPlugItem);
                                tempList.remove(reportPlugItem);
                            }
                        }
                    }

                    sortedList.addAll(tempList);
                    reportPlugItemList = sortedList;
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitSortFailure), e);
        }
    }

    /**
     * Clears the fetched fields of every card that has a web API and redraws it blank before
     * requesting fresh values, so old numbers are not shown while the request runs. Cards without
     * a web API keep their values.
     */
    private void refreshReportList() {
        try {
            if (reportPlugItemList != null && reportPlugItemList.size() > 0) {
                reportPlugView.setVector(reportPlugItemList);

                for (ReportPlugItem reportPlugItem : reportPlugItemList) {
                    if (StringUtil.isNotEmpty(reportPlugItem.getWebApi())) {
                        reportPlugItem.setValue(null);
                        reportPlugItem.setLeftValue(null);
                        reportPlugItem.setLeftCompareValue(null);
                        reportPlugItem.setRightValue(null);
                        reportPlugItem.setRightCompareValue(null);

                        reportPlugView.updateItemView(reportPlugItem);

                        getReportPlugValue(reportPlugItem);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG(), e);
        }
    }

    /**
     * Works like refreshReportList for count cards, where only the count and tag values are
     * cleared before the new request.
     */
    private void refreshCountList() {
        try {
            if (countPlugItemList != null && countPlugItemList.size() > 0) {
                countPlugView.setVector(countPlugItemList);
                for (CountPlugItem countPlugItem : countPlugItemList) {
                    if (StringUtil.isNotEmpty(countPlugItem.getWebApi())) {
                        countPlugItem.setCountValue(null);
                        countPlugItem.setTagValue(null);

                        countPlugView.updateItemView(countPlugItem);

                        getCountPlugValue(countPlugItem);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG(), e);
        }
    }

    /**
     * Hands the report list to the view, then starts one request per card that has a web API. The
     * values arrive later and update the cards one at a time. A null or empty list leaves the view
     * as it is.
     */
    private void initReportList() {
        try {
            if (reportPlugItemList != null && reportPlugItemList.size() > 0) {
                reportPlugView.setVector(reportPlugItemList);
                for (ReportPlugItem reportPlugItem : reportPlugItemList) {
                    if (StringUtil.isNotEmpty(reportPlugItem.getWebApi())) {
                        getReportPlugValue(reportPlugItem);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG(), e);
        }
    }

    /**
     * Count-card version of initReportList: it sets the view's list, then starts one request per
     * web-backed card.
     */
    private void initCountList() {
        try {
            if (countPlugItemList != null && countPlugItemList.size() > 0) {
                countPlugView.setVector(countPlugItemList);
                for (CountPlugItem countPlugItem : countPlugItemList) {
                    if (StringUtil.isNotEmpty(countPlugItem.getWebApi())) {
                        getCountPlugValue(countPlugItem);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG(), e);
        }
    }

    /**
     * Builds the home grid. The saved record maps a menu id to the ordered item ids shown for that
     * menu. If none is saved, a default takes the first four items of each non-empty menu: a menu
     * with items 11 to 16 records [11, 12, 13, 14], and one with two items records both. The
     * record then filters each cached menu and keeps listed items of accepted open modes in the
     * record's order. Menus left with no items are dropped, and the record is saved back whether
     * it was loaded or built.
     */
    private void initGridList() {
        try {
            List<Menu> esMenu = CacheUtil.getBillMenu(MenuType.Fun.getValue());
            Map<Integer, List<Long>> homeRecord = null;
            if (sqliteDBManager != null) {
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(SqliteDBFun.HomeRecord.getValue());
                if (sqliteUnit != null) {
                    String json = sqliteUnit.getJsonValue();
                    if (StringUtil.isNotEmpty(json)) {
                        homeRecord = JsonUtil.toObject(json, new TypeToken<Map<Integer, List<Long>>>() {
                        });
                    }
                }
            }

            // A default record is built only when nothing was loaded and the cached menu exists;
            // with neither, the grid is not changed.
            if (homeRecord == null && esMenu != null) {
                homeRecord = new HashMap<>();
                for (Menu menu : esMenu) {
                    List<MenuItem> menuItemList = menu.getItems();
                    if (menuItemList != null && menuItemList.size() > 0) {
                        List<Long> ids = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            if (i < menu.getItems().size()) {
                                ids.add(menuItemList.get(i).getId());
                            }
                        }
                        homeRecord.put(menu.getId(), ids);
                    }
                }
            }

            if (homeRecord != null) {
                List<Menu> newMenu = new ArrayList<>();
                if (esMenu != null && esMenu.size() > 0) {
                    for (Menu menu : esMenu) {
                        List<Long> temp = homeRecord.get(menu.getId());
                        List<MenuItem> items = menu.getItems();
                        List<MenuItem> newList = new ArrayList<>();
                        if (temp != null && items != null) {
                            // The outer loop runs over the recorded ids, so the grid follows the
                            // record's order rather than the menu's order.
                            for (Long id : temp) {
                                for (MenuItem menuItem : items) {
                                    // Items with any other open mode never appear on the grid,
                                    // even if their id is recorded.
                                    switch (AppFunTypeEnum.getAppFunTypeEnumByOpenMode(menuItem.getOpenMode())) {
                                        case Check:
                                        case SearchCheck:
                                        case Visit:
                                        case SearchVisit:
                                        case SearchTrail:
                                        case SearchInfo:
                                        case Report:
                                        case SearchBill:
                                        case DirectBill:
                                            if (id.equals(menuItem.getId())) {
                                                newList.add(menuItem);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            // A menu whose record matches no accepted item is left out of the grid
                            // entirely.
                            if (newList.size() > 0) {
                                menu.setItems(newList);
                                newMenu.add(menu);
                            }
                        }
                    }
                }
                homeView.setList(SoftUtil.ConvertMenu(newMenu));

                // Chooses between insert and update by whether a HomeRecord row is found, so a
                // default record built on first use is stored for later runs.
                if (sqliteDBManager != null) {
                    SqliteUnit sqliteUnit = sqliteDBManager.findDate(SqliteDBFun.HomeRecord.getValue());
                    if (sqliteUnit == null) {
                        sqliteDBManager.insert(SqliteDBFun.HomeRecord.getValue(), JsonUtil.toJson(homeRecord));
                    } else {
                        sqliteDBManager.update(SqliteDBFun.HomeRecord.getValue(), JsonUtil.toJson(homeRecord));
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.InitListFailure), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment lets grid clicks through again.
        success = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the grid each time the fragment becomes visible, which picks up changes to the
        // saved record or the cached menus.
        if (!hidden) {
            initGridList();
        }
    }

    /**
     * Implemented by a host activity that wants the URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends one request for a report card to its web API URL, with a body built from the card's
     * id. On a response with code 1 and non-empty content, the content is parsed as a
     * ReportPlugResult and copied onto the same card object held in reportPlugItemList. The card
     * view is then redrawn through AppUtil.setUI. Other responses leave the card as it was,
     * exceptions inside the callback are dropped, and failures while building or sending the
     * request show a toast.
     */
    private void getReportPlugValue(final ReportPlugItem reportPlugItem) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {
                    try {
                        if (resultEntity != null && resultEntity.getCode() == 1 && StringUtil.isNotEmpty(resultEntity.getContent())) {
                            ReportPlugResult reportPlugResult = JsonUtil.toObject(resultEntity.getContent().toString(),
                                    new TypeToken<ReportPlugResult>() {
                                    });
                            reportPlugItem.setValue(reportPlugResult.getValue());
                            reportPlugItem.setLeftValue(reportPlugResult.getLeftValue());
                            reportPlugItem.setLeftCompareValue(reportPlugResult.getLeftCompare());
                            reportPlugItem.setRightValue(reportPlugResult.getRightValue());
                            reportPlugItem.setRightCompareValue(reportPlugResult.getRightCompare());

                            AppUtil.setUI(getContext(), (object) -> {
                                reportPlugView.updateItemView(reportPlugItem);
                            });
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, getContext());
            webApi.setUrl(reportPlugItem.getWebApi());
            // If the card id is null, toString throws here and the catch below shows the failure
            // toast.
            webApi.setContent(PlugParameter.getReportParameter(reportPlugItem.getId().toString()));
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.GetReportPlugValueFailure), e);
        }
    }

    /**
     * Count-card version of getReportPlugValue. A code 1 response with content is parsed as a
     * CountPlugResult, and only the count and tag values are copied before the card is redrawn.
     */
    private void getCountPlugValue(final CountPlugItem countPlugItem) {
        try {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity resultEntity) {
                    try {
                        if (resultEntity != null && resultEntity.getCode() == 1 && StringUtil.isNotEmpty(resultEntity.getContent())) {
                            CountPlugResult countPlugResult = JsonUtil.toObject(resultEntity.getContent().toString(),
                                    new TypeToken<CountPlugResult>() {
                                    });
                            countPlugItem.setCountValue(countPlugResult.getValue());
                            countPlugItem.setTagValue(countPlugResult.getTagValue());

                            AppUtil.setUI(getContext(), (object) -> {
                                countPlugView.updateItemView(countPlugItem);
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }, getContext());
            webApi.setUrl(countPlugItem.getWebApi());
            webApi.setContent(PlugParameter.getCountParameter(countPlugItem.getId().toString()));
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + getString(R.string.GetCountPlugValueFailure), e);
        }
    }

    /**
     * Loads the tag from resources on first use and keeps it in TAG. getString needs the fragment
     * to be attached, so a callback that arrives after detach cannot build a toast message this
     * way.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.HomeFragment);
        return TAG;
    }
}
