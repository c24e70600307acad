/*
 * Sets up the process when it starts: map SDK, crash capture, utilities, network monitoring,
 * logcat capture, activity tracking, a process lifecycle observer, the low-density style and a UDP
 * proxy, with cache, logging and proxy undone in onTerminate. Activity callbacks keep the static
 * mContext pointing at the latest top-level activity, and both the login-request dialog and
 * exitApp depend on it. The static initWebSocket, called after a regular login, resets the socket
 * client, installs open, message and close listeners, then connects. On open the client logs in
 * with the user's mobile and starts heartbeats, on message it handles login requests from other
 * machines, and on close it reconnects while online.
 */
package com.zalvodex.app.init;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.Feature.WebSocket.OnCloseListener;
import com.zalvodex.app.Feature.WebSocket.OnMessageListener;
import com.zalvodex.app.Feature.WebSocket.OnOpenListener;
import com.zalvodex.app.Feature.WebSocket.WebSocketMsg;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.TimeDialog.TimeDialog;
import com.zalvodex.app.core.AppLifecycleObserver;
import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMCountUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CrashHandler;
import com.zalvodex.app.core.util.HeartUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.LogcatFileManager;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.DPI;
import com.zalvodex.app.enums.WebSocketMsgType;

public class BMDLApplication extends Application {
    /**
     * Latest top-level activity, set on create, start and resume; it stays null until the first
     * activity is created, and exitApp and the login-request dialog both need it.
     */
    public static Context mContext;
    /**
     * Count of activities started but not yet stopped: it reaches 1 on the first start
     * (foreground) and 0 when the last one stops (background).
     */
    private int mFinalCount;
    /**
     * The socket listeners are kept in static fields so each initWebSocket call replaces them with
     * new instances before registering.
     */
    private static OnOpenListener onOpenListener;
    private static OnMessageListener onMessageListener;
    private static OnCloseListener onCloseListener;

    /**
     * Ends the process by its own pid, with System.exit as a second step.
     */
    public void finish() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All setup runs in one try, so an exception in any step skips every later step, including
        // activity tracking and the proxy, and is only printed.
        try {
            SDKInitializer.initialize(this);
            // The coordinate type is set right after initialize, so later map calls use BD09LL
            // latitude/longitude.
            SDKInitializer.setCoordType(CoordType.BD09LL);
            //异常捕获初始化
            CrashHandler.getInstance().init(this);
            AppUtil.init(this);
            // Clearing here as well as in onTerminate makes each run start with an empty cache.
            CacheUtil.clear();
            //初始化网络监视服务
            NetWorkMonitorManager.getInstance().init(this);
            //启动日志服务
            LogcatFileManager.getInstance().startLogcatManager(this);
            //启动监听
            registeActivityLife();
            //生命周期管理
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
            // Sets AppUtil.APP_STYLE before any activity exists, so BMLoginActivity already sees
            // LDPI when it decides whether to hide its quick-trial button.
            isLDPI();
            //启动代理（onTerminate中关闭）
            AppUtil.initUdpProxy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //清理缓存
        CacheUtil.clear();
        //关闭日志服务
        LogcatFileManager.getInstance().stopLogcatManager();
        //关闭代理
        AppUtil.closeUdpProxy();
    }

