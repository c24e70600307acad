/*
 * Lombok-generated holder pairing a name with a column string.
 */
package com.zalvodex.app.Feature.BillReport;

import lombok.Data;

@Data
public class ReportNameValue {
    private String name;
    private String column;
}
