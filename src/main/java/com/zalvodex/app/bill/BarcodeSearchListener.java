/*
 * Handles the barcode search response. It first resets the barcode hint and hides the searching
 * bar, then parses the matches and either selects a good directly or shows a picker. The
 * per-request scan flag and the activity's shared isFromScan and isReturn flags choose the branch,
 * and some branches change those activity flags. BillBarcodeUtil.pause() is called before the
 * picker is shown and before the one-match return-scan selection. onError performs the same UI
 * reset without a message.
 */
package com.zalvodex.app.bill;

import android.view.View;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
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
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

 /**
  * Handles the result of a barcode lookup. No match selects nothing, one match is selected
  * directly, and several matches either take the first or open a picker, depending on scan,
  * isFromScan and isReturn. Null results, empty result lists, failure codes, exceptions and a
  * cancelled picker all end with BillBarcodeUtil.oneComplete().
  */
 class BarcodeSearchListener extends HttpOnNextListener<BaseResultEntity> {

     final BillActivity billActivity;
     /**
      * Fixed for each request. Together with isFromScan and isReturn it chooses the branch, and it
      * is passed to selectBarcodeGood on the direct paths.
      */
     final boolean scan;

    BarcodeSearchListener(final BillActivity billActivity,final boolean scan){
        this.billActivity=billActivity;
        this.scan=scan;
    }

    @Override
    public void onNext(BaseResultEntity subjects) {
        try {
            // Posted before any parsing, so the hint and spinner are restored for every response,
            // failures included.
            AppUtil.setUI(billActivity, context ->
            {
                billActivity.et_Barcode.setHint(billActivity.getResources().getString(R.string.hint_barcode));
                billActivity.searchingBar.setVisibility(View.GONE);
            });

            if (subjects != null)
            {
                if (subjects.getCode() == 1) {
                    // The previous selection is cleared only when the server reports success.
                    billActivity.selectGood=null;
                    List<LinkedTreeMap> itemMap = null;
                    // The content may be a JSON string or an already-deserialized list of maps.
                    if (subjects.getContent() instanceof String) {
                        itemMap = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                        });
                    } else {
                        itemMap = (List<LinkedTreeMap>) subjects.getContent();
                    }
                    // A null or empty list selects nothing and shows no message, but still ends
                    // the barcode step.
                    if (itemMap != null && itemMap.size() > 0) {
                        if (itemMap.size() == 1) {
                            // Both alternatives require scan false and isReturn false, so
                            // isFromScan does not matter here. It is then cleared, so a later
                            // lookup is no longer treated as coming from a scan.
                            if ((scan == false && billActivity.isFromScan == false && billActivity.isReturn == false) || (scan == false && billActivity.isFromScan == true && billActivity.isReturn == false)) {
                                billActivity.selectBarcodeGood(itemMap.get(0), scan);
                                billActivity.isFromScan = false;
                            } else if (!scan && billActivity.isFromScan && billActivity.isReturn) {
                                BillBarcodeUtil.pause();
                                billActivity.selectBarcodeGood(itemMap.get(0), scan);
                            } else if (scan && billActivity.isFromScan == false) {
                                billActivity.selectBarcodeGood(itemMap.get(0), scan);
                            }

                        } else {
                            // With several matches, only scan true with both activity flags false
                            // takes the first match without asking. Every other combination goes
                            // to the picker.
                            if (scan && billActivity.isFromScan == false && billActivity.isReturn == false) {
                                billActivity.selectBarcodeGood(itemMap.get(0), scan);

                            } else {
                                BillBarcodeUtil.pause();

                                // Picker items use detailedGood's value and text columns. The list
                                // is non-empty here because this branch needs more than one match.
                                final List<SelectItem> lstSelectTree = AppUtil.ConvertToItem(itemMap, billActivity.detailedGood.getValueColumn(), billActivity.detailedGood.getTextColumn());
                                AppUtil.setUI(billActivity, context ->
                                {

                                    try
                                    {
                                        List<BillGoodSubItem> lstSelectColumn = new ArrayList<>();
                                        SupListViewItem supListViewItem = null;
                                        try
                                        {
                                            // searchColumns is read first as a SupListViewItem. If
                                            // that fails, only a toast is shown and the code falls
                                            // through to the list parse below.
                                            supListViewItem = JsonUtil.toObject(billActivity.searchColumns, SupListViewItem.class);
                                        } catch (Exception e)
                                        {
                                            AppUtil.Toast(billActivity, billActivity.getString(R.string.ScanBarcode) + billActivity.getString(R.string.样式转换失败));
                                        }

                                        // Each sub-item is wrapped as a BillGoodSubItem. Without
                                        // sub-items, the same JSON is read again as a plain list
                                        // of BillGoodSubItem.
                                        if (supListViewItem != null && supListViewItem.getSubItems() != null)
                                        {
                                            for (SupListViewItemBase itemBase : supListViewItem.getSubItems())
                                            {
                                                lstSelectColumn.add(new BillGoodSubItem(itemBase));
                                            }
                                        }
                                        else
                                        {
                                            lstSelectColumn = JsonUtil.toObject(billActivity.searchColumns, new TypeToken<List<BillGoodSubItem>>() {}.getType());
                                        }

                                        // The first match is preselected in the combo dialog.
                                        ControlUtil.showSelectComboDialog(billActivity, billActivity.detailedGood.getLabel(), lstSelectTree, billActivity.detailedGood.getValueColumn(), billActivity.detailedGood.getTextColumn(), "", lstSelectColumn, lstSelectTree.get(0), new IOnSelectItemListenter<SelectItem>()
                                                {
                                                    @Override
                                                    public void selectItem(SelectItem item)
                                                    {
                                                        // A picked item is always selected with scan false,
                                                        // whatever this listener's scan flag is.
                                                        billActivity.selectBarcodeGood((LinkedTreeMap) item.getDataMap(), false);
                                                    }

                                                    @Override
                                                    public void cancel()
                                                    {
                                                        BillBarcodeUtil.oneComplete();
                                                        // Only in the return-scan case does cancelling
                                                        // reopen the scanner, passing !isReturn (false when
                                                        // isReturn is true), and clear both flags.
                                                        if (!scan && billActivity.isFromScan && billActivity.isReturn)
                                                        {
                                                            billActivity.openScan(!billActivity.isReturn);
                                                            billActivity.isFromScan = false;
                                                            billActivity.isReturn = false;
                                                        }
                                                    }
                                                }, null);
                                    } catch (Exception e)
                                    {
                                        // A failure while building the dialog ends the barcode
                                        // step so the flow is not left paused.
                                        BillBarcodeUtil.oneComplete();
                                        AppUtil.Toast(billActivity, billActivity.getTAG() + "BarCode-Error", e);
                                    }
                                });
                            }
                        }
                    } else {
                        BillBarcodeUtil.oneComplete();
                    }
                } else
                {
                    // A failure code ends the step and shows the server message. In the
                    // return-scan case the scanner is reopened with isReturn (true), unlike the
                    // cancel path, which passes false, and both flags are cleared.
                    BillBarcodeUtil.oneComplete();
                    AppUtil.Toast(billActivity, subjects.getMessage());
                    if (billActivity.isFromScan && billActivity.isReturn) {
                        billActivity.openScan(billActivity.isReturn);
                        billActivity.isFromScan = false;
                        billActivity.isReturn = false;
                    }
                }
            } else {
                BillBarcodeUtil.oneComplete();
            }
        } catch (Exception e) {
            // Catches parse and cast errors raised outside the UI callbacks. It ends the step and
            // shows a toast.
            BillBarcodeUtil.oneComplete();
            AppUtil.Toast(billActivity, billActivity.getTAG() + "BarCodeSearcheError", e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // On a network error the UI gets the same reset as on success, but no message is shown.
        AppUtil.setUI(billActivity, context -> {
            billActivity.et_Barcode.setHint(billActivity.getResources().getString(R.string.hint_barcode));
            billActivity.searchingBar.setVisibility(View.GONE);
        });
        BillBarcodeUtil.oneComplete();
    }
}
