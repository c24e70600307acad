/*
 * Lombok data class pairing a string key and value with a dataType string.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class DBSystem {

    private String key;

    private String value;

    private String dataType;

}
