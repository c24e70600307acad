/*
 * Holds login parameters (shop, user id, code, name and password). The two-argument constructor
 * fills only name and password and leaves the rest null.
 */
package com.zalvodex.app.core.form;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录参数
 */
@Data
@NoArgsConstructor
public class LoginUser {
    private String shopId;  //门店ID
    private String userId;  //用户ID
    private String userCode;//用户代码
    private String userName;//用户名称
    private String password;//密码

    public LoginUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
