package app.config

/**
 * A location of the device; -32768.0 marks a coordinate that is not known.
 */
data class DeviceLocation(
    val latitude: Double = -32768.0,
    val longitude: Double = -32768.0,
)
