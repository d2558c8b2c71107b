/*
 * Decides whether a task's call-state condition holds by reading the current call state from the
 * data source and comparing it with the trigger type. When the scheduler config enables telephony
 * call state, an off-hook or ringing extra counts as active, and otherwise the telephony managers
 * are polled. Without that setting, only off-hook counts, so ringing alone is inactive. ON_CALL
 * returns the active flag, and any other type returns its negation.
 */
package app.trigger2

import android.telephony.TelephonyManager
import app.config2.Task
import app.trigger.TriggerBase

class CallStateTrigger(
    private val triggerType: CallStateTriggerType,
    private val dataSource: app.device.CallStateTrigger
    ) : TriggerBase(dataSource) {

    private val type: TriggerState = triggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        var callState = false
        if (dataSource.configRepository.getTaskSchedulerConfig().useTelephonyCallState) {
            if (dataSource.callState == TelephonyManager.EXTRA_STATE_OFFHOOK || dataSource.callState == TelephonyManager.EXTRA_STATE_RINGING) {
                callState = true

            }else{
                // Every telephony manager is queried; any active call counts
                callState = dataSource.telephonyManagerProvider.telephonyManagers().entries.fold(false) { anyActive, entry ->
                    val telephonyManager = entry.value
                    val cs = try {
                        telephonyManager.getCallState()
                    }catch(ex: Exception){
                        // A manager that throws is read as state 0, which matches neither off-hook
                        // nor ringing, so it never marks a call active.
                        0
                    }
                    val callActive = (cs == TelephonyManager.CALL_STATE_OFFHOOK || cs == TelephonyManager.CALL_STATE_RINGING)
                    anyActive or callActive
                }
            }
        } else {
            callState = dataSource.callState == TelephonyManager.EXTRA_STATE_OFFHOOK
        }
        var trigger = false
        if (triggerType == CallStateTriggerType.ON_CALL) {
            trigger = callState
        } else {
            trigger = !callState
        }

        return trigger
    }

    override fun getTrigger(): TriggerState = type
}
