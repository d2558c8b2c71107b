package app.receiver

import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/**
 * The system broadcasts trigger data sources listen to, one type per source, with the actions of
 * each.
 */
enum class ReceiverType(vararg val actions: String) {
    /**
     * The screen on and off actions are delivered only to receivers registered at runtime, not to
     * ones declared in the manifest.
     */
    SCREEN_STATE(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF),
    POWER_STATE(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED),
    BATTERY_STATE(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY),
    DEVICE_SHUTDOWN(Intent.ACTION_SHUTDOWN),
    WIFI_STATE(WifiManager.WIFI_STATE_CHANGED_ACTION),
    LOCATION_SETTINGS(LocationManager.PROVIDERS_CHANGED_ACTION),
    /**
     * This broadcast is delivered only to apps that hold READ_PHONE_STATE.
     */
    PHONE_STATE(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
}
