/*
 * Receives the outcome of the multi-match barcode dialog that BarcodeSearchListener opens, and
 * reads and resets flags on that listener's ScaleActivity.
 */
package com.zalvodex.app.scale;

import com.zalvodex.app.controls.SelectListView.IOnSelectItemListenter;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.util.BillBarcodeUtil;
import com.google.gson.internal.LinkedTreeMap;

class BarcodeSelectListener implements IOnSelectItemListenter<SelectItem> {
    BarcodeSearchListener listener;
    boolean scan;

    BarcodeSelectListener(BarcodeSearchListener barcodeSearchListener, boolean scan) {
        this.listener = barcodeSearchListener;
        this.scan = scan;
    }

    /**
     * The chosen row's data map is the good as returned by the lookup; it is applied with scan
     * passed as false.
     */
    public void selectItem(SelectItem selectItem) {
        this.listener.scaleActivity.selectBarcodeGood((LinkedTreeMap) selectItem.getDataMap(), false);
    }

    /**
     * Cancelling releases the barcode step; a non-scan lookup with both isFromScan and isReturn
     * set also reopens the scanner and clears both flags.
     */
    public void cancel() {
        BillBarcodeUtil.oneComplete();
        if (!this.scan && this.listener.scaleActivity.isFromScan && this.listener.scaleActivity.isReturn) {
            ScaleActivity scaleActivity = this.listener.scaleActivity;
            scaleActivity.openScan(!scaleActivity.isReturn);
            this.listener.scaleActivity.isFromScan = false;
            this.listener.scaleActivity.isReturn = false;
        }
    }
}
