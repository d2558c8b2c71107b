/*
 * Publishes whether any location provider is enabled as a LocationSettings value. It recomputes
 * that value each time it becomes active. While observed, a RefreshReceiver built with this
 * instance is registered for provider-change broadcasts. onInactive unregisters the same receiver.
 */
package app.network

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData
import app.location.LocationSettings

class LocationLiveData(val context: Application) : LiveData<LocationSettings>() {

    val locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    val receiver: RefreshReceiver =
        RefreshReceiver(this)

    @SuppressLint("NewApi")
    override fun onActive() {
        // Emits the current state at once, so a new observer does not wait for a broadcast.
        updateLocationSettings()
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(receiver, filter)

    }

    fun updateLocationSettings() {
        // True if any one of GPS, network or passive reports enabled; a null LocationManager makes
        // all three checks false.
        val valuesToUpload = LocationSettings(
            (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) or
                (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) or
                (locationManager?.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) == true)
        )
        valuesToUpload.toString()
        value = valuesToUpload
    }

    @SuppressLint("NewApi")
    override fun onInactive() = context.unregisterReceiver(receiver)
}
