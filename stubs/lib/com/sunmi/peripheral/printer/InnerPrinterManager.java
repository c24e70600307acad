// Stand-in for the Sunmi built-in printer service (a device service, no registry serves its client): only what the app calls.
package com.sunmi.peripheral.printer;

import android.content.Context;

/** 绑定设备自带的打印服务；此处的设备总带一台打印机 */
public class InnerPrinterManager {
    private static final InnerPrinterManager manager = new InnerPrinterManager();
    private final SunmiPrinterService service = new SunmiPrinterService();

    public static InnerPrinterManager getInstance() {
        return manager;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("parameter is null");
        // Calls back at once; Sunmi's binds the service and calls back once it connects.
        callback.onConnected(service);
        return true;
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        if (service == null) throw new InnerPrinterException("service is null");
        return true;
    }
}
