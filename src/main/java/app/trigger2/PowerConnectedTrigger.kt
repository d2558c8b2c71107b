/*
 * Fires based on the power source's charging flag: CONNECTED fires while charging, and every other
 * connection state fires while not charging.
 */
package app.trigger2

import app.device.PowerStateTrigger
import app.config2.Task
import app.trigger.TriggerBase

class PowerConnectedTrigger(
   val powerConnectedTriggerType: PowerConnectionState,
   private val dataSource: PowerStateTrigger,
) : TriggerBase(dataSource)
{

   /**
    * The reported trigger state comes from the configured connection type.
    */
   private val triggerType = powerConnectedTriggerType.triggerType

   override fun shouldTrigger(task: Task): Boolean
   {
      return when (powerConnectedTriggerType)
      {
         PowerConnectionState.CONNECTED -> dataSource.isCharging
         else -> !dataSource.isCharging
      }
   }



   override fun getTrigger(): TriggerState = triggerType
}
