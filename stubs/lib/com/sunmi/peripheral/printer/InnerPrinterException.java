// Stand-in for the Sunmi built-in printer service (a device service, no registry serves its client): only what the app calls.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
