package com.zalvodex.app.scale;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.TipDialog.TipDialog;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppGoodConditionType;
import com.zalvodex.app.enums.SqliteDBFun;
import com.zalvodex.app.select.DeliverData;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scale screen for a function loaded from the cache by the "ScaleId" extra. It collects goods from
 * selection screens, barcode scans and control pickers, and its barcode search condition is kept
 * per scale in SQLite.
 */
public class ScaleActivity extends AppCompatActivity {
    private int priceTypeId;
    private Integer DiscChangePrice = 2;
    private String mark;
    private String uploadApiUrl;

    private Long selectApiId;
    private String goodIdColumn;
    private String unitIdColumn;

    private Long unitRule;
    private String columns;
    Long selectConditionId;
    String searchColumns;
    String goodUnitName;
    private String unitRateColumn;
    private String batchMarkColumn;
    private String batchValue;
    private String produceMarkColumn;
    private String produceMarkValue;
    private String effectiveMarkColumn;
    private String effectiveValue;
    private String taxColumn;

    private AppFun fun;

    private SqliteDBManager sqliteDBManager;

    private List<AppGoodCondition> searchConditions;
    private List<AppGoodCondition> hideMustConditions = new ArrayList<>();

    private List<AppGoodConditionDetailed> conditionDetails;
    private List<Control> scaleControls;

    private String scaleId;
    private String scaleName;
    private Long saveApiId;

    private TextView titleView;
    private TextView btnUpload;
    private TextView btnClear;

    SupListViewAdapter supListViewAdapter;

    private Long appGoodId;
    Control detailedGood;

    Boolean isFromScan;
    Boolean isReturn;

