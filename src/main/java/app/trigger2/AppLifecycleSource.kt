/*
 * Connects app visibility changes to the trigger framework. It registers with the visibility
 * repository only while a callback is set, and each foreground or background event calls
 * onNetworkStabilised to pass the change on.
 */
package app.trigger2

import app.device.AppVisibilityRepository
import app.trigger.TriggerDataSource.Callback

class AppLifecycleSource(val appVisibilityRepository : AppVisibilityRepository) : BaseTrigger(),
   AppVisibilityRepository.Listener
{
   override var triggerType: LocationTrigger = LocationTrigger.APP_LIFECYCLE_TRIGGER

   // Lists all three lifecycle states, so this one source type backs the lifecycle, background and
   // foreground triggers.
   override val triggerStates: List<TriggerState> = listOf(TriggerState.APP_LIFECYCLE, TriggerState.APP_BACKGROUND, TriggerState.APP_FOREGROUND)


   fun isAppVisible(): Boolean
   {
      "get App visible -> ${appVisibilityRepository.appVisible}"
      return appVisibilityRepository.appVisible
   }

   override var listener: Callback? = null
      set(value)
      {
         field = value
         // Assigning null unregisters from the repository, and each non-null assignment calls
         // addListener again.
         when (value) {
            null -> appVisibilityRepository.removeListener(this)
            else -> appVisibilityRepository.addListener(this)
         }
      }


   override fun onAppForeground()
   {
      onNetworkStabilised()
   }

   override fun onAppBackground()
   {
      onNetworkStabilised()
   }



}
