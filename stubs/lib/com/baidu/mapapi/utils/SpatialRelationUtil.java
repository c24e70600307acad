// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** 空间关系 */
public class SpatialRelationUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /** 点是否在以 center 为圆心、radius 米为半径的圆内（含圆上） */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        if (center == null || point == null || radius < 0) return false;
        return getDistance(center, point) <= radius;
    }

    /** 两点间的球面距离（米） */
    private static double getDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
