/*
 * Maps a trigger to its trigger state name, the form that TaskDataConverter stores and parses
 * back.
 */
package scheduler.converters

import app.trigger.TriggerBase

object TaskNameMapper : (TriggerBase) -> String
{
   override fun invoke(p1: TriggerBase): String
   {
      return p1.getTrigger().name
   }

}
