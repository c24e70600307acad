// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi;

/** 坐标系 */
public enum CoordType { BD09LL, GCJ02 }
