/*
 * Error code and message handed to a failed request's listener.
 */
package com.zalvodex.app.core.network.api;

import lombok.Data;

/**
 * 请求失败时交给 ApiListener.onFailed 的信息
 */
@Data
public class BaseData {
    private int code;
    private String message;
}
