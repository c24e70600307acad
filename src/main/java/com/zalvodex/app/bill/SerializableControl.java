/*
 * Wraps one BillControl in a Serializable holder. Serializing the holder also writes that field,
 * which fails unless the BillControl's runtime type is serializable.
 */
package com.zalvodex.app.bill;

import com.zalvodex.app.core.BillControl;

import java.io.Serializable;

public class SerializableControl implements Serializable {

    private BillControl billControl;

    public BillControl getBillControl() {
        return billControl;
    }

    public void setBillControl(BillControl billControl) {
        this.billControl = billControl;
    }
}
