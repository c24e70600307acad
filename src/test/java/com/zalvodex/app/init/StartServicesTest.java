package com.zalvodex.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.controls.TimeDialog.TimeDialog;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.service.BMCountService;
import com.zalvodex.app.core.service.HeartService;
import com.zalvodex.app.core.util.BMCountUtil;
import com.zalvodex.app.core.util.HeartUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the start sets going: the BM WebSocket session, the heartbeat service and its count service. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void explore() throws Exception {
        Activity main = AppFlow.signIn();
        AppFlow.waitFor(3000, () -> BMWebSocketClient.getInstance().isOpen());
        System.out.println("WS open " + BMWebSocketClient.getInstance().isOpen() + " status " + BMWebSocketClient.clientStatus);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        System.out.println("ALARMS " + alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            System.out.println("  at +" + (a.triggerAtTime - System.currentTimeMillis()) + " " + shadowOf(a.operation).getSavedIntent());
        List<String> got = new CopyOnWriteArrayList<>();
        WebSocketClient other = new WebSocketClient(URI.create("ws://" + System.getProperty("zalvodex.bmserver") + "/im/websocket")) {
            public void onOpen(ServerHandshake h) { send("{\"code\":\"Login\",\"msg\":\"" + AppFlow.CLOUD_USER + "\",\"machineCode\":\"other-device\"}"); }
            public void onMessage(String m) { got.add(m); }
            public void onClose(int c, String r, boolean remote) { }
            public void onError(Exception e) { e.printStackTrace(); }
        };
        other.connectBlocking();
        boolean shown = AppFlow.waitFor(5000, () -> ShadowDialog.getLatestDialog() instanceof TimeDialog && ShadowDialog.getLatestDialog().isShowing() && ((TimeDialog) ShadowDialog.getLatestDialog()).getCancel() != null);
        System.out.println("APPLY dialog " + shown + " " + ShadowDialog.getLatestDialog() + " got " + got);
        if (shown) {
            TimeDialog d = (TimeDialog) ShadowDialog.getLatestDialog();
            System.out.println("   showing " + d.isShowing() + " cancel " + d.getCancel() + " confirm " + d.getConfirm());
            d.getConfirm().performClick();
            AppFlow.waitFor(3000, () -> got.size() > 1);
            AppFlow.waitFor(2000, null);
            System.out.println("   after confirm got " + got + " next " + shadowOf(main).getNextStartedActivity() + " app next " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() + " open " + BMWebSocketClient.clientStatus);
        }
    }
}
