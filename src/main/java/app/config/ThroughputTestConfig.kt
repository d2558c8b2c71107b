/*
 * Groups the download and upload throughput test variants in mutable lists.
 */
package app.config

data class ThroughputTestConfig(
    val throughputDownloadTestConfigs: ArrayList<ThroughputDownloadTestConfig>,
    val throughputUploadTestConfigs: ArrayList<ThroughputUploadTestConfig>
)
