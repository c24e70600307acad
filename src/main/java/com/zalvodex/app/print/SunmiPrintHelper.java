/*
 * Keeps one shared connection to the device's built-in Sunmi printer service and prints bitmaps
 * through it. initSunmiPrinterService starts the bind, and the callback stores the service only
 * when that service reports a printer, then clears it on disconnect. Until the callback has run,
 * hasPrinter is false and printBitmap does nothing, so callers must bind first and check
 * hasPrinter before printing.
 */
package com.zalvodex.app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * 商米自带打印机：绑定打印服务，打印位图
 */
public class SunmiPrintHelper {
    /**
     * 已连上且带打印机的打印服务，没有时为空
     */
    private SunmiPrinterService sunmiPrinterService;

    /**
     * An eager singleton, so every caller shares the same service field and callback.
     */
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            try {
                // A connected service on a device without a printer is not kept, so hasPrinter
                // stays false there.
                if (InnerPrinterManager.getInstance().hasPrinter(service)) {
                    sunmiPrinterService = service;
                }
            } catch (InnerPrinterException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    /**
     * 绑定打印服务
     */
    public void initSunmiPrinterService(Context context) {
        try {
            // The service arrives later through onConnected, not on return from this call.
            InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    public boolean hasPrinter() {
        return sunmiPrinterService != null;
    }

    /**
     * 打印位图，打完走纸3行
     */
    public void printBitmap(Bitmap bitmap) {
        // Printing is skipped without notice when no printer is bound or there is no image.
        if (sunmiPrinterService == null || bitmap == null) {
            return;
        }
        try {
            // With null callbacks, print results are not reported back.
            sunmiPrinterService.printBitmap(bitmap, null);
            sunmiPrinterService.lineWrap(3, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
