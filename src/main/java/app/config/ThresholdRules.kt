package app.config

/** The download rating rules the default speed test config lists, in order. */
enum class DownloadThresholdRules { FIRST, SECOND, THIRD }

/** The upload rating rules the default speed test config lists, in order. */
enum class UploadThresholdRules { FIRST, SECOND }

/** The latency rating rules the default speed test config lists, in order. */
enum class LatencyThresholdRules { FIRST, SECOND, THIRD, FOURTH, FIFTH }
