package mapper

import job.JobResult
import results.LatencyResultItem
import results.ThroughputSummary
import results.UploadSpeedTest
import speedtest.TestTypeBase

/**
 * Adds one job's result to the speed-test result the screen shows: the latency from the latency
 * job, the download and upload speeds (kbps) and sizes from the download and upload jobs.
 */
class SpeedTestResultMapper {

    /** [result] (a new one when null) with the measurements of [jobResult] added. */
    fun map(result: TestTypeBase?, jobResult: JobResult?): TestTypeBase {
        // The given result is changed and returned, so one object collects the results of all
        // jobs.
        val out = result ?: TestTypeBase()
        // Any other result type, or null, leaves the result unchanged.
        when (jobResult) {
            is LatencyResultItem -> {
                // When no server answered, the latency is 0 ms, not null.
                out.latency = jobResult.minMedianLatency ?: 0L
                // The latency job's time marks the start and the upload's marks the end; the
                // download sets neither.
                out.startTime = jobResult.timeOfResult
            }
            is ThroughputSummary -> {
                out.downloadSpeed = jobResult.downloadSpeed
                out.downloadBytes = jobResult.testSize
            }
            is UploadSpeedTest -> {
                out.uploadSpeed = jobResult.uploadSpeed.toDouble()
                out.uploadBytes = jobResult.uploadFileSize
                out.endTime = jobResult.timeOfResult
            }
        }
        return out
    }
}
