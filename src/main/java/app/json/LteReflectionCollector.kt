/*
 * Reports whether the telephony source's current network type is LTE, and gives the collector
 * value equality over its three dependencies. Equality and hashing use the telephony source's
 * telephonyManager, not the source object itself, so they stay consistent with each other.
 */
package app.json

import android.telephony.TelephonyManager
import reflection.Reflector
import app.telephony.TelephonyInfo as CellInfoSource
import app.telephony.TelephonyPhoneStateRepository

class LteReflectionCollector(
    private val telephonyPhoneStateRepository: TelephonyPhoneStateRepository,
    private val reflector: Reflector,
    private val telephony: CellInfoSource
) {

    fun isLteNetwork() = telephony.networkType() == TelephonyManager.NETWORK_TYPE_LTE

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LteReflectionCollector

        // When both telephonyManager values are null, this check counts them as equal.
        if (telephony.telephonyManager != other.telephony.telephonyManager) return false
        if (telephonyPhoneStateRepository != other.telephonyPhoneStateRepository) return false
        if (reflector != other.reflector) return false

        return true
    }

    override fun hashCode(): Int {
        // A null telephonyManager hashes to 0, which matches the null-equals-null case in equals.
        var result = telephony.telephonyManager?.hashCode() ?: 0
        result = 31 * result + telephonyPhoneStateRepository.hashCode()
        result = 31 * result + reflector.hashCode()
        return result
    }
}
