// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** 地图 SDK 初始化：记下应用的 Context 与坐标系 */
public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() { return context; }

    public static void setCoordType(CoordType coordType) { SDKInitializer.coordType = coordType; }

    public static CoordType getCoordType() { return coordType; }
}
