/*
 * Names the network connection types WIFI, GPRS and NONE.
 */
package com.zalvodex.app.core.networkmonitor;

/**
 * 网络类型
 */
public enum NetWorkState {
    WIFI, GPRS, NONE
}
