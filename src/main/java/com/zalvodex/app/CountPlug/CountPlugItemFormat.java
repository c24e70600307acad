/*
 * Data holder pairing a value with display text and two colors.
 */
package com.zalvodex.app.CountPlug;

import lombok.Data;

@Data
 public class CountPlugItemFormat {

    private String value;
    private String text;
    private String backColor;
    private String foreColor;
}
