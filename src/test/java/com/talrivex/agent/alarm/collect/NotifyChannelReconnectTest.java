/*
 * Runs a separate notification service process registered under a unique name and points the agent
 * at it through a rewritten copy of config.xml. It then checks that alarms flow before the service
 * is killed and again after it is restarted. The test consumer and the agent both reach the
 * service through the naming service, so the restarted service is found again under the same name
 * and port. isConnect on the agent's NotifyManage is polled to observe first the loss and then the
 * reconnect.
 */
package com.talrivex.agent.alarm.collect;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrivex.agent.Agent;
import com.talrivex.agent.Backend;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

/**
 * The INMS channel (appType 1) on a notification service of the test's own, reached through the
 * naming service by a corbaname NotifyURL; the service is stopped and started again meanwhile.
 */
class NotifyChannelReconnectTest {

    /**
     * nanoTime makes the name unique per run, so a binding left behind by an earlier run is not
     * picked up.
     */
    private static final String NAME = "NotifyChannelReconnectTest-" + System.nanoTime();

    @Test
    void afterTheNotificationServiceRestartsTheCheckThreadReconnectsAndAlarmsArriveAgain() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port, which both service starts
        // reuse so the restarted service listens where the first one did.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process service = startService(port);
        try {
            ChannelConsumer consumer = connect();
            Charset gb = Charset.forName("GB2312");
            // Setting appType 1 and inserting a corbaname NotifyURL before the Channel element
            // sends the agent's INMS channel to this test's service. The file is read and written
            // as GB2312 to keep the config's encoding.
            Files.writeString(Path.of("notify-reconnect.xml"), Files.readString(Path.of("config.xml"), gb)
                    .replace("<appType>3</appType>", "<appType>1</appType>")
                    .replace("<Channel>1</Channel>", "<NotifyURL>corbaname::127.0.0.1:2809#" + NAME + "</NotifyURL><Channel>1</Channel>"), gb);
            // the proxy recorded there is on the shared service: not ours to disconnect
            Files.deleteIfExists(Path.of("consumerIor1.txt"));
            // An empty alarm file written before main leaves the agent nothing to send at startup.
            Backend.writeAlarms();
            Agent.main(new String[] { "notify-reconnect.xml" });
            // The first entry of notifList is the notify built from this config.
            NotifyManage notif = (NotifyManage) Agent.notifList.get(0);
            // A distinct object name for each phase lets await tell the alarm sent before the
            // restart from the one sent after.
            String before = "NotifyChannelReconnectTest-" + System.nanoTime() + "/port=1";
            String after = "NotifyChannelReconnectTest-" + System.nanoTime() + "/port=2";
            String first = Backend.alarm(before, 2, "link down");
            Backend.writeAlarms(first);
            // This proves the whole path works before the service is stopped.
            assertNotNull(consumer.await("cMoiName", before, 30000));

            service.destroy();
            // Waiting for the old process to exit ensures the port is free before the service is
            // started on it again.
            service.waitFor();
            // Requiring the agent to notice the loss first shows a real reconnect, not a link that
            // never broke.
            assertTrue(Backend.waitFor(30000, () -> !notif.isConnect()));
            service = startService(port);
            // The old consumer's channel died with the old service, so a new consumer is connected
            // on a fresh ORB.
            consumer = connect();
            assertTrue(Backend.waitFor(30000, notif::isConnect));
            // The first alarm stays in the file and one alarm is added; only the new object name
            // is awaited.
            Backend.writeAlarms(first, Backend.alarm(after, 3, "fan failure"));
            assertNotNull(consumer.await("cMoiName", after, 30000));
        } finally {
            // Kills whichever service process is current, including the restarted one.
            service.destroy();
        }
    }

    private static Process startService(int port) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-DORBInitRef.NameService=corbaloc::127.0.0.1:2809/NameService", "-DOAIAddr=127.0.0.1",
                "org.jacorb.notification.ConsoleMain", "-registerName", NAME, "-channels", "3", "-port", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("notify-reconnect.log")).start();
    }

    /** A consumer on channel 1 of the service once it answers under NAME, on an ORB of the test. */
    private static ChannelConsumer connect() throws Exception {
        Properties props = new Properties();
        // The ORBClass property makes the test's ORB a JacORB instance, matching the service
        // process.
        props.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        ORB orb = ORB.init(new String[0], props);
        // A one-element array lets the lambda hand out the consumer it connected.
        ChannelConsumer[] consumer = new ChannelConsumer[1];
        // Any exception counts as "not ready yet", so attempts repeat for up to 30 s while the
        // service binds its name.
        assertTrue(Backend.waitFor(30000, () -> {
            try {
                consumer[0] = ChannelConsumer.connect(orb, NAME, 1);
                return true;
            } catch (Exception e) {
                return false;
            }
        }));
        return consumer[0];
    }
}
