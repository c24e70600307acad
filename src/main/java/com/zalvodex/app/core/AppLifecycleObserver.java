/*
 * Writes a log line when the app moves to the foreground or the background, mapping the lifecycle
 * ON_START and ON_STOP events to one message each.
 */
package com.zalvodex.app.core;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.zalvodex.app.core.util.AppUtil;

/**
 * 应用整体的前后台切换（由 ProcessLifecycleOwner 通知）
 */
public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        AppUtil.Log("AppLifecycleObserver: 应用进入前台");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        AppUtil.Log("AppLifecycleObserver: 应用进入后台");
    }
}
