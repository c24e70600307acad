/*
 * Lazily created singleton that runs a countdown of service starts through AlarmManager.
 * startCountService resets the counter to 1 and sets an exact alarm for the current time, which
 * starts AppCountService. Each call to getCountServiceReceiver lowers the counter, then either
 * re-arms the same PendingIntent 10 seconds ahead or cancels it at zero. The public static time
 * field is the shared counter, so raising it keeps the cycle going. stopCountService cancels the
 * pending alarm at any point.
 */
package com.zalvodex.app.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalvodex.app.core.service.AppCountService;

public class AppCountUtil
{
    /**
     * Interval between alarms in seconds, turned into milliseconds as seconds * 1000.
     */
    private int seconds = 10;
    private static AppCountUtil instance;
    /**
     * Remaining runs. With time at 3, calls one and two leave 2 and 1 and re-arm; call three
     * reaches 0 and cancels. With no raise, the first call cancels.
     */
    public static int time = 1;
    private AlarmManager am;
    private PendingIntent pendingIntent;
    private Context context;

    private AppCountUtil(Context context)
    {
        this.context = context;
        if (context != null)
        {
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    /**
     * Created on first use with AppUtil's context; a null context leaves am unset, and every later
     * method does nothing.
     */
    public static AppCountUtil getInstance()
    {
        if (instance == null)
        {
            synchronized (HeartUtil.class)
            {
                if (instance == null)
                {
                    instance = new AppCountUtil(AppUtil.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 通过定时任务启动计数服务
     */
    public void startCountService()
    {
        try
        {
            if (context != null)
            {
                Long times = System.currentTimeMillis();
                time = 1;

                Intent intent = new Intent(context, AppCountService.class);
                intent.setAction(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // From Android O the alarm starts the service as a foreground service. Request
                    // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which is the one
                    // later cancelled.
                    pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                else
                {
                    pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    // The trigger time is now, so the service starts at once. Below KITKAT,
                    // setRepeating fires every 10 s on its own, and getCountServiceReceiver never
                    // re-arms there.
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, times, pendingIntent);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, times, pendingIntent);
                }
                else
                {
                    am.setRepeating(AlarmManager.RTC_WAKEUP, times, seconds * 1000, pendingIntent);
                }

                Log.d("AppCountUtil", "StratTime:" + time);
            }
        }
        catch (Exception e)
        {
            AppUtil.Toast(context, "AppCountUtil:", e);
        }
    }

    /**
     * 次数自减，归零时停止定时任务，否则10秒后再次触发
     */
    public void getCountServiceReceiver()
    {
        // Does nothing until startCountService has built the PendingIntent.
        if (instance != null && pendingIntent != null)
        {
            Long times = System.currentTimeMillis();
            --time;
            Log.d("AppCountUtil", "CurrentTime:" + time);

            if (time < 1)
            {
                Log.d("AppCountUtil", "连接超时，关闭WebSocket...");
                am.cancel(pendingIntent);//停止定时任务
            }
            else
            {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, times + seconds * 1000, pendingIntent);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, times + seconds * 1000, pendingIntent);
                }
            }
        }
    }

    /**
     * 停止定时服务
     */
    public void stopCountService()
    {
        if (am != null && pendingIntent != null)
        {
            am.cancel(pendingIntent);
            Log.d("AppCountUtil", "StopTime：" + time);
        }
    }
}
