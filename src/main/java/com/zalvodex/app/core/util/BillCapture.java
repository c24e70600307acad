/*
 * Holds one process-wide handler for captured bill files; each setListener replaces the earlier
 * handler, and passing null removes it.
 */
package com.zalvodex.app.core.util;

import java.io.File;
import java.util.List;

public class BillCapture {

    private static OnBillCaptureHandleListener listener;

    public static OnBillCaptureHandleListener getListener() {
        return listener;
    }

    public static void setListener(OnBillCaptureHandleListener l) {
        listener = l;
    }


    public interface OnBillCaptureHandleListener {
        void Handle(List<File> files);

    }

}
