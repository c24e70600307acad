package com.zalvodex.stub;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.gson.JsonObject;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the cloud sign-in server that core/network/http/ServerManager talks to
 * (http://{host}:{port}/appserver/..., or .../bmserver/app/...): loginfromapp, getLoginUserfromapp,
 * getBooksfromapp, heartbeat, getUpdateServer (+ check, downloadapk), sys/connectServer; and the
 * BM WebSocket ws://{host}:{port}/im/websocket of Feature/WebSocket/BMWebSocketClient.
 * It holds the users below, refuses a wrong password, hands out a signed token the app sends back
 * (Authorization: bearer{token}) and lists books that point at the ERP stand-in on 127.0.0.1 (the book
 * 隧道账套 at the app's UDP proxy port 8880, which the relay stand-in passes on to the ERP stand-in).
 */
public class CloudServer extends StubHttp {

    /** A signed-up user of the cloud: mobile (= login name), password, id, organisation. */
    static final class User {
        final long id;
        final long orgId;
        final String mobile;
        final String password;
        final String name;

        User(long id, long orgId, String mobile, String password, String name) {
            this.id = id;
            this.orgId = orgId;
            this.mobile = mobile;
            this.password = password;
            this.name = name;
        }
    }

    static final List<User> USERS = List.of(
            new User(1, 1, "13800000001", "123456", "张三"),
            new User(2, 1, "13800000002", "654321", "李四"),
            // the login screen's "快速体验" button signs in with this pair
            new User(3, 2, "13000000000", "13000000000", "体验用户"));

    private static final Algorithm SIGN = Algorithm.HMAC256("YOUR_JWT_SECRET");
    private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

    private final int erpPort;
    /** Open BM sockets: channel -> {mobile, machineCode}. */
    private final Map<Channel, String[]> sockets = new ConcurrentHashMap<>();
    /** Apply sent to an old device: old channel -> the new one waiting. */
    private final Map<Channel, Channel> applying = new ConcurrentHashMap<>();
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public CloudServer(int erpPort) {
        this.erpPort = erpPort;
    }

    static String token(User u) {
        return JWT.create().withIssuer("user").withSubject(u.mobile).withClaim("userId", u.id)
                .withIssuedAt(new Date()).withExpiresAt(new Date(System.currentTimeMillis() + TOKEN_LIFE_MS)).sign(SIGN);
    }

    /** The user of a token, or null when it is missing, forged or expired. */
    static User userOf(String token) {
        if (token == null) return null;
        token = token.trim();
        if (token.regionMatches(true, 0, "bearer", 0, 6)) token = token.substring(6).trim();
        try {
            DecodedJWT jwt = JWT.require(SIGN).withIssuer("user").build().verify(token);
            for (User u : USERS) if (u.mobile.equals(jwt.getSubject())) return u;
        } catch (Exception ignored) {
        }
        return null;
    }

    private static User check(String name, String password) {
        for (User u : USERS) if (u.mobile.equals(name) && u.password.equals(password)) return u;
        return null;
    }

    static Map<String, Object> appUser(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("orgId", u.orgId);
        m.put("code", u.mobile);
        m.put("name", u.name);
        m.put("mobile", u.mobile);
        m.put("password", u.password);
        m.put("logo", "");
        m.put("enabled", true);
        return m;
    }

    /** The serverCode of a book (AppUtil.getServerId() reads its dashless form from character 16 on). */
    static String serverCode(long book) {
        return String.format("00000000-0000-4000-8000-0000000e%04d", book);
    }

    /** The relay's name of a book's server: AppUtil.getServerId() of its serverCode. */
    static String serverId(long book) {
        return serverCode(book).replace("-", "").substring(16);
    }

    static final long[] BOOKS = {1, 2, 3, 4};

    private List<Map<String, Object>> books(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (u.orgId == 1) {
            list.add(book(1, u.orgId, "演示账套", erpPort));
            list.add(book(2, u.orgId, "测试账套", erpPort));
            // reached through the app's UDP proxy (its local HTTP port 8880) and the relay stand-in
            list.add(book(4, u.orgId, "隧道账套", 8880));
        } else {
            list.add(book(3, u.orgId, "体验账套", erpPort));
        }
        return list;
    }

    private Map<String, Object> book(long id, long orgId, String name, int port) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("orgId", orgId);
        b.put("projectId", 21); // the ERP data's project (AppProject id in stubs/server/data/erp.json)
        b.put("serial", (int) id);
        b.put("ip", "127.0.0.1");
        b.put("realIp", "127.0.0.1");
        b.put("port", port);
        b.put("appName", ErpServer.BASE);
        b.put("serverCode", serverCode(id));
        b.put("serverName", "ERP服务器");
        b.put("name", name);
        b.put("warId", 1);
        b.put("version", 1);
        b.put("minVersion", 0);
        b.put("versionCheck", id == 2); // 测试账套: the book login checks the version
        return b;
    }

    static Reply envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("msg", message);
        m.put("data", data);
        return Reply.text(200, "application/json; charset=utf-8", Json.GSON.toJson(m));
    }

    /** How many requests each API name (last path segment) has had. */
    int calls(String api) {
        return calls.getOrDefault(api, 0);
    }

    @Override
    protected Reply handle(Req req) {
        String api = Json.lastSegment(req.path);
        calls.merge(api, 1, Integer::sum);
        JsonObject body = Json.object(req.body);
        switch (api) {
            case "connectServer":
            case "check":
                return Reply.text(200, "text/plain; charset=utf-8", "true");
            case "loginfromapp":
                if (body.has("principal")) {
                    User u = check(Json.str(body, "principal"), Json.str(body, "credentials"));
                    if (u == null) return Reply.text(400, "text/plain; charset=utf-8", "用户名或密码错误");
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("userId", u.id);
                    r.put("userCode", u.mobile);
                    r.put("userName", u.name);
                    r.put("orgId", u.orgId);
                    r.put("enabled", true);
                    r.put("access_token", token(u));
                    r.put("token_type", "bearer");
                    r.put("refresh_token", "");
                    r.put("expires_in", TOKEN_LIFE_MS / 1000);
                    r.put("orgType", 1);
                    r.put("pic", "");
                    return Reply.text(200, "application/json; charset=utf-8", Json.GSON.toJson(r));
                } else {
                    String name = Json.str(body, "userCode");
                    User u = check(name != null ? name : Json.str(body, "userName"), Json.str(body, "password"));
                    if (u == null) return envelope(0, "用户名或密码错误", null);
                    return envelope(1, "", token(u));
                }
            default:
                break;
        }
        String auth = req.header("Authorization");
        User u = userOf(auth != null ? auth : req.header("Token"));
        if (u == null) return Reply.text(401, "text/plain; charset=utf-8", "未登录或登录已失效");
        switch (api) {
            case "getLoginUserfromapp":
                return envelope(1, "", appUser(u));
            case "getBooksfromapp":
                return envelope(1, "", Json.GSON.toJson(books(u)));
            case "heartbeat": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("Token", token(u));
                return envelope(1, "", data);
            }
            case "getUpdateServer": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("name", "zalvodex.apk");
                data.put("path", "zalvodex.apk");
                return envelope(1, "", data);
            }
            case "downloadapk": {
                Reply r = new Reply();
                r.type = "application/vnd.android.package-archive";
                // A short text body, not an installable package like the one the real update
                // server sends.
                r.body = "stand-in package".getBytes(StandardCharsets.UTF_8);
                r.headers.put("Content-Disposition", "zalvodex.apk");
                return r;
            }
            default:
                return envelope(0, "未知接口: " + api, null);
        }
    }

    // ---- BM WebSocket: Login / Apply / Refuse between two devices of one user, heartbeat ----

    @Override
    protected void onSocketText(Channel ch, String text) {
        if (text == null || text.isBlank()) {
            // the app's heartbeat (HeartUtil sends ""), answered so that its reply timer stops
            String[] who = sockets.get(ch);
            sendText(ch, socketMsg("Success", who == null ? "" : who[1], ""));
            return;
        }
        JsonObject msg = Json.object(text);
        String code = Json.str(msg, "code");
        if ("Login".equals(code)) {
            String mobile = Json.str(msg, "msg");
            String machine = Json.str(msg, "machineCode");
            for (Map.Entry<Channel, String[]> e : sockets.entrySet()) {
                if (e.getKey() != ch && e.getValue()[0].equals(mobile) && !e.getValue()[1].equals(machine)) {
                    applying.put(e.getKey(), ch);
                    sendText(e.getKey(), socketMsg("Apply", machine, mobile));
                }
            }
            sockets.put(ch, new String[]{mobile, machine});
            sendText(ch, socketMsg("Success", machine, mobile));
        } else if ("Refuse".equals(code)) {
            Channel waiting = applying.remove(ch);
            if (waiting != null) sendText(waiting, socketMsg("Refuse", Json.str(msg, "machineCode"), "对方设备拒绝了登录请求"));
        }
    }

    @Override
    protected void onSocketClose(Channel ch) {
        sockets.remove(ch);
        applying.remove(ch);
    }

    private static String socketMsg(String code, String machineCode, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("machineCode", machineCode);
        m.put("appCode", "");
        m.put("msg", text);
        return Json.GSON.toJson(m);
    }
}
