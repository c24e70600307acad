/*
 * Callback for taps on BillGoodListView rows with their item.
 */
package com.zalvodex.app.controls.billgoodview;

import android.view.View;

public interface IOnBillGoodItemClickListener {
    public boolean onBillGoodItemClick(View view, BillGoodItem item);
}
