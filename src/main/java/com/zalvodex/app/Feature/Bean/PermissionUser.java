package com.zalvodex.app.Feature.Bean;

import com.zalvodex.app.core.form.User;

/**
 * 授权界面的用户（即 User）
 */
public class PermissionUser extends User {
}
