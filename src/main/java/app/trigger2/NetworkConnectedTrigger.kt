/*
 * Fires on overall connectivity. CONNECTED needs Wi-Fi or cellular to be connected, and
 * DISCONNECTED needs both to be disconnected. Link states come from the data source's network
 * state repository, and the reported trigger state comes from the configured network type.
 */
package app.trigger2

import app.config.ConnectionState as QueueState
import app.device.NetworkStateTrigger
import app.config2.Task
import app.trigger.TriggerBase

class NetworkConnectedTrigger(
   private val networkConnectedTriggerType: NetworkType,
   private val dataSource: NetworkStateTrigger,
)
   : TriggerBase(dataSource)
{

   private val triggerType = networkConnectedTriggerType.triggerType

   override fun shouldTrigger(task: Task): Boolean
   {
      "shouldExecute() cellular: ${dataSource.networkStateRepository.cellularState()}"
      "shouldExecute() wifi: ${dataSource.networkStateRepository.wifiState()}"
      return when (networkConnectedTriggerType)
      {
         // One connected link is enough, so Wi-Fi connected with cellular disconnected fires.
         NetworkType.CONNECTED -> dataSource.networkStateRepository.wifiState() == QueueState.CONNECTED || dataSource.networkStateRepository.cellularState() == QueueState.CONNECTED
         // Both links must report DISCONNECTED, so a single link in any other state makes this
         // false.
         NetworkType.DISCONNECTED ->  dataSource.networkStateRepository.cellularState() == QueueState.DISCONNECTED && dataSource.networkStateRepository.wifiState() == QueueState.DISCONNECTED
      }
   }

   override fun getTrigger(): TriggerState = triggerType
}
