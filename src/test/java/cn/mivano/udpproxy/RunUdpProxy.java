/*
 * Starts the ERP server and UDP relay of StubServers, then hands over to UdpProxyTest.main so the
 * proxy runs inside a Robolectric environment. main runs that one test through JUnitCore, so the
 * Robolectric runner, not a plain JVM start, sets the environment up.
 */
package cn.mivano.udpproxy;

import android.app.Application;

import com.zalvodex.stub.StubServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the tunnel's own command-line start, {@link UdpProxyTest#main}, under Robolectric (MyLogger writes to
 * android.util.Log) against the stand-ins: StubServers starts the ERP server and the UDP relay and sets
 * -Dzalvodex.udpproxy, which UdpProxyTest reads. The proxy then serves http://127.0.0.1:8880/erp/... until the process is
 * stopped. Its name matches no surefire pattern; start it with
 * mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dexec.executable=java -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout -classpath %classpath cn.mivano.udpproxy.RunUdpProxy"
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunUdpProxy {

    @Test
    public void run() throws Exception {
        int[] ports = StubServers.start();
        System.out.println("ERP stand-in on 127.0.0.1:" + ports[1] + ", relay on 127.0.0.1:" + ports[2]);
        UdpProxyTest.main(new String[0]);
    }

    public static void main(String[] args) {
        // Each failure's stack trace goes to stderr, since JUnitCore.run only collects failures
        // and prints nothing itself.
        for (Failure failure : new JUnitCore().run(RunUdpProxy.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(1);
    }
}
