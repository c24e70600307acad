// Stand-in for Baidu's location SDK (com.baidu.location), not served by any registry: only what the app calls.
package com.baidu.location;

/** 收定位结果 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
