/*
 * Lombok @Data bean whose id is marked @KeyColumn, while userId and funId both carry @OnlyColumn.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OnlyColumn;

import lombok.Data;

/**
 * 功能追加权限
 */
@Data
public class FunTypeRole  {
    @KeyColumn
    private Long id;
    @OnlyColumn
    private  String userId;
    @OnlyColumn
    private Long funId;
    private  Long funTypeId;//模块类型
    private Long roleId;//角色ID
    private String roleCode;//角色代码
    private String roleName;//角色名称
    /**
     * Primitive boolean, so Lombok names the getter isValue() instead of getValue(), and the field
     * starts false rather than null.
     */
    private boolean value=false;
}
