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
    public static final int NoSunmiPrinter = 0x00000000;
    public static final int CheckSunmiPrinter = 0x00000001;
    public static final int FoundSunmiPrinter = 0x00000002;
    public static final int LostSunmiPrinter = 0x00000003;

    /**
     * 打印机状态
     */
    public int sunmiPrinter = CheckSunmiPrinter;

    private SunmiPrinterService sunmiPrinterService;

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    private final InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    /**
     * 绑定打印服务
     */
    public void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private void checkSunmiPrinterService(SunmiPrinterService service) {
        boolean ret = false;
        try {
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret ? FoundSunmiPrinter : NoSunmiPrinter;
    }

    public boolean hasPrinter() {
        return sunmiPrinter == FoundSunmiPrinter && sunmiPrinterService != null;
    }

    /**
     * 打印位图，打完走纸3行
     */
    public void printBitmap(Bitmap bitmap) {
        if (sunmiPrinterService == null || bitmap == null) {
            return;
        }
        try {
            sunmiPrinterService.printBitmap(bitmap, null);
            sunmiPrinterService.lineWrap(3, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
