// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

/** 对地图状态的一次改动 */
public class MapStatusUpdate {
}
