/*
 * Reacts to Bluetooth system broadcasts. When the adapter state changes, it calls
 * AppUtil.initBluetoothDevices: with the context once the adapter is on, and with no arguments
 * once it is off. The two transitional states are ignored. On ACL connect or disconnect it shows a
 * toast naming the device.
 */
package com.zalvodex.app.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvodex.app.core.util.AppUtil;

public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
    private static final String TAG = "BluetoothStateBroadcastReceive";

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        // The device extra belongs to the ACL actions and is read only in those two branches.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields 0, which matches none of the adapter state constants, so
                // nothing runs.
                int BluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (BluetoothState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        AppUtil.initBluetoothDevices(context);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        AppUtil.initBluetoothDevices();
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                AppUtil.Toast(context,TAG,"蓝牙设备:"+device.getName()+"已链接");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                AppUtil.Toast(context,TAG,"蓝牙设备:"+device.getName()+"已断开");
                break;
        }
    }
}
