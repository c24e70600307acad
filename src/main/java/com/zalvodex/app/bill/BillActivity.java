package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewControlCom;
import com.zalvodex.app.controls.suplistview.ListViewControlComEdit;
import com.zalvodex.app.controls.suplistview.ListViewControlEdit;
import com.zalvodex.app.controls.suplistview.ListViewControlNum;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemDelectListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemLongClickedListener;
import com.zalvodex.app.controls.suplistview.OnSubItemDataFilterListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.OnSupAdapterOtherDataBind;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.TabItem;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.wang.avi.AVLoadingIndicatorView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitor;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.DrawLayoutBtn;
import com.zalvodex.app.select.BillSelectActivity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.select.GoodSelectActivity;
import android.content.Intent;
import com.zalvodex.app.Check_Quote.CheckQuoteActivity;
import com.zalvodex.app.Feature.BillFunCheck.FunCheckBill;
import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.PrintSettingDialog.PrintData;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.enums.PrintSetMode;
import com.zalvodex.app.enums.PrintSetType;
import com.zalvodex.app.info.NewInfoActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvodex.app.Check_Quote.SourceListAdapter;
import com.zalvodex.app.Check_Quote.SourceGoodItem;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComMult;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.enums.OptionRoleEnum;
import android.view.MotionEvent;
import android.widget.ScrollView;
import com.zalvodex.app.controls.BarcodeControl.BarcodeControl;
import com.zalvodex.app.controls.BillEditText.BillEditText;
import com.zalvodex.app.controls.BillTextView.BillTextView;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SerializableControls;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.core.network.api.Msg;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Callback;
import com.zalvodex.app.core.util.SerializableHashMapUtil;
import com.zalvodex.app.core.util.VersionUtil;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import java.util.Iterator;
import okhttp3.Call;
import retrofit2.Response;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.util.Log;
import android.text.InputFilter;
import android.text.Spanned;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.core.exception.OffLineException;
import com.zalvodex.app.core.form.SaveBillParameter;
import java.text.ParsePosition;
import com.zalvodex.app.core.form.DBSystem;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import java.util.Collections;
import java.util.Set;
import com.zalvodex.app.controls.PrintTemplateDialog.PrintTemplateDialog;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.Divider.RecycleViewDivider;
import android.text.Html;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.enums.LDPIMark;
import com.zalvodex.app.select.DeliverData;

/**
 * Bill entry screen. It wires master and detail controls, barcode scanning, condition selection
 * and the detail list listeners, and keeps row values and totals in step after each edit.
 */
public class BillActivity extends AppCompatActivity {

    private String billName = "";                                                             //表单名称
    private int qtyScale = 4;                                                                 //数量小数位
    private List<SourceGoodItem> sourceGoodItems = new ArrayList<>();                         //双优列表从表
    private boolean  isNew = true;                                                            //是否新建
    private List<BillItem> masterConfig = new ArrayList<>();                                  //默认表单主表控件配置集合
    private List<Control> masterControls = new ArrayList<>();                                 //主要控件集合
    private List<Control> premiseControls = new ArrayList<>();                                //查询条件控件集合
    private List<BillItem> detailedConfig = new ArrayList<>();                                //默认表单从表控件配置集合
    private List<Control> detailedControls = new ArrayList<>();                               //从表描述控件集合
    private List<Control> closeControls = new ArrayList<>();                                  //闭合控制的控件集合
    /**
     * Keyed by control id, whereas supDetailedIndex is keyed by column text and looked up with the
     * sub item's column.
     */
    private Map<Long, Control> masterIndex = new HashMap<Long, Control>();             //主表控件索引
    private Map<Long, Control> detailedIndex = new HashMap<Long, Control>();           //默认从表控件索引
    private Map<String, Control> supDetailedIndex = new HashMap<String, Control>();    //双优从表控件索引


    Control detailedUnitRate;                                   //操作单位倍率列
    private Control detailedQty;                                //数量列
    private Control detailedBigUnitQty;                         //大单位数量列
    private Control detailUnitQty;                              //操作单位数量列
    private Control detailedBigUnitRate;                        //大单位倍率列
    private Control detailedSecUnitRate;                        //副单位倍率列
    private Integer editMode = 1;     //当前编辑模式:1新增,2修改
    private boolean isEditPattern = false;   //是否为处于编辑模式
    private Long appGoodId = null; //默认查询条件id
    private boolean hasCheck;

    private boolean canSelectGood=true;               //是否可以选择商品
    private boolean canPrint = true;        //是否可以打印
    EditText et_Barcode;     //条码输入框xml控件
    private TextView editView;      //编辑切换按钮
    private List<AppGoodCondition> masterList = new ArrayList<AppGoodCondition>();
    private List<AppGoodCondition> searchList;        //查询条件
    private String mark;
    Boolean isFromScan = false;      //是否进行了扫码
    Boolean isReturn = false;       //是否进行了退货
    private View selectConditionView;           //加载查询条件界面
    private RecyclerView scanTypeSelectRecycler;
    private Integer DiscChangePrice = 2;
    private String OriginPriceColumn = "@ORG_Price@";   //原单价取值域
    private List<Control> changeCodeControl = new ArrayList<>();
    Map selectGood;     //双优当前选中商品
    private List<Control> copyControls = new ArrayList<>();         //自动拷贝配置
    /**
     * Forwards info requests from controls to getInfo, ignoring the context.
     */
    OnInfoDataListener infoDataListener = (context,control)->getInfo(control);
    private SqliteDBManager sqliteDBManager; //本地缓存接口
    AVLoadingIndicatorView searchingBar;
    private boolean searchEdit = false;
    Long ConditionId;       //当前选中查询条件id
    SupListViewAdapter supListViewAdapter;      //从表适配器

    private List<TabItem> tabItemList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    private boolean success = false;

    //分页
    private Integer CurrentPageNum = 1;
    /**
     * Page size used for paged condition searches.
     */
    private Integer pageCount = 30;
    /**
     * Rows still left on the current page; premise searches wait until this reaches zero.
     */
    private int overNum = 0;   //当前页剩余数量

    private List<AppGoodConditionDetailed> detailedList;        //查询条件规则明细
    private List<AppGoodConditionDetailed> itemShowList;
    private List<SupListViewItemBase> goodSearchItems = new ArrayList<>();    //双优表单查询集合的从表

    /**
     * 条码处理监听器
     */
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener = (barcode, storeId, qty, scan) -> {
        try {
            // Every path that does not pass the barcode on to scanBarcode calls oneComplete,
            // including the failure path.
            if(getBarcodeParameter(barcode)!=null) {
                scanBarcode(getBarcodeParameter(barcode), scan);
            }else{
                BillBarcodeUtil.oneComplete();
            }
        } catch (Exception ex) {
            BillBarcodeUtil.oneComplete();
           AppUtil.Toast(this,getTAG()+getString(R.string.BarcodeListenerFailure),ex);
        }
    };

    /*
     *@className：重置按钮监听事件
     *@describe：恢复默认查询条件并关闭条件界面
     */
    private View.OnClickListener resetBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                BillBarcodeUtil.oneComplete();
                AppUtil.setUI(BillActivity.this, context -> {
                et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                searchingBar.setVisibility(View.GONE);
                });
                // The first saved condition is restored only when a default condition id exists.
                // It is stored under billName + "appGoodConditionId", so each bill keeps its own
                // choice.
                if (appGoodId != null) {
                    if (searchList != null && searchList.size() > 0) {
                        ConditionId = searchList.get(0).getId();
                        if (sqliteDBManager != null) {
                            sqliteDBManager.insert(billName + "appGoodConditionId", ConditionId.toString());
                        }
                    }

                }
                if (scanTypeSelectRecycler.getAdapter() != null) {
                    AppUtil.setUI(BillActivity.this,context->scanTypeSelectRecycler.getAdapter().notifyDataSetChanged());
                }

                RecyclerView recyclerView = selectConditionView.findViewById(R.id.list_condition_item);
                if (recyclerView.getAdapter() != null) {
                    itemShowList.clear();
                    AppUtil.setUI(BillActivity.this, context->recyclerView.getAdapter().notifyDataSetChanged());
                }


                ((ViewGroup) selectConditionView.getParent()).removeView(selectConditionView);
                selectConditionView.findViewById(R.id.btn_reset).setOnClickListener(null);
                selectConditionView.findViewById(R.id.btn_confirm).setOnClickListener(null);

            } catch (Exception ex) {
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.ResetBtnClickListenerFailure),ex);
            }
        }
    };
    /*
     *@className：确认按钮监听事件
     *@describe：将条件插入从表中
     */
    private View.OnClickListener okBtnClickListener = v -> {
        try {

            ((ViewGroup) selectConditionView.getParent()).removeView(selectConditionView);
            // The chosen condition id is saved before the detailed rows are built. Both fields are
            // then cleared so the next opening of the view starts empty.
            if (sqliteDBManager != null)
                sqliteDBManager.update(billName + "appGoodConditionId", ConditionId.toString());
            saveDetailedListData();

            detailedList = null;
            ConditionId = null;
            selectConditionView.findViewById(R.id.btn_reset).setOnClickListener(null);
            selectConditionView.findViewById(R.id.btn_confirm).setOnClickListener(null);
        } catch (Exception ex) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OkBtnClickListenerFailure),ex);
        }
    };

    /*
     *@className：从表下拉数据源过滤
     *@describe：单价列按价格权限过滤
     */
    private OnSubItemDataFilterListener onSubItemDataFilterListener = (control,items)->{
         // If the lookup fails before an assignment, the caller receives this empty list.
         List list = new ArrayList();
        try {

            Object col = StringUtil.getData(supDetailedIndex,control.getColumn());
            if(col instanceof Control){
                switch(((Control) col).getMark()){
                    case "单价":
                        // Only unit price columns are filtered by price permission, matching on
                        // the "name" key. All other columns get their items unchanged.
                        list = PermissionUtil.filterPrices(items,"name");
                        break;
                    default:
                        list = items;
                }
            }else{
                list = items;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this,getTAG()+getString(R.string.OnSubItemDataFilterListenerFailure),ex);
        }
        return list;
    };
    /*
     *@className：从表编辑控件的查询参数、接口和控件配置
     */
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {

        @Override
        public BillParameter getParameter(ListViewControl control) {
            BillParameter billParameter = null;
            try {
                Map map = null;
                Object dataSource = control.getParent().getDataSource();
                if(dataSource instanceof SupListViewItem) {
                    map = ((SupListViewItem)dataSource).getDataSourceMap();
                }
                //定位到控件
                Object col = StringUtil.getData(supDetailedIndex,control.getColumn());
                Control dataCol = null;
                if(col instanceof Control){
                     dataCol = (Control)col;
                }
                if(dataCol != null){
                    // A parameter is built only when the column maps to a configured control;
                    // otherwise null is returned.
                    billParameter = new ParameterBuilder(map,dataCol).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                }
            } catch (Exception ex) {
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnSubItemKeyListenerGetParameterFailure),ex);
            }
            return billParameter;
        }

        @Override
        public String getApi(ListViewControl control) {
            // An empty string is returned when the column has no configured control.
            String api = "";
            try {
                Object col = StringUtil.getData(supDetailedIndex,control.getColumn());
                if(col != null&&col instanceof Control) {
                    api = ((Control) col).getWebApi();
                }
            } catch (Exception ex) {
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnSubItemKeyListenerGetApiFailure),ex);
            }
            return api;
        }

        @Override
        public Control getControl(ListViewControl control) {
             Control col = null;
             try {
                 Object column = StringUtil.getData(supDetailedIndex,control.getColumn());
                 if(column instanceof Control){
                     col = (Control) column;
                 }
             } catch (Exception ex) {
                 AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnSubItemKeyListenerGetValueColumnFailure),ex);
             }
            return col;
        }

        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean isChoose) {

        }
    };

    /*
     *@className：从表子项值改变监听事件
     *@describe：按列标记联动更新仓库、单价、单位和各数量列，并重新汇总
     */
    private OnSubItemValueChangeListener onSubItemValueChangeListener = new OnSubItemValueChangeListener() {
        @Override
        public void DataChange(ListViewControl control) {
            try {
                Map map = null;
                Object dataSource = control.getParent().getDataSource();
                if(dataSource instanceof SupListViewItem) {
                    map = ((SupListViewItem)dataSource).getMap();
                }
                Object col = StringUtil.getData(supDetailedIndex,control.getColumn());
                Control dataCol = null;
                if(col instanceof Control){
                    dataCol = (Control)col;
                }
                if(dataCol != null){
                    // Each branch is chosen by the column's mark text, not its column name, so
                    // renaming a mark in the configuration changes which rule applies.
                    switch(dataCol.getMark()){
                        case "仓库": {
                            if (control instanceof ListViewControlCom) {
                                Object selectItem = ((ListViewControlCom) control).getSelectItem();
                                upDataItemData(map, selectItem, dataCol);
                                // The allocation store lookup runs after the selected store has
                                // been written into the row map, so it sees the new store.
                                getItemAllocationStore(control, map);
                            }
                            break;
                        }
                        case "单价":
                        case "大单位单价": {
                            if (control instanceof ListViewControlComEdit) {
                                Object selectItem = ((ListViewControlComEdit) control).getSelectItem();
                                upDataItemData(map, selectItem, dataCol);
                            } else if (control instanceof ListViewControlNum || control instanceof ListViewControlEdit) {
                                Object value = control.getValue();
                                // An empty or null input is stored as "0", so the later numeric
                                // steps never see an empty string.
                                if (value == null || StringUtil.isEmpty(value.toString())) {
                                    value = "0";
                                }
                                StringUtil.modifySourceByControlStr(map, value.toString(), dataCol);
                            } else {
                                // Any other control type leaves the switch here, so no price
                                // change, recalculation or refresh happens for it.
                                break;
                            }
                            // Order matters. The price is written to the row first, changePrice
                            // adjusts dependent prices, calculateDetail recomputes this row, and
                            // SumData then totals all rows, which must come after the row is
                            // updated.
                            changePrice(dataCol, map);
                            calculateDetail(map);
                            SumData();
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                        case "单位": {
                            if (control instanceof ListViewControlCom) {
                                Object selectItem = ((ListViewControlCom) control).getSelectItem();
                                upDataItemData(map, selectItem, dataCol);
                                calculateDetail(map);
                                //操作单位数量 = 数量 / 操作单位倍率
                                if (detailedQty != null && detailUnitQty != null && detailedUnitRate != null) {
                                    // Operation unit quantity is quantity divided by the operation
                                    // unit rate, rounded half up to qtyScale places; for example
                                    // 10 / 3 with qtyScale 4 gives 3.3333. A missing rate reads as
                                    // "0", so divide throws. The outer catch then shows the
                                    // failure, and the origin price lookup and refresh below are
                                    // skipped.
                                    BigDecimal unitQty = new BigDecimal(StringUtil.getData(map, detailedQty.getColumn(), "0"))
                                            .divide(new BigDecimal(StringUtil.getData(map, detailedUnitRate.getColumn(), "0")),
                                                    qtyScale, BigDecimal.ROUND_HALF_UP);
                                    StringUtil.modifySourceItem(map, detailUnitQty.getColumnName(), unitQty);
                                }
                                // After a unit change the origin price is fetched again. This
                                // branch does not call SumData itself.
                                getItemOriginPrice(control, map);
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        case "辅助数量": {
                            if (!(control instanceof ListViewControlNum) && !(control instanceof ListViewControlEdit)) {
                                break;
                            }
                            Object value = control.getValue();
                            if (value == null || StringUtil.isEmpty(value.toString())) {
                                value = "0";
                            }
                            StringUtil.modifySourceByControlStr(map, value.toString(), dataCol);
                            //数量 = 辅助数量 * 副单位倍率
                            if (detailedQty != null && detailedSecUnitRate != null) {
                                Object rate = StringUtil.getData(map, detailedSecUnitRate.getColumn());
                                // Quantity is only rewritten when the secondary unit rate is
                                // present and non-zero; otherwise it keeps its old value. For
                                // example, a secondary quantity of 2 at rate 12 writes quantity
                                // "24".
                                if (StringUtil.isNotEmpty(rate) && Double.parseDouble(rate.toString()) != 0.0) {
                                    StringUtil.modifySourceByControlStr(map,
                                            new BigDecimal(value.toString()).multiply(new BigDecimal(rate.toString())).toString(),
                                            detailedQty);
                                }
                            }
                            calculateDetail(map);
                            SumData();
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                        case "大单位数量": {
                            if (!(control instanceof ListViewControlNum) && !(control instanceof ListViewControlEdit)) {
                                break;
                            }
                            Object value = control.getValue();
                            if (value == null || StringUtil.isEmpty(value.toString())) {
                                value = "0";
                            }
                            StringUtil.modifySourceByControlStr(map, value.toString(), dataCol);
                            //数量 = 大单位数量 * 大单位倍率
                            if (detailedBigUnitQty != null && detailedBigUnitRate != null) {
                                // A missing big unit rate defaults to 0.0, so quantity is written
                                // as zero rather than left alone. For example, 3 big units at rate
                                // 24.0 write quantity "72.0".
                                Double rate = StringUtil.getData(map, detailedBigUnitRate.getColumn(), Double.valueOf(0.0));
                                StringUtil.modifySourceByControlStr(map,
                                        new BigDecimal(value.toString()).multiply(new BigDecimal(rate.toString())).toString(),
                                        detailedQty);
                            }
                            calculateDetail(map);
                            SumData();
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                        case "数量": {
                            if (!(control instanceof ListViewControlNum) && !(control instanceof ListViewControlEdit)) {
                                break;
                            }
                            Object value = control.getValue();
                            if (value == null || StringUtil.isEmpty(value.toString())) {
                                value = "0";
                            }
                            // The quantity is written as text first, and the raw control value,
                            // which may be null, is then passed on to upDataItemData.
                            StringUtil.modifySourceByControlStr(map, value.toString(), dataCol);
                            upDataItemData(map, control.getValue(), dataCol);
                            //大单位数量 = 数量 / 大单位倍率
                            if (detailedBigUnitQty != null && detailedBigUnitRate != null) {
                                Double rate = StringUtil.getData(map, detailedBigUnitRate.getColumn(), Double.valueOf(0.0));
                                // A zero or missing rate writes "0" to the big unit quantity
                                // instead of dividing. For example, 50 at rate 12 gives about
                                // 4.1667 when qtyScale is 4.
                                if (rate.doubleValue() != 0.0) {
                                    StringUtil.modifySourceByControlStr(map,
                                            String.valueOf(CalculatorUtil.divide(Double.valueOf(Double.parseDouble(value.toString())),
                                                    rate, Integer.valueOf(qtyScale))),
                                            detailedBigUnitQty);
                                } else {
                                    StringUtil.modifySourceByControlStr(map, "0", detailedBigUnitQty);
                                }
                            }
                            calculateDetail(map);
                            SumData();
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                        // Columns without a special mark take the selected item from combo
                        // controls and the typed value from numeric or text controls. Any other
                        // control type passes null.
                        default: {
                            Object value = null;
                            if (control instanceof ListViewControlCom) {
                                value = ((ListViewControlCom) control).getSelectItem();
                            } else if (control instanceof ListViewControlComEdit) {
                                value = ((ListViewControlComEdit) control).getSelectItem();
                            } else if (control instanceof ListViewControlNum || control instanceof ListViewControlEdit) {
                                value = control.getValue();
                            }
                            upDataItemData(map, value, dataCol);
                            calculateDetail(map);
                            SumData();
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnSubItemValueChangeListenerDataChangeFailure),ex);
            }
        }
    };

    /*
     *@className：双优构建子项后的回调接口
     */
    private OnSupAdapterOtherDataBind onSupAdapterOtherDataBind = (item, convertView, viewHolder, list,listTem) -> {
        try {
            SupListViewItem itemData = listTem.get(item);
            if(sourceGoodItems != null) {
                sourceGoodItems.size();
            }
            }catch(Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.OnSupAdapterOtherDataBindOtherDataBindFailure),ex);
            }
    };

    /**
     * 项目点击监听器
     */
    private final OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {
            try {
                // Clicks are ignored while the list is in edit pattern. Otherwise the row opens in
                // modify mode (editMode 2).
                if (isEditPattern == false) {
                    editMode = 2;
                    Map map = item.getDataSourceMap();
                    // The selected row map is stored before the edit view is shown, so the view
                    // and setItemSelectGood both work on the same map.
                    selectGood = map;
                    showGoodView();//显示编辑界面
                    setItemSelectGood(map);

                }
            }catch(Exception ex){
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnIListViewItemClickListenerFailure),ex);
            }
        }
    };

    /**
     * 长按监听器
     */

    private final OnIListViewItemLongClickedListener onIListViewItemLongClickedListener = new OnIListViewItemLongClickedListener() {
        @Override
        public void LongClickItem(SupListViewItem item) {
            try {
                // The dialog cannot be cancelled by tapping outside it. Only the confirm button
                // removes the row, and totals are recomputed after the list refresh.
                AlertDialog dialog = new AlertDialog.Builder(BillActivity.this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.txt_friendlytips))
                        .setMessage(getString(R.string.txt_confirm) + getString(R.string.txt_del) + getString(R.string.this_item) + "?")
                        .setPositiveButton(getString(R.string.txt_confirm), (dialog1, which) -> {
                            supListViewAdapter.getVector().remove(item);
                            supListViewAdapter.notifyDataSetChanged();
                            SumData();

                        }).setNegativeButton(getString(R.string.txt_cancel), null).create();
                dialog.show();
            }catch(Exception ex){
                AppUtil.Toast(BillActivity.this,getTAG()+getString(R.string.OnIListViewItemLongClickListenerFailure),ex);
            }
        }
    };

    /**
     * 删除监听器
     */

    private final OnIListViewItemDelectListener onIListViewItemDelectListener = new OnIListViewItemDelectListener() {
        @Override
        public void DelectItem(SupListViewItem item) {
                supListViewAdapter.getVector().remove(item);
                // Removing the last row leaves edit pattern. buttonControl receives the current
                // flag before it is reset to false.
                if (supListViewAdapter.getCount() == 0) {
                    editView.setText(R.string.txt_edit);//切换状态，设置按钮可用，闭合控制的控件设置为可用
                    buttonControl(isEditPattern);
                    isEditPattern = false;
                    supListViewAdapter.setShowDelect(false);

                    // On a new bill every closing control becomes editable again. On an existing
                    // bill only those marked as changeable do.
                    if (isNew) {
                        for (Control control : closeControls) {
                            control.setCanEdit(true);
                        }
                    } else {
                        for (Control control : closeControls) {
                            if (control.isCanChange()) {
                                control.setCanEdit(true);
                            }
                        }
                    }
                }
                supListViewAdapter.notifyDataSetChanged();
                SumData();
            }
    };



    /**
     * 触发查询监听器
     */
    private final Control.OnPremiseListenter onPremiseListenter = new Control.OnPremiseListenter() {
        @Override
        public void onPremise(Control control) {
            // A new search starts only when no rows of the current page remain, and the adapter is
            // cleared first.
            if(overNum == 0) {
                supListViewAdapter.clear();
                premiseSearch();
            }
        }
    };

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
    private String billId = "0";
    private String masterAlias = "",detailedAlias="";

    private AppFun fun;
    private Long selectApiId ;
    private Long saveApiId;
    private String saveApiUrl;
    private String columns;
    String searchColumns;
    private Long unitRule;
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
    private String effectiveValue;
    private String batchValue;
    private String produceMarkValue;
    private String negatOutValue;
    private String checkApprovalWebApi;
    private AlertDialog normalDialog;
    String goodUnitName;

    private CheckBox cb_Scanning;
    private Boolean isLoadDetaile,isLoadMain;
    private String unitRateColumn,unitIdColumn,batchMarkColumn,produceMarkColumn,effectiveMarkColumn,negatOutMarkColumn;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private TextView lRowView,lAmtView,lQtyView;
    private Long funTypeId;

    private boolean isApproval;

    private DrawerLayout drawerLayout;
    private DrawLayoutItem offLineItem;
    private DrawLayoutView drawLayoutView;
    private String detailedKeyColumn,detailedAutoColumn,foreignKeyColumn;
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
                        // directly. If the user confirms but CanSaveBill() is false, nothing is
                        // saved and the query screen does not open. If the user declines, the
                        // screen opens without saving.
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

    //控件
    private LinearLayout body_Content;
    private LinearLayout source_Content;
    private Control billShipper,billClient,detailedPrice;
    Control detailedGood;
    private LinearLayout goodLayout;
    private View goodView;

    /**
     * Wires every control of the bill body and loads the goods conditions. bodyView, sourceView,
     * headView, sumLayout and tabLayout must already be set. If any view is missing, the outer
     * catch only shows a toast and stops the setup partway.
     */
    private void initView() {
        try {
            TableLayout table_layout = bodyView.findViewById(R.id.table_layout);
            LinearLayout divide1 = bodyView.findViewById(R.id.divide1);
            LinearLayout divide2 = bodyView.findViewById(R.id.divide2);
            RelativeLayout barcodecontent = bodyView.findViewById(R.id.billbody_barcodecontent);
            ImageButton scan_condition = bodyView.findViewById(R.id.scan_condition);
            TextView Ok = bodyView.findViewById(R.id.billbody_Button_Ok);
            et_Barcode = bodyView.findViewById(R.id.billbody_ScanBarcode);
            searchingBar = bodyView.findViewById(R.id.loading_Indicator);
            LinearLayout btn_select_good = bodyView.findViewById(R.id.billbody_select_button);
            LinearLayout btn_edit = bodyView.findViewById(R.id.billbody_edit_button);
            LinearLayout btn_scan = bodyView.findViewById(R.id.billbody_scan_button);
            LinearLayout scanling_layout= bodyView.findViewById(R.id.billbody_scanning_layout);
            editView= bodyView.findViewById(R.id.billbody_edit);
            cb_Scanning=bodyView.findViewById(R.id.billbody_scanning);
            body_Content = bodyView.findViewById(R.id.billbody_Content);//整个单据内容layout
            source_Content = sourceView.findViewById(R.id.billtab_Source);//货源搜索layout

            goodView = LayoutInflater.from(this).inflate(R.layout.billgood_layout,null,false);
            goodLayout=goodView.findViewById(R.id.billgood_content);
            TextView cancel_btn = goodView.findViewById(R.id.cancel_btn);
            TextView confirm_btn = goodView.findViewById(R.id.confirm_btn);
            goodLayout.removeAllViews();
            cancel_btn.setOnClickListener(v -> {
                try {
                    // Focus on a ControlText, ControlEdit or ControlComEdit is cleared before
                    // anything else runs, so the focused field is released first.
                    View focus = normalDialog.getCurrentFocus();
                    if (focus != null && (focus.getTag() instanceof ControlText || focus.getTag() instanceof ControlEdit || focus.getTag() instanceof ControlComEdit)) {
                        focus.clearFocus();
                    }
                    //清空单据中的数据
                    editMode=1;
                    isFromScan=false;
                    clearBillGood();
                    BillBarcodeUtil.oneComplete();
                } catch (Exception ex) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
                } finally {
                    // The dialog is dismissed in every case, including when clearing the form
                    // throws.
                    normalDialog.dismiss();
                }

            });
            confirm_btn.setOnClickListener(v -> {
                try {
                    View focus = normalDialog.getCurrentFocus();
                    if (focus != null && (focus.getTag() instanceof ControlText || focus.getTag() instanceof ControlEdit || focus.getTag() instanceof ControlComEdit)) {
                        focus.clearFocus();
                    }
                    // If the price control's shown text differs from its stored value
                    // (case-insensitive compare), the text is copied into the value. The item is
                    // then built from what the user sees.
                    if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText()!=null && !String.valueOf(detailedPrice.getValue()).equalsIgnoreCase(detailedPrice.getText())) {
                        detailedPrice.setValue(detailedPrice.getText());
                    }
                    // editMode 2 replaces the selected good's line. Any other value adds a new
                    // line from selectGood. Both paths clear the good form afterwards.
                    if(editMode.equals(2)){
                        editBillGoodItem(selectGood);
                        clearBillGood();
                    }else{//扫码添加商品
                        addGood(getBillItem(true,selectGood),true);
                        clearBillGood();
                    }
                } catch (Exception ex) {
                    // On failure this mirrors the cancel path: the mode goes back to 1 and
                    // BillBarcodeUtil.oneComplete() is called. The finally block still closes the
                    // dialog.
                    editMode=1;
                    BillBarcodeUtil.oneComplete();

                    AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
                } finally {
                    normalDialog.dismiss();
                }
            });
            // The condition view is inflated once and reused on every open.
            if (selectConditionView == null) {
                selectConditionView = LayoutInflater.from(this).inflate(R.layout.select_condition_view, null);
            }
            scan_condition.setOnClickListener(view -> {
                if(view instanceof ImageButton){
                    try {
                        // The popup opens only when searchList has entries. searchList is filled
                        // further down in this method, and only when appGoodId is set.
                        if(searchList!=null&&searchList.size()>0){
                            setShowCustomView(1);
                            scanTypeSelectRecycler=selectConditionView.findViewById(R.id.list_condition_type);
                            RecyclerView recyclerItem=selectConditionView.findViewById(R.id.list_condition_item);
                            if(recyclerItem.getAdapter()!=null){
                                recyclerItem.setAdapter(null);
                            }
                            FrameLayout allPage = (FrameLayout) getWindow().getDecorView();
                            Button ok=selectConditionView.findViewById(R.id.btn_confirm);
                            Button cancel=selectConditionView.findViewById(R.id.btn_reset);
                            // The overlay is attached, and its buttons wired, only when the decor
                            // view holds no view tagged with this activity. Repeated clicks then
                            // reuse the same overlay.
                            if (allPage.findViewWithTag(this) == null) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                params.gravity = Gravity.TOP;
                                // Top margin is the scan_condition button's getMoveHeight plus
                                // 3dp, so the overlay opens just below it. For example, 200px plus
                                // 3dp at density 2 gives 206px.
                                params.setMargins(0, getMoveHeight(findViewById(R.id.scan_condition)) + DensityUtil.dipToPx(this,3), 0, 0);
                                allPage.addView(selectConditionView, params);
                                ok.setOnClickListener(okBtnClickListener);
                                cancel.setOnClickListener(resetBtnClickListener);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(et_Barcode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                            scanTypeSelectRecycler.setLayoutManager(new LinearLayoutManager(this));
                            recyclerItem.setLayoutManager(new LinearLayoutManager(this));
                            if(appGoodId!=null){//条件item
                                List<AppGoodCondition> ConditionData = new ArrayList<>();
                                if( searchList != null && searchList.size()>0 ){
                                    // The default selection is the first condition. A stored id
                                    // replaces it only if it is one of the type-0 ids. For
                                    // example, ConditionIds "5,9," splits to ["5","9"], so a
                                    // stored "9" selects 9 and a stored "7" keeps the default.
                                    ConditionId = searchList.get(0).getId();
                                    String ConditionIds="";
                                    for(AppGoodCondition searchItem:searchList){
                                        String id = searchItem.getId().toString();
                                        Long Type = searchItem.getType() != null ? searchItem.getType():0;
                                        // A null type counts as 0. Only type-0 conditions appear
                                        // in the popup list.
                                        if(Type == 0){
                                            ConditionData.add(searchItem);
                                            ConditionIds += id + ",";
                                        }
                                    }
                                    if(sqliteDBManager!=null){
                                        SqliteUnit unit = sqliteDBManager.findDate(billName + "appGoodConditionId");
                                        if (unit != null) {
                                            String conditionId=unit.getJsonValue();
                                            if(StringUtil.isNotEmpty(conditionId)){
                                                for (int i = 0; i < ConditionIds.split(",").length; i++) {
                                                    if(ConditionIds.split(",")[i].equalsIgnoreCase(conditionId)){
                                                        ConditionId=Long.valueOf(conditionId);
                                                        break;
                                                    }
                                                }
                                            }
                                        }else{
                                            // With no stored row yet, the current default is saved
                                            // under billName + "appGoodConditionId".
                                            sqliteDBManager.insert(billName + "appGoodConditionId", ConditionId.toString());
                                        }
                                    }
                                }
                                // Choosing a condition stores its id and shows the tick. A
                                // condition with custom items fills the item list; otherwise the
                                // item list is cleared and detailedList is reloaded from the cache
                                // for that id.
                                scanTypeSelectRecycler.setAdapter(new ConditionAdapter(this, this, ConditionData, R.layout.list_item_select_condition, (position,conditionView) -> {
                                    ConditionId=ConditionData.get(position).getId();
                                    ((ImageView)conditionView.findViewById(R.id.image_dagou)).setVisibility(View.VISIBLE);
                                    ((TextView)conditionView.findViewById(R.id.txt_label)).setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                    if(ConditionData.get(position).getHasCustom()){
                                        initItemList(ConditionData, position, recyclerItem,true);
                                    }else{
                                        recyclerItem.setAdapter(null);
                                        detailedList=new ArrayList<>();
                                        detailedList= CacheUtil.getAppGoodConditionDetailed(String.valueOf(ConditionData.get(position).getId()));
                                    }
                                    // Redraws the condition rows so the selection mark follows the
                                    // new choice.
                                    if(scanTypeSelectRecycler.getAdapter()!= null){
                                        scanTypeSelectRecycler.getAdapter().notifyDataSetChanged();
                                    }
                                }));
                                if(ConditionId==null){
                                    ConditionId=ConditionData.get(0).getId();
                                }
                                // Builds the item list on open for the selected condition, but
                                // only when it has custom items.
                                for(int i=0;i<ConditionData.size();i++){
                                    if(ConditionData.get(i).getId().intValue()==ConditionId.intValue()&&ConditionData.get(i).getHasCustom()){
                                        initItemList(ConditionData, i, recyclerItem,false);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception Ex) {
                        AppUtil.Toast(this, getTAG() + "bodyView.setOnClickListener", Ex);
                    }
                }
            });
            // The Ok button reuses the enter-key path with a synthetic ACTION_UP ENTER event.
            Ok.setOnClickListener(okView -> {//点击完成按钮调用扫描
                scanBarcode(et_Barcode, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            });
            et_Barcode.setOnEditorActionListener((textView, actionId, event) -> {
                try {
                    String curScanBarcode = textView.getText().toString();
                    if (StringUtil.isNotEmpty(curScanBarcode)){
                        // The endsWith check gates a replace of every "\r\n". For example,
                        // "123\r\n" becomes "123".
                        if (curScanBarcode.endsWith("\r\n")) {
                            curScanBarcode = curScanBarcode.replace("\r\n", "");
                        }
                        // The field is cleared before the party checks, so a barcode rejected
                        // there must be scanned again.
                        textView.setText("");
                        // When a shipper control exists, only the supplier is checked and the
                        // client is not. The client is checked only when there is no shipper
                        // control.
                        if(billShipper!=null){
                            if(billShipper.getValue()==null){
                                AppUtil.Toast(this,"未选择供应商！！！");
                                return true;
                            }
                        }else if(billClient!=null&&billClient.getValue()==null){
                            AppUtil.Toast(this,"未选择客户！！！");
                            return true;
                        }
                        // Each barcode is queued through BillBarcodeUtil with barcodeListener and
                        // the current scanning state rather than handled here.
                        final BillBarcodeUtil.ScanBarcode scanBarcodeItem = new BillBarcodeUtil.ScanBarcode(billName, curScanBarcode, null, null, barcodeListener, isScaning());
                        BillBarcodeUtil.addBarcode(scanBarcodeItem);
                        return true;
                    }
                } catch (final Exception ex) {
                    AppUtil.Toast(this, getTAG() + getResources().getString(R.string.BarcodeSearchFailure), ex);
                    // After a failure, oneComplete is called, the hint is restored and the loading
                    // bar is hidden.
                    BillBarcodeUtil.oneComplete();
                    textView.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                }
                // The editor action is always consumed, including for empty input and after an
                // error.
                return true;
            });


            btn_select_good.setOnClickListener(v -> {
                try {
                    if(canAdd()){
                        // The index is -1 when detailedGood is not in detailedControls.
                        Integer index = detailedControls.indexOf(detailedGood);
                        ControlUtil.openMessage(this, masterControls, billId, billName, detailedGood.getControlId(), "商品", 2L, 7, index, detailedGood.getLabel(), detailedGood.getApiId(), detailedGood.getWebApi(), "", detailedGood.getHelpCodeColumn(), "", detailedGood.getColumnsJson(), DiscChangePrice, GoodSelectActivity.class);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, "BillSelect SetOnClickListener Failure", ex);
                }
            });

            btn_edit.setOnClickListener(v -> {
                try {
                    // Leaving edit mode is always allowed. Entering it requires at least one item
                    // in the list. buttonControl receives the state from before the toggle.
                    if(isEditPattern){
                        editView.setText(R.string.txt_edit);
                        buttonControl(isEditPattern);
                        isEditPattern=false;
                        supListViewAdapter.setShowDelect(false);
                        supListViewAdapter.notifyDataSetChanged();
                    }else if(supListViewAdapter.getCount()>0){
                        editView.setText(R.string.txt_edit_done);
                        buttonControl(isEditPattern);
                        isEditPattern=true;
                        supListViewAdapter.setShowDelect(true);
                        supListViewAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(this, "BillEdit SetOnClickListener Failure", ex);
                }
            });

            btn_scan.setOnClickListener(view -> {
                //单据扫描-条码 扫码添加商品;
                if(canAdd()){
                    openScan(isScaning());
                }
            });

            //条件item
            if(appGoodId!=null){
                searchList=CacheUtil.getAppGoodCondition(String.valueOf(appGoodId));
                if(searchList!=null&&searchList.size()>0){
                    ConditionId=searchList.get(0).getId();
                    String ConditionIds="";
                    for(AppGoodCondition searchItem:searchList){
                        String id = searchItem.getId().toString();
                        Long Type = searchItem.getType() != null ? searchItem.getType():0;
                        if(Type == 1L){
                            masterList.add(searchItem);
                        }else{
                            ConditionIds += id + ",";
                        }
                    }
                    // detailedList is loaded and saved here only on first use, when no selection
                    // is stored yet. With a stored selection it is left unchanged.
                    if(sqliteDBManager!=null){
                        SqliteUnit unit = sqliteDBManager.findDate(billName + "appGoodConditionId");
                        if (unit != null) {
                            String conditionId=unit.getJsonValue();
                            if(StringUtil.isNotEmpty(conditionId)){
                                for (int i = 0; i < ConditionIds.split(",").length; i++) {
                                    if(ConditionIds.split(",")[i].equalsIgnoreCase(conditionId)){
                                        ConditionId=Long.valueOf(conditionId);
                                        break;
                                    }
                                }
                            }
                        }else{
                            sqliteDBManager.insert(billName + "appGoodConditionId", ConditionId.toString());
                            detailedList= CacheUtil.getAppGoodConditionDetailed(ConditionId.toString());
                            saveDetailedListData();
                        }
                    }
                }
            }

            // Without permission to select goods, all barcode, scan and select entry points are
            // hidden.
            if (!canSelectGood) {
                barcodecontent.setVisibility(View.GONE);
                divide1.setVisibility(View.GONE);
                divide2.setVisibility(View.GONE);
                btn_select_good.setVisibility(View.GONE);
                btn_scan.setVisibility(View.GONE);
                scanling_layout.setVisibility(View.GONE);
            }
            // The sum row is hidden only when neither a quantity nor an amount column is
            // configured.
            if(StringUtil.isEmpty(qtyColumn) && StringUtil.isEmpty(amtColumn)){
                sumLayout.setVisibility(View.GONE);
            }

            // The low-density layout lets only columns 0 and 5 stretch. It hides the tabs and the
            // large sum table and shows the compact sum_layout instead.
            if (AppUtil.isLDPI()) {
                table_layout.setStretchAllColumns(false);//列不允许拉伸
                table_layout.setColumnStretchable(0, true);
                table_layout.setColumnStretchable(5, true);
                divide1.setVisibility(View.GONE);//关闭虚线隔断
                divide2.setVisibility(View.GONE);//关闭虚线隔断
                btn_edit.setVisibility(View.GONE);
                btn_scan.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                sumLayout.setVisibility(View.GONE);
                Button btn_new=headView.findViewById(R.id.btn_new);
                LinearLayout sum_layout = bodyView.findViewById(R.id.sum_layout);
                ImageView scan_btn= bodyView.findViewById(R.id.scan_btn);
                btn_new.setVisibility(View.VISIBLE);
                // With the tabs hidden, this button is the way to the second tab. It assumes tab
                // index 1 exists.
                btn_new.setOnClickListener(view -> {
                    et_Barcode.requestFocus();
                    tabLayout.getTabAt(1).select();
                });
                sum_layout.setVisibility(View.VISIBLE);//显示合计
                // N52 devices get no scan button here.
                if(MachineType.MoByDataN52==AppUtil.getMachineType()){//如果是N52设备则不显示扫码
                    scan_btn.setVisibility(View.GONE);
                }else{
                    scan_btn.setVisibility(View.VISIBLE);
                    scan_btn.setOnClickListener(view -> {
                        if(canAdd()){
                            //调用扫码
                            openScan(isScaning());
                        }
                    });
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getResources().getString(R.string.InitViewFailure), ex);
        }

    }
	private DrawLayoutItem goodSearchItem;
	private DrawLayoutGroup goodSearchGroup;
	private Control detailedDisc;
	private Control billDefDisc;//整单折扣
	private List<Map> saveDetailedMap;
	private Map saveMasterMap;
	/**
	 * 上个单据,用于打印前单
	 */
	private String lastBill;
	/**
	 * 展示的单据数据
	 */
	private Map billMap;
	private SupListView supListView;

	/**
	 * 初始化侧滑菜单数据
	 */
	private void initMenuData() {
		// Any exception while the drawer is built is caught at the end and shown as a toast, which
		// can leave the drawer partly built.
		try {
			boolean isPrint = false;
			boolean askPrintOnSave = false;
			boolean isBluetoothPrint = false;
			boolean isRemotePrint = false;
			boolean approveOnSave = false;
			boolean isApproveAsk = false;
			boolean isInPut = false;
			Integer printAfter = 0;
			Integer printBefore = 0;
			Integer approveSetting = 0;
			Integer inPut = 0;

			LinkedTreeMap drawSettings = new LinkedTreeMap();

			if (sqliteDBManager != null) {
				// The key has the form "<userId>_<billId>_DrawSet", for example "7_1203_DrawSet".
				SqliteUnit sqliteUnit = sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet");
				if (sqliteUnit != null) {
					String vstr = sqliteUnit.getJsonValue();
					if (StringUtil.isNotEmpty(vstr)) {
						try {
							drawSettings = JsonUtil.toObject(vstr, LinkedTreeMap.class);
							if (drawSettings.get("print") != null) {
								printAfter = Integer.valueOf(drawSettings.get("print").toString());
							}
							if (drawSettings.get("printMode") != null) {
								printBefore = Integer.valueOf(drawSettings.get("printMode").toString());
							}
							if (drawSettings.get("check") != null) {
								approveSetting = Integer.valueOf(drawSettings.get("check").toString());
							}
							if (drawSettings.get("input") != null) {
								inPut = Integer.valueOf(drawSettings.get("input").toString());
							}
						} catch (Exception ex) {
							// Only an exception whose text names LinkedTreeMap clears the stored
							// value. Any other failure leaves the record as it is. Either way,
							// settings not yet read keep their default of 0.
							if (ex.toString().contains("LinkedTreeMap")) {
								sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet", null);
							}
						}
					}
				} else {
					// On first use a record with all four settings at 0 is stored, so the next
					// read finds a value instead of inserting again.
					drawSettings.put("print", 0);
					drawSettings.put("printMode", 0);
					drawSettings.put("check", 0);
					drawSettings.put("input", 0);
					sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet", JsonUtil.toJson(drawSettings));
				}
			}

			// -1：保存时询问，1：保存时打印
			if (printAfter == -1) {
				askPrintOnSave = true;
			} else if (printAfter == 1) {
				isPrint = true;
			}

			// 1：蓝牙打印，2：远程打印，3：两者
			if (printBefore == 1) {
				isBluetoothPrint = true;
			} else if (printBefore == 2) {
				isRemotePrint = true;
			} else if (printBefore == 3) {
				isBluetoothPrint = true;
				isRemotePrint = true;
			}

			// -1：保存时询问，1：保存时审核
			if (approveSetting == -1) {
				isApproveAsk = true;
			} else if (approveSetting == 1) {
				approveOnSave = true;
			}

			// Only 1 enables negative input. Any other value leaves it off.
			if (inPut == 1) {
				isInPut = true;
			}
			List<DrawLayoutGroup> items = new ArrayList<>();
			DrawLayoutGroup print = new DrawLayoutGroup();
			// The print group needs both the print role for this bill and canPrint.
			if (CacheUtil.getPrintRole(billId) && canPrint) {
				print.setTitle("打印");
				DrawLayoutItem printOnSaveItem = new DrawLayoutItem("保存时打印", isPrint);
				printOnSaveItem.setControlType("checkBox");

				print.addItem(printOnSaveItem);
				DrawLayoutItem askPrintItem = new DrawLayoutItem("保存时询问", askPrintOnSave);
				askPrintItem.setControlType("checkBox");
				print.addItem(askPrintItem);
				DrawLayoutItem printMode = new DrawLayoutItem("打印配置", "蓝牙打印", "远程打印", isBluetoothPrint, isRemotePrint);
				printMode.setControlType("selectButton");
				print.addItem(printMode);

				// These button captions are the keys matched in the button listener below ("打印",
				// "打印配置", "打印前单"). Renaming one means changing the matching case there.
				print.setHasButton(true);
				print.setBtnStr("打印");
				print.setSetStr("打印配置");
				print.setOthStr("打印前单");
				print.setHasSetting(true);
				print.setMultiple(true);
				print.setHasOther(true);
				items.add(print);
			}


			if (hasCheck && CacheUtil.getApproveRole(billId)) {
				DrawLayoutGroup approve = new DrawLayoutGroup();
				approve.setTitle("审核");
				// For a bill under approval, the "approve on save" checkbox is left out and only
				// the "ask on save" item remains.
				if(!isApproval){
					DrawLayoutItem isApprove = new DrawLayoutItem("保存时审核", approveOnSave);
					isApprove.setControlType("checkBox");
					approve.addItem(isApprove);
				}

				DrawLayoutItem askApproveItem = new DrawLayoutItem("保存时询问", isApproveAsk);
				askApproveItem.setControlType("checkBox");
				approve.addItem(askApproveItem);

				approve.setHasButton(true);
				// The caption "直接审核" is matched by text in the button listener.
				approve.setBtnStr("直接审核");
				approve.setMultiple(true);
				items.add(approve);
			}
			// The input and whole-bill discount groups are not offered for the SD3000DZ project.
			if (!AppProjectEnum.SD3000DZ.equals(AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId()))) {
				DrawLayoutGroup input = new DrawLayoutGroup();
				input.setTitle("输入");
				DrawLayoutItem negativeInputItem = new DrawLayoutItem("允许输入负数", isInPut);
				negativeInputItem.setControlType("checkBox");
				input.addItem(negativeInputItem);
				input.setMultiple(true);
				items.add(input);

				DrawLayoutGroup disc = new DrawLayoutGroup();
				disc.setTitle("整单折扣");
				DrawLayoutItem isDisc = new DrawLayoutItem("当前折扣：", isInPut);
				// The shown value gets a percent sign, for example "95" is displayed as "95%".
				isDisc.setFormat("%s%%");
				isDisc.setTipStr("---");
				isDisc.setDialogTitle("整单折扣");
				isDisc.setDialogTip("请输入折扣值，采用%值");
				// The discount can be edited only when the "yxdz" option is granted.
				if (!CacheUtil.getOptionRoleValue("yxdz")) {
					isDisc.setReadOnly(true);
				}
				isDisc.setControlType("inputDialog");
				disc.addItem(isDisc);
				items.add(disc);
				// This replaces the value passed to the constructor. Without a bill discount
				// control it shows 100.
				isDisc.setValue(billDefDisc != null ? billDefDisc.getText() : "100");
			}
			goodSearchGroup = new DrawLayoutGroup();
			goodSearchGroup.setTitle("商品搜索");
			goodSearchItem = new DrawLayoutItem();
			goodSearchItem.setText("请输入品名查询");
			goodSearchItem.setControlType("inputEdit");
			goodSearchGroup.addItem(goodSearchItem);
			items.add(goodSearchGroup);
			// Type 1 goes to the group titled 引用 (mark "Quote"), 2 to 核对 ("Check"), 3 to 汇总
			// ("Collect"), 7 to 资料 ("Info"). Other types and invisible entries are skipped.
			List<FunCheck> checks = CacheUtil.getFunCheck(billId);
			if (checks != null && checks.size() > 0) {
				DrawLayoutGroup quoteGroup = new DrawLayoutGroup();
				DrawLayoutGroup checkGroup = new DrawLayoutGroup();
				DrawLayoutGroup collectGroup = new DrawLayoutGroup();
				DrawLayoutGroup infoGroup = new DrawLayoutGroup();

				quoteGroup.setTitle("引用");
				checkGroup.setTitle("核对");
				collectGroup.setTitle("汇总");
				infoGroup.setTitle("资料");
				for (FunCheck l : checks) {
					if (l.getVisible()) {
						switch (l.getCheckType()) {
							case 1:
								DrawLayoutItem quoteItem = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Quote");
								quoteItem.setControlType("imageClick");
								quoteItem.setDataSource(l);
								quoteItem.setItemHeight(35);
								quoteGroup.addItem(quoteItem);
								break;
							case 2:
								DrawLayoutItem checkItem = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Check");
								checkItem.setControlType("imageClick");
								checkItem.setDataSource(l);
								checkItem.setItemHeight(35);
								checkGroup.addItem(checkItem);
								break;
							case 3:
								DrawLayoutItem collectItem = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Collect");
								collectItem.setControlType("imageClick");
								collectItem.setDataSource(l);
								collectItem.setItemHeight(35);
								collectGroup.addItem(collectItem);
								break;
							case 7:
								DrawLayoutItem infoItem = new DrawLayoutItem(l.getOpenId(), l.getName(), l.getIcoName(), "Info");
								infoItem.setControlType("imageClick");
								infoItem.setDataSource(l);
								infoItem.setItemHeight(35);
								infoGroup.addItem(infoItem);
								break;
						}
					}
				}
				// Groups that end up empty are not added to the drawer.
				if (quoteGroup.getItems().size() > 0) {
					items.add(quoteGroup);
				}
				if (checkGroup.getItems().size() > 0) {
					items.add(checkGroup);
				}
				if (collectGroup.getItems().size() > 0) {
					items.add(collectGroup);
				}
				if (infoGroup.getItems().size() > 0) {
					items.add(infoGroup);
				}
			}

			DrawLayoutGroup select = new DrawLayoutGroup();
			select.setTitle("分享");
			FunCheck l2 = new FunCheck();
			l2.setCheckType(0);
			l2.setIcoName("share");
			l2.setName("分享小票");
			l2.setVisible(true);
			// The share entry is always added. It is not tied to a FunCheck from the cache and
			// uses -1 as its id.
			DrawLayoutItem dd = new DrawLayoutItem(-1L, l2.getName(), l2.getIcoName(), "Share");
			dd.setControlType("imageClick");
			dd.setDataSource(l2);
			dd.setItemHeight(35);
			select.addItem(dd);
			items.add(select);

			// The offline switch is offered only if turning off is allowed, this function has an
			// offline group id, and the app is not limited to offline-only.
			if (CacheUtil.canTurnOff() && fun.getOffLineGroupId() != null && (AppUtil.getAppState() != AppStates.OnlyOffLine)) {
				DrawLayoutGroup off = new DrawLayoutGroup();
				off.setTitle("离线");
				FunCheck l3 = new FunCheck();
				l3.setCheckType(0);
				l3.setName("切换离线");
				l3.setVisible(true);
				offLineItem = new DrawLayoutItem(-1L, l3.getName(), l3.getIcoName(), "OffLine");
				offLineItem.setControlType("switchButton");
				offLineItem.setDataSource(l3);
				offLineItem.setItemHeight(35);
				// The switch shows online only in the OnLineing state. Every other state shows it
				// as offline.
				if (AppUtil.getAppState() == AppStates.OnLineing) {
					offLineItem.setValue(false);
				} else {
					offLineItem.setValue(true);
				}
				off.addItem(offLineItem);
				items.add(off);
			}
			drawLayoutView.setList(items);


			// Drawer items are dispatched by their open mark, which must match the marks given
			// when the items were created above.
			drawLayoutView.setDrawLayoutClickListenter((drawItemHandler) -> {
				drawerLayout.closeDrawers();
				Intent intent;
				Bundle bundle = new Bundle();
				switch (drawItemHandler.getItem().getOpenMark()) {
					case "Check": {//核对
						ControlUtil.openMessage(this, billId, billName + ResUtil.getString("txt_query"), -1L, "", 2L, 6, -1, billName, selectApiId, "", "", "", "", "", CheckQuoteActivity.class);
						break;
					}
					case "Quote": {//引用
						if (canAdd()) {
							FunCheck funCheck1 = (FunCheck) drawItemHandler.getItem().getDataSource();
							intent = new Intent(BillActivity.this, FunCheckBill.class);
							getFunCheckBundle(funCheck1, bundle);
							intent.putExtras(bundle);
							startActivityForResult(intent, ControlUtil.REQUEST_CODE_QUOTE);
						}
						break;
					}
					case "Collect": {//汇总
						if (canAdd()) {
							FunCheck funCheck1 = (FunCheck) drawItemHandler.getItem().getDataSource();
							intent = new Intent(BillActivity.this, FunCheckBill.class);
							getFunCheckBundle(funCheck1, bundle);
							intent.putExtras(bundle);
							startActivityForResult(intent, ControlUtil.REQUEST_CODE_COLLECT);
						}
						break;
					}
					case "Info": {//资料
						intent = new Intent(this, NewInfoActivity.class);
						bundle.putString("InfoId", drawItemHandler.getItem().getFunId().toString());
						bundle.putString("InfoName", drawItemHandler.getItem().getText());
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					}
					case "OffLine": {//离线
						DrawLayoutItem view = drawItemHandler.getItem();
						if (view.getValue() != null) {
							// Going offline sets the state and closes the socket. Going online
							// sets OnLineing and reconnects. A null value changes nothing.
							if ((Boolean) view.getValue()) {
								AppUtil.setAppState(AppStates.Turn2OffLine);
								setTitle(true);
								AppWebSocketClient.closeWebSocket();
							} else {
								AppUtil.setAppState(AppStates.OnLineing);
								setTitle(false);
								AppWebSocketClient.connectWebSocket();
							}
						}
						break;
					}
					case "Share": {//分享
						// Sharing needs a saved bill, because the query looks the bill up by its
						// key column value in billMap.
						if (isNew) {
							TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips),
									ResUtil.getString(new String[]{"txt_bills", "txt_unsaved"}) + "!!!");
							tipDialog.setShowCancel(false);
							tipDialog.show();
						} else {
							SearchBillParameter param = new SearchBillParameter();
							param.setBillId(billId);
							param.setBillName(billName);
							param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
							getMasterMap(param, DrawLayoutBtn.SharePicture);
						}
						break;
					}
				}
			});

			drawLayoutView.setDrawLayoutButtonListener((button, postion) -> {
				try {
					SearchBillParameter param;
					switch (button.getText().toString()) {
						case "打印前单":
							// Prints the previously saved bill. Without one, only a toast is
							// shown.
							if (StringUtil.isNotEmpty(lastBill)) {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(lastBill);
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", lastBill));
								getMasterMap(param, DrawLayoutBtn.BtnPrint);
							} else {
								AppUtil.Toast(this, "未能执行打印，查无前单");
							}
							break;
						case "打印配置":
							PrintSetMode printMode = getPrintMode();
							// With no print mode configured, this button does nothing.
							if (printMode != PrintSetMode.Null) {
								List<PrintData> list = new ArrayList<>();
								list.add(getPrintParameter(saveMasterMap, saveDetailedMap));
								PrintSettingDialog printSettingDialog = new PrintSettingDialog(this, list, Long.valueOf(billId), billName, printMode, PrintSetType.Set, false);
								printSettingDialog.show();
							}
							break;
						case "打印":
							if (isNew) {
								TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips),
										ResUtil.getString(new String[]{"txt_bills", "txt_unsaved"}) + "!!!");
								tipDialog.setShowCancel(false);
								tipDialog.show();
							} else {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(String.valueOf(billMap.get(keyColumn)));
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
								getMasterMap(param, DrawLayoutBtn.BtnPrint);
							}
							break;
						case "直接审核":
							if (isNew) {
								// For an unsaved bill, the user is asked to save and approve in
								// one step.
								AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("单据未保存，请问需要保存并审核吗？").setCancelable(true).setIcon(R.mipmap.ic_launcher_round).setPositiveButton(getString(R.string.txt_confirm), (dialoginterface, i) -> {
									try {
										// Unless the "fkcbc" option is granted, stock type 3 is
										// saved only when IfHaveStock() returns false. When it
										// returns true, nothing is saved. All other cases save
										// directly.
										if (!CacheUtil.getOptionRoleValue("fkcbc")) {
											if (stockTypeId != null && stockTypeId == 3) {
												if (!IfHaveStock()) {
													SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
												}
											} else {
												SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
											}
										} else {
											SaveBill(DrawLayoutBtn.BtnCheckSign, getSaveParameter(true), null);
										}
									} catch (Exception ex) {
										AppUtil.Toast(this, getTAG() + "CheckStock", ex);
									}
								}).setNegativeButton(getString(R.string.txt_cancel), (dialoginterface, i) -> {
									try {
										dialoginterface.dismiss();
									} catch (Exception ex) {
										AppUtil.Toast(this, getTAG() + "dialog.dismiss", ex);
									}
								});
								AppUtil.setUI(this, (context) -> {
									dialog.show();
								});
							} else {
								param = new SearchBillParameter();
								param.setBillId(billId);
								param.setBillName(billName);
								param.setKeyValue(String.valueOf(billMap.get(keyColumn)));
								param.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", String.valueOf(billMap.get(keyColumn))));
								getMasterMap(param, DrawLayoutBtn.BtnCheckSign);
							}
							break;
					}
				} catch (Exception ex) {
					AppUtil.Toast(this, getTAG() + "drawLayoutView.DrawLayoutClick", ex);
				}
			});
			drawLayoutView.setDrawLayoutValueListener(drawItemHandler -> {
				DrawLayoutItem view = drawItemHandler.getItem();
				if (view != null) {
					// Reacts only when a detail discount control exists and the entered value is
					// not empty.
					if (detailedDisc != null && view.getValue() != null && StringUtil.isNotEmpty(view.getValue().toString())) {
						String sale = view.getValue().toString();
						// When the detail discount default is 1, the value is stored as a
						// fraction, for example 95 becomes 0.95. Otherwise it is stored as
						// entered.
						if (StringUtil.isNotEmpty(detailedDisc.getDefValue()) && Double.parseDouble(detailedDisc.getDefValue()) == 1) {
							sale = String.valueOf(Double.parseDouble(sale) / 100);
						}
						if (billDefDisc != null) {
							billDefDisc.setValue(sale);
							// The text keeps the entered percent, while the value may hold the
							// fraction. The recalculation below also gets the entered percent.
							billDefDisc.setText(view.getValue().toString());
						}
						RecalculateAmtByDisc(view.getValue().toString());
					}
				}

				drawerLayout.closeDrawers();
			});
			drawLayoutView.setDrawLayoutInputListener((drawItemHandler, input) -> {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(et_Barcode.getWindowToken(), 2);
				}
				// Searches only for the goods search item. It selects the first row whose filter
				// text contains the input. Null filters count as empty, and an empty input matches
				// the first row.
				if (drawItemHandler.getItem() == goodSearchItem && supListViewAdapter.getVector() != null) {
					for (SupListViewItem item : supListViewAdapter.getVector()) {
						String val = item.getGoodSearchFilter() == null ? "" : item.getGoodSearchFilter();
						if (val.contains(input)) {
							final int position = supListViewAdapter.getVector().indexOf(item);
							// Selection is posted so it runs after the list has laid out. The
							// smooth scroll starts at once.
							supListView.post(() -> supListView.setSelection(position));
							supListView.smoothScrollToPosition(position);
							break;
						}
					}
				}
				drawerLayout.closeDrawers();
			});
		} catch (Exception ex) {
			AppUtil.Toast(this, getTAG() + getString(R.string.InitMenuDataFailure), ex);
		}
	}
    /***共用控件**/

    private Control billAllocationStore;

    Control detailedAllocationStore;

    //来源列表适配器
    private SourceListAdapter sourceAdapter;
    private ViewPaperAdapter viewPagerAdapter;
    //公式列表
    private List<BillItem> formulaList = new ArrayList<>();

    /**
     * 初始化商品明细
     */
    private void initGoodView() {
        try {
            // Builds the list only once; later calls do nothing.
            if (supListView == null) {
                supListView = new SupListView(this);
                supListView.setShowNum(true);
                supListView.setEdit(true);
                body_Content.addView(supListView);
                supListViewAdapter = new SupListViewAdapter(this, supListView);
                supListViewAdapter.setColumns(columns);
                SupListenerBuilder builder = new SupListenerBuilder().setOnSupAdapterOtherDataBind(onSupAdapterOtherDataBind)
                        .setOnSubItemKeyListener(onSubItemKeyListener)
                        .setOnSubItemValueChangeListener(onSubItemValueChangeListener)
                        .setOnSubItemDataFilterListener(onSubItemDataFilterListener)
                        .setOnIListViewItemLongClickedListener(onIListViewItemLongClickedListener)
                        .setOnIListViewDelectListener(onIListViewItemDelectListener);
                builder.setOnIListViewItemClickListener(onIListViewItemClickListener);
                supListViewAdapter.setListener(builder);
                supListViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Failures are shown as a toast and not rethrown, so the screen stays open with no
            // goods list.
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), e);
        }
    }

    /**
     * 初始化商品描述查询
     */
    private void initGoodSearch() {
        try {
            // This needs supListViewAdapter from initGoodView. If initGoodView has not run, the
            // null adapter throws, the catch shows a toast, and no search items are collected.
            SupListViewItem columnsItem = supListViewAdapter.getColumnsItem();
            StringBuilder searchLabels=new StringBuilder();
            if(columnsItem!=null) {
                for (SupListViewItemBase item : columnsItem.getSubItems()) {
                    if (StringUtil.isNotEmpty(item.getSearchMark())) {
                        goodSearchItems.add(item);
                        searchLabels.append(item.getSearchMark()).append("、");
                    }
                }
            }
            if (goodSearchItems.size() > 0) {
                // The loop appends "、" after every mark, so the last character is always a
                // trailing separator and is cut off. For marks "名称" and "编码" the buffer is
                // "名称、编码、" and the hint becomes "请输入名称、编码查询". This branch runs only when at least
                // one item was added, so the buffer is never empty here.
                goodSearchItem.setText("请输入" + searchLabels.substring(0,searchLabels.length()-1) + "查询");
            } else {
                // With no searchable column, the whole search group is taken out of the drawer
                // list. The adapter refresh below still runs.
                this.drawLayoutView.getList().remove(goodSearchGroup);
            }
            if (goodSearchItem.getAdapter() != null) {
                goodSearchItem.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodSearchFailure), e);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            //主单控件配置
            List<MasterControl> masterControl = CacheUtil.getMasterControl(billId);
            //明细数据控件
            List<DetailedControl> detailedControl = CacheUtil.getDetailedControl(billId);
            // A missing or empty configuration leaves all master lists and indexes untouched.
            if (masterControl != null && masterControl.size() > 0) {
                //设置主控件属性
                for (MasterControl item : masterControl) {
                    BillItem billItem = BillItem.createBill(item);
                    masterConfig.add(billItem);
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    // masterConfig is filled outside this callback, but the indexes and lists
                    // below are filled inside it. Anything that reads masterIndex,
                    // premiseControls, closeControls, changeCodeControl or copyControls depends on
                    // this callback having run.
                    AppUtil.setUI(BillActivity.this, context -> {
                        // An unmatched control type keeps this plain Control. It gets no item view
                        // but is still indexed and bound below.
                        Control control = new Control();
                        switch (billItem.getControlType()) {
                            case "ControlText":
                                control = new ControlText(BillActivity.this, billItem, true);
                                ((ControlText) control).createItemView(tab_Header);
                                break;
                            case "ControlDate":
                                control = new ControlDate(BillActivity.this, billItem, true);
                                ((ControlDate) control).createItemView(tab_Header);
                                break;
                            case "ControlEdit":
                                control = new ControlEdit(BillActivity.this, billItem, true);
                                ((ControlEdit) control).createItemView(tab_Header);
                                break;
                            case "ControlBarcodeEdit":
                                control = new ControlBarcodeEdit(BillActivity.this, billItem, true);
                                ((ControlBarcodeEdit) control).createItemView(tab_Header, billId, billName);
                                break;
                            case "ControlCheck":
                                control = new ControlCheck(BillActivity.this, billItem, true);
                                ((ControlCheck) control).createItemView(tab_Header);
                                break;
                            case "ControlCom":
                                control = new ControlCom(BillActivity.this, billItem, true);
                                ((ControlCom) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlSelect":
                                control = new ControlSelect(BillActivity.this, billItem, true);
                                ((ControlSelect) control).createItemView(tab_Header, billId, billName, infoDataListener);
                                break;
                            case "ControlGoodText":
                                control = new ControlGoodText(BillActivity.this, billItem, true);
                                ((ControlGoodText) control).createItemView(tab_Header);
                                break;
                            case "ControlIconText":
                                // This type is created without createItemView, so nothing is added
                                // to tab_Header for it. It is still indexed and bound below.
                                control = new ControlIconText(BillActivity.this, billItem, true);
                                break;
                            case "ControlPrice":
                                control = new ControlPrice(BillActivity.this, billItem, true);
                                ((ControlPrice) control).createItemView(tab_Header);
                                break;
                            case "ControlComEdit":
                                control = new ControlComEdit(BillActivity.this, billItem, true);
                                ((ControlComEdit) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlComPrice":
                                control = new ControlComPrice(BillActivity.this, billItem, true);
                                ((ControlComPrice) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlComMult":
                                control = new ControlComMult(BillActivity.this, billItem, true);
                                ((ControlComMult) control).createItemView(tab_Header, infoDataListener);
                                break;
                        }
                        // Keyed by control id. A second control with the same id replaces the
                        // earlier entry.
                        masterIndex.put(control.getControlId(),control);
                        control.setControls(masterControls);
                        // The lambda reads the fields when it is called, not when it is set.
                        // Allocation stores assigned after this point are therefore still seen.
                        control.setIHasAllocationStore(() -> billAllocationStore != null || detailedAllocationStore != null);
                        if (billItem.isPremise()) {
                            premiseControls.add(control);
                            control.setOnPremiseListenter(onPremiseListenter);
                        }
                        // getCloseType is checked for null first because comparing the boxed value
                        // with 1 would otherwise unbox null and throw.
                        if(billItem.getCloseType()!=null&&billItem.getCloseType()==1){
                            closeControls.add(control);
                        }
                        BindMasterMarkControl(control);
                        if (billItem.isChangeCode()) {
                            changeCodeControl.add(control);
                            // Any value change on such a control regenerates the bill code.
                            control.setOnValueChangeCodeListener(control1 -> this.newBillCode());
                        }
                        if (billItem.isCopy()) {
                            copyControls.add(control);
                        }
                    });

                }
            }
            if (detailedControl != null && detailedControl.size() > 0) {
                for (DetailedControl item : detailedControl) {
                    BillItem<DetailedControl> billItem = BillItem.createBill(item);
                    detailedConfig.add(billItem);
                    // Only type 3 items with a formula are collected. The contains check keeps the
                    // list free of duplicates as far as BillItem equality allows. This happens
                    // before the control-type check, so formula items without a control are still
                    // kept.
                    if (item.getTypeId() != null && item.getTypeId() == 3) {
                        if (StringUtil.isNotEmpty(item.getFormula()) && !formulaList.contains(billItem)) {
                            formulaList.add(billItem);
                        }
                    }
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    // Detailed controls are built directly on this thread, unlike master controls.
                    // ControlBarcodeEdit, ControlCheck and ControlIconText have no case here, so
                    // they stay plain Controls with no view.
                    Control control = new Control();
                    switch (billItem.getControlType()) {
                        case "ControlText":
                            control = new ControlText(BillActivity.this, billItem, false);
                            ((ControlText) control).createItemView(goodLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(BillActivity.this, billItem, false);
                            ((ControlDate) control).createItemView(goodLayout);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(BillActivity.this, billItem, false);
                            ((ControlEdit) control).createItemView(goodLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(BillActivity.this, billItem, false);
                            ((ControlCom) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(BillActivity.this, billItem, false);
                            ((ControlSelect) control).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlGoodText":
                            control = new ControlGoodText(BillActivity.this, billItem, false);
                            ((ControlGoodText) control).createItemView(goodLayout);
                            break;
                        case "ControlPrice":
                            //处理单据默认价格自动调取，禁用修改状态
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                billItem.setReadOnly(true);
                            }
                            control = new ControlPrice(BillActivity.this, billItem, false);
                            ((ControlPrice) control).createItemView(goodLayout);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(BillActivity.this, billItem, false);
                            ((ControlComEdit) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComPrice":
                            //处理单据默认价格自动调取，禁用修改状态
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                billItem.setReadOnly(true);
                            }
                            control = new ControlComPrice(BillActivity.this, billItem, false);
                            ((ControlComPrice) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComMult":
                            control = new ControlComMult(BillActivity.this, billItem, false);
                            ((ControlComMult) control).createItemView(goodLayout, infoDataListener);
                            break;
                    }
                    detailedIndex.put(control.getControlId(),control);
                    // Both the column text and the column name map to the same control. The name
                    // is written second, so it wins if the two keys collide.
                    if (StringUtil.isNotEmpty(control.getColumnText())) {
                        supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control);
                    }
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnName(), "_"), control);
                    // All detailed controls share the one detailedControls list, and master
                    // controls share masterControls.
                    control.setControls(detailedControls);
                    control.setIHasAllocationStore(() -> billAllocationStore != null || detailedAllocationStore != null);
                    BindDetailedMarkControl(control);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * 控件配置是否可以添加单据
     */
    private boolean canAdd() {
        try {
            // Without a detailed goods control, adding is refused with no message.
            boolean falg = false;
            if (detailedGood != null) {
                //配置仓库发货人，必须选择发货人
                if (this.billShipper != null) {
                    // A null value means nothing has been selected. Shipper is checked before
                    // client, and only the first missing one is reported.
                    if (this.billShipper.getValue() == null) {
                        AppUtil.Toast(BillActivity.this, "未选择" + this.billShipper.getLabel() + "！！！");
                        return false;
                    }
                }
                //配置客户，必须选择客户
                if (this.billClient != null) {
                    if (this.billClient.getValue() == null) {
                        AppUtil.Toast(BillActivity.this, "未选择" + this.billClient.getLabel() + "！！！");
                        return false;
                    }
                }
                falg = true;
            }
            return falg;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
            return false;
        }
    }
    /**
     * 查询Bundle
     *
     * @param info 查询实体
     */
    private void getFunCheckBundle(FunCheck info, Bundle bundle) {
        try {
            //基础属性
            bundle.putString("CheckId", info.getId().toString());
            bundle.putString("CheckName", info.getName());
            bundle.putInt("CheckType", info.getCheckType());
            bundle.putString("BillColumns", info.getMasterColumns());
            bundle.putString("DetailColumns", info.getDetailColumns());
            bundle.putString("KeyColumn", info.getKeyColumn());
            bundle.putString("MasterAlias", info.getMasterAlias());
            bundle.putString("DetailedAlias", info.getDetailedAlias());
            bundle.putString("ForeignKeyColumn", info.getForeignKeyColumn());
            bundle.putString("DateColumn", info.getDateColumn());
            bundle.putString("CheckColumn", info.getAuditorStateColumn());
            bundle.putString("AuditorValue", info.getAuditorValue());
            bundle.putString("QtyColumn", info.getQtyColumn());
            bundle.putString("AmtColumn", info.getAmtColumn());
            // The bundle carries resolved API addresses, not the API ids.
            bundle.putString("WebApi", CacheUtil.getWebApi(info.getSelectApiId()));
            bundle.putString("DetailedApi", CacheUtil.getWebApi(info.getDetailedApiId()));
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * 初始化页签集合
     */
    private void initViewPagerAdapter() {
        // 使用适配器将ViewPager与页签视图绑定在一起
        viewPagerAdapter = new ViewPaperAdapter(this, mViewList, mTitleList);
        viewPager.setAdapter(viewPagerAdapter);
        // 将TabLayout与ViewPager绑定在一起
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setAdapter must come before this call so the tabs are built from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        // 选中来源页签时刷新来源列表
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Guards mViewList.get against a tab position that has no view yet.
                    if (mViewList.size() > tab.getPosition()) {
                        // This compares views by reference against the third tab item, the source
                        // list. tabItemList needs at least three entries, or the exception is
                        // caught and shown as a toast.
                        if (mViewList.get(tab.getPosition()) == tabItemList.get(2).getView()) {
                            if (sourceAdapter != null) {
                                sourceAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getResources().getString(R.string.TabSelectedListenerFailure), ex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 添加页签
     */
    private void addTab(int index) {
        try {
            // index refers to tabItemList, and the new tab is always appended at the end.
            mTitleList.add(tabItemList.get(index).getTitle());
            mViewList.add(tabItemList.get(index).getView());
            tabLayout.addTab(tabLayout.newTab().setText(tabItemList.get(index).getTitle()));
            viewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddTabFailure), e);
        }
    }

    /**
     * 移除页签
     */
    private void removeTab(int index) {
        try {
            // Out-of-range indexes are ignored without a toast. The tab is removed first, then the
            // parallel view and title lists, and only then is the adapter notified.
            if (tabLayout.getTabCount() > index) {
                tabLayout.removeTab(tabLayout.getTabAt(index));
                // index is an int, so this removes by position. The view, the title and the tab at
                // the same index must stay in step for the pager to show the right page under each
                // tab.
                mViewList.remove(index);
                mTitleList.remove(index);
                viewPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveTabFailure), e);
        }
    }

    // 附加控件
    private Control detailedBatch, detailedProduce, detailedEffective;

    Control detailedBarcode;

    // 仓库控件;
    private Control detailedStore;

    /**
     * Fills recyclerItem with the distinct labels of the condition at position and, unless
     * isAbandon, re-ticks the labels saved last time. isAbandon skips the restore, so every label
     * starts unticked.
     */
    private void initItemList (List<AppGoodCondition> ConditionData, final int position, RecyclerView recyclerItem, boolean isAbandon) {
        try {
            detailedList = new ArrayList<>();
            detailedList = CacheUtil.getAppGoodConditionDetailed(String.valueOf(ConditionData.get(position).getId()));

            if (detailedList != null && detailedList.size() > 0) {
                // Labels are de-duplicated in first-seen order, so the list order follows the
                // cached entries.
                List<String> stringsCon = new ArrayList<>();
                for (AppGoodConditionDetailed appGoodConditionDetailed : detailedList) {
                    if (!stringsCon.contains(appGoodConditionDetailed.getLabel())) {
                        stringsCon.add(appGoodConditionDetailed.getLabel());
                    }
                }

                itemShowList = new ArrayList<>();
                for (String s : stringsCon) {
                    itemShowList.add(new AppGoodConditionDetailed(s));
                }

                if (!isAbandon) {
                    // 找到上一次保存的条件
                    SqliteUnit sqliteUnit1 = null;
                    String jsonValue1 = "";
                    if (sqliteDBManager != null) {
                        // Saved selections are stored under billName +
                        // "appGoodConditionDetailedList", the same key saveDetailedListData writes
                        // and getBarcodeParameter reads.
                        sqliteUnit1 = sqliteDBManager.findDate(billName + "appGoodConditionDetailedList");
                        if (sqliteUnit1 != null) {
                            jsonValue1 = sqliteUnit1.getJsonValue();
                        }
                    }

                    if (StringUtil.isNotEmpty(jsonValue1)) {
                        List<AppGoodConditionDetailed> appGoodConditionDetailedList = JsonUtil.toObject(jsonValue1, new TypeToken<List<AppGoodConditionDetailed>>(){});
                        if (appGoodConditionDetailedList != null && appGoodConditionDetailedList.size() > 0) {
                            // A label ends up ticked only if some saved entry has the same label,
                            // ignoring case. The break keeps a later mismatch from clearing a
                            // match already found. When the saved list is empty or missing, the
                            // flags are left as built.
                            for (AppGoodConditionDetailed a : itemShowList) {
                                for (AppGoodConditionDetailed b : appGoodConditionDetailedList) {
                                    if (!a.getLabel().equalsIgnoreCase(b.getLabel())) {
                                        a.setHasSelected(false);
                                    } else {
                                        a.setHasSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The adapter is only replaced when there is something to show.
            if (itemShowList != null && itemShowList.size() > 0) {
                // A click flips the flag and the tick image directly, without rebinding the row.
                // saveDetailedListData later reads these flags.
                recyclerItem.setAdapter(new BaseRecyclerAdapter<AppGoodConditionDetailed>(this, itemShowList, R.layout.list_item_select_condition, (position1, itemView) -> {
                    boolean edit = itemShowList.get(position1).isHasSelected();
                    itemShowList.get(position1).setHasSelected(!edit);
                    ((ImageView)itemView.findViewById(R.id.image_dagou)).setVisibility(!edit ? View.VISIBLE : View.INVISIBLE);
                }) {
                    @Override
                    public void bindHolder(ViewHolder viewHolder, AppGoodConditionDetailed item, int position) {
                        TextView selectItem = (TextView) viewHolder.getView(R.id.txt_label);
                        selectItem.setText(item.getLabel());

                        View dagou = viewHolder.getView(R.id.image_dagou);
                        dagou.setVisibility(item.isHasSelected() ? View.VISIBLE : View.INVISIBLE);
                    }
                });

            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitItemListFailure), ex);
        }
    }

    /**
     * Builds the goods dialog once and reuses it for every scanned good.
     */
    private void createGoodView() {
        try {
            if (normalDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so back or a touch outside cannot close it. Only code that
                // dismisses it ends an entry.
                builder.setCancelable(false);
                builder.setOnDismissListener(dialog -> {
                    // Each dismiss sets the OriginPriceColumn field of the current good back to
                    // "0". This needs selectGood to be set before the dialog can be dismissed.
                    selectGood.put(OriginPriceColumn, "0");
                    buttonControl(!isEditPattern);
                    // 隐藏软键盘
                    View v = this.getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
                // The dialog is created inside the setUI callback. showGoodView also reads
                // normalDialog inside a setUI callback, after calling this method.
                AppUtil.setUI(this,  context -> {
                    // 对话框录入方法
                    normalDialog = builder.setView(goodView).create();
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
        }
    }

    /**
     * Shows the goods dialog for selectGood. Batch, production date and expiry rows appear only
     * when isBatch, isProduce and isEffective allow it for that good.
     */
    private void showGoodView() {
        try {
            createGoodView();

            // 控制批号，生产日期，有效期的显示
            AppUtil.setUI(this,  con -> {

                if (detailedGood != null) {
                    // The good control is always hidden in the dialog; the good is shown as the
                    // title instead.
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    if (!isBatch(selectGood)) {
                        detailedBatch.getView().setVisibility(View.GONE);
                    } else {
                        detailedBatch.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedProduce != null) {
                    if (!isProduce(selectGood)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedEffective != null) {
                    if (!isEffective(selectGood)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }

                // 商品控件
                String goodStrValue = "";
                if (detailedGood != null) {
                    // The title falls back from the text column to columnText, or to the control
                    // name when columnText is null. It can end up empty.
                    goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getTextColumn());
                    if (StringUtil.isEmpty(goodStrValue)) {
                        if (detailedGood.getColumnText() != null) {
                            goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getColumnText());
                        } else {
                            goodStrValue = StringUtil.getDataStr(selectGood, detailedGood.getName());
                        }
                    }
                }

                ((TextView)goodView.findViewById(R.id.title_billgood)).setText(goodStrValue);        // 标题
                normalDialog.show();
            });
        } catch (Exception ex) {
            // The success paths call oneComplete after showing this dialog. Calling it here as
            // well means a failure here still ends that step.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowGoodViewFailure), ex);
        }
    }

    /**
     * 获取条形码的参数信息
     */
    private BillParameter getBarcodeParameter(String barcode) {
        // The result always starts from getParameter() with the barcode and appGoodId set.
        // Conditions are added as JSON only when a condition id was saved for this bill name.
        BillParameter fd = getParameter();
        try {
            fd.setBarcode(barcode);
            fd.setControlId(appGoodId);
            // 获取详细条件信息
            if (sqliteDBManager != null) {
                SqliteUnit sqliteUnit = sqliteDBManager.findDate(billName + "appGoodConditionId");
                if (sqliteUnit != null) {
                    String symbol = "", jsonValue = sqliteUnit.getJsonValue();
                    if (searchList !=null && searchList.size() > 0) {
                        for (AppGoodCondition appGoodConditionQuery : searchList) {
                            // The saved value is the condition id as a string. The symbol stays
                            // empty when searchList has no matching id.
                            if (String.valueOf(appGoodConditionQuery.getId()).equals(jsonValue)) {
                                symbol = appGoodConditionQuery.getSymbol();
                                break;
                            }
                        }
                    }

                    // This local list shadows the field of the same name. When nothing is saved it
                    // stays empty, and only global conditions are sent.
                    List<AppGoodConditionDetailed> detailedList = new ArrayList<>();
                    SqliteUnit unit = sqliteDBManager.findDate(billName + "appGoodConditionDetailedList");
                    if (unit != null) {
                        detailedList = JsonUtil.toObject(unit.getJsonValue(), new TypeToken<List<AppGoodConditionDetailed>>() {});
                    }

                    // Every saved entry takes the symbol of the saved condition.
                    for (AppGoodConditionDetailed appGoodCondition1 : detailedList) {
                        appGoodCondition1.setSymbol(symbol);
                    }

                    // 设置全局的参数
                    if (masterList != null && masterList.size() > 0) {
                        for (AppGoodCondition a : masterList) {
                            // Only type 1 master conditions add global parameters. Their entries
                            // are appended after the saved entries and carry that master
                            // condition's own symbol.
                            if (a.getType() == 1) {
                                symbol = a.getSymbol();
                                List<AppGoodConditionDetailed>results = CacheUtil.getAppGoodConditionDetailed(a.getId().toString());
                                for (AppGoodConditionDetailed e : results) {
                                    Long ty = e.getType();
                                    String rule = e.getRules();
                                    String funId = e.getFunId();
                                    switch (ty.toString()) {
                                        // Type 1 entry: the value is taken from the master control
                                        // whose column equals the rule. Only the first matching
                                        // control is used.
                                        case "1":
                                            for (Control c:masterControls) {
                                                if (c.getColumn().equals(rule)) {
                                                    if (c.getValue() == null) {
                                                        AppUtil.Toast(this, "请先填写" + c.getLabel() + "控件的值！！！");
                                                        return null;
                                                    }
                                                    e.setValue(c.getValue().toString());
                                                    e.setSymbol(symbol);
                                                    detailedList.add(e);
                                                    break;
                                                }
                                            }
                                            break;
                                        // Type 2 entry: applied only when the current billId
                                        // appears in the comma-separated funId list. For example,
                                        // funId "3,7" applies to bills "3" and "7" only.
                                        case "2":
                                            String[] functions = funId.split(",");
                                            for (String s : functions) {
                                                if (s.equals(billId)) {
                                                    for (Control c : masterControls) {
                                                        if (c.getColumn().equals(rule)) {
                                                            e.setValue(c.getValue().toString());
                                                            e.setSymbol(symbol);
                                                            detailedList.add(e);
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

                    // Any exception before this line returns fd without the JSON, after a toast.
                    fd.setJson(JsonUtil.toJson(detailedList));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBarcodeParameterFailure), ex);
        }
        return fd;
    }

    // 扫描条形码根据条形码获取商品信息
    private void scanBarcode(BillParameter fd, boolean isReturn) {
        try {
            String webApi = "";
            if (detailedBarcode != null) {
                webApi = detailedBarcode.getWebApi();
            }

            // With no web API on the barcode control, the built-in lookup is used. That lookup
            // goes through getGoodListByBarcode; any other API is sent through sendMsg with the
            // barcode control's item.
            if (StringUtil.isEmpty(webApi)) {
                webApi = getString(R.string.getGoodbyBarocde);
            }

            AppUtil.setUI(this, context -> {
                // The field is cleared and shows a searching hint while the request runs.
                et_Barcode.setText("");
                et_Barcode.setHint(getResources().getString(R.string.searching));
                searchingBar.setVisibility(View.VISIBLE);
            });

            WebApi getGoodbyBarocode = new WebApi(new Callback<Msg>() {
                @Override
                public void onResponse(Response<Msg> response, int id) {
                    try{
                        Msg msg = response.body();

                        if (msg.getSuccess()) {
                            // Only responses tagged with this request id are handled. Any other id
                            // skips to the cleanup at the end.
                            if (id == R.id.webapi_getgood_bybarcode) {
                                List<Map> goods = JsonUtil.toObjectList(msg.getList(), Map.class);
                                if (goods != null && goods.size() > 0) {

                                    // Marks the good control as filled by a scan, not by typing.
                                    if (detailedGood.getView() != null && detailedGood.getView() instanceof BarcodeControl) {
                                        ((BarcodeControl)detailedGood.getView()).setScanBarcode(true);
                                    }

                                    // Without a next-control id, the first good is taken even when
                                    // the barcode matches several goods. With one set, several
                                    // matches open a picker.
                                    if (detailedGood.getNewId() == null) {

                                        // The good map is used both as the target and as the
                                        // selected value, so its own fields fill the linked
                                        // columns.
                                        selectGood = goods.get(0);

                                        upDataItemData(selectGood, selectGood, detailedGood);

                                        // upDataItemData and upDataMasterControls run before the
                                        // dialog is shown, so the dialog reads updated values.
                                        upDataMasterControls(detailedGood.getColumn());
                                        AppUtil.setUI(BillActivity.this, context -> {

                                            showGoodView();
                                            setSelectGood(false, selectGood);

                                            // 停止条形码数据
                                            BillBarcodeUtil.closeBalance(BillActivity.this);
                                            // Select and scan buttons stay disabled while the
                                            // goods dialog is open.
                                            buttonControl(false);
                                        });

                                        if (isReturn) {
                                            BillBarcodeUtil.oneComplete();
                                        } else {
                                            BillBarcodeUtil.reset();
                                        }
                                    } else {
                                        if (goods.size() > 1) {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                // Focus moves to the control with the next-control
                                                // id only if something in the scroll view already
                                                // has focus.
                                                View focusView = ((ScrollView)findViewById(R.id.bill_scroll_view)).findFocus();
                                                if (focusView != null) {
                                                    View nextView = findViewById(detailedGood.getNewId());
                                                    if (nextView != null) {
                                                        Control control = SerializableHashMapUtil.getDataByControl(nextView.getTag());
                                                        if (control != null) {
                                                            if (control.getView() instanceof BillTextView) {
                                                                BillTextView nextTextView = (BillTextView) control.getView();
                                                                nextTextView.getEdittext().requestFocus();
                                                            } else if (control.getView() instanceof BillEditText) {
                                                                BillEditText nextEdittex = (BillEditText) control.getView();
                                                                nextEdittex.getEdittext().requestFocus();
                                                            }
                                                        }
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
                                                builder.setTitle("条形码对应" + goods.size() + "个商品");
                                                // The picker lists the itemName of each good in
                                                // response order. which indexes the same list.
                                                builder.setItems(JsonUtil.toStringArray(goods, "itemName"), (dialog, which) -> {
                                                    selectGood = goods.get(which);
                                                    upDataItemData(selectGood, selectGood, detailedGood);
                                                    upDataMasterControls(detailedGood.getColumn());

                                                    showGoodView();
                                                    setSelectGood(false, selectGood);
                                                    // 停止条形码数据
                                                    BillBarcodeUtil.closeBalance(BillActivity.this);
                                                    buttonControl(false);

                                                    if (isReturn) {
                                                        BillBarcodeUtil.oneComplete();
                                                    } else {
                                                        BillBarcodeUtil.reset();
                                                    }
                                                });
                                                builder.show();
                                            });

                                        } else {
                                            selectGood = goods.get(0);
                                            upDataItemData(selectGood, selectGood, detailedGood);
                                            upDataMasterControls(detailedGood.getColumn());

                                            AppUtil.setUI(BillActivity.this, context -> {
                                                showGoodView();
                                                setSelectGood(false, selectGood);

                                                // 停止条形码数据
                                                BillBarcodeUtil.closeBalance(BillActivity.this);
                                                buttonControl(false);
                                            });

                                            if (isReturn) {
                                                BillBarcodeUtil.oneComplete();
                                            } else{
                                                BillBarcodeUtil.reset();
                                            }
                                        }
                                    }
                                } else {
                                    AppUtil.setUI(BillActivity.this, con -> {
                                        // 设置扫码失败
                                        detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                                        // With isReturn, an empty result still opens the dialog
                                        // with the error, then clears the error. Without it, the
                                        // good value and error are cleared.
                                        if (isReturn) {
                                            showGoodView();
                                            BillBarcodeUtil.closeBalance(BillActivity.this);
                                            // 设置隐藏扫码失败信息
                                            AppUtil.setUI(BillActivity.this,  context -> detailedGood.setError(null));
                                            BillBarcodeUtil.oneComplete();
                                        } else {
                                            BillBarcodeUtil.reset();
                                            AppUtil.setUI(BillActivity.this, con1 -> {
                                                detailedGood.setValue(null);
                                                // 设置隐藏扫码失败信息
                                                detailedGood.setError(null);
                                            });
                                        }
                                    });
                                }
                            }
                        } else {

                            if (isReturn) {
                                AppUtil.setUI(BillActivity.this, con -> {
                                    AppUtil.setUI(BillActivity.this,  context -> detailedGood.setError(null));

                                    // An update-required error code starts the app update and
                                    // returns. That branch calls neither oneComplete nor reset.
                                    if (msg.getErrorCode().equalsIgnoreCase(getResources().getString(R.string.updateappinfo))) {
                                        msg.showErrorMessage(BillActivity.this);
                                        // 更新程序
                                        VersionUtil versionUtil = new VersionUtil(BillActivity.this);
                                        versionUtil.updateApp();
                                        return;
                                    }

                                    msg.showErrorMessage(BillActivity.this);
                                    BillBarcodeUtil.oneComplete();
                                    // 停止条形码数据
                                    detailedGood.setError(msg.getErrorMessage());
                                    showGoodView();
                                    BillBarcodeUtil.closeBalance(BillActivity.this);
                                });
                            } else {
                                AppUtil.setUI(BillActivity.this, con -> {
                                    detailedGood.setError(null);

                                    if (msg.getErrorCode().equalsIgnoreCase(getResources().getString(R.string.updateappinfo))) {
                                        msg.showErrorMessage(BillActivity.this);
                                        // 更新程序
                                        VersionUtil versionUtil = new VersionUtil(BillActivity.this);
                                        versionUtil.updateApp();
                                        return;
                                    }

                                    msg.showErrorMessage(BillActivity.this);

                                    // A failed lookup without isReturn clears the good value and
                                    // leaves the server message as the control's error.
                                    detailedGood.setValue(null);
                                    detailedGood.setError(msg.getErrorMessage());

                                    BillBarcodeUtil.reset();
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // A failure while handling the response is treated like a scan error: the
                        // step ends, the dialog opens, and the error shows briefly.
                        AppUtil.setUI(BillActivity.this, con -> {
                            BillBarcodeUtil.oneComplete();
                            // 停止条形码数据
                            showGoodView();
                            detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));
                            BillBarcodeUtil.closeBalance(BillActivity.this);
                            AppUtil.setUI(BillActivity.this, context ->detailedGood.setError(null));
                        });

                        AppUtil.Toast(BillActivity.this, "请排查程序" + getResources().getString(R.string.scanbarcodeerror), ex);
                    }

                    AppUtil.setUI(BillActivity.this, context -> {
                        et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                        searchingBar.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network failure follows the same split as an empty result: isReturn shows
                    // the dialog, otherwise the value is cleared and the error stays.
                    if (isReturn) {
                        BillBarcodeUtil.closeBalance(BillActivity.this);

                        detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                        BillBarcodeUtil.oneComplete();
                        showGoodView(); AppUtil.setUI(BillActivity.this, context -> detailedGood.setError(null));
                    } else  {
                        AppUtil.setUI(BillActivity.this, con -> {

                            detailedGood.setError(null);
                            detailedGood.setValue(null);

                            detailedGood.setError(getResources().getString(R.string.scanbarcodeerror));

                            BillBarcodeUtil.reset();
                        });

                    }

                    AppUtil.setUI(BillActivity.this, context -> {
                        et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                        searchingBar.setVisibility(View.GONE);
                    });
                }
            }, this);

            getGoodbyBarocode.setId(R.id.webapi_getgood_bybarcode);
            getGoodbyBarocode.setContent(fd);
            getGoodbyBarocode.setUrl(webApi);
            ApiManager apiManager = ApiManager.getInstance();
            if (webApi.equals(getString(R.string.getGoodbyBarocde))) {
                apiManager.getGoodListByBarcode(fd, getGoodbyBarocode);
            } else {
                apiManager.sendMsg(detailedBarcode.getItem(), fd, getGoodbyBarocode);
            }
        } catch (Exception ex) {
            // When the request cannot be started, the barcode step is ended and the searching
            // state is undone here, since no callback will run.
            BillBarcodeUtil.oneComplete();
            AppUtil.setUI(BillActivity.this, con -> {
                et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                searchingBar.setVisibility(View.GONE);
            });
            AppUtil.Toast(this, getTAG() + getString(R.string.ScanBarcodeFailure), ex);
        }
    }

    /**
     * 触屏位置在自定义视图之外时，关闭该视图
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch and does not consume the event, so the touch that closes a
        // view still reaches what it hit.
        hideCustomView(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the shown custom view when the touch falls outside its bounds. Mode 1 is the
     * condition picker and mode 2 is the keyboard; any other mode does nothing.
     */
    public void hideCustomView(MotionEvent e) {
        try {
            switch (isShowCustomView()) {
                // 选择条件视图
                case 1:
                    if (selectConditionView != null) {
                        // 获取选择视图的位置大小
                        final int location[] = new int[2];
                        selectConditionView.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        // 获取点击的坐标位置，看是否在坐标范围外
                        if (e.getX() < x || e.getX() > (x + selectConditionView.getWidth()) || e.getY() < y || e.getY() > (y + selectConditionView.getHeight())) {
                            // 将视图删除
                            ((FrameLayout)getWindow().getDecorView()).removeView(selectConditionView);
                            setShowCustomView(0);   // 表示隐藏了自定义视图
                        }
                    }
                    break;
                case 2:
                    // 获取自定义的键盘的位置大小
                    if (getWindow().getDecorView().getTag(R.id.tag_keyboard_view) != null) {
                        final int location[] = new int[2];
                        LinearLayout view = (LinearLayout)getWindow().getDecorView().getTag(R.id.tag_keyboard_view);
                        view.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        if (e.getX() < x || e.getX() > (x + view.getWidth()) || e.getY() < y || e.getY() > (y + view.getHeight())) {
                            // Focus goes back to the barcode field instead of removing the
                            // keyboard view.
                            et_Barcode.requestFocus();
                            setShowCustomView(0);   // 表示隐藏了键盘
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.HideCustomViewFailure), ex);
        }
    }

    /**
     * 打开扫描界面
     */
    final void openScan(boolean isReturn) {
        try {
            Bundle bundle = new Bundle();

            Intent intent = new Intent(this, Capture.class);

            bundle.putString("BillName", billName);
            bundle.putBoolean("isReturn", isReturn);

            SerializableControls serializableControls = new SerializableControls();
            if (detailedStore != null) {
                serializableControls.addControl("NewStore", detailedStore);
            }

            serializableControls.addControl("NewGood", detailedGood);

            bundle.putSerializable("DetailedControls", serializableControls);

            intent.putExtras(bundle);

            startActivityForResult(intent, ControlUtil.REQUEST_CODE_SCAN);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OpenScanFailure), ex);
        }
    }

    /**
     * Saves every raw entry whose label is ticked, ignoring case. One label can therefore save
     * several entries. If nothing is ticked, an empty list is saved, which clears the earlier
     * choice.
     */
    private void saveDetailedListData() {
        try {
            if (detailedList != null) {
                List<AppGoodConditionDetailed> saveList = new ArrayList<>();
                if (itemShowList != null) {
                    for (AppGoodConditionDetailed b: itemShowList) {
                        String label = b.getLabel();
                        if (b.isHasSelected()) {
                            for (AppGoodConditionDetailed a : detailedList) {
                                if (a.getLabel().equalsIgnoreCase(label)){
                                    a.setHasSelected(true);
                                    saveList.add(a);
                                }
                            }
                        }
                    }
                } else {
                    // With no label list built, every raw entry is saved.
                    saveList.addAll(detailedList);
                }

                String jsonValue = JsonUtil.toJson(saveList);

                if (sqliteDBManager != null) {
                    // Inserts on first save for this bill name and updates afterwards, so there is
                    // one row per key.
                    if (sqliteDBManager.findDate(billName + "appGoodConditionDetailedList") == null) {
                        sqliteDBManager.insert(billName + "appGoodConditionDetailedList", jsonValue);
                    } else {
                        sqliteDBManager.update(billName + "appGoodConditionDetailedList", jsonValue);
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDetailedListDataFailure), ex);
        }
    }

    /**
     * 选择商品和扫描按钮的点击控制
     */
    private void buttonControl(boolean control) {
        try {
            if (canSelectGood) {
                findViewById(R.id.billbody_select_button).setClickable(control);
            }

            findViewById(R.id.billbody_scan_button).setClickable(control);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ButtonControlFailure), ex);
        }
    }

    /**
     * 选中商品后，主表中与该列同列的控件取商品的值
     */
    private void upDataMasterControls(String column) {
        AppUtil.setUI(this, context -> {
            for (Control control : masterControls) {
                if (StringUtil.isNotEmpty(column) && column.equals(control.getColumn()))
                    StringUtil.modifyControlData(selectGood, control);
            }
        });
    }

    /**
     * 更新选中的数据的值
     * @param map -- 被修改的数据
     * @param selectItem -- 选中的值
     * @param control  -- 发生改变的控件
     * 根据选中值的类型（SelectItem、Map、字符串）修改数据本身的值，再修改与该控件关联的其他字段的值；
     * 选中值为空时，清空关联字段的值
     */
    final void upDataItemData(Map map, Object selectItem, Control control) {
        try {
            if (selectItem != null) {
                // Dispatch is by simple class name, so subclasses and other map types fall to
                // default and change nothing.
                switch (selectItem.getClass().getSimpleName()) {
                    case "SelectItem":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlSelect (map, ((SelectItem)selectItem).getDataMap(), control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                // Only bill items whose source is the changed control are updated.
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    // The type id is replaced with -1 when null, because a switch
                                    // on a null Integer throws. -1 matches no case.
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        case 4:
                                            // Type 4 copies one field of the selected item into
                                            // the bill item's column. The field is the item's
                                            // source column, or its column name when that is
                                            // empty.
                                            String columnName = billItem.getSourceColumn();
                                            if (StringUtil.isEmpty(columnName)) {
                                                columnName = billItem.getColumnName();
                                            }
                                            Object data = ((SelectItem)selectItem).getData(columnName);
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), data);
                                            break;
                                        case 6:
                                            // Type 6 stores the selected text. If the item has a
                                            // bound control, the change then carries on through
                                            // that control with the same selected value.
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), ((SelectItem)selectItem).getString());
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case "Map":
                    case "LinkedTreeMap":
                    case "HashMap":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlSelect (map, (Map) selectItem, control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        case 4:
                                            // As in the SelectItem case, the field is the bill
                                            // item's source column, or its column name.
                                            String columnName = billItem.getSourceColumn();
                                            if (StringUtil.isEmpty(columnName)) {
                                                columnName = billItem.getColumnName();
                                            }
                                            // 获取选择对象的值
                                            Object data = StringUtil.getData((Map) selectItem, columnName);
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), data);
                                            break;
                                        case 6:
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), StringUtil.getData((Map) selectItem, control.getColumn(), ""));
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case "String":
                        // 1、修改本身的值；
                        StringUtil.modifySourceByControlStr (map, (String)selectItem, control);
                        // 2、修改value其他值
                        if (detailedConfig != null && detailedConfig.size() > 0) {
                            // 设置明细的其他字段的值
                            for (BillItem billItem : detailedConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())){
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null) {
                                        typeId = -1;
                                    }
                                    switch (typeId) {
                                        // A plain string has no fields to copy, so type 4 columns
                                        // that have a source are cleared instead.
                                        case 4:
                                            // 有来源字段时清空该字段
                                            if (StringUtil.isNotEmpty(billItem.getSourceColumn())){
                                                StringUtil.modifySourceItem (map, billItem.getColumnName(), null);
                                            }
                                            break;
                                        case 6:
                                            StringUtil.modifySourceItem (map, billItem.getColumnName(), selectItem);
                                            // 改变字段，继续执行绑定的操作信息
                                            if (billItem.getControl() != null) {
                                                if (billItem.getBind()) {
                                                    upDataItemData(map, selectItem, billItem.getControl());
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    default:break;
                }
            } else {
                // 1、修改本身的值；
                StringUtil.modifySourceByControlStr (map, null, control);
                // 2、修改value其他值
                if (detailedConfig != null && detailedConfig.size() > 0) {
                    // 设置明细的其他字段的值
                    for (BillItem billItem : detailedConfig) {
                        if (control.getControlId().equals(billItem.getControlSourceId())){
                            String columnName = billItem.getSourceColumn();
                            if (StringUtil.isNotEmpty(columnName)){
                                StringUtil.modifySourceItem (map, billItem.getColumnName(), null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.UpDataItemDataFailure), ex);
        }
    }

    private Control billCode;
    private Control billCreate;
    private Control billDisc;
    private Control billAmt;
    private int amtScale = 2;
    private Double AllAmt;

    /**
     * 初始值设置
     */
    private void createNewBill() {
        try {
            List<Control> delayed = new ArrayList<>();

            // Every control except the bill-code one must call setDefalutOver exactly once,
            // whether it finishes at once, in a network callback or in an exception handler. A
            // missed call means the counter never reaches zero. An extra call makes it reach zero
            // before other controls have finished.
            overNum = masterControls.size();
            if (billCode != null) {
                overNum -= 1;
            }//单据编码控件不在此设置默认值

            // Bound controls are only collected here and get their defaults after all unbound
            // controls have started theirs.
            for (Control controls : masterControls) {
                if (controls.getBind()) {
                    delayed.add(controls);
                } else if (!controls.getMark().equals("单据编码")) {
                    setDefalut(controls);
                }
            }

            //直接设置几个延时设置
            for (Control dControl : delayed) {
                setDefalut(dControl);
            }

            // This runs straight after the requests are sent, not when they finish, so creator
            // fields do not wait for the countdown.
            if (billCreate != null) {
                billCreate.setText(CacheUtil.getCurrentErpUser().getUserName());
                billCreate.setValue(CacheUtil.getCurrentErpUser().getUserName());
            }

            // This is set before any asynchronous default has arrived.
            isNew = true;


        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateNewBillFailure), ex);
        }
    }


    /**
     * 初始设置完成
     */
    private void setDefalutOver() {
        --overNum;
        if (overNum == 0) {

            // funTypeId is unboxed for this comparison, so it must be non-null by the time the
            // last control reports back. Type 7 runs premiseSearch instead of generating a new
            // bill code.
            if (7L == funTypeId) {
                premiseSearch();

            } else {
                newBillCode();
            }
        }
    }

    /**
     * 控件设置默认值
     */
    private void setDefalut(final Control control) {
        try {

            boolean isread = control.isNotNull();
            boolean needDef = control.isNeedDef();

            Object defVaule = null;
            String defText = "";

            SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), null);

            if (sysDefault != null && StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi())) {
                defVaule = sysDefault.getValue();
                defText = sysDefault.getText();
            }

            if (control.getMark().equals("业务员") && StringUtil.isEmpty(defVaule)) {
                defVaule = CacheUtil.getCurrentErpUser().getEmpId();
                defText = CacheUtil.getCurrentErpUser().getEmpName();
            }

            if (StringUtil.isEmpty(defVaule) && control.getDefValue() != null) {

                defVaule = control.getDefValue();
                defText = control.getDefText();

                // 字符串 null 或 "" 视为没有默认值
                if (defVaule != null) {
                    if ("null".equalsIgnoreCase(defVaule.toString())) {
                        defVaule = "";
                    }
                    if ("\"\"".equalsIgnoreCase(defVaule.toString())) {
                        defVaule = "";
                    }
                }

            }

            // ToDayTime (any case) is replaced by the current date. The text uses the control's
            // textFormat, or yyyy-MM-dd when none is set.
            if (defVaule != null && "ToDayTime".equalsIgnoreCase(defVaule.toString())) {
                defVaule = new Date();
                String textFormat = control.getTextFormat();
                defText = StringUtil.DateFormat(StringUtil.isEmpty(textFormat) ? "yyyy-MM-dd" :
                        textFormat, (Date) defVaule);
            }


            // A select control with no default is cleared and counted as finished without a
            // request, even when it is required.
            if (StringUtil.isEmpty(defVaule) && control instanceof ControlSelect) {
                control.clear();
                setDefalutOver();
            } else if (StringUtil.isNotEmpty(defVaule) || isread || needDef) {
                switch (control.getItem().getControlType()) {
                    case "ControlDate":
                        String webApi = control.getWebApi();
                        if (StringUtil.isNotEmpty(webApi)) {
                            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    if (subjects == null) {
                                        return;
                                    }
                                    try {
                                        if (subjects.getCode() == 1) {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                try {

                                                    Object content = subjects.getContent();
                                                    LinkedTreeMap map;
                                                    // The date endpoint may return a JSON string, a list
                                                    // (only the first entry is used) or a map. Every
                                                    // form ends up as a LinkedTreeMap before conversion.
                                                    if (content instanceof String) {
                                                        map = JsonUtil.toObject(subjects.getContent().toString(), LinkedTreeMap.class);
                                                    } else if (content instanceof List) {
                                                        map = (LinkedTreeMap) ((List) content).get(0);
                                                    } else {
                                                        map = (LinkedTreeMap) subjects.getContent();
                                                    }

                                                    SelectItem item = AppUtil.ConvertToItem(map, control.getValueColumn(), control.getTextColumn());
                                                    String name = item.getName();
                                                    if (StringUtil.isNotEmpty(name)) {

                                                        // The item name must be in the form yyyy-MM-dd
                                                        // HH:mm:ss.SSS. A parse failure goes to the catch
                                                        // below, which still counts the control as finished.
                                                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).parse(name);
                                                        control.setDate(date);
                                                        control.setContent(item);
                                                    } else {
                                                        control.setDate(new Date());
                                                    }
                                                    setDefalutOver();
                                                } catch (Exception e) {
                                                    setDefalutOver();
                                                    AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), e);
                                                }
                                            });
                                        } else {
                                            control.setDate(new Date());
                                            setDefalutOver();
                                        }

                                    } catch (Exception e) {
                                        setDefalutOver();
                                        AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.setDate(new Date());
                                    setDefalutOver();
                                }
                            }, BillActivity.this);

                            BillParameter param = getInfo(control);
                            api.setUrl(webApi);
                            api.setContent(param);
                            ApiManager.getInstance().sendMsg(control.getItem(), param, api);
                        } else {
                            // Without a web API, only required date controls get a value. A Date
                            // default is applied as is. A non-Date default is ignored. An empty
                            // default becomes today.
                            if (isread) {
                                if (StringUtil.isNotEmpty(defVaule)) {
                                    if (defVaule instanceof Date) {
                                        control.setDate((Date) defVaule);
                                    }
                                } else {
                                    control.setDate(new Date());
                                }
                            }
                            setDefalutOver();
                        }
                        break;
                    case "ControlSelect":
                    case "ControlCom":
                    case "ControlComEdit":
                        String comUrl = control.getWebApi();
                        if (StringUtil.isEmpty(comUrl)) {
                            // Combo-style controls with no URL of their own use the shared
                            // getDataInfo endpoint.
                            comUrl = getString(R.string.getDataInfo);
                        }

                        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                            @Override
                            public void onNext(BaseResultEntity subjects) {
                                if (subjects == null) {
                                    return;
                                }
                                try {
                                    if (subjects.getCode() == 1) {
                                        AppUtil.setUI(BillActivity.this, context -> {
                                            control.setDefalutSubject(subjects);
                                            setDefalutOver();
                                        });
                                    } else {
                                        control.clear();
                                        setDefalutOver();
                                    }

                                } catch (Exception ex) {
                                    setDefalutOver();
                                    AppUtil.Toast(BillActivity.this, control.getTAG() + control.getLabel(), ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                control.clear();
                                setDefalutOver();
                            }
                        }, BillActivity.this);

                        BillParameter comParam = getInfo(control);

                        // Only plain select controls send a filter. It is a single and-group
                        // matching valueColumn = default, serialized as a one-element list.
                        // ControlCom and ControlComEdit load their full list.
                        if (StringUtil.isNotEmpty(defVaule) && !(control instanceof ControlCom) && !(control instanceof ControlComEdit)) {
                            SearchParameter searchParameter = new SearchParameter();
                            searchParameter.setSymbol("and");
                            searchParameter.addItem(new SearchParameter(control.getControlId(), control.getValueColumn(), "=", defVaule.toString()));
                            List<SearchParameter> params = new ArrayList<>();
                            params.add(searchParameter);
                            comParam.setJson(JsonUtil.toJson(params));
                        }

                        api.setUrl(comUrl);
                        api.setContent(comParam);
                        ApiManager.getInstance().sendMsg(control.getItem(), comParam, api);
                        break;
                    default:
                        String url = control.getWebApi();
                        if (StringUtil.isNotEmpty(url)) {
                            WebApi Callapi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                                @Override
                                public void onNext(BaseResultEntity subjects) {
                                    try {
                                        if (subjects == null) {
                                            return;
                                        }
                                        if (subjects.getCode() == 1) {
                                            // A success with no content counts the control as
                                            // finished and leaves it unchanged.
                                            if (subjects.getContent() == null) {
                                                setDefalutOver();
                                                return;
                                            }
                                            // From here the count is decremented inside
                                            // SetDefaultResult. isread is passed on as isSelect,
                                            // so required controls take the first of several
                                            // results.
                                            SetDefaultResult(control, subjects.getContent(), isread);
                                        } else {
                                            control.clear();
                                            setDefalutOver();
                                        }
                                    } catch (Exception e) {
                                        setDefalutOver();
                                        AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.SetDefalutFailure), e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    control.clear();
                                    setDefalutOver();
                                }
                            }, this);


                            BillParameter param = getInfo(control);
                            Callapi.setUrl(url);
                            Callapi.setContent(param);
                            // Unlike the date and combo requests, this one is sent without the
                            // control's item.
                            ApiManager.getInstance().sendMsg(Callapi);
                        } else {
                            if (StringUtil.isNotEmpty(defVaule)) {
                                // Both discount controls always show the text 100, whatever the
                                // default value is. The value itself keeps the default.
                                if (control == billDisc) {
                                    control.setText("100");
                                    control.setValue(defVaule);
                                } else if (control == billDefDisc) {
                                    control.setText("100");
                                    control.setValue(defVaule);
                                } else {
                                    control.setValue(defVaule);
                                    if (StringUtil.isNotEmpty(defText)) {
                                        control.setText(defText);
                                    } else {
                                        control.setText(String.valueOf(defVaule));
                                    }
                                }
                            } else {
                                control.clear();
                            }
                            setDefalutOver();
                        }
                }
            } else {
                control.clear();
                setDefalutOver();
            }

        } catch (Exception e) {
            setDefalutOver();
            AppUtil.Toast(this, getTAG() + getString(R.string.SetDefalutFailure), e);
        }
    }

    /**
     * 用回调的结果设置默认值
     *
     * @param control  连接控件
     * @param content  连接控件Subjects的主题内容
     * @param isSelect 对于列表结果，只有一项时总会自动选择；为true时有多项也自动选择第一项。
     */
    private void SetDefaultResult(final Control control, Object content, boolean isSelect) {

        switch (StringUtil.isEmpty(control.getResultType()) ? "" : control.getResultType()) {
            case "PriceRsult":
                PriceResult priceResult = null;
                if (content instanceof String) {
                    priceResult = JsonUtil.toObject(content.toString(), PriceResult.class);
                } else if (content instanceof PriceResult) {
                    priceResult = (PriceResult) content;
                }
                if (priceResult != null) {
                    List<LinkedTreeMap> prices = priceResult.getPriceList();
                    List<String> orderPrice = priceResult.getOrderList();
                    // Prices are filtered through PermissionUtil by their name field before they
                    // become the control's data source.
                    prices = PermissionUtil.filterPrices(prices, "name");
                    control.setDataSource(AppUtil.ConvertToItem(prices, control.getValueColumn(), control.getTextColumn()));
                    handlerPriceOrder(control, orderPrice, false, true, null, null);
                }
                break;
            case "Map":
            case "HashMap":
            case "LinkedTreeMap":
                LinkedTreeMap map = JsonUtil.toObject(content.toString(), new TypeToken<LinkedTreeMap>() {
                });
                if (map != null && map.size() > 0) {
                    control.set(AppUtil.ConvertToItem(map, control.getValueColumn(), control.getTextColumn()), true);
                }
                setDefalutOver();
                break;

            case "String":
                if (content != null) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content.toString());
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            case "Double":
                if (content instanceof Double) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content);
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                } else if (content != null) {
                    AppUtil.setUI(this, context -> {
                        // A non-Double result is parsed from its text, so non-numeric text throws.
                        // The exception reaches the caller's catch, which counts the control as
                        // finished.
                        control.setValue(Double.parseDouble(content.toString()));
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            case "Integer":
                if (content instanceof Integer) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(content);
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                } else if (content != null) {
                    AppUtil.setUI(this, context -> {
                        control.setValue(Integer.parseInt(content.toString()));
                        control.setText(content.toString(), true);
                        setDefalutOver();
                    });
                }
                break;
            default:
                // List results are read with valueColumn and textColumn, falling back to the
                // control's column when either is empty.
                List<SelectItem> items = AppUtil.ConvertToItem(JsonUtil.toObject(content.toString(), new TypeToken<List<LinkedTreeMap>>() {
                }), StringUtil.isNotEmpty(control.getValueColumn()) ? control.getValueColumn() : control.getColumn(), StringUtil.isNotEmpty(control.getTextColumn()) ? control.getTextColumn() : control.getColumn());
                // One result is always selected. Several results select the first only when
                // isSelect is true. An empty list leaves the control unset; the control still
                // counts as finished.
                if (items.size() == 1 || (items.size() > 0 && isSelect)) {
                    AppUtil.setUI(this, context -> {
                        control.set(items.get(0), true);
                        setDefalutOver();
                    });
                } else {
                    setDefalutOver();
                }
                break;
        }
    }

    /**
     * 拿此Disc重新设置明细的折扣
     *
     * @param disc String
     */
    private void RecalculateAmtByDisc(String disc) {
        try {
            if (detailedDisc != null) {
                Double countPrice = 0.00d;
                Double allAmt = 0.00d;
                SupListViewAdapter adapter = supListViewAdapter;
                if (adapter != null && adapter.getCount() > 0) {
                    for (SupListViewItem item : adapter.getVector()) {
                        // The origin price is reset to "0" so that getSelectItemOriginPrice
                        // recomputes it before the discount is applied.
                        item.getMap().put(OriginPriceColumn, "0");
                        getSelectItemOriginPrice(item.getMap());
                        Map<String, Object> selectData = item.getDataSourceMap();
                        // When the detail-discount default is 1, the discount is also passed as a
                        // fraction with 4 decimals, for example "95" gives 0.95. A non-numeric
                        // default throws and ends up in the outer catch.
                        if (Double.parseDouble(detailedDisc.getDefValue()) == 1) {
                            StringUtil.modifySourceByControlStr(selectData, disc, CalculatorUtil.calc(disc + "/100", 4), detailedDisc);
                        } else
                            StringUtil.modifySourceByControlStr(selectData, disc, detailedDisc);
                        changePrice(detailedDisc, selectData);
                        calculateDetail(selectData);
                        if (StringUtil.isNotEmpty(qtyColumn)) {
                            // Quantities are summed as absolute values, so rows of -3 and 5 give
                            // 8. Amounts keep their sign.
                            countPrice = CalculatorUtil.add(countPrice, Math.abs(item.getDouble(qtyColumn)));
                        }
                        if (StringUtil.isNotEmpty(amtColumn)) {
                            allAmt = CalculatorUtil.add(allAmt, item.getDouble(amtColumn));
                        }
                    }

                    String count = StringUtil.DoubleFormat(countPrice);
                    // The amount is rounded to amtScale decimals, 2 by default.
                    Double amount = StringUtil.DoubleFormat(allAmt, amtScale);
                    AppUtil.setUI(this, context -> {
                        if (sumLayout.getVisibility() == View.VISIBLE) {
                            String qtyString = getString(R.string.numis) + count;
                            String amtString = getString(R.string.amountis)
                                    + amount.toString();
                            qtyView.setText(qtyString);
                            amtView.setText(amtString);
                            if (AppUtil.isLDPI()) {
                                lQtyView.setText(count + getString(R.string.num));
                                lAmtView.setText(amount.toString() + getString(R.string.amount));
                            }
                        }
                        // The total and billAmt are updated even when the summary layout is
                        // hidden.
                        AllAmt = amount;
                        if (billAmt != null) {
                            billAmt.set(AllAmt);
                        }
                        supListViewAdapter.notifyDataSetChanged();
                    });

                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CalculateAmtDiscFailure), e);
        }
    }

    /**
     * 计算数量、金额
     */
    public void SumData() {
        try {
            // When the summary layout is hidden, nothing is recalculated, so AllAmt and billAmt
            // keep their previous values.
            if (sumLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            AppUtil.setUI(this, context -> {
                Double countPrice = 0.00d;
                Double allAmt = 0.00d;
                if (StringUtil.isEmpty(qtyColumn)) {
                    qtyView.setVisibility(View.GONE);
                } else {
                    qtyView.setVisibility(View.VISIBLE);
                }
                if (supListViewAdapter != null && (StringUtil.isNotEmpty(qtyColumn) || StringUtil.isNotEmpty(amtColumn))) {
                    List<SupListViewItem> items = supListViewAdapter.getList();
                    if (items != null && items.size() > 0) {
                        for (SupListViewItem item : items) {
                            // Quantities count as absolute values and amounts keep their sign, as
                            // in RecalculateAmtByDisc. Plain double addition is used here rather
                            // than CalculatorUtil.
                            countPrice = countPrice + Math.abs(item.getDouble(qtyColumn));
                            allAmt = allAmt + item.getDouble(amtColumn);
                        }
                    }
                    String count = StringUtil.DoubleFormat(countPrice);
                    Double amount = StringUtil.DoubleFormat(allAmt, amtScale);
                    String rowString = getString(R.string.lineis) + supListViewAdapter.getCount();
                    String qtyString = getString(R.string.numis) + count;
                    String amtString = getString(R.string.amountis)
                            + amount.toString();
                    rowView.setText(rowString);
                    qtyView.setText(qtyString);
                    amtView.setText(amtString);
                    if (AppUtil.isLDPI()) {
                        lRowView.setText(supListViewAdapter.getCount() + getString(R.string.line));
                        lQtyView.setText(count + getString(R.string.num));
                        lAmtView.setText(amount.toString() + getString(R.string.amount));
                    }
                    AllAmt = amount;
                    if (billAmt != null) {
                        billAmt.set(AllAmt);
                    }

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);
        }
    }

    /**
     * 其他方法：获取布局的高度
     */
    private int getMoveHeight(View view) {
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);// 控件坐标位置
                int height = view.getHeight();// 获取控件的高度
                int paddingBottom = view.getPaddingBottom();// 获取控件bottom的边距
                int paddingTop = view.getPaddingTop(); // paddingTop边距
                // 高度：是这个控件左上角Y轴位置+该控件的高度+上下内边距
                return location[1] + height + paddingBottom + paddingTop;// 向下偏移该控件的高度
            } else {
                AppUtil.Toast(this, "", getString(R.string.无传递的布局));
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return 0;
    }

    private Control billType,billDate,billCheckNo,billVip,billPricePlan,billStore,billReplaceStore,billShop,billOriginalAmt,billAmtDisc,billTaxRate,billPreferential,billPayment,billCurrency,billDept,billEmp,billRemark,billAuditor,billPayDate,billMaster,billCopy,billAllocationShop,billManageType;

    /**
     * 获取订单编码
     */
    private void newBillCode(){
        try{
            // A form without a bill code control gets no code and no error.
            if(billCode==null) return;
            //本地生成单号
            if (AppUtil.getAppState() != AppStates.OnLineing) {
                String state = fun.getOfflineMark();
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                Date date = new Date();
                String time = timeFormat.format(date);
                AppUtil.setUI(this, context -> {
                    // The offline code is the upper-cased offline mark (or "" when the mark is
                    // null), then a 14-digit timestamp, then "LX". For example, mark "ab" gives
                    // "AB" + yyyyMMddHHmmss + "LX".
                    String code = (state == null ? "" : state.toUpperCase()) + time + "LX";
                    billCode.set(code);
                    // initAfter runs only once the main form has loaded.
                    if (isLoadMain) {
                        initAfter();
                    }
                });
            } else {//从服务器获取单号
                //如果控件的WebApi为空则从资源文件获取
                String url = billCode.getWebApi();
                // The control's own WebApi comes first; the createBillCode resource is used only
                // when that is empty.
                if(StringUtil.isEmpty(url)){
                    url = getString(R.string.createBillCode);
                }
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity> () {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        Log.d(BillActivity.this.getTAG(),"已获取bill返回数据");
                        if(subjects == null) {
                            return;
                        }
                        Log.d(BillActivity.this.getTAG(),"bill返回结果："+subjects.getCode());
                        // Only result code 1 updates the bill code; any other code leaves the
                        // current code unchanged.
                        if(subjects.getCode()==1){
                            Log.d(BillActivity.this.getTAG(),"bill返回数据："+subjects.getContent());
                            AppUtil.setUI(BillActivity.this, context -> {
                                // The bill code is taken from content if it is a non-empty String,
                                // otherwise from data if it is a non-empty String, otherwise it is
                                // set to "".
                                String billCodeData = subjects.getContent()!=null &&
                                        subjects.getContent() instanceof String && StringUtil.isNotEmpty(subjects.getContent().toString())?
                                        subjects.getContent().toString():
                                        subjects.getData()!=null && subjects.getData() instanceof String && StringUtil.isNotEmpty(subjects.getData().toString())?
                                                subjects.getData().toString():"";
                                billCode.set(billCodeData);
                                if(isLoadMain){
                                    initAfter();
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        AppUtil.Toast(BillActivity.this,"获取单号失败！！！");
                        // After the toast, the listener's default error handling still runs.
                        super.onError(e);
                    }
                },this);

                BillParameter billParameter = getParameter();

                webApi.setContent(billParameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(webApi,30L,3L,30L);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.NewBillCodeFailure), e);
        }

    }

    /**
     * 前提条件检索
     */
    private void premiseSearch(){
        SearchBillParameter parameter = new SearchBillParameter();
        parameter.setBillId(billId);
        parameter.setBillName(billName);
        // With no premise controls, no search is sent.
        if(premiseControls.size()==0) return;
        for (Control control : premiseControls) {
            // One premise control without a value cancels the whole search; it is not just
            // skipped.
            if(control.getValue()==null) return;
            String operand = "like";
            // Combo, text and select controls match exactly with "="; every other control type
            // uses "like".
            switch (control.getItem().getControlType()){
                case "ControlCom":
                case "ControlText":
                case "ControlSelect":
                    operand = "=";
                    break;
                default:
            }
            SearchParameter searchParameter = new SearchParameter(control.getControlId(),
                    StringUtil.FilterColumn(masterAlias,control.getColumn())
                    , operand, control.getValue().toString());
            parameter.addItem(searchParameter);
        }
        getMasterMap(parameter,null);
    }

    /**
     * ScanBarcode 扫描条码
     */
    private boolean scanBarcode(View v, int keyCode, KeyEvent event){
        try{
            if(v instanceof EditText){
                final EditText editText = (EditText) v;
                String barcode = editText.getText().toString();
                // The field is cleared before the checks below, so a rejected barcode has to be
                // scanned again.
                editText.setText("");
                // When a supplier control exists, only the supplier is checked. The customer is
                // checked only when there is no supplier control.
                if(billShipper!=null){
                    // 判断供应商与客户
                    if (billShipper.getValue() == null) {
                        AppUtil.Toast(this,"未选择供应商！！！");
                        return false;
                    }
                }else{
                    if(billClient!=null){
                        if (billClient.getValue() == null) {
                            AppUtil.Toast(this,"未选择客户！！！");
                            return false;
                        }
                    }
                }

                if(barcode.length()>0){
                    // 回车扫描
                    if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == AppUtil.ScanEndCode || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        //增加条码
                        final BillBarcodeUtil.ScanBarcode scanBarcode = new BillBarcodeUtil.ScanBarcode(billName,
                                barcode,
                                null,
                                null,
                                barcodeListener, isScaning());
                        // The key event is consumed only on key-up of the enter key or the scan
                        // end key with text present. Every other path returns false.
                        BillBarcodeUtil.addBarcode(scanBarcode);
                        return true;
                    }
                }else{
                    AppUtil.Toast(this,"请输入条码内容！");
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ScanBarcodeFailure), e);
        }
        return false;
    }
    /**
     * 设置复制控件值
     */
    private void setCopyControlValue(){
        try {
            Map<String, Object> dataMap = billCopy.getDataMap();
            for (Control control : copyControls) {
                // Each copied value is looked up by the target control's name in the data map of
                // the copy control.
                Object dataValue = StringUtil.getData(dataMap, control.getName());
                switch (control.getItem().getControlType()){
                    case "ControlDate":
                        // Only a Date or a String value is applied to a date control; any other
                        // value leaves the date unchanged.
                        if(dataValue instanceof Date){
                            control.setDate((Date) dataValue);
                        }else{
                            if(dataValue instanceof String){
                                control.setDate((String) dataValue);
                            }
                        }
                        break;
                    case "ControlSelect":
                    case "ControlCom":
                    case "ControlComEdit":
                        // A selector with no copied value is cleared instead of being set to null.
                        if(dataValue!=null){
                            control.setControlData(control,dataValue);
                        }else{
                            control.clear();
                        }
                        break;
                    default:
                        control.setValue(dataValue);
                        // A column text of "null" (any case) is treated as no text column, and the
                        // control then refreshes its own text.
                        if(StringUtil.isNotEmpty(control.getColumnText()) && !control.getColumnText().equalsIgnoreCase("null")){
                            Object textValue = StringUtil.getData(dataMap, control.getColumnText());
                            if(StringUtil.isNotEmpty(textValue)){
                                control.setText(textValue.toString());
                            }else{
                                control.setText("");
                            }
                        }else{
                            control.setText();
                        }
                }
            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.SetCopyControlValueFailure),e);
        }
    }

    /**
     * 按标识绑定主表控件
     */
    private void BindMasterMarkControl(Control control){
        try {
            // The control's mark decides which bill field it fills. Marks not listed here bind
            // nothing.
            switch (control.getMark()) {
                case "单据类型":
                    billType = control;
                    break;
                case "单据日期":
                    billDate = control;
                    // The bill date is read-only unless option role "djrqgg" is granted.
                    if (!CacheUtil.getOptionRoleValue("djrqgg")) {
                        billDate.setReadOnly(true);
                    }
                    break;
                case "单据编码":
                    billCode = control;
                    break;
                case "客户":
                    billClient = control;
                    break;
                case "供应商":
                    billShipper = control;
                    break;
                case "盘点单号":
                    billCheckNo = control;
                    break;
                case "VIP会员":
                    billVip = control;
                    break;
                case "价格方案":
                    billPricePlan = control;
                    break;
                case "仓库":
                    billStore = control;
                    //仓库 改变值时 设置调拨仓库联动
                    control.setValueChangeListener((con, oldValue, newValue) -> {
                        if(billAllocationStore != null){
                            setDefalut(billAllocationStore);
                        }
                    });
                    break;
                case "换货仓库":
                    billReplaceStore = control;
                    break;
                case "调拨仓库": {
                    billAllocationStore = control;
                    //调拨仓库 过滤条件
                    control.setControlDataFilterListener((context, filterControl, data, items) -> {
                        //过滤掉与仓库相同的选项
                        if (billStore == null || billStore.getValue() == null) {
                            return items;
                        }
                        List list = new ArrayList();
                        for (SelectItem item : items) {
                            // An option is dropped when its name equals the store value's text.
                            if (!item.getName().equals(billStore.getValue().toString())) {
                                list.add(item);
                            }
                        }
                        return list;
                    });
                    break;
                }
                case "机构":
                    billShop = control;
                    break;
                case "调拨机构":
                    billAllocationShop = control;
                    break;
                case "整单折扣": {
                    billDisc = control;
                    // The whole-bill discount is editable only with the YXDZ role; the default and
                    // amount discounts below follow the same rule.
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.YXDZ)) {
                        billDisc.setReadOnly(true);
                    }
                    billDisc.setOnControlTextChangeListener((context, textControl, text) -> {
                        try {
                            // Only focused edits are handled, so text that code writes into the
                            // control does not run the recalculation again.
                            if(textControl.isFocused()){
                                if (StringUtil.isNotEmpty(text)) {
                                    textControl.setText(text,false);
                                    textControl.setValue(text);
                                    if (billDisc.getDefValue() != null) {
                                        // A default value of 1 means the text is a percentage and
                                        // is stored as a fraction, so "95" becomes 0.95. Any other
                                        // default, or none, stores the number as typed.
                                        if (Double.parseDouble(billDisc.getDefValue()) == 1) {
                                            billDisc.setValue(Double.parseDouble(text)/100);
                                        } else {
                                            billDisc.setValue(Double.parseDouble(text));
                                        }
                                    } else {
                                        billDisc.setValue(Double.parseDouble(text));
                                    }
                                    RecalculateAmtByDisc(text);
                                } else {
                                    // Clearing the field resets it to 100, which means no
                                    // discount, and recalculates with that value.
                                    textControl.setText("100",false);
                                    textControl.setValue(100);
                                    RecalculateAmtByDisc("100");
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.BillDiscTextWatchFailure), e);
                        }
                    });
                    break;
                }
                case "默认折扣": {
                    billDefDisc = control;
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.YXDZ)) {
                        billDefDisc.setReadOnly(true);
                    }
                    billDefDisc.setOnControlTextChangeListener((context, textControl, text) -> {
                        try {
                            if(textControl.isFocused()){
                                if (StringUtil.isNotEmpty(text)) {
                                    textControl.setText(text,false);
                                    if (billDefDisc.getDefValue() != null) {
                                        if (Double.parseDouble(billDefDisc.getDefValue()) == 1) {
                                            billDefDisc.setValue(Double.parseDouble(text)/100);
                                        } else {
                                            billDefDisc.setValue(Double.parseDouble(text));
                                        }
                                    } else {
                                        billDefDisc.setValue(Double.parseDouble(text));
                                    }
                                    //改变整单折扣
                                    DrawLayoutGroup discGroup = drawLayoutView.getDrawLayoutViewAdapter().getTitleItem("整单折扣");
                                    if(discGroup!=null){
                                        DrawLayoutItem drawLayoutItem = (DrawLayoutItem) discGroup.getItems().get(0);
                                        drawLayoutItem.setValue(text);
                                        drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
                                    }
                                } else {
                                    textControl.setText("100",false);
                                    textControl.setValue(100);
                                    DrawLayoutGroup discGroup = drawLayoutView.getDrawLayoutViewAdapter().getTitleItem("整单折扣");
                                    if(discGroup!=null){
                                        DrawLayoutItem drawLayoutItem = (DrawLayoutItem) discGroup.getItems().get(0);
                                        drawLayoutItem.setValue("100");
                                        drawLayoutView.getDrawLayoutViewAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.BillDefDiscTextWatchFailure), e);
                        }
                    });
                    break;
                }
                case "折前金额":
                    billOriginalAmt = control;
                    control.setReadOnly(true);
                    break;
                case "合计金额":
                    billAmt = control;
                    control.setReadOnly(true);
                    break;
                case "金额折扣": {
                    billAmtDisc = control;
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.YXDZ)) {
                        billAmtDisc.setReadOnly(true);
                    }
                    billAmtDisc.setOnControlTextChangeListener((context, textControl, text) -> {
                        try {
                            if(textControl.isFocused()){
                                textControl.setText(text,false);
                                textControl.setValue(text);
                                if (billOriginalAmt != null) {
                                    String ogAmt = billOriginalAmt.getText();
                                    if (StringUtil.isNotEmpty(text)) {
                                        // With no original amount shown, nothing is recalculated
                                        // and the typed text is only stored.
                                        if (StringUtil.isNotEmpty(ogAmt)) {
                                            // The typed value is the discount amount, so disc here
                                            // is the amount left to pay, and the result is that
                                            // remainder as a percentage of the original, to 4
                                            // decimals. For example, original 200 and discount 50
                                            // give 150/200*100 = 75, so
                                            // RecalculateAmtByDisc("75").
                                            Double disc = Double.parseDouble(ogAmt) - Double.parseDouble(text);
                                            Double Amt = Double.parseDouble(ogAmt);
                                            // A zero original amount would divide by zero, so the
                                            // discount falls back to 100, which means no discount.
                                            if (Amt != 0) {
                                                RecalculateAmtByDisc(CalculatorUtil.calc((disc.toString() + "/" + Amt) + "*100", 4));
                                            } else {
                                                RecalculateAmtByDisc("100");
                                            }
                                        }
                                    } else {
                                        RecalculateAmtByDisc("100");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.BillAmtDiscTextWatchFailure), e);
                        }
                    });
                    break;
                }
                case "全单税率":
                    billTaxRate = control;
                    break;
                case "优惠金额":
                    billPreferential = control;
                    break;
                case "收付款方式":
                    billPayment = control;
                    break;
                case "币种":
                    billCurrency = control;
                    break;
                case "部门":
                    billDept = control;
                    break;
                case "业务员":
                    billEmp = control;
                    // The salesperson is editable only with the GGYWY role.
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.GGYWY)) {
                        billEmp.setReadOnly(true);
                    }
                    break;
                case "备注":
                    billRemark = control;
                    break;
                case "制单人":
                // Both marks bind the same creator field.
                case "创建人":
                    billCreate = control;
                    break;
                case "审核人":
                    billAuditor = control;
                    break;
                case "收款日期":
                    billPayDate = control;
                    break;
                case "经销方式":
                    billManageType = control;
                    break;
                case "盘点仓库":
                    // "盘点仓库" binds to the same field as "仓库" but adds no listener for the transfer
                    // store.
                    billStore = control;
                    break;
                case "单据主表":
                    billMaster = control;
                    control.setValueChangeListener((valueControl, oldValue, newValue) -> {
                        // The detail list is cleared on every change, including when the value is
                        // cleared, before any check.
                        supListViewAdapter.clear();
                        if (!StringUtil.isNotEmpty(newValue)) return;
                        if (!valueControl.isCanEdit()) return;
                        BillItem billItem = valueControl.getItem();
                        if (billItem == null) return;
                        if (billItem.getSearchFunApiId() != null) {
                            BillParameter billParameter = getParameter();
                            billParameter.setCode(newValue.toString());
                            Integer billFunId = billItem.getSearchFunId();
                            // Without a search function id, or when it is not cached, the
                            // parameter keeps this form's bill id and name.
                            if (billFunId != null) {
                                AppFun appFun = CacheUtil.getAppFun(billFunId.toString());
                                if (appFun != null) {
                                    billParameter.setBillId(appFun.getId().toString());
                                    billParameter.setBillName(appFun.getName());
                                }
                            }
                            searchFunData(billParameter,valueControl);
                        }
                    });
                    break;
                case "复制单据":
                    billCopy = control;
                    // The copy control is hidden without copy permission for this function, but
                    // its listener is still bound.
                    if (!CacheUtil.getCopyRole(fun.getId())) {//如果无复制权限则不显示复制控件
                        billCopy.setVisible(false);
                    }
                    //绑定复制值改变事件
                    billCopy.setValueChangeListener((valueControl, oldValue, newValue) -> {
                        // Copied values are applied on every change, before the empty and
                        // editability checks below.
                        setCopyControlValue();
                        supListViewAdapter.clear();
                        if (!StringUtil.isNotEmpty(newValue)) return;
                        if (!valueControl.isCanEdit()) return;
                        final BillItem billItem = valueControl.getItem();
                        if (billItem == null) return;
                        if (billItem.getSearchFunApiId() != null) {
                            BillParameter billParameter = getParameter();
                            billParameter.setCode(newValue.toString());
                            Integer billFunId = billItem.getSearchFunId();
                            AppFun appFun = null;
                            if (billFunId != null) {
                                appFun = CacheUtil.getAppFun(billFunId.toString());
                                if(appFun!=null){
                                    billParameter.setBillId(appFun.getId().toString());
                                    billParameter.setBillName(appFun.getName());
                                }
                            }
                            searchFunData(billParameter,valueControl);
                        }

                    });
                    break;
                default:

            }
        }catch (Exception e){
            AppUtil.Toast(this,getTAG()+getString(R.string.BindMasterMarkControlFailure),e);
        }
    }
    private Control detailedAllocationShop;
    private Control detailedAvailableStock;
    private Control detailedBatchSwitch;
    private Control detailedBigUnit;
    private Control detailedBigUnitPrice;
    private Control detailedCostPrice;
    private Control detailedDiscPrice;
    private Control detailedGift;
    private Control detailedGiftQty;
    private Control detailedMemo;
    private Control detailedOriginalPrice;
    private Control detailedOutCostPrice;
    private Control detailedReplace;
    private Control detailedSecQty;
    private Control detailedSecUnit;
    private Control detailedShop;
    Control detailedStock;
    private Control detailedTax;
    private Control detailedTaxPrice;
    Control detailedUnit;
    private Control detailedVirtualStock;
    private int priceScale = 2;

    /**
     * This method routes a detail control to its field by mark and wires the listeners that keep
     * units, quantities and prices in step. Unknown marks are ignored. Listeners look up the other
     * fields when they fire, so the order in which controls are bound does not matter to them.
     */
    private void BindDetailedMarkControl(Control control) {
        try {

            switch (control.getMark()) {

                case "条码":
                    detailedBarcode = control;
                    break;
                case "商品":
                    detailedGood = control;
                    // The good field is filled by selection only, never by typing.
                    control.setReadOnly(true);
                    break;
                case "辅助单位":
                    detailedSecUnit = control;
                    break;
                case "大单位":
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((Control.OnSelectDataListener<Map>) (c, data, s) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    //数量
                                    if (detailedQty != null && detailedQty.getValue() != null) {
                                        //大单位换算率、单位数量
                                        if (detailedBigUnitRate != null && detailedBigUnitRate.getValue() != null
                                                && detailUnitQty != null) {
                                            final BigDecimal detailedQty_value = new BigDecimal(detailedQty.getValue().toString());
                                            final BigDecimal detailedBigUnitRate_value = new BigDecimal(detailedBigUnitRate.getValue().toString());
                                            // The unit quantity here is quantity ÷ big-unit rate,
                                            // rounded half up to qtyScale places. For example, 10
                                            // ÷ 3 = 3.3333. A zero rate throws
                                            // ArithmeticException, which the catch below turns
                                            // into a toast.
                                            final BigDecimal unitQty = detailedQty_value.divide(detailedBigUnitRate_value, qtyScale, BigDecimal.ROUND_HALF_UP);
                                            detailUnitQty.setValueNoOrigin(unitQty);
                                            detailUnitQty.setText(unitQty.toString());
                                        }
                                    }
                                    // The cost lookup runs whenever the dialog is showing, even if
                                    // the quantity or rate was missing and no recompute happened.
                                    getOutCostPrice(false, selectGood);//触发查询成本
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", ex);
                            }
                        });
                    // The big unit is bound only after its listener is attached. The listener
                    // reads the fields when it fires, not at bind time.
                    detailedBigUnit = control;
                    break;
                case "大单位换算率":
                    detailedBigUnitRate = control;
                    break;
                case "大单位单价":
                    detailedBigUnitPrice = control;
                    if (control instanceof ControlEdit)
                        ((ControlEdit) control).setOnControlTextChangeListener((context, c, text) -> {
                            // Only a focused field pushes its value onward. When the quantity
                            // listener writes a big-unit quantity while quantity has focus, this
                            // field is not focused, so the write stops here and the two fields do
                            // not update each other in a loop.
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (c == null)
                                    return;
                                if (detailedBigUnitRate == null)
                                    return;
                                if (detailedPrice == null)
                                    return;
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text);//大单位单价
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                // A missing or zero rate sets the unit price to 0 rather than
                                // dividing. Otherwise price = big-unit price ÷ rate at priceScale
                                // (2) places. For example, 24 ÷ 12 = 2.00.
                                if (rate == 0)
                                    detailedPrice.set(0);
                                else {
                                    double price = CalculatorUtil.divide(qty, rate, priceScale);
                                    detailedPrice.set(price);//设置单价
                                }
                            }
                        });
                    break;
                case "大单位数量":
                    detailedBigUnitQty = control;
                    if (control instanceof ControlEdit)
                        ((ControlEdit) control).setOnControlTextChangeListener((Control.OnControlTextChangeListener) (context, c, text) -> {
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (c == null)
                                    return;
                                if (detailedBigUnitRate == null)
                                    return;
                                if (detailedQty == null)
                                    return;
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text);//大单位数量
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                // Quantity = big-unit quantity × big-unit rate. For example, 2 ×
                                // 12 = 24. A missing rate counts as 0, which gives quantity 0.
                                double detailedBigUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                                detailedQty.set(detailedBigUnitQtyToQty);//设置数量
                            }
                        });
                    break;
                case "单位":
                    detailedUnit = control;
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((c, data, s) -> {
                            try {
                                if (normalDialog != null && normalDialog.isShowing()) {
                                    //数量
                                    if (detailedQty != null && detailedQty.getValue() != null) {
                                        //换算率、单位数量
                                        if (detailedUnitRate != null && detailedUnitRate.getValue() != null
                                                && detailUnitQty != null) {
                                            final BigDecimal detailedQty_value = new BigDecimal(detailedQty.getValue().toString());
                                            final BigDecimal detailedBigUnitRate_value = new BigDecimal(detailedUnitRate.getValue().toString());
                                            // This is the same recompute as for the big unit but
                                            // uses the unit rate: quantity ÷ rate to qtyScale
                                            // places, half up. For example, 24 ÷ 6 = 4.0000.
                                            final BigDecimal unitQty = detailedQty_value.divide(detailedBigUnitRate_value, qtyScale, BigDecimal.ROUND_HALF_UP);
                                            detailUnitQty.setValueNoOrigin(unitQty);
                                            detailUnitQty.setText(unitQty.toString());
                                        }
                                    }
                                    getOutCostPrice(false, selectGood);//触发查询成本
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + "DetailedUnit OnSelectDataListener Failure:", ex);
                            }
                        });
                    break;
                case "赠品数":
                    detailedGiftQty = control;
                    break;
                case "赠品":
                    detailedGift = control;
                    detailedGift.setOnSelectDataListener((Control.OnSelectDataListener<Map>) (c, data, s) -> {
                                try {
                                    // The gift flag is read from the selected row's value column.
                                    // A null flag leaves the price untouched.
                                    Object bZP = StringUtil.getData(data, c.getValueColumn());
                                    if (bZP == null)
                                        return;
                                    // The original price comes from the selected good under
                                    // OriginPriceColumn and falls back to "0" when that entry is
                                    // absent.
                                    String price = selectGood.get(OriginPriceColumn) == null ? "0" : selectGood.get(OriginPriceColumn).toString();
                                    // Matching is case-insensitive. "0", "false" and "f" mean not
                                    // a gift; "1", "true" and "t" mean a gift. Any other value
                                    // changes nothing.
                                    switch (bZP.toString().toLowerCase()) {
                                        // When the good is not a gift, the price goes back to the
                                        // good's original price and then changePrice recalculates
                                        // the dependent fields.
                                        case "0":
                                        case "false":
                                        case "f":
                                            if (detailedPrice != null) {
                                                if (StringUtil.isNotEmpty(price)) {
                                                    detailedPrice.setText(price);
                                                    detailedPrice.setValue(Double.parseDouble(price));
                                                } else {
                                                    detailedPrice.setText("0");
                                                    detailedPrice.setValue(0);
                                                }
                                                changePrice(detailedPrice, null);
                                            }
                                            break;
                                        case "1":
                                        case "true":
                                        case "t":
                                            if (detailedPrice != null) {
                                                if (normalDialog != null && normalDialog.isShowing() && !price.equalsIgnoreCase(detailedPrice.getText())) {
                                                    StringUtil.isEmpty(detailedPrice.getContentView().getText().toString());
                                                }
                                                // A gift line is priced at 0 before changePrice
                                                // recalculates.
                                                detailedPrice.setText("0");
                                                detailedPrice.setValue(0);
                                            }
                                            changePrice(detailedPrice, null);
                                            break;
                                    }
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + "DetailedGift OnSelectDataListener Failure:", ex);
                                }
                            }
                    );
                    break;
                case "成本价":
                    // When the JGZD option is on, the price fields are read-only. The false
                    // argument is the result used when the option has no value.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedCostPrice = control;
                    break;
                case "调出成本":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedOutCostPrice = control;
                    break;
                case "原价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedOriginalPrice = control;
                    // region changePrice
                    ControlUtil.BindOriginalPriceEvent(BillActivity.this, control, normalDialog, (c, data) -> {
                        changePrice(c, data);
                    });
                    // endregion changePrice
                    break;
                case "单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedPrice = control;
                    //region   选择单价 监听

                    if (detailedPrice instanceof ControlComEdit || detailedPrice instanceof ControlCom) {
                        // With no data source but a WebApi set, prices are fetched first and the
                        // list is shown from the fetch callback. With a data source already
                        // present, the list is shown at once. With neither, the click does
                        // nothing. The dialog is always opened through AppUtil.setUI.
                        control.getSelectView().setOnClickListener(v -> {
                            try {
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        getPrice(getDetailedParameter(), false, true, selectGood, (c, position, success) -> {
                                            AppUtil.setUI(BillActivity.this, context -> {
                                                if (detailedPrice instanceof ControlComEdit) {
                                                    ((ControlComEdit) detailedPrice).showSelectComboDialog(BillActivity.this);
                                                } else if (detailedPrice instanceof ControlCom) {
                                                    ((ControlCom) detailedPrice).showSelectComboDialog(BillActivity.this);
                                                }
                                            });
                                        });
                                    }
                                } else {
                                    AppUtil.setUI(BillActivity.this, context -> {
                                        if (detailedPrice instanceof ControlComEdit) {
                                            ((ControlComEdit) detailedPrice).showSelectComboDialog(BillActivity.this);
                                        } else if (detailedPrice instanceof ControlCom) {
                                            ((ControlCom) detailedPrice).showSelectComboDialog(BillActivity.this);
                                        }
                                    });
                                }

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedPriceOnClickFailure), ex);
                            }
                        });
                        // Picking a price from the list recalculates as if the price had been
                        // typed.
                        detailedPrice.setOnSelectDataListener((c, data, s) -> {
                            changePrice(c, null);
                        });
                        //endregion 选择单价 监听

                        //region   单价 监听
                        detailedPrice.setOnControlTextChangeListener((context, c, text) -> {
                            try {
                                if (c.isFocused()) {
                                    if (StringUtil.isEmpty(text))
                                        text = "0";
                                    // If the text equals the long hint text, the control's current
                                    // text is used instead, so the hint is never parsed as a
                                    // number.
                                    if (text.equalsIgnoreCase(detailedPrice.getLongHintText()))
                                        text = detailedPrice.getText();
                                    detailedPrice.setText(text, false);
                                    detailedPrice.setValue(Double.parseDouble(text));
                                    // Typing a price clears the content set earlier, for example
                                    // by a pick from the price list.
                                    detailedPrice.setContent(null);
                                    // The price is recomputed only when the dialog's focused view
                                    // is this field's content view. Text written here by other
                                    // code therefore does not trigger changePrice again.
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                        changePrice(detailedPrice, null);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedPriceTextWatcherFailure), ex);
                            }
                        });
                        //endregion   单价 监听
                    }
                    break;
                case "折扣":
                    detailedDisc = control;
                    // Discount stays editable only while the YXDZ option is on.
                    if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.YXDZ))
                        detailedDisc.setReadOnly(true);
                    // This filter rejects a lone "0" typed into an empty discount, or a "0" that
                    // replaces the whole text. Returning "" drops the keystroke and returning null
                    // accepts it, so "10" can still be entered because its 0 comes after the 1.
                    detailedDisc.getContentView().setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            //不允许内容只为0
                            if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length() && source.equals("0"))) {
                                return "";
                            }
                            return null;
                        }
                    }});
                    detailedDisc.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                c.setText(text, false);
                                // A default value of 1 means the discount is typed as a percentage
                                // and stored as a fraction, so typing 90 stores 0.9. Any other
                                // default stores the number as typed. With no default value only
                                // the text changes and the stored value keeps its old value.
                                if (detailedDisc.getDefValue() != null) {
                                    if (Double.parseDouble(detailedDisc.getDefValue()) == 1)
                                        detailedDisc.setValue(Double.parseDouble(text) / 100);
                                    else
                                        detailedDisc.setValue(Double.parseDouble(text));
                                }
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                    changePrice(detailedDisc, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "折后单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedDiscPrice = control;
                    control.setOnControlTextChangeListener((Control.OnControlTextChangeListener) (context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                // Emptying the field counts as 0, so clearing it cannot make
                                // parseDouble throw.
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                if (text.equalsIgnoreCase(detailedDiscPrice.getLongHintText()))
                                    text = detailedDiscPrice.getText();

                                detailedDiscPrice.setText(text, false);
                                detailedDiscPrice.setValue(Double.parseDouble(text));

                                // As with price, recalculation happens only while this field's
                                // content view has the dialog's focus.
                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                    changePrice(detailedDiscPrice, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscPriceTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "税率":
                    detailedTax = control;
                    detailedTax.setOnControlTextChangeListener((Control.OnControlTextChangeListener) (context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                if (text.equalsIgnoreCase(detailedTax.getLongHintText()))
                                    text = detailedTax.getText();

                                detailedTax.setText(text, false);
                                detailedTax.setValue(Double.parseDouble(text));

                                if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                    changePrice(detailedDiscPrice, null);
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailedDiscPriceTextWatcherFailure), ex);
                        }
                    });
                    break;
                case "含税单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                        control.setReadOnly(true);
                    detailedTaxPrice = control;
                    break;
                case "单位数量":
                    detailUnitQty = control;
                    // Unlike the other quantity listeners, this one has no focus check, so values
                    // written into it by the quantity listener also flow back into quantity. That
                    // round trip ends because the quantity listener only acts while quantity is
                    // focused.
                    control.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            //控件是否为空
                            if (detailedQty == null)
                                return;
                            if (detailedUnitRate == null)
                                return;
                            // Quantity = unit quantity × unit rate. For example, 3 × 6 = 18. Empty
                            // text and a missing rate both count as 0.
                            double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text); //单位数量
                            Object value = detailedUnitRate.getValue();
                            double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                            double detailUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                            detailedQty.set(detailUnitQtyToQty);//设置数量

                        }  catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailUnitQtyTextChangeListenerFailure), ex);
                        }
                    });

                    break;
                case "辅助数量":
                    detailedSecQty = control;
                    control.setOnControlTextChangeListener((context, c, text) -> {
                        try {
                            if (c.isFocused()) {
                                c.setText(text, false);
                                c.setValue(text);
                                //控件是否为空
                                if (detailedQty == null)
                                    return;
                                if (detailedSecUnitRate == null)
                                    return;
                                // Quantity = secondary quantity × secondary rate. For example, 5 ×
                                // 2 = 10. Empty text and a missing rate both count as 0.
                                double qty = StringUtil.isEmpty(text) ? 0 : Double.parseDouble(text); //辅助单位数量
                                Object value = detailedSecUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                                double detailUnitQtyToQty = CalculatorUtil.multiply(qty, rate);//数量
                                detailedQty.set(detailUnitQtyToQty);//设置数量
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(context, getTAG() + getString(R.string.DetailQtyTextChangeListenerFailure), ex);
                        }
                    });
                    break;
                case "数量":
                    detailedQty = control;

                    // Quantity drives both derived fields. Unit quantity is quantity ÷ unit rate
                    // and big-unit quantity is quantity ÷ big-unit rate, each rounded to qtyScale
                    // (4) places. For example, 24 ÷ 12 = 2. Empty text counts as 0, and a missing
                    // or zero rate sets the derived field to 0 instead of dividing.
                    detailedQty.setOnControlTextChangeListener((Control.OnControlTextChangeListener) (context, c, text) -> {
                        if (c.isFocused()) {
                            c.setText(text, false);
                            c.setValue(text);
                            //控件是否为空
                            if (detailUnitQty != null && detailedUnitRate != null) {
                                if (StringUtil.isEmpty(text))
                                    text = "0";
                                double qty = Double.parseDouble(text);//数量
                                Object value = detailedUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//换算率
                                if (rate == 0)
                                    detailUnitQty.set(0);
                                else {
                                    double detailUnitQtyToQty = CalculatorUtil.divide(qty, rate, qtyScale);//单位数量
                                    detailUnitQty.set(detailUnitQtyToQty);//设置单位数量
                                }
                            }

                            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                                String text1 = StringUtil.isEmpty(text) ? "0" : text;
                                double qty = Double.parseDouble(text1);//数量
                                Object value = detailedBigUnitRate.getValue();
                                double rate = Double.parseDouble((value == null ? 0 : value).toString());//大单位换算率
                                if (rate == 0)
                                    detailedBigUnitQty.set(0);
                                else {
                                    double detailUnitBigQtyToQty = CalculatorUtil.divide(qty, rate, qtyScale);//大单位数量
                                    detailedBigUnitQty.set(detailUnitBigQtyToQty);//设置大单位数量
                                }
                            }
                        }
                    });
                    break;
                case "换货":
                    detailedReplace = control;
                    if (control instanceof ControlCom)
                        ((ControlCom) control).setOnSelectDataListener((context, data, s) -> getUnit(false, selectGood));
                    break;
                case "仓库":
                    detailedStore = control;
                    if (control instanceof ControlCom) {
                        ((ControlCom) control).setOnSelectDataListener((context, data, s) -> getUnit(false, selectGood));
                    }
                    break;
                case "调拨仓库":
                    detailedAllocationStore = control;
                    // The transfer store list hides the entry whose name equals the chosen store's
                    // value, so source and target cannot be the same. With no store chosen, the
                    // list passes through unchanged.
                    detailedAllocationStore.setControlDataFilterListener((Control.ControlDataFilterListener) (c, originList, s, list) -> {
                        //获取去掉当前选择仓库之后的数据
                        if (detailedStore == null || detailedStore.getValue() == null)
                            return list;
                        List<SelectItem> filterList = new ArrayList<>();
                        for (SelectItem item : list) {
                            if (item.getName().equals(detailedStore.getValue().toString())) {
                                continue;
                            }
                            filterList.add(item);
                        }
                        return filterList;
                    });
                    break;
                case "机构":
                    detailedShop = control;
                    break;
                case "调拨机构":
                    detailedAllocationShop = control;
                    break;
                case "批号":
                    detailedBatch = control;
                    detailedBatch.setOnSelectDataListener((context, data, s) -> {
                        try {
                            //生产日期
                            if (detailedProduce != null) {
                                // The batch row is stored as the date control's content before the
                                // value and text are read from it.
                                detailedProduce.setContent(s);
                                Object value = StringUtil.getControlValue(detailedProduce, (Map) s);
                                final String text = StringUtil.getControlText(detailedProduce, (Map) s);
                                // The date is overwritten only when the row yields a value, so a
                                // batch without a production date keeps the earlier one.
                                if (value != null) {
                                    detailedProduce.setValue(value);
                                    detailedProduce.setText(text);
                                }
                            }
                            //有效日期
                            if (detailedEffective != null) {
                                detailedEffective.setContent(s);
                                Object value = StringUtil.getControlValue(detailedEffective, (Map) s);
                                final String text = StringUtil.getControlText(detailedEffective, (Map) s);
                                if (value != null) {
                                    detailedEffective.setValue(value);
                                    detailedEffective.setText(text);
                                }
                            }
                            // A new batch changes the stock figures, so stock is queried again.
                            // The callback does nothing with the result.
                            getStockQty(getDetailedParameter(), selectGood, false, (control1, position, success) -> {

                            });

                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.DetailedBatchSetOnSelectDataListenerFailure), ex);
                        }
                    });
                    break;
                case "批次开关":
                    detailedBatchSwitch = control;
                    break;
                case "生产日期":
                    detailedProduce = control;
                    break;
                case "有效日期":
                    detailedEffective = control;
                    break;
                case "库存":
                    detailedStock = control;
                    break;
                case "虚拟库存":
                    detailedVirtualStock = control;
                    break;
                case "换算率":
                    detailedUnitRate = control;
                    break;
                case "辅助单位换算率":
                    detailedSecUnitRate = control;
                    break;
                case "可用量":
                    detailedAvailableStock = control;
                    break;
                case "备注":
                    detailedMemo = control;
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // A failure while binding one control is shown as a toast. Fields assigned before the
            // failure stay bound.
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.BindDetailedMarkControlFailure), ex);
        }
    }

    /**
     * Run after a successful save in place of the default toast, result and reload in
     * saveBillAfter.
     */
    private interface OpenHistory{
        void open();
    }

    private boolean hadNewBill;
    private LoadingDialog loadingDialog;
    private void SaveBillBefore() {
        try {
            // Validation runs before the confirm dialog, so nothing is asked for when the bill is
            // incomplete.
            if (!CanSaveBill()) return;
            TipDialog dialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_save"}) + "?");
            dialog.SetTipConfirmListener(isClick -> {
                if (isClick) {
                    dialog.dismiss();
                    //检查权限-保存
                    if (isNew) {
                        if(PermissionUtil.isHadPermission(Long.valueOf(BillActivity.this.billId),"add")){
                            //不检查库存
                            SaveBill(DrawLayoutBtn.Nothing, getSaveParameter(true), null);
                        }else{
                            AppUtil.Toast(this,"无权限进行该操作");
                        }
                    }else{
                        if(PermissionUtil.isHadPermission(Long.valueOf(BillActivity.this.billId),"alter")){
                            //不检查库存
                            SaveBill(DrawLayoutBtn.Nothing, getSaveParameter(true), null);
                        }else{
                            AppUtil.Toast(this,"无权限操作");
                        }
                    }

                }
            });
            dialog.show();
        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.SaveBillFailure), e);
        }
    }

    private void SaveBill(DrawLayoutBtn btnId, SaveBillParameter saveBillParameter,OpenHistory openHistory) {
        try {
            //如果离线 保存为离线单据
            if(AppUtil.getAppState() != AppStates.OnLineing){
                offLineSaveBill(btnId,openHistory,saveBillParameter);
                return;
            }
            // An empty saveApiUrl falls back to R.string.saveBill.
            if (StringUtil.isEmpty(saveApiUrl)) {
                saveApiUrl = getString(R.string.saveBill);
            }
            WebApi ws = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    try {
                        if (subjects != null) {
                            // Code 1 means saved. The content is parsed into a map so
                            // saveBillAfter can read the new bill's key. Any other code shows the
                            // server message.
                            if (subjects.getCode() == 1) {
                                //处理保存操作
                                if (BillActivity.this.isNew) {
                                    hadNewBill = true;
                                }
                                LinkedTreeMap items = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<LinkedTreeMap>() {
                                });
                                saveBillAfter(btnId, openHistory, saveBillParameter, items,false);
                            } else {
                                AppUtil.Toast(BillActivity.this, subjects.getMessage(), 0, Gravity.CENTER);
                            }
                        } else {
                            AppUtil.Toast(BillActivity.this, "保存出错，请重试", 0, Gravity.CENTER);
                        }

                    } catch (Exception e) {
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.SaveBillFailure), e);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    //如果是新增，且为连接以上的错误  则需要转为离线单据进行保存。
                    if(saveBillParameter.isNew() && e!= null && e.getMessage() != null &&
                            (e instanceof OffLineException ||e.getMessage().contains("java.net.ConnectException: Failed to connect to")
                            || e.getMessage().contains("java.net.SocketTimeoutException: timeout"))){
                        AppUtil.setUI(BillActivity.this, context -> {
                            TipDialog dialog = new TipDialog(BillActivity.this, "提示", "连接失败，是否离线保存？");
                            dialog.SetTipConfirmListener(isConfirm -> {
                                if (isConfirm) {
                                    //进行离线本地保存
                                    offLineSaveBill(btnId,openHistory,saveBillParameter);
                                }
                            });
                            dialog.show();
                        });

                    }else {
                        AppUtil.Toast(BillActivity.this, "保存失败！！！", e);
                    }

                }
            }, this);

            if (saveBillParameter != null) {
                ws.setContent(saveBillParameter);
                ws.setUrl(saveApiUrl);
                ApiManager.getInstance().sendMsg(ws);
            }
        } catch (Exception e) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.SaveBillFailure), e);
        }
    }

    private void offLineSaveBill(DrawLayoutBtn btnId, OpenHistory openHistory,SaveBillParameter saveBillParameter) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // localType stays 1 except for an edit in the Turn2OffLine state. In OnLine2OffLine,
            // edits are refused before anything is stored.
            Integer localType =1;
            //如果是在线转离线的话
            if(AppUtil.getAppState() == AppStates.Turn2OffLine){
                if(isNew){
                    localType =1;
                }else{
                    localType =2;//在线转离线的修改单据
                }

            }else if(AppUtil.getAppState() == AppStates.OnLine2OffLine){
                //如果是  在线状态下无法进行的操作，离线时也无法进行，  例如修改在线单据。
                if(!isNew){
                    AppUtil.Toast(BillActivity.this,"离线下无法修改在线单据！！！");
                    return;
                }
            }
            //保存到本地
            if(CacheUtil.SaveBillLocal(billId,saveBillParameter,null,localType)){
                //变更本地库存
                CacheUtil.UpdateInventoryInfo(fun,saveBillParameter,false);
                // Null items stop saveBillAfter before it reloads the master data.
                saveBillAfter(btnId,openHistory,saveBillParameter,null,true);
            }else{
                AppUtil.Toast(BillActivity.this,"离线保存失败！！！");
            }
        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.OffLineSaveBillFailure), e);
        }
    }

    private void saveBillAfter(DrawLayoutBtn btnId, OpenHistory openHistory, SaveBillParameter saveBillParameter, Map items, boolean isOffLine) {
        // The bill is cleared and the first tab selected on every successful save, before any
        // follow-up runs.
        AppUtil.setUI(BillActivity.this, context -> {
            //清除单据
            clearBill();
            //跳转到单据的主界面
            tabLayout.getTabAt(0).select();
        });

        // When openHistory is given, it replaces the toast, the activity result and the reload.
        if (openHistory != null) {
            openHistory.open();
        } else {
            AppUtil.Toast(BillActivity.this, isOffLine? "保存离线单据成功":"保存单据成功", 0, Gravity.CENTER);
            // When the screen was opened to edit a found bill, it returns SaveOver=true to the
            // caller and closes.
            if(searchEdit){
                Intent data = getIntent();
                data.putExtra("SaveOver", true);
                this.setResult(RESULT_OK, data);
                finish();
                return;
            }
            // Offline saves and responses with no content end here, without reloading.
            if (items == null) {
                return;
            }
            //设置查询条件
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            // A missing key gives the text "null". The lookup then retries with the camel-case
            // form from StringUtil.underlineToCamel.
            String billCode = String.valueOf(items.get(keyColumn));
            if (billCode.equalsIgnoreCase("null")) {
                billCode = String.valueOf(items.get(StringUtil.underlineToCamel(keyColumn, "_")));
            }
            lastBill = billCode;
            parameter.addItem(new SearchParameter(StringUtil.FilterColumn(masterAlias, keyColumn), "=", billCode));
            //获取主表数据
            for (int j = 0; j < drawLayoutView.getDrawLayoutViewAdapter().getCount(); j++) {
                DrawLayoutGroup group = (DrawLayoutGroup) drawLayoutView.getDrawLayoutViewAdapter().getItem(j);
                for (DrawLayoutItem item : group.getItems()) {
                    if (item.isChecked()) {
                        getMasterMap(parameter, btnId);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Returns false as soon as one required master control is empty, so only one message shows at
     * a time. After an exception, the result is returned as it stood.
     */
    private boolean hasBillControlBlank() {
        boolean result = true;
        try {

            for (Control masterControl : masterControls) {//保存时，判断主界面的必须项是否已填写完毕

                if (masterControl.isNotNull()) {
                    if (masterControl != null) {
                        if (StringUtil.isEmpty(masterControl.getText())) {
                            result = false;
                            String type = masterControl.getItem().getControlType();
                            String content;
                            switch (type) {
                                case "ControlCom":
                                    content = getString(R.string.txt_notselect)
                                            + masterControl.getLabel().replace(" ", "") + "!!!";
                                    break;
                                case "ControlSelect":
                                    content = getString(R.string.txt_notselect)
                                            + masterControl.getLabel().replace(" ", "") + "!!!";
                                    break;
                                case "ControlDate":
                                    content = getString(R.string.txt_notselect)
                                            + masterControl.getLabel().replace(" ", "") + "!!!";
                                    break;
                                case "ControlComEdit":
                                    content = getString(R.string.txt_notselectorinput)
                                            + masterControl.getLabel().replace(" ", "") + "!!!";
                                    break;
                                default:
                                    content = getString(R.string.txt_notinput)
                                            + masterControl.getLabel().replace(" ", "") + "!!!";
                                    break;
                            }
                            AppUtil.Toast(this, content, 0);
                            break;

                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.HasBillControlTextFailure), e);
        }
        return result;
    }

    /**
     * 保存前 检测
     */
    private boolean CanSaveBill() {

        //清除所有的焦点，触发失去焦点事件
        View focus;
        // Clearing focus lets a Control finish its lost-focus handling, so the checks below read
        // the value being edited.
        if ((focus = getCurrentFocus()) != null && focus.getTag() instanceof Control) {
            focus.clearFocus();
        }
        // Checks run in this order and stop at the first failure: required fields, the two stores,
        // an empty detail list, zero quantities, negative stock.
        if(!hasBillControlBlank()){
            return false;
        }
        if (billStore != null && billAllocationStore != null) {
            // A bill cannot use the same store in both store controls.
            if (billStore.getValue().equals(billAllocationStore.getValue())) {
                AppUtil.Toast(this, "【" + billStore.getLabel().replace(" ", "").replace("*", "") + "】与【"
                        + billAllocationStore.getLabel().replace(" ", "").replace("*", "")+"】不能相同！", 0);
                return false;
            }
        }

        //判断明细中 是否有商品
        if (supListViewAdapter.getCount() <= 0) {
            AppUtil.Toast(this, getString(R.string.请录入商品后再保存), 0);
            return false;
        }
        //检测是否有数量为0的信息，看权限。
        if(IfHaveZero()){
            return false;
        }
        if (!IfCanNegativeOut()) {
            return false;//检测是否能负库存出库
        }
        return true;
    }

    /**
     * 检测是否存在数量为0的 信息
     */
    private boolean IfHaveZero() {
       // When the FKCBC option role is on, zero quantities are allowed, and IfCanNegativeOut also
       // passes.
       if(CacheUtil.getOptionRoleValue(OptionRoleEnum.FKCBC)){
           return false;
       }
       StringBuilder msg = new StringBuilder();
       msg.append("存在商品数量为0，无法保存！！！\n");
       boolean isHaveNoQty = false;//是否有0数量的标识
       int firstZeroQtyIndex = 0;//第一个为0的序号

       if(detailedQty!= null && detailedGood!=null){
           // i is 1-based so it matches the row number (序号) shown in the message; get(i - 1) maps
           // it back to the vector. A firstZeroQtyIndex of 0 means no row found yet, which works
           // because i never starts at 0.
           for (int i = 1; i < supListViewAdapter.getVector().size() + 1; i++) {
               Map map = ((SupListViewItem) supListViewAdapter.getVector().get(i - 1)).getDataSourceMap();
               String qtyStr = StringUtil.getDataStr(map, detailedQty.getColumnName());
               // An empty quantity counts as zero. Non-numeric text makes parseDouble throw, which
               // reaches the catch in SaveBillBefore and is shown as a save failure.
               if(StringUtil.isEmpty(qtyStr) || Double.parseDouble(qtyStr) == 0){
                   if (firstZeroQtyIndex == 0) firstZeroQtyIndex = i;
                   String goodName = StringUtil.getDataStr(map,detailedGood.getTextColumn());
                   if(StringUtil.isEmpty(goodName)){
                       if(detailedGood.getColumnText()!= null){
                           goodName = StringUtil.getDataStr(map,detailedGood.getColumnText());
                       }else {
                           goodName = StringUtil.getDataStr(map,detailedGood.getName());
                       }
                   }
                   msg.append("序号:"+i+"的商品" +goodName+"数量为0\n");
                   isHaveNoQty = true;
               }
           }
       }

       if(isHaveNoQty){
           int finalFirstZeroQtyIndex = firstZeroQtyIndex;
           // setSelection gets the 0-based position, while smoothScrollToPosition gets the 1-based
           // row number.
           supListView.post(() -> supListView.setSelection (finalFirstZeroQtyIndex - 1));
           supListView.smoothScrollToPosition(firstZeroQtyIndex);
           AppUtil.Toast(this,msg.toString(),1, Gravity.CENTER);

       }
       return isHaveNoQty;

    }

    /**
     * 判断能否负库存出
     * @return
     */
    private boolean IfCanNegativeOut() {
        if(CacheUtil.getOptionRoleValue(OptionRoleEnum.FKCBC)){
            return true;
        }

        // The check runs only when stockTypeId is 3; a null stockTypeId skips it. IfHaveStock
        // returns true when some row is short, so true here blocks the save.
        if (stockTypeId != null && stockTypeId == 3
                && IfHaveStock()) {
            AppUtil.Toast(this, "负库存禁止出库！！！", 1, Gravity.CENTER);
            return false;
        }
        return true;
    }

    /**
     * 判断库存是否充足
     * @return 存在库存不足的商品时 true
     */
    private boolean IfHaveStock() {
        StringBuilder msg = new StringBuilder();
        msg.append("负库存禁止出库！！！\n");
        boolean isStockNo = false;//是否有不足的标识
        int firstNoStockIndex = 0;//第一个不足库存的下标或序号

        if (detailedStock != null && detailedQty != null && detailedGood != null) {
            for (int i = 1; i < supListViewAdapter.getVector().size() + 1; i++) {
                Map map = ((SupListViewItem) supListViewAdapter.getVector().get(i - 1)).getDataSourceMap();
                // Missing quantity or stock values read as "0". A row is short when stock <
                // quantity, for example stock 2 and quantity 5, unless isNegatOut(map) returns
                // true. Stock 5 and quantity 5 pass.
                String strStock = StringUtil.getData(map, detailedQty.getColumnName(), "0");

                if (Double.parseDouble(StringUtil.getData(map, detailedStock.getColumnName(), "0")) < Double.parseDouble(strStock)
                        && !isNegatOut(map)) {
                    if (firstNoStockIndex == 0) firstNoStockIndex = i;
                    String goodName = StringUtil.getDataStr(map, detailedGood.getTextColumn());
                    if (StringUtil.isEmpty(goodName)) {
                        if (detailedGood.getColumnText() != null) {
                            goodName = StringUtil.getDataStr(map, detailedGood.getColumnText());
                        } else {
                            goodName = StringUtil.getDataStr(map, detailedGood.getName());
                        }
                    }
                    msg.append("序号:" + i + "的商品" + goodName + "库存不足\n");
                    isStockNo = true;
                }
            }
        }
        if (isStockNo) {
            int finalFirstNoStockIndex = firstNoStockIndex;
            supListView.post(() -> supListView.setSelection (finalFirstNoStockIndex - 1));
            supListView.smoothScrollToPosition(firstNoStockIndex);
            AppUtil.Toast(this, msg.toString(), 1, Gravity.CENTER);
        }
        return isStockNo;
    }


    private void CheckStock(DrawLayoutBtn btnId, OpenHistory openHistory) {
        try {
            // The same parameter is used for the stock check and the save, so the saved data
            // matches what was checked.
            final SaveBillParameter saveBillParameter = getSaveParameter(true);
            WebApi ws = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        if (subjects != null) {
                            // Code 1 saves at once, 0 asks whether to save despite low stock, and
                            // -1 shows a blocking dialog with no cancel.
                            if (subjects.getCode() == 1) {
                                SaveBill(btnId, saveBillParameter, openHistory);
                            } else if (subjects.getCode() == 0) {
                                AppUtil.setUI(BillActivity.this, context -> {
                                    TipDialog dialog = new TipDialog(BillActivity.this, "库存不足,是否保存？", subjects.getMessage());
                                    dialog.SetTipConfirmListener(isConfirm -> {
                                        if (isConfirm) {
                                            SaveBill(btnId, saveBillParameter, openHistory);
                                        }
                                    });
                                    dialog.show();
                                });

                            } else if (subjects.getCode() == -1) {
                                AppUtil.setUI(BillActivity.this, context -> {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    TipDialog dialog = new TipDialog(BillActivity.this, "库存不足，不允许保存！", subjects.getMessage());
                                    dialog.setShowCancel(false);
                                    dialog.show();
                                });
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            AppUtil.Toast(BillActivity.this, subjects.getMessage(), 0, Gravity.CENTER);
                        }

                    } catch (Exception e) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.CheckStockFailure), e);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        AppUtil.Toast(BillActivity.this, e.getMessage(), 0, Gravity.CENTER);
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    super.onError(e);
                }
            }, this);

            if (saveBillParameter != null) {
                ws.setContent(saveBillParameter);
                ws.setUrl(getString(R.string.checkStock));
                ApiManager.getInstance().sendMsg(ws);
            }

        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.CheckStockFailure), e);
        }
    }

    private BillParameter getParameter(){
        BillParameter bpar= new BillParameter();
        try{
            bpar.setBillId(billId);
            bpar.setBillName(billName);
            // The info id and name always mirror the bill id and name.
            bpar.setInfoId(billId);
            bpar.setInfoName(billName);
            if(billType !=null&&billType.getValue()!=null)
                bpar.setBillType(billType.getValue().toString());
            if(billManageType !=null&&billManageType.getValue()!=null)
                bpar.setManageType(billManageType.getValue().toString());
            if(billDate !=null)
                bpar.setBillDate(billDate.getDate());
            if(billClient!=null && billClient.getValue()!=null)
                bpar.setClientId(billClient.getValue().toString());
            if(billShipper!=null&&billShipper.getValue()!=null)
                bpar.setShipperId(billShipper.getValue().toString());
            if(billCheckNo!=null&&billCheckNo.getValue()!=null)
                bpar.setCheckNo(billCheckNo.getValue().toString());
            if(billDept!=null&&billDept.getValue()!=null)
                bpar.setDeptId(billDept.getValue().toString());
            if(billEmp!=null&&billEmp.getValue()!=null)
                bpar.setEmpId(billEmp.getValue().toString());
            // The detail shop takes priority over the header shop. The allocation shop and
            // allocation store below follow the same rule.
            if (detailedShop != null && detailedShop.getValue() != null)
                bpar.setShopId(detailedShop.getValue().toString());
            else if (billShop != null && billShop.getValue() != null)
                bpar.setShopId(billShop.getValue().toString());
            // The replace store wins only when a replace control exists and isReplace(null) is
            // true. Otherwise the detail store is used, then the header store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null) && billReplaceStore.getValue() != null) {
                bpar.setStoreId(billReplaceStore.getValue().toString());
            } else if (detailedStore != null && detailedStore.getValue() != null) {
                bpar.setStoreId(detailedStore.getValue().toString());
            } else if (billStore != null && billStore.getValue() != null) {
                bpar.setStoreId(billStore.getValue().toString());
            }
            // The replace store id is sent whenever it has a value, even when the store id above
            // came from another control.
            if(billReplaceStore!=null&&billReplaceStore.getValue()!=null)
                bpar.setRStoreId(billReplaceStore.getValue().toString());
            if (detailedAllocationShop != null&&detailedAllocationShop.getValue()!=null)
                bpar.setDShopId(detailedAllocationShop.getValue().toString());
            else if(billAllocationShop!=null&&billAllocationShop.getValue()!=null)
                bpar.setDShopId(billAllocationShop.getValue().toString());
            if (detailedAllocationStore != null&&detailedAllocationStore.getValue()!=null)
                bpar.setDStoreId(detailedAllocationStore.getValue().toString());
            else if(billAllocationStore!=null&&billAllocationStore.getValue()!=null)
                bpar.setDStoreId(billAllocationStore.getValue().toString());

            if (detailedGood != null && detailedGood.getValue() != null)
                bpar.setGoodId(detailedGood.getValue().toString());
            if (detailedUnit != null && detailedUnit.getValue() != null)
                bpar.setUnitId(detailedUnit.getValue().toString());
            if (detailedGift != null && detailedGift.getValue() != null)
                bpar.setGiftId(detailedGift.getValue().toString());

            // The null check is on the value, but the batch is sent as the control's display text.
            if (detailedBatch != null && detailedBatch.getValue() != null)
                bpar.setBatch(detailedBatch.getText());
            // Any extra controls with a value are packed into one JSON object. LinkedTreeMap keeps
            // insertion order, so the keys follow the list order.
            if (changeCodeControl!= null && changeCodeControl.size()>0) {
                Map map = new LinkedTreeMap();
                for (Control c : changeCodeControl
                        ) {
                    // The bill date is left out because it is already sent through setBillDate.
                    if (c.getValue() != null&&c!=billDate) {
                        // Date controls are sent as formatted date strings. Other controls send
                        // their raw value under the camel-cased column name.
                        if(c instanceof ControlDate)
                            map.put(StringUtil.underlineToCamel(c.getColumn(), "_"), StringUtil.DateFormat(c.getDate()));
                        else
                            map.put(StringUtil.underlineToCamel(c.getColumn(), "_"), c.getValue());
                    }
                }
                // Json stays unset when no extra control has a value.
                if(map.size()>0)
                    bpar.setJson(JsonUtil.toJson(map));
            }
        }catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), ex);
        }
        return bpar;
    }


    /**
     * 参数设定
     */
    public BillParameter getDetailedParameter(){
        BillParameter bpar= getParameter();
        try {

            // The store id is cleared so only the branch below decides it.
            bpar.setStoreId(null);
            // In replace mode a replace store with no value leaves the store id null. It does not
            // fall back to the detail or header store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null)
                    bpar.setStoreId(billReplaceStore.getValue().toString());
            } else if (detailedStore != null) {
                bpar.setStoreId(null);
                if (detailedStore.getValue() != null)
                    bpar.setStoreId(detailedStore.getValue().toString());
            } else if (billStore != null) {
                if (billStore.getValue() != null)
                    bpar.setStoreId(billStore.getValue().toString());
                if (billReplaceStore != null && billReplaceStore.getValue() != null)
                    bpar.setRStoreId(billReplaceStore.getValue().toString());
            }

            if (detailedGood != null && detailedGood.getValue() != null) {
                if (detailedGood.getValue() != null)
                    bpar.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null) {
                if (detailedUnit.getValue() != null) {
                    bpar.setUnitId(detailedUnit.getValue().toString());
                    // The unit rate is read from the selected unit's data under unitRateColumn. It
                    // is set only when non-empty.
                    String unitRate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate))
                        bpar.setUnitRate(unitRate);
                }
            }
            if (detailedGift != null && detailedGift.getValue() != null) {
                if (detailedGift.getValue() != null)
                    bpar.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null)
                bpar.setBatch(detailedBatch.getText());

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), ex);
        }
        return bpar;
    }
    /**
     * Adds the calling control's id, mark and type to the bill parameters. A null control yields
     * the plain parameters.
     */
    private BillParameter getInfo(Control control){
        // getParameter already sets the bill and info fields. They are set again here, so they
        // hold even if getParameter failed partway.
        BillParameter bpar= getParameter();
        try{
            bpar.setBillId(billId);
            bpar.setBillName(billName);
            bpar.setInfoId(billId);
            bpar.setInfoName(billName);
            if(control!=null) {
                bpar.setControlId(control.getControlId());
                bpar.setControlMark(control.getMark());
                bpar.setControlType(control.getControlType());
            }
        }catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return bpar;

    }

    /**
     * Builds the save request from the header controls, the list rows and masterConfig. It returns
     * null after a toast when a row fails validation, and the loading dialog is dismissed first.
     * Any other exception is rethrown as a RuntimeException, so callers must handle both outcomes.
     */
    private SaveBillParameter getSaveParameter(boolean show){
        //弹出提示
        if(show) {
            // The dialog is created through setUI, and each early return dismisses it only if it
            // was already assigned.
            AppUtil.setUI(BillActivity.this, (billAc)->{
                loadingDialog =new LoadingDialog(BillActivity.this,"保存中...");
                loadingDialog.show();
            });
        }

        SaveBillParameter saveBillParameter = new SaveBillParameter();
        try {
            saveBillParameter.setBillId(billId);
            saveBillParameter.setBillName(billName);
            saveBillParameter.setNew(isNew);
            if (billType != null && billType.getValue() != null) {
                saveBillParameter.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                saveBillParameter.setManageType(billManageType.getValue().toString());
            }
            if(billDate!=null) {
                saveBillParameter.setBillDate(billDate.getDate());
            }

            if(billClient!=null&&billClient.getValue()!=null){
                saveBillParameter.setClientId(billClient.getValue().toString());
            }
            if(billShipper!=null&&billShipper.getValue()!=null){
                saveBillParameter.setShipperId(billShipper.getValue().toString());
            }
            if(billCheckNo!=null&&billCheckNo.getValue()!=null){
                saveBillParameter.setCheckNo(billCheckNo.getValue().toString());
            }
            if(billShop!=null&&billShop.getValue()!=null){
                saveBillParameter.setShopId(billShop.getValue().toString());
            }
            if(billAllocationShop!=null&&billAllocationShop.getValue()!=null){
                saveBillParameter.setDShopId(billAllocationShop.getValue().toString());
            }
            if(billStore!=null&&billStore.getValue()!=null){
                saveBillParameter.setStoreId(billStore.getValue().toString());
            }
            if(billReplaceStore!=null&&billReplaceStore.getValue()!=null){
                saveBillParameter.setRStoreId(billReplaceStore.getValue().toString());
            }
            if(billAllocationStore!=null&&billAllocationStore.getValue()!=null){
                saveBillParameter.setDStoreId(billAllocationStore.getValue().toString());
            }
            if(billDept!=null&&billDept.getValue()!=null){
                saveBillParameter.setDeptId(billDept.getValue().toString());
            }
            if(billEmp!=null&&billEmp.getValue()!=null){
                saveBillParameter.setEmpId(billEmp.getValue().toString());
            }

            //给商品表添加数据信息
            if(supListViewAdapter.getList().size()>0){
                List<Map> maps=new ArrayList<>();
                saveBillParameter.setDetailed(maps);
                int sort=0;
                for (SupListViewItem item : supListViewAdapter.getList()) {
                    String showText="";//显示文字
                    // The display name of the goods tries textColumn first, then columnText, then
                    // the control name. It is only used in the messages below.
                    if(StringUtil.isEmpty((showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getTextColumn())))){
                        if(detailedGood.getColumnText()!=null) {
                            showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getColumnText());
                        }else {
                            showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getName());
                        }
                    }
                    if(isBatch(item.getDataSourceMap())){
                        if(detailedBatch!=null&&StringUtil.isEmpty(StringUtil.getDataStr(item.getDataSourceMap(), detailedBatch.getColumn()))){
                            AppUtil.Toast(BillActivity.this, "批号商品：" + showText + "无批号！！", 0, Gravity.CENTER);
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    // The sort key is written into the row's own data map, so it stays on the row
                    // after this call. It counts rows in list order from 0, and rows before a
                    // failed row keep the key they were given.
                    item.getDataSourceMap().put("Android@_@Sort",sort);
                    sort+=1;
                    if(qtyColumn!=null&&item.getDataSourceMap()!=null&&item.getData(qtyColumn)!=null){
                        // A negative quantity blocks the save unless the "允许输入负数" drawing setting
                        // is nonzero. A quantity that is not numeric makes parseDouble throw,
                        // which ends in the outer catch.
                        if(Double.parseDouble(String.valueOf(item.getData(qtyColumn)))<0&&getDrawSetting("输入","允许输入负数")==0){
                            AppUtil.Toast(BillActivity.this, "商品数量不能为负数!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    // Only transfer bills check stores per row. A row with either store missing
                    // also stops the save.
                    if(StringUtil.isNotEmpty(mark)&&mark.equals("调拨单")&&detailedStore!=null&&detailedAllocationStore!=null){
                        Object store=StringUtil.getData(item.getDataSourceMap(),detailedStore.getColumn());
                        Object allocationStore=StringUtil.getData(item.getDataSourceMap(),detailedAllocationStore.getColumn());
                        if (store==null||allocationStore==null){
                            AppUtil.Toast(BillActivity.this, "仓库与调拨仓库不能相同!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                        if(store.equals(allocationStore)){
                            AppUtil.Toast(BillActivity.this, "商品："+showText+"的仓库与调拨仓库相同!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    maps.add(item.getDataSourceMap());
                }
            }
            //给表头添加数据信息
            if (masterControls != null && masterControls.size()>0) {
                Map data = new HashMap();
                saveBillParameter.setMaster(data);
                for (Control control : masterControls) {
                    // A null or empty mark is mapped to "" because switching on a null String
                    // throws NullPointerException.
                    switch (StringUtil.isEmpty(control.getMark())?"":control.getMark()) {
                        case "制单人":
                        case "创建人":
                            // Creator fields always take the logged-in ERP user, whatever the
                            // control shows.
                            data.put(StringUtil.underlineToCamel(control.getName(), "_"), CacheUtil.getCurrentErpUser().getUserId());
                            if(StringUtil.isNotEmpty(control.getColumnText())){
                                data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), CacheUtil.getCurrentErpUser().getUserName());
                            }
                            break;
                        default:
                           if(StringUtil.isNotEmpty(control.getDefValue())){
                               // A default value of the literal "null" means this control is left
                               // out of the master data.
                               if (!control.getDefValue().equalsIgnoreCase("null")) {
                                   Object value = control.getValue();
                                   String textValue = control.getText();
                                   String format = control.getValueFormat();
                                   if (StringUtil.isEmpty(format)) {
                                       format = "";
                                   }
                                   // Default value keywords: "null" gives null, "ToDayTime" gives
                                   // the current time, and "\"\"" (two quote characters) gives an
                                   // empty string. Any other text is used as it is.
                                   if (value == null) {
                                       value = control.getDefValue();
                                       if ("null".equalsIgnoreCase((String) value)) {
                                           value = null;
                                       } else if (((String) value).equalsIgnoreCase("ToDayTime")) {
                                           value = new Date();
                                       } else if ("\"\"".equalsIgnoreCase((String) value)) {
                                           value = "";
                                       }
                                   }
                                   switch (format) {
                                       case "yyyy-MM-dd":
                                       case "yyyy-MM-dd HH:mm:ss":
                                       case "yyyy-MM-dd HH:mm:ss.fff":
                                       case "yyyy-MM-dd HH:mm:ss.SSS":
                                       case "HH:mm:ss":
                                       case "HH:mm:ss.fff":
                                       case "HH:mm:ss.SSS":
                                           // ".fff" is turned into SimpleDateFormat's ".SSS"
                                           // millisecond field, for example "HH:mm:ss.fff" becomes
                                           // "HH:mm:ss.SSS". The switch only lets in the seven
                                           // formats listed, so no other pattern reaches the
                                           // SimpleDateFormat.
                                           if(format.contains(".fff")){
                                               format=format.replace(".fff",".SSS");
                                           }
                                           SimpleDateFormat dataFormat = new SimpleDateFormat(format);
                                            if (value != null) {
                                                if (value instanceof Date) {
                                                    value = dataFormat.format(value);
                                                } else {
                                                    value = value.toString();
                                                }
                                                // For a DateTime column the value is formatted and
                                                // then parsed back, so the stored Date keeps only
                                                // what the format holds. With "yyyy-MM-dd" the time
                                                // of day becomes midnight. A string that does not
                                                // parse becomes null, because parse with a
                                                // ParsePosition returns null instead of throwing.
                                                if (control.getDataType().equalsIgnoreCase("DateTime")) {
                                                    value = new SimpleDateFormat(format).parse(value.toString(), new ParsePosition(0));
                                                }
                                                data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                            } else {
                                                if (!control.isVisible()) {
                                                    data.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefValue());
                                                }
                                            }
                                           break;
                                       default:
                                           if (value != null) {
                                               data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                               if(StringUtil.isNotEmpty(textValue)&&StringUtil.isNotEmpty(control.getColumnText())){
                                                   data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), textValue);
                                               }
                                           } else {
                                               if (!control.isVisible()) {
                                                   data.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefObject());
                                                   if (StringUtil.isNotEmpty(control.getDefText())&&StringUtil.isNotEmpty(control.getColumnText())){
                                                       data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control.getDefText());
                                                   }
                                               }
                                           }
                                           break;
                                   }
                               }
                           }else {
                               Object value=control.getValue();
                               String textValue=control.getText();
                               // For a switch control, the configured true or false value replaces
                               // the control value, but only when that configured value is not
                               // empty.
                               if(control instanceof ControlCheck){
                                   if(((ControlCheck)control).getSwitchBtn()!=null){
                                       String checkValue= ((ControlCheck) control).getSwitchBtn().isChecked()?control.getTrueValue():control.getFalseValue();
                                       if(StringUtil.isNotEmpty(checkValue)){
                                           value=checkValue;
                                       }
                                   }
                               }
                               if(value!=null){
                                   data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                   if(StringUtil.isNotEmpty(textValue)&&StringUtil.isNotEmpty(control.getColumnText())){
                                       data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), textValue);
                                   }
                               }
                           }
                    }
                }
                // This runs after the control loop and after the detail rows, so both the master
                // map and the detail list are already in saveBillParameter when these items are
                // handled. masterConfig must not be null here.
                for(BillItem item:masterConfig){
                    if(StringUtil.isEmpty(item.getControlType())){
                        getSaveMasterMap(data,item,saveBillParameter);
                    }
                }
                // When editing, the key comes from the loaded bill, not from a control. If data
                // already has the raw key column, that entry is overwritten. Otherwise the
                // camel-case form of the key is written.
                if(!isNew&&billMap!=null){
                    Object keyValue=StringUtil.getData(billMap,keyColumn);
                    if(!data.containsKey(keyColumn)){
                        data.put(StringUtil.underlineToCamel(keyColumn, "_"),keyValue);
                    }else{
                        data.put(keyColumn,keyValue);
                    }
                }
            }

        }catch (Exception e){
            // The toast is shown before the rethrow, so the user sees the failure even if the
            // caller only logs it.
            AppUtil.Toast(BillActivity.this,  getTAG()+getString(R.string.GetSaveParameterFailure), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        return  saveBillParameter;
    }

    /**
     * Works out one configured column's save value. typeId 2 copies from data only for detail
     * rows, meaning parameter is null. typeId 3 evaluates a master sum formula. typeId 4 reads
     * from a source control. typeId 5 reads a system value. Other typeIds take the data column or
     * the default. The default fallback and the data type conversion then apply to every typeId.
     * On an exception the value reached so far is returned after a toast.
     */
    private Object getSaveValue(BillItem config,Map data,Map columnValueMap,SaveBillParameter parameter){
        Object value=null;
        try {
            String defValue=config.getDefValue();
            switch (config.getTypeId()){
                case 0:
                    break;
                case 2:
                    if(parameter==null&&data!=null){
                        value=StringUtil.getData(data,StringUtil.isNotEmpty(config.getSourceColumn())?config.getSourceColumn():config.getColumnName());
                    }
                    break;
                case 3:
                    //表头汇总公式
                    if(config.getContent() instanceof MasterControl&&StringUtil.isNotEmpty(((MasterControl) config.getContent()).getSumColumn())){
                        MasterControl masterControl=(MasterControl) config.getContent();
                        // Formulas using day(, month( or year( go to getEffectDay. Any other
                        // formula is evaluated with the master map as both maps plus the detail
                        // rows, and its result must parse as a double. parameter must be non-null
                        // here.
                        if(masterControl.getSumColumn().toLowerCase().contains("day(")||masterControl.getSumColumn().toLowerCase().contains("month(")||masterControl.getSumColumn().toLowerCase().contains("year(")){
                            value=getEffectDay(masterControl.getSumColumn(),config,parameter);
                        }else{
                            String result=CalculatorUtil.getCalculateValue(BillActivity.this
                                    ,masterControl.getSumColumn(), parameter.getMaster(),parameter.getMaster(),parameter.getDetailed());
                            value=Double.parseDouble(result);
                        }
                    }
                    break;
                case 4:
                    if(config.getControlSourceId()!=null){
                        String column=StringUtil.isEmpty(config.getSourceColumn())?config.getColumn():config.getSourceColumn();
                        // A non-null parameter means a master value, taken from masterControls. A
                        // null parameter means a detail row, where columnValueMap holds each
                        // control's data as a nested Map under the control name.
                        if(parameter!=null){
                            Iterator<Control> controlIterator = masterControls.iterator();
                            while (controlIterator.hasNext()) {
                                Control control = controlIterator.next();
                                if(control.getControlId().equals(config.getControlSourceId())){
                                    // A source control with no content on an existing bill falls
                                    // back to the loaded bill, using config.getColumn() rather
                                    // than the source column.
                                    if(control.getContent()==null&&(!isNew)&&billMap!=null){
                                        value= StringUtil.getData(billMap,config.getColumn());
                                    }else {
                                        value=control.getData(column);
                                    }
                                    break;
                                }
                            }
                        }else{
                            Iterator<Control> controlIterator = detailedControls.iterator();
                            while (controlIterator.hasNext()) {
                                Control control = controlIterator.next();
                                if(control.getControlId().equals(config.getControlSourceId())){
                                    if(columnValueMap==null){
                                        value=control.getData(column);
                                    }else{
                                        Object controlData=StringUtil.getData(columnValueMap,control.getName());
                                        if(controlData instanceof Map){
                                            value=StringUtil.getData((Map) controlData,column);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 5: {
                    String sumColumn=null;
                    if(config.getContent() instanceof MasterControl){
                        sumColumn=((MasterControl) config.getContent()).getSumColumn();
                    }else if(config.getContent() instanceof DetailedControl){
                        sumColumn=((DetailedControl) config.getContent()).getFormula();
                    }
                    if(StringUtil.isNotEmpty(sumColumn)){
                        // Square brackets are removed before the lookup, so "[Name]" is looked up
                        // as "Name".
                        value=getSystemVal(sumColumn.replace("[","").replace("]",""),config);
                    }
                    break;
                }
                default:
                    if(config.getControl()!=null){
                        value=StringUtil.getData(data,config.getColumn());
                    }
                    if(value==null){
                        if(StringUtil.isNotEmpty(defValue)){
                            if ("null".equalsIgnoreCase(defValue)) {
                                value = null;
                            } else if (defValue.equalsIgnoreCase("ToDayTime")) {
                                value = new Date();
                            } else if ("\"\"".equalsIgnoreCase(defValue)) {
                                value = "";
                            }else {
                                value = defValue;
                            }
                        }
                    }
                    break;
            }
            // This second fallback also covers typeIds 0, 2, 3, 4 and 5, which do not apply the
            // default themselves.
            if(value==null&&StringUtil.isNotEmpty(defValue)){
                if ("null".equalsIgnoreCase(defValue)) {
                    value = null;
                } else if (defValue.equalsIgnoreCase("ToDayTime")) {
                    value = new Date();
                } else if ("\"\"".equalsIgnoreCase(defValue)) {
                    value = ("");
                }else {
                    value = (defValue);
                }
            }
            String dataType=config.getDataType();
            if(StringUtil.isNotEmpty(dataType)&&StringUtil.isNotEmpty(value)){
                switch (dataType){
                    case "Int":
                        if(StringUtil.isNotEmpty(value)) {
                            // The value goes through Double, so "3.7" becomes 3. The fraction is
                            // dropped, not rounded.
                            value=Double.valueOf(value.toString()).intValue();
                        }
                        break;
                    case "Long":
                        if(StringUtil.isNotEmpty(value)) {
                            value=new BigDecimal(value.toString().trim()).longValueExact();
                        }
                        break;
                    case "Float":
                    case "Double":
                        if(StringUtil.isNotEmpty(value)) {
                            // Text in scientific notation becomes a BigDecimal, so "1.5E7" gives
                            // 15000000 and is not shown as an exponent when turned back into text.
                            if (value.toString().contains("E")) {
                                value = new BigDecimal(Double.parseDouble(value.toString()));
                            } else {
                                value = Double.parseDouble(value.toString());
                            }
                        }
                        break;
                    case "String":
                        // A Date with a format not in the list is kept as a Date.
                        if(value instanceof Date){
                            String format=config.getValueFormat();
                            if(StringUtil.isEmpty(format)){
                                format="";
                            }
                            switch (format) {
                                case "yyyy-MM-dd":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":if(format.contains(".fff")){
                                        format=format.replace(".fff",".SSS");
                                    }
                                    value=new SimpleDateFormat(format).format(value);
                                    break;
                                default:
                            }
                        }else {
                            value=value.toString();
                        }
                        break;
                    case "DateTime":
                        // Only a String with a listed format is parsed. If parsing fails the value
                        // becomes null, and a Date or a String with any other format passes
                        // through unchanged.
                        if(value instanceof String){
                            String format=config.getValueFormat();
                            if(StringUtil.isEmpty(format)){
                                format="";
                            }
                            switch (format) {
                                case "yyyy-MM-dd":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":if(format.contains(".fff")){
                                    format=format.replace(".fff",".SSS");
                                }
                                    value=new SimpleDateFormat(format).parse(value.toString(),new ParsePosition(0));
                                    break;
                                default:
                            }
                        }
                        break;
                    case "Boolean":
                        if(StringUtil.isNotEmpty(value)) {
                            // Only "true", in any letter case, gives true. Every other text gives
                            // false.
                            value = Boolean.parseBoolean(value.toString());
                        }
                        break;
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(BillActivity.this, getTAG()+" GetSaveValue Failure:", ex);
        }
        return value;
    }

    private Object getEffectDay(String formula, BillItem billItem, SaveBillParameter parameter) throws Exception {
        Pattern p = Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
        Pattern p1 = Pattern.compile("(?<=\\{)([^\\{\\}]+)(?=\\})");
        Matcher m = p.matcher(formula);
        Matcher m1 = p1.matcher(formula);
        List<String> columnList = new ArrayList<>();
        List<String> systemList = new ArrayList<>();
        while (m.find()) {
            if (StringUtil.isNotEmpty(m.group()))
                columnList.add(m.group());
        }
        while (m1.find()) {
            if (StringUtil.isNotEmpty(m1.group()))
                systemList.add(m1.group());
        }
        Object val = null, val1 = null;
        // The formula is used only when it names exactly one [column] and one {system value}.
        // Otherwise the master value is returned unadjusted, or null.
        if (columnList.size() == 1 && parameter.getMaster() != null) {
            val = StringUtil.getData(parameter.getMaster(), columnList.get(0));
        }
        if (systemList.size() == 1) {
            val1 = getSystemVal(systemList.get(0), billItem);
        }
        if (val != null && val1 != null) {
            if (val instanceof Date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date) val);
                // The checks run in the order day, month, year and only the first match applies.
                // "day(" is matched before "month(", so a formula naming both adds days. Example:
                // a master date of 2020-01-31 with month( and an offset of 1 gives 2020-02-29,
                // because Calendar clamps to the last day of the month.
                if (formula.toLowerCase().contains("day(")) {
                    // The system value must be an Integer, which means a DB cache entry of type
                    // "Int". Any other type makes this cast throw, and the exception propagates to
                    // the caller.
                    calendar.add(Calendar.DAY_OF_MONTH, (Integer) val1);
                    val = calendar.getTime();
                } else if (formula.toLowerCase().contains("month(")) {
                    calendar.add(Calendar.MONTH, (Integer) val1);
                    val = calendar.getTime();
                } else if (formula.toLowerCase().contains("year(")) {
                    calendar.add(Calendar.YEAR, (Integer) val1);
                    val = calendar.getTime();
                }
            }
        }
        return val;
    }

    private Object getSystemVal(String value, BillItem billItem) {
        Object newValue = null;
        try {
            switch (value) {
                case "当前用户Id":newValue = CacheUtil.getCurrentErpUser().getUserId();break;
                case "当前用户编码":newValue = CacheUtil.getCurrentErpUser().getUserCode();break;
                case "当前用户名称":newValue = CacheUtil.getCurrentErpUser().getUserName();break;
                case "当前机构Id":newValue = CacheUtil.getCurrentErpUser().getShopId();break;
                case "当前机构编码":newValue = CacheUtil.getCurrentErpUser().getShopCode();break;
                case "当前机构名称":newValue = CacheUtil.getCurrentErpUser().getShopName();break;
                // Names other than the fixed current-user and current-organisation keys are looked
                // up in the DB cache. A missing entry falls back to the item's default value.
                default:{
                    DBSystem dbSystem = CacheUtil.getDBCache(value);
                    String dataType = null;
                    if (dbSystem != null) {
                        value = dbSystem.getValue();
                        dataType = dbSystem.getDataType();
                        if (StringUtil.isEmpty(dataType))
                            dataType = "String";
                    } else {
                        value = null;
                    }
                    // The value is non-empty only when a cache entry exists, so dataType is never
                    // null in the switch below. An unlisted dataType, or a Boolean text outside
                    // 0/f/false/1/t/true, yields null.
                    if (StringUtil.isNotEmpty(value)) {
                        switch (dataType) {
                            case "Long":
                                newValue = Long.valueOf(value);
                                break;
                            case "Double":
                                newValue = Double.parseDouble(value);
                                break;
                            case "Int":
                                newValue = Integer.valueOf(value);
                                break;
                            case "String":
                                newValue = value;
                                break;
                            case "Boolean":
                                switch (value) {
                                    case "0":
                                    case "f":
                                    case "false":
                                        newValue = false;
                                        break;
                                    case "1":
                                    case "t":
                                    case "true":
                                        newValue = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case "DateTime":
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                newValue = StringUtil.isNotEmpty(value) ? simpleDateFormat.parse(value) : billItem.getDefValue();
                                break;
                        }
                    } else {
                        newValue = billItem.getDefValue();
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // Parse errors, a missing current user, or a failed lookup are reported and make this
            // method return null.
            AppUtil.Toast(this, this.getTAG() + " GetSystemVal Failure:", ex);
        }
        return newValue;
    }

    private void getSaveMasterMap(Map saveBillParameterMap, BillItem billItem, SaveBillParameter saveBillParameter) {
        try {
            String name = billItem.getName();
            Object mapValue = null;
            String markName = billItem.getMarkName();
            if (StringUtil.isEmpty(markName))
                markName = "";
            switch (markName) {
                // Creator and maker columns always take the current user's id, whatever value the
                // form holds.
                case "制单人":
                case "创建人": {
                    mapValue = CacheUtil.getCurrentErpUser().getUserId();
                    break;
                }
                default: {
                    mapValue = getSaveValue(billItem, null, null, saveBillParameter);
                    break;
                }
            }
            String dateType = billItem.getDataType();
            if (StringUtil.isNotEmpty(dateType) && StringUtil.isNotEmpty(mapValue)) {
                switch (dateType) {
                    case "String":
                        if (mapValue instanceof Date) {
                            String formatStr = billItem.getValueFormat();
                            if (StringUtil.isEmpty(formatStr))
                                formatStr = "";
                            switch (formatStr) {
                                case "yyyy-MM-dd":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                    if (formatStr.contains(".fff")) {
                                        // SimpleDateFormat uses SSS for milliseconds, so the .fff
                                        // spelling is rewritten before the pattern is built.
                                        // Formats outside this list leave the value unchanged, so
                                        // a Date can stay a Date even when the declared type is
                                        // String.
                                        formatStr = formatStr.replace(".fff", ".SSS");
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                                    mapValue = sdf.format(mapValue);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            mapValue = mapValue.toString();
                        }
                        break;
                    case "Int":
                        if (StringUtil.isNotEmpty(mapValue))
                            mapValue = Double.valueOf(mapValue.toString()).intValue();
                        break;
                    case "Long":
                        if (StringUtil.isNotEmpty(mapValue))
                            mapValue = new BigDecimal(mapValue.toString().trim()).longValueExact();
                        break;
                    case "Double":
                    case "Float":
                        if (StringUtil.isNotEmpty(mapValue)) {
                            // Scientific notation is kept as a BigDecimal of the parsed double, so
                            // "1.5E3" becomes 1500 rather than a Double that might print back in
                            // E-notation.
                            if (mapValue.toString().contains("E")) {
                                mapValue = new BigDecimal(Double.parseDouble(mapValue.toString()));
                            } else {
                                mapValue = Double.parseDouble(mapValue.toString());
                            }
                        }
                        break;
                    case "Boolean":
                        if (StringUtil.isNotEmpty(mapValue))
                            mapValue = Boolean.valueOf(mapValue.toString());
                        break;
                    case "DateTime":
                        if (mapValue instanceof String) {
                            String formatStr = billItem.getValueFormat();
                            if (StringUtil.isEmpty(formatStr))
                                formatStr = "";
                            switch (formatStr) {
                                case "yyyy-MM-dd":
                                case "HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":
                                    if (formatStr.contains(".fff")) {
                                        formatStr = formatStr.replace(".fff", ".SSS");
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
                                    // A ParsePosition-based parse returns null instead of throwing
                                    // on bad text. A failed parse therefore falls through to the
                                    // null/default handling below.
                                    mapValue = sdf.parse(mapValue.toString(), new ParsePosition(0));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            if (mapValue != null) {
                // An existing key with the raw item name is reused as is. Otherwise the key is the
                // camelCase form of the name with underscores removed.
                if (!saveBillParameterMap.containsKey(name))
                    name = StringUtil.underlineToCamel(billItem.getName(), "_");
                saveBillParameterMap.put(name, mapValue);
            } else if (!"null".equalsIgnoreCase(billItem.getDefValue()) && !billItem.isNotNull()) {
                if ("todaytime".equalsIgnoreCase(billItem.getDefValue())) {
                    Date now = new Date();
                    if (!saveBillParameterMap.containsKey(name))
                        name = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveBillParameterMap.put(name, now);
                } else if ("\"\"".equalsIgnoreCase(billItem.getDefValue())) {
                    if (!saveBillParameterMap.containsKey(name))
                        name = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveBillParameterMap.put(name, "");
                }
            } else {
                if (!saveBillParameterMap.containsKey(name))
                    name = StringUtil.underlineToCamel(billItem.getName(), "_");
                saveBillParameterMap.put(name, null);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.GetSaveMasterMapFailure), ex);
        }
    }

    private void getSaveDetailedMap(Map saveGoodMap, Map selectGood, Map contentMap, BillItem billItem) {
        try {
            if (StringUtil.isEmpty(billItem.getControlType())){
                // Only items without a control type are copied from the goods row. Null values add
                // no key.
                Object mapValue = getSaveValue(billItem, selectGood, contentMap, null);
                if (mapValue != null) {
                    String mapName = billItem.getColumnName();
                    if (!saveGoodMap.containsKey(mapName))
                        mapName = StringUtil.underlineToCamel(billItem.getName(), "_");
                    saveGoodMap.put(mapName, mapValue);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.GetSaveDetailedMapFailure), ex);
        }
    }

    private void clearBillGood() {
        try {
            for (Control control : detailedControls) {
                control.clear();
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.ClearBillGoodFailure), ex);
        }
    }

    private void clearBill() {
        try {
            supListViewAdapter.clear();
            for (Control control : masterControls) {
                control.clear();
                control.setCanEdit(true);
            }
            // The adapter and master controls are reset first. Then the new bill is created, and
            // totals are recomputed last so they reflect the emptied list.
            createNewBill();
            SumData();
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.ClearBillFailure), ex);
        }
    }

    public boolean isBatch(Map selectGood) {
        try {
            // A goods row without the batch column is never batch-managed. The batch control is
            // cleared before it is hidden, so a hidden control keeps no value.
            if (!StringUtil.containColumn(selectGood, batchMarkColumn)) {
                if (detailedBatch != null) {
                    AppUtil.setUI(this, context -> {
                        detailedBatch.clear();
                        detailedBatch.getView().setVisibility(View.GONE);
                    });
                }
                return false;
            }
            Object obj = null;
            // A value set on the batch switch control takes priority over the goods row. The row
            // is used only while the switch is empty.
            if (detailedBatchSwitch != null) {
                obj = detailedBatchSwitch.getValue();
                if (obj == null) {
                    obj = StringUtil.getData(selectGood, batchMarkColumn);
                }
            } else {
                obj = StringUtil.getData(selectGood, batchMarkColumn);
            }
            // Boolean, Integer, Long and truthy strings are mapped to "1"/"0" before comparing
            // with batchValue. A null flag, or a flag that matches, leaves the control shown and
            // returns true. So does an exception, because the catch falls through.
            if (obj != null) {
                if (obj instanceof Boolean) {
                    if (obj.equals(true))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof Integer) {
                    if (obj.equals(1))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof Long) {
                    if (obj.equals(1L))
                        obj = "1";
                    else
                        obj = "0";
                } else if (obj instanceof String) {
                    if (String.valueOf(obj).equalsIgnoreCase("t")
                            || String.valueOf(obj).equalsIgnoreCase("true")
                            || String.valueOf(obj).equalsIgnoreCase("1"))
                        obj = "1";
                    else
                        obj = "0";
                }
                if (!obj.equals(batchValue)) {
                    if (detailedBatch != null) {
                        AppUtil.setUI(this, context -> {
                            detailedBatch.clear();
                            detailedBatch.getView().setVisibility(View.GONE);
                        });
                    }
                    return false;
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsBatchFailure), ex);
        }
        if (detailedBatch != null) {
            AppUtil.setUI(this, context -> {
                detailedBatch.getView().setVisibility(View.VISIBLE);
            });
        }
        return true;
    }

    public boolean isProduce(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, produceMarkColumn)) {
                Object obj = StringUtil.getData(selectGood, produceMarkColumn);
                if (obj != null) {
                    if (obj instanceof Boolean) {
                        if (obj.equals(true))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).equalsIgnoreCase("t")
                                || String.valueOf(obj).equalsIgnoreCase("true")
                                || String.valueOf(obj).equalsIgnoreCase("1"))
                            obj = "1";
                        else
                            obj = "0";
                    }
                    if (obj.equals(produceMarkValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsProduceFailure), ex);
        }
        // If the production flag does not match, the result falls back to isBatch, which also
        // shows or hides the batch control. Only Boolean, Integer and String flags are mapped to
        // "1"/"0" here.
        return isBatch(selectGood);
    }

    public boolean isEffective(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, effectiveMarkColumn)) {
                Object obj = StringUtil.getData(selectGood, effectiveMarkColumn);
                if (obj != null) {
                    if (obj instanceof Boolean) {
                        if (obj.equals(true))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof Integer) {
                        if (obj.equals(1))
                            obj = "1";
                        else
                            obj = "0";
                    } else if (obj instanceof String) {
                        if (String.valueOf(obj).equalsIgnoreCase("t")
                                || String.valueOf(obj).equalsIgnoreCase("true")
                                || String.valueOf(obj).equalsIgnoreCase("1"))
                            obj = "1";
                        else
                            obj = "0";
                    }
                    if (obj.equals(effectiveValue)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsEffectiveFailure), ex);
        }
        // Non-matching rows fall back to isBatch, with the same visibility side effect.
        return isBatch(selectGood);
    }

    private boolean isReplace(Map selectGood) {
        try {
            if (detailedReplace != null) {
                Object value;
                // With a goods row, the flag is read from the row column bound to the replace
                // control. Without one, it is read from the control's current value. The flag
                // counts only when it maps to "1".
                if (selectGood != null) {
                    value = StringUtil.getData(selectGood, detailedReplace.getColumn());
                }else
                    value=detailedReplace.getValue();
                if (value != null) {
                    if (value instanceof Boolean) {
                        if (value.equals(true))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof Integer) {
                        if (value.equals(1))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof String) {
                        if (String.valueOf(value).toLowerCase().equals("t")
                                || String.valueOf(value).toLowerCase().equals("true")
                                || String.valueOf(value).equals("1"))
                            value = "1";
                        else
                            value = "0";
                    }
                    if (value.equals("1")) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsReplaceFailure), ex);
        }
        return false;
    }

    public boolean isNegatOut(Map selectGood) {
        try {
            if (StringUtil.containColumn(selectGood, negatOutMarkColumn)) {
                Object value = StringUtil.getData(selectGood, negatOutMarkColumn);
                Object newobj = negatOutValue;
                // A missing flag value never allows negative outbound stock.
                if (value == null)
                    return false;
                if (value instanceof Boolean) {
                    if (value.equals(true))
                        value = "1";
                    else
                        value = "0";
                } else if (value instanceof Integer) {
                    // Numeric flags are compared after parsing negatOutValue to the same type, so
                    // a configured "01" matches 1. Text that is not a number throws, which ends in
                    // false. String flags are compared exactly and case-sensitively.
                    newobj = Integer.valueOf(negatOutValue);
                } else if (value instanceof Long) {
                    newobj = Long.valueOf(negatOutValue);
                }
                if (value.toString().equals(newobj.toString()))
                    return true;
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.IsOutFailure), ex);
        }
        return false;
    }

    private void setSelectGood(boolean isLocScanCode, Map selectGood) {
        try {
            if (detailedControls != null) {
                // Detail controls are filled from index 0. Stock is fetched only in the callback,
                // after the fill has run.
                setControl(detailedControls, selectGood, 0, isLocScanCode, (control, obj, isSuccess) -> {
                    getStore(isLocScanCode, selectGood);
                });
            }
        } catch (Exception ex) {
            // On failure, the barcode step is marked complete before the error is reported.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, this.getTAG() + getString(R.string.SetSelectGoodFailure), ex);
        }
    }

    /**
     * 加载控件内容
     *
     * @param controls 控件集合
     * @param data     结果集
     * @param index    下标
     * @param nextCall 下一步回调
     */
    private void setControl(List<Control> controls, Map data, int index, boolean isClear, com.zalvodex.app.controls.newInterface.OnReadListener nextCall) {
        try {
            if (controls != null && controls.size() > 0) {
                if (controls.size() > index && index > -1) {
                    Control control = controls.get(index);
                    control.clear();
                    String mark = control.getMark();
                    if (StringUtil.isEmpty(mark)) {
                        mark = "";
                    }
                    // A null mark is replaced with "" because a switch on a null String throws
                    // NullPointerException; unmarked controls then take the default branch.
                    switch (mark) {
                        case "商品":
                            // The second argument is always the negation of isClear; the same "x ?
                            // false : true" pattern below is !isSet.
                            control.set(data, isClear ? false : true);
                            break;
                        case "调出成本":
                        case "批号":
                        case "生产日期":
                        case "有效日期":
                        case "仓库":
                        case "单位":
                        case "调拨仓库":
                        case "单价":
                        case "原价":
                        case "库存":
                            // These marks are only cleared by the control.clear() above. Nothing
                            // from data is written into them here.
                            break;
                        case "折扣":
                            // Discount source order: billDisc, then billDefDisc, then the row data
                            // with text "100". A non-null billDisc whose value is empty uses the
                            // row data and does not fall through to billDefDisc.
                            if (billDisc != null) {
                                Object value = billDisc.getValue();
                                String text = billDisc.getText();
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    control.set(value);
                                    if (text != null) {
                                        control.setText(text);
                                    }
                                } else {
                                    control.setContent(data, isClear ? false : true);
                                }
                            } else if (billDefDisc != null) {
                                Object value = billDefDisc.getValue();
                                String text = billDefDisc.getText();
                                if (value != null && StringUtil.isNotEmpty(value.toString())) {
                                    control.set(value);
                                    if (text != null) {
                                        control.setText(text);
                                    }
                                } else {
                                    control.setContent(data, isClear ? false : true);
                                }
                            } else {
                                control.setContent(data, isClear ? false : true);
                                control.setText("100");
                            }
                            break;
                        case "数量":
                            Double Qty = 1.0d;
                            // The "BM@Qty" entry in data wins over the control's default value,
                            // and that wins over 1.0. With defValue "2" and no "BM@Qty", Qty is
                            // 2.0 and the text is "2.0". A non-numeric defValue makes parseDouble
                            // throw, which lands in the catch below.
                            Qty = StringUtil.getData(data, "BM@Qty", (StringUtil.isNotEmpty(control.getDefValue()) ? Double.parseDouble(control.getDefValue()) : Qty));
                            control.setValue(Qty);
                            control.setText(Qty.toString(), isClear ? false : true);
                            break;
                        default:
                            if (control.getItem().getControlType().equalsIgnoreCase("ControlCom") || control.getItem().getControlType().equalsIgnoreCase("ControlComEdit")) {
                                // Combo controls load asynchronously, so the walk returns here
                                // instead of recursing below. It resumes inside the callback,
                                // which supplies the control list and the index to continue from.
                                // index + 1 is handed to getCombo along with data and billStore.
                                ControlUtil.getCombo(this, control, getInfo(control), true, isClear, (c, editable, di) -> {
                                    setControl(c.getControls(), data, editable, isClear, nextCall);
                                }, index + 1, data, billStore);
                                return;
                            } else if (!control.getItem().getControlType().equalsIgnoreCase("ControlManager")) {
                                control.setContent(data, isClear ? false : true);
                            }
                            break;
                    }
                }
                // The walk visits controls one index at a time by recursion. nextCall fires once,
                // only after the last index has been handled. An empty list, or a starting index
                // at or past the end, never reaches nextCall.
                if (controls.size() > index + 1 && index + 1 > -1) {
                    setControl(controls, data, index + 1, isClear, nextCall);
                } else if (controls.size() == index + 1 && nextCall != null) {
                    nextCall.onNext(null, -1, null);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.SetControlFailure), e);
        }
    }

    /**
     * 获取仓库
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getStore(boolean isSet, Map goodPk) {
        // Start of the lookup chain: detail store, allocation store, unit, batch, then
        // getOutCostPrice. Each step calls the next from its completion callback. When a step's
        // control is null, the step calls the next directly, so the order holds whichever controls
        // exist.
        try {
            if (detailedStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                Control control = detailedStore;
                getStore(control, goodPk, getInfo(control), isSet, ((c, editable, dictionary) -> {
                    getAllocationStore(isSet, goodPk);
                }), -1);
            } else {
                getAllocationStore(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetStoreFailure), e);
        }
    }

    /**
     * 获取仓库
     *
     * @param control     仓库
     * @param parameter   请求参数
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     * @param index       调用序号
     */
    private void getStore(Control control, Map goodPk, BillParameter parameter, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener, int index) {
        // With a null control nothing is requested and onReadListener is never called, so the
        // chain stops here. The shown callers only pass non-null controls.
        if (control != null) {
            try {
                ControlUtil.getCombo(this, control, parameter, true, isSet, onReadListener, index, goodPk, billStore);
            } catch (Exception e) {
                BillBarcodeUtil.oneComplete();
                AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetStoreFailure), e);
            }
        }
    }

    /**
     * 获取调拨仓库
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getAllocationStore(boolean isSet, Map goodPk) {
        try {
            if (detailedAllocationStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());
                Control control = detailedAllocationStore;
                // Unlike the detail store, the allocation store's request parameters come from
                // ParameterBuilder with this control rather than from getInfo.
                BillParameter parameter = new ParameterBuilder(null, control).setStoreId().getBillParameter();
                getStore(control, goodPk, parameter, isSet, ((c, editable, dictionary) -> {
                    getUnit(isSet, goodPk);
                }), -1);
            } else {
                getUnit(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetAllocationStoreFailure), e);
        }
    }

    /**
     * 获取单位
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getUnit(boolean isSet, Map goodPk) {
        try {
            // Only a ControlCom unit is loaded from the server. Any other unit control is filled
            // straight from the product row.
            if (detailedUnit != null && detailedUnit instanceof ControlCom) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().getBillParameter();
                getUnit(parameter, goodPk, isSet, ((c, editable, dictionary) -> getBatch(isSet, goodPk)));
            } else {
                if (detailedUnit != null) {
                    // The value comes from goodPk's column-name entry. That same entry is used as
                    // text only when no text column is configured. A configured text column
                    // present in goodPk then overrides the text. Missing keys leave the control as
                    // it was.
                    if (goodPk.containsKey(detailedUnit.getColumnName())) {
                        detailedUnit.setValue(goodPk.get(detailedUnit.getColumnName()));
                        if (StringUtil.isEmpty(detailedUnit.getColumnText())) {
                            detailedUnit.setText(StringUtil.getData(goodPk, detailedUnit.getColumnName(), ""), isSet ? false : true);
                        }
                    }
                    if (StringUtil.isNotEmpty(detailedUnit.getColumnText()) && goodPk.containsKey(detailedUnit.getColumnText())) {
                        detailedUnit.setText(StringUtil.getData(goodPk, detailedUnit.getColumnText(), ""), isSet ? false : true);
                    }
                }
                getBatch(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
        }
    }

    /**
     * 获取商品单位
     *
     * @param parameter   请求参数
     * @param goodPk      商品
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     */
    private void getUnit(BillParameter parameter, Map goodPk, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener) {
        try {
            if (detailedUnit != null) {
                String address = detailedUnit.getWebApi();
                if (StringUtil.isEmpty(address)) {
                    address = getString(R.string.getGoodUnit);
                }
                WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                // The chain advances only on code 1. Any other code ends here
                                // without calling onReadListener or oneComplete.
                                if (subjects.getCode() == 1) {
                                    List<LinkedTreeMap<String, Object>> list;
                                    // Content may arrive as a JSON string or as an already parsed
                                    // list; both become a list of maps.
                                    if (subjects.getContent() instanceof String) {
                                        list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap<String, Object>>>() {
                                        });
                                    } else {
                                        list = (List<LinkedTreeMap<String, Object>>) subjects.getContent();
                                    }
                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(list, detailedUnit.getValueColumn(), detailedUnit.getTextColumn());
                                    // The data source is replaced even when the list is empty.
                                    // onReadListener below is still called in that case, leaving
                                    // the unit unselected.
                                    detailedUnit.setDataSource(selectItems);
                                    if (selectItems.size() > 0) {
                                        boolean isSetSelect = false;
                                        // Unit selection order: the item whose name matches
                                        // goodPk's goodUnitName entry, ignoring case; else the
                                        // only item; else a name match on goodPk's value-column
                                        // entry; else the first item. When goodPk has the value
                                        // column but no item matches, no unit is selected.
                                        if (StringUtil.isNotEmpty(goodUnitName) && goodPk.containsKey(goodUnitName)) {
                                            String unitDefaultText = StringUtil.getData(goodPk, goodUnitName, "");
                                            for (SelectItem selectItem : selectItems) {
                                                if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                    detailedUnit.set(selectItem, isSet ? false : true);
                                                    isSetSelect = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isSetSelect) {
                                            if (selectItems.size() == 1) {
                                                detailedUnit.set(selectItems.get(0), isSet ? false : true);
                                            } else {
                                                if (goodPk.containsKey(detailedUnit.getValueColumn())) {
                                                    String unitDefaultText = goodPk.get(detailedUnit.getValueColumn()).toString();
                                                    for (SelectItem selectItem : selectItems) {
                                                        if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                            detailedUnit.set(selectItem, isSet ? false : true);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    detailedUnit.set(selectItems.get(0), isSet ? false : true);
                                                }
                                            }
                                        }
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedUnit, -1, null);
                                    }
                                }
                            } else {
                                // A null response or a network error ends the chain with
                                // oneComplete and no toast.
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, BillActivity.this);
                web.setContent(parameter);
                web.setUrl(address);
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, web);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetUnitFailure), e);
        }
    }

    /**
     * 获取批号
     *
     * @param isSet  是否扫码
     * @param goodPk 商品
     */
    private void getBatch(boolean isSet, Map goodPk) {
        try {
            if (detailedBatch != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().getBillParameter();
                getBatch(parameter, goodPk, isSet, ((c, editable, dictionary) -> getOutCostPrice(isSet, goodPk)));
            } else {
                getOutCostPrice(isSet, goodPk);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
        }
    }

    /**
     * 获取批号
     *
     * @param parameter   请求参数
     * @param goodPk      商品
     * @param isSet       是否扫码
     * @param onReadListener 下一步回调
     */
    private void getBatch(BillParameter parameter, Map goodPk, boolean isSet, com.zalvodex.app.controls.newInterface.OnReadListener onReadListener) {
        try {
            // Batches are requested only when isBatch(goodPk) holds. Otherwise the request is
            // skipped and the chain continues at once.
            if (detailedBatch != null && isBatch(goodPk)) {
                String address = detailedBatch.getWebApi();
                if (StringUtil.isEmpty(address)) {
                    address = getString(R.string.getGoodBatch);
                }
                WebApi web = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    List<LinkedTreeMap<String, Object>> list;
                                    if (subjects.getContent() instanceof String) {
                                        list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap<String, Object>>>() {
                                        });
                                    } else {
                                        list = (List<LinkedTreeMap<String, Object>>) subjects.getContent();
                                    }
                                    // An empty or null list selects nothing but still continues
                                    // the chain below.
                                    if (list != null && list.size() > 0) {
                                        List<SelectItem> selectItems = AppUtil.ConvertToItem(list, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());
                                        if (selectItems.size() > 0) {
                                            // A single batch is selected automatically, and its
                                            // row supplies the production and expiry date
                                            // controls.
                                            if (selectItems.size() == 1) {
                                                detailedBatch.set(selectItems.get(0), isSet ? false : true);
                                                if (detailedProduce != null) {
                                                    detailedProduce.setContent(selectItems.get(0).getContent());
                                                    Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    // Each date control is written only when the batch
                                                    // row yields a non-null value; otherwise it keeps
                                                    // its previous content.
                                                    if (produceValue != null) {
                                                        detailedProduce.setValue(produceValue);
                                                        detailedProduce.setText(produceText, isSet ? false : true);
                                                    }
                                                }
                                                if (detailedEffective != null) {
                                                    detailedEffective.setContent(selectItems.get(0).getContent());
                                                    Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                    if (effectiveValue != null) {
                                                        detailedEffective.setValue(effectiveValue);
                                                        detailedEffective.setText(effectiveText, isSet ? false : true);
                                                    }
                                                }
                                            } else {
                                                // With several batches, the one whose name matches
                                                // goodPk's value-column entry, ignoring case, is
                                                // selected. When goodPk has the value column but no
                                                // name matches, no batch or dates are set.
                                                if (goodPk.containsKey(detailedBatch.getValueColumn())) {
                                                    String unitDefaultText = goodPk.get(detailedBatch.getValueColumn()).toString();
                                                    for (SelectItem selectItem : selectItems) {
                                                        if (selectItem.getName().equalsIgnoreCase(unitDefaultText)) {
                                                            detailedBatch.set(selectItem, isSet ? false : true);
                                                            if (detailedProduce != null) {
                                                                Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                if (produceValue != null) {
                                                                    detailedProduce.setValue(produceValue);
                                                                    detailedProduce.setText(produceText, isSet ? false : true);
                                                                }
                                                            }
                                                            if (detailedEffective != null) {
                                                                detailedEffective.setContent(selectItem.getContent());
                                                                Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItem.getContent());
                                                                if (effectiveValue != null) {
                                                                    detailedEffective.setValue(effectiveValue);
                                                                    detailedEffective.setText(effectiveText, isSet ? false : true);
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    detailedBatch.set(selectItems.get(0), isSet ? false : true);
                                                    if (detailedProduce != null) {
                                                        Object produceValue = StringUtil.getControlValue(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        String produceText = StringUtil.getControlText(detailedProduce, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        if (produceValue != null) {
                                                            detailedProduce.setValue(produceValue);
                                                            detailedProduce.setText(produceText, isSet ? false : true);
                                                        }
                                                    }
                                                    if (detailedEffective != null) {
                                                        detailedEffective.setContent(selectItems.get(0).getContent());
                                                        Object effectiveValue = StringUtil.getControlValue(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        String effectiveText = StringUtil.getControlText(detailedEffective, (LinkedTreeMap<String, Object>) selectItems.get(0).getContent());
                                                        if (effectiveValue != null) {
                                                            detailedEffective.setValue(effectiveValue);
                                                            detailedEffective.setText(effectiveText, isSet ? false : true);
                                                        }
                                                    }
                                                }
                                            }
                                            // The batch data source is set after the selection,
                                            // and only when at least one item was converted.
                                            detailedBatch.setDataSource(selectItems);
                                        }
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedBatch, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, BillActivity.this);
                web.setContent(parameter);
                web.setUrl(address);
                ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, web);
            } else {
                // When no request is made, the listener is still called, so getOutCostPrice runs
                // after a skipped batch step.
                if (detailedBatch != null && onReadListener != null) {
                    onReadListener.onNext(detailedBatch, -1, null);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(com.zalvodex.app.R.string.GetBatchFailure), e);
        }
    }

    /**
     * 获取出库价
     *
     * @param goods        当前商品行
     * @param scan         是否扫码
     */
    private void getOutCostPrice(boolean scan, Map goods) {
        try {

            // A missing control, or one that is not a ComEdit, skips the request. The chain
            // continues with success true.
            if (detailedOutCostPrice != null && detailedOutCostPrice instanceof ControlComEdit) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOutCostPrice.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setAllocationStore().setAllocationShop().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The next step runs whatever the outcome here, so original price is always
                // requested after out cost price. Only the success flag is carried forward.
                getOutCostPrice(parameter, scan, goods, (control, index, success) -> {
                    getOriginPrice(scan, goods, success);
                });
            } else
                getOriginPrice(scan, goods, true);
        } catch (Exception e) {
            // Any exception while starting this step also calls oneComplete before the toast, the
            // same as a failed request.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取出库价格排序
     *
     * @param billParameter  请求接口参数
     * @param scan           是否扫码
     * @param goods          当前商品行
     * @param listener       取价回调监听
     */
    private void getOutCostPrice(BillParameter billParameter, boolean scan, Map goods, final OnReadListener listener) {
        try {

            // Without a ComEdit control, nothing is sent and the listener is never called.
            if (detailedOutCostPrice != null && detailedOutCostPrice instanceof ControlComEdit) {
                String webApi = detailedOutCostPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    webApi = getString(R.string.getOrgPrice);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    // Content may arrive either as a JSON string or as an already
                                    // built PriceResult. Both forms are accepted.
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedOutCostPrice.getValueColumn(), detailedOutCostPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedOutCostPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerOutCostPriceOrder(stringList, scan, goods, listener);
                                } else {
                                    // A non-1 code or a null response calls oneComplete and does
                                    // not call the listener, so the rest of the chain does not
                                    // run.
                                    BillBarcodeUtil.oneComplete();
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error ends the chain here through oneComplete. Stock and the
                        // later steps are skipped.
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager.getInstance().sendMsg(api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 处理出库价格组件默认值
     *
     * @param orderStrings 返回的排序后数据
     * @param scan         是否扫码
     * @param goods        商品行数据
     * @param listener     取价回调监听
     */
    private void handlerOutCostPriceOrder(List<String> orderStrings, boolean scan, Map goods, OnReadListener listener) {

        //查找单据单品，找到了就默认单据上的数值，没找到才取价格政策
        SupListViewItem item = null;
        //编辑状态下，查找单据上的出库价
        if (editMode.equals(1)) {
            // If a bill line is found, getDouble is expected to return a value, since toString is
            // called on it below.
            item = findBillGood(getBillItem(false, goods));
        }
        boolean isNew = true;
        //查找到了单品，获取单品上的出库价，没查到，就取价
        if (item != null) {
            Double itemPrice = item.getDouble(detailedOutCostPrice.getName());
            detailedOutCostPrice.setValue(itemPrice);
            detailedOutCostPrice.setText(itemPrice.toString());
            isNew = false;
        }

        if (isNew) {
            boolean success = true;
            if (orderStrings != null && orderStrings.size() > 0) {
                List<SelectItem> selectItems = (List<SelectItem>) detailedOutCostPrice.getDataSource();

                // The order list sets the priority. The first name that matches an item
                // case-insensitively and has a non-null, non-zero getDouble() wins. For example,
                // with order ["A","B"], A at 0 and B at 12.5, B is chosen.
                for (String priceName : orderStrings) {
                    SelectItem flagItem = null;
                    for (SelectItem selectItem : selectItems) {
                        Object price = selectItem.getData("name");
                        if (price != null && StringUtil.isNotEmpty(price.toString())
                                && price.toString().equalsIgnoreCase(priceName)) {
                            if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                                flagItem = selectItem;
                                break;
                            }
                        }
                    }

                    //如果当前取价项不是空，直接赋值退出循环
                    if (flagItem != null) {
                        // setContent, setText and setValue are applied in that order. The text is
                        // refreshed only when not scanning, because the second argument is !scan.
                        detailedOutCostPrice.setContent(flagItem);
                        detailedOutCostPrice.setText(flagItem.getText(), !scan);
                        detailedOutCostPrice.setValue(flagItem.getName());
                        // A null listener means no later step runs after this handler.
                        if (listener != null)
                            listener.onNext(detailedOutCostPrice, -1, true);
                        return;
                    }
                }
                // Every name in the order list either missed or matched only zero prices, so the
                // control falls back to 0. This still counts as success.
                detailedOutCostPrice.setContent(true);
                detailedOutCostPrice.setValue("0");
                detailedOutCostPrice.setText("0", !scan);
            } else {
                // An empty or missing order list leaves the control unchanged and reports failure
                // to the next step.
                success = false;
            }
            if (listener != null)
                listener.onNext(detailedOutCostPrice, -1, success);
        } else {
            if (listener != null)
                listener.onNext(detailedOutCostPrice, -1, true);
        }
    }

    /**
     * 获取原价
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     * @param success      上一次价格回调结果
     */
    private void getOriginPrice(boolean scan, Map goods, boolean success) {
        try {

            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOriginalPrice.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The success flag of the original price step is passed on to the unit price step.
                // When it is false, handlerPriceOrder copies the chosen unit price into a ComEdit
                // original price control.
                getOriginPrice(parameter, scan, goods, (control, index, success1) -> {
                    getPrice(scan, goods, success1);
                });
            } else
                getPrice(scan, goods, true);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价排序
     *
     * @param billParameter  请求接口参数
     * @param scan           是否扫码
     * @param goods          当前商品行
     * @param listener       取价回调监听
     */
    private void getOriginPrice(BillParameter billParameter, boolean scan, Map goods, final OnReadListener listener) {
        try {

            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                String webApi = detailedOriginalPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    webApi = getString(R.string.getOrgPrice);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedOriginalPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerOrgPriceOrder(stringList, scan, goods, listener);
                                } else {
                                    BillBarcodeUtil.oneComplete();
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager.getInstance().sendMsg(api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 处理原价默认值
     *
     * @param orderStrings 返回的排序后数据
     * @param scan         是否扫码
     * @param goods        商品行数据
     * @param listener     取价回调监听
     */
    private void handlerOrgPriceOrder(List<String> orderStrings, boolean scan, Map goods, OnReadListener listener) {

        //查找单据单品，找到了就默认单据上的数值，没找到才取价格政策
        SupListViewItem item = null;
        //编辑状态下，查找单据上的原价
        if (editMode.equals(1)) {
            item = findBillGood(getBillItem(false, goods));
        }
        boolean isNew = true;
        //查找到了单品，获取单品上的原价，没查到，就取价
        if (item != null) {
            Double itemPrice = item.getDouble(detailedOriginalPrice.getName());
            detailedOriginalPrice.setValue(itemPrice);
            detailedOriginalPrice.setText(itemPrice.toString());
            isNew = false;
        }

        if (isNew) {
            boolean success = true;
            if (orderStrings != null && orderStrings.size() > 0) {
                List<SelectItem> selectItems = (List<SelectItem>) detailedOriginalPrice.getDataSource();

                for (String priceName : orderStrings) {
                    SelectItem flagItem = null;
                    for (SelectItem selectItem : selectItems) {
                        Object price = selectItem.getData("name");
                        if (price != null && StringUtil.isNotEmpty(price.toString())
                                && price.toString().equalsIgnoreCase(priceName)) {
                            if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                                flagItem = selectItem;
                                break;
                            }
                        }
                    }

                    //如果当前取价项不是空，直接赋值退出循环
                    if (flagItem != null) {
                        detailedOriginalPrice.setContent(flagItem);
                        detailedOriginalPrice.setText(flagItem.getText(), !scan);
                        detailedOriginalPrice.setValue(flagItem.getName());
                        // Unlike the out cost step, the original price step also writes the chosen
                        // value into the goods row under OriginPriceColumn.
                        goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                        if (listener != null)
                            listener.onNext(detailedOriginalPrice, -1, true);
                        return;
                    }
                }
                // The goods row gets "0" as a string in the no-match case, the same as the matched
                // case stores the value's string form.
                goods.put(OriginPriceColumn, "0");
                detailedOriginalPrice.setContent(true);
                detailedOriginalPrice.setValue("0");
                detailedOriginalPrice.setText("0", !scan);
            } else {
                success = false;
            }
            if (listener != null)
                listener.onNext(detailedOriginalPrice, -1, success);
        } else {
            if (listener != null)
                listener.onNext(detailedOriginalPrice, -1, true);
        }
    }

    /**
     * 获取单价
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     * @param success      上一次价格回调结果
     */
    private void getPrice(boolean scan, Map goods, boolean success) {
        try {

            if (detailedPrice != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());
                // Out cost and unit price requests carry the allocation store and shop. Original
                // price and stock requests do not.
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setAllocationStore().setAllocationShop().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // The outer success1 is ignored. Stock quantity is read even when no unit price
                // was found.
                getPrice(parameter, scan, success, goods, (control, index, success1) -> {
                    getStockQty(scan, goods);
                });
            } else
                getStockQty(scan, goods);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 获取单价排序
     *
     * @param billParameter 请求接口参数
     * @param scan          是否扫码
     * @param success       上一次价格回调结果
     * @param goods         当前商品行
     * @param listener      取价回调监听
     */
    private void getPrice(BillParameter billParameter, Boolean scan, Boolean success, Map goods, final OnReadListener listener) {
        try {

            if (detailedPrice != null) {
                String webApi = detailedPrice.getWebApi();
                if (StringUtil.isEmpty(webApi)) {
                    // The unit price falls back to its own endpoint. Out cost and original price
                    // both fall back to getOrgPrice.
                    webApi = getString(R.string.getGoodPriceList);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {

                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    PriceResult priceResult = null;
                                    if (subjects.getContent() instanceof String)
                                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    else if (subjects.getContent() instanceof PriceResult)
                                        priceResult = (PriceResult) subjects.getContent();

                                    List<LinkedTreeMap> linkedTreeMaps = priceResult.getPriceList();
                                    List<String> stringList = priceResult.getOrderList();
                                    //筛选价格后转换为选择项
                                    List selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(linkedTreeMaps, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());

                                    //设置选择项数据源
                                    detailedPrice.setDataSource(selectItems);

                                    //根据数据源,确定价格类型的默认值
                                    handlerPriceOrder(detailedPrice, stringList, scan, success, goods, listener);
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);

                api.setContent(billParameter);
                api.setUrl(webApi);

                ApiManager manager = ApiManager.getInstance();
                // When the app state is not OnLineing, the request goes through the overload that
                // also takes the control's item and the parameters. Otherwise it uses the plain
                // send.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    manager.sendMsg(detailedPrice.getItem(), billParameter, api);
                } else {
                    manager.sendMsg(api);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 按数据源顺序，确定默认显示值
     *
     * @param detailedPrice 单价控件
     * @param orderStrings  排序后的取价项
     * @param scan          是否扫码
     * @param success       上一次价格回调结果
     * @param goods         商品行
     * @param listener      取价回调监听
     */
    private void handlerPriceOrder(Control detailedPrice, List<String> orderStrings, boolean scan, boolean success, Map goods, OnReadListener listener) {
        boolean isCurrent = false;
        SelectItem flagItem = null;
        if (orderStrings != null && orderStrings.size() > 0) {
            List<SelectItem> selectItems = (List<SelectItem>) detailedPrice.getDataSource();

            // Same priority rule as the other handlers. The outer loop stops once an earlier order
            // name has produced a match.
            for (String priceName : orderStrings) {
                if (flagItem != null)
                    break;
                for (SelectItem selectItem : selectItems) {
                    Object price = selectItem.getData("name");
                    if (price != null && StringUtil.isNotEmpty(price.toString())
                            && price.toString().equalsIgnoreCase(priceName)) {
                        if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                            flagItem = selectItem;
                            break;
                        }
                    }
                }
            }

            isCurrent = true;
        } else {
            //没有取价顺序时，按单据价格方案取价
            if (billPricePlan != null && billPricePlan.getValue() != null) {
                String sPrice = billPricePlan.getValue().toString();
                List<SelectItem> selectItems = (List<SelectItem>) detailedPrice.getDataSource();

                for (SelectItem selectItem : selectItems) {

                    Object price = selectItem.getData("name");
                    if (price != null && StringUtil.isNotEmpty(price.toString())
                            && price.toString().equalsIgnoreCase(sPrice)) {
                        if (selectItem.getDouble() != null && selectItem.getDouble() != 0) {
                            flagItem = selectItem;
                            break;
                        }
                    }
                }

                isCurrent = true;
            } else {
                // With neither an order list nor a price plan, isCurrent stays false and the unit
                // price control is left untouched.
                if (AppUtil.isApkInDebug()) {
                    AppUtil.Toast(this, "单价取价顺序为空");
                }
                isCurrent = false;
            }
        }

        //如果当前取价项不是空，直接赋值
        if (flagItem != null) {
            detailedPrice.setContent(flagItem);
            detailedPrice.setText(flagItem.getText(), !scan);
            detailedPrice.setValue(flagItem.getName());

            // The parameter shadows the field of the same name. The original-price column and the
            // original-price control are only updated when the main unit price control is the one
            // being handled.
            if (this.detailedPrice == detailedPrice) {
                // With no original price control at all, the unit price is also stored as the
                // original price.
                if (detailedOriginalPrice == null)
                    goods.put(OriginPriceColumn, detailedPrice.getValue().toString());
                if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    // Only applies to an original price control that does not fetch its own list.
                    // Type 2 copies the chosen item; type 3 reads the goods row, using the source
                    // column if set or else the column name, and defaults to 0.0.
                    switch (priceTypeId) {
                        case 2: //数据源
                            detailedOriginalPrice.setContent(flagItem);
                            detailedOriginalPrice.setText(flagItem.getText(), !scan);
                            detailedOriginalPrice.setValue(flagItem.getName());
                            goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                            break;
                        case 3: //档案
                            Double price = StringUtil.getData(goods, StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn()) ? detailedOriginalPrice.getSourceColumn() : detailedOriginalPrice.getColumnName(), 0.0D);
                            detailedOriginalPrice.setText(price.toString(), !scan);
                            detailedOriginalPrice.setValue(price);
                            // Type 3 stores the Double itself in the goods row, where the other
                            // branches store strings.
                            goods.put(OriginPriceColumn, price);
                            break;
                    }
                } else if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(flagItem);
                    detailedOriginalPrice.setText(flagItem.getText(), !scan);
                    detailedOriginalPrice.setValue(flagItem.getName());
                    goods.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                }
                // changePrice runs only after the original price column has been set. The original
                // price value must already be in place when the unit price change is applied.
                changePrice(detailedPrice, null);
            }
        } else if (isCurrent) {
            detailedPrice.setContent(null);
            detailedPrice.setValue("0");
            detailedPrice.setText("0", !scan);
            if (this.detailedPrice == detailedPrice) {
                if (detailedOriginalPrice == null)
                    goods.put(OriginPriceColumn, detailedPrice.getValue().toString());
                if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    switch (priceTypeId) {
                        case 2: //数据源
                            detailedOriginalPrice.setContent(null);
                            detailedOriginalPrice.setValue("0");
                            detailedOriginalPrice.setText("0", !scan);
                            goods.put(OriginPriceColumn, "0");
                            break;
                        case 3: //档案
                            Double price = StringUtil.getData(goods, StringUtil.isNotEmpty(detailedOriginalPrice.getSourceColumn()) ? detailedOriginalPrice.getSourceColumn() : detailedOriginalPrice.getColumnName(), 0.0D);
                            detailedOriginalPrice.setText(price.toString(), !scan);
                            detailedOriginalPrice.setValue(price);
                            goods.put(OriginPriceColumn, price);
                            break;
                    }
                } else if (!success && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !scan);
                    goods.put(OriginPriceColumn, "0");
                }
                changePrice(detailedPrice, null);
            }
        }

        // The listener is called on every path, including when nothing changed. It gets null for
        // success, which the caller does not read.
        if (listener != null)
            listener.onNext(detailedPrice, -1, null);
    }

    /**
     * 获取库存数量
     *
     * @param scan         是否扫码
     * @param goods        当前商品行
     */
    private void getStockQty(boolean scan, Map goods) {
        try {

            if (detailedStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                BillParameter parameter = new ParameterBuilder().setShopId().setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                // After stock quantity, virtual stock quantity is always read, whatever the
                // success flag.
                getStockQty(parameter, goods, scan, (control, index, success) -> {
                    getVirtualStockQty(scan, goods);
                });
            } else
                getVirtualStockQty(scan, goods);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }
    /**
     * 滚动到某个位置
     */
    private Integer ScrollToPosition = null;

    /**
     * 获取库存数量
     *
     * @param goodBillParameter 单品单据对象
     * @param selectMap         商品Map
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */

    private void getStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (detailedStock != null) {
                String url = detailedStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodStockQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        // String content is parsed as a JSON string. Other content
                                        // is used through toString. An empty result is shown as
                                        // "0".
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedStock.setValue(result);
                                        // The second argument is false while scanning and true
                                        // when a good is picked by hand.
                                        detailedStock.setText(result, !scan);
                                    }
                                    // The listener is called on code 1 even when there is no
                                    // content, so the chain continues with the control's previous
                                    // value.
                                    if (listener != null) {
                                        listener.onNext(detailedStock, -1, null);
                                    }
                                }
                            } else {
                                // A null response ends this lookup here, and neither the stock
                                // control nor the listener is touched.
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors end the step silently, with no toast and no listener
                        // call.
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();
                // Unless the app state is OnLineing, the request is sent with the control item and
                // the parameter. The virtual and available stock lookups always use that form.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    apiManager.sendMsg(detailedStock.getItem(), goodBillParameter, webApi);
                } else {
                    apiManager.sendMsg(webApi);
                }
            }
        } catch (Exception e) {
            // Failures while building or sending the request also end the current step before the
            // toast.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    /**
     * 获取虚拟库存
     *
     * @param scan 是否是扫码开单
     */
    private void getVirtualStockQty(boolean scan, Map selectMap) {
        try {
            if (detailedVirtualStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                // The virtual stock lookup is the first link of a chain: virtual stock, then
                // available stock, then getLast. When a control is absent, its lookup is skipped
                // and the next step is called directly.
                getVirtualStockQty(new ParameterBuilder()
                                .setShopId()
                                .setStoreId()
                                .setGoodId()
                                .setUnitId()
                                .setGiftId()
                                .setBatch()
                                .getBillParameter()
                        , selectMap, scan, (c, n, o) -> {
                            // This runs only after a response with code 1. A null response calls
                            // oneComplete, and the chain stops there.
                            getAvailableStockQty(scan, selectMap);

                        });
            } else {
                getAvailableStockQty(scan, selectMap);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);


        }
    }

    /**
     * 获取虚拟库存
     *
     * @param goodBillParameter 单据单品对象
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */
    private void getVirtualStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (detailedVirtualStock != null) {


                String url = detailedVirtualStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodVirtualQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedVirtualStock.setValue(result);
                                        detailedVirtualStock.setText(result, !scan);
                                    }
                                    if (listener != null) {
                                        listener.onNext(detailedVirtualStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetVirtualStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedVirtualStock.getItem(), goodBillParameter, webApi);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    /**
     * 获取可用库存数量
     *
     * @param scan 是否是扫码开单
     */
    private void getAvailableStockQty(boolean scan, Map selectMap) {
        try {

            if (detailedAvailableStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                // The available stock uses the same parameters as the virtual stock lookup, then
                // continues to getLast.
                getAvailableStockQty(new ParameterBuilder()
                                .setShopId()
                                .setStoreId()
                                .setGoodId()
                                .setUnitId()
                                .setGiftId()
                                .setBatch()
                                .getBillParameter()
                        ,
                        selectMap, scan, (c, n, o) -> {
                            getLast(scan, selectMap);

                        });
            } else {
                getLast(scan, selectMap);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }


    }

    /**
     * 获取可用库存
     *
     * @param goodBillParameter 单据对象
     * @param scan              是否是扫码开单
     * @param listener          更新事件
     */
    private void getAvailableStockQty(BillParameter goodBillParameter, Map selectMap, boolean scan,
            com.zalvodex.app.controls.newInterface.OnReadListener listener) {
        try {
            if (this.detailedAvailableStock != null) {
                String url = detailedAvailableStock.getWebApi();
                if (StringUtil.isEmpty(url)) url = this.getString(R.string.getGoodAvailableQty);
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        try {
                            if (resultEntity != null) {
                                if (resultEntity.getCode() == 1) {
                                    if (resultEntity.getContent() != null) {
                                        String result;
                                        if (resultEntity.getContent() instanceof String)
                                            result = JsonUtil.toObject(resultEntity.getContent().toString(), String.class);
                                        else
                                            result = resultEntity.getContent().toString();
                                        if (StringUtil.isEmpty(result)) result = "0";
                                        detailedAvailableStock.setValue(result);
                                        detailedAvailableStock.setText(result, !scan);
                                    }
                                    if (listener != null) {
                                        listener.onNext(detailedAvailableStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception e) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(BillActivity.this, BillActivity.this.getTAG() + BillActivity.this.getString(R.string.GetAvailableStockQtyFailure), e);


                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();


                    }
                }, this);
                webApi.setContent(goodBillParameter);
                webApi.setUrl(url);
                ApiManager apiManager = ApiManager.getInstance();

                apiManager.sendMsg(detailedAvailableStock.getItem(), goodBillParameter, webApi);

            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    /**
     * 修改模式下读取已有明细的单价，并计算大单位数量
     *
     * @param scan 是否是扫码开单
     */
    private void getLast(boolean scan, Map selectMap) {
        try {

            SupListViewItem item = null;
            // Only edit mode 1 looks up an existing line. A null editMode throws here, and the
            // catch below reports it as a GetLast failure.
            if (editMode.equals(1)) {
                item = findBillGood(getBillItem(false, selectMap));
            }
            if (item != null) {
                if (detailedPrice != null) {
                    // The price is copied from the matching line already in the bill. A missing or
                    // empty price is shown as 0.
                    Object price = item.getDouble(detailedPrice.getName());
                    if (price == null) price = "";
                    if (StringUtil.isEmpty(price.toString())) {
                        price = 0;
                    }
                    detailedPrice.setText(price.toString());
                }
            }
            // The big-unit quantity is the quantity divided by the rate, rounded to qtyScale
            // places. For example, a quantity of 25 at a rate of 12 gives 2.0833. A missing or
            // zero rate gives 0 instead of dividing. A quantity text that isn't numeric throws
            // into the catch.
            if (detailedBigUnitQty != null && detailedBigUnitRate != null && detailedQty != null) {
                Object value = detailedBigUnitRate.getValue();
                if (value == null) value = 0.0;
                double bigUnitRate = Double.parseDouble(value.toString());
                double qty = Double.parseDouble(detailedQty.getText());
                if (bigUnitRate == 0) detailedBigUnitQty.set(0);

                else
                    detailedBigUnitQty.set(CalculatorUtil.divide(Double.valueOf(qty), Double.valueOf(bigUnitRate), Integer.valueOf(qtyScale)));

            }
            // The step is completed before the branch, so the scan path calls oneComplete before
            // addGood runs.
            BillBarcodeUtil.oneComplete();
            // Outside scanning, focus only moves if the entry dialog is still showing. While
            // scanning, the good is added straight away as a new line built from the config.
            if (!scan) {
                if (normalDialog != null && normalDialog.isShowing()) {
                    setComplete();
                }
            } else {
                addGood(getBillItem(true, selectMap), true);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }

    /**
     * 在已有订单中查找是否有重复商品
     *
     * @param good 当前选中商品
     * @return 找到第一个重复的商品，没找到返回null
     */
    private SupListViewItem findBillGood(SupListViewItem good) {
        try {
            // The guard checks the list view, but the rows are read from the adapter.
            if (supListView == null) {
                return null;
            }
            int index = 0;
            List<SupListViewItem> viewItems = supListViewAdapter.getList();
            if (viewItems != null && viewItems.size() > 0) {
                for (SupListViewItem item : viewItems) {
                    boolean contains = false, equals = true;
                    index++;
                    for (Control control : this.detailedControls) {
                        // Only controls marked isOnly form the match key. If no control is marked,
                        // contains stays false and no row ever matches.
                        if (control.isOnly()) {
                            contains = true;
                            Object item1 = item.getData(control.getName());
                            Object item2 = good.getData(control.getName());
                            if (item1 != null && item2 != null) {
                                switch (control.getDataType()) {
                                    case "Int":
                                    case "Long":
                                    case "Float":
                                    case "Double":
                                        // For numeric types, an empty value counts as 0, "false"
                                        // as 0 and "true" as 1, so "" matches "0" and "true"
                                        // matches "1". Any other non-numeric text throws, and the
                                        // method returns null.
                                        if (item2.toString().length() == 0) item2 = 0;
                                        else if ("false".equalsIgnoreCase(item2.toString())) item2 = 0;
                                        else if ("true".equalsIgnoreCase(item2.toString())) item2 = 1;
                                        if (item1.toString().length() == 0) item1 = 0;
                                        else if ("false".equalsIgnoreCase(item1.toString())) item1 = 0;
                                        else if ("true".equalsIgnoreCase(item1.toString())) item1 = 1;
                                        if (Double.parseDouble(String.valueOf(item2)) != Double.parseDouble(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                    case "String":
                                    case "Boolean":
                                    case "DateTime":
                                        if (!String.valueOf(item2).equalsIgnoreCase(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                    // Other types must pass both equals and a case-insensitive
                                    // text comparison.
                                    default:
                                        if (!item2.equals(item1)) equals = false;
                                        if (!String.valueOf(item2)
                                                .equalsIgnoreCase(String.valueOf(item1)))
                                            equals = false;
                                        break;
                                }
                            } else {
                                // Two nulls count as equal. Exactly one null makes the row differ.
                                if (item1 != null || item2 != null) {
                                    equals = false;
                                }
                            }
                        }
                    }
                    if (contains && equals) {
                        // index is counted from 1 inside the loop, so this stores the zero-based
                        // position of the matched row.
                        ScrollToPosition = index - 1;
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, (getTAG() + getString(R.string.FindBillGoodFailure)), e);
        }
        return null;
    }

    /**
     * Builds a bill line from the current control values. When isNew is true, the map is first
     * filled from the detail config.
     */
    private SupListViewItem getBillItem(boolean isNew, Map selectMap) {
        SupListViewItem item = new SupListViewItem();
        try {

            Map map = new HashMap();
            item.setDataSource(map);

            // For a new line, the config fills the map first, and then the control values below
            // overwrite matching keys.
            if (isNew) {
                for (BillItem billItem : detailedConfig) {
                    getSaveDetailedMap(map, selectMap, null, billItem);
                }
            }
            for (Control control : detailedControls) {
                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();
                Object value = control.getValue();
                String text = control.getText();
                String defValue = control.getDefValue();
                // Resetting an empty or zero discount changes only the control. value and text
                // above were already read, so a null value reaches the map only through the
                // defValue branch below, and a zero value is stored as 0.
                if (control == detailedDisc) {
                    if (detailedDisc.getValue() == null || !StringUtil.isNotEmpty(detailedDisc.getValue().toString()) ||
                            Double.parseDouble(detailedDisc.getValue().toString()) == 0) {
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                if (value == null
                        && StringUtil.isNotEmpty(defValue)) {
                    // The defValue "null" stores an explicit null under the column. It does not
                    // fall through, because value stays null and the put below is skipped.
                    if ("null".equalsIgnoreCase(defValue)) {

                        if (!map.containsKey(valueColumn)) {
                            valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                        }
                        map.put(valueColumn, null);

                    } else if ("ToDayTime".equalsIgnoreCase(defValue)) {
                        value = new Date();
                    } else if ("\"\"".equalsIgnoreCase(defValue)) {
                        value = "";
                    } else {
                        value = defValue;
                    }
                }
                if (StringUtil.isNotEmpty(valueColumn)
                        && value != null) {
                    // A key already filled from the config keeps its spelling. Otherwise the
                    // underscore column name is stored in camel case.
                    if (!map.containsKey(valueColumn)) {
                        valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                    }
                    map.put(valueColumn, value);
                    // The text column is written only when a value was stored for this control.
                    if (StringUtil.isNotEmpty(textColumn)) {
                        if (!map.containsKey(textColumn)) {
                            textColumn = StringUtil.underlineToCamel(textColumn, "_");
                        }
                        map.put(textColumn, text);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetBillGoodFailure), e);
        }

        return item;
    }

    /**
     * Builds a bill line only from the selected good and the config, without reading what the
     * controls display.
     */
    private SupListViewItem getNewBillItem(Map selectMap, Map config) {
        SupListViewItem item = new SupListViewItem();
        try {
            Map map = new HashMap();
            item.setDataSource(map);

            // All config items are filled before the controls, so control values win on a shared
            // key.
            for (BillItem billItem : detailedConfig) {
                getSaveDetailedMap(map, selectMap, config, billItem);
            }
            for (Control control : this.detailedControls) {
                String textColumn = control.getColumnText();
                String valueColumn = control.getColumnName();
                Object text = StringUtil.getData(selectMap, textColumn);
                Object value = getSaveValue(control.getItem(), selectMap, config, null);

                // Every control writes its value, even when it is null. Text is written only when
                // selectMap has one.
                if (!map.containsKey(valueColumn)) {
                    valueColumn = StringUtil.underlineToCamel(valueColumn, "_");
                }
                map.put(valueColumn, value);
                if (text != null) {
                    if (!map.containsKey(textColumn)) {
                        textColumn = StringUtil.underlineToCamel(textColumn, "_");
                    }
                    map.put(textColumn, text);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetNewBillItemFailure), e);
        }

        return item;
    }


    /**
     * 选中条码中的商品
     *
     * @param selectMap LinkedTreeMap goods 对象 ，
     * @param scan      是否是扫码开单 true
     */


    final void selectBarcodeGood(LinkedTreeMap selectMap, boolean scan) {
        this.selectGood = selectMap;
        // The UI task reads the selectGood field when it runs, not the parameter. A later call
        // that reassigns the field before then changes what is used.
        AppUtil.setUI(this, c -> {
            try {
                if (scan) {
                    setSelectGood(scan, selectGood);
                } else {
                    // Outside scanning, the goods view is shown before the selection is applied to
                    // it.
                    showGoodView();
                    setSelectGood(scan, selectGood);
                }
            } catch (Exception e) {
                BillBarcodeUtil.oneComplete();
                AppUtil.Toast(this, getTAG() + getString(R.string.SelectBarcodeGoodFailure), e);
            }
        });
    }


    /**
     * 单据操作完成，设置控件光标
     */
    private void setComplete() {
        try {
            AppUtil.setUI(this, c -> {
                String cursor = CacheUtil.getCursor();
                if (StringUtil.isNotEmpty(cursor)) {
                    // The cursor falls back step by step. A missing big-unit control sends it to
                    // quantity. A missing or ControlText quantity control then sends it to price.
                    if (cursor.equals("大单位数量") && detailedBigUnitQty == null) {
                        cursor = "数量";
                    }
                    if (cursor.equals("数量") && (detailedQty == null || (detailedQty instanceof ControlText))) {
                        cursor = "单价";
                    }
                    InputMethodManager manager = ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE));
                    switch (cursor) {
                        case "单价":
                            // Price gets focus only when the JGZD option role is off. That role
                            // defaults to false when unset.
                            if (!CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                ControlUtil.goFocus(this, detailedPrice);
                                manager.showSoftInput(detailedPrice.getContentView(), 0);
                            }
                            break;
                        case "大单位数量":
                            if (detailedBigUnitQty != null) {
                                ControlUtil.goFocus(this, detailedBigUnitQty);
                                manager.showSoftInput(detailedBigUnitQty.getContentView(), 0);
                            }
                            break;
                        case "生产日期":
                            // In the SD3000DZ project, the production-date cursor goes to the memo
                            // control instead.
                            if (AppProjectEnum.SD3000DZ == AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId())) {
                                if (detailedMemo != null) {
                                    ControlUtil.goFocus(this, detailedMemo);
                                    manager.showSoftInput(detailedMemo.getContentView(), 0);
                                }
                            } else {
                                if (detailedProduce != null) {
                                    ControlUtil.goFocus(this, detailedProduce);
                                    manager.showSoftInput(detailedProduce.getContentView(), 0);
                                }
                            }
                            break;
                        // Any other cursor name, including "数量", goes to the quantity control. An
                        // empty cursor moves no focus.
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);
                                manager.showSoftInput(detailedQty.getContentView(), 0);
                            }
                            break;

                    }

                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }


    /**
     * Callback for stockAllow, receiving the row map and the quantity that was checked.
     */
    private interface canAddItem{
        void isCan( Map map,Double nowqty);
    }


    private void addGood(SupListViewItem item,boolean isCheckGoodId){
        try {
            // When funTypeId is 6, every row must share the same good id; a different good is
            // rejected with a toast before anything changes.
            if (this.funTypeId.toString().equals("6")) {
                if (this.supListViewAdapter.getCount() > 0) {
                    Object goodId = item.getData(this.goodIdColumn);
                    for (SupListViewItem s : this.supListViewAdapter.getVector()) {
                        Object val = s.getData(this.goodIdColumn);
                        if (!goodId.toString().equals(val.toString())) {
                            AppUtil.Toast(this,"仅允许添加一款商品！！！");
                            return;
                        }
                    }
                }
            }
            SupListViewItem temp = null;
            // -1 makes updateGood scroll to the end of the list rather than to a stored row.
            this.ScrollToPosition = -1;
            temp = this.findBillGood(item);
            Map map;
            // A good not yet on the bill is appended as a new row. Otherwise its quantity and gift
            // quantity are added into the existing row's map, and this item is never added.
            if (temp == null) {
                map = item.getDataSourceMap();
                this.setGoodSearchFilter(item);
                this.supListViewAdapter.addItem(item);
                // For stockTypeId 3, new rows are checked against stock. The callback is empty, so
                // the only effect is the shortage or failure toast; the row stays added either
                // way.
                if(isCheckGoodId && this.stockTypeId != null && this.stockTypeId == 3){
                    stockAllow(map, null, (map1, qty) -> {});
                }
            }else{
                map = temp.getDataSourceMap();
                if(this.detailedQty != null){
                    Double value = 0D;
                    Double row_value = 0D;
                    value = StringUtil.getData(map,this.detailedQty.getName(),0D);
                    row_value = item.getDouble(this.detailedQty.getName());
                    // Keys may be stored raw or in camel case. The merged value goes back under
                    // whichever form the map already has, and otherwise under the camel-case form.
                    if(map.containsKey(this.detailedQty.getName())){
                        map.put(this.detailedQty.getName(),row_value + value);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedQty.getName(),"_"),row_value + value);
                    }
                }
                // The big-unit quantity is rebuilt from the merged quantity, not added, so it
                // never drifts from qty / rate. With qty 24 and rate 12 it becomes 2 (rounded to
                // qtyScale digits); a rate of 0 gives 0 instead of dividing.
                if(this.detailedBigUnitQty != null && this.detailedBigUnitRate != null){
                    Double value = StringUtil.getData(map,this.detailedQty.getName(),0D);
                    Double cv= StringUtil.getData(map,this.detailedBigUnitRate.getName(),0D);
                    Double bigQty = 0D;
                    if(cv != 0D) {
                        bigQty = CalculatorUtil.divide(value, cv,this.qtyScale);
                    }
                    if(map.containsKey(this.detailedBigUnitQty.getName())){
                        map.put(this.detailedBigUnitQty.getName(),bigQty);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedBigUnitQty.getName(),"_"),bigQty);
                    }
                }
                if(this.detailedGiftQty != null){
                    Double value = 0D;
                    Double row_value = 0D;
                    value = StringUtil.getData(map,this.detailedGiftQty.getName(),0D);
                    row_value = item.getDouble(this.detailedGiftQty.getName());
                    if(map.containsKey(this.detailedGiftQty.getName())){
                        map.put(this.detailedGiftQty.getName(),row_value + value);
                    }else{
                        map.put(StringUtil.underlineToCamel(this.detailedGiftQty.getName(),"_"),row_value + value);
                    }
                }
            }
            this.updateGood(map);
            if(this.detailedQty != null && this.detailedQty.getBind()){
                this.upDataItemData(map,map,this.detailedQty);
            }
            // Once any good is on the bill, the controls in closeControls are locked on the UI
            // thread.
            for(Control item1 : closeControls) {
                AppUtil.setUI(this, (context -> item1.setCanEdit(false)));
            }
        }catch (Exception ex){
            // The failure paths here and in updateGood both call oneComplete before the toast.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddGoodFailure),ex);
        }
    }

    private void updateGood(Map updateMap){
        try{
            this.calculateDetail(updateMap);

            SumData();

            AppUtil.setUI(this, (context -> {
                try {
                    if (this.ScrollToPosition != null && this.ScrollToPosition != -1) {
                        this.supListView.smoothScrollToPosition(this.ScrollToPosition);
                    } else {
                        this.supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                    }
                    // editMode is 3 only while notifyDataSetChanged runs and is reset to 1
                    // afterwards, including on error.
                    this.editMode = 3;
                    supListViewAdapter.notifyDataSetChanged();
                    this.editMode = 1;
                    // After a scan-driven add with return set, scanning reopens once and both
                    // flags are cleared.
                    if (isFromScan && isReturn) {
                        openScan(true);
                        isFromScan = false;
                        isReturn = false;
                    }
                }catch(Exception e){
                    this.editMode = 1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(this.getBaseContext(),this.getTAG() + "ScrollGoodRowError",e);
                }
            }));
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,this.getTAG() + getString(R.string.UpdataGoodFailure),ex);
        }
    }

    private void setGoodSearchFilter(SupListViewItem item){
        if(this.goodSearchItems != null) {
            // Builds the text the row is searched by: each search column's value followed by a
            // comma. With columns code and name it gives "A01,Pen,", and a missing value leaves an
            // empty slot, as in "A01,,".
            StringBuilder rowstr = new StringBuilder();
            for (SupListViewItemBase childitem : this.goodSearchItems) {
                rowstr.append(item.getData(childitem.getName(),"")).append(",");
            }
            item.setGoodSearchFilter(rowstr.toString());
        }
    }

    /**
     * Calls ok only when stock is known and covers the requested amount. If any of the stock,
     * quantity or good controls is unset, it returns without a message or a callback.
     */
    private void stockAllow(Map map, Double nowqty, BillActivity.canAddItem ok){
        try {
            if (this.detailedStock == null || this.detailedQty == null || this.detailedGood == null) {
                return;
            }
            // The good's display name for messages falls back from the text column, to the column
            // text, to the raw field.
            String goodname = StringUtil.getDataStr(map, this.detailedGood.getTextColumn());
            if (StringUtil.isEmpty(goodname)) {
                goodname = StringUtil.getDataStr(map, this.detailedGood.getColumnText());
            }
            if (StringUtil.isEmpty(goodname)) {
                goodname = StringUtil.getDataStr(map, this.detailedGood.getName());
            }

            String str_stock = StringUtil.getDataStr(map, this.detailedStock.getName());
            // A missing stock value is reported as a read failure and blocks the callback.
            if (str_stock == null) {
                AppUtil.Toast(this,getString(R.string.txt_get) + goodname + getString(R.string.txt_stock) + getString(R.string.txt_failure) + "!");
                return;
            }
            Boolean isno = false;


            // When nowqty is given it is compared instead of the row's own quantity, and an empty
            // stock string lets it pass. With stock "5" and qty 8, the shortage toast is shown and
            // ok is not called.
            if (nowqty != null) {
                if (StringUtil.isNotEmpty(str_stock) && Double.parseDouble(str_stock) < nowqty) {
                    isno = true;
                }
            } else {
                String str_Qty = StringUtil.getDataStr(map, this.detailedQty.getName());
                if (StringUtil.isNotEmpty(str_Qty) && Double.parseDouble(str_stock) < Double.parseDouble(str_Qty)) {
                    isno = true;
                }
            }
            if (isno) {
                AppUtil.Toast(this,goodname + ResUtil.getString(new String[]{"txt_de","txt_stock","txt_unenough"}) + "!");
            } else{
                ok.isCan(map, nowqty);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.StockAllowFailure),ex);
        }
    }

    /**
     * Runs every configured formula against one row map, then recomputes the bill's original
     * amount from all rows. Failures are reported by toast and not rethrown.
     */
    final void calculateDetail(Map updateMap){
        try {
            if (formulaList.size() > 0) {
                for (BillItem item : formulaList) {
                    try {
                        // Formulas run in formulaList order and each result is written back into
                        // updateMap before the next one runs, so a later formula sees the values
                        // computed by earlier ones.
                        String value = CalculatorUtil.getCalculateValue(this,item.getFormula(), updateMap, null,null);
                        updateMap.put(StringUtil.underlineToCamel(item.getName(),"_"),value);
                    }catch (Exception ex){
                        // One bad formula stops the remaining formulas for this row; the message
                        // names the column, and the outer catch shows it.
                        throw new Exception("列" + item.getName() + "计算错误");
                    }
                }
            }
            if(this.billOriginalAmt != null){
                MasterControl mc = (MasterControl)this.billOriginalAmt.getItem().getContent();
                if(StringUtil.isNotEmpty(mc.getSumColumn())){
                    // Summed over every row in the adapter, not just updateMap, so the row just
                    // added or merged must already be in the adapter with its formulas computed.
                    Double value = GoodSumAmt(this.getGoodMaps(),StringUtil.underlineToCamel(mc.getSumColumn(),"_"));
                    this.billOriginalAmt.setText(value.toString());
                    this.billOriginalAmt.setValue(value);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.CalculationFailure),ex);
        }
    }

    /**
     * Collects every row's data map in adapter order.
     */
    private List<Map<String,Object>> getGoodMaps() {
        List<Map<String,Object>> list = new ArrayList<>();
        try {
            if (this.supListViewAdapter.getList().size() > 0) {
                for (SupListViewItem items : this.supListViewAdapter.getList()) {
                    if (qtyColumn != null) {
                        if (items.getDataSourceMap() != null && items.getData(qtyColumn) != null) {
                            if (Double.parseDouble(String.valueOf(items.getData(qtyColumn))) < 0) {
                                // A negative quantity aborts with null when the drawing setting
                                // disallows negatives. The loading dialog is dismissed here
                                // because the caller will not get a list.
                                if (this.getDrawSetting("输入","允许输入负数") == 0) {
                                    AppUtil.Toast(this, "商品数量不能为负数!");
                                    if (loadingDialog != null) loadingDialog.dismiss();
                                    return null;
                                }
                            }
                        }
                    }
                    list.add(items.getDataSourceMap());
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GetGoodMapsFailure),ex);
        }
        return list;
    }

    /**
     * Sums one column across rows, skipping rows where it is missing, null or empty. For "10", "",
     * null and "2.5" the result is 12.5. A null list gives 0, and a non-numeric value stops the
     * sum and returns what was added so far.
     */
    private Double GoodSumAmt(List<Map<String,Object>> list,String columnName){
        Double amt = 0D;
        try {
            if (list != null) {
                for (Map<String,Object> map : list) {
                    if(!map.containsKey(columnName)){
                        continue;
                    }
                    Object value = map.get(columnName);
                    if (value != null) {
                        if(!StringUtil.isNotEmpty(value.toString())){
                            continue;
                        }
                        amt += Double.parseDouble(value.toString());
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GoodSumAmtFailure),ex);
        }
        return amt;
    }

    private void selectDetailData(SearchBillParameter search,SupListViewItem masterItem){
        try {
            String url = getString(R.string.searchBillDetail);
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> linkedTreeMaps = null;
                                // The content may arrive as a JSON string or as an already parsed
                                // list; both become a list of maps.
                                if (subjects.getContent() instanceof String) {
                                    linkedTreeMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                } else {
                                    linkedTreeMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                List<Map> MapList = new ArrayList<>();
                                if(StringUtil.isNotEmpty(detailedSortColumn) && linkedTreeMaps.size() > 0){
                                    String sortcolumn = detailedSortColumn;

                                    // The sort column is looked up as given, then in its
                                    // underlineToField form. If the first row has neither, the
                                    // rows keep server order.
                                    if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                        sortcolumn = StringUtil.underlineToField(sortcolumn,"_");
                                        if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                            sortcolumn = "";
                                        }
                                    }

                                    if(StringUtil.isNotEmpty(sortcolumn)){
                                        Collections.sort(linkedTreeMaps,(Map m1,Map m2)->{
                                            return StringUtil.getData(m1,detailedSortColumn,0).compareTo(StringUtil.getData(m2,detailedSortColumn,0));
                                        });
                                    }
                                }

                                if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                    for (LinkedTreeMap linkedTreeMap : linkedTreeMaps) {
                                        Map<String, Object> map = new HashMap<>();
                                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) linkedTreeMap.entrySet()) {
                                            // Keys are converted to camel case so they match the
                                            // underlineToCamel names used by formulas and column
                                            // lookups.
                                            map.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                        }
                                        MapList.add(map);
                                    }
                                    // Rows are added to the bill when no master item is passed;
                                    // with one they fill the source list under that master.
                                    if(masterItem == null) {
                                        addListView(MapList);
                                    } else {
                                        addSourceView(MapList, masterItem);
                                    }
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, "获取明细失败" + subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this,BillActivity.this.getTAG() + getString(R.string.SelectDataFailure), ex);
                        }
                    }
                }
            },this);
            api.setContent(search);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(CacheUtil.getAppFun(this.billId), search, api, 2);
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SelectDataFailure),ex);
        }
    }

    private void searchFunData(BillParameter billParmas,Control control){
        try {
            String url = control.getSearchFunApi();
            // Controls without a search API send nothing.
            if(StringUtil.isEmpty(url)){
                return;
            }
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        try {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> linkedTreeMaps = null;
                                if (subjects.getContent() instanceof String) {
                                    linkedTreeMaps = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {});
                                } else {
                                    linkedTreeMaps = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                List<Map> MapList = new ArrayList<>();
                                if(StringUtil.isNotEmpty(detailedSortColumn) && linkedTreeMaps.size() > 0){
                                    String sortcolumn = detailedSortColumn;

                                    if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                        sortcolumn = StringUtil.underlineToField(sortcolumn,"_");
                                        if(!linkedTreeMaps.get(0).containsKey(sortcolumn)){
                                            sortcolumn = "";
                                        }
                                    }

                                    if(StringUtil.isNotEmpty(sortcolumn)){
                                        Collections.sort(linkedTreeMaps,(Map m1,Map m2)->{
                                            return StringUtil.getData(m1,detailedSortColumn,0).compareTo(StringUtil.getData(m2,detailedSortColumn,0));
                                        });
                                    }
                                }

                                if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                    for (LinkedTreeMap linkedTreeMap : linkedTreeMaps) {
                                        Map<String, Object> map = new HashMap<>();
                                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) linkedTreeMap.entrySet()) {
                                            map.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                        }
                                        MapList.add(map);
                                    }
                                    // Unlike selectDetailData, results here are always added to
                                    // the bill.
                                    addListView(MapList);
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, "获取明细失败" + subjects.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this,BillActivity.this.getTAG() + getString(R.string.SelectDataFailure), ex);
                        }
                    }
                }
            },this);
            api.setContent(billParmas);
            api.setUrl(url);
            ApiManager.getInstance().sendMsg(control.getItem(), billParmas, api);
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SelectDataFailure),ex);
        }
    }

    private void addListView(List mapList){
        try {
            // Rows are added on the calling thread. Refresh, scrolling, totals and locking of
            // closeControls then run together on the UI thread.
            for (Map map : (List<Map>) mapList) {
                SupListViewItem item = new SupListViewItem();
                item.setDataSource(map);
                this.setGoodSearchFilter(item);
                this.supListViewAdapter.addItem(item);
            }
            AppUtil.setUI(this,context -> {
                supListViewAdapter.notifyDataSetChanged();
                this.supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                SumData();
                for(Control item : closeControls) {
                    item.setCanEdit(false);
                }
            });
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddListViewFailure),ex);
        }
    }

    private void addSourceView(List<Map> mapList,SupListViewItem masterItem){
        try {
            // One source item is added per entry, the picked bill as its master and the line as
            // its detailed; both adapters are refreshed on the UI thread.
            for (Map map : mapList) {
                SourceGoodItem item = new SourceGoodItem();
                item.setMaster(masterItem.getMap());
                item.setDetailed(map);
                this.sourceGoodItems.add(item);
            }
            AppUtil.setUI(this,context -> {
                sourceAdapter.notifyDataSetChanged();
                supListViewAdapter.notifyDataSetChanged();
            });
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.AddSourceViewFailure),ex);
        }
    }

    private PrintData getPrintParameter(Map master,List<Map> detailed){
        PrintData data = new PrintData();
        // Null inputs or no detail rows give an empty PrintData; the master part is filled only
        // when there is at least one detail row.
        if(master == null || detailed == null){
            return data;
        }
        try {
            if (detailed.size() > 0) {
                Map result_master = new HashMap();
                setPrintParameter(this.masterConfig, master, result_master);
                data.setMaster(result_master);

                List<Map> mapList = new ArrayList<>();
                for (Map map : detailed) {
                    Map result_detailed = new HashMap();
                    setPrintParameter(this.detailedConfig, map, result_detailed);
                    mapList.add(result_detailed);
                }
                data.setDetailed(mapList);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.GetPrintParameterFailure),ex);
        }
        return data;
    }

    private void setPrintParameter(List<BillItem> configs,Map item,Map resultMap){
        try {
            if (configs == null || configs.size() <= 0 || item == null || resultMap == null) {
                return;
            }

            for (BillItem config : configs) {
                // Only configs with non-empty text are printed. Each writes both its value (name,
                // value format) and its display text (column text, text format).
                if (StringUtil.isNotEmpty(config.getText())) {
                        getMapData(config.getName(),config.getDataType(),config.getValueFormat(),item,resultMap);
                        getMapData(config.getColumnText(),config.getDataType(),config.getTextFormat(),item,resultMap);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,this.getTAG() + getString(R.string.SetPrintParameterFailure),ex);
        }
    }

    /**
     * 转化为Map的数据
     */
    private void getMapData(String columnName, String dataType, String dataFormat, Map datamap, Map resultMap) {
        try {
            if (StringUtil.isNotEmpty(columnName) && datamap != null && resultMap != null) {
                Object obj = null;
                if (StringUtil.isNotEmpty(columnName)) {
                    String tempColumnName = columnName;
                    // The column may arrive in underscore form or already camel-cased. The exact
                    // name is tried first, then the camel form. If neither exists, obj stays null
                    // and resultMap is left untouched.
                    if (!datamap.containsKey(columnName)) {
                        tempColumnName = StringUtil.underlineToCamel(columnName, "_");
                        if (!datamap.containsKey(tempColumnName)) {
                            tempColumnName = null;
                        }
                    }
                    if (StringUtil.isNotEmpty(tempColumnName)) {
                        obj = datamap.get(tempColumnName);
                        // The value is stored under whichever key actually matched, so resultMap
                        // may hold the camel-cased name rather than the one passed in.
                        columnName = tempColumnName;
                    }
                }
                String format = dataFormat;
                // Null values and values whose text is empty are skipped entirely, not stored as
                // empty.
                if (obj != null && StringUtil.isNotEmpty(obj.toString())) {
                    if (dataType != null && dataType.equalsIgnoreCase("DateTime")) {
                        if (StringUtil.isEmpty(format)) {
                            format = "yyyy-MM-dd HH:mm:ss";
                        }
                        String tempFormat = format;
                        // A format outside this list leaves obj as the raw value, stored without
                        // conversion.
                        switch (format) {
                            case "yyyy-MM-dd":
                            case "yyyy-MM-dd HH:mm:ss":
                            case "yyyy-MM-dd HH:mm:ss.fff":
                            case "yyyy-MM-dd HH:mm:ss.SSS":
                            case "HH:mm:ss":
                            case "HH:mm:ss.fff":
                            case "HH:mm:ss.SSS":
                                // SimpleDateFormat has no 'f' pattern letter and would reject
                                // ".fff" with an IllegalArgumentException. Rewriting it to ".SSS"
                                // makes both spellings parse milliseconds the same way.
                                if (tempFormat.contains(".fff")) {
                                    tempFormat = tempFormat.replace(".fff", ".SSS");
                                }
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tempFormat);
                                // The ParsePosition overload returns null instead of throwing when
                                // the text does not match. An unparseable date is therefore stored
                                // as null under the key.
                                obj = simpleDateFormat.parse(obj.toString(), new ParsePosition(0));
                                break;
                        }
                    }
                    resultMap.put(columnName, obj);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMapDataFailure), ex);
        }
    }

    /**
     * 审核
     */
    private void checkSign(List<ApproveParameter> approveParameterList, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.billApprove);
            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    try {
                        if (httpResult != null && httpResult.getContent() != null) {
                            List<ApproveResult> approveResults = JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<ApproveResult>>() {
                            });
                            StringBuilder msg = new StringBuilder();
                            msg.append("单号：");
                            for (ApproveResult approveResult :
                                    approveResults) {
                                msg.append(approveResult.getBillCode());
                                msg.append(" : ");
                                switch (approveResult.getResultCode()) {
                                    case 6000:
                                        msg.append("审核成功");
                                        // 清空数据审核
                                        AppUtil.setUI(BillActivity.this, context -> clearBill());
                                        break;
                                    case 6001:
                                        msg.append("审核失败—单据不存在");
                                        break;
                                    case 6002:
                                        msg.append("审核失败—库存不足");
                                        break;
                                    case 6003:
                                        msg.append("审核失败—单据已审核");
                                        break;
                                    case 6004:
                                        msg.append("审核失败—没有审核权限");
                                        break;
                                    case 6005:
                                        msg.append("审核失败—反序列化失败");
                                        break;
                                    case 6006:
                                        msg.append("审核失败—该仓库正在盘点");
                                        break;
                                    case 6007:
                                        msg.append("审核失败—成本/数量存在负数");
                                        break;
                                    // For -1 the server's own message is shown. Unknown codes add
                                    // only the bill code.
                                    case -1:
                                        msg.append(approveResult.getMsg());
                                        break;
                                    default:
                                        break;
                                }
                                msg.append("。 ");
                            }
                            AppUtil.Toast(BillActivity.this, msg.toString());

                            // Only the save flow continues to printing after approval. A plain
                            // approve button stops here.
                            if (btnId == DrawLayoutBtn.Nothing) {
                                // 审核保存执行
                                AppUtil.setUI(BillActivity.this, context -> startPrint(btnId));
                            }

                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.CheckSignFailure), ex);
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(approveParameterList);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CheckSignFailure), ex);
        }
    }

    /**
     * 获取单据集合
     *
     * @param param 查询条件
     */
    private void getMasterMap(SearchBillParameter param, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.searchBill);

            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    if (httpResult != null) {
                        try {
                            // Any code other than 1 is turned into an ApiException so it reaches
                            // the toast in the catch below.
                            if (httpResult.getCode() != 1) {
                                throw new ApiException(httpResult.getMessage());
                            }
                            List<LinkedTreeMap> maps;
                            if (httpResult.getContent() instanceof String) {
                                maps = JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                            } else {
                                maps = (List<LinkedTreeMap>) httpResult.getContent();
                            }

                            // A null btnId means the bill is being opened for editing rather than
                            // acted on. The detail tab is added once, and only the first matching
                            // bill is shown.
                            if (btnId == null) {
                                if (!mViewList.contains(tabItemList.get(1).getView())) {
                                    // 添加明细列表控件
                                    AppUtil.setUI(BillActivity.this, context -> addTab(1));
                                }

                                if (maps.size() > 0) {
                                    // 编辑单据，显示第一笔
                                    initEdiMaster(maps.get(0));
                                } else {
                                    AppUtil.Toast(BillActivity.this, "查无符合的单据");
                                    // 单据类型为7时，设为新增并生成单号
                                    if (7L == funTypeId) {
                                        isNew = true;
                                        newBillCode();
                                    }
                                }
                                return;
                            }
                            // Any button action works on the first returned bill only. Its key
                            // value becomes the foreign-key filter for the detail query.
                            saveMasterMap = maps.get(0);

                            SearchBillParameter searchBillParameter = new SearchBillParameter();
                            searchBillParameter.setBillId(billId);
                            searchBillParameter.setBillName(billName);
                            String keyValue = StringUtil.getDataStr(saveMasterMap, keyColumn);
                            searchBillParameter.setKeyValue(keyValue);
                            // 查询条件
                            searchBillParameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", keyValue);
                            // The audit state is passed along only when both the state column and
                            // the audited value are configured and the bill actually holds a
                            // state.
                            if (StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())) {
                                // 获取审核标志
                                Object stateValue = StringUtil.getData(saveMasterMap, fun.getAuditorStateColumn());
                                if (StringUtil.isNotEmpty(stateValue)) {
                                    Map stateMap = new HashMap<>();
                                    stateMap.put(fun.getAuditorStateColumn(), stateValue);
                                    searchBillParameter.setMap(stateMap);
                                }
                            }

                            // 查询明细
                            getDetailedMap(searchBillParameter, btnId);
                        } catch (ApiException ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetMasterMapFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(param);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(fun, param, webApi, 1);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMasterMapFailure), ex);
        }
    }

    /**
     * 获取单据明细
     *
     * @param param 查询条件
     */
    private void getDetailedMap(SearchBillParameter param, DrawLayoutBtn btnId) {
        try {
            String api = getString(R.string.searchBillDetail);

            HttpOnNextListener httpOnNextListener = new HttpOnNextListener<BaseResultEntity>() {

                @Override
                public void onNext(BaseResultEntity httpResult) {
                    if (httpResult != null) {
                        try {
                            if (httpResult.getCode() == 1) {
                                List<LinkedTreeMap> maps;
                                if (httpResult.getContent() instanceof String) {
                                    maps = JsonUtil.toObject(httpResult.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    maps = (List<LinkedTreeMap>) httpResult.getContent();
                                }

                                List<Map> detaileds = new ArrayList<>();
                                // A null or empty response yields an empty list, never null. Each
                                // Gson row is copied into a HashMap with string keys.
                                if (maps != null && maps.size() > 0) {
                                    for (LinkedTreeMap map :
                                            maps) {
                                        Map m = new HashMap();
                                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                            m.put(entry.getKey().toString(), entry.getValue());
                                        }
                                        detaileds.add(m);
                                    }
                                }
                                saveDetailedMap = detaileds;

                                // btnId cannot be null here, because getMasterMap returns before
                                // querying details when btnId is null. Nothing is the save flow:
                                // approve first, then print.
                                switch (btnId) {
                                    case Nothing:
                                        // 保存时审核、打印
                                        startCheckSign(btnId);
                                        break;
                                    case BtnPrint:
                                        // 打印
                                        startPrint(btnId);
                                        break;
                                    case BtnCheckSign:
                                        // 审核
                                        startCheckSign(btnId);
                                        break;
                                    case SharePicture:
                                        // 模板图片打印分享
                                        startShare();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                AppUtil.Toast(BillActivity.this, httpResult.getMessage());
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetDetailedMapFailure), ex);
                        }
                    }
                }
            };
            WebApi webApi = new WebApi(httpOnNextListener, this);
            webApi.setContent(param);
            webApi.setUrl(api);
            ApiManager.getInstance().sendMsg(fun, param, webApi, 2);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetailedMapFailure), ex);
        }
    }

    /**
     * 开始打印
     */
    private void startPrint(DrawLayoutBtn btnId) {
        // Without the cached print role or canPrint, this returns silently, so saving still
        // completes with no printout.
        if (!(CacheUtil.getPrintRole(billId) || canPrint)) {
            return;
        }
        // 保存时打印
        List<DrawLayoutItem> drawLayoutItems = ((DrawLayoutGroup) drawLayoutView.getDrawLayoutViewAdapter().getItem(0)).getItems();
        if (btnId == DrawLayoutBtn.Nothing) {
            if (drawLayoutItems.get(0).getText().equalsIgnoreCase("保存时打印") && drawLayoutItems.get(0).isChecked()
                    && getPrintMode() != PrintSetMode.Null) {

                // 读取模板直接打印
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, true);
                });
                // Direct printing ends the flow, so the ask option is considered only when direct
                // printing is off or no print mode is chosen.
                return;
            } else if (drawLayoutItems.get(0).getText().equalsIgnoreCase("保存时打印") && drawLayoutItems.get(0).isChecked()
                    && getPrintMode() == PrintSetMode.Null) {

                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
            if (drawLayoutItems.get(1).getText().equalsIgnoreCase("保存时询问") && drawLayoutItems.get(1).isChecked()
                    && getPrintMode() != PrintSetMode.Null) {

                // 弹出打印设置对话框
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, false, false).show();
                });
            } else if (drawLayoutItems.get(1).getText().equalsIgnoreCase("保存时询问") && drawLayoutItems.get(1).isChecked()
                    && getPrintMode() == PrintSetMode.Null) {

                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
        } else {
            // Explicit print actions always open the settings dialog. The save-time options apply
            // only to the Nothing flow.
            if (getPrintMode() != PrintSetMode.Null) {
                // 弹出打印设置对话框
                AppUtil.setUI(this, context -> {
                    List<PrintData> bluetoothDatas = new ArrayList<>();
                    bluetoothDatas.add(getPrintParameter(saveMasterMap, saveDetailedMap));
                    new PrintSettingDialog(this, bluetoothDatas, Long.valueOf(billId), billName, getPrintMode(), PrintSetType.Print, false).show();
                });
            } else {
                AppUtil.setUI(this, context -> AppUtil.Toast(context, "未选择打印模式", 0));
            }
        }
    }

    /**
     * 开始审核
     */
    private void startCheckSign(DrawLayoutBtn btnId) {
        try {
            // Without approval rights, the approval step is skipped and the flow falls through to
            // printing.
            if (!(CacheUtil.getApproveRole(billId) || hasCheck)) {
                // 没有审核权限
                startPrint(btnId);
                return;
            }
            // 保存时审核
            DrawLayoutGroup drawLayoutItemGroup = drawLayoutView.getDrawLayoutViewAdapter().getTitleItem("审核");
            List<DrawLayoutItem> drawLayoutItems = new ArrayList<>();
            if (drawLayoutItemGroup != null) {
                drawLayoutItems = drawLayoutItemGroup.getItems();
                List<ApproveParameter> approveParameterList = new ArrayList<>();
                // With no master data, the list stays empty and is still sent when approval
                // proceeds.
                if (saveMasterMap != null && saveMasterMap.size() > 0) {
                    Map m = new HashMap();
                    String value;
                    // billId must hold an integer string. The default "0" parses, and a
                    // non-numeric id ends up in the catch below.
                    ApproveParameter approveParameter = new ApproveParameter(Integer.parseInt(billId), billName);
                    // Master values are sent as strings under camel-cased keys, and null values
                    // are dropped. Detail rows below keep their original values, including nulls.
                    for (Object key : saveMasterMap.keySet()) {
                        if (saveMasterMap.get(key) != null) {
                            value = String.valueOf(saveMasterMap.get(key));
                            m.put(StringUtil.underlineToCamel(key.toString(), "_"), value);
                        }
                    }
                    approveParameter.setMaster(m);
                    if (saveDetailedMap != null) {
                        List<Map> detailed = new ArrayList<>();
                        for (Map data :
                                saveDetailedMap) {
                            Map dm = new HashMap();
                            for (Object key : data.keySet()) {
                                dm.put(StringUtil.underlineToCamel(key.toString(), "_"), data.get(key));
                            }
                            detailed.add(dm);
                        }
                        approveParameter.setDetailed(detailed);
                    }
                    approveParameterList.add(approveParameter);
                }
                // The approve button skips the save-time options and the confirmation dialog.
                if (btnId == DrawLayoutBtn.BtnCheckSign) {
                    // 直接审核
                    checkSign(approveParameterList, btnId);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The first checked item decides. If none is checked, or the group is missing, the
                // code below continues straight to printing in the save flow.
                for (int i = 0; i < drawLayoutItems.size(); i++) {
                    DrawLayoutItem item = drawLayoutItems.get(i);
                    if (!item.isChecked()) {
                        continue;
                    }
                    switch (item.getText()) {
                        case "保存时审核":
                            // 直接审核
                            checkSign(approveParameterList, btnId);
                            return;
                        case "保存时询问":
                            builder.setTitle("")
                                    .setMessage("请问是否马上审核该单据?")
                                    .setIcon(R.mipmap.ic_launcher_round)
                                    .setCancelable(true)
                                    .setPositiveButton("取消", (dialog, which) -> {
                                        // 取消
                                        dialog.dismiss();
                                        if (btnId == DrawLayoutBtn.Nothing) {
                                            // 审核保存执行
                                            startPrint(btnId);
                                        }
                                    })
                                    .setNegativeButton("是的", (dialog, which) -> {
                                        // 直接审核
                                        dialog.dismiss();
                                        checkSign(approveParameterList, btnId);
                                    })
                                    .setOnCancelListener(dialog -> {
                                        // 点击返回键取消
                                        dialog.dismiss();
                                        if (btnId == DrawLayoutBtn.Nothing) {
                                            // 审核保存执行
                                            startPrint(btnId);
                                        }
                                    });

                            // 控件线程执行
                            AppUtil.setUI(this, context -> builder.create().show());
                            return;
                    }
                }
            }
            if (btnId == DrawLayoutBtn.Nothing) {
                // 审核保存执行
                startPrint(btnId);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.StartCheckSignFailure), ex);
        }

    }

    /**
     * 开始分享
     */
    private void startShare() {
        // The print data is built before posting to the UI, so a failure while building it is
        // reported here.
        try {
            PrintData bluetoothData = getPrintParameter(saveMasterMap, saveDetailedMap);

            AppUtil.setUI(this, context -> {
                // 选择分享模板对话框
                new PrintTemplateDialog(BillActivity.this, bluetoothData, Long.valueOf(billId), billName).show();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.startShareFailure), ex);
        }
    }

    /**
     * 保存拖拽设置
     */
    private void saveDragListSetting() {
        try {
            Integer printFalg = getDrawListSetting("打印", "保存时打印", "保存时询问");
            Integer printMode = getPrintMode().getValue();
            Integer checkFalg = getDrawListSetting("审核", "保存时审核", "保存时询问");
            Integer def = getDrawSetting("输入", "允许输入负数");
            // The settings are persisted only when all four values are present and the database
            // service exists.
            if (printFalg != null && checkFalg != null && printMode != null && def != null
                    && sqliteDBManager != null) {
                LinkedTreeMap<String, Integer> treeMap = new LinkedTreeMap<>();
                treeMap.put("print", printFalg);
                treeMap.put("printMode", printMode);
                treeMap.put("check", checkFalg);
                treeMap.put("input", def);
                // The key is per user and per bill type. For example, user 12 with billId "35"
                // gives "12_35_DrawSet". An existing row is updated, otherwise one is inserted.
                if (sqliteDBManager.findDate(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet") != null) {
                    sqliteDBManager.update(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet",
                            JsonUtil.toJson(treeMap));
                } else {
                    sqliteDBManager.insert(CacheUtil.getCurrentErpUser().getUserId() + "_" + billId + "_DrawSet",
                            JsonUtil.toJson(treeMap));
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SaveDragListSettingFailure), ex);
        }
    }
    //endregion

    //region 方法

    /**
     * 打印设置
     */
    private PrintSetMode getPrintMode() {
        PrintSetMode mode = PrintSetMode.Null;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase("打印")) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem printSet = null;
                    // No break, so if several items share this text, the last one decides.
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase("打印配置")) {
                            printSet = item;
                        }
                    }
                    if (printSet != null) {
                        boolean isChecked = printSet.isFChecked();
                        boolean isChecked01 = printSet.isSChecked();
                        if (!isChecked && !isChecked01) {
                            mode = PrintSetMode.Null;
                        } else if (isChecked && !isChecked01) {
                            mode = PrintSetMode.BlueTooth;
                        } else if (!isChecked && isChecked01) {
                            mode = PrintSetMode.Remote;
                        } else if (isChecked && isChecked01) {
                            mode = PrintSetMode.BlueRemote;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mode = PrintSetMode.Null;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintModeFailure), ex);
        }
        return mode;
    }

    /**
     * 从侧边栏获取控制：两项均未选为0，仅第一项选中为1，仅第二项选中为-1，两项均选中为null
     */
    private Integer getDrawListSetting(String groupTitle, String firstText, String secondText) {
        Integer i = 0;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase(groupTitle)) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem firstItem = null;
                    DrawLayoutItem secondItem = null;
                    // Both items are looked up in one pass without break, so the last item with a
                    // matching text wins. If firstText equals secondText, both resolve to the same entry.
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase(firstText)) {
                            firstItem = item;
                        }

                        if (item.getText().equalsIgnoreCase(secondText)) {
                            secondItem = item;
                        }
                    }
                    if (firstItem != null && secondItem != null) {
                        boolean isChecked = firstItem.isChecked();
                        boolean secondChecked = secondItem.isChecked();
                        if (!isChecked && !secondChecked) {
                            i = 0;
                        } else if (isChecked && !secondChecked) {
                            i = 1;
                        } else if (!isChecked && secondChecked) {
                            i = -1;
                        } else {
                            i = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            i = 0;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDrawListSettingFailure), ex);
        }
        return i;
    }

    /**
     * 获取侧边栏设置
     */
    private Integer getDrawSetting(String name, String Item) {
        Integer i = 1;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase(name)) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem drawItem = null;
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase(Item)) {
                            drawItem = item;
                            break;
                        }
                    }
                    if (drawItem != null) {
                        i = drawItem.isChecked() ? 1 : 0;
                    }
                }
            }
        } catch (Exception ex) {
            i = 1;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDrawSettingFailure), ex);
        }
        return i;
    }
    private RecyclerView sourceLayout;

    /**
     * 初始化单据搜索结果视图
     */
    private void initSourceView() {
        // Clears the earlier list so that repeated calls do not stack RecyclerViews.
        tab_Source.removeAllViews();
        sourceLayout = new RecyclerView(this);
        sourceLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tab_Source.addView(sourceLayout);
        // The adapter is built before it is attached below.
        setSearchResoultAdapter();
        addViewDivider(sourceLayout);
        sourceLayout.setAdapter(sourceAdapter);
    }

    /**
     * 添加分隔线
     *
     * @param builder RecyclerView
     */
    private void addViewDivider(RecyclerView builder) {
        try {
            // The divider is 4 dp high in the background colour and is not drawn after the last
            // row.
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                    DensityUtil.dipToPx(this, 4), getResources().getColor(R.color.colorBackgroup));
            divider.setDrawLastItem(false);
            builder.addItemDecoration(divider);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }
    }

    //region 获取可分配仓库
    private void getItemAllocationStore(ListViewControl listViewControl, Map source) {
        try {
            if (detailedAllocationStore != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedAllocationStore).setStoreId().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            // The store value is written into source before the unit request is
                            // built, on the UI thread.
                            AppUtil.setUI(BillActivity.this, context -> {
                                try {
                                    upDataItemData(source, subjects.getContent(), detailedAllocationStore);
                                    getItemUnit(listViewControl, source);
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemAllocationStoreFailure), ex);
                                }
                            });
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedAllocationStore.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedAllocationStore.getItem(), parameter, webApi);
            } else {
                getItemUnit(listViewControl, source);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemAllocationStoreFailure), ex);
        }
    }
    //endregion

    //region 获取商品单位
    final void getItemUnit(ListViewControl listViewControl, Map source) {
        try {
            // With no unit control there is no else branch, so the chain stops here and prices and
            // stock are not fetched.
            if (detailedUnit != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedUnit).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        // The unit response content is not written anywhere. Only a success code
                        // moves on to the original price.
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                getItemOriginPrice(listViewControl, source);
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                            }
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedUnit.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedUnit.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
        }
    }
    //endregion

    //region 获取商品原价
    final void getItemOriginPrice(ListViewControl listViewControl, Map source) {
        try {
            // Only an editable original-price control triggers its own lookup. Otherwise the price
            // step runs directly, with isItemOrgId = true so that it does not treat the original
            // price as unset.
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                BillParameter parameter = new ParameterBuilder(source, detailedOriginalPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                PriceResult result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                List<LinkedTreeMap> priceList = result.getPriceList();

                                List<String> roleList = result.getOrderList();

                                // Prices are filtered by "name" before being converted, using the
                                // value and text columns of the original-price control.
                                List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                handlerItemOrgOrder(listViewControl, roleList, list, source);

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
                            }
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedOriginalPrice.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(listViewControl.getControl().getItem(), parameter, webApi);
            } else {
                getItemPrice(listViewControl, source, true);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
        }
    }

    /**
     * Applies the original-price order list. Roles are tried in the given order, and the first
     * list entry whose "name" matches a role (ignoring case) and whose price is non-null and
     * non-zero wins. For example, with roles ["A", "B"], where A is priced 0 and B is priced 12.5,
     * B and 12.5 are picked. A null or empty roleList leaves the original price untouched and
     * passes isItemOrgId = false on to the price step.
     */
    private void handlerItemOrgOrder(ListViewControl listViewControl, List<String> roleList, List<SelectItem> list, Map source) {
        boolean isItemOrgId = roleList != null && roleList.size() > 0;
        if (isItemOrgId) {
            SelectItem item = null;
            for (String role : roleList) {
                if (item != null) {
                    break;
                }
                for (SelectItem itemSource : list) {
                    Object data = itemSource.getData("name");
                    if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        item = itemSource;
                        break;
                    }
                }
            }

            if (item != null) {
                SelectItem fitem = item;
                AppUtil.setUI(this, context -> {
                    try {
                        upDataItemData(source, fitem, detailedOriginalPrice);
                        source.put(OriginPriceColumn, fitem.getText());
                    } catch (Exception ex) {
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            } else {
                // An order list existed but no role matched, so the original price is reset to
                // "0".
                AppUtil.setUI(this, context -> {
                    try {
                        upDataItemData(source, "0", detailedOriginalPrice);
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            }
        }
        Object control_01 = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
        Control control_02 = null;
        if (control_01 instanceof Control) {
            control_02 = (Control) control_01;
        }

        // The price lookup continues only when the control bound to this column has mark "单位".
        // Edits on other columns end the chain here, so price and stock are not refreshed.
        if (control_02 != null) {
            String mark = control_02.getMark();
            switch (mark) {
                case "单位":
                    getItemPrice(listViewControl, source, isItemOrgId);
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region 获取商品价格
    private void getItemPrice(ListViewControl listViewControl, Map source, Boolean isItemOrgId) {
        try {
            if (detailedPrice != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();

                // Only combo-type list controls trigger a price request. Other control types end
                // the chain.
                if (listViewControl instanceof ListViewControlCom || listViewControl instanceof ListViewControlComEdit) {
                    WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity subjects) {
                            if (subjects != null && subjects.getCode() == 1) {
                                try {
                                    PriceResult result = null;
                                    // The content may arrive as a JSON string or already parsed as
                                    // a PriceResult.
                                    if (subjects.getContent() instanceof String) {
                                        result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    } else if (subjects.getContent() instanceof PriceResult) {
                                        result = (PriceResult) subjects.getContent();
                                    }

                                    List<LinkedTreeMap> priceList = result.getPriceList();
                                    List<String> roleList = result.getOrderList();
                                    List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    handlerItemPriceOrder(listViewControl, source, roleList, list, isItemOrgId);

                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceFailure), ex);
                                }
                            }
                        }
                    }, BillActivity.this);
                    webApi.setContent(parameter);
                    webApi.setUrl(getString(R.string.getGoodPriceList));
                    ApiManager apiManager = ApiManager.getInstance();
                    apiManager.sendMsg(detailedPrice.getItem(), parameter, webApi);

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), ex);
        }
    }

    /**
     * Picks the unit price. roleList gives the priority order. If it is empty, the bill's price
     * plan value is tried as the only role. If neither exists, a toast is shown, nothing is
     * written and the stock lookup is not reached.
     */
    private void handlerItemPriceOrder(ListViewControl listViewControl, Map source, List<String> roleList, List<SelectItem> list, boolean isItemOrgId) {
        boolean isPrice = roleList != null && roleList.size() > 0;
        SelectItem item = null;
        boolean isItemPrice = false;
        if (!isPrice) {
            isItemPrice = billPricePlan != null && billPricePlan.getValue() != null;
        }

        if (isPrice) {
            for (String role : roleList) {
                if (item != null) {
                    break;
                }

                for (SelectItem itemSource : list) {
                    Object data = itemSource.getData("name");
                    if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        item = itemSource;
                        break;
                    }
                }
            }
        } else if (isItemPrice) {
            String role = billPricePlan.getValue().toString();
            for (SelectItem itemSource : list) {
                Object data = itemSource.getData("name");
                if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                    item = itemSource;
                    break;
                }
            }
        } else {
            AppUtil.Toast(this, "取价顺序为空");
        }

        // True when there was an order to follow. A failed match then writes "0" rather than
        // leaving the old price in place.
        boolean isItemPriceS = isPrice || isItemPrice;
        if (item != null) {
            SelectItem fitem = item;
            AppUtil.setUI(this, context -> {
                try {
                    //修改单价
                    upDataItemData(source, fitem, detailedPrice);

                    //改变单价时,原价也随着改变
                    if (!isItemOrgId && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(source, fitem, detailedOriginalPrice);
                    } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                        StringUtil.modifySourceByControlStr(source, fitem.getText(), fitem.getName(), detailedOriginalPrice);
                    }
                    source.put(OriginPriceColumn, fitem.getText());

                    //更改单价时,折扣率随之改变
                    if (!(detailedOriginalPrice instanceof ControlComEdit)) {
                        changePrice(detailedDisc, source);
                    } else {
                        changePrice(detailedPrice, source);
                    }

                    // Stock is fetched only after the price has been written, and only on the
                    // success and zero paths.
                    getItemStockQty(listViewControl, source);
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });
        } else if (isItemPriceS) {
            AppUtil.setUI(this, context -> {
                try {
                    //清空单价
                    upDataItemData(source, "0", detailedPrice);
                    // When isItemOrgId is true and the original price is editable, the value
                    // already chosen for it is kept and only the unit price is cleared.
                    if (!isItemOrgId && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(source, "0", detailedOriginalPrice);
                        source.put(OriginPriceColumn, "0");
                    } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                        upDataItemData(source, "0", detailedOriginalPrice);
                        source.put(OriginPriceColumn, "0");
                    }
                    getItemStockQty(listViewControl, source);
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });
        }
    }
    //endregion

    //region 获取商品库存
    private void getItemStockQty(ListViewControl listViewControl, Map source) {
        try {
            if (detailedStock != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedStock).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            AppUtil.setUI(BillActivity.this, context -> {
                                try {
                                    upDataItemData(source, subjects.getContent(), detailedStock);
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                                }
                            });
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(getString(R.string.getGoodStockQty));
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedStock.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
        }
    }
    //endregion

    //region 重新获取商品价格
    private void afreshGetPrice(Map source) {
        try {
            if (detailedPrice != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                PriceResult result = null;
                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }
                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> roleList = result.getOrderList();
                                List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                afreshHandlerPriceOrder(roleList, source, list);

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
                            }

                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(getString(R.string.getGoodPriceList));
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedPrice.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
        }
    }

    /**
     * Uses the same matching rules as handlerItemPriceOrder but stores the item's name, not its
     * text. The first match returns at once.
     */
    private void afreshHandlerPriceOrder(List<String> roleList, Map source, List<SelectItem> list) {
        boolean isPrice = roleList != null && roleList.size() > 0;
        if (isPrice) {
            for (String role : roleList) {
                for (SelectItem itemSource : list) {
                    Object value = itemSource.getData("name");
                    if (StringUtil.isNotEmpty(value) && value.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        source.put(OriginPriceColumn, itemSource.getName());
                        return;
                    }
                }
            }
        } else {
            if (billPricePlan != null && (billPricePlan.getValue() != null)) {
                String role = billPricePlan.getValue().toString();
                for (SelectItem itemSource : list) {
                    Object value = itemSource.getData("name");
                    if (StringUtil.isNotEmpty(value) && value.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        source.put(OriginPriceColumn, itemSource.getName());
                        return;
                    }
                }
            }
        }
        // Reached when there is no order, no plan value or no non-zero match. This includes an
        // empty price list.
        source.put(OriginPriceColumn, "0");
    }

    private void ResetMap(Control selectControl, Map selectItem, Map RelaceMap)
    {
        // Only config items sourced from this control and naming a source column are touched.
        for(BillItem billItem : detailedConfig){
            if (selectControl.getControlId().equals(billItem.getControlSourceId()) && StringUtil.isNotEmpty(billItem.getSourceColumn())){
                //如果传过来的是更新了一个选择控件的Item，那么Item里对应的数据要同步到RelaceMap中
                if(selectItem!=null){
                    Object value=null;
                    value=StringUtil.getData(selectItem,billItem.getSourceColumn());
                    // A null value in the selected item leaves the existing entry unchanged. A
                    // null item, however, sets every dependent column to null.
                    if(value!=null){
                        if(RelaceMap.containsKey(billItem.getColumnName()))
                            RelaceMap.put(billItem.getColumnName(),value);
                        else
                            RelaceMap.put(StringUtil.underlineToCamel(billItem.getColumnName(),"_"),value);
                    }
                }
                //如果传过来的值为空,那么RelaceMap里对应的值也需要设为null
                else{
                    if(RelaceMap.containsKey(billItem.getColumnName()))
                        RelaceMap.put(billItem.getColumnName(),null);
                    else
                        RelaceMap.put(StringUtil.underlineToCamel(billItem.getColumnName(),"_"),null);
                }
            }
        }
    }

    private void setItemSelectGood(final Map good){
        try {
            //更新商品视图
            showGoodView();
            //获取原价
            getSelectItemOriginPrice(good);
            //将商品数据放到明细控件
            Object val;
            String text;
            for (Control control : detailedControls) {
                val=null;
                String sourceColumnName  =control.getColumnName();
                String sourceColumnText  =control.getColumnText();

                // The text column sets the control text only when it is non-empty, so blanks never
                // overwrite existing text.
                if(StringUtil.isNotEmpty(sourceColumnText)) {
                    text = StringUtil.getDataStr(good,sourceColumnText);
                    if(StringUtil.isNotEmpty(text))
                        control.setText(text);
                }
                if(StringUtil.isNotEmpty(sourceColumnName)){
                    val = StringUtil.getData(good,sourceColumnName);
                    if(StringUtil.isNotEmpty(val)) {
                        control.setValueNoOrigin(val);
                        // Without a text column the raw value also becomes the text, except for
                        // date controls.
                        if(StringUtil.isEmpty(sourceColumnText) && !(control instanceof ControlDate))
                            control.setText(val.toString());
                    }
                }
            }

            //如果当前所选商品是赠品（没有原价控件，没有折扣价控件，有赠品控件而且赠品控件的值为真），那么重新获取价格
            if (detailedGift!=null && detailedOriginalPrice==null && detailedDiscPrice==null){
                String dataStr = StringUtil.getDataStr(good,detailedGift.getColumn());
                // The gift flag is matched case-insensitively against "1", "true" and "t". It is
                // checked only when neither an original price nor a discount price control exists.
                if(dataStr!=null && (dataStr.equalsIgnoreCase("1") || dataStr.equalsIgnoreCase("true") || dataStr.equalsIgnoreCase("t"))){
                    afreshGetPrice(good);
                    return;
                }

            }
        }
        catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetItemSelectGoodFailure), e);
        }

    }

    private void editBillGoodItem(final Map good){
        try {
            Object val;
            String text;
            for (Control control : detailedControls) {
                val           =control.getValue();
                text          =control.getText();

                //如果折扣字段没有值或者为0，那么折扣取默认值，显示为100
                if(detailedDisc!=null && control==detailedDisc && (detailedDisc.getValue()==null || (!StringUtil.isNotEmpty(detailedDisc.getValue().toString())) || (Double.parseDouble(detailedDisc.getValue().toString())==0))){
                    val = control.getDefValue();
                    text="100";
                }

                // A null text is written as "", so text columns are never null in good.
                if(text==null)
                    text="";

                String  column        =control.getColumnText();
                String  sourceColumn  =control.getColumnName();
                if(StringUtil.isNotEmpty(column)) {
                    // The key already present in good is reused. Otherwise the underscore name is
                    // converted to camel case, so the map keeps whichever naming style it came
                    // with.
                    if(good.containsKey(column))
                        good.put(column, text);
                    else
                        good.put(StringUtil.underlineToCamel(column, "_"), text);

                }
                if(StringUtil.isNotEmpty(sourceColumn)){
                    if(good.containsKey(sourceColumn)) {
                        // A null value removes the key rather than storing null.
                        if(val==null)
                            good.remove(sourceColumn);
                        else
                            good.put(sourceColumn, val);
                    }
                    else {
                        if(val==null)
                            good.remove(StringUtil.underlineToCamel(sourceColumn,"_"));
                        else
                            good.put(StringUtil.underlineToCamel(sourceColumn,"_"), val);
                    }

                }

                // A ControlComEdit always resyncs its dependent columns, even when its data map is
                // null, which clears them. Other controls clear dependents when their value is
                // null and resync only when they carry a data map.
                switch (control.getClass().getSimpleName()) {
                    case "ControlComEdit":
                        ResetMap(control,control.getDataMap(),good);
                        break;
                    default:
                        if(val==null){
                            ResetMap(control,null,good);
                        }
                        else {
                            if(control.getDataMap()!=null)
                                ResetMap(control,control.getDataMap(),good);
                        }
                        break;

                }
            }

            //重新计算金额
            calculateDetail(selectGood);
            //计算总数据
            SumData();

            // editMode is 3 only for the duration of the notifyDataSetChanged call and is 1 again
            // right after it. Keep the two assignments around the call in this order.
            editMode=3;
            supListViewAdapter.notifyDataSetChanged();
            editMode=1;

            // After the item is written back and the adapter refreshed, the stored original price
            // is reset to "0". Any original price captured when the good was selected is dropped
            // from this row.
            good.put(OriginPriceColumn,"0");
        }
        catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.EditBillGoodItemFailure), e);
        }
    }

    /**
     * 获取所选商品的原始金额，并写入所选商品的原价字段
     * @param selectItem    当前所选择的商品
     */
    private void getSelectItemOriginPrice(final Map selectItem){
        try{
            //如果（有价格，有折扣，有折扣价）
            if(detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                //原价 = 当前价格
                selectItem.put(OriginPriceColumn,StringUtil.getDataStr(selectItem, detailedPrice.getColumn()));
            }
            //如果（有价格，有折扣，有原价控件）
            else if(detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                selectItem.put(OriginPriceColumn,StringUtil.getDataStr(selectItem, detailedOriginalPrice.getColumn()));
            }
            //如果（有价格，有折扣），并且（价格折扣改变的标识字段的值为1）
            else if(detailedPrice!=null && detailedDisc!=null && DiscChangePrice.equals(1)){
                //原价=当前价格/折扣
                String price=StringUtil.getDataStr(selectItem, detailedPrice.getColumn());
                String disc =StringUtil.getDataStr(selectItem, detailedDisc.getColumn());
                if(StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc)){
                    if(detailedDisc.getDefValue()!=null){
                        // A default discount of 1 means the discount is stored as a fraction (1 =
                        // full price); any other default means a percentage (100 = full price).
                        // Example: price 80, disc 0.8 gives 80/0.8 = 100; price 80, disc 80 gives
                        // 80*100/80 = 100.
                        if(Double.parseDouble(detailedDisc.getDefValue())==1)
                            selectItem.put(OriginPriceColumn,CalculatorUtil.calc(price + "/"+disc));
                        else
                            selectItem.put(OriginPriceColumn,CalculatorUtil.calc(price + "*100 / "+disc));
                    }
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSelectItemOriginPriceFailure), e);
        }
    }

    /**
     * 根据所改变的控件，联动计算价格、折扣、折扣价和大单位价格
     * @param selectControl 改变的控件
     * @param dataSet       为空时更新控件，否则更新这条数据
     */
    private void changePrice(final Control selectControl, Map dataSet){
        // With dataSet null the edit goes to the controls. Otherwise it goes to that row's map,
        // and keys missing from the map fall back to their camel case form.
        try{
            //如果有价格、有折扣、有折扣价
            if(detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc).setDiscPrice(detailedDiscPrice);
                String price        =changePriceBulider.getPrice();      //当前价格
                String disc         =changePriceBulider.getDisc();       //当前折扣
                String discPrice    =changePriceBulider.getDiscPrice();  //当前折扣价

                if(detailedPrice==selectControl){
                    // Discount price = price / 100 * discount. Example: price 50, discount 90
                    // gives 45.
                    String multiplyString=CalculatorUtil.calc(price + "/100*" + disc);
                    if(dataSet==null) {
                        detailedDiscPrice.setText(multiplyString);
                        detailedDiscPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            // Big unit price = price * unit rate. Example: 2.5 * 12 = 30. A
                            // missing rate counts as 0, which makes the big unit price 0. An empty
                            // or non-numeric price throws here, and the catch below shows the
                            // failure.
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedDiscPrice.getColumn()))
                            dataSet.put(detailedDiscPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    String multiplyString=CalculatorUtil.calc(price + "/100*" + disc);
                    if(dataSet==null){
                        detailedDiscPrice.setText(multiplyString);
                        detailedDiscPrice.setValue(multiplyString);
                    }
                    else {
                        if (dataSet.containsKey(detailedDiscPrice.getColumn()))
                            dataSet.put(detailedDiscPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(), "_"), multiplyString);
                    }
                }
                else if(detailedDiscPrice==selectControl){
                    //先计算当前的折扣= (折扣价*100)/价格，价格为0时折扣为100
                    String detailedDiscString=(Double.parseDouble(price)==0d)?"100":CalculatorUtil.calc(discPrice + "/" + price+ "*100");
                    if(dataSet==null) {
                        String discValue=detailedDiscString;
                        // In fraction mode the control shows 90 but stores 0.9. The text stays the
                        // percentage and only the value is divided by 100.
                        if(Double.parseDouble(detailedDisc.getDefValue())==1) {
                            discValue = CalculatorUtil.calc(detailedDiscString + "/100");
                        }
                        detailedDisc.setText(detailedDiscString);
                        detailedDisc.setValue(discValue);
                    }
                    else {
                        if(Double.parseDouble(detailedDisc.getDefValue())==1) {
                            detailedDiscString = CalculatorUtil.calc(detailedDiscString + "/100");
                        }
                        //如果数据中存在这个key,那么使用原key,否则使用转换为驼峰形式的key
                        if (dataSet.containsKey(detailedDisc.getColumn()))
                            dataSet.put(detailedDisc.getColumn(), detailedDiscString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), detailedDiscString);
                    }
                }
            }
            else if(detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc).setOriginPrice(detailedOriginalPrice);
                String price                  =changePriceBulider.getPrice();
                String disc                   =changePriceBulider.getDisc();         //当前折扣
                String originPrice            =changePriceBulider.getOriginPrice();  //当前原价

                if(detailedPrice==selectControl){
                    // An original price of 0 yields "100". Example: price 45, original 50 gives a
                    // discount of 90. When the discount is not a percentage, the stored value is
                    // 0.9, rounded to 4 places.
                    String detailedDiscString=(Double.parseDouble(originPrice)==0d)?"100":CalculatorUtil.calc(price + "/" + originPrice+ "*100");
                    if(dataSet==null) {
                        String discValue=detailedDiscString;
                        if(!changePriceBulider.isPercentage){
                            discValue=CalculatorUtil.calc(detailedDiscString + "/100",4);
                        }
                        detailedDisc.setText(detailedDiscString);
                        detailedDisc.setValue(discValue);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {

                        StringUtil.modifySourceByControlStr(dataSet, changePriceBulider.isPercentage ? detailedDiscString : CalculatorUtil.calc(detailedDiscString + "/100",4), detailedDiscString, detailedDisc);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(price), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    // With an original price of 0, changing the discount leaves the price and big
                    // unit price untouched and returns.
                    if(Double.parseDouble(originPrice)==0d){
                        return;
                    }
                    // Price = original / 100 * discount. Example: original 50, discount 90 gives
                    // 45.
                    String multiplyString=CalculatorUtil.calc(originPrice + "/100*" + disc);

                    if(dataSet==null) {
                        detailedPrice.setText(multiplyString);
                        detailedPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedPrice.getColumn()))
                            dataSet.put(detailedPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
                else if(detailedOriginalPrice==selectControl){
                    String multiplyString=CalculatorUtil.calc(originPrice + "/100*" + disc);
                    if(dataSet==null) {
                        detailedPrice.setText(multiplyString);
                        detailedPrice.setValue(multiplyString);

                        if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            Object unitRate=detailedBigUnitRate.getValue();
                            if(unitRate==null)
                                unitRate=0;
                            detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                        }
                    }
                    else {
                        if (dataSet.containsKey(detailedPrice.getColumn()))
                            dataSet.put(detailedPrice.getColumn(), multiplyString);
                        else
                            dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                        if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                            String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                            if (StringUtil.isNotEmpty(bigUnitPrice))
                                dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                        }
                    }
                }
            }
            else if(detailedPrice!=null && detailedDisc!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider().setMap(dataSet).setPrice(detailedPrice).setDisc(detailedDisc);
                String price                  =changePriceBulider.getPrice();
                String disc                   =changePriceBulider.getDisc();         //当前折扣

                if(detailedPrice==selectControl){
                    // With only price and discount controls, editing the price resets the discount
                    // to full when DiscChangePrice is 1. In the data set that is "100", or "1"
                    // when the discount is not a percentage.
                    if(DiscChangePrice==1){
                        if(dataSet==null) {
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        }
                        else {
                            String discOriginString="100";
                            if(!changePriceBulider.isPercentage) {
                                discOriginString=CalculatorUtil.calc(discOriginString + "/100",4);
                            }
                            if (dataSet.containsKey(detailedDisc.getColumn()))
                                dataSet.put(detailedDisc.getColumn(), discOriginString);
                            else
                                dataSet.put(StringUtil.underlineToCamel(detailedDisc.getColumn(), "_"), discOriginString);
                        }
                    }
                }
                else if(detailedDisc==selectControl){
                    if(DiscChangePrice==1  && StringUtil.isNotEmpty(OriginPriceColumn)){
                        // The new price is built from the stored original price and falls back to
                        // the current price when that column has no value. The branch runs only
                        // when DiscChangePrice is 1 and an original price column is named.
                        String multiplyString=CalculatorUtil.calc(StringUtil.getData(dataSet,OriginPriceColumn,price) + "/100*" + disc);
                        if(dataSet==null) {
                            detailedPrice.setText(multiplyString);
                            detailedPrice.setValue(multiplyString);

                            if(detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                                Object unitRate=detailedBigUnitRate.getValue();
                                if(unitRate==null)
                                    unitRate=0;
                                detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(multiplyString),Double.parseDouble(unitRate.toString())));
                            }
                        }
                        else {
                            if (dataSet.containsKey(detailedPrice.getColumn()))
                                dataSet.put(detailedPrice.getColumn(), multiplyString);
                            else
                                dataSet.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), multiplyString);

                            if (detailedBigUnitRate!=null && detailedBigUnitPrice!=null) {
                                String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                                if (StringUtil.isNotEmpty(bigUnitPrice))
                                    dataSet.put(bigUnitPrice, CalculatorUtil.multiply(Double.parseDouble(multiplyString), Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                            }
                        }
                    }

                }
            }
            else if(detailedPrice!=null && detailedBigUnitRate!=null && detailedBigUnitPrice!=null){
                if(detailedPrice==selectControl){
                    if(dataSet==null) {
                        Object price=detailedPrice.getValue();
                        if(StringUtil.isEmpty(price))
                            price="0";
                        Object unitRate=detailedBigUnitRate.getValue();
                        if(unitRate==null)
                            unitRate=0;
                        detailedBigUnitPrice.set(CalculatorUtil.multiply(Double.parseDouble(price.toString()),Double.parseDouble(unitRate.toString())));
                    }
                    else {
                        Double price = StringUtil.getData(dataSet, detailedPrice.getName(),0d);
                        String bigUnitPrice = StringUtil.getMapKey(dataSet, detailedBigUnitPrice.getName());
                        if (StringUtil.isNotEmpty(bigUnitPrice))
                            dataSet.put(bigUnitPrice, CalculatorUtil.multiply(price, Double.parseDouble(StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d).toString())));
                    }
                }
                else if(detailedBigUnitPrice==selectControl){
                    if(dataSet==null) {
                        Object price=detailedBigUnitPrice.getValue();
                        if(StringUtil.isEmpty(price))
                            price="0";
                        Object unitRate=detailedBigUnitRate.getValue();
                        if(unitRate==null)
                            unitRate=0;
                        //小单位价格 = 大单位价格 / 换算率
                        if(Double.parseDouble(unitRate.toString())==0d)
                            detailedPrice.set(0);
                        else
                            detailedPrice.set(CalculatorUtil.divide(Double.parseDouble(price.toString()),Double.parseDouble(unitRate.toString()),priceScale));
                    }
                    else {
                        Double price = StringUtil.getData(dataSet, detailedBigUnitPrice.getName(),0d);
                        String smailPrice = StringUtil.getMapKey(dataSet, detailedPrice.getName());
                        if (StringUtil.isNotEmpty(smailPrice)){
                            Double unitRate = StringUtil.getData(dataSet, detailedBigUnitRate.getName(),0d);
                            if(unitRate.equals(0d))
                                dataSet.put(smailPrice, 0);
                            else
                                dataSet.put(smailPrice, CalculatorUtil.divide(price, Double.parseDouble(unitRate.toString()),priceScale));
                        }
                    }
                }
            }
        }
        catch (Exception e){
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure), e);
        }
    }
    private String TAG;
    private List<SupListViewItem> sourceMasterItems = new ArrayList<>();

    /**
     * 初始化主表数据
     */
    private void initEditMaster() {
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setKeyValue(selectKeyValue);
            // The check key column, when set, replaces keyColumn as the master filter column.
            // selectKeyValueType is sent as the value's type.
            parameter.addItem(StringUtil.FilterColumn(masterAlias, StringUtil.isEmpty(fun.getCheckKeyColumn())?keyColumn:fun.getCheckKeyColumn()), "=", selectKeyValue, null, selectKeyValueType);
            getMasterMap(parameter, null);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitEditMasterFailure), e);
        }
    }
    /**
     * 初始化编辑数据
     */
    private void initEdiMaster(Map map){
        try {
            // The controls are changed on the UI thread.
            AppUtil.setUI(this,context -> {
                // isNew is cleared before initAfter runs, so the response of initAfter never
                // starts initDetailedAfter for a bill that is being edited.
                isNew = false;
                drawerLayout.closeDrawers();
                supListViewAdapter.clear();
                billMap=map;
                for (Control control :masterControls){
                    if(!control.isCanChange()){
                        control.setCanEdit(false);
                    }
                    // The bill master control is never editable on an existing bill.
                    if(control==this.billMaster){
                        control.setCanEdit(false);
                    }
                    StringUtil.modifyControlData(billMap,control);
                    // This is applied again after modifyControlData has written the bill's values
                    // into the control.
                    if(control==billMaster && !control.isCanChange()){
                        control.setCanEdit(false);
                    }
                }
                if (isLoadMain) {
                    initAfter();
                }
                String tempKeyColumn=keyColumn;
                String tempDetailedAlias=detailedAlias;
                String tempForeignKeyColumn=foreignKeyColumn;
                SearchBillParameter parameter = new SearchBillParameter();
                parameter.setBillId(billId);
                parameter.setBillName(billName);

                // If the bill's audit-state column equals the audited value, the check key column,
                // detail alias and foreign key column replace the normal ones. Each one falls back
                // to its normal value when empty. For example, with state column "status", audited
                // value "1" and map status "1", the check columns are used.
                if(StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())){
                    parameter.setMap(map);
                    if(StringUtil.getData(map,fun.getAuditorStateColumn(),"").equals(fun.getAuditorValue())){
                        tempKeyColumn=StringUtil.isEmpty(fun.getCheckKeyColumn())?keyColumn:fun.getCheckKeyColumn();
                        tempDetailedAlias=StringUtil.isEmpty(fun.getCheckDetailedAlias())?detailedAlias:fun.getCheckDetailedAlias();
                        tempForeignKeyColumn=StringUtil.isEmpty(fun.getCheckForeignKeyColumn())?foreignKeyColumn:fun.getCheckForeignKeyColumn();
                    }
                }

                // The runtime class name of the key value, such as String or Double, is sent with
                // the value as its filter type. A null key value throws here, and then no detail
                // search is sent.
                Object masterVal=StringUtil.getData(map,tempKeyColumn);
                selectKeyValue=masterVal.toString();
                String type=masterVal.getClass().getSimpleName();
                parameter.setKeyValue(masterVal.toString());
                parameter.addItem(StringUtil.FilterColumn(tempDetailedAlias, tempForeignKeyColumn), "=", masterVal.toString(),null,type);
                parameter.setMap(map);
                selectDetailData(parameter,null);
            });
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitEditDetailedsFailure), e);
        }
    }



    /**
     * 初始化后续事件
     */
    private void initAfter() {
        try {
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    // A null response or a code other than 1 is dropped without any message.
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            try {
                                final LinkedTreeMap map = JsonUtil.toObject(subjects.getContent().toString(), LinkedTreeMap.class);
                                if (map != null) {
                                    billMap = map;
                                    if (isLoadMain) {
                                        AppUtil.setUI(BillActivity.this,(context -> {
                                            for (Control control : masterControls) {
                                                if(!control.isCanChange()){
                                                    control.setCanEdit(false);
                                                }
                                                // Only the columns present in the response overwrite
                                                // controls. Other controls keep their current
                                                // values.
                                                if (StringUtil.containColumn(map,control.getName())){
                                                    StringUtil.modifyControlData(map,control);
                                                }

                                            }
                                        }));

                                    }
                                    // Detail rows are fetched only once per new bill. isNew is
                                    // reset before the request, so a repeated response adds
                                    // nothing.
                                    if (isNew) {
                                        isNew = false;
                                        if (isLoadDetaile) {
                                            initDetailedAfter(map);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.InitAfterFailure), e);
                            }
                        }
                    }
                }
            }, BillActivity.this);
            // getParameter() supplies the content. The response replaces billMap.
            api.setContent(getParameter());
            api.setUrl(getString(R.string.initAfter));
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitAfterFailure), e);
        }
    }
    /**
     * 初始化后续事件
     */
    private void initDetailedAfter(Map map) {
        try {
            SearchBillParameter parameter = new SearchBillParameter();
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            // Detail rows are filtered by the foreign key column equal to the master's key value
            // read from map.
            parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", StringUtil.getDataStr(map,keyColumn));
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (subjects != null) {
                        if (subjects.getCode() == 1) {
                            try {
                                List<LinkedTreeMap> list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                });
                                // An empty or null list adds no rows.
                                if (list != null && list.size() > 0) {
                                    addListView(list);
                                }
                            }  catch (Exception e) {
                                AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.InitDetailedAfterFailure), e);
                            }
                        }
                    }
                }
            }, BillActivity.this);
            api.setContent(parameter);

            api.setUrl(getString(R.string.initAfterDetaile));
            ApiManager.getInstance().sendMsg(api);
        } catch (Exception e) {
            AppUtil.Toast(this,getTAG()+ getString(R.string.InitDetailedAfterFailure), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Any other result code is ignored for every request code.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        // Save and cancel are shown only while the app state is OnLineing.
                        if(AppUtil.getAppState()!= AppStates.OnLineing){
                            btn_Save.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                        }else {
                            btn_Save.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.VISIBLE);
                        }
                        LinkedTreeMap selectBill = DeliverData.getSelectBill();
                        isNew = false;

                        drawerLayout.closeDrawers();
                        supListViewAdapter.clear();
                        billMap = selectBill;
                        for (Control control :masterControls){
                            if(!control.isCanChange()){
                                control.setCanEdit(false);
                            }
                            StringUtil.modifyControlData(billMap,control);
                        }
                        // Unlike initEdiMaster, this path always uses keyColumn, detailedAlias and
                        // foreignKeyColumn. The audit state is passed along only as a one-entry
                        // map, and only when the bill holds a non-empty value.
                        Object masterVal=StringUtil.getData(selectBill,keyColumn);
                        String type=masterVal.getClass().getSimpleName();
                        SearchBillParameter parameter = new SearchBillParameter();
                        parameter.setBillId(billId);
                        parameter.setBillName(billName);
                        parameter.setKeyValue(masterVal.toString());
                        parameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", masterVal.toString(),null,type);

                        if(StringUtil.isNotEmpty(fun.getAuditorStateColumn()) && StringUtil.isNotEmpty(fun.getAuditorValue())){
                            Object status=StringUtil.getData(selectBill,fun.getAuditorStateColumn());
                            if(StringUtil.isNotEmpty(status)){
                                Map temp=new HashMap();
                                temp.put(fun.getAuditorStateColumn(),status);
                                parameter.setMap(temp);
                            }
                        }

                        selectDetailData(parameter,null);
                        break;
                    case ControlUtil.REQUEST_CODE_QUOTE:
                        for (SupListViewItem item : DeliverData.getSelectDetails()) {
                            addGood(item,false);
                        }
                        // The adapter is refreshed once, after all selected items have been added.
                        supListViewAdapter.notifyDataSetChanged();
                        break;
                        case 6:
                        sourceMasterItems.clear();
                        sourceGoodItems.clear();
                        initSourceView();
                        // The source lists are cleared and the view is rebuilt even when no quote
                        // JSON comes back.
                        String json= data.getStringExtra("qutoeJSON");
                        if(StringUtil.isNotEmpty(json)) {
                            // Tab 2 is added only when its view is not already shown, so repeated
                            // quote results do not duplicate it.
                            if (!mViewList.contains(tabItemList.get(2).getView())) {
                                addTab(2);
                            }
                            List<SupListViewItem> bookingOrderList = new ArrayList<>();
                            for (com.zalvodex.app.Check_Quote.SourceGoodItem quote : JsonUtil.toObject(json, new TypeToken<List<com.zalvodex.app.Check_Quote.SourceGoodItem>>() {
                            })) {
                                SupListViewItem quoteItem = new SupListViewItem();
                                quoteItem.setDataSource(quote.getMaster());
                                bookingOrderList.add(quoteItem);
                            }
                            sourceMasterItems=bookingOrderList;
                            for (SupListViewItem item:sourceMasterItems){
                                SearchBillParameter billParameter=new SearchBillParameter();
                                billParameter.setBillId(billId);
                                billParameter.setBillName(billName);
                                // The key is read from the item map under the camel-case form of
                                // keyColumn. Each source master item starts its own detail search
                                // and carries the item with it.
                                billParameter.setKeyValue(String.valueOf(item.getMap().get(StringUtil.underlineToCamel(keyColumn,"_"))));
                                billParameter.addItem(StringUtil.FilterColumn(detailedAlias, foreignKeyColumn), "=", String.valueOf(item.getMap().get(StringUtil.underlineToCamel(keyColumn,"_"))));
                                selectDetailData(billParameter,item);
                            }
                        }break;
                    case ControlUtil.REQUEST_CODE_COLLECT:
                        for (SupListViewItem item : DeliverData.getSelectDetails()) {
                            Map map=item.getMap();
                            ListViewControlCom listViewControlCom=new ListViewControlCom(this);
                            listViewControlCom.setColumn(detailedUnit.getColumn());
                            listViewControlCom.setControlMark("单位");
                            getItemOriginPrice(listViewControlCom,map);
                            addGood(item,false);
                        }
                        break;
                    case ControlUtil.REQUEST_CODE_SCAN:
                        if(data!=null){
                            ArrayList<String> additionData=data.getStringArrayListExtra("codedContent");
                            // Only the first scanned code is used. isFromScan and isReturn are set
                            // before addBarcode runs.
                            if(additionData.size()>0){
                                isFromScan=true;
                                isReturn=data.getBooleanExtra("Return",false);
                                BillBarcodeUtil.addBarcode(billName,additionData.get(0),false);
                            }
                            break;
                        }
                        break;
                    case 3:
                        if(masterControls!=null){
                            String listJSON=data.getStringExtra("selectJSON");
                            Integer index=data.getIntExtra("ControlIndex",-1);
                            LinkedTreeMap selectMap=JsonUtil.toObject(listJSON, new TypeToken<LinkedTreeMap>() {});
                            // ControlIndex defaults to -1 when absent, and then no control is set.
                            // Any other index must lie inside the list.
                            if(index>-1){
                                Control control=masterControls.get(index);
                                control.set(selectMap,true);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                        break;
                    case 4:
                        if(detailedControls!=null){
                            String listJSON=data.getStringExtra("selectJSON");
                            Integer index=data.getIntExtra("ControlIndex",-1);
                            LinkedTreeMap selectMap=JsonUtil.toObject(listJSON, new TypeToken<LinkedTreeMap>() {});
                            if(index>-1){
                                Control control=detailedControls.get(index);
                                control.set(selectMap,true);
                                ControlUtil.goNextFocus(this,masterControls,control);
                            }
                        }
                        break;
                    case 5:
                        String listJSON=data.getStringExtra("selectJSON");
                        LinkedTreeMap goodMap=JsonUtil.toObject(listJSON,new TypeToken<LinkedTreeMap>() {});
                        AlertDialog dialog=new AlertDialog.Builder(BillActivity.this,R.style.PreViewImageDialog).create();
                        LinearLayout layout=(LinearLayout)getLayoutInflater().inflate(R.layout.progressbar,null);
                        dialog.setView(layout);
                        // The progress dialog cannot be cancelled. It is dismissed by the
                        // background thread after showGoodView.
                        dialog.setCancelable(false);
                        dialog.show();
                        // The selected good is stored before showGoodView and setSelectGood read
                        // it.
                        new Thread(()->{try{selectGood=goodMap;showGoodView();dialog.dismiss();setSelectGood(false,selectGood);}catch (Exception e) {AppUtil.Toast(BillActivity.this, e.toString()); }}).start();
                        break;
                    case 7:
                        List listMap=DeliverData.getSelects();
                        Map contentMap=DeliverData.getControlSelects();
                        List<SupListViewItem> list=new ArrayList<>();

                        AppApi appApi=CacheUtil.getApi(detailedGood.getApiId());
                        // If the good's API is not cached, valueColumn stays null and every row is
                        // looked up with that null column.
                        String valueColumn=null;
                        if(appApi!=null){
                            valueColumn=appApi.getValueColumn();
                        }
                        // Each selected row is paired with the control values stored under that
                        // row's value-column entry.
                        for (LinkedTreeMap map:(List<LinkedTreeMap>)listMap){
                            list.add(getNewBillItem(map,(Map)contentMap.get(StringUtil.getDataStr(map,valueColumn))));
                        }
                        for (SupListViewItem item:list){
                         addGood(item,false);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG()+getString(R.string.OnActivityResultFailure), e);
        }
    }

    /**
     * 捕获按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // On LDPI screens with tab 1 selected, back returns to tab 0 instead of asking to
                // quit.
                if(AppUtil.isLDPI()  && tabLayout.getSelectedTabPosition()==1){
                    tabLayout.getTabAt(0).select();

                }else {

                    TipDialog tipDialog = new TipDialog(this, getString(R.string.txt_tips), ResUtil.getString("txt_whether","txt_quit") + "?");
                    tipDialog.SetTipConfirmListener(confirm -> {
                        if (confirm) {
                            finish();
                        }
                    });
                    tipDialog.show();
                }
                // Back is always consumed here. Only an exception falls through to
                // super.onKeyDown.
                return true;
            }
        } catch (Exception e) {
            AppUtil.Toast(BillActivity.this, getTAG()+getString(R.string.OnKeyDownFailure), e);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭Activity
     */
    @Override
    public void finish() {
        try {
            // 注销网络监听
            NetWorkMonitorManager.getInstance().unregister(BillActivity.this);
            ControlUtil.setOnViewItemListenerControl(null);

            saveDragListSetting();
            // The caller gets RESULT_OK only when hadNewBill is set. Otherwise the result is left
            // unchanged.
            if (hadNewBill) {
                setResult(RESULT_OK);
            }
        }catch (Exception e) {
            AppUtil.Toast(this, getTAG()+getString(R.string.FinishFailure), e);
        }
        // super.finish runs even when the cleanup above throws.
        super.finish();
    }

    public void setTitle(boolean isOffLine){
        StringBuffer titlesb=new StringBuffer();
        String title=billName;
        // On LDPI screens a fixed name per mark replaces billName. Marks not listed keep billName.
        if(AppUtil.isLDPI()){
            LDPIMark mark=LDPIMark.getMarkByValue(fun.getMarkLDPI());
            switch (mark){
                case RKD:
                    title="入库单";
                    break;
                case XSD:
                    title="销售单";
                    break;
                case THD:
                    title="退货单";
                    break;
                case PDD:
                    title="盘点单";
                    break;
                case SPXX:
                    title="商品信息";
                    break;
            }
        }
        if(searchEdit){

            titlesb.append(title+ResUtil.getString("txt_edit"));
        }else{
            titlesb.append(title);
        }
        if(isOffLine) {
            // The offline tag is HTML, so only this branch goes through Html.fromHtml.
            StringBuffer sb = titlesb.append(" <font color=\"#FF0000\"><small>离线</small></font>");
            titleView.setText(Html.fromHtml(sb.toString()));
        }else{
            titleView.setText(titlesb.toString());
        }
    }

    public String getTAG(){
        // The tag is loaded from resources on first use and again whenever it is empty.
        if(StringUtil.isEmpty(TAG)){
            TAG=getString(R.string.BillActivity);
        }
        return TAG;
    }



    private void setSearchResoultAdapter(){
        sourceAdapter = new SourceListAdapter.AdapterBuilder(this, sourceGoodItems, R.layout.list_item_bill_source)
                .setMasterId(R.id.source_master).setMasterColumns(sourceMasterColumns)
                .setDetailedId(R.id.source_detailed).setDetailedColumns(columns).build();
    }

    /**
     * 价格、折扣、折后价、原价构造器对象
     */
    private class ChangePriceBulider {
        //原始价格
        private String price = "";
        //折扣
        private String disc = "";
        private Control discControl;
        //是否为百分比
        private Boolean isPercentage = true;
        //折后价
        private String discPrice = "";
        private Control discPriceControl;
        //原价
        private String originPrice = "";
        private Control originPriceControl;
        private Map map;
        private Control priceControl;

        public ChangePriceBulider() {}

        public String getPrice() {
            return price;
        }

        public ChangePriceBulider setPrice(Control control) {
            if (control == null) { return this; }
            if (map == null) {
                price = control.getText();
            } else {
                price = StringUtil.getDataStr(map, control.getColumn());
            }
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }
            priceControl = control;
            return this;
        }

        public String getDisc() {
            return disc;
        }

        public ChangePriceBulider setDisc(Control control) {
            if (control == null) { return this; }
            // A non-numeric text or default value lands in the catch and shows a toast. Disc keeps
            // whatever it held at that point, and discControl is still set.
            try {
                if (map == null) {
                    disc = control.getText();
                    if (StringUtil.isEmpty(disc)) {
                        disc = control.getDefValue();
                    }
                    // A default value of 1 marks the discount as a ratio rather than a percentage.
                    // Only the map branch rescales the value.
                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                    }
                } else {
                    disc = StringUtil.getDataStr(map, control.getColumn());
                    if (StringUtil.isEmpty(disc)) {
                        disc = control.getDefValue();
                    }
                    // Map rows hold the ratio, so it is scaled to percent with 4 decimals: 0.88
                    // becomes 88.
                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                        //0.88=88%
                        disc = CalculatorUtil.calc(disc + "*100", 4);
                    }
                }
                if (StringUtil.isEmpty(disc)) {
                    disc = "0";
                }
                // A zero discount falls back to detailedDisc's default. When the control's default
                // is 1 that value is scaled by 100 as well, so 0.9 becomes 90.
                if (Float.parseFloat(disc) == 0) {
                    disc = detailedDisc.getDefValue();

                    if (StringUtil.isNotEmpty(control.getDefValue()) && Double.parseDouble(control.getDefValue()) == 1) {
                        isPercentage = false;
                        disc = CalculatorUtil.calc(disc + "*100");
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(BillActivity.this, getString(R.string.ChangePriceBuilderDiscFailure), e);
            }

            discControl = control;
            return this;
        }

        public String getDiscPrice() {
            return discPrice;
        }

        public ChangePriceBulider setDiscPrice(Control control) {
            if (control == null) { return this; }
            if (map == null) {
                discPrice = control.getText();
            } else {
                discPrice = StringUtil.getDataStr(map, control.getColumn());
            }
            if (StringUtil.isEmpty(discPrice)) {
                discPrice = "0";
            }
            discPriceControl = control;
            return this;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public ChangePriceBulider setOriginPrice(Control control) {
            if (control == null) { return this; }
            // A priceTypeId of 1 treats the value as tax-inclusive and converts it to the pre-tax
            // price. Any other type copies the value unchanged.
            if (priceTypeId != 1) {
                if (map == null) {
                    originPrice = control.getText();
                } else {
                    originPrice = StringUtil.getDataStr(map, control.getColumn());
                }
            } else {
                if (StringUtil.isNotEmpty(taxColumn)) {
                    if (map == null) {
                        // Rate is a percentage. Rate 13 with price 113 gives 113 / (13/100 + 1) =
                        // 100.00000000, rounded half up to 8 decimals.
                        String rate = StringUtil.getDataStr(selectGood, taxColumn);
                        // Without a rate, originPrice keeps its earlier value and becomes "0"
                        // below only if it is still empty.
                        if (StringUtil.isNotEmpty(rate)) {
                            originPrice = control.getText();
                            if (StringUtil.isNotEmpty(originPrice)) {
                                //原价=含税价/(税率+1)
                                originPrice = new BigDecimal(originPrice).divide(new BigDecimal(rate).divide(new BigDecimal(100)).add(new BigDecimal(1)), 8, BigDecimal.ROUND_HALF_UP).toString();
                            }
                        }
                    } else {
                        // In the map branch the rate is read from the row itself. Without a map it
                        // comes from selectGood.
                        String rate = StringUtil.getDataStr(map, taxColumn);
                        if (StringUtil.isNotEmpty(rate)) {
                            originPrice = StringUtil.getDataStr(map, control.getColumn());
                            if (StringUtil.isNotEmpty(originPrice)) {
                                //原价=含税价/(税率+1)
                                originPrice = new BigDecimal(originPrice).divide(new BigDecimal(rate).divide(new BigDecimal(100)).add(new BigDecimal(1)), 8, BigDecimal.ROUND_HALF_UP).toString();
                            }
                        }
                    }
                } else {
                    // Without a tax column name nothing is converted. Only this toast is shown.
                    AppUtil.Toast(BillActivity.this, getTAG(), "税率列名为空！！！");
                }

            }
            if (StringUtil.isEmpty(originPrice)) {
                originPrice = "0";
            }
            originPriceControl = control;
            return this;
        }

        /**
         * Call this before the set* methods, since each setter reads the map when it runs. With a
         * null map the setters read the controls' current text instead.
         */
        public ChangePriceBulider setMap(Map map) {
            this.map = map;
            return this;
        }
    }

    /**
     * 获取parameter
     */
    private class ParameterBuilder {
        private BillParameter parameter;
        private Map map;

        /**
         * With a map every setter reads that row. The no-argument form leaves the map null, so
         * setters read the live controls.
         */
        public ParameterBuilder(Map map, Control control) {
            this.map = map;
            parameter = getInfo(control);
        }

        public ParameterBuilder() {
            parameter = getParameter();
        }

        /**
         * With a detailed store control, its value or the row's entry wins, else the bill store.
         * Without one, the replace store is used when the row is a replacement, else the bill
         * store.
         */
        public ParameterBuilder setStoreId() {
            // Cleared first so a store id from the initial parameter never survives when no source
            // has a value.
            parameter.setStoreId(null);
            if (map != null) {
                if (detailedStore != null) {
                    // Rows are looked up by the control's name here, not by its column as in the
                    // price builder.
                    String storeId = StringUtil.getDataStr(map, detailedStore.getName());
                    if (StringUtil.isNotEmpty(storeId)) {
                        parameter.setStoreId(storeId);
                    } else {
                        if (billStore != null && billStore.getValue() != null) {
                            parameter.setStoreId(billStore.getValue().toString());
                        }
                    }
                } else if (detailedReplace != null && billReplaceStore != null && isReplace(map)) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            } else {
                if (detailedStore != null) {
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    } else {
                        if (billStore != null && billStore.getValue() != null) {
                            parameter.setStoreId(billStore.getValue().toString());
                        }
                    }
                } else if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }
            return this;
        }

        /**
         * Good, gift, batch and unit only overwrite the parameter when a value is found. Otherwise
         * the starting value is kept.
         */
        public ParameterBuilder setGoodId() {
            if (detailedGood != null) {
                if (map != null) {
                    String goodId = StringUtil.getDataStr(map, detailedGood.getName());
                    if (StringUtil.isNotEmpty(goodId)) {
                        parameter.setGoodId(goodId);
                    }
                } else {
                    if (detailedGood.getValue() != null) {
                        parameter.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setGiftId() {
            if (detailedGift != null) {
                if (map != null) {
                    String giftId = StringUtil.getDataStr(map, detailedGift.getName());
                    if (StringUtil.isNotEmpty(giftId)) {
                        parameter.setGiftId(giftId);
                    }
                } else {
                    if (detailedGift.getValue() != null) {
                        parameter.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setBatch() {
            if (detailedBatch != null) {
                if (map != null) {
                    String batch = StringUtil.getDataStr(map, detailedBatch.getName());
                    if (StringUtil.isNotEmpty(batch)) {
                        parameter.setBatch(batch);
                    }
                } else {
                    if (detailedBatch.getValue() != null) {
                        parameter.setBatch(detailedBatch.getText());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setUnitId() {
            if (detailedUnit != null) {
                if (map != null) {
                    String unitId = StringUtil.getDataStr(map, detailedUnit.getName());
                    if (StringUtil.isNotEmpty(unitId)) {
                        parameter.setUnitId(unitId);
                    }
                    // The unit rate comes from the row, or from the data map of the unit selected
                    // in the control.
                    String unitRate = StringUtil.getDataStr(map, unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate)) {
                        parameter.setUnitRate(unitRate);
                    }
                } else {
                    if (detailedUnit.getValue() != null) {
                        parameter.setUnitId(detailedUnit.getValue().toString());
                    }
                    String unitRate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate)) {
                        parameter.setUnitRate(unitRate);
                    }
                }
            }
            return this;
        }

        /**
         * Same fallback as the store: the row or detailed allocation store first, then the bill's
         * allocation store. Unlike the store, the id is not cleared first.
         */
        public ParameterBuilder setAllocationStore() {
            if (map != null) {
                if (detailedAllocationStore != null) {
                    String allocationStoreId = StringUtil.getDataStr(map, detailedAllocationStore.getName());
                    if (StringUtil.isNotEmpty(allocationStoreId)) {
                        parameter.setDStoreId(allocationStoreId);
                    } else {
                        if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                            parameter.setDStoreId(billAllocationStore.getValue().toString());
                        }
                    }
                } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                    parameter.setDStoreId(billAllocationStore.getValue().toString());
                }
            } else {
                if (detailedAllocationStore != null && detailedAllocationStore.getValue() != null) {
                    parameter.setDStoreId(detailedAllocationStore.getValue().toString());
                } else {
                    if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                        parameter.setDStoreId(billAllocationStore.getValue().toString());
                    }
                }
            }
            return this;
        }

        public ParameterBuilder setShopId() {
            if (map != null) {
                String shopId = StringUtil.getDataStr(map, billShop.getName());
                if (StringUtil.isNotEmpty(shopId)) {
                    parameter.setShopId(shopId);
                }
            } else {
                if (billShop != null && billShop.getValue() != null) {
                    parameter.setShopId(billShop.getValue().toString());
                }
            }
            return this;
        }

        public ParameterBuilder setAllocationShop() {
            if (map != null) {
                String allocationShop = StringUtil.getDataStr(map, billAllocationShop.getName());
                if (StringUtil.isNotEmpty(allocationShop)) {
                    parameter.setDShopId(allocationShop);
                }
            } else {
                if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                    parameter.setDShopId(billAllocationShop.getValue().toString());
                }
            }
            return this;
        }

        public BillParameter getBillParameter() {
            return parameter;
        }
    }

    //endregion
}
