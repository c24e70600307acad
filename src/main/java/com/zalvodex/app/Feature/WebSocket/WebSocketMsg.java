/*
 * Plain message record: Lombok @Data generates getters, setters, equals, hashCode and toString,
 * and chained accessors make each setter return this for fluent building.
 */
package com.zalvodex.app.Feature.WebSocket;

import com.zalvodex.app.enums.WebSocketMsgType;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WebSocketMsg {
    /**
     * 消息内容Code
     */
    private WebSocketMsgType code;
    /**
     * 机器码
     */
    private String machineCode;
    /**
     * 应用代码
     */
    private String appCode;
    /**
     * 消息内容
     */
    private String msg;
}
