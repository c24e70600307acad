/*
 * Wraps a Baidu map view and the Baidu location client. startLocation lazily builds the map's
 * my-location setup and a client that reports fixes every 3 seconds, registers an inner listener
 * and starts the client; stopLocation and clearLocation undo this. Each fix goes to an external
 * BLocationListener if one is set; otherwise only successful fixes are drawn, and the camera
 * centers on them. The other public methods draw markers and polylines, move or clear the map,
 * pick a zoom level from a length, and build the app's signing-certificate SHA-1 fingerprint. Map
 * operations need the two-argument constructor, because only it supplies the map.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalvodex.app.Feature.Sign.BLocationListener;
import com.zalvodex.app.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

@Data
public class BMapUtil {
    /**
     * Used only to create the LocationClient in initLocationOption.
     */
    private Context context;
    private MapView mMapView;
    /**
     * Stays null with the one-argument constructor and after clearLocation; every drawing method
     * except setCenter checks it and then does nothing.
     */
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration mMyLocationConfiguration;
    /**
     * Created by initLocationOption on the first startLocation. clearLocation resets only the
     * option field, so the next start builds a new client.
     */
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    /**
     * When non-null, this receives every fix the client reports, successful or not, in place of
     * the built-in map update.
     */
    private BLocationListener mBLocationListener;
    private LocationClientOption mLocationClientOption;

    /**
     * Location-only use: without a MapView the map fields stay null, so fixes are either passed to
     * the external listener or ignored.
     */
    public BMapUtil(Context context) {
        this.context = context;
    }

    public BMapUtil(Context context, MapView mMapView) {
        this.context = context;
        this.mMapView = mMapView;
        this.mBaiduMap = this.mMapView.getMap();
    }

    /**
     * 配置地图
     */
    private void initMyLocationConfiguration() {
        // Skipped when no map is attached, which leaves the configuration null, so the next
        // startLocation tries again.
        if (mBaiduMap != null) {
            mMyLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.
                    LocationMode.NORMAL, true, null);
            mBaiduMap.setMyLocationConfiguration(mMyLocationConfiguration);
        }
    }

    /**
     * 配置定位SDK参数
     */
    private void initLocationOption() {
        // startLocation calls this only while the option field is null, so a new client is built
        // only on the first start or after clearLocation.
        mLocationClient = new LocationClient(context);
        mLocationClientOption = new LocationClientOption();
        //高精度模式
        mLocationClientOption.setLocationMode(LocationClientOption.
                LocationMode.Hight_Accuracy);
        //返回百度经纬度坐标系
        mLocationClientOption.setCoorType("BD09ll");
        //每3秒获取一次定位
        mLocationClientOption.setScanSpan(3000);
        //包含地址信息
        mLocationClientOption.setIsNeedAddress(true);
        //可选，是否需要位置描述信息
        mLocationClientOption.setIsNeedLocationDescribe(true);
        //可选，设置是否需要设备方向结果
        mLocationClientOption.setNeedDeviceDirect(false);
        //当前GPS状态是好的情况下一直定位
        mLocationClientOption.setLocationNotify(true);
        //可选，stop时不结束定位SDK进程
        mLocationClientOption.setIgnoreKillProcess(true);
        //可选，是否需要位置描述信息，默认不需要。需要获取定位点周边相关信息则设置为true
        mLocationClientOption.setIsNeedLocationDescribe(true);
        //可选，是否需要地点信息，默认不需要
        mLocationClientOption.setIsNeedLocationPoiList(true);
        //可选，默认为false，设置是否收集CRASH信息，默认收集
        mLocationClientOption.SetIgnoreCacheException(false);
        //可选，默认为false，设置是否使用gps定位
        mLocationClientOption.setOpenGps(true);
        //可选，设置是否需要海拔信息
        mLocationClientOption.setIsNeedAltitude(false);
        mLocationClientOption.setOpenAutoNotifyMode();
        mLocationClientOption.setOpenAutoNotifyMode(3000, 1, 1);
        // The option takes effect only once it is applied to the client, so this call stays after
        // every setter and before start.
        mLocationClient.setLocOption(mLocationClientOption);
    }

    /**
     * 配置定位监听器
     */
    private void initLocationListener() {
        // One instance is reused so that stopLocation can unregister exactly the listener that was
        // registered.
        if (mMyLocationListener == null) {
            mMyLocationListener = new MyLocationListener();
        }
        // Runs on every startLocation; stopLocation unregisters the listener, so a start after a
        // stop registers it once again.
        mLocationClient.registerLocationListener(mMyLocationListener);
    }

    /**
     * 开启地图定位（会不停的获取定位数据，耗电）
     */
    public void startLocation() {
        // 开启定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(true);
        }
        // 配置地图
        if (mMyLocationConfiguration == null) {
            initMyLocationConfiguration();
        }
        //配置定位参数
        if (mLocationClientOption == null) {
            // The option and the client are created together here; later calls reuse the existing
            // client, which must exist before the listener is registered below.
            initLocationOption();
        }
        //注册监听定位
        initLocationListener();
        //开始定位
        mLocationClient.start();
    }


    /**
     * 停止地图定位
     */
    public void stopLocation() {
        // Does nothing before the first startLocation, because the client does not exist yet.
        if (mLocationClient != null) {
            if (mMyLocationListener != null) {
                // 取消注册监听定位
                mLocationClient.unRegisterLocationListener(mMyLocationListener);
            }
            mLocationClient.stop();
            if (mBaiduMap != null) {
                // 关闭定位图层
                mBaiduMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * 停止地图定位（清除对象）
     */
    public void clearLocation() {
        //关闭定位
        stopLocation();
        //清空对象
        mBaiduMap = null;
        // Nulling the configuration and option makes the next startLocation rebuild them.
        // mBaiduMap is also null now, so map features stay off until the map field is set again,
        // for example through the @Data setter.
        mMyLocationConfiguration = null;
        mMyLocationListener = null;
        mBLocationListener = null;
        mLocationClientOption = null;
    }

    /**
     * 解析定位数据
     *
     * @param bdLocation
     */
    public void handleBDLocation(BDLocation bdLocation) {

        // Fixes are ignored without a map, a view or a location. Accuracy is fixed at 0 and
        // direction is a constant 180; neither is taken from the fix.
        if (mBaiduMap != null && bdLocation != null && mMapView != null) {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0.0f)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(180)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 设置定位到地图中心点
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            //设置定位缩放比例
            MapStatus.Builder builder = new MapStatus.Builder();
            // Centers on the fix at zoom 18.5, the same level the one-argument addBDMarker uses.
            builder.target(ll).zoom(18.5f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.
                    newMapStatus(builder.build()));
        }
    }

    /**
     * 加坐标点
     *
     * @param bdLocation
     */
    public void addBDMarker(BDLocation bdLocation) {
        // Defaults: the focus-mark drawable, zoom 18.5 and recentering on the marker.
        addBDMarker(bdLocation, BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark), (float) 18.5, true);
    }

    /**
     * 加坐标点
     *
     * @param bdLocation
     * @param bitmapDescriptor
     */
    public void addBDMarker(BDLocation bdLocation, BitmapDescriptor bitmapDescriptor, Float zoom, boolean centerOnMarker) {
        // Does nothing without a map, a view or a location. zoom must be non-null, because it is
        // unboxed for builder.zoom.
        if (mBaiduMap != null && bdLocation != null && mMapView != null) {
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
            mBaiduMap.addOverlay(overlayOptions);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(zoom);
            // When false, only the zoom changes and the camera keeps its current center.
            if (centerOnMarker) {
                builder.target(latLng);
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.
                    newMapStatus(builder.build()));
        }
    }

    /**
     * 地图上画线
     *
     * @param bdLocationList
     */
    public void addBDLine(List<BDLocation> bdLocationList) {
        // Defaults: width 10, the fixed color value, zoom 14 and no recentering.
        addBDLine(bdLocationList, 10, 0xAA3C9CFF, (float) 14, null);
    }

    /**
     * 地图上画线
     *
     * @param bdLocationList
     */
    public void addBDLine(List<BDLocation> bdLocationList, int width, int color, Float zoom, BDLocation position) {
        // Points keep the list's order, so the polyline joins the fixes in the sequence given. A
        // null list or a missing map draws nothing.
        if (mBaiduMap != null && bdLocationList != null && mMapView != null) {
            List<LatLng> latLngList = new ArrayList<>();
            for (BDLocation bdLocation : bdLocationList) {
                LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                latLngList.add(latLng);
            }
            OverlayOptions overlayOptions = new PolylineOptions().width(width).color(color).points(latLngList);
            mBaiduMap.addOverlay(overlayOptions);
            //设置位置
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(zoom);
            // Without a position, only the zoom changes.
            if (position != null) {
                LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                builder.target(latLng);
            }
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.
                    newMapStatus(builder.build()));
        }
    }


    /**
     * This method does not check mBaiduMap or its argument, so it needs an attached map and a
     * non-null location; the zoom is left unchanged.
     */
    public void setCenter(BDLocation bdLocation) {
        //设置位置
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        mapStatusBuilder.target(latLng);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.
                newMapStatus(mapStatusBuilder.build()));

    }

    /**
     * Success is judged only from the SDK's type description, by a case-insensitive search for the
     * substring "successful". A null description counts as failure.
     */
    public boolean LocateSuccess(BDLocation bdLocation) {
        if (bdLocation.getLocTypeDescription() != null && bdLocation.getLocTypeDescription().toLowerCase().contains("successful")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a length to a zoom level, with larger lengths giving smaller zooms. Each band's lower
     * bound is exclusive, so 70 gives 2 while 70.01 gives 1, and 3.0 falls in the over-2.5 band
     * and gives 8.5. Anything 0.001 or below, including zero and negatives, gives 21. The argument
     * must be non-null, because it is unboxed for the comparisons.
     */
    public Float getZoomByLength(Double length) {
        Float mapLength = 0f;
        if (length > 70) {
            mapLength = 1f;
        } else if (length > 65) {
            mapLength = 2f;
        } else if (length > 60) {
            mapLength = 2.5f;
        } else if (length > 55) {
            mapLength = 3f;
        } else if (length > 50) {
            mapLength = 3.5f;
        } else if (length > 45) {
            mapLength = 4f;
        } else if (length > 40) {
            mapLength = 4.5f;
        } else if (length > 30) {
            mapLength = 5f;
        } else if (length > 25) {
            mapLength = 5.5f;
        } else if (length > 20) {
            mapLength = 6f;
        } else if (length > 10) {
            mapLength = 6.5f;
        } else if (length > 5) {
            mapLength = 7.4f;
        } else if (length > 2.5) {
            mapLength = 8.5f;
        } else if (length > 1) {
            mapLength = 9f;
        } else if (length > 0.9) {
            mapLength = 10f;
        } else if (length > 0.49) {
            mapLength = 11f;
        } else if (length > 0.1) {
            mapLength = 12f;
        } else if (length > 0.05) {
            mapLength = 13f;
        } else if (length > 0.02) {
            mapLength = 14f;
        } else if (length > 0.01) {
            mapLength = 15f;
        } else if (length > 0.009) {
            mapLength = 16f;
        } else if (length > 0.007) {
            mapLength = 17f;
        } else if (length > 0.005) {
            mapLength = 18f;
        } else if (length > 0.003) {
            mapLength = 19f;
        } else if (length > 0.001) {
            mapLength = 20f;
        } else {

            mapLength = 21f;
        }

        return mapLength;
    }

    /**
     * Delegates to the map's clear, which drops the overlays drawn by the methods above; does
     * nothing without a map.
     */
    public void clear() {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Registered by initLocationListener. The external listener takes precedence; without one,
         * only fixes that LocateSuccess accepts move the map.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //自定义回调事件
            if (getMBLocationListener() != null) {
                getMBLocationListener().onReceiveLocation(bdLocation);
            } else if (LocateSuccess(bdLocation)) {
                handleBDLocation(bdLocation);
            }
        }

    }

    /**
     * Returns the SHA-1 of the first signing certificate as uppercase hex pairs joined by colons;
     * for example, bytes 0x0A and 0xFF give "0A:FF", with the final colon cut off by the
     * substring. Returns null if the package lookup or the algorithm lookup fails.
     */
    public static String SHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // toHexString drops the leading zero, so without this padding 0x0A would become
                // "A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }
}
