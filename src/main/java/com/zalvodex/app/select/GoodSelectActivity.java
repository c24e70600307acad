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
import com.zalvodex.app.core.util.CalculatorUtil;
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
import android.text.Html;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.Set;
import java.math.RoundingMode;

/**
 * 选货界面
 */
public class GoodSelectActivity extends AppCompatActivity {
    //账单Id
    private String billId="";
    //账单名
    private String billName="";
    //标识
    private String label="";
    //控件Id
    private Long controlId=-1l;
    private AppGood good;
    private String goodUnitName;
    private String unitIdColumn;
    /**
     * Data keys read from each selected item. qtyColumn is checked before amtColumn in sumData.
     */
    private String qtyColumn;
    private String priceColumn;
    private String amtColumn;
    private String effectiveMarkColumn;
    private String effectiveValue;
    private String produceMarkColumn;
    private String produceMarkValue;
    private String batchMarkColumn;
    private String batchValue;
    /**
     * Key into the unit control's data map holding the unit conversion rate.
     */
    private String unitRateColumn;
    private BillItem goodItem;
    //控件类型
    private Long controlType=1l;
    private Long unitRule;
    private Long stockTypeId;
    /**
     * 价格模式id
     */
    private int priceTypeId;
    /**
     * 字段-税率
     */
    private String taxColumn;
    //控件标识
    private String controlMark="";
    //接口Id
    private Long apiId=-1l;
    //接口
    private String webApi="";
    //主选项名称列
    private String nameColumn="";
    //主选项键列
    private String keyColumn="";
    //每页大小
    private Integer pageCount=100;
    //当前页数
    private Integer CurrentPageNum=1;
    //标识列
    private String columns="";
    private String helpCodeColumn="";
    private Boolean useUnify;
    /**
     * 数据保留小数位
     */
    private int priceScale=2;
    /**
     * qtyScale also sets the decimals of the big-unit quantity computed when a quantity changes.
     */
    private int qtyScale=4;
    private int amtScale=2;
    //能否查找到数据
    private Integer searchResult=0;
    //详情页配置项信息
    private List<BillItem> detailedConfig=new ArrayList<>();
    private List<BillItem> formulaList=new ArrayList<>();
    /**
     * Defaults to 1, matching the default read from the intent when the extra is absent.
     */
    private Integer DiscChangePrice=1;
    private List<LinkedTreeMap> sourceResultData=new ArrayList<>();
    //临时存储选中的商品值
    private Map<String,LinkedTreeMap> selectItemsCache=new HashMap<>();
    /**
     * 组件数据源缓存
     */
    private Map<String,Map> controlSourceData=new HashMap<>();
    /**
     * Cached control content per good, keyed by the value of keyColumn.
     */
    private Map<String,Map> controlContentItem=new HashMap<>();
    /**
     * 所选内容的数据缓存
     */
    private Map<String,Map> contentItemCache=new HashMap<>();
    //记录控件改变值的集合对象
    private Map<String,Map> controlContentMap=new HashMap<>();
    //当前所选择的项
    private SupListViewItem selectGoodItem;
    private Integer ItemPosition=0;
    private List<BillItem> apiConfig=new ArrayList<>();
    /**
     * 查询的基本条件
     */
    private List<AppGoodCondition> searchData=new ArrayList<>();
    /**
     * 存储每一次查询成功的记录
     */
    private List<Long> ConditionIds=new ArrayList<>();
    private List<MultiClassItem> classList=new ArrayList<>();
    private MultiClassItem selectClass;
    //物品总数
    private int typeNum=0;
    private Double qtyNum=0.0;
    private Double amtNum=0.0;
    /**
     * Data key whose presence on a good means its data is still being fetched.
     */
    private String statu="APP@BMDL@GOOD@STATU";
    private List<Control> masterControls=new ArrayList<>();
    /**
     * 当前返回的控件组件集合
     */
    private List<Control> detailedControls=new ArrayList<>();
    private Map<String ,Control> supDetailedIndex=new HashMap<>();
    /**
     * Info requests from controls are forwarded to getInfo with the requesting control.
     */
    OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);
    /**
     * Checked items; NotOverItem and FailureItem hold the unfinished and failed ones, and
     * unchecking removes an item from all three.
     */
    private List<SupListViewItem> SelectItem=new ArrayList<>();
    /**
     * 尚未获取完数据的货品
     */
    private List<SupListViewItem> NotOverItem=new ArrayList<>();
    /**
     * 将处理失败的数据放入集合
     */
    private List<SupListViewItem> FailureItem=new ArrayList<>();
    /**
     * Last chosen original price. It is the matched item's name, or the control value when
     * loading, and "0" when no listed price matched.
     */
    private String selectOriginPrice="";
    //物品主表控件
    private Control billType;
    // 单据编码
    private Control billCode;
    // 单据日期
    private Control billDate;
    // 收款日期
    private Control billPayDate;
    // 创建人|制单人
    private Control billCreate;
    // 单头部门
    private Control billDept;
    // 单头业务员
    private Control billEmp;
    //单据整单折扣率
    private Control billDisc;
    // 备注
    private Control billRemark;
    // 机构
    private Control billShop;
    //仓库
    private Control billStore;
    // 换货仓库
    private Control billReplaceStore;
    // 审核人
    private Control billAuditor;
    // 客户
    private Control billClient;
    // 收付款方式
    private Control billPayment;
    // 币种
    private Control billCurrency;
    //单据全单税率
    private Control billTaxRate;
    // VIP会员
    private Control billVip;
    //价格方案
    private Control billPricePlan;
    // 供应商
    private Control billShipper;
    // 盘点单号
    private Control billCheckNo;
    // 经销方式
    private Control billManageType;
    //二维物品明细控件
    private Control detailedGood;
    private Control detailedQty;
    //定义控件
    private Control detailedPrice;
    /**
     * 明细控件-折扣
     */
    private Control detailedDisc;
    private Control detailedDiscPrice;
    /**
     * 明细控件-单位
     */
    private Control detailedUnit;
    /**
     * A detail-level control takes priority over its header counterpart whenever it is bound, even
     * if it has no value.
     */
    private Control detailedStore;
    //批号
    private Control detailedBatch;
    private Control detailedProduce;
    private Control detailedVipPrice;
    private Control detailedEffective;
    private Control detailedBarcode;
    private Control detailedTax;
    private Control detailedSecQty;
    private Control detailedSecUnit;
    private Control detailedSecUnitRate;
    private Control detailedOriginalPrice;
    private Control detailedCostPrice;
    private Control detailedOutCostPrice;
    private Control detailedBigUnit;
    private Control detailedPfPrice;
    private Control detailedTaxPrice;
    //大单位设置控件
    private Control detailedBigUnitPrice;
    private Control detailedBigUnitRate;
    private Control detailedBigUnitQty;
    private Control detailUnitQty;
    private Control detailedUnitRate;
    //查询类别选择视图
    private View searchSelectView;
    //选择物品界面父布局
    private LinearLayout optionLayout;
    //搜索框
    private EditText searchEdit;
    //选择查询类别按钮
    private ImageButton searchSelectButton;
    //选择物品多布局
    private LinearLayout goodLayout;
    private LinearLayout contentLayout;
    private LinearLayout classLayout;

    private RecyclerView searchTypeSelectRecycle;
    private List<SearchParameter> nowSearchParameter;
    private TextView red_tip;
    //已选数量，已选订单行数
    private TextView totalNum;

    /**
     * 弹出的选择对话框
     */
    private AlertDialog normalDialog;

    private SqliteDBManager sqliteDBManager;
    /**
     * 控件界面
     */
    private View goodView;
    private TextView titleView;
    /**
     * 商品表
     */
    private SupListView supListView;
    /**
     * 商品表适配器
     */
    private SupListViewAdapter supListViewAdapter;
    private RecyclerView ShopingCartRecycle;
    private ImageView overSign;
    private ImageView clearBtn;
    private ProgressBar loading;
    private TextView failureTip;
    private View mShopingCartView;
    private ImageView shoping_cart;
    private RelativeLayout bootom_View;
    private String TAG;

    /**
     * Controls whether the class panel is shown.
     */
    private boolean isHadClass=false;
    private List<AppGoodCondition> masterList=new ArrayList<>();

    // 调拨机构
    private Control billAllocationShop;
    //调拨仓库
    private Control billAllocationStore;
    private Control detailedStock;
    private Control detailedGiftQty;
    /**
     * 明细控件-赠品
     */
    private Control detailedGift;
    /**
     * 明细控件-是否换货
     */
    private Control detailedReplace;
    private Control detailedVirtualStock;
    private Control detailedSalePrice;
    private Control detailedMemo;
    //选单控件
    private Control detailedShop;
    private Control detailedAllocationStore;
    //单据默认整单折扣率配置参数
    private Control billDefDisc;
    private Control detailedAvailableStock;
    // 单据优惠金额
    private Control billPreferential;
    private Control detailedAllocationShop;

    private Control detailedBatchSwitch;
    //供应商开关
    private Switch shipperSwitch;

    private OnIListViewItemClickListener onIListViewItemClickListener = this::onListItemClick;

    /**
     * 点击商品行：与点击勾选框相同，切换该商品的选中状态
     */
    private void onListItemClick(SupListViewItem item) {
        item.setCheck(!item.isCheck());
        onSubItemKeyListener.CheckClick(item, null, item.isCheck());
        supListViewAdapter.notifyDataSetChanged();
    }

    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean state) {
            try {
                if (state) {
                    if (supListView.isMultiple()) {
                        supListView.getSelectedItems().add(supListViewItem);
                        SelectItem.add(supListViewItem);
                    } else {
                        supListView.setSelectItem(supListViewItem);
                        SelectItem.clear();
                        SelectItem.add(supListViewItem);
                    }
                    // A newly checked item is applied as the selected good before totals are
                    // recomputed.
                    setSelectGood(supListViewItem, false, false);
                    sumData();
                } else {
                    if (supListView.isMultiple()) {
                        supListView.getSelectedItems().remove(supListViewItem);
                        SelectItem.remove(supListViewItem);
                    } else {
                        supListView.setSelectItem(null);
                        SelectItem.clear();
                    }
                    // Unchecking restores the item and drops it from the unfinished and failed
                    // lists, so it no longer affects totals or status.
                    recoveryItem(supListViewItem);
                    NotOverItem.remove(supListViewItem);
                    RemoveFailureItem(supListViewItem);
                    sumData();
                    // The adapter refresh and the visibility changes run on the UI thread; status
                    // icons are hidden only once nothing is selected.
                    AppUtil.setUI(GoodSelectActivity.this, (inContext) -> {
                        supListViewAdapter.notifyDataSetChanged();
                        //没有选中项时隐藏状态标识
                        if (SelectItem == null || SelectItem.size() == 0) {
                            loading.setVisibility(View.GONE);
                            overSign.setVisibility(View.GONE);
                            failureTip.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception ex) {
                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.OnSubItemKeyListnerCheckClickFailure), ex);
            }
        }

        @Override
        public String getApi(ListViewControl control) {
            return null;
        }

        @Override
        public Control getControl(ListViewControl control) {
            return null;
        }

        @Override
        public BillParameter getParameter(ListViewControl control) {
            return null;
        }
    };

    private OnSubItemValueChangeListener onSubItemValueChangeListener = (control) -> {
        Object value = control.getValue();
        Object dataSource = control.getParent().getDataSource();
        try {
            Map dataSourceMap = null;
            if (dataSource instanceof SupListViewItem) {
                dataSourceMap = ((SupListViewItem) dataSource).getDataSourceMap();
            }
            Control itemControl = null;
            // The changed column is looked up in supDetailedIndex; when no Control is found there,
            // the change is ignored.
            Object data = StringUtil.getData(supDetailedIndex, control.getColumn());
            if (data instanceof Control) {
                itemControl = (Control) data;
            }
            if (itemControl != null) {
                //非数量列直接写回数据源
                if (!itemControl.getMark().equals("数量")) {
                    StringUtil.modifySourceByControlStr(dataSourceMap, String.valueOf(value), itemControl);
                    return;
                }
                if (control instanceof ListViewControlSecNum || control instanceof ListViewControlNum) {
                    // An empty or null quantity is stored as "0", so later arithmetic never sees
                    // blank text.
                    if (value == null || StringUtil.isEmpty(value.toString())) {
                        value = "0";
                    }
                    StringUtil.modifySourceByControlStr(dataSourceMap, value.toString(), itemControl);
                    upDataItemData(dataSourceMap, dataSourceMap, itemControl.getItem());
                    //按大单位换算率计算大单位数量
                    if (detailedBigUnitQty != null && detailedBigUnitRate != null) {
                        Double bigUnitRate = StringUtil.getData(dataSourceMap, detailedBigUnitRate.getColumn(), Double.valueOf(0.0));
                        if (bigUnitRate.doubleValue() != 0.0) {
                            // Both values are discarded; the constructors only make non-numeric
                            // text throw NumberFormatException here, so the catch reports it and
                            // the big-unit quantity is left unchanged.
                            new BigDecimal(value.toString());
                            new BigDecimal(bigUnitRate.toString());
                            // Big-unit quantity is the quantity divided by the rate at qtyScale
                            // decimals, e.g. quantity 12 with rate 6 gives 2.
                            StringUtil.modifySourceByControlStr(dataSourceMap,
                                    String.valueOf(CalculatorUtil.divide(Double.valueOf(Double.parseDouble(value.toString())),
                                            bigUnitRate, Integer.valueOf(qtyScale))), detailedBigUnitQty);
                        } else {
                            // A zero or missing rate writes "0" instead of dividing, so no
                            // division by zero is attempted.
                            StringUtil.modifySourceByControlStr(dataSourceMap, "0", detailedBigUnitQty);
                        }
                    }
                }
                sumData();
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnSubItemKeyListenerDataChangeFailure), ex);
        }
    };

    private View.OnClickListener okBtnClickListener = (v) -> {
        try {
            // The selection view is closed before the search data is refreshed with the chosen
            // conditions.
            RemoveSelectView(searchSelectView);
            UpdateSearchSelectData();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OkBtnClickListenerFailure), ex);
        }
    };

    private View.OnClickListener resetBtnClickListener = (v) -> {
        try {
            ConditionIds.clear();
            // Reset keeps only the first search condition; searchData must hold at least one
            // entry, otherwise get(0) throws and the failure toast is shown.
            ConditionIds.add(searchData.get(0).getId());
            // The condition list is redrawn only when its adapter has been set.
            if (searchTypeSelectRecycle.getAdapter() != null) {
                AppUtil.setUI(this, (inContext) -> searchTypeSelectRecycle.getAdapter().notifyDataSetChanged());
            }
            RemoveSelectView(searchSelectView);
            UpdateSearchSelectData();
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ResetBtnClickListenerFailure), ex);
        }
    };


    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        // The title is only refreshed when CacheUtil allows going offline; setUI runs the update
        // on the UI thread.
        if(CacheUtil.canTurnOff()){
            AppUtil.setUI(this, (inContext) -> {setTitle(true);});
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup shares one try, so the first failure skips every later step and only shows a
        // toast.
        try {
            // The window pans to keep the focused field visible instead of resizing the layout for
            // the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activity_new_select);
            // Registration makes onNetWorkStateChange receive network state changes.
            NetWorkMonitorManager.getInstance().register(this);
            // Opening this screen while the app is moving from online to offline advances the
            // state to Turn2OffLine.
            if(AppUtil.getAppState()== AppStates.OnLine2OffLine){
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            //billId
            billId = getIntent().getStringExtra("BillId");
            //billName
            billName = getIntent().getStringExtra("BillName");
            //label
            label = getIntent().getStringExtra("Label");
            //控件id
            controlId = getIntent().getLongExtra("ControlId",-1);
            //控件类型
            controlType = getIntent().getLongExtra("ControlType",-1);
            //控件标识
            controlMark = getIntent().getStringExtra("ControlMark");
            //接口id
            apiId = getIntent().getLongExtra("ApiId",-1);
            //接口
            webApi = getIntent().getStringExtra("WebApi");
            //物品助记码列
            helpCodeColumn=getIntent().getStringExtra("HelpCodeColumn");
            //标识列
            columns=getIntent().getStringExtra("Columns");
            DiscChangePrice = getIntent().getIntExtra("DiscChangePrice", 1);
            // Each master control is bound by its mark; without the extra, the master controls
            // stay empty and a toast is shown.
            SerializableControlList serializableControlList = (SerializableControlList) getIntent().getExtras().get("MasterControls");
            if (serializableControlList != null) {
                masterControls = serializableControlList.getControls();
                for(Control control:masterControls){
                    BindMasterMarkControl(control);
                }
            } else {
                AppUtil.Toast(this,"","传递主表数据为空");
            }
            // The good control's configuration comes from the cache by control id and control
            // type.
            goodItem = CacheUtil.getBillItem(controlId, controlType);
            AppApi api=CacheUtil.getApi(apiId);

            if (api != null) {
                // Columns passed in the intent take precedence; the api's columns are used only
                // when the intent gave none.
                if (StringUtil.isEmpty(columns)) {
                    columns=api.getColumns();
                }
                nameColumn=api.getTextColumn();
                keyColumn=api.getValueColumn();
            }
            // Guarantees columns is non-null before the contains and replace calls below.
            if(StringUtil.isEmpty(columns)){
                columns="";
            }
            //根据billId查询app_fun表  取出AppGoodId
            Long AppGoodId=null;
            // The app function for this bill supplies the AppGood id and the unit, quantity,
            // price, amount and tax column names.
            AppFun function=CacheUtil.getAppFun(billId);
            if(function!=null){
                AppGoodId=function.getAppGoodId();
                unitRule=function.getUnitRule();
                if(unitRule == null){
                    unitRule=1l;
                }
                unitIdColumn=(function.getUnitIdColumn());
                qtyColumn=(function.getQtyColumn());
                // An empty column is stored as "" so the replacements below write an empty quoted
                // name instead of the text null.
                if(StringUtil.isEmpty(qtyColumn)){
                    qtyColumn="";
                }
                priceColumn=(function.getPriceColumn());
                if(StringUtil.isEmpty(priceColumn)){
                    priceColumn="";
                }
                stockTypeId=function.getStockTypeId();
                // priceTypeId keeps 0 when the function has no price type.
                if(function.getPriceTypeId() != null) {
                    priceTypeId=function.getPriceTypeId().intValue();
                }
                // taxColumn is only set from a non-empty value and otherwise stays null.
                if(StringUtil.isNotEmpty(function.getTaxColumn())){
                    taxColumn=function.getTaxColumn();
                }
                amtColumn=function.getAmtColumn();
                if(StringUtil.isEmpty(amtColumn)){
                    amtColumn="";
                }
                useUnify=function.getUseUnify();
            }
            // Placeholders are matched with their quotes so only whole quoted tokens are replaced,
            // e.g. "Android@Good@Qty" becomes the function's quantity column name in quotes.
            if (columns.contains("\"Android@Good@Qty\"")) {
                columns=columns.replace("\"Android@Good@Qty\"","\""+qtyColumn+"\"");
            }
            if (columns.contains("\"Android@Good@Amt\"")) {
                columns=columns.replace("\"Android@Good@Amt\"","\""+amtColumn+"\"");
            }
            if (columns.contains("\"Android@Good@Price\"")) {
                columns=columns.replace("\"Android@Good@Price\"","\""+priceColumn+"\"");
            }
            //根据AppGoodId 查询AppGood表
            AppGood good1=CacheUtil.getAppGood(AppGoodId);
            good=good1;

            if(good!=null){
                goodUnitName=good.getGoodUnitIdColumn();
                unitRateColumn = good.getUnitRateColumn();
                batchMarkColumn = good.getBatchMarkColumn();
                batchValue = good.getBatchValue();
                produceMarkColumn = good.getProduceMarkColumn();
                produceMarkValue = good.getProduceMarkValue();
                effectiveMarkColumn = good.getEffectiveMarkColumn();
                effectiveValue=good.getEffectiveValue();
            }
            // Under unit rule 2 the function's unit column replaces the one taken from the good;
            // unitRule falls back to 1 above when the function gives none, and stays null without a function.
            if(unitRule != null && unitRule == 2){
                goodUnitName=unitIdColumn;
            }

            // init runs before initDetailedView, and loading starts only after the configuration
            // above has been resolved.
            init();
            initDetailedView();
            //加载数据
            searchEvent();
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnCreateFailure),ex);
        }

    }

	private void init() {
		try {
			initSearchData();
			initMasterData();
			try {
				this.sqliteDBManager = SqliteDBManager.getInstance(this);
				// The working list is reset and seeded with the first base condition's id. An
				// empty searchData leaves it empty.
				ConditionIds.clear();
				if (searchData.size() > 0){
					ConditionIds.add(searchData.get(0).getId());
				}
				if (sqliteDBManager != null) {
					SqliteUnit unit = sqliteDBManager.findDate("Search");
					if (unit != null) {
						String json = unit.getJsonValue();
						List<Long> temp = new ArrayList<Long>();
						if (StringUtil.isNotEmpty(json)) {
							temp = JsonUtil.toObject(json, new TypeToken<List<Long>>() {
							});
						}
						// A stored list replaces the seeded one only when it has at least one id.
						// An empty or unparsable-to-empty record keeps the seed.
						if (temp != null && temp.size() > 0){
							ConditionIds = temp;
						}
					} else {
						// With no "Search" row yet, the seeded list is stored so later launches
						// find a record.
						sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
					}
				}
			} catch (Exception ex) {
				AppUtil.Toast(this, getTAG() + getString(R.string.SqliteDBManagerFailure), ex);
			}

			titleView = findViewById(R.id.optiontitle_Title);
			ImageView back = (ImageView) findViewById(R.id.optiontitle_btnBack);
			optionLayout = (LinearLayout) findViewById(R.id.option_layout);
			searchSelectButton = (ImageButton) findViewById(R.id.new_select_button);
			searchEdit = (EditText) findViewById(R.id.txt_content);
			clearBtn = (ImageView) findViewById(R.id.clear_btn);
			contentLayout = (LinearLayout) findViewById(R.id.search_result_content);
			classLayout = (LinearLayout) findViewById(R.id.class_content);
			bootom_View = (RelativeLayout) findViewById(R.id.bottom_view);
			TextView  confirm= (TextView) findViewById(R.id.confirm_btn);
			totalNum = (TextView) findViewById(R.id.all_qty);
			red_tip = (TextView) findViewById(R.id.red_tip);
			shoping_cart = (ImageView) findViewById(R.id.shoping_cart);
			loading = findViewById(R.id.select_progress);
			overSign = findViewById(R.id.select_over);
			failureTip = findViewById(R.id.select_failure);

			//SYV10项目且单据id在572~578之间时，增加供应商开关
			if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())
					&& Integer.parseInt(billId) >= 572 && Integer.parseInt(billId) <= 578){
				// The option menu is replaced entirely by the supplier switch, so anything placed
				// there earlier is dropped.
				optionLayout.removeAllViews();
				shipperSwitch = new Switch(this);
				shipperSwitch.setThumbResource(R.drawable.min_thumb_change2);
				shipperSwitch.setTrackResource(R.drawable.min_track_change2);
				shipperSwitch.setText("供应商 ");
				shipperSwitch.setTextColor(getResources().getColor(R.color.white));
				optionLayout.addView(shipperSwitch);
				// Toggling the supplier switch reruns the search so results follow the new switch
				// state.
				shipperSwitch.setOnClickListener(v -> searchEvent());
			}
			// 判断是否离线操作
			if (CacheUtil.canTurnOff() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
				setTitle(true);

			} else {
				setTitle(false);

			}
			
			// Back goes through onKeyDown so the title button and the hardware key share one exit
			// path.
			back.setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));


			//点击选货框
			searchSelectButton.setOnClickListener(v -> {
				if (v instanceof ImageButton) {
				showSelectView();
				}
			});
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						final String str = s.toString();
						if (StringUtil.isNotEmpty(str)) {
							clearBtn.setVisibility(View.VISIBLE);
						} else {
							clearBtn.setVisibility(View.GONE);
						}
						// 输入停止一段时间且内容未变时才查询
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (str.equals(searchEdit.getText().toString())) {
									searchEvent();
								}
							}
						}, 555);
					} catch (Exception ex) {
						AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SearchEditTextWatcherFailure), ex);
					}
				}
			});
			clearBtn.setOnClickListener(v -> searchEdit.setText(""));

			confirm.setOnClickListener(v -> {
				try {
					if (SelectItem != null && SelectItem.size() > 0) {
						// Confirm is blocked while any chosen good is still fetching or has
						// failed. The user gets a message and the screen stays open.
						if (NotOverItem.size() != 0) {
							StringBuilder str1 = new StringBuilder();
							StringBuilder str2 = new StringBuilder();
							boolean isSuccess = false;
							boolean isFailure = false;

							for (SupListViewItem item : NotOverItem) {
								String columnName = item.getData(nameColumn).toString();
								// A non-null value under the statu key marks a good as still
								// loading; null marks a failed fetch.
								if (item.getData(statu) != null) {
									//获取中
									str1.append(columnName).append("、");
									isSuccess = true;
								} else {
									//失败
									str2.append(columnName).append("、");
									isFailure = true;
								}
							}

							if (isSuccess) {
								// Drops the trailing "、" separator. This only runs when at least
								// one name was appended, so the builder is never empty here.
								str1.deleteCharAt(str1.length() - 1);
								AppUtil.Toast(this, "",ResUtil.getString(new String[]{"txt_get","txt_goods"})+"："+str1.toString() +"的数据中,请稍等");
							}
							if (isFailure) {
								str2.deleteCharAt(str2.length() - 1);
								AppUtil.Toast(this, ResUtil.getString(new String[]{"txt_get","txt_goods"})+"："  ,str2.toString() +"的数据失败,请尝试重选获取");
							}
							return;
						}
						// APP 走到这表示已经选完货，将已经选择的商品数据传递进去进行下留操作
						DeliverData.clear();
						DeliverData.setSelectItems(SelectItem);
						DeliverData.setControlSelects(controlContentMap);
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						// Confirming with nothing selected behaves like pressing back.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.ConfirmOnClickListenerFailure), ex);
				}
			});


			shoping_cart.setOnClickListener(v -> {
				try {
					if (SelectItem.size() > 0) {
						// The cart button toggles. If the cart view is attached it is removed and
						// the list refreshed; otherwise the cart opens. It does nothing while no
						// goods are selected.
						if (mShopingCartView != null && mShopingCartView.getParent() != null) {
							RemoveSelectView(mShopingCartView);
							supListViewAdapter.notifyDataSetChanged();
						} else
							showShopingCartView();
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.ShopingCartOnClickListenerFailure), ex);
				}
			});
			totalNum.setText(getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0")));
			initClassView();
			initSupListView();
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
		}
	}

	/**
	 * 显示商品分类界面
	 */
	private void initClassView() {
		try {
			if (isHadClass)
				classLayout.setVisibility(View.VISIBLE);
			else
				classLayout.setVisibility(View.GONE);
			classLayout.removeAllViews();
			//写死的分类数据
			MultiClassItem allItem = new MultiClassItem();
			allItem.setId(0);
			allItem.setName("全部");
			// Entries are appended to classList, and index 0 ("全部") becomes the initial selection.
			classList.add(allItem);

			MultiClassItem testItem = new MultiClassItem();
			testItem.setId(1);
			testItem.setName("电子产品");
			List<MultiClassItem> childList = new ArrayList<>();
			MultiClassItem childItem = new MultiClassItem();
			childItem.setName("计算机");
			// The origin link lets selection propagate from a child up to its parent.
			childItem.setOriginItem(testItem);
			childList.add(childItem);
			MultiClassItem childItem2 = new MultiClassItem();
			childItem2.setName("手表");
			childItem2.setOriginItem(testItem);
			childList.add(childItem2);
			classList.add(testItem);
			testItem.setClassItemList(childList);

			MultiClassItem otherItem = new MultiClassItem();
			otherItem.setId(2);
			otherItem.setName("其它");
			classList.add(otherItem);
			selectClass = classList.get(0);
			selectClass.setSelect(true);

			for (MultiClassItem item : classList) {
				createClassItemView(item, classLayout);
			}
			freshClassItemView(classList);
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "InitClassView Failure", ex);
		}
	}

	/**
	 * 根据分类递归在父view下创建子分类的view
	 *
	 * @param item            分类信息对象
	 * @param componnetLayout 上层分类view
	 */
	private void createClassItemView(MultiClassItem item, ViewGroup componnetLayout) {
		try {
			View itemView = LayoutInflater.from(this).inflate(R.layout.class_select_view, null);
			item.setView(itemView);
			LinearLayout classItemLayout = itemView.findViewById(R.id.list_content);
			TextView name = itemView.findViewById(R.id.class_name);
			name.setText(item.getName());
			componnetLayout.addView(itemView);
			if (item.getClassItemList() != null) {
				for (MultiClassItem classItem : item.getClassItemList()) {
					createClassItemView(classItem, classItemLayout);
				}
			}
			itemView.setOnClickListener(v -> {
				// Clicking the already selected class does nothing.
				if (item != selectClass) {
					//如果更换选择目录
					setClassItem(selectClass, false);
					setClassItem(item, true);
					selectClass = item;
					freshClassItemView(classList);
				}
			});

		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "CreateClassItemView Failure", ex);
		}
	}

	/**
	 * 设置分类信息的选择状态，并联动上级状态
	 *
	 * @param item   分类元数据对象
	 * @param select 需要设置的选择状态
	 */
	private void setClassItem(MultiClassItem item, boolean select) {
		try {
			item.setSelect(select);
			MultiClassItem originItem = item.getOriginItem();
			if (originItem != null) {
				// Walks up the origin chain until an item has no origin, so every ancestor takes
				// the same state.
				setClassItem(originItem, select);
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "SetClassItem Failure", ex);
		}
	}

	/**
	 * 根据数据选中状态刷新分类元数据的样式
	 *
	 * @param classList 需要刷新的分类列表
	 */
	private void freshClassItemView(List<MultiClassItem> classList) {
		try {
			// Only a selected item's children are refreshed. An unselected item hides its whole
			// child list, so stale child state is never shown.
			for (MultiClassItem classItem : classList) {
				View classView = classItem.getView();
				if (classItem.isSelect()) {
					List<MultiClassItem> childList = classItem.getClassItemList();
					classView.findViewById(R.id.select_tip).setVisibility(View.VISIBLE);
					classView.findViewById(R.id.default_content).setBackgroundColor(this.getResources().getColor(R.color.white));
					if (childList != null) {
						classView.findViewById(R.id.list_content).setVisibility(View.VISIBLE);
						freshClassItemView(childList);
					}
				} else {
					classView.findViewById(R.id.select_tip).setVisibility(View.GONE);
					classView.findViewById(R.id.list_content).setVisibility(View.GONE);
					classView.findViewById(R.id.default_content).setBackgroundColor(this.getResources().getColor(R.color.main_bg));
				}
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + "FreshClassItem Failure", ex);
		}
	}
	/**
	 * 初始化商品表
	 */
	private void initSupListView() {
		try {
			contentLayout.removeAllViews();
			// The list, footer, adapter and scroll listener are created only on the first call.
			if (supListView == null) {
				supListView = new SupListView(this);
				contentLayout.addView(supListView);
				supListView.setChooseOpen(true);
				supListView.setMultiple(true);
				supListView.setEdit(true);
				View view = LayoutInflater.from(this).inflate(R.layout.footer, null);
				View footer = view.findViewById(R.id.loading_content);
				supListView.addFooterView(view);
				supListView.setFooter(footer);
				supListViewAdapter = new SupListViewAdapter(this, supListView);
				SupListenerBuilder listenerBuilder = new SupListenerBuilder()
						.setOnIListViewItemClickListener(onIListViewItemClickListener)
						.setOnSubItemKeyListener(onSubItemKeyListener)
						.setOnSubItemValueChangeListener(onSubItemValueChangeListener);
				supListViewAdapter.setListener(listenerBuilder);
				supListViewAdapter.setColumns(columns);
				supListViewAdapter.notifyDataSetChanged();
				supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						TextView footerTip = (TextView) supListView.getFooterView().findViewById(R.id.text_view);
						View footerView = supListView.getFooterView().findViewById(R.id.loading_view);
						// True when the last row, footer included, is visible. onScroll fires
						// repeatedly while it stays true.
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {//滑动到最下面
							// searchResult is unboxed here, so it must be set before the list can
							// scroll.
							switch (searchResult) {
								case 0://初始
									if (supListViewAdapter.getCount() > 1) {
										// The footer text acts as the in-flight flag. It is empty
										// only when no page request is pending, so repeated scroll
										// callbacks at the bottom start one load.
										if (footerTip.getText().equals("")) {
											footerView.setVisibility(View.VISIBLE);
											footerTip.setText(getString(R.string.loading_next_page));
											selectData(getSearchParameter());
										}
									} else if (supListViewAdapter.getCount() == 0) {
										// Same guard for the first load: skip while the loading
										// text is already shown.
										if (!footerTip.getText().equals(getString(R.string.loading))) {
											footerView.setVisibility(View.VISIBLE);
											footerTip.setText(getString(R.string.loading));
											selectData(getSearchParameter());
										}
									}
									break;
								case -2://没有状态
									// Each state sets the footer only when it differs, avoiding
									// redundant view updates on every scroll callback.
									if (footerView.getVisibility() != View.GONE) {
										footerView.setVisibility(View.GONE);
									}
									if (!footerTip.getText().equals("")) {
										footerTip.setText("");
									}
									break;
								case -1://选货失败
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.loading_failure)))) {
										footerTip.setText(getString(R.string.loading_failure));
									}
									break;
								case 1://已到最后一页
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.is_last_page)))) {
										footerTip.setText(getString(R.string.is_last_page));
									}
									break;
								case 2://查询无结果
									if (!(footerView.getVisibility() == View.GONE)) {
										footerView.setVisibility(View.GONE);
									}
									if (!(footerTip.getText().equals(getString(R.string.find_nothing)))) {
										footerTip.setText(getString(R.string.find_nothing));
									}
									break;
							}
						} else if (footerTip.getText().equals(getString(R.string.connect_failure))) {//连接失败提示在离开底部时清除
							footerTip.setText("");
						}
					}
				});
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitSupListViewFailure), ex);
		}
	}

	/**
	 * 初始化货品信息的layout
	 */
	private void initDetailedView() {
		try {
			// 初始化显示商品信息的View
			goodView = LayoutInflater.from(this).inflate(R.layout.billgood_layout, null, false);
			goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
			goodLayout.removeAllViews();
			TextView cancel = (TextView) goodView.findViewById(R.id.cancel_btn);
			TextView confirm = (TextView) goodView.findViewById(R.id.confirm_btn);
			confirm.setOnClickListener(v -> {
				try {
					// The focused edit control is unfocused before saving, so its focus-change
					// handling runs ahead of saveModifyData.
					View focusView = normalDialog.getCurrentFocus();
					if (focusView != null && (focusView.getTag() instanceof ControlText
							|| focusView.getTag() instanceof ControlEdit
							|| focusView.getTag() instanceof ControlComEdit)) {
						focusView.clearFocus();
					}
					// When the typed price text differs from the stored value, the text becomes
					// the value that gets saved.
					if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText() != null && !String.valueOf(detailedPrice.getValue()).equals(detailedPrice.getText())) {
						detailedPrice.setValue(detailedPrice.getText());
					}
					//保存当前数值到选择数据中
					saveModifyData();
					ShopingCartRecycle.getAdapter().notifyDataSetChanged();
					sumData();

					// After saving, the detail form and the current good are reset so the next
					// pick starts empty.
					clearBillGood();
					selectGoodItem = null;
					selectOriginPrice = "";
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + getString(R.string.GoodViewPositonBtnOnClickListenerFailure), ex);
				} finally {
					// The dialog is dismissed even when saving throws.
					normalDialog.dismiss();
				}
			});
			//取消，直接关闭
			cancel.setOnClickListener(v -> {
				try {
					View focusView = normalDialog.getCurrentFocus();
					if (focusView != null && (focusView.getTag() instanceof ControlText
							|| focusView.getTag() instanceof ControlEdit
							|| focusView.getTag() instanceof ControlComEdit)) {
						focusView.clearFocus();
					}
					clearBillGood();
					selectGoodItem = null;
				} catch (Exception ex) {
					AppUtil.Toast(this, "NewSelectActivity-builder.setNegativeButton", ex.getMessage());
				} finally {
					normalDialog.dismiss();
				}
			});
			//将商品组件生成
			createGoodView();
			initControl();
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitDetailedViewFailure), ex);
		}
	}

	private void createGoodView() {
		try {
			// The dialog is built once and reused, keeping the goodView it was first given.
			if (normalDialog == null) {
				AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
				// Not cancelable: back and outside touches do not close it, only the cancel and
				// confirm buttons do.
				normalDialogBuilder.setCancelable(false);
				AppUtil.setUI(this, activiy -> normalDialog =
						normalDialogBuilder.setView(goodView)
								.create());
			}
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
		}
	}

    /**
     * 显示商品选择界面
     */
    private void showGoodView() {
        createGoodView();
        AppUtil.setUI(GoodSelectActivity.this, context -> {
            try {
                Map map = selectGoodItem.getDataSourceMap();
                if (detailedGood != null) {
                    // The good's own control is hidden. Its text is used as the dialog title
                    // instead.
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    isBatch(map);
                }

                if (detailedProduce != null) {
                    if (!isProduce(map)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedEffective != null) {
                    if (!isEffective(map)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String goodTitle = "";
                if (detailedGood != null) {
                    goodTitle = String.valueOf(map.get(detailedGood.getTextColumn()));
                    // String.valueOf turns a missing key into "null". In that case the key is
                    // retried after underlineToCamel. The fallback can still yield "null".
                    if (StringUtil.isEmpty(goodTitle) || goodTitle.equalsIgnoreCase("null")) {
                        goodTitle = String.valueOf(map.get(StringUtil.underlineToCamel(detailedGood.getTextColumn(), "_")));
                    }
                }
                TextView textViewTitle = goodView.findViewById(R.id.title_billgood);
                textViewTitle.setText(goodTitle);
                normalDialog.show();

                // Focus moves into the detailed controls only after the dialog is shown.
                ControlUtil.goNextFocus(GoodSelectActivity.this, detailedControls, null);
            } catch (Exception e) {
                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.ShowGoodViewFailure), e);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            List<DetailedControl> dcs = CacheUtil.getDetailedControl(billId);
            if (dcs != null && dcs.size() > 0) {
                for (DetailedControl dc : dcs) {
                    BillItem<DetailedControl> detailed = BillItem.createBill(dc);
                    detailedConfig.add(detailed);
                    if (dc.getTypeId() != null) {
                        // Formula columns are those with type 3 and a non-empty formula. The
                        // contains check keeps one entry per item, as far as BillItem equality
                        // allows.
                        if (dc.getTypeId() == 3 && StringUtil.isNotEmpty(dc.getFormula()) && !formulaList.contains(detailed)) {
                            formulaList.add(detailed);
                        }
                    }
                    // Items without a control type stay in detailedConfig and formulaList but get
                    // no view and are not indexed.
                    if (StringUtil.isEmpty(detailed.getControlType())) continue;

                    // An unlisted control type keeps this plain Control. It has no item view but
                    // is still bound, given the list and indexed.
                    Control c = new Control();
                    switch (detailed.getControlType()) {
                        case "ControlCom":
                            c = new ControlCom(GoodSelectActivity.this, detailed, false);
                            ((ControlCom) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlDate":
                            c = new ControlDate(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlSelect":
                            c = new ControlSelect(GoodSelectActivity.this, detailed, false);
                            ((ControlSelect) c).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlText":
                            c = new ControlText(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlEdit":
                            c = new ControlEdit(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlPrice":
                            // When the JGZD role option is on (default false), the price is
                            // read-only. This must be set on the item before the control is built
                            // from it.
                            if(CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)){
                                detailed.setReadOnly(true);
                            }
                            c = new ControlPrice(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlComPrice":
                            if(CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)){
                                detailed.setReadOnly(true);
                            }
                            c = new ControlComPrice(GoodSelectActivity.this, detailed, false);
                            ((ControlComPrice) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComEdit":
                            c = new ControlComEdit(GoodSelectActivity.this, detailed, false);
                            ((ControlComEdit) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlGoodText":
                            c = new ControlGoodText(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                    }
                    // Evaluated on each call, so a bill or detailed allocation store assigned
                    // after this point still counts.
                    c.setIHasAllocationStore(()->{
                               return billAllocationStore != null || detailedAllocationStore != null;
                            });
                    this.BindDetailedMarkControl(c);
                    c.setControls(detailedControls);
                    // Keyed by the camel-case column. A later control with the same column
                    // replaces the earlier one.
                    supDetailedIndex.put(StringUtil.underlineToCamel(c.getColumn(), "_"), c);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * 清空明细控件数据
     */
    private void clearBillGood() {
        for (Control c : detailedControls) {
            c.clear();
        }
    }

    /**
     * 初始化搜索数据
     */
    private void initSearchData() {
        try {
            List<ApiControl> apiControls = CacheUtil.getApiControl(apiId);
            if (apiControls != null) {
                for (ApiControl apiControl : apiControls) {
                    BillItem<ApiControl> billItem = BillItem.createBill(apiControl);
                    apiConfig.add(billItem);
                }
            }

            for (BillItem billItem : apiConfig) {
                if (StringUtil.isEmpty(billItem.getControlType())) continue;
                AppGoodCondition aggc = new AppGoodCondition();
                aggc.setId(billItem.getId());
                // Spaces are stripped from the label. Every free-text condition matches with
                // "like".
                aggc.setLabel(billItem.getText().replace(" ", ""));
                aggc.setColumn(billItem.getName());
                aggc.setSymbol("like");
                searchData.add(aggc);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitSearchDataFailure), e);
        }
    }

    /**
     * 初始化主单搜索条件
     */
    private void initMasterData() {
        try {
            // Needs good and its id to be set. Otherwise the error is caught here and masterList
            // stays as it was.
            List<AppGoodCondition> appGoodConditions = CacheUtil.getAppGoodCondition(good.getId().toString());
            if (appGoodConditions != null && appGoodConditions.size() > 0) {
                for (AppGoodCondition condition : appGoodConditions) {
                    Long type = condition.getType();
                    // Only conditions of type 1 are kept, and a null type counts as 1.
                    // getMasterParameter applies the same rule again.
                    if (type == null || type == 1L) {
                        masterList.add(condition);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitSearchDataFailure), e);
        }
    }

    /**
     * 获取搜索参数集合
     */
    private List<SearchParameter> getSearchParameter() {
        List<SearchParameter> searchParameters = new ArrayList<>();
        try {
            if (searchData != null && searchData.size() > 0) {
                List<SearchParameter> categoryParameters = new ArrayList<>();
                for (AppGoodCondition select : searchData) {
                    // A condition adds a parameter only when it is ticked and the search box is
                    // not empty.
                    if (ConditionIds.contains(select.getId()) && StringUtil.isNotEmpty(searchEdit.getText().toString())) {
                        SearchParameter temp = new SearchParameter(select.getColumn(), "like", searchEdit.getText().toString());
                        categoryParameters.add(temp);
                    }
                }
                // The "or" group is added whenever searchData has entries, even with no sub-items,
                // for example when the search text is empty.
                SearchParameter searchParameter = new SearchParameter();
                searchParameter.setSymbol("or");
                searchParameter.addItems(categoryParameters);
                searchParameters.add(searchParameter);
            }
            SearchParameter masterSearchParameter = getMasterParameter();
            // The master "and" group is added only when it has at least one sub-item.
            // getMasterParameter returns null after an error.
            if(masterSearchParameter!=null&&masterSearchParameter.getSubItems()!=null&&masterSearchParameter.getSubItems().size()>0){
                searchParameters.add(masterSearchParameter);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
        }
        return searchParameters;
    }

    /**
     * 获取主单搜索参数（各条件以and连接）
     */
    private SearchParameter getMasterParameter() {
        try {
            List<SearchParameter> searchParameters = new ArrayList<>();

            if (masterList != null && masterList.size() > 0) {
                for (AppGoodCondition select : masterList) {
                    Long type = select.getType();
                    if (type == null) {
                        type = 1L;
                    }

                    if (type == 1) {
                        String symbol = select.getSymbol();
                        List<AppGoodConditionDetailed> detailedList = CacheUtil.getAppGoodConditionDetailed(select.getId().toString());
                        for (AppGoodConditionDetailed detailed : detailedList) {
                            // The outer condition's type has already been checked, so the variable
                            // is reused for each detailed rule. A null rule type also counts as 1.
                            type = detailed.getType();
                            if (type == null) {
                                type = 1L;
                            }
                            String jmKey = detailed.getRules();

                            switch (type.toString()) {
                                case "1":
                                    for (Control control : masterControls) {
                                        String column = control.getColumn();
                                        // The first master control whose column equals the rule
                                        // key supplies the value. A null column or value lands in
                                        // the catch, and then the whole master group is returned
                                        // as null.
                                        if (column.equals(jmKey)) {
                                            searchParameters.add(new SearchParameter(detailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                            break;
                                        }
                                    }
                                    break;
                                case "2":
                                    String funId = detailed.getFunId();
                                    // A type 2 rule applies only when the current billId equals
                                    // one of the comma-separated ids exactly. Nothing is trimmed,
                                    // so "1, 2" does not match "2". An id listed twice adds the
                                    // parameter twice.
                                    String[] funIds = funId.split(",");

                                    for (String fId : funIds) {
                                        if (fId.equals(billId)) {
                                            for (Control control : masterControls) {
                                                String column = control.getColumn();
                                                if (column.equals(jmKey)) {
                                                    detailed.setValue(control.getValue().toString());
                                                    searchParameters.add(new SearchParameter(detailed.getBarcodeColumn(), symbol, control.getValue().toString()));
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
            }
            SearchParameter searchParameter = new SearchParameter();
            searchParameter.setSymbol("and");
            searchParameter.addItems(searchParameters);
            return searchParameter;
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
        }
        return null;
    }

    /**
     * 更新搜索条件数据
     */
    private void UpdateSearchSelectData() {
        if (sqliteDBManager != null) {
            if (ConditionIds.size() == 0) {
                // When every condition is unticked, the first one is ticked again so the stored
                // selection is never empty. This needs searchData to hold at least one entry.
                ConditionIds.add(searchData.get(0).getId());
            }
            sqliteDBManager.update("Search", JsonUtil.toJson(ConditionIds));
        }
    }

    /**
     * 给RecycleView添加分隔线
     */
    private void addViewDivider(RecyclerView recyclerView, int intDP, int resId) {
        try {
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, intDP), getResources().getColor(resId));
            // No divider is drawn after the last row.
            divider.setDrawLastItem(false);
            recyclerView.addItemDecoration(divider);
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.AddViewDividerFailure), e);
        }
    }

    /**
     * 获取View下部的高度之和（用于计算下拉框弹窗的高度）
     */
    private int getMoveHeight(View view) {
        int MoveHeight = 0;
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen Y of the top edge plus height plus both paddings. Example: top 300,
                // height 100, padding 8 and 8 gives 416. The result stays 0 when the view is null
                // or the lookup throws.
                MoveHeight = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(GoodSelectActivity.this, "", "指定的View为空");
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return MoveHeight;
    }

    /**
     * 显示下拉框列表到屏幕最前端
     */
    private void AddSelectView(String viewTag, View selectView, View aimControl, boolean isbottom) {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            // The tag check keeps the same overlay from being added twice.
            if (decorView.findViewWithTag(viewTag) == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                if (isbottom) {
                    // Below the target: the top margin is the target's bottom edge plus a 2dp gap.
                    // Example: top 300px, height 100px, no padding gives 400px plus 2dp.
                    params.setMargins(0, getMoveHeight(aimControl) + DensityUtil.dipToPx(this, 2.0F), 0, 0);
                } else {
                    // Above the target: the bottom margin is the decor height minus the target's
                    // top edge on screen. Example: decor 1920px, target top 300px, height 100px,
                    // no padding gives 1920 - (400 - 100) = 1620, so the overlay ends at y = 300.
                    params.setMargins(0, 0, 0, decorView.getMeasuredHeight() - (getMoveHeight(aimControl) - aimControl.getMeasuredHeight()));
                }
                decorView.addView(selectView, params);
                // Hides the soft keyboard so it does not cover the overlay that was just added.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.AddSelectViewFailure), e);
        }
    }

    /**
     * 隐藏下拉框列表
     */
    private void RemoveSelectView(View selectView) {
        try {
            if (selectView != null && selectView.getParent() != null) {
                ViewGroup parent = (ViewGroup) selectView.getParent();
                // Works whatever the parent is. A view that is already detached is ignored.
                parent.removeView(selectView);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.RemoveSelectViewFailure), e);
        }
    }

    /**
     * 展示选择视图
     */
    private void showSelectView() {
        try {
            if (searchData == null || searchData.size() == 0) {
                return;
            }
            // View, adapter and default selection are built once. Later calls only refresh and
            // re-attach, so the user's ticks are not reset.
            if (searchSelectView == null) {
                searchSelectView = LayoutInflater.from(GoodSelectActivity.this).inflate(R.layout.search_select_condition_view, null);
                searchSelectView.setTag("SearchSelectView");
                searchTypeSelectRecycle = searchSelectView.findViewById(R.id.list_condition_type);
                searchTypeSelectRecycle.setLayoutManager(new LinearLayoutManager(GoodSelectActivity.this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(searchTypeSelectRecycle, 1, R.color.draw_listview_line);
                Button btnConfirm = searchSelectView.findViewById(R.id.btn_confirm);
                Button btnReset = searchSelectView.findViewById(R.id.btn_reset);
                btnConfirm.setOnClickListener(okBtnClickListener);
                btnReset.setOnClickListener(resetBtnClickListener);

                ConditionIds.clear();
                for (AppGoodCondition select : searchData) {
                    ConditionIds.add(select.getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit sq = sqliteDBManager.findDate("Search");
                    if (sq != null) {
                        List<Long> dbId = JsonUtil.toObject(sq.getJsonValue(), new TypeToken<List<Long>>() {
                        });
                        if (dbId != null && dbId.size() > 0) {
                            // A non-empty saved list replaces the default of all conditions
                            // ticked. An empty or unreadable list keeps every condition ticked.
                            // From here on the adapter's adds and removes act on the saved list
                            // object.
                            ConditionIds = dbId;
                        }
                    } else {
                        // The default is written only when no "Search" row exists yet, so the
                        // later update in UpdateSearchSelectData has a row to change.
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }

                BaseRecyclerAdapter searchTypeSelectAdapter = new BaseRecyclerAdapter<AppGoodCondition>(GoodSelectActivity.this, searchData, R.layout.list_item_search_select_condition,
                        (int typePosition, View childView) -> {
                            if (!ConditionIds.contains(searchData.get(typePosition).getId())) {
                                ConditionIds.add(searchData.get(typePosition).getId());
                                ImageView imageSelect = childView.findViewById(R.id.image_dagou);
                                imageSelect.setVisibility(View.VISIBLE);
                            } else {
                                // Removes by value (a Long id), not by index.
                                ConditionIds.remove(searchData.get(typePosition).getId());
                                ImageView imageSelect = childView.findViewById(R.id.image_dagou);
                                imageSelect.setVisibility(View.INVISIBLE);
                            }
                            if (searchTypeSelectRecycle.getAdapter() != null) {
                                // The full refresh rebinds every row from ConditionIds, so the
                                // icon set just above is redrawn from the same state.
                                searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                            }
                        }) {

                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodCondition item, int position) {
                        TextView lblName = (TextView) holder.getView(R.id.txt_label);
                        lblName.setText(item.getLabel());

                        if (ConditionIds.contains(item.getId())) {
                            View imageSelect = holder.getView(R.id.image_dagou);
                            imageSelect.setVisibility(View.VISIBLE);
                        } else {
                            View imageSelect = holder.getView(R.id.image_dagou);
                            imageSelect.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                searchTypeSelectRecycle.setAdapter(searchTypeSelectAdapter);
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
            } else {
                // Re-attach only while detached. AddSelectView also skips when a view with the
                // same tag is already in the decor view.
                if (searchSelectView.getParent() == null) {
                    searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.ShowSelectViewFailure), e);
        }
    }

    /**
     * 显示购物车View
     */
    private void showShopingCartView() {
        try {
            if (mShopingCartView == null) {
                mShopingCartView = LayoutInflater.from(this).inflate(R.layout.select_item_layout, null);
                mShopingCartView.setTag("ShopingCartView");

                ShopingCartRecycle = mShopingCartView.findViewById(R.id.list_select_item);
                addViewDivider(ShopingCartRecycle, 1, R.color.draw_listview_line);
                ShopingCartRecycle.setLayoutManager(new LinearLayoutManager(this));
                ShopingCartRecycle.setAdapter(new BaseRecyclerAdapter<SupListViewItem>(
                        this,
                        SelectItem,
                        R.layout.shoping_cart_list_item,
                        new BaseRecyclerAdapter.OnViewHolderClickListener() {
                            @Override
                            public void onClick(int position, View v) {
                                try {
                                    selectGoodItem = SelectItem.get(position);
                                    LinkedTreeMap selectGood = (LinkedTreeMap) selectGoodItem.getDataSourceMap();
                                    showGoodView();

                                    // A missing status value turns into the text "null" through
                                    // String.valueOf, so the "null" case below covers items with
                                    // no status set, and "-1" covers items whose status was set to
                                    // -1.
                                    String status = String.valueOf(selectGood.get(statu)).toLowerCase();

                                    switch (status) {
                                        case "-1": {
                                            getSelectItemOriginPrice(selectGoodItem);
                                            reserveControlDataSource(selectGood);
                                            reserveControl(selectGood);
                                            setComplete();
                                            break;
                                        }
                                        case "null": {
                                            setSelectGood(selectGoodItem, true, true);
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // On failure the status key is dropped, so the next click on
                                    // this item takes the "null" path.
                                    selectGoodItem.getDataSourceMap().remove(statu);
                                    AppUtil.Toast(GoodSelectActivity.this, "ShopingCartRecycle-onClick", ex);
                                }
                            }
                        }) {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SupListViewItem data, int position) {
                        try {
                            SupListViewItem item = SelectItem.get(position);

                            LinearLayout priceLayout = holder.getView(R.id.price_show);
                            TextView priceTv = holder.getView(R.id.price);

                            // The price row is shown only while the detail price control exists
                            // and is visible.
                            if (detailedPrice != null && detailedPrice.getItem().isVisible()) {
                                priceLayout.setVisibility(View.VISIBLE);
                            } else {
                                priceLayout.setVisibility(View.GONE);
                            }

                            if (StringUtil.isNotEmpty(priceColumn)) {
                                Object price = item.getData(priceColumn);

                                if (price != null) {
                                    priceTv.setText(getResources().getString(R.string.price_is, price.toString()));
                                } else {
                                    priceTv.setText(getResources().getString(R.string.price_is, "0"));
                                }
                            } else {
                                // Without a price column the price stays hidden but keeps its
                                // space.
                                priceTv.setVisibility(View.INVISIBLE);
                            }

                            TextView failureTv = holder.getView(R.id.item_failure);

                            if (data.isFailure()) {
                                failureTv.setVisibility(View.VISIBLE);
                            } else {
                                failureTv.setVisibility(View.GONE);
                            }

                            ((TextView) holder.getView(R.id.item_name)).setText(String.valueOf(data.getData(nameColumn)));
                            ((TextView) holder.getView(R.id.item_no)).setText(String.valueOf(data.getData(keyColumn)));

                            EditText num = holder.getView(R.id.num_input);
                            num.setInputType(InputType.TYPE_CLASS_NUMBER);
                            num.setText(StringUtil.getData(data.getMap(), qtyColumn, "0"));

                            TextWatcher textWatcher = setShopingCartTextWatcher(data);

                            // The watcher is attached only while the field has focus. Text set by
                            // binding or by the +/- buttons then does not feed back into the data
                            // map. Only typing by the user does.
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

                            holder.getView(R.id.num_reduce).setOnClickListener(view -> {
                                String qty = StringUtil.getData(item.getMap(), qtyColumn, "0");

                                // Decrement only above 1, so the buttons never take a quantity
                                // below 1.
                                if (Double.parseDouble(qty) > 1) {
                                    Integer val = new BigDecimal(qty).subtract(new BigDecimal("1")).intValue();
                                    // Quantities are written under the camel-case key, because
                                    // incoming rows are rekeyed that way when they are loaded.
                                    item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), val);
                                    num.setText(val.toString());
                                    sumData();
                                }
                            });

                            holder.getView(R.id.num_add).setOnClickListener(view -> {
                                String qty = StringUtil.getData(item.getMap(), qtyColumn, "0");

                                // Increment only below 999, so the buttons stop at 999. For
                                // example, 998 becomes 999 and a further click does nothing.
                                if (Double.parseDouble(qty) < 999) {
                                    Integer val = new BigDecimal(qty).add(new BigDecimal("1")).intValue();
                                    item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), val);
                                    num.setText(val.toString());

                                    // After the quantity changes, columns bound to the quantity
                                    // control are refreshed from the same row.
                                    if (detailedQty != null) {
                                        upDataItemData(item.getDataSourceMap(), item.getDataSourceMap(), detailedQty.getItem());
                                    }

                                    sumData();
                                }
                            });

                            holder.getView(R.id.remove_layout).setOnClickListener(view -> {
                                item.setCheck(false);
                                SelectItem.remove(item);
                                // Puts a fresh copy of the original row back in the main list, so
                                // the cart edits do not stay on the search result.
                                recoveryItem(item);

                                NotOverItem.remove(item);
                                RemoveFailureItem(item);

                                // When the cart is empty, the cart view and its marker are hidden.
                                if (SelectItem.size() == 0) {
                                    RemoveSelectView(mShopingCartView);
                                    overSign.setVisibility(View.GONE);
                                }

                                if (NotOverItem.size() == 0) {
                                    loading.setVisibility(View.GONE);
                                }

                                if (FailureItem.size() == 0) {
                                    failureTv.setVisibility(View.GONE);
                                }

                                sumData();
                                supListViewAdapter.notifyDataSetChanged();
                                notifyDataSetChanged();
                            });
                        } catch (Exception ex) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() +
                                    getString(R.string.BindHolderFailure), ex);
                        }
                    }
                });

                mShopingCartView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoveSelectView(mShopingCartView);
                        supListViewAdapter.notifyDataSetChanged();
                    }
                });

                mShopingCartView.findViewById(R.id.remove_all).setOnClickListener(view -> {
                    // The loop only reads SelectItem. It is cleared after the loop, so the list is
                    // not changed while it is being iterated.
                    for (SupListViewItem data : SelectItem) {
                        data.setCheck(false);
                        recoveryItem(data);

                        NotOverItem.remove(data);
                        RemoveFailureItem(data);
                    }

                    SelectItem.clear();
                    sumData();
                    RemoveSelectView(mShopingCartView);
                    overSign.setVisibility(View.GONE);
                    failureTip.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    supListViewAdapter.notifyDataSetChanged();
                });

                // The cart view is built and wired only once. Later calls just refresh it and
                // attach it again, and only if it was detached.
                AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
            } else if (mShopingCartView.getParent() == null) {
                ShopingCartRecycle.getAdapter().notifyDataSetChanged();
                AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowShopingCartViewFailure), ex);
        }
    }

    /**
     * 更新字段
     */
    private void upDataItemData(Map source, Object rowData, BillItem item) {
        // Copies values from rowData into source for every detail config item whose control source
        // is this item. Nothing happens unless the item is bound.
        if (rowData != null && item != null && item.getBind()) {
            if (detailedConfig != null && detailedConfig.size() > 0) {
                for (BillItem billItem : detailedConfig) {
                    if (item.getId().equals(billItem.getControlSourceId())) {
                        // A null typeId becomes -1, so the switch never unboxes null, and such
                        // items fall through every case.
                        int typeId = billItem.getTypeId() == null ? -1 : billItem.getTypeId();

                        switch (typeId) {
                            case 4: {
                                // For type 4, the value is read from the source column, or from
                                // the column name when no source column is set.
                                String columnName = item.getSourceColumn();

                                if (StringUtil.isEmpty(columnName)) {
                                    columnName = item.getColumnName();
                                }

                                Object data = StringUtil.getData((Map) rowData, columnName);
                                StringUtil.modifySourceItem(source, billItem.getColumnName(), data);
                                break;
                            }

                            case 6: {
                                String data = StringUtil.getData((Map) rowData, item.getColumn(), "");
                                StringUtil.modifySourceItem(source, billItem.getColumnName(), data);

                                // For type 6, a bound target cascades into its own dependents. The
                                // recursion ends only if the bind chain has no cycle.
                                if (billItem.getBind()) {
                                    upDataItemData(source, rowData, billItem);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置购物车输入值判断
     */
    private TextWatcher setShopingCartTextWatcher(SupListViewItem item) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String str = editable.toString();

                    // Empty text stores quantity 0. Text that does not parse as an int, for
                    // example text beyond the int range, throws and ends in the toast below.
                    if (StringUtil.isNotEmpty(str)) {
                        item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), Integer.valueOf(str));
                        sumData();
                    } else {
                        item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), 0);
                        sumData();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetShopingCartTextWatcherFailure), ex);
                }
            }
        };
        return textWatcher;
    }

    /**
     * 设置List数据源
     */
    private void addSourceView(List<LinkedTreeMap> rowData) {
        try {
            List<SupListViewItem> itemList = new ArrayList<>();

            for (LinkedTreeMap map : rowData) {
                // An item already in the cart is reused, so its edited quantity and check state
                // survive a new search page.
                SupListViewItem item = findGoodItem(map);

                if (item == null) {
                    item = new SupListViewItem();
                    item.setDataSource(map);
                }

                itemList.add(item);
            }

            supListViewAdapter.addList(itemList);
            AppUtil.setUI(GoodSelectActivity.this, obj -> supListViewAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddSourceViewFailure), ex);
        }
    }

    /**
     * 查找商品
     */
    private SupListViewItem findGoodItem(LinkedTreeMap map) {
        try {
            if (map == null || SelectItem == null || keyColumn == null) {
                return null;
            }

            // Keys are compared by their string form, so numeric and text keys with the same text
            // match.
            String keyStr = StringUtil.getDataStr(map, keyColumn);

            // A row with no key value is reported and treated as not selected.
            if (keyStr == null) {
                AppUtil.Toast(this, "", "该商品无主键值！");
                return null;
            }

            for (SupListViewItem item : SelectItem) {
                Object obj = item.getData(keyColumn);

                if (obj == null) {
                    continue;
                } else if (keyStr.equals(obj.toString())) {
                    return item;
                }
            }

            return null;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindGoodItemFailure), ex);
            return null;
        }
    }

    /**
     * 恢复数据源
     */
    private void recoveryItem(SupListViewItem item) {
        try {
            if (supListViewAdapter.getVector() != null) {
                // The adapter list and sourceResultData are appended and cleared together, so the
                // same index refers to the same row in both.
                int index = supListViewAdapter.getVector().indexOf(item);

                if (index != -1) {
                    // A copy is made, so later edits to the restored item do not reach the
                    // untouched search result.
                    item = copy(sourceResultData.get(index));
                    supListViewAdapter.getVector().set(index, item);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RecoveryItemFailure), ex);
        }
    }

    //endregion

    //region 查询

    /**
     * 搜索事件
     */
    private void searchEvent() {
        try {
            // A new search restarts paging at page 1 with status 0, that is, more pages expected.
            ItemPosition = 0;
            CurrentPageNum = 1;
            searchResult = 0;

            supListView.clearSelects();
            // The adapter and sourceResultData are cleared together to keep their indices aligned.
            supListViewAdapter.clear();
            sourceResultData.clear();

            AppUtil.setUI(GoodSelectActivity.this, obj -> {
                supListViewAdapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchEventFailure), ex);
        }
    }

    /**
     * 数据查询
     */
    private void selectData(List<SearchParameter> parameters) {
        try {
            TextView textView = supListView.getFooterView().findViewById(R.id.text_view);
            View loading = supListView.getFooterView().findViewById(R.id.loading_view);

            InfoParameter infoParameter = getInfoParameter();
            infoParameter.setInfoId(billId);
            infoParameter.setInfoName(billName);
            infoParameter.setControlId(controlId);
            infoParameter.setControlMark(controlMark);
            infoParameter.setControlType(controlType);
            infoParameter.setPageCount(pageCount);
            infoParameter.setCurrentPage(CurrentPageNum);

            // A store id is sent only when a store has been chosen.
            if (billStore != null && billStore.getValue() != null) {
                infoParameter.setStoreId(billStore.getValue().toString());
            }

            infoParameter.setJson(JsonUtil.toJson(parameters));

            // The special flag is sent only for the SYV10 project, and only when the shipper
            // switch exists.
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())) {
                if (shipperSwitch != null) {
                    infoParameter.setSpecial(shipperSwitch.isChecked());
                }
            }

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // Results of an outdated search are ignored
                        if (subjects != null && parameters == nowSearchParameter) {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> rowData;

                                // The content may arrive as a JSON string or as an already parsed
                                // list. Both forms are handled.
                                if (subjects.getContent() instanceof String) {
                                    rowData = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    rowData = (List<LinkedTreeMap>) subjects.getContent();
                                }

                                AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                    if (rowData != null && rowData.size() > 0) {
                                        List<LinkedTreeMap> newData = new ArrayList<>();
                                        List<LinkedTreeMap> resultData = new ArrayList<>();

                                        // Each row is copied twice. newMap backs the visible item,
                                        // and resultMap is kept as the original row that
                                        // recoveryItem restores from.
                                        for (LinkedTreeMap map : rowData) {
                                            LinkedTreeMap newMap = new LinkedTreeMap();
                                            LinkedTreeMap resultMap = new LinkedTreeMap();

                                            for (Map.Entry entry : (Iterable<Map.Entry>) map.entrySet()) {
                                                // The amount column is reset to 0 in the incoming
                                                // row before it is copied.
                                                if (entry.getKey().toString().equals(amtColumn)) {
                                                    entry.setValue(0);
                                                }

                                                newMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                                resultMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                            }

                                            // When the quantity control has type 1, every new row
                                            // starts with quantity 1.
                                            if (StringUtil.isNotEmpty(qtyColumn) && detailedQty != null &&
                                                    detailedQty.getItem().getTypeId() == 1) {
                                                newMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                                resultMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                            }

                                            newData.add(newMap);
                                            resultData.add(resultMap);
                                        }

                                        // Appended in the same order as the adapter items, which
                                        // keeps recoveryItem's index lookup valid.
                                        sourceResultData.addAll(resultData);
                                        addSourceView(newData);

                                        // A short page means the end of the results. With
                                        // pageCount 100, 37 rows set status 1 (last page), while
                                        // 100 rows set status 0 and move CurrentPageNum to 2.
                                        if (newData.size() < pageCount) {
                                            searchResult = 1;

                                            textView.setText(getString(R.string.is_last_page));
                                            loading.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;

                                            CurrentPageNum++;

                                            textView.setText("");
                                            loading.setVisibility(View.GONE);
                                        }
                                    } else if (CurrentPageNum == 1) {
                                        searchResult = 2;
                                        supListViewAdapter.notifyDataSetChanged();

                                        AppUtil.Toast(GoodSelectActivity.this,
                                                "",
                                                ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                    } else {
                                        searchResult = 1;
                                        supListViewAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // A result code other than 1 sets status -1 and shows the server
                                // message.
                                searchResult = -1;

                                AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                });

                                AppUtil.Toast(GoodSelectActivity.this, "", subjects.getMessage());
                            }
                        } else if (parameters == nowSearchParameter) {
                            searchResult = -1;

                            AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                supListViewAdapter.notifyDataSetChanged();
                            });

                            throw new ApiException(subjects.getMessage());
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    // Network errors are shown in the list footer text.
                    textView.setText(getString(R.string.connect_failure));
                }
            }, this);

            api.setContent(infoParameter);
            api.setUrl(webApi);

            // nowSearchParameter is set both in the send callback and right after sendMsg, so
            // responses to any earlier parameter list are ignored.
            ApiManager.getInstance().sendMsg(goodItem, infoParameter, api, obj -> nowSearchParameter = parameters);

            nowSearchParameter = parameters;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    //endregion

    /**
     * 汇总选中数据
     */
    private void sumData() {
        // A failure here (a null list or a value that is not a number) is caught partway. typeNum
        // and the running total may already be changed while totalNum and red_tip still show the
        // old text.
        try {
            //分计数据===========================
            typeNum = 0;
            qtyNum = 0D;
            amtNum = 0D;
            typeNum = SelectItem.size();
            String tip = "";
            // The quantity column wins over the amount column. When only amtColumn is set, qtyNum
            // stays 0, so the red badge below is hidden.
            if (StringUtil.isNotEmpty(qtyColumn)) {
                for (SupListViewItem item : SelectItem) {
                    Object val = item.getData(qtyColumn);
                    // A row with no value counts as 0. A non-numeric value throws
                    // NumberFormatException and ends the whole sum in the catch. Example: values
                    // 2, 1.5 and null give typeNum 3 and qtyNum 3.5.
                    if (val == null) {
                        val = "0";
                    }
                    qtyNum += Double.parseDouble(val.toString());
                }
                tip = getResources().getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0"));
            } else if (StringUtil.isNotEmpty(amtColumn)) {
                for (SupListViewItem item : SelectItem) {
                    Object val = item.getData(amtColumn);
                    if (val == null) {
                        val = "0";
                    }
                    amtNum += Double.parseDouble(val.toString());
                }
                tip = getResources().getString(R.string.new_select_amt, String.valueOf(typeNum), StringUtil.DoubleFormat(amtNum, "0"));
            } else {
                tip = getResources().getString(R.string.new_select_type, String.valueOf(typeNum));
            }

            totalNum.setText(tip);

            // The badge depends only on the quantity total, never on the amount total. It is
            // hidden at zero or below.
            if (qtyNum > 0) {
                red_tip.setVisibility(View.VISIBLE);
                red_tip.setText(StringUtil.DoubleFormat(qtyNum, "0"));
            } else {
                red_tip.setVisibility(View.GONE);
            }
            //=============================
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);

        }
    }

    /**
     * 获取表单信息
     */
    private BillParameter getInfo(Control detailedControl, Map map) {
        // The map argument is not read. This builds the same result as the one-argument overload.
        BillParameter billParameter = getParameter();
        try {
            billParameter.setBillName(billName);
            billParameter.setBillId(billId);
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);

            // With a null control, only the bill-level fields are filled. A control whose
            // getItem() returns null throws, and the partly filled parameter is still returned
            // after the toast.
            if (detailedControl != null) {
                billParameter.setControlId(detailedControl.getControlId());
                billParameter.setControlMark(detailedControl.getMark());
                billParameter.setControlType(detailedControl.getItem().getControlTypeId());
            }


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return billParameter;

    }

    /**
     * Starts from the header snapshot in getParameter() and adds the identity of the control that
     * asked, so the request can be traced to that control.
     */
    private BillParameter getInfo(Control detailedControl) {
        BillParameter billParameter = getParameter();
        try {
            billParameter.setBillName(billName);
            billParameter.setBillId(billId);
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);

            if (detailedControl != null) {
                billParameter.setControlId(detailedControl.getControlId());
                billParameter.setControlMark(detailedControl.getMark());
                billParameter.setControlType(detailedControl.getItem().getControlTypeId());
            }


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return billParameter;

    }

    /**
     * 获取行数据参数
     */
    private BillParameter getParameter(Map map) {
        // On any exception the fields set so far are kept and the object is still returned, never
        // null. Callers must allow for missing ids.
        BillParameter info = new BillParameter();
        try {
            info.setBillId(billId);
            info.setBillName(billName);
            info.setInfoName(billName);
            info.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                info.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                info.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                info.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                info.setClientId(billClient.getValue().toString());
            }

            if (billShipper != null && billShipper.getValue() != null) {
                info.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                info.setCheckNo(billCheckNo.getValue().toString());
            }

            if (billDept != null && billDept.getValue() != null) {
                info.setDeptId(billDept.getValue().toString());
            }
            if (billEmp != null && billEmp.getValue() != null) {
                info.setEmpId(billEmp.getValue().toString());
            }


            // When a detail shop control exists, the header shop is never used, even if the detail
            // value is null. With a row map, the shop id is read from the map under the control's
            // name instead of from the control.
            if (detailedShop != null) {
                if (map != null) {
                    Object shopID = StringUtil.getData(map, detailedShop.getName());
                    if (shopID != null) {
                        info.setShopId(shopID.toString());
                    }
                } else {
                    if (detailedShop.getValue() != null) {
                        info.setShopId(detailedShop.getValue().toString());
                    }
                }
            } else if (billShop != null && billShop.getValue() != null) {
                info.setShopId(billShop.getValue().toString());
            }
            //换货

            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            // Same rule as the shop: a present detail control blocks the header fallback even when
            // its value is null.
            if (detailedAllocationShop != null) {
                //详情控件优先单头控件
                if (detailedAllocationShop.getValue() != null) {
                    info.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                info.setDShopId(billAllocationShop.getValue().toString());
            }


            if (detailedAllocationStore != null) {
                //详情控件优先单头控件
                if (detailedAllocationStore.getValue() != null) {
                    info.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                info.setDStoreId(billAllocationStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            // The check is on getValue(), but the stored batch is the control's display text.
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }

        return info;
    }

    /**
     * Same as getParameter(Map) with no row map, so the detail shop value always comes from the
     * control itself.
     */
    private BillParameter getParameter() {
        BillParameter info = new BillParameter();
        try {
            info.setBillId(billId);
            info.setBillName(billName);
            info.setInfoName(billName);
            info.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                info.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                info.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                info.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                info.setClientId(billClient.getValue().toString());
            }

            if (billShipper != null && billShipper.getValue() != null) {
                info.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                info.setCheckNo(billCheckNo.getValue().toString());
            }

            if (billDept != null && billDept.getValue() != null) {
                info.setDeptId(billDept.getValue().toString());
            }
            if (billEmp != null && billEmp.getValue() != null) {
                info.setEmpId(billEmp.getValue().toString());
            }


            // As in the map version, a present detail shop control blocks the header shop
            // fallback.
            if (detailedShop != null) {
                if (detailedShop.getValue() != null) {
                    info.setShopId(detailedShop.getValue().toString());
                }
            } else if (billShop != null && billShop.getValue() != null) {
                info.setShopId(billShop.getValue().toString());
            }
            //换货

            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            if (detailedAllocationShop != null) {
                //详情控件优先单头控件
                if (detailedAllocationShop.getValue() != null) {
                    info.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                info.setDShopId(billAllocationShop.getValue().toString());
            }


            if (detailedAllocationStore != null) {
                //详情控件优先单头控件
                if (detailedAllocationStore.getValue() != null) {
                    info.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                info.setDStoreId(billAllocationStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }

        return info;
    }

    /**
     * 返回表单信息实体类
     */
    public BillParameter getDetailedParameter() {
        // The header fields come from getParameter(). Only the store and the line-level ids are
        // recomputed here.
        BillParameter info = getParameter();
        try {
            // Clears whatever getParameter() chose, so only the priority below decides the store.
            // With no store control at all, storeId stays null.
            info.setStoreId(null);//重置仓库
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                info.setStoreId(null);//重置仓库
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                        // The unit's data map supplies the conversion rate under unitRateColumn,
                        // with "1" passed as the default. An empty result leaves the rate unset.
                        String UnitRate = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                        if (StringUtil.isNotEmpty(UnitRate)) {
                            info.setUnitRate(UnitRate);
                        }
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), e);
        }

        return info;
    }

    /**
     * 表单控件绑定
     * 主表控件绑定
     */
    private void BindMasterMarkControl(Control control) {
        try {
            // Matching is by exact mark text. An unknown mark is ignored. A null mark makes the
            // String switch throw NullPointerException, which is caught and shown as a toast.
            // Binding a second control with the same mark replaces the first.
            switch (control.getMark()) {
                case "单据编码":
                    billCode = control;
                    break;
                case "经销方式":
                    billManageType = control;
                    break;
                case "单据类型":
                    billType = control;
                    break;
                case "单据日期":
                    billDate = control;
                    break;
                case "业务员":
                    billEmp = control;
                    break;
                case "部门":
                    billDept = control;
                    break;
                case "客户":
                    billClient = control;
                    break;
                case "VIP会员":
                    billVip = control;
                    break;
                case "供应商":
                    billShipper = control;
                    break;
                // Both marks bind to the same field. The last one bound wins.
                case "创建人":
                case "制单人":
                    billCreate = control;
                    break;
                case "审核人":
                    billAuditor = control;
                    break;
                case "盘点单号":
                    billCheckNo = control;
                    break;
                case "备注":
                    billRemark = control;
                    break;
                // A stock-take store is treated as the ordinary store, so it feeds storeId in the
                // parameter builders.
                case "仓库":
                case "盘点仓库":
                    billStore = control;
                    break;
                case "换货仓库":
                    billReplaceStore = control;
                    break;
                case "调拨仓库":
                    billAllocationStore = control;
                    break;
                case "机构":
                    billShop = control;
                    break;
                case "调拨机构":
                    billAllocationShop = control;
                    break;
                case "默认折扣":
                    billDefDisc = control;
                    break;
                case "全单税率":
                    billTaxRate = control;
                    break;
                case "整单折扣":
                    billDisc = control;
                    break;
                case "优惠金额":
                    billPreferential = control;
                    break;
                case "收付款方式":
                    billPayment = control;
                    break;
                case "收款日期":
                    billPayDate = control;
                    break;
                case "币种":
                    billCurrency = control;
                    break;
                case "价格方案":
                    billPricePlan = control;
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindMasterMarkControlFailure), e);
        }

    }

    /**
     * 单据明细Mark与控件绑定
     *
     * @param ctrl 控件
     */
    private void BindDetailedMarkControl(Control ctrl) {
        // Each mark fills one field, and a later control with the same mark replaces the earlier
        // one. Listeners read these fields when they fire, not when they are bound, so controls
        // bound later are still seen. Unknown marks are ignored.
        try {
            String mark = ctrl.getMark();
            switch (mark) {
                case "商品":
                    detailedGood = ctrl;
                    // The good itself cannot be edited in the detail dialog.
                    detailedGood.setReadOnly(true);
                    break;
                case "单位":
                    detailedUnit = ctrl;
                    if (ctrl instanceof ControlCom) {
                        detailedUnit.setOnSelectDataListener((Control.OnSelectDataListener<Map>) (control, content, mapList) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    if (detailedQty != null && detailedQty.getValue() != null && detailedUnitRate != null && detailedUnitRate.getValue() != null && detailUnitQty != null) {
                                        // Gives the count in the chosen unit from the base
                                        // quantity, at 8 decimals, rounding half up: 10 / 3 gives
                                        // 3.33333333. A zero rate throws ArithmeticException,
                                        // which is caught and shown as a toast.
                                        BigDecimal newQty = new BigDecimal(detailedQty.getValue().toString()).divide(new BigDecimal(detailedUnitRate.getValue().toString()), 8, BigDecimal.ROUND_HALF_UP);
                                        detailUnitQty.setValueNoOrigin(newQty);
                                        detailUnitQty.setText(newQty.toString());
                                    }

                                    // After a unit change the transfer-out cost is fetched again
                                    // for the selected good.
                                    getOutCostPrice(selectGoodItem, null, true, false);
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "单位数量":
                    detailUnitQty = ctrl;
                    // Unlike the other quantity fields, this listener has no focus check. Base
                    // quantity = unit count × unit rate: 2 at rate 12 gives 24. Empty text counts
                    // as 0, and a missing rate also counts as 0, so the quantity becomes 0.
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (detailedQty != null && detailedUnitRate != null) {
                                String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qty = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(bCo);
                                detailedQty.set(CalculatorUtil.multiply(unitQty, qty));
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailUnitQtyTextChangeListenerFailure), e);
                        }
                    });
                    break;
                case "数量":
                    detailedQty = ctrl;
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        // Only edits in the focused field propagate. Values written into this
                        // field by the other quantity listeners do not feed back into unit and
                        // big-unit quantities, so the listeners do not call each other in a loop.
                        if (control.isFocused()) {
                            control.setText(view, false);
                            control.setValue(view);
                            if (detailUnitQty != null && detailedUnitRate != null) {
                                String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qty = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(bCo);
                                // A zero or missing rate sets the unit count to 0 instead of
                                // dividing. Otherwise 24 at rate 12 gives 2, rounded to qtyScale
                                // decimals.
                                if (qty == 0){
                                    detailUnitQty.set(0);
                                }else {
                                    detailUnitQty.set(CalculatorUtil.divide(unitQty, qty, qtyScale));
                                }
                            }
                            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                                String qty = StringUtil.isEmpty(view) ? "0" : view;
                                Object dot = detailedBigUnitRate.getValue();
                                if (dot == null) {
                                    dot = 0;
                                }
                                double qtyDou = Double.parseDouble(dot.toString());
                                double unitQty = Double.parseDouble(qty);
                                // Big-unit count = base quantity / big-unit rate, rounded to
                                // qtyScale decimals: 48 at rate 24 gives 2. A zero rate gives 0.
                                if (qtyDou == 0){
                                    detailedBigUnitQty.set(0);
                                }else {
                                    detailedBigUnitQty.set(CalculatorUtil.divide(unitQty, qtyDou, qtyScale));
                                }
                            }
                        }
                    });
                    break;
                case "大单位":
                    detailedBigUnit = ctrl;
                    if (ctrl instanceof ControlCom) {
                        detailedBigUnit.setOnSelectDataListener((control, content, mapList) -> {
                            try {
                                // Unit changes are handled only while the detail dialog is open.
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    if (detailedQty != null && detailedQty.getValue() != null && detailedBigUnitRate != null && detailedBigUnitRate.getValue() != null && detailedBigUnitQty != null) {
                                        BigDecimal newQty = new BigDecimal(detailedQty.getValue().toString()).divide(new BigDecimal(detailedBigUnitRate.getValue().toString()), 8, BigDecimal.ROUND_HALF_UP);
                                        detailedBigUnitQty.setValueNoOrigin(newQty);
                                        detailedBigUnitQty.setText(newQty.toString());
                                    }

                                    // After a big-unit change the transfer-out cost is fetched
                                    // again for the selected good.
                                    getOutCostPrice(selectGoodItem, null, true, false);
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", e);
                            }
                        });
                    }
                    break;
                case "大单位数量":
                    detailedBigUnitQty = ctrl;
                    if (ctrl instanceof ControlEdit) {
                        detailedBigUnitQty.setOnControlTextChangeListener((context, control, view) -> {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (control != null && detailedBigUnitRate != null && detailedQty != null) {
                                    String bCo = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedBigUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double qty = Double.parseDouble(bCo);
                                    double unitQty = Double.parseDouble(dot.toString());
                                    // Base quantity = big-unit count × big-unit rate: 3 at rate 24
                                    // gives 72.
                                    detailedQty.set(CalculatorUtil.multiply(qty, unitQty));
                                }
                            }
                        });
                    }
                    break;
                case "大单位单价":
                    detailedBigUnitPrice = ctrl;
                    if (ctrl instanceof ControlEdit) {
                        detailedBigUnitPrice.setOnControlTextChangeListener((context, control, view) -> {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (control != null && detailedBigUnitRate != null && detailedPrice != null) {
                                    String bigPrice = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedBigUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double qty = Double.parseDouble(dot.toString());
                                    double price = Double.parseDouble(bigPrice);
                                    // The unit price comes from the big-unit price divided by the
                                    // big-unit rate, rounded to priceScale decimals: 120 at rate
                                    // 12 gives 10. A zero or missing rate sets the price to 0.
                                    if (qty == 0){
                                        detailedPrice.set(0);
                                    }else {
                                        detailedPrice.set(CalculatorUtil.divide(price, qty, priceScale));
                                    }

                                }
                            }
                        });
                    }
                    break;
                case "大单位换算率":
                    detailedBigUnitRate = ctrl;
                    break;
                case "换算率":
                    detailedUnitRate = ctrl;
                    break;
                case "批号":
                    detailedBatch = ctrl;
                    // Choosing a batch copies its production and expiry dates into their controls,
                    // when the row supplies a value. Stock is then re-queried for the new batch.
                    // Only failures are reported; a successful result is not used here.
                    detailedBatch.setOnSelectDataListener((control, content, mapList) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent((Map) content);
                                Object value = StringUtil.getControlValue(detailedProduce, (Map) content);
                                String text = StringUtil.getControlText(detailedProduce, (Map) content);
                                if (value != null) {
                                    detailedProduce.setValue(value);
                                    detailedProduce.setText(text);
                                }
                            }
                            if (detailedEffective != null) {
                                detailedEffective.setContent((Map) content);
                                Object value = StringUtil.getControlValue(detailedEffective, (Map) content);
                                String text = StringUtil.getControlText(detailedEffective, (Map) content);
                                if (value != null) {
                                    detailedEffective.setValue(value);
                                    detailedEffective.setText(text);
                                }
                            }

                            getStockQty(getDetailedParameter(),selectGoodItem, true, false, new OnReadListener() {
                                @Override
                                public void onNext(Control c, int eventKey, Boolean flag) {
                                }

                                public void onError(Throwable ex, boolean isOnCallback) {
                                    AppUtil.Toast(GoodSelectActivity.this,getTAG()+" GetStockQty WebApi Failure:", ex);
                                }

                                public void onSuccess(Map item, int index, boolean isLastData) {

                                }
                            });
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedBatch SetOnSelectDataListener Failure:", e);
                        }
                    });
                    break;
                case "单价":
                    detailedPrice = ctrl;
                    // Under the JGZD option the price field is read-only. The same rule applies to
                    // discounted, original, cost, transfer-out cost and tax-inclusive price.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedPrice.setReadOnly(true);
                    }
                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // With no local data source, prices are first fetched from the web API.
                        // The selection dialog is then shown on the UI thread once the call
                        // returns. With an empty web API name nothing is shown. With a data
                        // source, the dialog opens at once.
                        detailedPrice.getSelectView().setOnClickListener(v -> {
                            try {
                                if (ctrl.getDataSource() == null) {
                                    if (ctrl.getWebApi().length() > 0) {
                                        getPrice(getDetailedParameter(), selectGoodItem, true, false,true, (c,i,b)->
                                                AppUtil.setUI(GoodSelectActivity.this,(a)->{
                                                    if(detailedPrice instanceof ControlComEdit){
                                                        ((ControlComEdit)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                                    }else if(detailedPrice instanceof ControlCom){
                                                        ((ControlCom)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                                    }
                                                }));

                                    }
                                } else {
                                    if(detailedPrice instanceof ControlComEdit){
                                        ((ControlComEdit)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                    }else if(detailedPrice instanceof ControlCom){
                                        ((ControlCom)detailedPrice).showSelectComboDialog(GoodSelectActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDiscPrice SetOnClickListener Failure:", e);
                            }
                        });
                        // Choosing a price from the list refreshes the good's original price
                        // before prices are recalculated from this control.
                        detailedPrice.setOnSelectDataListener((control, content, mapList) -> {
                            getSelectItemOriginPrice(selectGoodItem);
                            changePrice(control, null);
                        });
                        detailedPrice.setOnControlTextChangeListener((context, control, view) -> {
                            try {
                                if (control.isFocused()) {

                                    if (StringUtil.isEmpty(view)) {
                                        view = "0";
                                    }
                                    // Clearing the content detaches the price from any selected
                                    // list row, so the typed value stands on its own.
                                    detailedPrice.setContent(null);
                                    detailedPrice.setText(view, false);
                                    detailedPrice.setValue(Double.valueOf(view));
                                    // Typing a price drops the cached selection for this good's
                                    // price column, so only the typed number stays. A good with no
                                    // entry in controlContentMap throws here, and the error is
                                    // shown as a toast.
                                    controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).remove(detailedPrice.getColumnName());
                                    // Prices are recalculated only when the dialog's focused view
                                    // is this field's own edit view.
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                        getSelectItemOriginPrice(selectGoodItem);
                                        changePrice(detailedPrice, null);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedPrice TextWatcher Failure:", e);
                            }
                        });
                    }
                    break;
                case "税率":
                    detailedTax = ctrl;
                    break;
                case "仓库":
                    detailedStore = ctrl;
                    if (ctrl instanceof ControlCom) {
                        ctrl.setOnSelectDataListener((control, content, mapList) -> {
                            // A new store can change the good's units, so they are fetched again.
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "辅助单位":
                    detailedSecUnit = ctrl;
                    break;
                case "辅助数量":
                    detailedSecQty = ctrl;
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (control.isFocused()) {
                                control.setText(view, false);
                                control.setValue(view);
                                if (detailedQty != null && detailedSecUnitRate != null) {
                                    String BCo = StringUtil.isEmpty(view) ? "0" : view;
                                    Object dot = detailedSecUnitRate.getValue();
                                    if (dot == null) {
                                        dot = 0;
                                    }
                                    double unitQty = Double.parseDouble(dot.toString());
                                    double qty = Double.parseDouble(BCo);
                                    // Base quantity = auxiliary count × auxiliary rate. Empty text
                                    // or a missing rate counts as 0.
                                    detailedQty.set(CalculatorUtil.multiply(qty, unitQty));
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailQtyTextChangeListenerFailure), e);
                        }
                    });
                    break;
                case "辅助单位换算率":
                    detailedSecUnitRate = ctrl;
                    break;
                case "折后单价":
                    detailedDiscPrice = ctrl;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedDiscPrice.setReadOnly(true);
                    }
                    ctrl.setOnControlTextChangeListener((context, control, view) -> {
                                try {
                                    if (control.isFocused()) {
                                        if (StringUtil.isEmpty(view)) {
                                            view = "0";
                                        }
                                        detailedDiscPrice.setText(view, false);
                                        detailedDiscPrice.setValue(Double.valueOf(view));

                                        // Discounted price recalculation runs only when this
                                        // field's edit view holds the dialog's focus.
                                        if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                            changePrice(detailedDiscPrice, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDiscPrice TextWatcher Failure:", e);
                                }
                            }
                    );
                    break;
                case "批次开关":
                    detailedBatchSwitch = ctrl;
                    break;
                case "备注":
                    detailedMemo = ctrl;
                    break;
                case "库存":
                    detailedStock = ctrl;
                    break;
                case "虚拟库存":
                    detailedVirtualStock = ctrl;
                    break;
                case "可用量":
                    detailedAvailableStock = ctrl;
                    break;
                case "原价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedOriginalPrice = ctrl;
                    // normalDialog is passed as the reference it holds right now. If the dialog is
                    // created after this binding, the helper still holds the earlier value.
                    ControlUtil.BindOriginalPriceEvent(this, ctrl, normalDialog,(control1, code) -> changePrice(control1,code));
                    break;
                case "成本价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedCostPrice = ctrl;
                    break;
                case "调出成本":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        ctrl.setReadOnly(true);
                    }
                    detailedOutCostPrice = ctrl;
                    break;
                case "折扣":
                    detailedDisc = ctrl;
                    // Discount is editable only when the yxdz option is on.
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    // Reject a leading "0" typed into an empty or fully selected field
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Returning "" drops the typed character, and returning null accepts
                            // it unchanged.
                            if (StringUtil.isEmpty(dest.toString()) && source.equals("0")) {
                                return "";
                            }
                            if (dstart == 0 && dend == dest.length() &&
                                    source.equals("0")){
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.setOnControlTextChangeListener((context, control, view) -> {
                        try {
                            if (control.isFocused()) {
                                if (StringUtil.isEmpty(view)) {
                                    view = "0";
                                }
                                detailedDisc.setText(view, false);
                                // With a default value of 1.0 the discount is typed as a percent
                                // and stored as a fraction: 85 becomes 0.85. Any other default
                                // keeps the number as typed. With no default value, the text
                                // changes but the stored value does not.
                                if (detailedDisc.getDefValue() != null) {
                                    if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                        detailedDisc.setValue(Double.parseDouble(view) / 100);
                                    } else {
                                        detailedDisc.setValue(Double.valueOf(view));
                                    }
                                }
                                // Recalculation runs only when the discount edit view holds the
                                // dialog's focus.
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                    changePrice(detailedDisc, null);
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedDisc TextWatcher Failure:", e);
                        }
                    });
                break;
                case "调拨仓库":
                    detailedAllocationStore = ctrl;
                    // Hide the currently selected source store from the allocation store list
                    detailedAllocationStore.setControlDataFilterListener((context, control, select, content) -> {
                       if (detailedStore != null){
                           String storeName = null;
                           // While the dialog is open, the store to hide is the one currently
                           // chosen in the dialog. Otherwise it is read from this row's cached
                           // content, looked up by the key column of the row being filtered.
                           if (normalDialog.isShowing()){
                             if (detailedStore.getValue() != null){
                                 storeName= detailedStore.getValue().toString();
                             }
                           }else {
                               Object key = StringUtil.getData(select, keyColumn);
                               Object value = controlContentItem.get(key.toString()).get(detailedStore.getName());
                               if (value instanceof SelectItem){
                                   storeName = ((SelectItem) value).getName();
                               }
                           }
                           if (storeName != null){
                           List<SelectItem> items = new ArrayList<>();
                           for (SelectItem item : content) {
                                    // Stores are matched by name. If no source store is known, the
                                    // list is returned unfiltered.
                                    if (item.getName().equals(storeName) == false) {
                                        items.add(item);
                                    }
                                }
                                content = items;
                           }
                       }
                        return content;
                    });
                    break;
                case "调拨机构":
                    detailedAllocationShop =ctrl;
                    break;
                case "机构":
                    detailedShop =ctrl;
                    break;
                case "生产日期":
                    detailedProduce = ctrl;
                    break;
                case "有效日期":
                    detailedEffective = ctrl;
                    break;
                case "条码":
                    detailedBarcode = ctrl;
                    break;
                case "赠品":
                    detailedGift = ctrl;
                    if(ctrl instanceof  ControlCom){
                        ((ControlCom) ctrl).setOnSelectDataListener(
                                (control, content, mapList) -> {
                                    try
                                    {
                                        Object isGift=null;
                                        // The gift flag is read from the chosen row under this
                                        // control's value column.
                                        if(((Map) content).containsKey(control.getValueColumn())){
                                            isGift=((Map) content).get(control.getValueColumn());
                                        }else if(((Map) content).containsKey(StringUtil.isNotEmpty(control.getValueColumn()))){
                                            isGift=((Map) content).get(StringUtil.isNotEmpty(control.getValueColumn()));
                                        }

                                        if(isGift!=null)
                                        {
                                            boolean flag=false;
                                            // Flags are matched case-insensitively as 0/false/f or
                                            // 1/true/t. Any other value leaves the price untouched
                                            // and skips the recalculation.
                                            switch (isGift.toString().toLowerCase())
                                            {
                                                case "0":
                                                case "false":
                                                case "f":
                                                    if(detailedPrice!=null){
                                                        // Clearing the gift flag restores the price saved
                                                        // when the item was marked as a gift. With none
                                                        // saved, the price is set to 0.
                                                        if(StringUtil.isNotEmpty(selectOriginPrice)){
                                                            detailedPrice.setText(selectOriginPrice);
                                                            detailedPrice.setValue(Double.valueOf(selectOriginPrice));
                                                        }else {
                                                            detailedPrice.setText("0");
                                                            detailedPrice.setValue(0);
                                                        }
                                                        flag=true;
                                                    }
                                                    break;
                                                case "1":
                                                case "true":
                                                case "t":
                                                    if(detailedPrice!=null)
                                                    {
                                                        // When the dialog is open and the price differs from
                                                        // the saved one, the current price text is saved in
                                                        // selectOriginPrice before the price is zeroed. An
                                                        // empty text is saved as "0". Clearing the gift flag
                                                        // later restores this saved price.
                                                        if(normalDialog.isShowing()&&!selectOriginPrice.equals(detailedPrice.getText())&&StringUtil.isEmpty(selectOriginPrice=detailedPrice.getContentView().getText().toString()))
                                                        {
                                                            selectOriginPrice ="0";
                                                        }
                                                        detailedPrice.setText("0");
                                                        detailedPrice.setValue(0);
                                                    }
                                                    flag=true;
                                                    break;
                                            }

                                            if (flag){
                                                changePrice(detailedPrice,null);
                                            }
                                        }

                                    } catch (Exception e)
                                    {
                                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + " DetailedGift SetOnSelectDataListener Failure:", e);
                                    }
                                }
                        );
                    }
                    break;
                case "赠品数":
                    detailedGiftQty =ctrl;
                    break;
                case "换货":
                    detailedReplace =ctrl;
                    if(ctrl instanceof  ControlCom){
                        ctrl.setOnSelectDataListener((control, content, mapList) -> {
                            // A change in the replacement choice fetches the good's units again.
                            getUnit(selectGoodItem, null, true, false);
                        });
                    }
                    break;
                case "含税单价":
                    detailedTaxPrice =ctrl;
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        detailedTaxPrice.setReadOnly(true);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while binding is only shown as a toast. A control assigned before the
            // failure stays bound, but its listener may be missing.
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), e);
        }
    }

    public void getComboMap(BaseResultEntity subjects, SupListViewItem selectItem, boolean go, boolean rule, Control control, Control billStore) {
        List list;
        // The content arrives either as a JSON string or as an already parsed list.
        if (subjects.getContent() instanceof String) {
            list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
            });
        } else {
            list = (List) subjects.getContent();
        }

        getComboMap(list, selectItem, go, rule, control, billStore);

    }

    /**
     * Picks one option for the control. For store controls the order is the bill store value, then
     * the row's own column, then the system default store. Every other control, and a store
     * control with no match, gets the first option.
     */
    public void getComboMap(List<LinkedTreeMap> items, SupListViewItem selectItem, boolean go, boolean rule, Control control, Control billStore) {


        try {
            List<SelectItem> combos = AppUtil.ConvertToItem(items, control.getValueColumn(), control.getTextColumn());


            List<SelectItem> GoodComps = new ArrayList<>();

            // The filter may replace the list. An empty or null result leaves the control without
            // a selection.
            if (control.hadControlDataFilterListener()) {
                combos = control.getControlDataFilterListener().onDataFilter(this, control, selectItem.getDataSourceMap(), combos);
            }

            if (combos == null || combos.size() == 0) {
                return;
            }

            Map map = selectItem.getDataSourceMap();


            Object value = selectItem.getData(keyColumn);


            Map controls = null;

            if (value != null) {
                // Options are cached under the row key and control name, which lets setPrepare
                // restore selections without a new request.
                controls = controlSourceData.get(value.toString());
                if (controls != null)
                    controls.put(control.getName(), combos);
            } else {
                AppUtil.Toast(this, "", "该商品查无主键值！");
            }

            Integer unity = 1;

            Long code = 5l;

            String store = null;

            SysDefault _value = CacheUtil.getSysDefault(unity, control.getMarkId(), null);
            //使用默认值
            if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                store = _value.getValue();
            }

            String textColumn = control.getColumnText();
            String valueColumn = control.getColumnName();

            if (textColumn != null)
                textColumn = StringUtil.underlineToCamel(textColumn, "_");


            if (valueColumn != null)
                valueColumn = StringUtil.underlineToCamel(valueColumn, "_");


            boolean find = true;
            SelectItem select = null;


            //判断是否存在仓库数据
            if (control.getMark().equals("仓库") || control.getMark().equals("调拨仓库")) {
                if (control.getMark().equals("仓库")) {

                    // The default store is looked up only when allocation is on and no allocation
                    // store is set. Otherwise no default store applies.
                    if (control.isHasAllocation() && !control.getIHasAllocationStore().hasAllocationStore()) {
                        //从缓存文件查询商店默认仓库
                        if (StringUtil.isEmpty(store)) {
                            _value = CacheUtil.getSysDefault(unity, code, null);
                            //使用默认值
                            if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                                store = _value.getValue();
                            } else {
                                //不使用默认值
                                store = null;
                            }
                        }
                    } else {
                        store = null;
                    }
                } else if (control.getMark().equals("调拨仓库") && StringUtil.isEmpty(store)) {
                    //从缓存文件查询商店默认仓库
                    _value = CacheUtil.getSysDefault(unity, code, null);
                    // << 使用默认值 >>
                    if (_value != null && StringUtil.isNotEmpty(_value.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                        store = _value.getValue();
                    }

                }

                //已经存在缓存的店铺
                if (billStore != null && billStore.getValue() != null) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(billStore.getValue().toString())) {
                            select = i;
                            find = false;
                            break;
                        }
                    }
                } else if (StringUtil.containColumn(map, control.getName())) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(StringUtil.getData(map, control.getName()))) {
                            select = i;
                            find = false;
                            break;
                        }
                    }

                } else if (StringUtil.isNotEmpty(store)) {
                    for (SelectItem i : combos) {
                        //确定默认值
                        if (i.getName().equals(store)) {
                            select = i;
                            find = false;
                            break;
                        }
                    }
                }
            }


            if (find) {
                select = combos.get(0);
            }


            // With go, the control itself is set. Without go, the choice is written into the row
            // and recorded under the row key.
            if (go) {
                setControlValue(control, selectItem, select, rule);
            } else {


                if (textColumn != null)
                    map.put(textColumn, select.getText());

                if (valueColumn != null)
                    map.put(valueColumn, select.getName());

                if (value != null) {
                    controlContentItem.get(value.toString()).put(control.getName(), select);
                    controlContentMap.get(value.toString()).put(control.getName(), select.getContent());
                }

            }

        } catch (Exception xe) {
            // Clears the in-progress flag so the row is not left marked as pending.
            selectItem.getDataSourceMap().remove(statu);

            AppUtil.Toast(this, getString(R.string.txt_get) + control.getMark() + getString(R.string.data_failure), xe);
        }
    }


    private void getCombo(Control control, BillParameter parameter, OnReadListener listener, int index, SupListViewItem selectItem, boolean go, boolean rule, Control billStore) throws Exception {
        if (control != null) {

            String api = control.getWebApi();

            // A control without an API clears the row's pending flag and aborts the whole chain.
            if (StringUtil.isEmpty(api)) {
                selectItem.getDataSourceMap().remove(statu);
                throw new Exception(getString(R.string.txt_control) + "【" + control.getLabel() + "】" + getString(R.string.no_set_api));
            } else {
                WebApi xh = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null) {
                            // Only code 1 counts as success, and only while the item is still
                            // selected. The listener runs after the options have been applied.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                getComboMap(subjects, selectItem, go, rule, control, billStore);

                                if (listener != null)
                                    listener.onNext(control, index, null);
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);

                                    AppUtil.Toast(GoodSelectActivity.this, "", getString(R.string.txt_control) + control.getLabel() + ResUtil.getString(new String[]{"txt_get", "data_failure"}) + subjects.getMessage());
                                }
                            }
                        }
                    }
                }, this);

                xh.setContent(parameter);
                xh.setUrl(api);

                ApiManager.getInstance().sendMsg(control.getItem(), parameter, xh);
            }
        }
    }


    /**
     * Walks the controls one index at a time. Combo controls are filled by an async request and
     * the walk resumes from the callback. All other controls are filled inline and the walk
     * recurses to index + 1.
     */
    private void setControl(List<Control> controls, int index, SupListViewItem selectItem, boolean go, boolean rule, Map unity0, OnReadListener listener) {
        try {

            if (controls == null) return;
            if (controls.size() == 0) return;
            // Stops when the item has been deselected, so late responses do not fill a row that is
            // no longer picked.
            if (!SelectItem.contains(selectItem)) {
                return;
            }


            Map map = selectItem.getDataSourceMap();

            if ((controls.size() > index) && (index > -1)) {
                Control control = controls.get(index);

                control.clear();


                String type = control.getMark();
                if (StringUtil.isEmpty(type))
                    type = "";

                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();

                if (StringUtil.isNotEmpty(textColumn))
                    textColumn = StringUtil.underlineToCamel(textColumn, "_");

                if (StringUtil.isNotEmpty(valueColumn))
                    valueColumn = StringUtil.underlineToCamel(valueColumn, "_");


                switch (type) {
                    case "商品":

                        Object txt = StringUtil.getData(map, control.getTextColumn());
                        Object va = StringUtil.getData(map, control.getValueColumn());


                        // Values are read with the raw text and value columns but stored under
                        // their camel-case names.
                        if (txt != null && textColumn != null)
                            map.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), txt.toString());
                        if (va != null && valueColumn != null)
                            map.put(valueColumn, va.toString());

                        if (go)
                            control.setContent(selectItem.getDataSource());
                        else {
                            // This needs a non-null key value and the per-key maps created in
                            // setPrepare.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(control.getName(), selectItem.getDataSource());
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(control.getName(), selectItem.getDataSource());
                        }
                        break;
                    case "折扣":

                        setDisc(go, control, map, textColumn, valueColumn);

                        break;
                    case "数量":

                        setQty(go, control, map, textColumn, valueColumn);

                        break;
                    // These marks are not filled in this pass.
                    case "单位":
                    case "仓库":
                    case "调拨仓库":
                    case "批号":
                    case "生产日期":
                    case "有效日期":
                    case "调出成本":
                    case "原价":
                    case "单价":
                    case "库存":
                    case "虚拟库存":
                    case "可用库存":
                        break;
                    default:
                        if (control instanceof ControlCom || control instanceof ControlComEdit) {
                            // A combo control whose lowercase column name is in unity0 uses the
                            // preloaded search list instead of a request.
                            if (unity0 == null || !unity0.containsKey(control.getColumnName().toLowerCase())) {
                                getCombo(control, getInfo(control).setGoodId(selectItem.getData(keyColumn).toString()), new OnReadListener() {
                                    @Override
                                    public void onNext(Control control, int index, Boolean b) {
                                        setControl(control.getControls(), index, selectItem, go, rule, unity0, listener);
                                    }
                                }, index + 1, selectItem, go, rule, billStore);
                            } else {
                                getComboMap(((ControlUnityItem) unity0.get(control.getColumnName().toLowerCase())).getSearchList(), selectItem, go, rule, control, billStore);
                                //相应的控件选择下一项继续
                                setControl(control.getControls(), index + 1, selectItem, go, rule, unity0, listener);
                            }
                            // Returns so the inline recursion below does not run a second time.
                            // The chain carries on from the callback or from the call just above.
                            return;
                        } else {

                            setContent(go, map, control);

                        }
                }
            }



            // The completion listener fires only when the last index has just been handled, i.e.
            // index + 1 == size. An index past the end ends the walk silently.
            if (controls.size() > (index + 1) && (index + 1) > -1) {
                setControl(controls, index + 1, selectItem, go, rule, unity0, listener);
            } else {
                if (controls.size() == (index + 1)) {
                    //监听完成事件
                    if (listener != null) {
                        listener.onNext(null, -1, null);
                    }
                }
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlFailure), e);
        }
    }

    /**
     * Quantity defaults to 1, is overridden by the control default, and then by the row's "BM@Qty"
     * value. A non-numeric default throws, shows a toast and sets nothing.
     */
    private void setQty(boolean go, Control control, Map selectGood, String textColumn, String valueColumn) {
        try {
            Double qty = 1D;

            if (StringUtil.isNotEmpty(control.getDefValue())) {
                qty = Double.valueOf(control.getDefValue());
            }

            //获取默认值
            qty = StringUtil.getData(selectGood, "BM@Qty", qty);

            if (go) {
                control.setText(qty.toString());
                control.setValue(qty);
            } else {
                if (StringUtil.isNotEmpty(textColumn))
                    selectGood.put(textColumn, qty.toString());

                if (StringUtil.isNotEmpty(valueColumn))
                    selectGood.put(valueColumn, qty);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetQtyFailure), e);
        }
    }

    /**
     * The bill discount wins, then the bill default discount, then the control default.
     */
    private void setDisc(boolean go, Control control, Map selectGood, String textColumn, String valueColumn) {
        try {
            if (go) {
                // In this branch a non-null billDisc wins even when its text or value is empty,
                // and the control is then left unchanged. The branch below also checks that the
                // value is not empty before choosing a source.
                if (billDisc != null) {
                    String text = billDisc.getText();
                    Object value = billDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                } else if (billDefDisc != null) {
                    String text = billDefDisc.getText();
                    Object value = billDefDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        control.setText(text);
                        control.setValue(value);
                    }
                } else {
                    if (control.getDefValue() != null) {
                        String dis = control.getDefValue();
                        // The text is always "100". Only the value follows the default: "1" gives
                        // value 1, and any other number, such as "0.9", gives value 100. A
                        // non-numeric default throws and shows a toast.
                        if (Double.parseDouble(dis) == 1) {
                            control.setValue(1);
                            control.setText("100");
                        } else {
                            control.setValue(100);
                            control.setText("100");
                        }
                    }
                }
            } else {
                if (billDisc != null && billDisc.getValue() != null && StringUtil.isNotEmpty(billDisc.getValue().toString())) {
                    String text = billDisc.getText();
                    Object value = billDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        if (StringUtil.isNotEmpty(textColumn))
                            selectGood.put(textColumn, text);

                        if (StringUtil.isNotEmpty(valueColumn))
                            selectGood.put(valueColumn, value);
                    }
                } else if (billDefDisc != null && billDefDisc.getValue() != null && StringUtil.isNotEmpty(billDefDisc.getValue().toString())) {
                    String text = billDefDisc.getText();
                    Object value = billDefDisc.getValue();

                    if (StringUtil.isNotEmpty(text) && value != null) {
                        if (StringUtil.isNotEmpty(textColumn))
                            selectGood.put(textColumn, text);

                        if (StringUtil.isNotEmpty(valueColumn))
                            selectGood.put(valueColumn, value);

                    }
                } else {
                    if (control.getDefValue() != null) {
                        String dis = control.getDefValue();
                        if (Double.parseDouble(dis) == 1) {
                            if (StringUtil.isNotEmpty(textColumn))
                                selectGood.put(textColumn, "100");
                            if (StringUtil.isNotEmpty(valueColumn))
                                selectGood.put(valueColumn, 1);

                        } else {
                            if (StringUtil.isNotEmpty(textColumn))
                                selectGood.put(textColumn, "100");
                            if (StringUtil.isNotEmpty(valueColumn))
                                selectGood.put(valueColumn, 100);

                        }
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDiscFailure), e);
        }
    }

    /**
     * A null row is ignored. With go, the control reads the row. Otherwise the row is recorded
     * under its key and, by item type, one column may be filled in.
     */
    private void setContent(boolean go, Map selectGood, Control control) {
        if (selectGood == null) return;
        try {
            if (go) {

                control.set(selectGood, go);

            } else {
                String dataStr = StringUtil.getDataStr(selectGood, keyColumn);

                if (StringUtil.isNotEmpty(dataStr)) {
                    controlContentItem.get(dataStr).put(control.getName(), selectGood);
                    controlContentMap.get(dataStr).put(control.getName(), selectGood);
                }

                switch (control.getItem().getTypeId()) {
                    case 0:
                        break;
                    // Type 1 always writes the control default.
                    case 1:
                        selectGood.put(StringUtil.underlineToCamel(control.getColumn(), "_"), control.getDefObject());
                        break;
                    // Type 2 copies from the source column when one is set, otherwise from the
                    // column name. When the value is missing it falls back to the default. Types 0
                    // and 3 write nothing.
                    case 2:
                        String lowerCase = StringUtil.underlineToCamel(control.getColumn(), "_");
                        Object value;

                        if (StringUtil.isNotEmpty(control.getSourceColumn())) {
                            value = StringUtil.getData(selectGood, control.getSourceColumn());

                            if (value == null)
                                value = control.getDefObject();
                        } else {
                            value = StringUtil.getData(selectGood, control.getColumnName());

                            if (value == null) {
                                value = control.getDefObject();
                            }
                        }
                        selectGood.put(lowerCase, value);

                        break;
                    case 3:
                        break;
                }

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetContentFailure), e);
        }
    }

    /**
     * Returns true when the item's key is already in selectItemsCache. In that case a copy of the
     * cached row replaces the item's data source and no request is made. Otherwise it creates the
     * four per-key maps, flags the row with statu = 0 and returns false. A null key value throws
     * here, which shows a toast and returns false.
     */
    private boolean setPrepare(SupListViewItem item) {
        try {
            if (!NotOverItem.contains(item)) {
                NotOverItem.add(item);
            }
            String c = item.getData(keyColumn).toString();

            if (selectItemsCache.containsKey(c)) {

                // The row is copied so that later edits to the item do not write into
                // selectItemsCache.
                LinkedTreeMap map = new LinkedTreeMap();

                map.putAll(selectItemsCache.get(c));
                item.setDataSource(map);

                NotOverItem.remove(item);

                // On this path the per-key maps are expected to exist already, since they are
                // created on the first, uncached pass for the same key.
                controlContentItem.get(c).clear();
                controlContentMap.get(c).clear();

                Map cf = controlSourceData.get(c);
                Map ca = contentItemCache.get(c);

                // For each control whose options were cached, this picks the first option whose
                // content equals the cached content. A control with no equal option gets no entry.
                for (Object ev : cf.entrySet()) {
                    ev = (Map.Entry) ev;
                    String s = ((Map.Entry) ev).getKey().toString();
                    Object o = ca.get(s);
                    for (Object v : (List) ((Map.Entry) ev).getValue()) {
                        if (v instanceof SelectItem) {
                            if (((SelectItem) v).getContent().equals(o)) {
                                controlContentItem.get(c).put(((Map.Entry) ev).getKey(), v);
                                controlContentMap.get(c).put(((Map.Entry) ev).getKey(), ((SelectItem) v).getContent());
                                break;
                            }
                        }
                    }
                }
                return true;
            } else {
                Map map = new HashMap();
                controlSourceData.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                controlContentItem.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                controlContentMap.put(item.getData(keyColumn).toString(), map);

                map = new HashMap();
                contentItemCache.put(item.getData(keyColumn).toString(), map);

                ((LinkedTreeMap) item.getDataSourceMap()).

                        put(statu, 0);
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetPrepareFailure), e);
        }
        return false;
    }

    /**
     * Fills one picked good through the control chain. When it is done, getStore runs. A cached
     * good only shows overSign and stops here.
     */
    private void setSelectGood(SupListViewItem selectItem, boolean go, boolean rule) {
        try {
            if (setPrepare(selectItem)) {
                overSign.setVisibility(View.VISIBLE);
                return;
            }

            // Loading is shown only while nothing has failed, so an earlier failure keeps its
            // state on screen.
            if (FailureItem.size() == 0) {
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }


            if (detailedControls != null && SelectItem.contains(selectItem)) {
                // The unified lookup is used only when it is enabled and the app is online. Its
                // result is handed to getStore, while setControl itself is called with no unity
                // map.
                if (useUnify && AppUtil.getAppState() == AppStates.OnLineing) {
                    getUnity(selectItem, unity -> setControl(detailedControls, 0, selectItem, go, rule, null, (control, index, b) -> {
                        getStore(selectItem, unity, go, rule);
                    }));

                } else {

                    setControl(detailedControls, 0, selectItem, go, rule, null, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int index, Boolean b) {

                            getStore(selectItem, null, go, rule);
                        }
                    });
                }
            }

        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);

            AppUtil.Toast(this, getTAG() + getString(R.string.SetSelectGoodFailure), e);
        }
    }

    private interface GetUnity {
        void getOver(Map<String, ControlUnityItem> result);
    }

    /**
     * This reports the unified control data of one good through getUnity. Any failure hands null
     * to the callback: a code other than 1, a null content or a request error. The receiver must
     * therefore accept a null map.
     */
    private void getUnity(SupListViewItem item, final GetUnity getUnity) {
        String GoodId = StringUtil.getData(item.getDataSourceMap(), detailedGood.getValueColumn(), "");
        BillParameter parameter = getParameter();
        parameter.setGoodId(GoodId);
        //访问接口获取查询结果
        WebApi httpApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity subjects) {
                if (subjects != null && subjects.getCode() == 1 && subjects.getContent() != null) {
                    // The keys of this map are column names in lower case. The store, allocation
                    // store and unit steps look them up with getColumnName().toLowerCase().
                    Map<String, ControlUnityItem> baseFormData = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<Map<String, ControlUnityItem>>() {
                    });
                    if (getUnity != null) {
                        getUnity.getOver(baseFormData);
                    }
                } else {
                    if (getUnity != null) {
                        getUnity.getOver(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getUnity != null) {
                    getUnity.getOver(null);
                }
            }
        }, this);
        httpApi.setContent(parameter);
        httpApi.setUrl(getString(R.string.getGoodInfoUnify));
        ApiManager.getInstance().sendMsg(httpApi, 30L, 2L, 30L);
    }

    /**
     * This applies value to the control. With save set, it also records the value per good in
     * controlContentItem and controlContentMap.
     */
    private void setControlValue(Control item, SupListViewItem selectItem, Object value, boolean save) {
        try {
            if (item != null && selectItem != null && value != null) {
                // The value is dispatched by its simple class name, so only SelectItem and String
                // values are applied. Any other type is ignored without error.
                switch (value.getClass().getSimpleName()) {
                    case "SelectItem":
                        switch (item.getDataType()) {
                            case "DateTime"://日期
                                item.set((SelectItem) value, true);
                                break;
                            case "Double":
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getDouble());
                                item.setText(((SelectItem) value).getText());
                                break;
                            case "Int":
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getInt());
                                item.setText(((SelectItem) value).getText());
                                break;
                            default:
                                item.setContent(value);
                                item.setValue(((SelectItem) value).getName());
                                item.setText(((SelectItem) value).getText());
                        }
                        if (save) {
                            // Both maps must already hold an entry for this good's key. Otherwise
                            // get returns null, the put throws and the catch below shows the
                            // failure toast.
                            controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), value);
                            controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), ((SelectItem) value).getContent());
                        }
                        break;
                    case "String":
                        item.setValue(value);
                        item.setText(value.toString());
                        break;
                }
            } else if (item != null && selectItem != null && value == null) {
                // Price fields show "0" instead of being emptied, so a cleared price still reads
                // as a number.
                if (item == detailedPrice || item == detailedOriginalPrice) {
                    item.setContent(null);
                    item.setText("0");
                    item.setValue("0");
                } else {
                    item.clear();
                }
                if (save) {
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                    controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetControlValueFailure), e);
        }
    }

    /**
     * This writes value into the good's data source map under the control's text and name columns.
     * The control itself is not changed.
     */
    private void setSelectValue(Control item, SupListViewItem selectItem, Object value) {
        try {
            Map map = selectItem.getDataSourceMap();
            String columnText = item.getColumnText();
            String columnName = item.getColumnName();
            // Column names in underscore form are converted to camel case, the same form used for
            // map keys in the unit step.
            if (StringUtil.isNotEmpty(columnText)) {
                columnText = StringUtil.underlineToCamel(columnText, "_");
            }
            if (StringUtil.isNotEmpty(columnName)) {
                columnName = StringUtil.underlineToCamel(columnName, "_");
            }
            // A null value leaves the data source map unchanged. In setControlValue, a null value
            // clears the control instead.
            if (value == null) {
                return;
            }
            switch (value.getClass().getSimpleName()) {
                case "SelectItem":
                    controlContentItem.get(selectItem.getData(keyColumn).toString()).put(item.getName(), value);
                    if (value != null) {
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), ((SelectItem) value).getContent());
                    } else {
                        controlContentMap.get(selectItem.getData(keyColumn).toString()).put(item.getName(), null);
                    }
                    switch (item.getDataType()) {
                        case "DateTime"://日期
                            if (value != null) {
                                Object val = ((SelectItem) value).getData(columnName);
                                if (StringUtil.isNotEmpty(val)) {
                                    switch (val.getClass().getSimpleName()) {
                                        case "DateTime":
                                            if (StringUtil.isNotEmpty(columnText)) {
                                                if (value != null) {
                                                    map.put(columnText, ((SelectItem) value).getText());
                                                } else {
                                                    map.put(columnText, "0");
                                                }
                                            }
                                            break;
                                        // A Long value is written into the map by
                                        // AppUtil.transformDateFormat. Other value types are
                                        // skipped.
                                        case "Long":
                                            AppUtil.transformDateFormat(map, Long.valueOf(val.toString()), columnText, columnName);
                                            break;
                                    }
                                }
                            }
                            break;
                        case "Double":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, Double.valueOf(((SelectItem) value).getName()));
                            }
                            break;
                        case "Int":
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            // The name is parsed as a double and then cast, so a name such as
                            // "3.0" becomes 3, where Integer.parseInt would throw.
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, (int) Double.valueOf(((SelectItem) value).getName()).doubleValue());
                            }
                            break;
                        default:
                            if (StringUtil.isNotEmpty(columnText)) {
                                map.put(columnText, ((SelectItem) value).getText());
                            }
                            if (StringUtil.isNotEmpty(columnName)) {
                                map.put(columnName, ((SelectItem) value).getName());
                            }
                            break;
                    }
                    break;
                case "String":
                    if (StringUtil.isNotEmpty(columnText)) {
                        map.put(columnText, value);
                    }
                    if (StringUtil.isNotEmpty(columnName)) {
                        map.put(columnName, value);
                    }
                    break;
            }
        } catch (Exception e) {
            // On any failure the status key is removed and the good is recorded as failed. Every
            // step of the chain handles failure this way.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetSelectValueFailure), e);
        }
    }

    //设置自定义控件Value
    private void setUnityValue(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, Control item, boolean show, boolean save) {
        try {
            // The unified data is keyed by the column name in lower case. Callers check
            // containsKey with the same key before calling.
            ControlUnityItem unityItem = baseForms.get(item.getColumnName().toLowerCase());
            SelectItem current = null;
            // With no value or text column set, the selected item is built from the column name
            // and column text. The option list always uses the value and text columns.
            if (StringUtil.isEmpty(item.getValueColumn()) && StringUtil.isEmpty(item.getTextColumn())) {
                current = AppUtil.ConvertToItem(unityItem.getSelect(), item.getColumnName(), item.getColumnText());
            } else {
                current = AppUtil.ConvertToItem(unityItem.getSelect(), item.getValueColumn(), item.getTextColumn());
            }
            List<SelectItem> group = AppUtil.ConvertToItem(unityItem.getSearchList(), item.getValueColumn(), item.getTextColumn());
            // The good's key value selects its entry in controlSourceData. Without it the unity
            // value is not applied at all.
            Object id = StringUtil.getData(selectItem.getMap(), keyColumn);
            if (id == null) {
                AppUtil.Toast(GoodSelectActivity.this,"","该商品查无主键值！");
                return;
            }
            // For the unit control, the unit saved on the good replaces the server's selected item
            // when a matching option exists.
            if (item == detailedUnit && StringUtil.isNotEmpty(goodUnitName)) {
                if (StringUtil.isNotEmpty(StringUtil.getMapKey(selectItem.getMap(), goodUnitName))) {
                    String unitId = StringUtil.getData(selectItem.getMap(), goodUnitName, "");
                    for (SelectItem itm : group) {
                        if (itm.getName().equals(unitId)) {
                            current = itm;
                            break;
                        }
                    }
                }
            }
            Map map = controlSourceData.get(id.toString());
            // The option list is stored per good only when it is not empty, so an empty result
            // keeps any list stored before.
            if (map != null) {
                if (group.size() > 0) {
                    map.put(item.getName(), group);
                }
            }
            // With show set, the value goes to the control on screen. Otherwise only the good's
            // data source map is updated.
            if (show) {
                setControlValue(item, selectItem, current, save);
            } else {
                setSelectValue(item, selectItem, current);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetUnityValueFailure), e);
        }
    }

    /**
     * This is the first step of the chain: store, then allocation store, then unit, then batch. A
     * step fills its control from baseForms when baseForms has that column, and then goes on at
     * once. Otherwise it asks the server and goes on in the read callback. A good removed from
     * SelectItem ends the chain at the next step. A null control skips only its own step.
     */
    private void getStore(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedStore != null && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedStore, show, save);
                    getAllocationStore(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                    getInfo(detailedStore).setStoreId(null);
                    getStore(detailedStore, getInfo(detailedStore), selectItem, show, save, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int type, Boolean data) {
                            getAllocationStore(selectItem, baseForms, show, save);
                        }
                    }
                            , -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                getAllocationStore(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    private void getStore(Control main, BillParameter parameter, SupListViewItem selectItem, boolean show, boolean save, OnReadListener onReadListener, int tabIndex) {
        try {
            getCombo(main, parameter, onReadListener, tabIndex, selectItem, show, save, billStore);
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    //获取出库仓库
    private void getAllocationStore(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedAllocationStore != null && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedAllocationStore.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedAllocationStore, show, save);
                    getUnit(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getInfo(detailedAllocationStore);
                    parameter.setStoreId(null);
                    // The allocation store request is built from the good's own data. The unit
                    // request below adds both store and good.
                    new ParameterBuilder(parameter, map, show).setStore();
                    getStore(detailedAllocationStore, parameter, selectItem, show, save, new OnReadListener() {
                        @Override
                        public void onNext(Control item, int type, Boolean data) {
                            getUnit(selectItem, baseForms, show, save);
                        }
                    }
                            , -1);
                }
            } else if (SelectItem.contains(selectItem)) {
                getUnit(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetAllocationStoreFailure), e);
        }
    }

    private void getUnit(SupListViewItem selectItem, Map<String, ControlUnityItem> baseForms, boolean show, boolean save) {
        try {
            if (detailedUnit != null && detailedUnit instanceof ControlCom && SelectItem.contains(selectItem)) {
                //先取自定义控件数据
                if (baseForms != null && baseForms.containsKey(detailedUnit.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, baseForms, detailedUnit, show, save);
                    getBatch(selectItem, baseForms, show, save);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, map, show).setStore().setGood();
                    getUnit(parameter, selectItem, show, save, ((control, type, data) -> getBatch(selectItem, baseForms, show, save)));
                }
            } else if (SelectItem.contains(selectItem)) {
                getBatch(selectItem, baseForms, show, save);
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    /**
     * This fetches the good's units and applies the chosen one. When done, it passes control to
     * onReadListener.
     */
    private void getUnit(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean save, OnReadListener onReadListener) {
        if (detailedUnit != null) {
            WebApi httpApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                // The content may come as a JSON string or as a list that is
                                // already parsed, so both forms are accepted.
                                List<LinkedTreeMap> GoodUnits = subjects.getContent() instanceof String ?
                                        JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                        }) : (List<LinkedTreeMap>) subjects.getContent();
                                List<SelectItem> group = AppUtil.ConvertToItem(GoodUnits, detailedUnit.getValueColumn(), detailedUnit.getTextColumn());
                                Map map = selectItem.getDataSourceMap();
                                Object id = StringUtil.getData(map, keyColumn);
                                if (id == null) {
                                    AppUtil.Toast(GoodSelectActivity.this, "","该商品查无主键值！");
                                } else {
                                    Map controlGroup = controlSourceData.get(id.toString());
                                    if (controlGroup != null) {
                                        controlGroup.put(detailedUnit.getName(), group);
                                    }
                                }
                                SelectItem unitItem = null;
                                if (group.size() > 0) {
                                    //是否找到单位
                                    boolean key = false;
                                    // Units are chosen in this order. First comes the unit saved
                                    // on the good under goodUnitName, then the only unit if there
                                    // is one. After that comes the unit matching the row's value
                                    // column, and last the first unit. If there are several units
                                    // and a value column is present but nothing matches, unitItem
                                    // stays null and the control is left untouched.
                                    if (StringUtil.isNotEmpty(goodUnitName) &&
                                            map.containsKey(StringUtil.underlineToCamel(goodUnitName, "_"))) {
                                        String unitId = map.get(StringUtil.underlineToCamel(goodUnitName, "_")).toString();
                                        for (SelectItem item : group) {
                                            if (item.getName().equals(unitId)) {
                                                unitItem = item;
                                                key = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!key) {
                                        if (group.size() == 1) {
                                            unitItem = group.get(0);
                                        } else {
                                            if (map.containsKey(detailedUnit.getValueColumn())) {
                                                String unitId = map.get(detailedUnit.getValueColumn()).toString();
                                                for (SelectItem item : group) {
                                                    if (item.getName().equals(unitId)) {
                                                        unitItem = item;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                unitItem = group.get(0);
                                            }
                                        }
                                    }
                                    //未找到匹配单位时不设置
                                    if (unitItem != null) {
                                        if (show) {
                                            setControlValue(detailedUnit, selectItem, unitItem, save);
                                        } else {
                                            setSelectValue(detailedUnit, selectItem, unitItem);
                                        }
                                    }
                                }
                                // This is called even when the unit list is empty or no unit
                                // matched, so the chain still moves on to the batch step.
                                if (onReadListener != null) {
                                    onReadListener.onNext(detailedUnit, -1, null);
                                }
                            } else if (SelectItem.contains(selectItem)) {
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetUnitFailure), subjects.getMessage());
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
                        }
                    }
                }
            }, this);
            httpApi.setContent(parameter);
            // A web API set on the unit control takes the place of the default unit endpoint.
            httpApi.setUrl(StringUtil.isEmpty(detailedUnit.getWebApi()) ? getString(R.string.getGoodUnit) : detailedUnit.getWebApi());
            ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, httpApi);
        }
    }

    /**
     * This is the batch step of a per-item chain: batch, then outgoing cost price, then origin
     * price. Each step either takes its value from unity or requests it, and then calls the next
     * step.
     */
    private void getBatch(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean show, boolean retrySet) {
        try {
            // Each step checks that the item is still in SelectItem. If the item was removed
            // meanwhile, the chain stops silently, with no failure recorded and no later steps
            // run.
            if (detailedBatch != null && SelectItem.contains(selectItem)) {
                // Unity keys are lower-cased column names. When the batch is already given there,
                // no request is made.
                if (unity != null && unity.containsKey(detailedBatch.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unity, detailedBatch, show, retrySet);
                    getOutCostPrice(selectItem, unity, show, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                    Map selectGood = (Map) selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    // The store id is cleared before the builder runs, so any store id in the
                    // batch request comes from setStore and not from getParameter.
                    parameter.setStoreId(null);
                    new ParameterBuilder(parameter, selectGood, show)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift();
                    // The callback ignores its success argument and always goes on to the outgoing
                    // cost price. It is only invoked on the success paths of the request, so a
                    // failed batch lookup ends the chain here.
                    getBatch(parameter, selectItem, show, retrySet, (control, index, success) -> {
                        getOutCostPrice(selectItem, unity, show, retrySet);
                    });
                }
            } else if (SelectItem.contains(selectItem)) {
                getOutCostPrice(selectItem, unity, show, retrySet);
            }
        } catch (Exception ex) {
            // On any error, the status entry is removed from the item's data and the item is added
            // to the failures, so it is not left marked as in progress.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), ex);
        }
    }

    /**
     * This sends the batch query for one good and fills the batch, production date and effective
     * date controls from the reply.
     */
    private void getBatch(BillParameter parameter, SupListViewItem selectItem, boolean show, boolean retrySet, OnReadListener listener) {
        Map selectGood = selectItem.getDataSourceMap();
        if (detailedBatch != null && isBatch(selectGood)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            // Code 1 is treated as success. A reply for an item that has since
                            // left SelectItem is dropped without calling the listener.
                            if (subjects.getCode() == 1 && SelectItem.contains(selectItem)) {
                                List<LinkedTreeMap> dataMaps;
                                // The content may arrive as a JSON string or as an already-parsed
                                // list, so both forms are accepted.
                                if (subjects.getContent() instanceof String) {
                                    dataMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    dataMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                if (dataMaps != null && dataMaps.size() > 0) {
                                    List<SelectItem> items = AppUtil.ConvertToItem(dataMaps, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                    if (items.size() > 0) {
                                        // The batch list is cached per good under the good's
                                        // key-column value and the batch control's name. This only
                                        // happens when a source-data entry already exists for that
                                        // key. A missing key only shows a message, and batch
                                        // selection still goes ahead.
                                        Object key = StringUtil.getData(selectGood, keyColumn);
                                        if (key == null) {
                                            AppUtil.Toast(GoodSelectActivity.this, "", "该商品查无主键值！");
                                        } else {
                                            Map controlDataSour = controlSourceData.get(key.toString());
                                            if (controlDataSour != null) {
                                                controlDataSour.put(detailedBatch.getName(), items);
                                            }
                                        }
                                        // With exactly one batch, it is applied without looking at
                                        // the good's current batch value.
                                        if (items.size() == 1) {
                                            // When show is true, the control's displayed value is
                                            // set, honouring retrySet. Otherwise only the selected
                                            // value is stored for the item.
                                            if (show) {
                                                setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                if (detailedProduce != null) {
                                                    // The production and effective dates come from the
                                                    // chosen batch row. Each uses the control's value
                                                    // and text column, falling back to the control's
                                                    // name when a column is empty.
                                                    setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                            StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                }
                                                if (detailedEffective != null) {
                                                    setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                            StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                }
                                            } else {
                                                setSelectValue(detailedBatch, selectItem, items.get(0));
                                                if (detailedProduce != null) {
                                                    setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                            StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                }
                                                if (detailedEffective != null) {
                                                    setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                            StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                            StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                }
                                            }
                                        } else {
                                            // With several batches, the good's existing batch
                                            // value is matched against each item's getName(). If
                                            // nothing matches, no batch, production date or
                                            // effective date is set, but the listener still runs.
                                            if (selectGood.containsKey(detailedBatch.getValueColumn())) {
                                                String batchValue = selectGood.get(detailedBatch.getValueColumn()).toString();
                                                for (SelectItem select : items) {
                                                    if (select.getName().equals(batchValue)) {
                                                        if (show) {
                                                            setControlValue(detailedBatch, selectItem, select, retrySet);
                                                            if (detailedProduce != null) {
                                                                setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                            }
                                                            if (detailedEffective != null) {
                                                                setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                            }
                                                        } else {
                                                            setSelectValue(detailedBatch, selectItem, select);
                                                            if (detailedProduce != null) {
                                                                setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                            }
                                                            if (detailedEffective != null) {
                                                                setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(select.getDataMap(),
                                                                        StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                        StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // The good has no batch value yet, so the first
                                                // returned batch is used.
                                                if (show) {
                                                    setControlValue(detailedBatch, selectItem, items.get(0), retrySet);
                                                    if (detailedProduce != null) {
                                                        setControlValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()), retrySet);
                                                    }
                                                    if (detailedEffective != null) {
                                                        setControlValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()), retrySet);
                                                    }

                                                } else {
                                                    setSelectValue(detailedBatch, selectItem, items.get(0));
                                                    if (detailedProduce != null) {
                                                        setSelectValue(detailedProduce, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedProduce.getValueColumn()) ? detailedProduce.getName() : detailedProduce.getValueColumn(),
                                                                StringUtil.isEmpty(detailedProduce.getTextColumn()) ? detailedProduce.getName() : detailedProduce.getTextColumn()));
                                                    }
                                                    if (detailedEffective != null) {
                                                        setSelectValue(detailedEffective, selectItem, AppUtil.ConvertToItem(items.get(0).getDataMap(),
                                                                StringUtil.isEmpty(detailedEffective.getValueColumn()) ? detailedEffective.getName() : detailedEffective.getValueColumn(),
                                                                StringUtil.isEmpty(detailedEffective.getTextColumn()) ? detailedEffective.getName() : detailedEffective.getTextColumn()));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // This runs after any successful reply, including an empty list or
                                // no matching batch. It passes index -1 and a null success value.
                                if (listener != null) listener.onNext(detailedBatch, -1, null);
                            } else if (SelectItem.contains(selectItem)) {
                                // A non-success code clears the status entry, records the item as
                                // failed and shows the server message. The listener is not called.
                                selectItem.getDataSourceMap().remove(statu);
                                AddFailureItem(selectItem);
                                AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetBatchFailure), subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetBatchFailure), ex);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getGoodBatch));
            // The request is sent through ApiManager using the batch control's item together with
            // the parameter.
            ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, api);
        } else if (detailedBatch != null && SelectItem.contains(selectItem)) {
            // Batch is not tracked for this good, so the request is skipped and the chain
            // continues at once with the same -1 and null arguments. When detailedBatch is null
            // the listener is never called.
            if (listener != null) listener.onNext(detailedBatch, -1, null);
        }
    }

    /**
     * This is the outgoing cost price step. Its boolean result is passed to getOriginPrice as the
     * last argument.
     */
    private void getOutCostPrice(SupListViewItem selectItem, Map<String, ControlUnityItem> unity, boolean show, boolean retrySet) {
        try {
            if (SelectItem.contains(selectItem) && detailedOutCostPrice != null) {
                if (unity != null && unity.containsKey(detailedOutCostPrice.getColumnName().toLowerCase())) {
                    ControlUnityItem unityItem = unity.get(detailedOutCostPrice.getColumnName().toLowerCase());
                    // A unity entry without a select value does not set the control, and the
                    // origin price step receives false.
                    if (unityItem.getSelect() != null) {
                        setUnityValue(selectItem, unity, detailedOutCostPrice, show, retrySet);
                        AppUtil.ConvertToItem(unityItem.getSelect(), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());
                        getOriginPrice(selectItem, unity, show, retrySet, true);
                        return;
                    } else {
                        getOriginPrice(selectItem, unity, show, retrySet, false);
                        return;
                    }
                } else if (detailedOutCostPrice instanceof ControlComEdit || detailedOutCostPrice instanceof ControlComPrice) {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOutCostPrice.getLabel());
                    Map selectGood = (Map) selectItem.getDataSourceMap();
                    BillParameter parameter = getParameter();
                    // Unlike the batch query, the store id from getParameter is kept here, and
                    // shop and batch are added to the request.
                    new ParameterBuilder(parameter, selectGood, show)
                            .setShop()
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    getOutCostPrice(parameter, selectItem, show, retrySet, (control, index, success) -> {
                        // The listener's success flag decides what the origin price step receives.
                        getOriginPrice(selectItem, unity, show, retrySet, success.booleanValue());
                    });
                } else {
                    getOriginPrice(selectItem, unity, show, retrySet, true);
                }
            } else if (SelectItem.contains(selectItem)) {
                getOriginPrice(selectItem, unity, show, retrySet, true);
            }
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOrgPriceOrderFailure), ex);
        }
    }

    //endregion

    //region ----------------------------------------获取原价-----------------------------

    /**
     * 获取出库价
     *
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getOutCostPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet, OnReadListener listener) {

        // Only these two control types request a price list. For any other type this call does
        // nothing, and the listener is never invoked.
        if (detailedOutCostPrice!=null&&(detailedOutCostPrice instanceof ControlComEdit|| detailedOutCostPrice instanceof ControlComPrice)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                // The reply is asynchronous, so the row may have been removed from
                                // the selection meanwhile.
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }
                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> outCostPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());
                                    Object key = StringUtil.getData(dataSourceMap, keyColumn);
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedOutCostPrice.getName(), outCostPrices);
                                    }

                                    // When loading, the first entry is set provisionally and the
                                    // list is attached. The ordering step below may replace that
                                    // value.
                                    if (loading) {
                                        setControlValue(detailedOutCostPrice, selectItem, outCostPrices.get(0), retrySet);
                                        detailedOutCostPrice.setDataSource(outCostPrices);
                                    }

                                    handlerOutCostPriceOrder(orderedName,outCostPrices,selectItem,loading,retrySet,listener);
                                }
                            } else {
                                // A failed reply removes the row's statu entry and records the row
                                // as failed, but only if it is still selected.
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetOrgPriceOrderFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Unlike the failure branch above, this does not check that the row is
                            // still selected.
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetOrgPriceOrderFailure), e);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getOrgPrice));
            ApiManager.getInstance().sendMsg(detailedOutCostPrice.getItem(), parameter, api);
        }
    }

    /**
     * 处理价格排序
     */
    private void handlerOutCostPriceOrder(List<String> orderedName, List<SelectItem> prices, SupListViewItem selectItem, boolean loading, boolean retrySet, OnReadListener listener)
    {
        // Picks the first price, following the order list, whose name matches and whose number is
        // non-null and non-zero. For example, order ["a","b"] with a=0 and b=12 selects b.
        if(orderedName!=null&&orderedName.size()>0)
        {
            for (String s_name:orderedName)
            {
                // The outer loop runs over the order list, so priority comes from the server's
                // order and not from the position in the price list.
                for (SelectItem item:prices) {
                    Object name=item.getData("name");
                    if(StringUtil.isNotEmpty(name)&&s_name.equals(name.toString())&&item.getDouble()!=null&&item.getDouble()!=0)
                    {
                        if (loading) {
                            setControlValue(detailedOutCostPrice, selectItem, item, retrySet);
                        } else {
                            setSelectValue(detailedOutCostPrice, selectItem, item);
                        }
                        if (listener!=null){
                            listener.onNext(detailedOutCostPrice,-1,true);
                        }
                        return;
                    }
                }
            }
            // Order names exist but none matched a usable price, so the value is cleared and the
            // listener still reports true.
            if (loading) {
                setControlValue(detailedOutCostPrice, selectItem, null, retrySet);
            } else {
                setSelectValue(detailedOutCostPrice, selectItem, null);
            }
            if (listener!=null){
                listener.onNext(detailedOutCostPrice,-1,true);
            }
        }
        else {
            // With no order list, nothing is set and the listener reports false.
            if (listener!=null){
                listener.onNext(detailedOutCostPrice,-1,false);
            }
        }
    }

    /**
     * 获取原价
     *
     * @param selectItem
     * @param unityMap
     */
    private void getOriginPrice(final SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, final boolean loading, final boolean retrySet, boolean arriveCancel) {

        try {
            // If the row is no longer selected, the chain stops here. If there is no original
            // price control, it skips straight to the retail price.
            if (SelectItem.contains(selectItem)&& detailedOriginalPrice !=null) {
                // unityMap is looked up by the lower-cased column name, so its keys are expected
                // to be lower case.
                if (unityMap!=null&&unityMap.containsKey( detailedOriginalPrice.getColumnName().toLowerCase()))
                {
                    ControlUnityItem unitySelect= unityMap.get( detailedOriginalPrice.getColumnName().toLowerCase());
                    // A preset value from unityMap is used instead of a server request. A null
                    // preset continues with performanceSuc false.
                    if (unitySelect.getSelect()!=null){
                        setUnityValue(selectItem,unityMap, detailedOriginalPrice,loading,retrySet);
                        SelectItem selectItem1= AppUtil.ConvertToItem(unitySelect.getSelect(), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());
                        if (selectItem1!=null) selectOriginPrice=selectItem1.getName();
                        getPrice(selectItem, unityMap, loading,retrySet,true);
                    }else {
                        getPrice(selectItem, unityMap, loading,retrySet,false);
                    }
                }
                else if( detailedOriginalPrice instanceof ControlComEdit || detailedOriginalPrice instanceof ControlComPrice)
                {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"})+"："+ detailedOriginalPrice.getLabel());
                    Map map = selectItem.getDataSourceMap();
                    BillParameter parameter =getParameter();
                    // Original price parameters carry store, good, unit, gift and batch. The
                    // retail price request adds the shop.
                    new ParameterBuilder(parameter,map,loading)
                            .setStore()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    // Retail price is requested only after the original price reply is handled,
                    // passing on whether an order list was present.
                    getOriginPrice(parameter, selectItem, loading, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int position, Boolean ok) {
                            getPrice(selectItem, unityMap, loading, retrySet, ok);
                        }
                    });
                }
                else {
                    // A control of another type needs no request, so the chain continues as if it
                    // succeeded.
                    getPrice(selectItem, unityMap, loading,retrySet,true);
                }
            }
            else {if (SelectItem.contains(selectItem)) getPrice(selectItem, unityMap, loading,retrySet,true);}
        } catch (Exception e) {
            // Any exception in this chain marks the row as failed and stops further steps for it.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价
     *
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getOriginPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet,OnReadListener listener) {

        if (detailedOriginalPrice!=null&&(detailedOriginalPrice instanceof ControlComEdit|| detailedOriginalPrice instanceof ControlComPrice)) {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }
                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> orgPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());
                                    Object key = StringUtil.getData(dataSourceMap, keyColumn);
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedOriginalPrice.getName(), orgPrices);
                                    }
                                    if (loading) {
                                        setControlValue(detailedOriginalPrice, selectItem, orgPrices.get(0), retrySet);
                                        detailedOriginalPrice.setDataSource(orgPrices);
                                    }

                                    handlerOrgPriceOrder(orderedName,orgPrices,selectItem,loading,retrySet,listener);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetOriginPriceFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getOrgPrice));
            ApiManager.getInstance().sendMsg(detailedOriginalPrice.getItem(), parameter, api);
        }
    }

    /**
     * 处理价格排序
     * @param orderedName
     * @param prices
     * @param selectItem
     * @param loading
     * @param retrySet
     * @param listener
     */
    private void handlerOrgPriceOrder(List<String> orderedName, List<SelectItem> prices, SupListViewItem selectItem, boolean loading, boolean retrySet, OnReadListener listener)
    {
        // Same selection rule as handlerOutCostPriceOrder, for example order ["a","b"] with a=0
        // and b=12 selects b. In addition, selectOriginPrice is recorded.
        if(orderedName!=null&&orderedName.size()>0)
        {
            for (String s_name:orderedName)
            {
                for (SelectItem item:prices) {
                    Object name=item.getData("name");
                    if(StringUtil.isNotEmpty(name)&&s_name.equals(name.toString())&&item.getDouble()!=null&&item.getDouble()!=0)
                    {
                        if (loading) {
                            setControlValue(detailedOriginalPrice, selectItem, item, retrySet);
                            // When loading, the recorded value is read back from the control after
                            // it is set, not taken from the item.
                            selectOriginPrice=detailedOriginalPrice.getValue().toString();
                        } else {
                            setSelectValue(detailedOriginalPrice, selectItem, item);
                            selectOriginPrice=item.getName();
                        }
                        if (listener!=null){
                            listener.onNext(detailedOriginalPrice,-1,true);
                        }
                        return;
                    }
                }
            }
            if (loading) {
                setControlValue(detailedOriginalPrice, selectItem, null, retrySet);
            } else {
                setSelectValue(detailedOriginalPrice, selectItem, null);
            }
            // No usable price matched, so the original price is recorded as "0" and not left at an
            // earlier value.
            selectOriginPrice="0";
            if (listener!=null){
                listener.onNext(detailedOriginalPrice,-1,true);
            }
        }
        else {
            if (listener!=null){
                listener.onNext(detailedOriginalPrice,-1,false);
            }
        }
    }

    //endregion

    //region ----------------------------获取零售价-------------------------------


    /**
     * 获取零售价
     *
     * @param selectItem
     * @param unityMap
     * @param loadingValue
     * @param retrySet
     */
    private void getPrice(final SupListViewItem selectItem, Map<String, ControlUnityItem> unityMap, boolean loadingValue, boolean retrySet, boolean performanceSuc) {
        try {
            if (detailedPrice!=null&&SelectItem.contains(selectItem)) {
                // A preset from unityMap skips the server request and goes straight to stock
                // quantity.
                if (unityMap != null && unityMap.containsKey(detailedPrice.getColumnName().toLowerCase())) {
                    setUnityValue(selectItem, unityMap, detailedPrice, loadingValue, retrySet);
                    changePrice(detailedPrice, selectItem.getMap());
                    getStockQty(selectItem, unityMap, loadingValue, retrySet);
                } else {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"})+"："+detailedPrice.getLabel());
                    Map dataSourceMap = selectItem.getDataSourceMap();
                    BillParameter billParameter = getParameter();
                    new ParameterBuilder(billParameter,dataSourceMap,loadingValue)
                            .setStore()
                            .setShop()
                            .setGood()
                            .setUnit()
                            .setGift()
                            .setBatch();
                    // Stock quantity is requested from the listener whatever ok reports. It is
                    // reached only if the ordering handler calls the listener.
                    getPrice(billParameter, selectItem, loadingValue, retrySet, performanceSuc,(control, position, ok) -> getStockQty(selectItem, unityMap, loadingValue, retrySet));
                }
            } else {
                // With no retail price control, the chain goes directly to stock quantity.
                if (SelectItem.contains(selectItem)) {
                    getStockQty(selectItem, unityMap, loadingValue, retrySet);
                }
            }
        } catch (Exception e) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * @param parameter
     * @param selectItem
     * @param loading
     * @param retrySet
     */
    private void getPrice(BillParameter parameter, final SupListViewItem selectItem, final boolean loading, final boolean retrySet, final boolean performanceSuc,OnReadListener listener) {


        if(detailedPrice!=null) {

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                if (SelectItem.contains(selectItem)) {
                                    Map dataSourceMap = selectItem.getDataSourceMap();
                                    PriceResult priceResult=null;
                                    if(subjects.getContent() instanceof String) {
                                        priceResult= JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    }else if(subjects.getContent() instanceof PriceResult) {
                                        priceResult=((PriceResult)subjects.getContent());
                                    }

                                    List<LinkedTreeMap> jsonItems=priceResult.getPriceList();
                                    List<String> orderedName=priceResult.getOrderList();
                                    List<SelectItem> Prices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(jsonItems, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    // The row map may hold the key column under its underscore
                                    // name or its camel-case form, so both are tried.
                                    Object key =dataSourceMap.get(keyColumn);
                                    if(key==null){
                                        key =dataSourceMap.get(StringUtil.underlineToCamel(keyColumn,"_"));
                                    }
                                    Map map = controlSourceData.get(key.toString());
                                    if (map != null) {
                                        map.put(detailedPrice.getName(), Prices);
                                    }
                                    // The control's list is replaced only when the reply has at
                                    // least one price and the screen is loading. An empty reply
                                    // keeps the previous list.
                                    if (Prices.size() > 0 && loading) {
                                        detailedPrice.setDataSource(Prices);
                                    }
                                    handlerPriceOrder(orderedName,Prices,selectItem,loading,retrySet,performanceSuc,listener);
                                }
                            } else {
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A transport failure marks the row as failed just like a failed reply, then
                    // defers to the base handler.
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                    super.onError(e);
                }
            }, this);
            api.setContent(parameter);
            api.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(detailedPrice.getItem(), parameter, api);
        }
    }
    //endregion

    /**
     * 按取价顺序或价格计划匹配单价，并设置单价及原价
     */
    private void handlerPriceOrder(List<String> priceOrder, List<SelectItem> priceList, final SupListViewItem selectItem,
                                   boolean show, boolean retrySet, boolean success, OnReadListener listener) {
        /*是否存在取价依据*/
        boolean hasOrder = true;
        Double defaultPrice = 0d;
        SelectItem item = null;
        // A non-empty priceOrder takes precedence over billPricePlan. The plan is consulted only
        // when there is no order list at all.
        if (priceOrder != null && priceOrder.size() > 0) {
            /*按取价顺序匹配第一个非零价格*/
            for (String name : priceOrder) {
                for (SelectItem price : priceList) {
                    Object data = price.getData("name");
                    // Null and zero prices are skipped, so a later name in the order can win. With
                    // order ["A","B"], A=0 and B=12.5, item B is chosen.
                    if (StringUtil.isNotEmpty(data) && data.toString().equals(name) && price.getDouble() != null
                            && price.getDouble().doubleValue() != 0.0) {
                        item = price;
                        break;
                    }
                }
                // The inner break leaves only the price loop. This check ends the scan at the
                // first name that found a price.
                if (item != null) {
                    break;
                }
            }
        } else if (billPricePlan != null && billPricePlan.getValue() != null) {
            /*按价格计划匹配*/
            String plan = billPricePlan.getValue().toString();
            for (SelectItem price : priceList) {
                Object data = price.getData("name");
                if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equals(plan)
                        && price.getDouble() != null && price.getDouble().doubleValue() != 0.0) {
                    item = price;
                    break;
                }
            }
        } else {
            // With neither an order nor a plan, hasOrder turns false. Nothing is set, but the
            // listener is still called so the chain goes on.
            AppUtil.Toast(this, "单价取价顺序为空");
            hasOrder = false;
            if (listener != null) {
                listener.onNext(detailedPrice, -1, null);
            }
        }
        if (item != null) {
            // When show is true the matched price goes into the visible controls. Otherwise it is
            // written into selectItem's data source map, under keys converted with
            // underlineToCamel.
            if (show) {
                setControlValue(detailedPrice, selectItem, item, retrySet);
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = detailedPrice.getValue().toString();
                }
                // When success is true, an editable ComEdit original price keeps whatever it
                // already holds. The non-ComEdit branch below runs regardless of success.
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setControlValue(detailedOriginalPrice, selectItem, item, retrySet);
                    selectOriginPrice = item.getName();
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    // priceTypeId 2 takes the original price from the matched price entry. Type 3
                    // reads it from the item's own row, using sourceColumn or else columnName and
                    // defaulting to 0. Other values leave the original-price control unchanged.
                    if (priceTypeId == 2) {
                        detailedOriginalPrice.setText(item.getText());
                        detailedOriginalPrice.setValue(item.getName());
                        selectOriginPrice = item.getName();
                    } else if (priceTypeId == 3) {
                        String column = StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn())
                                ? detailedOriginalPrice.getSourceColumn()
                                : detailedOriginalPrice.getColumnName();
                        Double data = StringUtil.getData(selectItem.getMap(), column, defaultPrice);
                        detailedOriginalPrice.setText(data.toString());
                        detailedOriginalPrice.setValue(data);
                        selectOriginPrice = data.toString();
                    }
                }
                changePrice(detailedPrice, null);
            } else {
                setSelectValue(detailedPrice, selectItem, item);
                if (detailedOriginalPrice == null) {
                    selectOriginPrice = item.getName();
                }
                if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    setSelectValue(detailedOriginalPrice, selectItem, item);
                    selectOriginPrice = item.getName();
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    if (priceTypeId == 2) {
                        if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {
                            selectItem.getDataSourceMap().put(
                                    StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), item.getText());
                        }
                        selectItem.getDataSourceMap().put(
                                StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), item.getName());
                        selectOriginPrice = item.getName();
                    } else if (priceTypeId == 3) {
                        String column = StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn())
                                ? detailedOriginalPrice.getSourceColumn()
                                : detailedOriginalPrice.getColumnName();
                        Double data = StringUtil.getData(selectItem.getMap(), column, defaultPrice);
                        if (StringUtil.isNotEmpty(detailedOriginalPrice.getColumnText())) {
                            selectItem.getDataSourceMap().put(
                                    StringUtil.underlineToCamel(detailedOriginalPrice.getColumnText(), "_"), data.toString());
                        }
                        selectItem.getDataSourceMap().put(
                                StringUtil.underlineToCamel(detailedOriginalPrice.getColumn(), "_"), data.toString());
                        selectOriginPrice = data.toString();
                    }
                }
                changePrice(detailedPrice, selectItem.getMap());
            }
            if (listener != null) {
                // The listener is told the price was settled, with -1 and null as the value and
                // system flag.
                listener.onNext(detailedPrice, -1, null);
            }
        } else if (hasOrder) {
            /*未匹配到价格，置零*/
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
     * 获取产品可用库存
     */
    private void getAvailableStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                                      final boolean retrySet) {
        try {
            // The stock lookups run as a fixed chain: current stock, then virtual stock, then
            // available stock, then getLast. Each step is skipped when its control is absent, but
            // the chain goes on only while the item is still in SelectItem. An item removed while
            // requests were pending stops the chain here with no error.
            if (detailedAvailableStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getLast(selectItem, show, retrySet);
                }
                return;
            }
            /*如果有，获取可用库存*/
            if (unity == null || !unity.containsKey(detailedAvailableStock.getColumnName().toLowerCase())) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                Map Data = selectItem.getDataSourceMap();
                BillParameter param = getParameter();
                // The request parameter is filled from the item's data source with store, good,
                // unit, gift and batch, in that order.
                new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                // The chain continues from the callback only on success. On failure the request
                // handlers mark the item failed instead.
                getAvailableStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                    @Override
                    public void onNext(Control control, int value, Boolean isSystemNew) {
                        getLast(selectItem, show, retrySet);
                    }
                });
            } else {
                /*单位列表可用库存*/
                setUnityValue(selectItem, unity, detailedAvailableStock, show, retrySet);
                getLast(selectItem, show, retrySet);
            }
        } catch (Exception ex) {
            // Any failure drops the statu entry from the item's data and records the item in the
            // failure list before showing the message.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), ex);
        }
    }

    /**
     * 获取当前库存
     */
    private void getStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                             final boolean retrySet) {
        try {
            if (detailedStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getVirtualStockQty(selectItem, unity, show, retrySet);
                }
                return;
            }
            if (unity == null || !unity.containsKey(detailedStock.getColumnName().toLowerCase())) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                Map Data = selectItem.getDataSourceMap();
                BillParameter param = getParameter();
                new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                getStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                    @Override
                    public void onNext(Control control, int value, Boolean isSystemNew) {
                        getVirtualStockQty(selectItem, unity, show, retrySet);
                    }
                });
                // Returning here keeps the unit-list path below from also running. The next step
                // is started from the request callback instead.
                return;
            }
            /*单位列表实时库存*/
            setUnityValue(selectItem, unity, detailedStock, show, retrySet);
            getVirtualStockQty(selectItem, unity, show, retrySet);
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
        }

    }

    /**
     * 获取实时库存数据
     */
    private void getStockQty(final BillParameter param, final SupListViewItem selectItem, final boolean show, final boolean retrySet,
                             final OnReadListener onNext) {
        // With no stock control there is nothing to fill, so no request is sent and onNext is
        // never called.
        if (detailedStock == null) {
            return;
        }
        WebApi httpService = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                // A null result neither advances the chain nor marks the item as failed.
                if (result == null) {
                    return;
                }
                try {
                    // Only code 1 counts as success. Results for an item no longer in SelectItem
                    // are dropped without touching its data.
                    if (result.getCode() == 1 && SelectItem.contains(selectItem)) {
                        /*填装内容*/
                        if (result.getContent() != null) {
                            Map Data = selectItem.getDataSourceMap();
                            String _value = "";
                            // String content is passed through JSON parsing as a String first, so
                            // a quoted JSON string becomes its bare text.
                            if (result.getContent() instanceof String) {
                                _value = (String) JsonUtil.toObject(result.getContent().toString(), new TypeToken<String>() {
                                }.getType());
                            } else {
                                _value = result.getContent().toString();
                            }
                            // An empty stock value is stored as "0". The virtual stock handler
                            // keeps its value as received.
                            if (StringUtil.isEmpty(_value)) {
                                _value = "0";
                            }
                            String _text = detailedStock.getColumnText();
                            String _sum = detailedStock.getColumnName();
                            String text = "", value = "";
                            if (StringUtil.isNotEmpty(_text)) {
                                text = StringUtil.underlineToCamel(_text, "_");
                            }
                            if (StringUtil.isNotEmpty(_sum)) {
                                value = StringUtil.underlineToCamel(_sum, "_");
                            }
                            // When show is true the control always gets the value. The data source
                            // is updated only when retrySet is also true.
                            if (show) {
                                detailedStock.setValue(_value);
                                detailedStock.setText(_value);
                                /*判断是否设置数据源数据*/
                                if (retrySet) {
                                    if (text != null) {
                                        Data.put(text, _value);
                                    }

                                    if (value != null) {
                                        Data.put(value, _value);
                                    }
                                }
                            } else {
                                // Off-screen, a key is written only when its column name is set.
                                // Both the text column and the value column receive the same
                                // quantity.
                                if (text != null && StringUtil.isNotEmpty(text)) {
                                    Data.put(text, _value);
                                }

                                if (value != null && StringUtil.isNotEmpty(value)) {
                                    Data.put(value, _value);
                                }
                            }
                        }
                        // The callback fires even when the content is null. The chain then goes on
                        // without changing the stock fields.
                        if (onNext != null) {
                            onNext.onNext(detailedStock, -1, false);
                        }
                    } else {
                        // A failure is reported only while the item is still selected, so a
                        // removed item fails silently.
                        if (SelectItem.contains(selectItem)) {
                            /*提示错误*/
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure),
                                    result.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
                }
            }
        }, this);
        httpService.setContent(param);
        httpService.setUrl(getString(R.string.getGoodStockQty));
        // The stock control's item is passed along with the parameter, and the result arrives
        // through the listener above.
        ApiManager.getInstance().sendMsg(detailedStock.getItem(), param, httpService);
    }

    /**
     * 获取虚拟库存数量
     */
    private void getVirtualStockQty(final SupListViewItem selectItem, final Map<String, ControlUnityItem> unity, final boolean show,
                                    final boolean retrySet) {
        try {
            // When virtual stock is not shown, the chain goes straight on to available stock for
            // items that are still selected.
            if (detailedVirtualStock == null || !SelectItem.contains(selectItem)) {
                if (SelectItem.contains(selectItem)) {
                    getAvailableStockQty(selectItem, unity, show, retrySet);
                }
            } else {
                if (unity == null || !unity.containsKey(detailedVirtualStock.getColumnName().toLowerCase())) {
                    AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                    Map Data = selectItem.getDataSourceMap();
                    BillParameter param = getParameter();
                    new ParameterBuilder(param, Data, show).setStore().setGood().setUnit().setGift().setBatch();
                    getVirtualStockQty(param, selectItem, show, retrySet, new OnReadListener() {
                        @Override
                        public void onNext(Control control, int value, Boolean isSystemNew) {
                            getAvailableStockQty(selectItem, unity, show, retrySet);
                        }
                    });

                } else {
                    /*单位列表虚拟库存*/
                    setUnityValue(selectItem, unity, detailedVirtualStock, show, retrySet);
                    getAvailableStockQty(selectItem, unity, show, retrySet);
                }
            }
        } catch (Exception ex) {
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure),
                    ex);
        }
    }

    /**
     * 获取虚拟库存数量数据
     */
    private void getVirtualStockQty(final BillParameter param, final SupListViewItem selectItem, final boolean show, final boolean retrySet,
                                    final OnReadListener onNext) {
        if (detailedVirtualStock == null) {
            return;
        }
        // A web API set on the virtual stock control overrides the default virtual quantity
        // endpoint.
        String apiName = detailedVirtualStock.getWebApi();
        if (StringUtil.isEmpty(apiName)) {
            apiName = getString(R.string.getGoodVirtualQty);
        }
        WebApi httpService = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result == null) {
                    return;
                }
                try {
                    if (result.getCode() == 1 && SelectItem.contains(selectItem)) {
                        /*填装内容*/
                        if (result.getContent() != null) {
                            Map Data = selectItem.getDataSourceMap();
                            // Unlike current stock, an empty result is not replaced with "0".
                            String _value = "";
                            if (result.getContent() instanceof String) {
                                _value = (String) JsonUtil.toObject(result.getContent().toString(), new TypeToken<String>() {
                                }.getType());
                            } else {
                                _value = result.getContent().toString();
                            }
                            String _text = detailedVirtualStock.getColumnText();
                            String _sum = detailedVirtualStock.getColumnName();
                            String text = "", value = "";
                            if (_text != null && StringUtil.isNotEmpty(_text.toString())) {
                                text = StringUtil.underlineToCamel(_text, "_");
                            }
                            if (_sum != null && StringUtil.isNotEmpty(_sum.toString())) {
                                value = StringUtil.underlineToCamel(_sum, "_");
                            }
                            if (show) {
                                detailedVirtualStock.setValue(_value);
                                detailedVirtualStock.setText(_value);
                                /*判断是否设置数据源数据*/
                                if (retrySet) {
                                    if (text != null) {
                                        Data.put(text, _value);
                                    }

                                    if (value != null) {
                                        Data.put(value, _value);
                                    }
                                }
                            } else {
                                if (text != null) {
                                    Data.put(text, _value);
                                }

                                if (value != null) {
                                    Data.put(value, _value);
                                }
                            }
                        }
                        if (onNext != null) {
                            onNext.onNext(detailedVirtualStock, -1, false);
                        }
                    } else {
                        if (SelectItem.contains(selectItem)) {
                            /*提示错误*/
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure),
                                    result.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    selectItem.getDataSourceMap().remove(statu);
                    AddFailureItem(selectItem);
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), ex);
                }
            }
        }, this);
        httpService.setContent(param);
        httpService.setUrl(apiName);
        ApiManager.getInstance().sendMsg(detailedVirtualStock.getItem(), param, httpService);
    }

    /**
     * 获取可用库存量.
     */
    private void getAvailableStockQty(final BillParameter parameter, final SupListViewItem selectItem, final boolean show, final boolean retrySet, final OnReadListener listener) {
        if (detailedAvailableStock != null) {
            String url = detailedAvailableStock.getWebApi();
            if (StringUtil.isEmpty(url)) {
                url = getString(R.string.getGoodAvailableQty);
            }
            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                // Responses that arrive after the item has left the candidate list
                                // are dropped, so a removed item never gets its stock written back
                                // or its listener called.
                                if (SelectItem.contains(selectItem)) {
                                    if (subjects.getContent() != null) {
                                        Map selectMap = selectItem.getDataSourceMap();
                                        String value = null;
                                        if (subjects.getContent() instanceof String) {
                                            value = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                                            }.getType());
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        // An empty answer counts as zero stock, so later checks
                                        // see "0" rather than an empty value.
                                        if (StringUtil.isEmpty(value)) value = "0";
                                        String textColumn = detailedAvailableStock.getColumnText();
                                        String nameColumn = detailedAvailableStock.getColumnName();
                                        String textKey = "", nameKey = "";
                                        if (StringUtil.isNotEmpty(textColumn)) {
                                            // Data-map keys are kept in camel case, so both column
                                            // names are converted from underscore form before use.
                                            textKey = StringUtil.underlineToCamel(textColumn, "_");
                                        }
                                        if (StringUtil.isNotEmpty(nameColumn)) {
                                            nameKey = StringUtil.underlineToCamel(nameColumn, "_");
                                        }
                                        // When shown, the control always gets the new stock, but
                                        // the item's data map is only updated on a retry. When not
                                        // shown, the map is always updated.
                                        if (show) {
                                            detailedAvailableStock.setValue(value);
                                            detailedAvailableStock.setText(value);
                                            if (retrySet) {
                                                if (textKey != null) {
                                                    selectMap.put(textKey, value);
                                                }
                                                if (nameKey != null) {
                                                    selectMap.put(nameKey, value);
                                                }
                                            }
                                        } else {
                                            if (textKey != null) {
                                                selectMap.put(textKey, value);
                                            }
                                            if (nameKey != null) {
                                                selectMap.put(nameKey, value);
                                            }
                                        }
                                    }
                                    // The listener fires only on a success code with the item
                                    // still listed, even when the content is null. Failures never
                                    // reach it.
                                    if (listener != null)
                                        listener.onNext(detailedAvailableStock, -1, null);
                                }
                            } else {
                                // On a failure code the load marker is removed and the item goes
                                // to the failure list, which keeps the finish sign hidden.
                                if (SelectItem.contains(selectItem)) {
                                    selectItem.getDataSourceMap().remove(statu);
                                    AddFailureItem(selectItem);
                                    AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), subjects.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            selectItem.getDataSourceMap().remove(statu);
                            AddFailureItem(selectItem);
                            AppUtil.Toast(GoodSelectActivity.this, getString(R.string.GetAvailableStockQtyFailure), e);
                        }
                    }
                }
            },GoodSelectActivity.this);
            api.setContent(parameter);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(detailedAvailableStock.getItem(),parameter,api);
        }
    }





    /**
     * 库存是否允许 Stock Allow .
     */
    private void stockAllow(Map item) {
        try {
            if (detailedStock != null && detailedQty != null && detailedGood!=null) {
                // The goods name for the warning is taken from the text column, then the column
                // text, then the control name, using the first that is non-empty.
                String clientContent = StringUtil.getDataStr(item, detailedGood.getTextColumn());
                if (StringUtil.isEmpty(clientContent)){
                    clientContent=StringUtil.getDataStr(item,detailedGood.getColumnText());
                }
                if (StringUtil.isEmpty(clientContent)){
                    clientContent=StringUtil.getDataStr(item,detailedGood.getName());

                }
                String sttv = StringUtil.getDataStr(item, detailedStock.getName());


                // This only warns and does not block selection. A non-numeric stock value throws,
                // and it is reported through the catch below.
                if (StringUtil.isEmpty(sttv)||Double.parseDouble(sttv)<=0.00) {
                    AppUtil.Toast(this, "", clientContent + getString(R.string.hadnotstock) + "!");
                }


            }
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.StockAllowFailure), e);
        }
    }

    private void afreshGetPrice(Map map){
        try{
            final BillParameter p= getParameter();
            // The store id from the bill parameter is cleared before the builder applies this
            // item's fields.
            p.setStoreId(null);
            new ParameterBuilder(p,map,false).setStore().setGood().setUnit().setGift().setBatch();

            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null && subjects.getCode() == 1) {
                        try {
                            // Prices are filtered by permission on "name" before the priority
                            // request, so a price the user may not see can never be chosen.
                            List priceList = AppUtil.ConvertToItem(PermissionUtil.filterPrices(JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {}), "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                            afreshGetPriceOrder(map,priceList);
                        } catch (Exception e) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.AfreshGetPriceFailure), e);
                        }

                    }
                }
            },GoodSelectActivity.this);

            api.setContent(p);
            api.setUrl(getString(R.string.getGoodPriceList));
            ApiManager.getInstance().sendMsg(api);
        }catch (Exception e){
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.AfreshGetPriceFailure), e);
        }


    }



    /**
     * 获取优先顺序的价格.
     */
    private void afreshGetPriceOrder(Map map,final List<SelectItem> priceList){
        try{
            final BillParameter p=getParameter();
            p.setStoreId(null);
            new ParameterBuilder(p,map,false).setStore().setGood().setUnit().setGift().setBatch();

            WebApi api=new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // The server returns price names in priority order. The first name whose price
                    // is non-null and non-zero wins, e.g. order ["a","b"] with a = 0 and b = 12
                    // picks b.
                    if (subjects != null && subjects.getCode() == 1) {
                        List<String> lst=(List<String>) JsonUtil.toObject(subjects.getContent().toString(),new TypeToken<List<String>>(){}.getType());
                        if (lst!=null&&lst.size()>0){
                            for (String m:lst) {
                                for (SelectItem i:priceList) {
                                    Object value=i.getData("name");
                                    if (StringUtil.isNotEmpty(value)){
                                        if (value.toString().equals(m)){
                                            if(i.getDouble()!=null&&i.getDouble()!=0){
                                                selectOriginPrice=i.getName();
                                                // The return skips the "0" fallback below, so
                                                // selectOriginPrice keeps the matched name.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(billPricePlan!=null&&billPricePlan.getValue()!=null){
                            String value=billPricePlan.getValue().toString(); //默认价格
                            for (SelectItem i:priceList) {
                                Object value1=i.getData("name");
                                if (StringUtil.isNotEmpty(value1)){

                                    if (value1.toString().equals(value)){
                                        if(i.getDouble()!=null&&i.getDouble()!=0){
                                            selectOriginPrice=i.getName();
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // This is reached when no candidate had a usable price, or when there was
                        // nothing to match against.
                        selectOriginPrice="0";


                    }
                }
            },GoodSelectActivity.this);

            api.setContent(p);
            api.setUrl(getString(R.string.getGoodPriceOrder));
            ApiManager.getInstance().sendMsg(api);
        }catch (Exception e){
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.AfreshGetPriceOrderFailure), e);
        }

    }


    /**
     * 是否Is 批次 Is Batch.
     */
    public boolean isBatch(Map item) {
        try {
            // With no item or no batch mark column, batch entry is hidden and treated as off.
            if (item==null||!StringUtil.isNotEmpty(batchMarkColumn)){
                if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.GONE);
                return false;
            }
            if (StringUtil.containColumn(item,batchMarkColumn)){
                Object obj=null;
                // A value set on the batch switch takes precedence over the item's own batch flag.
                if(detailedBatchSwitch!=null){
                    obj=detailedBatchSwitch.getValue();
                    if(obj==null){
                        obj=StringUtil.getData(item,batchMarkColumn);
                    }
                }else{
                    obj=StringUtil.getData(item,batchMarkColumn);
                }
                if(obj!=null){

                    // Flags are normalised to "1" or "0" before comparing. Boolean true, Integer
                    // 1, Long 1 and the strings "t", "true" and "1" count as set. The string match
                    // here is case-sensitive.
                    if (obj instanceof Boolean){
                        if (obj.equals(true)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof Integer){
                        if (obj.equals(1)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof Long){
                        if (obj.equals(1L)){
                            obj="1";
                        }else obj="0";
                    }else if(obj instanceof String){
                        if (String.valueOf(obj).equals("t")||String.valueOf(obj).equals("true")||String.valueOf(obj).equals("1")){
                            obj="1";
                        }else obj="0";
                    }

                    // Other value types are compared through toString as they are.
                    if (!obj.toString().equals(batchValue)) {
                        if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.GONE);
                        return false;
                    }

                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+ getString(R.string.IsBatchFailure), e);
        }
        // This is reached when the mark column is absent, the flag is null, the flag matches
        // batchValue, or an exception was raised. In every one of these cases batch entry is shown
        // and true is returned.
        if(detailedBatch!=null)detailedBatch.getView().setVisibility(View.VISIBLE);
        return true;

    }


    /**
     * 是否Is 生产 Is Produce.
     */
    public boolean isProduce(Map item) {
        try {
            // Every path that does not match the produce flag falls back to the batch decision,
            // which also sets the batch control's visibility.
            if (item == null||!StringUtil.isNotEmpty(produceMarkColumn)) return isBatch(item);


            Object obj = StringUtil.getData(item,produceMarkColumn);
            if (obj!=null){
                if (obj instanceof Boolean) {
                    if (obj.equals(true)) {
                        obj = "1";
                    } else obj = "0";
                } else if (obj instanceof Integer) {
                    if (obj.equals(1)) {
                        obj = "1";
                    } else obj = "0";
                }

                // Booleans and Integers are already "1" or "0" here, so this branch only changes
                // raw strings. The string match ignores case.
                if (obj instanceof String) {
                    if (String.valueOf(obj).toLowerCase().equals("t")||String.valueOf(obj).toLowerCase().equals("true")||obj.toString().equals("1")) {
                        obj = "1";
                    } else obj = "0";
                }


                if (obj.toString().equals(produceMarkValue)) {
                    return true;
                }
            }


        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this,getTAG()+ getString(R.string.IsProduceFailure), e);
        }


        return isBatch(item);
    }


    /**
     * 是否Is 有效 Is Effective.
     */
    public boolean isEffective(Map item) {
        try {
            if (item==null||!StringUtil.isNotEmpty(effectiveMarkColumn)) return isBatch(item);

            // The mark column is looked up directly under its camel-case key, with no fallback to
            // the underscore form.
            String m =StringUtil.underlineToCamel(effectiveMarkColumn,"_");
            if (item.containsKey(m)){
                Object obj = item.get(m);
                if (obj!=null){
                    if (obj instanceof Boolean) {
                        if (obj.equals(true)) {
                            obj = "1";
                        } else obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1)) {
                            obj = "1";
                        } else obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).toLowerCase().equals("t") || String.valueOf(obj).toLowerCase().equals("true") || String.valueOf(obj).equals("1")) {
                            obj = "1";
                        } else obj = "0";
                    }
                    // Only a normalised value equal to effectiveValue counts. Anything else defers
                    // to isBatch.
                    if (obj.equals(effectiveValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.IsEffectiveFailure), e);
        }
        return isBatch(item);
    }


    private boolean isReplace(Map item){

        try {
            if (detailedReplace != null) {
                Object sv;
                // An item's own column takes precedence. The control value is read only when no
                // item is given.
                if(item!=null){
                    sv=StringUtil.getData(item,detailedReplace.getColumn());
                }else{
                    sv=detailedReplace.getValue();
                }
                if (sv != null) {
                    if (sv instanceof Boolean) {
                        if (sv.equals(true)) {
                            sv = "1";
                        } else sv = "0";
                    } else if (sv instanceof Integer) {
                        if (sv.equals(1)) {
                            sv = "1";
                        } else sv = "0";
                    } else if (sv instanceof String) {
                        if (String.valueOf(sv).toLowerCase().equals("t") || String.valueOf(sv).toLowerCase().equals("true") || String.valueOf(sv).equals("1")) {
                            sv = "1";
                        } else sv = "0";
                    }

                    // Only a normalised "1" means replaced. A missing control, a null value or an
                    // exception all give false.
                    if (sv.equals("1")) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.IsReplaceFailure), e);
        }

        return false;
    }






    /**
     * 保存修改数据.
     */
    private void saveModifyData(){
        try{
            Map map = selectGoodItem.getDataSourceMap();
            for (Control c:detailedControls
            ) {
                String column1 =c.getColumnText();
                String column2=c.getColumnName();

                // A discount that is empty or zero is reset to the control's default value and
                // shown as "100" before saving.
                if (detailedDisc!=null&&c==detailedDisc){
                    if (detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())||Double.parseDouble(detailedDisc.getValue().toString())==0){
                        c.setValue(c.getDefValue());
                        c.setText("100");
                    }
                }

                // The text goes under the column-text key and the value under the column-name key,
                // both camel-cased.
                if (column1 != null && StringUtil.isNotEmpty(column1)) {
                    map.put(StringUtil.underlineToCamel(column1,"_"), c.getText());
                }
                if (column2 != null&& StringUtil.isNotEmpty(column2)) {
                    map.put(StringUtil.underlineToCamel(column2,"_"), c.getValue());

                }
                // Both content maps must already hold an entry for this item's key. Otherwise the
                // exception is caught and the remaining controls are not saved.
                controlContentItem.get(selectGoodItem.getData(keyColumn).toString()).put(c.getName(),c.getContent());
                Object item;
                 item=c.getContent();
                // controlContentMap stores the unwrapped content of a SelectItem, while
                // controlContentItem keeps the control content as returned.
                if(item instanceof SelectItem){
                    item=((SelectItem) item).getContent();
                }
                controlContentMap.get(selectGoodItem.getData(keyColumn).toString()).put(c.getName(),item);

            }
        }catch (Exception e){
            AppUtil.Toast(this, getTAG()+getString(R.string.SaveModifyDataFailure), e);
        }

    }


    /**
     * 物品数据加载完成后缓存其数据并刷新界面.
     */
    private void getLast(final SupListViewItem selectItem, final boolean show, final boolean retrySet) {
        try {
            AppUtil.DebugLog(selectItem.getData(nameColumn) + ResUtil.getString(new String[]{"txt_data","txt_allloaded"}));
            // Setting the status key to -1 marks the item as fully loaded. Failure paths remove
            // the key instead.
            selectItem.getDataSourceMap().put(statu,-1);
            String key=selectItem.getData(keyColumn).toString();
            // Edits are saved and the original price refetched only for the item currently shown,
            // and only on a retry.
            if (selectItem==selectGoodItem&&show&&retrySet) {
                saveModifyData();
                getSelectItemOriginPrice(selectItem);


            }
            // The big-unit quantity is quantity divided by the unit rate at qtyScale, e.g. qty 24
            // at rate 12 gives 2. A zero or missing rate stores 0 so nothing is divided by zero.
            if(detailedBigUnitQty!=null&&detailedBigUnitRate!=null&&detailedQty!=null){
                Double rate=StringUtil.getData(selectItem.getDataSourceMap(),detailedBigUnitRate.getName(),0d);
                Double qty=StringUtil.getData(selectItem.getDataSourceMap(),detailedQty.getName(),0d);
                if(rate==0d){
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedBigUnitQty.getName(),"_"),0);
                }else{
                    selectItem.getDataSourceMap().put(StringUtil.underlineToCamel(detailedBigUnitQty.getName(),"_"),CalculatorUtil.divide(qty,rate,qtyScale));
                }

            }

            // The cache gets a copy of the data map with string keys, so later edits to the live
            // map do not change the cached entry.
            LinkedTreeMap lt=new LinkedTreeMap();
            for (Object m:selectItem.getDataSourceMap().entrySet()) {
                lt.put(((Map.Entry) m).getKey().toString(),((Map.Entry) m).getValue());
            }
            selectItemsCache.put(key,lt);
            Set set;
            Object value1;
            String key1;
            for (Object om:controlContentMap.get(key).entrySet()) {
                LinkedTreeMap ls=new LinkedTreeMap();
                set=null;
                key1=((Map.Entry)om).getKey().toString();
                value1=((Map.Entry)om).getValue();
                // A SelectItem is cached as its data map and a LinkedTreeMap as its entries. Any
                // other content is cached as an empty map.
                if(value1!=null&&value1 instanceof SelectItem){
                    set=((SelectItem) value1).getDataMap().entrySet();
                }else if(value1!=null&&value1 instanceof LinkedTreeMap){
                     set=((LinkedTreeMap)value1).entrySet();
                }
                if(set!=null){
                    for (Object m:set) {
                        ls.put(((Map.Entry) m).getKey().toString(),((Map.Entry) m).getValue());
                    }
                }
                // contentItemCache must already hold an entry for this key.
                contentItemCache.get(key).put(key1,ls);

            }


            // The item leaves the pending list only after its caches are written, so the finish
            // check below counts it as done.
            NotOverItem.remove(selectItem);

            // The out-of-stock warning is shown only for stock type 3.
            if(stockTypeId!=null&&stockTypeId==3){
                stockAllow(selectItem.getDataSourceMap());
            }


            if (detailedQty!=null) {

                upDataItemData(selectItem.getDataSourceMap(),selectItem.getDataSourceMap(), detailedQty.getItem());
            }


            AppUtil.setUI(this, context -> supListViewAdapter.notifyDataSetChanged());
            // The finish sign needs no pending items, no failures and at least one candidate. An
            // empty candidate list never shows it.
            if (NotOverItem.size() == 0 && FailureItem.size() == 0 && SelectItem.size()>0) {

                AppUtil.setUI(this, context -> {
                    loading.setVisibility(View.GONE);
                    overSign.setVisibility(View.VISIBLE);
                });

            }
        } catch (Exception e) {
            // Any error while finishing moves the item to the failure list and drops its load
            // marker, so it is not counted as loaded.
            selectItem.getDataSourceMap().remove(statu);
            AddFailureItem(selectItem);
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.GetLastFailure), e);
        }

    }


    /**
     * 设置完成,单据各个详细界面的完成Set Complete.
     */
    private void setComplete() {

        try {

            // The cached cursor decides which field gets focus once loading is done. An empty
            // cursor leaves focus unchanged.
            final String control= CacheUtil.getCursor();
            final AppCompatActivity activity=this;
            AppUtil.setUI(this, context -> {
                if (StringUtil.isNotEmpty(control)) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    switch (control){
                        // The case labels must equal the cursor values exactly.
                        case "单价":
                            ControlUtil.goFocus(activity,detailedPrice);
                            imm.showSoftInput(detailedPrice.getContentView(), InputMethodManager.SHOW_FORCED);
                            break;
                        case "生产日期":
                            // For this project the production-date cursor moves to the memo field
                            // instead of the production date.
                            if(AppProjectEnum.SD3000DZ.getProjectId().equals(CacheUtil.getCurrentAppProject().getId().toString())){
                                if(detailedMemo!=null){
                                    ControlUtil.goFocus(activity,detailedMemo);
                                    imm.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            }else{
                                if(detailedProduce!=null){
                                    ControlUtil.goFocus(activity,detailedProduce);
                                    imm.showSoftInput(detailedProduce.getContentView(), 0);
                                }
                            }
                            break;
                        // Any other cursor value focuses quantity. Quantity and price force the
                        // keyboard open, while the other fields request it without flags.
                        default:
                            if(detailedQty!=null) {
                                ControlUtil.goFocus(activity,detailedQty);
                                imm.showSoftInput(detailedQty.getContentView(), InputMethodManager.SHOW_FORCED);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG()+getString(R.string.SetCompleteFailure), e);
        }

    }

    /**
     * 预留数据源
     *
     * @param selectGood 选中商品项
     */
    private void reserveControlDataSource(LinkedTreeMap selectGood) {
        try {
            // The item is looked up by the key column, then by its camelCase form, because rows
            // may use either naming.
            Object key = selectGood.get(keyColumn);
            if (key == null) {
                key = selectGood.get(StringUtil.underlineToCamel(keyColumn, "_"));
            }
            Map data = null;
            Map content = null;
            if (key != null && StringUtil.isNotEmpty(key.toString())) {
                data = controlSourceData.get(key.toString());
                content = controlContentItem.get(key.toString());
            }
            // Controls are restored only when both the source data and the content exist for this
            // key. A partial match leaves the controls untouched.
            if (data != null && content != null) {
                for (Control control : detailedControls) {
                    //设置编辑框数据,前台不再转换,控件值与原始数据相同
                    control.setDataSource(data.get(control.getName()));
                    control.setContent(content.get(control.getName()));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ReserveControlDataSourceFailure), ex);
        }
    }

    /**
     * 预留控件
     *
     * @param selectGood 选中的商品项
     */
    private void reserveControl(LinkedTreeMap selectGood) {
        try {
            for (Control control : detailedControls) {
                // The name column supplies the display text, and the code column supplies the
                // value.
                String name = control.getColumnText();
                String column = control.getColumnName();
                //名称存在
                if (StringUtil.isNotEmpty(name)) {
                    Object value = selectGood.get(name);
                    if (value == null) {
                        value = selectGood.get(StringUtil.underlineToCamel(name, "_"));
                    }
                    if (StringUtil.isNotEmpty(value)) {
                        control.setText(value.toString());
                    }
                }
                //代码列存在
                if (StringUtil.isNotEmpty(column)) {
                    Object value = selectGood.get(column);
                    if (value == null) {
                        value = selectGood.get(StringUtil.underlineToCamel(column, "_"));
                    }
                    if (StringUtil.isNotEmpty(value)) {
                        //名称不存在显示代码列
                        if (StringUtil.isEmpty(name)) {
                            control.setText(value.toString());
                        }
                        control.setValueNoOrigin(value);
                    }
                }
            }
            //赠品不为空，所有折不存在
            if (detailedGift != null && detailedOriginalPrice == null && detailedDiscPrice == null) {
                String gift = StringUtil.getDataStr(selectGood, detailedGift.getColumn());
                if (gift != null) {
                    if (gift.equals("1") || gift.toLowerCase().equals("true") || gift.toLowerCase().equals("t")) {
                        afreshGetPrice(selectGood);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ReserveControlFailure), ex);
        }
    }

    /**
     * 监听返回键，退出窗口
     *
     * @param keyCode 键码
     * @param event   事件
     * @return true or false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key asks for confirmation before finishing with RESULT_CANCELED. Returning
            // true consumes the key even if the user declines. The key falls through to super only
            // if building the dialog throws.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                TipDialog tip = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
                tip.SetTipConfirmListener(e->{
                    if(e)
                    {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                tip.show();
                return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.OnKeyDownFailure), ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拦截触碰事件
     *
     * @param event 触事件
     * @return true or false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The check runs only on ACTION_DOWN and before super, so the panel is closed before any
        // child sees the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RemoveDisplayView(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 点击事件，隐藏搜索/添加布局
     *
     * @param event 事件
     */
    private void RemoveDisplayView(MotionEvent event) {
        try {
            if (searchSelectView != null && searchSelectView.getParent() != null) {
                RemoveConditionView(event, this.searchSelectView, searchSelectButton);
                // The panel no longer having a parent means the outside touch closed it, so the
                // search data is refreshed once at that point.
                if (searchSelectView == null || (searchSelectView != null && searchSelectView.getParent() == null)) {
                    UpdateSearchSelectData();
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveDisplayViewFailure), ex);
        }
    }

    /**
     * 关闭条件选择
     *
     * @param event               事件
     * @param mConditionView      条件面板
     * @param mConditionMoreView  条件按钮
     */
    private void RemoveConditionView(MotionEvent event, View mConditionView, View mConditionMoreView){
        try {
            int[] p1 = new int[2];
            mConditionView.getLocationOnScreen(p1);
            int x1 = p1[0]; // 获取组件当前位置的横坐标
            int y1 = p1[1]; // 获取组件当前位置的纵坐标
            int[] pk = new int[2];
            mConditionMoreView.getLocationOnScreen(pk);
            int xk = pk[0]; // 获取组件当前位置的横坐标
            int yk = pk[1]; // 获取组件当前位置的纵坐标
            // A touch inside the panel, or on the button that opens it, keeps the panel open. The
            // bounds are inclusive of the edges.
            if ((event.getY() >= y1 && event.getY() <= y1 + mConditionView.getHeight() && event.getX() >= x1 && event.getX() <= x1 + mConditionView.getWidth())
                    || (event.getY() >= yk && event.getY() <= yk + mConditionMoreView.getHeight() && event.getX() >= xk && event.getX() <= xk + mConditionMoreView.getWidth())) {
                //点击在面板或按钮范围内，不关闭
            } else {
                RemoveSelectView(mConditionView);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveConditionViewFailure), ex);
        }
    }

    /**
     * 获取原价
     *
     * @param selectGoodItem 选中商品项
     */
    private void getSelectItemOriginPrice(SupListViewItem selectGoodItem) {
        if (selectGoodItem != null) {
            try {
                Map data = selectGoodItem.getDataSourceMap();
                // The original price is taken from the price column when a separate
                // discounted-price column exists, and from the original-price column when that
                // exists. Otherwise it is derived back from price and discount.
                if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(data, detailedPrice.getColumn());
                } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                    selectOriginPrice = StringUtil.getDataStr(data, detailedOriginalPrice.getColumn());
                } else if (detailedPrice != null && detailedDisc != null && DiscChangePrice.equals(1)) {
                    String price = StringUtil.getDataStr(data, detailedPrice.getColumn());
                    String disc = StringUtil.getDataStr(data, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc) && detailedDisc.getDefValue() != null) {
                        // A default discount of 1.0 means the discount is stored as a fraction, so
                        // 80/0.8 = 100. Otherwise it is a percent, so 80*100/80 = 100.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            selectOriginPrice = CalculatorUtil.calc(price + "/" + disc);
                        } else {
                            selectOriginPrice = CalculatorUtil.calc(price + "*" + 100 + " / " + disc);
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(this,this.getTAG()+getString(R.string.GetSelectItemOriginPriceFailure), ex);
            }
        }
    }

    /**
     * 更改价格
     *
     * @param control 控件
     * @param data    数据源
     */
    private void changePrice(Control control, Map data) {
        try {
            //当前执行逻辑，适用于原价，折扣，折后价情况
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price = builder.getPrice();
                String disc = builder.getDisc();
                String discPrice = builder.getDiscPrice();
                if (detailedPrice == control) {
                    // The discounted price is price/100*disc, so the discount is in percent here.
                    // For example, 200/100*90 = 180.
                    String newDiscPrice = CalculatorUtil.calc(price + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedDiscPrice.setText(newDiscPrice);
                        detailedDiscPrice.setValue(newDiscPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            // The big-unit price is price times rate. A missing rate counts as 0,
                            // so the big-unit price becomes 0. For example, price 5 and rate 12
                            // give 60.
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedDiscPrice.getColumn())) {
                            data.put(detailedDiscPrice.getColumn(), newDiscPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), newDiscPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            // The big-unit price is written only when the row already has a key
                            // for it. Otherwise the row is left without one.
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    String newDiscPrice = CalculatorUtil.calc(price + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedDiscPrice.setText(newDiscPrice);
                        detailedDiscPrice.setValue(newDiscPrice);
                    } else {
                        if (data.containsKey(detailedDiscPrice.getColumn())) {
                            data.put(detailedDiscPrice.getColumn(), newDiscPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), newDiscPrice);
                        }
                    }
                } else if (detailedDiscPrice == control) {
                    // The reverse step is disc = discPrice/price*100, so 180/200*100 = 90. A zero
                    // price would divide by zero, so the discount falls back to 100.
                    String disPrice = "100";
                    if (!Double.valueOf(price).equals(0.0)) {
                        disPrice = CalculatorUtil.calc(discPrice + "/" + price + "*" + disPrice);
                    }
                    if (data == null) {
                        //显示百分比，值按默认值格式
                        String discValue = Double.valueOf(detailedDisc.getDefValue()).equals(1.0)
                                ? CalculatorUtil.calc(disPrice + "/" + 100) : disPrice;
                        detailedDisc.setText(disPrice);
                        detailedDisc.setValue(discValue);
                    } else {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            disPrice = CalculatorUtil.calc(disPrice + "/" + 100);
                        }
                        if (data.containsKey(detailedDisc.getColumn())) {
                            data.put(detailedDisc.getColumn(), disPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), disPrice);
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null && detailedOriginalPrice != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price = builder.getPrice();
                String disc = builder.getDisc();
                String originPrice = builder.getOriginPrice();
                if (detailedPrice == control) {
                    if (Double.valueOf(originPrice).equals(0.0)) {
                        originPrice = "100";
                    } else {
                        // The originPrice variable is reused to hold the new discount:
                        // price/origin*100 rounded to 2 places, so 45/50*100 = 90.00. A zero
                        // original price gives 100 instead.
                        originPrice = CalculatorUtil.calc(price + "/" + originPrice + "*" + 100, 2);
                    }
                    if (data == null) {
                        // When the builder says the discount is not a percentage, the value is
                        // stored as a fraction to 4 places (0.9000), while the text keeps 90.00.
                        String discValue = !builder.isPercentage
                                ? CalculatorUtil.calc(originPrice + "/" + 100, 4) : originPrice;
                        detailedDisc.setText(originPrice);
                        detailedDisc.setValue(discValue);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        StringUtil.modifySourceByControlStr(data, originPrice,
                                !builder.isPercentage ? CalculatorUtil.calc(originPrice + "/" + 100, 4) : originPrice, detailedDisc);

                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    // Without an original price no new price can be derived from the discount, so
                    // the edit is left as is.
                    if (Double.parseDouble(originPrice) == 0) {
                        return;
                    }
                    String newPrice = CalculatorUtil.calc(originPrice + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedPrice.setText(newPrice);
                        detailedPrice.setValue(newPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedPrice.getColumn())) {
                            data.put(detailedPrice.getColumn(), newPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                } else if (detailedOriginalPrice == control) {
                    // The price is origin/100*disc, so 50/100*90 = 45. There is no zero guard
                    // because this only multiplies.
                    String newPrice = CalculatorUtil.calc(originPrice + "/" + 100 + "*" + disc);
                    if (data == null) {
                        detailedPrice.setText(newPrice);
                        detailedPrice.setValue(newPrice);
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            Object rate = detailedBigUnitRate.getValue();
                            if (rate == null) {
                                rate = 0;
                            }
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                        }
                    } else {
                        if (data.containsKey(detailedPrice.getColumn())) {
                            data.put(detailedPrice.getColumn(), newPrice);
                        } else {
                            data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                        }
                        //改价后如果存在大单位换算率，更新大单位价
                        if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                            String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        }
                    }
                }
            } else if (detailedPrice != null && detailedDisc != null) {
                ChangePriceBulider builder = new ChangePriceBulider().setMap(data);
                builder.setPrice(detailedPrice).setDisc(detailedDisc);
                builder.getPrice();
                String disc = builder.getDisc();
                if (detailedPrice == control) {
                    // In the price-and-discount-only layout, a manual price edit resets the
                    // discount to 100, or to 1 when the discount is kept as a fraction. This
                    // happens only when DiscChangePrice is 1.
                    if (DiscChangePrice == 1) {
                        String discStr = "100";
                        if (data == null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        } else {
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                discStr = CalculatorUtil.calc(discStr + "/" + 100);
                            }
                            if (data.containsKey(detailedDisc.getColumn())) {
                                data.put(detailedDisc.getColumn(), discStr);
                            } else {
                                data.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discStr);
                            }
                        }
                    }
                } else if (detailedDisc == control) {
                    if (DiscChangePrice == 1) {
                        // The new price comes from selectOriginPrice, which
                        // getSelectItemOriginPrice must have filled for the current item. The
                        // result is origin/100*disc, so 100/100*80 = 80.
                        String newPrice = CalculatorUtil.calc(selectOriginPrice + "/" + 100 + "*" + disc);
                        if (data == null) {
                            detailedPrice.setText(newPrice);
                            detailedPrice.setValue(newPrice);
                            //改价后如果存在大单位换算率，更新大单位价
                            if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                                Object rate = detailedBigUnitRate.getValue();
                                if (rate == null) {
                                    rate = 0;
                                }
                                detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                            }
                        } else {
                            if (data.containsKey(detailedPrice.getColumn())) {
                                data.put(detailedPrice.getColumn(), newPrice);
                            } else {
                                data.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), newPrice);
                            }
                            //改价后如果存在大单位换算率，更新大单位价
                            if (detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                                String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                                if (StringUtil.isNotEmpty(bigPriceColumn)) {
                                    Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                                    data.put(bigPriceColumn, CalculatorUtil.multiply(Double.parseDouble(newPrice), Double.parseDouble(rate.toString())));
                                }
                            }
                        }
                    }
                }
            } else if (detailedPrice == control && detailedBigUnitRate != null && detailedBigUnitPrice != null) {
                if (data == null) {
                    Object price = detailedPrice.getValue();
                    if (StringUtil.isEmpty(price)) {
                        price = "0";
                    }
                    Object rate = detailedBigUnitRate.getValue();
                    if (rate == null) {
                        rate = 0;
                    }
                    detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price.toString()), Double.parseDouble(rate.toString())));
                } else {
                    Double price = StringUtil.getData(data, detailedPrice.getName(), 0d);
                    String bigPriceColumn = StringUtil.getMapKey(data, detailedBigUnitPrice.getName());
                    if (StringUtil.isNotEmpty(bigPriceColumn)) {
                        Double rate = StringUtil.getData(data, detailedBigUnitRate.getName(), 0d);
                        data.put(bigPriceColumn, CalculatorUtil.multiply(price, Double.parseDouble(rate.toString())));
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.ChangePriceFailure), ex);
        }
    }

    //复制内容
    private SupListViewItem copy(Map data) {
        SupListViewItem item = new SupListViewItem();
        try {
            LinkedTreeMap<String, Object> dataSource = new LinkedTreeMap<String, Object>();
            // Keys are copied as strings into a new map, so edits to the copy do not touch the
            // source map.
            for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) data.entrySet()) {
                dataSource.put(entry.getKey().toString(), entry.getValue());
            }
            // The quantity, under its camelCase key, is always set to 1, overwriting any quantity
            // copied from the source. If copying fails, an item with no data source is returned.
            dataSource.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
            item.setDataSource(dataSource);
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.CopyFailure), ex);
        }
        return item;
    }

    /**
     * 增加失败项
     *
     * @param tempItem 失败项
     */
    @SuppressWarnings(value = {"unchecked"})
    private void AddFailureItem(SupListViewItem tempItem) {
        try {
            tempItem.setFailure(true);
            FailureItem.add(tempItem);
            // The item is added to the list first. The views are then switched through
            // AppUtil.setUI: the done sign and loading bar are hidden and the failure tip is
            // shown.
            AppUtil.setUI(this,e->{
                overSign.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                failureTip.setVisibility(View.VISIBLE);
            });
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.AddFailureItemFalure), ex);
        }
    }

    /**
     * 移除失败项
     *
     * @param tempItem 失败项
     */
    private void RemoveFailureItem(SupListViewItem tempItem) {
        try {
            if (tempItem.isFailure()) {
                tempItem.setFailure(false);
            }
            FailureItem.remove(tempItem);
            // The failure tip is hidden only once no failed items remain.
            if (FailureItem.size() == 0) {
                failureTip.setVisibility(View.GONE);
            }
            // The done sign is shown only when something is selected and nothing is left
            // unfinished. It is never hidden here.
            if (SelectItem.size() > 0 && NotOverItem.size() == 0) {
                overSign.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,this.getTAG()+getString(R.string.RemoveFailureItemFailure), ex);
        }
    }

    /**
     * 生成信息参数
     */
    private InfoParameter getInfoParameter() {
        // Each id is copied only when both its control and its value are non-null, so absent
        // controls leave fields unset. If an exception occurs, a toast is shown and the partly
        // filled parameter is still returned.
        InfoParameter parameter = new InfoParameter();
        try {
            if (billShipper != null && billShipper.getValue() != null)
                parameter.setShipperId(billShipper.getValue().toString());

            if (billShop != null && billShop.getValue() != null)
                parameter.setShopId(billShop.getValue().toString());

            if (billStore != null && billStore.getValue() != null)
                parameter.setStoreId(billStore.getValue().toString());

            if (billDept != null && billDept.getValue() != null)
                parameter.setDeptId(billDept.getValue().toString());

            if (billEmp != null && billEmp.getValue() != null)
                parameter.setEmpId(billEmp.getValue().toString());

            if (billCheckNo != null && billCheckNo.getValue() != null)
                parameter.setCheckNo(billCheckNo.getValue().toString());


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoParameterFailure), ex);
        }
        return parameter;
    }

    /**
     * 参数生成器
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private boolean show;
        /**
         * 选择的商品
         */
        private Map selectGood;


        public ParameterBuilder(BillParameter parameter, Map selectGood, boolean show) {
            this.parameter = parameter;
            this.show = show;
            this.selectGood = selectGood;
        }

        /**
         * The store is chosen in priority order. First comes the detail store, taken from the row
         * data when show is false and from the control when show is true. Next, if a replace
         * control exists, the replace store or the bill store is used depending on isReplace. Last
         * comes the bill store.
         */
        public ParameterBuilder setStore() {
            if (detailedStore != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedStore.getColumnName());
                if (value != null)
                    parameter.setStoreId(value.toString());
            } else if (detailedStore != null && show) {
                Object value = detailedStore.getValue();
                if (value != null)
                    parameter.setStoreId(value.toString());

            } else if (detailedReplace != null && !show) {
                if (isReplace(selectGood)) {
                    if (billReplaceStore != null) {
                        Object value = billReplaceStore.getValue();

                        if (value != null)
                            parameter.setStoreId(value.toString());

                    }
                } else if (billStore != null) {
                    Object value = billStore.getValue();

                    if (value != null)
                        parameter.setStoreId(value.toString());

                }
            } else if (detailedReplace != null && show) {
                // In show mode isReplace gets null instead of the selected row.
                if (isReplace(null)) {
                    if (billReplaceStore != null) {
                        Object value = billReplaceStore.getValue();

                        if (value != null)
                            parameter.setStoreId(value.toString());

                    }
                } else if (billStore != null) {
                    Object value = billStore.getValue();

                    if (value != null)
                        parameter.setStoreId(value.toString());

                }
            } else if (billStore != null) {
                Object value = billStore.getValue();

                if (value != null)
                    parameter.setStoreId(value.toString());

            }
            return this;

        }

        public ParameterBuilder setShop() {
            if (billShop != null) {
                Object value = billShop.getValue();

                if (value != null)
                    parameter.setShopId(value.toString());

            }
            // The allocation shop goes into a separate field, DShopId, so the bill's own shop id
            // is kept.
            if (billAllocationShop != null) {
                Object value = billAllocationShop.getValue();

                if (value != null)
                    parameter.setDShopId(value.toString());

            }
            return this;
        }

        public ParameterBuilder setGood() {
            if (detailedGood != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedGood.getColumnName());

                // If the raw column name finds nothing, the lookup is retried with the name passed
                // through underlineToCamel using "_" as the separator.
                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedGood.getColumnName(), "_"));

                if (value != null)
                    parameter.setGoodId(value.toString());
            } else if (detailedGood != null && show) {
                Object value = detailedGood.getValue();

                if (value != null)
                    parameter.setGoodId(value.toString());

            }
            return this;

        }

        public ParameterBuilder setUnit() {
            if (detailedUnit != null && !show) {
                Object value = StringUtil.getData(selectGood, detailedUnit.getColumnName());

                if (value != null)
                    parameter.setUnitId(value.toString());

                String rate = "1";
                Object controlTemp = null;
                if(StringUtil.isNotEmpty(unitRateColumn)){
                    rate = StringUtil.getData(selectGood,unitRateColumn, "1");
                    parameter.setUnitRate(rate);
                    // The rate from the row is set first. A per-row entry cached in
                    // controlContentItem under the unit control's name then overrides it.
                    controlTemp = controlContentItem.get(StringUtil.getDataStr(selectGood, keyColumn)).get(detailedUnit.getName());

                }

                if(controlTemp != null){
                    if(controlTemp instanceof Map){
                        rate = StringUtil.getData((Map)controlTemp,unitRateColumn, "1");
                    }
                    // For a SelectItem, an empty or missing rate falls back to "1".
                    if(controlTemp instanceof SelectItem){
                        rate = "1";
                        Object tempValue = ((SelectItem)controlTemp).getData(unitRateColumn);
                        if(tempValue != null && StringUtil.isNotEmpty(tempValue.toString())){
                            rate = tempValue.toString();
                        }
                    }
                    parameter.setUnitRate(rate);
                }
            } else if (detailedUnit != null && show) {
                Object value = detailedUnit.getValue();

                if (value != null)
                    parameter.setUnitId(value.toString());
                // In show mode the rate comes from the unit control's data map and defaults to
                // "1".
                String rate = StringUtil.getData(detailedUnit.getDataMap(),unitRateColumn, "1");
                if(StringUtil.isNotEmpty(rate)){
                    parameter.setUnitRate(rate);
                }
            }
            return this;

        }

        public ParameterBuilder setGift() {
            if (detailedGift != null && !show) {
                // Gift and batch read the row map directly, without StringUtil.getData, and then
                // retry with the converted key.
                Object value = selectGood.get(detailedGift.getColumnName());

                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedGift.getColumnName(), "_"));

                if (value != null)
                    parameter.setGiftId(value.toString());
            } else if (detailedGift != null && show) {
                Object value = detailedGift.getValue();

                if (value != null)
                    parameter.setGiftId(value.toString());
            }
            return this;

        }

        public ParameterBuilder setBatch() {
            if (detailedBatch != null && !show) {
                Object value = selectGood.get(detailedBatch.getColumnName());

                if (value == null)
                    value = selectGood.get(StringUtil.underlineToCamel(detailedBatch.getColumnName(), "_"));

                if (value != null)
                    parameter.setBatch(value.toString());
            } else if (detailedBatch != null && show) {
                Object value = detailedBatch.getText();

                // The batch text is used only while the control also holds a value, so leftover
                // text without a selection is ignored.
                if (value != null && detailedBatch.getValue() != null)
                    parameter.setBatch(value.toString());
            }
            return this;

        }


    }
    /**
     * 换单价生成器
     */
    private class ChangePriceBulider {
        private String price = "";
        private String disc = "";
        /**
         * Starts true and is only ever set to false by setDisc. It is never reset to true.
         */
        private Boolean isPercentage = true;
        private String discPrice = "";
        private String originPrice = "";
        private Control priceControl, discControl, discPriceControl, originPriceControl;
        private String TAG;
        private Map map;

        public String getPrice() {
            return price;
        }

        public ChangePriceBulider setPrice(Control priceControl) {
            try {
                if (map == null) {
                    // Without a map, values come from the control's displayed text. With a map,
                    // they come from the row column named by the control.
                    price = priceControl.getText();
                } else {
                    price = StringUtil.getDataStr(map, priceControl.getColumn());
                }

                // An empty price becomes "0" so later arithmetic always gets a number.
                if (StringUtil.isEmpty(price)) {
                    price = "0";
                }

                this.priceControl = priceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetPriceFailure ), ex);
            }
            return this;

        }

        public String getDisc() {
            return disc;
        }

        public ChangePriceBulider setDisc(Control discControl) {
            try {
                if (map == null) {
                    disc = discControl.getText();
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            if (Double.parseDouble(discControl.getDefValue()) == 1) {
                                isPercentage = false;
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                } else {
                    disc = StringUtil.getDataStr(map, discControl.getColumn());
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            if (Double.parseDouble(discControl.getDefValue()) == 1) {
                                isPercentage = false;
                                // A default value of 1 marks the discount as a non-percentage. A
                                // value read from the map is then multiplied by 100, for example
                                // 0.9 becomes 90. A value read from the control text is not
                                // scaled.
                                disc = CalculatorUtil.calc(disc + "*100");
                            }
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                }

                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }

                // A zero or empty discount is replaced by detailedDisc's default value, not
                // discControl's. A non-numeric discount throws here, the outer catch shows a
                // toast, and discControl is not stored.
                if (Float.parseFloat(disc) == 0) {
                    disc = detailedDisc.getDefValue();
                    try {
                        if (StringUtil.isNotEmpty(discControl.getDefValue())) {
                            // The default is cut to an int here, so 1.5 also counts as 1, unlike
                            // the exact comparisons above.
                            if (Double.valueOf(discControl.getDefValue()).intValue() == 1) {
                                isPercentage = false;
                                disc = CalculatorUtil.calc(disc + "*100");
                            }
                        }

                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
                    }
                }

                this.discControl = discControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscFailure ), ex);
            }
            return this;

        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control discPriceControl) {
            try {
                if (map == null) {
                    discPrice = discPriceControl.getText();

                } else {
                    discPrice = StringUtil.getDataStr(map, discPriceControl.getColumn());
                }

                if (StringUtil.isEmpty(discPrice)) {
                    discPrice = "0";
                }

                this.discPriceControl = discPriceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetDiscPriceFailure ), ex);
            }
            return this;

        }

        public String getOriginPrice() {
            return originPrice;
        }

        public ChangePriceBulider setOriginPrice(Control originPriceControl) {
            try {
                // The price is divided by the tax factor only when priceTypeId is 1. Any other
                // value takes the price as read, from the control text when no map is set and from
                // the map column otherwise.
                if (priceTypeId != 1) {
                    if (map == null) {
                        originPrice = originPriceControl.getText();

                    } else {
                        originPrice = StringUtil.getDataStr(map, originPriceControl.getColumn());
                    }
                } else {
                    // With no tax column, or no tax rate found, originPrice keeps what it already
                    // held. That is "" for a new builder, which becomes "0" below.
                    if (StringUtil.isNotEmpty(taxColumn)) {
                        if (map == null) {

                            String taxRate = StringUtil.getDataStr(selectGoodItem.getDataSourceMap(), taxColumn);
                            if (StringUtil.isNotEmpty(taxRate)) {
                                originPrice = originPriceControl.getText();
                                if (StringUtil.isNotEmpty(originPrice)) {
                                    // Removes tax from the price by dividing by (1 + taxRate/100)
                                    // and keeping 8 decimals with HALF_UP rounding. For example, a
                                    // price of 113 with a rate of 13 gives 113 / 1.13 =
                                    // 100.00000000. Dividing the rate by 100 always terminates, so
                                    // that inner divide needs no scale.
                                    originPrice = new BigDecimal(originPrice).divide((new BigDecimal(taxRate).divide(new BigDecimal(100))).add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                                }
                            }
                        } else {
                            String taxRate = StringUtil.getDataStr(map, taxColumn);
                            if (StringUtil.isNotEmpty(taxRate)) {
                                originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn());
                                if (StringUtil.isNotEmpty(originPrice)) {
                                    originPrice = new BigDecimal(originPrice).divide((new BigDecimal(taxRate).divide(new BigDecimal(100))).add(new BigDecimal(1)), 8, RoundingMode.HALF_UP).toString();
                                }
                            }
                        }
                    } else {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG(),"税率列名为空！！！");
                    }
                }
                if (StringUtil.isEmpty(originPrice)) {
                    originPrice = "0";
                }

                this.originPriceControl = originPriceControl;
            } catch (Exception ex) {

                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString( R.string.SetOriginPriceFailure ), ex);
            }
            return this;

        }

        public ChangePriceBulider() {

        }


        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;

        }

        public String getTAG() {
            if (StringUtil.isEmpty(TAG)){
                // The builder has its own TAG, separate from the activity's, so its toasts name
                // the builder.
                TAG = getString(R.string.ChangePriceBulider);
            }
            return TAG;
        }
    }
    public void setTitle(boolean isOffLine) {
        // Spaces are stripped from the label before the select suffix is appended.
        StringBuffer sb = new StringBuffer(label.replace(" ", "") + getString(R.string.txt_select));

        if (isOffLine) {
            // The offline marker is HTML, so it is rendered through Html.fromHtml. The online
            // title is set as plain text.
            sb.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(sb.toString()));
        } else {
            titleView.setText(sb.toString());
        }
    }

    @Override
    public void finish() {
        // Unregisters from the network monitor before finishing, so no network callbacks reach
        // this activity after it closes.
        NetWorkMonitorManager.getInstance().unregister(this);
        super.finish();
    }

    public String getTAG() {
        // Filled lazily from a string resource, because getString needs the activity's resources.
        if (StringUtil.isEmpty(TAG)){
            TAG = getString(R.string.GoodSelectActivity);
        }
        return TAG;
    }
}
