package result

import job.JobResult

/**
 * The core result: the device snapshots ([DeviceSnapshot]) a task took.
 */
data class PingResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val items: List<DeviceSnapshot>,
) : JobResult()
