/*
 * Points the ApiManager singleton at a JDK HttpServer on a free loopback port and sends WebApi
 * requests through it, recording each request's path and Authorization header. The handler picks
 * its reply from the path, so each test steers status codes and bodies by the URL it sends. send()
 * blocks until the listener gets a result or an error, and the tests then check both that and the
 * recorded request order. ApiManager and AppUtil are shared statics, so setup resets ip, port,
 * base path and book before each test.
 */
package com.zalvodex.app.core.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.core.exception.OffLineException;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.Msg;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

/**
 * ApiManager.sendMsg against a small local HTTP server: the URL WebApi composes, the envelope,
 * and ApiSubscriber's handling of HTTP errors, an expired token (601) and an unreachable server; and, signed in
 * to the ERP stand-in, the error it answers for a path it has no API for.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private HttpServer server;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void server() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for ApiManager.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing Authorization header is recorded as "null" by the string concatenation.
            seen.add(path + " " + x.getRequestHeaders().getFirst("Authorization"));
            int status = 200;
            String reply = "{\"code\":1,\"content\":\"[{\\\"billId\\\":7}]\"}";
            if (path.endsWith("/auth/loginfromauth")) reply = "{\"code\":1,\"data\":\"T2\"}";
            else if (path.endsWith("/bill/none")) reply = "{\"code\":-1,\"message\":\"查无单据\"}";
            else if (path.endsWith("/bill/expired") && !"T2".equals(x.getRequestHeaders().getFirst("Authorization"))) status = 601;
            else if (path.matches(".*/e\\d+")) {
                status = Integer.parseInt(path.substring(path.lastIndexOf("/e") + 2));
                reply = "单据已审核" + body;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppUtil.BookId = "1"; // the chosen book, as LoginActivity sets it
        ApiManager.getInstance().setIp("127.0.0.1");
        ApiManager.getInstance().setPort(String.valueOf(server.getAddress().getPort()));
        ApiManager.getInstance().setBasePath("erp");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Sends url (with content) through ApiManager and returns what reached the listener. */
    private Object send(String url, Object content) {
        // A one-element array lets the anonymous listener hand its result out. A null error is
        // stored as "null" so the wait still ends.
        Object[] got = new Object[1];
        WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                got[0] = result;
            }

            @Override
            public void onError(Throwable e) {
                got[0] = e == null ? "null" : e;
            }
        }, RuntimeEnvironment.getApplication());
        api.setUrl(url);
        api.setContent(content);
        ApiManager.getInstance().sendMsg(api);
        // Fails with the URL as its message if nothing arrives within 10 seconds.
        assertTrue(url, AppFlow.waitFor(10000, () -> got[0] != null));
        return got[0];
    }

    @Test
    public void urlIsBasePathPlusPathAndTheEnvelopeReachesTheListener() {
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("billId", 7);
        BaseResultEntity ok = (BaseResultEntity) send("bill/searchBill", where);
        assertEquals(1, ok.getCode());
        assertEquals("[{\"billId\":7}]", ok.getContent());
        // The relative path is put under the base path erp, and no token is sent yet.
        assertEquals("/erp/bill/searchBill null", seen.get(0));

        int port = server.getAddress().getPort();
        // An absolute URL goes out as is, skipping the configured ip, port and base path.
        send("http://127.0.0.1:" + port + "/other/x", null);
        assertEquals("/other/x null", seen.get(1));

        Msg[] msg = new Msg[1];
        // Through a Callback<Msg> the same kind of request yields the parsed Msg: code -1 reads as
        // not successful, carrying the server's message.
        WebApi api = new WebApi(new Callback<Msg>() {
            @Override
            public void onResponse(retrofit2.Response<Msg> response, int id) {
                msg[0] = response.body();
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
            }
        }, RuntimeEnvironment.getApplication());
        api.setUrl("bill/none");
        ApiManager.getInstance().sendMsg(api);
        assertTrue(AppFlow.waitFor(10000, () -> msg[0] != null));
        assertFalse(msg[0].getSuccess());
        assertEquals("查无单据", msg[0].getErrorMessage());
    }

    @Test
    public void httpErrorsBecomeTheirMessagesAndAnUnreachableServerIsOffLine() throws Exception {
        assertEquals("单据已审核{\"billId\":1}", ((Throwable) send("bill/e400", Collections.singletonMap("billId", 1))).getMessage());
        String[][] texts = {{"602", "非法程序"}, {"603", "用户已禁用"}, {"604", "设备已禁用"},
                {"605", "不在服务期内"}, {"606", "当前设备已绑定其他帐号"}, {"614", "设备未通过审核"}};
        // These statuses map to fixed texts whatever the body, while the 400 above passes its body
        // through as the message.
        for (String[] t : texts) assertEquals(t[1], ((Throwable) send("bill/e" + t[0], null)).getMessage());
        // A 500 has no such text and arrives as the retrofit HttpException with its code.
        assertEquals(500, ((HttpException) send("bill/e500", null)).code());

        int closed;
        // Binding and closing a socket on port 0 yields a port nothing listens on, so the
        // connection fails and ApiSubscriber reports OffLineException.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ApiManager.getInstance().setPort(String.valueOf(closed));
        assertTrue(send("bill/searchBill", null) instanceof OffLineException);
    }

    /** Signed in to the ERP stand-in: a path it has no API for comes back as its error, which the app shows. */
    @Test
    public void anUnknownPathIsTheServersErrorShown() {
        AppFlow.startServers();
        AppUtil.BookId = ""; // no book chosen yet: the book login points ApiManager at the stand-in
        Activity main = AppFlow.signIn();
        ApiManager.sendMsg(main, "bill/noSuchApi", null, null);
        assertTrue(AppFlow.waitFor(10000, () -> "接口不存在：/erp/bill/noSuchApi".equals(AppFlow.toast())));
    }

    @Test
    public void expiredTokenIsRenewedByLoginAndTheCallRetried() {
        // A signed-in user is set up first; the renewal then goes through the login path that the
        // handler answers with T2.
        User user = new User();
        user.setShopId("1");
        user.setUserId("001");
        CacheUtil.setCurrentErpUser(user, false);
        BaseResultEntity ok = (BaseResultEntity) send("bill/expired", null);
        assertEquals(1, ok.getCode());
        assertEquals("T2", AppUtil.Token);
        // The order matters: the first call goes out without a token and gets 601, then
        // loginfromauth follows, and the retry carries T2, which also lands in AppUtil.Token.
        assertEquals(List.of("/erp/bill/expired null", "/erp/auth/loginfromauth null", "/erp/bill/expired T2"), seen);
    }
}
