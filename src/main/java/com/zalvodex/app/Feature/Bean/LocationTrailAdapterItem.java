/*
 * Lombok @Data generates the getter, setter, equals, hashCode and toString for icon.
 */
package com.zalvodex.app.Feature.Bean;

import lombok.Data;

/**
 * 位置轨迹列表的一项：icon 为图标的 drawable 资源 id
 */
@Data
public class LocationTrailAdapterItem {
    private int icon;
}
