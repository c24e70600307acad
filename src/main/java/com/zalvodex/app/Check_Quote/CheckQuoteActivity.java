/*
 * Lets the user search records of one bill type through a web API and tick a single result row to
 * hand back to the calling activity as JSON. onCreate reads the bill and API identifiers from the
 * launching intent and lets cached configuration override them. It then builds the search
 * conditions and runs a first query. Every query is assembled by getParameter from the date range
 * in startDateStr and endDateStr plus the search text applied to each condition whose id is in
 * ConditionIds. selectData then sends the query and refills searchResultData for the adapter. Two
 * popups, a condition chooser and a date-range picker, are inflated once and attached to the
 * window's decor view under a tag; their buttons or a touch outside them, caught in
 * dispatchTouchEvent, detach them again. The chosen condition ids are stored in SQLite under the
 * key "Check" so they carry over to later visits.
 */
package com.zalvodex.app.Check_Quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Divider.MyDividerItemDecoration;
import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.View.DatePicker;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.View.CustomButton;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.MasterControl;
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
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.orhanobut.logger.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listeners, popups and the network callback all read and write the fields below directly, and
 * each query is rebuilt from their current values.
 */
public class CheckQuoteActivity extends AppCompatActivity {

    private String titleTxt = "";//比价单头文本
    /**
     * Identifies the bill type: it is the key for the AppFun and master-control lookups in
     * CacheUtil and is sent with every query.
     */
    private String billId = "";
    private String billName = "";
    /**
     * Stays -1 when the intent has no ApiId extra; the cached AppApi lookup in onCreate uses it.
     */
    private Long apiId = -1L;
    /**
     * Endpoint every query is sent to; it starts as the WebApi extra and is replaced by the cached
     * API URL when one is found.
     */
    private String webApi = "";
    /**
     * Master columns handed to the result adapter; an AppFun value wins over an AppApi one because
     * it is assigned later in onCreate.
     */
    private String columns = "";
    /**
     * Passed with each column name to StringUtil.FilterColumn when query items are built.
     */
    private String masterAlias = "";
    /**
     * Set in initSearchData from one specific master control; it drives the between filter and the
     * date shown on each result row.
     */
    private String dateColumn = "";
    /**
     * Row fields shown as quantity and amount; they come from AppFun and stay null when no AppFun
     * is cached.
     */
    private String qtyColumn, amtColumn;
    /**
     * Filled lazily by getTAG and prefixed to every error toast.
     */
    private String TAG;
    //初始化搜索条件
    private List<BillItem> apiConfig = new ArrayList<>();
    /**
     * Backing list for the result adapter; it is cleared and refilled in place rather than
     * reassigned, and every change is followed by notifyDataSetChanged.
     */
    private List<SourceGoodItem> searchResultData = new ArrayList<>();
    /**
     * Conditions built from the selected master controls, in cache order; index 0 is the default
     * used whenever no selection exists.
     */
    private List<AppGoodCondition> searchData = new ArrayList<>();

    /**
     * Checked for null before each use; when it is null, condition choices are neither loaded nor
     * saved.
     */
    private SqliteDBManager sqliteDBManager;

    //记录选中条件的id
    private List<Long> ConditionIds = new ArrayList<>();

    /**
     * Its text is the single value compared against every selected condition's column; empty text
     * adds no condition items.
     */
    private EditText searchEdit;
    //条件选择
    private View searchSelectView;
    private ImageButton searchSelectButton;
    private RecyclerView searchTypeSelectRecycle;
    private TabLayout tabLayout;
    /**
     * The start tab is added first and the end tab second, so positions 0 and 1 map to
     * startDateStr and endDateStr in the tab listener.
     */
    private TabLayout.Tab startDateTab, endDateTab;
    /**
     * mSelectDateView is the root of the date popup; dateView is the picker's own view embedded
     * inside it.
     */
    private View mSelectDateView, dateView;
    //自定义选择日期
    private DatePicker mDatePicker;
    /**
     * Empty until the first query or the date popup fills them with defaults; always kept as
     * yyyy-MM-dd strings.
     */
    private String startDateStr = "", endDateStr = "";
    private CustomButton dateSelect;
    private RecyclerView contentLayout;

    private SourceListAdapter adapter;
    /**
     * The one checked result row; the confirm action returns it, and each new query response
     * clears it.
     */
    private SourceGoodItem selectResultItem;
    //loading动画
    private AVLoadingIndicatorView loadingView;

