/*
 * Process-wide static holder through which callers share one SignData and one list of SignRecord
 * visits; the setters replace the held values and clear resets them.
 */
package com.zalvodex.app.Feature.Sign;

import com.zalvodex.app.controls.SignListView.SignData;

import java.util.List;

public class SelectRecords {
    private static SignData signData;
    private static List<SignRecord> visitRecords;

    public static SignData getSignData() {
        return signData;
    }

    public static void setSignData(SignData signData) {
        SelectRecords.signData = signData;
    }

    public static List<SignRecord> getVisitRecords() {
        return visitRecords;
    }

    public static void setVisitRecords(List<SignRecord> visitRecords) {
        SelectRecords.visitRecords = visitRecords;
    }

    public static void clear() {
        if (signData != null) {
            signData = null;
        }
        // The list is emptied in place rather than dropped, so a caller still holding the list
        // passed in earlier sees it empty, and that list must be mutable.
        if (visitRecords != null) {
            visitRecords.clear();
        }
    }
}
