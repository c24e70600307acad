/*
 * Plain record of id, serial, code, name, remark and updatestamp; Lombok @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppFunType {
    @KeyColumn
    private Long id;
    private Integer serial;
    private String code;
    private String name;
    private String remark;
    private Long updatestamp;
}
