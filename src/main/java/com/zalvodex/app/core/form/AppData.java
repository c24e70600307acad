/*
 * Holds an id, serial, code, name, remark and updatestamp; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class AppData {
    @KeyColumn
    private Long id; //ID
    private Integer serial; //序号
    private String code; //编码
    private String name; //名称
    private String remark; //备注
    private Long updatestamp; //修改时间
}
