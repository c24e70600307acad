package com.zalvodex.app.scale;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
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
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemDelectListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemLongClickedListener;
import com.zalvodex.app.controls.suplistview.OnSubItemDataFilterListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.OnSupAdapterOtherDataBind;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppGoodConditionType;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.zalvodex.app.select.GoodSelectActivity;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen that collects goods lines: a SupListView of items, a goods dialog whose fields are built
 * from the cached control configuration for scaleId, barcode entry queued through BillBarcodeUtil,
 * and an overlay panel for choosing a search condition.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ScaleActivity extends AppCompatActivity {

    private String scaleId, scaleName;//取得Id和名称

    private ImageView menuView;

    private TextView editView;
    private CheckBox cb_Scanning;

    private DrawerLayout drawerLayout;//创建DrawerLayout

    private DrawLayoutView drawLayoutView;

    private LinearLayout btn_New, btn_Edit, btn_Scan;
    private LinearLayout body_Content, goodLayout;

    private List<Control> scaleControls;//用于保存ItemView控件集合

    Control detailedGood;//商品控件

    private Control detailedPrice;//单价控件

    private String columns;//用于显示列表的字段

    EditText et_Barcode;

    private View goodView,selectConditionView;

    Boolean isFromScan;

    private Map<Long, Control> detailedIndex;
    private Map<String, Control> supDetailedIndex;

    private Integer DiscChangePrice = 2;
    // 1 means confirming the goods dialog adds a new line; 2 means it updates selectGood in place.
    private Integer editMode = 1;//默认为新增模式，2为编辑模式
    private boolean isEditPattern;//默认非编辑状态

    private SupListView supListView;
    SupListViewAdapter supListViewAdapter;

    Map selectGood;//保存选中的货品

    private boolean searchEdit;//是否查询编辑模式

    private boolean canSelectGood;

    private RecyclerView scanTypeSelectRecycler, scanMethodSelectRecycler;
    private Button scanBtnOk, scanBtnReset;
    Long selectConditionId;
    private List<AppGoodCondition> searchConditions;
    private List<AppGoodConditionDetailed> conditionDetails;
    private Long appGoodId;

    private List<BillItem> scaleConfig;
    private List<BillItem> formulaList;//保存配置的计算公式列表

    AVLoadingIndicatorView searchingBar;

    private AlertDialog normalDialog;

    private OnInfoDataListener infoDataListener;
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener;
    private View.OnClickListener okBtnClickListener;
    private View.OnClickListener resetBtnClickListener;
    private OnSupAdapterOtherDataBind onSupAdapterOtherDataBind;
    private OnSubItemKeyListener onSubItemKeyListener;
    private OnSubItemValueChangeListener onSubItemValueChangeListener;
    private OnSubItemDataFilterListener onSubItemDataFilterListener;
    private OnIListViewItemLongClickedListener onIListViewItemLongClickedListener;
    private OnIListViewItemDelectListener onIListViewItemDelectListener;
    private OnIListViewItemClickListener onIListViewItemClickListener;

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
            // Inflated without a parent. goodLayout inside it is emptied below and then filled
            // with the controls that initControl creates.
            goodView = LayoutInflater.from(ScaleActivity.this).inflate(R.layout.billgood_layout, null, false);//获取指定的HeadView,用于增加货品
            goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
            TextView cancel_btn = (TextView) goodView.findViewById(R.id.cancel_btn);
            TextView confirm_btn = (TextView) goodView.findViewById(R.id.confirm_btn);

            // The panel is inflated only once and reused. The tag set here is the key the
            // condition button looks up on the decor view, so the two strings must stay equal.
            if (selectConditionView == null) {
                selectConditionView = LayoutInflater.from(ScaleActivity.this).inflate(R.layout.select_condition_view, null);
                selectConditionView.setTag("BarcodeConditionView");
            }

            btn_Condition.setOnClickListener(bodyView -> {
                try {
                    //如果没有查询条件或者查询配置则不显示查询条件列表
                    if (searchConditions == null || searchConditions.size() == 0 || appGoodId == null) {
                        return;
                    }

                    FrameLayout mFrame = (FrameLayout) this.getWindow().getDecorView();//取得Activity所在的根节点
                    View view_condition = mFrame.findViewWithTag("BarcodeConditionView");//取得Activity所在的根节点所包含的并且Tag为BarcodeConditionView的View

                    //判断下Activity所在的根节点是否已经包含了BarcodeConditionView
                    if (view_condition != null) {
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

                        scanBtnOk.setOnClickListener(okBtnClickListener);
                        scanBtnReset.setOnClickListener(resetBtnClickListener);

                        //添加到Activity所在的根节点,并使其显示在顶部
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.TOP;
                        // The top margin puts the panel below the condition button: the offset
                        // from getMoveHeight for the button plus 3dp converted to pixels.
                        params.setMargins(0, getMoveHeight(btn_Condition) + DensityUtil.dipToPx(ScaleActivity.this, 3.0F), 0, 0);
                        mFrame.addView(selectConditionView, params);

                        // Hides the soft keyboard opened by the barcode field so it does not cover
                        // the panel.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(et_Barcode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        List<AppGoodCondition> list_type = new ArrayList<>();

                        if (searchConditions != null && searchConditions.size() > 0) {
                            List<String> list_data = new ArrayList<>();
                            for (AppGoodCondition temp : searchConditions) {
                                String typeData = temp.getId().toString();
                                // Only conditions of type Default are listed. Conditions of any
                                // other type are left out of the panel.
                                switch (AppGoodConditionType.getType(temp.getType())) {
                                    case Default:
                                        list_type.add(temp);
                                        list_data.add(typeData);
                                        break;
                                }
                            }
                            scanTypeSelectRecycler.setAdapter(new CommonAdapter<AppGoodCondition>(this, list_type, R.layout.list_item_select_condition, (typePosition, view) -> {
                                // A tap records the chosen condition. Types with custom items fill
                                // the item list; others clear it and load their details from the
                                // cache instead.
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
                            }) {
                                @Override
                                protected void convert(ViewHolder holder, AppGoodCondition appGoodCondition, int position) {
                                    holder.setText(R.id.txt_label, appGoodCondition.getName());
                                }
                            });
                            // With nothing chosen yet, the first listed type becomes the default.
                            // A choice from an earlier opening is kept.
                            if (selectConditionId == null) {
                                selectConditionId = list_type.get(0).getId();
                            }
                            for (AppGoodCondition temp : list_type) {
                                // Ids are compared as int values of the Long objects. Comparing
                                // the Long objects with == would compare references.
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

            btn_ok.setOnClickListener(booksLayoutBtn -> {
                scanBarcode(et_Barcode);
            });


            et_Barcode.setOnEditorActionListener((textView, i, keyEvent) -> {
                try {
                    String Barcode = textView.getText().toString();
                    if (StringUtil.isNotEmpty(Barcode)) {

                        // Scanners may append CR LF. replace removes every occurrence, not only
                        // the trailing one.
                        if (Barcode.endsWith("\r\n")) {//清除多余的字符串
                            Barcode = Barcode.replace("\r\n", "");
                        }
                        // The field is cleared before queuing, so the next scan starts from an
                        // empty field even if handling this one fails.
                        textView.setText("");

                        // The code is queued rather than handled inline. The queued item carries
                        // the listener and the continuous-scan checkbox state at the moment of the
                        // scan.
                        BillBarcodeUtil.ScanBarcode billData = new BillBarcodeUtil.ScanBarcode(scaleName, Barcode, null, null, barcodeListener, cb_Scanning.isChecked());
                        BillBarcodeUtil.addBarcode(billData);
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getResources().getString(R.string.BarcodeSearchFailure), ex);
                    // On failure the item is still reported complete to BillBarcodeUtil, as the
                    // cancel and error paths of the goods dialog also do. The hint is restored and
                    // the loading indicator hidden.
                    BillBarcodeUtil.oneComplete();
                    textView.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                }
                // Returning true consumes the editor action for every action id, including when
                // the field is empty.
                return true;
            });

            //选择商品逻辑
            btn_New.setOnClickListener(newbtnClicked -> {
                try {
                    // Position of the goods control in scaleControls, passed to openMessage.
                    // indexOf gives -1 if the control is not in the list.
                    Integer i = scaleControls.indexOf(detailedGood);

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
                    // Toggles delete mode on the list. Edit mode is entered only when the adapter
                    // has rows; leaving it is always allowed.
                    if (isEditPattern) {
                        editView.setText(R.string.txt_edit);
                        buttonControl();

                        isEditPattern = false;
                        supListViewAdapter.setShowDelect(false);//进入非编辑模式
                        supListViewAdapter.notifyDataSetChanged();
                    } else {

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


            goodLayout.removeAllViews();

            //货品页面取消按钮逻辑
            cancel_btn.setOnClickListener(cancelBtnClicked -> {
                try {
                    // Cancelling returns the dialog to add mode and clears the scan origin flag.
                    editMode = 1; //取消则切换回新增模式
                    isFromScan = false;
                    clearScaleGood();
                    BillBarcodeUtil.oneComplete();
                } catch (Exception cancelEx) {
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.CreateGoodViewFailure), cancelEx);
                } finally {
                    // Dismissed in finally so that the dialog closes even when clearing fails.
                    normalDialog.dismiss();
                }
            });

            //货品页面确定按钮逻辑
            confirm_btn.setOnClickListener(goodBtnClicked -> {
                try {
                    // Text, edit and combo-edit fields lose focus before values are read, so the
                    // value of a field still being typed in is handled before the line is built.
                    View ErrorView = normalDialog.getCurrentFocus();
                    if (ErrorView != null) {
                        if (ErrorView.getTag() instanceof ControlText || ErrorView.getTag() instanceof ControlEdit || ErrorView.getTag() instanceof ControlComEdit) {
                            ErrorView.clearFocus();
                        }
                    }

                    // If the typed price text differs from the stored value (compared as strings,
                    // ignoring case), the text wins.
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
                    // After a failure the dialog falls back to add mode, and the barcode item is
                    // reported complete so it is not left pending.
                    editMode = 1;
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.CreateGoodViewFailure), confirm);
                } finally {
                    normalDialog.dismiss();
                }
            });


            //设置enter接收
            ControlUtil.setOnViewItemListenerControl((context, control) -> {
                // The Enter listener registered through ControlUtil receives controls from any
                // screen, so only this screen's controls are handled here.
                if (scaleControls.contains(control)) {
                    try {
                        View ErrorView = normalDialog.getCurrentFocus();
                        if (ErrorView != null && ErrorView instanceof EditText) {
                            ErrorView.clearFocus();
                        }

                        //编辑模式
                        if (editMode.equals(2)) {
                            editScaleGoodItem(selectGood);
                            // Unlike the confirm button, the Enter path resets to add mode after
                            // an edit.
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
            // In search-edit mode the settings menu is hidden and the drawer is locked closed, so
            // it cannot be swiped open either.
            if (searchEdit) {
                menuView.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            drawLayoutView = (DrawLayoutView) findViewById(R.id.draw_view);

            //打开DrawerLayout
            menuView.setOnClickListener(view -> {
                drawerLayout.openDrawer(Gravity.RIGHT);
            });

            initMenuData();

        } catch (Exception exmenu) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitMenuFailure), exmenu);
        }
    }

    private void initGoodView() {
        try {
            // The list and adapter are created only once; later calls leave the existing adapter
            // and its listeners untouched.
            if (supListView == null) {
                supListView = new SupListView(ScaleActivity.this);
                supListView.setShowNum(true);
                supListView.setEdit(true);
                body_Content.addView(supListView);
                //初始化商品列表
                supListViewAdapter = new SupListViewAdapter(ScaleActivity.this, supListView);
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
            List<DetailedControl> detailedControls = CacheUtil.getDetailedControl(scaleId);

            if (detailedControls != null && detailedControls.size() > 0) {
                for (DetailedControl temp : detailedControls) {
                    BillItem billItem = BillItem.createBill(temp);
                    // Every configured row is kept in scaleConfig, including rows that get no
                    // control below.
                    scaleConfig.add(billItem);

                    // Type 3 marks a formula column. It is added to formulaList only when it has a
                    // formula, and only once.
                    if (temp.getTypeId() != null && temp.getTypeId() == 3) {//如果是计算公式列，则添加到列表中，用于计算
                        if (StringUtil.isNotEmpty(temp.getFormula()) && !formulaList.contains(billItem)) {
                            formulaList.add(billItem);
                        }
                    }

                    // Rows without a control type stay in the configuration and formula lists but
                    // get no control or index entry.
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }

                    Control control;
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
                            // When the JGZD option is set, price fields are made read-only before
                            // the control is created from billItem.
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
                        // An unknown control type gets a bare Control with no item view. It is
                        // still indexed and bound below.
                        default:
                            control = new Control();
                            break;
                    }

                    // Controls are indexed by control id, and by column text and column name after
                    // underlineToCamel with "_". The column name is put last, so it replaces a
                    // column text entry with the same key.
                    detailedIndex.put(control.getControlId(), control);
                    if (StringUtil.isNotEmpty(control.getColumnText()))
                        supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control);
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnName(), "_"), control);

                    // Every control receives the same shared scaleControls list rather than its
                    // own copy.
                    control.setControls(scaleControls);

                    BindScaleMarkControl(control);

                }
            }
        } catch (Exception excontrol) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.InitControlFailure), excontrol);
        }
    }


}
