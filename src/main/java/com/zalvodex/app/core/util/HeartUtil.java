/*
 * Keeps a periodic heartbeat going with AlarmManager. startHeartService arms a wake-up alarm that
 * starts HeartService after the set number of seconds, and getHeartServiceReceiver performs one
 * beat and then re-arms the alarm. A beat sends a socket frame when one is needed and calls
 * ServerManager.heart, whose reply may replace the token, server IP and port held in ApiManager.
 * All methods share one AlarmManager and one PendingIntent, so startHeartService must run first.
 */
package com.zalvodex.app.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.service.HeartService;

import java.util.Map;

public class HeartUtil {
    private static HeartUtil instance;
    private Context context;
    private AlarmManager am;
    private PendingIntent pendingIntent;
    /**
     * Beat interval in seconds. Each alarm fires at the current time plus seconds * 1000, so 25
     * gives a trigger 25000 ms ahead.
     */
    private int seconds = 25;

    private HeartUtil(Context c) {
        context = c;
        if (context != null)
            this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Lazily creates the single instance with a double-checked lock, so the context seen on the
     * first call is the one kept.
     */
    public static HeartUtil getInstance() {
        if (instance == null)
            synchronized (HeartUtil.class) {
                if (instance == null)
                    instance = new HeartUtil(AppUtil.getContext());
            }
        return instance;
    }

    public void startHeartService() {
        try {
            if (context == null) return;
            Log.d("HearUtil", "StratHeart...");
            Long udpTime = System.currentTimeMillis();
            Intent intent = new Intent(context, HeartService.class);
            intent.setAction(null);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
            // PendingIntent, so a restart replaces the pending alarm instead of adding one, and
            // stopHeartService can cancel it. From Android O a foreground-service intent is used,
            // and HeartService must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From M and from KitKat the alarms are exact and one-shot, and the M variant also
            // fires in Doze, so getHeartServiceReceiver must re-arm after every beat. Only below
            // KitKat does setRepeating recur by itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, udpTime + seconds * 1000, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP, udpTime + seconds * 1000, pendingIntent);
            else
                am.setRepeating(AlarmManager.RTC_WAKEUP, udpTime + seconds * 1000, seconds * 1000, pendingIntent);
        } catch (Exception ex) {
            AppUtil.Toast(context, "HearUtil:", ex);
        }
    }

    public void getHeartServiceReceiver() {
        // A beat before startHeartService has no PendingIntent to re-arm with, so it returns
        // without sending anything.
        if (instance == null || pendingIntent == null) return;
        Long udpTime = System.currentTimeMillis();
        Log.d("HearUtil", "HeartReceive...");
        BMWebSocketClient client = BMWebSocketClient.getInstance();
        if (client.isOpen() && CacheUtil.getCurrentUser() != null&&BMWebSocketClient.isNeedHeart()) {
            Log.d("HeartService","BMWebSocket Send...");
            BMCountUtil.getInstance().startCountService();
            client.send("");
        } else
            Log.d("HeartService","BMWebSocket Not Open");
        try {
            // The reply arrives through the listener, and the rescheduling below does not wait for
            // it. The empty catch keeps a throwing call from skipping the re-arm.
            ServerManager.heart(context, new Manager.NextListener() {
                @Override
                public void onComplete(Context cxt, Object t) {
                    try {
                        // Replies that are not a Map are ignored. A null current IP or port, or a
                        // value that is not a String, throws into the catch below, which skips the
                        // remaining updates and shows a toast.
                        if (t instanceof Map) {
                            Map map = (Map) t;
                            if (map.containsKey("Token"))
                                ServerManager.Token = (String) map.get("Token");
                            AppUtil.Log("IP转换");
                            if (map.containsKey("ServerIp")) {
                                String oldIp = ApiManager.getInstance().getIp();
                                String newIp = (String) map.get("ServerIp");
                                if (!oldIp.equalsIgnoreCase(newIp)) {
                                    AppUtil.Log("原ip?   新ip?", oldIp, newIp);
                                    ApiManager.getInstance().setIp(newIp);
                                }
                            }
                            if (map.containsKey("ServerPort")) {
                                String oldPort = ApiManager.getInstance().getPort();
                                String newPort = (String) map.get("ServerPort");
                                if (!oldPort.equalsIgnoreCase(newPort)) {
                                    AppUtil.Log("原端口?   新端口?", oldPort, newPort);
                                    ApiManager.getInstance().setPort(newPort);
                                }
                            }
                            AppUtil.Log("IP转换完成");
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(null, "HeartUtil", ex);
                    }
                }

                @Override
                public void onError(Context cxt, Throwable ex) {
                    if (ex != null)
                        AppUtil.Toast(null, "HeartUtil", ex);
                }
            });
        } catch (Exception ex) {
        }
        // The next trigger uses the time taken at the start of this beat, so the interval is
        // measured from beat to beat rather than from when the request returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, udpTime + seconds * 1000, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, udpTime + seconds * 1000, pendingIntent);
    }

    public void stopHeartService() {
        if (am != null && pendingIntent != null) {
            am.cancel(pendingIntent);
            Log.d("HearUtil", "stopHeart...");
        }
    }
}
