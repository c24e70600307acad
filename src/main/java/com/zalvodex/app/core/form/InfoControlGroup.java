/*
 * Plain data holder for a control group row tied to a project, function and info record. Lombok's
 * @Data generates accessors, equals, hashCode and toString over every field.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

import java.util.Date;

/**
 * 项目功能信息形态控制分类
 *
 */
@Data
public class InfoControlGroup {

    @KeyColumn
    private Long id;
    /**
     * 项目id
     */
    private Long projectId;
    /**
     * 功能id
     */
    private Long funId;

    /**
     * Has no annotation or check, so any Long, including null, is accepted.
     */
    private Long infoId;
    /**
     * 排序
     */
    private Integer serial;

    /**
     * 分类编号
     */
    private String code;

    /**
     * 分类名称
     */
    private String name;

    /**
     * 直接隐藏
     */
    private Boolean hasHide;

    /**
     * 备注
     */
    private String remark;

    /**
     * 删除状态
     */
    private Boolean isDel;
    /**
     * 删除时间
     */
    private Date delDate;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建时间
     */
    private Date createDate;
    /**
     * 修改人ID
     */
    private Long updateUserId;
    /**
     * 修改时间
     */
    private Date updateDate;
    /**
     * 同步时间戳
     */
    private Long updatestamp;

}
