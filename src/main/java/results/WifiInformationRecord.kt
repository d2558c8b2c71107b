package results

import job.JobResult

/**
 * Raw information elements of the connected Wi-Fi access point.
 */
data class WifiInformationRecord(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val informationElements: String?,
) : JobResult()
