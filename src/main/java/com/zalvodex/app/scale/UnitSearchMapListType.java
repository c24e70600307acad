/*
 * Captures List<LinkedTreeMap> so JsonUtil can turn a unit result sent as a JSON string into a
 * list of maps.
 */
package com.zalvodex.app.scale;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class UnitSearchMapListType extends TypeToken<List<LinkedTreeMap>> {
    UnitSearchListener listener;

    UnitSearchMapListType(UnitSearchListener unitSearchListener) {
        this.listener = unitSearchListener;
    }
}
