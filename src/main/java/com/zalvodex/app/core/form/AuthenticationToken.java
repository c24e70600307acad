/*
 * Lombok data holder carrying a principal, credentials and an integer application type.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

@Data
public class AuthenticationToken {
    private String principal;
    private String credentials;
    private Integer appType;
}
