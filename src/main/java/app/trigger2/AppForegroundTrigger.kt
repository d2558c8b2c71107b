/*
 * Fires while the app is visible, the opposite of the background trigger, and reports
 * APP_FOREGROUND as its trigger state.
 */
package app.trigger2

import app.config2.Task
import app.trigger.TriggerBase

class AppForegroundTrigger(private val dataSource: AppLifecycleSource) : TriggerBase(dataSource)
{
   override fun shouldTrigger(task: Task): Boolean
   {
      "shouldExecute: will return: ${dataSource.isAppVisible()}"
      return dataSource.isAppVisible()
   }

   override fun getTrigger(): TriggerState = TriggerState.APP_FOREGROUND

}
