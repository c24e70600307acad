/*
 * Lombok @Data generates accessors, equals, hashCode and toString for one control's type, name,
 * open state and payload.
 */
package com.zalvodex.app.Feature.Bean;

import lombok.Data;

@Data
public class PermissionItem {
    /**
     * 控件类型
     */
    private Integer controlType;
    /**
     * 控件名称
     */
    private String name;
    /**
     * 状态
     */
    private boolean open;
    /**
     * 具体Bean
     */
    private Object content;
}
