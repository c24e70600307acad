/*
 * An Android screen that turns typed or scanned codes into rows of a label table and lets the user
 * upload, export, share or delete them. onCreate reads the label's configuration from CacheUtil
 * using the LabelId extra, then runs initView, initSearchCondition, initFunButton, initControl and
 * initListView in that order. Input flows through search: with the real-time switch on, the code
 * is queried on the select API and results pass through createItem and addItem; otherwise a row is
 * built straight from the text. The vector list holds rows in display order, indexMap keys them by
 * their No for duplicate handling, and selectList tracks checked rows, so row changes touch these
 * together. Query-condition choices are stored in SQLite under labelId plus a fixed suffix and
 * restored whenever the condition panel opens.
 */
package com.zalvodex.app.label;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.Feature.BillSearch.SearchCondition;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.ClearEditTextWithIcon.ClearEditTextWithIcon;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.LabelControl;
import com.zalvodex.app.core.form.LabelInfo;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.IUtilListener;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.ScreenUtils;
import com.zalvodex.app.core.util.ShareUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.LabelSameMethod;
import com.zalvodex.app.enums.LabelSearchMethod;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.excel.SyncHorizontalScrollView;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Almost every method wraps its body in try/catch and reports failures with a toast whose text
 * starts with getTAG(), so an exception ends only the current step instead of crashing the screen.
 */
public class LabelActivity extends AppCompatActivity {

    //region 功能按钮
    /**
     * 画布
     */
    private DrawerLayout drawerLayout;
    /**
     * 画布
     */
    private DrawLayoutView drawLayoutView;
    /**
     * 返回
     */
    private ImageButton backBtn;
    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 设置
     */
    private ImageButton setBtn;
    /**
     * 搜索
     */
    private ClearEditTextWithIcon searchEdit;
    /**
     * 扫描
     */
    private ImageView scanBtn;

    /**
     * 全选
     */
    private CheckBox selectAllBtn;
    /**
     * 功能按钮
     */
    private ImageView funBtn;
    /**
     * 标签列
     */
    private LinearLayout columnLayout;
    /**
     * Header row's horizontal scroller; initListView pairs it with contentScrollView so that
     * scrolling either one sideways moves the other by the same amount.
     */
    private SyncHorizontalScrollView columnScrollView;

    /**
     * 内容
     */
    private SyncHorizontalScrollView contentScrollView;
    /**
     * 项目数
     */
    private TextView countView;

    /**
     * 选项框列表
     */
    private RecyclerView querySettingMaster;
    /**
     * 条件项类型框列表
     */
    private RecyclerView querySettingDetailed;
    /**
     * 设置选择条件窗口
     */
    private View querySettingView;
    /**
     * 列的高度
     */
    private int indicatorHeight;
    /**
     * 选择视图
     */
    private LabelRecyclerView selectorListView;

    /**
     * 选择视图适配器
     */
    BaseRecyclerAdapter selectorAdapter;

    /**
     * 存放最终结果数据
     */
    List<LabelListItem> vector = new ArrayList<LabelListItem>();

