package com.zalvodex.app.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Screens read a returned request code back with getByValue, so no two constants may share one. */
public class ActivityFunCodeTest {

    @Test
    public void everyRequestCodeReadsBackAsItsOwnConstant() {
        for (ActivityFunCode code : ActivityFunCode.values()) {
            assertEquals(code, ActivityFunCode.getByValue(code.getCode()));
        }
    }
}
