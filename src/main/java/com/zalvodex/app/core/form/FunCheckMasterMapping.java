/*
 * Same seven fields as FunCheckDetailedMapping in a different order; Lombok @Data supplies
 * accessors, equals, hashCode and toString, with id marked @KeyColumn.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class FunCheckMasterMapping {
    private static final long serialVersionUID = 1L;
    @KeyColumn
    private  Long id;
    private  Long updatestamp;
    private  String bindColumn;
    private  String remark;
    private  String columnName;
    private  String value;
    private  Long checkId;
}
