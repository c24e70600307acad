package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import java.util.Date;

import lombok.Data;

/**
 * Lombok equals and hashCode include every field, updatestamp too.
 */
@Data
public class AppApi {

    @KeyColumn
    private Long id;
    private Integer projectId;//项目Id
    private Integer serial;//排序号
    private String name;//名称
    private String apiUrl;//接口地址
    /**
     * Boolean wrapper, so Lombok names the accessors getIsSelect and setIsSelect, and null stays
     * possible.
     */
    private Boolean isSelect;//开窗
    private String resultType;//返回结果类型
    private String codeColumn;//编号列
    private String valueColumn;//值列
    private String textColumn;//文本列
    private String helpCode;//帮助编码
    private String columns;//列集合
    private String remark;//备注
    private Long createUserId;//创建人
    private Date createDate;//创建时间
    private Long updateUserId;//修改人
    private Date updateDate;//修改时间
    private Long updatestamp;

}
