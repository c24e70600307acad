/*
 * Singleton that turns connectivity broadcasts into reflective calls on subscriber methods. init
 * registers one receiver on the Application, and each CONNECTIVITY_ACTION broadcast reads the
 * current state through NetUtil and posts it. register scans an object's class chain once for
 * annotated methods with one NetWorkState parameter and caches them in a map keyed by the object.
 * unregister and clear edit that map under the same lock that post uses for its snapshot.
 */
package com.zalvodex.app.core.networkmonitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zalvodex.app.core.util.NetUtil;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络监视：网络变化时，调用已注册对象中带 @NetWorkMonitor 且过滤包含当前网络类型的方法
 */
public class NetWorkMonitorManager {
    private static volatile NetWorkMonitorManager INSTANCE;
    /**
     * Insertion-ordered, so subscribers are called in registration order. Keys are held strongly
     * until unregister or clear.
     */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private Application application;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) post(getNetWorkState());
        }
    };

    public static NetWorkMonitorManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NetWorkMonitorManager.class) {
                if (INSTANCE == null) INSTANCE = new NetWorkMonitorManager();
            }
        }
        return INSTANCE;
    }

    public void init(Application application) {
        // Repeat calls keep the first Application and do not register the receiver a second time.
        if (this.application != null) return;
        this.application = application;
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Anything other than Wi-Fi or mobile, including no connection, maps to NONE.
     */
    public NetWorkState getNetWorkState() {
        switch (NetUtil.getNetWorkState(application)) {
            case NETWORK_WIFI:
                return NetWorkState.WIFI;
            case NETWORK_MOBILE:
                return NetWorkState.GPRS;
            default:
                return NetWorkState.NONE;
        }
    }

    public synchronized void register(Object object) {
        // A second register of the same object is ignored, so its methods are never collected or
        // called twice.
        if (object == null || subscribers.containsKey(object)) return;
        List<Method> methods = new ArrayList<>();
        // Walks superclasses too, stopping before Object, so annotated methods declared in a base
        // class are found. setAccessible lets private ones be invoked.
        for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getAnnotation(NetWorkMonitor.class) != null && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == NetWorkState.class) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(object, methods);
    }

    public synchronized void unregister(Object object) {
        subscribers.remove(object);
    }

    public synchronized void clear() {
        subscribers.clear();
    }

    private void post(NetWorkState state) {
        Map<Object, List<Method>> copy;
        synchronized (this) {
            // Takes a snapshot under the lock so a callback may register or unregister without a
            // ConcurrentModificationException. The invokes then run outside the lock.
            copy = new LinkedHashMap<>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> entry : copy.entrySet()) {
            for (Method method : entry.getValue()) {
                // Skips methods whose monitorFilter lacks the state. For example, monitorFilter
                // {WIFI} ignores a switch to GPRS.
                if (!Arrays.asList(method.getAnnotation(NetWorkMonitor.class).monitorFilter()).contains(state)) continue;
                try {
                    method.invoke(entry.getKey(), state);
                } catch (Exception e) {
                    // A failing subscriber is logged and does not stop delivery to the rest.
                    Logger.e(e, "NetWorkMonitorManager");
                }
            }
        }
    }
}
