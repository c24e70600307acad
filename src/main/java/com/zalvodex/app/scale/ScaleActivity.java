package com.zalvodex.app.scale;

import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.View.LoadingDialog;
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
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 条码秤
 */
public class ScaleActivity extends AppCompatActivity {

    private String TAG;
    private AppFun fun;
    private Long funTypeId;
    Control detailedStock, detailedUnitRate, detailedBarcode, detailedUnit, detailedGood;
    private Button scanBtnOk, scanBtnReset;
    private ImageView menuView;
    private TextView editView, titleView, btnUpload, btnClear;

    private SupListView supListView;
    private SqliteDBManager sqliteDBManager;
    // 条码秤配置
    private List<BillItem> scaleConfig = new ArrayList<>();
    // 公式配置
    private List<BillItem> formulaList = new ArrayList<>();
    // 单据控件配置
    private List<Control> scaleControls = new ArrayList<>();
    private Control detailedShop, detailedBatch, detailedStore, detailedAllocationShop, detailedAllocationStore, detailedQty, detailedOriginalPrice, detailedPrice, detailedReplace, detailedDiscPrice,
            detailedTaxPrice, detailedMemo, detailedEffective, detailedAvailableStock, detailedVirtualStock, detailedBatchSwitch,
            detailedProduce, detailedGift, detailedCostPrice, detailedDisc, detailedTax;
    private List<AppGoodConditionDetailed> conditionDetails = new ArrayList<>();
    private List<AppGoodCondition> searchConditions = new ArrayList<>(), hideMustConditions = new ArrayList<>();
    private List<AppGoodConditionDetailed> conditionDetailShows;

    private Map<Long, Control> detailedIndex = new HashMap<>();
    /**
     * List cells find their bill control through this map, keyed by column name; detailedIndex is
     * keyed by id.
     */
    private Map<String, Control> supDetailedIndex = new HashMap<>();
    private String OriginPriceColumn = "@ORG_Price@";
    private Integer DiscChangePrice = 2;
    private String mark, batchMarkColumn, produceMarkColumn, effectiveMarkColumn, taxColumn, goodIdColumn, unitIdColumn, unitRateColumn;

    private String columns;
    String searchColumns;

    private Integer editMode = 1, ScrollToPosition = null;
    AVLoadingIndicatorView searchingBar;
    private boolean isEditPattern = false, searchEdit = false, canSelectGood = true;
    SupListViewAdapter supListViewAdapter;
    EditText et_Barcode;
    private RecyclerView scanTypeSelectRecycler, scanMethodSelectRecycler;
    private Long saveApiId, selectApiId, appGoodId;
    Long selectConditionId;
    Map selectGood;
    private CheckBox cb_Scanning;
    private LinearLayout goodLayout, btn_New, btn_Scan, btn_Edit, body_Content;
    private View goodView, selectConditionView;
    private LoadingDialog loadingDialog;
    private AlertDialog normalDialog;
    private String uploadApiUrl;
    private Long unitRule;
    private int priceTypeId;
    private String effectiveValue, produceMarkValue, batchValue;
    String goodUnitName;
    Boolean isFromScan = false, isReturn = false;

    private DrawLayoutView drawLayoutView;
    private DrawerLayout drawerLayout;
    private String scaleName, scaleId;

