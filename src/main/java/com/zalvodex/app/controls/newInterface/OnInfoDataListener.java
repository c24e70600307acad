/*
 * Callback through which a control obtains a BillParameter, given the Android Context and the
 * Control itself.
 */
package com.zalvodex.app.controls.newInterface;

import android.content.Context;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.form.BillParameter;

public interface OnInfoDataListener {
    //BillParameter--业务参数类
    BillParameter onGetInfoData(Context context, Control c);
}
