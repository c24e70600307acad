package com.zalvodex.app.Feature.WebSocket;

import android.util.Log;

import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The type App web socket client.
 */
public class AppWebSocketClient extends WebSocketClient {
    /**
     * The constant INSTANCE.
     */
    @SuppressWarnings("all")
    public static volatile AppWebSocketClient INSTANCE;
    /**
     * Set true only in onOpen when the socket reports open, and cleared by onClose, onError and
     * reset(). It is static, so it outlives the client that set it.
     */
    private static boolean clientSuccess;
    /**
     * The listener lists are static, so they survive onClose dropping INSTANCE and carry over to
     * the next client. Only reset() replaces them. A listener must not add or remove a listener of
     * the same kind inside its callback, because the for-each dispatch would throw
     * ConcurrentModificationException.
     */
    private static List<OnOpenListener> onOpenListenerList = new ArrayList<>();
    private static List<OnMessageListener> onMessageListenerList = new ArrayList<>();
    private static List<OnCloseListener> onCloseListenerList = new ArrayList<>();
    private static List<OnErrorListener> onErrorListenerList = new ArrayList<>();

    private AppWebSocketClient(URI serveruri) {
        super(serveruri);
    }

    /**
     * 单例类得到实例对象
     *
     * @return the instance
     */
    public static AppWebSocketClient getInstance() {
        // Double-checked locking. INSTANCE is volatile so other threads see a fully built client.
        // The address is read from ApiManager only here, so an ip or port change applies once
        // INSTANCE has been cleared by onClose or reset().
        if (INSTANCE == null) {
            synchronized (AppWebSocketClient.class) {
                if (INSTANCE == null) {
                    ApiManager instance = ApiManager.getInstance();
                    INSTANCE = new AppWebSocketClient(
                            URI.create(ApiUtil.UrlCombine(ApiUtil.getBasUrl("ws://" + instance.getIp() + ":" + instance.getPort()), instance.getBasePath(), "/websocket")));
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d("AppWebSocketClient", "onOpen()");
        if (this.isOpen()) {
            AppWebSocketClient.clientSuccess = true;
        }
        if (AppWebSocketClient.onOpenListenerList != null) {
            for (OnOpenListener onOpenListener : AppWebSocketClient.onOpenListenerList) {
                onOpenListener.onOpen(handshakedata);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        Log.d("AppWebSocketClient:", "onMessage():" + message);
        if (AppWebSocketClient.onMessageListenerList != null) {
            for (OnMessageListener onMessageListener : AppWebSocketClient.onMessageListenerList) {
                onMessageListener.onMessage(message);
            }
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("AppWebSocketClient:", "onClose()");
        AppWebSocketClient.clientSuccess = false;
        // A Java-WebSocket client cannot connect again after it closes. Clearing INSTANCE makes
        // the next getInstance() build a fresh client, while the listeners stay registered.
        AppWebSocketClient.INSTANCE = null;
        if (AppWebSocketClient.onCloseListenerList != null) {
            for (OnCloseListener onCloseListener : AppWebSocketClient.onCloseListenerList) {
                onCloseListener.onClose(code, reason, remote);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e("AppWebSocketClient:", ex.toString());
        AppWebSocketClient.clientSuccess = false;
        if (AppWebSocketClient.onErrorListenerList != null) {
            for (OnErrorListener onErrorListener : AppWebSocketClient.onErrorListenerList) {
                onErrorListener.onError(ex);
            }
        }
    }

    /**
     * 连接WebSocket.
     */
    public static synchronized void connectWebSocket() {
        // connectBlocking waits for the handshake, so it runs on a new thread instead of the
        // caller's. The isOpen check keeps one client from connecting twice. The outer catch
        // covers failures while building the client.
        try {
            AppWebSocketClient appWebSocketClient = AppWebSocketClient.getInstance();
            new Thread(() -> {
                try {
                    if (!appWebSocketClient.isOpen()) {
                        Log.d("AppWebSocket", "WebSocket连接中...");
                        appWebSocketClient.connectBlocking();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is shown to the user here. Any other exception on this thread is
                    // not shown to the user.
                    AppUtil.Toast(AppUtil.getContext(), "AppWebSocket", e);
                } catch (IllegalStateException e) {
                    // Another thread already started a connection on this client.
                    Log.d("AppWebSocket", "WebSocket already connecting: " + e);
                }
            }).start();
        } catch (Exception e) {
            AppUtil.Toast(AppUtil.getContext(), "InitAppWebSocketFailure", e);
        }
    }

    /**
     * 关闭WebSocket.
     */
    public static void closeWebSocket() {
        // Checks the field directly so that closing never builds a new client just to close it.
        if (AppWebSocketClient.INSTANCE != null) {
            AppWebSocketClient.getInstance().close();
        }
    }

    /**
     * Add on open listener.
     *
     * @param onOpenListener the on open listener
     */
    public static void addOnOpenListener(OnOpenListener onOpenListener) {
        // Duplicates are skipped by equals(), so each listener is called once per event.
        if (!AppWebSocketClient.onOpenListenerList.contains(onOpenListener)) {
            AppWebSocketClient.onOpenListenerList.add(onOpenListener);
        }
    }

    /**
     * Remove on open listener.
     *
     * @param onOpenListener the on open listener
     * @return the app web socket client
     */
    public static AppWebSocketClient removeOnOpenListener(OnOpenListener onOpenListener) {
        if (AppWebSocketClient.onOpenListenerList != null && onOpenListener != null) {
            AppWebSocketClient.onOpenListenerList.remove(onOpenListener);
        }
        // Returns getInstance(), which creates a client if none exists. Removing a listener can
        // therefore build one.
        return AppWebSocketClient.getInstance();
    }

    /**
     * Add on message listener.
     *
     * @param onMessageListener the on message listener
     */
    public static void addOnMessageListener(OnMessageListener onMessageListener) {
        if (!AppWebSocketClient.onMessageListenerList.contains(onMessageListener)) {
            AppWebSocketClient.onMessageListenerList.add(onMessageListener);
        }
    }

    /**
     * Remove on message listener.
     *
     * @param onMessageListener the on message listener
     * @return the app web socket client
     */
    public static AppWebSocketClient removeOnMessageListener(OnMessageListener onMessageListener) {
        if (AppWebSocketClient.onMessageListenerList != null && onMessageListener != null) {
            AppWebSocketClient.onMessageListenerList.remove(onMessageListener);
        }
        return AppWebSocketClient.getInstance();
    }

    /**
     * Add on close listener.
     *
     * @param onCloseListener the on close listener
     */
    public static void addOnCloseListener(OnCloseListener onCloseListener) {
        if (!AppWebSocketClient.onCloseListenerList.contains(onCloseListener)) {
            AppWebSocketClient.onCloseListenerList.add(onCloseListener);
        }
    }

    /**
     * Remove on close listener.
     *
     * @param onCloseListener the on close listener
     * @return the app web socket client
     */
    public static AppWebSocketClient removeOnCloseListener(OnCloseListener onCloseListener) {
        if (AppWebSocketClient.onCloseListenerList != null && onCloseListener != null) {
            AppWebSocketClient.onCloseListenerList.remove(onCloseListener);
        }
        return AppWebSocketClient.getInstance();
    }

    /**
     * Add on error listener.
     *
     * @param onErrorListener the on error listener
     */
    public static void addOnErrorListener(OnErrorListener onErrorListener) {
        if (!AppWebSocketClient.onErrorListenerList.contains(onErrorListener)) {
            AppWebSocketClient.onErrorListenerList.add(onErrorListener);
        }
    }

    /**
     * Remove on error listener.
     *
     * @param onErrorListener the on error listener
     * @return the app web socket client
     */
    public static AppWebSocketClient removeOnErrorListener(OnErrorListener onErrorListener) {
        if (AppWebSocketClient.onErrorListenerList != null && onErrorListener != null) {
            AppWebSocketClient.onErrorListenerList.remove(onErrorListener);
        }
        return AppWebSocketClient.getInstance();
    }

    /**
     * Contains open boolean.
     *
     * @param onOpenListener the on open listener
     * @return the boolean
     */
    public static boolean containsOpen(OnOpenListener onOpenListener) {
        return AppWebSocketClient.onOpenListenerList != null && AppWebSocketClient.onOpenListenerList.contains(onOpenListener);
    }

    /**
     * Contains message boolean.
     *
     * @param onMessageListener the on message listener
     * @return the boolean
     */
    public static boolean containsMessage(OnMessageListener onMessageListener) {
        return AppWebSocketClient.onMessageListenerList != null && AppWebSocketClient.onMessageListenerList.contains(onMessageListener);
    }

    /**
     * Contains close boolean.
     *
     * @param onCloseListener the on close listener
     * @return the boolean
     */
    public static boolean containsClose(OnCloseListener onCloseListener) {
        return AppWebSocketClient.onCloseListenerList != null && AppWebSocketClient.onCloseListenerList.contains(onCloseListener);
    }

    /**
     * Contains error boolean.
     *
     * @param onErrorListener the on error listener
     * @return the boolean
     */
    public static boolean containsError(OnErrorListener onErrorListener) {
        return AppWebSocketClient.onErrorListenerList != null && AppWebSocketClient.onErrorListenerList.contains(onErrorListener);
    }

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public static boolean isSuccess() {
        // Reflects only the last callback. It is false before the first open and after any error.
        return AppWebSocketClient.clientSuccess;
    }

    /**
     * Reset.
     */
    public static void reset(){
        // This only drops references. An open connection is not closed here, and its later
        // callbacks reach the new, empty listener lists.
        AppWebSocketClient.INSTANCE =null;
        AppWebSocketClient.clientSuccess = false;
        AppWebSocketClient.onOpenListenerList =new ArrayList<>();
        AppWebSocketClient.onMessageListenerList =new ArrayList<>();
        AppWebSocketClient.onCloseListenerList =new ArrayList<>();
        AppWebSocketClient.onErrorListenerList =new ArrayList<>();
    }
}
