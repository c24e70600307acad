// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 地图视图：一块空白视图，持有一个 BaiduMap */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    /**
     * A blank FrameLayout here; Baidu's MapView renders the map.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() { return map; }

    public void showZoomControls(boolean show) { }

    public void showScaleControl(boolean show) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { map.clear(); }

    public void onSaveInstanceState(Bundle outState) { }
}
