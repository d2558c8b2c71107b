package app.convert2

import api.ApiHelper
import app.connectivity.ModeResultMapper
import app.telemetry.mapping.JsonMapper

/**
 * Builds each mapper once, when ResultMappers is constructed, so callers share these instances.
 */
class ResultMappers {

    val coreResultMapper =
        CoreResultMapper(
            CoreItemMapper(0)
        )

    val dailyResultMapper = MultiTypeResultMapper(0)

    /**
     * This JsonMapper takes 1 and the one in flushConnectionInfoJobResultMapper takes 0. The two
     * are not interchangeable.
     */
    val udpProgressResultMapper = JsonMapper(1)
    val latencyResultMapper = LatencyResultMapper(
        ApiHelper()
    )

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

    /**
     * This ModeResultMapper takes 1 and connectivityAssistantJobResultMapper takes 0. Keep them
     * distinct.
     */
    val schedulerInfoResultMapper = ModeResultMapper(1)

    val flushConnectionInfoJobResultMapper =
        FlushConnectionInfoJobResultMapper(
            JsonMapper(0)
        )

    val icmpJobResultMapper = IcmpJobResultMapper()

    val wifiScanResultMapper =
        WifiScanResultMapper(
            WifiScanResultItemMapper()
        )

    val connectivityAssistantJobResultMapper =
        ModeResultMapper(0)


    val wifiInformationElementsJobResultMapper =
        WifiInformationResult()

}
