/*
 * Generic data holder for barcode-related good, store, batch, quantity and price values, all kept
 * as strings.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class BarcodeRule<T> {
    private String barcode;
    private String goodId;
    private String goodCode;
    private String goodBarcode;
    private String storeId;
    private String storeCode;
    private String batch;
    private String qty;
    private String price;
    /**
     * Payload whose type the caller picks through T.
     */
    private T content;
}
