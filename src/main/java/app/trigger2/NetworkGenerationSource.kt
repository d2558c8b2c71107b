/*
 * Backs the cellular-generation triggers. It lists the 5G, 4G, 3G and 2G states it serves and
 * exposes telephony info for those triggers to query. It also passes network capability changes
 * from the network state repository on as onNetworkStabilised notifications. Registration with the
 * repository follows the listener property, so these notifications are delivered only while a
 * callback is set.
 */
package app.trigger2

import android.net.Network
import android.net.NetworkCapabilities
import task.stats.NetworkStateRepository
import app.telephony.TelephonyInfo
import app.trigger.TriggerDataSource.Callback

class NetworkGenerationSource(
   val telephony: TelephonyInfo,
   private val networkStateRepository: NetworkStateRepository
) : BaseTrigger(), NetworkStateRepository.NetworkListener
{
   override var triggerType: LocationTrigger = LocationTrigger.NETWORK_GENERATION_TRIGGER

   override val triggerStates: List<TriggerState> = listOf(
      TriggerState.FIVE_G_CONNECTED,
      TriggerState.FIVE_G_AVAILABLE,
      TriggerState.FIVE_G_DISCONNECTED,
      TriggerState.FIVE_G_MMWAVE_DISABLED,
      TriggerState.FIVE_G_MMWAVE_ENABLED,
      TriggerState.FIVE_G_STANDALONE_CONNECTED,
      TriggerState.FIVE_G_STANDALONE_DISCONNECTED,
      TriggerState.FOUR_G_CONNECTED,
      TriggerState.FOUR_G_DISCONNECTED,
      TriggerState.THREE_G_CONNECTED,
      TriggerState.THREE_G_DISCONNECTED,
      TriggerState.TWO_G_CONNECTED,
      TriggerState.TWO_G_DISCONNECTED
   )

   // Standalone 5G needs both the NR network type from telephony and NR support in its
   // capabilities, so either one missing gives false.
   fun isStandaloneFiveG(): Boolean =
      with(telephony) {
         val currentNetworkType = networkType()
         // 20 is the NR network type
         currentNetworkType == 20 && capabilities.isNrSupported()
      }

   override var listener: Callback? = null
      set(value)
      {
         field = value
         when (value) {
            // Null removes this source from the repository, and any non-null callback adds it
            // again on each assignment.
            null -> networkStateRepository.removeNetworkListener(this)
            else -> networkStateRepository.addNetworkListener(this)
         }
      }


   override fun onCapabilitiesChanged(
      network: Network,
      networkCapabilities: NetworkCapabilities
   )
   {
      // Every capability change is forwarded, whatever the network or capabilities, without
      // inspecting them.
      onNetworkStabilised()
   }

}
