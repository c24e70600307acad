/*
 * Start-only service that, on each start request, moves itself to the foreground and then runs
 * heartCheck, which calls HeartUtil.getInstance().getHeartServiceReceiver(). On Android O and
 * later the notification comes from createNotificationChannel, which registers the vibration-free
 * "heart_channel" at minimum importance. Exceptions are caught and reported through AppUtil.Toast,
 * and onDestroy drops the foreground notification.
 */
package com.zalvodex.app.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.HeartUtil;

public class HeartService extends Service {
    public static final String TAG = "HeartService";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Notification notification = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = createNotificationChannel();
            }
            // startId is reused as the notification id. startForeground has to follow the
            // notification setup, because the notification must exist first.
            startForeground(startId, notification);

            //Heart计数
            heartCheck();

            // The log comes after heartCheck, so it is skipped when that call throws.
            Log.d(TAG, "onStartCommand");

        } catch (Exception e) {
            AppUtil.Toast(HeartService.this, TAG, e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This is the only work the start request does beyond going foreground.
     */
    private void heartCheck() {
        HeartUtil.getInstance().getHeartServiceReceiver();
    }


    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


    /**
     * 前台服务创建通知
     */
    private Notification createNotificationChannel() {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_NAME = getString(R.string.channel_name);
        String CHANNEL_DESCRIPTION = getString(R.string.channel_description);

        // BMCountService registers the same channel id, so this call and its call update a single
        // channel.
        NotificationChannel channel = new NotificationChannel("heart_channel", CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(CHANNEL_DESCRIPTION);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(channel);

        return new Notification.Builder(this)
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(null)
                .setChannelId("heart_channel")
                .setAutoCancel(true)
                .build();
    }

}
