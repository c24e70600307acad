/*
 * Lombok data holder with five String fields and one Integer named Time.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class SqliteUnit {
    private String BookId;
    private String ResId;
    private String ProjectId;
    private String Feature;
    private String JsonValue;
    private Integer Time;
}
