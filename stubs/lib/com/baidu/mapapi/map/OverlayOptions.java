// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

/** 地图覆盖物的设置 */
public abstract class OverlayOptions {
}
