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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    private boolean isHadClass = false;
    private int typeNum = 0;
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

    private Integer searchResult =0;
    //当前搜索条件
    private List<SearchParameter> nowSearchParameter;

    private List<BillItem> detailedConfig = new ArrayList<>();
    private List<BillItem> formulaList = new ArrayList<>();

    private Integer DiscChangePrice =1;
    //选择返回的结果
    private List<LinkedTreeMap> sourceResultData = new ArrayList<>();

    private Map<String,LinkedTreeMap> selectItemsCache = new HashMap<>();

    private Map<String,Map> controlSourceData = new HashMap<>();

    private Map<String,Map> controlContentItem = new HashMap<>();

    private Map<String, Map> contentItemCache = new HashMap<>();

    private Map<String, Map> controlContentMap = new HashMap<>();

    private Integer ItemPosition = 0;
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

    private AppGood good;

    private Control detailedGood;
    private Control detailedBarcode;
    private Control detailedStore;
    private Control detailedBatch;
    private Control detailedProduce;
    private Control detailedEffective;
    private Control detailedMemo;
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

    private ImageView shoping_cart;

    private TextView totalNum;

    private TextView red_tip;
    //--------------------购物车end-----------------------------------

    //============================查询管理完整视图======

    private View mShopingCartView;

    private RecyclerView ShopingCartRecycle;
    //====================界面控件=========

    private List<Control> masterControls = new ArrayList<>();

    private List<Control> detailedControls = new ArrayList<>();

    private Map<String,Control> supDetailedIndex = new HashMap<>();

    //主表控件
    private Control billCode;
    private Control billDate;
    private Control billCheckNo;
    private Control billShop;
    private Control billEmp;
    private Control billVip;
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

    private Double amtNum = 0.0;
    private Double qtyNum = 0.0;

    private String statu = "APP@BMDL@GOOD@STATU";

    OnInfoDataListener  infoDataListener = (context, control) -> getInfo(control);

    private LinearLayout optionLayout;

    private List<SupListViewItem> SelectItem = new ArrayList<>();

    private List<SupListViewItem> NotOverItem = new ArrayList<>();
    private List<SupListViewItem> FailureItem = new ArrayList<>();
    private SupListViewItem selectGoodItem;

    private String selectOriginPrice = "";

    //分类查询对象列表数据池
    private List<AppGoodCondition> searchData = new ArrayList<>();
    //当前选中的分类查询对象id
    private List<Long> ConditionIds = new ArrayList<>();
    //已选中分类
    private List<MultiClassItem> classList = new ArrayList<>();
    //已选中分类 单据选择对象
    private MultiClassItem selectClass;
    private  SqliteDBManager sqliteDBManager;

    private AlertDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window pans instead of resizing, so the soft keyboard does not reflow the list
            // layout.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activity_new_select);

            //网络监听
            NetWorkMonitorManager.getInstance().register(this);
            // An app that was switching from online to offline is moved on to the turning-offline
            // state when this screen opens.
            if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
                AppUtil.setAppState(AppStates.Turn2OffLine);
            }
            //获取请求参数
            billId = getIntent().getStringExtra("BillId");
            billName = getIntent().getStringExtra("BillName");
            label = getIntent().getStringExtra("Label");
            controlId = getIntent().getLongExtra("ControlId",-1L);
            // Without the extra, the control type is -1 here, not the field's default of 1.
            // Missing string extras leave the fields null rather than "".
            controlType = getIntent().getLongExtra("ControlType",-1L);
            controlMark = getIntent().getStringExtra("ControlMark");
            apiId = getIntent().getLongExtra("ApiId",-1L);
            webApi = getIntent().getStringExtra("WebApi");
            helpCodeColumn = getIntent().getStringExtra("HelpCodeColumn");
            columns = getIntent().getStringExtra("Columns");
            DiscChangePrice = getIntent().getIntExtra("DiscChangePrice",1);
            SerializableControlList serializableControlList = (SerializableControlList) getIntent().getExtras().get("MasterControls");
            // If master controls are absent, a toast is shown and loading continues with an empty
            // control list.
            if ( serializableControlList != null){
                masterControls = serializableControlList.getControls();
                for (Control control : masterControls) {
                    BindMasterMarkControl(control);
                }
            }else{
                AppUtil.Toast(this,"","传递主表数据为空");
            }
            // The goods bill item is keyed by both control id and control type.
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
            // Columns from the intent win, and the API value is used only when they are empty. A
            // null result is turned into "" so the contains() checks below can run.
            if (StringUtil.isEmpty(columns)){
                columns = "";
            }
            //加载单据配置
            AppFun appFun = CacheUtil.getAppFun(billId);
            Long goodId = null;
            if (appFun!=null){
                goodId = appFun.getAppGoodId();
                unitRule = appFun.getUnitRule();
                // Bills that set no unit rule fall back to rule 1.
                if (unitRule == null) {
                    unitRule = 1L;
                }
                unitIdColumn = appFun.getUnitIdColumn();
                qtyColumn = appFun.getQtyColumn();
                // An empty quantity column becomes "" so the replacement below writes an empty
                // quoted name rather than "null".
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
                // The tax column is only taken when it is non-empty. Otherwise it keeps its
                // previous value.
                if(StringUtil.isNotEmpty(appFun.getTaxColumn())){
                    taxColumn = appFun.getTaxColumn();
                }
                amtColumn = appFun.getAmtColumn();
                if (StringUtil.isEmpty(amtColumn)){
                    amtColumn = "";
                }
            }
            // Placeholders are matched with their surrounding quotes, so only whole quoted tokens
            // are swapped. For example, "Android@Good@Qty" with qtyColumn Qty becomes "Qty" in the
            // column list.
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
            if (unitRule == 2){
                goodUnitName = unitIdColumn;
            }
            init();
            initDetailedView();
            searchEvent() ;

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG()+getString(R.string.OnCreateFailure), ex);
        }
    }
    OnIListViewItemClickListener onIListViewItemClickListener = this::_lambda$new$1$NewSelectActivity;
    OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean value) {
            //选中状态
            try {
                // In multiple mode the checked item is appended to both lists. In single mode it
                // replaces the previous selection. SelectItem is kept in step with the list's own
                // selection either way.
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
                    // On uncheck, the row is restored and dropped from the pending and failed sets
                    // before totals are recalculated.
                    recoveryItem(supListViewItem);
                    NotOverItem.remove(supListViewItem);
                    RemoveFailureItem(supListViewItem);
                    sumData();
                    // The adapter refresh runs through setUI. Once nothing is selected, the
                    // loading, done and failure indicators are all hidden.
                    AppUtil.setUI(NewSelectActivity.this, (context) -> {
                        supListViewAdapter.notifyDataSetChanged();
                        if (SelectItem ==null || SelectItem.size() ==0){
                            loading.setVisibility(View.GONE);
                            overSign.setVisibility(View.GONE);
                            failureTip.setVisibility(View.GONE);
                        }
                    });
                }
            }catch (Exception ex){
                // An anonymous class rebinds this, so the activity is named explicitly.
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
    /**
     * Quantity changes rewrite the row and recalculate totals. Every other column is only written
     * back to the row's data.
     */
    OnSubItemValueChangeListener onSubItemValueChangeListener = (ListViewControl control)->{
        //数量变化时重算行数据并汇总，其余列直接回写数据源
        Object Obj2 = control.getValue();
        Object  sourceObj = control.getParent().getDataSource();
        Map source = null;
        // When the parent's data source is not a list item, source stays null and is passed on as
        // null.
        if (sourceObj instanceof SupListViewItem){
            source = ((SupListViewItem) sourceObj).getDataSourceMap();
        }
        try {
            Control control4 = null;
            // The edited column is looked up in the detail index. Only a Control result is acted
            // on, and other columns are ignored.
            Object data = StringUtil.getData(supDetailedIndex,control.getColumn());
            if(data!=null && data instanceof Control){
                control4 = (Control)data;
            }

            if (control4!=null){
                // The branch is chosen by the control's mark text, so a mark other than 数量 falls
                // to the default.
                switch (control4.getMark()){
                    //数量
                    case "数量":
                        if (control instanceof ListViewControlSecNum || control instanceof ListViewControlNum){
                            // An empty or null quantity is stored as "0", so the row and the
                            // totals never see a blank value.
                            Obj2 = Obj2==null||StringUtil.isEmpty(Obj2.toString())?"0":Obj2;
                            StringUtil.modifySourceByControlStr(source, Obj2.toString(), control4);
                            //覆盖相同字段
                            upDataItemData(source,source,control4.getItem());
                        }
                        // Totals are recalculated even when the editor is not a numeric control.
                        sumData();
                        break;
                    default:
                        // This returns at once, so editing a non-quantity column never changes the
                        // totals.
                        StringUtil.modifySourceByControlStr(source, String.valueOf(Obj2), control4);
                        return;
                }
            }
        }catch (Exception ex){
            // Inside a lambda, this is the activity itself.
            AppUtil.Toast(this, getTAG()+getString(R.string.OnSubItemKeyListenerDataChangeFailure), ex);
        }

    };
    private View.OnClickListener okBtnClickListener = (view) -> {
        try {
            // The picker is closed before the search data is refreshed with the chosen conditions.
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
            // Reset always falls back to the first condition object. An empty searchData throws
            // here, and the catch below reports it as a toast.
            ConditionIds.add(searchData.get(0).getId());
            // The notify is skipped when the recycler has no adapter yet.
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
     * This receives network state changes through the monitor registered in onCreate.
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

}
