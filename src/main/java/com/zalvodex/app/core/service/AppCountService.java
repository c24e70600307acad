/*
 * Start-only service whose start requests log and call
 * AppCountUtil.getInstance().getCountServiceReceiver(). onBind returns null, so clients can start
 * it but cannot bind to it.
 */
package com.zalvodex.app.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalvodex.app.core.util.AppCountUtil;

public class AppCountService extends Service {
    public static final String ACTION = "AppCountService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        Log.d(ACTION, "onCreate");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(ACTION, "onStartCommand");
        AppCountUtil.getInstance().getCountServiceReceiver();
        // The restart behaviour after the process is killed is left to the base Service.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(ACTION, "onDestroy");
    }

}
