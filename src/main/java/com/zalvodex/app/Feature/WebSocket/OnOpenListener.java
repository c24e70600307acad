/*
 * Called by the WebSocket clients with the server handshake, after they have recorded the open
 * state.
 */
package com.zalvodex.app.Feature.WebSocket;

import org.java_websocket.handshake.ServerHandshake;

public interface OnOpenListener {
    /**
     * WebSocket的onopen事件.
     *
     * @param handshakedata 握手数据
     */
    void onOpen(ServerHandshake handshakedata);
}
