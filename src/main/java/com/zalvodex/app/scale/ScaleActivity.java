/*
 * Runs a barcode-scale entry screen: it reads the function's cached configuration, builds entry
 * controls inside a dialog, gathers good lines in a SupListView and uploads every line map in one
 * JSON request. A typed or camera-scanned barcode is handed to BillBarcodeUtil with
 * barcodeListener as callback, then looked up on the server, and the chosen good fills the entry
 * controls. Filling runs as a chain of callbacks through store, allocation store, unit, batch,
 * origin price, price and three stock lookups, ending in getLast, which either adds the line or
 * focuses the dialog. Shared fields hold the controls found by mark, the current good in
 * selectGood and the add or edit state in editMode, while edits typed into list cells recompute
 * prices, stock and formula columns on that row's own map.
 */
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
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.AppGoodConditionType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComMult;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.zalvodex.app.select.GoodSelectActivity;
import com.zalvodex.app.Check_Quote.CheckQuoteActivity;
import com.zalvodex.app.Feature.BillFunCheck.FunCheckBill;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import java.util.HashSet;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppProjectEnum;
import java.util.Date;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.util.CalculatorUtil;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zalvodex.app.core.network.api.ApiListener;
import com.zalvodex.app.core.network.api.BaseData;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Toast;
import com.zalvodex.app.controls.SerializableControls;
import com.zalvodex.app.controls.scan.Capture;

/**
 * 条码秤
 */
public class ScaleActivity extends AppCompatActivity {

    /**
     * Filled on the first call to getTAG from a string resource and reused from then on as the
     * prefix of the error toasts raised throughout the activity.
     */
    private String TAG;
    /**
     * Cached function configuration found by the ScaleId intent extra; when the cache has nothing
     * for that id, every field that onCreate would read from it keeps its declared default.
     */
    private AppFun fun;
    /**
     * Function type id from the configuration; addGood switches on its text form, and the value 6
     * limits the list to lines that all carry the same good id.
     */
    private Long funTypeId;
    /**
     * Assigned by BindScaleMarkControl from the mark of each configured control; each one stays
     * null when no configured control carries the matching mark, and the lookup steps test for
     * null before using it.
     */
    Control detailedStock, detailedUnitRate, detailedBarcode, detailedUnit, detailedGood;
    /**
     * Looked up inside selectConditionView every time the condition panel is opened, and their
     * click listeners are set back to null when the panel closes through confirm, reset or a
     * second tap on the condition button.
     */
    private Button scanBtnOk, scanBtnReset;
    private ImageView menuView;
    /**
     * editView flips between the edit and edit-done labels as the list enters and leaves delete
     * mode; btnUpload starts uploadScale and btnClear asks before clearing the whole list.
     */
    private TextView editView, titleView, btnUpload, btnClear;

    /**
     * Created once by initGoodView and added under body_Content; findScaleGood treats a null list
     * view as an empty list and reports no match.
     */
    private SupListView supListView;
    /**
     * Local store that keeps, per scale, the chosen search condition id and the chosen condition
     * details as JSON, under keys built from scaleId plus a SqliteDBFun value, so the choice
     * survives leaving the screen.
     */
    private SqliteDBManager sqliteDBManager;
    // 条码秤配置
    private List<BillItem> scaleConfig = new ArrayList<>();
    // 公式配置
    private List<BillItem> formulaList = new ArrayList<>();
    // 单据控件配置
    private List<Control> scaleControls = new ArrayList<>();
    /**
     * Further entry controls picked out by mark in BindScaleMarkControl. Any of them may be null
     * when the configuration lacks that mark, so the lookup chain, the parameter builders and the
     * price rules check each one first and skip the step that needs a missing control.
     */
    private Control detailedShop, detailedBatch, detailedStore, detailedAllocationShop, detailedAllocationStore, detailedQty, detailedOriginalPrice, detailedPrice, detailedReplace, detailedDiscPrice,
            detailedTaxPrice, detailedMemo, detailedEffective, detailedAvailableStock, detailedVirtualStock, detailedBatchSwitch,
            detailedProduce, detailedGift, detailedCostPrice, detailedDisc, detailedTax;
    /**
     * Detail rows of the condition currently chosen in the condition panel, reloaded from
     * CacheUtil whenever that choice changes; saveGoodSearchMethod stores the rows whose labels
     * were ticked, or all of them when no display list exists.
     */
    private List<AppGoodConditionDetailed> conditionDetails = new ArrayList<>();
    /**
     * searchConditions holds every cached condition of the good configuration, in cache order;
     * init copies those of type HideMust into hideMustConditions and only Default ones are ever
     * offered or restored.
     */
    private List<AppGoodCondition> searchConditions = new ArrayList<>(), hideMustConditions = new ArrayList<>();
    /**
     * One display entry per distinct detail label, built by initItemList and carrying the tick
     * state the user toggles; when it is null, saveGoodSearchMethod saves every detail row rather
     * than a ticked subset.
     */
    private List<AppGoodConditionDetailed> conditionDetailShows;

    /**
     * Controls keyed by their control id, filled in initControl for every configured control that
     * has a control type.
     */
    private Map<Long, Control> detailedIndex = new HashMap<>();
    /**
     * Controls keyed by the camel-case form of both their value column and text column, so a list
     * cell can find its control from listViewControl.getColumn() in the list listeners.
     */
    private Map<String, Control> supDetailedIndex = new HashMap<>();
    /**
     * Key of an extra entry written into good and row maps to remember the origin price of the
     * line; the discount rule under DiscChangePrice 1 and the gift switch read it back to rebuild
     * the unit price, and closing the dialog resets it to "0".
     */
    private String OriginPriceColumn = "@ORG_Price@";
    /**
     * Discount rule from the configuration, 2 when unset; with 1 a price change resets the
     * discount to 100 and a discount change recomputes the price from the remembered origin price,
     * while other values leave price and discount independent in the two-control setup.
     */
    private Integer DiscChangePrice = 2;
    /**
     * Configured column names: the three mark columns drive isBatch, isProduce and isEffective,
     * taxColumn feeds tax removal in ChangePriceBulider, goodIdColumn is compared in addGood,
     * unitIdColumn is read from the configuration, and unitRateColumn supplies the unit rate sent
     * with requests.
     */
    private String mark, batchMarkColumn, produceMarkColumn, effectiveMarkColumn, taxColumn, goodIdColumn, unitIdColumn, unitRateColumn;

    /**
     * Detail column definition from the configuration, handed to the list adapter in initGoodView
     * to decide which row fields the list shows.
     */
    private String columns;
    String searchColumns;

    /**
     * editMode is 1 while adding, 2 while a clicked row is being edited in the dialog, and 3 only
     * for the span of a notifyDataSetChanged call. ScrollToPosition receives the zero-based index
     * of the row matched by findScaleGood; addGood resets it to -1, which updateGood reads as
     * scroll to the end.
     */
    private Integer editMode = 1, ScrollToPosition = null;
    AVLoadingIndicatorView searchingBar;
    /**
     * isEditPattern is true while the list shows its delete buttons; searchEdit hides the menu;
     * canSelectGood false hides the selection and scanning controls in initView.
     */
    private boolean isEditPattern = false, searchEdit = false, canSelectGood = true;
    SupListViewAdapter supListViewAdapter;
    EditText et_Barcode;
    private RecyclerView scanTypeSelectRecycler, scanMethodSelectRecycler;
    /**
     * saveApiId gives the upload address, selectApiId the check view's query API; the field
     * appGoodId is set in onCreate only when the cached good configuration exists, and is sent as
     * the control id of every barcode lookup.
     */
    private Long saveApiId, selectApiId, appGoodId;
    Long selectConditionId;
    /**
     * Good map shown in the entry dialog and shared by the whole lookup chain. In edit mode it is
     * the clicked row's own data map, so editScaleGoodItem writes straight back into that row.
     */
    Map selectGood;
    private CheckBox cb_Scanning;
    private LinearLayout goodLayout, btn_New, btn_Scan, btn_Edit, body_Content;
    private View goodView, selectConditionView;
    private LoadingDialog loadingDialog;
    /**
     * Entry dialog built once by createGoodView around goodView and reused for every good;
     * confirm, cancel and Enter dismiss it.
     */
    private AlertDialog normalDialog;
    /**
     * Upload address resolved from the save API id in onCreate; uploadScale falls back to a string
     * resource when it is empty.
     */
    private String uploadApiUrl;
    /**
     * Unit rule from the configuration, 1 when the configuration leaves it unset.
     */
    private Long unitRule;
    /**
     * Price type from the configuration, 0 when unset; the value 1 makes ChangePriceBulider take
     * tax out of the origin price before using it in discount arithmetic.
     */
    private int priceTypeId;
    /**
     * Values that the batch, production-date and expiry-date mark columns must equal, after
     * normalisation to "1" or "0", for the matching dialog rows to apply to a good.
     */
    private String effectiveValue, produceMarkValue, batchValue;
    /**
     * Column of the good map that holds its base unit name; the remote getUnit matches it against
     * the unit list before any other rule.
     */
    String goodUnitName;
    /**
     * Set when a camera scan result arrives in onActivityResult; once the line is added,
     * updateGood reopens the scanner when both are true and then clears both.
     */
    Boolean isFromScan = false, isReturn = false;

    private DrawLayoutView drawLayoutView;
    private DrawerLayout drawerLayout;
    /**
     * scaleId is the ScaleId intent extra and the prefix of every local-store key; scaleName is
     * the function name, used as the title and passed along with each barcode.
     */
    private String scaleName, scaleId;

    /**
     * Lets combo controls ask this activity for a BillParameter built from the dialog's current
     * values plus the control's own id, mark and type.
     */
    private OnInfoDataListener infoDataListener = (context, control) -> getInfo(control);


    // 条码监听器
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener = (barcode, storeId, qty, scan) -> {
        // Builds the lookup parameter from the barcode and the stored search condition, then
        // passes it together with the scan flag received from BillBarcodeUtil to scanBarcode,
        // which starts the server lookup.
        try {
            if (getBarcodeParameter(barcode) != null) {
                scanBarcode(getBarcodeParameter(barcode), scan);
            } else {
                // Tells BillBarcodeUtil this barcode is finished when no lookup parameter is
                // available, so nothing is left waiting for a result.
                BillBarcodeUtil.oneComplete();
            }

        } catch (Exception e) {
            // Completion is reported before the toast, so a failure while building the parameter
            // still ends this barcode.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.BarcodeListenerFailure), e);
        }
    };

    // 确定按钮监听器
    private View.OnClickListener okBtnClickListener = v -> {
        try {
            // Closes the panel and stores both the chosen condition and the ticked details; errors
            // only raise a toast and leave the panel state as it was.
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
                // Ends the barcode in progress, then falls back to the first condition.
                BillBarcodeUtil.oneComplete();

                // 分派第一种条件和条件明细
                selectConditionId = searchConditions.get(0).getId();
                // Reloads the details of the first condition so the details saved below belong to
                // it and not to the condition chosen before reset.
                conditionDetails = CacheUtil.getAppGoodConditionDetailed(selectConditionId.toString());
                // Rebuilds the detail list with showSearchMethod true, so the stored ticks are not
                // applied and the list shows the labels in their fresh state.
                initItemList(searchConditions.get(0), scanMethodSelectRecycler, true);
                // Stores the first condition id first, then the details ticked in the rebuilt
                // list, under the two local-store keys that getBarcodeParameter reads.
                saveGoodSearchCondition();
                saveGoodSearchMethod();
                // View changes run through AppUtil.setUI: the barcode hint and hidden spinner are
                // restored and both lists redraw.
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                    if (scanTypeSelectRecycler.getAdapter() != null)
                        scanTypeSelectRecycler.getAdapter().notifyDataSetChanged();
                    if (scanMethodSelectRecycler.getAdapter() != null)
                        scanMethodSelectRecycler.getAdapter().notifyDataSetChanged();
                });

                ((ViewGroup) selectConditionView.getParent()).removeView(selectConditionView);
                // Both listeners are removed so the panel's buttons do nothing until the panel is
                // opened and wired again.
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
            // Stays null when the cell's column maps to no control or when building fails; the
            // toast reports the failure.
            BillParameter billParameter = null;
            try {
                Map map = null;
                // Only a parent whose data source is a SupListViewItem supplies a row map;
                // otherwise the builder receives null and reads the dialog controls instead of the
                // row.
                if (listViewControl.getParent().getDataSource() instanceof SupListViewItem) {
                    map = ((SupListViewItem) listViewControl.getParent().getDataSource()).getDataSourceMap();
                }

                // The cell column is looked up in supDetailedIndex; anything other than a Control
                // yields no parameter.
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                Control targetControl = data instanceof Control ? (Control) data : null;
                if (targetControl != null) {
                    // Store, good, unit, gift and batch are read from the row map under each
                    // control's name, so the request describes this row and not the dialog.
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
            // An empty string is returned when the column has no matching control or the lookup
            // fails.
            String controlValue = "";
            try {
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                if (data instanceof Control) {
                    // The control's configured web API address is what the cell uses for its
                    // request.
                    controlValue = ((Control) data).getWebApi();
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnSubItemKeyListenerGetApiFailure), e);
            }

            return controlValue;
        }