    /**
     * Reads the intent, layers cached configuration over it, builds the screen, then runs the
     * first query with the default date range and empty search text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_check_quote);
            titleTxt = getIntent().getStringExtra("Label");
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            apiId = getIntent().getLongExtra("ApiId", -1L);
            webApi = getIntent().getStringExtra("WebApi");
            // A cached API entry replaces both the column list and the URL taken from the intent.
            AppApi api= CacheUtil.getApi(apiId);
            if (null != api) {
                columns = api.getColumns();
                webApi = api.getApiUrl();
            }
            // Runs after the API lookup, so its master columns overwrite any columns set just
            // above.
            AppFun appFun=CacheUtil.getAppFun(billId);
            if (null != appFun) {
                columns = appFun.getMasterColumns();
                masterAlias = appFun.getMasterAlias();
                qtyColumn = appFun.getQtyColumn();
                amtColumn = appFun.getAmtColumn();
            }
            // init must come before selectData, because getParameter reads searchEdit and the
            // response handler notifies the adapter, and both are created in init.
            init();
            selectData(getParameter());
        } catch (Exception e) {
            // Any exception above is only reported as a toast; the activity is not finished.
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.OnCreateFailure),e);
        }
    }

    private void init() {
        try {
            // Must run before the default-selection step, which reads searchData.get(0); with no
            // conditions that call throws, and the catch at the end of init skips all view wiring.
            initSearchData();
            //获取配置文件
            sqliteDBManager = SqliteDBManager.getInstance(this);
            // Starts with the first condition as the only selection, then swaps in the stored list
            // when one exists.
            ConditionIds.clear();
            ConditionIds.add(searchData.get(0).getId());
            //搜索历史条件存储
            if (sqliteDBManager != null) {
                // The "Check" record holds the JSON list of chosen condition ids; when it is
                // missing, the default list is inserted so UpdateSearchSelectData has a record to
                // update.
                SqliteUnit date = sqliteDBManager.findDate("Check");
                if (date != null) {
                    String jsonValue = date.getJsonValue();
                    List<Long> longList = new ArrayList<>();
                    if (StringUtil.isNotEmpty(jsonValue)) {
                        longList = JsonUtil.toObject(jsonValue, new TypeToken<List<Long>>() {
                        });
                    }
                    // A null or empty parsed list keeps the default selection.
                    if (longList != null && longList.size() > 0)
                        ConditionIds = longList;
                } else {
                    sqliteDBManager.insert("Check", JsonUtil.toJson(ConditionIds));
                }
            }

            TextView titleView=(TextView)findViewById(R.id.optiontitle_Title);
            ImageView returnView=(ImageView)findViewById(R.id.optiontitle_btnBack);
            TextView confirmView=(TextView)findViewById(R.id.option_confirm);
            searchSelectButton = (ImageButton) findViewById(R.id.check_select_button);
            searchEdit = (EditText) findViewById(R.id.txt_content_check);
            dateSelect = (CustomButton) findViewById(R.id.btn_time_select);
            contentLayout = (RecyclerView) findViewById(R.id.search_result_content);
            loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_Indicator_searchResult);

            titleView.setText(titleTxt);
            // Sends the back arrow through onKeyDown so it shows the same quit confirmation as the
            // hardware back key.
            returnView.setOnClickListener(v->{
                try{
                    onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
                }catch (Exception e){
                    AppUtil.Toast(this,getTAG(),e.getMessage());
                }
            });
            confirmView.setOnClickListener(v->{
                try{
                    // Returns only the checked row, wrapped in a one-element list, as JSON under
                    // the qutoeJSON extra on the intent that started this activity; with nothing
                    // checked the result is RESULT_CANCELED.
                    if (selectResultItem != null) {
                        List<SourceGoodItem> SourceList = new ArrayList<>();
                        SourceList.add(selectResultItem);
                        Intent mIntent = getIntent();
                        mIntent.putExtra("qutoeJSON", JsonUtil.toJson(SourceList));
                        //设置返回数据
                        CheckQuoteActivity.this.setResult(RESULT_OK, mIntent);
                    } else {
                        CheckQuoteActivity.this.setResult(RESULT_CANCELED);
                    }
                    finish();
                }catch (Exception e){
                    AppUtil.Toast(this,getTAG(),e.getMessage());
                }
            });
            searchSelectButton.setOnClickListener(view->{
                if (!(view instanceof ImageButton)) return;
                try {
                    showSelectView();
                } catch (Exception e) {
                    Logger.d(e);
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    //点击搜索时和弹出键盘时
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // Done, Send or an Enter key-down starts a search, but only when the text
                        // is not empty.
                        if (StringUtil.isNotEmpty(searchEdit.getText().toString())) {
                            selectData(getParameter());
                        }
                    }
                    // Returning false leaves the event unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });
            dateSelect.setOnClickListener(view -> {
                if (!(view instanceof CustomButton)) return;
                try {
                    showDateSelectView();
                    // Gives the button its expanded look; the collapsed look and the range label
                    // come back when the popup closes.
                    changeButtonAppearence(R.id.btn_time_select, true);
                } catch (Exception e) {
                    Logger.d(e);
                }
            });

            contentLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            MyDividerItemDecoration myDividerItemDecoration = new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            myDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.source_divider));
            contentLayout.addItemDecoration(myDividerItemDecoration);
            // The adapter is built from columns, qtyColumn, amtColumn and dateColumn, so onCreate
            // and initSearchData must have set them before this point.
            setSearchResoultAdapter();
            contentLayout.setAdapter(adapter);
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.InitFailure),e);
        }
    }

    /**
     * Turns the selected master controls of this bill into search conditions, keeping the cache
     * order so that the first one becomes the default.
     */
    private void initSearchData() {
        try{
            List<MasterControl> controlList=CacheUtil.getMasterControl(billId);
            if (null != controlList) {
                for (MasterControl c : controlList) {
                    // Only controls flagged as selected take part; the rest are ignored entirely.
                    if (c.isSelect()) {
                        BillItem item = BillItem.createBill(c);
                        // The control whose mark name equals the literal checked here is not a
                        // text condition; its column is stored as dateColumn for the range filter
                        // and the row date, and it is left out of apiConfig.
                        if (item.getMarkName().equals("单据日期")) {
                            dateColumn=item.getName();
                            continue;
                        }
                        apiConfig.add(item);
                    }
                }
            }
            for (BillItem temp : apiConfig) {
                // Items without a control type produce no condition and so never appear in the
                // chooser.
                if (StringUtil.isEmpty(temp.getControlType())) continue;
                AppGoodCondition condition = new AppGoodCondition();
                condition.setId(temp.getId());
                // Spaces are removed from the label shown in the chooser list.
                condition.setLabel(temp.getText().replace(" ", ""));
                condition.setColumn(temp.getName());
                // ControlCom columns are matched exactly with "="; every other control type uses
                // "like".
                switch (temp.getControlType()) {
                    case "ControlCom":
                        condition.setSymbol("=");
                        break;
                    default:
                        condition.setSymbol("like");
                        break;
                }
                searchData.add(condition);
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.InitSearchDataFailure),e);
        }

    }

    /**
     * Builds the query from the current fields: one date-range item first, then one item for each
     * selected condition, all carrying the same search text.
     */
    private SearchBillParameter getParameter() {
        SearchBillParameter parameter = new SearchBillParameter();
        try {
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String s = df.format(date);
            // The defaults are written back into the fields, so the date popup later opens on the
            // same range that the first query used.
            if (StringUtil.isEmpty(startDateStr))
                startDateStr = "2019-01-01";
            if (StringUtil.isEmpty(endDateStr))
                endDateStr = s;
            // The start is the first moment of its day and the end the last millisecond of its
            // day: for a start S and end E the range runs from "S 0:00:00.000" to "E
            // 23:59:59.999", so the whole end day is included.
            parameter.addItem(StringUtil.FilterColumn(masterAlias,dateColumn), "between", startDateStr + " 0:00:00.000", endDateStr + " 23:59:59.999", "DateTime");
            for (AppGoodCondition temp : searchData) {
                // With two conditions ticked and text "abc", two items are added, each comparing
                // its own column with "abc" using that condition's symbol; with empty text none
                // are added, leaving only the date range.
                if (ConditionIds.contains(temp.getId()) && StringUtil.isNotEmpty(searchEdit.getText().toString())) {
                    parameter.addItem(StringUtil.FilterColumn(masterAlias,temp.getColumn()), temp.getSymbol(), searchEdit.getText().toString());
                }
            }
        } catch (Exception e) {
            // On failure the partly filled parameter is still returned, and callers send it as it
            // is.
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.GetParameterFailure),e);
        }
        return parameter;
    }

    /**
     * Restyles only the date button; any other id, such as the condition button passed in from
     * RemoveConditionView, is ignored.
     */
    private void changeButtonAppearence(int BtnId, boolean isSelect) {
        if (BtnId == R.id.btn_time_select) {
            try {

                // Expanded state: blue text and the collapse icon.
                if (isSelect) {
                    dateSelect.setTextColor(getResources().getColor(R.color.colorBlue));
                    dateSelect.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_shouqi));

                } else {
                    dateSelect.setTextColor(getResources().getColor(R.color.info_label));
                    dateSelect.setDrawable(null, getResources().getDrawable(R.drawable.menu_icon_zhankai));
                    // When collapsing, the label shows the formatted start and end joined by a
                    // hyphen, but only once both dates are set.
                    if (StringUtil.isNotEmpty(startDateStr) && StringUtil.isNotEmpty(endDateStr))
                        dateSelect.setText(new StringBuilder(StringUtil.formatStr(startDateStr) + "-"
                                + StringUtil.formatStr(endDateStr)));
                }
            }catch (Exception e){
                AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.ChangeButtonAppearenceFailure),e);
            }
        }
    }

    //更新选择的条件到配置文件
    private void UpdateSearchSelectData() {
        try{
            if (sqliteDBManager != null) {
                // Never saves an empty selection: if every condition is unticked, the first one is
                // ticked again, so later queries still compare the text with one column.
                if (ConditionIds.size() == 0)
                    ConditionIds.add(searchData.get(0).getId());
                // Overwrites the "Check" record that init or showSelectView made sure exists.
                sqliteDBManager.update("Check", JsonUtil.toJson(ConditionIds));
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.UpdateSearchSelectDataFailure),e);
        }
    }

    /**
     * Draws a divider between rows that is dpWidth density-independent pixels thick, converted to
     * pixels, in the given color resource; no divider is drawn after the last row.
     */
    private void addViewDivider(RecyclerView mView, int dpWidth, int color) {
        try{
            RecycleViewDivider mSubDivider = new RecycleViewDivider(this, DividerItemDecoration.VERTICAL, DensityUtil.dipToPx(this, dpWidth), getResources().getColor(color));
            mSubDivider.setDrawLastItem(false);
            mView.addItemDecoration(mSubDivider);
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.AddViewDividerFailure),e);
        }

    }

    /**
     * Returns the screen y just below the anchor, used as the top margin of a popup. For an anchor
     * at screen y 200 with height 48 and top and bottom padding of 4 each, the result is 200 + 48
     * + 4 + 4 = 256. It returns 0 if the lookup throws.
     */
    private int getMoveHeight(View anchor) {
        int i = 0;
        try {
            //获取title的坐标
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int moveHeight = location[1] + anchor.getHeight() + anchor.getPaddingBottom();
            i = moveHeight + anchor.getPaddingTop();
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.GetMoveHeightFailure),e);
        }
        return i;
    }

    /**
     * Overlays selectView on the decor view, filling the width and the space below button; the tag
     * lookup makes repeated calls harmless while the popup is attached.
     */
    private void AddSelectView(String tag, View selectView, View button) {
        try {
            //获取activity中最外层的布局视图
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            View childView = decorView.findViewWithTag(tag);
            if (childView != null) {
                //如果视图已经存在，则不重复添加
                return;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            // Adds a 2dp gap below the anchor; at a density of 3 that gap is 6px, so the example
            // in getMoveHeight gives a popup top of 262px.
            layoutParams.setMargins(0, getMoveHeight(button) + DensityUtil.dipToPx(this, 2), 0, 0);
            decorView.addView(selectView, layoutParams);
            //隐藏键盘
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.AddSelectViewFailure),e);
        }
    }

    /**
     * Only detaches the view; the inflated popup stays in its field for reuse, which is why the
     * show methods re-add it when getParent() is null.
     */
    private void RemoveSelectView(View selectView) {
        try{
            if (selectView != null) {
                if (selectView.getParent() != null)
                    ((ViewGroup) selectView.getParent()).removeView(selectView);
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.RemoveSelectViewFailure),e);
        }
    }
    //条件选择
    private View.OnClickListener okBtnClickListener = view -> {
        // Closing through OK saves the current ticks without running a query; the next search uses
        // them.
        RemoveSelectView(searchSelectView);
        UpdateSearchSelectData();
    };

    /**
     * Reset goes back to the first condition alone, redraws the ticks on the UI thread, closes the
     * popup and saves.
     */
    private View.OnClickListener resetBtnClickListener = view -> {
        ConditionIds.clear();
        ConditionIds.add(searchData.get(0).getId());
        if (searchTypeSelectRecycle.getAdapter() != null) {
            AppUtil.setUI(this,context -> searchTypeSelectRecycle.getAdapter().notifyDataSetChanged());
        }
        RemoveSelectView(searchSelectView);
        UpdateSearchSelectData();
    };

    /**
     * On first use, inflates and wires the condition popup; later it re-attaches the popup if it
     * was removed, and does nothing if it is already shown.
     */
    private void showSelectView() {
        try {
            if (searchSelectView == null) {
                searchSelectView = LayoutInflater.from(CheckQuoteActivity.this).inflate(R.layout.search_select_condition_view, null);
                //设置Tag以确保不重复添加
                searchSelectView.setTag("SearchSelectView");
                searchTypeSelectRecycle = (RecyclerView) searchSelectView.findViewById(R.id.list_condition_type);
                searchTypeSelectRecycle.setLayoutManager(new LinearLayoutManager(CheckQuoteActivity.this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(searchTypeSelectRecycle, 1, R.color.draw_listview_line);
                Button ok_btn = (Button) searchSelectView.findViewById(R.id.btn_confirm);
                Button reset_btn = (Button) searchSelectView.findViewById(R.id.btn_reset);
                ok_btn.setOnClickListener(okBtnClickListener);
                reset_btn.setOnClickListener(resetBtnClickListener);
                //条件索引Id
                ConditionIds.clear();
                // Reloads the stored selection when the popup is first built, the same way init
                // does, so the ticks match what UpdateSearchSelectData last saved.
                ConditionIds.add(searchData.get(0).getId());
                if (sqliteDBManager != null) {
                    SqliteUnit date = sqliteDBManager.findDate("Check");
                    if (date != null) {
                        List<Long> longList = JsonUtil.toObject(date.getJsonValue(), new TypeToken<List<Long>>() {
                        });
                        if (longList != null && longList.size() > 0)
                            ConditionIds = longList;
                    } else {
                        sqliteDBManager.insert("Check", JsonUtil.toJson(ConditionIds));
                    }
                }

                //设置适配器
                searchTypeSelectRecycle.setAdapter(new BaseRecyclerAdapter<AppGoodCondition>(CheckQuoteActivity.this, searchData, R.layout.list_item_search_select_condition, (t, holder) -> {
                    // Tapping a row toggles its id in ConditionIds and flips its tick; the full
                    // refresh that follows redraws every row from ConditionIds through bindHolder.
                    if (!ConditionIds.contains(searchData.get(t).getId())) {
                        ConditionIds.add(searchData.get(t).getId());
                        ((ImageView) holder.findViewById(R.id.image_dagou)).setVisibility(View.VISIBLE);
                    } else {
                        ConditionIds.remove(searchData.get(t).getId());
                        ((ImageView) holder.findViewById(R.id.image_dagou)).setVisibility(View.INVISIBLE);
                    }
                    if (searchTypeSelectRecycle.getAdapter() != null) {
                        searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    }
                }) {
                    @Override
                    public void bindHolder(ViewHolder holder, AppGoodCondition item, int position) {
                        ((TextView) holder.getView(R.id.txt_label)).setText(item.getLabel());
                        // The tick is set in both branches because row views are recycled and may
                        // carry another row's state.
                        if (ConditionIds.contains(item.getId())) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The popup is placed just below the condition button.
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton);
            } else if (searchSelectView.getParent() == null) {
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton);
            }
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.ShowSelectViewFailure),e);
        }
    }

    /**
     * Confirming the date popup closes it, restores the collapsed button with the new range label
     * and runs a query.
     */
    private View.OnClickListener confirmListener = view -> {
        RemoveSelectView(mSelectDateView);
        changeButtonAppearence(R.id.btn_time_select, false);
        selectData(getParameter());
    };

    /**
     * Sets both dates to today, updates both tab labels and moves the picker to the date of the
     * selected tab; nothing is queried until the popup closes through confirm or the shadow.
     */
    private View.OnClickListener resetListener = view -> {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String s = df.format(date);
        //设置开始和结束日期为当前日期
        startDateStr = s;
        endDateStr = s;
        ((TextView) startDateTab.getCustomView()).setText(getResources().getString(R.string.startDateStr, startDateStr));
        ((TextView) endDateTab.getCustomView()).setText(getResources().getString(R.string.endDateStr, endDateStr));
        if (startDateTab.isSelected()) {
            mDatePicker.show(startDateStr);
        } else if (endDateTab.isSelected()) {
            mDatePicker.show(endDateStr);
        }
    };

    /**
     * Builds the date popup on first use; later calls only re-attach a detached popup and select
     * the start tab again.
     */
    private void showDateSelectView() {
        try {
            if (mSelectDateView == null) {
                //显示自定义选择日期控件
                mSelectDateView = LayoutInflater.from(CheckQuoteActivity.this).inflate(R.layout.view_bill_search_select_date, null);
                //设置Tag以确保不重复添加
                mSelectDateView.setTag("CustomSelectDateView");
                tabLayout = (TabLayout) mSelectDateView.findViewById(R.id.table_item);
                startDateTab = tabLayout.newTab();
                endDateTab = tabLayout.newTab();
                //获取当前日期，为期初赋值
                Date date = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String s = df.format(date);
                // Same defaults as getParameter; after the first query both fields are already
                // set, so these branches change nothing.
                if (StringUtil.isEmpty(startDateStr))
                    startDateStr = "2019-01-01";
                if (StringUtil.isEmpty(endDateStr))
                    endDateStr = s;
                startDateTab.setCustomView(R.layout.selectdate_textview);
                endDateTab.setCustomView(R.layout.selectdate_textview);
                ((TextView) startDateTab.getCustomView()).setText(getResources().getString(R.string.startDateStr, startDateStr));
                ((TextView) startDateTab.getCustomView()).setTextColor(getResources().getColor(R.color.colorBlue));
                ((TextView) endDateTab.getCustomView()).setText(getResources().getString(R.string.endDateStr, endDateStr));
                // The start tab is added already selected, so picked dates go to the start date
                // until the user switches tabs.
                tabLayout.addTab(startDateTab, true);
                tabLayout.addTab(endDateTab);
                Button ok_btn = (Button) mSelectDateView.findViewById(R.id.btn_confirm);
                Button reset_btn = (Button) mSelectDateView.findViewById(R.id.btn_reset);
                ok_btn.setOnClickListener(confirmListener);
                reset_btn.setOnClickListener(resetListener);
                // The handler writes the picked date into the field of whichever tab is selected
                // and relabels that tab; the picker's date bounds are fixed by the two strings
                // passed to the builder.
                mDatePicker = new DatePicker.DateBuilder(CheckQuoteActivity.this, "", new DatePicker.ResultHandler() {
                            @Override
                            public void handle(Date date) {
                                if (startDateTab.isSelected()) {
                                    startDateStr = StringUtil.DateFormat("yyyy-MM-dd", date);
                                    ((TextView) startDateTab.getCustomView()).setText(getResources().getString(R.string.startDateStr, startDateStr));
                                } else if (endDateTab.isSelected()) {
                                    endDateStr = StringUtil.DateFormat("yyyy-MM-dd", date);
                                    ((TextView) endDateTab.getCustomView()).setText(getResources().getString(R.string.endDateStr, endDateStr));
                                }
                            }
                        }, "1990-01-01", "2100-12-30")
                        .setDisplayPattern(3)
                        .setTextSize(45.0F)
                        .build();
                // Opens the picker on the start date, matching the selected start tab.
                mDatePicker.show(startDateStr);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dateView = mDatePicker.getView();
                LinearLayout picker = (LinearLayout) mSelectDateView.findViewById(R.id.data_picker);
                // The picker's view is embedded in the popup's data_picker container at full
                // width.
                picker.addView(dateView, params);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.colorBlue));
                        String dateStr = "";
                        // Position 0 shows startDateStr and position 1 shows endDateStr; any other
                        // position would leave dateStr empty.
                        switch (tab.getPosition()) {
                            case 0:
                                dateStr = startDateStr;
                                break;
                            case 1:
                                dateStr = endDateStr;
                                break;
                        }
                        mDatePicker.show(dateStr);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        ((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.info_label));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                // Tapping the shaded area works like confirm: close, restore the button, query.
                mSelectDateView.findViewById(R.id.view_shadow).setOnClickListener(view -> {
                    RemoveSelectView(mSelectDateView);
                    changeButtonAppearence(dateSelect.getId(), false);
                    selectData(getParameter());
                });

                AddSelectView("CustomSelectDateView", mSelectDateView, dateSelect);

            } else if (mSelectDateView.getParent() == null) {
                AddSelectView("CustomSelectDateView", mSelectDateView, dateSelect);
                // Re-opening always starts again on the start tab.
                startDateTab.select();
            }
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.ShowDateSelectViewFailure),e);
        }

    }

    /**
     * Appends one result item per row map, with the map as its master data, then refreshes the
     * list on the UI thread; its caller in selectData clears searchResultData first.
     */
    private void addSourceView(List<LinkedTreeMap> mapList) {
        try {
            for (LinkedTreeMap m : mapList) {
                SourceGoodItem item = new SourceGoodItem();
                item.setMaster(m);
                searchResultData.add(item);
            }
            AppUtil.setUI(this,context->adapter.notifyDataSetChanged());
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.AddSourceViewFailure),e);
        }

    }

    /**
     * Builds the result adapter over searchResultData with a row binder that fills quantity,
     * amount and date and keeps at most one row ticked.
     */
    private void setSearchResoultAdapter() {
        try {
            adapter = new SourceListAdapter.AdapterBuilder(CheckQuoteActivity.this, searchResultData, R.layout.list_item_check_quote_result).setMasterId(R.id.bill_item).setMasterColumns(columns).setApiId(-1L).setSourceDataBind(new SourceListAdapter.SourceDataBind() {
                @Override
                public void bind(BaseRecyclerAdapter.ViewHolder holder, SourceGoodItem item, int position) {
                    //隐藏审批状态
                    holder.getView(R.id.auditing_status).setVisibility(View.GONE);
                    // Keys are converted with the same underlineToCamel call that selectData
                    // applies to response keys, so these lookups match. String.valueOf turns a
                    // missing value into "null", which the checks below treat as empty.
                    String qty = String.valueOf(((Map) item.getMaster()).get(StringUtil.underlineToCamel(qtyColumn,"_")));
                    String amt = String.valueOf(((Map) item.getMaster()).get(StringUtil.underlineToCamel(amtColumn,"_")));
                    String date = String.valueOf(((Map) item.getMaster()).get(StringUtil.underlineToCamel(dateColumn,"_")));
                    if (qty.equalsIgnoreCase("null") || StringUtil.isEmpty(qty))
                        holder.getView(R.id.bill_amount).setVisibility(View.INVISIBLE);
                    else {
                        ((TextView) holder.getView(R.id.bill_amount)).setText(getResources().getString(R.string.qty, qty));
                    }
                    if (amt.equalsIgnoreCase("null") || StringUtil.isEmpty(amt))
                        holder.getView(R.id.bill_price).setVisibility(View.INVISIBLE);
                    else {
                        ((TextView) holder.getView(R.id.bill_price)).setText(Html.fromHtml(getResources().getString(R.string.amt, amt)));
                    }
                    // Only the first 10 characters are shown, so a value such as "yyyy-MM-dd
                    // HH:mm:ss" displays as "yyyy-MM-dd"; shorter values leave the text unchanged.
                    if (!date.equalsIgnoreCase("null") && StringUtil.isNotEmpty(date) && date.length() >= 10) {
                        ((TextView) holder.getView(R.id.txt_date)).setText(date.substring(0, 10));
                    }
                    //单选状态选择
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox_choose);
                    // The old listener is removed before setChecked, so restoring a recycled row's
                    // state does not fire it and change the selection.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(item.isSelected());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setSelected(isChecked);
                            // Checking one row clears every other row's flag and refreshes the
                            // list, so at most one row is ticked and selectResultItem points to
                            // it.
                            if (isChecked) {
                                for (SourceGoodItem i : searchResultData) {
                                    i.setSelected(false);
                                }
                                item.setSelected(true);
                                selectResultItem = item;
                                adapter.notifyDataSetChanged();
                            }else{
                                // Unticking the selected row leaves nothing to return, so confirm
                                // will report RESULT_CANCELED.
                                selectResultItem=null;
                            }
                        }
                    });
                }

            }).build();
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.SetSearchResoultAdapterFailure),e);
        }

    }

    /**
     * Shows the loading indicator, sends the parameter to the configured URL through ApiManager
     * and handles the reply in onNext, making each view change through AppUtil.setUI.
     */
    private void selectData(SearchBillParameter parameter) {
        try {
            AppUtil.setUI(this,context->loadingView.setVisibility(View.VISIBLE));

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity baseResultEntity) {
                    if (baseResultEntity != null) {
                        try {
                            // Any code other than 1 counts as failure: the list and selection are
                            // cleared, and the message is raised as an ApiException that the catch
                            // below shows as a toast.
                            if (baseResultEntity.getCode() != 1) {
                                AppUtil.setUI(CheckQuoteActivity.this,context->{
                                    selectResultItem=null;
                                    searchResultData.clear();
                                    adapter.notifyDataSetChanged();
                                });
                                throw new ApiException(baseResultEntity.getMessage());
                            } else {
                                AppUtil.setUI(CheckQuoteActivity.this,context->loadingView.setVisibility(View.GONE));
                                AppUtil.setUI(CheckQuoteActivity.this,context->adapter.notifyDataSetChanged());
                                List<LinkedTreeMap> content;
                                // Content may arrive either as a JSON string or as an already
                                // parsed list of maps; both paths end as a list of LinkedTreeMap.
                                if (baseResultEntity.getContent() instanceof String) {
                                    String s = baseResultEntity.getContent().toString();
                                    content = JsonUtil.toObject(s, new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    content = (List<LinkedTreeMap>) baseResultEntity.getContent();
                                }
                                List<LinkedTreeMap> outList=new ArrayList<>();
                                if (null != content && content.size() > 0) {
                                    LinkedTreeMap tempMap=null;
                                    //遍历返回结果将字段名转为驼峰
                                    for(LinkedTreeMap temp:content){
                                        // Each row is copied into a new map with its underscore
                                        // keys converted by underlineToCamel, so the binder's
                                        // lookups by converted column name find them.
                                        tempMap=new LinkedTreeMap();
                                        Iterator it = temp.entrySet().iterator();
                                        while(it.hasNext()) {
                                            Map.Entry<String,Object> entry = (Map.Entry<String,Object>)it.next();
                                            tempMap.put(StringUtil.underlineToCamel(entry.getKey().toString(),"_"),entry.getValue());
                                        }
                                        outList.add(tempMap);
                                    }
                                    // Clearing, refreshing and refilling run together in one UI
                                    // task, and the old selection is dropped because it belonged
                                    // to the previous results.
                                    AppUtil.setUI(CheckQuoteActivity.this,context->{
                                        selectResultItem=null;
                                        searchResultData.clear();
                                        adapter.notifyDataSetChanged();
                                        addSourceView(outList);
                                    });
                                }else{
                                    // A null or empty result leaves an empty list and no
                                    // selection.
                                    AppUtil.setUI(CheckQuoteActivity.this,context->{
                                        selectResultItem=null;
                                        searchResultData.clear();
                                        adapter.notifyDataSetChanged();
                                    });
                                }
                            }
                        } catch (ApiException e2) {
                            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.SelectDataFailure),e2);
                        }catch (Exception e) {
                            Logger.d(e);
                        }
                    }
                }
            }, CheckQuoteActivity.this);
            webApi.setContent(parameter);
            // this.webApi is the URL field; the local variable of the same name is the request
            // object.
            webApi.setUrl(this.webApi);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception e) {
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.SelectDataFailure),e);
        }

    }

    /**
     * Back key-down asks for confirmation instead of closing; on confirm the result is
     * RESULT_CANCELED and the activity finishes. Returning true consumes the key, so the default
     * back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog tipDialog = new TipDialog(CheckQuoteActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                tipDialog.SetTipConfirmListener(isConfirm -> {
                    if (isConfirm) {
                        CheckQuoteActivity.this.setResult(RESULT_CANCELED);
                        CheckQuoteActivity.this.finish();
                    }
                });
                tipDialog.show();
                return true;
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.OnKeyDownFailure),e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every touch-down is checked against the open popups before normal dispatch, so an outside
     * tap closes a popup and still reaches the view beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //处理视图的移除
            RemoveDisplayView(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes whichever shown popups the touch falls outside of.
     */
    private void RemoveDisplayView(MotionEvent ev) {
        try {
            if (searchSelectView != null && searchSelectView.getParent() != null) {
                RemoveConditionView(ev, searchSelectView, searchSelectButton);
                // When this touch has just closed the condition popup, the selection is saved as
                // the OK button would save it.
                if (searchSelectView == null || (searchSelectView != null && searchSelectView.getParent() == null)) {
                    //刷新条件数据
                    UpdateSearchSelectData();
                }
            }
            if (mSelectDateView != null && mSelectDateView.getParent() != null) {
                // Closing the date popup this way restores the button look but runs no query,
                // unlike confirm and the shadow tap.
                RemoveConditionView(ev, mSelectDateView, dateSelect);
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.RemoveDisplayViewFailure),e);
        }

    }


    /**
     * Closes mView when the touch lies outside both its rectangle and the rectangle of its trigger
     * button t_title; touches on the button are left to the button's own listener. For example,
     * with the popup spanning y 262 to 1062 and the button y 200 to 248, a touch at y 150 closes
     * it while a touch at y 220 keeps it.
     */
    private void RemoveConditionView(MotionEvent ev, View mView, View t_title) {
        try {
            int[] location = new int[2];
            mView.getLocationOnScreen(location);
            //获取弹出视图坐标
            int mLeft = location[0];
            int mTop = location[1];

            int[] s_location = new int[2];
            t_title.getLocationOnScreen(s_location);
            int top_Left = s_location[0];
            int top_Top = s_location[1];

            //判断点击区域不是弹出视图或按钮，则取消显示弹出视图
            if ((ev.getY() < mTop || ev.getY() > mTop + mView.getHeight() || ev.getX() < mLeft || ev.getX() > mLeft + mView.getWidth())
                    && (ev.getY() < top_Top || ev.getY() > top_Top + t_title.getHeight() || ev.getX() < top_Left || ev.getX() > top_Left + t_title.getWidth())) {
                RemoveSelectView(mView);
                //改变按钮颜色和图标
                changeButtonAppearence(t_title.getId(), false);
            }
        }catch (Exception e){
            AppUtil.Toast(CheckQuoteActivity.this,getTAG()+getString(R.string.RemoveConditionViewFailure),e);
        }
    }

    /**
     * Loads the activity's label string once and caches it in TAG for later toasts.
     */
    public String getTAG(){
        if(StringUtil.isEmpty(TAG)){
            TAG= getString(R.string.CheckQuoteActivity);
        }
        return TAG;
    }

}
