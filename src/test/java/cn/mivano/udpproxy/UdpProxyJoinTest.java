/*
 * Signs in through the app's whole start-up with the stored book pointing at the proxy. It checks
 * that the sign-in reaches the main screen and that the proxy's chosen BS server is the app's
 * server.
 */
package cn.mivano.udpproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.core.util.AppUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tunnel as the app joins it: the Application starts the proxy, the chosen book's server code picks the BS. */
@RunWith(RobolectricTestRunner.class)
public class UdpProxyJoinTest {

    /**
     * Must run before any test's Application is created, because the Application starts the proxy
     * against the addresses StubServers sets.
     */
    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void bookAtTheProxyPortSignsInThroughTheRelay() {
        // the book used last time by cloud user 1: 隧道账套 (id 4), whose ERP address is the proxy's 127.0.0.1:8880
        RuntimeEnvironment.getApplication().getSharedPreferences("ResId_BookId", Context.MODE_PRIVATE)
                .edit().putString("1", "4").commit();
        // the BS address comes in two UDP replies after the book's server code is set (before that the proxy
        // answers 502), so the book is set as the login screen sets it, and the sign-in starts once it is known
        AppUtil.setServerCode("00000000-0000-4000-8000-0000000e0004");
        // Up to 10 s of main-looper turns until the UDP replies have given the proxy a BS port;
        // signing in earlier would meet the 502.
        AppFlow.waitFor(10000, () -> AppUtil.getUdpProxy().get_bsServerPort() > 0);

        Activity main = AppFlow.signIn();

        assertTrue(main instanceof MainActivity);
        assertEquals("4", AppUtil.BookId);
        assertEquals(AppUtil.getServerId(), AppUtil.getUdpProxy().getBSServerId());
    }
}
