/*
 * Lets the user search goods through a configured web API, tick rows, adjust them in a detail
 * dialog and return the picks to the calling bill screen. onCreate reads intent extras and cached
 * bill, API and goods settings, then init, initDetailedView and searchEvent build the search bar,
 * the paged list, the cart overlay and the dialog's configured controls. Ticking a row starts
 * setSelectGood, a chain of asynchronous lookups from store through unit, batch, prices and stock
 * that ends in getLast. Per-row choices live in maps keyed by the row's keyColumn value. Confirm
 * returns SelectItem and controlContentMap through DeliverData only when no row is still loading.
 */
package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.SerializableControlList;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewControlNum;
import com.zalvodex.app.controls.suplistview.ListViewControlSecNum;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.MultiClassItem;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.internal.LinkedTreeMap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import android.text.InputType;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import android.text.InputFilter;
import android.text.Spanned;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.core.form.ControlUnityItem;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.util.PermissionUtil;
import android.view.MotionEvent;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.util.CalculatorUtil;
import android.text.Html;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.math.BigDecimal;
import java.util.Set;
import java.util.Iterator;
import java.math.RoundingMode;

public class NewSelectActivity extends AppCompatActivity {
    //=======================请求参数=====================================
    //单据ID
    private String billId = "";
    //单据Name
    private String billName = "";
    //单据label
    private String label = "";
    //控件Id
    private Long controlId = -1L;
    //控件类型
    private Long controlType = 1L;
    //控件标识
    private String controlMark = "";
    //Api
    private Long apiId = -1L;
    //web自定义接口
    private String webApi = "";
    //Api控件字段
    private String columns = "";
    //帮助码
    private String helpCodeColumn = "";
    //库存类型id
    private Long stockTypeId;

    /**
     * Read by initClassView to show or hide the category column; its initial value hides it.
     */
    private boolean isHadClass = false;
    /**
     * Number of selected rows, recomputed by sumData from SelectItem.size() and shown in the
     * bottom bar with the quantity or amount total.
     */
    private int typeNum = 0;
    /**
     * Goods conditions whose type is null or 1, filled by initMasterData; getMasterParameter turns
     * their detail rules into AND filters taken from header control values.
     */
    private List<AppGoodCondition> masterList = new ArrayList<>();
    //价格列
    private String priceColumn ;
    //价格类型
    private int priceTypeId ;
    //含税列
    private String taxColumn ;
    //批次模式
    private String batchMarkColumn ;
    //生产日期模式
    private String produceMarkColumn ;
    //效期模式
    private String effectiveMarkColumn ;

    //数量列
    private String qtyColumn ;
    //金额列
    private String amtColumn ;
    //单位id
    private String unitIdColumn;
    //单位名字
    private  String goodUnitName;
    //单位转换率
    private String unitRateColumn;
    //单位规则
    private Long unitRule;
    //批号模式
    private  String  batchValue;
    // 是否生产日期
    private  String  produceMarkValue;
    // 是否开启有效期
    private  String  effectiveValue;

    //控件名字字段
    private String nameColumn = "";
    //控件键值字段
    private String keyColumn = "";
    //当前页数
    private Integer CurrentPageNum = 1;
    //每页条数
    private Integer pageCount = 100;

    /**
     * Paging state of the result list: searchEvent sets 0, the selectData callbacks set 1, 2 or
     * -1, and the list's scroll listener reads it to decide whether reaching the footer loads
     * another page or only shows a status text.
     */
    private Integer searchResult =0;
    //当前搜索条件
    private List<SearchParameter> nowSearchParameter;

    /**
     * Every detail control config built by initControl, including configs with no control type;
     * upDataItemData scans it for configs whose control source id points at a changed item.
     */
    private List<BillItem> detailedConfig = new ArrayList<>();
    /**
     * Calculated-control configs (type 3 with a formula), gathered by initControl without
     * duplicates.
     */
    private List<BillItem> formulaList = new ArrayList<>();

    /**
     * Intent flag, default 1. When it is 1 and only price and discount controls exist, editing the
     * price resets the discount to 100 and editing the discount recomputes the price from
     * selectOriginPrice; getSelectItemOriginPrice also back-computes the original price only under
     * this flag.
     */
    private Integer DiscChangePrice =1;
    //选择返回的结果
    private List<LinkedTreeMap> sourceResultData = new ArrayList<>();

    /**
     * Snapshot of each fully loaded row's data map, keyed by its keyColumn value and written by
     * getLast. setPrepare copies it back when the same goods is ticked again, so a reselection
     * needs no network calls.
     */
    private Map<String,LinkedTreeMap> selectItemsCache = new HashMap<>();

    /*数据源*/
    private Map<String,Map> controlSourceData = new HashMap<>();

    /**
     * Row key to (control name to chosen SelectItem or raw map). Filled by getComboMap,
     * setControlValue, setSelectValue, setContent and saveModifyData, and restored into the
     * controls by reserveControlDataSource when the dialog reopens.
     */
    private Map<String,Map> controlContentItem = new HashMap<>();

    /**
     * Row key to (control name to a plain LinkedTreeMap copy of the chosen content), written by
     * getLast. setPrepare compares these copies with the cached option lists to find which
     * SelectItem had been chosen.
     */
    private Map<String, Map> contentItemCache = new HashMap<>();

    //对应控件的组件集合
    private Map<String, Map> controlContentMap = new HashMap<>();

    /**
     * Reset to 0 by searchEvent together with the other paging fields.
     */
    private Integer ItemPosition = 0;
    //API实体
    private BillItem goodItem;
    //接口列
    private List<BillItem> apiConfig = new ArrayList<>();

    //Tags
    private String TAG;
    //请求完成
    private ImageView overSign;
    //加载提示
    private ProgressBar loading;
    //失败提示
    private TextView failureTip;
    //商品列表
    private SupListView supListView;
    //List适配器
    private SupListViewAdapter supListViewAdapter;
    //分类列
    private LinearLayout classLayout;
    //顶部标题
    private TextView titleView;
    //顶部清除查询条件
    private ImageView clearBtn;
    //顶部切换查询对象
    private ImageButton searchSelectButton;
    //查询框
    private EditText searchEdit;
    //内容布局
    private LinearLayout contentLayout;
    //已选商品布局
    private LinearLayout goodLayout;
    //搜索类型选择
    private View searchSelectView;
    //搜索类型选择列表
    private RecyclerView searchTypeSelectRecycle;

    //===========详情==============
    private View goodView;

    /**
     * Goods configuration from CacheUtil, looked up with the bill's goods id; it supplies the
     * unit, unit-rate, batch, production and effective mark columns and values. initMasterData
     * reads its id inside a try, so a missing config ends in a toast and an empty masterList.
     */
    private AppGood good;

    //明细控件
    private Control detailedGood;
    /**
     * Detail dialog controls, each assigned by BindDetailedMarkControl from the control's mark
     * text. A field stays null when the bill's detail config has no control with that mark, and
     * each step of the lookup chain moves on when its control is null.
     */
    private Control detailedBarcode;
    private Control detailedStore;
    private Control detailedBatch;
    private Control detailedProduce;
    private Control detailedEffective;
    private Control detailedMemo;
    /*控件名称*/
    private Control detailedPrice;
    private Control detailedUnit;
    private Control detailedQty;
    private Control detailedUnitRate;
    private Control detailedAvailableStock;
    private Control detailedStock;
    private Control detailedVirtualStock;
    private Control detailedBatchSwitch;
    private Control detailedGift;
    private Control detailedDiscPrice;
    private Control detailedPfPrice;
    private Control detailedCostPrice;
    private Control detailedSalePrice;
    private Control detailedVipPrice;
    private Control detailedOriginalPrice;
    private Control detailedTax;
    private Control detailedTaxPrice;
    private Control detailedDisc;

    private Control detailedShop;

    private Control detailedReplace;

    private Control detailedAllocationStore;
    private Control detailedAllocationShop;
    //切换按钮
    private Switch shipperSwitch;
    //==========详情end========

    //====================底部管理 购物车===============
    private RelativeLayout bootom_View;

    /**
     * Cart icon; tapping it opens or closes the cart overlay while rows are selected.
     */
    private ImageView shoping_cart;

    /**
     * Bottom bar text with the selected-kind count and the quantity or amount total, written by
     * sumData.
     */
    private TextView totalNum;

    /**
     * Badge over the cart icon with the total quantity; sumData hides it when that total is not
     * above zero.
     */
    private TextView red_tip;
    //--------------------购物车end-----------------------------------

    //============================查询管理完整视图======

    private View mShopingCartView;

    /**
     * Cart list, created on the first showShopingCartView. The detail dialog's confirm button
     * notifies its adapter, and that dialog is only opened from a cart row.
     */
    private RecyclerView ShopingCartRecycle;
    //====================界面控件=========

    private List<Control> masterControls = new ArrayList<>();

    /**
     * Shared list handed to every detail control through setControls; setControl walks it by
     * index, and the dialog's save, clear and restore methods loop over it.
     */
    private List<Control> detailedControls = new ArrayList<>();

    /**
     * Detail controls keyed by their column in camel case, used by onSubItemValueChangeListener to
     * map an edited list cell back to its detail control.
     */
    private Map<String,Control> supDetailedIndex = new HashMap<>();

    //主表控件
    private Control billCode;
    /**
     * Header controls from the MasterControls intent extra, assigned by BindMasterMarkControl by
     * mark. Their values feed the request parameters built by getParameter, getInfoParameter and
     * ParameterBuilder, and the filters of getMasterParameter.
     */
    private Control billDate;
    private Control billCheckNo;
    private Control billShop;
    private Control billEmp;
    private Control billVip;
    //表单媒介控件
    private Control billStore;
    private Control billReplaceStore;
    private Control billAllocationStore;
    private Control billAuditor;
    private Control billDept;
    private Control billShipper;
    private Control billRemark;
    private Control billCreate;
    private Control billDisc;
    private Control billDefDisc;
    private Control billPreferential;
    private Control billPayment;
    private Control billPayDate;
    private Control billTaxRate;
    private Control billPricePlan;
    private Control billCurrency;
    private Control billType;
    private Control billManageType;
    private Control billClient;
    private Control billAllocationShop;

    /**
     * Amount total, summed by sumData only when no quantity column is configured.
     */
    private Double amtNum = 0.0;
    /**
     * Quantity total from sumData; it also drives the red badge.
     */
    private Double qtyNum = 0.0;

    /**
     * Key put into a row's data map to track its lookup chain: setPrepare stores 0, getLast stores
     * -1, and any failure removes it. The cart click handler and the confirm button read it to
     * tell loading, loaded and failed rows apart.
     */
    private String statu = "APP@BMDL@GOOD@STATU";

    /**
     * Handed to combo and select controls so they can ask for request parameters; it answers with
     * getInfo for the asking control.
     */
    OnInfoDataListener  infoDataListener = (context, control) -> getInfo(control);

    /**
     * Option area of the title bar; init replaces its content with the supplier switch for one
     * project's bills.
     */
    private LinearLayout optionLayout;

    /**
     * Selected rows in selection order. The cart adapter is built on this very list, so code that
     * removes rows must notify that adapter, and every async callback checks contains() to drop
     * results for rows that were unticked in the meantime.
     */
    private List<SupListViewItem> SelectItem = new ArrayList<>();

    /**
     * Selected rows whose lookup chain has not yet reached getLast; confirm refuses to return
     * while it is non-empty.
     */
    private List<SupListViewItem> NotOverItem = new ArrayList<>();
    /**
     * Rows whose lookup failed; each is flagged with setFailure(true) and shows a failure tag in
     * the cart.
     */
    private List<SupListViewItem> FailureItem = new ArrayList<>();
    /**
     * Row whose detail dialog is open, set by the cart click and cleared when the dialog closes;
     * several control listeners use it to know which row an edit belongs to.
     */
    private SupListViewItem selectGoodItem;

    /**
     * Price before discount for the open or loading row, kept as text. Price lookups, gift toggles
     * and getSelectItemOriginPrice set it, and changePrice multiplies it by the discount when only
     * price and discount controls exist.
     */
    private String selectOriginPrice = "";

    //分类查询对象列表数据池
    private List<AppGoodCondition> searchData = new ArrayList<>();
    //当前选中的分类查询对象id
    private List<Long> ConditionIds = new ArrayList<>();
    //已选中分类
    private List<MultiClassItem> classList = new ArrayList<>();
    //已选中分类 单据选择对象
    private MultiClassItem selectClass;
    /**
     * Persists the ticked search-condition ids as JSON under the key "Search", so the choice
     * survives reopening the screen.
     */
    private  SqliteDBManager sqliteDBManager;

