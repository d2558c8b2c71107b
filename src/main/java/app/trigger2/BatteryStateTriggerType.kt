package app.trigger2

/**
 * The trigger states of the battery level, each with the configured trigger it stands for.
 */
enum class BatteryStateTriggerType(val triggerType: TriggerState) {
    /**
     * Two states, so a trigger can fire on a drop or a recovery.
     */
    LOW(TriggerState.BATTERY_LOW),
    OK(TriggerState.BATTERY_OK),
}
