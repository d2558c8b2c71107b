package app.location

/** Whether the device has any location provider switched on, GPS among them, and whether Play services location is there. */
data class LocationSettings(val isEnabled: Boolean, val isHighAccuracy: Boolean = false, val isGooglePlayApiAvailable: Boolean = false)
