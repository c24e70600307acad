/*
 * Lists the ROM kinds MIUI, FLYME and EMUI, plus OTHER for any remaining kind.
 */
package com.zalvodex.app.core.util;

// ROM 类型枚举
public enum ROM_TYPE {
    MIUI, FLYME, EMUI, OTHER
}
