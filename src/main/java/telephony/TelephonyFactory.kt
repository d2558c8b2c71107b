package telephony

import android.annotation.SuppressLint
import android.telephony.TelephonyManager

/**
 * Hands out the device's telephony readings, read again on [Telephony.refresh].
 */
class TelephonyFactory(telephonyManager: TelephonyManager) {
    /**
     * One instance for the life of the factory, so both accessors below return the same readings.
     */
    private val telephony = Telephony(telephonyManager)

    fun telephony(): Telephony = telephony

    fun getCellInfoSource(): Telephony = telephony

    /** The mobile data network type (TelephonyManager.NETWORK_TYPE_*) as last read. */
    class Telephony(private val telephonyManager: TelephonyManager) {
        /**
         * Volatile so a refresh on one thread is seen by readers on others.
         */
        @Volatile
        private var networkType = read()

        fun refresh() {
            networkType = read()
        }

        fun getNetworkType(): Int = networkType

        @SuppressLint("MissingPermission")
        private fun read(): Int = telephonyManager.dataNetworkType
    }
}
