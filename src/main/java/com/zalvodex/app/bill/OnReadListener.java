/*
 * Callback that passes a BillControl and an int position to onNext.
 */
package com.zalvodex.app.bill;

import com.zalvodex.app.core.BillControl;

public interface OnReadListener {
    public void onNext(BillControl control, int position);}
