package com.zalvodex.app.scale;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SerializableControls;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen for entering scale lines. Detail controls are bound to fields by their mark text, and the
 * collected rows are uploaded in one request.
 */
public class ScaleActivity extends AppCompatActivity {
    private String scaleId;
    private String scaleName;
    private String uploadApiUrl;
    private LoadingDialog loadingDialog;
    private AlertDialog normalDialog;

    SupListViewAdapter supListViewAdapter;
    Map selectGood;
    Control detailedBarcode, detailedGood, detailedUnit, detailedUnitRate, detailedStock;
    private Control
            detailedGift,
            detailedPrice,
            detailedDisc,
            detailedDiscPrice,
            detailedTax,
            detailedTaxPrice,
            detailedQty,
            detailedMemo,
            detailedBatch,
            detailedBatchSwitch,
            detailedProduce,
            detailedEffective,
            detailedVirtualStock,
            detailedOriginalPrice,
            detailedReplace,
            detailedStore,
            detailedAllocationStore,
            detailedShop,
            detailedAllocationShop,
            detailedAvailableStock,
            detailedCostPrice;
    private String OriginPriceColumn;
    /**
     * Assigns a control to the detail field that matches its mark and wires that field's
     * listeners. A mark that matches no case is ignored. A second control with the same mark
     * replaces the first in the field. Any exception raised during binding is shown as a toast and
     * ends the binding of this control.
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
                        // A unit change re-fetches the origin price only while the detail dialog
                        // is on screen. Selections made at other times leave the price untouched.
                        control.setOnSelectDataListener((control1, select, selects) -> {
                            if (normalDialog != null && normalDialog.isShowing()) {
                                getOriginPrice(false, selectGood);
                            }
                        });
                    }
                    break;
                case "单价":
                    // With the JGZD option set (it defaults to false when absent), the price
                    // cannot be edited by hand. The same rule applies to the discounted,
                    // tax-inclusive, original and cost prices.
                    if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                        control.setReadOnly(true);
                    }
                    detailedPrice = control;
                    if (control instanceof ControlComEdit || control instanceof ControlCom) {
                        control.getSelectView().setOnClickListener(view -> {
                            try {
                                // With no data source loaded but a web API configured, the price
                                // list is fetched first and the combo opens in the callback. With
                                // neither, nothing opens.
                                if (control.getDataSource() == null) {
                                    if (control.getWebApi().length() > 0) {
                                        // The combo dialog must be opened on the UI thread,
                                        // because the price callback may arrive on another thread.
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
                        detailedPrice.setOnSelectDataListener(((control1, select, selects) -> changePrice(control1, null)));
                        detailedPrice.getContentView().addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                try {
                                    // The update is skipped only when the typed text equals both
                                    // the stored text and the long hint text.
                                    if (!charSequence.toString().equalsIgnoreCase(detailedPrice.getText()) || !charSequence.toString().equalsIgnoreCase(detailedPrice.getLongHintText())) {
                                        String value = charSequence.toString();
                                        // An empty field counts as zero, so Double.valueOf never
                                        // receives an empty string.
                                        if (StringUtil.isEmpty(charSequence.toString())) {
                                            value = "0";
                                        }
                                        // When the field shows the long hint text, the stored text
                                        // is kept as the value.
                                        if (charSequence.toString().equalsIgnoreCase(detailedPrice.getLongHintText())) {
                                            value = detailedPrice.getText();
                                        }

                                        detailedPrice.setText(value, false);
                                        // Non-numeric input makes Double.valueOf throw. The catch
                                        // below turns that into a toast, and nothing is
                                        // recalculated.
                                        detailedPrice.setValue(Double.valueOf(value));
                                        detailedPrice.setContent(null);
                                        // Recalculation runs only when this field has focus in the
                                        // dialog. Text set from code while another field is
                                        // focused therefore does not set off a second round of
                                        // changePrice.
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
                                    detailedPrice.setValue(Double.valueOf(value));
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
                    // Choosing a batch copies its production and expiry dates from the selected
                    // row into the date controls, then reloads stock for the selected good.
                    detailedBatch.setOnSelectDataListener((control1, select, selects) -> {
                        try {
                            if (detailedProduce != null) {
                                detailedProduce.setContent(selects);
                                // The date is read from the source column when one is set, and
                                // from the control's own column otherwise.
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
                    // The discount stays editable only when the "yxdz" option role is granted.
                    if (!CacheUtil.getOptionRoleValue("yxdz")) {
                        detailedDisc.setReadOnly(true);
                    }
                    // Reject a leading zero typed into an empty or fully selected field
                    detailedDisc.getContentView().setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
                        if ((StringUtil.isEmpty(dest.toString()) && source.equals("0")) || (dstart == 0 && dend == dest.length() && source.equals("0"))) {
                            return "";
                        }
                        // Returning null accepts the input as typed, while the empty string above
                        // drops it.
                        return null;
                    }});
                    detailedDisc.getContentView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                // Only text that differs from the stored text is processed. This
                                // stops the setText below from being handled again as if it were
                                // user input.
                                if (!charSequence.toString().equalsIgnoreCase(detailedDisc.getText())) {
                                    String value = charSequence.toString();
                                    if (StringUtil.isEmpty(charSequence.toString())) {
                                        value = "0";
                                    }
                                    detailedDisc.setText(value, false);
                                    // A default value of 1.0 means the discount is entered as a
                                    // percentage, so typing 95 stores 0.95. Any other default
                                    // stores the number as typed. With no default value set, the
                                    // stored value is not updated at all.
                                    if (detailedDisc.getDefValue() != null) {
                                        if (Double.valueOf(detailedDisc.getDefValue()).equals(1.0)) {
                                            detailedDisc.setValue(Double.valueOf(value) / 100);
                                        } else {
                                            detailedDisc.setValue(Double.valueOf(value));
                                        }
                                    }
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
                    // normalDialog is passed as it stands at bind time. A later assignment to the
                    // field is not seen by the helper.
                    ControlUtil.BindOriginalPriceEvent(ScaleActivity.this, detailedOriginalPrice, normalDialog, ((control1, select) -> {
                        changePrice(control1, select);
                    }));
                    break;
                case "换货":
                    detailedReplace = control;
                    if (control instanceof ControlCom) {
                        // Changing the replacement choice or the store reloads the unit for the
                        // selected good.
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
                            // The gift flag is read from the selection's value column. A null flag
                            // changes nothing.
                            Object isGift = StringUtil.getData(select, control1.getValueColumn());
                            if (isGift != null) {
                                String orginPri;
                                // A good with no origin price is treated as priced at "0".
                                if (selectGood.get(OriginPriceColumn) == null){
                                    orginPri = "0" ;
                                }
                                else {
                                    orginPri = selectGood.get(OriginPriceColumn).toString();
                                }

                                // Flags are compared in lower case, so "True" and "T" also match.
                                // Values outside the listed spellings leave the price unchanged.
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

    /**
     * AutoOrHand is passed to the scanner as "isReturn". A fresh SerializableControls instance is
     * sent under "DetailedControls", and the result comes back with request code 0.
     */
    final void openScan(boolean AutoOrHand) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(ScaleActivity.this, Capture.class);

