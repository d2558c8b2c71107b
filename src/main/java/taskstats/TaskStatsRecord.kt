package taskstats

/**
 * One stored run of a task, as counted for data usage: when it ran, its state (0: counted), whether
 * it ran with the app on screen, and the usage it had in the foreground and in the background.
 */
data class TaskStatsRecord(
    val timestamp: Long,
    val state: Int,
    val onScreen: Boolean,
    val foregroundUsage: Long,
    val backgroundUsage: Long,
)
