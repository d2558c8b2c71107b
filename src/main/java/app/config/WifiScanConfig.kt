package app.config

/**
 * Wi-Fi scan settings: how many scan results to keep and how old they may be, whether scanning is
 * on, and how many information elements (and bytes of each) to keep per access point; a negative
 * limit keeps all.
 */
data class WifiScanConfig(
    val maxScanResults: Int,
    val maxScanAgeMs: Long,
    val enabled: Boolean,
    val maxInformationElements: Int,
    val maxInformationElementBytes: Int
)
