package app.config

import app.location.LocationProviderSource
import task.stats.DateTimeRepository

/**
 * A location of the device and when it was taken; -32768.0 marks a coordinate that is not known.
 */
data class DeviceLocation(
    val latitude: Double = -32768.0,
    val longitude: Double = -32768.0,
    val time: Long = 0L,
) {
    /** True for a known location no older than the config's maximum age. */
    fun isValid(dateTimeRepository: DateTimeRepository, config: LocationJobConfig): Boolean =
        latitude != -32768.0 && longitude != -32768.0 && dateTimeRepository.currentTimeMillis() - time <= config.maxAge

    /** True for a known location still young enough under the validator's configured requirement. */
    fun isWithin(locationValidator: LocationProviderSource): Boolean =
        isValid(locationValidator.dateTimeRepository, locationValidator.configRepository.getConfig().locationConfig)
}
