/*
 * Shows a paged, searchable list of records for one configured function, with a saved filter
 * overlay, navigation to detail and add screens, and batch approval from a side drawer. onCreate
 * reads the function and record configuration from CacheUtil into fields, then calls initView,
 * initMenu and initSearchCondition in that order, since each uses views or fields set by the one
 * before. Paging state lives in searchResult and CurrentPageNum: refreshSelect resets it,
 * onScrollListener requests pages through selectData, and the reply advances it. Filter choices
 * are stored in SQLite per record id and reapplied when conditions or their options load.
 */
package com.zalvodex.app.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Approval.ApprovalActivity;
import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.BillSearch.SearchCondition;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.ClearEditTextWithIcon.ClearEditTextWithIcon;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewPadOrMargin;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppInfo;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoParameter;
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
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.ActivityFunCode;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.ApprovalType;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.enums.SupSearchResult;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewInfoManagerActivity extends AppCompatActivity {

    /**
     * onCreate replaces this with the configured add function, or with null when no AppInfo exists
     * for it; initView shows the add button only for a non-null, non-zero value.
     */
    private Long addfunId = -1l;      /*新增功能模块Id*/

    private String funId = "";              /*功能ID*/
    private String infoId ="";                 /*单据ID*/
    private String infoName = "";               /*单号名称*/
    private String alias = "";
    private String webApi = "";                 /*接口路径*/
    private String countApi="";               /*查询数量接口*/
    private boolean hadCount;            /*是否显示查询档案列表个数*/
    private String keyColumn = "";              /*单号键值*/
    private String infoColumns = "";            /*单据列表显示列*/
    private String offLineColumns ="";
    private String masterAlias = "";    /*主表别名*/
    /**
     * Set in onCreate from the current project and forced to true in debug builds.
     */
    private boolean canOffLine;

    private String checkWebApi;           /*审核接口路径*/
    private String checkApprovalWebApi;
    private String checkColumn;             /*审核状态列名*/
    private String auditorValue;   /*审核通过字段值*/
    private boolean hasCheck = false;    /*该标签()是否可审核*/
    private Long addInfoId;    /*自建档案单号*/
    /**
     * Has three states: true means approval goes through ApprovalActivity, false means direct
     * sign-off through checkSign, and null means the type is Change and getIsApproval has not
     * answered yet; initMenu hides the approval group while it is null.
     */
    private Boolean isApproval;
    /**
     * Raw approval type of the function; onCreate reads it only when hasCheck is true, otherwise
     * it stays 0 before being mapped through ApprovalType.getType.
     */
    private int hasApproval;
    /**
     * Selected controls of this record type, rebuilt by initSearchCondition; searchConditions gets
     * one entry for each config that has a control type.
     */
    private List<BillItem> apiConfig = new ArrayList<>();
    private List<Control> managerControls = new ArrayList<>();
    private List<SearchCondition> searchConditions =new ArrayList<>();
    /**
     * Paging state read by onScrollListener. Next allows another page request. Finish and None end
     * paging with a footer message. Fail shows the failure text. Hide clears the footer.
     */
    SupSearchResult searchResult = SupSearchResult.Next;
    /**
     * Rows requested per page; a reply shorter than this marks the last page. CurrentPageNum
     * starts at 1, and only a full page in selectData advances it.
     */
    Integer pageCount = 100;
    Integer CurrentPageNum=1;
    private AppFun infoFun;       /*当前功能*/
    private SqliteDBManager sqliteDBManager;         /*本地数据库对象*/

    /*resfreshLayout 下拉刷新控件*/
    SwipeRefreshLayout swipLayout;

    private DrawerLayout drawerLayout;           /*侧边栏*/
    private DrawLayoutView drawLayoutView;         /*侧边栏内容*/
    private DrawLayoutGroup approvelGroup;          /*菜单审核组*/

    private SupListView supListView;          /*滚动列表控件*/

    SupListViewAdapter supListViewAdapter;
    private List<SupListViewItem> list = new ArrayList<SupListViewItem>();
    /**
     * Maps each row's key value to its list item for the most recently added page only, because
     * addListView clears it on every call.
     */
    private Map<String, SupListViewItem> findItemMap = new HashMap<>();
    /**
     * Filled by getCount and shown in the title by setTitle.
     */
    private String countStr;       /*档案数量*/

    private ImageButton backBtn;         /*返回按钮*/
    private TextView titleView;         /*界面实际标题*/
    private ImageButton setBtn;         /*菜单*/

    private ClearEditTextWithIcon searchEdit;                   /*档案搜索输入框*/
    private ImageView scanBtn;                /*扫码按钮*/
    private Switch offLineSwitch;
    private Button addNewBtn;
    private LinearLayout contentView;

    private View querySettingView;
    private RecyclerView querySettingMaster;
    private RecyclerView querySettingDetailed;

    /**
     * Confirm closes the overlay if it is attached and persists the current choices before
     * reloading, so a later reopen restores them. It then restarts paging from page one.
     */
    private View.OnClickListener queryConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (querySettingView.getParent() != null){
                    ((ViewGroup)querySettingView.getParent()).removeView(querySettingView);
                }
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                refreshSelect();
            }
            catch(Exception ex)
            {
                AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryConfirmListener Failure:",ex);
            }
        }
    };

    /**
     * Reset clears the shared control selections, unselects every condition and the focused row,
     * and saves the resulting selection. The stored setting becomes an empty map rather than being
     * deleted.
     */
    private View.OnClickListener queryResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DeliverData.setControlSelects(null);
                if (querySettingView.getParent()!=null){
                    ((ViewGroup)querySettingView.getParent()).removeView(querySettingView);
                }
                if (searchConditions!=null && searchConditions.size()>0){
                    for (SearchCondition condition: searchConditions) {
                        condition.setClick(false);
                        if (condition.isSelect()){
                            condition.setSelect(false);
                            // Options are cleared only under conditions that were selected;
                            // options under unselected conditions keep their flags.
                            if (condition.getDetailed()!=null && condition.getDetailed().size()>0){
                                for (SearchCondition detail:condition.getDetailed()) {
                                    if (detail.isSelect()){
                                        detail.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                // Dropping the detail adapter empties the right-hand list, since no row is focused
                // any more.
                querySettingDetailed.setAdapter(null);
                refreshSelect();
            }
            catch(Exception ex)
            {
                AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryResetListener Failure:",ex);            }
        }
    };

    /*多选框监听*/
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        // Mirrors a row checkbox into the list's selection. In multiple mode the item is added
        // once to getSelectedItems and also becomes the current item. Unchecking removes it from
        // that list in multiple mode, or clears the current item in single mode. The approval
        // handler in initMenu reads getSelectedItems.
        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean b) {
            try {
                if (b) {
                    if (supListView.isMultiple()) {
                        if (!supListView.getSelectedItems().contains(supListViewItem))
                            supListView.getSelectedItems().add(supListViewItem);
                    }
                    supListView.setSelectItem(supListViewItem);
                }
                else {
                    if (supListView.isMultiple())
                        supListView.getSelectedItems().remove(supListViewItem);
                    else
                        supListView.setSelectItem(null);
                }
            }
            catch(Exception ex){
                AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure),ex);
            }
        }

        // This screen uses none of the list's sub-item parameter, API or control hooks, so each
        // returns null.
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
    };

    /**
     * Opening a row passes funId under the InfoId key, together with the key column and its value,
     * and hands the raw row map to the detail screen through the static DeliverData.SelectInfo.
     * The Info_Detail request code makes onActivityResult clear the search text and reload.
     */
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {
            try {
                String value = item.getString(keyColumn);
                Bundle bundle = new Bundle();
                bundle.putString("InfoId",funId);
                bundle.putString("InfoName",infoName);
                bundle.putString("KeyValue",value);
                bundle.putString("keyColumn",keyColumn);
                bundle.putString("Alias",alias);
                DeliverData.SelectInfo = (LinkedTreeMap) item.getDataSource();
                Intent intent = new Intent(getBaseContext(), InfoDetailedActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,ActivityFunCode.Info_Detail.getCode());
            }
            catch(Exception ex)
            {
                AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + getString(R.string.OnIListViewItemClickListenerFailure),ex);
            }
        }
    };

    /**
     * Treats the keyboard Send or Done action, or an Enter key press, as a search. An empty box is
     * ignored, so clearing the text alone does not reload. Returning false leaves the event to the
     * default editor handling.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_SEND
                    || i == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null
                    && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN))
            {
                if (StringUtil.isNotEmpty(String.valueOf(searchEdit.getText())))
                {
                    refreshSelect();
                }
            }
            return false;
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // Pull-to-refresh is enabled only when the list is fully at the top: position 0 is the
        // first visible child and its top is not above the top padding. Otherwise a downward swipe
        // inside the list would start a reload.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getChildCount() > 0 && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop()>=view.getPaddingTop()){
                swipLayout.setEnabled(true);
            }else{
                swipLayout.setEnabled(false );
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount){
                switch (searchResult)
                {
                    // footText doubles as an in-flight guard. It is set to the loading text before
                    // a request and reset to empty only when selectData receives a full page, so
                    // repeated scroll callbacks while waiting do not send the same page again.
                    case Next:
                        if (supListViewAdapter.getCount()>1){
                            if (footText.getText().equals("")){
                                footLoad.setVisibility(View.VISIBLE);
                                footText.setText(getString(R.string.loading_next_page));
                                selectData(getSearchParameter());
                            }
                        }
                        else if (supListViewAdapter.getCount()==0&&!footText.getText().equals(getString(R.string.loading))){
                            footLoad.setVisibility(View.VISIBLE);
                            footText.setText(getString(R.string.loading));
                            selectData(getSearchParameter());
                        }
                        break;
                    case Finish:
                        // Each state first checks whether the footer already shows its text, so
                        // the same state is not rewritten on every scroll callback.
                        if (!(footLoad.getVisibility() == View.GONE && footText.getText().equals(getString(R.string.is_last_page))))
                        {
                            footLoad.setVisibility(View.GONE);
                            // Finish with rows shows the last-page text; Finish with no rows shows
                            // the no-result text.
                            if (supListViewAdapter.getVector().size()>0){
                                footText.setText(getString(R.string.is_last_page));
                            }
                            else{
                                footText.setText(getString(R.string.find_no_result));
                            }
                        }
                        break;
                    case None:
                        if (!(footLoad.getVisibility()==View.GONE&&footText.getText().equals(getString(R.string.find_no_result)))){
                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.find_no_result));
                        }
                        break;
                    case Fail:
                        if (!(footLoad.getVisibility() == View.GONE&&footText.getText().equals(getString(R.string.loading_failure)))){
                            footLoad.setVisibility(View.GONE);
                            footText.setText(getString(R.string.loading_failure));
                        }
                        break;
                    case Hide:
                        if (footLoad.getVisibility() != View.GONE){
                            footLoad.setVisibility(View.GONE);
                        }
                        if (!footText.getText().equals("")){
                            footText.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }else{
                // Once the footer is scrolled off screen, a lingering connection-failure text is
                // cleared.
                if (footText.getText().equals(getString(R.string.connect_failure)))
                {
                    footText.setText("");
                }
            }
        }
    };

    /**
     * Returns the screen y just below the view: its top y plus its height plus both vertical
     * paddings. With the search box at y 200, height 48 and 8 px padding on each side, it gives
     * 264, which showSearchSettingView uses as the overlay's top margin plus 4 dp.
     */
    private int getMoveHeight(View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
    }

    /**
     * Adds a vertical divider of the given dp height and colour to a recycler view, with no line
     * drawn under the last row.
     */
    private void addViewDivider(RecyclerView view,int height,int colorId){
        try {
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this,height), getResources().getColor(colorId));
            divider.setDrawLastItem(false);
            view.addItemDecoration(divider);
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.AddViewDividerFailure),ex);
        }
    }

    /**
     * Toggles the filter overlay, attached to the window's decor view below the search box so it
     * covers the list. The view is built once and kept in querySettingView. Later calls either
     * detach it and save the choices, or restore the stored choices and reattach it. The left list
     * shows conditions, each with a checkbox; the right list shows the options of the focused
     * condition.
     */
    private void showSearchSettingView() {
        try {
            FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            params.setMargins(0, getMoveHeight(searchEdit) + DensityUtil.dipToPx(this,4), 0, 0);
            if (querySettingView == null) {
                // Stored choices are applied before the adapters first bind, so the checkboxes
                // start in their stored state.
                setSearchItemSelect();
                querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
                querySettingView.setTag("QuerySettingVIew");
                querySettingMaster = querySettingView.findViewById(R.id.list_condition_type);
                querySettingDetailed = querySettingView.findViewById(R.id.list_condition_item);
                querySettingMaster.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
                querySettingDetailed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
                addViewDivider(querySettingMaster,1,R.color.draw_listview_line);
                addViewDivider(querySettingDetailed,1,R.color.draw_listview_line);
                Button btnConfirm = querySettingView.findViewById(R.id.btn_confirm);
                Button btnReset = querySettingView.findViewById(R.id.btn_reset);
                btnConfirm.setOnClickListener(queryConfirmListener);
                btnReset.setOnClickListener(queryResetListener);

                BaseRecyclerAdapter<SearchCondition> adapter = new BaseRecyclerAdapter<SearchCondition>(this,
                        searchConditions, R.layout.list_item_search_mulselect_condition,
                        (position, itemView) -> {
                            try {
                                SearchCondition item = searchConditions.get(position);
                                if (item.getDetailed()!=null && item.getDetailed().size()>0){
                                    showQuerySettingDetailedView(item);
                                }
                                else{
                                    querySettingDetailed.setAdapter(null);
                                }
                                if (!item.isClick()){
                                    for (SearchCondition conditioin:searchConditions) {
                                        conditioin.setClick(false);
                                    }
                                    item.setClick(true);
                                }
                                querySettingMaster.getAdapter().notifyDataSetChanged();
                            }
                            catch(Exception ex){
                                AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryMaster OnClick Failure:"  ,ex);
                            }
                        })
                {
                    @Override
                    public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                        try {
                            TextView itemName = (TextView)holder.getView(R.id.txt_label);
                            CheckBox itemCheck = (CheckBox) holder.getView(R.id.image_dagou);
                            itemName.setText(item.getName());
                            if (item.isSelect())
                                itemCheck.setChecked(true);
                            else
                                itemCheck.setChecked(false);

                            // Checking a condition clears the shared control selections, focuses
                            // the row, and resets its options so that only the first is selected
                            // and its value is copied onto the condition. Unchecking leaves every
                            // option unselected. For example, a condition with options A and B
                            // becomes selected with value A.
                            itemCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DeliverData.setControlSelects(null);
                                    item.setSelect(itemCheck.isChecked());
                                    boolean refreshMastor = false;
                                    if (!item.isClick()){
                                        for (SearchCondition conditioin:searchConditions) {
                                            conditioin.setClick(false);
                                        }
                                        item.setClick(true);
                                        refreshMastor = true;
                                    }

                                    if (item.getDetailed()!=null && item.getDetailed().size()>0){
                                        for (SearchCondition detail:item.getDetailed()) {
                                            detail.setSelect(false);
                                        }
                                        if (itemCheck.isChecked()){
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());
                                        }
                                        showQuerySettingDetailedView(item);
                                    }
                                    else{
                                        querySettingDetailed.setAdapter(null);
                                    }
                                    // The condition list is rebound only when the focus moved;
                                    // otherwise the checkbox already shows the new state.
                                    if (refreshMastor){
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            });
                            if (item.isClick())
                            {
                                holder.getView(R.id.condition_layout).setBackgroundColor(NewInfoManagerActivity.this.getResources().getColor(R.color.white));
                            }
                            else{
                                holder.getView(R.id.condition_layout).setBackgroundColor(NewInfoManagerActivity.this.getResources().getColor(R.color.colorBackgroup));
                            }
                        }
                        catch(Exception ex){
                            AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryMaster Adapter Failure:",ex);
                        }
                    }
                };
                querySettingMaster.setAdapter(adapter);
                rootView.addView(querySettingView, params);
                // Tapping the shaded area below the panel closes it and saves the choices, without
                // reloading the list.
                querySettingView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ViewGroup)querySettingView.getParent()).removeView(querySettingView);
                        saveQuerySetting();
                    }
                });

            } else {
                // A second tap on the search icon while the overlay is shown closes it and saves;
                // otherwise the stored choices are reapplied before it is shown again.
                if (querySettingView.getParent() != null){
                    ((ViewGroup)querySettingView.getParent()).removeView(querySettingView);
                    saveQuerySetting();
                }
                else{
                    setSearchItemSelect();
                    rootView.addView(querySettingView, params);
                }
            }
        }
        catch (Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.ShowQuerySettingViewFailure),ex);
        }
    }

    /**
     * Binds the options of one condition to the right list. A tap counts only while the condition
     * itself is checked. It then makes the tapped option the single selected one and copies its
     * value to the condition, which getSearchParameter later uses in an equality filter.
     */
    private void showQuerySettingDetailedView(SearchCondition condition) {
        try {
            BaseRecyclerAdapter<SearchCondition> adapter = new BaseRecyclerAdapter<SearchCondition>(this,
                    condition.getDetailed(), R.layout.list_item_select_condition,
                    (position, itemView) -> {
                        try {
                            if (condition.isSelect())
                            {
                                SearchCondition detailed = condition.getDetailed().get(position);
                                if (!detailed.isSelect()){
                                    for (SearchCondition cond:condition.getDetailed()) {
                                        cond.setSelect(false);
                                    }
                                    detailed.setSelect(true);
                                }
                                condition.setValue(detailed.getValue());
                                querySettingDetailed.getAdapter().notifyDataSetChanged();
                            }
                        }
                        catch(Exception ex){
                            AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryDetailed OnClick Failure:"  ,ex);
                        }
                    })
            {

                @Override
                public void bindHolder(ViewHolder holder, SearchCondition detailed, int position) {
                    try {
                        ((TextView)holder.getView(R.id.txt_label)).setText(detailed.getName());
                        // INVISIBLE keeps the check mark's space in the row layout for unselected
                        // options.
                        if (detailed.isSelect())
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        else
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + " QueryDetailed Adapter Failure:",ex);
                    }
                }
            };
            querySettingDetailed.setAdapter(adapter);
        }
        catch(Exception ex)
        {
            AppUtil.Toast(this,getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure),ex);
        }
    }

    /**
     * Loads the stored selection map for this record id and applies it to every condition. Nothing
     * changes when there is no database, no stored row, or an empty JSON value.
     */
    private void setSearchItemSelect(){
        try {
            if (sqliteDBManager != null) {
                SqliteUnit searchSqlist = sqliteDBManager.findDate(infoId +"_"+ SqliteDBFun.InfoSearchCondition.getValue());
                if (searchSqlist != null && StringUtil.isNotEmpty(searchSqlist.getJsonValue())) {
                    Map<String, Object> conditionsMap = JsonUtil.toObject(searchSqlist.getJsonValue(), Map.class);
                    for (SearchCondition detailed : searchConditions) {
                        setSearchItemSelect(conditionsMap, detailed);
                    }
                }
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.SetSearchItemSelectFailure),ex);
        }
    }

    /**
     * Sets one condition's state from a stored map keyed by condition id. A stored key wins;
     * otherwise the condition's default value is used, but only when a map exists. For conditions
     * with options, the option whose value matches ignoring case becomes selected and its value is
     * copied. If none matches, or the stored value is null, the condition is unselected again. For
     * example, stored 15 mapped to a selects option A. When neither source applies, the existing
     * state is left as it is.
     */
    private void setSearchItemSelect(Map<String, Object> conditionsMap, SearchCondition detailed) {
        String conditionValue=null;
        Boolean select=false;
        try {
            if (conditionsMap!=null && conditionsMap.containsKey(detailed.getId().toString())){
                conditionValue = StringUtil.getDataStr(conditionsMap, detailed.getId().toString());
                select = true;
            }
            else if (conditionsMap!=null && detailed.getDefValue()!=null){
                conditionValue = detailed.getDefValue();
                select = true;
            }
            if (select) {
                detailed.setSelect(true);//选择条件
                if (detailed.getDetailed()!=null && detailed.getDetailed().size()>0)
                {
                    if (conditionValue!=null){
                        boolean findDetailed=false;
                        for (SearchCondition condition:detailed.getDetailed()) {
                            // Every matching option is marked selected, not only the first.
                            if (condition.getValue().toString().equalsIgnoreCase(conditionValue))
                            {
                                condition.setSelect(true);
                                detailed.setValue(condition.getValue());
                                findDetailed = true;
                            }
                        }
                        if (!findDetailed){
                            detailed.setSelect(false);
                        }
                    }
                    else{
                        detailed.setSelect(false);//数据不存在
                    }
                }
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.SetSearchItemSelectFailure),ex);
        }
    }

    /**
     * Persists the selection as a map from each selected condition's id to its selected option
     * value, or to null for conditions without options. It then inserts or updates the row keyed
     * by infoId, an underscore and the InfoSearchCondition value. Unselected conditions are left
     * out, so restoring treats them as absent. For example, text condition 12 selected plus option
     * B of condition 15 gives 12 mapped to null and 15 mapped to B.
     */
    private void saveQuerySetting(){
        try {
            if (sqliteDBManager != null) {
                Map<String,Object> map = new HashMap<>();
                for (SearchCondition detailed : searchConditions) {
                    if (detailed.isSelect()){
                        String key = detailed.getId().toString();
                        Object val = null;
                        if (detailed.getDetailed()!=null && detailed.getDetailed().size()>0){
                            for (SearchCondition value : detailed.getDetailed()) {
                                if (value.isSelect()){
                                    val = value.getValue();
                                    break;
                                }
                            }
                        }
                        map.put(key,val);
                    }
                }
                if (sqliteDBManager.findDate(infoId +"_"+ SqliteDBFun.InfoSearchCondition.getValue()) == null) {
                    sqliteDBManager.insert(infoId +"_"+ SqliteDBFun.InfoSearchCondition.getValue(), JsonUtil.toJson(map));
                } else {
                    sqliteDBManager.update(infoId +"_"+ SqliteDBFun.InfoSearchCondition.getValue(), JsonUtil.toJson(map));
                }
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.SaveQuerySettingFailure),ex);
        }
    }

    /**
     * Rebuilds the list for the switch state and reloads from page one.
     */
    private void onOffLineSwitchChecked(View v){
        boolean offLine = offLineSwitch.isChecked();
        offLineViewSet(offLine);
        refreshSelect();
    }

    /**
     * Sets the app-wide offline search flag and recreates the list view, which uses the offline
     * columns when offline.
     */
    private void offLineViewSet(boolean offLine){
        try {
            AppUtil.setOffLineSearch(offLine);
            initListView(offLine);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitViewFailure),ex);
        }
    }

    private void saveDragListSetting(){
    }

    /**
     * Looks up the views and wires their listeners. offLineViewSet(false) creates the list and its
     * adapter here, so initMenu and refreshSelect must run after this. The title shows the offline
     * mark unless the app is online and offline search is off.
     */
    private void initView(){
        try {
            offLineSwitch = findViewById(R.id.offLine_switch);
            drawerLayout = findViewById(R.id.draw_menu);
            drawLayoutView = findViewById(R.id.draw_view);
            backBtn = findViewById(R.id.left_button);
            titleView = findViewById(R.id.title_Content);
            setBtn = findViewById(R.id.right_button);
            searchEdit = findViewById(R.id.search_view);
            scanBtn = findViewById(R.id.scan_btn);
            swipLayout = findViewById(R.id.swip_layout);
            contentView = findViewById(R.id.billmanager_content);
            addNewBtn = findViewById(R.id.btn_new);
            offLineSwitch.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER);
            offLineSwitch.setVisibility(View.GONE);

            offLineViewSet(false);

            backBtn.setOnClickListener(view -> {
                NewInfoManagerActivity.this.finish();
            });

            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch())
                setTitle(false);
            else
                setTitle(true);

            // The add button opens NewInfoActivity for the add function with request code 1001.
            // Returning from it leaves the list unchanged, since onActivityResult reacts only to
            // the scan, detail and approval codes.
            if (addfunId != null && addfunId != 0l) {
                //新增
                addNewBtn.setVisibility(View.VISIBLE);
                addNewBtn.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("InfoId", addfunId.toString());
                    Intent intent = new Intent(this, NewInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1001);
                });
            }
            else
            {
                addNewBtn.setVisibility(View.GONE);
            }

            // The search box icon hides the keyboard if the box has focus, then opens the filter
            // overlay, but only when conditions exist. Returning true consumes the touch.
            searchEdit.setIconClickListener(event -> {
                if (searchEdit.isFocused()){
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                }
                if (searchConditions!=null && searchConditions.size()>0){
                    showSearchSettingView();
                }
                return true;
            });
            searchEdit.setOnEditorActionListener(onEditorActionListener);

            //扫码
            if (MachineType.MoByDataN52 == AppUtil.getMachineType())
            {
                // On the MoByDataN52 machine type the scan button is hidden; on others it opens
                // the scanner.
                scanBtn.setVisibility(View.GONE);
            }
            else {
                scanBtn.setOnClickListener(view -> openScan());
            }

            swipLayout.setColorSchemeResources(R.color.colorBlue);
            // Pull-to-refresh only resets paging; the spinner is stopped by the reply or the error
            // in selectData.
            swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshSelect();
                }
            });

            // The count request runs only when the record type asks for it and a count API is
            // configured.
            if (hadCount && StringUtil.isNotEmpty(countApi)) {
                getCount();
            }
            searchEdit.requestFocus();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * Builds the right-hand drawer only when the function can be checked and both the status
     * column and the approved value are set. Otherwise the drawer is locked closed, the menu
     * button is hidden, and row checkboxes and multi-select are turned off. The approval group is
     * added only when CacheUtil grants the approve role for addfunId.
     */
    private void initMenu(){
        try {
            if (hasCheck &&
                    StringUtil.isNotEmpty(checkColumn) &&
                    StringUtil.isNotEmpty(auditorValue)) {

                setBtn.setOnClickListener(view -> {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                });

                List<DrawLayoutGroup> groups = new ArrayList<DrawLayoutGroup>();

                if (CacheUtil.getApproveRole(addfunId)) {
                    approvelGroup = new DrawLayoutGroup();
                    // While the approval type is still unknown, the group is created hidden;
                    // getIsApproval shows it once the server answers.
                    if (isApproval == null) {
                        approvelGroup.setVisiable(false);
                    }
                    approvelGroup.setTitle("审核");

                    FunCheck item = new FunCheck();
                    item.setCheckType(0);
                    item.setIcoName("versionupdate");
                    item.setName("审核");
                    item.setVisible(true);

                    DrawLayoutItem approveItem = new DrawLayoutItem(-1l, item.getName(), item.getIcoName(), "Approve");
                    approveItem.setControlType("imageClick");
                    approveItem.setDataSource(item);
                    approveItem.setItemHeight(35);
                    approvelGroup.addItem(approveItem);

                    groups.add(approvelGroup);
                }

                drawLayoutView.setList(groups);
                drawLayoutView.setDrawLayoutClickListenter((handler) -> {
                    drawerLayout.closeDrawers();
                    switch (handler.getItem().getOpenMark()) {
                        case "Approve":
                            try {
                                // Only selected rows whose status column differs from auditorValue
                                // are used. Rows that are already approved are skipped, and when
                                // none are left a tip is shown instead.
                                if (supListView.getSelectedItems()!=null && supListView.getSelectedItems().size()>0) {
                                    boolean approval = false;
                                    // Process approval copies the raw row maps into DeliverData's
                                    // shared list and lets ApprovalActivity handle them; its
                                    // Approval result code triggers a reload. Otherwise each row
                                    // becomes an ApproveParameter whose master map drops null
                                    // values and has its keys converted by underlineToCamel with
                                    // the underscore separator, and the batch goes to checkSign.
                                    if (isApproval) {
                                        DeliverData.getSelectApprovalMaps().clear();
                                        for (SupListViewItem item : supListView.getSelectedItems()) {
                                            if (!auditorValue.equals(item.getData(checkColumn))) {
                                                LinkedTreeMap senderData = (LinkedTreeMap) item.getDataSource();
                                                DeliverData.getSelectApprovalMaps().add(senderData);
                                                approval = true;
                                            }
                                        }
                                        if (approval) {
                                            Intent intent = new Intent(this, ApprovalActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ID", String.valueOf(addfunId));
                                            bundle.putString("NAME", infoName);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, ActivityFunCode.Approval.getCode());
                                        } else {
                                            AppUtil.Toast(this, "无待审核单据");
                                        }
                                    } else {
                                        List<ApproveParameter> approves = new ArrayList<>();
                                        for (SupListViewItem item : supListView.getSelectedItems()) {
                                            if (!auditorValue.equals(item.getData(checkColumn))) {
                                                Map<String, Object> objectMap = new HashMap<>();
                                                for (Object key : item.getMap().keySet()) {
                                                    Object value = item.getMap().get(key);
                                                    if (value != null) {
                                                        objectMap.put(StringUtil.underlineToCamel(key.toString(), "_"), value);
                                                    }
                                                }

                                                // infoId must parse as an integer; a parse failure
                                                // ends in the ApproveFailure toast from the
                                                // surrounding catch.
                                                ApproveParameter approve = new ApproveParameter(Integer.parseInt(infoId), infoName);
                                                approve.setMaster(objectMap);
                                                approves.add(approve);
                                                approval = true;
                                            }
                                        }
                                        if (approval) {
                                            checkSign(approves);
                                        } else {
                                            AppUtil.Toast(this, "无待审核单据");
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(this, getTAG() + getString(R.string.ApproveFailure), ex);
                            }
                            break;
                    }
                });
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setBtn.setVisibility(View.GONE);

                supListView.setChooseOpen(false);
                supListView.setMultiple(false);
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitMenuDataFailure),ex);
        }
    }

    /**
     * Rebuilds the filter conditions from the cached controls of this record type. Only controls
     * marked for selection become conditions, minus the one named by the bill_date string, and
     * only those with a control type. When nothing is stored yet for this record id, the first
     * condition starts selected. Select and combo conditions get a default value and fetch their
     * options asynchronously. The hint and the stored choices are applied at the end, and the
     * search box is hidden when no condition exists.
     */
    private void initSearchCondition(){
        try {
            managerControls.clear();
            apiConfig.clear();
            searchConditions.clear();
            boolean initSelect = true;
            if (sqliteDBManager!=null){
                SqliteUnit unit = sqliteDBManager.findDate(infoId+"_"+SqliteDBFun.InfoSearchCondition.getValue());
                if (unit!=null) {
                    initSelect = false;
                }
            }

            List<InfoControl> controls = CacheUtil.getInfoControl(infoId);
            if (controls != null) {
                for (InfoControl item : controls) {
                    if (item.getSelect()!=null && item.getSelect()) {
                        BillItem<InfoControl> config = BillItem.createBill(item);
                        if (config.getMarkName().equalsIgnoreCase(getString(R.string.bill_date)))
                        {
                            continue;
                        }
                        apiConfig.add(config);

                    }
                }
                for (BillItem config:apiConfig){
                    if (StringUtil.isEmpty(config.getControlType())){
                        continue;
                    }

                    SearchCondition searchCondition = new SearchCondition(config);
                    if (initSelect)
                    {
                        searchCondition.setSelect(true);
                        initSelect = false;
                    }
                    searchConditions.add(searchCondition);
                    switch (config.getControlType()){
                        case "ControlSelect":
                        case "ControlCom":
                        case "ControlComEdit":
                            String def = null;
                            // A system default applies only when it has a value and the control
                            // has its own web API. For the 业务员 control with no default, the
                            // current ERP user's employee id is used instead.
                            SysDefault sysDefault = CacheUtil.getSysDefault(1,config.getMarkId(),null);
                            if (sysDefault!=null
                                    && StringUtil.isNotEmpty(sysDefault.getValue())
                                    && StringUtil.isNotEmpty(config.getWebApi()))
                                def = sysDefault.getValue();
                            if (config.getMarkName().equals("业务员") && StringUtil.isEmpty(def)){
                                def = CacheUtil.getCurrentErpUser().getEmpId();
                            }
                            searchCondition.setDefValue(def);

                            if (initSelect)
                            {
                                getDetailedCondition(searchCondition,true);
                                initSelect = false;
                            }
                            else {
                                getDetailedCondition(searchCondition,false);
                            }
                    }
                }
            }
            if (searchEdit!=null &&
                    searchConditions!=null &&
                    searchConditions.size()>0) {
                // The hint lists at most the first three condition names with spaces removed,
                // joined by 、. It ends with 等查询 when there are more than three, otherwise with 查询.
                // Conditions A, B, C and D give 输入A、B、C等查询; conditions A and B give 输入A、B查询.
                StringBuffer sb = new StringBuffer("输入");
                for (int i = 0; i < searchConditions.size() && i < 3; i++) {
                    SearchCondition condition = searchConditions.get(i);
                    if (!sb.toString().equals("输入")){
                        sb.append('、');
                    }
                    sb.append(condition.getName().replace(" ",""));
                }
                if (searchConditions.size()>3){
                    sb.append("等查询");
                }
                else {
                    sb.append("查询");
                }
                searchEdit.setHint(sb);
                // Options are still loading here, so this pass selects conditions by stored key
                // only. getDetailedCondition applies the stored option again when its reply
                // arrives.
                setSearchItemSelect();
            }
            if (searchConditions==null || searchConditions.size()==0){
                searchEdit.setVisibility(View.GONE);
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitControlFailure),ex);
        }
    }

    /**
     * Replaces the list view inside contentView with a fresh one and a new adapter, so any loaded
     * rows are discarded. The footer's text and spinner are kept in footText and footLoad, which
     * onScrollListener and selectData use as paging state. Offline mode shows offLineColumns when
     * they are configured, otherwise infoColumns.
     */
    private void initListView(boolean offLine){
        try {
            contentView.removeAllViews();
            supListView = new SupListView(this);
            supListView.setChooseOpen(true);
            supListView.setMultiple(true);
            supListView.setVerticalScrollBarEnabled(false);
            ListViewPadOrMargin ListViewMargin = new ListViewPadOrMargin(0, 10, 0, 10);
            supListView.setMargin(ListViewMargin);
            contentView.addView(supListView);
            supListViewAdapter = new SupListViewAdapter(this, supListView);

            View footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
            View loadingview = footer.findViewById(R.id.loading_content);
            supListView.addFooterView(footer);
            supListView.setFooter(loadingview);

            footText = (TextView) footer.findViewById(R.id.text_view);
            footLoad = footer.findViewById(R.id.loading_view);

            SupListenerBuilder builder =
                    new SupListenerBuilder().setOnSubItemKeyListener(onSubItemKeyListener).setOnIListViewItemClickListener(onIListViewItemClickListener);
            supListViewAdapter.setListener(builder);
            supListViewAdapter.setListener(builder);
            String listColumn = infoColumns;
            if (offLine && StringUtil.isNotEmpty(offLineColumns)){
                listColumn = offLineColumns;
            }
            supListViewAdapter.setColumns(listColumn);
            supListViewAdapter.notifyDataSetChanged();

            //查询列表完毕显示方法
            supListView.setOnScrollListener(onScrollListener);

        } catch (Exception ex) {
            AppUtil.Toast(this,getTAG() + getString(R.string.InitListViewFailure),ex);
        }
    }

    /**
     * Restarts paging with page one, state Next and an empty adapter. No request is sent here:
     * onScrollListener sends the page-one request once it sees the empty adapter. Pull-to-refresh,
     * confirm, reset and returned results all reload this way.
     */
    private void refreshSelect() {
        try {
            CurrentPageNum =1;
            searchResult = SupSearchResult.Next;
            supListViewAdapter.clear();
        } catch (Exception ex) {
            AppUtil.Toast(this,getTAG() + getString(R.string.RefreshSelectFailure),ex);
        }
    }

    /**
     * Opens the scanner for a single code. Request code 11 makes onActivityResult put the first
     * scanned text into the search box and reload.
     */
    private void openScan() {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, Capture.class);
            bundle.putString("BillName", infoName);
            bundle.putBoolean("OnlyScan", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 11);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.OpenScanFailure),ex);
        }
    }

    /*数据加载*/
    public void addListView(List<LinkedTreeMap> infoList){
        // Runs on the UI thread through AppUtil.setUI. Each row map becomes an item whose id is
        // the key column value, or an empty string when the column is missing, and the items are
        // appended to the adapter. Rows with the same key share one findItemMap entry, and the
        // later row wins.
        try {
            AppUtil.setUI(this, (a) -> {
                findItemMap.clear();
                List<SupListViewItem> items = new ArrayList<>();
                for (LinkedTreeMap MapData : infoList) {
                    String currentValue = StringUtil.getData(MapData, keyColumn, "");
                    SupListViewItem item = new SupListViewItem();
                    item.setId(currentValue.toString());
                    item.setDataSource(MapData);
                    list.add(item);
                    items.add(item);
                    findItemMap.put(currentValue.toString(), item);
                }
                supListViewAdapter.addList(items);
                supListViewAdapter.notifyDataSetChanged();
            });
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.AddListViewFailure),ex);
        }
    }

    /*单据基本信息*/
    private BillParameter getInfo(SearchCondition item) {
        //单据基本信息
        BillParameter Info = new BillParameter();
        // Fills both the bill and info identity from infoId and infoName, and adds the control id,
        // mark and type when a condition is given. On failure the partly filled object is still
        // returned.
        try {
            Info.setBillId(infoId);
            Info.setBillName(infoName);
            Info.setInfoId(infoId);
            Info.setInfoName(infoName);
            if (item != null) {
                Info.setControlId(item.getId());
                Info.setControlMark(item.getMarkName());
                Info.setControlType(item.getControlTypeId());
            }
            return Info;
        } catch (Exception ex) {
            AppUtil.Toast(this,getTAG() + getString(R.string.GetInfoFailure),ex);
            return Info;
        }
    }

    /**
     * Builds the query for the current page. Each selected select or combo condition with a value
     * adds an equality filter. Every other selected condition adds a like filter on the search
     * text when the text is non-empty. Filters of conditions flagged isIndeSearch go directly onto
     * the request; the rest are collected into one group with the symbol or. For example, selected
     * text conditions code and name with text A1 give one or group: code like A1, name like A1.
     */
    private SearchBillParameter getSearchParameter() {
        SearchBillParameter searchBillParameter = new SearchBillParameter();
        try {
            searchBillParameter.setBillId(infoId);
            searchBillParameter.setBillName(infoName);
            searchBillParameter.setPageCount(pageCount);
            searchBillParameter.setCurrentPage(CurrentPageNum);
            if (searchConditions != null) {
                SearchParameter parameter = new SearchParameter();
                parameter.setSymbol("or");
                for (SearchCondition detailed:searchConditions){
                    if (detailed.isSelect()){
                        switch (detailed.getControlType()) {
                            case "ControlSelect":
                            case "ControlCom":
                            case "ControlComEdit":
                                    if (detailed.getValue() != null) {
                                        String alias = "";
                                        // The column gets the masterAlias and a dot as prefix only
                                        // when both are non-empty; alias m and column code give
                                        // m.code.
                                        if (StringUtil.isNotEmpty(masterAlias)&&StringUtil.isNotEmpty(detailed.getColumn()))
                                            alias = masterAlias+".";
                                        // The value's runtime simple class name is passed along
                                        // with the column, operator and value.
                                        SearchParameter searchParameter = new SearchParameter(alias+detailed.getColumn(), "=", detailed.getValue().toString(), null, detailed.getValue().getClass().getSimpleName());
                                        if (detailed.getItem().isIndeSearch())
                                            searchBillParameter.addItem(searchParameter);
                                        else
                                            parameter.addItem(searchParameter);
                                    }
                                break;

                            default:
                                if (StringUtil.isNotEmpty(searchEdit.getText().toString())){
                                    String alias = "";
                                    if (StringUtil.isNotEmpty(masterAlias)&&StringUtil.isNotEmpty(detailed.getColumn()))
                                        alias = masterAlias+".";
                                    SearchParameter searchParameter = new SearchParameter(alias+detailed.getColumn(), "like", searchEdit.getText().toString());
                                    if (detailed.getItem().isIndeSearch())
                                        searchBillParameter.addItem(searchParameter);
                                    else
                                        parameter.addItem(searchParameter);
                                }
                                break;
                        }
                    }
                }
                // The or group is attached only when it holds at least one filter, so no empty
                // group is sent.
                if (parameter.getSubItems()!=null && parameter.getSubItems().size()>0){
                    searchBillParameter.addItem(parameter);
                }
            }
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.GetSearchParameterFailure),ex);
        }
        return searchBillParameter;
    }

    /**
     * Asks checkApprovalWebApi which approval type applies, and returns early in the
     * OnLine2OffLine state or when no API is configured. A code 1 reply with content maps Default
     * to false and Process to true, then shows the approval group and refreshes the drawer on the
     * UI thread. Any other reply shows a failure tip.
     */
    private void getIsApproval() {
        try {
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.Toast(this, "当前为离线状态，无法获取审核判断");
                return;
            }

            if (StringUtil.isEmpty(checkApprovalWebApi))
                return;

            InfoParameter parameter = new InfoParameter();
            parameter.setInfoId(infoId);
            parameter.setInfoName(infoName);

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getCode() == 1 && subjects.getContent() != null) {
                            switch (ApprovalType.getType(subjects.getContent())) {
                                case Default:
                                    isApproval = false;
                                    break;
                                case Process:
                                    isApproval = true;
                                    break;
                            }

                            AppUtil.setUI(NewInfoManagerActivity.this, (a) -> {
                                if (approvelGroup != null) {
                                    approvelGroup.setVisiable(true);
                                    drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
                                }
                            });
                        } else {
                            AppUtil.Toast(NewInfoManagerActivity.this, "", ResUtil.getString(new String[]{"txt_review", "txt_failure"}) + "！");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + getString(R.string.GetIsApprovalFailure),ex);
                    }
                }
            },this);
            api.setContent(parameter);
            api.setUrl(checkApprovalWebApi);
            ApiManager.getInstance().sendMsg(api);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.GetIsApprovalFailure),ex);
        }
    }

    /**
     * Sends the batch to checkWebApi and reports each result in a dialog. Each line holds the bill
     * code, a colon, and the text for the result code, or the server message when the code is -1;
     * codes not listed add no text. Results A01 with 6000 and A02 with -1 and message x give A01 :
     * 审核成功 and A02 : x, each followed by a comma and a line break. Closing or cancelling the
     * dialog reloads the list.
     */
    private void checkSign(List<ApproveParameter> list) {
        try {
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine) {
                AppUtil.Toast(this, "当前为离线状态，无法审核");
                return;
            }

            if (StringUtil.isEmpty(checkWebApi))
                return;

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getContent() != null) {
                            // The content is turned into a string and parsed into a list of
                            // ApproveResult.
                            List<ApproveResult> apiResult = JsonUtil.toObject(subjects.getContent().toString(), new com.google.gson.reflect.TypeToken<List<ApproveResult>>() { });

                            StringBuilder sbMsg = new StringBuilder();
                            for (ApproveResult result:apiResult) {
                                sbMsg.append(result.getBillCode());
                                sbMsg.append(" : ");
                                if (result.getResultCode() != -1) {
                                    switch (result.getResultCode()) {
                                        case 6000:
                                            sbMsg.append("审核成功");
                                            break;
                                        case 6001:
                                            sbMsg.append("审核失败—单据不存在");
                                            break;
                                        case 6003:
                                            sbMsg.append("审核失败—单据已审核");
                                            break;
                                        case 6002:
                                            sbMsg.append("审核失败—库存不足");
                                            break;
                                        case 6004:
                                            sbMsg.append("审核失败—没有审核权限");
                                            break;
                                        case 6005:
                                            sbMsg.append("审核失败—反序列化失败");
                                            break;
                                        case 6006:
                                            sbMsg.append("审核失败—该仓库正在盘点");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    sbMsg.append(result.getMsg());
                                }
                                sbMsg.append(", \n");
                            }
                            // The closing sentence, built from the txt_review and txt_over
                            // resources, ends the message.
                            sbMsg.append(ResUtil.getString(new String[]{"txt_review", "txt_over"}) + "。");

                            AppUtil.setUI(NewInfoManagerActivity.this, (a) -> new AlertDialog.Builder(NewInfoManagerActivity.this)
                                    .setTitle(getString(R.string.txt_tips)) // 标题
                                    .setMessage(sbMsg.toString()) // 内容
                                    .setIcon(R.mipmap.ic_launcher_round) // 图标
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.txt_close), (dialog, which) -> {
                                                dialog.dismiss();
                                                refreshSelect();
                                            }
                                    )
                                    .setOnCancelListener((dialogInterface) -> {
                                        dialogInterface.dismiss();
                                        refreshSelect();
                                    }).create().show());
                        } else {
                            AppUtil.Toast(NewInfoManagerActivity.this,"",ResUtil.getString(new String[]{"txt_review", "txt_failure"}) + "！");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + getString(R.string.CheckSignFailure),ex);
                    }
                }
            },this);
            api.setContent(list);
            api.setUrl(checkWebApi);
            ApiManager.getInstance().sendMsg(api);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.CheckSignFailure),ex);
        }
    }

    /**
     * Fetches the options of one select condition from its own API, or from the getDataInfo
     * default. The content may be a JSON string or an already parsed list. Each row becomes an
     * option whose value and label come from the condition's value and text columns. This reply
     * arrives after initSearchCondition has applied the stored choices, so the stored selection is
     * read and applied again here. With init true, the stored map is replaced by a single entry
     * pointing at the first option.
     */
    private void getDetailedCondition(SearchCondition item, boolean init) {
        try {
            String api = item.getWebApi();
            if (StringUtil.isEmpty(api))
                api = getString(R.string.getDataInfo);

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getCode() == 1) {
                            List<LinkedTreeMap> dataList=null;
                            if (subjects.getContent() instanceof String) {
                                dataList = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                            } else {
                                dataList = (List<LinkedTreeMap>) subjects.getContent();
                            }
                            if (dataList!=null && dataList.size()>0)
                            {
                                List<SearchCondition> conditionList = new ArrayList<>();
                                for (LinkedTreeMap map:dataList) {
                                    SearchCondition condition = new SearchCondition();
                                    condition.setColumn(item.getValueColumn());
                                    condition.setValue(StringUtil.getDataStr(map,item.getValueColumn()));
                                    condition.setName(StringUtil.getDataStr(map,item.getTextColumn()));
                                    condition.setDataSource(map);

                                    conditionList.add(condition);
                                }
                                // Options are replaced only when the reply has rows; an empty
                                // reply keeps any earlier options.
                                item.setDetailed(conditionList);
                            }

                            Map<String,Object> conditionsMap = null;
                            if (sqliteDBManager != null) {
                                SqliteUnit searchSqlist = sqliteDBManager.findDate(infoId + "_" + SqliteDBFun.InfoSearchCondition.getValue());
                                if (searchSqlist != null && StringUtil.isNotEmpty(searchSqlist.getJsonValue())) {
                                    conditionsMap = JsonUtil.toObject(searchSqlist.getJsonValue(), Map.class);
                                }
                            }
                            if (init && item.getDetailed()!=null && item.getDetailed().size()>0){
                                conditionsMap.clear();
                                conditionsMap.put(item.getId().toString(),item.getDetailed().get(0).getValue());
                            }
                            setSearchItemSelect(conditionsMap,item);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewInfoManagerActivity.this,getTAG() + getString(R.string.GetDetailedConditionFailure),ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            },this);

            BillParameter parameter = getInfo(item);
            webApi.setUrl(api);
            webApi.setContent(parameter);

            // The request goes through the ApiManager overload that also receives the condition's
            // config and the parameter.
            ApiManager.getInstance().sendMsg(item.getItem(),parameter, webApi);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.GetDetailedConditionFailure),ex);
        }
    }

    /**
     * Requests the record count, sending only the bill id and name. A code 1 reply with content
     * stores it in countStr and redraws the title with the same offline rule as initView; any
     * other reply shows the server message.
     */
    private void getCount() {
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(infoId);
            parameter.setBillName(infoName);

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null && subjects.getCode() == 1) {
                            AppUtil.setUI(NewInfoManagerActivity.this, (a) ->
                            {
                                if (StringUtil.isNotEmpty(subjects.getContent())) {
                                    countStr = subjects.getContent().toString();
                                    if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch())
                                        setTitle(false);
                                    else
                                        setTitle(true);
                                }
                            });
                        } else {
                            AppUtil.Toast(NewInfoManagerActivity.this,  getTAG() + getString(R.string.SelectDataFailure), subjects.getMessage());
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(NewInfoManagerActivity.this,  getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            },this);
            api.setContent(parameter);
            api.setUrl(countApi);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(infoId), parameter, api,null);
        }
        catch(Exception ex){
            AppUtil.Toast(this,getTAG() + getString(R.string.txt_get),ex);
        }
    }

    /**
     * Sends one page request and updates paging from the reply on the UI thread. Fewer rows than
     * pageCount end paging: None when page one is empty, Finish otherwise. A full page keeps Next,
     * advances CurrentPageNum and clears footText, so the next scroll to the footer requests the
     * following page. With pageCount 100, a first reply of 100 rows moves to page 2, and a
     * following reply of 37 rows sets Finish.
     */
    private void selectData(SearchBillParameter parameter) {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // The refresh spinner stops on every reply, whether it succeeded or not.
                        AppUtil.setUI(NewInfoManagerActivity.this, (a)->swipLayout.setRefreshing(false));
                        if (subjects != null && subjects.getCode() == 1) {
                            AppUtil.setUI(NewInfoManagerActivity.this, (a) -> {
                                List<LinkedTreeMap> dataList = null;
                                if (subjects.getContent() instanceof String) {
                                    dataList = JsonUtil.toObject(subjects.getContent().toString(), new com.google.gson.reflect.TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else if (subjects.getContent() instanceof List) {
                                    dataList = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                // Content that is neither a string nor a list counts as an empty
                                // page.
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                }

                                if (dataList.size() < pageCount) {
                                    if (CurrentPageNum == 1 && dataList.size()==0)
                                    {
                                        searchResult = SupSearchResult.None;
                                    }
                                    else {
                                        searchResult = SupSearchResult.Finish;
                                    }
                                    footText.setText(getString(R.string.is_last_page));
                                    footLoad.setVisibility(View.GONE);
                                } else {
                                    searchResult = SupSearchResult.Next;
                                    CurrentPageNum++;
                                    footText.setText("");
                                    footLoad.setVisibility(View.GONE);
                                }

                                addListView(dataList);
                            });
                        } else {
                            // A failed reply sets Fail, so the footer shows the failure text on
                            // the next scroll callback. No further page is requested until
                            // refreshSelect sets Next again.
                            searchResult = SupSearchResult.Fail;
                            AppUtil.setUI(NewInfoManagerActivity.this, a -> supListViewAdapter.notifyDataSetChanged());
                            AppUtil.Toast(NewInfoManagerActivity.this,  getTAG() + getString(R.string.SelectDataFailure), subjects.getMessage());
                        }
                    } catch (Exception ex) {
                        searchResult = SupSearchResult.Fail;
                        AppUtil.setUI(NewInfoManagerActivity.this, a -> supListViewAdapter.notifyDataSetChanged());
                        AppUtil.Toast(NewInfoManagerActivity.this,  getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Transport errors also stop the spinner and set Fail.
                    AppUtil.setUI(NewInfoManagerActivity.this, a -> {
                        swipLayout.setRefreshing(false);
                        searchResult = SupSearchResult.Fail;
                    });
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(webApi);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(infoId), parameter, api,1);
        } catch (Exception ex) {
            AppUtil.Toast(this,  getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * Footer views of the current list, reassigned each time initListView runs.
     */
    View footLoad;
    TextView footText;

    /**
     * Called through NetWorkMonitorManager, with which onCreate registers this activity and finish
     * unregisters it. When the project supports offline use, the title gains the offline mark, the
     * switch is checked and kept hidden, offline search is turned off, and the list reloads.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState ns) {
        if (CacheUtil.getCurrentAppProject() != null&&CacheUtil.getCurrentAppProject().isHasOffLine()) {
            AppUtil.setUI(this, (a) -> {
                setTitle(true);
                offLineSwitch.setChecked(true);
                offLineSwitch.setVisibility(View.GONE);
                AppUtil.setOffLineSearch(false);
                refreshSelect();
            });
        }
    }

    /**
     * Prefix for failure toasts, loaded lazily from the NewInfoManagerActivity string resource and
     * then cached.
     */
    private String TAG;
    public String getTAG(){
        if (StringUtil.isEmpty(TAG))
            TAG = getString(R.string.NewInfoManagerActivity);
        return TAG;
    }

    /**
     * Builds HTML from the trimmed infoName. When countStr is set, it adds the count in small blue
     * text inside small parentheses. When info is true, it adds a small red 离线 mark. For name
     * Items, count 25 and info true, the title reads Items(25) 离线.
     */
    public void setTitle(boolean info) {
        StringBuilder sb = new StringBuilder(infoName.trim());
        if (StringUtil.isNotEmpty(countStr)) {
            sb.append("<small>(</small>");
            sb.append("<font color=\"#0080FF\"><small>");
            sb.append(countStr);
            sb.append("</small></font>");
            sb.append("<small>)</small>");
        }
        if (info)
            sb.append(" <font color=\"#FF0000\"><small>离线</small></font>");
        titleView.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Unregisters network monitoring and resets the app-wide offline search flag before closing,
     * since the monitor is a shared instance and the flag is global to the app.
     */
    public void finish(){
        NetWorkMonitorManager.getInstance().unregister(this);

        AppUtil.setOffLineSearch(false);
        saveDragListSetting();
        super.finish();
    }

    /**
     * Reacts only to RESULT_OK. A scan result fills the search box with the first code, a detail
     * result clears the search text, and an approval result keeps it; each then reloads from page
     * one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 11) {
                    // A scan result without data is ignored.
                    if (data == null)
                        return;
                    ArrayList<String> list = data.getStringArrayListExtra("codedContent");
                    searchEdit.setText(list.get(0));
                    refreshSelect();
                } else if (requestCode == ActivityFunCode.Info_Detail.getCode()) {
                    searchEdit.setText("");
                    refreshSelect();
                } else if (requestCode == ActivityFunCode.Approval.getCode()) {
                    refreshSelect();
                }
            } catch (Exception ex) {
                AppUtil.Toast(this,getTAG() + getString(R.string.OnActivityResultFailure),ex);
            }
        }
    }

    /**
     * Loads the configuration before any view setup. The function named by the InfoId extra gives
     * the add function, check API, status column and approved value. The record type for the same
     * id gives the key, columns, alias, and select and count APIs. initView, initMenu and
     * initSearchCondition run last because they read these fields and each other's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_info_manager);

            canOffLine = CacheUtil.getCurrentAppProject() == null ? false : CacheUtil.getCurrentAppProject().isHasOffLine();
            sqliteDBManager = SqliteDBManager.getInstance(this);
            NetWorkMonitorManager.getInstance().register(this);

            // An OnLine2OffLine state on entry is changed to Turn2OffLine before anything else
            // here reads the state.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine)
                AppUtil.setAppState(AppStates.Turn2OffLine);

            Intent intent = getIntent();
            funId = intent.getStringExtra("InfoId");

            infoFun = CacheUtil.getAppFun(funId);
            if (infoFun != null) {
                addfunId = infoFun.getAddFunId();
                hasCheck = infoFun.getHasCheck() == null ? false : infoFun.getHasCheck();
                checkWebApi = CacheUtil.getWebApi(infoFun.getCheckApiId());
                checkColumn = infoFun.getAuditorStateColumn();
                auditorValue = infoFun.getAuditorValue();

                if (hasCheck) {
                    hasApproval = infoFun.getHasApproval()==null?0:infoFun.getHasApproval();
                }

                // Process sets isApproval to true and then falls through into Change, so both
                // fetch the approval type from the server; Change leaves isApproval null until the
                // reply arrives. Default needs no request.
                switch (ApprovalType.getType(hasApproval)) {
                    case Process:
                        isApproval = true;
                        /*继续获取审核判断*/
                    case Change:
                        checkApprovalWebApi = CacheUtil.getWebApi(infoFun.getCheckApprovalApi()==null?0L:infoFun.getCheckApprovalApi());
                        getIsApproval();
                        break;
                    case Default:
                        isApproval = false;
                        break;
                }

                // When no AppInfo exists for the add function, addfunId becomes null, which hides
                // the add button in initView.
                AppInfo bill = CacheUtil.getAppInfo(addfunId==null?"-1":addfunId.toString());
                if (bill == null) {
                    addfunId = null;
                } else if (bill != null) {
                    addInfoId = bill.getId();
                }
            }

            AppInfo info = CacheUtil.getAppInfo(funId);
            if (info != null) {
                masterAlias = info.getAlias();
                infoId = info.getId().toString();
                infoName = info.getName();
                alias = info.getAlias();
                keyColumn = info.getKeyColumn();
                infoColumns = info.getColumns();
                webApi = CacheUtil.getWebApi(info.getSelectApiId());
                hadCount = info.isHadCount();
                countApi = CacheUtil.getWebApi(info.getCountApiId());
            }

            // Without a configured select API, the searchInfo string resource is used as the
            // endpoint.
            if (StringUtil.isEmpty(webApi))
                webApi = getString(R.string.searchInfo);

            // Debug builds always allow offline mode.
            if (AppUtil.isApkInDebug()){
                canOffLine  = true;
            }
            initView();
            initMenu();
            initSearchCondition();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }
}
