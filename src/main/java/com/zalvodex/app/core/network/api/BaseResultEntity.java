/*
 * Generic server response envelope covering code, messages, platform data, business content and
 * paging. Fail builds a local failure result with the message copied into both message and msg.
 */
package com.zalvodex.app.core.network.api;

import lombok.Data;

/**
 * 服务器返回的统一结构：code 为 1 表示成功，message/msg 为错误信息，
 * data 为平台数据，content 为业务数据（一般为 json 字符串），pages/count 为分页信息
 */
@Data
public class BaseResultEntity<T> {
    private int code;
    private String message;
    private String msg;
    private T data;
    private Object content;
    private Integer pages;
    private Integer count;

    public static BaseResultEntity Fail(String message) {
        BaseResultEntity entity = new BaseResultEntity();
        // -1 differs from the success code 1, so this entity always reads as a failure.
        entity.setCode(-1);
        entity.setMessage(message);
        entity.setMsg(message);
        return entity;
    }
}
