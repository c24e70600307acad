package cn.mivano.udpproxy;

import android.app.Application;

import com.zalvodex.stub.StubServers;
import com.zalvodex.stub.UdpRelay;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the tunnel's own command-line start, {@link UdpProxyTest#main}, under Robolectric (MyLogger writes to
 * android.util.Log) against the stand-ins: the ERP server and, unless -Dzalvodex.udpproxy=host:port names a
 * relay, the UDP relay stand-in. The proxy then serves http://127.0.0.1:8880/erp/... until the process is
 * stopped. Its name matches no surefire pattern; start it with
 * mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dexec.executable=java -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout -classpath %classpath cn.mivano.udpproxy.RunUdpProxy"
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunUdpProxy {

    @Test
    public void run() throws Exception {
        int erpPort = StubServers.start()[1];
        if (System.getProperty("zalvodex.udpproxy") == null) {
            System.setProperty("zalvodex.udpproxy", "127.0.0.1:" + new UdpRelay(erpPort, "80000000000e0001").start(0));
        }
        System.out.println("ERP stand-in on 127.0.0.1:" + erpPort + ", relay " + System.getProperty("zalvodex.udpproxy"));
        UdpProxyTest.main(new String[0]);
    }

    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(RunUdpProxy.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(1);
    }
}
