package com.zalvodex.app.scale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Check_Quote.CheckQuoteActivity;
import com.zalvodex.app.Feature.BillFunCheck.FunCheckBill;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.newInterface.OnReadListener;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.SqliteDBFun;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ScaleActivity extends AppCompatActivity {

    private String mark;
    private List<Control> scaleControls;
    Control detailedBarcode;
    private Control detailedStore;
    private String scaleId;
    private boolean isEditPattern;
    private boolean canSelectGood;
    private BillBarcodeUtil.OnBarcodeHandleListener barcodeListener;

    private DrawLayoutView drawLayoutView;
    private String scaleName;
    private Long selectApiId;
    Map selectGood;

    private DrawerLayout drawerLayout;
    private List<AppGoodConditionDetailed> conditionDetails;
    private LinearLayout btn_New;

    private Button scanBtnOk;
    private Button scanBtnReset;
    private SqliteDBManager sqliteDBManager;
    private List<AppGoodConditionDetailed> conditionDetailShows;
    private View selectConditionView;
    Long selectConditionId;

    private LinearLayout btn_Scan;
    private CheckBox cb_Scanning;

    EditText et_Barcode;
    AVLoadingIndicatorView searchingBar;


    private void initItemList(AppGoodCondition selectCondition, RecyclerView recyclerview, boolean showSearchMethod) {
        try {
            conditionDetails = CacheUtil.getAppGoodConditionDetailed(selectCondition.getId().toString());
            if (conditionDetails != null && conditionDetails.size() > 0) {

                List<String> detailedLabel = new ArrayList<>();
                for (AppGoodConditionDetailed detail : conditionDetails) {
                    detailedLabel.add(detail.getLabel());
                }
                // Duplicate labels collapse to one entry, and the HashSet does not keep the
                // original order. Labels A, B, A give two rows, A and B, in any order.
                HashSet set = new HashSet(detailedLabel);
                detailedLabel.clear();
                detailedLabel.addAll(set);

                conditionDetailShows = new ArrayList<>();
                for (String label : detailedLabel) {
                    AppGoodConditionDetailed searchTitle = new AppGoodConditionDetailed(label);
                    conditionDetailShows.add(searchTitle);
                }
                if (!showSearchMethod) {
                    String goodConditionJson = null;
                    if (sqliteDBManager != null) {
                        // Stored selections are keyed per scale: scaleId followed by the enum
                        // value. saveGoodSearchMethod writes under the same key.
                        SqliteUnit unit = sqliteDBManager.findDate(scaleId + SqliteDBFun.ScaleBarcodeDetailCondition.getValue());
                        if (unit != null) goodConditionJson = unit.getJsonValue();
                    }
                    if (StringUtil.isNotEmpty(goodConditionJson)) {
                        List<AppGoodConditionDetailed> selectGoodCondition = JsonUtil.toObject(goodConditionJson, new TypeToken<List<AppGoodConditionDetailed>>() {
                        });
                        if (selectGoodCondition != null && selectGoodCondition.size() > 0) {
                            // A row ends up selected exactly when some stored label matches it,
                            // ignoring case. The break stops at the first match, and without a
                            // match the last pass leaves it false.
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
                    // A click flips the model flag and the tick icon directly. bindHolder reads
                    // the same flag, so recycled rows stay consistent.
                    BaseRecyclerAdapter<AppGoodConditionDetailed> listAdapter = new BaseRecyclerAdapter<AppGoodConditionDetailed>(this, conditionDetailShows, R.layout.list_item_select_condition, (position, view) -> {
                        boolean hasSelected = conditionDetailShows.get(position).isHasSelected();
                        conditionDetailShows.get(position).setHasSelected(!hasSelected);
                        View imageDagou = view.findViewById(R.id.image_dagou);
                        imageDagou.setVisibility(!hasSelected ? View.VISIBLE : View.INVISIBLE);
                    }) {
                        @Override
                        public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodConditionDetailed item, int position) {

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

            List<FunCheck> funChecks = CacheUtil.getFunCheck(this.scaleId);
            if (funChecks != null && funChecks.size() > 0) {
                //初始化默认选项
                DrawLayoutGroup group1 = new DrawLayoutGroup();
                DrawLayoutGroup group2 = new DrawLayoutGroup();
                DrawLayoutGroup group3 = new DrawLayoutGroup();

                group1.setTitle("引用");
                group2.setTitle("核对");
                group3.setTitle("汇总");
                // Check type 1 goes to the quote group, 2 to check and 3 to collect. Hidden
                // entries and any other type are left out.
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

                // Empty groups are not shown. When there are no fun checks at all, an empty list
                // is still set and the click listener is still installed.
                if (group1.getItems().size() > 0) list.add(group1);
                if (group2.getItems().size() > 0) list.add(group2);
                if (group3.getItems().size() > 0) list.add(group3);
            }

            drawLayoutView.setList(list);

            drawLayoutView.setDrawLayoutClickListenter(drawItemHandler -> {
                drawerLayout.closeDrawers();//收起抽屉

                Intent intent;
                Bundle bundle = new Bundle();

                switch (drawItemHandler.getItem().getOpenMark()) {
                    case "Quote":
                        FunCheck quoteData = (FunCheck) drawItemHandler.getItem().getDataSource();
                        intent = new Intent(this, FunCheckBill.class);
                        getFunCheckBundle(quoteData, bundle);
                        intent.putExtras(bundle);
                        // Quote and Collect open the same activity with the same bundle; only the
                        // request code differs (2 here, 12 below).
                        startActivityForResult(intent, 2);
                        break;
                    case "Check":
                        ControlUtil.openMessage(this, scaleId, scaleName + ResUtil.getString("txt_query"), -1L, "", 2L, 6, -1, scaleName, selectApiId, "", "", "", "", "", CheckQuoteActivity.class);
                        break;
                    case "Collect":
                        FunCheck collectData = (FunCheck) drawItemHandler.getItem().getDataSource();
                        intent = new Intent(this, FunCheckBill.class);
                        getFunCheckBundle(collectData, bundle);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 12);
                        break;
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, this.getTAG() + this.getString(R.string.InitMenuDataFailure), e);
        }
    }

    private void saveSearchCondition() {
        // The condition picker view is detached from whatever parent it was added to.
        ViewGroup view = (ViewGroup) (selectConditionView.getParent());
        view.removeView(selectConditionView);

        // Order matters: both saves read selectConditionId and conditionDetailShows, which are
        // nulled only afterwards. A null selectConditionId makes saveGoodSearchCondition throw,
        // and it shows its failure toast.
        saveGoodSearchCondition();
        saveGoodSearchMethod();

        scanBtnOk.setOnClickListener(null);
        scanBtnReset.setOnClickListener(null);

        conditionDetailShows = null;
        selectConditionId = null;
    }

    /**
     * 控件可点击设置
     */
    private void buttonControl() {
        try {

            // btn_New's clickability is only touched when goods can be selected; otherwise it
            // keeps its current state.
            if (canSelectGood) {
                btn_New.setClickable(isEditPattern);
            }
            btn_Scan.setClickable(isEditPattern);

        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.ButtonControlFailure), e);
        }
    }


    private void getFunCheckBundle(FunCheck quoteData, Bundle bundle) {
        try {
            // If a getter throws, the bundle stays partly filled and the caller still starts the
            // activity with it.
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
            // The bundle key "CheckColumn" carries the auditor state column.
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
            if (sqliteDBManager != null)
                sqliteDBManager.update(scaleId + SqliteDBFun.ScaleBarcodeCondition.getValue(), selectConditionId.toString());
        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.SaveGoodSearchConditionFailure), e);
        }
    }

    private void saveGoodSearchMethod() {
        try {
            // With no picker rows shown, every detail is saved. Otherwise only the details whose
            // label matches a selected row, ignoring case, are saved. Those details are also
            // flagged selected in conditionDetails.
            if (conditionDetails != null) {
                String json;

                List<AppGoodConditionDetailed> selectCondition = new ArrayList<>();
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
                    selectCondition.addAll(conditionDetails);
                }

                json = JsonUtil.toJson(selectCondition);

                if (sqliteDBManager != null) {
                    // Insert the first time for this scale, and update after that.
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
            String barcodeStr = barcode.getText().toString();
            // The field is cleared before the length check, so empty or failing input is also
            // wiped.
            barcode.setText("");

            if (barcodeStr.length() > 0) {
                BillBarcodeUtil.ScanBarcode scanBarcode = new BillBarcodeUtil.ScanBarcode(scaleName, barcodeStr, null, null, barcodeListener, cb_Scanning.isChecked());
                // A true return means the barcode was queued in BillBarcodeUtil, not that it has
                // been looked up yet.
                BillBarcodeUtil.addBarcode(scanBarcode);

                return true;
            } else {
                AppUtil.Toast(ScaleActivity.this, "请输入条码内容！");

            }

        } catch (Exception e) {
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + this.getString(R.string.ScanBarcodeFailure), e);

        }
        return false;
    }

    private void scanBarcode(BillParameter info, boolean isScanning) {
        try {
            String barcodeDetailedKey = "";
            if (detailedBarcode != null) {
                barcodeDetailedKey = detailedBarcode.getWebApi();
            }
            // Falls back to the default barcode lookup when there is no detailedBarcode control or
            // it has no web API. The key is compared with the same resource string below to choose
            // the request.
            if (StringUtil.isEmpty(barcodeDetailedKey)) {
                barcodeDetailedKey = this.getString(R.string.getGoodbyBarocde);
            }

            // The hint shows "searching" while the request is pending. It is restored when the
            // response arrives and in the outer catch.
            AppUtil.setUI(this, i -> {
                et_Barcode.setText("");
                et_Barcode.setHint(getResources().getString(R.string.searching));
                searchingBar.setVisibility(View.VISIBLE);
            });

            WebApi api = new WebApi(data -> {

                AppUtil.setUI(this, i -> {
                    et_Barcode.setHint(getResources().getString(R.string.hint_barcode));
                    searchingBar.setVisibility(View.GONE);
                });

                try {
                    if (data != null) {
                        String message = (String) data.get("Message");
                        if (StringUtil.isNotEmpty(message)) {
                            // A message containing "未检索" plays the warning voice, and any other
                            // message plays the loading sound. Either way the scan is reported
                            // complete and goes no further.
                            if (message.contains("未检索")) {
                                AppUtil.playWaringVoice(ScaleActivity.this);
                            } else {
                                AppUtil.playSoundById(ScaleActivity.this, 8, R.raw.sound_loading);
                            }

                            BillBarcodeUtil.oneComplete();
                            AppUtil.Toast(ScaleActivity.this, message);
                            return;
                        }

                        // Unboxing a missing "Quote" value throws. That lands in the inner catch,
                        // which calls oneComplete and shows the error box.
                        boolean quote = (boolean) data.get("Quote");
                        if (quote) {
                            String result = data.get("Data").toString();
                            List<LinkedTreeMap> linkedTreeMaps = JsonUtil.toObject(result, new TypeToken<List<LinkedTreeMap>>() {
                            });
                            if (linkedTreeMaps != null && linkedTreeMaps.size() > 0) {
                                // A single match is applied directly. Several matches open a
                                // chooser with request code 1.
                                if (linkedTreeMaps.size() == 1) {
                                    selectBarcodeGood(linkedTreeMaps.get(0), isScanning);
                                } else {
                                    SelectBarcodeGoodActivity.openSelectGoodActivity(ScaleActivity.this, 1, scaleId, scaleName, linkedTreeMaps, isScanning);
                                }
                            }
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

            if (barcodeDetailedKey.equals(this.getString(R.string.getGoodbyBarocde)))
                apiManager.getGoodListByBarcode(info, api);
            else
                apiManager.sendMsg(detailedBarcode.getItem(), info, api);
        } catch (Exception e) {
            // Every error path in this chain calls BillBarcodeUtil.oneComplete before reporting.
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
        // Kept in a field so the UI callback below uses the chosen good.
        selectGood = good;

        AppUtil.setUI(this, i -> {
            try {
                // Outside scanning mode the good view is shown before the controls are filled.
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
            // With no scale controls nothing is filled and getStore is never reached. Otherwise
            // the store lookup runs only after the last control is done.
            if (scaleControls != null) {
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
        try {
            if (controls != null && controls.size() > 0) {
                if (controls.size() > index && index > -1) {
                    Control currControl = controls.get(index);
                    // Every visited control is cleared first, so nothing from the previous good
                    // remains.
                    currControl.clear();

                    String cm = currControl.getMark();
                    // A switch on a null String throws, so a missing mark becomes "" and falls to
                    // default.
                    if (StringUtil.isEmpty(cm)) cm = "";
                    switch (cm) {
                        case "商品":
                            currControl.set(comboGood, !isScanning);
                            break;
                        // These marks stay as cleared above and are not filled from the good here.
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
                            // The fallback is the control's default value parsed as a double, or
                            // 1.0 when it has none. For example, a default of "2" with no "BM@Qty"
                            // in the good gives 2.0. A non-numeric default makes Double.valueOf
                            // throw and lands in the catch below.
                            Double qty = StringUtil.getData(comboGood, "BM@Qty", StringUtil.isNotEmpty(currControl.getDefValue()) ? Double.valueOf(currControl.getDefValue()) : 1.0);
                            currControl.setValue(qty);
                            currControl.setText(qty.toString(), !isScanning);
                            break;
                        case "折扣":
                            currControl.setContent(comboGood, !isScanning);
                            // The text is overwritten with "100" after setContent, whatever
                            // setContent wrote.
                            currControl.setText("100");
                            break;
                        default:
                            if (currControl.getItem().getControlType().equalsIgnoreCase("ControlCom") ||
                                    currControl.getItem().getControlType().equalsIgnoreCase("ControlComEdit")) {

                                ControlUtil.getCombo(ScaleActivity.this, currControl, getInfo(currControl), true, isScanning, (control, index1, error) -> {
                                    setControl(control.getControls(), comboGood, index1, isScanning, callback);
                                }, index + 1, comboGood, null);
                                // Returning here matters: the combo lookup resumes the walk itself
                                // from index + 1 in its callback, using control.getControls().
                                // Falling through would fill the remaining controls twice.
                                return;
                            } else if (!currControl.getItem().getControlType().equalsIgnoreCase("ControlManager")) {
                                currControl.setContent(comboGood, !isScanning);
                            }
                            break;
                    }
                }

                // Controls are filled one at a time by recursion. The callback fires only once the
                // last index has been handled. An empty list, or an index at or past the end,
                // never calls it.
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
            if (detailedStore != null) {
                AppUtil.DebugLog(ResUtil.getString(new String[]{"txt_get", "txt_control"}) + "：" + detailedStore.getLabel());
                // The store combo is looked up first, and the allocation store follows in its
                // callback. Without a detailedStore the allocation step runs directly.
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
        // A null control returns without calling the callback, so nothing chained after it runs.
        if (control == null) return;
        try {
            ControlUtil.getCombo(ScaleActivity.this, control, info, true, isScanning, callback, dialogMark, comboGood, null);
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(ScaleActivity.this, this.getTAG() + getString(R.string.GetStoreFailure), e);
        }
    }



    //endregion

}
