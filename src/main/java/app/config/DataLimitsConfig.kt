package app.config

/**
 * Limits of the low-data-transfer guard: the most bytes and packets (thousands per second) the
 * device may move during [duration] ms before the guard fails its task; 0 turns a limit off.
 */
data class DataLimitsConfig(
    val maxBytes: Long,
    val maxPackets: Long,
    val duration: Long
)
