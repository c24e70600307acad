package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.TabItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.DrawLayoutBtn;
import com.zalvodex.app.select.BillSelectActivity;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

    /**
     * Shared by every BillActivity instance and readable from other threads, so a value set by one
     * screen is seen by the next; it starts at 0.
     */
    private static volatile Integer showCustomView = 0;

    public static Integer isShowCustomView() {
        return showCustomView;
    }
    public static void setShowCustomView(Integer customView){
        showCustomView = customView;
    }

    private LinearLayout tab_Header,tab_Source;
    private RelativeLayout tab_Body;
    private View headView,bodyView,sourceView;
    private ImageView menuView;
    private TextView btnCancel,btn_Save,amtView,rowView,qtyView,titleView;
    private TableLayout sumLayout;
    private String billId = "0",billName = "";
    private String masterAlias = "",detailedAlias="";

    private AppFun fun;
    private Long selectApiId ;
    private Long saveApiId;
    private String saveApiUrl;
    private String columns;
    String searchColumns;
    private Long unitRule;
    private Long appGoodId;
    private String keyColumn;
    private String autoColumn;
    private String codeColumn;
    private String goodIdColumn;
    private String sourceMasterColumns;
    private String detailedSortColumn;
    private String serialColumn;
    private String qtyColumn;
    private String priceColumn;
    private String amtColumn;
    private String taxColumn;
    private Long stockTypeId;
    private int priceTypeId;
    private  String selectKeyValue;
    private  String selectKeyValueType;
    private boolean isSelectCheck;
    private String mark;
    private String effectiveValue;
    private String batchValue;
    private String produceMarkValue;
    private String negatOutValue;
    private String checkApprovalWebApi;

    private boolean isNew;
    private AlertDialog normalDialog;
    private List<Control> masterControls, detailedControls;
    private SqliteDBManager sqliteDBManager;
    SupListViewAdapter supListViewAdapter;
    Map selectGood;

    private Integer editMode;
    String goodUnitName;

    private CheckBox cb_Scanning;
    private Boolean isLoadDetaile,isLoadMain;
    private String unitRateColumn,unitIdColumn,batchMarkColumn,produceMarkColumn,effectiveMarkColumn,negatOutMarkColumn;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<TabItem> tabItemList;
    private List<View> mViewList;
    private List<String> mTitleList;

    private TextView lRowView,lAmtView,lQtyView;
    private Long funTypeId;

    private boolean hasCheck,isApproval,canSelectGood,canPrint;//是否审核、是否审批、可否选货、可否打印

    private DrawerLayout drawerLayout;
    private DrawLayoutItem offLineItem;
    private DrawLayoutView drawLayoutView;

    private Integer DiscChangePrice;

    private boolean searchEdit;     //是否查询用于修改
    private String detailedKeyColumn,detailedAutoColumn,foreignKeyColumn;
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener;
    private int hasApproval;

    private boolean isScaning() {return cb_Scanning.isChecked();}

    /**
     * Called through NetWorkMonitorManager after this activity registers in onCreate. It acts only
     * when CacheUtil.canTurnOff() is true and the offline menu item exists, then switches the
     * title and the offline item on the UI thread.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        if(CacheUtil.canTurnOff() && offLineItem != null) {
            AppUtil.setUI(this, context -> {
                setTitle(true);
                offLineItem.setValue(true);
                offLineItem.getAdapter().notifyDataSetChanged();
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_bill);
            // Registering here is what lets onNetWorkStateChange receive network state changes.
            NetWorkMonitorManager.getInstance().register(this);

            //输单监听
            BillBarcodeUtil.setListener(barcodeListener);

            // Opening a bill while the app is in OnLine2OffLine moves the state on to
            // Turn2OffLine.
            if (AppUtil.getAppState() == AppStates.OnLine2OffLine)
                AppUtil.setAppState(AppStates.Turn2OffLine);

            // billId is the cache key for the AppFun and is later passed to Long.valueOf for
            // permission checks, so it must be a numeric string.
            billId = getIntent().getStringExtra("BillId");
            selectKeyValue = getIntent().getStringExtra("selectGoodKeyValue");
            selectKeyValueType = getIntent().getStringExtra("selectGoodKeyValueType");
            isSelectCheck = getIntent().getBooleanExtra("selectGoodKeyCheck", false);

            // Most settings below come only from this AppFun. unitRule is assigned only inside
            // this branch, so without an AppFun the unitRule check further down throws and
            // onCreate ends in the failure toast.
            AppFun appFun = CacheUtil.getAppFun(billId);
            fun = appFun;
            Long appGoodKey = null;
            String taxColumnDefault = null;
            if (appFun != null) {

                appGoodKey = appFun.getAppGoodId();
                billName = appFun.getName();
                masterAlias = appFun.getMasterAlias();
                detailedAlias = appFun.getDetailedAlias();
                selectApiId = appFun.getSelectApiId();
                saveApiId = appFun.getSaveApiId();
                saveApiUrl = CacheUtil.getWebApi(saveApiId);
                columns = appFun.getDetailColumns();
                // A missing unit rule counts as 1. Rule 2 makes the bill's unit id column act as
                // the good unit name (see below).
                unitRule = appFun.getUnitRule()==null?1L:appFun.getUnitRule().longValue();
                unitIdColumn = appFun.getUnitIdColumn();
                keyColumn = appFun.getKeyColumn();
                codeColumn = appFun.getCodeColumn();
                goodIdColumn = appFun.getGoodIdColumn();
                sourceMasterColumns = appFun.getMasterColumns();
                detailedKeyColumn = appFun.getDetailedKeyColumn();
                foreignKeyColumn = appFun.getForeignKeyColumn();
                detailedSortColumn = appFun.getSerialColumn();
                qtyColumn = appFun.getQtyColumn();
                priceColumn = appFun.getPriceColumn();
                amtColumn = appFun.getAmtColumn();
                stockTypeId = appFun.getStockTypeId();
                mark = appFun.getMark();
                serialColumn = appFun.getSerialColumn();
                autoColumn = appFun.getKeyAuto() ? keyColumn : null;
                detailedAutoColumn = appFun.getDetailedKeyAuto()?detailedKeyColumn:null;
                // Defaults when unset: price type 0, discount rule 2.
                priceTypeId = appFun.getPriceTypeId()!=null?appFun.getPriceTypeId().intValue():0;
                DiscChangePrice = appFun.getDiscRule()!=null?appFun.getDiscRule().intValue():2;//折扣规则
                taxColumn = StringUtil.isNotEmpty(appFun.getTaxColumn()) ? appFun.getTaxColumn() : taxColumnDefault;

                // Defaults when unset: no check step, but selecting goods and printing are
                // allowed.
                hasCheck = appFun.getHasCheck()!=null && appFun.getHasCheck();
                canSelectGood =appFun.getCanSelectGood()==null ||  appFun.getCanSelectGood();
                canPrint =appFun.getCanPrint()==null || appFun.getCanPrint();

                isLoadMain = appFun.getLoadMain() != null && appFun.getLoadMain();
                isLoadDetaile = appFun.getLoadDetaile()!=null && appFun.getLoadDetaile();
                funTypeId = appFun.getFunTypeId();
                // hasApproval is read only when the bill has a check step; otherwise it keeps 0
                // and isApproval stays false. Value 1 turns approval on and loads the
                // check-approval API. Value 2 loads the API but leaves isApproval unchanged. An
                // unset API id is looked up as 0.
                if(hasCheck)
                    hasApproval = appFun.getHasApproval()==null?0:appFun.getHasApproval().intValue();
                switch (hasApproval){
                    case 0:
                        isApproval = false;
                       break;
                    case 1:
                        isApproval = true;
                        checkApprovalWebApi = CacheUtil.getWebApi(appFun.getCheckApprovalApi()==null?0L:appFun.getCheckApprovalApi().longValue());
                        break;
                    case 2:
                        checkApprovalWebApi = CacheUtil.getWebApi(appFun.getCheckApprovalApi()==null?0L:appFun.getCheckApprovalApi().longValue());
                       break;
                }
            }
            AppGood appGood = CacheUtil.getAppGood(appGoodKey);
            if(appGood != null){
                appGoodId = appGood.getId();
                searchColumns = appGood.getColumns();
                goodUnitName = appGood.getGoodUnitIdColumn();
                unitRateColumn = appGood.getUnitRateColumn();
                batchMarkColumn = appGood.getBatchMarkColumn();
                batchValue = appGood.getBatchValue();
                produceMarkColumn = appGood.getProduceMarkColumn();
                produceMarkValue = appGood.getProduceMarkValue();
                effectiveMarkColumn = appGood.getEffectiveMarkColumn();
                effectiveValue = appGood.getEffectiveValue();
                negatOutMarkColumn = appGood.getNegatOutMarkColumn();
                negatOutValue = appGood.getNegatOutValue();

            }
            // With unit rule 2 this replaces the unit column taken from AppGood.
            if (unitRule.intValue() == 2)
                goodUnitName = unitIdColumn;

            // A key value passed in the intent opens an existing bill for editing instead of
            // creating a new one.
            if(StringUtil.isNotEmpty(selectKeyValue))
                searchEdit = true;

            // The views are built on the UI thread in this order. Control setup then runs on a
            // worker thread. A new bill is created back on the UI thread, while an edited bill
            // loads its master record from the worker thread with isNew set to false.
            init();
            initTab();
            initMenu();
            initView();
            initGoodView();
            initGoodSearch();
            new Thread(() -> {
                initControl();
                if (searchEdit) {
                    isNew = false;
                    initEditMaster();
                }
                else
                    AppUtil.setUI(this,context -> createNewBill());
            }).start();
        }catch (Exception e){
            // Any failure during setup only shows a toast; the activity stays open.
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.OnCreateFailure), e);
        }
    }

    private void init(){
        try {
            sqliteDBManager = SqliteDBManager.getInstance(this);
            titleView = (TextView) findViewById(R.id.bill_Title);
            ImageView btnBack = (ImageView) findViewById(R.id.bill_btnBack);
            TextView btnSelect = (TextView) findViewById(R.id.bill_btnSelect);
            TextView btnNew = (TextView) findViewById(R.id.bill_btnNew);
            btn_Save = (TextView) findViewById(R.id.bill_btnSave);
            btnCancel = (TextView) findViewById(R.id.bill_btnCancel);
            sumLayout = (TableLayout) findViewById(R.id.bill_total_view);
            // The New and Select buttons are hidden for the SD3000DZ project and for direct bills.
            if(AppProjectEnum.SD3000DZ.equals(AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId()))
                    || AppFunTypeEnum.DirectBill == AppFunTypeEnum.getAppFunTypeEnumByID(fun.getFunTypeId())) {
                btnNew.setVisibility(View.GONE);
                btnSelect.setVisibility(View.GONE);
            }else {
                btnNew.setVisibility(View.VISIBLE);
                btnSelect.setVisibility(View.VISIBLE);
            }
            rowView = (TextView) findViewById(R.id.bill_item_rows);
            qtyView = (TextView) findViewById(R.id.bill_item_qty);
            amtView = (TextView) findViewById(R.id.bill_total_amt);

            // Passes true whenever the app is not fully online or offline search is active.
            setTitle(AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch());

            btnBack.setOnClickListener(view -> {
                try {
                    // The back icon goes through onKeyDown so it gets the same handling as the
                    // hardware back key.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + "btnBack.setOnClickListener", e);
                }
            });

            btn_Save.setOnClickListener(view -> {
                try {
                    SaveBillBefore();
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + "btn_Save.setOnClickListener", e);
                }
            });
            btnCancel.setOnClickListener(view -> {
                try {
                    TipDialog tipDialog = new TipDialog(BillActivity.this, ResUtil.getString("txt_tips"), ResUtil.getString("txt_whether") + ResUtil.getString("txt_clear") + "?");
                    // The bill is cleared only after the user confirms.
                    tipDialog.SetTipConfirmListener(isConfirm -> {
                        if (isConfirm) {
                            clearBill();
                            tipDialog.dismiss();
                        }
                    });
                    tipDialog.show();
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + "btnCancel.setOnClickListener", e);
                }
            });

            //选单
            btnSelect.setOnClickListener(view -> {
                try {
                    // Without a bound query API the click fails with a toast.
                    if (selectApiId == null) throw new Exception(getString(R.string.未绑定查询接口));
                    if (PermissionUtil.isHadPermission(Long.valueOf(billId), "brower")) {

                        // The save prompt appears only when the bill has rows, the app is online
                        // and the user may add. In every other case the query screen opens
                        // directly. If the user confirms but CanSaveBill() is false, the save runs
                        // with no callback and the query screen does not open. If the user
                        // declines, the screen opens without saving.
                        if (this.supListViewAdapter.getCount() > 0) {
                            if (AppUtil.getAppState() == AppStates.OnLineing) {
                                // The wording depends on whether this bill is new or being edited.
                                String promptMessage = isNew ? "当前单据未保存，是否保存？" : "是否保存修改？";
                                if (PermissionUtil.isHadPermission(Long.valueOf(billId), "add")) {
                                    TipDialog tipDialog = new TipDialog(BillActivity.this, getString(R.string.txt_friendlytips), promptMessage);
                                    tipDialog.SetTipConfirmListener(isConfirm -> {
                                        if (isConfirm) {
                                            if (CanSaveBill())
                                                SaveBill(DrawLayoutBtn.Nothing, getSaveParameter(true), () -> ControlUtil.openMessage(BillActivity.this, billId, billName + getString(R.string.txt_query), -1L, "", 2L, 1, -1, billName, selectApiId, "", "", "", "", "", BillSelectActivity.class));
                                            else
                                                SaveBill(DrawLayoutBtn.Nothing, getSaveParameter(true), null);
                                        } else
                                            ControlUtil.openMessage(BillActivity.this, billId, billName + getString(R.string.txt_query), -1L, "", 2L, 1, -1, billName, selectApiId, "", "", "", "", "", BillSelectActivity.class);
                                    });
                                    tipDialog.show();
                                } else
                                    ControlUtil.openMessage(BillActivity.this, billId, billName + getString(R.string.txt_query), -1L, "", 2L, 1, -1, billName, selectApiId, "", "", "", "", "", BillSelectActivity.class);

                            } else
                                ControlUtil.openMessage(BillActivity.this, billId, billName + getString(R.string.txt_query), -1L, "", 2L, 1, -1, billName, selectApiId, "", "", "", "", "", BillSelectActivity.class);
                        } else
                            ControlUtil.openMessage(BillActivity.this, billId, billName + getString(R.string.txt_query), -1L, "", 2L, 1, -1, billName, selectApiId, "", "", "", "", "", BillSelectActivity.class);
                    } else {
                        AppUtil.Toast(this, "无权限进行该操作");
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + "btnSelect.setOnClickListener", e);
                }
            });
            // An item event from a header control jumps to the first tab. An event from a detail
            // control commits the good being entered in the dialog.
            ControlUtil.setOnViewItemListenerControl((context, control) -> {
                if (masterControls.contains(control)) {
                    viewPager.setCurrentItem(0);
                } else if (detailedControls.contains(control)) {
                    try {
                        //明细编辑控件
                        View focusView = normalDialog.getCurrentFocus();
                        if (focusView instanceof EditText){
                            focusView.clearFocus();
                        }

                        // editMode 2 updates the selected row and then returns to mode 1. Any
                        // other mode adds the good as a new row. Either way the dialog closes and
                        // the good inputs are cleared.
                        if (editMode.equals(2)) {
                            editBillGoodItem(selectGood);
                            editMode = 1;
                            if(normalDialog != null) normalDialog.dismiss();
                            clearBillGood();
                        }
                        else {
                            addGood(getBillItem(true, selectGood), true);
                            if(normalDialog != null) normalDialog.dismiss();
                            clearBillGood();
                        }
                    }catch (Exception e){
                        // The barcode handler is told this item is finished even when adding or
                        // editing fails.
                        BillBarcodeUtil.oneComplete();
                        AppUtil.Toast(this, "OnViewItemListenerControl Failure", e);
                    }
                }
            });
        }catch (Exception e){
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitFailure), e);
        }
    }

    private void initTab(){
        try {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);

            headView = LayoutInflater.from(this).inflate(R.layout.billheader_layout,null);
            bodyView = LayoutInflater.from(this).inflate(R.layout.billbody_layout,null);
            sourceView = LayoutInflater.from(this).inflate(R.layout.billsource_layout,null);
            tab_Header = (LinearLayout) headView.findViewById(R.id.billtab_header);
            tab_Body =  (RelativeLayout) bodyView.findViewById(R.id.billtab_Body);
            tab_Source = (LinearLayout) sourceView.findViewById(R.id.billtab_Source);
            lRowView = (TextView) bodyView.findViewById(R.id.bill_item_lrows);
            lQtyView = (TextView) bodyView.findViewById(R.id.bill_item_lqty);
            lAmtView = (TextView) bodyView.findViewById(R.id.bill_total_lamt);


            // These lists stay index-aligned: 0 header, 1 body, 2 source.
            mViewList.add(headView);
            mViewList.add(bodyView);
            mViewList.add(sourceView);

            mTitleList.add(getString(R.string.txt_header));
            mTitleList.add(getString(R.string.txt_body));
            mTitleList.add(getString(R.string.txt_source));

            TabItem tabItem = new TabItem();
            tabItem.setTitle(getString(R.string.txt_header));
            tabItem.setView(headView);
            tabItemList.add(tabItem);

            TabItem tabItem2 = new TabItem();
            tabItem2.setTitle(getString(R.string.txt_body));
            tabItem2.setView(bodyView);
            tabItemList.add(tabItem2);

            TabItem tabItem3 = new TabItem();
            tabItem3.setTitle(getString(R.string.txt_source));
            tabItem3.setView(sourceView);
            tabItemList.add(tabItem3);

            initViewPagerAdapter();

            // The source tab is always removed. It is removed first so that index 1 still refers
            // to the body tab, which is also removed for function type 7, leaving only the header.
            removeTab(2);

            if(7L == funTypeId )

                removeTab(1);


        }catch (Exception e){
            AppUtil.Toast(this,getTAG() + getString(R.string.InitTabFailure),e);
        }
    }

    private void initMenu(){

        try {
            //侧滑菜单
            menuView = (ImageView) findViewById(R.id.bill_btnSet);

            drawerLayout = (DrawerLayout) findViewById(R.id.draw_menu);
            drawLayoutView = (DrawLayoutView) findViewById(R.id.draw_view);
            menuView.setOnClickListener(v -> {
                // The side menu opens from the right edge.
                drawerLayout.openDrawer(Gravity.RIGHT);
            });

            // Runs after the drawer views are found, since the menu data is shown in them.
            initMenuData();
        }catch (Exception e){

            AppUtil.Toast(this,getTAG() + getString(R.string.InitMenuFailure),e);
        }
    }
}
