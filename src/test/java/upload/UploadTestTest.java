/*
 * Runs UploadTest against a LoopbackHttpServer and waits for its listener to hand back a
 * LatencyResult. One test ends the run through the byte threshold, the other through the time
 * limit. The second compares the bytes the result counted with the bytes the server received.
 */
package upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import network.EventRecorder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testserver.LoopbackHttpServer;
import transfer.HttpRequest;
import transfer.LatencyResult;
import transfer.Observers;

/** The upload throughput worker: threads POST to the loopback server and the result has a speed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadTestTest {

    /**
     * Each call builds a new UploadTest posting to the server's /upload path and blocks up to 20
     * s; the listener result is returned, or the await assertion fails.
     */
    private LatencyResult run(long durationMs, long thresholdBytes, LoopbackHttpServer server) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<LatencyResult> result = new AtomicReference<>();
        UploadTest test = new UploadTest(new HttpRequest(server.url() + "/upload"), durationMs, 3, thresholdBytes,
                new EventRecorder(), Executors.defaultThreadFactory());
        test.setListener((type, r) -> {
            // The listener's event type is ignored; only the result is kept.
            result.set(r);
            done.countDown();
        });
        test.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void thresholdEndsTheUploadWithItsBytesCounted() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // With a 60 s limit and a 20 s wait, only the 200,000-byte threshold can end this run
            // in time, and the assertion checks that at least that many bytes were counted.
            LatencyResult result = run(60_000, 200_000, server);
            assertTrue(result.getTotalBytes() >= 200_000);
            assertTrue(result.getSpeedKbps() > 0);
        }
    }

    @Test
    public void timeLimitEndsTheUploadAndTheServerGetsEveryByte() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            // With threshold 0 and a 300 ms limit, the count must match the server's byte for
            // byte, so bytes still being sent when time runs out are not left out of the result.
            LatencyResult result = run(300, 0, server);
            assertTrue(result.getTotalBytes() > 0);
            assertEquals(result.getTotalBytes(), server.bytesReceived());
        }
    }
}
