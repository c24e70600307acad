// Stand-in for the Sunmi built-in printer service (a device service, no registry serves its client): only what the app calls.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** 自带打印机：收下的位图与走纸行数记在 printed 里，就是打印机会打出的东西 */
public class SunmiPrinterService {
    /**
     * Only recorded here; Sunmi's service prints bitmaps and feeds paper.
     */
    public final List<Object> printed = new ArrayList<>();

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        printed.add(bitmap);
    }

    public void lineWrap(int n, InnerResultCallback callback) throws RemoteException {
        printed.add(n);
    }
}
