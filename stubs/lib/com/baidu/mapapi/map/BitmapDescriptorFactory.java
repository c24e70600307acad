// Stand-in for Baidu's map SDK (com.baidu.mapapi), not served by any registry: only what the app calls.
package com.baidu.mapapi.map;

import android.view.View;

/** 由资源或视图做标注图 */
public class BitmapDescriptorFactory {
    /**
     * Ignores the resource; Baidu builds its bitmap.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
