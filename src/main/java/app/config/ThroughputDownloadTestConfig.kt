/*
 * Configures one download throughput test; its probability weight comes through the
 * ProbabilityWeighted interface.
 */
package app.config

import app.measurement.TestSize

data class ThroughputDownloadTestConfig(
    val downloadUrl: String,
    val downloadTimeoutMs: Long,
    val downloadMonitorCollectionRateMs: Long,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilityWeighted
