/*
 * Holds an id, serial, name, remark and updatestamp; Lombok @Data generates the accessors and
 * equality methods.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class AppFont {
    @KeyColumn
    private Long id; //ID
    private Integer serial; //序号
    private String name; //名称
    private String remark; //备注
    private Long updatestamp; //修改时间
}
