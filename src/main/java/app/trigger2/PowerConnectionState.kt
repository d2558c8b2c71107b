package app.trigger2

/**
 * The trigger states of the charger connection, each with the configured trigger it stands for.
 */
enum class PowerConnectionState(val triggerType: TriggerState) {
    /**
     * A pair, so a trigger can fire on plugging in or unplugging.
     */
    CONNECTED(TriggerState.POWER_CONNECTED),
    DISCONNECTED(TriggerState.POWER_DISCONNECTED),
}
