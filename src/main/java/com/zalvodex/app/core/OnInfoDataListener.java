/*
 * Lets old-style listeners serve new controls. The default override ignores the given Control and
 * calls the BillControl overload with null, so implementations must cope with a null control.
 */
package com.zalvodex.app.core;

import android.content.Context;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.form.BillParameter;

/**
 * 旧版控件 BillControl 的业务参数监听，是 controls.newInterface.OnInfoDataListener 的一种：
 * 新版控件 Control 取参数时，按不带控件的 BillControl 取（只带单据/资料本身的信息）
 */
public interface OnInfoDataListener extends com.zalvodex.app.controls.newInterface.OnInfoDataListener {
    //BillParameter--业务参数类
    BillParameter onGetInfoData(Context context, BillControl c);

    @Override
    default BillParameter onGetInfoData(Context context, Control c) {
        // The cast picks the BillControl overload; a bare null would match both methods.
        return onGetInfoData(context, (BillControl) null);
    }
}
