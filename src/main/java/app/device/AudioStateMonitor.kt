/*
 * Tracks the device audio mode as a trigger source for call, telephony-call and VoIP-call states.
 * On Android 12 or later the constructor registers an AudioModeListener on the given executor. Its
 * callbacks come back through checkStateUpdated, which stores a mode that differs from the last
 * one and calls notifyStateUpdated. The isInCall and isInVoipCall properties ask the AudioManager
 * for its current mode each time they are read.
 */
package app.device

import android.annotation.SuppressLint
import android.media.AudioManager
import app.device2.DeviceSdk
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState
import java.util.concurrent.Executor

@SuppressLint("NewApi")
class AudioStateMonitor(
    val audioManager: AudioManager,
    deviceSdk: DeviceSdk,
    executor: Executor
) : BaseTrigger() {
    override val triggerType: LocationTrigger = LocationTrigger.AUDIO_STATE_TRIGGER
    /**
     * Holds the last mode passed to checkStateUpdated. It starts at -2, so the first reported mode
     * other than -2 counts as a change.
     */
    var mode = -2



    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.AUDIO_ON_CALL,
            TriggerState.AUDIO_NOT_ON_CALL,
            TriggerState.AUDIO_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_NOT_ON_TELEPHONY_CALL,
            TriggerState.AUDIO_ON_VOIP_CALL,
            TriggerState.AUDIO_NOT_ON_VOIP_CALL,
        )


    init {
        // On older versions nothing calls checkStateUpdated from here, so mode stays -2.
        if (deviceSdk.isAndroid12OrLater) {
            audioManager.addOnModeChangedListener(executor, AudioModeListener(this))
        }
    }

    fun checkStateUpdated(newMode: Int) {
        "checkStateUpdated() called with: newState = $newMode"
        if (mode != newMode) {
            mode = newMode
            notifyStateUpdated()
        }
    }

    /**
     * Reads audioManager.mode live instead of the cached mode field. MODE_RINGTONE and
     * MODE_CALL_SCREENING make both isInCall and isInVoipCall true.
     */
    val isInCall: Boolean
        get() {
            return when (audioManager.mode) {
                AudioManager.MODE_RINGTONE,
                AudioManager.MODE_IN_CALL,
                AudioManager.MODE_CALL_SCREENING,
                AudioManager.MODE_CALL_REDIRECT -> true
 
                else -> false
            }
        }
 
    val isInVoipCall: Boolean
        get() {
            return when (audioManager.mode) {
                AudioManager.MODE_RINGTONE,
                AudioManager.MODE_IN_COMMUNICATION,
                AudioManager.MODE_CALL_SCREENING,
                AudioManager.MODE_COMMUNICATION_REDIRECT -> true
 
                else -> false
            }
        }


}
