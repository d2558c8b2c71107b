package result

import job.JobResult

/**
 * One packet of a UDP echo test: whether it was the sending side, its size, sequence numbers,
 * send and receive times, and the test it belongs to.
 */
class UdpPacketResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val isSendingResult: Boolean,
    val payloadLength: Int,
    val echoFactor: Int,
    val sequenceNumber: Int,
    val echoSequenceNumber: Int,
    val elapsedSendTime: Long,
    val sendTime: Long,
    val elapsedReceivedTime: Long,
    val testIdBytes: ByteArray,
    val url: String,
    val testName: String,
) : JobResult()
