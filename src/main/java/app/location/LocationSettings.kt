package app.location

/** Whether the device has any location provider switched on. */
data class LocationSettings(val isEnabled: Boolean)
