/*
 * Checks the open-mode lookup: names match regardless of case, and unknown text or null gives the
 * NULL constant rather than a Java null.
 */
package com.zalvodex.app.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** FunUtil.OpenFun picks a menu item's screen by this lookup of the configured open mode. */
public class AppFunTypeEnumTest {

    @Test
    public void openModeIsMatchedWithoutCaseAndUnknownModesGiveNull() {
        assertEquals(AppFunTypeEnum.SearchBill, AppFunTypeEnum.getAppFunTypeEnumByOpenMode("SEARCHBILL"));
        assertEquals(AppFunTypeEnum.Scale, AppFunTypeEnum.getAppFunTypeEnumByOpenMode("scale"));
        // The input is not trimmed, so the leading space alone makes the mode unknown.
        assertEquals(AppFunTypeEnum.NULL, AppFunTypeEnum.getAppFunTypeEnumByOpenMode(" bill"));
        assertEquals(AppFunTypeEnum.NULL, AppFunTypeEnum.getAppFunTypeEnumByOpenMode(null));
    }
}
