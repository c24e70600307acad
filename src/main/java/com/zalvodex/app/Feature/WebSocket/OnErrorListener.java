package com.zalvodex.app.Feature.WebSocket;

/**
 * Web Socket onerror事件监听.
 */

public interface OnErrorListener {
    /**
     * WebSocket的onerror事件.
     *
     * @param ex 异常
     */
    void onError(Exception ex);
}