    /**
     * 注册监听
     */
    private void registeActivityLife() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("TAG", "onActivityStarted: ");
                // An activity embedded in a parent reports that parent, so mContext is always a
                // top-level activity that can show dialogs and start activities.
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mFinalCount++;
                Log.d("TAG", "onActivityStarted: ");
                // 1 means this start brought the app from no started activities to one.
                if (mFinalCount == 1) {
                    //切换到前台
                }
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("TAG", "onActivityStarted: ");
                if (activity.getParent() != null) {
                    mContext = activity.getParent();
                } else {
                    mContext = activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("TAG", "onActivityStarted: ");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
                Log.d("TAG", "onActivityStopped: ");
                // Reaching 0 means the last started activity has stopped.
                if (mFinalCount == 0) {
                    //切换到后台
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * WebSocket
     */
    public static void initWebSocket() {
        try {
            // Reset runs first so each login starts from a fresh client state before listeners are
            // added and connect is called.
            BMWebSocketClient.reset();
            onOpenListener = handshakedata -> {
                try {
                    if (BMWebSocketClient.getInstance().isOpen()) {
                        Log.d("BMDLApplication", "OpenWebSocket");
                        // Without a current user or mobile the socket is closed instead, so no
                        // login message is sent and no heartbeat starts.
                        if (CacheUtil.getCurrentUser() != null
                                && CacheUtil.getCurrentUser().getMobile() != null) {
                            // The login message carries the mobile as msg and this device's
                            // machine code, which later lets Apply messages from this same device
                            // be told apart.
                            WebSocketMsg msg = new WebSocketMsg()
                                    .setCode(WebSocketMsgType.Login)
                                    .setMsg(CacheUtil.getCurrentUser().getMobile())
                                    .setMachineCode(AppUtil.getMachineCode());
                            BMWebSocketClient.getInstance().send(JsonUtil.toJson(msg));
                            HeartUtil.getInstance().startHeartService();
                        } else {
                            BMWebSocketClient.closeWebSocket();
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(AppUtil.getContext(), "BMDLApplication", e);

                }
            };
            onMessageListener = message -> {
                try {
                    Log.d("BMDLApplication", "GetSocket Msg：" + message);
                    // Any incoming message, even null, stops the count service first.
                    BMCountUtil.getInstance().stopCountService();
                    if (message != null) {
                        WebSocketMsg data = JsonUtil.toObject(message, WebSocketMsg.class);
                        // Only an Apply whose machine code is non-null and differs from ours opens
                        // the dialog; an Apply from this device or with no code is ignored.
                        if (data.getCode() == WebSocketMsgType.Apply) {
                            if (data.getMachineCode() != null && !data.getMachineCode().equals(AppUtil.getMachineCode())) {
                                // Heartbeats stay off while the user decides and are turned back
                                // on only on refusal.
                                BMWebSocketClient.setNeedHeart(false);
                                // The dialog is built on a new thread that prepares its own Looper
                                // and then loops, so the dialog's handlers run on that thread,
                                // which stays alive after show.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Looper.prepare();
                                            TimeDialog dialog = new TimeDialog(mContext, "登录", "\n其他设备请求登录，\n是否允许并退出登录？\n");
                                            dialog.setOutDismiss(false);
                                            dialog.setTipConfirm(confirm -> {
                                                dialog.dismiss();
                                                // Refusing reuses the received message, changes its
                                                // code to Refuse with our machine code as msg, and
                                                // sends it back; accepting stops heartbeats, closes
                                                // the socket, clears the token and restarts at the
                                                // login screen.
                                                if  (!confirm){
                                                    data.setCode(WebSocketMsgType.Refuse);
                                                    data.setMsg(AppUtil.getMachineCode());
                                                    BMWebSocketClient.getInstance().send(JsonUtil.toJson(data));
                                                    BMWebSocketClient.setNeedHeart(true);
                                                } else {
                                                    HeartUtil.getInstance().stopHeartService();
                                                    BMWebSocketClient.closeWebSocket();
                                                    AppUtil.Token="";
                                                    exitApp();
                                                }
                                            });
                                            dialog.show();
                                            Looper.loop();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(AppUtil.getContext(), "BMDLApplication", e);
                }
            };
            onCloseListener = (code, reason, remote) -> {
                try {
                    Log.d("BMDLApplication", "CloseSocket\nCode：" + code + "\nReason：" + reason);
                    //在线状态下，除1000、1002外的关闭都重新连接
                    if (AppUtil.getAppState() == AppStates.OnLineing) {
                        if (code != 1000 && code != 1002) {
                            BMWebSocketClient.connectWebSocket();
                        }

                    }

                } catch (Exception e) {
                    AppUtil.Toast(AppUtil.getContext(), "BMDLApplication", e);
                }
            };
            // Listeners are added before connect so that the open event is not missed.
            BMWebSocketClient.addOnOpenListener(onOpenListener);
            BMWebSocketClient.addOnMessageListener(onMessageListener);
            BMWebSocketClient.addOnCloseListener(onCloseListener);
            BMWebSocketClient.connectWebSocket();
        } catch (Exception ex) {
            AppUtil.Toast(AppUtil.getContext(), "BMDLApplication " + ResUtil.getString(R.string.InitWebSocketFailure), ex);
        }
    }

    /**
     * LDPI
     */
    public boolean isLDPI() {
        // Any density below the MDPI value switches the whole app to the LDPI style; the boolean
        // result only reports that choice.
        if (getResources().getDisplayMetrics().densityDpi < DPI.MDPI.getValue()) {
            AppUtil.APP_STYLE = AppStyleType.LDPI;
            return true;
        }
        return false;
    }

    /**
     * 异地登录重新启动
     */
    public static void exitApp() {
        // NEW_TASK with CLEAR_TASK removes every existing activity, and the IsFinish extra makes
        // BMLoginActivity finish itself in onCreate; mContext must already be set or this call
        // fails.
        Intent intent = new Intent(mContext, BMLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IsFinish",true);
        mContext.startActivity(intent);

    }
}