        @Override
        public Control getControl(ListViewControl listViewControl) {
            // Returns the configured control behind the cell, or null when the column is not
            // indexed.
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
            // Here the row map comes from getMap, while getParameter above uses getDataSourceMap.
            try {
                Map map = null;
                if (listViewControl.getParent().getDataSource() instanceof SupListViewItem) {
                    map = ((SupListViewItem) listViewControl.getParent().getDataSource()).getMap();
                }
                Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
                Control targetControl = data instanceof Control ? (Control) data : null;
                if (targetControl != null) {
                    // The control's mark picks the follow-up work, and within each case only the
                    // listed list-control types react; other cell types under a known mark change
                    // nothing.
                    switch (targetControl.getMark()) {
                        // A new store is written into the row, then the unit is re-read for it,
                        // and getItemUnit in turn refreshes the stock quantity.
                        case "仓库"://仓库同步
                            if (listViewControl instanceof ListViewControlCom) {
                                ListViewControlCom listViewControlCom = (ListViewControlCom) listViewControl;
                                Object controlValue1 = listViewControlCom.getSelectItem();
                                upDataItemData(map, controlValue1, targetControl);
                                // 获取单位
                                getItemUnit(listViewControl, map);
                            }
                            break;
                        // A new unit is written into the row, then the origin price is requested,
                        // which for a unit change leads on to the unit price and then the stock.
                        case "单位"://单位同步 获取原价
                            if (listViewControl instanceof ListViewControlCom) {
                                ListViewControlCom listViewControlCom = (ListViewControlCom) listViewControl;
                                Object controlValue1 = listViewControlCom.getSelectItem();
                                upDataItemData(map, controlValue1, targetControl);
                                // 获取原价
                                getItemOriginPrice(listViewControl, map);
                            }
                            break;
                        // For quantity the text is written first with an empty value mapped to
                        // "0", then upDataItemData runs with the raw value, and the formula
                        // columns are recomputed before the list redraws.
                        case "数量":
                            if (listViewControl instanceof ListViewControlNum || listViewControl instanceof ListViewControlEdit) {
                                Object controlValue1 = listViewControl.getValue();
                                StringUtil.modifySourceByControlStr(map, (controlValue1 == null || StringUtil.isEmpty(controlValue1.toString())) ? "0" : controlValue1.toString(), targetControl);
                                upDataItemData(map, listViewControl.getValue(), targetControl);
                                // 计算明细
                                calculateDetail(map);
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "单价"://单据价格
                            // A price picked from the list is written into the row, then
                            // changePrice derives the discount or discounted price on the row map,
                            // and the formula columns are recomputed.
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
                                StringUtil.modifySourceByControlStr(map, (controlValue1 == null || StringUtil.isEmpty(controlValue1.toString())) ? "0" : controlValue1.toString(), targetControl);
                                // 获取改价后的价格
                                changePrice(targetControl, map);
                                // 计算明细
                                calculateDetail(map);
                                supListViewAdapter.notifyDataSetChanged();
                            }
                            break;
                        // Any other mark copies the cell's selection or typed value into the row
                        // and recomputes formulas.
                        default: {
                            Object controlValue = null;
                            if (listViewControl instanceof ListViewControlCom) {
                                controlValue = ((ListViewControlCom) listViewControl).getSelectItem();
                            } else if (listViewControl instanceof ListViewControlComEdit) {
                                controlValue = ((ListViewControlComEdit) listViewControl).getSelectItem();
                            } else if (listViewControl instanceof ListViewControlNum || listViewControl instanceof ListViewControlEdit) {
                                controlValue = listViewControl.getValue();
                            }
                            // upDataItemData reacts only to SelectItem, the listed map types,
                            // String and null, so a numeric value from a number cell changes
                            // nothing in the row at this step.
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
        // Starts empty, so a failure before the assignment below leaves the drop-down with no
        // entries at all.
        List listFinal = new ArrayList<>();
        try {
            Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
            Control targetControl = data instanceof Control ? (Control) data : null;
            if (targetControl != null) {
                switch (targetControl.getMark()) {
                    // Price lists are passed through PermissionUtil.filterPrices on their "name"
                    // field; lists for any other mark pass through unchanged.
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
                // Asks for confirmation in a dialog that cannot be cancelled by touching outside;
                // only the confirm button removes the line.
                new AlertDialog.Builder(ScaleActivity.this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.txt_friendlytips))
                        .setMessage(getString(R.string.txt_confirm) + getString(R.string.txt_del) + getString(R.string.this_item) + "?")
                        .setPositiveButton(getString(R.string.txt_confirm), (dialog, which) -> {
                            // Removes the item from the adapter's backing vector and redraws the
                            // list.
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
                // Delete-button path used in edit mode; unlike a long press it removes the line
                // without asking.
                supListViewAdapter.getVector().remove(item);
                // Removing the last line also leaves edit mode; buttonControl runs while
                // isEditPattern is still true, so it makes the select and scan buttons clickable
                // again before the flag is cleared.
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
                // Taps are ignored while delete buttons are shown, so a tap meant for delete never
                // opens the dialog.
                if (!isEditPattern) {
                    // Marks the dialog as editing, so confirm and Enter update this row instead of
                    // adding a new one.
                    editMode = 2;
                    Map map = item.getDataSourceMap();
                    // selectGood becomes the row's own map, so later dialog edits and the
                    // origin-price entry are written into the row itself.
                    selectGood = map;
                    showGoodView();//显示商品界面
                    setItemSelectGood(map);
                }
            } catch (Exception e) {
                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OnIListViewItemClickListenerFailure), e);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only RESULT_OK results are handled; a cancelled activity leaves the list and the
            // dialog unchanged.
            if (resultCode == RESULT_OK) {
                switch (requestCode){
                    // Code 1 comes back from SelectBarcodeGoodActivity, opened when a barcode
                    // matched several goods.
                    case 1:
                        // The chosen good arrives as JSON in selectJSON and is filled exactly like
                        // a single barcode match, keeping the scan flag it left with.
                        selectBarcodeGood(JsonUtil.toObject(data.getStringExtra("selectJSON"), new TypeToken<LinkedTreeMap>() {
                        }), data.getBooleanExtra("isScanning", false));
                        break;
                    // Quote and Collect results are read from DeliverData; each line goes through
                    // addGood, so a line equal to an existing one adds its quantity to it instead
                    // of creating a second row.
                    case ControlUtil.REQUEST_CODE_COLLECT:
                    case ControlUtil.REQUEST_CODE_QUOTE:

                        List<SupListViewItem> chooseGood = DeliverData.getSelectDetails();

                        for (SupListViewItem item:chooseGood) {
                            addGood(item,false);
                        }

                        supListViewAdapter.notifyDataSetChanged();
                        break;
                    // Code 0 comes back from the Capture screen opened by openScan.
                    case 0:

                        if (data != null) {
                            // Only the first entry of the codedContent list is used; further codes
                            // in the same result are ignored.
                            ArrayList<String> keyValue = data.getStringArrayListExtra("codedContent");
                            if (keyValue.size() > 0) {
                                isFromScan = true;
                                isReturn = data.getBooleanExtra("Return", false);
                                // The code is passed with false as the last argument, where the
                                // typed path passes the checkbox state; isFromScan and isReturn
                                // let updateGood reopen the scanner once the line is added.
                                BillBarcodeUtil.addBarcode(scaleName, keyValue.get(0), null, null, barcodeListener, false);
                            }

                        }

                        break;

                    // Code 4 returns a selection for one entry control, identified by its position
                    // in scaleControls.
                    case 4:

                        if(scaleControls != null){

                            String selectJSON2 = data.getStringExtra("selectJSON");

                            // -1 when the extra is missing; such a result is ignored.
                            Integer ControlIndex = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap selectObj = JsonUtil.toObject(selectJSON2, new TypeToken<LinkedTreeMap>() {
                            });

                            if(ControlIndex>-1) {
                                Control control = scaleControls.get(ControlIndex);

                                // Applies the selection to the control, then moves focus on to the
                                // following control in the list.
                                control.set(selectObj, true);
                                ControlUtil.goNextFocus(this, scaleControls, control);
                            }


                        }

                        break;

                    // Code 7 comes back from GoodSelectActivity, opened by the select button with
                    // that request code.
                    case 7:

                        // getSelects holds the chosen goods, and getControlSelects maps each
                        // good's key value to the extra control values chosen for it.
                        List selectValues = DeliverData.getSelects();

                        List<SupListViewItem> selectGoods = new ArrayList<>();

                        Map itemControlData = DeliverData.getControlSelects();

                        // The value column of the good control's API identifies each good inside
                        // itemControlData; without that API the key is null.
                        AppApi appApi = CacheUtil.getApi(detailedGood.getApiId());
                        String valueColumn = null;

                        if(appApi != null)
                            valueColumn = appApi.getValueColumn();

                        // Each chosen good becomes a line built from the configuration and its own
                        // extra values, and the lines are added one by one so duplicates merge.
                        for(LinkedTreeMap obj: (List< LinkedTreeMap >)selectValues) {

                            Map arr = (Map) itemControlData.get(StringUtil.getDataStr(obj,valueColumn));
                            selectGoods.add(getNewScaleItem(obj, arr));
                        }

                        for (SupListViewItem item:selectGoods) {
                            addGood(item,false);
                        }

                        break;

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Each setup step below catches its own errors, so a failing step shows a toast and
            // the later steps still run.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_scale);

            // ScaleId keys the function configuration, the cached detail controls and every stored
            // search setting.
            scaleId = getIntent().getStringExtra("ScaleId");

            fun = CacheUtil.getAppFun(scaleId);

            // Local variable shadowing the field of the same name; the field is assigned further
            // down only when the cached good configuration is found.
            Long appGoodId = null;
            if (fun != null) {
                appGoodId = fun.getAppGoodId();
                scaleName = fun.getName();
                selectApiId = fun.getSelectApiId();
                saveApiId = fun.getSaveApiId();
                uploadApiUrl = CacheUtil.getWebApi(saveApiId);

                columns = fun.getDetailColumns();

                // A missing unit rule becomes 1.
                unitRule = fun.getUnitRule() == null ? 1L : fun.getUnitRule().longValue();

                unitIdColumn = fun.getUnitIdColumn();

                goodIdColumn = fun.getGoodIdColumn();

                mark = fun.getMark();

                // A missing price type becomes 0, so ChangePriceBulider reads the origin price
                // without taking tax out.
                priceTypeId = fun.getPriceTypeId() != null ? fun.getPriceTypeId().intValue() : 0;

                // A missing discount rule becomes 2, which leaves price and discount independent
                // in the two-control setup.
                DiscChangePrice = fun.getDiscRule() != null ? fun.getDiscRule().intValue() : 2;

                // An empty tax column is stored as null, which makes ChangePriceBulider show a
                // toast under price type 1.
                taxColumn = StringUtil.isNotEmpty(fun.getTaxColumn()) ? fun.getTaxColumn() : null;

                funTypeId = fun.getFunTypeId();
            }

            // Good configuration referenced by the function; its mark columns and values decide
            // when the batch, production-date and expiry-date rows apply.
            AppGood appGood = CacheUtil.getAppGood(appGoodId);
            if (appGood != null) {
                this.appGoodId = appGood.getId();
                searchColumns = appGood.getColumns();
                goodUnitName = appGood.getGoodUnitIdColumn();
                unitRateColumn = appGood.getUnitRateColumn();
                batchMarkColumn = appGood.getBatchMarkColumn();
                batchValue = appGood.getBatchValue();
                produceMarkColumn = appGood.getProduceMarkColumn();
                produceMarkValue = appGood.getProduceMarkValue();
                effectiveMarkColumn = appGood.getEffectiveMarkColumn();
                effectiveValue = appGood.getEffectiveValue();

                // Selecting goods stays allowed unless the function disables it, and this setting
                // is only read when the good configuration exists.
                canSelectGood = fun.getCanSelectGood() == null ?true : fun.getCanSelectGood();
            }

            // Order matters: init loads conditions, initView inflates goodLayout, which
            // initControl then fills with control views, initMenu builds the drawer, and
            // initGoodView needs body_Content found by initView.
            init();

            initView();

            initMenu();

            initControl();

            initGoodView();

        } catch (Exception e) {
            AppUtil.Toast(this, this.getTAG() + getString(R.string.OnCreateFailure), e);
        }

    }

    private void init() {
        try {

            // Local store used for the saved condition choice of this scale.
            this.sqliteDBManager = SqliteDBManager.getInstance(this);

            titleView = findViewById(R.id.bill_Title);
            ImageView btnBack = findViewById(R.id.bill_btnBack);

            btnUpload = findViewById(R.id.bill_btnSave);
            btnClear = findViewById(R.id.bill_btnCancel);


            titleView.setText(scaleName);

            // The back arrow goes through onKeyDown so it shows the same quit confirmation as the
            // hardware back key.
            btnBack.setOnClickListener(v -> {

                try {
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception ex) {
                    AppUtil.Toast(this, ScaleActivity.this.getTAG() + "btnBack.setOnClickListener", ex);
                }

            });

            // Upload sends every line at once; errors while starting it only raise a toast.
            btnUpload.setOnClickListener(v -> {

                try {
                    uploadScale();
                } catch (Exception ex) {
                    AppUtil.Toast(this, ScaleActivity.this.getTAG() + "btnUpload.setOnClickListener", ex);
                }
            });

            btnClear.setOnClickListener(v -> {

                try {
                    // Clearing removes every line, and only after the user confirms; cancelling
                    // the tip leaves the list as it is.
                    TipDialog tipDialog = new TipDialog(ScaleActivity.this, ResUtil.getString("txt_tips"), ResUtil.getString("txt_whether") + ResUtil.getString("txt_clear") + "?");
                    tipDialog.SetTipConfirmListener(isOk -> {
                        if (isOk) {
                            clearScale();
                            tipDialog.dismiss();
                        }

                    });
                    tipDialog.show();
                } catch (Exception ex) {
                    AppUtil.Toast(this, ScaleActivity.this.getTAG() + "btnClear.setOnClickListener", ex);
                }
            });


            // Condition setup needs the good configuration id that onCreate assigned; without it
            // no condition is loaded and the condition button does nothing.
            if (appGoodId != null) {

                this.searchConditions = CacheUtil.getAppGoodCondition(appGoodId.toString());

                if (searchConditions != null && searchConditions.size() > 0) {

                    // The first condition is the default choice until a stored choice replaces it
                    // below.
                    this.selectConditionId = searchConditions.get(0).getId();

                    // Only Default conditions may be restored from the store; HideMust conditions
                    // are kept apart in their own list.
                    List<String> ids = new ArrayList<>();
                    for (AppGoodCondition condition : this.searchConditions) {
                        switch (AppGoodConditionType.getType(condition.getType())) {

                            case Default:
                                ids.add(condition.getId().toString());
                                break;

                            case HideMust:
                                // HideMust conditions are never offered in the panel.
                                this.hideMustConditions.add(condition);
                                break;
                        }
                    }

                    if (this.sqliteDBManager != null) {

                        // Looks up the condition id stored for this scale on an earlier visit.
                        SqliteUnit sqliteUnit = this.sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue());

                        if (sqliteUnit != null) {

                            String jsonValue = sqliteUnit.getJsonValue();

                            // Use the stored condition only if it is still one of the default conditions
                            if (StringUtil.isNotEmpty(jsonValue)) {
                                // Example: a stored "12" with Default ids ["10", "12"] selects 12,
                                // while a stored id that is no longer a Default condition keeps
                                // the first condition.
                                for (String id : ids) {

                                    if (id.equalsIgnoreCase(jsonValue)) {
                                        selectConditionId = Long.valueOf(jsonValue);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // First visit: stores the default condition id, loads its details and
                            // saves them all, because conditionDetailShows is still null at this
                            // point and saveGoodSearchMethod then saves every detail.
                            this.sqliteDBManager.insert(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue(), selectConditionId.toString());

                            this.conditionDetails = CacheUtil.getAppGoodConditionDetailed(selectConditionId.toString());

                            saveGoodSearchMethod();

                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), ex);
        }
    }

    private void initView() {
        try {
            RelativeLayout barcodeLayout = (RelativeLayout) findViewById(R.id.billbody_barcodecontent);
            ImageButton btn_Condition = findViewById(R.id.scan_condition);
            TextView btn_ok = (TextView) findViewById(R.id.billbody_Button_Ok);
            et_Barcode = (EditText) findViewById(R.id.billbody_ScanBarcode);
            searchingBar = findViewById(R.id.loading_Indicator);
            LinearLayout divide1 = findViewById(R.id.divide1);
            LinearLayout divide2 = findViewById(R.id.divide2);
            btn_New = (LinearLayout) findViewById(R.id.billbody_select_button);
            btn_Edit = (LinearLayout) findViewById(R.id.billbody_edit_button);
            btn_Scan = (LinearLayout) findViewById(R.id.billbody_scan_button);
            editView = (TextView) findViewById(R.id.billbody_edit);
            cb_Scanning = (CheckBox) findViewById(R.id.billbody_scanning);
            LinearLayout scanning = (LinearLayout) findViewById(R.id.billbody_scanning_layout);

            body_Content = findViewById(R.id.body_layout);
            // Inflated once; createGoodView later wraps it in the entry dialog, and goodLayout
            // inside it receives the control views.
            goodView = LayoutInflater.from(ScaleActivity.this).inflate(R.layout.billgood_layout, null, false);//获取指定的HeadView,用于增加货品
            goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
            TextView cancel_btn = (TextView) goodView.findViewById(R.id.cancel_btn);
            TextView confirm_btn = (TextView) goodView.findViewById(R.id.confirm_btn);

            // Inflated once and tagged, so the condition button can search the decor view for that
            // tag to learn whether the panel is currently open.
            if (selectConditionView == null) {
                selectConditionView = LayoutInflater.from(ScaleActivity.this).inflate(R.layout.select_condition_view, null);
                selectConditionView.setTag("BarcodeConditionView");
            }

            // Toggles the condition panel just below the condition button.
            btn_Condition.setOnClickListener(bodyView -> {
                try {
                    //如果没有查询条件或者查询配置则不显示查询条件列表
                    if (searchConditions == null || searchConditions.size() == 0 || appGoodId == null) {
                        return;
                    }

                    // The decor view is the root frame the panel is added to, so it covers the
                    // screen below its top margin.
                    FrameLayout mFrame = (FrameLayout) this.getWindow().getDecorView();//取得Activity所在的根节点
                    View view_condition = mFrame.findViewWithTag("BarcodeConditionView");//取得Activity所在的根节点所包含的并且Tag为BarcodeConditionView的View

                    //判断下Activity所在的根节点是否已经包含了BarcodeConditionView
                    if (view_condition != null) {
                        // A second tap while the panel is shown closes it and saves, exactly like
                        // the confirm button.
                        saveSearchCondition();
                        return;
                    } else {
                        //获取查询条件控件
                        scanTypeSelectRecycler = selectConditionView.findViewById(R.id.list_condition_type);
                        scanMethodSelectRecycler = selectConditionView.findViewById(R.id.list_condition_item);
                        scanBtnOk = selectConditionView.findViewById(R.id.btn_confirm);
                        scanBtnReset = selectConditionView.findViewById(R.id.btn_reset);
                        //初始化控件
                        scanTypeSelectRecycler.setAdapter(null);
                        scanMethodSelectRecycler.setAdapter(null);
                        scanTypeSelectRecycler.setLayoutManager(new LinearLayoutManager(this));
                        scanMethodSelectRecycler.setLayoutManager(new LinearLayoutManager(this));

                        // Wired on every opening because both listeners are removed whenever the
                        // panel closes.
                        scanBtnOk.setOnClickListener(okBtnClickListener);
                        scanBtnReset.setOnClickListener(resetBtnClickListener);

                        //添加到Activity所在的根节点,并使其显示在顶部
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.TOP;
                        // Top margin places the panel just under the button. Example: a button at
                        // screen y 200, 48 px high, with 8 px top and bottom padding gives 264 px,
                        // plus 3 dp converted to pixels.
                        params.setMargins(0, getMoveHeight(btn_Condition) + DensityUtil.dipToPx(ScaleActivity.this, 3.0F), 0, 0);
                        mFrame.addView(selectConditionView, params);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard that the barcode field may have opened, so it
                        // does not cover the panel.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(et_Barcode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        // Only Default conditions are offered in the panel, in cache order.
                        List<AppGoodCondition> list_type = new ArrayList<>();

                        if (searchConditions != null && searchConditions.size() > 0) {
                            List<String> list_data = new ArrayList<>();
                            for (AppGoodCondition temp : searchConditions) {
                                String typeData = temp.getId().toString();
                                switch (AppGoodConditionType.getType(temp.getType())) {
                                    case Default:
                                        list_type.add(temp);
                                        list_data.add(typeData);
                                        break;
                                }
                            }
                            // Tapping a condition makes it current and ticks it; a custom
                            // condition shows its detail labels, otherwise the detail list is
                            // cleared and its details are loaded so all of them are saved.
                            scanTypeSelectRecycler.setAdapter(new ConditionAdapter(this, this, list_type, R.layout.list_item_select_condition, (typePosition, view) -> {
                                selectConditionId = list_type.get(typePosition).getId();

                                view.findViewById(R.id.image_dagou).setVisibility(View.VISIBLE);
                                ((TextView) view.findViewById(R.id.txt_label)).setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                if (list_type.get(typePosition).getHasCustom()) {
                                    initItemList(list_type.get(typePosition), scanMethodSelectRecycler, true);
                                } else {
                                    scanMethodSelectRecycler.setAdapter(null);
                                    conditionDetails = CacheUtil.getAppGoodConditionDetailed(String.valueOf(list_type.get(typePosition).getId()));
                                }
                                scanTypeSelectRecycler.getAdapter().notifyDataSetChanged();
                            }));
                            // selectConditionId is null after an earlier saveSearchCondition, so
                            // the first offered condition becomes current on reopening.
                            if (selectConditionId == null) {
                                selectConditionId = list_type.get(0).getId();
                            }
                            // Shows the detail labels of the current condition when it is custom,
                            // with stored ticks restored because showSearchMethod is false.
                            for (AppGoodCondition temp : list_type) {
                                if (temp.getId().intValue() == selectConditionId.intValue() && temp.getHasCustom()) {
                                    initItemList(temp, scanMethodSelectRecycler, false);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + "bodyView.setOnClickListener", ex);
                }
            });

            // The OK button queues the typed barcode the same way as the keyboard action, with the
            // scanning checkbox state.
            btn_ok.setOnClickListener(booksLayoutBtn -> {
                scanBarcode(et_Barcode);
            });


            // Keyboard action on the barcode field; an empty field is consumed without doing
            // anything.
            et_Barcode.setOnEditorActionListener((textView, i, keyEvent) -> {
                try {
                    String Barcode = textView.getText().toString();
                    if (StringUtil.isNotEmpty(Barcode)) {

                        // replace removes every "\r\n" in the text, not only the trailing one.
                        if (Barcode.endsWith("\r\n")) {//清除多余的字符串
                            Barcode = Barcode.replace("\r\n", "");
                        }
                        // The field is cleared before the barcode is queued, ready for the next
                        // code.
                        textView.setText("");

                        // The scanning checkbox state travels with the barcode; when it reaches
                        // scanBarcode as isScanning, true skips the dialog and the chain ends by
                        // adding the line directly.
                        BillBarcodeUtil.ScanBarcode billData = new BillBarcodeUtil.ScanBarcode(scaleName, Barcode, null, null, barcodeListener, cb_Scanning.isChecked());
                        BillBarcodeUtil.addBarcode(billData);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getResources().getString(R.string.BarcodeSearchFailure), ex);
                    BillBarcodeUtil.oneComplete();
                    textView.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                }
                // Returning true consumes the action in every case, including an empty field or a
                // failure.
                return true;
            });

            //选择商品逻辑
            btn_New.setOnClickListener(newbtnClicked -> {
                try {
                    // Position of the good control in scaleControls, sent along so the selection
                    // can be tied to it.
                    Integer i = scaleControls.indexOf(detailedGood);

                    // Opens GoodSelectActivity with request code 7, whose result is turned into
                    // lines in onActivityResult.
                    ControlUtil.openMessage(ScaleActivity.this, new ArrayList<>(), scaleId,
                            scaleName, detailedGood.getControlId(), "商品", Long.valueOf(2), 7, i,
                            detailedGood.getLabel(), detailedGood.getApiId(), detailedGood.getWebApi(),
                            "", detailedGood.getHelpCodeColumn(), "", detailedGood.getColumnsJson(), DiscChangePrice, GoodSelectActivity.class);

                } catch (Exception openEx) {
                    AppUtil.Toast(ScaleActivity.this, "ScaleSelect SetOnClickListener Failure", openEx);
                }
            });


            btn_Edit.setOnClickListener(editbtnClicked -> {
                try {
                    // Leaving edit mode: buttonControl runs while isEditPattern is still true,
                    // which makes the select and scan buttons clickable again.
                    if (isEditPattern) {
                        editView.setText(R.string.txt_edit);
                        buttonControl();

                        isEditPattern = false;
                        supListViewAdapter.setShowDelect(false);//进入非编辑模式
                        supListViewAdapter.notifyDataSetChanged();
                    } else {

                        // Entering edit mode needs at least one line; buttonControl then still
                        // sees false and makes the select and scan buttons unclickable while
                        // delete buttons show.
                        if (supListViewAdapter.getCount() > 0) {
                            editView.setText(R.string.txt_edit_done);
                            buttonControl();

                            isEditPattern = true;
                            supListViewAdapter.setShowDelect(true);//进入编辑模式显示删除按钮
                            supListViewAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception edit) {
                    AppUtil.Toast(ScaleActivity.this, "ScaleEdit SetOnClickListener Failure", edit);
                }
            });

            btn_Scan.setOnClickListener(scanbtnClicked -> {//扫描按钮事件
                openScan(cb_Scanning.isChecked());
            });


            // goodLayout must be empty before initControl adds the entry views, since the inflated
            // layout may carry its own children.
            goodLayout.removeAllViews();

            //货品页面取消按钮逻辑
            cancel_btn.setOnClickListener(cancelBtnClicked -> {
                try {
                    // Cancel returns to add mode and drops any pending scanner reopen, so the next
                    // scan starts from a clean state.
                    editMode = 1; //取消则切换回新增模式
                    isFromScan = false;
                    clearScaleGood();
                    // Tells BillBarcodeUtil the barcode in progress is finished even though no
                    // line was added.
                    BillBarcodeUtil.oneComplete();
                } catch (Exception cancelEx) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.CreateGoodViewFailure), cancelEx);
                } finally {
                    normalDialog.dismiss();
                }
            });

            //货品页面确定按钮逻辑
            confirm_btn.setOnClickListener(goodBtnClicked -> {
                try {
                    // Focus is taken off a text, edit or combo-edit control before values are
                    // read.
                    View ErrorView = normalDialog.getCurrentFocus();
                    if (ErrorView != null) {
                        if (ErrorView.getTag() instanceof ControlText || ErrorView.getTag() instanceof ControlEdit || ErrorView.getTag() instanceof ControlComEdit) {
                            ErrorView.clearFocus();
                        }
                    }

                    // When the price text and value differ, the text is taken as the price.
                    if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText() != null) {
                        if (!String.valueOf(detailedPrice.getValue()).equalsIgnoreCase(detailedPrice.getText())) {
                            detailedPrice.setValue(detailedPrice.getText());
                        }
                    }

                    //编辑模式
                    if (editMode.equals(2)) {
                        editScaleGoodItem(selectGood);
                        clearScaleGood();
                    } else {
                        addGood(getScaleItem(true, selectGood), true);
                        clearScaleGood();
                    }

                } catch (Exception confirm) {
                    editMode = 1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.CreateGoodViewFailure), confirm);
                } finally {
                    normalDialog.dismiss();
                }
            });


            //设置enter接收
            ControlUtil.setOnViewItemListenerControl((context, control) -> {
                // Enter in one of this screen's controls acts like confirm, but it dismisses the
                // dialog before clearing the controls and skips the price text check.
                if (scaleControls.contains(control)) {
                    try {
                        View ErrorView = normalDialog.getCurrentFocus();
                        if (ErrorView != null && ErrorView instanceof EditText) {
                            ErrorView.clearFocus();
                        }

                        //编辑模式
                        if (editMode.equals(2)) {
                            editScaleGoodItem(selectGood);
                            editMode = 1;
                            if (normalDialog != null)
                                normalDialog.dismiss();
                            clearScaleGood();
                        } else {
                            addGood(getScaleItem(true, selectGood), true);
                            if (normalDialog != null)
                                normalDialog.dismiss();
                            clearScaleGood();
                        }

                    } catch (Exception enter) {
                        BillBarcodeUtil.oneComplete();
                        AppUtil.Toast(ScaleActivity.this, "OnViewItemListenerControl Failure", enter);
                    }
                }
            });

            //如果没有选择货品事件，则不初始化按钮
            if (!canSelectGood) {
                barcodeLayout.setVisibility(View.GONE);
                divide1.setVisibility(View.GONE);
                divide2.setVisibility(View.GONE);
                btn_New.setVisibility(View.GONE);
                btn_Scan.setVisibility(View.GONE);
                scanning.setVisibility(View.GONE);
            }

        } catch (Exception btnex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitViewFailure), btnex);
        }
    }


    //初始化菜单
    private void initMenu() {
        try {
            menuView = (ImageView) findViewById(R.id.bill_btnSet);
            drawerLayout = (DrawerLayout) findViewById(R.id.draw_menu);
            // With searchEdit set, the menu icon is hidden and the drawer is locked closed.
            if (searchEdit) {
                menuView.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            drawLayoutView = (DrawLayoutView) findViewById(R.id.draw_view);

            //打开DrawerLayout
            menuView.setOnClickListener(view -> {
                // The drawer opens from the right edge.
                drawerLayout.openDrawer(Gravity.RIGHT);
            });

            // Fills the drawer from the function checks cached for this scale.
            initMenuData();

        } catch (Exception exmenu) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitMenuFailure), exmenu);
        }
    }

    private void initGoodView() {
        try {
            // The guard makes later calls return without building a second list.
            if (supListView == null) {
                supListView = new SupListView(ScaleActivity.this);
                supListView.setShowNum(true);
                supListView.setEdit(true);
                body_Content.addView(supListView);
                //初始化商品列表
                supListViewAdapter = new SupListViewAdapter(ScaleActivity.this, supListView);
                // The column definition decides which row fields the list shows.
                supListViewAdapter.setColumns(columns);

                //初始化事件监听
                SupListenerBuilder listenerBuilder = new SupListenerBuilder()
                        .setOnSupAdapterOtherDataBind(onSupAdapterOtherDataBind)
                        .setOnSubItemKeyListener(onSubItemKeyListener)
                        .setOnSubItemValueChangeListener(onSubItemValueChangeListener)
                        .setOnSubItemDataFilterListener(onSubItemDataFilterListener)
                        .setOnIListViewItemLongClickedListener(onIListViewItemLongClickedListener)
                        .setOnIListViewDelectListener(onIListViewItemDelectListener)
                        .setOnIListViewItemClickListener(onIListViewItemClickListener);
                // Cell edits, taps, long presses and deletes all come back to this activity
                // through these listener fields.
                supListViewAdapter.setListener(listenerBuilder);
                supListViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception exgood) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitGoodViewFailure), exgood);
        }
    }


    //初始化控件
    private void initControl() {
        try {
            // Every configured detail control becomes a BillItem in scaleConfig, even when it has
            // no control type and so no entry view.
            List<DetailedControl> detailedControls = CacheUtil.getDetailedControl(scaleId);

            if (detailedControls != null && detailedControls.size() > 0) {
                for (DetailedControl temp : detailedControls) {
                    BillItem billItem = BillItem.createBill(temp);
                    scaleConfig.add(billItem);

                    // Type 3 items with a formula are collected once each, in configuration order,
                    // for calculateDetail.
                    if (temp.getTypeId() != null && temp.getTypeId() == 3) {//如果是计算公式列，则添加到列表中，用于计算
                        if (StringUtil.isNotEmpty(temp.getFormula()) && !formulaList.contains(billItem)) {
                            formulaList.add(billItem);
                        }
                    }

                    // Items without a control type get no entry control; getSaveDetailedMap fills
                    // them from the good when a line is built.
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }

                    Control control;
                    // Each known control type creates its view inside goodLayout; combo types also
                    // receive infoDataListener to build the parameter for loading their data.
                    switch (billItem.getControlType()) {
                        case "ControlGoodText":
                            control = new ControlGoodText(ScaleActivity.this, billItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlText":
                            control = new ControlText(ScaleActivity.this, billItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(ScaleActivity.this, billItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(ScaleActivity.this, billItem, false);
                            ((ControlCom) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComMult":
                            control = new ControlComMult(ScaleActivity.this, billItem, false);
                            ((ControlComMult) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(ScaleActivity.this, billItem, false);
                            ((ControlSelect) control).createItemView(goodLayout, scaleId, scaleName, infoDataListener);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(ScaleActivity.this, billItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlPrice":
                            // With the JGZD option set, price controls become read-only before
                            // they are created.
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                                billItem.setReadOnly(true);
                            control = new ControlPrice(ScaleActivity.this, billItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(ScaleActivity.this, billItem, false);
                            ((ControlComEdit) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComPrice":
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false))
                                billItem.setReadOnly(true);
                            control = new ControlComPrice(ScaleActivity.this, billItem, false);
                            ((ControlComPrice) control).createItemView(goodLayout, infoDataListener);
                            break;
                        // Unknown types get a bare Control with no view, which is still indexed
                        // and bound by mark below.
                        default:
                            control = new Control();
                            break;
                    }

                    // Indexed by control id; a later control with the same id replaces an earlier
                    // one.
                    detailedIndex.put(control.getControlId(), control);
                    // Both the text column and the value column of a control map to it, in camel
                    // case, so list cells can find it from either.
                    if (StringUtil.isNotEmpty(control.getColumnText()))
                        supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control);
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnName(), "_"), control);

                    // Hands the shared scaleControls list to the control.
                    control.setControls(scaleControls);

                    // Records the control in the matching detailed field and wires its listeners
                    // according to its mark.
                    BindScaleMarkControl(control);

                }
            }
        } catch (Exception excontrol) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitControlFailure), excontrol);
        }
    }


    private void initItemList(AppGoodCondition selectCondition, RecyclerView recyclerview, boolean showSearchMethod) {
        try {
            // Always reloads the condition's details into conditionDetails, even when they turn
            // out empty.
            conditionDetails = CacheUtil.getAppGoodConditionDetailed(selectCondition.getId().toString());
            if (conditionDetails != null && conditionDetails.size() > 0) {

                List<String> detailedLabel = new ArrayList<>();
                for (AppGoodConditionDetailed detail : conditionDetails) {
                    detailedLabel.add(detail.getLabel());
                }
                // Duplicate labels collapse through a HashSet, so display order follows the set
                // rather than the configuration. Example: labels [A, B, A] give two entries.
                HashSet set = new HashSet(detailedLabel);
                detailedLabel.clear();
                detailedLabel.addAll(set);

                conditionDetailShows = new ArrayList<>();
                for (String label : detailedLabel) {
                    AppGoodConditionDetailed searchTitle = new AppGoodConditionDetailed(label);
                    conditionDetailShows.add(searchTitle);
                }
                // When opened for display, stored ticks are restored: an entry is ticked when its
                // label equals, ignoring case, the label of any stored detail.
                if (!showSearchMethod) {
                    String goodConditionJson = null;
                    if (sqliteDBManager != null) {
                        SqliteUnit unit = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue());
                        if (unit != null) goodConditionJson = unit.getJsonValue();
                    }
                    if (StringUtil.isNotEmpty(goodConditionJson)) {
                        List<AppGoodConditionDetailed> selectGoodCondition = JsonUtil.toObject(goodConditionJson, new TypeToken<List<AppGoodConditionDetailed>>() {
                        });
                        if (selectGoodCondition != null && selectGoodCondition.size() > 0) {
                            // The inner loop writes false on each mismatch and true plus break on
                            // a match, so the final state is true exactly when a stored label
                            // matches.
                            for (AppGoodConditionDetailed item : conditionDetailShows) {
                                for (AppGoodConditionDetailed condition : selectGoodCondition) {
                                    if (item.getLabel().equalsIgnoreCase(condition.getLabel())) {
                                        item.setHasSelected(true);
                                        break;
                                    } else {
                                        item.setHasSelected(false);
                                    }
                                }
                            }
                        }
                    }
                }

                if (conditionDetailShows != null && conditionDetailShows.size() > 0) {
                    BaseRecyclerAdapter<AppGoodConditionDetailed> listAdapter = new BaseRecyclerAdapter<AppGoodConditionDetailed>(this, conditionDetailShows, R.layout.list_item_select_condition, (position, view) -> {
                        // A tap flips the entry's tick and the check mark image together, keeping
                        // the model and the view in step.
                        boolean hasSelected = conditionDetailShows.get(position).isHasSelected();
                        conditionDetailShows.get(position).setHasSelected(!hasSelected);
                        View imageDagou = view.findViewById(R.id.image_dagou);
                        imageDagou.setVisibility(!hasSelected ? View.VISIBLE : View.INVISIBLE);
                    }) {
                        @Override
                        public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodConditionDetailed item, int position) {

                            // Each row shows the label and a check mark that follows the entry's
                            // tick state.
                            TextView txt_title = (TextView) holder.getView(R.id.txt_label);
                            txt_title.setText(item.getLabel());
                            View imageDagou = holder.getView(R.id.image_dagou);
                            imageDagou.setVisibility(item.isHasSelected() ? View.VISIBLE : View.INVISIBLE);

                        }
                    };

                    recyclerview.setAdapter(listAdapter);

                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, this.getTAG() + this.getString(R.string.InitItemListFailure), e);
        }
    }

    private void initMenuData() {
        try {
            List<DrawLayoutGroup> list = new ArrayList<>();

            // Visible function checks are sorted into three groups by check type: 1 opens a quote,
            // 2 a check view, 3 a collect; other types are ignored.
            List<FunCheck> funChecks = CacheUtil.getFunCheck(this.scaleId);
            if (funChecks != null && funChecks.size() > 0) {
                //初始化默认选项
                DrawLayoutGroup group1 = new DrawLayoutGroup();
                DrawLayoutGroup group2 = new DrawLayoutGroup();
                DrawLayoutGroup group3 = new DrawLayoutGroup();

                group1.setTitle("引用");
                group2.setTitle("核对");
                group3.setTitle("汇总");
                for (FunCheck item : funChecks) {
                    if (item.getVisible()) {
                        switch (item.getCheckType()) {
                            case 1:
                                DrawLayoutItem itemNew = new DrawLayoutItem(item.getFunId(), item.getName(), item.getIcoName(), "Quote");
                                itemNew.setControlType("imageClick");
                                itemNew.setDataSource(item);
                                itemNew.setItemHeight(35);
                                group1.addItem(itemNew);
                                break;
                            case 2:
                                DrawLayoutItem itemCheck = new DrawLayoutItem(item.getFunId(), item.getName(), item.getIcoName(), "Check");
                                itemCheck.setControlType("imageClick");
                                itemCheck.setDataSource(item);
                                itemCheck.setItemHeight(35);
                                group2.addItem(itemCheck);
                                break;
                            case 3:
                                DrawLayoutItem itemCollect = new DrawLayoutItem(item.getFunId(), item.getName(), item.getIcoName(), "Collect");
                                itemCollect.setControlType("imageClick");
                                itemCollect.setDataSource(item);
                                itemCollect.setItemHeight(35);
                                group3.addItem(itemCollect);
                                break;
                        }
                    }
                }

                // Empty groups are left out, so the drawer shows only groups that have entries.
                if (group1.getItems().size() > 0) list.add(group1);
                if (group2.getItems().size() > 0) list.add(group2);
                if (group3.getItems().size() > 0) list.add(group3);
            }

            // Set even when empty, so the drawer has a list to show.
            drawLayoutView.setList(list);

            drawLayoutView.setDrawLayoutClickListenter(drawItemHandler -> {
                // The drawer closes before the chosen screen opens.
                drawerLayout.closeDrawers();//收起抽屉

                Intent intent;
                Bundle bundle = new Bundle();

                // The open mark chosen when the item was built picks the action.
                switch (drawItemHandler.getItem().getOpenMark()) {
                    case "Quote":
                        FunCheck quoteData = (FunCheck) drawItemHandler.getItem().getDataSource();
                        intent = new Intent(this, FunCheckBill.class);
                        getFunCheckBundle(quoteData, bundle);
                        intent.putExtras(bundle);
                        // Quote and Collect open the same activity with the same bundle; only the
                        // request code differs.
                        startActivityForResult(intent, ControlUtil.REQUEST_CODE_QUOTE);
                        break;
                    case "Check":
                        // Check opens CheckQuoteActivity for this function's select API, titled
                        // with the scale name plus the query label.
                        ControlUtil.openMessage(this, scaleId, scaleName + ResUtil.getString("txt_query"), -1L, "", 2L, 6, -1, scaleName, selectApiId, "", "", "", "", "", CheckQuoteActivity.class);
                        break;
                    case "Collect":
                        FunCheck collectData = (FunCheck) drawItemHandler.getItem().getDataSource();
                        intent = new Intent(this, FunCheckBill.class);
                        getFunCheckBundle(collectData, bundle);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ControlUtil.REQUEST_CODE_COLLECT);
                        break;
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, this.getTAG() + this.getString(R.string.InitMenuDataFailure), e);
        }
    }

    private void saveSearchCondition() {
        // The panel is removed first; the ids it chose are still needed by the save calls below.
        ViewGroup view = (ViewGroup) (selectConditionView.getParent());
        view.removeView(selectConditionView);

        // Must run before selectConditionId is nulled, since saveGoodSearchCondition writes its
        // text form.
        saveGoodSearchCondition();
        saveGoodSearchMethod();

        scanBtnOk.setOnClickListener(null);
        scanBtnReset.setOnClickListener(null);

        conditionDetailShows = null;
        // Both are cleared so the next opening starts from the first offered condition and
        // rebuilds the display list.
        selectConditionId = null;
    }

    /**
     * 控件可点击设置
     */
    private void buttonControl() {
        try {

            // The select button is only toggled when selecting goods is allowed.
            if (canSelectGood) {
                btn_New.setClickable(isEditPattern);
            }
            // Clickability is set to the current isEditPattern value; callers run this before
            // flipping the flag, so entering delete mode disables the buttons and leaving it
            // enables them.
            btn_Scan.setClickable(isEditPattern);

        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.ButtonControlFailure), e);
        }
    }


    private void getFunCheckBundle(FunCheck quoteData, Bundle bundle) {
        try {
            // Copies the check's settings and resolved API addresses into the extras read by
            // FunCheckBill.
            bundle.putString("CheckId", quoteData.getId().toString());
            bundle.putString("CheckName", quoteData.getName());
            bundle.putInt("CheckType", quoteData.getCheckType());
            bundle.putString("BillColumns", quoteData.getMasterColumns());
            bundle.putString("DetailColumns", quoteData.getDetailColumns());
            bundle.putString("KeyColumn", quoteData.getKeyColumn());
            bundle.putString("MasterAlias", quoteData.getMasterAlias());
            bundle.putString("DetailedAlias", quoteData.getDetailedAlias());
            bundle.putString("ForeignKeyColumn", quoteData.getForeignKeyColumn());
            bundle.putString("DateColumn", quoteData.getDateColumn());
            bundle.putString("CheckColumn", quoteData.getAuditorStateColumn());
            bundle.putString("AuditorValue", quoteData.getAuditorValue());
            bundle.putString("QtyColumn", quoteData.getQtyColumn());
            bundle.putString("AmtColumn", quoteData.getAmtColumn());
            bundle.putString("WebApi", CacheUtil.getWebApi(quoteData.getSelectApiId()));
            bundle.putString("DetailedApi", CacheUtil.getWebApi(quoteData.getDetailedApiId()));
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.GetFunCheckBundleFailure), e);
        }
    }

    private void saveGoodSearchCondition() {
        try {
            // Only updates; init inserts this row the first time the scale opens, so later updates
            // find it.
            if (sqliteDBManager != null)
                sqliteDBManager.update(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue(), selectConditionId.toString());
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SaveGoodSearchConditionFailure), e);
        }
    }

    private void saveGoodSearchMethod() {
        try {
            // Nothing is saved while no condition details are loaded.
            if (conditionDetails != null) {
                String json;

                List<AppGoodConditionDetailed> selectCondition = new ArrayList<>();
                // With a display list, each ticked label expands to every detail carrying that
                // label. Example: details A1 and A2 labelled A and B1 labelled B, with only A
                // ticked, save [A1, A2].
                if (conditionDetailShows != null) {
                    for (AppGoodConditionDetailed item : conditionDetailShows) {
                        if (item.isHasSelected()) {
                            for (AppGoodConditionDetailed data : conditionDetails) {
                                if (data.getLabel().equalsIgnoreCase(item.getLabel())) {
                                    data.setHasSelected(true);
                                    selectCondition.add(data);
                                }
                            }
                        }
                    }
                } else {
                    // Without a display list every detail is saved.
                    selectCondition.addAll(conditionDetails);
                }

                // Stored as JSON; getBarcodeParameter reads it back and adds the condition symbol.
                json = JsonUtil.toJson(selectCondition);

                if (sqliteDBManager != null) {
                    // Inserts the first time, updates afterwards.
                    if (sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue()) == null) {
                        sqliteDBManager.insert(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue(), json);
                    } else {
                        sqliteDBManager.update(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue(), json);
                    }
                }

            }
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SaveGoodSearchMethodFailure), e);
        }
    }

    //region 条码扫描处理
    private boolean scanBarcode(EditText barcode) {
        try {
            // The field is cleared whether or not the text was empty.
            String barcodeStr = barcode.getText().toString();
            barcode.setText("");

            // A non-empty barcode is queued with the scanning checkbox state and true is returned.
            if (barcodeStr.length() > 0) {
                BillBarcodeUtil.ScanBarcode scanBarcode = new BillBarcodeUtil.ScanBarcode(scaleName, barcodeStr, null, null, barcodeListener, cb_Scanning.isChecked());
                BillBarcodeUtil.addBarcode(scanBarcode);

                return true;
            } else {
                // An empty field only shows a prompt and returns false.
                AppUtil.Toast(ScaleActivity.this, "请输入条码内容！");

            }

        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + this.getString(R.string.ScanBarcodeFailure), e);

        }
        return false;
    }

    private void scanBarcode(BillParameter info, boolean isScanning) {
        try {
            // Lookup address: the barcode control's web API, else the getGoodbyBarocde string
            // resource.
            String barcodeDetailedKey = "";
            if (detailedBarcode != null) {
                barcodeDetailedKey = detailedBarcode.getWebApi();
            }
            if (StringUtil.isEmpty(barcodeDetailedKey)) {
                barcodeDetailedKey = this.getString(R.string.getGoodbyBarocde);
            }

            // Shows a searching hint and the spinner until the response arrives.
            AppUtil.setUI(this, i -> {
                et_Barcode.setText("");
                et_Barcode.setHint(getResources().getString(R.string.searching));
                searchingBar.setVisibility(View.VISIBLE);
            });

            WebApi api = new WebApi(data -> {

                // Hint and spinner are reset before the response is examined, whatever it holds.
                AppUtil.setUI(this, i -> {
                    et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                });

                try {
                    if (data != null) {
                        // A non-empty Message means no good is used: a sound plays, the message is
                        // shown and the barcode is finished.
                        String message = (String) data.get("Message");
                        if (StringUtil.isNotEmpty(message)) {
                            // Messages containing "未检索" play the warning voice; any other message
                            // plays sound 8.
                            if (message.contains("未检索")) {
                                AppUtil.playWaringVoice(ScaleActivity.this);
                            } else {
                                AppUtil.playSoundById(ScaleActivity.this, 8, R.raw.sound_loading);
                            }

                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, message);
                            return;
                        }

                        // Quote false, or an empty Data list, finishes the barcode without filling
                        // anything.
                        boolean quote = (boolean) data.get("Quote");
                        if (quote) {
                            String result = data.get("Data").toString();
                            List<LinkedTreeMap> linkedTreeMaps = JsonUtil.toObject(result, new TypeToken<List<LinkedTreeMap>>() {
                            });
                            if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                // A single match fills the entry directly; several open
                                // SelectBarcodeGoodActivity with request code 1 so the user picks
                                // one.
                                if (linkedTreeMaps.size() == 1) {
                                    selectBarcodeGood(linkedTreeMaps.get(0), isScanning);
                                } else {
                                    SelectBarcodeGoodActivity.openSelectGoodActivity(ScaleActivity.this, 1, scaleId, scaleName, linkedTreeMaps, isScanning);
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } else {
                            BillBarcodeUtil.oneComplete();
                        }
                    }
                } catch (Exception e) {
                    BillBarcodeUtil.oneComplete();
                    AppUtil.ErrorBox(ScaleActivity.this, e);
                }
            }, this);
            api.setContent(info);
            api.setUrl(barcodeDetailedKey);
            ApiManager apiManager = ApiManager.getInstance();

            // The default address goes through getGoodListByBarcode; a configured address goes
            // through sendMsg with the barcode control's item.
            if (barcodeDetailedKey.equals(this.getString(R.string.getGoodbyBarocde)))
                apiManager.getGoodListByBarcode(info, api);
            else
                apiManager.sendMsg(detailedBarcode.getItem(), info, api);
        } catch (Exception e) {
            // A failure while sending also ends the barcode and restores the hint and spinner.
            BillBarcodeUtil.oneComplete();

            AppUtil.setUI(this, i -> {
                et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                searchingBar.setVisibility(View.GONE);
            });

            AppUtil.Toast(this, this.getTAG() + this.getString(R.string.ScanBarcodeFailure), e);
        }

    }

    //endregion

    //region 获取商品信息赋值
    final void selectBarcodeGood(LinkedTreeMap good, boolean isScanning) {
        // Stored first so the dialog, the controls and the lookup chain all share the same map.
        selectGood = good;

        AppUtil.setUI(this, i -> {
            try {
                // isScanning skips the dialog; the chain then ends by adding the line in getLast.
                if (isScanning) {
                    setSelectGood(isScanning, selectGood);
                } else {
                    showGoodView();
                    setSelectGood(isScanning, selectGood);
                }
            } catch (Exception e) {
                BillBarcodeUtil.oneComplete();
                AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SelectBarcodeGoodFailure), e);
            }
        });

    }

    private void setSelectGood(boolean isScanning, Map good) {
        try {
            if (scaleControls != null) {
                // Controls are filled in list order from index 0; when the last one is done, the
                // store step starts the lookup chain.
                setControl(scaleControls, good, 0, isScanning, (control, index, error) -> {
                    getStore(isScanning, good);
                });
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SetSelectGoodFailure), e);
        }

    }


    /**
     * @param comboGood 商品Map
     * @param index     当前进行赋值的控件序号
     * @function 依据控件的标记和类型执行赋值逻辑
     */
    private void setControl(List<Control> controls, Map comboGood, int index, boolean isScanning, OnReadListener callback) {
        // Recursive: each call fills one control, then calls itself for the next or fires callback
        // after the last. Example: with three controls, the call for index 2 sees size 3 equal to
        // index plus 1 and fires callback.
        try {
            if (controls != null && controls.size() > 0) {
                if (controls.size() > index && index > -1) {
                    Control currControl = controls.get(index);
                    // Cleared first, so a mark skipped below stays empty until its own chain step
                    // fills it.
                    currControl.clear();

                    String cm = currControl.getMark();
                    if (StringUtil.isEmpty(cm)) cm = "";
                    switch (cm) {
                        case "商品":
                            currControl.set(comboGood, !isScanning);
                            break;
                        // These marks are left for the dedicated store, unit, batch, price and
                        // stock steps that follow.
                        case "单位":
                        case "批号":
                        case "生产日期":
                        case "有效日期":
                        case "原价":
                        case "单价":
                        case "库存":
                        case "仓库":
                        case "调拨仓库":
                            break;
                        case "数量":
                            // Quantity comes from BM@Qty in the good, else the control's default
                            // value, else 1.0.
                            Double qty = StringUtil.getData(comboGood, "BM@Qty", StringUtil.isNotEmpty(currControl.getDefValue()) ? Double.valueOf(currControl.getDefValue()) : 1.0);
                            currControl.setValue(qty);
                            currControl.setText(qty.toString(), !isScanning);
                            break;
                        case "折扣":
                            currControl.setContent(comboGood, !isScanning);
                            // Discount text starts at 100 after its content is taken from the
                            // good.
                            currControl.setText("100");
                            break;
                        default:
                            // Combo controls load their list asynchronously; the walk resumes in
                            // getCombo's callback with index plus 1 passed in, and returns here so
                            // the walk does not also continue below.
                            if (currControl.getItem().getControlType().equalsIgnoreCase("ControlCom") ||
                                    currControl.getItem().getControlType().equalsIgnoreCase("ControlComEdit")) {

                                ControlUtil.getCombo(ScaleActivity.this, currControl, getInfo(currControl), true, isScanning, (control, index1, error) -> {
                                    setControl(control.getControls(), comboGood, index1, isScanning, callback);
                                }, index + 1, comboGood, null);
                                return;
                            } else if (!currControl.getItem().getControlType().equalsIgnoreCase("ControlManager")) {
                                currControl.setContent(comboGood, !isScanning);
                            }
                            break;
                    }
                }

                // Walks on to the next control, or fires the callback after the last.
                if (controls.size() > index + 1 && index + 1 > -1) {
                    setControl(controls, comboGood, index + 1, isScanning, callback);
                } else if (controls.size() == index + 1) {
                    if (callback != null) callback.onNext(null, -1, null);
                }
            }

        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SetControlFailure), e);
        }
    }

    //endregion

    //region 获取仓库逻辑

    private void getStore(boolean isScanning, Map selectGood) {
        try {
            // Store step; without a store control the chain jumps straight to the allocation
            // store.
            if (detailedStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                getStore(detailedStore, selectGood, getInfo(detailedStore), isScanning, (control, index, error) -> {
                    getAllocationStore(isScanning, selectGood);
                }, -1);
            } else {
                getAllocationStore(isScanning, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    private void getStore(Control control, Map comboGood, BillParameter info, boolean isScanning, OnReadListener callback, int dialogMark) {
        // A null control returns without calling back.
        if (control == null) return;
        try {
            // Loads this control's combo data from the server and fills it from the good; the
            // callback continues the chain.
            ControlUtil.getCombo(ScaleActivity.this, control, info, true, isScanning, callback, dialogMark, comboGood, null);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }

    private void getAllocationStore(boolean scan, Map good) {
        try {
            if (detailedAllocationStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAllocationStore.getLabel());

                // Built with a null map, so the store id comes from the store control value just
                // filled.
                BillParameter billParameter = new ParameterBuilder(null, detailedAllocationStore).setStoreId().getBillParameter();

                // Continues with the unit step once the allocation store is filled.
                getStore(detailedAllocationStore, good, billParameter, scan, (control, index, success) -> getUnit(scan, good), -1);
            } else {
                getUnit(scan, good);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetAllocationStoreFailure), e);
        }
    }

    private void getUnit(boolean scan, Map good) {
        try {
	        // Only a combo unit is fetched from the server; any other unit control copies value
	        // and text from the good.
	        if (detailedUnit != null && detailedUnit instanceof ControlCom) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedUnit.getLabel());
		        // No-argument builder: store and good come from the dialog controls.
		        BillParameter parameter = new ParameterBuilder().setStoreId().setGoodId().getBillParameter();

		        getUnit(parameter, good, scan, (control, index, success) -> getBatch(scan, good));
	        } else {
	        	// The value column is copied first and also shown as text when there is no text
	        	// column; a text column present in the good then sets the text.
	        	if(detailedUnit != null) {
	        	    //商品中有该控件的字段时取其值;
			        if (good.containsKey(detailedUnit.getColumnName())) {
			        	detailedUnit.setValue(good.get(detailedUnit.getColumnName()));
			        	if(StringUtil.isEmpty(detailedUnit.getColumnText()))  {
					        detailedUnit.setText(StringUtil.getData(good, detailedUnit.getColumnName(), ""), !scan);
				        }
			        }
			        //控件获取文本字段;
					if (StringUtil.isNotEmpty(detailedUnit.getColumnText()) && good.containsKey(detailedUnit.getColumnText()))
						detailedUnit.setText(StringUtil.getData(good, detailedUnit.getColumnText(), ""), !scan);
		        }

		        // Non-combo units continue straight to the batch step.
		        getBatch(scan, good);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    private void getUnit(BillParameter parameter, Map good, boolean scan, OnReadListener listener) {
        try {
            if (detailedUnit != null) {
                // Falls back to the getGoodUnit string resource when the control has no address.
                String url = detailedUnit.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodUnit);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
						try {
							if (subjects != null) {
								// Only code 1 continues the chain; a null response finishes the
								// barcode.
								if (subjects.getCode() == 1) {
									// Content may be a JSON string or an already parsed list.
									List<LinkedTreeMap> content = (subjects.getContent() instanceof String) ? JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
									}) : (List<LinkedTreeMap>) subjects.getContent();
									List<SelectItem> units = AppUtil.ConvertToItem(
											content,
											detailedUnit.getValueColumn(),
											detailedUnit.getTextColumn()
									);

									//加载商品单位列表;
									detailedUnit.setDataSource(units);

									//存在商品基本单位列名;
									boolean setUnitFlag = false;
									// Preferred choice: the unit whose name equals, ignoring case,
									// the good's base unit read through goodUnitName.
									if(StringUtil.isNotEmpty(goodUnitName) && good.containsKey(goodUnitName)){
										String goodUnit = StringUtil.getData(good,goodUnitName,"");
										for(SelectItem item:units){
											if(item.getName().equalsIgnoreCase(goodUnit)){
												detailedUnit.set(item,!scan);
												setUnitFlag = true;
												break;
											}
										}
									}

									// Otherwise a single unit is taken, or the unit matching the
									// good's value-column entry, or the first unit when the good
									// lacks that column.
									if(!setUnitFlag) {
										if (units.size() > 0) {
											if (units.size() == 1) {
												SelectItem item = units.get(0);
												detailedUnit.set(item, !scan);
											} else {
												//按商品中的单位匹配默认值;
												if (good.containsKey(detailedUnit.getValueColumn())) {
													// With no name matching, no unit is set but the
													// chain still continues.
													String unit = good.get(detailedUnit.getValueColumn()).toString();
													for (SelectItem item : units) {
														if (item.getName().equalsIgnoreCase(unit)) {
															detailedUnit.set(item, scan ? false : true);
															break;
														}
													}
												} else {
													SelectItem item = units.get(0);
													detailedUnit.set(item, scan ? false : true);
												}
											}
										}
									}

									// Continues the chain with the batch step.
									if (listener != null) {
										listener.onNext(detailedUnit, -1, null);
									}
								}
							} else {
								BillBarcodeUtil.oneComplete();
							}
						}catch (Exception e){
							BillBarcodeUtil.oneComplete();
							AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetUnitFailure), e);
						}
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), parameter, webApi);
            }
        } catch (Exception e) {
        	BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetUnitFailure), e);
        }
    }

    private void getBatch(boolean scan, Map good) {

        try {
            // Batch step; the parameter adds unit and gift to store and good.
            if (detailedBatch != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedBatch.getLabel());
                BillParameter parameter = new ParameterBuilder().setStoreId().setGoodId().setUnitId().setGiftId().getBillParameter();

                getBatch(parameter, good, scan, (control, index, success) -> getOriginPrice(scan, good));
            } else {
                getOriginPrice(scan, good);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    private void getBatch(BillParameter parameter, Map good, boolean scan, OnReadListener listener) {
        try {
            // Only goods passing isBatch are fetched; others go straight to the listener.
            if (detailedBatch != null && isBatch(good)) {
                String url = detailedBatch.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodBatch);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                    	try {
		                    if (subjects != null) {
		                        if (subjects.getCode() == 1) {
		                            List<LinkedTreeMap> content = (subjects.getContent() instanceof String) ? JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {}) : (List<LinkedTreeMap>)subjects.getContent();
		                            if (content != null && content.size() > 0) {
		                                List<SelectItem> batchs = AppUtil.ConvertToItem(content, detailedBatch.getValueColumn(), detailedBatch.getTextColumn());

		                                if (batchs.size() > 0) {
		                                    // One batch is taken as is; with several, the one
		                                    // matching the good's value column, else the first
		                                    // when the good lacks that column. Example: batches B1
		                                    // and B2 with good value "b2" pick B2.
		                                    SelectItem currentBatch = null;

		                                    if (batchs.size() == 1) {
		                                        currentBatch = batchs.get(0);
		                                    } else {
		                                        //按商品中的批号匹配默认值;
		                                        if (good.containsKey(detailedBatch.getValueColumn())) {
		                                            String batch = good.get(detailedBatch.getValueColumn()).toString();
		                                            for (SelectItem item : batchs) {
		                                                if (item.getName().equalsIgnoreCase(batch)) {
		                                                    currentBatch = item;
		                                                    break;
		                                                }
		                                            }
		                                        } else {
		                                            currentBatch = batchs.get(0);
		                                        }
		                                    }

		                                    // With no match nothing is set, not even the batch
		                                    // list.
		                                    if (currentBatch != null) {
		                                        detailedBatch.set(currentBatch, scan ? false : true);

		                                        if (detailedProduce != null) {
		                                            // Production date is read from the chosen batch row
		                                            // by source column, else column.
		                                            String produce = StringUtil.isEmpty(detailedProduce.getSourceColumn()) ? detailedProduce.getColumn() : detailedProduce.getSourceColumn();
		                                            Object objProduce = StringUtil.getData((LinkedTreeMap) currentBatch.getContent(), produce);
		                                            if (objProduce != null) {
		                                                detailedProduce.setValue(objProduce);
		                                            }
		                                        }

		                                        if (detailedEffective != null) {
		                                            // Expiry date also takes the batch row as content
		                                            // before its value is set.
		                                            detailedEffective.setContent(currentBatch.getContent());
		                                            String effective = StringUtil.isEmpty(detailedEffective.getSourceColumn()) ? detailedEffective.getColumn() : detailedEffective.getSourceColumn();
		                                            Object objEffective = StringUtil.getData((LinkedTreeMap) currentBatch.getContent(), effective);
		                                            if (objEffective != null) {
		                                                detailedEffective.setValue(objEffective);
		                                            }
		                                        }

		                                        // The batch list is loaded only once a batch has
		                                        // been chosen.
		                                        detailedBatch.setDataSource(batchs);
		                                    }
		                                }
		                            }

		                            // Called for any code 1 response, including an empty batch
		                            // list.
		                            if (listener != null) {
		                                listener.onNext(detailedBatch, -1, null);
		                            }
		                        }
		                    }else {
								BillBarcodeUtil.oneComplete();
		                    }
		                }catch (Exception e){
		                	BillBarcodeUtil.oneComplete();
							AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetBatchFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager.getInstance().sendMsg(detailedBatch.getItem(), parameter, webApi);
            } else {
                // A non-batch good skips the request but still continues the chain.
                if (detailedBatch != null) {
                    if (listener != null) {
                        listener.onNext(detailedBatch, -1, null);
                    }
                }
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBatchFailure), e);
        }
    }

    private void getOriginPrice(boolean scan, Map good) {
        try {
	        // Only a ControlComEdit origin price is fetched; otherwise the price step starts with
	        // hasOrgPrice true.
	        if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedOriginalPrice.getLabel());

		        BillParameter parameter = new ParameterBuilder()
				        .setStoreId()
				        .setGoodId()
				        .setUnitId()
				        .setGiftId()
				        .setBatch()
				        .getBillParameter();

		        // The flag from handlerOrgPriceOrder tells getPrice whether an origin price order
		        // was returned.
		        getOriginPrice(parameter, scan, good, (control, index, success) -> getPrice(scan, good, success));
	        } else {
		        getPrice(scan, good, true);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    /**
     * 获取原价
     */
    private void getOriginPrice(BillParameter parameter, boolean scan, Map good, OnReadListener listener) {

        try {
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                String url = detailedOriginalPrice.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getOrgPrice);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
	                        if (subjects != null) {
		                        if (subjects.getCode() == 1) {
			                        // Content may be a JSON string or a parsed PriceResult.
			                        PriceResult priceResult = null;
			                        if(subjects.getContent() instanceof String){
				                        priceResult = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
			                        }else if(subjects.getContent() instanceof PriceResult){
				                        priceResult = (PriceResult)subjects.getContent();
			                        }

			                        List<LinkedTreeMap> price = priceResult.getPriceList();
			                        List<String> priceOrder = priceResult.getOrderList();

			                        // Prices are filtered by name through PermissionUtil before
			                        // becoming selectable items.
			                        List<SelectItem> orgPrices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(price, "name"),
					                        detailedOriginalPrice.getValueColumn(),
					                        detailedOriginalPrice.getTextColumn()
			                        );
			                        detailedOriginalPrice.setDataSource(orgPrices);

			                        // Picks the origin price from the returned order and continues
			                        // the chain.
			                        handlerOrgPriceOrder(priceOrder, scan, good, listener);
		                        } else {
			                        BillBarcodeUtil.oneComplete();
		                        }
	                        } else {
		                        BillBarcodeUtil.oneComplete();
	                        }
                        }catch (Exception e){
                        	BillBarcodeUtil.oneComplete();
                        	AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
	                    BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                // Sent without the control's item, unlike the unit and batch requests.
                ApiManager.getInstance().sendMsg(webApi);
            }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetOriginPriceFailure), e);
        }
    }

    private void handlerOrgPriceOrder(List<String> priceOrder, boolean scan, Map good, OnReadListener listener) {
        // lookUpPriceOrder stays true unless an already entered scale item supplies the original price.
        // hasPrice turns false only when the server returns no price order at all.
        boolean lookUpPriceOrder = true;
        boolean hasPrice = true;
        //编辑模式下优先取已录入商品的原价;
        if(editMode.equals(1)){
            // In add mode an identical line already in the list supplies the origin price.
            SupListViewItem findItem = findScaleGood(getScaleItem(false, good));
            if (findItem != null) {
                Double orgPrice = findItem.getDouble(detailedOriginalPrice.getName());
                detailedOriginalPrice.setValue(orgPrice);
                detailedOriginalPrice.setText(orgPrice.toString());
                lookUpPriceOrder = false;
            }
        }

        if (lookUpPriceOrder) {
            // The first order name with a non-zero price wins. Example: order [A, B] with A priced
            // 0 and B priced 12.5 selects B.
            if (priceOrder != null && priceOrder.size() > 0) {
                List<SelectItem> priceList = (List<SelectItem>) detailedOriginalPrice.getDataSource();
                for (String price : priceOrder) {
                    for (SelectItem item : priceList) {
                        Object obj = item.getData("name");
                        if (obj != null && StringUtil.isNotEmpty(obj.toString())) {
                            if (obj.toString().equalsIgnoreCase(price)) {
                                if (item.getDouble() != null && item.getDouble() != 0) {
                                    detailedOriginalPrice.setContent(item);
                                    detailedOriginalPrice.setText(item.getText(), (scan ? false : true));
                                    detailedOriginalPrice.setValue(item.getName());

                                    // The chosen value is remembered under OriginPriceColumn for
                                    // later discount and gift handling.
                                    good.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());

                                    if (listener != null) {
                                        listener.onNext(detailedOriginalPrice, -1, true);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                // No order entry had a non-zero price, so the origin price becomes 0.
                good.put(OriginPriceColumn, "0");
                detailedOriginalPrice.setContent(true);
                detailedOriginalPrice.setValue("0");
                detailedOriginalPrice.setText("0", (scan ? false : true));

            } else {
                hasPrice = false;
            }
        }

        // The listener runs for every outcome except an early return above.
        if (listener != null) {
            listener.onNext(detailedOriginalPrice, -1, hasPrice);
        }
    }

    private void getPrice(boolean scan, Map good, boolean hasOrgPrice) {
        try {
	        if (detailedPrice != null) {
		        AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedPrice.getLabel());
		        // The price parameter also carries the allocation store.
		        BillParameter parameter = new ParameterBuilder()
				        .setStoreId()
				        .setAllocationStore()
				        .setGoodId()
				        .setUnitId()
				        .setGiftId()
				        .setBatch()
				        .getBillParameter();

		        // Stock steps follow the price step.
		        getPrice(parameter, scan, hasOrgPrice, good, (Control, Index, Success) -> getStockQty(scan, good));
	        } else {
		        getStockQty(scan, good);
	        }
        } catch (Exception e) {
			BillBarcodeUtil.oneComplete();
			AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }

    /**
     * 获取价格;
     */
    private void getPrice(BillParameter parameter, Boolean scan, Boolean hasOrgPrice, Map good, OnReadListener listener) {
        try {
            if (detailedPrice != null) {
                String url = detailedPrice.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodPriceList);
                }

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {

                    	try {
		                    if (subjects != null) {
		                        if (subjects.getCode() == 1) {
										PriceResult priceResult = null;
									if(subjects.getContent() instanceof String){
										priceResult = JsonUtil.toObject(subjects.getContent().toString(),PriceResult.class);
									}else if(subjects.getContent() instanceof PriceResult){
										priceResult = (PriceResult)subjects.getContent();
									}

			                        List<LinkedTreeMap> price = priceResult.getPriceList();
			                        // 获取价格顺序;
									List<String> priceOrder = priceResult.getOrderList();

			                        List<SelectItem> prices = AppUtil.ConvertToItem(PermissionUtil.filterPrices(price, "name"),
					                        detailedPrice.getValueColumn(),
					                        detailedPrice.getTextColumn()
			                        );
			                        detailedPrice.setDataSource(prices);

		                            // scan is passed on as isAdd and hasOrgPrice as isOriginal.
		                            handlerPriceOrder(detailedPrice, priceOrder, scan, hasOrgPrice, good, listener);
		                        }
	                        }else {
		                        BillBarcodeUtil.oneComplete();
	                        }
                        } catch (Exception e){
		                    BillBarcodeUtil.oneComplete();
		                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetPirceFailure), e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                webApi.setContent(parameter);
                webApi.setUrl(url);
                ApiManager instance = ApiManager.getInstance();
                // Outside the OnLineing state the request carries the price control's item; online
                // it is sent alone.
                if(AppUtil.getAppState() != AppStates.OnLineing){
                	instance.sendMsg(detailedPrice.getItem(), parameter, webApi);
				}else {
                	instance.sendMsg(webApi);
				}

            }
        } catch (Exception e) {
	        BillBarcodeUtil.oneComplete();
	        AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), e);
        }
    }
    //endregion

    private void handlerPriceOrder(Control control, List<String> priceRanks, boolean isAdd, boolean isOriginal, Map selectGood, OnReadListener onReadListener) {
        SelectItem select = null;
        boolean isRanks = true;
        // An empty order sets nothing; a debug build shows a toast.
        if (priceRanks == null || priceRanks.size() <= 0) {
            isRanks = false;
            if (AppUtil.isApkInDebug()) {
                AppUtil.Toast(this, "单价取价顺序为空");
            }
        } else {
            List<SelectItem> selectItems = (List<SelectItem>) control.getDataSource();
            // Same rule as the origin price: the first order name with a non-zero priced entry
            // wins.
            for (String item : priceRanks) {
                if (select != null) {
                    break;
                }
                for (SelectItem items : selectItems) {
                    Object name = items.getData("name");
                    if (name != null && StringUtil.isNotEmpty(name.toString()) && name.toString().equalsIgnoreCase(item)) {
                        if (items.getDouble() != null && items.getDouble() != 0d) {
                            select = items;
                            break;
                        }
                    }
                }
            }
        }
        if (select != null) {
            //找到符合条件的选项
            control.setContent(select);
            control.setText(select.getText(), !isAdd);
            control.setValue(select.getName());
            // Only the unit price control syncs origin price and discount.
            if (detailedPrice == control) {
                // Without an origin control the price itself is remembered as the origin price.
                if (detailedOriginalPrice == null) {//直接赋值 当没有上次含税价格控件才赋值
                    selectGood.put(OriginPriceColumn, control.getValue().toString());
                }
                // A ComEdit origin copies the price only when no origin order was returned; a
                // non-ComEdit origin always copies it.
                if (!isOriginal && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(select);
                    detailedOriginalPrice.setText(select.getText(), !isAdd);
                    detailedOriginalPrice.setValue(select.getName());
                    selectGood.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setContent(select);
                    detailedOriginalPrice.setText(select.getText(), !isAdd);
                    detailedOriginalPrice.setValue(select.getName());
                    selectGood.put(OriginPriceColumn, detailedOriginalPrice.getValue().toString());
                }

                // Recomputes the dialog's discount fields from the new price.
                changePrice(detailedDisc, null);
            }
        } else if (isRanks) {//取价方式正确而没查到数据
            // An order was given but no entry had a non-zero price, so price and origin become 0.
            control.setContent(null);
            control.setValue("0");
            control.setText("0", !isAdd);
            if (detailedPrice == control) {
                if (detailedOriginalPrice == null) {//直接赋值 当没有上次含税价格控件才赋值
                    selectGood.put(OriginPriceColumn, control.getValue().toString());
                }
                if (!isOriginal && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !isAdd);
                    selectGood.put(OriginPriceColumn, "0");
                } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                    detailedOriginalPrice.setContent(null);
                    detailedOriginalPrice.setValue("0");
                    detailedOriginalPrice.setText("0", !isAdd);
                    selectGood.put(OriginPriceColumn, "0");
                }
                changePrice(detailedDisc, null);
            }

        }

        // Called in every case so the chain continues.
        if (onReadListener != null) {
            onReadListener.onNext(control, -1, null);
        }
    }

    private void getStockQty(boolean isAdd, Map selectGood) {
        try {
            if (detailedStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStock.getLabel());
                // Stock parameter built from dialog controls.
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();

                // Continues with virtual stock once stock is set.
                getStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getVirtualStockQty(isAdd, selectGood);
                });
            } else {
                getVirtualStockQty(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    private void getStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedStock != null) {
                String url = detailedStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodStockQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    // A null content leaves the control unchanged but still
                                    // continues.
                                    if (subjects.getContent() != null) {
                                        String value;
                                        // String content is parsed as a JSON string.
                                        if (subjects.getContent() instanceof String) {
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        // An empty value becomes "0".
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedStock.setValue(value);
                                        detailedStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                // Same state-based routing as the price request.
                if (AppUtil.getAppState() != AppStates.OnLineing) {
                    manager.sendMsg(detailedStock.getItem(), parameter, api);
                } else {
                    manager.sendMsg(api);
                }
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetStockQtyFailure), e);
        }
    }

    private void getVirtualStockQty(boolean isAdd, Map selectGood) {
        try {
            // Virtual stock step, with the same parameter as stock.
            if (detailedVirtualStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedVirtualStock.getLabel());
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();
                // Continues with available stock.
                getVirtualStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getAvailableStockQty(isAdd, selectGood);
                });
            } else {
                getAvailableStockQty(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    private void getVirtualStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedVirtualStock != null) {
                String url = detailedVirtualStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodVirtualQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {
                                    if (subjects.getContent() != null) {
                                        String value;
                                        if (subjects.getContent() instanceof String) {
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedVirtualStock.setValue(value);
                                        detailedVirtualStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedVirtualStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                // Always sent with the control's item.
                manager.sendMsg(detailedVirtualStock.getItem(), parameter, api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetVirtualStockQtyFailure), e);
        }
    }

    private void getAvailableStockQty(boolean isAdd, Map selectGood) {
        try {
            // Available stock step, the last lookup before getLast.
            if (detailedAvailableStock != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedAvailableStock.getLabel());
                ParameterBuilder parameterBuilder = new ParameterBuilder();
                BillParameter parameters = parameterBuilder.setStoreId()
                                                           .setGoodId()
                                                           .setUnitId()
                                                           .setGiftId()
                                                           .setBatch()
                                                           .getBillParameter();
                // Continues with getLast.
                getAvailableStockQty(parameters, selectGood, isAdd, (control, intent, val) -> {
                    getLast(isAdd, selectGood);
                });
            } else {
                getLast(isAdd, selectGood);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    private void getAvailableStockQty(BillParameter parameter, Map selectGood, boolean isAdd, OnReadListener onReadListener) {
        try {
            if (detailedAvailableStock != null) {
                String url = detailedAvailableStock.getWebApi();
                if (StringUtil.isEmpty(url)) {
                    url = getString(R.string.getGoodAvailableQty);
                }
                WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        try {
                            if (subjects != null) {
                                if (subjects.getCode() == 1) {

                                    if (subjects.getContent() != null) {
                                        String value;
                                        if (subjects.getContent() instanceof String) {
                                            value = JsonUtil.toObject(subjects.getContent().toString(), String.class);
                                        } else {
                                            value = subjects.getContent().toString();
                                        }
                                        if(StringUtil.isEmpty(value))
                                        {
                                            value="0";
                                        }
                                        detailedAvailableStock.setValue(value);
                                        detailedAvailableStock.setText(value, !isAdd);
                                    }
                                    if (onReadListener != null) {
                                        onReadListener.onNext(detailedAvailableStock, -1, null);
                                    }
                                }
                            } else {
                                BillBarcodeUtil.oneComplete();
                            }
                        } catch (Exception ex) {
                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        BillBarcodeUtil.oneComplete();
                    }
                }, this);
                api.setContent(parameter);
                api.setUrl(url);
                ApiManager manager = ApiManager.getInstance();
                manager.sendMsg(detailedAvailableStock.getItem(), parameter, api);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetAvailableStockQtyFailure), e);
        }
    }

    //region 最近价格
    private void getLast(boolean isAdd, Map selectGood) {
        try {
            SupListViewItem last = null;
            // Only in add mode is an existing identical line looked up.
            if (editMode.equals(1)) {
                last = findScaleGood(getScaleItem(false, selectGood));
            }
            if (last != null) {
                if (detailedPrice != null) {
                    Object disc = last.getDouble(detailedPrice.getName());
                    // A missing price becomes 0. Example: a line without a price value shows "0".
                    if (disc == null) {
                        disc = "";
                    }
                    if (StringUtil.isEmpty(disc.toString())) {
                        disc = 0;
                    }
                    // Only the text changes; the value stays as the price step set it.
                    detailedPrice.setText(disc.toString());
                }
            }
            // The barcode is finished here, before the line is added or the dialog focused.
            BillBarcodeUtil.oneComplete();
            // isAdd carries the scan flag: false focuses the dialog when it shows; true builds the
            // line from controls and configuration and adds it.
            if (!isAdd) {
                if (normalDialog != null && normalDialog.isShowing()) {
                    setComplete();
                }
            } else {
                addGood(getScaleItem(true, selectGood), true);
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this, getTAG() + getString(R.string.GetLastFailure), e);
        }
    }

    private void setComplete() {
        try {
            AppUtil.setUI(this, context -> {
                // The field to focus comes from the cursor setting in CacheUtil.
                String val = CacheUtil.getCursor();
                if (StringUtil.isNotEmpty(val)) {
                    // A quantity cursor moves to price when quantity is a ControlText.
                    if (val.equals("数量") && (detailedQty instanceof ControlText)) {
                        val = "单价";
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    switch (val) {
                        case "生产日期":
                            // For the SD3000DZ project the production-date cursor moves to memo
                            // instead.
                            if (AppProjectEnum.SD3000DZ == AppProjectEnum.getByProjectId(CacheUtil.getCurrentAppProject().getId())) {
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
                            // The price field is skipped when JGZD makes prices read-only.
                            if(!CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)) {
                                ControlUtil.goFocus(this, detailedPrice);
                                imm.showSoftInput(detailedPrice.getContentView(), 0);
                            }
                            break;
                        // Any other cursor value focuses quantity.
                        default:
                            if (detailedQty != null) {
                                ControlUtil.goFocus(this, detailedQty);
                                imm.showSoftInput(detailedQty.getContentView(), 0);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SetCompleteFailure), e);
        }
    }
    //endregion

    private void clearScaleGood() {
        try {
            // Clears every entry control after confirm, cancel or Enter.
            for (Control control : scaleControls) {
                control.clear();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ClearScaleGoodFailure), e);
        }
    }

    private void clearScale() {
        try {
            // Removes every line from the list.
            supListViewAdapter.clear();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ClearScaleFailure), e);
        }
    }

    /**
     * 获取移动的高度
     */
    private int getMoveHeight(View view) {
        int moveValue = 0;
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Bottom edge in screen pixels plus both paddings.
                moveValue = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(ScaleActivity.this, "", getString(R.string.无传递的布局));
            }
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return moveValue;
    }

    //region
    //获取要添加商品条目项

    private SupListViewItem getScaleItem(boolean bill, Map selectGood) {
        // Returned even on failure, possibly partly filled.
        SupListViewItem scaleItem = new SupListViewItem();
        try {
            Map<String, Object> dataSource = new HashMap<>();
            scaleItem.setDataSource(dataSource);
            // bill true adds configuration items without controls, read from the good; false
            // builds control fields only, enough for findScaleGood.
            if (bill) {
                for (BillItem head : scaleConfig) {
                    getSaveDetailedMap(dataSource, selectGood, null, head);
                }
            }
            for (Control control : scaleControls) {
                String key = control.getColumnText();
                String curKey = control.getColumnName();
                Object val = control.getValue();
                String txt = control.getText();
                String defVal = control.getDefValue();
                // A null, empty or zero discount resets the control to its default value with text
                // 100.
                if(control==detailedDisc)
                {
                    if(detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())
                            || Double.valueOf(detailedDisc.getValue().toString()) == 0){
                        control.setValue(control.getDefValue());
                        control.setText("100");
                    }
                }
                // Defaults apply when a control has no value: "null" stores a null entry,
                // ToDayTime the current date, "\"\"" an empty string, anything else the literal
                // text.
                if (val == null && StringUtil.isNotEmpty(defVal)) {
                    if ("null".equalsIgnoreCase(defVal)) {
                        if (!dataSource.containsKey(curKey)) {
                            curKey = StringUtil.underlineToCamel(curKey, "_");
                        }
                        dataSource.put(curKey, null);
                    } else if ("ToDayTime".equalsIgnoreCase(defVal)) {
                        val = new Date();
                    } else if ("\"\"".equalsIgnoreCase(defVal)) {
                        val = "";
                    } else {
                        val = defVal;
                    }
                }
                // The raw column name is used when the map already has it, otherwise its
                // camel-case form; the text column follows the same rule.
                if (StringUtil.isNotEmpty(curKey) && val != null) {
                    if (!dataSource.containsKey(curKey)) {
                        curKey = StringUtil.underlineToCamel(curKey, "_");
                    }
                    dataSource.put(curKey, val);
                    // Text is stored only for controls with a text column.
                    if (StringUtil.isNotEmpty(key)) {
                        if (!dataSource.containsKey(key)) {
                            key = StringUtil.underlineToCamel(key, "_");
                        }
                        dataSource.put(key, txt);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetScaleItemFailure), e);
        }
        return scaleItem;
    }

    private SupListViewItem getNewScaleItem(Map selectGood, Map option) {
        SupListViewItem scaleItem = new SupListViewItem();
        try {
            Map<String, Object> dataSource = new HashMap<>();
            scaleItem.setDataSource(dataSource);
            for (BillItem billItem : scaleConfig) {
                getSaveDetailedMap(dataSource, selectGood, option, billItem);
            }
            // Every control gets an entry, null included, from getSaveValue with the option map.
            for (Control control : scaleControls) {
                String key = control.getColumnText();
                String curKey = control.getColumnName();
                // Text comes straight from the good by the control's text column.
                Object val = StringUtil.getData(selectGood, key);
                Object tp = getSaveValue(control.getItem(), selectGood, option, null);
                if (!dataSource.containsKey(curKey)) {
                    curKey = StringUtil.underlineToCamel(curKey, "_");
                }
                dataSource.put(curKey, tp);
                if (val != null) {
                    if (!dataSource.containsKey(key)) {
                        key = StringUtil.underlineToCamel(key, "_");
                    }
                    dataSource.put(key, val);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetNewScaleItemFailure), e);
        }
        return scaleItem;
    }
    private void getSaveDetailedMap(Map Detailed,Map good,Map content,BillItem item){
        try{
          // Only configuration items without a control type are stored here.
          if(StringUtil.isEmpty(item.getControlType())){
              Object data = getSaveValue(item,good,content,null);
              if(data!=null){
                  String ColumnName = item.getColumnName();
                  // Key: the column name when the map already has it, otherwise the camel-case
                  // item name.
                  Detailed.put(!Detailed.containsKey(ColumnName)? StringUtil.underlineToCamel(item.getName(),"_") :ColumnName,data);
              }
          }
        }catch (Exception ex){
              AppUtil.Toast(this,getTAG()+getString(R.string.GetSaveDetailedMapFailure),ex);
          }
    }


    private Object getSaveValue(BillItem field,Map data,Map Detailed,SaveBillParameter parameter){//新增保存控件值
        Object resultData = null;
        try{
            String DefValue = field.getDefValue();//获取默认值
            // Value by configuration type: 0 none, 3 calculated, 5 system function, 4 from a
            // source control, 2 from the good, anything else from the good by column.
            int TypeId = field.getTypeId();switch(TypeId){
                case 0:break;
                // Type 3 needs a MasterControl with a sum column; day(, month( or year( in it
                // means an expiry date, anything else goes to CalculatorUtil with the parameter's
                // maps.
                case 3:if(field.getContent() instanceof MasterControl&& StringUtil.isNotEmpty(((MasterControl)field.getContent()).getSumColumn())){
                    MasterControl control = ((MasterControl)field.getContent());
                    if(control.getSumColumn().toLowerCase().contains("day(")||control.getSumColumn().toLowerCase().contains("month(")||control.getSumColumn().toLowerCase().contains("year("))
                        resultData = getEffectDay(control.getSumColumn(),field,parameter);//计算有效期
                    else
                        resultData = Double.valueOf(CalculatorUtil.getCalculateValue(this,control.getSumColumn(),parameter.getMaster(),parameter.getMaster(),parameter.getDetailed()));
                } break;//自动计算
                // Type 5 strips square brackets from the sum column or formula and looks the name
                // up in getSystemVal.
                case 5:String sumColumn = null;if(field.getContent() instanceof MasterControl){sumColumn = ((MasterControl)field.getContent()).getSumColumn();}else if(field.getContent() instanceof DetailedControl){sumColumn = ((DetailedControl)field.getContent()).getFormula();}if(StringUtil.isNotEmpty(sumColumn)){resultData = getSystemVal(sumColumn.replace("[","").replace("]",""),field);break;}break;//系统函数
                // Type 4 reads the source control's field by source column, else column: from the
                // live control without an option map, otherwise from the option map entry under
                // the control's name.
                case 4:
                    if(field.getControlSourceId()!=null){String column = StringUtil.isEmpty(field.getSourceColumn())? field.getColumn():field.getSourceColumn();for(Control control:scaleControls){
                        if(control.getControlId().equals(field.getControlSourceId())){
                            if(Detailed==null)
                                resultData=control.getData(column);
                            else{
                                Object obj = StringUtil.getData(Detailed,control.getName());
                                if(obj instanceof Map){
                                    resultData = StringUtil.getData((Map)obj,column);
                                }
                            }
                            break;
                        }
                    }}
                    break;
                // Type 2 reads the good by source column, else column name, only when no save
                // parameter is given.
                case 2:if(parameter==null&&data!=null){
                    String columnName = StringUtil.isNotEmpty(field.getSourceColumn())?field.getSourceColumn():field.getColumnName();
                    resultData=StringUtil.getData(data,columnName);
                }break;
                default:resultData = StringUtil.getData(data,field.getColumn());break;
            }if(resultData==null&& StringUtil.isNotEmpty(DefValue)){if("null".equalsIgnoreCase(DefValue)){resultData=null;}else if(DefValue.equalsIgnoreCase("ToDayTime")){resultData= new Date();}else if(DefValue.equalsIgnoreCase("\"\"")){resultData="";}else{resultData=DefValue;}}
            // An empty result takes the default rules, then DataType converts it: Double text
            // containing E becomes a BigDecimal, other Double text a Double. Example: "1.2E3"
            // gives BigDecimal 1200.
            String DataType = field.getDataType();if(StringUtil.isNotEmpty(DataType)&&StringUtil.isNotEmpty(resultData)){switch(DataType){case "Float":
            case "Double":if(StringUtil.isNotEmpty(resultData)){if(resultData.toString().contains("E")){resultData=new BigDecimal(Double.valueOf(resultData.toString()));break;}resultData=Double.valueOf(resultData.toString());}break;case "Int":
            // Int parses through double and narrows to an int, so "3.9" becomes 3. Long is
            // converted exactly: a fraction or a value past the long range throws into the catch
            // below. Boolean is true only for "true" in any case.
            if(StringUtil.isNotEmpty(resultData)){resultData=Double.valueOf(resultData.toString()).intValue();}break;
            // String turns a Date into text only for the listed formats, reading .fff as .SSS, and
            // other values into their toString; an unlisted format leaves a Date as it is.
            case "Long":if(StringUtil.isNotEmpty(resultData)){resultData=new BigDecimal(resultData.toString().trim()).longValueExact();}break;case "Boolean":if(StringUtil.isNotEmpty(resultData)){resultData=Boolean.valueOf(resultData.toString());}break;case "String":if(resultData instanceof Date){String format = StringUtil.isEmpty(field.getValueFormat())?"":field.getValueFormat();switch(format){case "yyyy-MM-dd HH:mm:ss":
            case "yyyy-MM-dd HH:mm:ss.SSS":
            case "yyyy-MM-dd HH:mm:ss.fff":case "yyyy-MM-dd":case "HH:mm:ss":
            case "HH:mm:ss.SSS":
            case "HH:mm:ss.fff":format = format.contains(".fff")?format.replace(".fff",".SSS"):format;resultData=new SimpleDateFormat(format).format(resultData);break;}
            // DateTime parses text with the listed formats from position 0; an unlisted format
            // leaves the text, and SimpleDateFormat.parse with a ParsePosition returns null on bad
            // text instead of throwing.
            break;}resultData = resultData.toString();break;case "DateTime":if(resultData instanceof String){String format = StringUtil.isEmpty(field.getValueFormat())?"":field.getValueFormat();switch(format){case "yyyy-MM-dd HH:mm:ss":
            case "yyyy-MM-dd HH:mm:ss.SSS":
            case "yyyy-MM-dd HH:mm:ss.fff":case "yyyy-MM-dd":case "HH:mm:ss":
            case "HH:mm:ss.SSS":
            case "HH:mm:ss.fff":format = format.contains(".fff")?format.replace(".fff",".SSS"):format;resultData=new SimpleDateFormat(format).parse(resultData.toString(),new ParsePosition(0));break;}
            break;}break;
        default:break;}}
        }catch(Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSaveValueFailure)    ,ex);
        }return resultData;
    }

    //计算有效期
    private Object getEffectDay(String sumColumn, BillItem field,SaveBillParameter parameter){
        Object result=null;
        Object value=null;
        try{
            // Square brackets name columns and braces name system values. Example: "day([d]{n})"
            // yields the column d and the system value n.
            Pattern p1= Pattern.compile("(?<=\\[)([^\\[\\]]+)(?=\\])");
            Pattern p2= Pattern.compile("(?<=\\{)([^\\{\\}]+)(?=\\})");
            Matcher m1=p1.matcher(sumColumn);
            Matcher m2=p2.matcher(sumColumn);
            List<String> p1list=new ArrayList<>();
            List<String> p2list=new ArrayList<>();
            while(m1.find()){
                if(StringUtil.isNotEmpty( m1.group())) { p1list.add(m1.group());}
            }
            while(m2.find()){
                if(StringUtil.isNotEmpty( m2.group())) { p2list.add(m2.group());}
            }
            //[列]从表头数据取值
            if(p1list.size()==1&&parameter.getMaster()!=null){
                // Exactly one bracketed name is read from the master data.
                result= StringUtil.getData(parameter.getMaster(),p1list.get(0));
            }
            //{函数}获取系统值
            if(p2list.size()==1){
                // Exactly one braced name is read as a system value.
                value=getSystemVal(p2list.get(0),field);
            }
            //日期加上系统值得出有效期
            if(result!=null&&value!=null&&result instanceof Date){
                // The system value is cast to Integer and added as days, months or years. Example:
                // Jan 31 plus one month gives the last day of February, since Calendar clamps the
                // day.
                Calendar c = Calendar.getInstance();
                c.setTime((Date) result);
                if(sumColumn.toLowerCase().contains("day(")){
                    c.add(Calendar.DATE,(Integer) value);
                    result= c.getTime();
                } else if(sumColumn.toLowerCase().contains("month(")){
                    c.add(Calendar.MONTH,(Integer) value);
                    result= c.getTime();
                } else if(sumColumn.toLowerCase().contains("year(")){
                    c.add(Calendar.YEAR,(Integer) value);
                    result= c.getTime();
                }

            }

        } catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetEffectDayFailure),ex);
        }
        return result;
    }
    //默认值的函数获取处理
    private Object getSystemVal(String columnName,BillItem field){

        Object objresult=null;
        try{
            // Built-in names read the current ERP user; any other name comes from the database
            // cache.
            switch (columnName){
                case "当前用户Id":objresult= CacheUtil.getCurrentErpUser().getUserId();break;
                case "当前用户编码":objresult=CacheUtil.getCurrentErpUser().getUserCode();break;
                case "当前用户名称":objresult=CacheUtil.getCurrentErpUser().getUserName();break;
                case "当前机构Id":objresult=CacheUtil.getCurrentErpUser().getShopId();break;
                case "当前机构编码":objresult=CacheUtil.getCurrentErpUser().getShopCode();break;
                case "当前机构名称":objresult=CacheUtil.getCurrentErpUser().getShopName();break;
                default:
                    DBSystem system= CacheUtil.getDBCache(columnName);
                    String result=null;String DataType=null;
                    if(system!=null){
                        result=system.getValue();
                        DataType=system.getDataType();
                        // A missing data type is treated as String.
                        DataType=StringUtil.isEmpty(DataType)?"String":DataType;
                    }
                    if(StringUtil.isNotEmpty(result)){
                        switch (DataType) {
                            case "Double":objresult= Double.valueOf(result);break;
                            case "Long":objresult= Long.valueOf(result);break;
                            case "Int":objresult= Integer.parseInt(result);break;
                            case "Boolean":
                                // Boolean accepts only f, false, 0, true, 1 and t, case-sensitive;
                                // other text leaves null.
                                switch (result) {
                                    case "f":
                                    case "false":
                                    case "0":objresult= false;break;
                                    case "true":
                                    case "1":
                                    case "t":objresult= true;break;
                                } break;
                            // DateTime text must match yyyy-MM-dd HH:mm:ss; otherwise parse throws
                            // and the catch returns null.
                            case "DateTime":objresult=StringUtil.isNotEmpty(result)?new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(result):field.getDefValue();break;
                            case "String":objresult= result;break;
                        }
                    }else{
                        // An empty or missing cached value falls back to the field default.
                        objresult=field.getDefValue();
                    }
                    break;
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSystemValFailure),ex);
        }
        return objresult;
    }

    private void createGoodView(){
        try{
            // Built once; later calls reuse the same dialog.
            if(normalDialog==null){
                AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
                normalDialogBuilder.setCancelable(false);///不能点击外部消失
                // Closing the dialog resets the remembered origin price in selectGood to "0" and
                // hides the keyboard.
                normalDialogBuilder.setOnDismissListener(p->{
                    selectGood.put(OriginPriceColumn,"0");
                    View view = getCurrentFocus();
                    if (view != null) {InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
                });
                AppUtil.setUI(this,(e) ->
                    normalDialog =  normalDialogBuilder.setView(goodView).create()
                );
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.CreateGoodViewFailure),ex);
        }

    }

    private void showGoodView(){
        try{
            createGoodView();
            AppUtil.setUI(this,(p)->{
                // The good is shown as the dialog title, not as a field.
                if(detailedGood!=null)
                    detailedGood.getView().setVisibility(View.GONE);
                // Batch, production-date and expiry rows show only when the good's marks allow
                // them.
                if(detailedBatch!=null){
                    if(!isBatch(selectGood)){
                        detailedBatch.getView().setVisibility(View.GONE);
                    }else{
                        detailedBatch.getView().setVisibility(View.VISIBLE);
                    }
                }
                if(detailedProduce!=null){
                    if(!isProduce(selectGood)){
                        detailedProduce.getView().setVisibility(View.GONE);
                    }else{
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }
                if(detailedEffective!=null){
                    if(!isEffective(selectGood)){
                        detailedEffective.getView().setVisibility(View.GONE);
                    }else{
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String title="";
                if(detailedGood!=null){
                    // Title: the good's text column, else its column text, or its name when there
                    // is no column text.
                    title=StringUtil.getDataStr(selectGood, detailedGood.getTextColumn());
                    if(StringUtil.isEmpty(title)){
                        title=detailedGood.getColumnText()!=null?StringUtil.getDataStr(selectGood,detailedGood.getColumnText()): StringUtil.getDataStr(selectGood,detailedGood.getName());
                    }
                }
                ((TextView)goodView.findViewById(R.id.title_billgood)).setText(title);
                // Shown only after the row visibility and the title are set.
                normalDialog.show();
            });
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.ShowGoodViewFailure),ex);
        }

    }
    @SuppressWarnings("unchecked")
    private void editScaleGoodItem(Map Detailed){//更新行
        try{
            // Each control writes its text to its text column and its value to its column, in
            // camel case when the raw key is missing.
            for(Control control:scaleControls){
                String columnText =control.getColumnText();
                String columnName= control.getColumnName();
                String textContent= control.getText();
                Object Obj=control.getValue();
                // An empty or zero discount is written as the default value with text 100.
                if(detailedDisc!=null&&control==detailedDisc){
                    if(detailedDisc.getValue()==null||!StringUtil.isNotEmpty(detailedDisc.getValue().toString())||Double.valueOf( detailedDisc.getValue().toString())==0){
                        Obj= control.getDefValue();
                        textContent="100";
                    }
                }
                textContent=textContent==null?"":textContent;
                if(StringUtil.isNotEmpty(columnText)){
                    if(Detailed.containsKey(columnText)){
                        Detailed.put(columnText,textContent);
                    }else{
                        Detailed.put(StringUtil.underlineToCamel(columnText,"_"),textContent);
                    }
                }
                if(StringUtil.isNotEmpty(columnName)){
                    if(Detailed.containsKey(columnName)){
                        // A null value removes the entry from the row.
                        if(Obj==null)
                            Detailed.remove(columnName);
                        else
                            Detailed.put(columnName,Obj);
                    }else{
                        if(Obj==null)
                            Detailed.remove(StringUtil.underlineToCamel(columnName,"_"));
                        else
                            Detailed.put(StringUtil.underlineToCamel(columnName,"_"),Obj);
                    }
                }
                //更新所有关联控件数据
                switch (control.getClass().getSimpleName()){
                    //编辑控件不清空掉数据
                    case "ControlComEdit":ResetMap(control,control.getDataMap(),Detailed);break;
                    // ComEdit controls always refresh dependent fields from their data map; others
                    // clear them on a null value or refresh them when they have a data map.
                    default:
                    if(Obj==null){
                        ResetMap(control,null,Detailed);
                    }else{
                        if (control.getDataMap() != null) {ResetMap(control, control.getDataMap(), Detailed);}
                    }
                    break;
                }
            }
            // Formula columns are recomputed on the edited row.
            calculateDetail(selectGood);
            // editMode is 3 only for the redraw, then back to adding.
            editMode=3;
            supListViewAdapter.notifyDataSetChanged();
            editMode=1;
            // The origin marker is reset once the row is written.
            Detailed.put(OriginPriceColumn,"0");
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.EditScaleGoodItemFailure),ex);
        }

    }
    private void ResetMap(Control control,Map dataMap,Map Detailed){
        // Dependent fields are configuration items sourced from this control that also have a
        // source column.
        for(BillItem field:scaleConfig){
            if(control.getControlId().equals(field.getControlSourceId())){
                if(StringUtil.isNotEmpty(field.getSourceColumn())){
                    // With a data map only entries present in it are copied; a null map clears
                    // every dependent field.
                    if(dataMap!=null){
                        Object obj = StringUtil.getData(dataMap,field.getSourceColumn());
                        if(obj!=null){
                            String column=  field.getColumnName();
                            if(Detailed.containsKey(column)){
                                Detailed.put(column,obj);
                            }else{
                                column= StringUtil.underlineToCamel(column,"_");
                                Detailed.put(column,obj);
                            }
                        }
                    }else{
                        String column=  field.getColumnName();
                        if(Detailed.containsKey(column)){
                            Detailed.put(column,null);
                        }else{
                            column= StringUtil.underlineToCamel(column,"_");
                            Detailed.put(column,null);
                        }
                    }
                }
            }
        }
    }

