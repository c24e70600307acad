package com.zalvodex.app.Feature.WebSocket;

/**
 * Web Socket onclose事件监听.
 */

public interface OnCloseListener {
    /**
     * WebSocket的onclose事件.
     *
     * @param code   状态码
     * @param reason 关闭原因
     * @param remote 是否由远程关闭
     */
    void onClose(int code, String reason, boolean remote);
}
