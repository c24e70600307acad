package com.zalvodex.stub;

import cn.mivano.utils.CmdItem;
import cn.mivano.utils.CmdJoJo;

import org.json.JSONArray;
import org.json.JSONObject;

import top.mivano.utils.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the UDP relay that cn.mivano.udpproxy.UdpProxy talks to, with the packets of
 * cn.mivano.utils.CmdJoJo on both ends. Two sockets on 127.0.0.1:
 * - the "AT" server: 0x12 list of BS servers -> one 0xF2 per server (sent from the BS socket), 0x13 noop ->
 *   0xF3 (the sender's address, key 0), 0x15 address of a server id -> 0xF5; a packet with the forward flag
 *   is passed to the address in [3..8], which is replaced by the sender's address.
 * - the "BS" end, listed under each of the given server ids: 0x13 noop -> 0xF3 (key 1); 0x14 HTTP request
 *   fragments -> 0xF6 ack once reassembled, the request is made to the ERP stand-in on 127.0.0.1:erpPort,
 *   and the answer goes back as two 0xF4 messages in fragments: type 2 (the head, written) and type 4 (head
 *   and content; the content is flushed and the request is done, the connection stays open).
 */
public class UdpRelay {
    private static final byte[] NO_CONTENT = new byte[0];
    private static final Set<String> RESTRICTED = Set.of("host", "connection", "content-length", "expect", "upgrade",
            "transfer-encoding", "keep-alive");

    private final int erpPort;
    private final String[] serverIds;
    private final Map<String, TreeMap<Integer, byte[]>> parts = new ConcurrentHashMap<>();
    private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private ExecutorService pool;
    private DatagramSocket at;
    private DatagramSocket bs;
    private int seq;

    /** serverIds: the ids the AT server lists for the BS end (the app picks the one equal to AppUtil.getServerId()). */
    public UdpRelay(int erpPort, String... serverIds) {
        this.erpPort = erpPort;
        this.serverIds = serverIds;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the AT server's port. */
    public synchronized int start(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        at = new DatagramSocket(new InetSocketAddress(lo, port));
        bs = new DatagramSocket(new InetSocketAddress(lo, 0));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "udp-relay");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> receive(at, true));
        pool.execute(() -> receive(bs, false));
        return at.getLocalPort();
    }

    public synchronized void stop() {
        if (at != null) at.close();
        if (bs != null) bs.close();
        if (pool != null) pool.shutdownNow();
        at = bs = null;
    }

    private void receive(DatagramSocket s, boolean isAt) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] raw = new byte[p.getLength()];
                System.arraycopy(buf, 0, raw, 0, raw.length);
                int n = raw.length;
                if (n != CmdJoJo.DEF_CMD_LENGTH || raw[0] != 0x55 || raw[n - 1] != (byte) 0xAA) continue;
                if (raw[n - 2] != -1 && raw[n - 2] != CmdJoJo.checkCode(raw)) continue;
                InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
                if (isAt) onAt(raw, new CmdJoJo(raw), from);
                else onBs(new CmdJoJo(raw), from);
            } catch (Exception e) {
                if (!s.isClosed()) e.printStackTrace();
            }
        }
    }

    private void onAt(byte[] raw, CmdJoJo c, InetSocketAddress from) throws Exception {
        if (c.getNeedToForward()) {
            System.arraycopy(address(from), 0, raw, 3, 6);
            if (raw[raw.length - 2] != -1) raw[raw.length - 2] = CmdJoJo.checkCode(raw);
            at.send(new DatagramPacket(raw, raw.length, new InetSocketAddress(c.getRemoteHost(), c.getRemotePort())));
            return;
        }
        switch (c.getCmd()) {
            case 0x12:
                if (serverIds.length == 0) {
                    send(bs, c.getSeq(), (byte) 0xF2, new byte[4], from);
                }
                for (int i = 0; i < serverIds.length; i++) {
                    byte[] ext = new JSONObject().put("wan", "127.0.0.1:" + bs.getLocalPort())
                            .put("map_ports", new JSONArray().put(erpPort)).toString().getBytes(StandardCharsets.UTF_8);
                    byte[] data = new byte[20 + ext.length];
                    System.arraycopy(ByteArrayUtil.short2byte(i), 0, data, 0, 2);
                    System.arraycopy(ByteArrayUtil.short2byte(serverIds.length), 0, data, 2, 2);
                    byte[] id = serverIds[i].getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(id, 0, data, 4, Math.min(16, id.length));
                    System.arraycopy(ext, 0, data, 20, ext.length);
                    send(bs, c.getSeq(), (byte) 0xF2, data, from);
                }
                break;
            case 0x13:
                send(at, c.getSeq(), (byte) 0xF3, heartbeat(from, 0), from);
                break;
            case 0x15:
                String id = new String(c.getContent(), StandardCharsets.UTF_8).replace("\0", "");
                byte[] data = new byte[7];
                data[0] = 1;
                for (String s : serverIds) {
                    if (s.equals(id)) {
                        data[0] = 0;
                        System.arraycopy(address((InetSocketAddress) bs.getLocalSocketAddress()), 0, data, 1, 6);
                    }
                }
                send(at, c.getSeq(), (byte) 0xF5, data, from);
                break;
            default:
                break;
        }
    }

    private void onBs(CmdJoJo c, InetSocketAddress from) throws IOException {
        if (c.getCmd() == 0x13) {
            send(bs, c.getSeq(), (byte) 0xF3, heartbeat(from, 1), from);
            return;
        }
        if (c.getCmd() != 0x14) return;
        // replies to a forwarded request go back through the AT server, to the client address in [3..8]
        boolean forward = c.getNeedToForward();
        InetSocketAddress client = forward ? new InetSocketAddress(c.getRemoteHost(), c.getRemotePort()) : from;
        String key = client + "~" + (c.getSeq() & 0xFF);
        TreeMap<Integer, byte[]> got = parts.computeIfAbsent(key, k -> new TreeMap<>());
        got.put(c.getIndex(), c.getContent());
        if (!c.isEndingPacket()) return;
        parts.remove(key);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] b : got.values()) all.writeBytes(b);
        byte[] data = all.toByteArray();
        byte reqSeq = c.getSeq();
        reply(forward, client, from, (byte) 0xF6, new byte[]{reqSeq});
        pool.execute(() -> {
            try {
                Object[] head = erp(data);
                reply(forward, client, from, (byte) 0xF4, response(reqSeq, 2, (byte[]) head[0], NO_CONTENT));
                // the head goes with the content too: the client caps the content it reads at
                // (message length - 22 + head length)
                reply(forward, client, from, (byte) 0xF4, response(reqSeq, 4, (byte[]) head[0], (byte[]) head[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Makes the tunnelled request to the ERP stand-in: {head JSON bytes, content}. */
    private Object[] erp(byte[] data) throws Exception {
        int headLen = ByteArrayUtil.byte2int(new byte[]{data[0], data[1], data[2], data[3]});
        int bodyLen = ByteArrayUtil.byte2int(new byte[]{data[4], data[5], data[6], data[7]});
        JSONObject req = new JSONObject(new String(data, 8, headLen, StandardCharsets.UTF_8));
        byte[] body = new byte[bodyLen];
        System.arraycopy(data, 8 + headLen, body, 0, bodyLen);
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + erpPort + req.getString("uri")))
                .method(req.getString("method"), HttpRequest.BodyPublishers.ofByteArray(body));
        JSONObject headers = req.getJSONObject("headers");
        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!RESTRICTED.contains(name.toLowerCase())) b.header(name, headers.getString(name));
        }
        JSONObject head = new JSONObject().put("protocolVersion", "HTTP/1.1");
        JSONObject out = new JSONObject();
        byte[] content;
        try {
            HttpResponse<byte[]> r = http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
            content = r.body();
            head.put("status", r.statusCode());
            for (Map.Entry<String, List<String>> h : r.headers().map().entrySet()) {
                if (!RESTRICTED.contains(h.getKey().toLowerCase())) out.put(h.getKey(), String.join(",", h.getValue()));
            }
        } catch (IOException e) {
            content = e.toString().getBytes(StandardCharsets.UTF_8);
            head.put("status", 502);
            out.put("content-type", "text/plain; charset=UTF-8");
        }
        out.put("content-length", String.valueOf(content.length));
        head.put("headers", out);
        return new Object[]{head.toString().getBytes(StandardCharsets.UTF_8), content};
    }

    /** A reply message: seq(1) + type(2) + head length(4) + content length(4) + head + content. */
    private static byte[] response(byte reqSeq, int type, byte[] head, byte[] content) {
        byte[] m = new byte[11 + head.length + content.length];
        m[0] = reqSeq;
        System.arraycopy(ByteArrayUtil.short2byte(type), 0, m, 1, 2);
        System.arraycopy(ByteArrayUtil.int2byte(head.length), 0, m, 3, 4);
        System.arraycopy(ByteArrayUtil.int2byte(content.length), 0, m, 7, 4);
        System.arraycopy(head, 0, m, 11, head.length);
        System.arraycopy(content, 0, m, 11 + head.length, content.length);
        return m;
    }

    private void reply(boolean forward, InetSocketAddress client, InetSocketAddress from, byte cmd, byte[] data)
            throws IOException {
        byte s;
        synchronized (this) {
            s = (byte) seq++;
        }
        CmdJoJo c = cmd(s, cmd);
        c.setNeedToForward(forward);
        c.setRemoteHost(client.getAddress().getHostAddress());
        c.setRemotePort(client.getPort());
        c.setLocalHost(bs.getLocalAddress().getHostAddress());
        c.setLocalPort(bs.getLocalPort());
        sendAll(bs, c.getCmdItems(data), forward ? from : client);
    }

    private void send(DatagramSocket s, byte seq, byte cmd, byte[] data, InetSocketAddress to) throws IOException {
        CmdJoJo c = cmd(seq, cmd);
        c.setLocalHost(s.getLocalAddress().getHostAddress());
        c.setLocalPort(s.getLocalPort());
        sendAll(s, c.getCmdItems(data), to);
    }

    private static CmdJoJo cmd(byte seq, byte cmd) {
        CmdJoJo c = new CmdJoJo();
        c.setSeq(seq);
        c.setCmd(cmd);
        return c;
    }

    /** Sends the fragments in order, pausing now and then so that the client's socket buffer keeps up. */
    private static void sendAll(DatagramSocket s, List<CmdItem> items, InetSocketAddress to) throws IOException {
        for (int i = 0; i < items.size(); i++) {
            byte[] b = items.get(i).getCmd();
            s.send(new DatagramPacket(b, b.length, to));
            if (i % 32 == 31) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** 0xF3 content: [0] 0, [1..4] IPv4 and [5..6] port of the sender, [7] key (0 AT, 1 BS). */
    private static byte[] heartbeat(InetSocketAddress from, int key) {
        byte[] data = new byte[8];
        System.arraycopy(address(from), 0, data, 1, 6);
        data[7] = (byte) key;
        return data;
    }

    private static byte[] address(InetSocketAddress a) {
        return CmdJoJo.address(a.getAddress().getHostAddress(), a.getPort());
    }
}
