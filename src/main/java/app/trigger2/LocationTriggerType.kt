package app.trigger2

/**
 * The trigger states of the freshness of the device location, each with the configured trigger it stands for.
 */
enum class LocationTriggerType(val triggerType: TriggerState) {
    /**
     * Two states: the location got better, or it got too old.
     */
    LOCATION_HAS_IMPROVED(TriggerState.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(TriggerState.LOCATION_EXPIRED),
}
