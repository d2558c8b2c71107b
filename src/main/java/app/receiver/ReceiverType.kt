package app.receiver

import android.content.Intent

/**
 * The system broadcasts trigger data sources listen to, one type per source, with the actions of
 * each.
 */
enum class ReceiverType(vararg val actions: String) {
    SCREEN_STATE(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF),
    POWER_STATE(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED),
    BATTERY_STATE(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY),
    DEVICE_SHUTDOWN(Intent.ACTION_SHUTDOWN),
}
