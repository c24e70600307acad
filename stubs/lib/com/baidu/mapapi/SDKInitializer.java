// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** 地图 SDK 初始化 */
public class SDKInitializer {
    /**
     * Empty here, unlike Baidu's SDK initialization.
     */
    public static void initialize(Context context) { }

    public static void setCoordType(CoordType coordType) { }
}