//endregion

//region 设置数据
    /**
     * 设置item选中的商品信息
     * @param item
     */
    private void setItemSelectGood(Map item){
        try {
            showGoodView();
            // The origin price is remembered before the controls are loaded.
            getSelectItemOriginPrice(item);
            for (Control control : scaleControls) {
                String columnName=control.getColumnName();
                String controlText=control.getColumnText();
                // Text first, then value; a value also sets the text unless a text column exists
                // or the control is a date.
                if(StringUtil.isNotEmpty(controlText)){
                    String value=StringUtil.getDataStr(item,controlText);
                    if(StringUtil.isNotEmpty(value)){
                        control.setText(value);
                    }
                }
                if(StringUtil.isNotEmpty(columnName)) {
                    Object object = StringUtil.getData(item, columnName);
                    if (StringUtil.isNotEmpty(object)) {
                        control.setValue(object);
                        if(StringUtil.isEmpty(controlText) && !(control instanceof ControlDate)) {
                            control.setText(object.toString());
                        }
                    }
                }
            }
            // A gift row without origin or discounted price controls re-reads the price list, so
            // the origin price is remembered when the gift flag is cleared.
            if(detailedGift != null
                    && detailedOriginalPrice == null
                    && detailedDiscPrice == null){
                String value=StringUtil.getDataStr(item,detailedGift.getColumn());
                if(value != null) {
                    if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t")) {
                        // true, t or 1 in any case marks a gift.
                        afreshGetPrice(item);
                    }
                }
            }
        }catch (Exception ex) {
            AppUtil.Toast(this,getTAG()+getString(R.string.SetItemSelectGoodFailure),ex);
        }
    }

    /**
     * 计算选中商品的原始单价
     * @param item
     */
    private void getSelectItemOriginPrice(Map item){
        try{
            // With a discounted price control the current price is taken as the origin.
            if (detailedPrice != null && detailedDisc != null && detailedDiscPrice != null){
                item.put(OriginPriceColumn,StringUtil.getDataStr(item,detailedPrice.getColumn()));
                return;
            }
            // With an origin price control its column is taken.
            if(detailedPrice != null
                    && detailedDisc != null && detailedOriginalPrice != null){
                item.put(OriginPriceColumn,StringUtil.getDataStr(item,detailedOriginalPrice.getColumn()));
                return;
            }
            // Otherwise, only under rule 1, the origin is derived from price and discount.
            // Example: price 90 and discount 90 give 90*100/90 = 100; with default 1, a stored 0.9
            // gives 90/0.9 = 100.
            if(detailedPrice != null && detailedDisc != null){
                if(DiscChangePrice.equals(1)) {
                    String price = StringUtil.getDataStr(item, detailedPrice.getColumn());
                    String disc = StringUtil.getDataStr(item, detailedDisc.getColumn());
                    if (StringUtil.isNotEmpty(price) && StringUtil.isNotEmpty(disc) && detailedDisc.getDefValue() != null) {
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1d)) {
                            item.put(OriginPriceColumn, CalculatorUtil.calc(price + "/" + disc));
                        } else
                            item.put(OriginPriceColumn, CalculatorUtil.calc(price + "*100 / " + disc));
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetSelectItemOriginPriceFailure),ex);
        }
    }
