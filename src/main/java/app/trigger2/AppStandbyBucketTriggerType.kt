package app.trigger2

/**
 * The trigger states of the app's standby bucket, each with the configured trigger it stands for.
 */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerState) {
    ACTIVE(TriggerState.APP_BUCKET_ACTIVE),
    WORKING_SET(TriggerState.APP_BUCKET_WORKING_SET),
    FREQUENT(TriggerState.APP_BUCKET_FREQUENT),
    RARE(TriggerState.APP_BUCKET_RARE),
    RESTRICTED(TriggerState.APP_BUCKET_RESTRICTED),
}
