/*
 * Holds display settings for one entry: label and name text, their font sizes and colours, a
 * serial, a data type, a format string and a margin.
 */
package com.zalvodex.app.Manage;

import com.zalvodex.app.controls.suplistview.ListViewPadOrMargin;

import lombok.Data;

@Data
public class ManageTotalItemBase {
    private String label;
    private Integer serial;
    private String name;
    private Long labelFontSize;
    private Long nameFontSize;
    private String labelFontColor;
    private String nameFontColor;
    private String dataType;
    private String format;
    private ListViewPadOrMargin margin;
}