//endregion

//region 查询条件

    /**
     * 查询电子秤中是否存在此商品
     * @param item
     * @return
     */
    private SupListViewItem findScaleGood(SupListViewItem item){
        try {
            if(supListView == null)
                return null;
            List<SupListViewItem> list=supListViewAdapter.getList();
            if(list != null){
                Integer index=0;
                for (SupListViewItem i :list) {
                    index++;
                    Boolean isfind=true;
                    int i1=0;
                    // Lines match when every control flagged isOnly has equal values in both.
                    for (Control control:scaleControls) {
                        if(control.isOnly()){
                            i1++;
                            Object value1=i.getData(control.getName());
                            Object value2=item.getData(control.getName());
                            // Both null counts as equal; exactly one null is a mismatch.
                            if(value1 == null || value2 == null){
                                if(value1 != null || value2 != null){
                                    isfind=false;
                                    continue;
                                }
                            }else{
                                // Numeric types compare as Doubles after true and false become 1
                                // and 0. Example: "1" and 1.0 match.
                                switch (control.getDataType()){
                                    case "Int":
                                    case "Long":
                                    case "Float":
                                    case "Double":
                                        if("false".equalsIgnoreCase(value2.toString())){
                                            value2=0;
                                        }else if("true".equalsIgnoreCase(value2.toString())){
                                            value2=1;
                                        }
                                        if("false".equalsIgnoreCase(value1.toString())){
                                            value1=0;
                                        }else if("true".equalsIgnoreCase(value1.toString())){
                                            value1=1;
                                        }
                                        Double dvalue1=Double.valueOf(String.valueOf(value2));
                                        Double dvalue2=Double.valueOf(String.valueOf(value1));
                                        if(!dvalue1.equals(dvalue2)){
                                            isfind=false;
                                        }
                                        break;
                                    // Text types compare as text, ignoring case.
                                    case "String":
                                    case "Boolean":
                                    case "DateTime":
                                        if(!String.valueOf(value2).equalsIgnoreCase(String.valueOf(value1)))
                                            isfind=false;
                                        break;
                                    // Other types must match both by equals and by text ignoring
                                    // case.
                                    default:
                                        if(!value2.equals(value1))
                                            isfind=false;
                                        if(!String.valueOf(value2).equalsIgnoreCase(String.valueOf(value1)))
                                            isfind=false;
                                }
                            }
                        }
                    }
                    // With no isOnly controls nothing matches, so every line is new; a match sets
                    // ScrollToPosition to its zero-based index.
                    if(i1 != 0 && isfind){
                        ScrollToPosition=index-1;
                        return i;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.FindScaleGoodFailure),ex);
        }
        return null;
    }
//endregion

//region 验证
    /**
     * 判断当前商品及批号是否可以继续填写
     * @param item
     * @return
     */
    public boolean isBatch(Map item){
        // Defaults to true, but a good lacking the batch mark column is not batch-managed.
        boolean isB=true;
        try {
            if (StringUtil.containColumn(item, batchMarkColumn)) {
                Object value=null;
                // The batch switch control's value takes priority over the good's column.
                if(detailedBatchSwitch != null){
                    value=detailedBatchSwitch.getValue();
                    if(value == null)
                        value= StringUtil.getData(item, batchMarkColumn);
                }else {
                    value= StringUtil.getData(item, batchMarkColumn);
                }
                // Booleans, Integers, Longs and t/true/1 text become "1", others of those types
                // "0", other types stay as they are, then must equal batchValue. Example: Boolean
                // true with batchValue "1" gives true.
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
                    } else if (value instanceof Long){
                        if (value.equals((long)1))
                            value = "1";
                        else
                            value = "0";
                    } else if (value instanceof String) {
                        if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                            value = "1";
                        else
                            value = "0";
                    }
                    if(!value.equals(batchValue))
                        isB=false;
                    else isB=true;
                }
            }else isB=false;
            // Also shows or hides the batch row as a side effect.
            if(detailedBatch != null) {
                boolean finalIsB = isB;
                AppUtil.setUI(this, context -> detailedBatch.getView().setVisibility(finalIsB?View.VISIBLE:View.GONE));
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsBatchFailure),ex);
        }
        return isB;
    }

    /**
     * 确定是否是批号输入信息
     * @return
     */
    public boolean isProduce(Map item){
        try {
            if (item != null) {
                if (StringUtil.containColumn(item, produceMarkColumn)) {
                    Object value = StringUtil.getData(item, produceMarkColumn);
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
                            if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                                value = "1";
                            else
                                value = "0";
                        }
                        // A matching production mark makes the field apply; otherwise the answer
                        // falls back to isBatch, so batch goods show it too. Long values are not
                        // normalised here.
                        if (value.equals(produceMarkValue))
                            return true;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsProduceFailure),ex);
        }
        return isBatch(item);
    }

    /**
     * 确定是否可以在输入电子秤
     * @return
     */
    public boolean isEffective(Map item){
        try {
            if (item != null) {
                if (StringUtil.containColumn(item, effectiveMarkColumn)) {
                    Object value = StringUtil.getData(item, effectiveMarkColumn);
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
                            if (String.valueOf(value).equalsIgnoreCase("t") || String.valueOf(value).equalsIgnoreCase("true") || String.valueOf(value).equalsIgnoreCase("1"))
                                value = "1";
                            else
                                value = "0";
                        }
                        if (value.equals(effectiveValue))
                            return true;
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.IsEffectiveFailure),ex);
        }
        // Falls back to isBatch, so batch goods also show the expiry date.
        return isBatch(item);
    }
