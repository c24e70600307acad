package com.zalvodex.stub;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Starts the stand-in servers on loopback (not a stand-in itself): the ERP server of a book
 * (ErpServer, data file stubs/server/data/erp.json), the cloud sign-in server (CloudServer, whose
 * books point at that ERP server), each with its WebSocket, and the UDP relay (UdpRelay) in front of
 * the ERP server. It then sets the system properties the app reads instead of its fixed addresses:
 * zalvodex.bmserver=127.0.0.1:{cloud port} (ServerManager) and zalvodex.udpproxy=127.0.0.1:{relay port}
 * (AppUtil's UdpProxy).
 * Tests call {@link #start()}; the command line runs {@link #main}.
 */
public final class StubServers {
    private static CloudServer cloud;
    private static ErpServer erp;
    private static UdpRelay relay;
    private static int[] ports;

    private StubServers() {
    }

    /** Starts the servers once (on free ports) and returns {cloud port, ERP port, relay (AT) port}. */
    public static synchronized int[] start() throws IOException, InterruptedException {
        return start(0, 0);
    }

    public static synchronized int[] start(int cloudPort, int erpPort) throws IOException, InterruptedException {
        if (ports == null) {
            erp = new ErpServer(dataFile());
            int e = erp.start(erpPort);
            cloud = new CloudServer(e);
            int c = cloud.start(cloudPort);
            String[] ids = new String[CloudServer.BOOKS.length];
            for (int i = 0; i < ids.length; i++) ids[i] = CloudServer.serverId(CloudServer.BOOKS[i]);
            relay = new UdpRelay(e, ids);
            ports = new int[]{c, e, relay.start(0)};
        }
        System.setProperty("zalvodex.bmserver", "127.0.0.1:" + ports[0]);
        System.setProperty("zalvodex.udpproxy", "127.0.0.1:" + ports[2]);
        return ports.clone();
    }

    public static synchronized void stop() {
        if (cloud != null) cloud.stop();
        if (erp != null) erp.stop();
        if (relay != null) relay.stop();
        cloud = null;
        erp = null;
        relay = null;
        ports = null;
    }

    /** Deep copies of the rows the ERP stand-in keeps in a table for every book used; empty when none. */
    public static synchronized List<JsonObject> erpRows(String table) {
        return erp == null ? new ArrayList<>() : erp.stored(table);
    }

    /** Puts the ERP stand-in back to its data file: what the app saved is forgotten (e.g. at the start of a test class). */
    public static synchronized void resetData() throws IOException {
        if (erp != null) erp.reset();
    }

    /** Adds a copy of a row to a table of 演示账套 (book 1), as if the ERP held it, and returns the stored copy. */
    public static synchronized JsonObject erpAdd(String table, JsonObject row) {
        return erp == null ? null : erp.add("1", table, row);
    }

    /** A copy of the check-in settings (signSet) of 演示账套 (book 1). */
    public static synchronized JsonObject signSet() {
        return erp == null ? null : erp.signSet("1");
    }

    /** A copy of an ERP user (userId or userCode) with its password, as changeUserPass left it; null when none. */
    public static synchronized JsonObject erpUser(String userId) {
        return erp == null ? null : erp.erpUser(userId);
    }

    /** The names of the files uploaded to the ERP stand-in. */
    public static synchronized Set<String> files() {
        return erp == null ? new TreeSet<>() : erp.files();
    }

    /** How many requests the cloud stand-in has had for an API name (the last path segment, e.g. "heartbeat"). */
    public static synchronized int cloudCalls(String api) {
        return cloud == null ? 0 : cloud.calls(api);
    }

    /** The data file: -Dzalvodex.stubdata=..., else stubs/server/data/erp.json in or above the working folder. */
    static Path dataFile() throws IOException {
        String set = System.getProperty("zalvodex.stubdata");
        if (set != null) return Paths.get(set);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/data/erp.json");
            if (Files.isRegularFile(p)) return p;
        }
        throw new IOException("stubs/server/data/erp.json not found; set -Dzalvodex.stubdata");
    }

    /** Runs the servers until stopped: [cloud port] [ERP port] (default: free ports; the relay takes a free port). */
    public static void main(String[] args) throws Exception {
        int[] p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("cloud sign-in server: http://127.0.0.1:" + p[0] + "/appserver  (ws /im/websocket)");
        System.out.println("ERP server of the books: http://127.0.0.1:" + p[1] + "/erp  (ws /erp/websocket)");
        System.out.println("UDP relay (AT): 127.0.0.1:" + p[2]);
        System.out.println("-Dzalvodex.bmserver=127.0.0.1:" + p[0] + " -Dzalvodex.udpproxy=127.0.0.1:" + p[2]);
        Thread.currentThread().join();
    }
}
