/*
 * Holds one project's login configuration: which user table and columns hold user id, code, name,
 * password and shop data, the salesperson and shop columns, the password encryption type, and
 * switches for offline login, option permission checks and version checks. Lombok supplies the
 * accessors, but the hand-written isHasCheck replaces the generated getter, so the hasCheck
 * setting only takes effect when AppUtil.isApkInDebug() is false. canTurnOff combines the two
 * offline fields.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.util.AppUtil;

import java.util.Date;

import lombok.Data;

@Data
public class AppProject {

    @KeyColumn
    private Long id;

    private Long softId;

    /**
     * 排序号
     */
    private Integer serial;

    /**
     * 项目编号
     */
    private String code;

    /**
     * 项目名称
     */
    private String name;

    private String selectSQL;

    private String sqlWhere;

    /**
     * 用户表
     */
    private String userTableName;

    /**
     * 用户Id字段
     */
    private String userIdColumn;

    /**
     * 用户编号字段
     */
    private String userCodeColumn;

    /**
     * 用户名称字段
     */
    private String userNameColumn;

    /**
     * 用户密码字段
     */
    private String userPassWordColumn;

    /**
     * 用户所在商店字段
     */
    private String userShopColumn;

    /**
     * 业务员Id字段
     */
    private String empIdColumn;

    /**
     * 业务员编号字段
     */
    private String empCodeColumn;

    /**
     * 业务员名称字段
     */
    private String empNameColumn;

    /**
     * Password加密方式
     */
    private String encryptionType;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建人员Id
     */
    private Long createUserId;

    /**
     * 创建日期
     */
    private Date createDate;

    /**
     * 修改人员Id
     */
    private Long updateUserId;

    /**
     * 修改日期
     */
    private Date updateDate;

    /**
     * 时间戳
     */
    private Long updatestamp;

    /**
     * 商店Id字段
     */
    private String userShopIdColumn;

    /**
     * 商店编号字段
     */
    private String userShopCodeColumn;

    /**
     * 商店名称字段
     */
    private String userShopNameColumn;

    /**
     * 是否启用离线登录
     */
    private boolean hasOffLine;

    /**
     * 关闭离线开关的方式
     */
    private long offLineType;

    /**
     * 是否启动选项权限控制
     */
    private boolean hasCheck;

    /**
     * 是否启用版本检测
     */
    private boolean versionCheck;

    /**
     * 启用离线且关闭方式为0时可关闭离线
     */
    public boolean canTurnOff(){
        // Both conditions must hold: hasOffLine true with offLineType 0 gives true; offLineType 1
        // gives false; hasOffLine false gives false whatever the type.
        return hasOffLine && offLineType == 0;
    }

    /**
     * 是否启用选项权限控制，调试包始终启用
     */
    public boolean isHasCheck() {
        // Lombok skips its own isHasCheck because this one exists, so the override applies only to
        // reads through the getter; setHasCheck still stores the value unchanged.
        if (AppUtil.isApkInDebug()) {
            return true;
        }
        return hasCheck;
    }
}
