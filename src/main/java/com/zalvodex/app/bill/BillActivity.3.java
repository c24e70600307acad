package com.zalvodex.app.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.MachineType;
import com.zalvodex.app.select.GoodSelectActivity;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {
    //=================================================================================//
    private TabLayout tabLayout;
    private RecyclerView scanTypeSelectRecycler;

    //控件
    private LinearLayout body_Content;
    private LinearLayout source_Content;
    private TextView editView;
    private CheckBox cb_Scanning;
    EditText et_Barcode;//EditText 条码输入框
    AVLoadingIndicatorView searchingBar;//控件
    SupListViewAdapter supListViewAdapter;//商品列表adapter

    private AlertDialog normalDialog;
    private Control billShipper,billClient,detailedPrice;
    Control detailedGood;
    private LinearLayout goodLayout;
    //======================================布局===========================================//
    private View headView;
    private View bodyView;
    private View sourceView;
    private View goodView;
    private View selectConditionView;
    private TableLayout sumLayout;
    //===================================布局end=======================================//

    private List<AppGoodCondition> masterList;//主条件集合
    private List<AppGoodConditionDetailed> detailedList;
    private List<Control> detailedControls, masterControls;
    private boolean isEditPattern = false;
    private Integer DiscChangePrice, editMode;
    private String qtyColumn,amtColumn;
    private String billId = "0";
    private String billName = "";
    Map selectGood;

    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener;//扫码监听
    private View.OnClickListener okBtnClickListener;
    private View.OnClickListener resetBtnClickListener;

    private List<AppGoodCondition> searchList;//商品查询条件
    private SqliteDBManager sqliteDBManager;
    private Long appGoodId;
    Long ConditionId;

    private boolean canSelectGood;

    Boolean isFromScan;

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
                                scanTypeSelectRecycler.setAdapter(new BillActivity.SetMember(this, this, ConditionData, R.layout.list_item_select_condition, (position,conditionView) -> {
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

}
