/*
 * Holds the signed-in account's company, user, salesperson, flag and login details as a plain
 * bean; Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class User { 
    private Integer bookId; //账套
    private String shopId;  //公司ERP
    private String shopCode;//公司代码
    private String shopName;//公司名称
    private String userKey; //应用名称
    private String userId;//用户ERPID
    private String userCode;//用户代码
    private String userName;//用户名称
    private String empId;  //业务员ERPID
    private String empCode;//业务员代码
    private String empName;//业务员名称
    private String imageUrl;//图片地址

    /**
     * For boolean fields named with an "is" prefix, Lombok generates accessors such as isSystem()
     * and setSystem().
     */
    private boolean isSystem;//是否系统账号
    private boolean isAdmin;//是否管理员
    private boolean open;//单位是否启用
    private String password;//密码
    private String loginDate;//登录时间
    private String icon;
}
