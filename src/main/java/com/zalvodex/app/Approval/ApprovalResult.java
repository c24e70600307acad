/*
 * Lombok data holder for one result: its name, a success flag, a message, and two Gson
 * LinkedTreeMap payloads, dataMap and orgMap.
 */
package com.zalvodex.app.Approval;

import com.google.gson.internal.LinkedTreeMap;

import lombok.Data;
import lombok.Getter;

@Data
public class ApprovalResult {
            @Getter
        private String name;
        @Getter
        private boolean success;
        @Getter
        private LinkedTreeMap dataMap;
        @Getter
        private LinkedTreeMap orgMap;
        @Getter
        private String msg;
}
