package configmodel

/**
 * Zoom limits and feature switches of the coverage map, from remote config.
 */
data class CoverageConfig(
    val defaultZoom: Int,
    val minZoom: Int,
    val maxZoom: Int,
    val is5GEnabled: Boolean,
    val minNetworkRankZoom: Int,
    val maxNetworkRankZoom: Int
)
