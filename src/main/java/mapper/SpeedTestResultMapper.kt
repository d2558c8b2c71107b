package mapper

import job.JobResult
import results.UploadSpeedTest
import speedtest.TestTypeBase

/**
 * Adds one job's result to the speed-test result the screen shows: the upload speed from the
 * upload job, and so on for each job of the test.
 */
class SpeedTestResultMapper {

    /** [result] (a new one when null) with the measurements of [jobResult] added. */
    fun map(result: TestTypeBase?, jobResult: JobResult?): TestTypeBase {
        val out = result ?: TestTypeBase()
        when (jobResult) {
            is UploadSpeedTest -> {
                out.uploadSpeed = jobResult.uploadSpeed.toDouble()
                out.uploadBytes = jobResult.uploadFileSize
                out.endTime = jobResult.timeOfResult
            }
        }
        return out
    }
}
