// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

/** 标注用的图 */
public class BitmapDescriptor {
}
