/*
 * Decides whether a task fires from the battery charge level, read from the sticky
 * ACTION_BATTERY_CHANGED broadcast through the monitor's context.
 */
package app.trigger2

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.config2.Task
import app.device.BatteryStateTrigger as BatteryStateMonitor
import app.trigger.TriggerBase
import app.trigger2.BatteryStateTriggerType.*

class BatteryStateTrigger(
    val batteryStateTriggerType: BatteryStateTriggerType,
    val dataSource: BatteryStateMonitor
) : TriggerBase(dataSource)
{
    override fun getTrigger(): TriggerState = batteryStateTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        val ifilter: IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver just returns the last sticky battery intent, which can itself be null.
        val batteryStatus: Intent? = dataSource.context.registerReceiver(null, ifilter)
        // Missing data falls back to 1 for both values, giving 100 percent.
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1
        // Dividing by a Float keeps fractions: level 3 of scale 20 gives 15.0, which is not OK.
        val batteryPct = level * 100 / scale.toFloat()

        // OK fires above 15 percent, the other type at or below it
        return  if(batteryStateTriggerType == OK) batteryPct > 15.0f else batteryPct <= 15.0f
    }

}
