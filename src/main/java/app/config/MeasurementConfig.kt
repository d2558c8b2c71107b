/*
 * Groups the settings of every measurement subsystem into one immutable data class and supplies a
 * built-in default instance of it. Callers build the whole configuration in one step, either from
 * their own section objects or through the nested factory, and then read each section through its
 * property. Because it is a data class, copy() lets a caller replace one section and keep the
 * rest. The factory holds no state, so each call constructs a new MeasurementConfig.
 */
package app.config

import app.logging.LoggingDefaults
import app.sdk.AppVisibilityConstants
import app.sdk.SdkDataUsageLimits
import app.tests.TestDefaults
import org.json.JSONObject

/**
 * Fifteen section properties, all required and non-null. The generated equals and hashCode compare
 * all fifteen, so two configs are equal only when every section is equal.
 */
data class MeasurementConfig(
    val backgroundConfig: BackgroundConfig,
    val locationConfig: LocationJobConfig,
    val udpConfig: UdpConfig,
    val speedTestConfig: SpeedTestConfigData,
    val videoConfig: VideoConfig,
    val reflectionConfig: ReflectionConfig,
    val traceRouteConfig: TracerouteConfig,
    val dataLimitsConfig: DataLimitsConfig,
    val throughputTestConfig: ThroughputTestConfig,
    val serverResponseTestConfig: ServerResponseTestConfig,
    val icmpTestConfig: IcmpTestConfig,
    val cellConfig: CellConfig,
    val sdkDataUsageLimits: SdkDataUsageLimits,
    val wifiScanConfig: WifiScanConfig,
    val connectivityAssistantConfig: ConnectivityAssistantConfig
) {
    object DefaultConfigFactory {
        // Builds the built-in default measurement configuration.
        @JvmStatic
        fun create(): MeasurementConfig {
            // Every argument is positional, so the meaning of each value depends on the parameter
            // order of its constructor. Adding or reordering a parameter can move values into the
            // wrong field with no compile error when the neighbouring parameters share a type. The
            // empty JSONObject, mutableListOf, ArrayList and arrayListOf containers are created
            // anew on each call, so changing one returned config's collections does not affect
            // later defaults. Values from TestServerDefaults, TestDefaults and LoggingDefaults are
            // referenced here, not built here.
            return MeasurementConfig(
                BackgroundConfig(false, "(?<=nrState=)(.*?)(?=\\W)", true, "https://api64.ipify.org?format=txt", 500, 400, 1, 3600000L, 604800000L, true, false, false, 0, LoggingDefaults.DEFAULT_LOGGING_THREAD_FACTORY_ENBALED, false),
                LocationJobConfig(600000L, 30L, 10000L, 2000L, 10000L, 2000L, 1, 300L, false, 10000L, 5L, 0, 0),
                UdpConfig(0, listOf(TestServerDefaults.ec2Profile, TestServerDefaults.gceProfile), true),
                SpeedTestConfigData(
                    5000, 10000, 5000, 5000, 4, 0L, 5000, 5, 20000, 3000, 50L, 5000, 10000, 4, 0L, 5000, 0, 1024, 0, 1024,
                    SpeedTestThresholdConfig(
                        90, 415, 415, 95, 80, 50, "max_latency_threshold",
                        listOf(DownloadThresholdRules.FIRST, DownloadThresholdRules.SECOND, DownloadThresholdRules.THIRD),
                        listOf(UploadThresholdRules.FIRST, UploadThresholdRules.SECOND),
                        listOf(LatencyThresholdRules.FIRST, LatencyThresholdRules.SECOND, LatencyThresholdRules.THIRD, LatencyThresholdRules.FOURTH, LatencyThresholdRules.FIFTH)
                    )
                ),
                VideoConfig(
                    4000, 4000, 30000, 15000, 30000L, 0L, 30000L, 30000L, 30000L,
                    listOf(VideoTestDefaults.FIRST, VideoTestDefaults.SECOND, VideoTestDefaults.THIRD, VideoTestDefaults.FOURTH),
                    0L,
                    "https://www.youtube.com/get_video_info?html5=1&c=TVHTML5&cver=7.20201028&video_id=%s", false, 3,
                    InnerTubeConfig(
                        "https://www.youtube.com/youtubei/v1/player", "", "WEB", "2.20200720.00.02",
                        "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36"
                    ),
                    "https://consent.youtube.com/s",
                    "var\\s+ytInitialPlayerResponse\\s*=\\s*(\\{.*\\});(\\s*var\\s+meta\\s*=|</script>)",
                    "<input type=\"hidden\"\\sname=\"(\\w+)\"\\svalue=\"([^\"]*)\">",
                    AdaptiveConfig(10000, 25000, 25000, 0.7f, 10000000L, 2000, 0, 3900000L, 160000L, 1300000L, 1500000L, 5000000L, 5000000L, 5000000L, 10000000L, 3000L, 0L, 58000L, false, 0.97f, 1.03f),
                    "https://video-manifest-stag.example"
                ),
                ReflectionConfig(JSONObject()),
                TracerouteConfig(mutableListOf(), 30, 3, 100L, 1000L),
                DataLimitsConfig(0L, 0L, 500L),
                ThroughputTestConfig(
                    arrayListOf(ThroughputDownloadTestConfig("https://download.example/download/testfile", 25000L, 0L, TestDefaults.DEFAULT_TEST_SIZE, -1)),
                    arrayListOf(ThroughputUploadTestConfig("https://upload.example/uploadfile", "PUT", 25000L, 0, 0L, TestDefaults.DEFAULT_TEST_SIZE, -1))
                ),
                ServerResponseTestConfig(ArrayList(), 1, 20, 10000L, 20, "response-test.example"),
                IcmpTestConfig("www.google.com", TestDefaults.ICMP_TEST_SERVERS, 5, 10000L, 56, 1000, "", false, 200, 5000, 30, 60000, 3, 0, "255.255.255.255", "/128", 1, 1, false, false),
                CellConfig(0L, 0L, 10000L),
                SdkDataUsageLimits(0L, 0L, AppVisibilityConstants.DEFAULT_VISIBILITY),
                WifiScanConfig(10, 600000L, false, -1, -1),
                ConnectivityAssistantConfig(emptyList())
            )
        }
    }
}
