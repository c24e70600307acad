// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** 地图：收下覆盖物、地图状态与我的位置（不绘制） */
public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData locationData;

    BaiduMap() {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) { this.myLocationConfiguration = configuration; }

    public MyLocationConfiguration getLocationConfiguration() { return myLocationConfiguration; }

    public void setMyLocationEnabled(boolean enabled) { this.myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationData(MyLocationData data) { this.locationData = data; }

    public MyLocationData getLocationData() { return locationData; }

    /** 合入新状态：没设的中心点或缩放保持原值 */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target, Float.isNaN(s.zoom) ? mapStatus.zoom : s.zoom);
    }

    public MapStatus getMapStatus() { return mapStatus; }

    public void addOverlay(OverlayOptions options) { overlays.add(options); }

    public List<OverlayOptions> getOverlays() { return overlays; }

    public void clear() { overlays.clear(); }
}
