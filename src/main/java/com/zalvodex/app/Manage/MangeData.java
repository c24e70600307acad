/*
 * Holds four LinkedTreeMap payloads: today, last, week and month data.
 */
package com.zalvodex.app.Manage;

import com.google.gson.internal.LinkedTreeMap;

import lombok.Data;

@Data
public class MangeData {
    private LinkedTreeMap todayData;
    private LinkedTreeMap lastData;
    private LinkedTreeMap weekData;
    private LinkedTreeMap monthData;
}
