/*
 * Callback through which a Baidu location SDK fix, as a BDLocation, is handed to a listener.
 */
package com.zalvodex.app.Feature.Sign;

import com.baidu.location.BDLocation;

public interface BLocationListener {
    void onReceiveLocation(BDLocation bdLocation);
}
