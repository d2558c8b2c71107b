package app.telephony

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.net.NetworkGenerations
import app.network.NetworkGeneration
import app.regex.NrStateRegexMatcher

/**
 * The phone's radio as the network-generation triggers read it: the current data network type,
 * what the device supports, and the mapping of network types (and the 5G NR state) to generations.
 */
class TelephonyInfo(context: Context, nrStateMatcher: NrStateRegexMatcher) {

    val telephonyManager = context.getSystemService(TelephonyManager::class.java)

    val capabilities = Capabilities(context)

    /**
     * Shares this class's TelephonyManager, so generation and NR state read the same manager.
     */
    val networkTypeMapper = NetworkTypeMapper(telephonyManager, nrStateMatcher)

    /** The TelephonyManager NETWORK_TYPE_* of the data connection. */
    @SuppressLint("MissingPermission")
    fun networkType(): Int = telephonyManager.dataNetworkType

    /** Radio technologies the device supports. */
    class Capabilities(private val context: Context) {
        /** NR (5G) is known to the platform from Android 10. */
        fun isNrSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /** WCDMA belongs to the GSM family of radios. */
        fun isWcdmaSupported(): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
    }

    /** Maps network types to generations and reads the NR state and frequency from the service state. */
    class NetworkTypeMapper(
        private val telephonyManager: TelephonyManager,
        private val nrStateMatcher: NrStateRegexMatcher,
    ) {
        /**
         * NR is checked first, and NetworkGenerations only maps the other types. Both 3G and 3.5G
         * count as THREE_G.
         */
        fun generation(networkType: Int): NetworkGeneration =
            if (networkType == TelephonyManager.NETWORK_TYPE_NR) {
                NetworkGeneration.FIVE_G
            } else when (NetworkGenerations.toServiceState(networkType)) {
                NetworkGenerations.NetworkGeneration.TWO_G -> NetworkGeneration.TWO_G
                NetworkGenerations.NetworkGeneration.THREE_G,
                NetworkGenerations.NetworkGeneration.THREE_POINT5_G -> NetworkGeneration.THREE_G
                NetworkGenerations.NetworkGeneration.FOUR_G -> NetworkGeneration.FOUR_G
                else -> NetworkGeneration.UNKNOWN
            }

        /** The NR_STATE_* the service state names, or null when it names none. */
        @SuppressLint("MissingPermission")
        fun nrState(): Int? =
            telephonyManager.serviceState?.let { nrStateMatcher.matchNrState(it, NR_STATE_REGEX) }

        /** Whether the service state reports the NR frequency range as millimetre wave. */
        @SuppressLint("MissingPermission")
        fun isMmWave(): Boolean =
            telephonyManager.serviceState?.toString()?.contains(MMWAVE_REGEX) == true
    }

    private companion object {
        /**
         * The lookbehind and lookahead leave only the value: the text after "nrState=" up to the
         * first non-word character.
         */
        const val NR_STATE_REGEX = "(?<=nrState=)(.*?)(?=\\W)"
        /**
         * The \b keeps a longer value such as 40 from matching as range 4.
         */
        val MMWAVE_REGEX = Regex("NrFrequencyRange=(4|MMWAVE)\\b")
    }
}
