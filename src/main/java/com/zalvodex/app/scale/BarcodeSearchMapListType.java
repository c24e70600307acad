/*
 * Captures List<LinkedTreeMap> so a barcode result sent as a JSON string can be parsed into one
 * map per good.
 */
package com.zalvodex.app.scale;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class BarcodeSearchMapListType extends TypeToken<List<LinkedTreeMap>> {
    BarcodeSearchListener listener;

    BarcodeSearchMapListType(BarcodeSearchListener barcodeSearchListener) {
        this.listener = barcodeSearchListener;
    }
}
