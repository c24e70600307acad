/*
 * Returns a view tag as a Control when it is one, and null for any other tag or null.
 */
package com.zalvodex.app.core.util;

import com.zalvodex.app.controls.Control.Control;

/**
 * 视图 tag 中保存的控件
 */
public class SerializableHashMapUtil {
    public static Control getDataByControl(Object tag) {
        return tag instanceof Control ? (Control) tag : null;
    }
}