    /**
     * 存放索引结果数据
     */
    Map<String, LabelListItem> indexMap = new HashMap<>();
    /**
     * 列配置
     */
    private List<BillItem> labelConfig = new ArrayList<>();
    /**
     * 内容视图适配器
     */
    LabelAdapter contentAdapter;
    /**
     * 内容
     */
    private LabelRecyclerView contentListView;
    /**
     * Confirm button of the condition panel: it detaches the panel from the decor view if it is
     * attached, writes the current selections to SQLite through saveQuerySetting, then redraws the
     * master list so its check boxes match the stored state.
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

            } catch (Exception e) {
                AppUtil.Toast(LabelActivity.this, getTAG() + " QueryConfirmListener Failure:", e);
            }
        }
    };
    /**
     * Reset button of the condition panel: it clears DeliverData's control selections, detaches
     * the panel, removes the highlight and selected flag from every condition, saves the result
     * and empties the option list on the right.
     */
    private View.OnClickListener queryResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                DeliverData.setControlSelects(null);
                if (querySettingView.getParent() != null) {
                    ((ViewGroup) querySettingView.getParent()).removeView(querySettingView);
                }
                // Options are unticked only under conditions that were selected; options of an
                // unselected condition keep whatever flags they had.
                if (searchConditions != null && searchConditions.size() > 0) {
                    for (SearchCondition searchCondition : searchConditions) {
                        searchCondition.setClick(false);
                        if (searchCondition.isSelect()) {
                            searchCondition.setSelect(false);
                            if (searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                                for (SearchCondition detailedCondition : searchCondition.getDetailed()) {
                                    if (detailedCondition.isSelect()) {
                                        detailedCondition.setSelect(false);
                                    }
                                }
                            }
                        }
                    }
                }
                // The saved map now has no condition ids, so when the panel reopens
                // setSearchItemSelect can re-select only conditions that carry a default value.
                saveQuerySetting();
                querySettingMaster.getAdapter().notifyDataSetChanged();
                // No condition is highlighted after the reset, so the option list is emptied
                // instead of keeping a stale one.
                querySettingDetailed.setAdapter(null);


            } catch (Exception e) {
                AppUtil.Toast(LabelActivity.this, getTAG() + " QueryResetListener Failure:", e);
            }
        }
    };

    /**
     * 分享按钮
     */
    private Button shareBtn;

    /**
     * 导出按钮
     */
    private Button outputBtn;

    /**
     * 删除按钮
     */
    private Button deleteBtn;
    /**
     * 上传按钮
     */
    private Button uploadBtn;

    /**
     * 功能按钮布局
     */
    private View mButtonLayout;
    /**
     * 实时查询
     */
    private Switch realTimeSwitch;
    /**
     * LabelId
     */
    private String labelId;
    /**
     * LabelName
     */
    String labelName;
    /**
     * 搜索列
     */
    private String searchColumns;

    /***
     * 业务名称
     */
    private String TAG;
    /**
     * 上传Api
     */
    private String uploadApi = "";
    /**
     * 查询Api
     */
    private String selectApi = "";
    /**
     * 滑动关联集合
     */
    private List<RecyclerView> recyclerViewList;
    /**
     * 配置数据
     */
    private LabelInfo labelInfo;

    /**
     * 是否在线查询
     */
    private boolean onlineSearch;

    /**
     * 匹配字段
     */
    String keyColumn;

    /**
     * 数量字段
     */
    private String qtyColumn;

    /**
     * 重复项方案
     */
    private LabelSameMethod sameMethod;

    /**
     * 查无匹配项方案
     */
    LabelSearchMethod searchMethod;
    /**
     * 返回列
     */
    private List<String> returnColumns = new ArrayList<>();

    /**
     * 分隔符
     */
    private String seprator;

    /**
     * 在线Api
     */
    private AppApi selectAppApi;

    /**
     * 选择列表
     */
    private List<LabelListItem> selectList = new ArrayList<>();

    //endregion

    /***
     * 查询类型
     */
    private List<SearchCondition> searchConditions = new ArrayList<>();

    /**
     * 扫描回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first so fragments and other result handlers still receive the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            // Request code 11 is the one openScan passes to startActivityForResult, so only
            // scanner results reach search.
            if (requestCode == 11) {

                if (data != null) {
                    try {
                        // Only the first entry of the "codedContent" list is used; a null or empty
                        // list throws inside the try and ends in the failure toast.
                        List<String> scanList = data.getStringArrayListExtra("codedContent");
                        search(scanList.get(0));

                    } catch (Exception ex) {
                        AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
                    }
                }
            }
        }
    }

    /**
     * 界面初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try block, so an exception in any step skips all later init
        // calls and leaves their views unbound.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_label);
            // The SQLite manager is fetched before anything else because initSearchCondition,
            // saveQuerySetting and setSearchItemSelect all read or write through it.
            sqliteDBManager = SqliteDBManager.getInstance(this);
            Intent intent = getIntent();
            labelId = intent.getStringExtra("LabelId");
            labelName = intent.getStringExtra("LabelName");

            // When no cached LabelInfo exists, every configuration field keeps its initial value:
            // empty API strings, no key or quantity column and an empty return-column list.
            labelInfo = CacheUtil.getLabelInfo(labelId);
            if (labelInfo != null) {
                keyColumn = labelInfo.getKeyColumn();
                qtyColumn = labelInfo.getQtyColumn();
                // uploadApi and selectApi are URL strings from CacheUtil.getWebApi, while
                // selectAppApi is the API record whose id and column JSON are used below.
                uploadApi = CacheUtil.getWebApi(labelInfo.getUploadApiId());
                selectAppApi = CacheUtil.getApi(labelInfo.getSelectApiId());
                selectApi = CacheUtil.getWebApi(labelInfo.getSelectApiId());
                sameMethod = labelInfo.getLabelSameMethod();
                onlineSearch = labelInfo.getOnLineSearch();
                searchMethod = labelInfo.getLabelSearchMethod();
                String returnColumnsJson = labelInfo.getReturnColumns();
                if (StringUtil.isNotEmpty(returnColumnsJson)) {
                    // The return-column list is replaced only when its JSON is non-empty;
                    // otherwise it stays empty and getUploadData produces no text at all.
                    returnColumns = JsonUtil.toObject(returnColumnsJson,new TypeToken<List<String>>(){});
                }
                seprator = labelInfo.getSeparatorStr();
                // The search column JSON can have two shapes: an object with sub-items, each
                // wrapped in a BillGoodSubItem, or a plain list of BillGoodSubItem; the result
                // feeds the pick dialog in selectData.
                if (selectAppApi != null) {
                    searchColumns = selectAppApi.getColumns();

                    if (StringUtil.isNotEmpty(searchColumns)) {
                        SupListViewItem supListViewItem = JsonUtil.toObject(searchColumns, SupListViewItem.class);
                        if (supListViewItem != null && supListViewItem.getSubItems() != null) {
                            for (SupListViewItemBase item : supListViewItem.getSubItems()) {
                                searchColumnList.add(new BillGoodSubItem(item));
                            }

                        } else {
                            // This branch replaces the list instance, whereas the branch above
                            // adds into the existing one.
                            searchColumnList = JsonUtil.toObject(searchColumns, new TypeToken<List<BillGoodSubItem>>() {
                            }.getType());
                        }
                    }
                }

                // "like" is the match operator used by getSearchParameter when no search
                // conditions exist and the label gives no symbol of its own.
                symbol = StringUtil.isEmpty(labelInfo.getSymbol()) ? "like" : labelInfo.getSymbol();
                // A null quantity column becomes an empty string; keyColumn gets no such default
                // and is used as it came from the configuration.
                qtyColumn = qtyColumn == null ? "" : qtyColumn;


            }
            // Order matters: initSearchCondition changes searchEdit's icon, so the views must be
            // bound first, and initControl sets indicatorHeight and fills labelConfig before
            // initListView builds adapters that use them.
            initView();
            initSearchCondition();
            initFunButton();
            initControl();
            initListView();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnCreateFailure), ex);
        }
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        // Binds the views from the layout and wires listeners for the back button, search field,
        // scan button, select-all box and function button.
        try {

            realTimeSwitch = findViewById(R.id.realtime_switch);

            drawerLayout = findViewById(R.id.draw_menu);
            drawLayoutView = findViewById(R.id.draw_view);

            backBtn = findViewById(R.id.left_button);
            titleView = findViewById(R.id.title_Content);

            setBtn = findViewById(R.id.right_button);
            searchEdit = findViewById(R.id.search_view);
            scanBtn = findViewById(R.id.scan_btn);

            selectAllBtn = findViewById(R.id.tip_view);
            columnScrollView = findViewById(R.id.columnScrollView);
            columnLayout = findViewById(R.id.columnContent);
            selectorListView = findViewById(R.id.selectListView);
            contentScrollView = findViewById(R.id.contentScrollView);
            contentListView = findViewById(R.id.contentListView);
            countView = (TextView) findViewById(R.id.btn_selectAll);
            funBtn = findViewById(R.id.fun_btn);
            // The real-time switch is hidden unless a select URL exists and the label allows
            // online search; the check on selectApi comes first, so an empty URL decides the case
            // without reading labelInfo.
            if (!StringUtil.isNotEmpty(selectApi) || !labelInfo.getOnLineSearch()) {
                realTimeSwitch.setVisibility(View.GONE);
            }
            // Locked closed, the side drawer cannot be opened by a swipe.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setBtn.setVisibility(View.GONE);
            // The back button replays a back key-down through onKeyDown, so it shows the same quit
            // confirmation as the hardware back key.
            backBtn.setOnClickListener((view) -> {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            });


            // The title carries the red offline marker unless the app is online and offline search
            // is turned off.
            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
                setTitle(false);
            } else {
                setTitle(true);
            }

            // Tapping the search icon first drops focus and hides the soft keyboard, then toggles
            // the condition panel, but only when conditions exist; returning true marks the tap as
            // handled.
            searchEdit.setIconClickListener((view) -> {
                if (searchEdit.isFocused()) {
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                if (searchConditions != null && searchConditions.size() > 0) {
                    showSearchSettingView();
                }
                return true;

            });

            // Send, Done or an Enter key-down submits the text; returning false lets the editor
            // carry on with its default handling of the action.
            searchEdit.setOnEditorActionListener((v, a, k) -> {

                if (a == EditorInfo.IME_ACTION_SEND
                        || a == EditorInfo.IME_ACTION_DONE
                        || ((k != null)
                        && (KeyEvent.KEYCODE_ENTER == k.getKeyCode())
                        && (k.getAction() == KeyEvent.ACTION_DOWN))) {

                    String txt = String.valueOf(searchEdit.getText());
                    // Blank input is ignored; the field is emptied before search runs, so the next
                    // code starts from a clear box.
                    if (StringUtil.isNotEmpty(txt)) {
                        searchEdit.setText("");
                        search(txt);
                    }
                }
                return false;
            });

            scanBtn.setOnClickListener((view) -> {
                openScan();
            });
            // Select-all rebuilds selectList from scratch: each row's flag is set to the box state
            // and, when checked, all rows are added; only the selector column is redrawn because
            // the content grid shows no selection.
            selectAllBtn.setOnClickListener((view) -> {
                selectList.clear();
                for (LabelListItem item : vector) {
                    item.setSelect(selectAllBtn.isChecked());
                }
                if (selectAllBtn.isChecked()) {
                    selectList.addAll(vector);
                }
                selectorAdapter.notifyDataSetChanged();
            });

            // The function button shows or hides the floating upload/export/share/delete panel.
            funBtn.setOnClickListener((view) -> {
                showBtnLayout();
            });


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitViewFailure), ex);
        }
    }

    /**
     * 初始选择条件
     */
    private void initSearchCondition() {
        // Builds the query conditions shown in the panel, but only for labels with online search
        // and a select URL; otherwise the list stays empty.
        try {

            if (onlineSearch && StringUtil.isNotEmpty(selectApi)) {
                // isFirst stays true only when no saved selection exists in SQLite; in that case
                // the first usable condition becomes selected below.
                boolean isFirst = true;
                //region 初始化查询项
                List<BillItem> markItems = new ArrayList<>();
                searchConditions.clear();
                if (sqliteDBManager != null) {
                    // This key, labelId plus "_" plus the LabelSearchCondition value, is the same
                    // one saveQuerySetting writes and setSearchItemSelect reads.
                    SqliteUnit sqliteUnit = sqliteDBManager.findDate(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue());
                    if (sqliteUnit != null && !StringUtil.isEmpty(sqliteUnit.getJsonValue())) {
                        isFirst = false;
                    }
                }
                // Conditions come from the cached controls of the select API; the one whose mark
                // name matches the bill-date string, ignoring case, is skipped.
                List<ApiControl> controls = CacheUtil.getApiControl(selectAppApi.getId());
                if (controls != null) {
                    for (ApiControl appConfig : controls) {
                        BillItem billItem = BillItem.createBill(appConfig);
                        if (billItem.getMarkName().equalsIgnoreCase(getString(R.string.bill_date))) {
                            continue;
                        }
                        markItems.add(billItem);
                    }
                }

                for (BillItem billItem : markItems) {
                    // Controls with no control type cannot become conditions and are skipped.
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    SearchCondition searchCondition = new SearchCondition(billItem);

                    /***
                     * 设置第一条件为选中项
                     */
                    if (isFirst) {
                        // isFirst is cleared at once, so at most one condition is auto-selected
                        // per call.
                        searchCondition.setSelect(true);
                        isFirst = false;
                    }
                    searchConditions.add(searchCondition);

                    // Combo, combo-edit and select controls get a list of options fetched from the
                    // server; other types search on the typed text and have no options.
                    switch (billItem.getControlType()) {
                        case "ControlComEdit":
                        case "ControlCom":
                        case "ControlSelect":
                            SysDefault sysDefault = CacheUtil.getSysDefault(1, billItem.getMarkId(), null);
                            String defValue = null;
                            // A system default is used only when it is non-empty and the condition
                            // has its own web API.
                            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(billItem.getWebApi())) {
                                defValue = sysDefault.getValue();
                            }
                            // For the salesperson condition with no default, the current ERP
                            // user's employee id becomes the default.
                            if (billItem.getMarkName().equals("业务员") && StringUtil.isEmpty(defValue)) {
                                defValue = CacheUtil.getCurrentErpUser().getEmpId();
                            }
                            // The default is stored before the request is sent, because
                            // setSearchItemSelect uses it when the reply arrives and no saved
                            // value exists.
                            searchCondition.setDefValue(defValue);
                            if (isFirst) {
                                getDetailedCondition(searchCondition, true);
                                isFirst = false;
                            } else {
                                getDetailedCondition(searchCondition, false);
                            }
                            break;

                        default:
                            break;
                    }
                }


                //endregion

            }
            // With no conditions at all, the left icon becomes a plain search icon, since the icon
            // tap would open nothing.
            if (searchConditions.size() == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_search);
                searchEdit.setCompoundDrawablesRelative(drawable, null, null, null);
            }

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * 功能按钮
     *
     */
    private void initFunButton() {
        // The function panel is inflated once and kept; the "CustomButtonLayout" tag is what
        // showBtnLayout looks for to tell whether it is on screen.
        if (mButtonLayout == null) {
            LayoutInflater inflate = LayoutInflater.from(this);
            mButtonLayout = inflate.inflate(R.layout.label_fun_layout, null);
            mButtonLayout.setTag("CustomButtonLayout");
            uploadBtn = (Button) mButtonLayout.findViewById(R.id.upload_btn);
            outputBtn = (Button) mButtonLayout.findViewById(R.id.output_btn);
            shareBtn = (Button) mButtonLayout.findViewById(R.id.share_btn);
            deleteBtn = (Button) mButtonLayout.findViewById(R.id.delete_btn);

            // Without an upload URL the upload button is hidden, while the other three stay
            // visible.
            if (StringUtil.isEmpty(uploadApi)) {
                uploadBtn.setVisibility(View.GONE);
            }
            // Upload sends getUploadData's text only when rows exist; focus is cleared before the
            // text is built from the controls' values.
            uploadBtn.setOnClickListener((view) -> {
                if (vector.size() > 0) {
                    View focusedChild = getCurrentFocus();
                    if (focusedChild != null) {
                        focusedChild.clearFocus();
                    }
                    String txt = getUploadData();
                    upload(txt);
                } else {
                    AppUtil.Toast(LabelActivity.this, "请先录入数据！");
                }
                // Each button detaches the panel after its click, whether or not anything was
                // done; the click can only come while the panel is attached, so its parent is
                // present.
                ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                parent.removeView(mButtonLayout);
            });

            // Export writes the same text to a file through FileUtil.createText; on success a
            // dialog offers to clear vector and indexMap and redraw both lists.
            outputBtn.setOnClickListener((view) -> {
                View focusedChild = getCurrentFocus();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                if (vector.size() > 0) {
                    String txt = getUploadData();
                    FileUtil.createText(txt, new IUtilListener() {

                        @Override
                        public void success(String message, String filePath) {

                            TipDialog dialog = new TipDialog(LabelActivity.this, labelName, "导出成功，是否清空原数据列表？");
                            dialog.SetTipConfirmListener(isClosed -> {
                                if (isClosed) {
                                    vector.clear();
                                    indexMap.clear();
                                    contentAdapter.notifyDataSetChanged();
                                    selectorAdapter.notifyDataSetChanged();
                                }
                            });
                            dialog.show();

                        }

                        @Override
                        public void Fail(Exception ex) {
                            AppUtil.Toast(LabelActivity.this, ex.getMessage(), ex);
                        }
                    });
                } else {
                    AppUtil.Toast(LabelActivity.this, "请先录入数据！");
                }
                ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                parent.removeView(mButtonLayout);
            });


            // Share writes the text to a cache file and passes its path to ShareUtil under the
            // name "Label".
            shareBtn.setOnClickListener((view) -> {
                View focusedChild = getCurrentFocus();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                if (vector.size() > 0) {
                    String txt = getUploadData();
                    FileUtil.createCacheText(this, txt, new IUtilListener() {

                        @Override
                        public void success(String message, String filePath) {

                            ShareUtil.shareFile(LabelActivity.this, filePath, "Label");

                        }

                        @Override
                        public void Fail(Exception ex) {
                            AppUtil.Toast(LabelActivity.this, ex.getMessage(), ex);
                        }
                    });
                } else {
                    AppUtil.Toast(LabelActivity.this, "请先录入数据！");
                }
                ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                parent.removeView(mButtonLayout);
            });

            // Delete acts only when rows are checked and the user confirms; each checked row is
            // removed from indexMap by its No and from vector, then selectList is cleared and the
            // count is refreshed.
            deleteBtn.setOnClickListener((view) -> {
                if (selectList.size() > 0) {
                    TipDialog dialog = new TipDialog(LabelActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_confirm", "txt_del"}) + "?");
                    dialog.SetTipConfirmListener(isClosed -> {
                        if (isClosed) {
                            for (LabelListItem item : selectList) {
                                indexMap.remove(item.getNo());
                                vector.remove(item);
                            }
                            selectList.clear();
                            selectorAdapter.notifyDataSetChanged();
                            contentAdapter.notifyDataSetChanged();
                            countView.setText("项数：" + vector.size());
                        }
                    });
                    dialog.show();
                }
                ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                parent.removeView(mButtonLayout);
            });

        }


    }


    /**
     * 初始化列
     */
    private void initControl() {
        // Builds labelConfig from the label's column settings and adds one header TextView per
        // column to columnLayout.
        try {

            // Sum of all configured weights, used below to split the screen width among columns
            // that have a weight but no width.
            int weight = 0;
            //region 初始化头
            List<LabelControl> colConfigs = CacheUtil.getLabelControl(labelId);
            if (colConfigs != null && colConfigs.size() > 0) {

                for (LabelControl appConfig : colConfigs) {
                    BillItem billItem = BillItem.createBill(appConfig);
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    // Only columns with a control type enter labelConfig and the weight sum, so
                    // skipped columns take no share of the width.
                    labelConfig.add(billItem);
                    if (appConfig.getWeight() != null) {
                        weight += appConfig.getWeight();
                    }

                }
                for (BillItem item : labelConfig) {
                    TextView view = new TextView(this);
                    // Example: a 1080 px screen with 5 columns at density 3 subtracts 35 dp = 105
                    // px, leaving 975; with total weight 10 and this weight 2, integer division
                    // gives 975 / 10 = 97, times 2 = 194 px, which is stored back in dp.
                    if (item.getWidth() == null && item.getWeight() != null) {
                        int allWidth = ScreenUtils.getScreenWidth(LabelActivity.this) - DensityUtil.dipToPx(LabelActivity.this, labelConfig.size() + 30);
                        // The integer division runs before the multiplication, and a weight sum of
                        // zero makes it throw, which lands in the catch and stops the remaining
                        // headers.
                        item.setWidth(DensityUtil.pxToDip(LabelActivity.this, allWidth / weight * item.getWeight()));
                    }
                    int height = item.getHeigth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(this, item.getHeigth());
                    int width = item.getWidth() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtil.dipToPx(this, item.getWidth());
                    // indicatorHeight ends up as the last column's height, or WRAP_CONTENT when
                    // that column has none; the select-all box and the selector rows use it to
                    // line up with the grid.
                    indicatorHeight = height;
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);

                    view.setGravity(Gravity.CENTER);
                    view.setLayoutParams(lp);
                    view.setSingleLine();
                    // Required columns get a red asterisk after their caption through
                    // Html.fromHtml.
                    if (item.isNotNull()) {
                        view.setText(Html.fromHtml(item.getText() + " <font color=\"#FF0000\">*</font>"));
                    } else {
                        view.setText(item.getText());
                    }
                    columnLayout.addView(view);


                }


            }

            // The select-all box is resized to the header height so it sits in line with the
            // column captions.
            ViewGroup.LayoutParams lp2 = selectAllBtn.getLayoutParams();
            lp2.height = indicatorHeight;
            selectAllBtn.setLayoutParams(lp2);

            //endregion


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Creates the selector and content adapters over the shared vector list and links the two
        // lists so that vertical scrolling stays in step.
        try {
            recyclerViewList = new ArrayList<>();
            /**
             * 表格同步滑动
             */
            columnScrollView.setScrollView(contentScrollView);
            contentScrollView.setScrollView(columnScrollView);

            addViewDivider(contentListView, 1, R.color.colorGray);
            addViewDivider(selectorListView, 1, R.color.colorGray);

            //region Content
            contentAdapter = new LabelAdapter(this, contentListView, vector, labelConfig);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            selectorListView.setLayoutManager(layoutManager);

            // A tap on a selector row flips its flag, which is read before being flipped at the
            // end; selecting adds the row to selectList and ticks select-all once every row is
            // selected, while deselecting removes it.
            selectorAdapter = new BaseRecyclerAdapter<LabelListItem>(this, vector, R.layout.image_view_layout, (index, holder) -> {

                ImageView imageView = holder.findViewById(R.id.image_view);
                LabelListItem item = vector.get(index);

                if (item.isSelect()) {
                    selectList.remove(item);
                    // The icon is changed directly on the tapped holder instead of calling notify,
                    // so only that row is redrawn.
                    imageView.setImageResource(R.drawable.icon_weixuan);

                } else {
                    selectList.add(item);
                    imageView.setImageResource(R.drawable.icon_danxuan);

                    if (selectList.size() == vector.size()) {
                        selectAllBtn.setChecked(true);
                    } else if (selectAllBtn.isChecked()) {
                        selectAllBtn.setChecked(false);
                    }
                }
                item.setSelect(!item.isSelect());
            }) {
                @Override
                public void bindHolder(ViewHolder holder, LabelListItem item, int i) {
                    LabelListItem item1 = vector.get(i);
                    ImageView imageView = (ImageView) holder.getView(R.id.image_view);
                    ViewGroup.LayoutParams lp2 = imageView.getLayoutParams();
                    lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp2.height = indicatorHeight;
                    imageView.setLayoutParams(lp2);
                    if (item1.isSelect()) {
                        imageView.setImageResource(R.drawable.icon_danxuan);
                    } else {
                        imageView.setImageResource(R.drawable.icon_weixuan);
                    }

                }
            };
            selectorListView.setAdapter(selectorAdapter);
            contentAdapter.notifyDataSetChanged();
            selectorAdapter.notifyDataSetChanged();
            // Both lists join recyclerViewList, which setRecyclerViewSyncScroll walks to register
            // the shared scroll listener.
            recyclerViewList.add(selectorListView);
            recyclerViewList.add(contentListView);
            setRecyclerViewSyncScroll();
            //endregion
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitListViewFailure), ex);
        }
    }

    /**
     * 打开扫描
     *
     */
    private void openScan() {
        // Opens the Capture scanner in scan-only mode with the label name; request code 11 is
        // matched in onActivityResult.
        try {
            Bundle b = new Bundle();
            Intent i = new Intent(LabelActivity.this, Capture.class);
            b.putString("BillName", labelName);
            b.putBoolean("OnlyScan", true);
            i.putExtras(b);
            startActivityForResult(i, 11); //调用摄像头
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.OpenScanFailure), ex);
        }
    }

    /**
     * 滑动监听器
     */
    private RecyclerView.OnScrollListener onScrollListener;

    /***
     * 显示快速查询设置
     *
     */
    private void showSearchSettingView() {
        // Shows or hides the condition panel as an overlay on the window's decor view, placed just
        // below the search box.
        try {

            final FrameLayout rootView = (FrameLayout) getWindow().getDecorView();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.TOP;
            // The top margin is the search box's bottom edge on screen plus 4 dp, so the panel
            // opens directly under the field.
            int topMargin = getMoveHeight(searchEdit);
            int dip = DensityUtil.dipToPx(LabelActivity.this, 4.0F);
            lp.setMargins(0, topMargin + dip, 0, 0);

            // The first call builds the panel; later calls detach it and save the selection when
            // it is showing, or restore the selection and re-attach it when hidden.
            if (querySettingView == null) {
                // Saved selections are applied before the adapter is built so the first drawing
                // already shows them.
                setSearchItemSelect();
                querySettingView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
                querySettingView.setTag("QuerySettingVIew");
                querySettingMaster = querySettingView.findViewById(R.id.list_condition_type);
                querySettingDetailed = querySettingView.findViewById(R.id.list_condition_item);
                querySettingMaster.setLayoutManager(new LinearLayoutManager(LabelActivity.this, LinearLayoutManager.VERTICAL, false));

                querySettingDetailed.setLayoutManager(new LinearLayoutManager(LabelActivity.this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(querySettingMaster, 1, R.color.draw_listview_line);
                addViewDivider(querySettingDetailed, 1, R.color.draw_listview_line);
                Button btnReset = querySettingView.findViewById(R.id.btn_reset);
                Button btnConfirm = querySettingView.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(queryConfirmListener);
                btnReset.setOnClickListener(queryResetListener);

                //region 查询条件类型
                BaseRecyclerAdapter<SearchCondition> batdoc_master_Adapter = new BaseRecyclerAdapter<SearchCondition>(this, searchConditions, R.layout.list_item_search_mulselect_condition, (index, holder) -> {
                    try {
                        SearchCondition item = searchConditions.get(index);
                        if (item.getDetailed() != null && item.getDetailed().size() > 0) {
                            showQuerySettingDetailedView(item);
                        } else {
                            querySettingDetailed.setAdapter(null);
                        }
                        if (!item.isClick()) {
                            for (SearchCondition searchCondition : searchConditions) {
                                searchCondition.setClick(false);
                            }
                            item.setClick(true);
                        }
                        querySettingMaster.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        AppUtil.Toast(LabelActivity.this, getTAG() + " QueryMaster OnClick Failure:", e);
                    }
                }) {
                    @Override
                    public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                        try {
                            TextView textView = (TextView) holder.getView(R.id.txt_label);
                            CheckBox checkBox = (CheckBox) holder.getView(R.id.image_dagou);
                            textView.setText(item.getName());
                            if (item.isSelect()){
                                checkBox.setChecked(true);
                            }else{
                                checkBox.setChecked(false);
                            }
                            // Ticking a condition selects it and its first option and copies that
                            // option's value onto the condition; unticking clears every option's
                            // flag and leaves the stored value as it was.
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DeliverData.setControlSelects(null);
                                    item.setSelect(checkBox.isChecked());
                                    boolean flag = false;
                                    if (!item.isClick()) {
                                        for (SearchCondition searchCondition : searchConditions) {
                                            searchCondition.setClick(false);
                                        }
                                        item.setClick(true);
                                        flag = true;
                                    }
                                    if (item.getDetailed() != null && item.getDetailed().size() > 0) {

                                        for (SearchCondition searchCondition : item.getDetailed()) {
                                            searchCondition.setSelect(false);
                                        }

                                        if (checkBox.isChecked()) {
                                            item.getDetailed().get(0).setSelect(true);
                                            item.setValue(item.getDetailed().get(0).getValue());

                                        }

                                        showQuerySettingDetailedView(item);
                                    } else {
                                        querySettingDetailed.setAdapter(null);
                                    }
                                    // The master list is redrawn only when the highlight moved,
                                    // since the tick box already shows its own new state.
                                    if (flag) {
                                        querySettingMaster.getAdapter().notifyDataSetChanged();
                                    }

                                }


                            });
                            // The highlighted condition is drawn on white, the rest on the
                            // background color.
                            if (item.isClick()) {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                holder.getView(R.id.condition_layout).setBackgroundColor(getResources().getColor(R.color.colorBackgroup));

                            }
                        } catch (Exception e) {
                            AppUtil.Toast(LabelActivity.this, getTAG() + " QueryMaster Adapter Failure:", e);
                        }
                    }
                };
                querySettingMaster.setAdapter(batdoc_master_Adapter);


                //endregion
                rootView.addView(querySettingView, lp);
                // Tapping the dimmed area outside the lists closes the panel and saves, like a
                // confirm without the list refresh.
                View shadowView = querySettingView.findViewById(R.id.view_shadow);
                shadowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup parent = (ViewGroup) querySettingView.getParent();
                        parent.removeView(querySettingView);
                        saveQuerySetting();
                    }
                });
            } else {
                if (querySettingView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) querySettingView.getParent();
                    parent.removeView(querySettingView);
                    saveQuerySetting();
                } else {
                    setSearchItemSelect();
                    rootView.addView(querySettingView, lp);
                }

            }


        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.ShowQuerySettingViewFailure), ex);
        }
    }

    /***
     * 显示快速查询详细设置
     *
     *
     */
    private void showQuerySettingDetailedView(SearchCondition searchCondition) {
        // Builds a new option adapter over the condition's option list each time it is called and
        // sets it on the right-hand list.
        try {

            //region 查询条件明细

            BaseRecyclerAdapter<SearchCondition> batdoc_detailed_Adapter = new BaseRecyclerAdapter<SearchCondition>(this, searchCondition.getDetailed(),
                    R.layout.list_item_select_condition, (index, holder) -> {
                try {
                    // Options can only be picked while their condition is ticked; the pick is
                    // single-choice, clearing the others, and copies the option's value onto the
                    // condition.
                    if (searchCondition.isSelect()) {
                        SearchCondition item = searchCondition.getDetailed().get(index);
                        if (!item.isSelect()) {
                            for (SearchCondition searchCondi : searchCondition.getDetailed()) {
                                searchCondi.setSelect(false);
                            }
                            item.setSelect(true);
                        }
                        searchCondition.setValue(item.getValue());

                        querySettingDetailed.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    AppUtil.Toast(LabelActivity.this, getTAG() + " QueryDetailed OnClick Failure:", e);
                }
            }) {
                @Override
                public void bindHolder(ViewHolder holder, SearchCondition item, int position) {
                    try {
                        TextView textView = (TextView) holder.getView(R.id.txt_label);
                        textView.setText(item.getName());

                        if (item.isSelect()) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the check mark's space, so option
                            // labels stay aligned.
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(LabelActivity.this, getTAG() + " QueryDetailed Adapter Failure:", e);
                    }
                }
            };
            querySettingDetailed.setAdapter(batdoc_detailed_Adapter);


            //endregion

        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.ShowQuerySettingDetailedViewFailure), ex);
        }
    }

    /**
     * 保存快速查询设置
     */
    private void saveQuerySetting() {
        // Stores a map from condition id to the value of its picked option, or null when it has
        // none; unselected conditions are left out. Example: condition 7 with option "A" picked
        // and condition 9 without options gives 7 → "A", 9 → null.
        try {
            if (sqliteDBManager != null) {
                Map<String, Object> map = new HashMap<>();
                for (SearchCondition con : searchConditions) {
                    if (con.isSelect()) {
                        Object v = null;
                        if (con.getDetailed() != null && con.getDetailed().size() > 0) {
                            for (SearchCondition detailed : con.getDetailed()) {
                                if (detailed.isSelect()) {
                                    v = detailed.getValue();
                                    break;
                                }
                            }
                        }
                        map.put(con.getId().toString(), v);
                    }
                }
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue());
                // The row is inserted the first time and updated afterwards, under the same key
                // that initSearchCondition checks.
                if (sqliteUnit == null) {
                    sqliteDBManager.insert(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue(), JsonUtil.toJson(map));
                } else {
                    sqliteDBManager.update(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue(), JsonUtil.toJson(map));
                }

            }

        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SaveQuerySettingFailure), ex);
        }
    }

    /**
     * 设置选中项
     *
     */
    private void setSearchItemSelect() {
        // Reads the saved selection from SQLite and applies it to every condition; when nothing is
        // stored, no condition is changed, not even by its default value.
        try {

            if (sqliteDBManager != null) {
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue());
                if (sqliteUnit != null && StringUtil.isNotEmpty(sqliteUnit.getJsonValue())) {
                    Map<String, Object> map = JsonUtil.toObject(sqliteUnit.getJsonValue(), Map.class);
                    for (SearchCondition con : searchConditions) {
                        setSearchItemSelect(map, con);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    /**
     * 设置选中项
     *
     */
    private void setSearchItemSelect(Map<String, Object> map, SearchCondition searchCondition) {
        // A saved id wins; otherwise, when a map exists, the default value is used. The condition
        // is then selected, and if it has options the one whose value equals the value, ignoring
        // case, is picked; no match deselects the condition.
        try {
            boolean flg = false;
            String value = null;
            if (map != null && map.containsKey(searchCondition.getId().toString())) {
                flg = true;
                value = StringUtil.getDataStr(map, searchCondition.getId().toString());
            } else if (map != null && searchCondition.getDefValue() != null) {
                flg = true;
                value = searchCondition.getDefValue();
            }
            if (flg) {

                searchCondition.setSelect(true);
                if (searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                    flg = false;
                    if (value != null) {
                        for (SearchCondition detailedConditon : searchCondition.getDetailed()) {
                            // Example: saved value "a" against options "A" and "B" picks "A".
                            // Options are only ever set here, never cleared, and every matching
                            // option is marked, the last one's value being the one kept.
                            if (detailedConditon.getValue().toString().equalsIgnoreCase(value)) {
                                detailedConditon.setSelect(true);
                                searchCondition.setValue(detailedConditon.getValue());
                                flg = true;

                            }
                        }
                    }
                    if (!flg) {
                        searchCondition.setSelect(false);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SetSearchItemSelectFailure), ex);
        }
    }

    /***
     * 显示自定义按钮布局
     *
     */
    private void showBtnLayout() {
        // Toggles the function panel: if no view with its tag is on screen it is added to the
        // label_layout RelativeLayout at the bottom right, otherwise it is removed.
        try {


            final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

            if (((View) rootView).findViewWithTag("CustomButtonLayout") == null) {
                if (mButtonLayout.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                    parent.removeView(mButtonLayout);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 添加到屏幕上，其位置为：右下方
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The margins are raw pixels: 25 on the right and the function button's height
                // plus 10 at the bottom, so a 150 px button gives 160 px and the panel sits above
                // it.
                lp.setMargins(0, 0, 25, funBtn.getHeight() + 10);
                RelativeLayout mainLayout = rootView.findViewById(R.id.label_layout);
                mainLayout.addView(mButtonLayout, lp);
            } else {
                ViewGroup parent = (ViewGroup) mButtonLayout.getParent();
                parent.removeView(mButtonLayout);
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.ShowBtnLayoutFailure), ex);
        }
    }

    /***
     * 获取弹出Y轴坐标
     *
     * @param view
     * @return
     */
    private int getMoveHeight(View view) {
        // Returns the screen Y just below the view: its top on screen plus its height plus both
        // vertical paddings. Example: top 200, height 120 and paddings 10 and 10 give 340.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        y += view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
        return y;
    }

    /**
     * 查询
     *
     * @param data
     */

    private void search(String data) {
        // With the real-time switch on, the code is sent to the select API and rows arrive later
        // in selectData's callback; with it off, a row is built at once with the code as its key
        // value.
        try {
            if (realTimeSwitch.isChecked()) {
                InfoParameter infoParameter = getSearchParameter(data);
                selectData(infoParameter);
            } else {
                LabelListItem item = createItem(data);
                addItem(item);
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SearchFailure), ex);
        }

    }

    /**
     * 创建选择项
     *
     * @param data
     * @return
     */
    private LabelListItem createItem(String data) {
        // The row's only source value is the key column, so the other columns take defaults or
        // stay empty, and the row's No is the code itself.
        LinkedTreeMap<String, Object> item = new LinkedTreeMap<>();
        item.put(keyColumn, data);
        return createItem(item, data);
    }

    /**
     * 创建选择项
     *
     * @param selectItem
     * @return
     */
    private LabelListItem createItem(SelectItem selectItem) {
        // The selected item's content is used as a LinkedTreeMap of column values; its No is the
        // key column's value, or "" when missing.
        LinkedTreeMap<String, Object> item = (LinkedTreeMap<String, Object>) selectItem.getContent();
        return createItem(item, StringUtil.getData(item, keyColumn, ""));
    }

    /**
     * 创建选择项
     *
     * @param item
     * @param no
     * @return
     */
    private LabelListItem createItem(LinkedTreeMap item, String no) {
        // Builds one control per configured column, fills it from the map, and marks the column
        // named by qtyColumn as the row's quantity control; any failure returns null, which
        // addItem ignores.
        try {
            LabelListItem listItem = new LabelListItem();
            listItem.setNo(no);
            ArrayList<Control> controls = new ArrayList<>();
            for (BillItem bill : labelConfig) {

                // A control type not listed below leaves this plain Control in place.
                Control isNumber = new Control();
                switch (bill.getControlType()) {
                    case "ControlEdit":
                    case "ControlPrice":
                        isNumber = new ControlEdit(LabelActivity.this, bill, true);
                        break;
                    case "ControlText":
                    case "ControlGoodText":

                        isNumber = new ControlText(LabelActivity.this, bill, true);
                        break;

                    case "ControlDate":
                        isNumber = new ControlDate(LabelActivity.this, bill, true);
                        break;
                    case "ControlCom":
                        isNumber = new ControlCom(LabelActivity.this, bill, true);
                        break;
                    case "ControlComPrice":
                    case "ControlComEdit":
                        isNumber = new ControlComEdit(LabelActivity.this, bill, true);
                        break;
                    case "ControlSelect":
                        isNumber = new ControlSelect(LabelActivity.this, bill, true);
                        break;
                    case "ControlBarcodeEdit":
                        isNumber = new ControlBarcodeEdit(LabelActivity.this, bill, true);
                        break;
                    case "ControlCheck":
                        isNumber = new ControlCheck(LabelActivity.this, bill, true);
                        break;
                    default:

                        break;

                }

                if (qtyColumn != null && qtyColumn.equals(isNumber.getColumn())) {
                    listItem.setQtyControl(isNumber);
                }
                // Each control is handed the same list object that becomes the row's control list
                // below.
                isNumber.setControls(controls);
                Object value = StringUtil.getData(item, isNumber.getColumn());
                if (value != null) {
                    isNumber.setValue(value);
                    // When a text column is set and the map has non-empty text for it, that text
                    // is shown; otherwise the value's string is shown.
                    if (StringUtil.isNotEmpty(isNumber.getColumnText())) {
                        String text = StringUtil.getData(item, isNumber.getColumnText(), "");
                        if (StringUtil.isNotEmpty(text)) {
                            isNumber.setText(text);
                        } else {
                            isNumber.setText(value.toString());
                        }
                    } else {
                        isNumber.setText(value.toString());
                    }

                } else {

                    //设置默认值
                    if (isNumber.isNotNull() && isNumber.getDefValue() != null) {
                        isNumber.setValue(isNumber.getDefValue());
                        isNumber.setText(isNumber.getDefText() != null ? isNumber.getDefText() : isNumber.getDefValue());
                    }

                }

            }
            listItem.setControlList(controls);

            // While select-all is ticked, a new row starts selected and is added to selectList so
            // the box stays consistent.
            if (selectAllBtn.isChecked()) {
                listItem.setSelect(true);
                selectList.add(listItem);
            }

            return listItem;
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.CreateItemFailure), ex);
            return null;
        }
    }

    /**
     * 添加项
     *
     * @param item
     */
    final void addItem(LabelListItem item) {
        // Adds a built row according to the duplicate rule, treating a null rule as Default; null
        // rows are ignored.
        try {
            if (item == null) {
                return;
            }
            final LabelSameMethod method = sameMethod == null ? LabelSameMethod.Default : sameMethod;
            switch (method) {
                case Default:
                    // Default always appends; indexMap then points at the newest row with that No.
                    vector.add(item);
                    indexMap.put(item.getNo(), item);
                    contentAdapter.notifyDataSetChanged();
                    selectorAdapter.notifyDataSetChanged();
                    countView.setText("项数：" + vector.size());
                    break;
                case Add:

                    // Add merges a duplicate No by summing quantities into the older row: 2 plus 3
                    // gives 5.0, a Double set as both text and value. If either row has no
                    // quantity control the new row is dropped silently, and a non-numeric value
                    // throws into the catch.
                    if (indexMap.containsKey(item.getNo())) {
                        LabelListItem oldItem = indexMap.get(item.getNo());
                        Control oldControl = oldItem.getQtyControl();
                        Control newControl = item.getQtyControl();
                        if (oldControl != null && newControl != null) {
                            Object old = oldControl.getValue();
                            Object news = newControl.getValue();
                            old = old == null ? 0 : old;
                            news = news == null ? 0 : news;
                            Double qty = Double.parseDouble(old.toString()) + Double.parseDouble(news.toString());
                            oldControl.setText(qty.toString());
                            oldControl.setValue(qty);
                        }

                    } else {
                        vector.add(item);
                        indexMap.put(item.getNo(), item);
                    }
                    contentAdapter.notifyDataSetChanged();
                    selectorAdapter.notifyDataSetChanged();
                    countView.setText("项数：" + vector.size());
                    break;
                case Forbit:
                    // Forbit rejects a duplicate No with a toast and keeps the list unchanged.
                    if (indexMap.containsKey(item.getNo())) {
                        AppUtil.Toast(LabelActivity.this, "该项已存在！");
                    } else {
                        vector.add(item);
                        indexMap.put(item.getNo(), item);
                        contentAdapter.notifyDataSetChanged();
                        selectorAdapter.notifyDataSetChanged();
                        countView.setText("项数：" + vector.size());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.AddItemFailure), ex);
        }
    }

    /**
     * 获取上传数据
     *
     * @return
     */
    private String getUploadData() {
        // Builds the text used by upload, export and share: one line per row, joined with
        // newlines, fields joined with the separator or "," by default.
        try {
            StringBuilder builder=new StringBuilder();
            int col;
            String join = StringUtil.isEmpty(seprator) ? "," : seprator;
            for (LabelListItem item : vector) {
                col = 0;
                StringBuilder builder1 = new StringBuilder();

                // Field order follows labelConfig, not returnColumns; a control adds its value
                // when its column is listed and its text when its text column is listed, so it can
                // add both.
                for (Control control : item.getControlList()) {
                    String column = control.getColumn();
                    String text = control.getColumnText();

                    if (returnColumns.contains(column)) {

                        if (!builder1.toString().equals("")) {
                            builder1.append(join);
                        }
                        builder1.append(control.getValue()) ;
                        col++;
                    }
                    if (returnColumns.contains(text)) {
                        if (!builder1.toString().equals("")) {
                            builder1.append(join);
                        }
                        builder1.append(control.getText());
                        col++;
                    }

                }
                // Rows with no listed fields are left out entirely. Example: returnColumns Code
                // and Qty with no separator turns Code A1, Qty 2 into the line "A1,2".
                if (col > 0) {
                    if (!builder.toString().equals("")) {
                        builder.append("\n");
                    }
                    builder.append(builder1.toString());
                }


            }
            return builder.toString();
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.GetUploadDataFailure), ex);
        }
        return "";
    }


    //region 接口定义
    private String symbol;

    /**
     * Builds the search request for a code: barcode, label id and name, plus a JSON list of
     * parameter groups, and returns it even when filling failed part way.
     */
    private InfoParameter getSearchParameter(String key) {
        /**
         * 条码匹配
         */
        InfoParameter infoSearchParameter = new InfoParameter();
        try {

            infoSearchParameter.setBarcode(key);
            infoSearchParameter.setInfoId(labelInfo.getId().toString());
            infoSearchParameter.setInfoName(labelName);
            SearchParameter searchParameter= new SearchParameter();
            searchParameter.setSymbol("and");
            List<SearchParameter> searchParameters = new ArrayList<>();
            // With conditions, only ticked ones count: combo and select types add "column = value"
            // when a value is picked, other types add "column like code"; a parameter marked
            // independent goes to the top level, and the rest join an "or" group wrapped in a
            // final "and".
            if (searchConditions != null && searchConditions.size() > 0) {
                List<SearchParameter> conditions =new ArrayList<>();
                SearchParameter searchParameterCondition = new SearchParameter();
                searchParameterCondition.setSymbol("or");
                for (SearchCondition condition : searchConditions) {
                    if (condition.isSelect()) {
                        SearchParameter parameter;
                        switch (condition.getControlType()) {

                            case "ControlComEdit":
                            case "ControlCom":
                            case "ControlSelect":
                                if (condition.getValue() != null) {
                                    // The value's simple class name is passed along as its type,
                                    // for example String for a text value.
                                    parameter = new SearchParameter(condition.getColumn(), "=", condition.getValue().toString(), null, condition.getValue().getClass().getSimpleName());
                                    if (condition.getItem().isIndeSearch()) {
                                        searchParameters.add(parameter);
                                    } else {
                                        conditions.add(parameter);

                                    }
                                }
                                break;

                            default:
                                parameter = new SearchParameter(condition.getColumn(), "like", key);
                                if (condition.getItem().isIndeSearch()) {
                                    searchParameters.add(parameter);
                                } else {
                                    conditions.add(parameter);
                                }

                        }


                    }
                }
                // Example: a ticked independent Warehouse with value W1 and a ticked Code gives
                // [Warehouse = W1, and(or(Code like code))]. With conditions but none ticked, only
                // an "and" holding an empty "or" is sent.
                searchParameterCondition.addItems(conditions);
                searchParameter.addItem(searchParameterCondition);
                searchParameters.add(searchParameter);
            } else {
                // Without conditions, a single "and" group matches the key column against the code
                // with the configured symbol, "like" by default.
                List<SearchParameter> list = new ArrayList<>();
                list.add(new SearchParameter(keyColumn, symbol, key));
                searchParameter.addItems(list);
                searchParameters.add(searchParameter);
            }
            infoSearchParameter.setJson(JsonUtil.toJson(searchParameters));

        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return infoSearchParameter;

    }

    /**
     * The label id and name fill both the bill and info fields; the control id, mark and type are
     * added only when a condition is given.
     */
    private BillParameter getInfo(SearchCondition searchCondition) {
        BillParameter info = new BillParameter();
        try {

            info.setBillId(labelId);
            info.setBillName(labelName);

            info.setInfoId(labelId);
            info.setInfoName(labelName);
            if (searchCondition != null) {
                info.setControlId(searchCondition.getId());
                info.setControlMark(searchCondition.getMarkName());
                info.setControlType(searchCondition.getControlTypeId());
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return info;
    }

    private SqliteDBManager sqliteDBManager;

    /**
     * 获取详细选择条件
     *
     * @param searchCondition
     */

    private void getDetailedCondition(SearchCondition searchCondition, boolean isDefault) {
        // Fetches a condition's options asynchronously, from its own web API or the default
        // getDataInfo URL, sending the condition's BillParameter through ApiManager.
        try {
            String url = searchCondition.getWebApi();
            if (StringUtil.isEmpty(url)) {
                url = getString(R.string.getDataInfo);
            }

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity list) {
                    try {

                        // Only a reply with code 1 is used; content may be a JSON string or an
                        // already-parsed list of rows.
                        if (list != null && list.getCode() == 1) {
                            List<LinkedTreeMap<String, Object>> items;
                            if (list.getContent() instanceof String) {
                                items = JsonUtil.toObject(list.getContent().toString(),new TypeToken<List<LinkedTreeMap<String, Object>>>(){});
                            } else {
                                items = (List<LinkedTreeMap<String, Object>>) list.getContent();
                            }
                            if (items != null && items.size() > 0) {
                                List<SearchCondition> conditions = new ArrayList<>();

                                for (LinkedTreeMap<String, Object> item : items) {
                                    SearchCondition detailedCondition = new SearchCondition();
                                    // Each row becomes an option whose value comes from the
                                    // condition's value column and name from its text column,
                                    // keeping the whole row as its data source.
                                    detailedCondition.setColumn(searchCondition.getValueColumn());
                                    detailedCondition.setValue(StringUtil.getDataStr(item, searchCondition.getValueColumn()));
                                    detailedCondition.setName(StringUtil.getDataStr(item, searchCondition.getTextColumn()));
                                    detailedCondition.setDataSource(item);
                                    conditions.add(detailedCondition);
                                }
                                // Options are replaced only when rows came back, so an empty reply
                                // keeps any earlier options.
                                searchCondition.setDetailed(conditions);
                            }
                            Map<String, Object> map = null;
                            if (sqliteDBManager != null) {
                                SqliteUnit sqliteUnit = sqliteDBManager.findDate(labelId + "_" + SqliteDBFun.LabelSearchCondition.getValue());
                                if (sqliteUnit != null && StringUtil.isNotEmpty(sqliteUnit.getJsonValue())) {
                                    map = JsonUtil.toObject(sqliteUnit.getJsonValue(), Map.class);
                                }
                            }
                            if (isDefault && searchCondition.getDetailed() != null && searchCondition.getDetailed().size() > 0) {
                                map.clear();
                                map.put(searchCondition.getId().toString(), searchCondition.getDetailed().get(0).getValue());
                            }

                            // Applies the saved or default selection now that this condition's
                            // options exist; with no stored map, setSearchItemSelect leaves the
                            // condition unchanged.
                            setSearchItemSelect(map, searchCondition);
                        }


                    } catch (Exception ex) {
                        AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                }
            }, LabelActivity.this);

            BillParameter info = getInfo(searchCondition);
            api.setUrl(url);
            api.setContent(info);

            ApiManager.getInstance().sendMsg(searchCondition.getItem(), info, api);
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.GetDetailedConditionFailure), ex);
        }

    }

    /**
     * Column definitions for the multiple-match pick dialog, filled in onCreate from the select
     * API's column JSON.
     */
    List<BillGoodSubItem> searchColumnList = new ArrayList<>();

    /**
     * 查询
     *
     * @param parameter
     */
    private void selectData(InfoParameter parameter) {
        // Posts the search request to selectApi; replies whose code is not 1 or whose content is
        // null are ignored without a message.
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity list) {
                    if (list != null && list.getCode() == 1) {

                        if (list.getContent() != null) {
                            List<LinkedTreeMap> items = JsonUtil.toObject(list.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){});
                            if (items.size() > 0) {

                                // Results are turned into SelectItems keyed and labelled by the
                                // key column; a single match is added directly, and several open a
                                // pick dialog.
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(items, keyColumn, keyColumn);
                                if (selectItems.size() == 1) {

                                    AppUtil.setUI(LabelActivity.this, (context) -> {
                                        addItem(createItem(selectItems.get(0)));
                                    });
                                } else {
                                    AppUtil.setUI(LabelActivity.this, (context) -> {
                                        try {
                                            ControlUtil.showSelectComboDialog(LabelActivity.this, labelName, selectItems, keyColumn,
                                                    keyColumn, "", searchColumnList, null, new IOnSelectItemListenter<SelectItem>() {
                                                        @Override
                                                        public void selectItem(SelectItem item) {
                                                            addItem(createItem(item));
                                                        }

                                                        @Override
                                                        public void cancel() {

                                                        }
                                                    }, null);
                                        } catch (Exception ex) {
                                            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                                        }


                                    });
                                }

                            } else {

                                // With no match, the search rule decides: Default adds the code as
                                // a plain row, Apply asks first, Forbit shows a toast; a null rule
                                // counts as Default.
                                switch (searchMethod == null ? LabelSearchMethod.Default : searchMethod) {
                                    case Default:
                                        AppUtil.setUI(LabelActivity.this, (context) -> {
                                            addItem(createItem(parameter.getBarcode()));
                                        });
                                        break;
                                    case Apply:
                                        AppUtil.setUI(LabelActivity.this, (context) -> {
                                            TipDialog tipDialog = new TipDialog(LabelActivity.this, labelName, "查无符合项，是否手动添加？");
                                            tipDialog.SetTipConfirmListener(btnColor -> {
                                                if (btnColor) {
                                                    addItem(createItem(parameter.getBarcode()));
                                                }
                                            });
                                            tipDialog.show();
                                        });
                                        break;
                                    case Forbit:
                                        AppUtil.Toast(LabelActivity.this, "查无符合项！");
                                        break;
                                    default:
                                        break;

                                }

                            }

                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // A failed request only shows a toast; no row is added.
                    AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SelectDataFailure), e);
                }
            }, LabelActivity.this);

            api.setContent(parameter);
            api.setUrl(selectApi);
            ApiManager.getInstance().sendMsg(api);

        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    /**
     * 上传
     *
     * @param list
     */

    private void upload(String list) {

        // Posts the text from getUploadData to the upload URL.
        try {

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity entity) {
                    // onNext does not look at the entity, so any reply reaching it shows the
                    // success prompt, which offers to clear vector and indexMap.
                    AppUtil.setUI(LabelActivity.this, (context) -> {

                        TipDialog dialog = new TipDialog(LabelActivity.this, labelName, "上传成功，是否清空原数据列表？");
                        dialog.SetTipConfirmListener(isClose -> {
                            if (isClose) {
                                vector.clear();
                                indexMap.clear();
                                contentAdapter.notifyDataSetChanged();
                                selectorAdapter.notifyDataSetChanged();
                            }
                        });
                        dialog.show();

                    });
                }

                @Override
                public void onError(Throwable e) {
                    AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.UploadFailure), e);
                }
            }, LabelActivity.this);

            api.setContent(list);
            api.setUrl(uploadApi);
            ApiManager.getInstance().sendMsg(api);

        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.UploadFailure), ex);
        }
    }
    //endregion

    /**
     * 设置标题
     *
     * @param isOffLine
     */
    public void setTitle(boolean isOffLine) {
        // The offline flag appends a small red "离线" after the trimmed label name, shown through
        // Html.fromHtml.
        StringBuilder title = new StringBuilder(labelName.trim());
        if (isOffLine) {
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
        }
        titleView.setText(Html.fromHtml(title.toString()));
    }

    /**
     * 添加ListView分割
     *
     * @param listView
     * @param dp
     * @param colorId
     */

    private void addViewDivider(RecyclerView listView, int dp, int colorId) {
        // Adds a divider of the given height in dp, converted to pixels, in the given color, with
        // no line after the last item.
        try {
            RecycleViewDivider divider = null;

            divider = new RecycleViewDivider(this, DividerItemDecoration.VERTICAL, DensityUtil.dipToPx(this, dp), getResources().getColor(colorId));
            divider.setDrawLastItem(false);
            listView.addItemDecoration(divider);
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }
    }

    /**
     * RecyclerView同步滑动
     *
     */
    public void setRecyclerViewSyncScroll() {
        // One shared listener is attached to every list in recyclerViewList, and each onScrolled
        // passes its delta to syncScroll.
        try {
            /**
             * 滑动监听器
             */
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    syncScroll(recyclerView, dx, dy);
                }
            };

            // 注册滑动监听器
            for (RecyclerView listView : recyclerViewList) {
                listView.addOnScrollListener(onScrollListener);
            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.SetListViewSyncScrollFailure), ex);
        }

    }

    /**滑动监听事件
     * @param view
     * @param dx
     * @param dy
     */

    private void syncScroll(RecyclerView view, int dx, int dy) {

        // Every other list is scrolled by the same delta; its listener is removed first so that
        // its own onScrolled does not send the delta back and bounce between the lists, then added
        // again.
        for (RecyclerView listView : recyclerViewList) {
            if (view != null && listView != view) {
                //解注册滑动监听器
                listView.removeOnScrollListener(onScrollListener);
                // 同步移动
                listView.scrollBy(dx, dy);
                //重新加入滑动监听器
                listView.addOnScrollListener(onScrollListener);
            }
        }
    }

    /**
     * 返回时确认是否退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down opens a quit confirmation and returns true, so the screen closes only
        // when the user confirms; other keys, or an exception, go to the base handler.
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog dialog = new TipDialog(LabelActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                dialog.SetTipConfirmListener(isCloseTip -> {
                    if (isCloseTip) {
                        finish();
                    }
                });
                dialog.show();
                return true;

            }
        } catch (Exception ex) {
            AppUtil.Toast(LabelActivity.this, getTAG() + getString(R.string.OnKeyDownFailure), ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The tag is read from the LabelActivity string resource on first use and cached in TAG.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            TAG =  getString(R.string.LabelActivity);
        }
        return TAG;
    }
}
