package app.device

import android.telephony.TelephonyManager
import app.telephony.TelephonyManagerProvider
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import task.stats.ConfigRepository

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
    private var callState = TelephonyManager.EXTRA_STATE_IDLE



}
