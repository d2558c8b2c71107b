/*
 * Feeds a burst of events into EventScheduler, backed by a two-thread pool, and counts how many
 * times its connectivity task runs.
 */
package net.alletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The network event stabiliser: a burst of one kind of change reaches its listener once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventSchedulerTest {

    @Test
    public void repeatedEventsOfOneKindNotifyOnceAfterTheWait() throws Exception {
        EventScheduler scheduler = new EventScheduler(
                new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch first = new CountDownLatch(1);
        // The latch opens on the first call, and the counter catches any later ones.
        scheduler.setConnectivityStateTask(() -> {
            calls.incrementAndGet();
            first.countDown();
        });

        scheduler.onEvent(MapViewState.CONNECTIVITY_STATE_UPDATED);
        scheduler.onEvent(MapViewState.CONNECTIVITY_STATE_UPDATED);
        // Two connectivity updates and one Wi-Fi change still lead to exactly one call of the
        // connectivity task.
        scheduler.onEvent(MapViewState.WIFI_ON_OFF);

        // Allows up to 6 seconds for the scheduler's wait to pass.
        assertTrue(first.await(6, TimeUnit.SECONDS));
        // A further 300 ms gives any second call time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, calls.get());
    }
}
