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

/**
 * Bill entry screen. It wires master and detail controls, barcode scanning, condition selection
 * and the detail list listeners, and keeps row values and totals in step after each edit.
 */
public class BillActivity extends AppCompatActivity {

    private String billName = "";                                                             //表单名称
    private int qtyScale = 4;                                                                 //数量小数位
    private List<SupListViewItem> sourceGoodItems = new ArrayList<>();                        //双优列表从表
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
}
