/*
 * Decides whether a cellular-generation condition holds. Most cases map the current telephony
 * network type to a generation and compare it with the configured case. Each CONNECTED case tests
 * for equality and its DISCONNECTED partner for inequality, so exactly one of each pair is true.
 * The 5G availability, mmWave and standalone cases use other telephony signals instead of the
 * plain generation.
 */
package app.trigger2

import app.network.NetworkGeneration
import app.regex.NrStateRegexMatcher
import app.config2.Task
import app.trigger.TriggerBase

class NetworkGenerationTrigger(
   private val networkGenerationTriggerType: CellularGeneration,
   private val dataSource: NetworkGenerationSource,
) :
   TriggerBase(dataSource)
{

   private val triggerType =
      networkGenerationTriggerType.triggerType

   override fun shouldTrigger(task: Task): Boolean
   {

      with(dataSource.telephony) {
         // The when is used as an expression over CellularGeneration with no else branch, so every
         // new enum value needs a branch here before the code compiles.
         return when (networkGenerationTriggerType) {

            CellularGeneration.TWO_G_CONNECTED -> networkTypeMapper.generation(networkType()) == NetworkGeneration.TWO_G
            // Fires on every generation other than 2G, including 4G and 5G, and not only when
            // there is no cellular link.
            CellularGeneration.TWO_G_DISCONNECTED -> networkTypeMapper.generation(networkType()) != NetworkGeneration.TWO_G
            CellularGeneration.THREE_G_CONNECTED -> networkTypeMapper.generation(networkType()) == NetworkGeneration.THREE_G
            CellularGeneration.THREE_G_DISCONNECTED -> networkTypeMapper.generation(networkType()) != NetworkGeneration.THREE_G

            CellularGeneration.FOUR_G_CONNECTED -> networkTypeMapper.generation(networkType()) == NetworkGeneration.FOUR_G
            CellularGeneration.FOUR_G_DISCONNECTED -> networkTypeMapper.generation(networkType()) != NetworkGeneration.FOUR_G

            CellularGeneration.FIVE_G_CONNECTED -> networkTypeMapper.generation(networkType()) == NetworkGeneration.FIVE_G
            CellularGeneration.FIVE_G_DISCONNECTED -> networkTypeMapper.generation(networkType()) != NetworkGeneration.FIVE_G
            CellularGeneration.FIVE_G_AVAILABLE -> {
               val mapper = networkTypeMapper
               val currentNetworkType = networkType()

               val nrState = mapper.nrState()
               // 5G counts as available if the NR state string equals NOT_RESTRICTED's or
               // CONNECTED's value, or if the network type already maps to 5G. So this can be true
               // while the network type maps to 4G.
               nrState == NrStateRegexMatcher.NrState.NOT_RESTRICTED.value || nrState == NrStateRegexMatcher.NrState.CONNECTED.value || mapper.generation(
                  currentNetworkType
               ) == NetworkGeneration.FIVE_G
            }
            CellularGeneration.FIVE_G_MMWAVE_ENABLED -> (with(dataSource.telephony) { networkTypeMapper.isMmWave() })
            // This is the plain negation of isMmWave, so it also fires when no 5G is present at
            // all.
            CellularGeneration.FIVE_G_MMWAVE_DISABLED -> !(with(dataSource.telephony) { networkTypeMapper.isMmWave() })

            // Delegates to the source, which requires both the NR network type and NR support.
            CellularGeneration.FIVE_G_STANDALONE_CONNECTED -> dataSource.isStandaloneFiveG()
            CellularGeneration.FIVE_G_STANDALONE_DISCONNECTED -> !dataSource.isStandaloneFiveG()
         }

      }
   }

   override fun getTrigger(): TriggerState = triggerType
}
