/*
 * Registers at most one Bluetooth receiver per Context, listening for adapter on/off and ACL
 * connect/disconnect. The receiver is kept in a map so the same Context can later unregister
 * exactly that instance.
 */
package com.zalvodex.app.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广播注册：蓝牙开关与设备连接状态
 */
public class ReceiverUtil {
    /**
     * Keyed by Context and holding it strongly until unregisterBluetoothReceiver removes it.
     */
    private static final Map<Context, BluetoothStateBroadcastReceive> bluetoothReceivers = new HashMap<>();

    public static synchronized void registerBluetoothReceiver(Context context) {
        if (context == null || bluetoothReceivers.containsKey(context)) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        BluetoothStateBroadcastReceive receiver = new BluetoothStateBroadcastReceive();
        context.registerReceiver(receiver, filter);
        bluetoothReceivers.put(context, receiver);
    }

    /**
     * 可重复调用，未注册时不做任何事
     */
    public static synchronized void unregisterBluetoothReceiver(Context context) {
        // Removing before unregistering means a second call finds nothing and skips
        // unregisterReceiver.
        BluetoothStateBroadcastReceive receiver = context == null ? null : bluetoothReceivers.remove(context);
        if (receiver != null) context.unregisterReceiver(receiver);
    }
}
