/*
 * Types of messages returned over WebSocket, each with a numeric code; Fail uses -1 while the
 * others run from 0 to 4.
 */
package com.zalvodex.app.enums;

/**
 * WebSocket返回消息类型
 */
public enum WebSocketMsgType {


    Message(0L),
    Success(1L),
    Fail(-1L),
    Apply(2L),
    Login(3L),
    Refuse(4L),
    ;

    private final Long code;

    WebSocketMsgType(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
