/*
 * Lombok-generated data holder pairing a token with a user code and password.
 */
package com.zalvodex.app.core.util;

import lombok.Data;

@Data
public class TokenUser {
    String token;
    String userCode;
    String password;
}
