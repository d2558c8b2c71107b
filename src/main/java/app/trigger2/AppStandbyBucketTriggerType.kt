package app.trigger2

import android.app.usage.UsageStatsManager

/**
 * The trigger states of the app's standby bucket, each with the configured trigger it stands for.
 */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerState) {
    ACTIVE(TriggerState.APP_BUCKET_ACTIVE),
    WORKING_SET(TriggerState.APP_BUCKET_WORKING_SET),
    FREQUENT(TriggerState.APP_BUCKET_FREQUENT),
    RARE(TriggerState.APP_BUCKET_RARE),
    RESTRICTED(TriggerState.APP_BUCKET_RESTRICTED),
    ;

    /** The platform's standby bucket value of this type (a lower value is a more active bucket). */
    fun getRawBucketValue(): Int = when (this) {
        // Ordered from the most active bucket (the lowest value) to RESTRICTED (the highest).
        ACTIVE -> UsageStatsManager.STANDBY_BUCKET_ACTIVE
        WORKING_SET -> UsageStatsManager.STANDBY_BUCKET_WORKING_SET
        FREQUENT -> UsageStatsManager.STANDBY_BUCKET_FREQUENT
        RARE -> UsageStatsManager.STANDBY_BUCKET_RARE
        // STANDBY_BUCKET_RESTRICTED comes from Android 11; as an int constant it is inlined at
        // compile time.
        RESTRICTED -> UsageStatsManager.STANDBY_BUCKET_RESTRICTED
    }
}
