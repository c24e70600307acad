/*
 * Plain data holder for a login response: user identity, organization, enabled flag, avatar and
 * token fields, with accessors, equals, hashCode and toString generated by Lombok @Data.
 */
package com.zalvodex.app.core.network.api;

import lombok.Data;

@Data
public class LoginResult {
    private Long userId;    //用户ID
    private String userCode;//用户代码
    private String userName;//用户名称
    private Long orgId;
    private Boolean enabled;
    private String access_token;
    private String token_type;
    private String refresh_token;
    private Long expires_in;
    private Long orgType;
    private String pic;
}