//endregion

//region 列表事件

    /**
     * 添加商品
     * @param item
     */
    private void addGood(SupListViewItem item,boolean isAfreshGetPrice){
        try {
            // Type 6 accepts a new line only when every existing line has the same good id.
            switch (funTypeId.toString()) {
                case "6":
                    if(supListViewAdapter.getCount() > 0){
                        Object value=item.getData(goodIdColumn);
                        boolean hasSame=true;
                        for (SupListViewItem supLvi: supListViewAdapter.getVector()) {
                            Object value1=supLvi.getData(goodIdColumn);
                            if(!value.toString().equals(value1.toString())){
                                hasSame=false;
                                break;
                            }
                        }
                        if(!hasSame){
                            AppUtil.Toast(this,"仅允许添加一款商品！！！");
                            return;
                        }
                    }
                    break;
            }
            // -1 means scroll to the end unless findScaleGood finds a match.
            ScrollToPosition=-1;
            SupListViewItem SLV=findScaleGood(item);
            Map map=null;
            Double detailQty_value = null,qty_value=null;
            if(SLV == null){
                map=item.getDataSourceMap();
                supListViewAdapter.addItem(item);
            }else {
                // A match takes the new line's data, with quantities added. Example: existing 2
                // plus new 1 gives 3.
                if(detailedQty != null){
                    detailQty_value = SLV.getDouble(detailedQty.getName());
                    qty_value = item.getDouble(detailedQty.getName());
                }
                if( detailQty_value == null)
                    detailQty_value=0d;
                if(qty_value == null)
                    qty_value=0d;
                // The row keeps its object but takes the new line's data source, so other fields
                // get the new values.
                SLV.setDataSource(item.getDataSource());
                map=SLV.getDataSourceMap();
                if(detailedQty != null){
                    if(map.containsKey(detailedQty.getName())){
                        map.put(detailedQty.getName(),qty_value+detailQty_value);
                    }else{
                        map.put(StringUtil.underlineToCamel(detailedQty.getName(),"_"),qty_value+detailQty_value);
                    }
                }
            }
            // Recomputes formulas, scrolls and redraws.
            updateGood(map);
            // A bound quantity control also pushes the merged row into its dependent fields.
            if(detailedQty != null && detailedQty.getBind()){
                upDataItemData(map,map,detailedQty);
            }
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.AddGoodFailure),ex);
        }
    }

    /**
     * 更新商品
     */
    private void updateGood(Map map){
        try{
            // Formulas are recomputed before the redraw.
            calculateDetail(map);
            AppUtil.setUI(this, context -> {
                try {
                    if (ScrollToPosition != null && !ScrollToPosition.equals(-1)) {
                        supListView.smoothScrollToPosition(ScrollToPosition);
                    } else {
                       supListView.smoothScrollToPosition(supListViewAdapter.getCount());
                    }
                    editMode=3;
                    supListViewAdapter.notifyDataSetChanged();
                    editMode=1;
                    // After a camera scan with Return set, the scanner reopens with that flag.
                    if(isFromScan && isReturn){
                        openScan(isReturn);
                        isFromScan=false;
                        isReturn=false;
                    }
                }catch (Exception ex) {
                    editMode =1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(getBaseContext(),getTAG()+"ScrollGoodRowError",ex);
                }
            });
        }catch (Exception ex){
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this,getTAG()+getString(R.string.UpdataGoodFailure),ex);
        }
    }
