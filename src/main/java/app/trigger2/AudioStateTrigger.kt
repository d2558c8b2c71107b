/*
 * Decides whether a task should fire from call state read from an AudioStateMonitor. Each enum
 * case either requires a kind of call (telephony, VoIP, or either) or requires that kind to be
 * absent, and getTrigger reports the type's own trigger state.
 */
package app.trigger2

import android.util.Log
import app.config2.Task
import app.device.AudioStateMonitor
import app.trigger.TriggerBase
import app.trigger2.AudioStateTriggerType.*

class AudioStateTrigger(
    val audioStateTriggerType: AudioStateTriggerType,
    val dataSource: AudioStateMonitor
) : TriggerBase(
    dataSource)
{
    override fun getTrigger(): TriggerState = audioStateTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        val isAudioStateOnTelephonyCall = dataSource.isInCall
        val isAudioStateOnVoipCall = dataSource.isInVoipCall
        // Either kind of call counts, so AUDIO_ON_CALL is true when only a VoIP call is active.
        val isAudioStateOnCall =
            dataSource.isInCall || dataSource.isInVoipCall
        // Starts true so the NOT_ON cases only clear it when the matching call is present, while
        // the ON cases overwrite it outright.
        var shouldExecute = true
        when (audioStateTriggerType) {
            AUDIO_ON_CALL ->  shouldExecute = isAudioStateOnCall
            AUDIO_NOT_ON_CALL ->  if (isAudioStateOnCall)
                shouldExecute = false
            AUDIO_ON_TELEPHONY_CALL ->  shouldExecute = isAudioStateOnTelephonyCall
            AUDIO_NOT_ON_TELEPHONY_CALL ->  if (isAudioStateOnTelephonyCall)
                shouldExecute = false
            AUDIO_ON_VOIP_CALL ->  shouldExecute = isAudioStateOnVoipCall
            AUDIO_NOT_ON_VOIP_CALL ->  if (isAudioStateOnVoipCall)
                shouldExecute = false
        }

        // Logs the inputs and the result on every check, under the tag Trigger.
        Log.d("Trigger", "audioStateTriggerType: $audioStateTriggerType isAudioStateOnCall: $isAudioStateOnCall, " +
                "isAudioStateOnTelephonyCall: $isAudioStateOnTelephonyCall, " +
                "isAudioStateOnVoipCall: $isAudioStateOnVoipCall, " +
                "shouldExecute: $shouldExecute")

        return shouldExecute
    }

}
