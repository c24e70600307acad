package com.zalvodex.stub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the stand-in servers on loopback (not a stand-in itself): the ERP server of a book
 * (ErpServer, data file stubs/server/data/erp.json) and the cloud sign-in server (CloudServer, whose
 * books point at that ERP server), each with its WebSocket. It then sets the system property
 * zalvodex.bmserver=127.0.0.1:{cloud port} that ServerManager reads instead of its fixed address.
 * Tests call {@link #start()}; the command line runs {@link #main}.
 */
public final class StubServers {
    private static CloudServer cloud;
    private static ErpServer erp;
    private static int[] ports;

    private StubServers() {
    }

    /** Starts both servers once (on free ports) and returns {cloud port, ERP port}. */
    public static synchronized int[] start() throws IOException, InterruptedException {
        return start(0, 0);
    }

    public static synchronized int[] start(int cloudPort, int erpPort) throws IOException, InterruptedException {
        if (ports == null) {
            erp = new ErpServer(dataFile());
            int e = erp.start(erpPort);
            cloud = new CloudServer(e);
            int c = cloud.start(cloudPort);
            ports = new int[]{c, e};
        }
        System.setProperty("zalvodex.bmserver", "127.0.0.1:" + ports[0]);
        return ports.clone();
    }

    public static synchronized void stop() {
        if (cloud != null) cloud.stop();
        if (erp != null) erp.stop();
        cloud = null;
        erp = null;
        ports = null;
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

    /** Runs the servers until stopped: [cloud port] [ERP port] (default: free ports). */
    public static void main(String[] args) throws Exception {
        int[] p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("cloud sign-in server: http://127.0.0.1:" + p[0] + "/appserver  (ws /im/websocket)");
        System.out.println("ERP server of the books: http://127.0.0.1:" + p[1] + "/erp  (ws /erp/websocket)");
        System.out.println("-Dzalvodex.bmserver=127.0.0.1:" + p[0]);
        Thread.currentThread().join();
    }
}