            bundle.putString("BillName", scaleName);
            SerializableControls serializableControls = new SerializableControls();
            bundle.putBoolean("isReturn", AutoOrHand);
            bundle.putSerializable("DetailedControls", serializableControls);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 0);
        } catch (Exception ex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.OpenScanFailure), ex);
        }
    }

    /**
     * Sends every row in the list as one save request under this scale's id and name. A successful
     * upload clears the scale.
     */
    private void uploadScale() {
        try {
            List<Map> saveDetaileds = new ArrayList<>();
            // Nothing is sent when the adapter is missing or its list is empty. In that case the
            // user is told there is no data to upload.
            if (supListViewAdapter != null && supListViewAdapter.getVector() != null && supListViewAdapter.getList().size() > 0) {
                for (SupListViewItem item :
                        supListViewAdapter.getVector()) {
                    // Each row is sent as its data-source map.
                    saveDetaileds.add(item.getDataSourceMap());
                }
            } else {
                AppUtil.Toast(ScaleActivity.this, "无待上传数据！");
                return;
            }
            SaveBillParameter parameter = new SaveBillParameter();
            parameter.setBillId(scaleId);
            parameter.setBillName(scaleName);
            parameter.setDetailed(saveDetaileds);
            // A new loading dialog is created for each upload. It is dismissed on success, on
            // error and in the catch below, so it does not stay on screen after a failure.
            loadingDialog = new LoadingDialog(ScaleActivity.this, "上传中...");
            loadingDialog.show();
            // When no upload URL is set, the resource default is used and stored in the field for
            // later uploads.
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
                            // Only code 1 counts as success. Any other code shows the server's
                            // message, and a null response asks the user to retry.
                            if (subjects.getCode() == 1) {
                                AppUtil.Toast(ScaleActivity.this, "上传成功！", Toast.LENGTH_SHORT, Gravity.CENTER);
                                // Clearing touches views, so it is posted to the UI thread.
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

    /**
     * Builds the base bill parameter and adds the given control's id, mark and type. A null
     * control yields the base parameter alone. The parameter is returned even when setting the
     * control fields fails.
     */
    private BillParameter getInfo(Control detailedControl) {
        BillParameter parameter = getParameter();
        try {
            if (detailedControl != null) {
                parameter.setControlId(detailedControl.getControlId());
                parameter.setControlMark(detailedControl.getMark());
                parameter.setControlType(detailedControl.getControlType());
            }
        } catch (Exception ex) {
            AppUtil.Toast(ScaleActivity.this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return parameter;
    }


}
