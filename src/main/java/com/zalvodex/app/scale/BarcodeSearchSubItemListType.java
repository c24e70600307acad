/*
 * Captures List<BillGoodSubItem> so searchColumns can be read as a plain list when it does not
 * parse as a SupListViewItem with sub items.
 */
package com.zalvodex.app.scale;

import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class BarcodeSearchSubItemListType extends TypeToken<List<BillGoodSubItem>> {
    BarcodeSearchListener listener;

    BarcodeSearchSubItemListType(BarcodeSearchListener barcodeSearchListener) {
        this.listener = barcodeSearchListener;
    }
}
