/*
 * Unchecked exception carrying the prompt text for a server or argument failure.
 */
package com.zalvodex.app.core.network.exception;

/**
 * 服务器返回失败或参数错误时抛出，message 为提示信息
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
