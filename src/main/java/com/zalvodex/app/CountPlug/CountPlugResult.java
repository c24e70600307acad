/*
 * Lombok data class pairing a count value with a tag value.
 */
package com.zalvodex.app.CountPlug;

import lombok.Data;

@Data
public class CountPlugResult {
    /**
     * 数值
     */
    private String value;
    /**
     * tag值
     */
    private String tagValue;
}
