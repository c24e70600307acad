/*
 * Runtime-retained method marker that NetWorkMonitorManager reads by reflection. By default the
 * marked method is called for every state: WIFI, GPRS and NONE.
 */
package com.zalvodex.app.core.networkmonitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记网络变化时调用的方法（一个 NetWorkState 参数），monitorFilter 为要通知的网络类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetWorkMonitor {
    NetWorkState[] monitorFilter() default {NetWorkState.WIFI, NetWorkState.GPRS, NetWorkState.NONE};
}
