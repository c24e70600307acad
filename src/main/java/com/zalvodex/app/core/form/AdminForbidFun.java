/*
 * Local table row naming a menu function disabled for a project, keyed by id.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 系统账号禁用的功能（本地表 AdminForbidFun）
 */
@Data
public class AdminForbidFun {
    @KeyColumn
    private Long id;
    private Long projectId; //项目ID
    private String funId;   //禁用的功能（菜单项）Id
}
