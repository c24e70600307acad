/*
 * Local copy of a platform user keyed by id; the mobile number and stored password are what
 * offline sign-in compares against.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 平台登录用户（本地表 AppUser，脱机登录时按手机号与密码比对）
 */
@Data
public class AppUser {
    @KeyColumn
    private Long id;
    private Long orgId;     //组织Id
    private String code;    //用户代码
    private String name;    //用户名称
    private String mobile;  //手机号（登录名）
    private String password;//密码
    private String logo;    //logo 文件名
}
