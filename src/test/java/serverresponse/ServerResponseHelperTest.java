/*
 * Runs the server-response helper's UDP receiver and PacketSender against a loopback echo server
 * that can drop packets, then passes the collected arrays to calculateStats to check latency and
 * loss. One helper instance is shared by the receiver, the sender's SendCallback and the test
 * thread, which waits on the helper's monitor until getFinished turns true. With no drops the
 * status is COMPLETED and nothing is lost. With every second of the 10 packets dropped, the status
 * is TIMEOUT and 5 are lost.
 */
package serverresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ServerResponseTestConfig;
import app.jobs.ServerResponseResult;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testserver.LoopbackUdpEchoServer;

/** The server response test's UDP sender, receiver and statistics against a loopback echo server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerResponseHelperTest {

    /**
     * dropEvery goes straight to the echo server; the tests pass 0 for no drops and 2 for half.
     * The result starts as ERROR, so calculateStats has to overwrite it for success to read true.
     */
    private ServerResponseResult run(int dropEvery, ServerResponseHelper helper) throws Exception {
        // These are the same numbers given to startReceiver, PacketSender and the result, so the
        // statistics are computed over the run that actually happened.
        ServerResponseTestConfig config =
                new ServerResponseTestConfig(new ArrayList<>(), 32, 10, 5000L, 5, "127.0.0.1");
        ThreadFactory threads = Executors.defaultThreadFactory();
        ServerResponseResult result = new ServerResponseResult(32, 10, 5, "127.0.0.1", ErrorCode.ERROR.getValue());
        // Try-with-resources closes the echo server and the socket once the wait ends, before the
        // arrays are read back.
        try (LoopbackUdpEchoServer server = new LoopbackUdpEchoServer(ServerResponseHelper.ECHO_PORT, dropEvery);
                DatagramSocket socket = new DatagramSocket()) {
            // Caps each blocking receive on this socket at 1 s, so a dropped echo raises
            // SocketTimeoutException instead of blocking for good.
            socket.setSoTimeout(1000);
            helper.setSocket(socket);
            // wait needs the helper's monitor, and wait(20) releases it while parked. The loop
            // re-checks getFinished every 20 ms, so a missed or spurious notify cannot stall the
            // test.
            synchronized (helper) {
                helper.startReceiver(32, 5000L, 10, threads);
                new ServerResponseHelper.PacketSender(socket, InetAddress.getByName("127.0.0.1"), 32, 10, 5,
                        helper.new SendCallback(), threads).start();
                while (!helper.getFinished()) {
                    helper.wait(20L);
                }
            }
        }
        // The receive times and packet indices are read from the helper's results bundle after the
        // run; calculateStats pairs them with getSendTimes.
        long[] received = helper.getResults().getLongArray("srtest_2");
        int[] indices = helper.getResults().getIntArray("srtest_3");
        ServerResponseHelper.calculateStats(config, received, helper.getSendTimes(), indices, result);
        return result;
    }

    @Test
    public void echoedPacketsGiveLatencyStatsAndNoLoss() throws Exception {
        ServerResponseHelper helper = new ServerResponseHelper();
        ServerResponseResult result = run(0, helper);

        assertEquals(ErrorCode.COMPLETED.getValue(), helper.getResults().getInt("srtest_5"));
        assertEquals(10, result.getPacketsSent());
        assertEquals(0, result.getPacketsLost());
        assertTrue(result.getSuccess());
        // Latencies come from real loopback timing, so only their order is checked, not their
        // values.
        assertTrue(result.getMinLatency() >= 0 && result.getMinLatency() <= result.getMaxLatency());
    }

    @Test
    public void packetsTheServerDropsCountAsLost() throws Exception {
        ServerResponseHelper helper = new ServerResponseHelper();
        // Dropping every second of 10 packets leaves 5 unanswered; 5 / 10 gives exactly 50.0
        // percent, hence the zero delta.
        ServerResponseResult result = run(2, helper);

        assertEquals(ErrorCode.TIMEOUT.getValue(), helper.getResults().getInt("srtest_5"));
        assertEquals(10, result.getPacketsSent());
        assertEquals(5, result.getPacketsLost());
        assertEquals(50.0, result.getPacketsLostPercent(), 0.0);
    }
}
