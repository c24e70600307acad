package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.OptionRoleEnum;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillActivity extends AppCompatActivity {
    private AppFun fun;
    private String billId = "0";
    private String billName = "";
    private String masterAlias = "";
    private DrawLayoutView drawLayoutView;
    private List<Control> premiseControls;
    private List<Control> copyControls;
    private Boolean isLoadMain;//当前窗体是否加载

    private Control billType,billDate,billCode,billClient,billShipper,
            billCheckNo,billVip,billPricePlan,billStore,billReplaceStore,
            billAllocationStore,billShop,billDisc,billDefDisc,
            billAmt,billOriginalAmt,billAmtDisc,billTaxRate,
            billPreferential,billPayment,billCurrency,billDept,
            billEmp,billRemark,billCreate,billAuditor,billPayDate,
            billMaster,billCopy,billAllocationShop,billManageType;

    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener;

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

    Map selectGood;
    SupListViewAdapter supListViewAdapter;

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
                    billOriginalAmt.setReadOnly(true);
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
                        if (!StringUtil.isNotEmpty((Object) newValue)) return;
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
                        if (!StringUtil.isNotEmpty((Object) newValue)) return;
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

}
