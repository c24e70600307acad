/*
 * Lombok data class holding a user id, password and enabled flag, with userId marked by the
 * KeyColumn annotation.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.TableName;

import lombok.Data;

@Data
@TableName
public class BmSysUserRole {

    @KeyColumn
    private String userId;

    private String password;

    private Boolean enabled;

}
