package results

import job.JobResult

/**
 * One hop of a traceroute: its hop number, the traced endpoint and the address that answered.
 */
data class TracerouteHopResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val hop: String?,
    val endpoint: String?,
    val ip: String?,
) : JobResult()
