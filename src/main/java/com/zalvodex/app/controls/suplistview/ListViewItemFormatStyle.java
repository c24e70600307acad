/*
 * Lombok data holder pairing a value and text with background color, foreground color and padding.
 */
package com.zalvodex.app.controls.suplistview;

import lombok.Data;

@Data
public class ListViewItemFormatStyle {
    private String value;
    private String text;
    private String backColor;
    private String foreColor;
    private Integer pading;
}
