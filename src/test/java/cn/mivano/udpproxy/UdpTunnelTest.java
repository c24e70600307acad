/*
 * Exercises UdpProxy three ways: its client handler fed single packets on an EmbeddedChannel, an
 * HTTP round trip through the running proxy and relay compared byte for byte with a direct call to
 * the ERP server, and a request while no BS server is known. start() runs Active() in the
 * background and post() sends the JSON requests both HTTP tests share.
 */
package cn.mivano.udpproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.mivano.utils.CmdJoJo;

import com.zalvodex.stub.StubServers;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tunnel against the relay and ERP stand-ins (with the plain Application: the app's own starts a proxy on 8880). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UdpTunnelTest {

    /**
     * Pinned to HTTP/1.1 because the JDK client's default HTTP/2 setting sends an h2c upgrade
     * request on plain http.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @Test
    public void clientDropsAPacketWithAWrongCheckByteAndTakesAnUncheckedOne() {
        // Active() is never called here, so relay port 1 and proxy port 0 serve only to build the
        // object the handler writes into.
        UdpProxy proxy = new UdpProxy("127.0.0.1", 1, 0);
        EmbeddedChannel channel = new EmbeddedChannel(new UdpProxyClientHandler(proxy));
        CmdJoJo cmd = new CmdJoJo();
        cmd.setCmd((byte) 0xF5);
        byte[] raw = cmd.getCmdItems(new byte[]{0, 127, 0, 0, 1, 0x10, (byte) 0xE1}).get(0).getCmd();

        // Flipping one bit of the check byte breaks the XOR over the preceding bytes, so the
        // handler must ignore the packet and the port stays 0.
        raw[raw.length - 2] ^= 1;
        channel.writeInbound(packet(raw));
        assertEquals(0, proxy.get_bsServerPort());

        // A check byte of 0xFF is accepted without checking, so the same packet now sets the BS
        // host and port.
        raw[raw.length - 2] = (byte) 0xFF;
        channel.writeInbound(packet(raw));
        assertEquals("127.0.0.1", proxy.get_bsServerHost());
        assertEquals(4321, proxy.get_bsServerPort());
    }

    @Test
    public void requestThroughTheProxyGetsTheErpAnswerInFragments() throws Exception {
        int[] ports = StubServers.start();
        UdpProxy proxy = new UdpProxy("127.0.0.1", ports[2], freePort());
        proxy.addOnBSServerListUpdateListener(e -> proxy.setBSServerId(e.vtList.get(0).getServerId()));
        start(proxy);
        // Polls up to 100 times 100 ms, about 10 s, for the relay's replies to set the BS port.
        for (int i = 0; i < 100 && proxy.get_bsServerPort() == 0; i++) Thread.sleep(100);

        String proxied = "http://127.0.0.1:" + proxy.getProxyPort() + "/erp/";
        // (?s) lets the pattern span line breaks; the token is the hex string in the login reply's
        // data field.
        String token = new String(post(proxied + "auth/loginfromauth", null, "{\"userId\":\"001\",\"password\":\"123\"}").body(),
                StandardCharsets.UTF_8).replaceAll("(?s).*\"data\":\"([0-9a-f]+)\".*", "$1");
        HttpResponse<byte[]> tunnelled = post(proxied + "data/goods", token, "{}");
        HttpResponse<byte[]> direct = post("http://127.0.0.1:" + ports[1] + "/erp/data/goods", token, "{}");

        assertEquals(200, tunnelled.statusCode());
        // A body longer than one packet's data shows the answer came back in several fragments
        // that the proxy joined.
        assertTrue(tunnelled.body().length > CmdJoJo.DEF_DATA_LENGTH);
        assertArrayEquals(direct.body(), tunnelled.body());
    }

    @Test
    public void requestWithNoBsServerGets502() throws Exception {
        // Nothing answers on relay port 1, so no BS port is ever set and the proxy answers the
        // request itself with 502.
        UdpProxy proxy = new UdpProxy("127.0.0.1", 1, freePort());
        start(proxy);

        HttpResponse<byte[]> r = post("http://127.0.0.1:" + proxy.getProxyPort() + "/erp/app/getUsers", null, "{}");

        assertEquals(502, r.statusCode());
        assertEquals("没有可用的BS服务器", new String(r.body(), StandardCharsets.UTF_8));
    }

    private static DatagramPacket packet(byte[] raw) {
        return new DatagramPacket(Unpooled.copiedBuffer(raw), new InetSocketAddress("127.0.0.1", 2), new InetSocketAddress("127.0.0.1", 3));
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs Active() on its own thread and waits until the local HTTP port accepts. */
    private static void start(UdpProxy proxy) throws Exception {
        // Daemon, so it cannot keep the JVM alive; a failing Active() shows only as the connect
        // loop below giving up.
        Thread t = new Thread(() -> {
            try {
                proxy.Active();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        // Tries to connect 102 times, 100 ms apart, about 10 s, then rethrows the last failure.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", proxy.getProxyPort())) {
                return;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static HttpResponse<byte[]> post(String url, String token, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").header("BookId", "1")
                .timeout(Duration.ofSeconds(20))
                .POST(HttpRequest.BodyPublishers.ofString(json));
        if (token != null) b.header("Token", token);
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }
}
