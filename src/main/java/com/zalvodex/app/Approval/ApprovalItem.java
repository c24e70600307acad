/*
 * Lombok data holder pairing a Gson LinkedTreeMap of record data with arrovalMap.
 */
package com.zalvodex.app.Approval;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import lombok.Data;
import lombok.Getter;

//审核相关

@Data
public class ApprovalItem {
    //数据结合
    @Getter
    private LinkedTreeMap dataMap;
    @Getter
    private Map arrovalMap;
}
