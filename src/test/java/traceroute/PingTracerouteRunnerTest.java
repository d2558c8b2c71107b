package traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.raltatia.sdk.data.traceroute.TracerouteListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The traceroute runner with the machine's ping standing in for the device's, to 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingTracerouteRunnerTest {
    private static final String PING = "/usr/bin/ping";

    @Test
    public void loopbackIsReachedAtTheFirstHop() throws Exception {
        // assumeTrue marks the test as skipped rather than failed where that ping binary is
        // missing or not executable.
        assumeTrue(new File(PING).canExecute());
        List<String> hops = new ArrayList<>();
        // A one-element array lets the anonymous listener write a result, since captured locals
        // must be effectively final.
        boolean[] reached = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        new PingTracerouteRunner().start(new TracerouteListener() {
            @Override public void onHop(int hop, String ip, double rttMs) { hops.add(hop + " " + ip); }
            @Override public void onFinished(boolean reachedDestination) { reached[0] = reachedDestination; done.countDown(); }
            // An error also releases the latch so the wait ends early; reached then stays false
            // and the next assertion fails.
            @Override public void onError(String message) { done.countDown(); }
        }, PING, "127.0.0.1", false, 5, 56, 10000, 1000);

        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertTrue(reached[0]);
        // The exact list shows hops are numbered from 1 and no hop is reported after loopback
        // answers.
        assertEquals(List.of("1 127.0.0.1"), hops);
    }
}
