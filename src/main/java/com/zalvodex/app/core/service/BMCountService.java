/*
 * Start-only service that, on each start request, moves itself to the foreground and then calls
 * BMCountUtil.getInstance().getCountServiceReceiver(). On Android O and later the notification
 * comes from createNotificationChannel; earlier versions use an empty Notification. Any exception
 * from these steps is caught and reported through AppUtil.Toast with the tag. onDestroy removes
 * the foreground notification before the base teardown runs.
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
import com.zalvodex.app.core.util.BMCountUtil;

public class BMCountService extends Service {
    public static final String TAG = "BMCountService";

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
        Log.d(TAG, "onStartCommand");
        try {
            // Pre-O fallback; it is replaced below when channels are required.
            Notification notification = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = createNotificationChannel();
            }
            // The start request's id doubles as the notification id.
            startForeground(startId, notification);
            //app计数
            BMCountUtil.getInstance().getCountServiceReceiver();
        } catch (Exception e) {
            AppUtil.Toast(BMCountService.this,TAG,e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 前台服务创建通知
     */
    private Notification createNotificationChannel() {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_NAME = getString(R.string.channel_name);
        String CHANNEL_DESCRIPTION = getString(R.string.channel_description);

        // The channel id is the same one HeartService registers, so both services post to one
        // minimum-importance channel. Re-registering an existing id updates it rather than
        // duplicating it.
        NotificationChannel channel = new NotificationChannel("heart_channel", CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(CHANNEL_DESCRIPTION);
        channel.enableVibration(false);
        // This is a single zero-length pattern, kept alongside disabled vibration.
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

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

}
