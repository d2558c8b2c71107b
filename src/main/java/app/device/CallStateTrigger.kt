package app.device

import android.content.Intent
import android.telephony.TelephonyManager
import app.telephony.TelephonyManagerProvider
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.ConfigRepository

/**
 * Source of the on-call and not-on-call triggers: the call state the last phone-state broadcast
 * gave, and the telephony managers to ask.
 */
class CallStateTrigger(
    val telephonyManagerProvider: TelephonyManagerProvider,
    val configRepository: ConfigRepository
) : BaseTrigger() {

    override val triggerType: LocationTrigger = LocationTrigger.CALL_STATE_TRIGGER
    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.ON_CALL,
            TriggerState.NOT_ON_CALL
        )

    /**
     * Starts as idle until a call state is recorded.
     */
    var callState = TelephonyManager.EXTRA_STATE_IDLE

    /** A phone-state broadcast: records its call state, then the triggers are checked again. */
    override fun onBroadcast(intent: Intent) {
        callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: callState
        notifyStateUpdated()
    }



}
