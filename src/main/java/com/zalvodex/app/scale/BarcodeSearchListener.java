/*
 * Handles the server's answer to a barcode lookup on ScaleActivity and turns the returned goods
 * into a selected good or a choice dialog. Each call first restores the barcode field's hint and
 * hides the searching bar on the UI thread. The scan flag given at construction is combined with
 * the activity's shared isFromScan and isReturn flags to pick a branch, and some branches reset
 * those flags. With one match, or with several when scan is true and both flags are false, the
 * good goes straight to ScaleActivity.selectBarcodeGood. Other multi-match cases open a combo
 * dialog, and BarcodeSelectListener handles the choice or cancel from that dialog.
 */
package com.zalvodex.app.scale;

import android.view.View;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 条码搜索请求返回
 */
class BarcodeSearchListener extends HttpOnNextListener<BaseResultEntity> {
    /**
     * Activity whose views, flags and selectBarcodeGood the result drives.
     */
    ScaleActivity scaleActivity;
    /**
     * True when the lookup came from a scan; together with isFromScan and isReturn it decides
     * which branch runs.
     */
    boolean scan;

    BarcodeSearchListener(ScaleActivity scaleActivity, boolean scan) {
        this.scaleActivity = scaleActivity;
        this.scan = scan;
    }

    /**
     * Failures and non-success codes release the barcode step through oneComplete. So does a null or
     * empty result list.
     */
    public void onNext(final BaseResultEntity baseResultEntity) {
        try {
            // Runs before any parsing, so the hint and progress bar are reset even when a later
            // step throws.
            AppUtil.setUI(this.scaleActivity, context -> {
                // Posted through AppUtil.setUI because it touches views.
                BarcodeSearchListener.this.scaleActivity.et_Barcode.setHint(BarcodeSearchListener.this.scaleActivity.getResources().getString(R.string.hint_barcode));
                BarcodeSearchListener.this.scaleActivity.searchingBar.setVisibility(View.GONE);
            });
            if (baseResultEntity != null) {
                if (baseResultEntity.getCode() == 1) {
                    // The previous selection is cleared before a new match is applied.
                    this.scaleActivity.selectGood = null;
                    // Content may arrive as a JSON string, which is parsed here into maps, or as a
                    // ready list; each map is one matching good.
                    List<LinkedTreeMap> arrayList = baseResultEntity.getContent() instanceof String ? JsonUtil.toObject(baseResultEntity.getContent().toString(), new BarcodeSearchMapListType(this)) : (List<LinkedTreeMap>) baseResultEntity.getContent();
                    if (arrayList != null && arrayList.size() > 0) {
                        if (arrayList.size() == 1) {
                            // Together these two tests reduce to scan false and isReturn false,
                            // whatever isFromScan is.
                            if (!this.scan && !this.scaleActivity.isFromScan && !this.scaleActivity.isReturn
                                    || !this.scan && this.scaleActivity.isFromScan && !this.scaleActivity.isReturn) {
                                this.scaleActivity.selectBarcodeGood(arrayList.get(0), this.scan);
                                // Cleared after this selection, so the next search takes the
                                // branches for isFromScan false.
                                this.scaleActivity.isFromScan = false;
                            } else if (!this.scan && this.scaleActivity.isFromScan && this.scaleActivity.isReturn) {
                                // In this branch isFromScan and isReturn both stay set.
                                BillBarcodeUtil.pause();
                                this.scaleActivity.selectBarcodeGood(arrayList.get(0), this.scan);
                            } else if (this.scan && !this.scaleActivity.isFromScan) {
                                this.scaleActivity.selectBarcodeGood(arrayList.get(0), this.scan);
                            }
                        } else if (!this.scan || this.scaleActivity.isFromScan || this.scaleActivity.isReturn) {
                            BillBarcodeUtil.pause();
                            // Each dialog choice is keyed and labelled by detailedGood's value and
                            // text columns.
                            final List<SelectItem> ConvertToItem = AppUtil.ConvertToItem(arrayList, this.scaleActivity.detailedGood.getValueColumn(), this.scaleActivity.detailedGood.getTextColumn());
                            AppUtil.setUI(this.scaleActivity, context -> {
                                try {
                                    List<BillGoodSubItem> newArrayList = new ArrayList<>();
                                    SupListViewItem supListViewItem = null;
                                    try {
                                        // searchColumns is first read as one SupListViewItem; a
                                        // parse failure only shows a toast, so the fallback below
                                        // still runs.
                                        supListViewItem = JsonUtil.toObject(BarcodeSearchListener.this.scaleActivity.searchColumns, SupListViewItem.class);
                                    } catch (Exception e) {
                                        AppUtil.Toast(BarcodeSearchListener.this.scaleActivity, BarcodeSearchListener.this.scaleActivity.getString(R.string.ScanBarcode) + BarcodeSearchListener.this.scaleActivity.getString(R.string.样式转换失败));
                                    }
                                    if (supListViewItem == null || supListViewItem.getSubItems() == null) {
                                        // Fallback for a failed parse or for no sub items: the
                                        // same JSON is read as a plain list of BillGoodSubItem.
                                        newArrayList = (List) JsonUtil.toObject(BarcodeSearchListener.this.scaleActivity.searchColumns, new BarcodeSearchSubItemListType(this).getType());
                                    } else {
                                        List<SupListViewItemBase> subItems = supListViewItem.getSubItems();
                                        newArrayList.clear();
                                        // Each sub item is wrapped in a BillGoodSubItem for the
                                        // dialog's columns.
                                        for (SupListViewItemBase billGoodSubItem : subItems) {
                                            newArrayList.add(new BillGoodSubItem(billGoodSubItem));
                                        }
                                    }
                                    // The first item is preselected; BarcodeSelectListener
                                    // receives this listener and the scan flag for the choice or
                                    // cancel.
                                    ControlUtil.showSelectComboDialog(BarcodeSearchListener.this.scaleActivity, BarcodeSearchListener.this.scaleActivity.detailedGood.getLabel(), ConvertToItem, BarcodeSearchListener.this.scaleActivity.detailedGood.getValueColumn(), BarcodeSearchListener.this.scaleActivity.detailedGood.getTextColumn(), "", newArrayList, (SelectItem) ConvertToItem.get(0), new BarcodeSelectListener(this, BarcodeSearchListener.this.scan), null);
                                } catch (Exception e2) {
                                    // A failure while building the dialog releases the barcode
                                    // step and reports the error.
                                    BillBarcodeUtil.oneComplete();
                                    AppUtil.Toast(BarcodeSearchListener.this.scaleActivity, BarcodeSearchListener.this.scaleActivity.getTAG() + "BarCode-Error", e2);
                                }
                            });
                        } else {
                            // Reached only for scan=true with isFromScan and isReturn both false:
                            // the first match is taken without asking.
                            this.scaleActivity.selectBarcodeGood(arrayList.get(0), this.scan);
                        }
                    } else {
                        BillBarcodeUtil.oneComplete();
                    }
                } else {
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(this.scaleActivity, baseResultEntity.getMessage());
                    // A failed lookup that came from a return scan reopens the scanner and clears
                    // both flags before the next search.
                    if (this.scaleActivity.isFromScan && this.scaleActivity.isReturn) {
                        this.scaleActivity.openScan(this.scaleActivity.isReturn);
                        this.scaleActivity.isFromScan = false;
                        this.scaleActivity.isReturn = false;
                    }
                }
            } else {
                BillBarcodeUtil.oneComplete();
            }
        } catch (Exception e) {
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(this.scaleActivity, this.scaleActivity.getTAG() + "BarCodeSearchError", e);
        }
    }

    /**
     * Transport failure: the same UI reset as in onNext, then the barcode step is released, and
     * isFromScan and isReturn are left as they are.
     */
    public void onError(Throwable e) {
        AppUtil.setUI(this.scaleActivity, context -> {
            BarcodeSearchListener.this.scaleActivity.et_Barcode.setHint(BarcodeSearchListener.this.scaleActivity.getResources().getString(R.string.hint_barcode));
            BarcodeSearchListener.this.scaleActivity.searchingBar.setVisibility(View.GONE);
        });
        BillBarcodeUtil.oneComplete();
    }
}
