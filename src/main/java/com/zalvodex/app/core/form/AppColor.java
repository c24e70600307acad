package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class AppColor {
    @KeyColumn
    private Long id;
    private Integer serial;//排序号
    private String name;//名称
    /**
     * The colour fields are boxed, so any unset one is null, not zero.
     */
    private Integer alpha;//透明度
    private Integer red;//红
    private Integer green;//绿
    private Integer blue;//蓝
    private String remark;//备注
    private Long updatestamp;//修改标识
}
