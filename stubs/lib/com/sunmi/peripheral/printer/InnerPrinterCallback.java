// Stand-in for the Sunmi built-in printer service (a device service, no registry serves its client): only what the app calls.
package com.sunmi.peripheral.printer;

/** 打印服务连上与断开的回调 */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
