/*
 * Fires when the device's current standby bucket value is at or below the raw value of the
 * configured bucket type.
 */
package app.trigger2

import app.config2.Task
import app.trigger.TriggerBase

class AppStandbyBucketTrigger(
   private val dataSource: AppBucketTriggerSource,
   private val appStandbyBucketTriggerType: AppStandbyBucketTriggerType,
) : TriggerBase(dataSource)
{

   private val triggerType = appStandbyBucketTriggerType.triggerType

   override fun shouldTrigger(task: Task): Boolean
   {
      // If no bucket is reported, this returns true early.
      val currentBucket =
         dataSource.systemStatus.appStandbyBucket?.toInt()
            ?: return true

      // For example, a current value of 20 against a raw value of 30 fires, and 40 does not.
      return currentBucket <= appStandbyBucketTriggerType.getRawBucketValue()
   }


   override fun getTrigger(): TriggerState = triggerType
}
