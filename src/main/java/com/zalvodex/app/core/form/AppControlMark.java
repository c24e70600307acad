/*
 * Holds the control entry's fields plus an integer type; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppControlMark {
    @KeyColumn
    private Long id;
    private Integer type;//类型
    private Integer serial;//排序号
    private String name;//名称
    private String remark;//备注
    private Long updatestamp;//修改标识
}
