/*
 * Reports the device's current connection kind and holds two process-wide server state integers
 * that offNetWork resets to 0. getNetWorkState reads NetworkCapabilities on API 23 and above and
 * the older NetworkInfo below it. refreshAppStateByNetState uses a NetWorkState value to move the
 * app state from OnLineing to Turn2OffLine when the network is gone and CacheUtil permits it.
 */
package com.zalvodex.app.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.zalvodex.app.core.networkmonitor.NetWorkState;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.NetState;

/**
 * 网络工具类
 */
public class NetUtil {

    private static int BMDLServerState = 0;

    private static int ServerState = 0;

    /**
     * 获取网络状态
     *
     * @return
     */
    @SuppressLint("ServiceCast")
    public static NetState getNetWorkState(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null ConnectivityManager on API 23+ skips both branches and ends at NETWORK_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cm != null) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // No capabilities means no active network; an active network that is neither Wi-Fi nor
            // cellular, such as Ethernet, falls through to NETWORK_NONE.
            if (capabilities == null) {
                return NetState.NETWORK_NONE;
            }else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetState.NETWORK_WIFI;
            }else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return NetState.NETWORK_MOBILE;
            }
        } else {
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Older API path: a missing or disconnected network, or any type other than Wi-Fi
                // or mobile, yields NETWORK_NONE.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return NetState.NETWORK_NONE;
                } else {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return NetState.NETWORK_WIFI;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return NetState.NETWORK_MOBILE;
                    }
                }
            }
        }
        return NetState.NETWORK_NONE;
    }

    public static int getBMDLServerState() {
        return BMDLServerState;
    }

    public static void setBMDLServerState(int bmdlServerState) {
        BMDLServerState = bmdlServerState;
    }

    public static int getServerState() {
        return ServerState;
    }

    public static void setServerState(int serverState) {
        ServerState = serverState;
    }

    public static void offNetWork(){
        BMDLServerState = 0;
        ServerState = 0;
    }

    public static void refreshAppStateByNetState(NetWorkState netWorkState){
        // All three conditions must hold; any other app state, such as one already offline, is
        // left unchanged.
        if(CacheUtil.canTurnOff()&&netWorkState== NetWorkState.NONE && AppUtil.getAppState() == AppStates.OnLineing){
            AppUtil.setAppState(AppStates.Turn2OffLine);
        }
    }

}
