/*
 * Keeps one shared WebSocket connection to the server's im/websocket endpoint, built from the host
 * and port that ServerManager holds, and passes its events to listeners held in static lists.
 * getInstance builds the client lazily, connectWebSocket opens it on a new thread, and each
 * library callback updates the public clientStatus and then calls every listener for that event in
 * order of registration. A close drops the cached instance so the next getInstance builds a new
 * client, while the listener lists and the needHeart flag outlive it. reset clears the instance,
 * the status and the listener lists, but not needHeart.
 */
package com.zalvodex.app.Feature.WebSocket;

import android.util.Log;

import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.NetUtil;
import com.zalvodex.app.enums.NetState;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The instance and all listener lists are static, so every caller shares one connection and one
 * set of subscribers.
 */
@SuppressWarnings("all")
public class BMWebSocketClient extends WebSocketClient {
    /**
     * The constant INSTANCE.
     */
    private volatile static BMWebSocketClient INSTANCE;
    /**
     * The enum client status
     */

    public enum ClientStatus {
        /**
         * 0
         */
        Init, /**
         * 1
         */
        Success, /**
         * 2
         */
        Close, /**
         * 3
         */
        Error, /**
         * 4
         */
        WebDiscon
    }

    /**
     * Within this class it is set by the four callbacks and by reset; it stays Init until the
     * first event and goes back to Init after reset.
     */
    public static ClientStatus clientStatus = ClientStatus.Init;
    /**
     * The is need heart.
     */
    private static boolean needHeart = true;
    /**
     * Listeners are kept per event in registration order, and each add checks contains first, so a
     * listener equal to one already held is not added twice. The lists are static and survive a
     * new INSTANCE being built, so subscribers need not register again after a reconnect, only
     * after reset.
     */
    private static List<OnOpenListener> onOpenListenerList = new ArrayList<>();
    private static List<OnMessageListener> onMessageListenerList = new ArrayList<>();
    private static List<OnCloseListener> onCloseListenerList = new ArrayList<>();
    private static List<OnErrorListener> onErrorListenerList = new ArrayList<>();


    /**
     * Instantiates a new BMWebSocketClient.
     *
     * @param serveruri the serveruri
     */
    private BMWebSocketClient(URI serveruri) {
        super(serveruri);
    }

