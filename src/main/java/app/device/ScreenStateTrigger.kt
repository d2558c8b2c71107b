/*
 * Trigger source for the screen on and off states. isScreenOn asks the PowerManager each time it
 * is read.
 */
package app.device

import android.annotation.SuppressLint
import android.os.PowerManager
import app.device2.DeviceSdk
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState

class ScreenStateTrigger(
    val deviceSdk: DeviceSdk,
    private val powerManager: PowerManager,
): BaseTrigger() {

    override val triggerType: LocationTrigger = LocationTrigger.SCREEN_STATE_TRIGGER
    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.SCREEN_ON,
            TriggerState.SCREEN_OFF
        )

    @get:SuppressLint("InlinedApi", "NewApi")
    val isScreenOn : Boolean get() =
        if (deviceSdk.hasKitkat) {
            powerManager.isInteractive
        } else {
            @Suppress("DEPRECATION")
            powerManager.isScreenOn
        }


}
