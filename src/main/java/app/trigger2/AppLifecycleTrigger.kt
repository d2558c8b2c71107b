/*
 * Fires when the visibility repository's foreground-event or background-event flag is set,
 * whatever the current visibility, and reports APP_LIFECYCLE.
 */
package app.trigger2

import app.config2.Task
import app.trigger.TriggerBase

class AppLifecycleTrigger(private val dataSource: AppLifecycleSource) : TriggerBase(dataSource)
{

   override fun shouldTrigger(task: Task): Boolean
   {
      val appVisibilityRepository = dataSource.appVisibilityRepository
      return appVisibilityRepository.foregroundEventReceived || appVisibilityRepository.backgroundEventReceived
   }

   override fun getTrigger(): TriggerState = TriggerState.APP_LIFECYCLE
}
