/*
 * Callback through which the Bluetooth device list reports a clicked device.
 */
package com.zalvodex.app.controls.Bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BlueToothListClickItem {
    void sendClickDevice(BluetoothDevice bluetoothDevice);
}
