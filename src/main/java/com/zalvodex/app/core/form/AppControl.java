/*
 * Data holder for a named control entry with sort order, remark and change marker; Lombok
 * generates its accessors.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppControl {

    @KeyColumn
    private Long id;
    private Integer serial;//排序号
    private String name;//名称
    private String remark;//备注
    private Long updatestamp;//修改标识
}
