// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** 地图：收下覆盖物（不绘制）；我的位置与地图状态只收下 */
public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();

    BaiduMap() {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) { }

    public void setMyLocationEnabled(boolean enabled) { }

    public void setMyLocationData(MyLocationData data) { }

    /**
     * Ignored here; Baidu's map moves its camera.
     */
    public void animateMapStatus(MapStatusUpdate update) { }

    public void addOverlay(OverlayOptions options) { overlays.add(options); }

    public List<OverlayOptions> getOverlays() { return overlays; }

    public void clear() { overlays.clear(); }
}
