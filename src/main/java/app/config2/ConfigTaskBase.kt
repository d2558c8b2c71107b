/*
 * Base for config-driven tasks. It holds the config and date-time repositories and declares run,
 * naming, refresh, config-receipt and update hooks.
 */
package app.config2

import task.stats.ConfigRepository
import task.stats.DateTimeRepository

abstract class ConfigTaskBase(
    val configRepository: ConfigRepository,
    val dateTimeRepository: DateTimeRepository
) {
    abstract fun run()
    abstract fun getName(): String
    abstract fun refresh()
    abstract fun onConfigReceived(configJson: String)
    abstract fun onTaskUpdated()
}
