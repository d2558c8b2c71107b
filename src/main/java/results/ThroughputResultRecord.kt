package results

import job.JobResult

/**
 * Result of the upload throughput job: speed, timings and samples of one HTTP upload.
 */
data class ThroughputResultRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val uploadSpeed: Double,
    val uploadSpeedTestBytesOnly: Double,
    val testServer: String?,
    val testServerTimestamp: Long,
    val testSize: Long,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val awsDiagnostics: String?,
    val awsEdgeLocation: String?,
    val times: String?,
    val cumulativeBytes: String?,
    val events: String?,
) : JobResult()
