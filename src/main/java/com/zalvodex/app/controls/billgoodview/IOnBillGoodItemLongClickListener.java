/*
 * Callback for long presses on BillGoodListView rows with their item.
 */
package com.zalvodex.app.controls.billgoodview;

import android.view.View;

public interface IOnBillGoodItemLongClickListener {
    public boolean onBillGoodItemLongClick(View view, BillGoodItem item);
}
