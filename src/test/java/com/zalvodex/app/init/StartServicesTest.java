/*
 * Checks what keeps running after sign-in: the alarm-driven heartbeat and the WebSocket session's
 * handling of a second device of the same user. Before each test, the alarm singletons and the
 * socket's heart flag are reset. The heartbeat test finds the armed alarms through Robolectric's
 * ShadowAlarmManager. It runs HeartService by hand with the alarm's own intent, then watches
 * StubServers' call count and the re-armed alarm. The apply tests open a second socket as another
 * machine, wait for the app's TimeDialog and press one of its buttons. They then check the reply
 * the other device got, or the exit intent and the closed session.
 */
package com.zalvodex.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.Feature.WebSocket.BMWebSocketClient;
import com.zalvodex.app.controls.TimeDialog.TimeDialog;
import com.zalvodex.app.core.service.BMCountService;
import com.zalvodex.app.core.service.HeartService;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.BMCountUtil;
import com.zalvodex.app.core.util.HeartUtil;

import com.zalvodex.stub.StubServers;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the sign-in sets going: the BM WebSocket session (login, a remote apply) and the 25 s heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The alarm singletons keep the first Application they saw; each test is a new process. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(HeartUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(BMCountUtil.class, "instance", null);
        // Turns the socket's heart flag back on for each test, whatever an earlier test in this
        // JVM left it at.
        BMWebSocketClient.setNeedHeart(true);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matches on the class name of the component in the intent saved in the alarm's PendingIntent.
     * It returns the first alarm for that service, or null when none is armed, which the waits
     * below rely on.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName())) return alarm;
        }
        return null;
    }

    /** The socket's login arms HeartService 25 s ahead; its run posts the cloud's heartbeat, pings the socket and re-arms. */
    @Test
    public void heartbeatEvery25Seconds() {
        AppFlow.signIn();
        // The socket's login is asynchronous, so the test polls until the alarm appears instead of
        // checking once.
        assertTrue(AppFlow.waitFor(5000, () -> alarmFor(HeartService.class) != null));
        ShadowAlarmManager.ScheduledAlarm first = alarmFor(HeartService.class);
        // The alarm was armed 25 s from its own moment, so by now it can only be 25000 ms or less
        // away.
        assertTrue(first.triggerAtTime - System.currentTimeMillis() <= 25000);
        // The count before the run lets the next wait demand exactly one more heartbeat call.
        int beats = StubServers.cloudCalls("heartbeat");
        // Taken before the run, so the re-armed alarm's delay is measured from the firing; for
        // example, a re-arm at fired + 25300 gives next = 25300.
        long fired = System.currentTimeMillis();
        // Runs the service with the alarm's saved intent, as the alarm firing would; 0 is the
        // flags and 1 the start id.
        Robolectric.buildService(HeartService.class, shadowOf(first.operation).getSavedIntent()).create().startCommand(0, 1);
        assertTrue(AppFlow.waitFor(5000, () -> StubServers.cloudCalls("heartbeat") == beats + 1));
        long next = alarmFor(HeartService.class).triggerAtTime - fired;
        // The window from 25000 to 27000 allows up to 2 s for the run between fired and the
        // re-arm.
        assertTrue(String.valueOf(next), next >= 25000 && next < 27000);
        // the count service armed for the socket ping is stopped by the server's answer
        assertTrue(AppFlow.waitFor(5000, () -> alarmFor(BMCountService.class) == null));
    }

    /** Another device of the same user logs in: the app asks; refused, that device is told so. */
    @Test
    public void remoteApplyRefused() throws Exception {
        AppFlow.signIn();
        // A CopyOnWriteArrayList, because the other socket's thread adds messages while the test
        // thread reads them.
        List<String> got = new CopyOnWriteArrayList<>();
        // The dialog shown before the other device logs in, so asked waits for a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        WebSocketClient other = otherDevice(got);
        try {
            TimeDialog ask = asked(before);
            ask.getCancel().performClick();
            // The other device must receive a message containing "Refuse", and the app's own
            // session must stay open.
            assertTrue(AppFlow.waitFor(5000, () -> got.stream().anyMatch(m -> m.contains("\"Refuse\""))));
            assertTrue(BMWebSocketClient.getInstance().isOpen());
        } finally {
            other.close();
        }
    }

    /** Accepted, the app closes its session and exits through BMLoginActivity (IsFinish). */
    @Test
    public void remoteApplyAccepted() throws Exception {
        Activity main = AppFlow.signIn();
        Dialog before = ShadowDialog.getLatestDialog();
        WebSocketClient other = otherDevice(new CopyOnWriteArrayList<>());
        try {
            asked(before).getConfirm().performClick();
            // Accepting starts BMLoginActivity from the main screen with IsFinish true, and the
            // session token is emptied.
            Intent exit = shadowOf(main).getNextStartedActivity();
            assertNotNull(exit);
            assertEquals(BMLoginActivity.class.getName(), exit.getComponent().getClassName());
            assertTrue(exit.getBooleanExtra("IsFinish", false));
            assertEquals("", AppUtil.Token);
            // The socket closes asynchronously, so its status is polled.
            assertTrue(AppFlow.waitFor(5000, () -> BMWebSocketClient.clientStatus == BMWebSocketClient.ClientStatus.Close));
        } finally {
            other.close();
        }
    }

    /** The same user on another machine: logs in on the cloud's socket (the server then sends the app an Apply). */
    private static WebSocketClient otherDevice(List<String> got) throws Exception {
        // Waits for the app's own socket first, so the server has a session to send the Apply to.
        assertTrue(AppFlow.waitFor(5000, () -> BMWebSocketClient.getInstance().isOpen()));
        // The server's host and port come from the zalvodex.bmserver system property.
        WebSocketClient other = new WebSocketClient(URI.create("ws://" + System.getProperty("zalvodex.bmserver") + "/im/websocket")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Logs in as the same user with a different machineCode, which is what makes it
                // another device.
                send("{\"code\":\"Login\",\"msg\":\"" + AppFlow.CLOUD_USER + "\",\"machineCode\":\"other-device\"}");
            }

            @Override
            public void onMessage(String message) {
                got.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns only after the handshake and is true when the connection opened.
        assertTrue(other.connectBlocking());
        return other;
    }

    /** The dialog the app shows (on its own looper thread) when the Apply arrives. */
    private static TimeDialog asked(Dialog before) {
        // Besides being new and showing, the dialog must already have its cancel button, since it
        // is built on another looper thread and may show before its buttons exist.
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof TimeDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TimeDialog) ShadowDialog.getLatestDialog()).getCancel() != null));
        return (TimeDialog) ShadowDialog.getLatestDialog();
    }
}
