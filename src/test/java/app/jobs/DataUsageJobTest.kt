/*
 * Drives DataUsageJob with fake traffic counters whose every byte read also moves Robolectric's
 * system clock on by one second, so the measured rate is the bytes added per read. With the limits
 * config used, 6,000 bytes per second fails the guard and 4,000 lets it finish, so its per-second
 * limit lies between the two. The outcome is read as soon as start returns, so the job must report
 * finished or failed before start returns.
 */
package app.jobs

import android.app.Application
import app.config.DataLimitsConfig
import app.stats.Direction
import app.stats.CounterType
import app.stats.NetworkType
import app.stats.TrafficStatsSource
import common.JobIdFactory
import job.BaseJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import task.stats.DateTimeRepository
import java.time.Duration

/** The low-data-transfer guard fails its task when the device moves more than the limit per second. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataUsageJobTest {

    /** Counters that grow by [bytesPerRead] at each read, one second of device time apart. */
    private class Counters(private val bytesPerRead: Long) : TrafficStatsSource {
        /**
         * A running total starting at zero; with 6,000 per read the reads return 6,000, 12,000 and
         * so on.
         */
        private var bytes = 0L
        override fun getTotalBytes(): Long {
            // The clock moves before the total is returned, so two successive reads are one second
            // of device time apart and differ by exactly bytesPerRead.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            bytes += bytesPerRead
            return bytes
        }
        /**
         * Only the total byte count changes; every other counter stays at zero or null.
         */
        override fun getTotalPackets() = 0L
        override fun getSimPackets(slot: Int) = 0L
        override fun getSimRxBytes(slot: Int) = 0L
        override fun getSimTxBytes(slot: Int) = 0L
        override fun getTrafficCount(networkType: NetworkType?, direction: Direction?, counterType: CounterType?): Long? = null
    }

    private fun run(bytesPerSecond: Long): String {
        val job = DataUsageJob(Counters(bytesPerSecond), DateTimeRepository(), { DataLimitsConfig(5L, 0L, 10L) }, JobIdFactory())
        // Stays empty if neither callback fires before start returns, which makes both assertions
        // fail.
        var outcome = ""
        job.eventListener = object : BaseJob.EventListener {
            override fun onJobStarted(jobName: String) {}
            override fun onJobProgress(jobName: String, result: Any?) {}
            override fun onJobFinished(jobName: String, result: Any?) { outcome = "finished" }
            override fun onJobFailed(jobName: String, error: String?) { outcome = "failed" }
        }
        job.start(1L, "guard", "http://127.0.0.1/results", true)
        return outcome
    }

    @Test
    fun trafficOverTheLimitFailsAndUnderItFinishes() {
        // Each call builds fresh counters and a fresh job, so the second run does not inherit the
        // first one's total.
        assertEquals("failed", run(6_000L))
        assertEquals("finished", run(4_000L))
    }
}
