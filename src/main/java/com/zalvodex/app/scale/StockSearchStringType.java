/*
 * Captures the String type so a stock result sent as a JSON string can be decoded by JsonUtil.
 */
package com.zalvodex.app.scale;

import com.google.gson.reflect.TypeToken;

class StockSearchStringType extends TypeToken<String> {
    StockSearchListener listener;

    StockSearchStringType(StockSearchListener stockSearchListener) {
        this.listener = stockSearchListener;
    }
}
