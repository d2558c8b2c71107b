/*
 * Trigger source for the power connected and disconnected states. isCharging reads the current
 * battery status again on every access.
 */
package app.device

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.trigger2.BaseTrigger
import app.trigger2.LocationTrigger
import app.trigger2.TriggerState

class PowerStateTrigger(private val context: Application) : BaseTrigger() {
    override val triggerType: LocationTrigger =
        LocationTrigger.POWER_STATE_TRIGGER
    override val triggerStates: List<TriggerState> =
        listOf(
            TriggerState.POWER_CONNECTED,
            TriggerState.POWER_DISCONNECTED
        )

    val isCharging : Boolean get() {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent and
        // registers nothing.
        val intent = context.registerReceiver(null, filter)
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // With no sticky intent, status is -1 and the result is false. A full battery counts as
        // charging.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

        return isCharging
    }
}
