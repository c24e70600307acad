// Stand-in for Baidu's location SDK (com.baidu.location), not served by any registry: only what the app calls.
package com.baidu.location;

import lombok.Data;

/** 一次定位结果：经纬度、地址、国家和结果类型 */
@Data
public class BDLocation {
    /** GPS 定位成功 */
    public static final int TypeGpsLocation = 61;
    /** 定位失败 */
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;
    private String country;
    private String time;
    private int locType;
    private String locTypeDescription;
}
