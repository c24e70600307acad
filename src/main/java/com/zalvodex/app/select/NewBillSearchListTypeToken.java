/*
 * Gson type token for a List of LinkedTreeMap, so JsonUtil can parse a JSON array into a list of
 * maps despite generic erasure.
 */
package com.zalvodex.app.select;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class NewBillSearchListTypeToken extends TypeToken<List<LinkedTreeMap>> {

    final NewBillSearchListener outer;

    NewBillSearchListTypeToken(final NewBillSearchListener outer) {
        this.outer = outer;
    }
}
