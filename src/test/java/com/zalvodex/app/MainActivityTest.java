/*
 * Checks how MainActivity reacts to system broadcasts. Losing the active network while online must
 * leave the OnLineing state, show a toast and turn on the 离线切换 switch under 我的. An ACL-connected
 * broadcast for a named device must raise a toast that names it. Before each test the
 * NetWorkMonitorManager singleton is cleared by reflection and set up again with the current
 * Application, because Robolectric builds a new Application for each test.
 */
package com.zalvodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;

import com.zalvodex.app.core.networkmonitor.NetWorkMonitorManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.enums.AppStates;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** The main screen follows the network (losing it while online switches the app offline) and Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The monitor is a singleton that kept the first test's Application; each test is a new process. */
    @Before
    public void newProcess() {
        // Clearing INSTANCE makes the getInstance call below build the monitor again.
        ReflectionHelpers.setStaticField(NetWorkMonitorManager.class, "INSTANCE", null);
        NetWorkMonitorManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void losingTheNetworkGoesOffline() {
        Activity main = AppFlow.signIn();
        // Opening the navigation_set tab early puts the switch row in the view tree, where it is
        // checked at the end.
        main.findViewById(R.id.navigation_set).performClick();
        // waitFor with no condition serves as a 300 ms pause so that queued work can run.
        AppFlow.waitFor(300, null);
        assertEquals(AppStates.OnLineing, AppUtil.getAppState());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; setting it notifies
        // nobody, so the broadcast below is what the app reacts to.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppFlow.waitFor(500, null);
        // Any state other than OnLineing passes, so the exact offline state is left open.
        assertNotEquals(AppStates.OnLineing, AppUtil.getAppState());
        assertEquals("无网络连接，切换至离线模式", AppFlow.toast());
        // 我的 shows the switch 离线切换 on
        View row = AppFlow.findText(main.getWindow().getDecorView(), "离线切换");
        while (row.findViewById(R.id.check_switch) == null) row = (View) row.getParent();
        assertTrue(((CompoundButton) row.findViewById(R.id.check_switch)).isChecked());
    }

    /** The main screen registers the Bluetooth receiver: a printer's connection is reported. */
    @Test
    public void bluetoothConnectionIsReported() {
        Activity main = AppFlow.signIn();
        // The MAC address only has to be well-formed; the name set below is what the toast must
        // show.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("打印机");
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        AppFlow.waitFor(300, null);
        // The toast joins 蓝牙设备:, the device name and 已链接.
        assertEquals("蓝牙设备:打印机已链接", AppFlow.toast());
    }
}
