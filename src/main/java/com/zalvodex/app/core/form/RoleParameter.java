package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * <p>
 * 描述： D_权限 查询条件 封装
 * </p>
 */
@Data
public class RoleParameter {

    /**
     * Boxed types, so any field left unset stays null.
     */
    private Long funTypeId; //权限模块ID
    private Long funId;     //权限功能ID
    private String userId;  //用户ID
}
