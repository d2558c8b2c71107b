/*
 * Defines the standby-bucket trigger type and the five bucket states it serves, and holds the
 * device state source that AppStandbyBucketTrigger reads the current bucket from.
 */
package app.trigger2

import app.device.state.DeviceStateSource

class AppBucketTriggerSource(val systemStatus: DeviceStateSource) : BaseTrigger()
{
   override var triggerType: LocationTrigger = LocationTrigger.APP_BUCKET_TRIGGER

   override val triggerStates: List<TriggerState> = listOf(
      TriggerState.APP_BUCKET_ACTIVE,
      TriggerState.APP_BUCKET_FREQUENT,
      TriggerState.APP_BUCKET_RARE,
      TriggerState.APP_BUCKET_RESTRICTED,
      TriggerState.APP_BUCKET_WORKING_SET
   )


}