//endregion

//region 处理数据

    /**
     * 数据发生改变时需要修改源数据
     * @param source
     * @param select
     * @param control
     */
    final void upDataItemData(Map source,Object select, Control control){
        try {
            if(select != null){
                int intType=-1;
                // The runtime class name picks the branch; types not listed, such as numbers,
                // change nothing.
                switch (select.getClass().getSimpleName()){
                    case "SelectItem":
                        intType=0;
                        break;
                    case "Map":
                        intType=1;
                        break;
                    case "HashMap":
                        intType=2;
                        break;
                    case "LinkedTreeMap":
                        intType=3;
                        break;
                    case "String":
                        intType=4;
                        break;
                }
                switch (intType) {
                    case 0:
                        // The selection's map goes into the row for this control, then dependent
                        // items follow.
                        StringUtil.modifySourceByControlSelect(source, ((SelectItem) select).getDataMap(), control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    switch (typeId) {
                                        // Type 6 writes the selection text to its column and, when
                                        // bound to another control, repeats for that control.
                                        case 6:
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), ((SelectItem) select).getString());
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        // Type 4 copies the selection's field by source column,
                                        // else column name.
                                        case 4:
                                            String fname = billItem.getSourceColumn();
                                            if (StringUtil.isEmpty(fname))
                                                fname = billItem.getColumnName();
                                            Object obj = ((SelectItem) select).getData(fname);
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), obj);
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        StringUtil.modifySourceByControlSelect(source, (Map) select, control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    switch (typeId) {
                                        case 6:
                                            // For maps the type 6 text is read by the control's
                                            // column, empty when missing.
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), StringUtil.getData((Map) select, control.getColumn(), ""));
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        case 4:
                                            String fname = billItem.getSourceColumn();
                                            if (StringUtil.isEmpty(fname))
                                                fname = billItem.getColumnName();
                                            Object obj = StringUtil.getData((Map) select, fname);
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), obj);
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    // Plain text clears dependent type 4 fields that have a source column.
                    case 4:
                        StringUtil.modifySourceByControlStr(source, (String) select, control);
                        if (scaleConfig != null && scaleConfig.size() > 0) {
                            for (BillItem billItem : scaleConfig) {
                                if (control.getControlId().equals(billItem.getControlSourceId())) {
                                    Integer typeId = billItem.getTypeId();
                                    if (typeId == null)
                                        typeId = -1;
                                    switch (typeId) {
                                        case 6:
                                            StringUtil.modifySourceItem(source, billItem.getColumnName(), select);
                                            if (billItem.getControl() != null && billItem.getBind()) {
                                                upDataItemData(source, select, billItem.getControl());
                                            }
                                            break;
                                        case 4:
                                            if (StringUtil.isNotEmpty(billItem.getSourceColumn())) {
                                                StringUtil.modifySourceItem(source, billItem.getColumnName(), null);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                }
            }else{
                // Null clears the control's fields and every dependent field with a source column.
                StringUtil.modifySourceByControlStr(source,null,control);
                if(scaleConfig != null && scaleConfig.size()>0){
                    for (BillItem billItem:scaleConfig) {
                        if(control.getControlId().equals(billItem.getControlSourceId())) {
                            if(StringUtil.isNotEmpty(billItem.getSourceColumn())) {
                                StringUtil.modifySourceItem(source,billItem.getColumnName(),null);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.UpDataItemDataFailure),ex);
        }
    }

    /**
     * 明细计算
     * @param source
     */
    final void calculateDetail(Map source){
        try {
            // Formulas run in configuration order on the same map, so a later formula sees earlier
            // results.
            if (formulaList.size() > 0) {
                for (BillItem billItem : formulaList) {
                    try {
                        String value = CalculatorUtil.getCalculateValue(this, billItem.getFormula(), source, null, null);
                        source.put(StringUtil.underlineToCamel(billItem.getName(),"_"), value);
                    } catch (Exception ex) {
                        // One failing formula stops the rest and names the column.
                        throw new Exception("列" + billItem.getName() + "计算错误");
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.CalculateDetailFailure),ex);
        }
    }
//endregion

    /**
     * 获取商品单位
     * @param listViewControl
     * @param source
     */
    private void getItemUnit(ListViewControl listViewControl,Map source) {
        try {
            if(detailedUnit != null) {
                ParameterBuilder parameterBuilder =new ParameterBuilder(source,detailedUnit);
                BillParameter billParameter =parameterBuilder
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()
                        .setBatch()
                        .getBillParameter();
                WebApi webApi = new WebApi(new ApiListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The first entry of a list result becomes the unit.
                            Object data = StringUtil.getDAT(result);
                            if(data instanceof List){
                                if(((List) data).size()>0){
                                    data=((List) data).get(0);
                                }else{
                                    data=null;
                                }
                            }
                            if (data != null) {
                                // Stored as the control default and written into the row.
                                detailedUnit.setDefValue(data);
                                upDataItemData(source,data,detailedUnit);
                            }
                            // Stock is refreshed afterwards, also after a failure.
                            getItemStockQty(listViewControl, source);
                        } catch (Exception ex) {
                            getItemStockQty(listViewControl, source);
                            AppUtil.Toast(ScaleActivity.this, getTAG()+getString(R.string.GetResultValueError), ex);
                        }
                    }

                    @Override
                    public void onFailed(BaseData result) {
                        getItemStockQty(listViewControl, source);
                        AppUtil.Toast(ScaleActivity.this, getTAG()+getString(R.string.GetGoodUnitError)+"," + result.getMessage());
                    }
                }, ScaleActivity.this);
                webApi.setContent(billParameter);
                // Uses the getGoodUnit resource address, not the control's web API.
                webApi.setUrl(getString(R.string.getGoodUnit));
                ApiManager.getInstance().sendMsg(detailedUnit.getItem(), billParameter, webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this,getTAG()+getString(R.string.GetItemStockQtyFailure),ex);
        }
    }
    //endregion

    //region 获取原单价
    final void getItemOriginPrice(final ListViewControl listViewControl, final Map map) {
        try {
            // Only a ComEdit origin price is fetched; otherwise the price is fetched with
            // isChangeOrgPrice true.
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                BillParameter billParameter = new ParameterBuilder(map, detailedOriginalPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                // The content here is always parsed as a JSON string.
                                PriceResult priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                List<String> priceOrder = priceResult.getOrderList();

                                //处理取价顺序
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(pricedetail,"name"),
                                        detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                handlerItemOrgOrder(listViewControl, priceOrder, selectItems, map);
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
                            }
                        }
                    }
                }, this);

                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getOrgPrice));
                ApiManager.getInstance().sendMsg(listViewControl.getControl().getItem(), billParameter, webApi);
            } else {
                getItemPrice(listViewControl, map, true);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemOriginPriceFailure),ex);
        }
    }

    //处理原单价取价顺序
    private void handlerItemOrgOrder(ListViewControl listViewControl, List<String> priceOrders, List<SelectItem> pricedetail, Map map) {
        SelectItem selectItem = null;
        boolean isChangePrice = false;
        Control columnControl = null;
        if (priceOrders != null && priceOrders.size() > 0) {
            isChangePrice = true;
            //获取取价顺序中控件
            for (String order : priceOrders) {
                if (selectItem != null) break;
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    if(data != null){
                        if (StringUtil.isNotEmpty(data.toString())) {
                            if (data.toString().equalsIgnoreCase(order)) {
                                if (sitem.getDouble() != null && sitem.getDouble() != 0) {
                                    selectItem = sitem;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (selectItem != null) {
                final SelectItem item = selectItem;
                //处理更新界面数据
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, item, detailedOriginalPrice);
                        //更新原单价对应字段
                        map.put(OriginPriceColumn, item.getText());
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            } else {
                // No non-zero entry: the origin becomes 0.
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, "0", detailedOriginalPrice);
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            }
        }
        // Continues to the price only when the changed cell is the unit.
        Object data = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
        if(data != null && data instanceof  Control){
            columnControl = (Control)data;
        }
        //判断切换的控件是否为单位
        if (columnControl != null) {
            switch (columnControl.getMark()) {
                case "单位":
                    getItemPrice(listViewControl, map, isChangePrice);
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region 获取商品价格
    private void getItemPrice(final ListViewControl listViewControl, final Map map, final Boolean isChangeOrgPrice) {
        try {
            if (detailedPrice != null) {
                BillParameter billParameter = new ParameterBuilder(map, detailedPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                // Only combo cells trigger the price request.
                if (listViewControl instanceof ListViewControlCom || listViewControl instanceof ListViewControlComEdit) {
                    WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity resultEntity) {
                            if (resultEntity != null && resultEntity.getCode() == 1) {
                                try {
                                    PriceResult priceResult=null;
                                    if(resultEntity.getContent() instanceof String){
                                        priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                    }else if(resultEntity.getContent() instanceof PriceResult){
                                        priceResult = (PriceResult) resultEntity.getContent();
                                    }

                                    List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                    List<String> priceOrder = priceResult.getOrderList();

                                    //处理取价顺序
                                    List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices( pricedetail,"name"),
                                            detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    handlerItemPriceOrder(listViewControl, map, priceOrder, selectItems, isChangeOrgPrice);
                                } catch (Exception ex) {
                                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceFailure), ex);
                                }
                            }
                        }
                    }, this);

                    webApi.setContent(billParameter);
                    webApi.setUrl(getString(R.string.getGoodPriceList));
                    ApiManager.getInstance().sendMsg(detailedPrice.getItem(), billParameter, webApi);
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemPriceFailure),ex);
        }

    }

    //处理商品价格取价顺序
    private void handlerItemPriceOrder(ListViewControl listViewControl, Map map, List<String> priceOrders, List<SelectItem> pricedetail, boolean isChangeOrgPrice) {
        SelectItem selectItem = null;
        boolean isChangePrice = false;
        if (priceOrders != null && priceOrders.size() > 0) {
            isChangePrice = true;
            //获取取价顺序中控件
            for (String order : priceOrders) {
                if (selectItem != null) break;
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    if(data!=null){
                        if (StringUtil.isNotEmpty(data.toString())) {
                            if (data.toString().equalsIgnoreCase(order)) {
                                if (sitem.getDouble() != null && sitem.getDouble() != 0) {
                                    selectItem = sitem;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // An empty order shows a toast, changes nothing and skips the stock refresh.
            AppUtil.Toast(this, "取价顺序为空");
        }
        if (selectItem!=null) {
            final SelectItem item = selectItem;
            //处理更新界面数据
            AppUtil.setUI(ScaleActivity.this, (context) -> {
                try {
                    // Writes the price, then the origin by the dialog's rules, then
                    // OriginPriceColumn from the item's text.
                    upDataItemData(map, item, detailedPrice);
                    if (!isChangeOrgPrice && detailedOriginalPrice!=null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(map, item, detailedOriginalPrice);
                    }else if(detailedOriginalPrice!=null && !(detailedOriginalPrice instanceof ControlComEdit)){
                        StringUtil.modifySourceByControlStr(map, item.getText(), item.getName(), detailedOriginalPrice);
                    }
                    //更新原单价对应字段
                    map.put(OriginPriceColumn, item.getText());
                    //计算折扣
                    changePrice(detailedDisc, map);
                    // Refreshes stock after the price.
                    getItemStockQty(listViewControl, map);//获取库存
                } catch (Exception ex) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });

        } else {
            if (isChangePrice) {
                AppUtil.setUI(ScaleActivity.this, (context) -> {
                    try {
                        upDataItemData(map, "0", detailedPrice);
                        if (!isChangeOrgPrice && detailedOriginalPrice!=null && detailedOriginalPrice instanceof ControlComEdit) {
                            upDataItemData(map, "0", detailedOriginalPrice);
                            map.put(OriginPriceColumn, "0");
                        }else if(detailedOriginalPrice!=null && !(detailedOriginalPrice instanceof ControlComEdit)){
                            upDataItemData(map, "0", detailedOriginalPrice);
                            map.put(OriginPriceColumn, "0");
                        }
                        getItemStockQty(listViewControl,map);  //获取库存
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure),ex);
                    }
                });
            }
        }
    }
    //endregion


    //region 获取库存
    private void getItemStockQty(final ListViewControl listViewControl, final Map map) {
        try{
            if (detailedStock != null) {
                BillParameter billParameter = new ParameterBuilder(map, detailedStock)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                final WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                // The content's text is the stock quantity.
                                final String stockQty = resultEntity.getContent().toString();
                                //更新库存字段
                                AppUtil.setUI(ScaleActivity.this, (context) -> {
                                    try {
                                        upDataItemData(map, stockQty, detailedStock);
                                    } catch (Exception ex) {
                                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                                    }
                                });
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                            }

                        }
                    }
                }, this);
                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getGoodStockQty));
                ApiManager.getInstance().sendMsg(detailedStock.getItem(),billParameter,webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure),ex);
        }
    }

    //重新获取商品价格
    private void afreshGetPrice(final Map dates) {
        try {
            if (detailedPrice != null) {
                BillParameter billParameter = new ParameterBuilder(dates, detailedPrice)
                        .setStoreId()
                        .setGoodId()
                        .setUnitId()
                        .setGiftId()//添加赠送数量
                        .setBatch()
                        .getBillParameter();

                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity resultEntity) {
                        if (resultEntity != null && resultEntity.getCode() == 1) {
                            try {
                                PriceResult priceResult=null;
                                if(resultEntity.getContent() instanceof String){
                                    priceResult = JsonUtil.toObject(resultEntity.getContent().toString(), PriceResult.class);
                                }else if(resultEntity.getContent() instanceof PriceResult){
                                    priceResult = (PriceResult) resultEntity.getContent();
                                }

                                List<LinkedTreeMap> pricedetail = priceResult.getPriceList();
                                List<String> priceOrder = priceResult.getOrderList();

                                //处理取价顺序
                                List<SelectItem> selectItems = AppUtil.ConvertToItem(PermissionUtil.filterPrices(pricedetail,"name"),
                                        detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                afreshHandlerPriceOrder(priceOrder, dates, selectItems);
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
                            }
                        }
                    }
                }, this);

                webApi.setContent(billParameter);
                webApi.setUrl(getString(R.string.getGoodPriceList));
                ApiManager.getInstance().sendMsg(detailedPrice.getItem(), billParameter, webApi);
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.AfreshGetPriceFailure),ex);
        }

    }

    /**
     * 重新读取价格
     */
    private void afreshHandlerPriceOrder(List<String> priceOrders, Map dates, List<SelectItem> pricedetail) {
        // Stores the name of the first non-zero priced entry in order as origin price, else "0";
        // controls are untouched.
        boolean isChange = false;
        if (priceOrders != null && priceOrders.size() > 0) {
            for (String order : priceOrders) {
                for (SelectItem sitem : pricedetail) {
                    Object data = sitem.getData("name");
                    //判断取价顺序
                    if(StringUtil.isNotEmpty(data)) {
                        if (data.toString().equalsIgnoreCase(order)) {
                            if (sitem.getDouble()!=null && sitem.getDouble() != 0) {
                                dates.put(OriginPriceColumn, sitem.getName());
                                isChange = true;
                                break;
                            }
                        }
                    }
                }
                if (isChange) {
                    break;
                }
            }
        }
        if (!isChange) {
            dates.put(OriginPriceColumn, "0");
        }
    }
    //endregion

    //region 更改单据价格
    private void changePrice(Control changeControl, Map map) {
        try{
            // Three setups are handled, chosen by which controls exist. With a discounted price
            // control, a price or discount change recomputes the discounted price, and a
            // discounted price change recomputes the discount.
            if (detailedPrice!=null && detailedDisc!=null && detailedDiscPrice!=null){
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc)
                        .setDiscPrice(detailedDiscPrice);
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率
                String discPrice = changePriceBulider.getDiscPrice();//取折后价

                // Example: price 50 and discount 80 give 50/100*80 = 40.
                if (detailedPrice == changeControl){
                    //折后价=单价*折扣率
                    discPrice = CalculatorUtil.calc(price + "/100*" + disc);
                    // A null map changes the dialog controls, otherwise the row map.
                    if (map == null){
                        detailedDiscPrice.setText(discPrice);
                        detailedDiscPrice.setValue(discPrice);
                    }else{
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(),discPrice);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(),"_"),discPrice);
                        }
                    }
                }else if(detailedDisc == changeControl){
                    //折后价=单价*折扣率
                    discPrice = CalculatorUtil.calc(price + "/100*" + disc);
                    if (map == null){
                        detailedDiscPrice.setText(discPrice);
                        detailedDiscPrice.setValue(discPrice);
                    }else{
                        if (map.containsKey(detailedDiscPrice.getColumn())) {
                            map.put(detailedDiscPrice.getColumn(),discPrice);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedDiscPrice.getColumn(),"_"),discPrice);
                        }
                    }
                }else if(detailedDiscPrice == changeControl){
                    //折扣率=折后价/单价*100，单价为0时折扣率为100
                    disc = "100";
                    // Example: discounted price 40 and price 50 give 80; a zero price leaves 100.
                    if (!Double.valueOf(price).equals(0.0)){
                        disc = CalculatorUtil.calc(discPrice + "/" + price + "*100");
                    }
                    if (map == null){
                        String cacldisc = "";
                        // With default 1 the value is stored as a fraction, 80 becoming 0.8, while
                        // the text keeps 80.
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        detailedDisc.setText(disc);
                        detailedDisc.setValue(cacldisc);
                    }else{
                        //如果默认值为1，那么对值进行处理
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            disc = CalculatorUtil.calc(disc + "/100");
                        }
                        if (map.containsKey(detailedDisc.getColumn())) {
                            map.put(detailedDisc.getColumn(), disc);
                        } else {
                            map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(),"_"),disc);
                        }
                    }
                }
            }else if (detailedPrice!=null && detailedDisc!=null && detailedOriginalPrice!=null){
                //变动价组件
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc)
                        .setOriginPrice(detailedOriginalPrice);
                // With an origin price control, a price change recomputes the discount; a discount
                // or origin change recomputes the price.
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率
                String oldPrice = changePriceBulider.getOriginPrice();//取原单价

                // Example: price 45 and origin 50 give 90; origin 0 leaves 100.
                if (detailedPrice == changeControl){
                    //折扣率=单价/原单价*100，原单价为0时折扣率为100
                    disc = "100";
                    if (!Double.valueOf(oldPrice).equals(0.0)){
                        disc = CalculatorUtil.calc(price + "/" + oldPrice + "*100");
                    }
                    if (map == null){
                        String cacldisc = "";
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        detailedDisc.setText(disc);
                        detailedDisc.setValue(cacldisc);
                    }else{
                        String cacldisc = "";
                        //如果默认值为1，那么对值进行处理
                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                            cacldisc = CalculatorUtil.calc(disc + "/100");
                        }else{
                            cacldisc = disc;
                        }
                        StringUtil.modifySourceByControlStr(map,disc,cacldisc, detailedDisc);
                    }
                }else if(detailedDisc == changeControl){
                    //单价=原单价*折扣率
                    if (Double.valueOf(oldPrice)==0){
                        return;
                    }
                    // Example: origin 50 and discount 90 give 45.
                    price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                    if (map == null){
                        detailedPrice.setText(price);
                        detailedPrice.setValue(price);
                    }else{
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(),price);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(),"_"),price);
                        }
                    }
                }else if(detailedOriginalPrice == changeControl){
                    //单价=原单价*折扣率
                    price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                    if (map == null){
                        detailedPrice.setText(price);
                        detailedPrice.setValue(price);
                    }else{
                        if (map.containsKey(detailedPrice.getColumn())) {
                            map.put(detailedPrice.getColumn(),price);
                        }else{
                            map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(),"_"),price);
                        }
                    }
                }
            }else if (detailedPrice!=null && detailedDisc!=null){
                //变动价组件
                ChangePriceBulider changePriceBulider = new ChangePriceBulider()
                        .setMap(map)
                        .setPrice(detailedPrice)
                        .setDisc(detailedDisc);
                // With only price and discount, changes act only under rule 1.
                String price = changePriceBulider.getPrice();//取单价
                String disc = changePriceBulider.getDisc();//取折扣率

                if (detailedPrice == changeControl){
                    //配置为1时，单价改变后折扣率重置为100
                    if (DiscChangePrice==1){
                        if (map == null){
                            detailedDisc.setText("100");
                            detailedDisc.setValue("100");
                        }else{
                            String cacldisc = "";
                            String calcPrice = "100";
                            //如果默认值为1，那么对值进行处理
                            if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                // With default 1 the reset value is 1 rather than 100.
                                cacldisc = CalculatorUtil.calc("100" + "/100");
                            }else{
                                cacldisc = calcPrice;
                            }
                            if (map.containsKey(detailedDisc.getColumn())) {
                                map.put(detailedDisc.getColumn(),cacldisc);
                            }else{
                                map.put(StringUtil.underlineToCamel(detailedDisc.getColumn(),"_"),cacldisc);
                            }
                        }
                    }
                }else if(detailedDisc == changeControl){
                    //折扣改变时按原单价重新计算单价
                    if (DiscChangePrice==1){
                        if(StringUtil.isNotEmpty(OriginPriceColumn)) {
                            // The remembered origin price, falling back to the current price.
                            Object oldPrice = StringUtil.getData(map, OriginPriceColumn, price);//取原单价
                            price = CalculatorUtil.calc(oldPrice + "/100*" + disc);
                            if (map == null) {
                                detailedPrice.setText(price);
                                detailedPrice.setValue(price);
                            } else {
                                if (map.containsKey(detailedPrice.getColumn())) {
                                    map.put(detailedPrice.getColumn(), price);
                                } else {
                                    map.put(StringUtil.underlineToCamel(detailedPrice.getColumn(), "_"), price);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(this, getTAG() + getString(R.string.ChangePriceFailure),ex);
        }
    }
    /**
     * The mark picks the field and listeners; controls with other marks are only indexed.
     */
    private void BindScaleMarkControl(Control control) {
        try {
            switch (control.getMark()) {
                case "商品":
                    detailedGood = control;
                    detailedGood.setReadOnly(true);
                    break;
                case "条码":
                    detailedBarcode = control;
                    break;
                case "单位":
                    detailedUnit = control;
                    if (control instanceof ControlCom) {
                        // A unit chosen while the dialog is open reruns the chain from the origin
                        // price.
                        control.setOnSelectDataListener((control1, select, selects) -> {
                            if (normalDialog != null && normalDialog.isShowing()) {
                                getOriginPrice(false, selectGood);
                            }
                        });
                    }
                    break;
                case "单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedPrice = control;
                    if (control instanceof ControlComEdit || control instanceof ControlCom) {
                        // Tapping a combo price loads the price list on first use, then shows the
                        // selector.
                        control.getSelectView().setOnClickListener(view -> {
                            try {
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        getPrice(getScaleParameter(), false, true, selectGood, (context, mapSelect, success) -> AppUtil.setUI(ScaleActivity.this, context1 -> {
                                            if (detailedPrice instanceof ControlComEdit) {
                                                ((ControlComEdit) detailedPrice).showSelectComboDialog(ScaleActivity.this);
                                            } else if (detailedPrice instanceof ControlCom) {
                                                ((ControlCom) detailedPrice).showSelectComboDialog(ScaleActivity.this);
                                            }
                                        }));
                                    }
                                } else {
                                    AppUtil.setUI(ScaleActivity.this, context -> {
                                        if (detailedPrice instanceof ControlComEdit) {
                                            ((ControlComEdit) detailedPrice).showSelectComboDialog(ScaleActivity.this);
                                        } else if (detailedPrice instanceof ControlCom) {
                                            ((ControlCom) detailedPrice).showSelectComboDialog(ScaleActivity.this);
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.DetailedPriceOnClickFailure), ex);
                            }
                        });
                        // Picking a price reprices the dialog fields.
                        detailedPrice.setOnSelectDataListener(((control1, select, selects) -> changePrice(control1, null)));
                        detailedPrice.getContentView().addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                try {
                                    // Typed text: empty becomes "0", the long hint text keeps the
                                    // current text; the value becomes a Double and the chosen item
                                    // is cleared.
                                    if (!charSequence.toString().equalsIgnoreCase(detailedPrice.getText()) || !charSequence.toString().equalsIgnoreCase(detailedPrice.getLongHintText())) {
                                        String value = charSequence.toString();
                                        if (StringUtil.isEmpty(charSequence.toString())) {
                                            value = "0";
                                        }
                                        if (charSequence.toString().equalsIgnoreCase(detailedPrice.getLongHintText())) {
                                            value = detailedPrice.getText();
                                        }

                                        detailedPrice.setText(value, false);
                                        detailedPrice.setValue(Double.valueOf(value));
                                        detailedPrice.setContent(null);
                                        // Repricing only happens while the price field has focus
                                        // in the dialog.
                                        if (normalDialog != null && normalDialog.getCurrentFocus() == detailedPrice.getContentView()) {
                                            changePrice(detailedPrice, null);
                                        }
                                    }
                                } catch (Exception e) {
                                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.DetailedPriceTextWatcherFailure), e);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                    }
                    break;
                case "折后单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedDiscPrice = control;
                    // Same handling for the discounted price, without clearing content.
                    detailedDiscPrice.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                if (!charSequence.toString().equalsIgnoreCase(detailedDiscPrice.getText()) || !charSequence.toString().equalsIgnoreCase(detailedDiscPrice.getLongHintText())) {
                                    String value = charSequence.toString();
                                    if (StringUtil.isEmpty(charSequence.toString())) {
                                        value = "0";
                                    }
                                    if (charSequence.toString().equalsIgnoreCase(detailedDiscPrice.getLongHintText())) {
                                        value = detailedDiscPrice.getText();
                                    }

                                    detailedDiscPrice.setText(value, false);
                                    detailedDiscPrice.setValue(Double.valueOf(value));
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDiscPrice.getContentView()) {
                                        changePrice(detailedDiscPrice, null);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.DetailedDiscPriceTextWatcherFailure), e);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                case "税率":
                    detailedTax = control;
                    control.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    break;
                case "含税单价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedTaxPrice = control;
                    break;
                case "数量":
                    detailedQty = control;
                    break;
                case "批号":
                    detailedBatch = control;
                    // A chosen batch copies production and expiry dates from its row and refreshes
                    // stock only.
                    detailedBatch.setOnSelectDataListener((control1, select, selects) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent(selects);
                                String produceColumn = StringUtil.isEmpty(detailedProduce.getSourceColumn()) ? detailedProduce.getColumn() : detailedProduce.getSourceColumn();
                                Object produce = StringUtil.getData((Map) select, produceColumn);
                                if (produce != null) {
                                    detailedProduce.setValue(produce);
                                }
                            }
                            if (detailedEffective != null) {
                                detailedEffective.setContent(selects);
                                String effColumn = StringUtil.isEmpty(detailedEffective.getSourceColumn()) ? detailedEffective.getColumn() : detailedEffective.getSourceColumn();
                                Object eff = StringUtil.getData((Map) select, effColumn);
                                if (eff != null) {
                                    detailedEffective.setValue(eff);
                                }
                            }
                            // Empty callback, so no further chain step runs.
                            getStockQty(getScaleParameter(), selectGood, false, (context2, selGoods, success1) -> {
                            });
                        } catch (Exception ex) {
                            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.DetailedBatchSetOnSelectDataListenerFailure), ex);
                        }
                    });
                    break;
                case "备注":
                    detailedMemo = control;
                    break;
                case "折扣":
                    detailedDisc = control;
                    // Without the yxdz option the discount is read-only.
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    // Reject a leading zero typed into an empty or fully selected field
                    detailedDisc.getContentView().setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                        // Example: in an empty field, or with all text selected, typing 0 is
                        // rejected; typing 0 after 1 gives 10.
                        if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length() && source.equals("0"))) {
                            return "";
                        }
                        return null;
                    }});
                    detailedDisc.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                if (!charSequence.toString().equalsIgnoreCase(detailedDisc.getText())) {
                                    String value = charSequence.toString();
                                    if (StringUtil.isEmpty(charSequence.toString())) {
                                        value = "0";
                                    }
                                    detailedDisc.setText(value, false);
                                    // With default 1 the value is a fraction: text 85 gives 0.85.
                                    if (detailedDisc.getDefValue() != null) {
                                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                            detailedDisc.setValue(Double.valueOf(value) / 100);
                                        } else {
                                            detailedDisc.setValue(Double.valueOf(value));
                                        }
                                    }
                                    // Repricing only while the discount field has focus in the
                                    // dialog.
                                    if (normalDialog != null && normalDialog.getCurrentFocus() == detailedDisc.getContentView()) {
                                        changePrice(detailedDisc, null);
                                    }
                                }
                            } catch (Exception e) {
                                AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.DetailedDiscTextWatcherFailure), e);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                case "原价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedOriginalPrice = control;
                    ControlUtil.BindOriginalPriceEvent(ScaleActivity.this, detailedOriginalPrice, normalDialog, ((control1, select) -> {
                        changePrice(control1, select);
                    }));
                    break;
                case "换货":
                    detailedReplace = control;
                    if (control instanceof ControlCom) {
                        // A new replacement choice reruns the chain from the unit step.
                        control.setOnSelectDataListener((control1, select, selects) -> getUnit(false, selectGood));
                    }
                    break;
                case "仓库":
                    detailedStore = control;
                    if (control instanceof ControlCom) {
                        ((ControlCom) control).setOnSelectDataListener((control1, select, selects) -> getUnit(false, selectGood));
                    }
                    break;
                case "赠品":
                    detailedGift = control;
                    // A gift line is priced at zero; otherwise the good's origin price is restored
                    ((ControlCom) control).setOnSelectDataListener((Control.OnSelectDataListener<Map>)(control1, select, selects) -> {
                        try {
                            Object isGift = StringUtil.getData(select, control1.getValueColumn());
                            if (isGift != null) {
                                String orginPri;
                                // No remembered origin price counts as "0".
                                if (selectGood.get(OriginPriceColumn) == null){
                                    orginPri = "0" ;
                                }
                                else {
                                    orginPri = selectGood.get(OriginPriceColumn).toString();
                                }

                                // 0, false or f restores the remembered origin price; 1, true or t
                                // sets the price to 0; other values change nothing.
                                switch (isGift.toString().toLowerCase()) {
                                    case "0":
                                    case "false":
                                    case "f": {
                                        if (detailedPrice != null) {
                                            if (StringUtil.isNotEmpty(orginPri)) {
                                                detailedPrice.setText(orginPri);
                                                detailedPrice.setValue(Double.valueOf(orginPri));
                                            } else {
                                                detailedPrice.setText("0");
                                                detailedPrice.setValue(0);
                                            }
                                            changePrice(detailedPrice, null);
                                        }
                                        break;
                                    }
                                    case "1":
                                    case "true":
                                    case "t": {
                                        if (detailedPrice != null) {
                                            if (normalDialog != null && normalDialog.isShowing()) {
                                                if (!orginPri.equalsIgnoreCase(detailedPrice.getText())) {
                                                    StringUtil.isEmpty(detailedPrice.getContentView().getText().toString());
                                                }
                                            }

                                            detailedPrice.setText("0");
                                            detailedPrice.setValue(0);
                                        }
                                        changePrice(detailedPrice, null);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppUtil.Toast(ScaleActivity.this, getTAG() + "DetailedGift OnSelectDataListener Failure:", ex);
                        }
                    });
                    break;
                case "机构":
                    detailedShop = control;
                    break;
                case "调拨仓库":
                    detailedAllocationStore = control;
                    // Hide the source store from the allocation target choices
                    control.setControlDataFilterListener((context, control1, select, items) -> {
                        // Example: store S1 removes S1 from the allocation choices.
                        if (detailedStore != null && detailedStore.getValue() != null) {
                            List<SelectItem> itemList = new ArrayList<>();
                            for (SelectItem item : items) {
                                if (!item.getName().equals(detailedStore.getValue().toString())) {
                                    itemList.add(item);
                                }
                            }
                            return itemList;
                        }
                        return items;
                    });
                    break;
                case "调拨机构":
                    detailedAllocationShop = control;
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
                case "可用量":
                    detailedAvailableStock = control;
                    break;
                case "成本价":
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedCostPrice = control;
                    break;
            }
        } catch (Exception ex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.BindScaleMarkControlFailure), ex);
        }
    }

    final void openScan(boolean AutoOrHand) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(ScaleActivity.this, Capture.class);

            bundle.putString("BillName", scaleName);
            SerializableControls serializableControls = new SerializableControls();
            // Sent as isReturn; the Return extra read in onActivityResult decides whether
            // updateGood reopens the scanner.
            bundle.putBoolean("isReturn", AutoOrHand);
            bundle.putSerializable("DetailedControls", serializableControls);
            intent.putExtras(bundle);
            // Request code 0, handled in onActivityResult.
            this.startActivityForResult(intent, 0);
        } catch (Exception ex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OpenScanFailure), ex);
        }
    }

    private void uploadScale() {
        try {
            List<Map> saveDetaileds = new ArrayList<>();
            // An empty list shows a toast and sends nothing.
            if (supListViewAdapter != null && supListViewAdapter.getVector() != null && supListViewAdapter.getList().size() > 0) {
                for (SupListViewItem item :
                        supListViewAdapter.getVector()) {
                    saveDetaileds.add(item.getDataSourceMap());
                }
            } else {
                AppUtil.Toast(ScaleActivity.this, "无待上传数据！");
                return;
            }
            // All row maps go as the Detailed list of one SaveBillParameter with this scale's id
            // and name.
            SaveBillParameter parameter = new SaveBillParameter();
            parameter.setBillId(scaleId);
            parameter.setBillName(scaleName);
            parameter.setDetailed(saveDetaileds);
            loadingDialog = new LoadingDialog(ScaleActivity.this, "上传中...");
            loadingDialog.show();
            if (StringUtil.isEmpty(uploadApiUrl)) {
                uploadApiUrl = getString(R.string.uploadScale);
            }
            WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    try {
                        if (subjects != null) {
                            if (subjects.getCode() == 1) {
                                AppUtil.Toast(ScaleActivity.this, "上传成功！", Toast.LENGTH_SHORT, Gravity.CENTER);
                                // Success clears every line.
                                AppUtil.setUI(ScaleActivity.this, context -> clearScale());
                            } else {
                                AppUtil.Toast(ScaleActivity.this, subjects.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        } else {
                            AppUtil.Toast(ScaleActivity.this, "上传出错，请重试", Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.SaveBillFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    AppUtil.Toast(ScaleActivity.this, e.getMessage());
                }
            }, this);
            webApi.setContent(JsonUtil.toJson(parameter));
            webApi.setUrl(uploadApiUrl);
            ApiManager.getInstance().sendMsg(webApi);
        } catch (Exception ex) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.UploadScaleFailure), ex);
        }
    }

    private BillParameter getInfo(Control detailedControl) {
        BillParameter parameter = getParameter();
        try {
            if (detailedControl != null) {
                // Adds the control's id, mark and type to the base parameter.
                parameter.setControlId(detailedControl.getControlId());
                parameter.setControlMark(detailedControl.getMark());
                parameter.setControlType(detailedControl.getControlType());
            }
        } catch (Exception ex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return parameter;
    }

	/**
	 * 获取参数
	 * 
	 * @return 返回参数
	 */
	private BillParameter getParameter() {
		BillParameter result = new BillParameter();
		try {
			result.setBillId(scaleId);
			result.setBillName(scaleName);
			result.setInfoId(scaleId);
			result.setInfoName(scaleName);
			// Each id is set only when its control exists and has a value.
			if (detailedShop != null && detailedShop.getValue() != null) {
				result.setShopId(detailedShop.getValue().toString());
			}
			if (detailedStore != null && detailedStore.getValue() != null) {
				result.setStoreId(detailedStore.getValue().toString());
			}
			if (detailedAllocationShop != null && detailedAllocationShop.getValue() != null) {
				result.setDShopId(detailedAllocationShop.getValue().toString());
			}
			if (detailedAllocationStore != null && detailedAllocationStore.getValue() != null) {
				result.setDStoreId(detailedAllocationStore.getValue().toString());
			}
			if (detailedGood != null && detailedGood.getValue() != null) {
				result.setGoodId(detailedGood.getValue().toString());
			}
			if (detailedUnit != null && detailedUnit.getValue() != null) {
				result.setUnitId(detailedUnit.getValue().toString());
			}
			if (detailedGift != null && detailedGift.getValue() != null) {
				result.setGiftId(detailedGift.getValue().toString());
			}
			// Batch is sent as the control text, not its value.
			if (detailedBatch != null && detailedBatch.getValue() != null) {
				result.setBatch(detailedBatch.getText());
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
		}
		return result;
	}

	/**
	 * 获取条形码查询参数
	 * 
	 * @param barcode 条形码
	 * @return 返回条形码查询参数
	 */
	private BillParameter getBarcodeParameter(String barcode) {
		BillParameter parameter = getParameter();
		try {
			parameter.setBarcode(barcode);
			// appGoodId goes as the control id.
			parameter.setControlId(appGoodId);
			if (sqliteDBManager != null) {
				// Without a stored condition the parameter carries no condition JSON.
				SqliteUnit sqConditionType = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue());
				if (sqConditionType != null) {
					String symbol = "";
					String conditionTypeId = sqConditionType.getJsonValue();
					//查找所选条件对应的符号
					if (searchConditions != null && searchConditions.size() > 0) {
						for (AppGoodCondition condition : searchConditions) {
							if (String.valueOf(condition.getId()).equals(conditionTypeId)) {
								symbol = condition.getSymbol();
								break;
							}
						}
					}
					List<AppGoodConditionDetailed> detailedList = new ArrayList<>();
					SqliteUnit sqDetailedList = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue());
					if (sqDetailedList != null) {
						detailedList = JsonUtil.toObject(sqDetailedList.getJsonValue(), new TypeToken<List<AppGoodConditionDetailed>>() {
						});
					}
					// Every stored detail gets the chosen condition's symbol, empty when that id
					// is not found.
					for (AppGoodConditionDetailed condition : detailedList) {
						condition.setSymbol(symbol);
					}
					parameter.setJson(JsonUtil.toJson(detailedList));
				}
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetBarcodeParameterFailure), e);
		}
		return parameter;
	}

	/**
	 * 获取称重参数
	 * 
	 * @return 返回称重参数
	 */
	public BillParameter getScaleParameter() {
		BillParameter parameter = getParameter();
		try {
			// Store is cleared, then set from the store control alone.
			parameter.setStoreId(null);
			if (detailedStore != null) {
				parameter.setStoreId(null);
				if (detailedStore.getValue() != null) {
					parameter.setStoreId(detailedStore.getValue().toString());
				}
			}
			if (detailedGood != null) {
				if (detailedGood.getValue() != null) {
					if (detailedGood != null && detailedGood.getValue() != null) {
						parameter.setGoodId(detailedGood.getValue().toString());
					}
				}
			}
			if (detailedUnit != null) {
				if (detailedUnit.getValue() != null) {
					if (detailedUnit != null && detailedUnit.getValue() != null) {
						parameter.setUnitId(detailedUnit.getValue().toString());
						// Unit rate comes from the unit control's selected data by unitRateColumn.
						String dataStr = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
						if (StringUtil.isNotEmpty(dataStr)) {
							parameter.setUnitRate(dataStr);
						}
					}
				}
			}
			if (detailedGift != null && detailedGift.getValue() != null) {
				if (detailedGift.getValue() != null) {
					if (detailedGift != null && detailedGift.getValue() != null) {
						parameter.setGiftId(detailedGift.getValue().toString());
					}
				}
			}
			if (detailedBatch != null && detailedBatch.getValue() != null) {
				parameter.setBatch(detailedBatch.getText());
			}
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.GetScaleParameterFailure), e);
		}
		return parameter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// 点击返回键
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				//退出当前窗口
				TipDialog dialog = new TipDialog(ScaleActivity.this, getString(R.string.txt_tips), ResUtil.getString(new String[]{"txt_whether", "txt_quit"}) + "?");
				dialog.SetTipConfirmListener(value -> {
					if (value) {
						ScaleActivity.this.finish();
					}
				});
				dialog.show();
			}
			// Every key is consumed here, so only back does anything and other keys never reach
			// super.
			return true;
		} catch (Exception e) {
			AppUtil.Toast(this, getTAG() + getString(R.string.OnKeyDownFailure), e);
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getTAG() {
		if (StringUtil.isEmpty(TAG)) {
			TAG = getString(R.string.ScaleActivity);
		}
		return TAG;
	}

	/**
	 * Builds request parameters from a row map when given, otherwise from the dialog controls.
	 */
	private class ParameterBuilder {
		private Map map;
		private BillParameter parameter;

		/**
		 * Starts from getParameter, without control info.
		 */
		public ParameterBuilder() {
			this.parameter = getParameter();
		}

		/**
		 * Starts from getInfo, adding the control's id, mark and type.
		 */
		public ParameterBuilder(Map map, Control control) {
			this.map = map;
			this.parameter = getInfo(control);
		}

		public ParameterBuilder setStoreId() {
			// Store is cleared first, so a row without a store sends none.
			parameter.setStoreId(null);
			if (map != null) {
				if (detailedStore != null) {
					String dataStr = StringUtil.getDataStr(map, detailedStore.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setStoreId(dataStr);
					}
				}
			} else {
				if (detailedStore != null && detailedStore.getValue() != null) {
					parameter.setStoreId(detailedStore.getValue().toString());
				}
			}
			return this;
		}

		/**
		 * Row values are read by each control's name; a missing entry keeps what the base
		 * parameter had.
		 */
		public ParameterBuilder setGoodId() {
			if (detailedGood != null) {
				if (map != null) {
					String dataStr = StringUtil.getDataStr(map, detailedGood.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setGoodId(dataStr);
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
					String dataStr = StringUtil.getDataStr(map, detailedGift.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setGiftId(dataStr);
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
					String dataStr = StringUtil.getDataStr(map, detailedBatch.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setBatch(dataStr);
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
					String dataStr = StringUtil.getDataStr(map, detailedUnit.getName());
					if (StringUtil.isNotEmpty(dataStr)) {
						parameter.setUnitId(dataStr);
					}
					// The unit rate is read from the row by unitRateColumn.
					String rate = StringUtil.getDataStr(map, unitRateColumn);
					if (StringUtil.isNotEmpty(rate)) {
						parameter.setUnitRate(rate);
					}
				} else {
					if (detailedUnit.getValue() != null) {
						parameter.setUnitId(detailedUnit.getValue().toString());
					}
					String rate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
					if (StringUtil.isNotEmpty(rate)) {
						parameter.setUnitRate(rate);
					}
				}
			}
			return this;
		}

		public ParameterBuilder setAllocationStore() {
			if (detailedAllocationStore != null) {
				Object storeId = null;
				if (map == null) {
					storeId = detailedAllocationStore.getValue();
				} else {
					storeId = StringUtil.getDataStr(map, detailedAllocationStore.getName());
				}
				if (StringUtil.isNotEmpty(storeId)) {
					parameter.setDStoreId(storeId.toString());
				}
			}
			return this;
		}

		public BillParameter getBillParameter() {
			return parameter;
		}
	}

	/**
	 * Reads price, discount, discounted price and origin price as text from the row map or the
	 * dialog; setMap must come first because each setter reads the map at call time.
	 */
	private class ChangePriceBulider {

		private Map map;
		private Control discControl;
		private Control discPriceControl;
		private Control originPriceControl;
		private Control priceControl;
		private String price = "";
		private String disc = "";
		private String discPrice = "";
		private String originPrice = "";

		public ChangePriceBulider() {
		}

		public String getPrice() {
			return price;
		}

		/**
		 * An empty price becomes "0".
		 */
		public ChangePriceBulider setPrice(Control priceControl) {
			if (map == null) {
				price = priceControl.getText();
			} else {
				price = StringUtil.getDataStr(map, priceControl.getColumn());
			}
			if (StringUtil.isEmpty(price)) {
				price = "0";
			}
			this.priceControl = priceControl;
			return this;
		}

		public String getDisc() {
			return disc;
		}

		/**
		 * Discount is kept as a percentage: a row value with default 1 is multiplied by 100.
		 * Example: 0.9 becomes 90.
		 */
		public ChangePriceBulider setDisc(Control discControl) {
			try {
				if (map == null) {
					disc = discControl.getText();
				} else {
					disc = StringUtil.getDataStr(map, discControl.getColumn());
					//折扣默认值为1时乘100
					if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
						disc = CalculatorUtil.calc(disc + "*100");
					}
				}
				if (StringUtil.isEmpty(disc)) {
					disc = "0";
				}
				//折扣为0时取默认值
				if (Float.valueOf(disc) == 0) {
					// A zero discount takes the discount default, scaled by 100 when it is 1.
					disc = detailedDisc.getDefValue();
					//折扣默认值为1时乘100
					if (StringUtil.isNotEmpty(discControl.getDefValue()) && Double.valueOf(discControl.getDefValue()) == 1) {
						disc = CalculatorUtil.calc(disc + "*100");
					}
				}
			} catch (Exception e) {
				AppUtil.Toast(ScaleActivity.this, getString(R.string.ChangePriceBuilderDiscFailure), e);
			}
			this.discControl = discControl;
			return this;
		}

		public String getDiscPrice() {
			return discPrice;
		}

		public ChangePriceBulider setDiscPrice(Control discPriceControl) {
			if (map == null) {
				discPrice = discPriceControl.getText();
			} else {
				discPrice = StringUtil.getDataStr(map, discPriceControl.getColumn());
			}
			if (StringUtil.isEmpty(discPrice)) {
				discPrice = "0";
			}
			this.discPriceControl = discPriceControl;
			return this;
		}

		public String getOriginPrice() {
			return originPrice;
		}

		public ChangePriceBulider setOriginPrice(Control originPriceControl) {
			// Price type 1 removes tax: origin/(1 + rate/100), 8 decimals, half up. Example: 113
			// with rate 13 gives 100.00000000.
			if (priceTypeId != 1) {
				if (map == null) {
					originPrice = originPriceControl.getText();
				} else {
					originPrice = StringUtil.getDataStr(map, originPriceControl.getColumn());
				}
			} else {
				if (StringUtil.isNotEmpty(taxColumn)) {
					if (map == null) {
						// In the dialog the tax rate is read from selectGood.
						String taxRate = StringUtil.getDataStr(selectGood, taxColumn);
						if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty((originPrice = originPriceControl.getText()))) {
							originPrice = new BigDecimal(originPrice).divide(
									new BigDecimal(taxRate).divide(new BigDecimal(100.0)).add(new BigDecimal(1)),
									8,
									BigDecimal.ROUND_HALF_UP
							).toString();
						}
					} else {
						String taxRate = StringUtil.getDataStr(map, taxColumn);
						if (StringUtil.isNotEmpty(taxRate) && StringUtil.isNotEmpty((originPrice = StringUtil.getDataStr(this.map, originPriceControl.getColumn())))) {
							originPrice = new BigDecimal(originPrice).divide(
									new BigDecimal(taxRate).divide(new BigDecimal(100.0)).add(new BigDecimal(1)),
									8,
									BigDecimal.ROUND_HALF_UP
							).toString();
						}
					}
				} else {
					// Without a tax column a toast is shown and the origin stays empty, becoming
					// "0".
					AppUtil.Toast(ScaleActivity.this, getTAG(), "税率列名为空！！！");
				}
			}
			if (StringUtil.isEmpty(originPrice)) {
				originPrice = "0";
			}
			this.originPriceControl = originPriceControl;
			return this;
		}

		public ChangePriceBulider setMap(Map map) {
			this.map = map;
			return this;
		}
	}




    //endregion


    //endregion


    //endregion
}
