/*
 * Checked exception that wraps the network error that kept the server unreachable.
 */
package com.zalvodex.app.core.exception;

/**
 * 无法连接服务器（域名无法解析、超时、拒绝连接）时交给监听者的异常
 */
public class OffLineException extends Exception {
    public OffLineException(Throwable cause) {
        super(cause);
    }
}
