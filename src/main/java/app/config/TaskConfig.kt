package app.config

/**
 * Settings shared by all tasks: the cross-task delays that keep tasks of a group apart.
 */
data class TaskConfig(
    val crossTaskDelays: List<CrossTaskDelayConfig> = emptyList()
)
