package speedtest

import app.config.SpeedTestConfig
import app.config.SpeedTestConfigData
import app.config.TestConfig

/**
 * Turns the speed test settings of the config into the [SpeedTestConfig] the tests run with,
 * adding the latency servers of the current [TestConfig].
 */
class SpeedTestConfigMapper(private val testConfig: () -> TestConfig) {
    /**
     * The servers are read at each call, so a newer TestConfig applies to the next mapping.
     */
    fun toSpeedTestConfig(data: SpeedTestConfigData): SpeedTestConfig =
        SpeedTestConfig(data.latencyPacketCount, data.latencyTimeoutMs, data.latencyIntervalMs, testConfig().latencyServers)
}
