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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private String qtyColumn;
    private String priceColumn;
    private String amtColumn;
    private String effectiveMarkColumn;
    private String effectiveValue;
    private String produceMarkColumn;
    private String produceMarkValue;
    private String batchMarkColumn;
    private String batchValue;
    private String unitRateColumn;
    private BillItem goodItem;
    //控件类型
    private Long controlType=1l;
    private Long unitRule;
    private Long stockTypeId;
    private int priceTypeId;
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
    private Map<String,Map> controlSourceData=new HashMap<>();
    private Map<String,Map> controlContentItem=new HashMap<>();
    private Map<String,Map> contentItemCache=new HashMap<>();
    private Map<String,Map> controlContentMap=new HashMap<>();
    //当前所选择的项
    private SupListViewItem selectGoodItem;
    private Integer ItemPosition=0;
    private List<BillItem> apiConfig=new ArrayList<>();
    private List<AppGoodCondition> searchData=new ArrayList<>();
    private List<Long> ConditionIds=new ArrayList<>();
    private List<MultiClassItem> classList=new ArrayList<>();
    private MultiClassItem selectClass;
    //物品总数
    private int typeNum=0;
    private Double qtyNum=0.0;
    private Double amtNum=0.0;
    private String statu="APP@BMDL@GOOD@STATU";
    private List<Control> masterControls=new ArrayList<>();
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
    private List<SupListViewItem> NotOverItem=new ArrayList<>();
    private List<SupListViewItem> FailureItem=new ArrayList<>();
    private String selectOriginPrice="";
    //物品主表控件
    private Control billType;
    private Control billCode;
    private Control billDate;
    private Control billPayDate;
    private Control billCreate;
    private Control billDept;
    private Control billEmp;
    private Control billDisc;
    private Control billRemark;
    private Control billShop;
    private Control billStore;
    private Control billReplaceStore;
    private Control billAuditor;
    private Control billClient;
    private Control billPayment;
    private Control billCurrency;
    private Control billTaxRate;
    private Control billVip;
    private Control billPricePlan;
    private Control billShipper;
    private Control billCheckNo;
    private Control billManageType;
    //二维物品明细控件
    private Control detailedGood;
    private Control detailedQty;
    private Control detailedPrice;
    private Control detailedDisc;
    private Control detailedDiscPrice;
    private Control detailedUnit;
    private Control detailedStore;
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
    private TextView totalNum;

    private AlertDialog normalDialog;

    private SqliteDBManager sqliteDBManager;
    private View goodView;
    private TextView titleView;
    private SupListView supListView;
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

    private boolean isHadClass=false;
    private List<AppGoodCondition> masterList=new ArrayList<>();

    private Control billAllocationShop;
    private Control billAllocationStore;
    private Control detailedStock;
    private Control detailedGiftQty;
    private Control detailedGift;
    private Control detailedReplace;
    private Control detailedVirtualStock;
    private Control detailedSalePrice;
    private Control detailedMemo;
    private Control detailedShop;
    private Control detailedAllocationStore;
    private Control billDefDisc;
    private Control detailedAvailableStock;
    private Control billPreferential;
    private Control detailedAllocationShop;

    private Control detailedBatchSwitch;
    private Switch shipperSwitch;

    private OnIListViewItemClickListener onIListViewItemClickListener = this::onListItemClick;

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
            // unitRule falls back to 1 above when the function gives none.
            if(unitRule == 2){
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
}
