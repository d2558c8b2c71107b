/*
 * Samples the total traffic byte and packet counters, sleeps for the configured duration, then
 * samples them again. The differences become rates in thousands per second over the measured
 * elapsed time. The job fails when an enabled limit is exceeded and finishes otherwise. With both
 * limits at zero it finishes at once without sampling. The configuration is read through the
 * supplier on each use, so a single run can see different values if the supplier returns a
 * different config.
 */
package app.jobs

import android.os.RemoteException
import app.config.DataLimitsConfig
import app.stats.TrafficStatsSource
import common.JobIdFactory
import job.BaseJob
import org.json.JSONException
import task.stats.DateTimeRepository
import java.io.IOException

/**
 * Measures the data transferred over a configured interval and fails
 * when the transfer rate exceeds the configured limits.
 */
class DataUsageJob(
    private val dataUsageReader: TrafficStatsSource,
    private val dateTimeRepository: DateTimeRepository,
    private val dataUsageConfig: () -> DataLimitsConfig,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {
    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun start(
        scheduleTime: Long,
        taskName: String,
        dataEndpoint: String,
        needsNetwork: Boolean
    ) {
        super.start(scheduleTime, taskName, dataEndpoint, needsNetwork)

        // A zero limit disables its check, and with both at zero there is nothing to measure.
        if (dataUsageConfig().maxBytes == 0L &&
            dataUsageConfig().maxPackets == 0L
        ) {
            super.onFinish(taskName, scheduleTime)
            eventListener?.onJobFinished(jobName, null)
        } else {
            // Elapsed time comes from the same clock before and after, so the rate uses the real
            // sleep length rather than the requested duration.
            val beforeTime = dateTimeRepository.elapsedRealtime()
            val beforeBytes = dataUsageReader.getTotalBytes()
            val beforePackets = dataUsageReader.getTotalPackets()

            // wait
            Thread.sleep(dataUsageConfig().duration)

            // now done
            val afterTime = dateTimeRepository.elapsedRealtime()
            val afterBytes = dataUsageReader.getTotalBytes()
            val afterPackets = dataUsageReader.getTotalPackets()

            val bytesDiff = (afterBytes - beforeBytes).toDouble()
            val packetsDiff = (afterPackets - beforePackets).toDouble()
            // Example: 5,000,000 bytes over 10,000 ms gives 5,000,000 / 1000 / 10 = 500 thousand
            // bytes per second. This fails when maxBytes is 400 and passes when it is 500.
            val elapsedSeconds = (afterTime - beforeTime).toDouble() / 1000.0 //ms -> seconds

            // compare the transfer rates (in thousands per second) with the configured limits
            if (dataUsageConfig().maxBytes > 0L && bytesDiff / 1000.0 / elapsedSeconds > dataUsageConfig().maxBytes || dataUsageConfig().maxPackets > 0L && packetsDiff / 1000.0 / elapsedSeconds > dataUsageConfig().maxPackets
            ) {
                super.onFailure(taskName, scheduleTime)
                eventListener?.onJobFailed(jobName, "[" + taskName + ":" + scheduleTime + "] data transfer too high")
            } else {
                super.onFinish(taskName, scheduleTime)
                eventListener?.onJobFinished(jobName, null)
            }
        }
    }

    private val jobName = TestType.LOW_DATA_TRANSFER.name

    override fun jobName() = jobName
}
