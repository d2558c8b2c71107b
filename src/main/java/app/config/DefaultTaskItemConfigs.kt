package app.config

/**
 * Tasks every configuration gets unless it names a task of its own under the same name. The app
 * builds in none: its tasks all come from the downloaded configuration.
 */
object DefaultTaskItemConfigs {
    /**
     * Because the list is empty, ConfigStore's built-in default configuration has no tasks until
     * one is loaded or saved.
     */
    @JvmField
    val list: List<TaskItemConfig> = emptyList()
}
