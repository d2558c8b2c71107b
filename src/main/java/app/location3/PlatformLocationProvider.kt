package app.location3

import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import app.config.DeviceLocation
import app.location.LocationSettings
import task.stats.PlatformLocationRepository

/**
 * [LocationProvider] over the platform [LocationManager]: the location settings (any provider on,
 * GPS on) and the last known location. Location updates reach the engine through its
 * LocationRepository, so this provider keeps no listener of its own.
 */
class PlatformLocationProvider(private val locationManager: LocationManager) : LocationProvider {

    /**
     * A new repository is built on every call, so nothing is cached between calls.
     */
    override fun getLastLocation(): DeviceLocation = PlatformLocationRepository(locationManager).lastLocation()

    /**
     * isGooglePlayApiAvailable is not set, so it keeps its default of false. High accuracy here
     * means only that GPS is on.
     */
    override fun getRequest(): LocationSettings = LocationSettings(
        isEnabled = LocationManagerCompat.isLocationEnabled(locationManager),
        isHighAccuracy = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
    )

    /**
     * The listener is discarded, so start and stop have nothing to drive.
     */
    override fun setListener(listener: LocationProvider.LocationListener?) {}

    override fun start() {}

    override fun stop() {}
}
