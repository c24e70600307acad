// Stand-in for Baidu's location SDK (com.baidu.location), not served by any registry: only what the app calls.
package com.baidu.location;

/** 定位参数：这里只用得上间隔与是否要地址，其他参数只收下 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan;
    boolean isNeedAddress;

    /**
     * Only scanSpan and isNeedAddress are stored; the other setters ignore what Baidu's SDK
     * applies to location requests.
     */
    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String coorType) { }

    /** 间隔毫秒，小于 1000 只定位一次 */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }

    public void setIsNeedLocationDescribe(boolean b) { }

    public void setNeedDeviceDirect(boolean b) { }

    public void setLocationNotify(boolean b) { }

    public void setIgnoreKillProcess(boolean b) { }

    public void setIsNeedLocationPoiList(boolean b) { }

    public void SetIgnoreCacheException(boolean b) { }

    public void setOpenGps(boolean b) { }

    public void setIsNeedAltitude(boolean b) { }

    public void setOpenAutoNotifyMode() { }

    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) { }
}
