/*
 * Drives the launcher activity through AppFlow and checks which screen opens next, depending on
 * the stored token, the device's network state and whether the cloud answers. The servers start
 * once per class. Each test first sets up the token through the ServerManager singleton: it
 * deletes it, writes a forged one, or signs in once to get a real one. It then launches and waits
 * up to 10 or 15 seconds for the next activity. Token and port live in ServerManager and are
 * shared between tests, so the port change below is undone in a finally block.
 */
package com.zalvodex.app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.core.network.http.ServerManager;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** LaunchActivity's routing on the stored token, the network and the cloud's answer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** Stores a valid token the way a user does: the cloud sign-in (or the stored one already there). */
    private static void signedInOnce() {
        AppFlow.toBookLogin();
        AppFlow.waitFor(1000, null);
    }

    @Test
    public void noTokenOpensTheCloudSignIn() {
        ServerManager.getInstance().deleteToken();
        // With no token there is nothing to check, so the launcher's next activity must be the
        // cloud sign-in.
        assertEquals(BMLoginActivity.class, AppFlow.next(AppFlow.launch(), 10000).getClass());
    }

    /** Online, the cloud refuses a token it did not sign: the token is dropped and the sign-in opens. */
    @Test
    public void refusedTokenIsDropped() {
        ServerManager.getInstance().writeToken("forged", AppFlow.CLOUD_USER, AppFlow.CLOUD_PASSWORD);
        assertEquals(BMLoginActivity.class, AppFlow.next(AppFlow.launch(), 10000).getClass());
        // A null readToken proves the refusal also removed the stored token, rather than only
        // opening the sign-in over it.
        assertNull(ServerManager.getInstance().readToken());
    }

    /** Without a network the token's signature is checked on the device: a forged one leads to the sign-in. */
    @Test
    public void offlineForgedTokenOpensTheCloudSignIn() {
        ServerManager.getInstance().writeToken("forged", AppFlow.CLOUD_USER, AppFlow.CLOUD_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the launcher cannot ask the
        // cloud and has to judge the forged token locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(BMLoginActivity.class, AppFlow.next(AppFlow.launch(), 10000).getClass());
        // The toast is checked too, because the screen alone would look the same as the plain
        // no-token case.
        assertEquals("登录状态已失效，请重新登录", AppFlow.toast());
    }

    /** With a stored token and the cloud out of reach, the book login opens with the user stored on the device. */
    @Test
    public void unreachableCloudWithTokenOpensTheBookLogin() throws Exception {
        signedInOnce();
        ServerManager cloud = ServerManager.getInstance();
        String port = cloud.getPort();
        // ServerSocket(0) takes a free port from the OS. Closing it at the end of the
        // try-with-resources leaves a port nothing serves, so the cloud is unreachable while the
        // network still looks up.
        try (ServerSocket free = new ServerSocket(0)) {
            cloud.setPort(String.valueOf(free.getLocalPort()));
        }
        try {
            // Clearing the current user first makes the mobile check below prove that the launcher
            // restored it from the device, not that it was left over from signedInOnce.
            CacheUtil.setCurrentUser(null);
            assertEquals(LoginActivity.class, AppFlow.next(AppFlow.launch(), 15000).getClass());
            assertEquals(AppFlow.CLOUD_USER, CacheUtil.getCurrentUser().getMobile());
            AppFlow.waitFor(3000, null); // the book login loads its project and users in this test, not in the next
        } finally {
            // Restores the real port even when an assertion fails, since ServerManager is a
            // singleton that later tests in the class still use.
            cloud.setPort(port);
        }
    }
}
