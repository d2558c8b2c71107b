package task.stats

import app.config.DeviceLocation

/**
 * The device's location as the measurement jobs read it: the last one known.
 */
interface LocationRepository {
    fun lastLocation(): DeviceLocation
}
