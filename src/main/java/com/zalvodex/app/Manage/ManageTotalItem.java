/*
 * Holds a row count with its list of ManageTotalItemBase entries.
 */
package com.zalvodex.app.Manage;

import java.util.List;

import lombok.Data;

@Data
public class ManageTotalItem {
    private int rowCount;
    private List<ManageTotalItemBase> subItems;

}
