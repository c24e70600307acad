/*
 * Plain data holder: Lombok @Data generates getters, setters, equals, hashCode and toString for
 * every field, and id carries the @KeyColumn marker.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class FunCheckDetailedMapping {
    private static final long serialVersionUID = 1L;
    private  String value;
    private  Long checkId;
    private  String bindColumn;
    @KeyColumn
    private  Long id;
    private  Long updatestamp;
    private  String remark;
    private  String columnName;
}