    /**
     * 单例类得到实例对象.
     *
     * @return the instance
     */
    public static BMWebSocketClient getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // client, and the second check inside the lock stops two threads that both saw null from
        // building two clients.
        if (INSTANCE == null) {
            synchronized (BMWebSocketClient.class) {
                if (INSTANCE == null) {
                    ServerManager instance = ServerManager.getInstance();
                    INSTANCE = new BMWebSocketClient(
                            URI.create(ApiUtil.UrlCombine(
                                    "80".equalsIgnoreCase(instance.getPort()) ? "ws://" + instance.getIp() : "443".equalsIgnoreCase(instance.getPort()) ? "wss://" + instance.getIp() : "ws://" + instance.getIp() + ":" + instance.getPort(),
                                    "im",
                                    "websocket")));
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d("BMWebSocketClient", "onOpen()");
        // Success is set only if the socket reports open at this point, but the listeners are
        // called either way.
        if (this.isOpen()) {
            clientStatus = ClientStatus.Success;
        }
        if (BMWebSocketClient.onOpenListenerList != null) {
            // Listeners run one after another on the thread that delivers the event, so a slow or
            // throwing listener delays or stops the ones after it.
            for (OnOpenListener onOpenListener : BMWebSocketClient.onOpenListenerList) {
                onOpenListener.onOpen(handshakedata);
            }
        }
    }

    @Override
    public void onMessage(final String message) {
        Log.d("BMWebSocketClient:", "onMessage():" + message);
        if (BMWebSocketClient.onMessageListenerList != null) {
            for (OnMessageListener onMessageListener : BMWebSocketClient.onMessageListenerList) {
                onMessageListener.onMessage(message);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("BMWebSocketClient:", "onClose()");
        // WebDiscon is chosen only when all three hold: code -1, a reason containing "failed to
        // connect to", and NetUtil reporting no network. For example, a failed connect while Wi-Fi
        // is on gives Close instead.
        if (code == -1 && reason.contains("failed to connect to") && NetUtil.getNetWorkState(AppUtil.getContext()) == NetState.NETWORK_NONE) {
            clientStatus = ClientStatus.WebDiscon;
        } else {
            clientStatus = ClientStatus.Close;
        }
        // Dropping the cached client means the next getInstance or connectWebSocket builds a new
        // one, since a java-websocket client that has been connected once cannot be connected
        // again.
        BMWebSocketClient.INSTANCE = null;
        if (BMWebSocketClient.onCloseListenerList != null) {
            for (OnCloseListener onCloseListener : BMWebSocketClient.onCloseListenerList) {
                onCloseListener.onClose(code, reason, remote);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e("BMWebSocketClient:", ex.toString());
        // Unlike onClose, this leaves INSTANCE in place, so the same client object is still
        // returned by getInstance.
        clientStatus = ClientStatus.Error;
        if (BMWebSocketClient.onErrorListenerList != null) {
            for (OnErrorListener onErrorListener : BMWebSocketClient.onErrorListenerList) {
                onErrorListener.onError(ex);
            }
        }
    }

    /**
     * 连接WebSocket.
     */
    public static synchronized void connectWebSocket() {
        try {
            // getInstance runs on the caller's thread, so an IllegalArgumentException from
            // URI.create on a malformed URL is caught by the outer catch below.
            BMWebSocketClient bmWebSocketClient = BMWebSocketClient.getInstance();
            // connectBlocking waits until the handshake finishes or fails, so it runs on a new
            // thread. The method's lock covers only starting that thread, not the connect itself.
            new Thread(() -> {
                try {
                    // A client that is already open is left alone, so repeated calls while
                    // connected open no second socket.
                    if (!bmWebSocketClient.isOpen()) {
                        Log.d("BMWebSocket", "WebSocket连接中...");
                        bmWebSocketClient.connectBlocking();
                    }
                } catch (InterruptedException e) {
                    AppUtil.Toast(AppUtil.getContext(), "BMWebSocket", e);
                } catch (IllegalStateException e) {
                    // The client has already started connecting and cannot be connected again.
                    Log.d("BMWebSocket", "WebSocket connect already started: " + e.getMessage());
                }
            }).start();
        } catch (Exception e) {
            AppUtil.Toast(AppUtil.getContext(), "InitBMWebSocketFailure", e);
        }
    }

    /**
     * 关闭WebSocket.
     */
    public static void closeWebSocket() {
        // The null check avoids building a new client only to close it; once closed, onClose
        // clears INSTANCE.
        if (BMWebSocketClient.INSTANCE != null) {
            BMWebSocketClient.getInstance().close();
        }
    }

    /**
     * Add on open listener.
     *
     * @param onOpenListener the on open listener
     */
    public static void addOnOpenListener(OnOpenListener onOpenListener) {
        if (!BMWebSocketClient.onOpenListenerList.contains(onOpenListener)) {
            BMWebSocketClient.onOpenListenerList.add(onOpenListener);
        }
    }

    /**
     * Remove on open listener.
     *
     * @param onOpenListener the on open listener
     * @return the bm web socket client
     */
    public static BMWebSocketClient removeOnOpenListener(OnOpenListener onOpenListener) {
        // A null listener is ignored, and removing one that is not registered changes nothing.
        if (BMWebSocketClient.onOpenListenerList != null && onOpenListener != null) {
            BMWebSocketClient.onOpenListenerList.remove(onOpenListener);
        }
        // Returns getInstance, which builds a new, unconnected client if the cached one was closed
        // or reset.
        return BMWebSocketClient.getInstance();
    }

    /**
     * Add on message listener.
     *
     * @param onMessageListener the on message listener
     */
    public static void addOnMessageListener(OnMessageListener onMessageListener) {
        if (!BMWebSocketClient.onMessageListenerList.contains(onMessageListener)) {
            BMWebSocketClient.onMessageListenerList.add(onMessageListener);
        }
    }

    /**
     * Remove on message listener.
     *
     * @param onMessageListener the on message listener
     * @return the bm web socket client
     */
    public static BMWebSocketClient removeOnMessageListener(OnMessageListener onMessageListener) {
        if (BMWebSocketClient.onMessageListenerList != null && onMessageListener != null) {
            BMWebSocketClient.onMessageListenerList.remove(onMessageListener);
        }
        // As in removeOnOpenListener, the returned client may be a freshly built, unconnected one.
        return BMWebSocketClient.getInstance();
    }

    /**
     * Add on close listener.
     *
     * @param onCloseListener the on close listener
     */
    public static void addOnCloseListener(OnCloseListener onCloseListener) {
        if (!BMWebSocketClient.onCloseListenerList.contains(onCloseListener)) {
            BMWebSocketClient.onCloseListenerList.add(onCloseListener);
        }
    }

    /**
     * Remove on close listener.
     *
     * @param onCloseListener the on close listener
     * @return the bm web socket client
     */
    public static BMWebSocketClient removeOnCloseListener(OnCloseListener onCloseListener) {
        if (BMWebSocketClient.onCloseListenerList != null && onCloseListener != null) {
            BMWebSocketClient.onCloseListenerList.remove(onCloseListener);
        }
        return BMWebSocketClient.getInstance();
    }

    /**
     * Add on error listener.
     *
     * @param onErrorListener the on error listener
     */
    public static void addOnErrorListener(OnErrorListener onErrorListener) {
        if (!BMWebSocketClient.onErrorListenerList.contains(onErrorListener)) {
            BMWebSocketClient.onErrorListenerList.add(onErrorListener);
        }
    }

    /**
     * Remove on error listener.
     *
     * @param onErrorListener the on error listener
     * @return the bm web socket client
     */
    public static BMWebSocketClient removeOnErrorListener(OnErrorListener onErrorListener) {
        if (BMWebSocketClient.onErrorListenerList != null && onErrorListener != null) {
            BMWebSocketClient.onErrorListenerList.remove(onErrorListener);
        }
        return BMWebSocketClient.getInstance();
    }

    /**
     * 是否已经注册onOpen
     *
     * @param onOpenListener the on open listener
     * @return the boolean
     */
    public static boolean containsOpen(OnOpenListener onOpenListener) {
        // Membership is decided by equals, the same test add uses to skip duplicates.
        return BMWebSocketClient.onOpenListenerList != null && BMWebSocketClient.onOpenListenerList.contains(onOpenListener);
    }

    /**
     * 是否已经注册onMessage
     *
     * @param onMessageListener the on message listener
     * @return the boolean
     */
    public static boolean containsMessage(OnMessageListener onMessageListener) {
        return BMWebSocketClient.onMessageListenerList != null && BMWebSocketClient.onMessageListenerList.contains(onMessageListener);
    }

    /**
     * 是否已经注册onClose
     *
     * @param onCloseListener the on close listener
     * @return the boolean
     */
    public static boolean containsClose(OnCloseListener onCloseListener) {
        return BMWebSocketClient.onCloseListenerList != null && BMWebSocketClient.onCloseListenerList.contains(onCloseListener);
    }

    /**
     * 是否已经注册onError
     *
     * @param onErrorListener the on error listener
     * @return the boolean
     */
    public static boolean containsError(OnErrorListener onErrorListener) {
        return BMWebSocketClient.onErrorListenerList != null && BMWebSocketClient.onErrorListenerList.contains(onErrorListener);
    }

    /**
     * 是否需要发送心跳
     *
     * @return the boolean
     */
    public static boolean isNeedHeart() {
        // Nothing in this class acts on this flag, and reset leaves it as last set.
        return BMWebSocketClient.needHeart;
    }

    /**
     * 设置是否需要发送心跳
     *
     * @param needHeart 是否需要心跳
     */
    public static void setNeedHeart(boolean needHeart) {
        BMWebSocketClient.needHeart = needHeart;
    }

    /**
     * 重置.
     */
    public static void reset(){
        // The old client is dropped without being closed, and the lists are replaced rather than
        // cleared, so a dispatch loop already running finishes on the old list.
        BMWebSocketClient.INSTANCE = null;
        clientStatus = ClientStatus.Init;
        BMWebSocketClient.onOpenListenerList = new ArrayList<>();
        BMWebSocketClient.onMessageListenerList = new ArrayList<>();
        BMWebSocketClient.onCloseListenerList =new ArrayList<>();
        BMWebSocketClient.onErrorListenerList =new ArrayList<>();
    }
}
