package app.location

import task.stats.ConfigRepository
import task.stats.DateTimeRepository

/**
 * Judges device locations for the location triggers: the configured location requirement (the
 * maximum age of a usable location and the distance that counts as a move) read against the clock.
 */
class LocationProviderSource(
    val configRepository: ConfigRepository,
    val dateTimeRepository: DateTimeRepository
)
