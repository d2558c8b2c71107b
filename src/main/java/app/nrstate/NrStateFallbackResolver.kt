package app.nrstate

import android.os.Build
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import androidx.annotation.RequiresApi

/**
 * Reads the 5G NR state from the packet-switched registrations of a ServiceState (Android 11+),
 * for when its text names none.
 */
@RequiresApi(Build.VERSION_CODES.R)
class NrStateFallbackResolver {

    /** The NR_STATE_* value of the first packet-switched registration, or null when none has one. */
    fun resolveNrState(serviceState: ServiceState): Int? {
        for (info in serviceState.networkRegistrationInfoList) {
            // DOMAIN_PS is a bit flag, and a registration can cover both domains. So the bit is
            // tested, not equality.
            if (info.domain and NetworkRegistrationInfo.DOMAIN_PS == 0) continue
            // getNrState() is not public API; it is read by reflection.
            val state = runCatching {
                // A missing method or a null result is caught and gives null, and that
                // registration is then skipped.
                NetworkRegistrationInfo::class.java.getMethod("getNrState").invoke(info) as Int
            }.getOrNull()
            if (state != null) return state
        }
        // Reached when no packet-switched registration gives a state, including when the list is
        // empty.
        return null
    }
}
