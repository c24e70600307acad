package com.zalvodex.app.Feature.WebSocket;

/**
 * Web Socket onmessage事件监听.
 */

public interface OnMessageListener {
    /**
     * WebSocket的onmessage事件.
     *
     * @param message 接收到的消息
     */
    void onMessage(String message);
}
