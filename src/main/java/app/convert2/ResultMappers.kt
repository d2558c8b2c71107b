/*
 * Holds one instance of each result mapper and converts results of the latency, download and
 * upload jobs to and from JSON. map picks a reverse mapper by the job type's name, and toJson
 * picks a forward mapper by the result's class. Results of other types give null both ways.
 */
package app.convert2

import app.jobs.TestType
import app.telemetry.mapping.JsonMapper
import job.JobResult
import org.json.JSONObject
import results.LatencyResultItem
import results.ThroughputSummary
import results.UploadSpeedTest

class ResultMappers {

    val latencyResultMapper = LatencyResultMapper()

    val downloadResultMapper = DownloadResultMapper()

    val uploadResultMapper = UploadResult()

    val videoResultMapper = VideoPlaybackResult()

    val publicIpResultMapper = PublicIpResultMapper()

    val reflectionResultMapper = ReflectionResultMapper()

    val tracerouteProgressResultMapper = TracerouteResult()

    val throughputDownloadJobResultMapper =
        ThroughputDownloadResultMapper()

    val throughputUploadJobResultMapper =
        ThroughputUploadResult()

    val throughputServerResponseJobResultMapper =
        ThroughputServerResponseResultMapper()

    val icmpJobResultMapper = IcmpJobResultMapper()


    val wifiInformationElementsJobResultMapper =
        WifiInformationResult()

    /**
     * The wifi scan and core mappers are each built with their own item mapper.
     */
    internal val wifiScanJobResultMapper = WifiScanResultMapper(WifiScanResultItemMapper())

    internal val coreJobResultMapper = CoreResultMapper(CoreResultItemMapper())

    /**
     * The network-info and UDP mappers are the same class, told apart only by the constructor
     * argument.
     */
    internal val networkInfoJobResultMapper = MultiTypeResultMapper(0)

    internal val udpJobResultMapper = MultiTypeResultMapper(1)

    val connectionInfoJobResultMapper = JsonMapper(0)

    val udpPacketJobResultMapper = JsonMapper(1)

    /**
     * The result of a job of [type] read back from the JSON it was sent as; null for a job type
     * without a mapper here.
     */
    fun map(type: String, resultJson: String): JobResult? {
        // The string is parsed before the type is checked, so malformed JSON throws even for a
        // type that would return null.
        val json = JSONObject(resultJson)
        // type must equal a TestType constant's name exactly. For example, "LATENCY" matches and
        // "latency" falls to null.
        return when (type) {
            TestType.LATENCY.name -> latencyResultMapper.reverse(json)
            // Download results are read with downloadResultMapper, the same mapper toJson uses for
            // ThroughputSummary, and not with throughputDownloadJobResultMapper.
            TestType.DOWNLOAD_SPEED.name -> downloadResultMapper.reverse(json)
            TestType.UPLOAD_SPEED.name -> uploadResultMapper.reverse(json)
            else -> null
        }
    }

    /** The JSON [map] reads back, for a result of the speed test's jobs; null for other results. */
    fun toJson(result: JobResult): JSONObject? =
        when (result) {
            is LatencyResultItem -> latencyResultMapper.map(result)
            is ThroughputSummary -> downloadResultMapper.map(result)
            is UploadSpeedTest -> uploadResultMapper.map(result)
            else -> null
        }
}
