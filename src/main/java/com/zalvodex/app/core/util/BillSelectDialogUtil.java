/*
 * Holds one process-wide handler for a selected bill item, set and read statically; each
 * setListener replaces the earlier one.
 */
package com.zalvodex.app.core.util;

import com.zalvodex.app.controls.SelectListView.SelectItem;

public class BillSelectDialogUtil {

    private static OnBillSelectDialogHandleListener listener;

    public static OnBillSelectDialogHandleListener getListener() {
        return listener;
    }

    /**
     * True once a non-null handler has been set.
     */
    public static boolean hasListener(){
        return listener==null?false:true;
    }

    public static void setListener(OnBillSelectDialogHandleListener l) {
        listener = l;
    }


    public interface OnBillSelectDialogHandleListener {
        void Handle(SelectItem item);

    }

}