    /**
     * Detail dialog, built on the UI thread by createGoodView. Many control listeners test
     * isShowing() to tell an edit in the open dialog from a background fill.
     */
    private AlertDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window pans for the soft keyboard instead of resizing the layout.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activity_new_select);

            //网络监听
            NetWorkMonitorManager.getInstance().register(this);
            // Done before init, which reads the app state to choose the title.
            if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            //获取请求参数
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            label = getIntent().getStringExtra("Label");
            controlId = getIntent().getLongExtra("ControlId",-1L);
            controlType = getIntent().getLongExtra("ControlType",-1L);
            controlMark = getIntent().getStringExtra("ControlMark");
            apiId = getIntent().getLongExtra("ApiId",-1L);
            webApi = getIntent().getStringExtra("WebApi");
            helpCodeColumn = getIntent().getStringExtra("HelpCodeColumn");
            columns = getIntent().getStringExtra("Columns");
            DiscChangePrice = getIntent().getIntExtra("DiscChangePrice",1);
            // The cast runs inside the try; when the extra is null, masterControls stays empty and
            // a toast says so, so header-based filters and parameters are left out.
            SerializableControlList serializableControlList = (SerializableControlList) getIntent().getExtras().get("MasterControls");
            if ( serializableControlList != null){
                masterControls = serializableControlList.getControls();
                for (Control control : masterControls) {
                    BindMasterMarkControl(control);
                }
            }else{
                AppUtil.Toast(this,"","传递主表数据为空");
            }
            // BillItem of the calling control; selectData passes it to ApiManager.sendMsg with
            // each page request.
            goodItem = CacheUtil.getBillItem(controlId,controlType);
            //加载api配置
            AppApi appApi = CacheUtil.getApi(apiId);
            if (appApi != null) {
                if (StringUtil.isEmpty(columns)){
                    columns = appApi.getColumns();
                }
                nameColumn = appApi.getTextColumn();
                keyColumn = appApi.getValueColumn();
            }
            // Normalised to an empty string so the placeholder checks below can call contains()
            // safely.
            if (StringUtil.isEmpty(columns)){
                columns = "";
            }
            //加载单据配置
            AppFun appFun = CacheUtil.getAppFun(billId);
            Long goodId = null;
            if (appFun!=null){
                goodId = appFun.getAppGoodId();
                unitRule = appFun.getUnitRule();
                if (unitRule == null) {
                    unitRule = 1L;
                }
                unitIdColumn = appFun.getUnitIdColumn();
                qtyColumn = appFun.getQtyColumn();
                if (StringUtil.isEmpty(qtyColumn)){
                    qtyColumn = "";
                }
                priceColumn = appFun.getPriceColumn();
                if (StringUtil.isEmpty(priceColumn)){
                    priceColumn = "";
                }
                stockTypeId = appFun.getStockTypeId();
                if (appFun.getPriceTypeId() != null){
                    priceTypeId = appFun.getPriceTypeId().intValue();
                }
                if(StringUtil.isNotEmpty(appFun.getTaxColumn())){
                    taxColumn = appFun.getTaxColumn();
                }
                amtColumn = appFun.getAmtColumn();
                if (StringUtil.isEmpty(amtColumn)){
                    amtColumn = "";
                }
            }
            // Placeholders in the column spec are swapped for the bill's real column names, quotes
            // kept. For example, with qtyColumn "qty", the quoted text Android@Good@Qty becomes
            // the quoted text qty.
            if (columns.contains("\"Android@Good@Qty\"")){
                columns= columns.replace("\"Android@Good@Qty\"", "\"" + qtyColumn + "\"");
            }
            if (columns.contains("\"Android@Good@Amt\"")){
                columns= columns.replace("\"Android@Good@Amt\"", "\"" + amtColumn + "\"");
            }
            if (columns.contains("\"Android@Good@Price\"")){
                columns= columns.replace("\"Android@Good@Price\"", "\"" + priceColumn + "\"");
            }
            //加载商品配置
            AppGood appGood = CacheUtil.getAppGood(goodId);
            good = appGood;
            if (good!=null){
                goodUnitName = good.getGoodUnitIdColumn();
                unitRateColumn =  good.getUnitRateColumn();
                batchMarkColumn = good.getBatchMarkColumn();
                batchValue = good.getBatchValue();
                produceMarkColumn = good.getProduceMarkColumn();
                produceMarkValue = good.getProduceMarkValue();
                effectiveMarkColumn = good.getEffectiveMarkColumn();
                effectiveValue = good.getEffectiveValue();
            }
            //单位规则为2时使用单据单位列
            if (unitRule != null && unitRule == 2){
                goodUnitName = unitIdColumn;
            }
            // Order matters: init builds the views and the list, initDetailedView the dialog and
            // its controls, and searchEvent empties the list so its scroll listener, seeing an
            // empty list in state 0, requests page 1.
            init();
            initDetailedView();
            searchEvent() ;

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG()+getString(R.string.OnCreateFailure), ex);
        }
    }
    /**
     * Row clicks reach the method below.
     */
    OnIListViewItemClickListener onIListViewItemClickListener = this::_lambda$new$1$NewSelectActivity;

    /**
     * 点击商品行：与点击勾选框相同，切换该商品的选中状态
     */
    private void _lambda$new$1$NewSelectActivity(SupListViewItem item) {
        // A row click toggles the check just like the checkbox; CheckClick does not use the view
        // holder, so null is passed.
        item.setCheck(!item.isCheck());
        onSubItemKeyListener.CheckClick(item, null, item.isCheck());
        supListViewAdapter.notifyDataSetChanged();
    }
    OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean value) {
            //选中状态
            try {
                // Ticking: in multiple mode the row is appended to both selection lists, in single
                // mode it replaces the previous one. setSelectGood with show false then fills the
                // row's data map in the background.
                if (value){
                    if (supListView.isMultiple()){
                        supListView.getSelectedItems().add(supListViewItem);
                        SelectItem.add(supListViewItem);
                    }else{
                        supListView.setSelectItem(supListViewItem);
                        SelectItem.clear();
                        SelectItem.add(supListViewItem);
                    }
                    setSelectGood(supListViewItem, false, false);
                    sumData();
                }else{
                    if (supListView.isMultiple()){
                        supListView.getSelectedItems().remove(supListViewItem);
                        SelectItem.remove(supListViewItem);
                    }else{
                        supListView.setSelectItem(null);
                        SelectItem.clear();
                    }
                    recoveryItem(supListViewItem);
                    NotOverItem.remove(supListViewItem);
                    RemoveFailureItem(supListViewItem);
                    sumData();
                    AppUtil.setUI(NewSelectActivity.this, (context) -> {
                        supListViewAdapter.notifyDataSetChanged();
                        // With nothing left selected, all three status markers are hidden.
                        if (SelectItem ==null || SelectItem.size() ==0){
                            loading.setVisibility(View.GONE);
                            overSign.setVisibility(View.GONE);
                            failureTip.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (Exception ex){
                AppUtil.Toast(NewSelectActivity.this, getTAG()+getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }

        @Override
        public Control getControl(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl listViewControl) {
            return null;
        }

        @Override
        public String getApi(ListViewControl listViewControl) {
            return null;
        }
    };
    OnSubItemValueChangeListener onSubItemValueChangeListener = (ListViewControl control)->{
        //数量变化时重算行数据并汇总，其余列直接回写数据源
        Object Obj2 = control.getValue();
        Object  sourceObj = control.getParent().getDataSource();
        Map source = null;
        if (sourceObj instanceof SupListViewItem){
            source = ((SupListViewItem) sourceObj).getDataSourceMap();
        }
        try {
            Control control4 = null;
            Object data = StringUtil.getData(supDetailedIndex,control.getColumn());
            if(data!=null && data instanceof Control){
                control4 = (Control)data;
            }

            if (control4!=null){
                switch (control4.getMark()){
                    //数量
                    case "数量":
                        if (control instanceof ListViewControlSecNum || control instanceof ListViewControlNum){
                            // An empty quantity is stored as "0", then bound dependent fields are
                            // copied from the same row map before the totals are recomputed.
                            Obj2 = Obj2==null||StringUtil.isEmpty(Obj2.toString())?"0":Obj2;
                            StringUtil.modifySourceByControlStr(source, Obj2.toString(), control4);
                            //覆盖相同字段
                            upDataItemData(source,source,control4.getItem());
                        }
                        sumData();
                        break;
                    // Any other column is written back to the row without recomputing totals.
                    default:
                        StringUtil.modifySourceByControlStr(source, String.valueOf(Obj2), control4);
                        return;
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG()+getString(R.string.OnSubItemKeyListenerDataChangeFailure), ex);
        }

    };
    private View.OnClickListener okBtnClickListener = (view) -> {
        // Closes the condition overlay and saves the ticked ids.
        try {
            RemoveSelectView(searchSelectView);
            UpdateSearchSelectData();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG()+getString(R.string.OkBtnClickListenerFailure), ex);
        }
    };
    private View.OnClickListener resetBtnClickListener = (view) -> {
        try {
            //重置为第一个分类查询对象
            ConditionIds.clear();
            // Reset keeps only the first condition. The overlay exists only when searchData is
            // non-empty, because showSelectView returns early otherwise, so get(0) has an entry.
            ConditionIds.add(searchData.get(0).getId());
            if (searchTypeSelectRecycle.getAdapter() != null) {
                AppUtil.setUI(this, (context) -> searchTypeSelectRecycle.getAdapter().notifyDataSetChanged());
            }
            RemoveSelectView(searchSelectView);
            UpdateSearchSelectData();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG()+getString(R.string.ResetBtnClickListenerFailure), ex);
        }
    };

    /**
     * Called through NetWorkMonitorManager; when the project supports offline work, the title is
     * switched to show the offline marker.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        //网络监听
        if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine()) {
            AppUtil.setUI(NewSelectActivity.this, (context) -> {
                setTitle(true);
            });
        }
    }

    /**
     * Loads search conditions and goods filters, restores the saved condition choice, binds the
     * layout views and listeners, then builds the category column and the result list.
     */
    private void init() {
        try {
            initSearchData();
            initMasterData();
            try {
                sqliteDBManager = SqliteDBManager.getInstance(this);
                // The default choice is the first condition; a stored non-empty list replaces it,
                // and on first use the default is stored.
                ConditionIds.clear();
                if (searchData.size() > 0) {
                    ConditionIds.add(searchData.get(0).getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit unit = sqliteDBManager.findDate("Search");
                    if (unit != null) {
                        String jsonValue = unit.getJsonValue();
                        List<Long> list = new ArrayList<>();
                        if (StringUtil.isNotEmpty(jsonValue)) {
                            list = JsonUtil.toObject(jsonValue, new TypeToken<List<Long>>() {
                            });
                        }
                        if (list != null && list.size() > 0) {
                            ConditionIds = list;
                        }
                    } else {
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + getString(R.string.SqliteDBManagerFailure), e);
            }
            titleView = (TextView) findViewById(R.id.optiontitle_Title);
            ImageView backButton = (ImageView) findViewById(R.id.optiontitle_btnBack);

            optionLayout = (LinearLayout) findViewById(R.id.option_layout);
            searchSelectButton = (ImageButton) findViewById(R.id.new_select_button);
            searchEdit = (EditText) findViewById(R.id.txt_content);
            clearBtn = (ImageView) findViewById(R.id.clear_btn);
            contentLayout = (LinearLayout) findViewById(R.id.search_result_content);
            classLayout = (LinearLayout) findViewById(R.id.class_content);
            bootom_View = (RelativeLayout) findViewById(R.id.bottom_view);
            TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
            totalNum = (TextView) findViewById(R.id.all_qty);
            red_tip = (TextView) findViewById(R.id.red_tip);
            shoping_cart = (ImageView) findViewById(R.id.shoping_cart);
            loading = (ProgressBar) findViewById(R.id.select_progress);
            overSign = (ImageView) findViewById(R.id.select_over);
            failureTip = (TextView) findViewById(R.id.select_failure);
            // SYV10 项目的 572-578 单据:添加供应商开关
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId()) && Integer.parseInt(billId) >= 572 && Integer.parseInt(billId) <= 578) {
                optionLayout.removeAllViews();
                shipperSwitch = new Switch(this);
                shipperSwitch.setThumbResource(R.drawable.min_thumb_change2);
                shipperSwitch.setTrackResource(R.drawable.min_track_change2);
                shipperSwitch.setText("供应商 ");
                shipperSwitch.setTextColor(getResources().getColor(R.color.white));
                optionLayout.addView(shipperSwitch);             //添加到布局
                shipperSwitch.setOnClickListener(v -> searchEvent());
            }
            // The offline marker shows when the project supports offline work and the app is
            // either not online or set to offline search.
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
                setTitle(true);
            } else {
                setTitle(false);
            }
            // The back arrow goes through onKeyDown so it gets the same exit confirmation as the
            // hardware back key.
            backButton.setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            searchSelectButton.setOnClickListener(v -> {
                if (v instanceof ImageButton) {
                    showSelectView();
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        // The clear icon is shown only while the box has text.
                        if (StringUtil.isNotEmpty(str)) {
                            clearBtn.setVisibility(View.VISIBLE);
                        } else {
                            clearBtn.setVisibility(View.GONE);
                        }
                        // 输入停止 555ms 后且内容未变才搜索
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each keystroke posts its own delayed check. Only a check whose
                                // captured text still equals the field runs a search; typing "a"
                                // then "ab" quickly posts two checks and only the second one
                                // searches.
                                if (str.equals(searchEdit.getText().toString())) {
                                    searchEvent();
                                }
                            }
                        }, 555);
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SearchEditTextWatcherFailure), e);
                    }
                }
            });
            clearBtn.setOnClickListener(v -> searchEdit.setText(""));
            confirmBtn.setOnClickListener(v -> {
                try {
                    // Every selected row finished loading: the rows and per-row control choices go
                    // to DeliverData and the activity returns RESULT_OK with its original intent.
                    if (SelectItem != null && SelectItem.size() > 0 && NotOverItem.size() == 0) {
                        DeliverData.clear();
                        DeliverData.setSelectItems(SelectItem);
                        DeliverData.setControlSelects(controlContentMap);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else if (SelectItem != null && SelectItem.size() > 0 && NotOverItem.size() > 0) {
                        boolean isExistIon = false;
                        boolean isExistFail = false;
                        StringBuilder sbIon = new StringBuilder();
                        StringBuilder sbFail = new StringBuilder();
                        for (SupListViewItem item : NotOverItem) {
                            String name = item.getData(nameColumn).toString();
                            // A row that still holds the status key is still loading; one without
                            // it had a failed lookup, which removed the key.
                            if (item.getData(statu) != null) {
                                isExistIon = true;
                                sbIon.append(name + "、");
                            } else {
                                isExistFail = true;
                                sbFail.append(name + "、");
                            }
                        }
                        if (isExistIon) {
                            // Drops the separator added after the last name.
                            sbIon.deleteCharAt(sbIon.length() - 1);
                            AppUtil.Toast(this, "", ResUtil.getString(new String[]{"txt_get", "txt_goods"}) + "：" + sbIon.toString() + "的数据中,请稍等");
                        }
                        if (isExistFail) {
                            sbFail.deleteCharAt(sbFail.length() - 1);
                            AppUtil.Toast(this, ResUtil.getString(new String[]{"txt_get", "txt_goods"}) + "：", sbFail.toString() + "的数据失败,请尝试重选获取");
                        }
                    } else {
                        // Nothing selected: behave like back, which asks before leaving.
                        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.ConfirmOnClickListenerFailure), e);
                }
            });
            shoping_cart.setOnClickListener(v -> {
                try {
                    // The cart icon toggles the cart overlay and does nothing while the cart is
                    // empty; closing it refreshes the list's checkboxes.
                    if (SelectItem.size() > 0) {
                        if (mShopingCartView != null && mShopingCartView.getParent() != null) {
                            RemoveSelectView(mShopingCartView);
                            supListViewAdapter.notifyDataSetChanged();
                        } else {
                            showShopingCartView();
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.ShopingCartOnClickListenerFailure), e);
                }
            });
            // Initial bottom text with zero kinds and zero quantity.
            totalNum.setText(getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0")));
            initClassView();
            initSupListView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    /**
     * Builds a fixed category tree: "全部", "电子产品" with the children "计算机" and "手表", and "其它". The
     * first entry starts selected, and each entry gets its view from createClassItemView before
     * freshClassItemView paints the selection.
     */
    private void initClassView() {
        try {
            if (isHadClass) {
                classLayout.setVisibility(View.VISIBLE);
            } else {
                classLayout.setVisibility(View.GONE);
            }
            classLayout.removeAllViews();
            MultiClassItem item1 = new MultiClassItem();
            item1.setId(0);
            item1.setName("全部");
            classList.add(item1);
            MultiClassItem item2 = new MultiClassItem();
            item2.setId(1);
            item2.setName("电子产品");
            List<MultiClassItem> mutilist = new ArrayList<>();
            MultiClassItem mutitem1 = new MultiClassItem();
            mutitem1.setName("计算机");
            mutitem1.setOriginItem(item2);
            mutilist.add(mutitem1);
            MultiClassItem mutitem2 = new MultiClassItem();
            mutitem2.setName("手表");
            mutitem2.setOriginItem(item2);
            mutilist.add(mutitem2);
            classList.add(item2);
            item2.setClassItemList(mutilist);
            MultiClassItem item3 = new MultiClassItem();
            item3.setId(2);
            item3.setName("其它");
            classList.add(item3);
            selectClass = classList.get(0);
            selectClass.setSelect(true);
            for (MultiClassItem item : classList) {
                createClassItemView(item, classLayout);
            }
            freshClassItemView(classList);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "InitClassView Failure", e);
        }
    }

    /**
     * Inflates one category view into root and its children, recursively, into this view's
     * list_content area. Clicking an entry moves the selection to it, and setClassItem also marks
     * its ancestors.
     */
    private void createClassItemView(MultiClassItem item, ViewGroup root) {
        try {
            View itemView = LayoutInflater.from(this).inflate(R.layout.class_select_view, null);
            item.setView(itemView);
            LinearLayout contentlayout = (LinearLayout) itemView.findViewById(R.id.list_content);
            TextView nameView = (TextView) itemView.findViewById(R.id.class_name);
            nameView.setText(item.getName());
            root.addView(itemView);
            if (item.getClassItemList() != null) {
                for (MultiClassItem item2 : item.getClassItemList()) {
                    createClassItemView(item2, contentlayout);
                }
            }
            itemView.setOnClickListener(v -> {
                if (item != selectClass) {
                    setClassItem(selectClass, false);
                    setClassItem(item, true);
                    selectClass = item;
                    freshClassItemView(classList);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "CreateClassItemView Failure", e);
        }
    }

    /**
     * Sets the flag on the item and then on each ancestor through getOriginItem. Selecting "手表"
     * therefore also marks "电子产品", which keeps its child list open.
     */
    private void setClassItem(MultiClassItem item, boolean select) {
        try {
            item.setSelect(select);
            MultiClassItem origin = item.getOriginItem();
            if (origin != null) {
                setClassItem(origin, select);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "SetClassItem Failure", e);
        }
    }

    /**
     * Selected items get the tip and a white background and expand their children, recursing into
     * them; unselected items collapse and get the main background.
     */
    private void freshClassItemView(List<MultiClassItem> list) {
        try {
            for (MultiClassItem item : list) {
                View iview = item.getView();
                if (item.isSelect()) {
                    List<MultiClassItem> items = item.getClassItemList();
                    iview.findViewById(R.id.select_tip).setVisibility(View.VISIBLE);
                    iview.findViewById(R.id.default_content).setBackgroundColor(getResources().getColor(R.color.white));
                    if (items != null) {
                        iview.findViewById(R.id.list_content).setVisibility(View.VISIBLE);
                        freshClassItemView(items);
                    }

                } else {
                    iview.findViewById(R.id.select_tip).setVisibility(View.GONE);
                    iview.findViewById(R.id.list_content).setVisibility(View.GONE);
                    iview.findViewById(R.id.default_content).setBackgroundColor(getResources().getColor(R.color.main_bg));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "FreshClassItem Failure", e);
        }
    }

    /**
     * Builds the result list once: checkboxes on, multiple selection and editing enabled, a footer
     * for paging status, and the three row listeners bundled in a SupListenerBuilder.
     */
    private void initSupListView() {
        try {
            contentLayout.removeAllViews();
            if (supListView == null) {
                supListView = new SupListView(this);
                contentLayout.addView(supListView);
                supListView.setChooseOpen(true);
                supListView.setMultiple(true);
                supListView.setEdit(true);
                View initFooter = LayoutInflater.from(this).inflate(R.layout.footer, null);
                View loadMoreView = initFooter.findViewById(R.id.loading_content);
                supListView.addFooterView(initFooter);
                supListView.setFooter(loadMoreView);
                supListViewAdapter = new SupListViewAdapter(this, supListView);
                SupListenerBuilder builder = new SupListenerBuilder()
                        .setOnIListViewItemClickListener(onIListViewItemClickListener)
                        .setOnSubItemKeyListener(onSubItemKeyListener)
                        .setOnSubItemValueChangeListener(onSubItemValueChangeListener);
                supListViewAdapter.setListener(builder);
                supListViewAdapter.setColumns(columns);
                supListViewAdapter.notifyDataSetChanged();
                supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Runs on every scroll event; paging acts only when the last visible
                        // position equals the item count, meaning the footer is on screen.
                        TextView textView = (TextView) supListView.getFooterView().findViewById(R.id.text_view);
                        View loadingView = supListView.getFooterView().findViewById(R.id.loading_view);
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // searchResult: -2 清空底部, -1 加载失败, 0 可继续加载, 1 最后一页, 2 无结果
                            switch (searchResult) {
                                case 1:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.is_last_page))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.is_last_page));
                                    }
                                    break;
                                case 0:
                                    // The footer text doubles as a request lock: a next page is
                                    // requested only while the text is empty, and the text is set
                                    // before calling selectData, so repeated scroll events do not
                                    // send the same page twice. An empty list requests the first
                                    // page under the loading text instead.
                                    if (supListViewAdapter.getCount() > 1) {
                                        if (textView.getText().equals("")) {
                                            loadingView.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading_next_page));
                                            selectData(getSearchParameter());
                                        }
                                    } else if (supListViewAdapter.getCount() == 0 && !textView.getText().equals(getString(R.string.loading))) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        textView.setText(getString(R.string.loading));
                                        selectData(getSearchParameter());
                                    }
                                    break;
                                case 2:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.find_nothing))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.find_nothing));
                                    }
                                    break;
                                case -1:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.loading_failure))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.loading_failure));
                                    }
                                    break;
                                case -2:
                                    if (loadingView.getVisibility() != View.GONE) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (!textView.getText().equals("")) {
                                        textView.setText("");
                                    }
                                    break;
                            }
                        } else if (textView.getText().equals(getString(R.string.connect_failure))) {
                            textView.setText("");
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSupListViewFailure), e);
        }
    }

    /**
     * Inflates the dialog body and wires its buttons, then creates the dialog and the configured
     * detail controls inside it.
     */
    private void initDetailedView() {
        try {
            goodView = LayoutInflater.from(this).inflate(R.layout.billgood_layout, null, false);
            goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
            goodLayout.removeAllViews();
            TextView cancelBtn = (TextView) goodView.findViewById(R.id.cancel_btn);
            TextView confirmBtn = (TextView) goodView.findViewById(R.id.confirm_btn);
            confirmBtn.setOnClickListener(v -> {
                try {
                    // Focus is taken off a text-type detail control before values are read.
                    View fv = normalDialog.getCurrentFocus();
                    if (fv != null) {
                        if (fv.getTag() instanceof ControlText || fv.getTag() instanceof ControlEdit || fv.getTag() instanceof ControlComEdit) {
                            fv.clearFocus();
                        }
                    }
                    // When the shown price text differs from the stored value, the text is copied
                    // into the value so the saved price matches what the user sees.
                    if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText() != null && !String.valueOf(detailedPrice.getValue()).equals(detailedPrice.getText())) {
                        detailedPrice.setValue(detailedPrice.getText());
                    }
                    // Saves the edits into the row, refreshes the cart and totals, then clears the
                    // controls for the next row; the dialog is dismissed in finally even when
                    // saving fails.
                    saveModifyData();
                    ShopingCartRecycle.getAdapter().notifyDataSetChanged();
                    sumData();
                    clearBillGood();
                    selectGoodItem = null;
                    selectOriginPrice = "";
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.GoodViewPositonBtnOnClickListenerFailure), e);
                } finally {
                    normalDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(v -> {
                try {
                    // Cancel discards the edits: the controls are cleared and the row data is left
                    // as it was.
                    clearBillGood();
                    selectGoodItem = null;
                } catch (Exception e1) {
                    AppUtil.Toast(this, "NewSelectActivity-builder.setNegativeButton", e1.getMessage());
                } finally {
                    normalDialog.dismiss();
                }
            });
            createGoodView();
            initControl();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDetailedViewFailure), e);
        }
    }

    private void createGoodView(){
        try {
            // The dialog is built once, on the UI thread, and cannot be cancelled by back or an
            // outside touch, so only its two buttons close it.
            if (normalDialog == null) {
                AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
                normalDialogBuilder.setCancelable(false);
                AppUtil.setUI(this, context -> {
                    normalDialog = normalDialogBuilder.setView(goodView).create();
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
        }
    }

    private void showGoodView() {
        createGoodView();
        AppUtil.setUI(this, context -> {
            try {
                // Shows the dialog for selectGoodItem: the goods control stays hidden, the batch,
                // production and effective date rows are shown only when the row needs them, and
                // the title is the goods name.
                Map selectMap = (Map) selectGoodItem.getDataSourceMap();

                if (detailedGood != null) {
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    isBatch(selectMap);
                }
                if (detailedProduce != null) {
                    if (!isProduce(selectMap)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }
                if (detailedEffective != null) {
                    if (!isEffective(selectMap)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String billGoodName = "";
                if (detailedGood != null) {
                    billGoodName = String.valueOf(selectMap.get(detailedGood.getTextColumn()));
                    // String.valueOf of a missing value gives "null", so that text also triggers
                    // the camel-case key lookup.
                    if (StringUtil.isEmpty(billGoodName) || billGoodName.equalsIgnoreCase("null")) {
                        billGoodName = String.valueOf(selectMap.get(StringUtil.underlineToCamel(detailedGood.getTextColumn(), "_")));
                    }
                }

                ((TextView) goodView.findViewById(R.id.title_billgood)).setText(billGoodName);
                // After showing, focus moves to the first focusable detail control.
                normalDialog.show();
                ControlUtil.goNextFocus(this, detailedControls, null);

            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.ShowGoodViewFailure), ex);
            }
        });

    }

    private void initControl() {
        try {
            // Each configured detail control becomes a BillItem and, when it names a control type,
            // a concrete control drawn into the dialog. Configs without a type stay in
            // detailedConfig only.
            List<DetailedControl> list = CacheUtil.getDetailedControl(billId);//当前客户当前单据的控件配置
            if (list != null && list.size() > 0) {
                for (DetailedControl item : list) {
                    BillItem detailedBillItem = BillItem.createBill(item);
                    detailedConfig.add(detailedBillItem);

                    // Type 3 with a formula marks a calculated control.
                    if (null != item.getTypeId() && item.getTypeId() == 3 && StringUtil.isNotEmpty(item.getFormula())) {
                        //计算控件
                        if (!formulaList.contains(detailedBillItem)) {
                            formulaList.add(detailedBillItem);
                        }
                    }
                    if (StringUtil.isEmpty(detailedBillItem.getControlType()))
                        continue;
                    // An unrecognised type leaves this plain Control, which has no view but is
                    // still bound and indexed below.
                    Control control = new Control();
                    switch (detailedBillItem.getControlType()) {
                        case "ControlEdit":
                            control = new ControlEdit(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlText":
                            control = new ControlText(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(this, detailedBillItem, false);
                            ((ControlCom) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(this, detailedBillItem, false);
                            ((ControlComEdit) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(this, detailedBillItem, false);
                            ((ControlSelect) control).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlPrice":
                            // With the JGZD option role, price controls are created read-only.
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD)) {
                                detailedBillItem.setReadOnly(true);//只读
                            }
                            control = new ControlPrice(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlComPrice":
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD)) {
                                detailedBillItem.setReadOnly(true);//只读
                            }
                            control = new ControlComPrice(this, detailedBillItem, false);
                            ((ControlComPrice) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlGoodText":
                            control = new ControlGoodText(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                    }
                    // Lets a control ask whether the bill has an allocation store, in the header
                    // or in the detail.
                    control.setIHasAllocationStore(() -> {
                        return billAllocationStore != null || detailedAllocationStore != null ? true : false;
                    });
                    // Each control is bound by mark, handed the shared control list, and indexed
                    // by its camel-case column for list cell edits.
                    BindDetailedMarkControl(control);
                    control.setControls(detailedControls);
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumn(), "_"), control);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    //清空个体信息
    private void clearBillGood() {
        // Clears every detail control so the dialog starts empty for the next row.
        for (Control control : detailedControls) {
            control.clear();
        }
    }


    //获取搜索配置项
    private void initSearchData() {
        try {
            // Each API condition with a control type becomes a "like" search condition whose label
            // has spaces removed; these are the entries of the condition overlay.
            List<ApiControl> list = CacheUtil.getApiControl(this.apiId);//API所有配置的条件项
            if (list != null) {
                for (ApiControl item : list) {
                    BillItem billItem =BillItem.createBill(item);
                    apiConfig.add(billItem);
                }
            }
            for (BillItem item : apiConfig) {
                if(StringUtil.isEmpty(item.getControlType()))
                    continue;
                AppGoodCondition goodCondition = new AppGoodCondition();
                goodCondition.setId(item.getId());
                goodCondition.setLabel(item.getText().replace(" ", ""));
                goodCondition.setColumn(item.getName());
                goodCondition.setSymbol("like");
                searchData.add(goodCondition);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchDataFailure), ex);
        }

    }

    private void initMasterData() {
        try {
            // Keeps conditions with no type or type 1; getMasterParameter filters on type 1 again,
            // reading null as 1.
            List<AppGoodCondition> list = CacheUtil.getAppGoodCondition(good.getId().toString());
            if (list != null && list.size() > 0) {
                for (AppGoodCondition item : list) {
                    Long type = item.getType();
                    if (type == null || type == 1) {
                        masterList.add(item);
                    }

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchDataFailure), ex);
        }
    }

    //获取搜索参数
    private List<SearchParameter> getSearchParameter() {
        List<SearchParameter> valueList = new ArrayList<>();
        try {
            // Builds at most two groups. The OR group holds one "like" item per ticked condition
            // with the search text; for text "ab" with the name and code conditions ticked it is
            // (name like ab) or (code like ab). With empty text the OR group is added with no
            // items. The AND group of header filters is added only when it has items.
            if (searchData != null && searchData.size() > 0) {
                List<SearchParameter> searchList = new ArrayList<>();
                for (AppGoodCondition item : searchData) {
                    if (ConditionIds.contains(item.getId())) {
                        if (StringUtil.isNotEmpty(this.searchEdit.getText().toString())) {
                            searchList.add(new SearchParameter(item.getColumn(), "like", this.searchEdit.getText().toString()));
                        }
                    }
                }
                SearchParameter searchParameter = new SearchParameter();
                searchParameter.setSymbol("or");
                searchParameter.addItems(searchList);
                valueList.add(searchParameter);
            }
            SearchParameter masterParameter = getMasterParameter();
            if (null != masterParameter && null != masterParameter.getSubItems() && masterParameter.getSubItems().size() > 0) {
                valueList.add(masterParameter);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }

        return valueList;
    }

    //获取过滤参数
    private SearchParameter getMasterParameter() {
        // Builds the AND group of filters from header controls. For each type-1 condition, each
        // detail rule names a header column in its rules; the matching header control's value is
        // filtered on the rule's barcode column with the condition's symbol.
        SearchParameter searchParameter = null;
        try {
            List<SearchParameter> paramterList = new ArrayList<>();
            if (masterList != null && masterList.size() > 0) {
                for (AppGoodCondition goodCondition : masterList) {
                    Long type = goodCondition.getType();
                    if (type == null) {
                        type = 1L;
                    }
                    if (type != 1) continue;
                    String symbol = goodCondition.getSymbol();
                    List<AppGoodConditionDetailed> goodConditionList = CacheUtil.getAppGoodConditionDetailed(goodCondition.getId().toString());
                    for (AppGoodConditionDetailed goodConditionDetailed : goodConditionList) {
                        type = goodConditionDetailed.getType();
                        if (type == null) {
                            type = 1L;
                        }
                        String rules = goodConditionDetailed.getRules();
                        String funId = goodConditionDetailed.getFunId();
                        switch (type.toString()) {
                            // Type 1 applies on every bill.
                            case "1"://直接过滤
                                for (Control control : masterControls) {
                                    if (control.getColumn().equals(rules)) {
                                        paramterList.add(new SearchParameter(goodConditionDetailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                        break;
                                    }
                                }
                                break;
                            case "2":
                                // 仅对 funId 中列出的单据生效
                                for (String id : funId.split(",")) {
                                    if (id.equals(billId)) {
                                        for (Control control : masterControls) {
                                            if (control.getColumn().equals(rules)) {
                                                goodConditionDetailed.setValue(control.getValue().toString());
                                                paramterList.add(new SearchParameter(goodConditionDetailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }

                }
            }
            // An AND group is returned even when empty; after an exception the result is null,
            // which getSearchParameter checks.
            searchParameter = new SearchParameter();
            searchParameter.setSymbol("and");
            searchParameter.addItems(paramterList);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return searchParameter;

    }

    /**
     * An empty choice falls back to the first condition so a search always has a column, then the
     * ids are written over the stored row.
     */
    private void UpdateSearchSelectData() {
        if (sqliteDBManager != null) {
            if (ConditionIds.size() == 0) {
                ConditionIds.add(searchData.get(0).getId());
            }
            sqliteDBManager.update("Search", JsonUtil.toJson(ConditionIds));
        }
    }

    /**
     * Adds a divider of the given dp height and colour resource, drawing none after the last item.
     */
    private void addViewDivider(RecyclerView recycler, int dp, int mColorId) {
        try {
            RecycleViewDivider RecycleViewDivider = new RecycleViewDivider(this, RecyclerView.VERTICAL, DensityUtil.dipToPx(this, dp), getResources().getColor(mColorId));
            RecycleViewDivider.setDrawLastItem(false);
            recycler.addItemDecoration(RecycleViewDivider);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }

    }

    /**
     * Screen y of the view's bottom edge plus both paddings: a view whose top is at 200 px, 48 px
     * tall with 4 px padding above and below gives 256. A null view gives 0 and a toast.
     */
    private int getMoveHeight(View view) {
        int paintHeight = 0;
        try {
            if (null != view) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                paintHeight = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(this, "", "指定的View为空");
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMoveHeightFailure), ex);
        }

        return paintHeight;
    }

    /**
     * Adds an overlay to the window's decor FrameLayout unless a view with the same tag is already
     * there. isEditText puts it just below the anchor with a 2 dp gap; otherwise a bottom margin
     * makes it end at the anchor's top. For a 1920 px decor and an unpadded anchor at y 1800 that
     * is 100 px tall, the margin is 1920 minus (1900 minus 100), that is 120. The keyboard is then
     * hidden.
     */
    private void AddSelectView(String tag, View selectView, View showAsDropDownView, boolean isEditText) {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            View rootView = decorView.findViewWithTag(tag);
            if (rootView == null) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//全屏显示
                param.gravity = Gravity.TOP;
                if (isEditText) {
                    param.setMargins(0, getMoveHeight(showAsDropDownView) + DensityUtil.dipToPx(this, 2), 0, 0);
                } else {
                    param.setMargins(0, 0, 0, decorView.getMeasuredHeight() - (getMoveHeight(showAsDropDownView) - showAsDropDownView.getMeasuredHeight()));
                }
                decorView.addView(selectView, param);
                View focusInput = this.getCurrentFocus();
                if (focusInput != null) {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(focusInput.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddSelectViewFailure), ex);
        }
    }

    /**
     * Detaches the overlay from whatever parent holds it; a null or detached view is ignored.
     */
    private void RemoveSelectView(View selectView) {
        try {
            if (selectView != null) {
                if (selectView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) selectView.getParent();
                    viewGroup.removeView(selectView);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveSelectViewFailure), ex);
        }
    }

    //显示搜索条件选择层
    private void showSelectView() {
        try {
            // No conditions means no overlay, which also keeps the reset button's get(0) valid.
            if (searchData == null || searchData.size() == 0) return;
            if (searchSelectView == null) {
                searchSelectView = LayoutInflater.from(this).inflate(R.layout.search_select_condition_view, null);
                searchSelectView.setTag("SearchSelectView");
                searchTypeSelectRecycle = (RecyclerView) searchSelectView.findViewById(R.id.list_condition_type);
                searchTypeSelectRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(searchTypeSelectRecycle, 1, R.color.draw_listview_line);
                Button btnOk = (Button) searchSelectView.findViewById(R.id.btn_confirm);
                Button btnReset = (Button) searchSelectView.findViewById(R.id.btn_reset);
                btnOk.setOnClickListener(okBtnClickListener);
                btnReset.setOnClickListener(resetBtnClickListener);
                // On first open the default becomes every condition, unlike init's first-only
                // default; a stored non-empty list still wins, and a missing store row is created.
                ConditionIds.clear();
                for (AppGoodCondition goodCondition : searchData) {
                    ConditionIds.add(goodCondition.getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit unit = sqliteDBManager.findDate("Search");
                    if (unit != null) {
                        List<Long> list = JsonUtil.toObject(unit.getJsonValue(), new TypeToken<List<Long>>() {
                        });
                        if (list != null && list.size() > 0) {
                            ConditionIds = list;
                        }
                    } else {
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }
                BaseRecyclerAdapter<AppGoodCondition> recyclerAdapter = new BaseRecyclerAdapter<AppGoodCondition>(this, searchData, R.layout.list_item_search_select_condition, (typePosition, data) -> {
                    // Tapping a line toggles its id and tick mark, then refreshes the list.
                    if (!ConditionIds.contains(searchData.get(typePosition).getId())) {
                        ConditionIds.add(searchData.get(typePosition).getId());
                        ((ImageView) data.findViewById(R.id.image_dagou)).setVisibility(View.VISIBLE);
                    } else {
                        ConditionIds.remove(searchData.get(typePosition).getId());
                        ((ImageView) data.findViewById(R.id.image_dagou)).setVisibility(View.INVISIBLE);
                    }
                    if (searchTypeSelectRecycle.getAdapter() != null) {
                        searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    }
                }) {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodCondition data, int position) {
                        ((TextView) holder.getView(R.id.txt_label)).setText(data.getLabel());
                        // Binding shows the tick from ConditionIds, so the list reflects the
                        // current choice whenever it is refreshed.
                        if (ConditionIds.contains(data.getId())) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    }
                };
                searchTypeSelectRecycle.setAdapter(recyclerAdapter);
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
            } else {
                // Later opens only refresh and re-add the overlay when it is not already shown.
                if (searchSelectView.getParent() == null) {
                    searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowSelectViewFailure), ex);
        }
    }

	/**
	 * @Title: showShopingCartView
	 * @Description: 显示客户端购物车
	 */
	private void showShopingCartView() {
		try {

			// The cart overlay is built once and lists SelectItem itself, so removals below change
			// the adapter's data directly.
			if (null == mShopingCartView) {

				mShopingCartView = LayoutInflater.from(this).inflate(R.layout.select_item_layout, null);

				mShopingCartView.setTag("ShopingCartView");

				ShopingCartRecycle = (RecyclerView) mShopingCartView.findViewById(R.id.list_select_item);

				addViewDivider(ShopingCartRecycle, 1, R.color.draw_listview_line);

				ShopingCartRecycle.setLayoutManager(new LinearLayoutManager(this));

				BaseRecyclerAdapter<SupListViewItem> adapter = new BaseRecyclerAdapter<SupListViewItem>(this, SelectItem, R.layout.shoping_cart_list_item, new BaseRecyclerAdapter.OnViewHolderClickListener() {
					@Override
					public void onClick(int position, View view) {
						try {
							// Opens the dialog for the tapped row and fills it by status. A value
							// of -1 (fully loaded) restores option lists, choices and values from
							// the caches, saves the original price and moves focus. A missing
							// status, read as "null" by String.valueOf, reruns the lookup chain
							// with show and modify on so the controls fill as results arrive. A
							// row still at 0 just shows the dialog.
							selectGoodItem = SelectItem.get(position);

							LinkedTreeMap dataSourceMap = (LinkedTreeMap) selectGoodItem.getDataSourceMap();

							showGoodView();

							switch (String.valueOf(dataSourceMap.get(statu)).toLowerCase()) {
								case "-1":
									getSelectItemOriginPrice(selectGoodItem);
									reserveControlDataSource(dataSourceMap);
									reserveControl(dataSourceMap);
									setComplete();
									break;
								case "null":
									setSelectGood(selectGoodItem, true, true);
									break;
							}
						} catch (Exception e) {
							// Any error drops the status so the next tap reloads the row.
							selectGoodItem.getDataSourceMap().remove(statu);
							AppUtil.Toast(NewSelectActivity.this, "ShopingCartRecycle-onClick", e);
						}
					}
				}) {
					@Override
					public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, final SupListViewItem item, int position) {
						try {
							SupListViewItem supListViewItem = SelectItem.get(position);
							LinearLayout priceShow = (LinearLayout) holder.getView(R.id.price_show);
							final TextView price = (TextView) holder.getView(R.id.price); //价格显示

							// The price block shows only when the detail price control exists and
							// is visible.
							if (null != detailedPrice && detailedPrice.getItem().isVisible()) {
								priceShow.setVisibility(View.VISIBLE);
							} else {
								priceShow.setVisibility(View.GONE);
							}

							// The price text comes from the bill's price column, "0" when the row
							// has none; with no price column it is hidden.
							if (StringUtil.isNotEmpty(priceColumn)) {
								Object p1 = supListViewItem.getData(priceColumn);
								if (null != p1) {
									price.setText(getResources().getString(R.string.price_is, p1.toString()));
								} else {
									price.setText(getResources().getString(R.string.price_is, "0"));
								}
							} else {
								price.setVisibility(View.INVISIBLE);
							}

							//失败标志
							TextView failure = (TextView) holder.getView(R.id.item_failure);
							if (item.isFailure()) {
								failure.setVisibility(View.VISIBLE);
							} else {
								failure.setVisibility(View.GONE);
							}

							((TextView) holder.getView(R.id.item_name)).setText(String.valueOf(item.getData(nameColumn)));

							((TextView) holder.getView(R.id.item_no)).setText(String.valueOf(item.getData(keyColumn)));

							EditText num = (EditText) holder.getView(R.id.num_input);

							// Number-only input keeps the quantity parseable by Integer.valueOf in
							// the watcher.
							num.setInputType(InputType.TYPE_CLASS_NUMBER);

							final String NumStr = StringUtil.getData(item.getMap(), qtyColumn, "0");

							num.setText(NumStr);

							// The watcher is attached only while the box has focus, so the setText
							// done during binding and view reuse does not write into a row.
							final TextWatcher textWatcher = setShopingCartTextWatcher(item);

							num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus) {
										num.addTextChangedListener(textWatcher);
									} else {
										num.removeTextChangedListener(textWatcher);
									}
								}
							});

							//数量减少事件监听

							holder.getView(R.id.num_reduce).setOnClickListener(v -> {
								// Decrease stops at 1. The result is truncated to an integer, so
								// "2.5" becomes 1.
								String value = StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0");
								double n = Double.parseDouble(value);
								if (n > 1) {
									Integer v2 = new BigDecimal(value).subtract(new BigDecimal("1")).intValue();
									supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), v2);
									num.setText(v2.toString());
									sumData();
								}
							});

							//数量增加事件监听
							holder.getView(R.id.num_add).setOnClickListener(v -> {
								// Increase stops once the quantity reaches 999: "998" becomes 999
								// and further taps do nothing. Bound fields depending on the
								// quantity control are updated after the change.
								double c = Double.parseDouble(StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0"));
								if (c < 999) {
									String value = StringUtil.getData(supListViewItem.getMap(), qtyColumn, "0");

									Integer v2 = new BigDecimal(value).add(new BigDecimal("1")).intValue();

									supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), v2);

									num.setText(v2.toString());

									//如果数量字段被关联到控件上，改变数量值，就同时更改该关联项的值。
									if (null != detailedQty) {
										upDataItemData(supListViewItem.getDataSourceMap(), supListViewItem.getDataSourceMap(), detailedQty.getItem());
									}

									sumData();
								}
							});

							//移出购物车监听
							holder.getView(R.id.remove_layout).setOnClickListener(v -> {
								// Removal unticks the row, restores its original list entry and
								// drops it from the pending and failure lists; the overlay closes
								// when the cart empties.
								supListViewItem.setCheck(false);


								SelectItem.remove(supListViewItem);

								//恢复这个项目原先的样子
								recoveryItem(supListViewItem);

								NotOverItem.remove(supListViewItem);

								RemoveFailureItem(supListViewItem);

								if (SelectItem.size() == 0) {
									RemoveSelectView(mShopingCartView);

									overSign.setVisibility(View.GONE);
								}

								if (NotOverItem.size() == 0) {
									loading.setVisibility(View.GONE);
								}

								if (FailureItem.size() == 0) {
									failure.setVisibility(View.GONE);
								}

								sumData();

								supListViewAdapter.notifyDataSetChanged();

								// Refreshes the cart itself after the shared list shrank.
								notifyDataSetChanged();
							});
						} catch (Exception e) {
							AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.BindHolderFailure), e);
						}
					}
				};

				ShopingCartRecycle.setAdapter(adapter);

				// Tapping the shaded area closes the cart and refreshes the list's checkboxes.
				mShopingCartView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RemoveSelectView(mShopingCartView);

						supListViewAdapter.notifyDataSetChanged();
					}
				});

				//移除已选商品
				mShopingCartView.findViewById(R.id.remove_all).setOnClickListener((v -> {

					// Each row is reset inside the loop and the list is cleared afterwards, since
					// removing inside the for-each loop would break the iteration.
					for (SupListViewItem supListViewItem : SelectItem) {
						supListViewItem.setCheck(false);
						recoveryItem(supListViewItem);
						NotOverItem.remove(supListViewItem);
						RemoveFailureItem(supListViewItem);
					}

					SelectItem.clear();

					sumData();

					RemoveSelectView(mShopingCartView);

					overSign.setVisibility(View.GONE);

					failureTip.setVisibility(View.GONE);

					loading.setVisibility(View.GONE);

					supListViewAdapter.notifyDataSetChanged();
				}));

				// Anchored to the bottom bar, so the cart ends at the bar's top edge.
				AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);

			} else {

				// Reopening refreshes the adapter and adds the overlay back only when it is not
				// already attached.
				if (mShopingCartView.getParent() == null) {

					ShopingCartRecycle.getAdapter().notifyDataSetChanged();

					AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.ShowShopingCartViewFailure), e);
		}
	}

	/**
	 * @return 无
	 * @Title: upDataItemData
	 * @Description: 刷新数据项的内容(依赖方式更改)
	 */
	private void upDataItemData(Map map, Object selectGood, BillItem item) {
		// When item is bound, copies values into map for the detail configs whose control source
		// id equals item's id. Type 4 copies from item's source column, or from its column name
		// when that is empty. Type 6 copies item's column and, when that config is bound too,
		// recurses, so a chain A to B to C passes along.
		String sourceColumn;
		Integer n;
		if (null != selectGood) {
			if (null != item) {
				if (item.getBind()) {
					if (null != detailedConfig && detailedConfig.size() > 0) {
						for (BillItem billItem : detailedConfig) {
							if (item.getId().equals(billItem.getControlSourceId())) {

								n = billItem.getTypeId();
								if (null == n) {
									n = -1;
								}
								switch (n) {
									case 4: //下拉列表
										sourceColumn = item.getSourceColumn();
										if (StringUtil.isEmpty(sourceColumn)) {
											sourceColumn = item.getColumnName();
										}
										Object o = StringUtil.getData((Map) selectGood, sourceColumn);
										StringUtil.modifySourceItem(map, billItem.getColumnName(), o);
										break;
									case 6: //依赖
										StringUtil.modifySourceItem(map, billItem.getColumnName(), StringUtil.getData((Map) selectGood, item.getColumn(), ""));
										if (billItem.getBind()) {
											upDataItemData(map, selectGood, billItem);
										}
										break;
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * @return 购物车数量输入框的TextWatcher
	 * @Title: setShopingCartTextWatcher
	 * @Description: 设置购物车TextWatcher
	 */
	private TextWatcher setShopingCartTextWatcher(SupListViewItem supListViewItem) {
		// Writes the typed quantity into the row under the camel-case quantity column and re-sums;
		// an empty box stores 0.
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence c, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				try {
					if (StringUtil.isNotEmpty(edt.toString())) {
						// Integer.valueOf needs digits only; a parse failure is caught and
						// reported by toast.
						supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), Integer.valueOf(edt.toString()));
						sumData();
					} else {
						supListViewItem.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn,"_"), 0);
						sumData();
					}
				} catch (Exception e) {
					AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetShopingCartTextWatcherFailure), e);
				}
			}
		};
	}

	/**
	 * @return 无
	 * @Title: addSourceView
	 * @Description: 添加源选择视图
	 */
	private void addSourceView(List<LinkedTreeMap> Data) {

		try {

			// A result row whose key matches a cart row reuses the cart object, so ticks and
			// loaded values survive a new search; other rows get a fresh item.
			List<SupListViewItem> vector = new ArrayList<>();

			for (LinkedTreeMap map : Data) {
				SupListViewItem supListViewItem = findGoodItem(map);

				if (null == supListViewItem) {
					supListViewItem = new SupListViewItem();
					supListViewItem.setDataSource(map);
				}

				vector.add(supListViewItem);
			}

			// Rows are appended in result order, which keeps adapter positions aligned with
			// sourceResultData for recoveryItem.
			supListViewAdapter.addList(vector);

			AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());

		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AddSourceViewFailure), e);
		}
	}

	/**
	 * @return 购物车中的同类项，没有则为null
	 * @Title: findGoodItem
	 * @Description: 寻找购物车中的同类项
	 */
	private SupListViewItem findGoodItem(final LinkedTreeMap GoodInfo) {
		try {
			// Compares the result's key as text with each selected row's key; a result without a
			// key is reported and treated as a new row.
			if (null != GoodInfo && null != SelectItem && null != keyColumn) {
				String key = StringUtil.getDataStr(GoodInfo, keyColumn);
				if (null == key) {
					AppUtil.Toast(NewSelectActivity.this, "", "该商品无主键值！");
					return null;
				}
				for (SupListViewItem supListViewItem : SelectItem) {
					Object key2 = supListViewItem.getData(keyColumn);
					if (null != key2) {
						if (key.equals(key2.toString())) {
							return supListViewItem;
						}
					}
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.FindGoodItemFailure), e);
		}
		return null;
	}

	/**
	 * @return 无
	 * @Title: recoveryItem
	 * @Description: 恢复这个项目原先的样子
	 */
	private void recoveryItem(SupListViewItem supListViewItem) {

		try {
			if (null != supListViewAdapter.getVector()) {
				// Replaces the list entry with a fresh copy of the untouched row stored at the
				// same index in sourceResultData; copy sets the quantity back to 1. A row no
				// longer in the list is left alone.
				int i = supListViewAdapter.getVector().indexOf(supListViewItem);

				if (i != -1) {
					SupListViewItem item = copy(sourceResultData.get(i));

					supListViewAdapter.getVector().set(i, item);
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.RecoveryItemFailure), e);
		}
	}

	/**
	 * @return 无
	 * @Title: searchEvent
	 * @Description: 重置搜索数据
	 */
	private void searchEvent() {
		try {
			// Resets paging to page 1 in state 0 and empties the list and its pristine copies;
			// SelectItem is kept. Refreshing the empty list lets the scroll listener request page
			// 1.
			ItemPosition = 0;

			CurrentPageNum = 1;

			searchResult = 0;

			supListView.clearSelects();

			supListViewAdapter.clear();//清空原项目

			sourceResultData.clear();//清空源数据

			AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());

		} catch (Exception e) {
			AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SearchEventFailure), e);
		}
	}

    private void selectData(final List<SearchParameter> parameters) {
        try {
            // Sends one page request with the search groups as the JSON body, the header ids from
            // getInfoParameter, the page size and the page number.
            View footerView = supListView.getFooterView();
            final TextView textView = footerView.findViewById(R.id.text_view);
            final View loading = supListView.getFooterView().findViewById(R.id.loading_view);
            InfoParameter info = getInfoParameter();
            info.setInfoId(billId);
            info.setInfoName(billName);
            info.setControlId(controlId);
            info.setControlMark(controlMark);
            info.setControlType(controlType);
            info.setPageCount(pageCount);
            info.setCurrentPage(CurrentPageNum);

            if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            //往body写查询数据
            info.setJson(JsonUtil.toJson(parameters));
            // For the same project as the supplier switch, the switch's checked state is sent as
            // the special flag.
            if (CacheUtil.getCurrentAppProject()!=null&&CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())){
                if (shipperSwitch!=null){
                    info.setSpecial(shipperSwitch.isChecked());
                }
            }
            //创建WebApi消息体
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // Staleness is checked by reference: each getSearchParameter call makes a new
                    // list, and nowSearchParameter holds the list of the latest request, so only
                    // that request's reply passes.
                    try {
                        // responses to an outdated search are ignored
                        if (subjects != null && parameters == nowSearchParameter) {
                            if (subjects.getCode() == 1) {
                                final List<LinkedTreeMap> list;
                                // Content may arrive as JSON text or already parsed.
                                if (subjects.getContent() instanceof String) {
                                    list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    list = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                AppUtil.setUI(NewSelectActivity.this, (context -> {
                                    if (list != null && list.size() > 0) {
                                        List<LinkedTreeMap> clearList = new ArrayList<>();
                                        List<LinkedTreeMap> sourceList = new ArrayList<>();
                                        for (LinkedTreeMap keyValues : list) {
                                            // Each result row becomes two maps with camel-case
                                            // keys: the list copy, which edits change, and a
                                            // pristine copy kept in sourceResultData. Both get the
                                            // amount column zeroed and quantity 1.
                                            LinkedTreeMap clearMap = new LinkedTreeMap();
                                            LinkedTreeMap sourceMap = new LinkedTreeMap();
                                            for (Map.Entry entry : (Set<Map.Entry>) keyValues.entrySet()) {
                                                if (entry.getKey().toString().equals(amtColumn)){
                                                    entry.setValue(0);
                                                }
                                                clearMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                                sourceMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                            }
                                            if (StringUtil.isNotEmpty(qtyColumn)) {
                                                clearMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                                sourceMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                            }
                                            clearList.add(clearMap);
                                            sourceList.add(sourceMap);
                                        }
                                        // Pristine copies are appended before the list copies, one
                                        // per row, so both stay in step.
                                        sourceResultData.addAll(sourceList);
                                        addSourceView(clearList);
                                        // A short page ends paging: 37 rows against a page size of
                                        // 100 gives state 1. A full page of 100 bumps the page
                                        // number and empties the footer text so the next scroll to
                                        // the end loads more.
                                        if (clearList.size() < pageCount) {
                                            searchResult = 1;
                                            textView.setText(getString(R.string.is_last_page));
                                            loading.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;
                                            CurrentPageNum++;
                                            textView.setText("");
                                            loading.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty first page means no results (state 2, with a
                                        // toast); an empty later page just ends paging.
                                        if (CurrentPageNum == 1) {
                                            searchResult = 2;
                                            supListViewAdapter.notifyDataSetChanged();
                                            AppUtil.Toast(NewSelectActivity.this, "", ResUtil.getString("txt_no", "txt_find", "txt_related","txt_data") + "！");
                                        } else {
                                            searchResult = 1;
                                            supListViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }));
                            } else {
                                // A non-success code sets the failure state shown by the footer.
                                searchResult = -1;
                                AppUtil.setUI((NewSelectActivity.this), (context -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                }));
                                AppUtil.Toast((NewSelectActivity.this), "", subjects.getMessage());
                            }
                        } else {
                            if (parameters == nowSearchParameter) {
                                searchResult = -1;
                                AppUtil.setUI((NewSelectActivity.this), (context -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                }));
                                throw new ApiException(subjects.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast((NewSelectActivity.this), getTAG() + getString(R.string.SelectDataFailure), e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    textView.setText(getString(R.string.connect_failure));
                }
            }, this);
            api.setContent(info);
            api.setUrl(webApi);
            // nowSearchParameter is set both from the send callback and right after sending.
            ApiManager.getInstance().sendMsg(goodItem, info, api, (Object object) -> {
                nowSearchParameter = parameters;
            });
            nowSearchParameter = parameters;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), e);
        }

    }

    private void sumData() {
        try {
            // Recomputes the bottom totals: the kind count, then the summed quantity when a
            // quantity column exists, else the summed amount, else the count alone. Two rows with
            // quantities 2 and 3 give 2 kinds and 5. Missing values count as 0.
            typeNum = 0;
            qtyNum = 0d;
            amtNum = 0d;
            typeNum = SelectItem.size();
            String values = "";
            Object value;
            if (StringUtil.isNotEmpty(qtyColumn)) {
                for (SupListViewItem item : SelectItem) {
                    value = item.getData(qtyColumn);
                    if (value == null) {
                        value = "0";
                    }
                    qtyNum += Double.valueOf(value.toString());
                }
                values = getResources().getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0"));
            } else if (StringUtil.isNotEmpty(amtColumn)) {
                for (SupListViewItem item : SelectItem) {
                    value = item.getData(amtColumn);
                    if (value == null) {
                        value = "0";
                    }
                    amtNum += Double.valueOf(value.toString());
                }
                values = getResources().getString(R.string.new_select_amt, String.valueOf(typeNum), StringUtil.DoubleFormat(amtNum, "0"));
            } else {
                values = getResources().getString(R.string.new_select_type, String.valueOf(typeNum));
            }

            totalNum.setText(values);
            // The badge shows only a positive quantity total.
            if (qtyNum > 0) {
                red_tip.setVisibility(View.VISIBLE);
                red_tip.setText(StringUtil.DoubleFormat(qtyNum, "0"));
            } else {
                red_tip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);
        }
    }

    /**
     * 获取mark所定义的参数
     */
    private BillParameter getInfo(Control selectControl) {
        // getParameter plus the asking control's id, mark and control type id; with a null control
        // only bill fields are set.
        BillParameter parameter = getParameter();
        try {
            parameter.setBillName(billName);
            parameter.setBillId(billId);
            parameter.setInfoId(billId);
            parameter.setInfoName(billName);
            if (selectControl != null) {
                parameter.setControlId(selectControl.getControlId());
                parameter.setControlMark(selectControl.getMark());
                parameter.setControlType(selectControl.getItem().getControlTypeId());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    /*
     * 赋值控件值
     *
     * */
    private BillParameter getParameter() {
        // Fills a parameter from header and detail controls, each only when its value is not null.
        // Detail controls win over header ones for shop, store, allocation shop and allocation
        // store.
        BillParameter parameter = new BillParameter();
        try {
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setInfoName(billName);
            parameter.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                parameter.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                parameter.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                parameter.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                parameter.setClientId(billClient.getValue().toString());
            }
            if (billShipper != null && billShipper.getValue() != null) {
                parameter.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                parameter.setCheckNo(billCheckNo.getValue().toString());
            }
            if (billDept != null && billDept.getValue() != null) {
                parameter.setDeptId(billDept.getValue().toString());
            }

            if (billEmp != null && billEmp.getValue() != null) {
                parameter.setEmpId(billEmp.getValue().toString());
            }
            if (detailedShop != null) {
                if (detailedShop.getValue() != null) {
                    parameter.setShopId(detailedShop.getValue().toString());
                }
            } else {
                if (billShop != null && billShop.getValue() != null) {
                    parameter.setShopId(billShop.getValue().toString());
                }
            }

            // Store priority: the replace store when a replace control is on and the bill has one,
            // else the detail store, else the bill store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                }
            } else {
                if (detailedStore != null) {
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    }
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }
            if (detailedAllocationShop != null) {
                if (detailedAllocationShop.getValue() != null) {
                    parameter.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else {
                if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                    parameter.setDShopId(billAllocationShop.getValue().toString());
                }
            }

            if (detailedAllocationStore != null) {
                if (detailedAllocationStore.getValue() != null) {
                    parameter.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else {
                if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                    parameter.setDStoreId(billAllocationStore.getValue().toString());
                }
            }

            // Goods, unit, gift and batch come from the dialog controls.
            if (detailedGood != null && detailedGood.getValue() != null && detailedGood.getValue() != null) {
                parameter.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null && detailedUnit.getValue() != null) {
                parameter.setUnitId(detailedUnit.getValue().toString());
            }
            if (detailedGift != null && detailedGift.getValue() != null && detailedGift.getValue() != null) {
                parameter.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null) {
                parameter.setBatch(detailedBatch.getText());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }
        return parameter;
    }


    /*
     * 赋值控件值
     *
     * */
    public BillParameter getDetailedParameter() {
        // Like getParameter, but recomputes the store the same way from a cleared value and adds
        // the unit rate from the selected unit's data, "1" when missing.
        BillParameter parameter = getParameter();
        try {
            parameter.setStoreId(null);
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                }
            } else {
                if (detailedStore != null) {
                    parameter.setStoreId(null);
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    }
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }

            if (detailedGood != null && detailedGood.getValue() != null && detailedGood.getValue() != null) {
                parameter.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null && detailedUnit.getValue() != null) {
                parameter.setUnitId(detailedUnit.getValue().toString());
                String rateValue = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                if (StringUtil.isNotEmpty(rateValue)) {
                    parameter.setUnitRate(rateValue);
                }
            }
            if (detailedGift != null && detailedGift.getValue() != null && detailedGift.getValue() != null) {
                parameter.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null) {
                parameter.setBatch(detailedBatch.getText());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), e);
        }
        return parameter;
    }


    /**
     * 绑定控件
     */
    private void BindMasterMarkControl(Control item) {

        try {
            // Header controls are matched by mark; both the store and the stocktaking store marks
            // fill billStore, so the later one wins. Unknown marks are ignored.
            switch (item.getMark()) {
                case "客户":             //客户
                    billClient = item;
                    break;
                case "供应商":           //供应商
                    billShipper = item;
                    break;
                case "经销方式":         //经销方式
                    billManageType = item;
                    break;
                case "业务员":           //业务员
                    billEmp = item;
                    break;
                case "制单人":           //制单
                    billCreate = item;
                    break;
                case "部门":             //部门
                    billDept = item;
                    break;
                case "单据编码":         //单据编码
                    billCode = item;
                    break;
                case "机构":             //机构
                    billShop = item;
                    break;
                case "仓库":             //仓库
                    billStore = item;
                    break;
                case "换货仓库":         //换货仓库
                    billReplaceStore = item;
                    break;
                case "调拨仓库":         //调拨仓库
                    billAllocationStore = item;
                    break;
                case "盘点单号":         //盘点单号
                    billCheckNo = item;
                    break;
                case "盘点仓库":         //盘点仓库
                    billStore = item;
                    break;
                case "调拨机构":         //调拨机构
                    billAllocationShop = item;
                    break;
                case "单据日期":         //单据日期
                    billDate = item;
                    break;
                case "VIP会员":          //VIP会员
                    billVip = item;
                    break;
                case "价格方案":         //价格方案
                    billPricePlan = item;
                    break;
                case "备注":             //备注
                    billRemark = item;
                    break;
                case "币种":             //币种
                    billCurrency = item;
                    break;
                case "收付款方式":       //收付款方式
                    billPayment = item;
                    break;
                case "全单税率":         //全单税率
                    billTaxRate = item;
                    break;
                case "整单折扣":         //整单折扣
                    billDisc = item;
                    break;
                case "优惠金额":         //优惠金额
                    billPreferential = item;
                    break;
                case "默认折扣":         //默认折扣
                    billDefDisc = item;
                    break;
                case "收款日期":        //收款日期
                    billPayDate = item;
                    break;
                case "单据类型":
                    billType = item;
                    break;
                case "审核人":           //审核人
                    billAuditor = item;
                    break;

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindMasterMarkControlFailure), e);
        }

    }

    /**
     * 对明细界面扩展栏控件进行绑定处理
     */
    private void BindDetailedMarkControl(Control control) {
        try {
            // Each detail control is stored in its field by mark, and some get listeners that
            // refresh other lookups when the user picks a value.
            switch (control.getMark()) {
                case "商品"://商品
                    this.detailedGood = control;
                    // The goods is fixed by the row, so its control is read-only.
                    detailedGood.setReadOnly(true);
                    break;
                case "换货"://换货
                    this.detailedReplace = control;
                    if (control instanceof ControlCom) {
                        // Choosing a replacement reruns the unit chain for the open row in show
                        // mode.
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择换货后刷新单位
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "赠品"://赠品
                    this.detailedGift = control;
                    if (control instanceof ControlCom) {
                        // Gift on (true, 1 or t) keeps the current price in selectOriginPrice and
                        // sets the price to 0; gift off restores that price, or 0 when none was
                        // kept. Both recompute the dependent prices. For example a price of 12.5
                        // becomes 0 on tick and 12.5 again on untick.
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            try {
                                Object value = null;
                                Control control1 = selectControl;
                                Map controlItem = (Map) selectItems;
                                if (controlItem.containsKey(control1.getValueColumn()))
                                    value = controlItem.get(control1.getValueColumn());
                                else if (controlItem.containsKey(StringUtil.isNotEmpty(control1.getValueColumn())))
                                    value = controlItem.get(StringUtil.isNotEmpty(control1.getValueColumn()));
                                if (value != null) {
                                    String key = value.toString().toLowerCase();
                                    switch (key) {
                                        case "true":
                                        case "1":
                                        case "t":
                                            if (detailedPrice != null) {
                                                //保存原价
                                                if (normalDialog.isShowing() && !selectOriginPrice.equals(detailedPrice.getText())) {
                                                    this.selectOriginPrice = detailedPrice.getContentView().getText().toString();
                                                    //如果报价单原价为空，赋值为0
                                                    if (StringUtil.isEmpty(this.selectOriginPrice)) {
                                                        selectOriginPrice = "0";
                                                    }
                                                }
                                                //将赠品的单价设置
                                                detailedPrice.setText("0");
                                                detailedPrice.setValue(0);
                                            }
                                            changePrice(detailedPrice, null);
                                            break;
                                        case "false":
                                        case "f":
                                        case "0":
                                            if (detailedPrice != null) {
                                                if (selectOriginPrice != null && StringUtil.isNotEmpty(selectOriginPrice)) {
                                                    detailedPrice.setText(selectOriginPrice);
                                                    detailedPrice.setValue(Double.valueOf(selectOriginPrice));
                                                } else {
                                                    detailedPrice.setText("0");
                                                    detailedPrice.setValue(0);
                                                }
                                                changePrice(detailedPrice, null);
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedGift SetOnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "仓库"://仓库
                    this.detailedStore = control;
                    if (control instanceof ControlCom) {
                        // Choosing a store reruns the unit chain, which continues through batch,
                        // prices and stock.
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择仓库后刷新单位
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "调拨仓库"://调拨仓库
                    this.detailedAllocationStore = control;
                    // Removes the outgoing store from the allocation store choices. In the open
                    // dialog the outgoing store is the store control's value; otherwise it is the
                    // store recorded for the row in controlContentItem. With outgoing store S01,
                    // the list comes back without S01.
                    control.setControlDataFilterListener((activity, selectControl, forItemMap, dataList) -> {
                        // 判断调出仓库已选，获取选中仓库
                        if (detailedStore != null) {
                            String remarkName = null;
                            if (normalDialog.isShowing()) {
                                if (detailedStore.getValue() != null)
                                    remarkName = detailedStore.getValue().toString();
                            } else if (!normalDialog.isShowing()) {
                                String remarkkey = StringUtil.getData(forItemMap, keyColumn).toString();
                                Map map = controlContentItem.get(remarkkey);
                                Object object = map.get(detailedStore.getName());
                                if (object instanceof SelectItem) {
                                    remarkName = ((SelectItem) object).getName();
                                }
                            }
                            if (remarkName != null) {
                                List<SelectItem> selectItems = new ArrayList<>();
                                for (SelectItem item : dataList) {
                                    if (!item.getName().equals(remarkName))
                                        selectItems.add(item);
                                }
                                return selectItems;
                            }
                        }
                        return dataList;
                    });
                    break;
                case "机构"://机构
                    this.detailedShop = control;
                    break;
                case "调拨机构"://调拨机构
                    this.detailedAllocationShop = control;
                    break;
                case "批号"://批号
                    this.detailedBatch = control;
                    // Picking a batch copies its production and effective dates from the batch's
                    // data into those controls, formats them, and reloads stock for the new batch.
                    control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent((Map) selectItems);
                                Object cacheValue = StringUtil.getControlValue(detailedProduce, (Map) selectItems);
                                String cacheText = StringUtil.getControlText(detailedProduce, (Map) selectItems);
                                if (cacheValue != null) {
                                    detailedProduce.setValue(cacheValue);
                                    detailedProduce.setText(cacheText);
                                }
                                setDetailedDate(detailedProduce);
                            }
                            if (detailedEffective != null) {
                                detailedEffective.setContent((Map) selectItems);
                                Object cacheValue = StringUtil.getControlValue(detailedEffective, (Map) selectItems);
                                String cacheText = StringUtil.getControlText(detailedEffective, (Map) selectItems);
                                if (cacheValue != null) {
                                    detailedEffective.setValue(cacheValue);
                                    detailedEffective.setText(cacheText);
                                }
                                setDetailedDate(detailedEffective);
                            }
                            getStockQty(getDetailedParameter(), selectGoodItem, true, false, new OnReadListener() {
                                @Override
                                public void onNext(Control c, int eventKey, Boolean flag) {
                                }

                                public void OnRead(Object object, int type, boolean success) {
                                }
                            });
                        } catch (Exception e) {
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedBatch SetOnSelectDataListener Failure:", e);
                        }
                    });
                    break;
                case "批次开关"://批次开关
                    this.detailedBatchSwitch = control;
                    break;
                case "生产日期"://生产日期
                    this.detailedProduce = control;
                    break;
                case "有效日期"://有效日期
                    this.detailedEffective = control;
                    break;
                case "单位"://单位
                    this.detailedUnit = control;
                    if (control instanceof ControlCom) {
                        // Changing the unit in the open dialog reloads the original price, which
                        // chains on to price and stock.
                        control.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 判断弹框是否展开,刷新价格
                            if (normalDialog.isShowing()) {
                                getOriginPrice(selectGoodItem, null, true, false);
                            }
                        });
                    }
                    break;
                case "原价"://原价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedOriginalPrice = control;
                    // 原价值变动
                    ControlUtil.BindOriginalPriceEvent(NewSelectActivity.this, control, normalDialog, (control1, selectItems) -> {
                        changePrice(control1, selectItems);
                    });
                    break;
                case "单价"://单价
                    this.detailedPrice = control;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        detailedPrice.setReadOnly(true);
                    // 给可编辑下拉框和下拉框控件加点击事件
                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // Opening the price picker: with no option list yet and a configured web
                        // API, the price list is fetched first and the picker opens when it
                        // arrives; otherwise it opens at once.
                        detailedPrice.getSelectView().setOnClickListener(v -> {
                            try {
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        // 获取选择价格后弹出选择框
                                        getPrice(getDetailedParameter(), selectGoodItem, true, false, true,
                                                (control11, index, success) -> AppUtil.setUI(NewSelectActivity.this, context -> {
                                                    if (detailedPrice instanceof ControlComEdit) {
                                                        ((ControlComEdit) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                                    } else if (detailedPrice instanceof ControlCom) {
                                                        ((ControlCom) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                                    }
                                                }));
                                    }
                                } else {
                                    if (detailedPrice instanceof ControlComEdit) {
                                        ((ControlComEdit) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                    } else if (detailedPrice instanceof ControlCom) {
                                        ((ControlCom) detailedPrice).showSelectComboDialog(NewSelectActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDiscPrice SetOnClickListener Failure:", e);
                            }
                        });
                        // A picked price saves the original price and recomputes the discount or
                        // discounted price.
                        detailedPrice.setOnSelectDataListener((selectControl, selectItems, forItemMaps) -> {
                            // 选择商品后点击单价,保存原价
                            getSelectItemOriginPrice(selectGoodItem);
                            changePrice(selectControl, null);
                        });
                        detailedPrice.getContentView().addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                try {
                                    // The comparison skips changes made by code through setText,
                                    // whose text already matches. A typed price drops the picked
                                    // content and its entry in controlContentMap, and recomputes
                                    // only while the price box has focus.
                                    if (!s.toString().equals(detailedPrice.getText())) {
                                        //如果为空 默认为0
                                        String text = s.toString();
                                        if (StringUtil.isEmpty(s.toString())) {
                                            text = "0";
                                        }
                                        detailedPrice.setText(text, false);
                                        detailedPrice.setValue(Double.valueOf(text));
                                        detailedPrice.setContent(null);
                                        controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).remove(detailedPrice.getColumnName());
                                        // 焦点在单价输入框时刷新价格
                                        if (normalDialog != null) {
                                            if (normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                                // 选择商品后点击单价,保存原价
                                                getSelectItemOriginPrice(selectGoodItem);
                                                changePrice(detailedPrice, null);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedPrice TextWatcher Failure:", e);
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                    break;
                case "成本价"://成本价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedCostPrice = control;
                    break;
                case "数量"://数量
                    this.detailedQty = control;
                    break;
                case "折扣"://折扣
                    this.detailedDisc = control;
                    // 无折扣权限时不能修改折扣
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    //设置Filter 不允许折扣首位输入0
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Rejects a "0" typed into an empty box or replacing the whole text,
                            // so a discount cannot start with 0: "0" into an empty box is refused,
                            // while "90" is accepted.
                            if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length()) && source.equals("0")) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                if (!s.toString().equals(detailedDisc.getText())) {
                                    //如果为空 默认为0
                                    String text = s.toString();
                                    if (StringUtil.isEmpty(s.toString())) {
                                        text = "0";
                                    }
                                    detailedDisc.setText(text, false);
                                    // A default value of 1 means the value is kept as a fraction:
                                    // typing "90" stores 0.9 while the box shows 90. Any other
                                    // default stores 90.
                                    if (detailedDisc.getDefValue() != null) {
                                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                            detailedDisc.setValue(Double.valueOf((Double.valueOf(text)) / 100));
                                        } else {
                                            detailedDisc.setValue(Double.valueOf(text));
                                        }
                                    }
                                    // 焦点在折扣输入框时刷新价格
                                    if (normalDialog != null) {
                                        if (normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                            changePrice(detailedDisc, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDisc TextWatcher Failure:", e);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    break;
                case "折后单价"://折后单价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedDiscPrice = control;
                    control.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            try {
                                // A typed discounted price updates the value and, while its box
                                // has focus, recomputes the discount.
                                if (!s.toString().equals(detailedDiscPrice.getText())) {
                                    //如果为空 默认为0
                                    String text = s.toString();
                                    if (StringUtil.isEmpty(s.toString())) {
                                        text = "0";
                                    }
                                    detailedDiscPrice.setText(text, false);
                                    detailedDiscPrice.setValue(Double.valueOf(text));
                                    // 焦点在折后单价输入框时刷新价格
                                    if (normalDialog != null) {
                                        if (normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                            changePrice(detailedDiscPrice, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(NewSelectActivity.this, getTAG() + " DetailedDiscPrice TextWatcher Failure:", e);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    break;
                case "含税单价"://含税单价
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD))
                        control.setReadOnly(true);
                    this.detailedTaxPrice = control;
                    break;
                case "税率"://税率
                    this.detailedTax = control;
                    break;
                case "条码"://条码
                    this.detailedBarcode = control;
                    break;
                case "换算率"://换算率
                    this.detailedUnitRate = control;
                    break;
                case "库存"://库存
                    this.detailedStock = control;
                    break;
                case "虚拟库存"://虚拟库存
                    this.detailedVirtualStock = control;
                    break;
                case "可用量"://可用量
                    this.detailedAvailableStock = control;
                    break;
                case "备注"://备注
                    this.detailedMemo = control;
                    break;
                // Unknown marks are not bound to any field.
                default:
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), e);
        }
    }

    /**
     * 将返回结果转换为列表后获取下拉数据
     */
    public void getComboMap(BaseResultEntity ResultModel, SupListViewItem selectItem, boolean show, boolean retrySet, Control control, Control billStore) {
        // Turns a response into rows and delegates to the list overload.
        List<LinkedTreeMap> subjects = ResultModel.getContent() instanceof String ? JsonUtil.toObject(ResultModel.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
        }) : (List<LinkedTreeMap>) ResultModel.getContent();
        getComboMap(subjects, selectItem, show, retrySet, control, billStore);
    }

    public void getComboMap(List<LinkedTreeMap> SubItems, SupListViewItem selectItem, boolean setSource, boolean modify,Control control,Control billStore){
        try{
            // Converts rows to choices by the control's value and text columns, then applies the
            // control's data filter, such as the allocation store rule. An empty result leaves the
            // control and the row untouched.
            List<SelectItem> items = AppUtil.ConvertToItem(SubItems, control.getValueColumn(), control.getTextColumn());

            List<SelectItem> itemSource=new ArrayList<>();
            if(control.hadControlDataFilterListener()){
                items=control.getControlDataFilterListener().onDataFilter(this,control,selectItem.getDataSourceMap(),items);
            }

            if(items == null || items.size() == 0) return;

            Map selectGood = selectItem.getDataSourceMap();
            Object keyValue=selectItem.getData(keyColumn);

            Map<String, List> controlData;
            // The option list is kept under the row key and control name for reopening the dialog.
            if(keyValue!=null){
                controlData = controlSourceData.get(keyValue.toString());
                if(controlData!=null) controlData.put(control.getName(),items);
            }else{
                AppUtil.Toast(this,"","该商品查无主键值！");
            }

            boolean isMatching=false;
            //默认仓库优先级SysDefault>首行
            SysDefault sysDefaultStore = CacheUtil.getSysDefault(1, control.getMarkId(), null);
            String storeid = "";
            if (sysDefaultStore != null && StringUtil.isNotEmpty(sysDefaultStore.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                storeid = sysDefaultStore.getValue();
            }
            SelectItem selectItem_ = null;
            String txtColumn=control.getColumnText();
            String valColumn=control.getColumnName();
            if(txtColumn!=null) txtColumn= StringUtil.underlineToCamel(txtColumn ,"_");
            if(valColumn!=null) valColumn= StringUtil.underlineToCamel(valColumn ,"_");
            // For store controls the choice order is the given bill store value, then the value
            // already in the row, then the default store id; other controls take the first item.
            // With no match the first item is used.
            if(control.getMark().equals("仓库") || control.getMark().equals("调拨仓库")){
                if(control.getMark().equals("仓库")){
                    // A store control flagged for allocation, with no allocation store control
                    // anywhere, falls back to SysDefault(1, 5) when its own default is empty;
                    // otherwise the default id is dropped.
                    if(control.isHasAllocation() && !control.getIHasAllocationStore().hasAllocationStore()){
                        if(StringUtil.isEmpty(storeid)){//次选的默认仓库
                            SysDefault sysDefaultStore_ = CacheUtil.getSysDefault(1, 5L, null);
                            if (sysDefaultStore_ != null && StringUtil.isNotEmpty(sysDefaultStore_.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                                storeid = sysDefaultStore_.getValue();
                            }
                        }
                    }else{
                        storeid=null;
                    }
                }else if(control.getMark().equals("调拨仓库") && StringUtil.isEmpty(storeid)){//次选的默认仓库
                    SysDefault sysDefaultStore_ = CacheUtil.getSysDefault(1, 5L, null);
                    if (sysDefaultStore_ != null && StringUtil.isNotEmpty(sysDefaultStore_.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                        storeid = sysDefaultStore_.getValue();
                    }
                }

                if(billStore!=null && billStore.getValue()!=null){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(billStore.getValue().toString())){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }else if(StringUtil.containColumn(selectGood, control.getName())){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(StringUtil.getData(selectGood,control.getName()))){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }else if(StringUtil.isNotEmpty(storeid)){
                    for(SelectItem superItem:items) {
                        if(superItem.getName().equals(storeid)){
                            isMatching=true;
                            selectItem_=superItem;
                            break;
                        }
                    }
                }
            }else{
                selectItem_=items.get(0);
                isMatching=true;
            }
            if(!isMatching) selectItem_=items.get(0);

            // setSource shows the choice in the control; otherwise its text and value go into the
            // row map and the choice is recorded for the row.
            if(setSource){//设置控件显示内容
                setControlValue(control,selectItem,selectItem_,modify);
            }else{//更新选中商品

                if(txtColumn!=null) selectGood.put(txtColumn,selectItem_.getText());//设置属性值
                if(valColumn!=null) selectGood.put(valColumn,selectItem_.getName());

                if(keyValue!=null){
                    controlContentItem.get(keyValue.toString()).put(control.getName(),selectItem_);//item
                    controlContentMap.get(keyValue.toString()).put(control.getName(),selectItem_.getContent());//Map
                }
            }
        }catch (Exception e){
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this,getString(R.string.txt_get)+control.getMark()+getString(R.string.data_failure),e);
        }

    }
    /**
     * Requests options for one combo control. Without a web API the row's status is removed and an
     * exception raised. A reply is used only while the row is still selected; readListener then
     * continues the walk with index.
     */
    private void getCombo(Control control,BillParameter parameter,OnReadListener readListener,int index,SupListViewItem selectItem, boolean setSource, boolean modify,Control billStore) throws Exception{//商品属性的下拉框
        if(control!=null){
            String webApi=control.getWebApi();
            if(StringUtil.isEmpty(webApi)){
                selectItem.getDataSourceMap().remove(statu);
                throw  new Exception(getString(R.string.txt_control) + "【"+control.getLabel()+"】" + getString(R.string.no_set_api));
            }
            //请求数据
            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if(subjects!=null){
                        if(subjects.getCode() == 1 && SelectItem.contains(selectItem)){
                            getComboMap(subjects,selectItem,setSource,modify,control,billStore);
                            if(readListener!=null) readListener.onNext(control,index,null);
                        }else if(SelectItem.contains(selectItem)){
                            selectItem.getDataSourceMap().remove(statu);
                            AppUtil.Toast(NewSelectActivity.this,"",getString(R.string.txt_control)+control.getLabel()+
                                    ResUtil.getString(new String[]{"txt_get", "data_failure"}) + subjects.getMessage());
                        }
                    }
                }

            };
            WebApi httpApi = new WebApi(httpOnNextListener,this);
            httpApi.setContent(parameter);
            httpApi.setUrl(webApi);
            ApiManager.getInstance().sendMsg(control.getItem(), parameter, httpApi);
        }
    }

    /**
     * Callback receiving the unified lookup result, or null when it failed.
     */
    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> unity);
    }

    /**
     * Fills detail control values one by one, starting at index. Combo controls fetch options
     * asynchronously, so the walk continues in their callback; when the last control is done
     * readListener gets (null, -1). The walk stops as soon as the row is no longer selected.
     */
    private void setControl(List<Control> controls, int index, SupListViewItem selectItem, boolean setSource, boolean modify, Map unity, OnReadListener readListener){
        try{
            if(controls==null || controls.size()<=0 || !SelectItem.contains(selectItem)) return;
            Map selectGood = selectItem.getDataSourceMap();
            if (controls.size()>index && index>-1) {
                Control control = controls.get(index);
                control.clear();

                String tag = control.getMark();
                if (StringUtil.isEmpty(tag)) {
                    tag = "";
                }
                String txtColumn=control.getColumnText();
                String valColumn=control.getColumnName();
                if(StringUtil.isNotEmpty(txtColumn)) txtColumn= StringUtil.underlineToCamel(txtColumn ,"_");
                if(StringUtil.isNotEmpty(valColumn)) valColumn= StringUtil.underlineToCamel(valColumn ,"_");

                // The marks listed first are filled later by the store, unit, batch, price and
                // stock chain, so they are skipped here.
                switch (tag){
                    case "单位":
                    case "批号":
                    case "生产日期":
                    case "有效日期":
                    case "原价":
                    case "单价":
                    case "库存":
                    case "虚拟库存":
                    case "可用库存":
                    case "仓库":
                    case "调拨仓库"://归公共配置
                        break;
                    case "商品"://若控件为商品，选择后的数据及唯一
                        // The goods control takes its text and value straight from the row.
                        Object text  = StringUtil.getData(selectGood, control.getTextColumn());
                        Object value = StringUtil.getData(selectGood,control.getValueColumn());
                        if(text!=null && txtColumn!=null) selectGood.put(StringUtil.underlineToCamel(control.getColumnText() ,"_"),  text.toString());
                        if(value!=null && valColumn!=null) selectGood.put(valColumn, value.toString());
                        if(setSource){//设置控件显示内容
                            control.setContent(selectItem.getDataSource());
                        }else{//更新选中行商品源
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(),selectItem.getDataSource());//item
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(),selectItem.getDataSource());//Map
                        }
                        break;
                    case "折扣":
                        setDisc(setSource,control,selectGood,txtColumn,valColumn);
                        break;
                    case "数量":
                        setQty(setSource,control,selectGood,txtColumn,valColumn);
                        break;
                    default:
                        // Combo controls use the unified result when it holds their column and
                        // request options otherwise; either way the walk continues from there and
                        // this call returns.
                        if(control instanceof ControlCom || control instanceof ControlComEdit) {
                            if(unity!=null && unity.containsKey(control.getColumnName().toLowerCase())){
                                ControlUnityItem unityItem=(ControlUnityItem) unity.get(control.getColumnName().toLowerCase());
                                getComboMap(unityItem.getSearchList(),selectItem,setSource,modify,control,billStore);
                                setControl(control.getControls(),index+1,selectItem, setSource,modify,unity,readListener);
                            }else{
                                getCombo(control,getInfo(control) , new OnReadListener(){
                                    @Override
                                    public void onNext(Control control, int index, Boolean isOver) {
                                        setControl(control.getControls(),index,selectItem, setSource,modify,unity,readListener);
                                    }
                                },index+1,selectItem, setSource,modify,billStore);
                            }
                            return;
                        }
                        //默认设置
                        setContent(setSource,selectGood,control);
                        break;
                }
            }
            // Plain controls continue to the next index; after the last one readListener is told
            // the walk is over.
            if (controls.size()>index+1 && index+1>-1) {//进入递归调用 获得下一个Control
                setControl(controls,index+1,selectItem, setSource,modify,unity,readListener);
            }else if(controls.size()==index+1 && readListener!=null){
                readListener.onNext(null,-1,null);
            }

        }catch (Exception e){
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetControlFailure),e);
        }
    }
    private void setQty(boolean setSource,Control control,Map selectGood,String txtColumn,String valColumn){  //数量设置
        try{
            // The quantity comes from the row's "BM@Qty" value, else the control's default, else
            // 1.0.
            Double qty=StringUtil.getData(selectGood,"BM@Qty", StringUtil.isNotEmpty(control.getDefValue())? Double.valueOf(control.getDefValue()):1.0);
            if(setSource){
                control.setText(qty.toString());
                control.setValue(qty);
            }else{
                if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,qty.toString());//设置值
                if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,qty);
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetQtyFailure),e);
        }
    }
    private void setDisc(boolean setSource,Control control,Map selectGood,String txtColumn,String valColumn){ //折扣设置
        try{
            // In show mode the bill discount wins, then the default discount, then the control
            // default. A control default of 1 means fractional values: value 1 with text "100";
            // otherwise value 100 with text "100".
            if(setSource){//折扣以单据的为准
                if(billDisc !=null){
                    String text=billDisc.getText();
                    Object value=billDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                }else if(billDefDisc !=null){
                    String text=billDefDisc.getText();
                    Object value=billDefDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                }else{
                    String defValue=control.getDefValue();
                    if(defValue!=null){
                        if(Double.valueOf(defValue).doubleValue()==1.0){
                            control.setValue(1);
                            control.setText("100");
                        }else{
                            control.setValue(100);
                            control.setText("100");
                        }
                    }
                }
            }else{//不显示时：折扣以单据为先，其次是默认
                // In row mode the same order applies, but each header value must also be
                // non-empty.
                if(billDisc !=null && billDisc.getValue()!=null && StringUtil.isNotEmpty(billDisc.getValue().toString())){
                    String text=billDisc.getText();
                    Object value=billDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,text);
                        if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,value);
                    }
                }else if(billDefDisc !=null && billDefDisc.getValue()!=null && StringUtil.isNotEmpty(billDefDisc.getValue().toString())){
                    String text=billDefDisc.getText();
                    Object value=billDefDisc.getValue();
                    if(StringUtil.isNotEmpty(text) && value!=null) {
                        if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,text);
                        if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,value);
                    }
                }else{
                    String defValue=control.getDefValue();
                    if(defValue!=null){
                        if(Double.valueOf(defValue).doubleValue()==1.0){
                            if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,"100");
                            if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,1);
                        }else{
                            if(StringUtil.isNotEmpty(txtColumn)) selectGood.put(txtColumn,"100");
                            if(StringUtil.isNotEmpty(valColumn)) selectGood.put(valColumn,100);
                        }
                    }
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDiscFailure), e);
        }
    }
    private void setContent(boolean setSource,Map selectGood,Control control){
        // Show mode lets the control read its value from the row. Otherwise the row is recorded as
        // the control's content, then type 1 writes the control's default object and type 2 copies
        // the source column, or the column name, with the default as fallback.
        if(selectGood==null) return;
        try{
            if(setSource){
                control.set(selectGood,setSource);
            }else{
                String key=StringUtil.getDataStr(selectGood,keyColumn);
                if(StringUtil.isNotEmpty(key)){
                    controlContentItem.get(key).put(control.getName(),selectGood);//item
                    controlContentMap.get(key).put(control.getName(),selectGood);//Map
                }
                switch (control.getItem().getTypeId()){
                    case 1://常量
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn() ,"_"), control.getDefObject());//设置值
                        break;
                    case 2://字段
                        Object data;
                        if(StringUtil.isNotEmpty(control.getSourceColumn())){//来源字段
                            data= StringUtil.getData(selectGood,control.getSourceColumn());
                            if(data==null) data=control.getDefObject();
                        }else{
                            data= StringUtil.getData(selectGood,control.getColumnName());
                            if(data==null) data=control.getDefObject();
                        }
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn() ,"_"),data);
                        break;
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+ getString(R.string.SetContentFailure),e);
        }
    }
    private boolean setPrepare(SupListViewItem selectItem){
        try{
            // Returns true when the row was loaded before: a copy of the cached snapshot replaces
            // its data, and each control's choice is found again by matching cached content
            // against the cached option lists. Otherwise it creates empty per-row maps, sets the
            // status to 0 and returns false.
            if(!NotOverItem.contains(selectItem)) NotOverItem.add(selectItem);

            String key=selectItem.getData(keyColumn).toString();
            if(selectItemsCache.containsKey(key)){//若已经加载过
                LinkedTreeMap selectItem_=new LinkedTreeMap();
                selectItem_.putAll(selectItemsCache.get(key));
                selectItem.setDataSource(selectItem_);//刷新源数据

                NotOverItem.remove(selectItem);

                controlContentItem.get(key).clear();
                controlContentMap.get(key).clear();

                Map<String, List> sourceData = controlSourceData.get(key);
                Map<String, Object> ItemContents = contentItemCache.get(key);

                for( Object control:sourceData.entrySet()){
                    String controlName=((Map.Entry<String, List>) control).getKey();
                    Object getItem=ItemContents.get(controlName.toString());
                    for( Object selectItem_source:((Map.Entry<String, List>) control).getValue()){
                        if(selectItem_source instanceof SelectItem && ((SelectItem)selectItem_source).getContent().equals(getItem)){
                            controlContentItem.get(key).put(controlName,(SelectItem)selectItem_source);
                            controlContentMap.get(key).put(controlName,((SelectItem)selectItem_source).getContent());
                            break;
                        }
                    }
                }

                return true;
            }else {
                Map<String, List> sourceData=new HashMap();//商品属性存储
                controlSourceData.put(selectItem.getData(keyColumn).toString(),sourceData);

                Map<String,SelectItem> getItem=new HashMap();//选中项目的值
                controlContentItem.put(selectItem.getData(keyColumn).toString(),getItem);

                Map<String,Object> getItemMap=new HashMap();
                controlContentMap.put(selectItem.getData(keyColumn).toString(),getItemMap);

                Map<String,Object> ItemContents=new HashMap();//存储最原始的数据
                contentItemCache.put(selectItem.getData(keyColumn).toString(),ItemContents);

                ((LinkedTreeMap)selectItem.getDataSourceMap()).put(statu,0);//标记状态
            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.SetPrepareFailiure), e);
        }
        return false;
    }
    private void setSelectGood(SupListViewItem selectItem, boolean setSource, boolean modify){//设置选中行的商品属性
        try{
            // A cached row is complete at once; otherwise the loading mark shows unless failures
            // are already shown.
            if(setPrepare(selectItem)){
                overSign.setVisibility(View.VISIBLE);
                return;
            }else if(FailureItem.size()==0){
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            if(detailedControls==null || !SelectItem.contains(selectItem)) return;
            // When the app is not online the unified lookup is skipped and every step asks
            // separately. Online, getUnity runs first and its result goes to the store chain;
            // setControl receives null either way.
            if(AppUtil.getAppState()!= AppStates.OnLineing){
                setControl(detailedControls, 0 , selectItem, setSource, modify,null, (control, index, isOver)->getStore(selectItem,null,setSource,modify));
            }else{
                getUnity(selectItem, new GetUnity() {
                    @Override
                    public void getOver(Map<String, ControlUnityItem> unity) {
                        setControl(detailedControls, 0 , selectItem, setSource, modify,null, (control, index, isOver)->getStore(selectItem,unity,setSource,modify));
                    }
                });
            }
        }catch (Exception e){
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectGoodFailure), e);
        }
    }

    private void getUnity(SupListViewItem selectItem, GetUnity getUnity) {
        // Posts the goods id with the bill parameters to the unified lookup. Its content is a map
        // from lower-case column name to an option list and a selected entry. Any failure or
        // non-success reply calls getOver(null), so the chain falls back to single requests.
        String GoodId = StringUtil.getData(selectItem.getDataSourceMap(), detailedGood.getValueColumn(), "");
        BillParameter billParameter = getParameter();
        billParameter.setGoodId(GoodId);
        WebApi reade = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity mJsonResultVo) {
                if (mJsonResultVo == null || mJsonResultVo.getCode() != 1 || mJsonResultVo.getContent() == null) {
                    if (getUnity != null) {
                        getUnity.getOver(null);
                    }
                    return;
                }

                Map<String, ControlUnityItem> unityMap = JsonUtil.toObject(mJsonResultVo.getContent().toString(), new TypeToken<Map<String, ControlUnityItem>>() {
                });
                if (getUnity != null) {
                    getUnity.getOver(unityMap);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getUnity != null) {
                    getUnity.getOver(null);
                }
            }
        }, NewSelectActivity.this);
        reade.setContent(billParameter);

        reade.setUrl(getString(R.string.getGoodInfoUnify));
        ApiManager.getInstance().sendMsg(reade, 30L, 2L, 30L);
    }

    //endregion

    private void setControlValue(Control control, SupListViewItem selectItem, Object item, boolean retrySet) {
        try {
            // A String is shown as both value and text. A SelectItem is shown by the control's
            // data type: Int and Double take the parsed number, DateTime is set and reformatted,
            // others take the name. retrySet also records the choice for the row.
            if (control != null && selectItem != null && item != null) {

                switch (item.getClass().getSimpleName()) {
                    case "String":
                        control.setValue(item);
                        control.setText(item.toString());
                        break;
                    case "SelectItem":
                        switch (control.getDataType()) {
                            case "Int"://整数
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getInt());
                                control.setText(((SelectItem) item).getText());
                                break;
                            case "Double"://小数
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getDouble());
                                control.setText(((SelectItem) item).getText());
                                break;
                            case "DateTime"://日期
                                control.set((SelectItem) item, true);
                                setDetailedDate(control);
                                break;
                            default://默认文本
                                control.setContent(item);
                                control.setValue(((SelectItem) item).getName());
                                control.setText(((SelectItem) item).getText());
                                break;
                        }
                        if (retrySet) {
                            // Choices are recorded under the row key, so the row must already have
                            // its maps from setPrepare.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), item);
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), ((SelectItem) item).getContent());//选中内容
                        }
                        break;
                }
            } else if (control != null && selectItem != null && item == null) {
                // A null choice zeroes the price and original price controls and clears any other
                // control.
                if (control == detailedPrice || control == detailedOriginalPrice) {
                    control.setContent(null);
                    control.setText("0");
                    control.setValue("0");
                } else {
                    control.clear();
                }
                if (retrySet) {
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);
                    controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);
                }
            }
        } catch (Exception err) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlValueFailure), err);
        }
    }

    private void setSelectValue(Control control, SupListViewItem selectItem, Object item) {
        try {
            // The same choices as setControlValue, but written into the row map under the
            // camel-case text and value columns and, for a SelectItem, recorded for the row.
            Map map = selectItem.getDataSourceMap();
            String columnText = control.getColumnText();
            String columnName = control.getColumnName();
            if (StringUtil.isNotEmpty(columnText)) {
                columnText = StringUtil.underlineToCamel(columnText, "_");
            }
            if (StringUtil.isNotEmpty(columnName))
                columnName = StringUtil.underlineToCamel(columnName, "_");
            if (item == null) {
                return;
            }
            switch (item.getClass().getSimpleName()) {
                case "String":
                    if (StringUtil.isNotEmpty(columnText)) {
                        map.put(columnText, item);
                    }
                    if (StringUtil.isNotEmpty(columnName)) {
                        map.put(columnName, item);
                    }
                    break;
                case "SelectItem":
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), item);//选中SelectItem
                    if (item != null)
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), ((SelectItem) item).getContent());
                    else
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), null);

                    switch (control.getDataType()) {
                        case "Int":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                // Int values go through Double, so a name of "3.0" is stored as 3.
                                map.put(columnName, Double.valueOf(((SelectItem) item).getName()).intValue());
                            }
                            break;
                        case "Double":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) item).getName());
                            }
                            break;
                        case "DateTime":
                            if (item != null) {
                                Object data = ((SelectItem) item).getData(columnName);
                                if (StringUtil.isNotEmpty(data)) {
                                    switch ((data.getClass().getSimpleName())) {
                                        // A Long date is written into the text and value columns
                                        // by AppUtil.transformDateFormat.
                                        case "Long":
                                            AppUtil.transformDateFormat(map, Long.valueOf(data.toString()), columnText, columnName);
                                            break;
                                        case "DateTime":
                                            if (StringUtil.isNotEmpty(columnText)) {
                                                if (item != null)
                                                    map.put(columnText, ((SelectItem) item).getText());
                                                else
                                                    map.put(columnText, "0");
                                            }
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) item).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) item).getName());
                            }
                            break;
                    }

                    break;
            }

        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectValueFailure), err);
        }
    }

    private void setUnityValue(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, Control control, boolean show, boolean retrySet) {
        try {
            ControlUnityItem item = null;
            // Applies one control's entry from the unified result. The selected entry is built
            // from the control's value and text columns, or from its column name and text when
            // both are empty, and the option list is cached for the row when non-empty.
            item = unityItem.get(control.getColumnName().toLowerCase());
            SelectItem select = null;
            if (StringUtil.isEmpty(control.getValueColumn()) && StringUtil.isEmpty(control.getTextColumn()))
                select = AppUtil.ConvertToItem(item.getSelect(), control.getColumnName(), control.getColumnText());
            else
                select = AppUtil.ConvertToItem(item.getSelect(), control.getValueColumn(), control.getTextColumn());
            List<SelectItem> selectItems = AppUtil.ConvertToItem(item.getSearchList(), control.getValueColumn(), control.getTextColumn());
            Object o = StringUtil.getData(selectItem.getMap(), keyColumn);
            if (o == null) {
                AppUtil.Toast(this, "", "该商品查无主键值！");
                return;
            }
            Map map = controlSourceData.get(o.toString());
            if (map != null) {
                if (selectItems != null && selectItems.size() > 0) {
                    map.put(control.getName(), selectItems);
                }
            }
            if (show)
                setControlValue(control, selectItem, select, retrySet);
            else
                setSelectValue(control, selectItem, select);
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetUnityValueFailure), err);
        }
    }

    //获取仓库，调入仓库，调入仓库上下文有关系
    private void getStore(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        // Start of the lookup chain after setControl: store, allocation store, unit, batch,
        // original price, price, stock, virtual stock, available stock, then getLast. Each step
        // uses the unified result when it holds the control's column, requests otherwise, skips a
        // missing control, and stops when the row is unticked.
        try {
            if (detailedStore != null && SelectItem.contains(selectItem)) {
                if (unityItem != null && unityItem.containsKey(detailedStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedStore, show, retrySet);
                    getAllocationStore(selectItem, unityItem, show, retrySet);
                } else {
                    //获取仓库
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                    getInfo(detailedStore).setStoreId(null);//清空选择仓库
                    getStore(detailedStore, getInfo(detailedStore), selectItem, show, retrySet, (Control c, int e, Boolean l) -> {
                        //获取调入仓库
                        getAllocationStore(selectItem, unityItem, show, retrySet);
                    }, -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                //获取调入仓库
                getAllocationStore(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStoreFailure), err);
        }
    }

    private void getStore(Control control, BillParameter billParameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener onReadListener, int takeNum) {
        try {
            // Passes the header store so getComboMap can pick it first.
            getCombo(control, billParameter, onReadListener, takeNum, selectItem, show, retrySet, billStore);
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStoreFailure), err);
        }
    }

    //获取调入仓库,单位有关系
    private void getAllocationStore(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        try {
            // The allocation store request carries the row's store, read through ParameterBuilder
            // after the store id is cleared.
            if (detailedAllocationStore != null && SelectItem.contains(selectItem)) {
                if (unityItem != null && unityItem.containsKey(detailedAllocationStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedAllocationStore, show, retrySet);
                    getUnit(selectItem, unityItem, show, retrySet);
                } else {
                    //获取调入仓库
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    BillParameter billParameter = getInfo(detailedAllocationStore);//获取参数类
                    billParameter.setStoreId(null);//清空选择仓库
                    ParameterBuilder parameterBuilder = new ParameterBuilder(billParameter, dataSourceMap, show);
                    parameterBuilder.setStore();
                    getStore(detailedAllocationStore, billParameter, selectItem, show, retrySet, (Control c, int e, Boolean l) -> {
                        //获取单位
                        getUnit(selectItem, unityItem, show, retrySet);
                    }, -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                //获取单位名称和value值
                getUnit(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAllocationStoreFailure), err);
        }
    }

    //获取单位
    private void getUnit(SupListViewItem selectItem, Map<String, ControlUnityItem> unityItem, boolean show, boolean retrySet) {
        try {
            // Only a combo unit control is looked up; the request carries store and goods.
            if (detailedUnit != null && (detailedUnit instanceof ControlCom) && SelectItem.contains(selectItem)) {
                if (unityItem != null && unityItem.containsKey(detailedUnit.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityItem, detailedUnit, show, retrySet);
                    getBatch(selectItem, unityItem, show, retrySet);
                } else {
                    //获取单位
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    BillParameter billParameter = getParameter();//获取参数类
                    billParameter.setStoreId(null);//清空选择仓库
                    ParameterBuilder parameterBuilder = new ParameterBuilder(billParameter, dataSourceMap, show);
                    parameterBuilder.setStore().setGood();
                    getUnit(billParameter, selectItem, show, retrySet, (Control control, int takeNumber, Boolean isSqlFind) -> {
                        getBatch(selectItem, unityItem, show, retrySet);
                    });
                }
            } else if (SelectItem.contains(selectItem)) {
                //填充批次属性
                getBatch(selectItem, unityItem, show, retrySet);
            }
        } catch (Exception err) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), err);
        }
    }

    /**
     * Requests units and chooses one: the unit whose name equals the row's goods unit column
     * value, else the only unit when there is one, else the unit matching the row's unit value
     * column, else the first. With units 01 and 02 and the goods unit column holding 02, 02 is
     * chosen. The listener runs after success; a failure flags the row and ends the chain.
     */
    private void getUnit(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener){
        if (detailedUnit != null) {
            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                List<SelectItem> items;
                                if (subjects.getContent() instanceof String)
                                    items=AppUtil.ConvertToItem(JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){}),detailedUnit.getValueColumn(),detailedUnit.getTextColumn());
                                else
                                    items=AppUtil.ConvertToItem((List)subjects.getContent(),detailedUnit.getValueColumn(),detailedUnit.getTextColumn());
                                Map map = selectItem.getDataSourceMap();
                                Object key= StringUtil.getData(map,keyColumn);
                                if (key==null){
                                    AppUtil.Toast(NewSelectActivity.this,"","该商品查无主键值！");
                                }else{
                                    Map controlMap=controlSourceData.get(key.toString());
                                    if (controlMap!=null)
                                        controlMap.put(detailedUnit.getName(),items);
                                }

                                // An empty unit list leaves the unit unset, and the listener still
                                // continues the chain.
                                if (items.size()>0) {
                                    boolean set=false;
                                    if (StringUtil.isNotEmpty(goodUnitName)&&map.containsKey(goodUnitName)) {
                                        String goodUnitCode=map.get(goodUnitName).toString();
                                        for (SelectItem item:items)
                                            if (item.getName().equals(goodUnitCode)){
                                                if (show) {
                                                    setControlValue(detailedUnit, selectItem, item, retrySet);
                                                } else {
                                                    setSelectValue(detailedUnit, selectItem, item);
                                                }
                                                set=true;
                                                break;
                                            }
                                    }
                                    if (!set)
                                        if (items.size() == 1) {
                                            SelectItem item=items.get(0);
                                            if (show) {
                                                setControlValue(detailedUnit, selectItem, item, retrySet);
                                            } else {
                                                setSelectValue(detailedUnit, selectItem, item);
                                            }
                                        } else if (map.containsKey(detailedUnit.getValueColumn())) {
                                            String goodUnitCode=map.get(detailedUnit.getValueColumn()).toString();
                                            for (SelectItem item:items)
                                                if (item.getName().equals(goodUnitCode)){
                                                    if (show) {
                                                        setControlValue(detailedUnit, selectItem, item, retrySet);
                                                    } else {
                                                        setSelectValue(detailedUnit, selectItem, item);
                                                    }
                                                    break;
                                                }
                                        }else {
                                            SelectItem item=items.get(0);
                                            if (show) {
                                                setControlValue(detailedUnit, selectItem, item, retrySet);
                                            } else {
                                                setSelectValue(detailedUnit, selectItem, item);
                                            }
                                        }
                                }
                                if (listener != null)
                                    listener.onNext(detailedUnit,-1,null);
                            } else if(SelectItem.contains(selectItem)){
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetUnitFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodUnit));

            ApiManager.getInstance().sendMsg(detailedUnit.getItem(),parameter, webApi);
        }
    }

    /**
     * Batch step; the request carries store, goods, unit and gift.
     */
    private void getBatch(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show, final boolean retrySet){
        try {
            if (detailedBatch!=null&&SelectItem.contains(selectItem)) {
                if (unity != null && unity.containsKey(detailedBatch.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unity, detailedBatch, show, retrySet);
                    getOriginPrice(selectItem, unity, show, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter=getParameter();
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, map,show).setStore().setGood().setUnit().setGift();

                    getBatch(parameter, selectItem, show, retrySet,new OnReadListener() {
                        @Override
                        public void onNext(Control control, int act, Boolean result) {
                            getOriginPrice(selectItem, unity, show, retrySet);
                        }
                    });
                }
            } else if(SelectItem.contains(selectItem)){
                getOriginPrice(selectItem, unity, show, retrySet);
            }
        } catch (Exception e) {
            Map map=selectItem.getDataSourceMap();
            map.remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    private void getBatch(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener){
        final Map selectGood=selectItem.getDataSourceMap();
        // Only batch-managed goods are requested; others go straight to the listener.
        if (detailedBatch!=null&&isBatch(selectGood)) {

            HttpOnNextListener<BaseResultEntity> httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1&&SelectItem.contains(selectItem)) {
                                List content;
                                if (subjects.getContent() instanceof String)
                                    content=JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<LinkedTreeMap>>(){});
                                else
                                    content=(List)subjects.getContent();
                                if (content!=null && content.size()>0) {
                                    List<SelectItem> items = AppUtil.ConvertToItem(content, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                    if (items.size() > 0) {
                                        Object key= StringUtil.getData(selectGood,keyColumn);
                                        if (key==null){
                                            AppUtil.Toast(NewSelectActivity.this,"","该商品查无主键值！");
                                        }else{
                                            Map controlMap=controlSourceData.get(key.toString());
                                            if (controlMap!=null)
                                                controlMap.put(detailedBatch.getName(),items);
                                        }

                                        // A single batch is taken as is; otherwise the one
                                        // matching the row's batch value, else the first. The same
                                        // batch item also fills the production and effective date
                                        // controls.
                                        if (items.size() == 1){
                                            if (show){
                                                setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                if (detailedProduce!=null)
                                                    setControlValue(detailedProduce, selectItem, items.get(0), retrySet);
                                                if (detailedEffective!=null)
                                                    setControlValue(detailedEffective, selectItem, items.get(0), retrySet);
                                            }else{
                                                setSelectValue(detailedBatch, selectItem, items.get(0));
                                                if (detailedProduce!=null)
                                                    setSelectValue(detailedProduce, selectItem, items.get(0));
                                                if (detailedEffective!=null)
                                                    setSelectValue(detailedEffective, selectItem, items.get(0));
                                            }
                                        }else if (selectGood.containsKey(detailedBatch.getValueColumn())){
                                            String goodBatchCode=selectGood.get(detailedBatch.getValueColumn()).toString();
                                            for (SelectItem item:items)
                                                if (item.getName().equals(goodBatchCode)){
                                                    if (show) {
                                                        setControlValue(detailedBatch, selectItem, item, retrySet);
                                                        if (detailedProduce!=null)
                                                            setControlValue(detailedProduce, selectItem, item, retrySet);
                                                        if (detailedEffective!=null)
                                                            setControlValue(detailedEffective, selectItem, item, retrySet);
                                                    }else{
                                                        setSelectValue(detailedBatch, selectItem, item);
                                                        if (detailedProduce!=null)
                                                            setSelectValue(detailedProduce, selectItem, item);
                                                        if (detailedEffective!=null)
                                                            setSelectValue(detailedEffective, selectItem, item);
                                                    }
                                                    break;
                                                }
                                        }else{
                                            SelectItem item=items.get(0);
                                            if (show){
                                                setControlValue(detailedBatch, selectItem, item, retrySet);
                                                if (detailedProduce!=null)
                                                    setControlValue(detailedProduce, selectItem, item, retrySet);
                                                if (detailedEffective!=null)
                                                    setControlValue(detailedEffective, selectItem, item, retrySet);
                                            }else{
                                                setSelectValue(detailedBatch, selectItem, item);
                                                if (detailedProduce!=null)
                                                    setSelectValue(detailedProduce, selectItem, item);
                                                if (detailedEffective!=null)
                                                    setSelectValue(detailedEffective, selectItem, item);
                                            }
                                        }
                                    }
                                }
                                // The listener runs even when no batch came back.
                                if (listener!=null)
                                    listener.onNext(detailedBatch,-1,null);
                            } else if(SelectItem.contains(selectItem)){
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetBatchFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetBatchFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodBatch));
            ApiManager.getInstance().sendMsg(detailedBatch.getItem(),parameter, webApi);
        }else if (detailedBatch!=null&&SelectItem.contains(selectItem)){
            if (listener!=null)
                listener.onNext(detailedBatch,-1,null);
        }
    }

    /**
     * Original price step. A unified entry with a selected value sets it and passes true onward;
     * one without passes false. A ComEdit control requests the list and passes true when a price
     * order came back, false when it was empty. Other controls pass true. The flag tells the price
     * step whether the original price still needs filling.
     */
    private void getOriginPrice(final SupListViewItem selectItem,final Map<String,ControlUnityItem> unity,final boolean show,final boolean retrySet){
        try {
            if (SelectItem.contains(selectItem)&&detailedOriginalPrice!=null){
                if (unity!=null && unity.containsKey(detailedOriginalPrice.getColumnName().toLowerCase())){
                    ControlUnityItem unityItem=unity.get(detailedOriginalPrice.getColumnName().toLowerCase());
                    if (unityItem.getSelect()!=null){
                        setUnityValue(selectItem,unity,detailedOriginalPrice,show,retrySet);
                        SelectItem item=AppUtil.ConvertToItem(unityItem.getSelect(),detailedOriginalPrice.getValueColumn(),detailedOriginalPrice.getTextColumn());
                        if (item!=null)
                            selectOriginPrice=item.getName();
                        getPrice(selectItem,unity,show,retrySet,true);
                    }else{
                        getPrice(selectItem,unity,show,retrySet,false);
                    }
                }else if (detailedOriginalPrice instanceof ControlComEdit){
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get",  "txt_control"}) + "：" + detailedOriginalPrice.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter=getParameter();
                    new ParameterBuilder(parameter, map,show).setStore().setGood().setUnit().setGift().setBatch();
                    getOriginPrice(parameter, selectItem, show, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int act, Boolean result) {
                            getPrice(selectItem, unity, show, retrySet,result);
                        }
                    });
                }else{
                    getPrice(selectItem,unity,show,retrySet,true);
                }
            }else if (SelectItem.contains(selectItem)) {
                getPrice(selectItem, unity, show, retrySet,true);
            }
        } catch (Exception e) {
            Map map=selectItem.getDataSourceMap();
            map.remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    private void getOriginPrice(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {

        if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit || detailedOriginalPrice instanceof ControlComPrice) {

            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                Map map = selectItem.getDataSourceMap();

                                List<SelectItem> ConverList = null;

                                PriceResult result = null;

                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }

                                // Prices are filtered by permission on their name before use; the
                                // list is cached for the row, and in show mode the first entry is
                                // shown until the order is applied.
                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> priceOrderList = result.getOrderList();

                                priceList = PermissionUtil.filterPrices(priceList, "name");

                                ConverList = AppUtil.ConvertToItem(priceList, detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                Object o = StringUtil.getData(map, keyColumn);
                                Map dataMap = controlSourceData.get(o.toString());
                                if (dataMap != null) {
                                    dataMap.put(detailedOriginalPrice.getName(), ConverList);
                                }

                                if (show) {

                                    setControlValue(detailedOriginalPrice, selectItem, ConverList.get(0), retrySet);

                                    detailedOriginalPrice.setDataSource(ConverList);
                                }
                                handlerOrgPriceOrder(priceOrderList, ConverList, selectItem, show, retrySet, listener);

                            } else {
                                if (SelectItem.contains(selectItem)) {

                                    selectItem.getDataSourceMap().remove(statu);

                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetOriginPriceFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {

                            selectItem.getDataSourceMap().remove(statu);

                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }

                    }
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getOrgPrice));


            //获取原价通知
            ApiManager.getInstance().sendMsg(detailedOriginalPrice.getItem(), parameter, webApi);
        }

    }

    /**
     * Takes the first name in the order list whose price is non-zero. With order [A, B], A at 0
     * and B at 8.5, B is chosen and selectOriginPrice becomes 8.5. No match clears the control,
     * sets "0" and calls the listener with true; an empty order list calls it with false.
     */
    private void handlerOrgPriceOrder(List<String> priceOrderList, List<SelectItem> ConverList, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        if (priceOrderList != null && priceOrderList.size() > 0) {
            boolean success = false;
            for (String s : priceOrderList) {
                for (SelectItem con : ConverList) {
                    Object o = con.getData("name");

                    if (StringUtil.isNotEmpty(o) && s.equals(o.toString())) {

                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        success = true;
                        if (show) {
                            setControlValue(detailedOriginalPrice, selectItem, con, retrySet);
                            selectOriginPrice = detailedOriginalPrice.getValue().toString();
                        } else {

                            setSelectValue(detailedOriginalPrice, selectItem, con);

                            selectOriginPrice = con.getName();

                        }

                        if (listener != null) {
                            listener.onNext(detailedOriginalPrice, -1, true);
                        }

                        break;
                    }

                }
                if (success) {
                    break;
                }
            }
            if (!success) {
                if (show) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                } else {

                    setSelectValue(detailedOriginalPrice, selectItem, null);
                }
                selectOriginPrice = "0";
                if (listener != null) {
                    listener.onNext(detailedOriginalPrice, -1, true);
                }
            }
        } else {
            if (listener != null) {
                listener.onNext(detailedOriginalPrice, -1, false);
            }
        }
    }

    /**
     * Price step wrapper. Its cache and showUnity parameters carry the show and retrySet flags,
     * and isFirst says whether the original price was resolved. A unified entry sets the price and
     * recomputes from the row map; otherwise the request carries store, shop, goods, unit, gift
     * and batch.
     */
    private void getPrice(SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean cache, boolean showUnity, boolean isFirst) {

        try {
            if (detailedPrice != null && SelectItem.contains(selectItem)) {

                if (unityMap != null && unityMap.containsKey(detailedPrice.getColumnName().toLowerCase())) {

                    setUnityValue(selectItem, unityMap, detailedPrice, cache, showUnity);

                    changePrice(detailedPrice, selectItem.getMap());

                    getStockQty(selectItem, unityMap, cache, showUnity);
                } else {

                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());

                    Map dataMap = selectItem.getDataSourceMap();

                    BillParameter parameter = getParameter();

                    new ParameterBuilder(parameter, dataMap, cache)
                            .setStore()
                            .setShop()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();

                    getPrice(parameter, selectItem, cache, showUnity, isFirst, new OnReadListener() {

                        @Override
                        public void onNext(Control control, int columnId, Boolean value) {

                            getStockQty(selectItem, unityMap, cache, showUnity);
                        }
                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getStockQty(selectItem, unityMap, cache, showUnity);
                }
            }
        } catch (Exception e) {

            selectItem.getDataSourceMap().remove(statu);

            AddFailureItem(selectItem);

            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
        }

    }

    /**
     * Requests the price list, filters it by permission, caches it under the row key (raw or
     * camel-case key column) and hands it to handlerPriceOrder. Errors mark the row failed.
     */
    private void getPrice(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, boolean success, OnReadListener listener) {

        if (detailedPrice != null) {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {

                        try {

                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                Map map = selectItem.getDataSourceMap();

                                List<SelectItem> ConverList = null;

                                PriceResult result = null;

                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }

                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> priceOrderList = result.getOrderList();

                                priceList = PermissionUtil.filterPrices(priceList, "name");

                                ConverList = AppUtil.ConvertToItem(priceList, detailedPrice.getValueColumn(), detailedPrice.getTextColumn());

                                Object ovalue = map.get(keyColumn);
                                if (ovalue == null) {
                                    ovalue = map.get(StringUtil.underlineToCamel(keyColumn, "_"));
                                }

                                Map dataMap = controlSourceData.get(ovalue.toString());
                                if (dataMap != null) {
                                    dataMap.put(detailedPrice.getName(), ConverList);
                                }

                                if (ConverList.size() > 0 && show) {
                                    detailedPrice.setDataSource(ConverList);
                                }
                                handlerPriceOrder(priceOrderList, ConverList, selectItem, show, retrySet, success, listener);
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);

                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {

                            selectItem.getDataSourceMap().remove(statu);

                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);

                        }

                    }

                }

                @Override
                public void onError(Throwable e) {

                    selectItem.getDataSourceMap().remove(statu);

                    AddFailureItem(selectItem);

                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);

                    super.onError(e);
                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodPriceList));


            ApiManager.getInstance().sendMsg(detailedPrice.getItem(), parameter, webApi);
        }

    }

    /**
     * 价格排序
     */
    private void handlerPriceOrder(List<String> priceOrderList, List<SelectItem> ConverList, SupListViewItem selectItem, boolean show, boolean retrySet, boolean success, OnReadListener listener) {
        // The chosen price comes from the server's order list when it has entries. Otherwise it
        // comes from the entry named by the bill price plan value. With neither, a toast is
        // shown: isHandler stays false, so nothing is set, but the listener is still called so
        // the stock fetch follows.
        boolean isHandler = true;

        SelectItem selectPrice = null;

        if (priceOrderList != null && priceOrderList.size() > 0) {

            for (String s : priceOrderList) {
                for (SelectItem con : ConverList) {

                    Object o = con.getData("name");

                    if (StringUtil.isNotEmpty(o) && o.toString().equals(s)) {

                        // Zero-priced entries are skipped, so the next name in the order is tried.
                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        selectPrice = con;

                        break;
                    }

                }

                if (selectPrice != null) {

                    break;
                }
            }
        } else {
            if (billPricePlan != null && billPricePlan.getValue() != null) {
                String Ext_BillPricePlan = billPricePlan.getValue().toString();
                for (SelectItem con : ConverList) {

                    Object o = con.getData("name");

                    if (o != null && StringUtil.isNotEmpty(o.toString()) && o.toString().equals(Ext_BillPricePlan)) {

                        // The same zero-price rule holds when matching the bill's price plan.
                        if (con.getDouble() == null || con.getDouble().doubleValue() == 0) {
                            continue;
                        }

                        selectPrice = con;
                        break;
                    }

                }
            } else {
                isHandler = false;
                AppUtil.Toast(NewSelectActivity.this, "单价取价顺序为空");
                if (listener != null) {
                    listener.onNext(detailedPrice, -1, null);
                }
            }
        }
        if (selectPrice != null) {
            if (show) {
                // The chosen price fills the price control. The original price follows it when it
                // was not resolved and is a ComEdit, or always when it is another kind of control;
                // then changePrice from the discount recomputes the price fields.
                setControlValue(detailedPrice, selectItem, selectPrice, retrySet);
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = detailedPrice.getValue().toString();
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, selectPrice, retrySet);
                    selectOriginPrice = selectPrice.getName();

                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setText(selectPrice.getText());
                    detailedOriginalPrice.setValue(selectPrice.getName());

                    selectOriginPrice = selectPrice.getName();

                }

                changePrice(detailedDisc, null);

            } else {
                // Row mode writes the same values into the row map and recomputes against it.
                setSelectValue(detailedPrice, selectItem, selectPrice);

                if (detailedOriginalPrice == null) {
                    selectOriginPrice = selectPrice.getName();
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setSelectValue(detailedOriginalPrice, selectItem, selectPrice);
                    selectOriginPrice = selectPrice.getName();

                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {

                        selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), selectPrice.getText());
                    }
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), selectPrice.getName());

                    selectOriginPrice = selectPrice.getName();

                }


                changePrice(detailedDisc, selectItem.getMap());

            }

            if (listener != null) {
                listener.onNext(detailedPrice, -1, null);
            }

        } else if (isHandler) {
            // No usable price: price and original price are cleared or set to "0", and the
            // discount recomputation still runs.
            if (show) {
                setControlValue(detailedPrice, selectItem, null, retrySet);
                if (detailedOriginalPrice == null) {

                    selectOriginPrice = "0";
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
                }
                changePrice(detailedDisc, null);
            } else {

                setSelectValue(detailedPrice, selectItem, "0");

                if (detailedOriginalPrice == null) {
                    selectOriginPrice = "0";
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    selectOriginPrice = "0";
                    setSelectValue(detailedOriginalPrice, selectItem, "0");
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    selectOriginPrice = "0";
                    setSelectValue(detailedOriginalPrice, selectItem, "0");
                }

                changePrice(detailedDisc, selectItem.getMap());

            }
            if (listener != null) {
                listener.onNext(detailedPrice, -1, null);
            }

        }
    }

    /**
     * Stock step: the request carries store, goods, unit, gift and batch, then the chain moves on
     * to virtual stock.
     */
    private void getStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean cache, boolean showUnity) {
        try {
            if (detailedStock != null && SelectItem.contains(selectItem)) {
                if (unityMap != null && unityMap.containsKey(detailedStock.getColumnName().toLowerCase())) {

                    setUnityValue(selectItem, unityMap, detailedStock, cache, showUnity);

                    getVirtualStockQty(selectItem, unityMap, cache, showUnity);

                } else {

                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());

                    Map dataMap = selectItem.getDataSourceMap();

                    BillParameter parameter = getParameter();

                    new ParameterBuilder(parameter, dataMap, cache)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();

                    getStockQty(parameter, selectItem, cache, showUnity, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int columnId, Boolean value) {

                            getVirtualStockQty(selectItem, unityMap, cache, showUnity);
                        }
                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getVirtualStockQty(selectItem, unityMap, cache, showUnity);
                }
            }
        } catch (Exception e) {

            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);

            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }


    }


    /**
     * Stores the stock text, "0" when empty, in the control when shown (also in the row with
     * retrySet) or in the row's text and value columns.
     */
    private void getStockQty(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        if (detailedStock != null) {
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();

                                    String StockQty = null;

                                    if (subjects.getContent() instanceof String) {
                                        StockQty = (String) JsonUtil.toObject(subjects.getContent().toString(),
                                                new TypeToken<String>() {
                                                }.getType());
                                    } else {
                                        StockQty = subjects.getContent().toString();
                                    }

                                    if (StringUtil.isEmpty(StockQty)) {
                                        StockQty = "0";

                                    }


                                    String dataName = detailedStock.getColumnText();
                                    String dataValueName = detailedStock.getColumnName();

                                    dataName = StringUtil.isNotEmpty(dataName) ? StringUtil.underlineToCamel(dataName, "_") : "";
                                    dataValueName = StringUtil.isNotEmpty(dataValueName) ? StringUtil.underlineToCamel(dataValueName, "_") : "";

                                    if (show) {
                                        detailedStock.setValue(StockQty);
                                        detailedStock.setText(StockQty);
                                        if (retrySet) {
                                            if (dataName != null) {
                                                map.put(dataName, StockQty);
                                            }

                                            if (dataValueName != null) {
                                                map.put(dataValueName, StockQty);
                                            }
                                        }
                                    } else {

                                        if (StringUtil.isNotEmpty(dataName)) {
                                            map.put(dataName, StockQty);
                                        }
                                        if (StringUtil.isNotEmpty(dataValueName)) {
                                            map.put(dataValueName, StockQty);
                                        }

                                    }

                                }


                                if (listener != null) {
                                    listener.onNext(detailedStock, -1, false);
                                }

                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);

                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), subjects.getMessage());

                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);

                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), e);
                        }

                    }

                }
            }, this);
            webApi.setContent(parameter);
            webApi.setUrl(getString(R.string.getGoodStockQty));


            ApiManager.getInstance().sendMsg(detailedStock.getItem(), parameter, webApi);
        }

    }

    /***
     * 获取虚拟库存
     * @param selectItem
     * @param unity
     * @param Update
     * @param isChange
     */
    private void getVirtualStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean Update, boolean isChange) {
        try {
            if (detailedVirtualStock != null && SelectItem.contains(selectItem)) {
                if (unity != null && unity.containsKey(detailedVirtualStock.getColumnName().toLowerCase())) {
                    //设置其他单位的字段值
                    setUnityValue(selectItem, unity, detailedVirtualStock, Update, isChange);
                    getAvailableStockQty(selectItem, unity, Update, isChange);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();

                    new ParameterBuilder(parameter, map, Update)
                            .setStore().setGood().setUnit().setGift().setBatch();


                    getVirtualStockQty(parameter, selectItem, Update, isChange, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int index, Boolean isAll) {
                            getAvailableStockQty(selectItem, unity, Update, isChange);
                        }

                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getAvailableStockQty(selectItem, unity, Update, isChange);
                }
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    /**
     * Virtual stock uses the control's own web API when set, else the default endpoint.
     */
    private void getVirtualStockQty(BillParameter allParameter, SupListViewItem selectItem, boolean Update, boolean isChange, OnReadListener listener) {
        if (detailedVirtualStock != null) {
            String webApi = detailedVirtualStock.getWebApi();
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodVirtualQty);
            }
            WebApi virtualStock = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();
                                    String content;
                                    if (subjects.getContent() instanceof String) {
                                        content = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                        }.getType());
                                    } else {
                                        content = subjects.getContent().toString();
                                    }
                                    String textColumn = detailedVirtualStock.getColumnText();
                                    String columnName = detailedVirtualStock.getColumnName();
                                    String text = "";

                                    if (textColumn != null && StringUtil.isNotEmpty(textColumn.toString())) {
                                        text = StringUtil.underlineToCamel(textColumn, "_");
                                    }
                                    if (columnName != null && StringUtil.isNotEmpty(columnName.toString())) {
                                        columnName = StringUtil.underlineToCamel(columnName, "_");
                                    } else {
                                        columnName = "";
                                    }
                                    if (Update) {
                                        detailedVirtualStock.setValue(content);
                                        detailedVirtualStock.setText(content);
                                        if (isChange) {
                                            if (text != null) {
                                                map.put(text, content);
                                            }
                                            if (columnName != null) {
                                                map.put(columnName, content);
                                            }
                                        }
                                    } else {
                                        if (text != null) {
                                            map.put(text, content);
                                        }
                                        if (columnName != null) {
                                            map.put(columnName, content);
                                        }
                                    }
                                }

                                if (listener != null) {
                                    listener.onNext(detailedVirtualStock, -1, false);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);

                        }
                    }
                }
            }, this);
            virtualStock.setContent(allParameter);
            virtualStock.setUrl(webApi);
            ApiManager.getInstance().sendMsg(detailedVirtualStock.getItem(), allParameter, virtualStock);

        }
    }


    /**
     * 获取可用库存
     *
     * @param selectItem
     * @param unity
     * @param Update
     * @param isChange
     */
    private void getAvailableStockQty(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean Update, boolean isChange) {
        try {
            if (detailedAvailableStock != null && SelectItem.contains(selectItem)) {
                if (unity != null && unity.containsKey(detailedAvailableStock.getColumnName().toLowerCase())) {
                    //设置其他单位的字段值
                    setUnityValue(selectItem, unity, detailedAvailableStock, Update, isChange);
                    getLast(selectItem, Update, isChange);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();

                    new ParameterBuilder(parameter, map, Update)
                            .setStore().setGood().setUnit().setGift().setBatch();


                    getAvailableStockQty(parameter, selectItem, Update, isChange, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int index, Boolean isAll) {
                            getLast(selectItem, Update, isChange);
                        }

                    });
                }
            } else {
                if (SelectItem.contains(selectItem)) {
                    getLast(selectItem, Update, isChange);
                }

            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    /**
     * Available stock is fetched the same way; an empty reply becomes "0", and the chain ends in
     * getLast.
     */
    private void getAvailableStockQty(BillParameter allParameter, SupListViewItem selectItem, boolean Update, boolean isChange, OnReadListener listener) {
        if (detailedAvailableStock != null) {
            String webApi = detailedAvailableStock.getWebApi();
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodAvailableQty);
            }
            WebApi stockQty = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                if (subjects.getContent() != null) {
                                    Map map = selectItem.getDataSourceMap();
                                    String content;
                                    if (subjects.getContent() instanceof String) {
                                        content = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                        }.getType());
                                    } else {
                                        content = subjects.getContent().toString();
                                    }
                                    if (StringUtil.isEmpty(content)) {
                                        content = "0";
                                    }
                                    String txt = detailedAvailableStock.getColumnText();
                                    String col = detailedAvailableStock.getColumnName();
                                    String text = "";
                                    if (StringUtil.isNotEmpty(txt)) {
                                        text = StringUtil.underlineToCamel(txt, "_");
                                    }
                                    if (StringUtil.isNotEmpty(col)) {
                                        col = StringUtil.underlineToCamel(col, "_");
                                    } else {
                                        col = "";
                                    }
                                    if (Update) {
                                        detailedAvailableStock.setValue(content);
                                        detailedAvailableStock.setText(content);
                                        if (isChange) {
                                            if (text != null) {
                                                map.put(text, content);
                                            }
                                            if (col != null) {
                                                map.put(col, content);
                                            }
                                        }

                                    } else {
                                        if (text != null) {
                                            map.put(text, content);
                                        }
                                        if (col != null) {
                                            map.put(col, content);
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onNext(detailedAvailableStock, -1, null);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(NewSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), e);
                        }
                    }
                }
            }, this);
            stockQty.setContent(allParameter);
            stockQty.setUrl(webApi);
            ApiManager.getInstance().sendMsg(detailedAvailableStock.getItem(), allParameter, stockQty);

        }
    }


    /**
     * 判断是否缺货
     *
     * @param map
     */
    private void stockAllow(Map map) {
        try {
            // Warns by toast when the row's stock is empty or not above 0; the goods name comes
            // from the text column, then the column text, then the name.
            if (detailedStock != null && detailedQty != null && detailedGood != null) {
                String goodName = StringUtil.getDataStr(map, detailedGood.getTextColumn());
                if (StringUtil.isEmpty(goodName)) {
                    goodName = StringUtil.getDataStr(map, detailedGood.getColumnText());
                }
                if (StringUtil.isEmpty(goodName)) {
                    goodName = StringUtil.getDataStr(map, detailedGood.getName());
                }
                String stock = StringUtil.getDataStr(map, detailedStock.getName());
                if (StringUtil.isEmpty(stock) || Double.valueOf(stock) <= 0) {
                    AppUtil.Toast(NewSelectActivity.this, "", goodName + getString(R.string.hadnotstock) + "!");
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.StockAllowFailure), e);
        }
    }

    /**
     * 设置数据完成
     */
    private void getLast(SupListViewItem selectItem, boolean Update, boolean isChange) {
        try {
            // Last step: marks the row loaded with status -1.
            AppUtil.DebugLog(selectItem.getData(nameColumn) + ResUtil.getString(new String[]{"txt_data", "txt_allloaded"}));
            selectItem.getDataSourceMap().put(statu, -1);
            String selectKey = selectItem.getData(keyColumn).toString();
            //更改选项
            if (selectItem == selectGoodItem && Update && isChange) {
                saveModifyData();
                getSelectItemOriginPrice(selectItem);
            }
            // The snapshot is a new map, so later edits to the row do not change it.
            LinkedTreeMap map = new LinkedTreeMap();
            for (Map.Entry entry : (Set<Map.Entry>) selectItem.getDataSourceMap().entrySet()) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            selectItemsCache.put(selectKey, map);

            Map<String, Map> map2 = controlContentMap.get(selectKey);

            // Each recorded choice is copied into a plain map, from a SelectItem's data map or a
            // LinkedTreeMap, so setPrepare can match it by equals later; other values give an
            // empty map.
            for (Map.Entry<String, Map> dcm : map2.entrySet()) {
                LinkedTreeMap dataMap = new LinkedTreeMap();
                String key = dcm.getKey().toString();
                Object item = dcm.getValue();
                Set<?> entrySet = null;
                //单选值处理
                if (item != null && item instanceof SelectItem) {
                    entrySet = ((SelectItem) item).getDataMap().entrySet();
                } else if (item != null && item instanceof LinkedTreeMap) {
                    entrySet = ((LinkedTreeMap) item).entrySet();

                }
                if (entrySet != null) {
                    for (Map.Entry entry2 : (Set<Map.Entry>) entrySet) {
                        dataMap.put(entry2.getKey().toString(), entry2.getValue());
                    }
                }
                ((Map) contentItemCache.get(selectKey)).put(key, dataMap);

            }
            // Leaving the pending list lets confirm return once every row is done.
            NotOverItem.remove(selectItem);

            //缺货限制下单
            if (stockTypeId != null && stockTypeId == 3) {
                stockAllow(selectItem.getDataSourceMap());
            }
            if (detailedQty != null) {
                upDataItemData(selectItem.getDataSourceMap(), selectItem.getDataSourceMap(), detailedQty.getItem());
            }
            //更新适配器
            AppUtil.setUI(NewSelectActivity.this, context -> supListViewAdapter.notifyDataSetChanged());
            // The done mark shows once nothing is pending or failed.
            if (NotOverItem.size() == 0 && FailureItem.size() == 0 && SelectItem.size() > 0) {
                AppUtil.setUI(this, context -> {
                    loading.setVisibility(View.GONE);
                    overSign.setVisibility(View.VISIBLE);
                });
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }


    /****
     * 根据当前选中单据列设置焦点
     */
    private void setComplete() {
        try {

            // Moves focus by CacheUtil.getCursor: "生产日期" to the production date, or to the memo
            // for one project; "单价" to the price; anything else to the quantity. An empty cursor
            // does nothing.
            String cursor = CacheUtil.getCursor();
            AppUtil.setUI(this, context -> {
                if (StringUtil.isNotEmpty(cursor)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    switch (cursor) {

                        case "生产日期":
                            if (AppProjectEnum.SD3000DZ.getProjectId().equals(CacheUtil.getCurrentAppProject().getId().toString())) {
                                if (detailedMemo != null) {
                                    ControlUtil.goFocus(this, detailedMemo);
                                    imm.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            } else {
                                if (detailedProduce != null) {
                                    ControlUtil.goFocus(this, detailedProduce);
                                    imm.showSoftInput(detailedProduce.getContentView(), 0);

                                }
                            }


                            break;
                        case "单价":
                            ControlUtil.goFocus(this, detailedPrice);

                            imm.showSoftInput(detailedPrice.getContentView(), InputMethodManager.SHOW_FORCED);
                            break;
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);

                                imm.showSoftInput(detailedQty.getContentView(), InputMethodManager.SHOW_FORCED);
                            }

                            break;

                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }

    /**
     * 根据当前货品匹配价格方案--重新获取零售价
     *
     * @param map
     */
    private void afreshGetPrice(Map map) {
        try {
            // For gift rows with no original or discounted price control, the price list and then
            // the price order are fetched to recover selectOriginPrice, so unticking the gift can
            // restore a real price.
            BillParameter parameter = getParameter();
            parameter.setStoreId(null);
            new ParameterBuilder(parameter, map, false)
                    .setStore().setGood().setUnit().setGift().setBatch();
            WebApi zhui = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null && subjects.getCode() == 1) {
                        try {

                            List<LinkedTreeMap> list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });

                            list = PermissionUtil.filterPrices(list, "name");

                            final List<SelectItem> priceList = AppUtil.ConvertToItem(list, detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                            afreshGetPriceOrder(map, priceList);
                        } catch (Exception e) {
                            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), e);
                        }
                    }
                }
            }, this);


            zhui.setContent(parameter);
            zhui.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(zhui);
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), e);
        }
    }

    /**
     * 根据当前货品匹配价格方案--重新获取零售价
     *
     * @param map
     */
    private void afreshGetPriceOrder(Map map, List<SelectItem> priceList) {
        try {
            // Sets selectOriginPrice from the first order name whose price is non-zero, else from
            // the bill's price plan entry, else "0".
            BillParameter parameter = getParameter();
            parameter.setStoreId(null);
            new ParameterBuilder(parameter, map, false)
                    .setStore().setGood().setUnit().setGift().setBatch();
            WebApi zhui = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null && subjects.getCode() == 1) {

                        List<String> list = (List<String>) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<String>>() {
                        }.getType());
                        if(list!=null&&list.size()>0){
                            for(String s:list){
                                for(SelectItem item:priceList){
                                    Object value=item.getData("name");
                                    if(StringUtil.isNotEmpty(value)&&value.toString().equals(s)&&item.getDouble()!=null&&item.getDouble()!=0){
                                        selectOriginPrice=item.getName();
                                        return;
                                    }
                                }
                            }

                        }else if(billPricePlan!=null&&billPricePlan.getValue()!=null){
                            String value=billPricePlan.getValue().toString();
                            for(SelectItem item:priceList){
                                Object val=item.getData("name");
                                if(StringUtil.isNotEmpty(val)&&val.toString().equals(value)&&item.getDouble()!=null&&item.getDouble()!=0){
                                    selectOriginPrice=item.getName();
                                    return;
                                }
                            }
                        }

                        selectOriginPrice="0";

                    }
                }
            }, this);


            zhui.setContent(parameter);
            zhui.setUrl(getString(R.string.getGoodPriceOrder));
            ApiManager.getInstance().sendMsg(zhui);
        } catch (Exception e) {
            AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.AfreshGetPriceOrderFailure), e);
        }
    }

    /**
     * Formats a date control from its value, or else from its text, read as a Long timestamp.
     */
    private void setDetailedDate(Control control) {
        try {
            if (control.getValue() != null) {
                if (StringUtil.isNotEmpty(String.valueOf(control.getValue())))
                    AppUtil.transformDateFormat(control, Long.valueOf(control.getValue().toString()));
            } else if (StringUtil.isNotEmpty(control.getText()))
                AppUtil.transformDateFormat(control, Long.valueOf(control.getText()));
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDetailedDateFailure), e);
        }
    }

    /**
     * 判断是否是批次
     *
     * @param map 数据类
     */
    public boolean isBatch(Map map) {
        try {
            // Decides whether the goods is batch-managed and shows or hides the batch control to
            // match. The switch control's value wins over the row's mark. Marks are normalised:
            // true, 1 or "t", "true", "1" give "1", others "0", and the result must equal
            // batchValue; mark "T" with batchValue "1" gives true. A row without the mark column,
            // or with a null mark, counts as batch-managed; a null map or empty mark column config
            // gives false.
            if (map != null && StringUtil.isNotEmpty(batchMarkColumn)) {
                if (StringUtil.containColumn(map, batchMarkColumn)) {
                    Object batchValueResult;
                    if (detailedBatchSwitch != null) {
                        batchValueResult = detailedBatchSwitch.getValue();
                        if (batchValueResult == null) {
                            batchValueResult = StringUtil.getData(map, batchMarkColumn);
                        }
                    } else {
                        batchValueResult = StringUtil.getData(map, batchMarkColumn);
                    }
                    if (batchValueResult != null) {
                        if (batchValueResult instanceof Boolean) {
                            if (batchValueResult.equals(true)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Integer) {
                            if (batchValueResult.equals(1)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Long) {
                            if (batchValueResult.equals(1l)) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof Boolean) {
                            if ((Boolean) batchValueResult) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        } else if (batchValueResult instanceof String) {
                            if (String.valueOf(batchValueResult).toLowerCase().equals("t") || String.valueOf(batchValueResult).toLowerCase().equals("true") || String.valueOf(batchValueResult).equals("1")) {
                                batchValueResult = "1";
                            } else {
                                batchValueResult = "0";
                            }
                        }
                        if (!batchValueResult.toString().equals(batchValue)) {
                            if (detailedBatch != null) {
                                detailedBatch.getView().setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }
                }
            } else {
                if (detailedBatch != null) {
                    detailedBatch.getView().setVisibility(View.GONE);
                }
                return false;//默认没有批次
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsBatchFailure), e);
        }
        if (detailedBatch != null) {
            detailedBatch.getView().setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * True when the production mark normalises to produceMarkValue; otherwise the batch rule
     * decides, so batch goods also show a production date. A Double 1.0 compares as "1.0".
     */
    public boolean isProduce(Map map) {
        try {
            if (map != null && StringUtil.isNotEmpty(produceMarkColumn)) {
                Object produceResultValue;
                produceResultValue = StringUtil.getData(map, produceMarkColumn);
                if (produceResultValue != null) {
                    if (produceResultValue instanceof Boolean) {
                        if (produceResultValue.equals(true)) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    } else if (produceResultValue instanceof Integer) {
                        if (produceResultValue.equals(1)) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    }
                    if (produceResultValue instanceof String) {
                        if (String.valueOf(produceResultValue).toLowerCase().equals("t") || String.valueOf(produceResultValue).toLowerCase().equals("true") || produceResultValue.toString().equals("1")) {
                            produceResultValue = "1";
                        } else {
                            produceResultValue = "0";
                        }
                    }
                    if (produceResultValue.toString().equals(produceMarkValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsProduceFailure), e);
        }
        return isBatch(map);
    }

    /**
     * Reads the camel-case effective mark key and compares the normalised value with
     * effectiveValue; otherwise the batch rule decides.
     */
    public boolean isEffective(Map map) {
        try {
            if (map != null && StringUtil.isNotEmpty(effectiveMarkColumn)) {
                Object effectiveResultValue;
                String effectiveMarkColumnKey = StringUtil.underlineToCamel(effectiveMarkColumn, "_");
                if (map.containsKey(effectiveMarkColumnKey)) {
                    effectiveResultValue = map.get(effectiveMarkColumnKey);
                    if (effectiveResultValue != null) {
                        if (effectiveResultValue instanceof Boolean) {
                            if (effectiveResultValue.equals(true)) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        } else if (effectiveResultValue instanceof Integer) {
                            if (effectiveResultValue.equals(1)) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        } else if (effectiveResultValue instanceof String) {
                            if (String.valueOf(effectiveResultValue).toLowerCase().equals("t") || String.valueOf(effectiveResultValue).toLowerCase().equals("true") || String.valueOf(effectiveResultValue).equals("1")) {
                                effectiveResultValue = "1";
                            } else {
                                effectiveResultValue = "0";
                            }
                        }
                        if (effectiveResultValue.equals(effectiveValue)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsEffectiveFailure), e);
        }
        return isBatch(map);
    }

    /**
     * Replacement flag from the row map, or from the control when map is null, normalised as for
     * batches; only "1" counts. No replace control means false.
     */
    private boolean isReplace(Map map) {
        try {
            if (detailedReplace != null) {
                Object res;
                if (map != null) {
                    res = StringUtil.getData(map, detailedReplace.getColumn());
                } else {
                    res = detailedReplace.getValue();
                }
                if (res != null) {
                    if (res instanceof Boolean) {
                        if (res.equals(true)) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    } else if (res instanceof Integer) {
                        if (res.equals(1)) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    } else if (res instanceof String) {
                        if (String.valueOf(res).toLowerCase().equals("t") || String.valueOf(res).toLowerCase().equals("true") || String.valueOf(res).equals("1")) {
                            res = "1";
                        } else {
                            res = "0";
                        }
                    }
                    if (res.equals("1")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.IsReplaceFailure), e);
        }
        return false;
    }

    /**
     * Writes every dialog control into the open row: text under the camel-case text column, value
     * under the camel-case value column, and the content into both per-row maps. An empty or zero
     * discount is first reset to its default with text "100".
     */
    private void saveModifyData() {
        try {
            Map map = selectGoodItem.getDataSourceMap();
            for (Control control : detailedControls) {
                String productKey = control.getColumnText();
                String productKey_1 = control.getColumnName();
                if (detailedDisc != null && control == detailedDisc) {
                    if (detailedDisc.getValue() == null || !StringUtil.isNotEmpty(detailedDisc.getValue().toString()) || Double.valueOf(detailedDisc.getValue().toString()) == 0) {
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                if (productKey != null && StringUtil.isNotEmpty(productKey)) {
                    map.put(StringUtil.underlineToCamel(productKey, "_"), control.getText());
                }
                if (productKey_1 != null && StringUtil.isNotEmpty(productKey_1)) {
                    map.put(StringUtil.underlineToCamel(productKey_1, "_"), control.getValue());
                }
                controlContentItem.get(selectGoodItem.getData(keyColumn).toString()).put(control.getName(), control.getContent());
                Object content = control.getContent();
                if (content instanceof SelectItem) {
                    content = ((SelectItem) content).getContent();
                }
                controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).put(control.getName(), content);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveModifyDataFailure), e);
        }
    }

    /**
     * Restores each control's option list and chosen content from the per-row maps, trying the raw
     * and then the camel-case key column.
     */
    private void reserveControlDataSource(LinkedTreeMap key) {
        try {
            Object keys = key.get(keyColumn);
            if (keys == null) {
                keys = key.get(StringUtil.underlineToCamel(keyColumn, "_"));
            }
            Map entry = null;
            Map Item_item = null;
            if (keys != null && StringUtil.isNotEmpty(keys.toString())) {
                entry = controlSourceData.get(keys.toString());
                Item_item = controlContentItem.get(keys.toString());
            }
            if (entry != null && Item_item != null) {
                for (Control control : detailedControls) {
                    control.setDataSource(entry.get(control.getName()));
                    control.setContent(Item_item.get(control.getName()));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ReserveControlDataSourceFailure), e);
        }
    }

    /**
     * Restores text and value from the row map, raw key first then camel case; the value also sets
     * the text when there is no text column.
     */
    private void reserveControl(LinkedTreeMap key) {
        try {
            for (Control control : detailedControls) {
                String keys = control.getColumnText();
                String keys_1 = control.getColumnName();
                if (StringUtil.isNotEmpty(keys)) {
                    Object Value = key.get(keys);
                    if (Value == null) {
                        Value = key.get(StringUtil.underlineToCamel(keys, "_"));
                    }
                    if (StringUtil.isNotEmpty(Value))
                        control.setText(Value.toString());
                }
                if (StringUtil.isNotEmpty(keys_1)) {
                    Object Value = key.get(keys_1);
                    if (Value == null) {
                        Value = key.get(StringUtil.underlineToCamel(keys_1, "_"));
                    }
                    if (StringUtil.isNotEmpty(Value)) {
                        if (StringUtil.isEmpty(keys))
                            control.setText(Value.toString());
                        control.setValue(Value);
                    }
                }
            }
            // A gift row without original or discounted price controls fetches prices again so its
            // pre-gift price is known.
            if (detailedGift != null && detailedOriginalPrice == null && detailedDiscPrice == null) {
                String GiftStr = StringUtil.getDataStr(key, detailedGift.getColumn());
                if (GiftStr != null && (GiftStr.equals("1") || GiftStr.toLowerCase().equals("true") || GiftStr.toLowerCase().equals("t"))) {
                    afreshGetPrice(key);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ReserveControlFailure), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back asks for confirmation and consumes the key; confirming returns RESULT_CANCELED.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                //创建退出对话框
                TipDialog isExit = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether",
                        "txt_quit"}) + "?");
                isExit.SetTipConfirmListener(r -> {
                    if (r) {
                        setResult(android.app.Activity.RESULT_CANCELED);
                        finish();
                    }
                });
                isExit.show();
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch down first checks whether the condition overlay should close.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RemoveDisplayView(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void RemoveDisplayView(MotionEvent event) {
        // When the tap closed the overlay, the chosen conditions are saved.
        try {
            if (searchSelectView != null && searchSelectView.getParent() != null) {
                RemoveConditionView(event, searchSelectView, searchSelectButton);
                if (searchSelectView == null || (searchSelectView != null && searchSelectView.getParent() == null)) {
                    UpdateSearchSelectData();
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveDisplayViewFailure), e);
        }
    }

    /**
     * Closes the overlay when the touch lies outside both its rectangle and the button's, so a tap
     * on the button itself is left to the button.
     */
    private void RemoveConditionView(MotionEvent event, View ConditionView, View Button) {
        try {
            int[] location = new int[2];
            //获取ConditionView在屏幕中的位置
            ConditionView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int[] location_1 = new int[2];
            //获取Button在屏幕中的位置
            Button.getLocationOnScreen(location_1);
            int x_1 = location_1[0];
            int y_1 = location_1[1];
            if ((event.getY() < y || event.getY() > y + ConditionView.getHeight() || event.getX() < x || event.getX() > x + ConditionView.getWidth())
                    && (event.getY() < y_1 || event.getY() > y_1 + Button.getHeight() || event.getX() < x_1 || event.getX() > x_1 + Button.getWidth())) {
                RemoveSelectView(ConditionView);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveConditionViewFailure), e);
        }
    }

    /**
     * Derives selectOriginPrice by layout: with a discounted price control, the row's price; with
     * an original price control, that column; with only price and discount under DiscChangePrice
     * 1, the price divided by the discount. Price 9 and discount 0.9 with a default of 1 work out
     * to 10; price 9 and discount 90 otherwise work out to 9*100/90 = 10.
     */
    private void getSelectItemOriginPrice(SupListViewItem selectGoodItem) {
        if (selectGoodItem != null) {
            try {
                Map map = selectGoodItem.getDataSourceMap();
                if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(map, detailedPrice.getColumn());
                    return;
                }
                if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(map, detailedOriginalPrice.getColumn());
                    return;
                }
                if (detailedPrice != null && detailedDisc != null && DiscChangePrice.equals(1)) {
                    String priceStr = StringUtil.getDataStr(map, detailedPrice.getColumn());
                    String discStr = StringUtil.getDataStr(map, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(priceStr) && StringUtil.isNotEmpty(discStr) && detailedDisc.getDefValue() != null) {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            selectOriginPrice = CalculatorUtil.calc(priceStr + "/" + discStr);
                        } else {
                            selectOriginPrice = CalculatorUtil.calc(priceStr + "*100 / " + discStr);
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(this, getTAG() + getString(R.string.GetSelectItemOriginPriceFailure), e);
            }
        }
    }

    //价格，折扣，折后价
    private void changePrice(Control control, Map map) {
        try {
            // Recomputes the other price fields after control changed, in the dialog when map is
            // null or in the row map, writing to the raw column when present, else the camel-case
            // one. With a discounted price control: a price or discount edit sets discounted price
            // = price/100*discount, so 20 and 90 give 18; a discounted price edit sets discount =
            // discounted/price*100, or 100 when the price is 0.
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price = changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                String discPrice = changePriceBulider.getDiscPrice();
                if (detailedPrice == control) {
                    String res = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null) {
                        detailedDiscPrice.setText(res);
                        detailedDiscPrice.setValue(res);
                    } else {
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), res);
                        }
                    }
                } else if (detailedDisc == control) {
                    String res = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null) {
                        detailedDiscPrice.setText(res);
                        detailedDiscPrice.setValue(res);
                    } else {
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), res);
                        }
                    }
                } else if (detailedDiscPrice == control) {
                    String discInfo;
                    if (!Double.valueOf(price).equals(0.0)) {
                        discInfo = CalculatorUtil.calc(discPrice + "/" + price + "*100");
                    } else {
                        discInfo = "100";
                    }
                    if (map == null) {
                        String res;
                        // A default of 1 stores the discount as a fraction while the text stays a
                        // percentage.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            res = CalculatorUtil.calc(discInfo + "/100");
                        } else {
                            res = discInfo;
                        }
                        detailedDisc.setText(discInfo);
                        detailedDisc.setValue(res);
                    } else {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            discInfo = CalculatorUtil.calc(discInfo + "/100");
                        }
                        if (map.containsKey(detailedDisc.getColumn())) {
                            map.put(detailedDisc.getColumn(), discInfo);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discInfo);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price = changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                String originPrice = changePriceBulider.getOriginPrice();
                if (detailedPrice == control) {
                    String discInfo;
                    if (!Double.valueOf(originPrice).equals(0.0)) {
                        discInfo = CalculatorUtil.calc(price + "/" + originPrice + "*100");
                    } else {
                        discInfo = "100";
                    }
                    if (map == null) {
                        String res;
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            res = CalculatorUtil.calc(discInfo + "/100");
                        } else {
                            res = discInfo;
                        }
                        detailedDisc.setText(discInfo);
                        detailedDisc.setValue(res);
                    } else {
                        StringUtil.modifySourceByControlStr(map, discInfo, Double.valueOf(detailedDisc.getDefValue()).equals(1.0) ? CalculatorUtil.calc(discInfo + "/100") : discInfo, detailedDisc);
                    }
                } else if (detailedDisc == control) {
                    if (Double.valueOf(originPrice) != 0) {
                        String res = CalculatorUtil.calc(originPrice + "/100*" + disc);
                        if (map == null) {
                            detailedPrice.setText(res);
                            detailedPrice.setValue(res);
                        } else {
                            if (map.containsKey(detailedPrice.getColumn())) {
                                map.put(detailedPrice.getColumn(), res);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                            }
                        }
                    }
                } else if (detailedOriginalPrice == control) {
                    String res = CalculatorUtil.calc(originPrice + "/100*" + disc);
                    if (map == null) {
                        detailedPrice.setText(res);
                        detailedPrice.setValue(res);
                    } else {
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(), res);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null) {
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(map).setPrice(detailedPrice).setDisc(detailedDisc);
                changePriceBulider.getPrice();
                String disc = changePriceBulider.getDisc();
                if (detailedPrice == control) {
                    if (DiscChangePrice == 1) {
                        if (map == null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        } else {
                            String discInfo = "100";
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                discInfo = CalculatorUtil.calc(discInfo + "/100");
                            }
                            if (map.containsKey(detailedDisc.getColumn())) {
                                map.put(detailedDisc.getColumn(), discInfo);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discInfo);
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    if (DiscChangePrice == 1) {
                        String res = CalculatorUtil.calc(selectOriginPrice + "/100*" + disc);
                        if (map == null) {
                            detailedPrice.setText(res);
                            detailedPrice.setValue(res);
                        } else {
                            if (map.containsKey(detailedPrice.getColumn())) {
                                map.put(detailedPrice.getColumn(), res);
                            } else {
                                map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), res);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure), e);
        }
    }

    /**
     * 复制选择的商品信息
     *
     * @param item 原有商品
     * @return 复制的商品新项
     */
    private SupListViewItem copy(Map item) {
        // Makes a fresh list item from a pristine row with quantity 1, used when a row is
        // restored.
        SupListViewItem ret = new SupListViewItem();
        try {
            LinkedTreeMap map = new LinkedTreeMap<>();
            Set<Map.Entry> entrySet = item.entrySet();
            for (Map.Entry entry : entrySet) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            map.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
            ret.setDataSource(map);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CopyFailure), e);
        }
        return ret;
    }

    /**
     * 添加新项到失败列表
     *
     * @param addFailureItem 需要添加到失败列表的SupListViewItem
     */
    private void AddFailureItem(SupListViewItem addFailureItem) {// 添加失败项
        // Flags the row failed, lists it, and shows the failure tip in place of the loading and
        // done marks.
        try {
            addFailureItem.setFailure(true);
            FailureItem.add(addFailureItem);
            AppUtil.setUI(this, (o) -> {
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                failureTip.setVisibility(View.VISIBLE);
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddFailureItemFalure), e);
        }
    }

    /**
     * 从失败列表中移除选中项
     *
     * @param removeItem 选中项
     */
    private void RemoveFailureItem(SupListViewItem removeItem) {
        // Unflags the row; hides the failure tip when no failures remain and shows the done mark
        // when rows are selected and none are pending.
        try {
            if (removeItem.isFailure()) {
                removeItem.setFailure(false);
            }
            FailureItem.remove(removeItem);
            if (FailureItem.size() == 0) {
                failureTip.setVisibility(View.GONE);
            }
            if (SelectItem.size() > 0 && NotOverItem.size() == 0) {// 全部选取完成
                overSign.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveFailureItemFailure), e);
        }
    }

    /**
     * 获取方法附加参数
     */
    private InfoParameter getInfoParameter() {
        // Header ids for the page request, each only when its control has a value.
        InfoParameter parameterValue = new InfoParameter();
        try {
            if (billShipper != null && billShipper.getValue() != null)
                parameterValue.setShipperId(billShipper.getValue().toString());
            if (billShop != null && billShop.getValue() != null)
                parameterValue.setShopId(billShop.getValue().toString());
            if (billStore != null && billStore.getValue() != null)
                parameterValue.setStoreId(billStore.getValue().toString());
            if (billDept != null && billDept.getValue() != null)
                parameterValue.setDeptId(billDept.getValue().toString());
            if (billEmp != null && billEmp.getValue() != null)
                parameterValue.setEmpId(billEmp.getValue().toString());
            if (billCheckNo != null && billCheckNo.getValue() != null)
                parameterValue.setCheckNo(billCheckNo.getValue().toString());
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoParameterFailure), e);
        }
        return parameterValue;
    }

    /**
     * 设置标题内容
     *
     * @param btnNetChangeFlag 离线标记
     */
    public void setTitle(boolean btnNetChangeFlag) {
        // The title is the label without spaces plus a suffix; offline adds a small red marker
        // rendered through Html.fromHtml.
        StringBuffer title = new StringBuffer(label.replace(" ", "") + getString(R.string.txt_select));
        if (btnNetChangeFlag) {
            title.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(title.toString()));
        } else {
            titleView.setText(title.toString());
        }
    }

    @Override
    public void finish() {
        // Undoes the registration made in onCreate whenever the activity finishes.
        NetWorkMonitorManager.getInstance().unregister(this);
        super.finish();
    }

    /**
     * Read from resources on first use and used as the prefix of error toasts.
     */
    public String getTAG() {
        if (StringUtil.isEmpty(this.TAG))
            this.TAG = getString(R.string.NewSelectActivity);
        return TAG;
    }

    /**
     * Reads price, discount, discounted and original price as text from the dialog controls or
     * from a row map. setMap must be called first, because each setter reads the map at call time.
     * Empty values become "0".
     */
    private class ChangePriceBulider {
        private String TAG;

        private String price = "";
        private String disc = "";
        private String discPrice = "";
        private String originPrice = "";

        private Map map;
        private Control priceControl;
        private Control discControl;
        private Control discPriceControl;
        private Control originPriceControl;

        public ChangePriceBulider() {
        }

        public String getPrice() {
            return price;
        }

        /**
         * Price text from the control, or from the row under the control's column.
         */
        public ChangePriceBulider setPrice(Control priceControl) {
            try {
                if (this.map == null) {
                    price = priceControl.getText();
                } else {
                    price = StringUtil.getDataStr(this.map, priceControl.getColumn());
                }
                if (StringUtil.isEmpty(price)) {
                    price = "0";
                }
                this.priceControl = priceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetPriceFailure), e);
            }
            return this;
        }

        public String getDisc() {
            return disc;
        }

        /**
         * A row discount stored as a fraction (default 1) is scaled to a percentage: 0.9 becomes
         * 90. A zero discount is replaced by the detail discount control's default, scaled the
         * same way, so a default of 1 becomes 100.
         */
        public ChangePriceBulider setDisc(Control discControl) {
            try {
                if (this.map == null) {
                    disc = discControl.getText();
                } else {
                    disc = StringUtil.getDataStr(this.map, discControl.getColumn());
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
                            disc = CalculatorUtil.calc(disc + "*100");
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
                    }
                }
                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }
                if (Float.parseFloat(disc) == 0) {
                    disc = NewSelectActivity.this.detailedDisc.getDefValue();
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()).intValue() == 1) {
                            disc = CalculatorUtil.calc(disc + "*100");
                        }
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
                    }
                }
                this.discControl = discControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscFailure), e);
            }
            return this;
        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control discPriceControl) {
            try {
                if (this.map == null) {
                    discPrice = discPriceControl.getText();
                } else {
                    discPrice = StringUtil.getDataStr(this.map, discPriceControl.getColumn());
                }
                if (StringUtil.isEmpty(discPrice)) {
                    discPrice = "0";
                }
                this.discPriceControl = discPriceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetDiscPriceFailure), e);
            }
            return this;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        /**
         * For price type 1 the original price is made tax-exclusive: original/(1+rate/100) with 8
         * decimals, rounding half up, so 113 at rate 13 gives 100.00000000. The dialog uses the
         * open row's rate, a row map its own. Without a rate the price stays empty and becomes
         * "0".
         */
        public ChangePriceBulider setOriginPrice(Control originPriceControl) {
            try {
                if (priceTypeId != 1) {
                    if (this.map == null) {
                        originPrice = originPriceControl.getText();
                    } else {
                        originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn());
                    }
                } else {
                    if (StringUtil.isNotEmpty(taxColumn)) {
                        if (this.map == null) {// 控件中的价格按选择商品的税率换算
                            String taxRate = StringUtil.getDataStr(selectGoodItem.getDataSourceMap(), taxColumn);
                            if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty(originPrice = originPriceControl.getText())) {
                                BigDecimal taxBigDecimal = new BigDecimal(taxRate).divide(new BigDecimal(100));
                                originPrice = new BigDecimal(originPrice).divide(taxBigDecimal.add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                            }
                        } else {// 数据中的价格按数据中的税率换算
                            String taxRate = StringUtil.getDataStr(this.map, taxColumn);
                            if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty(originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn()))) {
                                BigDecimal taxBigDecimal = new BigDecimal(taxRate).divide(new BigDecimal(100));
                                originPrice = new BigDecimal(originPrice).divide(taxBigDecimal.add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                            }
                        }
                    } else {
                        AppUtil.Toast(NewSelectActivity.this, getTAG(), "税率列名为空！！！");
                    }
                }
                if (StringUtil.isEmpty(originPrice)) {
                    originPrice = "0";
                }
                this.originPriceControl = originPriceControl;
            } catch (Exception e) {
                AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SetOriginPriceFailure), e);
            }
            return this;
        }

        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;
        }

        public String getTAG() {
            if (StringUtil.isEmpty(this.TAG))
                this.TAG = getString(R.string.ChangePriceBulider);
            return TAG;
        }
    }

    /**
     * Adds store, shop, goods, unit, gift and batch ids to a parameter. With show true the values
     * come from the dialog controls, otherwise from the row map.
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private boolean show;
        private Map selectGood;

        public ParameterBuilder(BillParameter billParameter, Map selectGood, boolean show) {
            this.parameter = billParameter;
            this.show = show;
            this.selectGood = selectGood;
        }

        /**
         * Store priority: the detail store; else, with a replace control, the replace store when
         * replacement is on or the bill store when it is off; else the bill store.
         */
        public ParameterBuilder setStore() {
            if (detailedStore != null && !show) {
                Object storeData = StringUtil.getData(selectGood, detailedStore.getColumnName());
                if (storeData != null) {
                    this.parameter.setStoreId(storeData.toString());
                }
            } else if (detailedStore != null && show) {
                Object storeValue = detailedStore.getValue();
                if (storeValue != null) {
                    this.parameter.setStoreId(storeValue.toString());
                }
            } else if (detailedReplace != null && !show) {
                if (NewSelectActivity.this.isReplace(selectGood)) {
                    if (billReplaceStore != null) {
                        Object replaceStoreValue = billReplaceStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                } else {
                    if (billStore != null) {
                        Object replaceStoreValue = billStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                }
            } else if (detailedReplace != null && show) {
                if (NewSelectActivity.this.isReplace(null)) {
                    if (billReplaceStore != null) {
                        Object replaceStoreValue = billReplaceStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                } else {
                    if (billStore != null) {
                        Object replaceStoreValue = billStore.getValue();
                        if (replaceStoreValue != null) {
                            this.parameter.setStoreId(replaceStoreValue.toString());
                        }
                    }
                }
            } else if (billStore != null) {
                Object storeValue = billStore.getValue();
                if (storeValue != null) {
                    this.parameter.setStoreId(storeValue.toString());
                }
            }
            return this;
        }

        /**
         * Shop and allocation shop come from the header controls in both modes.
         */
        public ParameterBuilder setShop() {
            if (billShop != null) {
                Object shopValue = billShop.getValue();
                if (shopValue != null) {
                    this.parameter.setShopId(shopValue.toString());
                }
            }
            if (billAllocationShop != null) {
                Object dShopValue = billAllocationShop.getValue();
                if (dShopValue != null) {
                    this.parameter.setDShopId(dShopValue.toString());
                }
            }
            return this;
        }

        public ParameterBuilder setGood() {
            if (detailedGood != null && !show) {
                Object goodData = StringUtil.getData(selectGood, detailedGood.getColumnName());
                if (goodData == null) {
                    goodData = selectGood.get(StringUtil.underlineToCamel(detailedGood.getColumnName(), "_"));
                }
                if (goodData != null) {
                    this.parameter.setGoodId(goodData.toString());
                }
            } else if (detailedGood != null && show) {
                Object goodValue = detailedGood.getValue();
                if (goodValue != null) {
                    this.parameter.setGoodId(goodValue.toString());
                }
            }
            return this;
        }

        /**
         * Row mode: unit id from the row, rate from the row's rate column, then overridden by the
         * recorded unit choice. A row rate of 12 with a recorded unit whose rate is 6 sends 6; a
         * SelectItem choice without a rate sends 1. Show mode takes the rate from the unit
         * control's data, default 1.
         */
        public ParameterBuilder setUnit() {
            if (detailedUnit != null && !show) {
                Object unitStrValue = StringUtil.getData(selectGood, detailedUnit.getColumnName());
                if (unitStrValue != null) {
                    this.parameter.setUnitId(unitStrValue.toString());
                }
                String unitRate = "";
                Object controlUnitItemObj = null;
                if (StringUtil.isNotEmpty(unitRateColumn)) {
                    unitRate = StringUtil.getData(selectGood, unitRateColumn, "1");
                    this.parameter.setUnitRate(unitRate);
                    String key = StringUtil.getDataStr(selectGood, keyColumn);
                    Map controlUnitItemMap = controlContentItem.get(key);
                    controlUnitItemObj = controlUnitItemMap.get(detailedUnit.getName());
                }
                if (controlUnitItemObj != null) {
                    if (controlUnitItemObj instanceof Map) {
                        unitRate = StringUtil.getData((Map) controlUnitItemObj, unitRateColumn, "1");
                    }
                    if (controlUnitItemObj instanceof SelectItem) {
                        unitRate = "1";
                        Object unitRateObject = ((SelectItem) controlUnitItemObj).getData(unitRateColumn);
                        if (unitRateObject != null && StringUtil.isNotEmpty(unitRateObject.toString())) {
                            unitRate = unitRateObject.toString();
                        }
                    }
                    this.parameter.setUnitRate(unitRate);
                }
            } else if (detailedUnit != null && show) {
                Object unitValue = detailedUnit.getValue();
                if (unitValue != null) {
                    this.parameter.setUnitId(unitValue.toString());
                }
                String unitRateStr = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                if (StringUtil.isNotEmpty(unitRateStr)) {
                    this.parameter.setUnitRate(unitRateStr);
                }
            }
            return this;
        }

        public ParameterBuilder setGift() {
            if (detailedGift != null && !show) {
                Object giftData = selectGood.get(detailedGift.getColumnName());
                if (giftData == null) {
                    giftData = selectGood.get(StringUtil.underlineToCamel(detailedGift.getColumnName(), "_"));
                }
                if (giftData != null) {
                    this.parameter.setGiftId(giftData.toString());
                }
            } else if (detailedGift != null && show) {
                Object detailedGiftValue = detailedGift.getValue();
                if (detailedGiftValue != null) {
                    this.parameter.setGiftId(detailedGiftValue.toString());
                }
            }
            return this;
        }

        /**
         * In show mode the batch text is sent only when the control also has a value.
         */
        public ParameterBuilder setBatch() {
            if (detailedBatch != null && !show) {
                Object batchData = selectGood.get(detailedBatch.getColumnName());
                if (batchData == null) {
                    batchData = selectGood.get(StringUtil.underlineToCamel(detailedBatch.getColumnName(), "_"));
                }
                if (batchData != null) {
                    this.parameter.setBatch(batchData.toString());
                }
            } else if (detailedBatch != null && show) {
                Object batchValue = detailedBatch.getText();
                if (batchValue != null && detailedBatch.getValue() != null) {
                    this.parameter.setBatch(batchValue.toString());
                }
            }
            return this;
        }
    }
}
