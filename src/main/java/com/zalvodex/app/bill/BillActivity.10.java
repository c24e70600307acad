package com.zalvodex.app.bill;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.exception.OffLineException;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.DrawLayoutBtn;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import java.util.Map;

/**
 * Screen for entering and saving a bill: master controls, a detail list of goods, and a save that
 * goes to the server when online or to the local cache otherwise.
 */
public class BillActivity extends AppCompatActivity {

    /**
     * Run after a successful save in place of the default toast, result and reload in
     * saveBillAfter.
     */
    private interface OpenHistory{
        void open();
    }

    private boolean isNew;

    private Control billAllocationStore;

    Control detailedGood;
    private Control detailedQty;
    Control detailedStock;
    SupListViewAdapter supListViewAdapter;

    private boolean hadNewBill;
    private String billId = "0";
    private String billName = "";

    private DrawLayoutView drawLayoutView;
    private TabLayout tabLayout;
    private AppFun fun;
    private String keyColumn;
    private String masterAlias = "";
    private LoadingDialog loadingDialog;
    private String saveApiUrl;
    private Long stockTypeId;

    private SupListView supListView;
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

    private boolean searchEdit;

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
    private List<Control> masterControls;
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

    private Control billStore;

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

    /**
     * 单据编号
     */
    private String lastBill;
}