    private Long funTypeId;
    private boolean canSelectGood;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Cancelled or failed results are ignored for every request code.
            if (resultCode == RESULT_OK) {
                switch (requestCode){
                    case 2:

                        // Every chosen good is added first and the adapter is refreshed once
                        // afterwards.
                        List<SupListViewItem> chooseGood = DeliverData.getSelectDetails();

                        for (SupListViewItem item:chooseGood) {
                            addGood(item,false);
                        }

                        supListViewAdapter.notifyDataSetChanged();
                        break;
                    case 0:

                        if (data != null) {
                            ArrayList<String> keyValue = data.getStringArrayListExtra("codedContent");
                            // Only the first scanned code is used. The scan flags are set before
                            // addBarcode so they are already in place while the barcode is
                            // handled.
                            if (keyValue.size() > 0) {
                                isFromScan = true;
                                isReturn = data.getBooleanExtra("Return", false);
                                BillBarcodeUtil.addBarcode(scaleName, keyValue.get(0), false);
                            }

                        }

                        break;

                    case 4:

                        if(scaleControls != null){

                            String selectJSON2 = data.getStringExtra("selectJSON");

                            // A default of -1 means no control index was sent, and then nothing is
                            // set.
                            Integer ControlIndex = data.getIntExtra("ControlIndex", -1);
                            LinkedTreeMap selectObj = JsonUtil.toObject(selectJSON2, new TypeToken<LinkedTreeMap>() {
                            });

                            if(ControlIndex>-1) {
                                Control control = scaleControls.get(ControlIndex);

                                control.set(selectObj, true);
                                // After the pick is applied, focus moves on to the next scale
                                // control.
                                ControlUtil.goNextFocus(this, scaleControls, control);
                            }


                        }

                        break;

                    case 7:

                        List selectValues = DeliverData.getSelects();

                        List<SupListViewItem> selectGoods = new ArrayList<>();

                        Map itemControlData = DeliverData.getControlSelects();

                        AppApi appApi = CacheUtil.getApi(detailedGood.getApiId());
                        // valueColumn stays null when the API is not cached. The control data for
                        // each selected row is looked up by that row's value-column value.
                        String valueColumn = null;

                        if(appApi != null)
                            valueColumn = appApi.getValueColumn();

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
            // Any failure here is shown as a toast instead of ending the activity.
            AppUtil.Toast(this, getTAG() + getString(R.string.OnActivityResultFailure), ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_scale);

            scaleId = getIntent().getStringExtra("ScaleId");

            fun = CacheUtil.getAppFun(scaleId);

            // This local shadows the field. The field this.appGoodId is set only when the cached
            // AppGood is found, so init() loads search conditions only in that case.
            Long appGoodId = null;
            if (fun != null) {
                appGoodId = fun.getAppGoodId();
                scaleName = fun.getName();
                selectApiId = fun.getSelectApiId();
                saveApiId = fun.getSaveApiId();
                uploadApiUrl = CacheUtil.getWebApi(saveApiId);

                columns = fun.getDetailColumns();

                // With no unit rule configured, the rule falls back to 1.
                unitRule = fun.getUnitRule() == null ? 1L : fun.getUnitRule().longValue();

                unitIdColumn = fun.getUnitIdColumn();

                goodIdColumn = fun.getGoodIdColumn();

                mark = fun.getMark();

                // With no price type configured, the value falls back to 0. With no discount rule,
                // it falls back to 2, matching the field initializer.
                priceTypeId = fun.getPriceTypeId() != null ? fun.getPriceTypeId().intValue() : 0;

                DiscChangePrice = fun.getDiscRule() != null ? fun.getDiscRule().intValue() : 2;

                // An empty tax column is stored as null, so later checks only need a null test.
                taxColumn = StringUtil.isNotEmpty(fun.getTaxColumn()) ? fun.getTaxColumn() : null;

                funTypeId = fun.getFunTypeId();
            }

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

                // This defaults to true when the function leaves it unset. If no AppGood is found,
                // it keeps the boolean default of false.
                canSelectGood = fun.getCanSelectGood() == null ?true : fun.getCanSelectGood();
            }

            // init() reads scaleName, scaleId and the appGoodId field set above, so it must run
            // after them and before the other init steps.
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

            this.sqliteDBManager = SqliteDBManager.getInstance(this);

            titleView = findViewById(R.id.bill_Title);
            ImageView btnBack = findViewById(R.id.bill_btnBack);

            btnUpload = findViewById(R.id.bill_btnSave);
            btnClear = findViewById(R.id.bill_btnCancel);


            titleView.setText(scaleName);

            btnBack.setOnClickListener(v -> {

                try {
                    // This sends the click through onKeyDown, so the back button and the hardware
                    // back key behave the same.
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } catch (Exception ex) {
                    AppUtil.Toast(this, ScaleActivity.this.getTAG() + "btnBack.setOnClickListener", ex);
                }

            });

            btnUpload.setOnClickListener(v -> {

                try {
                    uploadScale();
                } catch (Exception ex) {
                    AppUtil.Toast(this, ScaleActivity.this.getTAG() + "btnUpload.setOnClickListener", ex);
                }
            });

            btnClear.setOnClickListener(v -> {

                try {
                    TipDialog tipDialog = new TipDialog(ScaleActivity.this, ResUtil.getString("txt_tips"), ResUtil.getString("txt_whether") + ResUtil.getString("txt_clear") + "?");
                    // The scale is cleared only after the user confirms.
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


            if (appGoodId != null) {

                this.searchConditions = CacheUtil.getAppGoodCondition(appGoodId.toString());

                if (searchConditions != null && searchConditions.size() > 0) {

                    // The first condition is the default choice, used when nothing stored matches.
                    this.selectConditionId = searchConditions.get(0).getId();

                    List<String> ids = new ArrayList<>();
                    for (AppGoodCondition condition : this.searchConditions) {
                        // Only Default conditions can be restored from storage. HideMust
                        // conditions are kept separately, and other types are skipped.
                        switch (AppGoodConditionType.getType(condition.getType())) {

                            case Default:
                                ids.add(condition.getId().toString());
                                break;

                            case HideMust:
                                this.hideMustConditions.add(condition);
                                break;
                        }
                    }

                    if (this.sqliteDBManager != null) {

                        // The storage key is the scale id plus a fixed suffix, so each scale
                        // remembers its own condition.
                        SqliteUnit sqliteUnit = this.sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue());

                        if (sqliteUnit != null) {

                            String jsonValue = sqliteUnit.getJsonValue();

                            // Use the stored condition only if it is still one of the default conditions
                            if (StringUtil.isNotEmpty(jsonValue)) {
                                for (String id : ids) {

                                    // The stored value equals one of the id strings here, so
                                    // Long.valueOf parses a valid id.
                                    if (id.equalsIgnoreCase(jsonValue)) {
                                        selectConditionId = Long.valueOf(jsonValue);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // On the first run nothing is stored yet, so the default condition is
                            // saved. Its details and search method are set up only in this branch.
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
}
