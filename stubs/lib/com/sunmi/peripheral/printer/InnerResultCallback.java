// Stand-in for the Sunmi built-in printer service (a device service, no registry serves its client): only what the app calls.
package com.sunmi.peripheral.printer;

/** 一次打印调用的结果回调（应用不传） */
public abstract class InnerResultCallback {
}
