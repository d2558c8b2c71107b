/*
 * Fires a task from whether the monitor reports the screen as on.
 */
package app.trigger2

import app.config2.Task
import app.device.ScreenStateTrigger as ScreenStateMonitor
import app.trigger.TriggerBase
import app.trigger2.ScreenStateTriggerType.*

class ScreenStateTrigger(
    val screenStateTriggerType: ScreenStateTriggerType,
    val dataSource: ScreenStateMonitor
) : TriggerBase(dataSource)
{

    override fun getTrigger(): TriggerState = screenStateTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        var shouldExecute: Boolean = false

        // SCREEN_ON needs the screen on, and any other type needs it off.
        if (screenStateTriggerType == SCREEN_ON) {
            if(dataSource.isScreenOn)
                shouldExecute = true
        } else {
            if(!dataSource.isScreenOn)
                shouldExecute = true
        }

        return shouldExecute
    }

}
