/*
 * Callback for focus/key selection of BillGoodListView rows.
 */
package com.zalvodex.app.controls.billgoodview;

import android.view.View;

public interface IOnBillGoodItemSelectedListener {
    public void onBillGoodItemSelectedClick(View view, BillGoodItem item);
}