    /**
     * Info requests from controls are passed straight to getInfo.
     */
    private OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);


    // 条码监听器
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener = (barcode, storeId, qty, scan) -> {
        try {
            // The barcode is parsed twice, once for the test and once for the call. The null path
            // and the failure path both call BillBarcodeUtil.oneComplete(); the success path
            // leaves that call out here.
            if (getBarcodeParameter(barcode) != null) {
                scanBarcode(getBarcodeParameter(barcode), scan);
            } else {
                BillBarcodeUtil.oneComplete();
            }

        } catch (Exception e) {
            // Completion runs before the toast, so the barcode helper is released even if building
            // the message fails.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.BarcodeListenerFailure), e);
        }
    };

    // 确定按钮监听器
    private View.OnClickListener okBtnClickListener = v -> {
        try {
            saveSearchCondition();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OkBtnClickListenerFailure), e);
        }
    };

    // 重置按钮监听器
    private View.OnClickListener resetBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Any barcode still pending is completed before the conditions are reset.
                BillBarcodeUtil.oneComplete();

                // 分派第一种条件和条件明细
                selectConditionId = searchConditions.get(0).getId();
                conditionDetails = CacheUtil.getAppGoodConditionDetailed(selectConditionId.toString());
                initItemList(searchConditions.get(0), scanMethodSelectRecycler, true);
                saveGoodSearchCondition();
                saveGoodSearchMethod();
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                    if (scanTypeSelectRecycler.getAdapter() != null)
                        scanTypeSelectRecycler.getAdapter().notifyDataSetChanged();
                    if (scanMethodSelectRecycler.getAdapter() != null)
                        scanMethodSelectRecycler.getAdapter().notifyDataSetChanged();
                });

                ((ViewGroup) selectConditionView.getParent()).removeView(selectConditionView);
                // After reset, the OK and reset buttons do nothing until listeners are set on them
                // again.
                scanBtnOk.setOnClickListener(null);
                scanBtnReset.setOnClickListener(null);
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.ResetBtnClickListenerFailure), e);
            }
        }
    };

    // 订单树形适配器数据获取接口
    private OnSupAdapterOtherDataBind onSupAdapterOtherDataBind = (position, convertView, viewHolder, parent, vector) -> {
    };

    // 键盘监听器
    private OnSubItemKeyListener onSubItemKeyListener = new OnSubItemKeyListener() {
        @Override
        public BillParameter getParameter(ListViewControl listViewControl) {
            BillParameter billParameter = null;
            try {
                Map map = null;
                // If the data source is not a SupListViewItem, map stays null and the builder gets
                // a null row.
                if (listViewControl.getParent().getDataSource() instanceof SupListViewItem) {
                    map = ((SupListViewItem) listViewControl.getParent().getDataSource()).getDataSourceMap();
                }

                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                // Only Control values in supDetailedIndex count. Any other value, or a missing
                // column, makes this return a null parameter.
                Control targetControl = data instanceof Control ? (Control) data : null;
                if (targetControl != null) {
                    // Store, good, unit, gift and batch are filled from the row and the target
                    // control, in that order.
                    billParameter = new ParameterBuilder(map, targetControl)
                            .setStoreId()
                            .setGoodId()
                            .setUnitId()
                            .setGiftId()
                            .setBatch()
                            .getBillParameter();
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnSubItemKeyListenerGetParameterFailure), e);
            }

            return billParameter;
        }

        @Override
        public String getApi(ListViewControl listViewControl) {
            // If the column has no Control, an empty string is returned, not null.
            String controlValue = "";
            try {
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                if (data instanceof Control) {
                    controlValue = ((Control) data).getWebApi();
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnSubItemKeyListenerGetApiFailure), e);
            }

            return controlValue;
        }

        @Override
        public Control getControl(ListViewControl listViewControl) {
            Control targetControl = null;
            try {
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                if (data instanceof Control) {
                    targetControl = (Control) data;
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnSubItemKeyListenerGetValueColumnFailure), e);
            }
            return targetControl;
        }

        @Override
        public void CheckClick(SupListViewItem supListViewItem, SupListViewAdapter.ViewHolder viewHolder, boolean isCkecked) {

        }
    };

    // 下拉和输入框数据变动监听器
    private OnSubItemValueChangeListener onSubItemValueChangeListener = new OnSubItemValueChangeListener() {

        @Override
        public void DataChange(ListViewControl listViewControl) {
            try {
                Map map = null;
                if (listViewControl.getParent().getDataSource() instanceof SupListViewItem) {
                    // This reads the row through getMap(), while the key listener uses
                    // getDataSourceMap(). If the data source is not a SupListViewItem, map stays
                    // null and null goes to the helpers.
                    map = ((SupListViewItem) listViewControl.getParent().getDataSource()).getMap();
                }
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                Control targetControl = data instanceof Control ? (Control) data : null;
                if (targetControl != null) {
                    // Rows are routed by the control's mark text. A null mark makes the string
                    // switch throw a NullPointerException, which the catch below turns into a
                    // toast.
                    switch (targetControl.getMark()) {
                        case "仓库"://仓库同步
                            // Changing the store writes the chosen item to the row and then
                            // reloads the units for that row.
                            if (listViewControl instanceof ListViewControlCom) {
                                ListViewControlCom listViewControlCom = (ListViewControlCom) listViewControl;
                                Object controlValue1 = listViewControlCom.getSelectItem();
                                upDataItemData(map, controlValue1, targetControl);
                                // 获取单位
                                getItemUnit(listViewControl, map);
                            }
                            break;
                        case "单位"://单位同步 获取原价
                            // Changing the unit writes the chosen item and then fetches the
                            // original price for the new unit.
                            if (listViewControl instanceof ListViewControlCom) {
                                ListViewControlCom listViewControlCom = (ListViewControlCom) listViewControl;
                                Object controlValue1 = listViewControlCom.getSelectItem();
                                upDataItemData(map, controlValue1, targetControl);
                                // 获取原价
                                getItemOriginPrice(listViewControl, map);
                            }
                            break;
                        case "数量":
                            if (listViewControl instanceof ListViewControlNum || listViewControl instanceof ListViewControlEdit) {
                                Object controlValue1 = listViewControl.getValue();
                                // An empty or null quantity is written to the row as "0" first.
                                // The raw value is then passed to upDataItemData, so both forms
                                // reach the row.
                                StringUtil.modifySourceByControlStr(map, (controlValue1 == null || StringUtil.isEmpty(controlValue1.toString())) ? "0" : controlValue1.toString(), targetControl);
                                upDataItemData(map, listViewControl.getValue(), targetControl);
                                // 计算明细
                                calculateDetail(map);
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "单价"://单据价格
                            // A price picked from the list writes the selected item; a numeric
                            // price cell writes its typed value instead.
                            if (listViewControl instanceof ListViewControlComEdit) {
                                ListViewControlComEdit listViewControlCom = (ListViewControlComEdit) listViewControl;
                                Object controlValue1 = listViewControlCom.getSelectItem();
                                upDataItemData(map, controlValue1, targetControl);
                                // 获取改价后的价格
                                changePrice(targetControl, map);
                                // 计算明细
                                calculateDetail(map);
                                supListViewAdapter.notifyDataSetChanged();
                            } else if (listViewControl instanceof ListViewControlNum) {
                                Object controlValue1 = listViewControl.getValue();
                                // A typed price follows the same rule as quantity: empty or null
                                // becomes "0" before the price change and the totals.
                                StringUtil.modifySourceByControlStr(map, (controlValue1 == null || StringUtil.isEmpty(controlValue1.toString())) ? "0" : controlValue1.toString(), targetControl);
                                // 获取改价后的价格
                                changePrice(targetControl, map);
                                // 计算明细
                                calculateDetail(map);
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        default: {
                            // Only Com, ComEdit, Num and Edit cells supply a value. Any other cell
                            // type writes null to the row.
                            Object controlValue = null;
                            if (listViewControl instanceof ListViewControlCom) {
                                controlValue = ((ListViewControlCom) listViewControl).getSelectItem();
                            } else if (listViewControl instanceof ListViewControlComEdit) {
                                controlValue = ((ListViewControlComEdit) listViewControl).getSelectItem();
                            } else if (listViewControl instanceof ListViewControlNum || listViewControl instanceof ListViewControlEdit) {
                                controlValue = listViewControl.getValue();
                            }
                            upDataItemData(map, controlValue, targetControl);
                            // 计算明细
                            calculateDetail(map);
                            supListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnSubItemValueChangeListenerDataChangeFailure), e);
            }
        }
    };


    // 数据过滤监听器
    private OnSubItemDataFilterListener onSubItemDataFilterListener = (listViewControl, list) -> {
        // If an exception is thrown before the assignment below, an empty list is returned instead
        // of the input.
        List listFinal = new ArrayList<>();
        try {
            Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
            Control targetControl = data instanceof Control ? (Control) data : null;
            if (targetControl != null) {
                switch (targetControl.getMark()) {
                    // Price choices are filtered by permission on their "name" key. Every other
                    // mark passes the list through unchanged.
                    case "单价": list = PermissionUtil.filterPrices(list, "name"); break;
                    default: break;
                }
            }
            listFinal = list;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnSubItemDataFilterListenerFailure), e);
        }
        return listFinal;
    };

    // 长按监听器
    private OnIListViewItemLongClickedListener onIListViewItemLongClickedListener = new OnIListViewItemLongClickedListener() {
        @Override
        public void LongClickItem(SupListViewItem item) {
            try {
                new AlertDialog.Builder(ScaleActivity.this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.txt_friendlytips))
                        .setMessage(getString(R.string.txt_confirm) + getString(R.string.txt_del) + getString(R.string.this_item) + "?")
                        .setPositiveButton(getString(R.string.txt_confirm), (dialog, which) -> {
                            // Confirming removes the row and refreshes the list, but edit mode
                            // stays on even when the list becomes empty.
                            supListViewAdapter.getVector().remove(item);
                            supListViewAdapter.notifyDataSetChanged();
                        }).setNegativeButton(getString(R.string.txt_cancel), null)
                        .create().show();
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnIListViewItemLongClickListenerFailure), e);
            }

        }
    };

    // 删除监听器
    private OnIListViewItemDelectListener onIListViewItemDelectListener = new OnIListViewItemDelectListener() {
        @Override
        public void DelectItem(SupListViewItem item) {
            try {
                supListViewAdapter.getVector().remove(item);
                // Deleting the last row leaves edit mode: the button text, the button states, the
                // flag and the delete markers are all reset together.
                if (supListViewAdapter.getCount() == 0) {
                    editView.setText(R.string.txt_edit);
                    buttonControl();
                    isEditPattern = false;
                    supListViewAdapter.setShowDelect(false);
                }
                supListViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnIListViewItemDelectListenerFailure), e);
            }
        }
    };

    //点击监听器
    private OnIListViewItemClickListener onIListViewItemClickListener = new OnIListViewItemClickListener() {
        @Override
        public void ClickItem(SupListViewItem item) {//点击商品修改商品
            try {
                // Clicks are ignored while in edit mode, so a row cannot be opened while rows are
                // being deleted.
                if (!isEditPattern) {
                    // editMode 2 marks editing an existing row; it starts at 1.
                    editMode = 2;
                    Map map = item.getDataSourceMap();
                    // selectGood holds the row's own map, and it is set before the good view is
                    // shown and filled.
                    selectGood = map;
                    showGoodView();//显示商品界面
                    setItemSelectGood(map);
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), e);
            }

        }
    };
}
