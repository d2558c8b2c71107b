package app.trigger2

/**
 * The trigger states of the location settings, each with the configured trigger it stands for.
 */
enum class LocationSettingsTriggerType(val triggerType: TriggerState) {
    /**
     * Mandatory and optional variants of each location setting are separate triggers.
     */
    LOCATION_ENABLED_MANDATORY(TriggerState.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerState.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(TriggerState.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerState.LOCATION_DISABLED_OPTIONAL),
}
