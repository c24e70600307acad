/*
 * Three states each sort button cycles through, stored on the CustomButton.
 */
package com.zalvodex.app.Feature.BillReport;

public enum SortAttribute {
    NORMAL,
    SERIALIZED,
    DESERIALIZED,

}
