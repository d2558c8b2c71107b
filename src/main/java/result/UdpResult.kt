package result

import job.JobResult

/**
 * Result of a UDP (VoIP-like) echo test: what was sent, when packets went and came back, and the
 * traffic and events seen meanwhile.
 */
data class UdpResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val packetsSent: Int,
    val payloadSize: Int,
    val targetSendKbps: Int,
    val echoFactor: Float,
    val providerName: String?,
    val ip: String?,
    val host: String?,
    val sentTimes: String?,
    val receivedTimes: String?,
    val traffic: String?,
    val networkChanged: Boolean,
    val events: String?,
    val testName: String,
) : JobResult()
