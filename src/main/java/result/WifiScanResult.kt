package result

import job.JobResult

/**
 * Result of a Wi-Fi scan: the access points seen, one [WifiScanItem] each.
 */
data class WifiScanResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val items: List<WifiScanItem>,
) : JobResult()
