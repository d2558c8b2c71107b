package app.regex

import android.telephony.ServiceState
import app.device2.DeviceSdk

/**
 * Reads the 5G NR state (NetworkRegistrationInfo NR_STATE_* value) from the text of a ServiceState,
 * which names it as "nrState=CONNECTED" and the like from Android 10 on.
 */
class NrStateRegexMatcher(private val deviceSdk: DeviceSdk) {

    /** NR states by the name ServiceState prints, with their NR_STATE_* values. */
    enum class NrState(val value: Int) {
        /**
         * Names are compared with the matched text, so they must keep the spelling ServiceState
         * prints.
         */
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3)
    }

    /** The NR state found with [regex] in the service state's text, or null when none is named. */
    fun matchNrState(serviceState: ServiceState, regex: String): Int? {
        if (!deviceSdk.isAndroid10OrLater) return null
        // The whole match is compared, not a group. The regex must therefore match only the state
        // name, for example by using a lookbehind on "nrState=".
        val name = Regex(regex).find(serviceState.toString())?.value ?: return null
        return NrState.values().firstOrNull { it.name == name }?.value
    }
}
