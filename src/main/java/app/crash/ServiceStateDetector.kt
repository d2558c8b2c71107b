package app.crash

import android.telephony.TelephonyManager

/**
 * Tells whether the mobile data connection changed state (connected, suspended, gone) between the
 * start of a test and now.
 */
class ServiceStateDetector(private val telephonyManager: TelephonyManager) {
    private var stateAtStart: Int? = null

    fun start() {
        stateAtStart = telephonyManager.dataState
    }

    /**
     * False before start(), and also when the state changed and then changed back in between.
     */
    fun hasChanged(): Boolean = stateAtStart.let { it != null && it != telephonyManager.dataState }
}
