/*
 * Feeds ThroughputMeter one download sample of 1,000,000 bytes over 2,000,000,000 ns and checks
 * what it writes into a ResultRecord.
 */
package throughput;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the download meter turns bytes and time into speeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThroughputMeterTest {

    @Test
    public void withoutTrafficCountersSpeedComesFromTheBytesRead() {
        ResultRecord record = new ResultRecord(ErrorCode.ERROR.getValue(), 1_048_576L, 0L);

        // 1,000,000 bytes in 2 s: 4,000 kbit/s.
        ThroughputMeter.INSTANCE.record(0L, 2_000_000_000L, 0L, 3, 0, 1_000_000L, 1_048_576, record);

        // With a single sample, the speed and the average are the same 1,000,000 × 8 bits / 2 s =
        // 4,000 kbit/s.
        assertEquals(4000.0, record.getSpeed(), 0.001);
        assertEquals(4000.0, record.getThroughputAverage(), 0.001);
        assertEquals(1_000_000L, record.getTestSize());
        // The record was built with ErrorCode.ERROR, so record() replaces that status with
        // STATUS_OK.
        assertEquals(ThroughputMeter.STATUS_OK, record.getStatus());
        assertEquals(0L, ThroughputMeter.INSTANCE.measure(true, 3, 0));
    }
}
